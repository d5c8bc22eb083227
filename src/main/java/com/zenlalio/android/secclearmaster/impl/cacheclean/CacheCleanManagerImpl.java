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
public class CacheCleanManagerImpl implements CacheCleanManager {
    public CacheCleanManagerImpl(Context a0, Handler a1) {
    }

    public void cleanItems(ArrayList<Object> a0) {
    }

    public void cleanSelected(int a0) {
    }

    public int createWhiteListBean(String a0) {
        return 0;
    }

    public List<CacheFatherBean> getCacheList(int a0) {
        return null;
    }

    public long getCacheSize(int a0) {
        return 0;
    }

    public int getResultCount() {
        return 0;
    }

    public List<ApplicationInfo> getScanApps(int a0) {
        return null;
    }

    public long getSelectedSize() {
        return 0;
    }

    public void prepareScan() {
    }

    public void scan(int a0) {
    }

    public void setScanStorage(int a0) {
    }
}
