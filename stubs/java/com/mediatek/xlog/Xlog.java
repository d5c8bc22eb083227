/*
 * STAND-IN for MediaTek's framework logger (com.mediatek.xlog.Xlog), which only exists on the
 * vendor's devices: the two calls the project makes, written to android.util.Log.
 */
package com.mediatek.xlog;

import android.util.Log;

public class Xlog {
    public static int d(String tag, String msg) {
        return Log.d(tag, msg);
    }

    public static int e(String tag, String msg) {
        return Log.e(tag, msg);
    }
}
