/*
 * STAND-IN for MediaTek's framework interface com.mediatek.common.epo.IMtkEpoStatusListener
 * (vendor devices only): the callback through which the EPO service reports its progress.
 */
package com.mediatek.common.epo;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * No Stub class is declared here, unlike an AIDL-generated interface.
 */
public interface IMtkEpoStatusListener extends IInterface {
    void onStatusChanged(int status) throws RemoteException;
}
