/*
 * Same dial using the ram_space_circle layout, which must provide the view ids the parent looks
 * up.
 */
package com.zenlalio.android.secclearmaster.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zenlalio.android.secclearmaster.R;

/**
 * 内存表盘：与存储表盘相同，使用较小的 ram_space_circle 布局。
 */
public class DiskUsagePieViewRam extends DiskUsagePieView {

    public DiskUsagePieViewRam(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.ram_space_circle);
    }
}
