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
public class DialogHelper {
    public DialogHelper() {
    }

    public void dismiss() {
    }

    public static void showConfirmDialog(Context a0, String a1, String a2, String a3, DialogInterface.OnClickListener a4, DialogInterface.OnClickListener a5) {
    }

    public void showProgress(Context a0, String a1, int a2) {
    }

    public static void showToast(Context a0, String a1) {
    }

    public static void showToastRes(Context a0, int a1) {
    }

    public void updateProgress(int a0) {
    }
}
