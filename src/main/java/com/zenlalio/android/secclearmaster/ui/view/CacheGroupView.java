/*
 * Gives CleanGroupView the method names the junk-clean screen calls, passing each call straight
 * through. The nested GroupInfo only forwards its four values, so callers can build
 * CacheGroupView.GroupInfo where the constructor takes CleanGroupView.GroupInfo.
 */
package com.zenlalio.android.secclearmaster.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zenlalio.android.secclearmaster.ui.view.CleanItemView.CleanItem;

/**
 * 垃圾清理界面用的组, 即 CleanGroupView: setItems = addItems, showCompleted = expand
 */
public class CacheGroupView extends CleanGroupView {

    public CacheGroupView(Context context, CleanGroupView.GroupInfo info) {
        super(context, info);
    }

    public void setItems(CleanItem[] items, GroupLayout.ItemClickListener listener, boolean expandable,
            boolean first) {
        addItems(items, listener, expandable, first);
    }

    public void showCompleted() {
        expand();
    }

    public static class GroupInfo extends CleanGroupView.GroupInfo {
        public GroupInfo(Drawable icon, String title, String abstractText, String rightText) {
            super(icon, title, abstractText, rightText);
        }
    }
}
