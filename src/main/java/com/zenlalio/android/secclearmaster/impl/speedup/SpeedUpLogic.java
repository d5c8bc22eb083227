/*
 * Subclass that adds nothing and only forwards the context, so all behavior comes from the
 * impl.speed parent.
 */
package com.zenlalio.android.secclearmaster.impl.speedup;

import android.content.Context;

/**
 * 与 impl.speed.SpeedUpLogic 是同一个加速逻辑，调用方都用那个类
 */
public class SpeedUpLogic extends com.zenlalio.android.secclearmaster.impl.speed.SpeedUpLogic {

    public SpeedUpLogic(Context context) {
        super(context);
    }
}
