/*
 * A vertical scroll bar drawn next to the V2 announcement's scrolling text: the track drawable fills
 * the bar, and the thumb drawable's length and position follow the attached NestedScrollView. The
 * thumb's length is the visible share of the content and its top moves with the scroll offset, so
 * with content twice the visible height the thumb covers half the track and sits at the bottom once
 * the text is scrolled to its end. Content that fits entirely gives a thumb as long as the track.
 * attachScrollView hooks the scroll view's scroll and layout changes, so the bar redraws whenever
 * the content scrolls or changes size.
 */
package com.valderia.announcement.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import branelin.androidx.core.widget.NestedScrollView;

public class MyScrollBar extends View {

    private Drawable thumbDrawable;
    private Drawable trackDrawable;
    private NestedScrollView scrollView;

    public MyScrollBar(Context context) {
        super(context);
    }

    public MyScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setThumbDrawable(Drawable drawable) {
        thumbDrawable = drawable;
        invalidate();
    }

    public void setTrackDrawable(Drawable drawable) {
        trackDrawable = drawable;
        invalidate();
    }

    /**
     * Follows the given scroll view from now on; a later call replaces the earlier one.
     */
    public void attachScrollView(NestedScrollView view) {
        scrollView = view;
        if (view != null) {
            view.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    invalidate();
                }
            });
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    invalidate();
                }
            });
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (trackDrawable != null) {
            trackDrawable.setBounds(0, 0, width, height);
            trackDrawable.draw(canvas);
        }
        if (thumbDrawable == null || scrollView == null) {
            return;
        }
        int range = scrollView.computeVerticalScrollRange();
        int extent = scrollView.computeVerticalScrollExtent();
        int offset = scrollView.computeVerticalScrollOffset();
        int thumbTop = 0;
        int thumbHeight = height;
        if (range > extent && range > 0) {
            // e.g. range 2000, extent 500, offset 750 on a 400 px bar: thumb 100 px, top 150
            thumbHeight = Math.max(width, (int) ((long) height * extent / range));
            thumbHeight = Math.min(thumbHeight, height);
            thumbTop = (int) ((long) (height - thumbHeight) * offset / (range - extent));
        }
        thumbDrawable.setBounds(0, thumbTop, width, thumbTop + thumbHeight);
        thumbDrawable.draw(canvas);
    }
}
