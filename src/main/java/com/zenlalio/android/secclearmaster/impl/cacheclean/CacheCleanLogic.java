package com.zenlalio.android.secclearmaster.impl.cacheclean;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.graphics.drawable.Drawable;
import android.os.*;
import android.util.AttributeSet;
import android.view.*;
import android.widget.*;
import java.io.*;
import java.util.*;
import com.zenlalio.android.secclearmaster.bean.cacheclean.*;
import com.zenlalio.android.secclearmaster.core.cacheclean.CacheCleanManager;
import com.zenlalio.android.secclearmaster.logic.analytics.Analytics;
import com.zenlalio.android.secclearmaster.logic.update.UpdateLogic;
import com.zenlalio.android.secclearmaster.logic.xposed.ModuleInstaller;
import com.zenlalio.android.secclearmaster.ui.activity.TitleBarActivity;
import com.zenlalio.android.secclearmaster.ui.view.*;

// SKELETON: to be filled
public class CacheCleanLogic {
    public CacheCleanLogic(Context a0) {
    }

    public void cleanAll() {
    }

    public void deleteFile(String a0) {
    }

    public void deletePath(String a0) {
    }

    public List<CacheFatherBean> getCacheList(int a0) {
        return null;
    }

    public long getCacheSize() {
        return 0;
    }

    public String getCurrentPath() {
        return null;
    }

    public long[] getPathSizes(String[] a0) {
        return null;
    }

    public String[] getRealPaths(String a0) {
        return null;
    }

    public String getWhiteListPath(String a0) {
        return null;
    }

    public boolean needsCleaning() {
        return false;
    }

    public void removeCache(String a0) {
    }

    public void removeCacheItem(CacheFatherBean a0) {
    }

    public void saveApkCache(CacheFatherBean a0) {
    }

    public void scanApkFiles() {
    }

    public void scanAppCaches() {
    }

    public void scanDisk() {
    }

    public void scanLeftovers() {
    }

    public void scanSystemCache() {
    }

    public void setCancelled(boolean a0) {
    }
}
