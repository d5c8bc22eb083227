/*
 * Builds one titled group of clean rows. The constructor fills the header from a GroupInfo, and
 * each addItems call wraps a CleanItem array in a new GroupLayout and inserts it at the front or
 * the back. parentLayouts mirrors the order of the blocks in content under its own lock, so
 * getParentLayouts and getAllCheckedSonBeans walk the blocks in display order. GroupLayout reads
 * the scroll view set here to bring an expanded block into view.
 */
package com.zenlalio.android.secclearmaster.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenlalio.android.secclearmaster.R;
import com.zenlalio.android.secclearmaster.ui.view.CleanItemView.CleanItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组清理项 (R.layout.security_item_grand): 标题行和它下面的若干块 GroupLayout.
 * 可以在后台线程里建好再加到界面上.
 */
public class CleanGroupView extends LinearLayout {

    private LinearLayout content;
    private TextView rightText;
    private ScrollView parentScrollView;
    /**
     * Guarded by its own monitor. Every write also inserts into content at the same index, so list
     * order and on-screen order stay equal.
     */
    private List<GroupLayout> parentLayouts = new ArrayList<GroupLayout>();

    public CleanGroupView(Context context, GroupInfo info) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.security_item_grand, this, true);
        content = (LinearLayout) findViewById(R.id.security_grand_content);
        rightText = (TextView) findViewById(R.id.security_right_text);
        ((ImageView) findViewById(R.id.security_left_image)).setImageDrawable(info.icon);
        ((TextView) findViewById(R.id.security_title)).setText(info.title);
        TextView abstractText = (TextView) findViewById(R.id.security_abstract);
        abstractText.setText(info.abstractText);
        // A null abstract hides its line instead of leaving an empty gap under the title.
        abstractText.setVisibility(info.abstractText == null ? View.GONE : View.VISIBLE);
        rightText.setText(info.rightText);
    }

    /**
     * 加一块: items[0] 是头一行, 其余是子项. first 为 true 时放在最前面 (各块可能由不同线程先后加入).
     */
    public void addItems(CleanItem[] items, GroupLayout.ItemClickListener listener, boolean expandable,
            boolean first) {
        GroupLayout layout = new GroupLayout(getContext(), this);
        layout.addItems(items, listener, expandable);
        synchronized (parentLayouts) {
            // With first, index 0 in both the list and content puts the block above all earlier
            // ones. Otherwise size() and getChildCount() append it; for example, with three blocks
            // already present the new one goes to index 3.
            parentLayouts.add(first ? 0 : parentLayouts.size(), layout);
            content.addView(layout, first ? 0 : content.getChildCount());
        }
    }

    public List<GroupLayout> getParentLayouts() {
        synchronized (parentLayouts) {
            // Returns a copy, so callers can iterate while another thread adds a block.
            return new ArrayList<GroupLayout>(parentLayouts);
        }
    }

    /**
     * 所有勾选的行 (含头一行), 按显示顺序
     */
    public List<CleanItem> getAllCheckedSonBeans() {
        List<CleanItem> checkedBeans = new ArrayList<CleanItem>();
        // Blocks come in the order given by getParentLayouts, then rows in order inside each
        // block, so a checked header comes before its checked children.
        for (GroupLayout layout : getParentLayouts()) {
            for (CleanItemView itemView : layout.getSonLayouts()) {
                if (itemView.getBean().isChecked()) {
                    checkedBeans.add(itemView.getBean());
                }
            }
        }
        return checkedBeans;
    }

    public TextView getRightText() {
        return rightText;
    }

    public void setContentVisible(int visibility) {
        content.setVisibility(visibility);
    }

    public void expand() {
        setContentVisible(View.VISIBLE);
    }

    public void setParentScrollView(ScrollView scrollView) {
        this.parentScrollView = scrollView;
    }

    /**
     * Package-private and read by GroupLayout after expanding; a null value means no scrolling.
     */
    ScrollView getParentScrollView() {
        return parentScrollView;
    }

    /**
     * 图标, 标题, 说明 (可为 null), 右侧文字 (大小)
     */
    public static class GroupInfo {
        private Drawable icon;
        private String title;
        private String abstractText;
        private String rightText;

        public GroupInfo(Drawable icon, String title, String abstractText, String rightText) {
            this.icon = icon;
            this.title = title;
            this.abstractText = abstractText;
            this.rightText = rightText;
        }
    }
}
