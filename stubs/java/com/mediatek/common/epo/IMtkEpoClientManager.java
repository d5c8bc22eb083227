/*
 * STAND-IN for MediaTek's framework interface com.mediatek.common.epo.IMtkEpoClientManager
 * (vendor devices only): the EPO service's public calls, through which the system reaches it.
 */
package com.mediatek.common.epo;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

public interface IMtkEpoClientManager extends IInterface {
    void enable();
    void disable();
    boolean getStatus();
    void enableAutoDownload(boolean enable);
    boolean getAutoDownloadStatus();
    void addStatusListener(IMtkEpoStatusListener l);
    void removeStatusListener(IMtkEpoStatusListener l);
    MtkEpoFileInfo getEpoFileInfo();
    int startDownload();
    void stopDownload();
    int getProgress();
    void setUpdatePeriod(long interval);
    long getUpdatePeriod();
    void setTimeout(int timeout);
    void setRetryTimes(int times);
    void setProfile(String addr, int port, String userName, String password);
    int extraCommand(String command, Bundle extra);

    /**
     * Unlike an AIDL-generated Stub, this one has no asInterface or onTransact, so transactions
     * sent to its binder reach none of these methods.
     */
    public static abstract class Stub extends Binder implements IMtkEpoClientManager {
        public IBinder asBinder() {
            return this;
        }
    }
}
