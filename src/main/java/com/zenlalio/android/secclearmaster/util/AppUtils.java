/*
 * Small static helpers over Android services: byte counts formatted by the system Formatter, a
 * connectivity check, and a short toast for a checked deep-clean item.
 */
package com.zenlalio.android.secclearmaster.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.Formatter;
import android.widget.Toast;

import com.zenlalio.android.secclearmaster.R;

/**
 * 通用的应用工具方法。
 */
public class AppUtils {

    /**
     * Size with its unit, in the system's own format (for example "1.50 MB").
     */
    public static String formatFileSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }

    /**
     * True when an active network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline instead of throwing.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network, the info is null, which is also reported as offline.
        return info != null && info.isConnected();
    }

    /**
     * Tells the user what a checked deep-clean item holds: its delete info, or the general deep
     * clean warning when there is none.
     */
    public static void notifyItemChecked(Context context, String deleteInfo) {
        String text = deleteInfo;
        // Null and zero-length texts both fall back to the warning string. Text made only of
        // spaces is shown as it is.
        if (text == null || text.equals("")) {
            text = context.getString(R.string.text_deep_warnning);
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
