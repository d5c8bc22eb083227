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
public class FileItem {
    public FileItem() {
    }

    public String getPath() {
        return null;
    }

    public boolean isChecked() {
        return false;
    }

    public void setChecked(boolean a0) {
    }

    public void setIconId(int a0) {
    }

    public void setModifiedTime(long a0) {
    }

    public void setName(String a0) {
    }

    public void setParentPath(String a0) {
    }

    public void setPath(String a0) {
    }

    public void setSize(long a0) {
    }

    public void setTotalSize(long a0) {
    }

    public void setType(int a0) {
    }
}
