/*
 * Subclass with only a protected constructor; getInstance is static in the parent, so calls
 * through this name still return the parent's single instance.
 */
package com.zenlalio.android.secclearmaster.logic;

import android.content.Context;

/**
 * 与 manager.LogicProvider 是同一个提供者，调用方都用那个类
 */
public class LogicProvider extends com.zenlalio.android.secclearmaster.manager.LogicProvider {

    protected LogicProvider(Context context) {
        super(context);
    }
}
