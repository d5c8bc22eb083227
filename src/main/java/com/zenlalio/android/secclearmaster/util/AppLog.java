/*
 * Sends every message to Log.d under one fixed tag; the other four methods forward to d.
 */
package com.zenlalio.android.secclearmaster.util;

import android.util.Log;

/**
 * 调试日志。d/i/debug/info/log 是同一个输出的几个名字。
 */
public final class AppLog {
    private static final String TAG = "SecClearMaster";

    private AppLog() {
    }

    public static void d(String msg) {
        // String.valueOf turns a null message into the text "null" instead of passing null to Log.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        d(msg);
    }

    public static void debug(String msg) {
        d(msg);
    }

    public static void info(String msg) {
        d(msg);
    }

    public static void log(String msg) {
        d(msg);
    }
}
