/*
 * A ScrollView whose touch scrolling can be switched off at runtime with setScroll. While
 * scrolling is on, it reports touches to an optional listener.
 */
package com.valderia.ui.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 自定义ScrollView：是否允许滚动
 *
 */

public class MyScrollView extends ScrollView {

    private OnScrollListener onScrollListener;

    private boolean scroll = true;

    public void setScroll(boolean scroll) {
        this.scroll = scroll;
    }


    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While enabled, the listener fires on every touch event that reaches this view, before
        // normal scroll handling. While disabled, returning true consumes the event so nothing
        // scrolls.
        if (scroll) {
            if (this.onScrollListener != null)
                this.onScrollListener.onScroll();
            return super.onTouchEvent(ev);
        } else {
            return true;
        }
    }

    public void setOnScrollListener(OnScrollListener paramOnScrollListener) {
        this.onScrollListener = paramOnScrollListener;
    }

    public interface OnScrollListener {
        void onScroll();
    }

}
