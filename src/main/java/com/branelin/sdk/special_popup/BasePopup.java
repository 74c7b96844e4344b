/*
 * Base for popups that are plain views added to the activity's content view. The constructor
 * inflates the subclass layout and calls initView from the base constructor, before any subclass
 * field initializers run. show and dismiss post their work to the main thread, and both use window
 * attachment to decide whether to act.
 */
package com.branelin.sdk.special_popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valderia.core.utils.app.ThreadUtil;

import java.util.Map;

import branelin.androidx.core.view.ViewCompat;

public abstract class BasePopup {
    private View childView;
    private ViewGroup container;
    protected Map<String, String> extraText;
    protected Object extraObj;
    protected OnDismissListener listener;

    public BasePopup(Activity context, OnDismissListener listener) {
        this(context, (Object) null, listener);
    }

    public BasePopup(Activity context, Object obj, OnDismissListener listener) {
        this.extraObj = obj;
        this.listener = listener;
        init(context);
    }

    public BasePopup(Activity activity, Map<String, String> extraText, OnDismissListener listener) {
        this.extraText = extraText;
        this.listener = listener;
        init(activity);
    }

    private void init(Activity activity) {
        container = (ViewGroup) activity.findViewById(android.R.id.content);
        // Passing the container as parent with attachToRoot false gives the view layout params of
        // the container's type without adding it yet.
        childView = LayoutInflater.from(activity).inflate(getPopupLayoutId(activity), container, false);
        childView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes every touch on the popup, so touches do not reach views
                // underneath it.
                return true;
            }
        });
        initView(childView);
    }


    public abstract int getPopupLayoutId(Activity activity);

    public abstract void initView(View view);

    public void show() {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!isShown()) {
                    // A view still held by another parent would make addView throw, so it is
                    // detached first.
                    if (childView.getParent() != null) {
                        ((ViewGroup) childView.getParent()).removeView(childView);
                    }
                    container.addView(childView);
                }
            }
        });
    }

    public void dismiss() {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (isShown()) {
                    container.removeView(childView);
                    if (listener != null) {
                        listener.onDismiss();
                    }
                }
            }
        });
    }

    /**
     * Same as dismiss, but the listener is never called.
     */
    public void dismissNoFallback() {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (isShown()) {
                    container.removeView(childView);
                }
            }
        });
    }

    public boolean isShown() {
        // Attachment to a window decides whether the popup counts as showing, not mere presence in
        // the container.
        return ViewCompat.isAttachedToWindow(childView);
    }

    public interface OnDismissListener {
        /**
         * 当窗口关闭时执行的回调
         */
        public void onDismiss();
    }

    public View getView() {
        return childView;
    }
}
