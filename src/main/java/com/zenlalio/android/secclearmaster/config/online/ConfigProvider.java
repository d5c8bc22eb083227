/*
 * Returns one online configuration value for a key, given an application context.
 */
package com.zenlalio.android.secclearmaster.config.online;

import android.content.Context;

/**
 * 在线参数的来源。
 */
public interface ConfigProvider {
    String getConfigParam(Context appContext, String key);
}
