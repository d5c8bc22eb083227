package com.zenlalio.android.secclearmaster.ui.view;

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
public class CleanDialog extends Dialog {
    public CleanDialog(Context context) {
        super(context);
    }

    public Object getExtra() {
        return null;
    }

    public void setExtra(Object a0) {
    }

    public static class Builder {
        public Builder(Context a0) {
        }

        public CleanDialog create() {
            return null;
        }

        public CleanDialog.Builder setContentView(View a0) {
            return null;
        }

        public CleanDialog.Builder setNegativeButton(String a0, DialogInterface.OnClickListener a1) {
            return null;
        }

        public CleanDialog.Builder setNegativeButton(int a0, DialogInterface.OnClickListener a1) {
            return null;
        }

        public CleanDialog.Builder setPositiveButton(String a0, DialogInterface.OnClickListener a1) {
            return null;
        }

        public CleanDialog.Builder setPositiveButton(int a0, DialogInterface.OnClickListener a1) {
            return null;
        }

        public CleanDialog.Builder setTitle(String a0) {
            return null;
        }

        public CleanDialog.Builder setView(View a0) {
            return null;
        }
    }
}
