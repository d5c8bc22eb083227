package com.zenlalio.android.cloudsecurity.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IRemoteService extends IInterface
{

    /**
     * Stub class for IRemoteService
     */
    public static abstract class Stub extends Binder implements IRemoteService
    {

        /**
         * Returns the object itself when it lives in this process, so calls skip parceling; any
         * other binder gets a Proxy. Null in, null out.
         */
        public static IRemoteService asInterface(IBinder obj)
        {
            if (obj == null)
                return null;
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface == null || !(iInterface instanceof IRemoteService))
                return new Proxy(obj);
            else
                return (IRemoteService)iInterface;
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
        {
            // Arguments are read in the same order the Proxy writes them. Only position matters,
            // not the parameter names.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setMapValue:
                    // Rejects parcels whose interface token differs from DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    setMapValue(data.readString(), data.readString(), data.readString());
                    // The no-exception header must come before the result, because the Proxy calls
                    // readException before reading anything else.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getAllData:
                    data.enforceInterface(DESCRIPTOR);
                    List<String> _result = getAllData(data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                case TRANSACTION_registerSMSReceiver:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _regis = registerSMSReceiver();
                    reply.writeNoException();
                    // A boolean travels as an int: 1 for true, 0 for false.
                    reply.writeInt(_regis ? 1 : 0);
                    return true;
                default:
                    // Unknown codes go to Binder, which returns false for them.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static final String DESCRIPTOR = "com.zenlalio.android.cloudsecurity.server.IRemoteService";

        /**
         * Codes are positional offsets. Reordering them breaks clients built against the old
         * numbering.
         */
        static final int TRANSACTION_setMapValue = (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_getAllData = (IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_registerSMSReceiver = (IBinder.FIRST_CALL_TRANSACTION + 2);

        public Stub() {
            // Registers this object so queryLocalInterface can find it in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        private static class Proxy implements IRemoteService
        {
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override
            public void setMapValue(String keyName, String tableName, String value)
                throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(keyName);
                    _data.writeString(tableName);
                    _data.writeString(value);

                    mRemote.transact(Stub.TRANSACTION_setMapValue, _data, _reply, 0);
                    // Rethrows on this side any exception the service reported.
                    _reply.readException();
                } finally {
                    // Recycled in finally, so the parcels go back to the pool even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<String> getAllData(String keyName, String tableName, String file)
                throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    List<String> _result = null;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(keyName);
                    _data.writeString(tableName);
                    _data.writeString(file);

                    mRemote.transact(Stub.TRANSACTION_getAllData, _data, _reply, 0);
                    _reply.readException();
                    // Gives null if the service wrote a null list.
                    _result = _reply.createStringArrayList();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean registerSMSReceiver()
                throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);

                    mRemote.transact(Stub.TRANSACTION_registerSMSReceiver, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero value counts as true.
                    return 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }

    public void setMapValue(String keyName, String tableName, String tableValue)
        throws RemoteException;

    public List<String> getAllData(String fileName, String keyName, String tableValue)
        throws RemoteException;

    public boolean registerSMSReceiver()
        throws RemoteException;
}
