/*
 * Inflates yl_security_shortcut into this layout and exposes its five child views, so callers set
 * the icons and texts themselves. The view holds no data of its own and changes none of its
 * children after inflation.
 */
package com.zenlalio.android.secclearmaster.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlalio.android.secclearmaster.R;

/**
 * 列表式快捷入口：左图标、标题与摘要、右侧图标，以及默认隐藏的角标图。
 */
public class YLSecurityShortcut extends LinearLayout {
    private ImageView leftImage;
    private TextView titleText;
    private TextView abstractText;
    private ImageView rightImage;
    private ImageView extraImage;

    public YLSecurityShortcut(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each view is looked up once here, and the getters return that same view every time. If
        // the layout lacks an id, findViewById gives null and so does the matching getter.
        LayoutInflater.from(context).inflate(R.layout.yl_security_shortcut, this, true);
        leftImage = (ImageView) findViewById(R.id.left_image);
        titleText = (TextView) findViewById(R.id.title_text);
        abstractText = (TextView) findViewById(R.id.abstract_text);
        rightImage = (ImageView) findViewById(R.id.right_image);
        extraImage = (ImageView) findViewById(R.id.extra_image);
    }

    public ImageView getLeftImage() {
        return leftImage;
    }

    public TextView getTitleText() {
        return titleText;
    }

    public TextView getAbstractText() {
        return abstractText;
    }

    public ImageView getRightImage() {
        return rightImage;
    }

    public ImageView getExtraImage() {
        return extraImage;
    }
}
