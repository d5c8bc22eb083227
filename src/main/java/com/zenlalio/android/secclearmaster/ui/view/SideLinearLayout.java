/*
 * A LinearLayout that takes over horizontal drags, including those that start on child views, and
 * reports them to an OnScrollListener. dispatchTouchEvent feeds every event to a GestureDetector
 * first. The detector's onScroll result, true when horizontal motion dominates, is stored and then
 * returned by onInterceptTouchEvent. Horizontal distances reach the listener only after this
 * layout's own onTouchEvent has run, and each ACTION_UP reports the end of the gesture. The
 * listener is called without a null check, so it must be set before touches arrive.
 */
package com.zenlalio.android.secclearmaster.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class SideLinearLayout extends LinearLayout {

    /**
     * 侧滑的监听
     */
    public OnScrollListener scrollListener;
    /**
     * 手势的检测
     * onscroll 中判断是左右还是上下滑动
     */
    private GestureDetector gestureDetector;
    /**
     * 手势检测的结果,决定是否拦截事件
     */
    private boolean intercepted;
    /**
     * 用于标志是否按下
     */
    private boolean isDown = false;

    public SideLinearLayout(Context context) {
        this(context, null);
    }

    public SideLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(new ScrollGestureListener());
    }

    /**
     * 改变侧滑滚动监听
     * @param onScrollListener
     */
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.scrollListener = onScrollListener;
    }

    /**
     *  事件的分发
     * @param ev
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        /**
         * 判断左右上下滑动传递给事件
         */
        intercepted = gestureDetector.onTouchEvent(ev);
        /**
         * 如果手指松开说明滑动结束
         */
        if(ev.getAction() == MotionEvent.ACTION_UP)
            scrollListener.onScrollFinished();
        // The detector sees each event before the children do, so intercepted is already current
        // when onInterceptTouchEvent runs for the same event.
        return super.dispatchTouchEvent(ev);
    }

    /**
     *  事件拦截,由手势检测结果决定
     * @param ev
     * @return
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        super.onInterceptTouchEvent(ev);
        // Returning true takes the rest of the gesture away from the child and routes it to this
        // layout's onTouchEvent.
        return intercepted;
    }

    /**
     * 触摸
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clearing isDown here lets onScroll report distances once events reach this layout
        // directly, after interception or when no child handles them. The next onDown sets it
        // again.
        isDown = false;
        return super.onTouchEvent(event);
    }

    /**
     * 手势监听
     */
    class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener{

        @Override
        public boolean onDown(MotionEvent e) {
            isDown = true;
            return super.onDown(e);
        }

        /**
         *  onscroll回调的方法
         * @param e1
         * @param e2
         * @param distanceX
         * @param distanceY
         * @return
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is the previous x minus the current x, so it is positive when the finger
            // moves left.
            if(isDown == false){
                scrollListener.onScrolled(distanceX);
            }
            // Vertical-dominant moves return false so the child keeps the events; equal magnitudes
            // count as horizontal.
            if(Math.abs(distanceY)>Math.abs(distanceX)) //Math.abs 绝对值
                return false;
            else
                return true;
        }
    }
    public interface OnScrollListener{
        void onScrolled(float distanceX);

        void onScrollFinished();
    }
}
