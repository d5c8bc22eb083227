/*
 * STAND-IN for the Umeng analytics / online-config SDK (com.umeng.analytics.MobclickAgent),
 * which no registry serves in a version with updateOnlineConfig/getConfigParams.
 * Only the members the project calls. Events and page sessions are written to the log and
 * counted in memory; there is no Umeng server, so the online config holds no parameters and
 * getConfigParams answers "" as the SDK does for an unknown key.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static final Map<String, Integer> events = new HashMap<String, Integer>();
    private static final Map<String, String> onlineConfig = new HashMap<String, String>();

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getName());
    }

    public static synchronized void onEvent(Context context, String eventId) {
        Integer n = events.get(eventId);
        events.put(eventId, n == null ? 1 : n + 1);
        Log.d(TAG, "event " + eventId);
    }

    public static void updateOnlineConfig(Context context) {
        Log.d(TAG, "online config: no server, " + onlineConfig.size() + " parameters");
    }

    public static synchronized String getConfigParams(Context context, String key) {
        String value = onlineConfig.get(key);
        return value == null ? "" : value;
    }
}
