/*
 * Dial showing a percentage in a RoundProgressBar, with two caption lines below. The protected
 * constructor lets a subclass inflate another layout, which must contain the same rom_circle,
 * info_tv and type_tv ids. setPercent animates from the bar's current progress. Every percent
 * setter first cancels a running animation, so two animators never fight over the bar.
 */
package com.zenlalio.android.secclearmaster.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlalio.android.secclearmaster.R;

/**
 * 存储空间表盘：圆环显示已用百分比，下方两行文字（用量、名称）。
 */
public class DiskUsagePieView extends LinearLayout {
    private RoundProgressBar circle;
    private TextView infoText;
    private TextView typeText;
    private ValueAnimator animator;

    public DiskUsagePieView(Context context, AttributeSet attrs) {
        this(context, attrs, R.layout.rom_space_circle);
    }

    protected DiskUsagePieView(Context context, AttributeSet attrs, int layoutId) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(layoutId, this, true);
        circle = (RoundProgressBar) findViewById(R.id.rom_circle);
        infoText = (TextView) findViewById(R.id.info_tv);
        typeText = (TextView) findViewById(R.id.type_tv);
    }

    /**
     * 圆环中百分比文字的大小（像素）
     */
    public void setTextSize(int size) {
        circle.setTextSize(size);
        circle.invalidate();
    }

    /**
     * 以动画方式从当前值转到新的百分比
     */
    public void setPercent(int percent) {
        if (animator != null) {
            animator.cancel();
        }
        // Starts from the bar's current value, not the last target, so a call during an animation
        // continues from where the ring stands. For example, 40 to 70 interrupted at 55 and then
        // set to 20 runs from 55 to 20 over 800 ms.
        animator = ValueAnimator.ofInt(circle.getProgress(), percent);
        animator.setDuration(800);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                circle.setProgress((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public void setPercentWithoutAnimator(int percent) {
        if (animator != null) {
            // Without the cancel, a running animator would overwrite this value on its next frame.
            animator.cancel();
        }
        circle.setProgress(percent);
    }

    public void setButtomTvOneText(String text) {
        infoText.setText(text);
    }

    public void setButtomTvTwoText(String text) {
        typeText.setText(text);
    }
}
