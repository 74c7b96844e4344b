/*
 * Base of the classes that build one group of screens for a BaseView (login, account center,
 * notices, pay popups, guide, real name, float button). It keeps the BaseView it serves and hands
 * the common work to it: the activity, adding and removing views on the content frame, the loading
 * view, toasts and the tip popup. The screen hooks are empty here; the holder that has the screen
 * overrides them, and onDestroyed is called when its BaseView is destroyed.
 */
package com.valderia.ui.inner;

import android.app.Activity;
import android.view.View;

import com.valderia.ui.BaseView;
import com.valderia.ui.listener.UIDismissListener;

public abstract class BaseViewHolder {
    public BaseView baseView;

    public BaseViewHolder(BaseView baseView) {
        this.baseView = baseView;
    }

    public Activity getActivity() {
        return baseView.getActivity();
    }

    public void addView(View view) {
        baseView.addView(view);
    }

    public void removeView(View view) {
        baseView.removeView(view);
    }

    public void addLoadingView(Activity activity) {
        baseView.addLoadingView(activity);
    }

    public void removeLoadingView(Activity activity) {
        baseView.removeLoadingView(activity);
    }

    public void showToastViewWithView(String tip) {
        baseView.showToastViewWithView(tip);
    }

    public void showPopView(String tipString, String confirm, UIDismissListener listener) {
        baseView.showPopView(tipString, confirm, listener);
    }

    public void showLoginView() {}

    public void showAccountCenter() {}

    public void showBindMobileUI() {}

    public void show_link_email() {}

    public void onDestroyed() {}
}
