/*
 * Lazily created singleton that hands out one ModuleInstaller; the installer has no fields, so
 * sharing it carries no state between callers.
 */
package com.zenlalio.android.secclearmaster.manager;

import com.zenlalio.android.secclearmaster.logic.xposed.ModuleInstaller;

/**
 * Xposed 相关对象的工厂。
 */
public class XposedManagerFactory {
    private static XposedManagerFactory instance;
    private final ModuleInstaller moduleInstaller = new ModuleInstaller();

    public static synchronized XposedManagerFactory getInstance() {
        if (instance == null) {
            instance = new XposedManagerFactory();
        }
        return instance;
    }

    public ModuleInstaller getModuleInstaller() {
        return moduleInstaller;
    }
}
