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
public class CacheGroupView extends LinearLayout {
    public CacheGroupView(Context context) {
        super(context);
    }

    public CacheGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CacheGroupView(Context a0, CacheGroupView.GroupInfo a1) {
        super(a0);
    }

    public List<CleanItemView.CleanItem> getAllCheckedSonBeans() {
        return null;
    }

    public List<GroupLayout> getParentLayouts() {
        return null;
    }

    public TextView getRightText() {
        return null;
    }

    public void setContentVisible(int a0) {
    }

    public void setItems(CleanItemView.CleanItem[] a0, GroupLayout.ItemClickListener a1, boolean a2, boolean a3) {
    }

    public void setParentScrollView(ScrollView a0) {
    }

    public void showCompleted() {
    }

    public static class GroupInfo {
        public GroupInfo(Drawable a0, String a1, String a2, String a3) {
        }
    }
}
