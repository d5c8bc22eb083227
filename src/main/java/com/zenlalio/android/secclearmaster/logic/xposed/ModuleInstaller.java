/*
 * Appends this app's APK path to the framework's module list file unless an identical line is
 * already there, and offers a reboot so the list is read again. install finds the list under the
 * framework package's data directory, scans it line by line, then appends. reboot is a separate
 * call left to the caller.
 */
package com.zenlalio.android.secclearmaster.logic.xposed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.PowerManager;

import com.zenlalio.android.secclearmaster.util.AppLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 把本应用的 APK 注册为 Xposed 模块：写入框架的模块列表（框架应用数据目录下的 conf/modules.list，
 * 每行一个 APK 路径）。框架在开机时加载列表中的模块，所以新注册后需要重启。
 * install 返回 1：已注册，需要重启；0：早已在列表中；-1：没有安装框架，或列表无法读写。
 */
public class ModuleInstaller {
    private static final String FRAMEWORK_PACKAGE = "de.robv.android.xposed.installer";
    private static final String MODULES_LIST = "conf/modules.list";

    public int install(Context context) {
        // The exact sourceDir string is compared and written, so a different path does not match
        // an older line.
        String apkPath = context.getApplicationInfo().sourceDir;
        File modulesList;
        try {
            ApplicationInfo framework = context.getPackageManager().getApplicationInfo(FRAMEWORK_PACKAGE, 0);
            modulesList = new File(framework.dataDir, MODULES_LIST);
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.d("xposed framework not installed");
            return -1;
        }
        try {
            if (modulesList.exists()) {
                BufferedReader reader = new BufferedReader(new FileReader(modulesList));
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Lines are trimmed before comparing, so trailing spaces or a carriage
                        // return do not cause a duplicate entry; returning here still closes the
                        // reader in the finally block.
                        if (line.trim().equals(apkPath)) {
                            return 0;
                        }
                    }
                } finally {
                    reader.close();
                }
            }
            // Creates conf when the list has never existed; the FileWriter opens in append mode so
            // existing entries are kept.
            modulesList.getParentFile().mkdirs();
            FileWriter writer = new FileWriter(modulesList, true);
            try {
                writer.write(apkPath + "\n");
            } finally {
                writer.close();
            }
            AppLog.d("xposed module registered: " + apkPath);
            return 1;
        } catch (IOException e) {
            AppLog.d("xposed modules list not writable: " + e);
            return -1;
        }
    }

    public void reboot(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        try {
            // null is passed as the reboot reason.
            powerManager.reboot(null);
        } catch (SecurityException e) {
            // 只有系统应用才有重启权限
            AppLog.d("reboot refused: " + e);
        }
    }
}
