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
public class CleanItemView extends LinearLayout {
    public CleanItemView(Context context) {
        super(context);
    }

    public CleanItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CleanItemView.CleanItem getBean() {
        return null;
    }

    public GroupLayout getParentLayout() {
        return null;
    }

    public ImageView getRightImage() {
        return null;
    }

    public TextView getRightText() {
        return null;
    }

    public static class CleanItem {
        public CleanItem(Drawable a0, Drawable a1, String a2, String a3, String a4) {
        }

        public Object getBundle() {
            return null;
        }

        public Object getData() {
            return null;
        }

        public int getPosition() {
            return 0;
        }

        public String getTitle() {
            return null;
        }

        public int getType() {
            return 0;
        }

        public CleanItemView getView() {
            return null;
        }

        public boolean isChecked() {
            return false;
        }

        public void refresh() {
        }

        public void reset() {
        }

        public void setAbstractText(String a0) {
        }

        public void setBundle(Object a0) {
        }

        public void setCheckIcon(Drawable a0) {
        }

        public void setChecked(boolean a0) {
        }

        public void setData(Object a0) {
        }

        public void setRightDrawable(Drawable a0) {
        }

        public void setSize(String a0) {
        }

        public void setTitle(String a0) {
        }

        public void updateView() {
        }
    }
}
