/*
 * Warms up the speed logic: fetching it through LogicProvider creates the shared SpeedUpLogic, and
 * the refresh call fills its cached memory snapshot before any screen reads it.
 */
package com.zenlalio.android.secclearmaster.impl.speed;

import android.content.Context;

import com.zenlalio.android.secclearmaster.manager.LogicProvider;

/**
 * 加速模块的初始化
 */
public class SpeedImprover {

    /**
     * 主页创建时调用：建好加速逻辑，并读一次内存信息
     */
    public static void init(Context context) {
        LogicProvider.getInstance(context).getSpeedLogic().getTotalMemory(true);
    }
}
