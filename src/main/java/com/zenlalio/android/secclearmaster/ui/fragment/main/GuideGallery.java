/*
 * Adds nothing to Gallery. With only the attribute-set constructor, it can be inflated from a
 * layout but not made with new GuideGallery(context).
 */
package com.zenlalio.android.secclearmaster.ui.fragment.main;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 引导页的图片画廊，由 GalleryFragment 定时滚动。
 */
public class GuideGallery extends Gallery {

    public GuideGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
