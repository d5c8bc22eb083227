/*
 * Builds one block of rows from a CleanItem array. addItems numbers each item by its array index,
 * creates a CleanItemView for it, and routes clicks on the row and on its right image through one
 * handler. When the block is expandable, rows after index 0 start hidden; toggle flips them while
 * leaving reset rows hidden, then asks the owning CleanGroupView's scroll view to bring the block
 * into view.
 */
package com.zenlalio.android.secclearmaster.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zenlalio.android.secclearmaster.R;
import com.zenlalio.android.secclearmaster.ui.view.CleanItemView.CleanItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 一块清理项 (R.layout.security_item_parent): 下标 0 是头一行, 其余是它的子项.
 * 可展开时点头一行 (勾选框以外) 只收起或展开子项, 不交给 listener.
 */
public class GroupLayout extends LinearLayout {

    private CleanGroupView parentGrandView;
    private LinearLayout content;
    /**
     * Rows in array order with null slots left out; CleanGroupView reads this list to collect
     * checked items.
     */
    private List<CleanItemView> sonLayouts = new ArrayList<CleanItemView>();
    private boolean expanded;

    public GroupLayout(Context context, CleanGroupView parentGrandView) {
        super(context);
        this.parentGrandView = parentGrandView;
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.security_item_parent, this, true);
        content = (LinearLayout) findViewById(R.id.security_parent_content);
    }

    public CleanGroupView getParentGrandView() {
        return parentGrandView;
    }

    public List<CleanItemView> getSonLayouts() {
        return sonLayouts;
    }

    /**
     * 空位 (null) 跳过. expandable: 子项先收起, 点头一行展开或收起.
     */
    void addItems(CleanItem[] items, final ItemClickListener listener, final boolean expandable) {
        // Expandable blocks start collapsed, so the first toggle expands them. Non-expandable
        // blocks count as already expanded.
        this.expanded = !expandable;
        for (int i = 0; i < items.length; i++) {
            final CleanItem item = items[i];
            if (item == null) {
                continue;
            }
            item.setPosition(i);
            CleanItemView itemView = new CleanItemView(getContext(), item, this);
            if (i > 0 && expandable) {
                itemView.setVisibility(View.GONE);
            }
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the body of an expandable header toggles the block. A tap on its
                    // right image, on any child row, or on a non-expandable header goes to
                    // listener; for example, a child at position 2 always reaches listener.
                    if (expandable && item.getPosition() == 0 && v != item.getView().getRightImage()) {
                        toggle();
                    } else if (listener != null) {
                        listener.onItemClick(v, item);
                    }
                }
            };
            itemView.setOnClickListener(clickListener);
            // The image gets the same handler so the v check above can tell a checkbox tap from a
            // row tap.
            itemView.getRightImage().setOnClickListener(clickListener);
            sonLayouts.add(itemView);
            content.addView(itemView);
        }
    }

    private void toggle() {
        expanded = !expanded;
        for (CleanItemView itemView : sonLayouts) {
            // 清理后隐去的行不再显示
            if (itemView.getBean().getPosition() > 0 && !itemView.getBean().isReset()) {
                itemView.setVisibility(expanded ? View.VISIBLE : View.GONE);
            }
        }
        final ScrollView scrollView = parentGrandView.getParentScrollView();
        if (expanded && scrollView != null) {
            // 展开后把这一块滚到可见处
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    Rect rect = new Rect();
                    getDrawingRect(rect);
                    // Converts this block's own bounds into the scroll view's coordinates, so
                    // rect.top is the block's offset within the scrolled content.
                    scrollView.offsetDescendantRectToMyCoords(GroupLayout.this, rect);
                    scrollView.smoothScrollTo(0, rect.top);
                }
            });
        }
    }

    public static interface ItemClickListener {
        void onItemClick(View v, CleanItem bean);
    }
}
