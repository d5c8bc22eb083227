/*
 * Process-wide singleton that builds one SpeedUpLogic on first use. getInstance is synchronized
 * and wraps the first caller's application context, so later context arguments are ignored.
 */
package com.zenlalio.android.secclearmaster.manager;

import android.content.Context;

import com.zenlalio.android.secclearmaster.impl.speed.SpeedUpLogic;

/**
 * 逻辑提供者：持有加速逻辑的唯一实例
 */
public class LogicProvider {

    private static LogicProvider instance = null;
    private SpeedUpLogic speedLogic;

    protected LogicProvider(Context context) {
        speedLogic = new SpeedUpLogic(context);
    }

    public static synchronized LogicProvider getInstance(Context context) {
        if (null == instance) {
            instance = new LogicProvider(context.getApplicationContext());
        }
        return instance;
    }

    public SpeedUpLogic getSpeedLogic() {
        return speedLogic;
    }
}
