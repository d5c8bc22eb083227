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
public class FileOperator {
    public FileOperator(Context a0) {
    }

    public String buildFailMessage(List<String> a0, String a1) {
        return null;
    }

    public static int countFiles(List<FileItem> a0) {
        return 0;
    }

    public boolean delete(Context a0, File a1, Handler a2) {
        return false;
    }

    public static long getDirSize(File a0, ScanFileFilter a1) {
        return 0;
    }

    public int getIconId(String a0, String a1) {
        return 0;
    }

    public long getRootTotalSize() {
        return 0;
    }

    public void openFile(Context a0, String a1) {
    }
}
