/*
 * Exercises RemoteService's AIDL stub from both sides under Robolectric. One test wraps the
 * service's transact in a separate Binder, so Stub.asInterface builds a proxy and every call goes
 * into a Parcel and back out. The other test checks the local shortcut and the transaction codes
 * the stub does not own. Both tests share one RemoteService built on the Robolectric application.
 */
package com.zenlalio.android.cloudsecurity.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class IRemoteServiceTest {
    private final RemoteService service = new RemoteService(RuntimeEnvironment.getApplication());

    @Test
    public void callsTravelThroughTheProxyAndBack() throws Exception {
        // a binder of another process: not local, it hands each transaction to the service
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        };
        // The wrapping Binder has no local interface attached, so asInterface cannot return the
        // service itself and wraps the Binder in a proxy.
        IRemoteService client = IRemoteService.Stub.asInterface(remote);
        assertNotSame(service, client);
        assertSame(remote, client.asBinder());

        // Two values under the same key and list name keep their order, and another list name for
        // the same key is kept apart.
        client.setMapValue("13800000000", "blacklist", "spam");
        client.setMapValue("13800000000", "blacklist", "fraud");
        client.setMapValue("13800000000", "whitelist", "friend");
        assertEquals(Arrays.asList("spam", "fraud"), client.getAllData("13800000000", "blacklist", "rules"));
        assertEquals(Arrays.asList(), client.getAllData("13900000000", "blacklist", "rules"));
        // The first registration reports true and a repeat on the same instance reports false.
        assertTrue(client.registerSMSReceiver());
        assertFalse(client.registerSMSReceiver());
    }

    @Test
    public void localBinderIsItselfAndUnknownCodesGoToBinder() throws Exception {
        assertSame(service, IRemoteService.Stub.asInterface(service));
        assertEquals(null, IRemoteService.Stub.asInterface(null));

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The stub answers INTERFACE_TRANSACTION with its descriptor string, while a code past its
        // own methods falls through to Binder and yields false.
        assertTrue(service.transact(IBinder.INTERFACE_TRANSACTION, data, reply, 0));
        assertEquals("com.zenlalio.android.cloudsecurity.server.IRemoteService", reply.readString());
        assertFalse(service.transact(IBinder.FIRST_CALL_TRANSACTION + 99, data, reply, 0));
        data.recycle();
        reply.recycle();
    }
}
