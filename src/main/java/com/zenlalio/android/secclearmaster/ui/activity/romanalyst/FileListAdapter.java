package com.zenlalio.android.secclearmaster.ui.activity.romanalyst;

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
public class FileListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
    public int getCount() {
        return 0;
    }

    public Object getItem(int a0) {
        return null;
    }

    public long getItemId(int a0) {
        return a0;
    }

    public View getView(int a0, View a1, ViewGroup a2) {
        return null;
    }

    public void onScroll(AbsListView a0, int a1, int a2, int a3) {
    }

    public void onScrollStateChanged(AbsListView a0, int a1) {
    }

    public FileListAdapter(Context a0, int a1, int a2, Handler a3, boolean a4) {
    }

    public List<FileItem> getData() {
        return null;
    }

    public FileItem getFileItem(int a0) {
        return null;
    }

    public boolean isCheckable() {
        return false;
    }

    public void recycle() {
    }

    public void setCheckable(boolean a0) {
    }

    public void setData(List<FileItem> a0) {
    }

    public void setSelectMode(boolean a0) {
    }

    public void setShowSize(boolean a0) {
    }

    public List<FileItem> items;
}
