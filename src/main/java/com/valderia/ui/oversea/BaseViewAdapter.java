/*
 * The BaseView of oversea games (BranelinSDKUIManager's fallback when the game is not a CN game
 * and no channel adapter applies). Like the chn BaseViewAdapter wires LoginAccountCenterUI, it
 * wires LoginAccountUI for the login screens, the account center and the bind screens, and hands
 * the other screens to their holders: the login notices (LoginNotice), the bind-before-pay popup,
 * the pay-finish guide, the pay method list, the logged config notice (TopOnClickUI) and the float
 * button that opens it. The holders other than the login screens are built on first use.
 */
package com.valderia.ui.oversea;

import android.app.Activity;
import android.view.View;

import com.valderia.core.listener.SDKUIDismissListener;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.ui.BaseView;
import com.valderia.ui.BranelinSDKUILoginAccessToken;
import com.valderia.ui.FloatButtonUI;
import com.valderia.ui.R;
import com.valderia.ui.listener.AccentCenterViewListener;
import com.valderia.ui.listener.UICommonListener;
import com.valderia.ui.listener.UIListener;
import com.branelin.authcore.BranelinSDKAccountType;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.event_bus.ShowPayMethodListUIInfo;
import com.branelin.sdk.event_bus.ShowPaymentGuidUIInfo;
import com.branelin.sdk.listener.OnCommonListener;

public class BaseViewAdapter extends BaseView {

    LoginAccountUI loginAccountUI;
    LoginNotice loginNotice;
    PayBindFacebookEmailUI payBindFacebookEmailUI;
    PayFinishGuidUI payFinishGuidUI;
    TopOnClickUI topOnClickUI;
    FloatButtonUI floatButtonUI;

    public BaseViewAdapter(Activity activity) {
        super(activity);
        loginAccountUI = new LoginAccountUI(this);
    }

    @Override
    public void onDestroyed() {
        super.onDestroyed();
        loginAccountUI.onDestroyed();
        if (floatButtonUI != null) {
            floatButtonUI.onDestroyed();
        }
    }

    @Override
    public void showLoginView() {
        loginAccountUI.showLoginView();
    }

    @Override
    public void showLoginView(UICommonListener<BranelinSDKUILoginAccessToken, BranelinSDKError> listener) {
        loginAccountUI.showLoginView(listener);
    }

    @Override
    public void loginPopView() {
        loginAccountUI.loginPopView();
    }

    @Override
    public void showAccountCenter() {
        loginAccountUI.showAccountCenter();
    }

    @Override
    public void showAccountCenter(AccentCenterViewListener accentCenterViewListener) {
        loginAccountUI.showAccountCenter(accentCenterViewListener);
    }

    @Override
    public void setAccountCenterListener(AccentCenterViewListener listener) {
        loginAccountUI.setAccountCenterListener(listener);
    }

    @Override
    public void showBindMobileUI() {
        loginAccountUI.showBindMobileUI();
    }

    @Override
    public void showBindMobileUI(OnCommonListener onCommonListener) {
        loginAccountUI.showBindMobileUI(onCommonListener);
    }

    @Override
    public void showBindEmailUI() {
        loginAccountUI.show_link_email();
    }

    /**
     * After a logout the uid tag of the account that left is taken off the screen.
     */
    @Override
    public void logoutFinishUI() {
        removeUidTagView();
    }

    /**
     * The account was deleted from the SDK's web page: the account center closes and the game
     * hears Logout, as when the customer-service page reports the deletion.
     */
    @Override
    public void notifyDeleteAccountSuccess() {
        removeView(loginAccountUI.account_center);
        BranelinSDKLoginManager.getInstance().clearLoginInfo(getActivity());
        PreferencesUtil.putBoolean(getActivity(), "main_login_ui_status", true);
        if (uiListener != null) {
            uiListener.onCallBack(UIListener.CallBackType.Logout, "");
        }
        logoutFinishUI();
    }

    @Override
    public void showLoginNotice(SDKUIDismissListener dismissListener) {
        if (loginNotice == null) {
            loginNotice = new LoginNotice(this);
        }
        loginNotice.show(dismissListener);
    }

    @Override
    public void showPayBindFacebookEmailUI(boolean needBind, SDKUIDismissListener dismissListener) {
        if (payBindFacebookEmailUI == null) {
            payBindFacebookEmailUI = new PayBindFacebookEmailUI(this);
        }
        payBindFacebookEmailUI.showPayBindFacebookEmailUI(needBind, dismissListener);
    }

    @Override
    public void showPayFinishGuidUI(ShowPaymentGuidUIInfo showPaymentGuidUIInfo) {
        if (payFinishGuidUI == null) {
            payFinishGuidUI = new PayFinishGuidUI(this);
        }
        payFinishGuidUI.showPayFinishGuidUI(showPaymentGuidUIInfo);
    }

    @Override
    public void showPayMethodListUI(ShowPayMethodListUIInfo showPayMethodListUIInfo) {
        PayMethodListUIV3.start(this, showPayMethodListUIInfo);
    }

    @Override
    public void showLoggedConfigView() {
        if (topOnClickUI == null) {
            topOnClickUI = new TopOnClickUI(this);
        }
        topOnClickUI.showLoggedConfigView();
    }

    /**
     * The top-up float button: it sits at the screen edge and opens the logged config notice.
     */
    @Override
    public void showFloatButtonUI() {
        if (floatButtonUI == null) {
            floatButtonUI = new FloatButtonUI(this);
        }
        View button = View.inflate(getActivity(), R.layout.uicore_float_button, null);
        floatButtonUI.showXFQView(button, R.id.uicore_float_button_iv, true, v -> showLoggedConfigView());
    }

    /**
     * Login of the channel adapters, whose players sign in only through their platform: the
     * platform login runs under the loading view and ends like a login from the login screen; a
     * failure offers a retry.
     */
    protected void loginWithPlatform(final BranelinSDKAccountType accountType, final PlatformLogin platformLogin) {
        addLoadingView(getActivity());
        platformLogin.login(getActivity(), new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult result) {
                removeLoadingView(getActivity());
                loginAccountUI.loginSucc(result.getAccessToken(), accountType, getActivity().getString(R.string.uicore_Login_uccess));
            }

            @Override
            public void failure(BranelinSDKError error) {
                removeLoadingView(getActivity());
                showPopView(getActivity().getString(R.string.uicore_login_failed_Click_to_retry), getActivity().getString(R.string.uicore_retry),
                        obj -> loginWithPlatform(accountType, platformLogin));
            }
        });
    }

    protected interface PlatformLogin {
        void login(Activity activity, BranelinSDKCallback<BranelinSDKLoginResult> callback);
    }
}
