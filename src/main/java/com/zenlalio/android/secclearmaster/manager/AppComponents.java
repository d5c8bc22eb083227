/*
 * Lazily created process-wide holder for one Analytics, so the enabled flag set on it is seen by
 * every caller, including ConfigUtil.recordAction.
 */
package com.zenlalio.android.secclearmaster.manager;

import com.zenlalio.android.secclearmaster.logic.analytics.Analytics;

/**
 * 全局组件。
 */
public class AppComponents {
    private static AppComponents instance;
    private final Analytics analytics = new Analytics();

    public static synchronized AppComponents getInstance() {
        if (instance == null) {
            instance = new AppComponents();
        }
        return instance;
    }

    public Analytics getAnalytics() {
        return analytics;
    }
}
