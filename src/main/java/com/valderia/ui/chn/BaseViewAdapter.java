/*
 * Implements BaseView's screens for this package by handing each one to a helper that gets this
 * adapter. The login and account-center helper is created in the constructor and destroyed with
 * the adapter. The real-name and guide helpers are built on first use and reused after that.
 */
package com.valderia.ui.chn;

import android.app.Activity;

import com.valderia.ui.BaseView;

public class BaseViewAdapter extends BaseView {

    RealNameUI realNameUI;
    LoginAccountCenterUI loginAccountUI;
    GuidViewManager guidViewManager;


    public BaseViewAdapter(Activity activity) {
        super(activity);
        loginAccountUI = new LoginAccountCenterUI(this);
    }

    @Override
    public void onDestroyed() {
        super.onDestroyed();
        // The base class tears down first, then the login and account-center helper is told.
        loginAccountUI.onDestroyed();
    }

    @Override
    public void showRealNameView() {
        // Created on the first request and reused, so repeated calls share one RealNameUI.
        if(realNameUI==null){
            realNameUI = new RealNameUI(this);
        }
        realNameUI.showRealNameView();
    }

    @Override
    public void showGuidPageView() {
        // Same lazy creation as the real-name helper: one GuidViewManager is kept for all later
        // calls.
        if(guidViewManager==null){
            guidViewManager = new GuidViewManager(this);
        }
        guidViewManager.showGuidView();
    }

    @Override
    public void showLoginView() {
        loginAccountUI.showLoginView();
    }

    @Override
    public void showAccountCenter() {
        loginAccountUI.showAccountCenter();
    }

    @Override
    public void notifyDeleteAccountSuccess() {
        loginAccountUI.notifyDeleteAccountSuccess();
    }

}
