/*
 * Shows one clean row and keeps it linked both ways with its CleanItem: the constructor stores
 * itself in the item's view field, so the item's setters and refresh can redraw the row later.
 * bind copies the item's icons and texts into the child views and hides any view whose image is
 * null or whose text is empty. The position, which GroupLayout sets before the row is built,
 * decides the indent, and the reset flag marks a cleaned row that GroupLayout's toggle must leave
 * hidden.
 */
package com.zenlalio.android.secclearmaster.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlalio.android.secclearmaster.R;

/**
 * 一行清理项: 左图标、标题、说明、右侧大小和勾选框 (R.layout.security_item_son)
 */
public class CleanItemView extends LinearLayout {

    private CleanItem bean;
    private GroupLayout parentLayout;
    private ImageView leftImage;
    private TextView titleText;
    private TextView abstractText;
    private TextView rightText;
    private ImageView rightImage;

    public CleanItemView(Context context, CleanItem bean, GroupLayout parentLayout) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.security_item_son, this, true);
        leftImage = (ImageView) findViewById(R.id.security_son_left_image);
        titleText = (TextView) findViewById(R.id.security_son_title);
        abstractText = (TextView) findViewById(R.id.security_son_abstract);
        rightText = (TextView) findViewById(R.id.security_son_right_text);
        rightImage = (ImageView) findViewById(R.id.security_son_right_image);
        this.parentLayout = parentLayout;
        this.bean = bean;
        // The back-link must be in place before bind. It is what lets setTitle, setSize,
        // setRightDrawable, refresh and reset reach this row; before a view exists, those setters
        // only change the data.
        bean.view = this;
        // 子项 (位置大于 0) 缩进显示在它的头一行下面
        if (bean.position > 0) {
            // This is 24 dp in pixels, for example 72 px at density 3.0. The position must be set
            // before this constructor runs, or every row is treated as a header.
            setPadding((int) (24 * getResources().getDisplayMetrics().density), 0, 0, 0);
        }
        bind();
    }

    public CleanItem getBean() {
        return bean;
    }

    public GroupLayout getParentLayout() {
        return parentLayout;
    }

    public ImageView getRightImage() {
        return rightImage;
    }

    public TextView getRightText() {
        return rightText;
    }

    private void bind() {
        setImage(leftImage, bean.leftIcon);
        setImage(rightImage, bean.rightIcon);
        setText(titleText, bean.title);
        setText(abstractText, bean.abstractText);
        setText(rightText, bean.rightText);
    }

    private static void setImage(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
        // GONE rather than INVISIBLE, so a missing icon takes no space in the row.
        view.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        // Null or zero-length text both hide the line.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * 一行的数据. position 是它在 addItems 数组里的下标, 0 为这一块的头一行.
     */
    public static class CleanItem {
        private Drawable leftIcon;
        private Drawable rightIcon;
        private String title;
        private String abstractText;
        private String rightText;
        private boolean checked;
        private Object data;
        /**
         * Index in the array passed to GroupLayout.addItems, counting skipped null slots. If slot
         * 1 is null, the first child has position 2.
         */
        private int position;
        /**
         * Set only by reset(). GroupLayout's toggle skips rows with this flag, so a cleaned row
         * stays hidden.
         */
        private boolean reset;
        /**
         * Null until a CleanItemView is built for this item.
         */
        private CleanItemView view;

        public CleanItem(Drawable leftIcon, Drawable rightIcon, String title, String abstractText, String rightText) {
            this.leftIcon = leftIcon;
            this.rightIcon = rightIcon;
            this.title = title;
            this.abstractText = abstractText;
            this.rightText = rightText;
        }

        void setPosition(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }

        public int getType() {
            // Same value as getPosition: 0 for a header, the array index for a child.
            return getPosition();
        }

        boolean isReset() {
            return reset;
        }

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }

        /**
         * Alias of getData; setBundle likewise writes the same field.
         */
        public Object getBundle() {
            return getData();
        }

        public void setBundle(Object bundle) {
            setData(bundle);
        }

        public CleanItemView getView() {
            return view;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
            if (view != null) {
                setText(view.titleText, title);
            }
        }

        public void setSize(String size) {
            this.rightText = size;
            if (view != null) {
                setText(view.rightText, size);
            }
        }

        public void setRightDrawable(Drawable drawable) {
            this.rightIcon = drawable;
            if (view != null) {
                setImage(view.rightImage, drawable);
            }
        }

        public void setCheckIcon(Drawable drawable) {
            setRightDrawable(drawable);
        }

        /**
         * 按勾选状态重画这一行; 没有勾选框的行 (系统缓存的子项) 仍然没有
         */
        public void refresh() {
            if (view == null) {
                return;
            }
            if (rightIcon != null) {
                // rightIcon doubles as the has-checkbox flag. A non-null icon is replaced by the
                // on or off drawable that matches checked; a null icon stays null, and bind keeps
                // the image hidden.
                rightIcon = view.getResources().getDrawable(checked ? R.drawable.ic_checkbox_on : R.drawable.ic_checkbox_off);
            }
            view.bind();
        }

        public void updateView() {
            refresh();
        }

        /**
         * 清理完成后: 这一项不再有数据、不再勾选, 从列表中隐去
         */
        public void reset() {
            reset = true;
            data = null;
            checked = false;
            if (view != null) {
                // Only the view is hidden. The item stays in its GroupLayout's row list, and
                // toggle will not show it again because reset is set.
                view.setVisibility(View.GONE);
            }
        }
    }
}
