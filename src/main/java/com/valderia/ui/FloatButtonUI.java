/*
 * Shows a draggable floating button inside the root view of `baseView` and turns touches on it
 * into drags, snaps and clicks. `showXFQView` places the button at the right edge, halfway down,
 * and attaches a touch listener that moves it by editing one shared `FrameLayout.LayoutParams`.
 * When packing is on, a delayed `runnable` pushes the button half off its nearest side and dims
 * it. Any touch cancels that task, and lifting the finger schedules it again. `onDestroyed` drops
 * the view references and cancels any pending pack.
 */
package com.valderia.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.ui.inner.BaseViewHolder;
import com.valderia.ui.utils.ViewUtil;
import com.branelin.core.BranelinSDKEvents;

public class FloatButtonUI extends BaseViewHolder  {

    /**
     * Snapshot taken at ACTION_DOWN; each move is measured from these raw coordinates and margins,
     * and -1 marks that no down has been seen yet.
     */
    public long mBuoyTouchDownTime;
    public float mBuoyOriginTouchDownX = -1, mBuoyOriginTouchDownY = -1;
    public int mBuoyOriginMarginLeft = -1, mBuoyOriginMarginTop = -1;
    ImageView imageView;
    /**
     * The pending pack task, posted to the main thread 2000 ms after showing and after each touch
     * ends.
     */
    public Runnable runnable;
    View mCustomView;

    public FloatButtonUI(BaseView baseView) {
        super(baseView);
    }



    /**
     * @param aview           required
     *                        binding with Android float button
     * @param ImageViewId     used to bind aview
     * @param isPack          packed to an edge after being left idle
     * @param lisner          called when the view is clicked
     */
    public void showXFQView(final View aview, final int ImageViewId, final boolean isPack, final View.OnClickListener lisner) {
        // Only the first view passed is kept, so later calls reuse it and ignore a different
        // `aview`.
        if (mCustomView == null)
            mCustomView = aview;
        // Called before the view is added again at the end of this method, so a repeat call can
        // show it with fresh layout params.
        removeView(mCustomView);
        final int dp50 = ViewUtil.dp2px(getActivity(), 50);
        final FrameLayout.LayoutParams mBuoyLps = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Starts vertically centred at the right edge; with a 1080x1920 root and dp50 = 150 px,
        // the top margin is 885 and the left margin is 930.
        mBuoyLps.topMargin = (baseView.getRootView().getHeight() - dp50) / 2;
        mBuoyLps.leftMargin = baseView.getRootView().getWidth() - dp50;
        if (isPack) {
            imageView = (ImageView) mCustomView.findViewById(ImageViewId);

            if (runnable != null)
                ThreadUtil.removeCallbackOnMain(runnable);
            runnable = new Runnable() {
                @Override
                public void run() {
                    // Packs toward the nearer side: with width 1080 and dp50 150 the threshold is
                    // 465, so a margin of 930 becomes 1005, leaving 75 px visible.
                    if (mBuoyLps.leftMargin > (baseView.getRootView().getWidth() - dp50) / 2) {
                        // 往右侧靠，设置为偏出部分的一半，偏出50%
                        mBuoyLps.leftMargin = baseView.getRootView().getWidth() - dp50 / 2;
                    } else {
                        // 往左侧靠，设置为偏出部分的一半，偏出50%，由于左边是负数，需要加负号
                        mBuoyLps.leftMargin = -dp50 / 2;
                    }
                    imageView.setAlpha(0.5f);
                    mCustomView.setLayoutParams(mBuoyLps);
                }
            };
            ThreadUtil.removeCallbackOnMain(runnable);
            ThreadUtil.runOnMainThread(runnable, 2000L);
        }
        mCustomView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isPack) {
                    // A touch cancels the pending pack and restores full opacity; the pack is
                    // scheduled again only on up or cancel.
                    ThreadUtil.removeCallbackOnMain(runnable);
                    imageView.setAlpha(1f);
                }
                // 只响应一根手指
                if (event.getPointerCount() > 1) {
                    return true;
                }
                View parentView = null;
                ViewParent parent = v.getParent();
                if (parent instanceof View) {
                    parentView = (View) parent;
                } else {
                    return true;
                }
                int parentWidth = parentView.getWidth();
                int parentHeight = parentView.getHeight();
                int action = event.getAction();
                // 此处由于小球是在父View中布置的，因此应该采用rawX，表示相对整个屏幕窗口的坐标，若使用x，则表示相对父布局的坐标，这样布局会不断漂移
                final float rawX = event.getRawX();
                final float rawY = event.getRawY();
                if (action == MotionEvent.ACTION_DOWN) {
                    mBuoyOriginTouchDownX = rawX;
                    mBuoyOriginTouchDownY = rawY;
                    mBuoyOriginMarginLeft = mBuoyLps.leftMargin;
                    mBuoyOriginMarginTop = mBuoyLps.topMargin;
                    mBuoyTouchDownTime = System.currentTimeMillis();
                } else if (action == MotionEvent.ACTION_MOVE) {
                    // A move with no recorded down, when the fields are still -1, is ignored.
                    if (mBuoyOriginTouchDownX < 0 || mBuoyOriginTouchDownY < 0) {
                        return true;
                    }
                    float scrollx = rawX - mBuoyOriginTouchDownX;
                    float scrolly = rawY - mBuoyOriginTouchDownY;
                    // The new margin is the margin at touch-down plus the finger's raw travel, so
                    // rounding errors do not add up across move events.
                    int newLeftMargin = (int) (mBuoyOriginMarginLeft + scrollx);
                    newLeftMargin = newLeftMargin >= 0 ? newLeftMargin : 0;
                    int newTopMargin = (int) (mBuoyOriginMarginTop + scrolly);
                    // The top margin is kept at least one button height, not 0.
                    newTopMargin = newTopMargin >= v.getHeight() ? newTopMargin : v.getHeight();
                    if (newLeftMargin + v.getWidth() > parentWidth) {
                        newLeftMargin = parentWidth - v.getWidth();
                    }
                    // The bottom limit leaves two button heights of space: with parent height 1920
                    // and button height 150, the top margin is capped at 1620.
                    if (newTopMargin > parentHeight - v.getHeight() * 2) {
                        newTopMargin = parentHeight - v.getHeight() * 2;
                    }
                    mBuoyLps.leftMargin = newLeftMargin;
                    mBuoyLps.topMargin = newTopMargin;
                    v.setLayoutParams(mBuoyLps);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    // Snaps to the side nearer the button centre; with parent width 1080, button
                    // width 150 and margin 400, the centre is 475, which is not past 540, so the
                    // button goes to 0.
                    int newLeftMargin = (mBuoyLps.leftMargin + v.getWidth() / 2) > parentWidth / 2 ? (parentWidth - v.getWidth()) : 0;
                    mBuoyLps.leftMargin = newLeftMargin;
                    v.setLayoutParams(mBuoyLps);
                    //抬起的时候，稍微小的滑动也可以认为是点击
                    if (System.currentTimeMillis() - mBuoyTouchDownTime <= 500L
                            && Math.abs(rawX - mBuoyOriginTouchDownX) <= 1
                            && Math.abs(rawY - mBuoyOriginTouchDownY) <= 1
                    ) {
                        // A touch counts as a click only if it lasts at most 500 ms and moves at
                        // most 1 px on each axis; the listener receives null instead of the view.
                        if (lisner != null)
                            lisner.onClick(null);
                    }
                    if (isPack)
                        ThreadUtil.runOnMainThread(runnable, 2000L);
                }
                return true;
            }
        });
        baseView.getRootView().addView(mCustomView,mBuoyLps);
        // Logs a custom event every time the button is shown, including repeat calls.
        BranelinSDKEvents.logCustomEvent("show_xuanfuqiu",null);
    }

    @Override
    public void onDestroyed() {
        mCustomView = null;
        imageView = null;
        ThreadUtil.removeCallbackOnMain(runnable);
    }
}
