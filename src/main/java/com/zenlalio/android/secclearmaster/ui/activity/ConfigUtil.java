/*
 * Static helpers. Parameters come from one OnlineConfigProvider created when the class loads, and
 * actions are forwarded to the shared Analytics, so they are dropped while analytics is disabled.
 */
package com.zenlalio.android.secclearmaster.ui.activity;

import android.content.Context;

import com.zenlalio.android.secclearmaster.config.online.ConfigProvider;
import com.zenlalio.android.secclearmaster.impl.onlineconfig.OnlineConfigProvider;
import com.zenlalio.android.secclearmaster.manager.AppComponents;

/**
 * 在线参数的读取和操作的统计。
 */
public class ConfigUtil {
    private static ConfigProvider configProvider = new OnlineConfigProvider();

    public static String getParam(Context context, String key) {
        // The application context is passed so the provider never receives an activity.
        return configProvider.getConfigParam(context.getApplicationContext(), key);
    }

    public static void recordAction(Context context, String action) {
        AppComponents.getInstance().getAnalytics().onEvent(context, action);
    }
}
