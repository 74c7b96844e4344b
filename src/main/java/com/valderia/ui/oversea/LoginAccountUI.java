/*
 * Runs the overseas login flow. showLoginView either logs in silently or opens a main login screen
 * picked from the priority login type. Silent login verifies the cached session token, or creates
 * a guest login when there is none. The other methods inflate the Facebook, account/email, mobile,
 * register, password, account-center and binding screens and add them with addView. Every
 * successful login goes through loginSucc and processLoginSuccess, which record last_login, notify
 * the listeners and clear main_login_ui_status; logout, account switch and deletion set that flag,
 * so the next showLoginView goes straight to the login screens. The read field gates every login
 * button behind the agreement checkbox.
 */
package com.valderia.ui.oversea;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.func.open_params.OnlineParams;
import com.valderia.core.func.open_params.OverseaSDKParams;
import com.valderia.core.listener.SDKUIDismissListener;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.activity.MyWebViewActivity;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.valderia.core.utils.view.UrlImageView;
import com.valderia.ui.BaseView;
import com.valderia.ui.R;
import com.valderia.ui.BranelinSDKUILoginAccessToken;
import com.valderia.ui.inner.BaseViewHolder;
import com.valderia.ui.inner.ItemCityAdapter;
import com.valderia.ui.inner.ItemCityCode;
import com.valderia.ui.inner.OnThrottleClickListener;
import com.valderia.ui.listener.AccentCenterViewListener;
import com.valderia.ui.listener.UICommonListener;
import com.valderia.ui.listener.UIDismissListener;
import com.valderia.ui.listener.UIListener;
import com.valderia.ui.utils.HistoryAccount;
import com.valderia.ui.utils.ViewUtil;
import com.branelin.addition_event.HMHelper;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKAccountType;
import com.branelin.authcore.BranelinSDKLinkedAccount;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.BranelinSDKThirdPartyAccount;
import com.branelin.authcore.info.LinkResult;
import com.branelin.authcore.info.LinkWithEmailRequest;
import com.branelin.authcore.info.LinkWithMobileRequest;
import com.branelin.authcore.info.LoginWithAccountRequest;
import com.branelin.authcore.info.LoginWithDeviceRequest;
import com.branelin.authcore.info.LoginWithEmailRequest;
import com.branelin.authcore.info.LoginWithFacebookRequest;
import com.branelin.authcore.info.LoginWithGooglePlayGameRequest;
import com.branelin.authcore.info.LoginWithMobileRequest;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.customer.BranelinSDKCustomerManager;
import com.branelin.sdk.customer.BranelinSDKCustomerUnreadMessageCallback;
import com.branelin.sdk.gameterm.TermManager;
import com.branelin.sdk.listener.OnCommonListener;
import com.branelin.sdk.service.JFSDKManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @overview 登录界面ui
 */
public class LoginAccountUI extends BaseViewHolder {
    /**
     * Receives the converted token in processLoginSuccess. It is replaced only when showLoginView
     * gets a non-null listener, so an earlier listener stays in effect when showLoginView() is
     * called without one.
     */
    public UICommonListener<BranelinSDKUILoginAccessToken, BranelinSDKError> loginListener;
    /**
     * Notified of unread-message changes, successful links, account switch and account deletion.
     * setAccountCenterListener and showAccountCenter only overwrite it with non-null values.
     */
    public AccentCenterViewListener accentCenterViewListener;
    public ImageView imageView13;
    /**
     * Agreement checkbox of the bottom bar built most recently. It is rebound on each
     * showLoginBottomUI call, and show_tips_protocol updates its image when the user agrees.
     */
    public ImageView imageView13_login_sel;
    /**
     * Unread-message dot of the account center. It is assigned in show_account_center and is null
     * until then, which is why the customer callback checks it before use.
     */
    public ImageView imageView18;
    /**
     * Root of the most recently inflated account center. Switch, deletion and each jump to a
     * sub-screen remove it by this reference.
     */
    public View account_center;
    public ConstraintLayout constraintLayout8;
    public Button button3;
    /**
     * Bound to the olb_iv1 view each time showLoginBottomUI runs; inside that method a local
     * variable with the same name holds a different view.
     */
    public ImageView olb_iv1;
    public TextView olb_tv1;
    /**
     * Countdown handler of the flagged-account notice. show_view_common_tip creates it for each
     * notice; the confirm button and onDestroyed drain its queued messages.
     */
    private Handler mHandler;
    /**
     * Agreement-accepted flag. It starts true, the checkbox flips it and the agree button sets it
     * to true. While it is false, every login click shows the agreement prompt and returns without
     * sending a request.
     */
    public boolean read = true;
    /**
     * Keeps the last unread state, so a newly inflated account center can show or hide its dot
     * before the next callback arrives.
     */
    public boolean customerUnread = false;


    /**
     * Customer-service callback registered in the constructor and removed in onDestroyed. It keeps
     * the unread dot and customerUnread in step, and performs the logout steps when the account is
     * deleted.
     */
    private BranelinSDKCustomerUnreadMessageCallback branelinSDKCustomerUnreadMessageCallback = new BranelinSDKCustomerUnreadMessageCallback() {
        @Override
        public void onUnreadMessageUpdate(Map<String, Integer> unreadNumber) {
            if (imageView18 != null) {
                imageView18.setVisibility(View.VISIBLE);
            }
            customerUnread = true;
            if (accentCenterViewListener != null) {
                accentCenterViewListener.onUnreadMessageUpdate();
            }
        }

        @Override
        public void onUnreadMessageNull() {
            if (imageView18 != null) {
                imageView18.setVisibility(View.INVISIBLE);
            }
            customerUnread = false;
            if (accentCenterViewListener != null) {
                accentCenterViewListener.onUnreadMessageNull();
            }
        }

        @Override
        public void deleteAccountSuccess() {
            // Deletion follows the same steps as the switch-account confirm in show_tips_protocol.
            // It clears the stored login, forces the main login screen for the next showLoginView,
            // closes the account center, and then reports the change.
            BranelinSDKLoginManager.getInstance().clearLoginInfo(getActivity());
            PreferencesUtil.putBoolean(getActivity(), "main_login_ui_status", true);
            removeView(account_center);
            if (accentCenterViewListener != null) {
                accentCenterViewListener.deleteSuccessful();
            }
            // Logout is reported through the UI listener with an empty payload, the same way an
            // account switch is reported.
            if (baseView.uiListener != null) {
                baseView.uiListener.onCallBack(UIListener.CallBackType.Logout, "");
            }
            baseView.logoutFinishUI();
        }
    };

    public LoginAccountUI(BaseView baseView) {
        super(baseView);
        // Registers the unread callback once per instance; it stays registered until onDestroyed
        // removes it.
        BranelinSDKCustomerManager.setCustomerUnreadMessageCallback(branelinSDKCustomerUnreadMessageCallback);
    }

    @Override
    public void onDestroyed() {
        loginListener = null;
        accentCenterViewListener = null;
        imageView13 = null;
        imageView13_login_sel = null;
        imageView18 = null;
        account_center = null;
        constraintLayout8 = null;
        button3 = null;
        // Removes pending countdown messages so no delayed tick updates the notice after teardown.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        BranelinSDKCustomerManager.removeCustomerUnreadMessageCallback(branelinSDKCustomerUnreadMessageCallback);
    }

    /**
     * Swapping the transformation method resets the selection, so the cursor index is read first
     * and restored only while it still lies within the text. For example, a cursor at 4 in abc123
     * stays at 4 when the password is revealed. A negative index (no selection) skips the restore.
     */
    public void setCursorPosition(EditText editText, TransformationMethod transformationMethod) {
        int cursorPosition = editText.getSelectionStart();
        editText.setTransformationMethod(transformationMethod);
        if (cursorPosition >= 0) {
            Editable editable = editText.getText();
            if (editable != null && cursorPosition <= editable.length()) {
                editText.setSelection(cursorPosition);
            }
        }
    }

    /**
     * 登录不同类型,对应不同首页
     */
    public void loginPopView() {
        // Clears the stored login and sets main_login_ui_status, so a later showLoginView comes
        // back here instead of logging in silently. Facebook or mobile becomes the main screen
        // only when it is the priority type (compared case-insensitively) and is not listed in
        // limit_login_methods. Any other value opens the account/email screen.
        AppUtils.switchLanguage(getActivity(), BranelinSDKCore.getInstance().getTargetLanguage());
        BranelinSDKLoginManager.getInstance().clearLoginInfo(getActivity());
        PreferencesUtil.putBoolean(getActivity(), "main_login_ui_status", true);
        String priorityLoginType = OverseaSDKParams.getInstance().getPriorityLoginType();
        if (BranelinSDKAccountType.Facebook.getName().equalsIgnoreCase(priorityLoginType) && !OverseaSDKParams.getInstance().getLimit_login_methods().contains("facebook")) {
            show_login_fb_ui();
        } else if (BranelinSDKAccountType.Mobile.getName().equalsIgnoreCase(priorityLoginType) && !OverseaSDKParams.getInstance().getLimit_login_methods().contains("mobile")) {
            showLoginMobileUI();
        } else {
            show_login_select();
        }
    }

    /**
     * Wires the bottom bar shared by the three main login screens; priorityLoginType names the
     * screen being built. The switch fills the olb_rl0 and olb_rl3 entries with the other methods,
     * e.g. on the mobile screen Facebook and the account/email screen. The Google row, guest row,
     * policy links and agreement checkbox are wired the same way for every screen. Must run before
     * the screen is added with addView.
     */
    public void showLoginBottomUI(View view, String priorityLoginType) {
        AppUtils.switchLanguage(getActivity(), BranelinSDKCore.getInstance().getTargetLanguage());
        RelativeLayout olb_rl3 = view.findViewById(R.id.olb_rl3);
        // Local names do not match the ids: olb_rl1 holds the olb_rl0 view and olb_rl8 holds the
        // olb_rl1 view.
        RelativeLayout olb_rl1 = view.findViewById(R.id.olb_rl0);
        RelativeLayout olb_rl8 = view.findViewById(R.id.olb_rl1);
        RelativeLayout olb_rl2 = view.findViewById(R.id.olb_rl2);
        // This local olb_iv1 is the olb_iv0 icon, and it shadows the field of the same name that
        // is assigned on the next lines.
        ImageView olb_iv1 = view.findViewById(R.id.olb_iv0);
        TextView olb_tv0 = view.findViewById(R.id.olb_tv0);
        this.olb_iv1 = view.findViewById(R.id.olb_iv1);
        this.olb_tv1 = view.findViewById(R.id.olb_tv1);
        ImageView olb_iv2 = view.findViewById(R.id.olb_iv2);
        TextView olb_tv2 = view.findViewById(R.id.olb_tv2);
        TextView olb_tv3 = view.findViewById(R.id.olb_tv3);
        imageView13_login_sel = view.findViewById(R.id.imageView13);
        // 最后一次登录类型
        String last_login = PreferencesUtil.getString(getActivity(), "last_login");
        // Shared by the click events below, so each analytics event records which main screen it
        // came from.
        Map<String, Object> mapParams = new HashMap<String, Object>() {{
            put("priorityLoginType", priorityLoginType);
        }};
        // Any value other than these three cases leaves the variable entries untouched; only the
        // common wiring after the switch runs.
        switch (priorityLoginType) {
            case "mobile":
                // fb,账号,手机,游客登录
                olb_rl1.setVisibility(OverseaSDKParams.getInstance().getLimit_login_methods().contains("facebook") ? View.GONE : View.VISIBLE);
                olb_iv1.setImageResource(R.drawable.facebook);
                olb_iv2.setImageResource(R.drawable.email);
                // 根据导入登录类型,显示上次登录类型小图标
                if (BranelinSDKAccountType.Email.getName().equals(last_login)) {
                    olb_tv2.setVisibility(View.VISIBLE);
                } else if (BranelinSDKAccountType.Facebook.getName().equals(last_login)) {
                    olb_tv0.setVisibility(View.VISIBLE);
                }
                // Facebook login from the mobile screen. Every login button repeats the same
                // sequence: agreement check, analytics event, loading overlay and request. On
                // success this screen is removed before loginSucc. On failure only domain code
                // 5202 opens a popup; any other error just removes the overlay.
                olb_rl1.setOnClickListener(p -> {
                    if (!read) {
                        show_tips_protocol("protocol");
                        return;
                    }
                    BranelinSDKEvents.logCustomEvent("click_facebook", mapParams);
                    addLoadingView(getActivity());
                    LoginWithFacebookRequest loginWithFacebookRequest = new LoginWithFacebookRequest();
                    loginWithFacebookRequest.setCreateAccount(true);
                    BranelinSDKLoginManager.getInstance().loginWithFacebook(getActivity(), loginWithFacebookRequest, new BranelinSDKCallback<BranelinSDKLoginResult>() {
                        @Override
                        public void success(BranelinSDKLoginResult result) {
                            removeLoadingView(getActivity());
                            removeView(view);
                            loginSucc(result.getAccessToken(), BranelinSDKAccountType.Facebook, getActivity().getString(R.string.uicore_Login_uccess));
                        }

                        @Override
                        public void failure(BranelinSDKError error) {
                            removeLoadingView(getActivity());
                            if (5202 == error.getDomainCode()) {
                                showPopView(getActivity().getString(R.string.uicore_Your_account_has_been_blocked), getActivity().getString(R.string.uicore_confirm), null);
                            }
                        }
                    });
                });
                // Leaves the mobile screen for the account/email screen. The new screen is built
                // first, then this one is removed.
                olb_rl3.setOnClickListener(p -> {
                            show_login_select();
                            removeView(view);
                        }
                );
                break;
            case "email":
                // fb,账号,手机,游客登录
                olb_rl1.setVisibility(OverseaSDKParams.getInstance().getLimit_login_methods().contains("facebook") ? View.GONE : View.VISIBLE);
                // On the email screen the olb_rl3 row leads to mobile, so it is hidden when mobile
                // is restricted. In the other two cases that row leads to the account/email screen
                // and is not hidden here.
                olb_rl3.setVisibility(OverseaSDKParams.getInstance().getLimit_login_methods().contains("mobile") ? View.GONE : View.VISIBLE);
                olb_iv1.setImageResource(R.drawable.facebook);
                olb_iv2.setImageResource(R.drawable.m_phone);
                // 根据导入登录类型,显示上次登录类型
                if (BranelinSDKAccountType.Mobile.getName().equals(last_login)) {
                    olb_tv2.setVisibility(View.VISIBLE);
                } else if (BranelinSDKAccountType.Facebook.getName().equals(last_login)) {
                    olb_tv0.setVisibility(View.VISIBLE);
                }
                // Here the Facebook click is bound to the olb_iv0 icon, not to the olb_rl0 row as
                // in the mobile case.
                olb_iv1.setOnClickListener(p -> {
                    if (!read) {
                        show_tips_protocol("protocol");
                        return;
                    }
                    BranelinSDKEvents.logCustomEvent("click_facebook", mapParams);
                    addLoadingView(getActivity());
                    LoginWithFacebookRequest loginWithFacebookRequest = new LoginWithFacebookRequest();
                    loginWithFacebookRequest.setCreateAccount(true);
                    BranelinSDKLoginManager.getInstance().loginWithFacebook(getActivity(), loginWithFacebookRequest, new BranelinSDKCallback<BranelinSDKLoginResult>() {
                        @Override
                        public void success(BranelinSDKLoginResult result) {
                            removeLoadingView(getActivity());
                            removeView(view);
                            loginSucc(result.getAccessToken(), BranelinSDKAccountType.Facebook, getActivity().getString(R.string.uicore_Login_uccess));
                        }

                        @Override
                        public void failure(BranelinSDKError error) {
                            removeLoadingView(getActivity());
                            if (5202 == error.getDomainCode()) {
                                showPopView(getActivity().getString(R.string.uicore_Your_account_has_been_blocked), getActivity().getString(R.string.uicore_confirm), null);
                            }
                        }
                    });
                });
                olb_rl3.setOnClickListener(p -> {
                    showLoginMobileUI();
                    removeView(view);
                });
                break;
            case "facebook":
                // 手机登录,账户登录,游客登录
                olb_rl1.setVisibility(OverseaSDKParams.getInstance().getLimit_login_methods().contains("mobile") ? View.GONE : View.VISIBLE);
                // On the Facebook screen the olb_rl0 entry becomes mobile, so its visibility
                // follows the mobile restriction instead of the Facebook one.
                olb_iv1.setImageResource(R.drawable.m_phone);
                olb_iv2.setImageResource(R.drawable.email);
                // 根据导入登录类型,显示上次登录类型
                if (BranelinSDKAccountType.Email.getName().equals(last_login)) {
                    olb_tv2.setVisibility(View.VISIBLE);
                } else if (BranelinSDKAccountType.Mobile.getName().equals(last_login)) {
                    olb_tv0.setVisibility(View.VISIBLE);
                }
                // Opens the mobile screen without an agreement check, because no request is sent
                // until that screen's own login button is pressed.
                olb_iv1.setOnClickListener(p -> {
                    showLoginMobileUI();
                    removeView(view);
                });
                olb_rl3.setOnClickListener(p -> {
                    show_login_select();
                    removeView(view);
                });
                break;
        }
        // The Google and guest markers are checked outside the switch because those rows are the
        // same on every screen. last_login holds a single type name, so at most one marker in the
        // bar matches.
        if (BranelinSDKAccountType.Google.getName().equals(last_login)) {
            olb_tv1.setVisibility(View.VISIBLE);
        } else if (BranelinSDKAccountType.Device.getName().equals(last_login)) {
            olb_tv3.setVisibility(View.VISIBLE);
        }
        // google 登录
        olb_rl8.setVisibility(OverseaSDKParams.getInstance().getLimit_login_methods().contains("google") ? View.GONE : View.VISIBLE);
        // Google Play Games login that may create an account. The row is hidden when google
        // appears in limit_login_methods.
        olb_rl8.setOnClickListener(p -> {
            if (!read) {
                show_tips_protocol("protocol");
                return;
            }
            BranelinSDKEvents.logCustomEvent("click_google", mapParams);
            addLoadingView(getActivity());
            LoginWithGooglePlayGameRequest loginWithGooglePlayGameRequest = new LoginWithGooglePlayGameRequest();
            loginWithGooglePlayGameRequest.setCreateAccount(true);
            BranelinSDKLoginManager.getInstance().loginWithGooglePlayGame(getActivity(), loginWithGooglePlayGameRequest, new BranelinSDKCallback<BranelinSDKLoginResult>() {
                @Override
                public void success(BranelinSDKLoginResult result) {
                    removeView(view);
                    removeLoadingView(getActivity());
                    loginSucc(result.getAccessToken(), BranelinSDKAccountType.Google, getActivity().getString(R.string.uicore_Login_uccess));
                }

                @Override
                public void failure(BranelinSDKError error) {
                    removeLoadingView(getActivity());
                    if (5202 == error.getDomainCode()) {
                        showPopView(getActivity().getString(R.string.uicore_Your_account_has_been_blocked), getActivity().getString(R.string.uicore_confirm), null);
                    }
                }
            });
        });
        // 游客登录
        olb_rl2.setOnClickListener(p -> {
            if (!read) {
                show_tips_protocol("protocol");
                return;
            }
            BranelinSDKEvents.logCustomEvent("click_guest", mapParams);
            addLoadingView(getActivity());
            // Sends the same create-if-missing device request that the silent path in
            // showLoginView sends when no token is cached.
            LoginWithDeviceRequest loginWithDeviceRequest = new LoginWithDeviceRequest();
            loginWithDeviceRequest.setCreateAccount(true);
            BranelinSDKLoginManager.getInstance().loginWithDevice(getActivity(), loginWithDeviceRequest, new BranelinSDKCallback<BranelinSDKLoginResult>() {
                @Override
                public void success(BranelinSDKLoginResult result) {
                    removeView(view);
                    removeLoadingView(getActivity());
                    loginSucc(result.getAccessToken(), BranelinSDKAccountType.Device, getActivity().getString(R.string.uicore_Login_uccess));
                }

                @Override
                public void failure(BranelinSDKError error) {
                    removeLoadingView(getActivity());
                    if (5202 == error.getDomainCode()) {
                        showPopView(getActivity().getString(R.string.uicore_Your_account_has_been_blocked), getActivity().getString(R.string.uicore_confirm), null);
                    }
                }
            });
        });
        // Opens the user-policy URL from TermManager in a web view titled with the terms string;
        // the privacy link below does the same with the privacy URL.
        view.findViewById(R.id.textView28).setOnClickListener(new OnThrottleClickListener() {
            @Override
            protected void onThrottleClick(View v) {
                MyWebViewActivity.startActivityWithTitle(getActivity(), TermManager.getInstance().getUserPolicyURL(), getActivity().getString(R.string.uicore_terms), 0, 0);
            }
        });
        view.findViewById(R.id.textView30).setOnClickListener(new OnThrottleClickListener() {
            @Override
            protected void onThrottleClick(View v) {
                PrivacyWebViewActivity.startActivityWithTitle(getActivity(), TermManager.getInstance().getPrivacyPolicyURL(), getActivity().getString(R.string.uicore_privacy), 0, 0);
            }
        });
        // The image shows the current read state, with selected2 meaning accepted. The click
        // handler sets the image for the flipped state before flipping read: with read true it
        // shows selected, then read becomes false.
        imageView13_login_sel.setImageResource(read ? R.drawable.selected2 : R.drawable.selected);
        imageView13_login_sel.setOnClickListener(p -> {
            imageView13_login_sel.setImageResource(read ? R.drawable.selected : R.drawable.selected2);
            read = !read;
        });
    }

    /**
     * @param view 顶部客服入口与logo
     */
    public void showLoginTopUI(View view) {
        AppUtils.switchLanguage(getActivity(), BranelinSDKCore.getInstance().getTargetLanguage());
        UrlImageView uiv = view.findViewById(R.id.image_icon);
        // 去客服系统
        view.findViewById(R.id.login_index_iv_customer).setOnClickListener(new OnThrottleClickListener() {
            @Override
            protected void onThrottleClick(View v) {
                BranelinSDKCustomerManager.launchCustomer(getActivity());
            }
        });
        // The logo is replaced only when a login_logo_url is configured; otherwise the layout's
        // own image stays.
        if (!TextUtils.isEmpty(OverseaSDKParams.getInstance().getLogin_logo_url())) {
            uiv.setImageURL(OverseaSDKParams.getInstance().getLogin_logo_url());
        }
    }

    /**
     * 显示主登录界面.
     */
    @Override
    public void showLoginView() {
        // Entry point without a listener: logs the activation event, then reuses whatever
        // loginListener is already set.
        AppUtils.switchLanguage(getActivity(), BranelinSDKCore.getInstance().getTargetLanguage());
        BranelinSDKEvents.logCustomEvent("sdk_login_activate",null);
        showLoginView(null);
    }

    /**
     * 显示登录UI界面
     *
     * @param listener 结果回调，成功时返回SupereraSDKUILoginAccessToken
     */
    public void showLoginView(UICommonListener<BranelinSDKUILoginAccessToken, BranelinSDKError> listener) {
        // Has three outcomes. With main_login_ui_status set, it opens the main login screens. With
        // no cached token, it creates a guest login silently. With a cached token, it verifies the
        // session; on any error except 5006 it uses the cached token anyway. Each branch ends in
        // loginSucc or in a popup whose dismissal leads to loginPopView or back to this method.
        AppUtils.switchLanguage(getActivity(), BranelinSDKCore.getInstance().getTargetLanguage());
        if (listener != null) {
            loginListener = listener;
        }
        addLoadingView(getActivity());
        // Set to true after logout, switch or deletion, and stays true until processLoginSuccess
        // clears it on the next login.
        boolean main_login_ui_status = PreferencesUtil.getBoolean(getActivity(), "main_login_ui_status");
        if (main_login_ui_status) {
            removeLoadingView(getActivity());
            loginPopView();
            return;
        }
        // 自动登录
        final BranelinSDKAccessToken accessToken = BranelinSDKAccessToken.currentAccessToken();
        if (accessToken == null) {
            LoginWithDeviceRequest loginWithDeviceRequest = new LoginWithDeviceRequest();
            loginWithDeviceRequest.setCreateAccount(true);
            // Silent guest login. On failure the popup depends on the code: 5202 leads to the main
            // login screens after the blocked popup; client codes 100009 or 100010 retry this
            // method; anything else goes to the main login screens.
            BranelinSDKLoginManager.getInstance().loginWithDevice(getActivity(), loginWithDeviceRequest, new BranelinSDKCallback<BranelinSDKLoginResult>() {
                @Override
                public void success(BranelinSDKLoginResult result) {
                    removeLoadingView(getActivity());
                    loginSucc(result.getAccessToken(), BranelinSDKAccountType.Device, getActivity().getString(R.string.uicore_Login_uccess));
                }

                @Override
                public void failure(BranelinSDKError error) {
                    removeLoadingView(getActivity());
                    if (5202 == error.getDomainCode()) {
                        showPopView(getActivity().getString(R.string.uicore_Your_account_has_been_blocked), getActivity().getString(R.string.uicore_confirm), new UIDismissListener() {
                            @Override
                            public void onDismiss(Object obj) {
                                loginPopView();
                            }
                        });
                        return;
                    }
                    if (100009 == error.getClientCode() || 100010 == error.getClientCode()) {
                        showPopView(getActivity().getString(R.string.uicore_Poor_network_Click_to_retry), getActivity().getString(R.string.uicore_retry), new UIDismissListener() {
                            @Override
                            public void onDismiss(Object obj) {
                                showLoginView(null);
                            }
                        });
                    } else {
                        showPopView(getActivity().getString(R.string.uicore_login_failed_Click_to_retry), getActivity().getString(R.string.uicore_retry), new UIDismissListener() {
                            @Override
                            public void onDismiss(Object obj) {
                                loginPopView();
                            }
                        });
                    }
                }
            });
        } else {
            // Verifies the cached session token with the trailing flag set to true. On success the
            // account type comes from lastLoginType, because the verified token is not asked for
            // its type here.
            BranelinSDKLoginManager.getInstance().verifySessionToken(getActivity(), accessToken.getSessionToken(), new BranelinSDKCallback<BranelinSDKAccessToken>() {
                @Override
                public void success(BranelinSDKAccessToken accessToken) {
                    removeLoadingView(getActivity());
                    BranelinSDKAccountType branelinSDKAccountType = BranelinSDKLoginManager.getInstance().lastLoginType(getActivity());
                    loginSucc(accessToken, branelinSDKAccountType, getActivity().getString(R.string.uicore_Automatically_Login));
                }

                @Override
                public void failure(BranelinSDKError error) {
                    removeLoadingView(getActivity());
                    // Domain code 5006 sends the user to the main login screens. Every other
                    // failure falls through to a login with the locally cached token.
                    if (5006 == error.getDomainCode()) {
                        loginPopView();
                        return;
                    }
                    // 其他错误时沿用本地token直接登录
                    BranelinSDKAccountType accountType = BranelinSDKLoginManager.getInstance().lastLoginType(getActivity());
                    // Re-reads currentAccessToken instead of the verified one, and uses the
                    // automatic-login toast, as a successful verification does.
                    loginSucc(BranelinSDKAccessToken.currentAccessToken(), accountType, getActivity().getString(R.string.uicore_Automatically_Login));
                }
            }, true);
        }
    }

    /**
     * Ignores null, so this setter never clears an existing listener.
     */
    public void setAccountCenterListener(AccentCenterViewListener accentCenterViewListener) {
        if (accentCenterViewListener != null) {
            this.accentCenterViewListener = accentCenterViewListener;
        }
    }

    @Override
    public void showAccountCenter() {
        // Delegates with null, which keeps any listener already set.
        AppUtils.switchLanguage(getActivity(), BranelinSDKCore.getInstance().getTargetLanguage());
        showAccountCenter(null);
    }

    /**
     * 显示账户中心
     */
    public void showAccountCenter(AccentCenterViewListener listener) {
        // Fetches the linked-account list first and builds the account center only on success. The
        // list is not passed on, because show_account_center reads linked accounts from the
        // current token. On failure the overlay is removed and nothing is shown.
        AppUtils.switchLanguage(getActivity(), BranelinSDKCore.getInstance().getTargetLanguage());
        AppUtils.switchLanguage(getActivity(), BranelinSDKCore.getInstance().getTargetLanguage());
        if (listener != null) {
            accentCenterViewListener = listener;
        }
        addLoadingView(getActivity());
        BranelinSDKLoginManager.getInstance().linkAccountInfo(getActivity(), new BranelinSDKCallback<List<BranelinSDKThirdPartyAccount>>() {
            @Override
            public void success(List<BranelinSDKThirdPartyAccount> branelinSDKThirdPartyAccounts) {
                show_account_center();
                removeLoadingView(getActivity());
            }

            @Override
            public void failure(BranelinSDKError error) {
                removeLoadingView(getActivity());
            }
        });
    }

    /**
     * 登录成功
     *
     * @param accessToken        SDK返回的信息
     * @param branelinSDKAccountType 登录类型
     * @param showToast          登录成功弹出的toast
     */
    public void loginSucc(BranelinSDKAccessToken accessToken, BranelinSDKAccountType branelinSDKAccountType, String showToast) {
        // Runs the flagged-account notice first, if one applies. For a JF package it then runs the
        // JF login. processLoginSuccess runs only after both; a JF failure shows a retry popup
        // that restarts showLoginView instead.
        show_view_common_tip(accessToken, new UIDismissListener() {
            @Override
            public void onDismiss(Object obj) {
                if (JFSDKManager.getInstance().isJFPackage(AppUtils.getApp())) {
                    JFSDKManager.getInstance().login(new OnCommonListener() {
                        @Override
                        public void onSuccess(String result) {
                            processLoginSuccess(accessToken, branelinSDKAccountType, showToast);
                        }

                        @Override
                        public void onFailed(BranelinCoreError errError) {
                            showPopView(getActivity().getString(R.string.uicore_login_failed_Click_to_retry), getActivity().getString(R.string.uicore_retry), new UIDismissListener() {
                                @Override
                                public void onDismiss(Object obj) {
                                    showLoginView(null);
                                }
                            });
                        }
                    });
                } else {
                    processLoginSuccess(accessToken, branelinSDKAccountType, showToast);
                }
            }
        });
    }

    /**
     * Stores the account type name under last_login; the bottom bars read it to mark the last used
     * method. The success callbacks wait until the login notice from baseView is dismissed, but
     * main_login_ui_status is cleared right away at the end of this method.
     */
    private void processLoginSuccess(BranelinSDKAccessToken accessToken, BranelinSDKAccountType branelinSDKAccountType, String showToast) {
        PreferencesUtil.putString(getActivity(), "last_login", branelinSDKAccountType.getName());
        // 登录成功
        BranelinSDKUILoginAccessToken branelinSDKUILoginAccessToken = BranelinSDKUILoginAccessToken.sdkInfo2AccessToke(accessToken, branelinSDKAccountType, getActivity());
        // 开启w2a 且 没有进行过首装福利 且 服务器配置了剪贴板内容
        boolean bWriteTextDirect = (!StringUtil.isBlank(HMHelper.getInstance().getW2AData())) && !PreferencesUtil.getBoolean(getActivity(), "first_install_welfare") && !StringUtil.isBlank(OnlineParams.getInstance().getLoginParams().getPasteboardGiftCode());
        // Copies the pasteboard gift code only when three things hold: W2A data exists,
        // first_install_welfare is not yet set, and a code is configured. Setting
        // first_install_welfare afterwards keeps the copy to once while that preference is kept.
        if (bWriteTextDirect) {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Label", OnlineParams.getInstance().getLoginParams().getPasteboardGiftCode());
            clipboard.setPrimaryClip(clip);
            PreferencesUtil.putBoolean(getActivity(), "first_install_welfare", true);
        }
        // Each listener that is present (loginListener, then baseView.uiListener) shows the toast
        // before its own callback. The UID tag view and the online limit check then run once.
        baseView.showLoginNotice(new SDKUIDismissListener() {
            @Override
            public void onDismiss(String filed) {
                if (loginListener != null) {
                    showToastViewWithView(showToast);
                    loginListener.success(branelinSDKUILoginAccessToken);
                }
                if (baseView.uiListener != null) {
                    showToastViewWithView(showToast);
                    baseView.uiListener.onCallBack(UIListener.CallBackType.LoginSuccess, BranelinSDKUILoginAccessToken.info2Json(branelinSDKUILoginAccessToken));
                }
                baseView.showUidTagView();
                JMData.onlineLimit();
            }
        });
        // Cleared before the notice is dismissed, so from here on a showLoginView call tries
        // silent login.
        PreferencesUtil.putBoolean(getActivity(), "main_login_ui_status", false);
    }

    /**
     * When the account is flagged gray and its suspended_time is still in the future, shows a
     * blocking countdown notice. uiDismissListener is called only after the user confirms.
     * Otherwise uiDismissListener is called at once. getExtValue() is dereferenced, so every token
     * passed here must carry it.
     */
    void show_view_common_tip(BranelinSDKAccessToken accessToken, UIDismissListener uiDismissListener) {
        AppUtils.switchLanguage(getActivity(), BranelinSDKCore.getInstance().getTargetLanguage());
        // Compares in seconds: currentTimeMillis is divided by 1000 to match suspended_time, which
        // is treated as epoch seconds.
        boolean isGrayAccount = accessToken.getExtValue().isIs_gray() && accessToken.getExtValue().getSuspended_time() > (System.currentTimeMillis() / 1000);
        if (isGrayAccount) {
            View viewCommonTip = View.inflate(getActivity(), R.layout.uicore_view_common_tip, null);
            TextView tv_tip_content = viewCommonTip.findViewById(R.id.tv_tip_content);
            Button btn_confirm = viewCommonTip.findViewById(R.id.btn_confirm);
            String tip1 = getActivity().getString(R.string.uicore_The_system_has_detected_abnormal_activity);
            String tip2 = getActivity().getString(R.string.uicore_And_it_will_be_blocked_after);
            String tip3 = getActivity().getString(R.string.uicore_To_ensure_the_security_of_your_account);
            // Confirm removes the notice and drains the handler before continuing, so the
            // countdown stops once the login proceeds.
            btn_confirm.setOnClickListener(p -> {
                removeView(viewCommonTip);
                if (mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                }
                if (uiDismissListener != null) {
                    uiDismissListener.onDismiss(null);
                }
            });
            // Each notice creates a new main-thread handler and stores it in mHandler, replacing
            // any earlier one.
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Remaining seconds, clamped at 0, are split into hours, minutes and seconds.
                    // For example, 3725 s gives 1 h, 2 min and 5 s, shown as 1h:2m:5s.
                    int aLong = Math.max(0, (int) (accessToken.getExtValue().getSuspended_time() - (System.currentTimeMillis() / 1000)));
                    int hour = aLong / 3600;
                    aLong -= hour * 3600;
                    int minute = aLong / 60;
                    aLong -= minute * 60;
                    int second = aLong;
                    String time = hour + "h:" + minute + "m:" + second + "s";
                    // Inserts the time as bold red HTML between the translated sentences.
                    tv_tip_content.setText(Html.fromHtml(tip1 + tip2 + "<b>" + "<font color=\"#ff2f2f\">" + time + "</font>" + "</b>" + tip3));
                    // Reschedules itself every second while any time remains; at zero it stops
                    // after showing 0h:0m:0s.
                    if (hour + minute + second > 0) {
                        sendEmptyMessageDelayed(0, 1000);
                    }
                }
            };
            addView(viewCommonTip);
            Map<String, Object> graylist = new HashMap<String, Object>() {{
                put("type", "graylist");
            }};
            // The graylist event is logged once per notice, before the first tick.
            BranelinSDKEvents.logCustomEvent("show_black_tips", graylist);
            // Sends the first message immediately, so the text is filled without waiting a second.
            mHandler.sendEmptyMessage(0);
        } else {
            if (uiDismissListener != null) {
                uiDismissListener.onDismiss(null);
            }
        }
    }

    /**
     * 显示正常登录提示框
     */
    public void show_tips(String tipCon, String flag) {
        // Retry dialog; flag selects what the retry button repeats. verifyToken verifies the
        // current session again, deviceLogin repeats the guest login, and any other value only
        // closes the dialog. The dialog is removed before the retry starts, and a failed retry may
        // open a new one.
        AppUtils.switchLanguage(getActivity(), BranelinSDKCore.getInstance().getTargetLanguage());
        View view = View.inflate(getActivity(), R.layout.uicore_tips, null);
        TextView textView21 = view.findViewById(R.id.textView21);
        Button btn = view.findViewById(R.id.tipes_bt_screen_shot);
        textView21.setText(tipCon);
        btn.setText(getActivity().getString(R.string.uicore_retry));
        btn.setOnClickListener(p -> {
            removeView(view);
            BranelinSDKEvents.logCustomEvent("click_retry", null);
            switch (flag) {
                case "verifyToken":
                    addLoadingView(getActivity());
                    // Re-reads the current token and calls getSessionToken on it directly, so this
                    // path relies on a token being cached.
                    final BranelinSDKAccessToken accessToken = BranelinSDKAccessToken.currentAccessToken();
                    BranelinSDKLoginManager.getInstance().verifySessionToken(getActivity(), accessToken.getSessionToken(), new BranelinSDKCallback<BranelinSDKAccessToken>() {
                        @Override
                        public void success(BranelinSDKAccessToken accessToken) {
                            removeLoadingView(getActivity());
                            BranelinSDKAccountType branelinSDKAccountType = BranelinSDKLoginManager.getInstance().lastLoginType(getActivity());
                            loginSucc(accessToken, branelinSDKAccountType, getActivity().getString(R.string.uicore_Automatically_Login));
                        }

                        @Override
                        public void failure(BranelinSDKError error) {
                            // Failures are handled in this order: 5202 shows the blocked popup and
                            // then the main login screens; network codes 100009 or 100010 reopen
                            // this dialog; otherwise guest-only setups retry a device login, and
                            // all others go to the main login screens.
                            if (5202 == error.getDomainCode()) {
                                removeLoadingView(getActivity());
                                showPopView(getActivity().getString(R.string.uicore_Your_account_has_been_blocked), getActivity().getString(R.string.uicore_confirm), new UIDismissListener() {
                                    @Override
                                    public void onDismiss(Object obj) {
                                        loginPopView();
                                    }
                                });
                                return;
                            }
                            if (100009 == error.getClientCode() || 100010 == error.getClientCode()) {
                                removeLoadingView(getActivity());
                                show_tips(getActivity().getString(R.string.uicore_Poor_network_Click_to_retry), "verifyToken");
                                return;
                            }
                            // 仅游客模式时重新游客登录,否则回到登录界面
                            if (BaseView.isOnlyDevice()) {
                                // In guest-only mode a failed verification falls back to a fresh
                                // guest login. Its own failures reopen this dialog in deviceLogin
                                // mode, not verifyToken.
                                LoginWithDeviceRequest loginWithDeviceRequest = new LoginWithDeviceRequest();
                                loginWithDeviceRequest.setCreateAccount(true);
                                BranelinSDKLoginManager.getInstance().loginWithDevice(getActivity(), loginWithDeviceRequest, new BranelinSDKCallback<BranelinSDKLoginResult>() {
                                    @Override
                                    public void success(BranelinSDKLoginResult result) {
                                        removeLoadingView(getActivity());
                                        loginSucc(result.getAccessToken(), BranelinSDKAccountType.Device, getActivity().getString(R.string.uicore_Login_uccess));
                                    }

                                    @Override
                                    public void failure(BranelinSDKError error) {
                                        removeLoadingView(getActivity());
                                        if (5202 == error.getDomainCode()) {
                                            showPopView(getActivity().getString(R.string.uicore_Your_account_has_been_blocked), getActivity().getString(R.string.uicore_confirm), new UIDismissListener() {
                                                @Override
                                                public void onDismiss(Object obj) {
                                                    loginPopView();
                                                }
                                            });
                                            return;
                                        }
                                        if (100009 == error.getClientCode() || 100010 == error.getClientCode()) {
                                            show_tips(getActivity().getString(R.string.uicore_Poor_network_Click_to_retry), "deviceLogin");
                                        } else {
                                            show_tips(getActivity().getString(R.string.uicore_login_failed_Click_to_retry), "deviceLogin");
                                        }
                                    }
                                });
                            } else {
                                removeLoadingView(getActivity());
                                loginPopView();
                            }
                        }
                    }, true);
                    break;
                case "deviceLogin":
                    addLoadingView(getActivity());
                    LoginWithDeviceRequest loginWithDeviceRequest = new LoginWithDeviceRequest();
                    loginWithDeviceRequest.setCreateAccount(true);
                    BranelinSDKLoginManager.getInstance().loginWithDevice(getActivity(), loginWithDeviceRequest, new BranelinSDKCallback<BranelinSDKLoginResult>() {
                        @Override
                        public void success(BranelinSDKLoginResult result) {
                            removeLoadingView(getActivity());
                            loginSucc(result.getAccessToken(), BranelinSDKAccountType.Device, getActivity().getString(R.string.uicore_Login_uccess));
                        }

                        @Override
                        public void failure(BranelinSDKError error) {
                            removeLoadingView(getActivity());
                            if (5202 == error.getDomainCode()) {
                                showPopView(getActivity().getString(R.string.uicore_Your_account_has_been_blocked), getActivity().getString(R.string.uicore_confirm), new UIDismissListener() {
                                    @Override
                                    public void onDismiss(Object obj) {
                                        loginPopView();
                                    }
                                });
                                return;
                            }
                            if (100009 == error.getClientCode() || 100010 == error.getClientCode()) {
                                show_tips(getActivity().getString(R.string.uicore_Poor_network_Click_to_retry), "deviceLogin");
                            } else {
                                show_tips(getActivity().getString(R.string.uicore_login_failed_Click_to_retry), "deviceLogin");
                            }
                        }
                    });
                    break;
            }
        });
        addView(view);
        // The event is picked by comparing the text with the translated poor-network string, so
        // any other text counts as a guest-login failure.
        if (getActivity().getString(R.string.uicore_Poor_network_Click_to_retry).equals(tipCon)) {
            BranelinSDKEvents.logCustomEvent("show_net_tips", null);
        } else {
            BranelinSDKEvents.logCustomEvent("show_device_login_failed_tips", null);
        }
    }

    /**
     * 主登录界面_fb 登录
     */
    public void show_login_fb_ui() {
        // Facebook main screen: bottom bar for the facebook type, top bar, a large Facebook button
        // and a last-used marker. Both bars are wired before addView, so the screen appears
        // complete.
        AppUtils.switchLanguage(getActivity(), BranelinSDKCore.getInstance().getTargetLanguage());
        String last_login = PreferencesUtil.getString(getActivity(), "last_login");
        View login_fb_ui = View.inflate(getActivity(), R.layout.uicore_login_fb_ui, null);
        // 底部登录
        showLoginBottomUI(login_fb_ui, "facebook");
        // 顶部客服,logo
        showLoginTopUI(login_fb_ui);
        // 获取上次登录方式
        TextView textView38 = login_fb_ui.findViewById(R.id.textView38);
        ConstraintLayout constraintLayout2 = login_fb_ui.findViewById(R.id.constraintLayout2);
        // Same agreement check and Facebook request as the bottom-bar buttons, but the analytics
        // map is built inline with type facebook.
        constraintLayout2.setOnClickListener(p -> {
            if (!read) {
                show_tips_protocol("protocol");
                return;
            }
            BranelinSDKEvents.logCustomEvent("click_facebook", new HashMap<String, Object>() {{
                put("priorityLoginType", "facebook");
            }});
            addLoadingView(getActivity());
            LoginWithFacebookRequest loginWithFacebookRequest = new LoginWithFacebookRequest();
            loginWithFacebookRequest.setCreateAccount(true);
            BranelinSDKLoginManager.getInstance().loginWithFacebook(getActivity(), loginWithFacebookRequest, new BranelinSDKCallback<BranelinSDKLoginResult>() {
                @Override
                public void success(BranelinSDKLoginResult result) {
                    removeView(login_fb_ui);
                    removeLoadingView(getActivity());
                    loginSucc(result.getAccessToken(), BranelinSDKAccountType.Facebook, getActivity().getString(R.string.uicore_Login_uccess));
                }

                @Override
                public void failure(BranelinSDKError error) {
                    removeLoadingView(getActivity());
                    if (5202 == error.getDomainCode()) {
                        showPopView(getActivity().getString(R.string.uicore_Your_account_has_been_blocked), getActivity().getString(R.string.uicore_confirm), null);
                    }
                }
            });
        });
        // 去客服系统
        login_fb_ui.findViewById(R.id.login_index_iv_customer).setOnClickListener(new OnThrottleClickListener() {
            @Override
            protected void onThrottleClick(View v) {
                BranelinSDKCustomerManager.launchCustomer(getActivity());
            }
        });

        // The marker is hidden first and shown only when last_login names Facebook.
        textView38.setVisibility(View.INVISIBLE);
        if (BranelinSDKAccountType.Facebook.getName().equals(last_login)) {
            textView38.setVisibility(View.VISIBLE);
        }

        addView(login_fb_ui);
        // 默认显示登录方式事件
        Map<String, Object> mapParams = new HashMap<String, Object>() {{
            put("priorityLoginType", "facebook");
        }};
        BranelinSDKEvents.logCustomEvent("show_mainlogin", mapParams);
    }
    public void getOnlineParams() {
    }

    /**
     * 账号输入框的历史账号下拉与清除处理
     *
     * @param listView
     */
    public void add_image_close(EditText editText, EditText editText_pwd, ImageView imageView, ListView listView, List<Item> list) {
        // 设置历史数据
        listView.setAdapter(new ItemAdapter(getActivity(), R.layout.uicore_adapter_listview, list, new ItemAdapter.ImageOnclickListener() {
            // Deleting a history row rebuilds history_account from the full saved list, minus
            // entries with that name. Entries this screen filters out, such as mobile numbers
            // without a password, are kept. If the deleted name is the one in the field, both
            // fields are emptied first.
            @Override
            public void clickNotify(String account_name) {
                // 清理当前编辑框
                if (account_name.equals(editText.getText().toString().trim())) {
                    editText.setText("");
                    editText_pwd.setText("");
                }
                // 缓存其他数据 (from the whole saved history, oldest first, as this screen lists only its own kind)
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObj;
                List<Item> saved = HistoryAccount.getHistoryAccount(getActivity());
                Collections.reverse(saved);
                for (Item item : saved) {
                    jsonObj = new JSONObject();
                    String account_name1 = item.getAccount_name();
                    // Matches by name only, so every saved entry with the deleted name is dropped.
                    if (!account_name1.equals(account_name)) {
                        try {
                            jsonObj.put("account_name", account_name1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            jsonObj.put("account_password", item.getAccount_password());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            jsonArray.put(jsonObj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // 没数据,清理整个history_account
                if (jsonArray.length() == 0) {
                    // With nothing left, the key is removed rather than storing an empty array.
                    PreferencesUtil.removeKey(getActivity(), "history_account");
                } else {
                    PreferencesUtil.putString(getActivity(), "history_account", jsonArray.toString());
                }
            }
        }));
        // 触发item
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Fills both fields from the tapped row and collapses the list. The tag is reset
                // together with the image because the toggle below reads its state from the tag.
                editText.setText(list.get(position).getAccount_name());
                editText_pwd.setText(list.get(position).getAccount_password());
                // 更新ui--隐藏历史列表
                listView.setVisibility(View.GONE);
                imageView.setImageResource(R.drawable.input_down);
                imageView.setTag(R.drawable.input_down);
            }
        });
        // 默认取第一个设置帐号密码
        if (list.size() > 0) {
            // Preselects the first row, which is the newest saved account when the list comes from
            // getHistoryAccount.
            editText.setText(list.get(0).getAccount_name());
            editText_pwd.setText(list.get(0).getAccount_password());
        }
        // 在show_login函数,设置初始tag
        imageView.setImageResource(R.drawable.input_down);
        // The view tag holds the drawable id of the current icon and acts as the state:
        // input_close clears the account field, input_down opens the list and input_up closes it.
        imageView.setTag(R.drawable.input_down);
        imageView.setOnClickListener(p -> {
            int tag = (int) imageView.getTag();
            if (tag == R.drawable.input_close) {
                LogUtil.i("ui", "imageView getTag:input_close");
                editText.setText("");
            } else if (tag == R.drawable.input_down) {
                LogUtil.i("ui", "imageView getTag:input_down");
                imageView.setImageResource(R.drawable.input_up);
                imageView.setTag(R.drawable.input_up);
                // 弹出数据列表---显示历史列表
                listView.setVisibility(View.VISIBLE);
            } else if (tag == R.drawable.input_up) {
                LogUtil.i("ui", "imageView getTag:input_up");
                imageView.setImageResource(R.drawable.input_down);
                imageView.setTag(R.drawable.input_down);
                // 隐藏数据列表--隐藏历史列表
                listView.setVisibility(View.GONE);
            }
        });
        // 焦点切换,可以显示叉叉
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {// 失去焦点
                    LogUtil.i("ui", "!hasFocus");
                    imageView.setImageResource(R.drawable.input_down);
                    imageView.setTag(R.drawable.input_down);
                } else {
                    LogUtil.i("ui", "hasFocus");
                    // While the field has focus the icon is the clear button and the list stays
                    // hidden, so the list can be opened only after focus leaves the field.
                    imageView.setImageResource(R.drawable.input_close);
                    imageView.setTag(R.drawable.input_close);
                    listView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Reads history_account newest first by walking the array from the end, so [a, b, c] yields c,
     * b, a. Entries without a password are skipped. A missing or unparsable value is caught and
     * returns what was collected so far, which may be an empty list.
     */
    public List<Item> getHistoryAccount() {
        List<Item> historyAccount = new ArrayList<Item>();
        String historyAccount_pre = PreferencesUtil.getString(getActivity(), "history_account");
        // 缓存中含有密码,不输出内容
        LogUtil.i("ui", "getHistoryAccount");
        try {
            JSONArray jsonArray = new JSONArray(historyAccount_pre);
            for (int i = jsonArray.length(); i >= 1; i--) {
                JSONObject jsonObj = (JSONObject) jsonArray.getJSONObject(i - 1);
                String account_name = jsonObj.getString("account_name");
                // optString gives an empty string when the key is absent, which the blank check
                // below treats as a mobile entry.
                String account_password = jsonObj.optString("account_password");
                // A mobile login is saved without a password and is listed on the mobile screen only
                if (StringUtil.isBlank(account_password)) {
                    continue;
                }
                // 缓存操作
                historyAccount.add(new Item(account_name, account_password));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return historyAccount;
    }

    // 缓存历史信息
    public void save_history_account(String name, String pwd) {
        // A blank name or password saves nothing, so mobile logins never reach this store. The new
        // entry goes to the end of the array, which getHistoryAccount treats as newest.
        if (StringUtil.isBlank(name) || StringUtil.isBlank(pwd)) {
            return;
        }
        JSONArray jsonArray = new JSONArray();
        String historyAccount_pre = PreferencesUtil.getString(getActivity(), "history_account");
        LogUtil.i("ui", "save_history_account1");
        if (!StringUtil.isBlank(historyAccount_pre)) {
            try {
                // An unparsable stored value leaves jsonArray empty, so the history restarts with
                // the new entry.
                jsonArray = new JSONArray(historyAccount_pre);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 去重
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                if (jsonArray.getJSONObject(i).getString("account_name").equals(name)) {
                    jsonArray.remove(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 添加当前数据
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("account_name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObj.put("account_password", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonArray.put(jsonObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.i("ui", "save_history_account2:" + jsonArray.length());
        if (jsonArray.length() > 0) {
            PreferencesUtil.putString(getActivity(), "history_account", jsonArray.toString());
        }
    }

    /**
     * 用户登录-- 账户登录
     */
    public void show_login_select() {
        // Account/email main screen. The fields are prefilled from password history, and one login
        // button handles both plain accounts and email addresses.
        AppUtils.switchLanguage(getActivity(), BranelinSDKCore.getInstance().getTargetLanguage());
        // 获取历史账户
        List<Item> historyAccount = getHistoryAccount();
        View login_select = View.inflate(getActivity(), R.layout.uicore_login_select, null);
        View viewById = login_select.findViewById(R.id.root_login_select);
        // 点击空白隐藏键盘
        viewById.setOnClickListener(p -> ViewUtil.hideKeyboard(getActivity()));
        // 底部登录
        showLoginBottomUI(login_select, "email");
        // 顶部logo客服
        showLoginTopUI(login_select);
        // 获取组件,控制组件
        ImageView imageView9 = login_select.findViewById(R.id.imageView9);
        EditText login_index_et_account = login_select.findViewById(R.id.login_index_et_account);
        EditText login_index_et_pwd = login_select.findViewById(R.id.login_index_et_pwd);
        ImageView login_index_iv_see = login_select.findViewById(R.id.login_index_iv_see);
        final ListView listView = login_select.findViewById(R.id.listview);
        // 账户栏ui点x时,对listview的处理,传入lv数据进行组装
        add_image_close(login_index_et_account, login_index_et_pwd, imageView9, listView, historyAccount);
        // 密码隐藏开关
        login_index_et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // 忘记密码
        login_select.findViewById(R.id.login_index_tv_pwd).setOnClickListener(p -> {
            // Passes whatever is typed in the account field to the forgot-password screen, even
            // when it is not an email.
            removeView(login_select);
            show_forget_password_next(login_index_et_account.getText().toString());
        });
        // 注册用户
        login_select.findViewById(R.id.login_index_bt_register).setOnClickListener(p -> {
            // Register replaces this screen; its back arrow builds a fresh account/email screen
            // instead of returning to this one.
            BranelinSDKEvents.logCustomEvent("click_register_email", null);
            removeView(login_select);
            show_register();
        });
        // 用户登录
        login_select.findViewById(R.id.login_index_bt_login).setOnClickListener(p -> {
            ViewUtil.hideKeyboard(getActivity());
            if (!read) {
                show_tips_protocol("protocol");
                return;
            }
            // Checks run in this order: agreement, non-blank account, password rule, then account
            // versus email. The password rule accepts 6 to 16 characters. It rejects text made
            // only of digits, only of lowercase letters, only of uppercase letters, or only of
            // characters outside letters, digits and parentheses. For example, abcdef fails and
            // abc123 passes.
            String user = login_index_et_account.getText().toString().trim();
            String pwd = login_index_et_pwd.getText().toString().trim();
            if (StringUtil.isBlank(user)) {
                showToastViewWithView(getActivity().getString(R.string.uicore_email_isblank));
                return;
            }
            if (!pwd.matches("^(?![0-9]+$)(?![a-z]+$)(?![A-Z]+$)(?!([^(0-9a-zA-Z)])+$).{6,16}$")) {
                showToastViewWithView(getActivity().getString(R.string.uicore_reg_pass));
                return;
            }
            // Input without @ is sent as a plain account login. Input with @ must match the email
            // pattern before an email login is sent.
            if (!user.contains("@")) {
                LoginWithAccountRequest loginWithAccountRequest = new LoginWithAccountRequest(user, pwd, true);
                addLoadingView(getActivity());
                BranelinSDKEvents.logCustomEvent("click_account", null);
                BranelinSDKLoginManager.getInstance().loginWithAccount(getActivity(), loginWithAccountRequest, new BranelinSDKCallback<BranelinSDKLoginResult>() {
                    @Override
                    public void success(BranelinSDKLoginResult result) {
                        removeLoadingView(getActivity());
                        removeView(login_select);
                        loginSucc(result.getAccessToken(), BranelinSDKAccountType.Account, getActivity().getString(R.string.uicore_Login_uccess));
                        // History is saved after loginSucc starts, using the same trimmed values
                        // that were sent.
                        save_history_account(user, pwd);
                    }

                    @Override
                    public void failure(BranelinSDKError error) {
                        removeLoadingView(getActivity());
                        if (5202 == error.getDomainCode()) {
                            showPopView(getActivity().getString(R.string.uicore_Your_account_has_been_blocked), getActivity().getString(R.string.uicore_confirm), null);
                        }
                    }
                });
                return;
            }
            if (!user.matches("^[\\w.%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")) {
                showToastViewWithView(getActivity().getString(R.string.uicore_email_regex));
                return;
            }
            addLoadingView(getActivity());
            BranelinSDKEvents.logCustomEvent("click_email", new HashMap<String, Object>() {{
                put("priorityLoginType", "email");
            }});
            LoginWithEmailRequest loginWithEmailRequest = new LoginWithEmailRequest(user, pwd);
            BranelinSDKLoginManager.getInstance().loginWithEmail(getActivity(), loginWithEmailRequest, new BranelinSDKCallback<BranelinSDKLoginResult>() {
                @Override
                public void success(BranelinSDKLoginResult result) {
                    removeLoadingView(getActivity());
                    removeView(login_select);
                    loginSucc(result.getAccessToken(), BranelinSDKAccountType.Email, getActivity().getString(R.string.uicore_Login_uccess));
                    save_history_account(user, pwd);
                }

                @Override
                public void failure(BranelinSDKError error) {
                    removeLoadingView(getActivity());
                    if (5202 == error.getDomainCode()) {
                        showPopView(getActivity().getString(R.string.uicore_Your_account_has_been_blocked), getActivity().getString(R.string.uicore_confirm), null);
                    }
                }
            });
        });
        // A one-element array lets the lambda flip the reveal state. It starts false, matching the
        // password transformation set above.
        boolean show_pwd[] = {false};
        login_index_iv_see.setOnClickListener(p -> {
            show_pwd[0] = !show_pwd[0];
            if (show_pwd[0]) {
                login_index_iv_see.setImageResource(R.drawable.icon_eye);
                // 密码明文显示
                setCursorPosition(login_index_et_pwd, HideReturnsTransformationMethod.getInstance());
            } else {
                login_index_iv_see.setImageResource(R.drawable.v2_icon_close);
                // 密码隐藏
                setCursorPosition(login_index_et_pwd, PasswordTransformationMethod.getInstance());
            }
        });
        addView(login_select);
        // 默认显示登录方式事件
        Map<String, Object> mapParams = new HashMap<String, Object>() {{
            put("priorityLoginType", "email");
        }};
        BranelinSDKEvents.logCustomEvent("show_mainlogin", mapParams);
    }

    /**
     * Mobile-screen version of add_image_close. It fills the phone and code fields from history
     * entries and restores the stored dial code for the chosen number. The icon has only the
     * open/close toggle. Delete rebuilds history_account from the full saved list, so password
     * entries stay.
     */
    public void showHistoryAccount(EditText input_account, EditText input_new_pwd, ImageView imageView, ListView listView, List<Item> list, ImageView b_iv0, TextView imageView13) {
        AppUtils.switchLanguage(getActivity(), BranelinSDKCore.getInstance().getTargetLanguage());
        // 历史手机号对应的国家码
        List<Item> phoneCode = HistoryAccount.getPhoneCode(getActivity());
        listView.setAdapter(new ItemAdapter(getActivity(), R.layout.uicore_adapter_listview, list, new ItemAdapter.ImageOnclickListener() {
            @Override
            public void clickNotify(String account_name) {
                // 清理当前编辑框
                if (account_name.equals(input_account.getText().toString().trim())) {
                    input_account.setText("");
                    input_new_pwd.setText("");
                }
                // 缓存其他数据 (from the whole saved history, oldest first, as this screen lists only its own kind)
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObj;
                List<Item> saved = HistoryAccount.getHistoryAccount(getActivity());
                Collections.reverse(saved);
                for (Item item : saved) {
                    jsonObj = new JSONObject();
                    String account_name1 = item.getAccount_name();
                    if (!account_name1.equals(account_name)) {
                        try {
                            jsonObj.put("account_name", account_name1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            jsonObj.put("account_password", item.getAccount_password());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            jsonArray.put(jsonObj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // 没数据,清理整个history_account
                if (jsonArray.length() == 0) {
                    PreferencesUtil.removeKey(getActivity(), "history_account");
                } else {
                    // 更新有效数据
                    PreferencesUtil.putString(getActivity(), "history_account", jsonArray.toString());
                }
            }
        }));
        // 触发item
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 更新帐号密码
                input_account.setText(list.get(position).getAccount_name());
                input_new_pwd.setText(list.get(position).getAccount_password());
                // 更新ui--隐藏历史列表
                listView.setVisibility(View.GONE);
                imageView.setImageResource(R.drawable.input_down);
                imageView.setTag(R.drawable.input_down);
                // 获取图片名称---更改图片
                for (Item item : phoneCode) {
                    // getPhoneCode items use the phone number as the account name and hold the
                    // dial code saved at login in the password field. Only the eight listed codes
                    // change the flag and label; any other code leaves them as they were.
                    if (item.getAccount_name().equals(list.get(position).getAccount_name())) {
                        switch (item.getAccount_password()) {
                            case "+60":
                                b_iv0.setImageResource(R.drawable.flag_ms);
                                imageView13.setText("+60");
                                break;
                            case "+65":
                                b_iv0.setImageResource(R.drawable.flag_sg);
                                imageView13.setText("+65");
                                break;
                            case "+66":
                                b_iv0.setImageResource(R.drawable.flag_tl);
                                imageView13.setText("+66");
                                break;
                            case "+82":
                                b_iv0.setImageResource(R.drawable.flag_kr);
                                imageView13.setText("+82");
                                break;
                            case "+84":
                                b_iv0.setImageResource(R.drawable.flag_vn);
                                imageView13.setText("+84");
                                break;
                            case "+852":
                                b_iv0.setImageResource(R.drawable.flag_hk);
                                imageView13.setText("+852");
                                break;
                            case "+853":
                                b_iv0.setImageResource(R.drawable.flag_mc);
                                imageView13.setText("+853");
                                break;
                            case "+886":
                                b_iv0.setImageResource(R.drawable.flag_tw);
                                imageView13.setText("+886");
                                break;
                            default:
                        }
                    }
                }
            }
        });
        // Preselects the newest number and its flag, using the same mapping as the item click.
        if (list.size() > 0) {
            input_account.setText(list.get(0).getAccount_name());
            input_new_pwd.setText(list.get(0).getAccount_password());
            for (Item item : phoneCode) {
                if (item.getAccount_name().equals(list.get(0).getAccount_name())) {
                    switch (item.getAccount_password()) {
                        case "+60":
                            b_iv0.setImageResource(R.drawable.flag_ms);
                            imageView13.setText("+60");
                            break;
                        case "+65":
                            b_iv0.setImageResource(R.drawable.flag_sg);
                            imageView13.setText("+65");
                            break;
                        case "+66":
                            b_iv0.setImageResource(R.drawable.flag_tl);
                            imageView13.setText("+66");
                            break;
                        case "+82":
                            b_iv0.setImageResource(R.drawable.flag_kr);
                            imageView13.setText("+82");
                            break;
                        case "+84":
                            b_iv0.setImageResource(R.drawable.flag_vn);
                            imageView13.setText("+84");
                            break;
                        case "+852":
                            b_iv0.setImageResource(R.drawable.flag_hk);
                            imageView13.setText("+852");
                            break;
                        case "+853":
                            b_iv0.setImageResource(R.drawable.flag_mc);
                            imageView13.setText("+853");
                            break;
                        case "+886":
                            b_iv0.setImageResource(R.drawable.flag_tw);
                            imageView13.setText("+886");
                            break;
                    }
                }
            }
        }
        // 在show_login函数,设置初始tag
        imageView.setImageResource(R.drawable.input_down);
        imageView.setTag(R.drawable.input_down);
        // Unlike the account screen, there is no clear state here; taps only toggle between
        // input_down and input_up.
        imageView.setOnClickListener(p -> {
            int tag = (int) imageView.getTag();
            if (tag == R.drawable.input_down) {
                LogUtil.i("ui", "imageView getTag:input_down");
                imageView.setImageResource(R.drawable.input_up);
                imageView.setTag(R.drawable.input_up);
                // 弹出数据列表---显示历史列表
                listView.setVisibility(View.VISIBLE);
            } else if (tag == R.drawable.input_up) {
                LogUtil.i("ui", "imageView getTag:input_up");
                imageView.setImageResource(R.drawable.input_down);
                imageView.setTag(R.drawable.input_down);
                // 隐藏数据列表--隐藏历史列表
                listView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 手机登录ui
     */
    public void showLoginMobileUI() {
        // Mobile main screen: country code picker, phone field, code field with a send button,
        // earlier numbers and the shared bars. Both requests send the dial-code prefix followed by
        // the trimmed number.
        AppUtils.switchLanguage(getActivity(), BranelinSDKCore.getInstance().getTargetLanguage());
        View oversea_login_mobile = View.inflate(getActivity(), R.layout.oversea_login_mobile, null);
        // 底部登录
        showLoginBottomUI(oversea_login_mobile, "mobile");
        // 顶部客服,logo
        showLoginTopUI(oversea_login_mobile);
        RelativeLayout olm_rl1 = oversea_login_mobile.findViewById(R.id.olm_rl1);
        ImageView obm_iv1 = oversea_login_mobile.findViewById(R.id.obm_iv1);
        ImageView b_iv0 = oversea_login_mobile.findViewById(R.id.ada_listview_itme_iv0);
        final ImageView imageView = oversea_login_mobile.findViewById(R.id.olm_iv0);
        TextView imageView13 = oversea_login_mobile.findViewById(R.id.ada_listview_itme_tv0);
        // 国家码list
        ListView listview_citycode = oversea_login_mobile.findViewById(R.id.lv_citycode);
        // 历史纪录list
        ListView listView = oversea_login_mobile.findViewById(R.id.lv_phone);
        // 获取组件,控制组件
        EditText obm_et0 = oversea_login_mobile.findViewById(R.id.obm_et0);
        // 验证码
        EditText input_new_pwd = oversea_login_mobile.findViewById(R.id.obm_et1);
        TextView obm_btn0 = oversea_login_mobile.findViewById(R.id.obm_btn0);
        // 用户登录
        TextView bt_login = oversea_login_mobile.findViewById(R.id.login_index_bt_login);
        // Shared static list of country codes, also used by the bind-mobile screen.
        List<ItemCityCode> itemCityCodeList = ItemCityCode.itemCityCodeList;
        // 城市码listView组件
        showCityCode(olm_rl1, obm_iv1, b_iv0, imageView13, listview_citycode, itemCityCodeList);
        // 设置默认图片,城市
        ItemCityCode.defaultCityIconTxt(b_iv0, imageView13);
        // 点击空白隐藏键盘
        oversea_login_mobile.findViewById(R.id.root_login_select).setOnClickListener(p -> ViewUtil.hideKeyboard(getActivity()));
        // 发送验证码
        obm_btn0.setOnClickListener(new OnThrottleClickListener() {
            @Override
            protected void onThrottleClick(View v) {
                // Only checks that the number is non-blank before requesting a code. The full
                // number is the prefix taken from the displayed code followed by the typed digits.
                String phoneNum = obm_et0.getText().toString().trim();
                if (StringUtil.isBlank(phoneNum)) {
                    showToastViewWithView(getActivity().getString(R.string.please_enter_a_mobile_phone_number));
                    return;
                }
                addLoadingView(getActivity());
                BranelinSDKLoginManager.getInstance().fetchMobileAuthCode(getActivity(), ItemCityCode.relaPhoneBefore(imageView13) + phoneNum, new BranelinSDKCallback<String>() {
                    @Override
                    public void success(String authCode) {
                        removeLoadingView(getActivity());
                        showToastViewWithView(getActivity().getString(R.string.uicore_authcode_send_succ));
                        // On success the send button runs a 60-step countdown from ViewUtil,
                        // labelled with the send string.
                        CountDownTimer countDownTimer = ViewUtil.countTimer(getActivity(), obm_btn0, getActivity().getString(R.string.uicore_send), 0, 0, 60);
                        countDownTimer.start();
                    }

                    @Override
                    public void failure(BranelinSDKError error) {
                        removeLoadingView(getActivity());
                    }
                });
                // The click event is logged when the request is sent, before its result arrives.
                BranelinSDKEvents.logCustomEvent("click_phone_code", null);
            }
        });
        // 登录
        bt_login.setOnClickListener(p -> {
            ViewUtil.hideKeyboard(getActivity());
            if (!read) {
                show_tips_protocol("protocol");
                return;
            }
            String phoneNum = obm_et0.getText().toString().trim();
            String code = input_new_pwd.getText().toString().trim();
            if (StringUtil.isBlank(phoneNum)) {
                showToastViewWithView(getActivity().getString(R.string.please_enter_a_mobile_phone_number));
                return;
            }
            if (StringUtil.isBlank(code)) {
                showToastViewWithView(getActivity().getString(R.string.uicore_authcode_isblank));
                return;
            }
            addLoadingView(getActivity());
            BranelinSDKEvents.logCustomEvent("click_phone", new HashMap<String, Object>() {{
                put("priorityLoginType", "phone");
            }});
            // Built with the flags true and false and then setCreateAccount(true), so an unknown
            // number can create an account.
            LoginWithMobileRequest loginWithMobileRequest = new LoginWithMobileRequest(ItemCityCode.relaPhoneBefore(imageView13) + phoneNum, code, true, false);
            loginWithMobileRequest.setCreateAccount(true);
            BranelinSDKLoginManager.getInstance().loginWithMobile(getActivity(), loginWithMobileRequest, new BranelinSDKCallback<BranelinSDKLoginResult>() {
                @Override
                public void success(BranelinSDKLoginResult result) {
                    removeLoadingView(getActivity());
                    removeView(oversea_login_mobile);
                    // The login continues first. The number is then saved with a null password,
                    // which marks it as mobile history, and its dial code is saved separately so
                    // the flag can be restored later.
                    loginSucc(result.getAccessToken(), BranelinSDKAccountType.Mobile, getActivity().getString(R.string.uicore_Login_uccess));
// 用户缓存
                    HistoryAccount.saveAccount(getActivity(), phoneNum, null);
// 缓存城市
                    HistoryAccount.savePhoneCode(getActivity(), phoneNum, imageView13.getText().toString());
                }

                @Override
                public void failure(BranelinSDKError error) {
                    removeLoadingView(getActivity());
                    if (5202 == error.getDomainCode()) {
                        showPopView(getActivity().getString(R.string.uicore_Your_account_has_been_blocked), getActivity().getString(R.string.uicore_confirm), null);
                    }
                }
            });
        });
// 获取历史账户信息
        List<Item> historyAccount = HistoryAccount.getHistoryAccount(getActivity());
        // Entries with a blank password are the mobile numbers; entries with a password belong to
        // the account/email screen.
        List<Item> list = new ArrayList<>();
        for (Item item : historyAccount) {
            if (StringUtil.isBlank(item.getAccount_password())) {
                list.add(item);
            }
        }
        // 组装历史账户信息
        showHistoryAccount(obm_et0, input_new_pwd, imageView, listView, list, b_iv0, imageView13);
        addView(oversea_login_mobile);
        // 默认显示登录方式事件
        Map<String, Object> mapParams = new HashMap<String, Object>() {{
            put("priorityLoginType", "mobile");
        }};
        BranelinSDKEvents.logCustomEvent("show_mainlogin", mapParams);
    }

    /**
     * One dialog layout serves three types. protocol asks the user to accept the agreement,
     * switch_not_guest confirms switching away from a bound account, and switch_guest warns an
     * unbound guest before switching. Any other type adds the dialog with its layout defaults and
     * no click handlers.
     */
    public void show_tips_protocol(String type) {
        AppUtils.switchLanguage(getActivity(), BranelinSDKCore.getInstance().getTargetLanguage());
        View view = View.inflate(getActivity(), R.layout.uicore_tips_switch, null);
        TextView textView6 = view.findViewById(R.id.textView6);
        TextView textView17 = view.findViewById(R.id.textView17);
        Button button = view.findViewById(R.id.button);// 不同意
        Button button2 = view.findViewById(R.id.button2);// 同意
        if ("protocol".equals(type)) {
            // The title is hidden only for the agreement prompt.
            textView6.setVisibility(View.GONE);
            textView17.setText(getActivity().getString(R.string.uicore_According_to_the_relevant_agreement_of_the_platform));
            button.setText(getActivity().getString(R.string.uicore_dis_agree));
            button2.setText(getActivity().getString(R.string.uicore_agree));
            button.setOnClickListener(p -> {
                removeView(view);
                BranelinSDKEvents.logCustomEvent("click_gx_refuse", null);
            });
            button2.setOnClickListener(p -> {
                removeView(view);
                BranelinSDKEvents.logCustomEvent("click_gx_confirm", null);
                // Accepting sets read and updates both checkbox images, so the next login click
                // goes through; nothing retries the login automatically.
                read = true;
                if (imageView13 != null) {
                    imageView13.setImageResource(R.drawable.selected2);
                }
                if (imageView13_login_sel != null) {
                    imageView13_login_sel.setImageResource(R.drawable.selected2);
                }
            });
            BranelinSDKEvents.logCustomEvent("show_gx_tips", null);

        } else if ("switch_not_guest".equals(type)) {
            textView17.setText(getActivity().getString(R.string.uicore_Do_you_want_to_switch_account));
            button.setOnClickListener(p -> {
                removeView(view);
                BranelinSDKEvents.logCustomEvent("close_qiehuan_tips", new HashMap<String, Object>() {{
                    put("type", "normal");
                }});
            });
            button2.setOnClickListener(p -> {
                BranelinSDKEvents.logCustomEvent("click_confirm", new HashMap<String, Object>() {{
                    put("type", "normal");
                }});
                // Clears the stored login, forces the main login screen for the next
                // showLoginView, closes the dialog and the account center, then reports Logout and
                // lets baseView finish the UI.
                BranelinSDKLoginManager.getInstance().clearLoginInfo(getActivity());
                PreferencesUtil.putBoolean(getActivity(), "main_login_ui_status", true);
                removeView(view);
                removeView(account_center);
                if (accentCenterViewListener != null) {
                    accentCenterViewListener.switchSuccessful();
                }
                if (baseView.uiListener != null) {
                    baseView.uiListener.onCallBack(UIListener.CallBackType.Logout, "");
                }
                baseView.logoutFinishUI();
            });
            BranelinSDKEvents.logCustomEvent("show_qiehuan_tips", new HashMap<String, Object>() {{
                put("type", "normal");
            }});
        } else if ("switch_guest".equals(type)) {
            textView17.setText(getActivity().getString(R.string.uicore_Please_bind_the_account_first));
            button.setOnClickListener(p -> {
                removeView(view);
                BranelinSDKEvents.logCustomEvent("close_qiehuan_tips", new HashMap<String, Object>() {{
                    put("type", "guest");
                }});
            });
            button2.setOnClickListener(p -> {
                BranelinSDKEvents.logCustomEvent("click_confirm", new HashMap<String, Object>() {{
                    put("type", "guest");
                }});
                BranelinSDKLoginManager.getInstance().clearLoginInfo(getActivity());
                PreferencesUtil.putBoolean(getActivity(), "main_login_ui_status", true);
                removeView(view);
                removeView(account_center);
                if (accentCenterViewListener != null) {
                    accentCenterViewListener.switchSuccessful();
                }
                if (baseView.uiListener != null) {
                    baseView.uiListener.onCallBack(UIListener.CallBackType.Logout, "");
                }
                baseView.logoutFinishUI();
            });
            // Blocks the guest's confirm for 10 seconds. Each tick shows the remaining whole
            // seconds, disables clicks and greys the button. onFinish restores the confirm text,
            // clickability and green background.
            CountDownTimer countDownTimer = new CountDownTimer(10000L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    button2.setText(String.format("%ds ", millisUntilFinished / 1000));
                    button2.setClickable(false);
                    button2.setBackground(getActivity().getDrawable(R.drawable.btn_tap_bind_gray_bg));
                }

                @Override
                public void onFinish() {
                    button2.setText(getActivity().getString(R.string.uicore_confirm));
                    button2.setClickable(true);
                    button2.setBackground(getActivity().getDrawable(R.drawable.rectangle_green));
                }
            };
            countDownTimer.start();
            BranelinSDKEvents.logCustomEvent("show_qiehuan_tips", new HashMap<String, Object>() {{
                put("type", "guest");
            }});
        }
        addView(view);
    }

    /**
     * 忘记密码
     */
    public void show_forget_password_next(String email) {
        // Forgot-password screen, prefilled with the given text. The user requests an email code,
        // then enters the code and the new password twice. Success and the back arrow both return
        // to the account/email screen.
        AppUtils.switchLanguage(getActivity(), BranelinSDKCore.getInstance().getTargetLanguage());
        View view = View.inflate(getActivity(), R.layout.uicore_forget_password_next, null);
        View root_forget_password_next = view.findViewById(R.id.root_forget_password_next);
        // 点击空白隐藏键盘
        root_forget_password_next.setOnClickListener(p -> ViewUtil.hideKeyboard(getActivity()));
        // 邮箱
        EditText tv_email = view.findViewById(R.id.forget_password_next_tv_email);
        EditText e_code = view.findViewById(R.id.forget_password_next_et_code);
        // 发送验证码
        Button send = view.findViewById(R.id.forget_password_next_send);
        // 新密码
        EditText et0 = view.findViewById(R.id.forget_password_next_et0);
        // 重新输入新密码
        EditText et1 = view.findViewById(R.id.forget_password_next_et1);
        // 新密码眼睛
        ImageView see0 = view.findViewById(R.id.forget_password_next_see0);
        // 再次新密码眼睛
        ImageView see1 = view.findViewById(R.id.forget_password_next_see1);
        // 密码隐藏
        et0.setTransformationMethod(PasswordTransformationMethod.getInstance());
        et1.setTransformationMethod(PasswordTransformationMethod.getInstance());
        view.findViewById(R.id.forget_password_next_iv_back).setOnClickListener(p -> {
            ViewUtil.hideKeyboard(getActivity());
            removeView(view);
            show_login_select();
        });
        tv_email.setText(email);
        send.setOnClickListener(p -> {
            String tv_email_string = tv_email.getText().toString().trim();
            // The same email pattern guards both the code request and the reset.
            if (!tv_email_string.matches("^[\\w.%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")) {
                showToastViewWithView(getActivity().getString(R.string.uicore_email_regex));
                return;
            }
            addLoadingView(getActivity());
            BranelinSDKEvents.logCustomEvent("click_get_code", new HashMap<String, Object>() {{
                put("type", "forgotlogin");
            }});
            BranelinSDKLoginManager.getInstance().fetchEmailAuthCode(getActivity(), tv_email_string, new BranelinSDKCallback<String>() {
                @Override
                public void success(String authCode) {
                    removeLoadingView(getActivity());
                    showToastViewWithView(getActivity().getString(R.string.uicore_authcode_send_succ));
                    CountDownTimer countDownTimer = ViewUtil.countTimer(getActivity(), send, getActivity().getString(R.string.uicore_send), 0, 0, 60);
                    countDownTimer.start();
                }

                @Override
                public void failure(BranelinSDKError error) {
                    removeLoadingView(getActivity());
                }
            });
        });
        // Separate flags let each password field toggle its visibility on its own.
        boolean show_se_pwd0[] = {false};
        see0.setOnClickListener(p -> {
            show_se_pwd0[0] = !show_se_pwd0[0];
            if (show_se_pwd0[0]) {
                see0.setImageResource(R.drawable.icon_eye);
                // 密码明文显示
                setCursorPosition(et0, HideReturnsTransformationMethod.getInstance());
            } else {
                see0.setImageResource(R.drawable.v2_icon_close);
                // 密码隐藏
                setCursorPosition(et0, PasswordTransformationMethod.getInstance());
            }
        });
        boolean show_se_pwd1[] = {false};
        see1.setOnClickListener(p -> {
            show_se_pwd1[0] = !show_se_pwd1[0];
            if (show_se_pwd1[0]) {
                see1.setImageResource(R.drawable.icon_eye);
                // 密码明文显示
                setCursorPosition(et1, HideReturnsTransformationMethod.getInstance());
            } else {
                see1.setImageResource(R.drawable.v2_icon_close);
                // 密码隐藏
                setCursorPosition(et1, PasswordTransformationMethod.getInstance());
            }
        });
        view.findViewById(R.id.forget_password_next_bt_recover).setOnClickListener(p -> {
            String s0 = et0.getText().toString().trim();
            String s1 = et1.getText().toString().trim();
            String code = e_code.getText().toString().trim();
            String email1 = tv_email.getText().toString().trim();
            // Checks run in this order: email pattern, code, non-blank new password, password
            // rule, then equality with the repeat. Both passwords are compared after trimming.
            if (!email1.matches("^[\\w.%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")) {
                showToastViewWithView(getActivity().getString(R.string.uicore_email_regex));
                return;
            }
            if (StringUtil.isBlank(code)) {
                showToastViewWithView(getActivity().getString(R.string.uicore_authcode_isblank));
                return;
            }
            if (StringUtil.isBlank(s0)) {
                showToastViewWithView(getActivity().getString(R.string.uicore_pwd_isblank));
                return;
            }
            if (!s0.matches("^(?![0-9]+$)(?![a-z]+$)(?![A-Z]+$)(?!([^(0-9a-zA-Z)])+$).{6,16}$")) {
                showToastViewWithView(getActivity().getString(R.string.uicore_reg_pass));
                return;
            }
            if (!s0.equals(s1)) {
                showToastViewWithView(getActivity().getString(R.string.uicore_pwd_different));
                return;
            }
            addLoadingView(getActivity());
            BranelinSDKLoginManager.getInstance().resetPasswordWithEmail(getActivity(), email1, s0, code, new BranelinSDKCallback<String>() {
                @Override
                public void success(String res) {
                    removeLoadingView(getActivity());
                    showToastViewWithView(getActivity().getString(R.string.uicore_Reset_password_successfully_please_log_in_again));
                    removeView(view);
                    show_login_select();
                }

                @Override
                public void failure(BranelinSDKError error) {
                    removeLoadingView(getActivity());
                }
            });
        });
        addView(view);
        BranelinSDKEvents.logCustomEvent("show_forgot_password", null);
    }

    /**
     * 注册页面
     */
    public void show_register() {
        // Email registration using two loginWithEmail calls. The first only verifies the code
        // (setUserVerify). The second creates the account, passing the auth code returned by the
        // first. The back arrow returns to a new account/email screen.
        AppUtils.switchLanguage(getActivity(), BranelinSDKCore.getInstance().getTargetLanguage());
        View view = View.inflate(getActivity(), R.layout.uicore_register, null);
        View root_register = view.findViewById(R.id.root_register);
        root_register.setOnClickListener(p -> ViewUtil.hideKeyboard(getActivity()));
        view.findViewById(R.id.forget_password_next_iv_back).setOnClickListener(p -> {
            ViewUtil.hideKeyboard(getActivity());
            removeView(view);
            show_login_select();
        });
        // 邮箱
        EditText tv_email = view.findViewById(R.id.login_index_et_account);
        // 验证码
        EditText editTextNumber = view.findViewById(R.id.editTextNumber);
        // 设置密码
        EditText input_new_pwd = view.findViewById(R.id.login_index_et_pwd);
        // 验证码按钮
        Button send = view.findViewById(R.id.forget_password_next_send);
        // 注册按钮
        Button tipes_bt_cancel = view.findViewById(R.id.tipes_bt_screen_shot);
        // 是否显示密码
        ImageView see0 = view.findViewById(R.id.login_index_iv_see);
        send.setOnClickListener(p -> {
            String tv_email_string = tv_email.getText().toString().trim();
            if (!tv_email_string.matches("^[\\w.%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")) {
                showToastViewWithView(getActivity().getString(R.string.uicore_email_regex));
                return;
            }
            addLoadingView(getActivity());
            BranelinSDKEvents.logCustomEvent("click_get_code", new HashMap<String, Object>() {{
                put("type", "register");
            }});
            BranelinSDKLoginManager.getInstance().fetchEmailAuthCode(getActivity(), tv_email_string, new BranelinSDKCallback<String>() {
                @Override
                public void success(String authCode) {
                    removeLoadingView(getActivity());
                    showToastViewWithView(getActivity().getString(R.string.uicore_authcode_send_succ));
                    CountDownTimer countDownTimer = ViewUtil.countTimer(getActivity(), send, getActivity().getString(R.string.uicore_send), 0, 0, 60);
                    countDownTimer.start();
                }

                @Override
                public void failure(BranelinSDKError error) {
                    removeLoadingView(getActivity());
                }
            });
        });
        boolean show_pwd[] = {false};
        see0.setOnClickListener(p -> {
            show_pwd[0] = !show_pwd[0];
            if (show_pwd[0]) {
                see0.setImageResource(R.drawable.icon_eye);
                // 密码明文显示
                setCursorPosition(input_new_pwd, HideReturnsTransformationMethod.getInstance());
            } else {
                see0.setImageResource(R.drawable.v2_icon_close);
                // 密码隐藏
                setCursorPosition(input_new_pwd, PasswordTransformationMethod.getInstance());
            }
        });
        // 密码隐藏开关
        input_new_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        tipes_bt_cancel.setOnClickListener(p -> {
            ViewUtil.hideKeyboard(getActivity());
            String email = tv_email.getText().toString().trim();
            String code = editTextNumber.getText().toString().trim();
            String pwd = input_new_pwd.getText().toString().trim();
            if (!email.matches("^[\\w.%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")) {
                showToastViewWithView(getActivity().getString(R.string.uicore_email_regex));
                return;
            }
            if (StringUtil.isBlank(code)) {
                showToastViewWithView(getActivity().getString(R.string.uicore_authcode_isblank));
                return;
            }
            if (StringUtil.isBlank(pwd)) {
                removeLoadingView(getActivity());
                showToastViewWithView(getActivity().getString(R.string.uicore_pwd_isblank));
                return;
            }
            if (!pwd.matches("^(?![0-9]+$)(?![a-z]+$)(?![A-Z]+$)(?!([^(0-9a-zA-Z)])+$).{6,16}$")) {
                removeLoadingView(getActivity());
                showToastViewWithView(getActivity().getString(R.string.uicore_reg_pass));
                return;
            }
            // The overlay is added only after all checks pass.
            addLoadingView(getActivity());
            LoginWithEmailRequest loginWithEmailRequest = new LoginWithEmailRequest(email, pwd);
            loginWithEmailRequest.setCode(code);
            loginWithEmailRequest.setUserVerify(true);
            BranelinSDKLoginManager.getInstance().loginWithEmail(getActivity(), loginWithEmailRequest, new BranelinSDKCallback<BranelinSDKLoginResult>() {
                @Override
                public void success(BranelinSDKLoginResult result) {
                    // A uid in the verify result means the email already has an account, so
                    // registration stops with a prompt to log in.
                    if (!StringUtil.isBlank(result.getAccessToken().getUserVerifyResult().getUid())) {
                        removeLoadingView(getActivity());
                        showToastViewWithView(getActivity().getString(R.string.uicore_this_email_has_register_before_please_log_in));
                        BranelinSDKEvents.logCustomEvent("fail_register", new HashMap<String, Object>() {{
                            put("email", email);
                        }});
                        return;
                    }
                    LoginWithEmailRequest loginWithEmailRequest = new LoginWithEmailRequest(email, pwd);
                    loginWithEmailRequest.setCode(code);
                    loginWithEmailRequest.setCreateAccount(true);
                    // The creating call reuses the email, password and code, and adds the auth
                    // code from the verify step.
                    loginWithEmailRequest.setAuthCode(result.getAccessToken().getUserVerifyResult().getAuthCode());
                    BranelinSDKLoginManager.getInstance().loginWithEmail(getActivity(), loginWithEmailRequest, new BranelinSDKCallback<BranelinSDKLoginResult>() {
                        @Override
                        public void success(BranelinSDKLoginResult result) {
                            removeLoadingView(getActivity());
                            removeView(view);
                            loginSucc(result.getAccessToken(), BranelinSDKAccountType.Email, getActivity().getString(R.string.uicore_Register_Success));
                            // As with a normal email login, the new credentials are stored in
                            // password history.
                            save_history_account(email, pwd);
                            BranelinSDKEvents.logCustomEvent("success_register", new HashMap<String, Object>() {{
                                put("email", email);
                            }});
                        }

                        @Override
                        public void failure(BranelinSDKError error) {
                            BranelinSDKEvents.logCustomEvent("fail_register", new HashMap<String, Object>() {{
                                put("email", email);
                            }});
                            removeLoadingView(getActivity());
                            if (5202 == error.getDomainCode()) {
                                showPopView(getActivity().getString(R.string.uicore_Your_account_has_been_blocked), getActivity().getString(R.string.uicore_confirm), null);
                            }
                        }
                    });
                }

                @Override
                public void failure(BranelinSDKError error) {
                    removeLoadingView(getActivity());
                    BranelinSDKEvents.logCustomEvent("fail_register", new HashMap<String, Object>() {{
                        put("email", email);
                    }});
                }
            });
        });
        addView(view);
        BranelinSDKEvents.logCustomEvent("show_register", new HashMap<String, Object>() {{
            put("type", "email");
        }});
    }

    /**
     * 账号中心--主页面
     */
    public void show_account_center() {
        // Builds the account center from the current token: ID with copy button, bind rows for
        // Facebook, Google, email and mobile, reset password, switch account, customer service and
        // policy links. Without a token it returns before inflating anything. Each call inflates a
        // new view into account_center.
        AppUtils.switchLanguage(getActivity(), BranelinSDKCore.getInstance().getTargetLanguage());
        BranelinSDKAccessToken accessToken = BranelinSDKAccessToken.currentAccessToken();
        if (accessToken == null) {
            return;
        }
        account_center = View.inflate(getActivity(), R.layout.uicore_account_center, null);
        // Focus is requested so the key listener below receives the back key while this view is
        // shown.
        account_center.setFocusableInTouchMode(true);
        account_center.requestFocus();
        account_center.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the back key on key-down closes the view and consumes the event; every
                // other event passes through.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        removeView(account_center);
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        });
        View imageView6 = account_center.findViewById(R.id.imageView6);
        // The close icon removes the view without notifying any listener.
        imageView6.setOnClickListener((p -> removeView(account_center)));
        // ID
        TextView textView23 = account_center.findViewById(R.id.textView23);
        ImageView imageView10 = account_center.findViewById(R.id.imageView10);
        // facebook
        TextView textView25 = account_center.findViewById(R.id.textView25);
        // google
        TextView textView27 = account_center.findViewById(R.id.textView27);
        // email
        TextView textView35 = account_center.findViewById(R.id.textView35);
        // 重置密码
        TextView imageView31 = account_center.findViewById(R.id.textView31);
        // terms
        TextView textView28 = account_center.findViewById(R.id.textView28);
// privacy policy
        TextView textView29 = account_center.findViewById(R.id.textView29);
        TextView textView35_phone = account_center.findViewById(R.id.textView35_phone);
        button3 = account_center.findViewById(R.id.button3);
        ConstraintLayout constraintLayout10 = account_center.findViewById(R.id.constraintLayout10);
        ConstraintLayout constraintLayout7 = account_center.findViewById(R.id.constraintLayout7);
        // Rows for restricted methods are hidden, but their click handlers are still set below.
        constraintLayout7.setVisibility(OverseaSDKParams.getInstance().getLimit_login_methods().contains("facebook") ? View.GONE : View.VISIBLE);
        constraintLayout8 = account_center.findViewById(R.id.constraintLayout8);
        constraintLayout8.setVisibility(OverseaSDKParams.getInstance().getLimit_login_methods().contains("google") ? View.GONE : View.VISIBLE);
        ConstraintLayout constraintLayout9 = account_center.findViewById(R.id.constraintLayout9);
        ConstraintLayout constraintLayout_phone = account_center.findViewById(R.id.constraintLayout_phone);
        ImageView imageView19 = account_center.findViewById(R.id.imageView19);
        imageView18 = account_center.findViewById(R.id.imageView18);
        if (!OverseaSDKParams.getInstance().getLimit_login_methods().contains("mobile")) {
            constraintLayout_phone.setVisibility(View.VISIBLE);
        } else {
            constraintLayout_phone.setVisibility(View.GONE);
        }
        // Restores the dot from the last callback, which may have fired before this view existed.
        imageView18.setVisibility(customerUnread ? View.VISIBLE : View.INVISIBLE);
        imageView19.setOnClickListener(new OnThrottleClickListener() {
            @Override
            protected void onThrottleClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the uid captured when the view was built.
                ClipData clip = ClipData.newPlainText("Label", accessToken.getUid());
                clipboard.setPrimaryClip(clip);
                showToastViewWithView(getActivity().getString(R.string.uicore_copy_successful));
            }
        });
        String terms = getActivity().getString(R.string.uicore_terms_of_service);
        SpannableString ss1 = new SpannableString(terms);
        // Underlines and greys the whole translated string, from 0 to its length.
        ss1.setSpan(new UnderlineSpan(), 0, terms.length(), 0);
        ss1.setSpan(new ForegroundColorSpan(0xffb0b0b0), 0, terms.length(), 0);
        textView28.setText(ss1);
        String privacy_policy = getActivity().getString(R.string.uicore_privacy_policy);
        SpannableString ss2 = new SpannableString(privacy_policy);
        ss2.setSpan(new UnderlineSpan(), 0, privacy_policy.length(), 0);
        ss2.setSpan(new ForegroundColorSpan(0xffb0b0b0), 0, privacy_policy.length(), 0);
        textView29.setText(ss2);
        if (OnlineParams.getInstance().getLoginParams().isShowRewarded()) {
            imageView10.setVisibility(View.VISIBLE);
        } else {
            imageView10.setVisibility(View.GONE);
        }
        textView23.setText(getActivity().getString(R.string.uicore_Account_ID) + ":  " + accessToken.getUid());
        // Every row starts in the unbound state. The loop below then marks each linked type as
        // bound, disables its row and, for email, reveals reset password.
        textView25.setText(getActivity().getString(R.string.uicore_bind));
        textView25.setTextColor(0xff43c9c9);
        constraintLayout7.setEnabled(true);
        textView27.setText(getActivity().getString(R.string.uicore_bind));
        textView27.setTextColor(0xff43c9c9);
        constraintLayout8.setEnabled(true);
        textView35.setText(getActivity().getString(R.string.uicore_bind));
        textView35.setTextColor(0xff43c9c9);
        imageView31.setVisibility(View.INVISIBLE);
        constraintLayout9.setEnabled(true);
        textView35_phone.setText(getActivity().getString(R.string.uicore_bind));
        textView35_phone.setTextColor(0xff43c9c9);
        constraintLayout_phone.setEnabled(true);
        if (null != accessToken.getLinkedAccount()) {
            for (BranelinSDKThirdPartyAccount branelinSDKThirdPartyAccounts : accessToken.getLinkedAccount().getAccounts()) {
                // Accounts without a type are skipped, and types are matched by name.
                if (null != branelinSDKThirdPartyAccounts.getType()) {
                    String name = branelinSDKThirdPartyAccounts.getType().getName();
                    if (name.equals(BranelinSDKAccountType.Facebook.getName())) {
                        textView25.setText(getActivity().getString(R.string.uicore_Bound));
                        textView25.setTextColor(0xffb0b0b0);
                        constraintLayout7.setEnabled(false);
                    }
                    if (name.equals(BranelinSDKAccountType.Google.getName())) {
                        textView27.setText(getActivity().getString(R.string.uicore_Bound));
                        textView27.setTextColor(0xffb0b0b0);
                        constraintLayout8.setEnabled(false);
                    }
                    if (name.equals(BranelinSDKAccountType.Email.getName())) {
                        textView35.setText(getActivity().getString(R.string.uicore_Bound));
                        textView35.setTextColor(0xffb0b0b0);
                        imageView31.setVisibility(View.VISIBLE);
                        constraintLayout9.setEnabled(false);
                    }
                    if (name.equals(BranelinSDKAccountType.Mobile.getName())) {
                        textView35_phone.setText(getActivity().getString(R.string.uicore_Bound));
                        textView35_phone.setTextColor(0xffb0b0b0);
                        constraintLayout_phone.setEnabled(false);
                    }
                }
            }
        }
        constraintLayout7.setOnClickListener(p -> {
            Activity activityLink = getActivity();
            addLoadingView(activityLink);
            BranelinSDKEvents.logCustomEvent("click_bind_fb", null);
            BranelinSDKLoginManager.getInstance().linkFacebook(getActivity(), new BranelinSDKCallback<LinkResult>() {
                @Override
                public void success(LinkResult result) {
                    // On success only this row switches to bound; the token's linked list is not
                    // read again here.
                    removeLoadingView(activityLink);
                    textView25.setText(getActivity().getString(R.string.uicore_Bound));
                    textView25.setTextColor(0xffb0b0b0);
                    constraintLayout7.setEnabled(false);
                    showToastViewWithView(getActivity().getString(R.string.uicore_bind_fb_email_success));
                    if (accentCenterViewListener != null) {
                        accentCenterViewListener.linkSuccessful(BranelinSDKAccountType.Facebook);
                    }
                    if (baseView.uiListener != null) {
                        baseView.uiListener.onCallBack(UIListener.CallBackType.LinkSuccessful, BranelinSDKAccountType.Facebook.getName());
                    }
                }

                @Override
                public void failure(BranelinSDKError error) {
                    removeLoadingView(activityLink);
                }
            });
        });
        constraintLayout8.setOnClickListener(p -> {
            Activity activityLink = getActivity();
            addLoadingView(activityLink);
            BranelinSDKEvents.logCustomEvent("click_bind_gg", null);
            BranelinSDKLoginManager.getInstance().linkGooglePlayGame(getActivity(), new BranelinSDKCallback<LinkResult>() {
                @Override
                public void success(LinkResult result) {
                    removeLoadingView(activityLink);
                    textView27.setText(getActivity().getString(R.string.uicore_Bound));
                    textView27.setTextColor(0xffb0b0b0);
                    constraintLayout8.setEnabled(false);
                    showToastViewWithView(getActivity().getString(R.string.uicore_bind_fb_email_success));
                    if (accentCenterViewListener != null) {
                        accentCenterViewListener.linkSuccessful(BranelinSDKAccountType.Google);
                    }
                    if (baseView.uiListener != null) {
                        baseView.uiListener.onCallBack(UIListener.CallBackType.LinkSuccessful, BranelinSDKAccountType.Google.getName());
                    }
                }

                @Override
                public void failure(BranelinSDKError error) {
                    removeLoadingView(activityLink);
                }
            });
        });
        // Email and mobile binding open their own screens, so the account center is removed first;
        // Facebook and Google link in place.
        constraintLayout9.setOnClickListener(p -> {
            removeView(account_center);
            show_link_email();
            BranelinSDKEvents.logCustomEvent("click_bind_email", null);
        });
        // 绑定手机
        constraintLayout_phone.setOnClickListener(p -> {
            removeView(account_center);
            BranelinSDKEvents.logCustomEvent("click_bind_phone", null);
            showBindMobileUI();
        });
        // 重置密码
        imageView31.setOnClickListener(p -> {
            BranelinSDKEvents.logCustomEvent("click_reset_password", null);
            removeView(account_center);
            show_reset_password();
        });
        button3.setOnClickListener(p -> {
            // 没有绑定任何非游客账号时视为游客
            boolean isSwitchToGuest = true;
            // The user counts as a guest unless some linked account has a type other than Device.
            // Links [Device, Email] give the normal switch prompt; [Device] or no links give the
            // guest warning.
            BranelinSDKEvents.logCustomEvent("click_switch_account", null);
            BranelinSDKLinkedAccount branelinSDKLinkedAccount = accessToken.getLinkedAccount();
            if (null != branelinSDKLinkedAccount) {
                for (BranelinSDKThirdPartyAccount branelinSDKThirdPartyAccounts : accessToken.getLinkedAccount().getAccounts()) {
                    if (null != branelinSDKThirdPartyAccounts.getType() && !branelinSDKThirdPartyAccounts.getType().getName().equals(BranelinSDKAccountType.Device.getName())) {
                        isSwitchToGuest = false;
                    }
                }
            }
            show_tips_protocol(isSwitchToGuest ? "switch_guest" : "switch_not_guest");
        });
        constraintLayout10.setOnClickListener(new OnThrottleClickListener() {
            @Override
            protected void onThrottleClick(View v) {
                BranelinSDKCustomerManager.launchCustomer(getActivity());
            }
        });
        textView28.setOnClickListener(new OnThrottleClickListener() {
            @Override
            protected void onThrottleClick(View v) {
                MyWebViewActivity.startActivityWithTitle(getActivity(), TermManager.getInstance().getUserPolicyURL(), getActivity().getString(R.string.uicore_terms), 0, 0);
            }
        });
        textView29.setOnClickListener(new OnThrottleClickListener() {
            @Override
            protected void onThrottleClick(View v) {
                PrivacyWebViewActivity.startActivityWithTitle(getActivity(), TermManager.getInstance().getPrivacyPolicyURL(), getActivity().getString(R.string.uicore_privacy), 0, 0);
            }
        });
        addView(account_center);
        BranelinSDKEvents.logCustomEvent("open_account_center", null);
    }

    public void show_reset_password() {
        // Resets the password of the linked email. If no email is linked, it shows a toast and
        // reopens the account center. Otherwise it sends a code as soon as it opens, and again
        // from the send button. Success and the back arrow both return to a newly built account
        // center.
        AppUtils.switchLanguage(getActivity(), BranelinSDKCore.getInstance().getTargetLanguage());
        String email_string = "";
        BranelinSDKAccessToken accessToken = BranelinSDKAccessToken.currentAccessToken();
        if (null != accessToken && null != accessToken.getLinkedAccount()) {
            for (BranelinSDKThirdPartyAccount branelinSDKThirdPartyAccounts : accessToken.getLinkedAccount().getAccounts()) {
                // When several email links exist, the last one in the list is used.
                if (null != branelinSDKThirdPartyAccounts.getType() && BranelinSDKAccountType.Email.getName().equals(branelinSDKThirdPartyAccounts.getType().getName())) {
                    email_string = branelinSDKThirdPartyAccounts.getId();
                    LogUtil.i("ui", "email:" + branelinSDKThirdPartyAccounts.toString());
                }
            }
        }
        if (StringUtil.isBlank(email_string)) {
            showToastViewWithView(getActivity().getString(R.string.uicore_please_bind_email_first));
            show_account_center();
            return;
        }
        View view1 = View.inflate(getActivity(), R.layout.uicore_reset_password, null);
        // 阻断点击穿透
        View root_reset_password = view1.findViewById(R.id.root_reset_password);
        // 点击空白隐藏键盘
        root_reset_password.setOnClickListener(p -> ViewUtil.hideKeyboard(getActivity()));
        // 信息发送到..
        TextView textView37 = view1.findViewById(R.id.textView37);
        // 秒数按钮
        Button forget_password_next_send = view1.findViewById(R.id.forget_password_next_send);
        // 验证码
        EditText editTextNumber2 = view1.findViewById(R.id.editTextNumber2);
        // 新密码
        EditText forget_password_next_et0 = view1.findViewById(R.id.forget_password_next_et0);
        // 新密码眼睛
        ImageView forget_password_next_see0 = view1.findViewById(R.id.forget_password_next_see0);
        // 重置密码
        Button tipes_bt_screen_shot = view1.findViewById(R.id.tipes_bt_screen_shot);
        // Effectively final copy for the lambdas, needed because email_string is reassigned above.
        String finalEmail_string = email_string;
        tipes_bt_screen_shot.setOnClickListener(p -> {
            String code = editTextNumber2.getText().toString().trim();
            String new_pwd = forget_password_next_et0.getText().toString().trim();
            if (StringUtil.isBlank(code)) {
                showToastViewWithView(getActivity().getString(R.string.uicore_authcode_isblank));
                return;
            }
            if (StringUtil.isBlank(new_pwd)) {
                showToastViewWithView(getActivity().getString(R.string.uicore_pwd_isblank));
                return;
            }
            if (!new_pwd.matches("^(?![0-9]+$)(?![a-z]+$)(?![A-Z]+$)(?!([^(0-9a-zA-Z)])+$).{6,16}$")) {
                showToastViewWithView(getActivity().getString(R.string.uicore_reg_pass));
                return;
            }
            addLoadingView(getActivity());
            BranelinSDKLoginManager.getInstance().resetPasswordWithEmail(getActivity(), finalEmail_string, new_pwd, code, new BranelinSDKCallback<String>() {
                @Override
                public void success(String res) {
                    showToastViewWithView(getActivity().getString(R.string.uicore_Reset_password_successfully_please_log_in_again));
                    removeLoadingView(getActivity());
                    removeView(view1);
                    show_account_center();
                }

                @Override
                public void failure(BranelinSDKError error) {
                    removeLoadingView(getActivity());
                }
            });
        });
        // 密码隐藏开关
        forget_password_next_et0.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // 邮箱名末两位打码显示
        int index = email_string.indexOf("@");
        String email_name = email_string.substring(0, index);
        String email_last = email_string.substring(index);
        String email_mask = email_string.substring(0, Math.max(0, email_name.length() - 2)) + "**" + email_last;
        textView37.setText(String.format(getActivity().getString(R.string.uicore_The_code_has_been_sent_to) + " %s", email_mask));
        view1.findViewById(R.id.forget_password_next_iv_back).setOnClickListener(p -> {
            ViewUtil.hideKeyboard(getActivity());
            removeView(view1);
            show_account_center();
        });
        boolean show_pwd[] = {false};
        forget_password_next_see0.setOnClickListener(p -> {
            show_pwd[0] = !show_pwd[0];
            if (show_pwd[0]) {
                forget_password_next_see0.setImageResource(R.drawable.icon_eye);
                // 密码明文显示
                setCursorPosition(forget_password_next_et0, HideReturnsTransformationMethod.getInstance());
            } else {
                forget_password_next_see0.setImageResource(R.drawable.v2_icon_close);
                // 密码隐藏
                setCursorPosition(forget_password_next_et0, PasswordTransformationMethod.getInstance());
            }
        });
        // A manual resend logs the event with type forgotreset before requesting the code.
        forget_password_next_send.setOnClickListener(p -> {
            addLoadingView(getActivity());
            BranelinSDKEvents.logCustomEvent("click_get_code", new HashMap<String, Object>() {{
                put("type", "forgotreset");
            }});
            BranelinSDKLoginManager.getInstance().fetchEmailAuthCode(getActivity(), finalEmail_string, new BranelinSDKCallback<String>() {
                @Override
                public void success(String authCode) {
                    removeLoadingView(getActivity());
                    showToastViewWithView(getActivity().getString(R.string.uicore_authcode_send_succ));
                    CountDownTimer countDownTimer = ViewUtil.countTimer(getActivity(), forget_password_next_send, getActivity().getString(R.string.uicore_send), 0, 0, 60);
                    countDownTimer.start();
                }

                @Override
                public void failure(BranelinSDKError error) {
                    removeLoadingView(getActivity());
                }
            });
        });
        // 进入页面时自动发送验证码
        addLoadingView(getActivity());
        // Sends the first code on open, before the view is added, under its own overlay.
        BranelinSDKLoginManager.getInstance().fetchEmailAuthCode(getActivity(), email_string, new BranelinSDKCallback<String>() {
            @Override
            public void success(String authCode) {
                removeLoadingView(getActivity());
                showToastViewWithView(getActivity().getString(R.string.uicore_authcode_send_succ));
                CountDownTimer countDownTimer = ViewUtil.countTimer(getActivity(), forget_password_next_send, getActivity().getString(R.string.uicore_send), 0, 0, 60);
                countDownTimer.start();
            }

            @Override
            public void failure(BranelinSDKError error) {
                removeLoadingView(getActivity());
            }
        });
        addView(view1);
        BranelinSDKEvents.logCustomEvent("show_reset_password", null);
    }

    /**
     * Sets up a country code dropdown. olm_rl1 toggles the list, with the arrow state kept in
     * obm_iv1's tag. Picking an item writes the flag into b_iv0 and the code into the text view,
     * which login and bind read back as the number prefix.
     */
    public void showCityCode(RelativeLayout olm_rl1, ImageView obm_iv1, ImageView b_iv0, TextView imageView13, ListView listview_citycode, List<ItemCityCode> itemCityCodeList) {
        AppUtils.switchLanguage(getActivity(), BranelinSDKCore.getInstance().getTargetLanguage());
        listview_citycode.setAdapter(new ItemCityAdapter(getActivity(), R.layout.oversea_listview_item, itemCityCodeList));
        // 触发item
        listview_citycode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 更新ui--隐藏历史列表
                listview_citycode.setVisibility(View.GONE);
                obm_iv1.setImageResource(R.drawable.input_down);
                obm_iv1.setTag(R.drawable.input_down);
                // The position indexes itemCityCodeList directly, so the adapter must show that
                // same list in the same order.
                b_iv0.setImageResource(itemCityCodeList.get(position).getResId());
                imageView13.setText(itemCityCodeList.get(position).getNum());
            }
        });
        // 在show_login函数,设置初始tag
        obm_iv1.setImageResource(R.drawable.input_down);
        obm_iv1.setTag(R.drawable.input_down);
        olm_rl1.setOnClickListener(p -> {
            int tag = (int) obm_iv1.getTag();
            if (tag == R.drawable.input_down) {
                LogUtil.i("ui", "imageView getTag:input_down");
                obm_iv1.setImageResource(R.drawable.input_up);
                obm_iv1.setTag(R.drawable.input_up);
                // 弹出数据列表---显示历史列表
                listview_citycode.setVisibility(View.VISIBLE);
            } else if (tag == R.drawable.input_up) {
                LogUtil.i("ui", "imageView getTag:input_up");
                obm_iv1.setImageResource(R.drawable.input_down);
                obm_iv1.setTag(R.drawable.input_down);
                // 隐藏数据列表--隐藏历史列表
                listview_citycode.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 绑定手机
     */
    @Override
    public void showBindMobileUI() {
        // Binds without a result listener.
        showBindMobileUI(null);
    }

    /**
     * Mobile binding screen: same country picker and code flow as the mobile login, then
     * linkMobile with the prefix followed by the number. commonListener, when given, receives
     * onSuccess with an empty string or onFailed with a converted error.
     */
    public void showBindMobileUI(OnCommonListener commonListener) {
        AppUtils.switchLanguage(getActivity(), BranelinSDKCore.getInstance().getTargetLanguage());
        View link_mobile = View.inflate(getActivity(), R.layout.oversea_bind_mobile, null);
        // 国家码默认选择,切换区域
        RelativeLayout obm_rl0 = link_mobile.findViewById(R.id.obm_rl0);
        ListView obm_lv0 = link_mobile.findViewById(R.id.obm_lv0);
        // 默认图片
        ImageView b_iv0 = link_mobile.findViewById(R.id.ada_listview_itme_iv0);
        // 下拉按钮
        ImageView imageView = link_mobile.findViewById(R.id.obm_iv1);
        // 默认国家码
        TextView imageView13 = link_mobile.findViewById(R.id.ada_listview_itme_tv0);
        // 国家码list
        List<ItemCityCode> itemCityCodeList = ItemCityCode.itemCityCodeList;
        // 城市码listView组件
        showCityCode(obm_rl0, imageView, b_iv0, imageView13, obm_lv0, itemCityCodeList);
        // 设置默认图片,城市
        ItemCityCode.defaultCityIconTxt(b_iv0, imageView13);
        // link_mobile 关闭
        link_mobile.findViewById(R.id.obm_iv0).setOnClickListener(p -> {
            ViewUtil.hideKeyboard(getActivity());
            removeView(link_mobile);
        });
        // 点击空白隐藏键盘
        link_mobile.findViewById(R.id.obm_rl1).setOnClickListener(p -> ViewUtil.hideKeyboard(getActivity()));
        // 手机号
        EditText tv_email = link_mobile.findViewById(R.id.obm_et0);
        // 验证码
        EditText editTextNumber = link_mobile.findViewById(R.id.obm_et1);
        // 验证码按钮
        TextView send = link_mobile.findViewById(R.id.obm_btn0);
        // 绑定按钮
        TextView link_btn = link_mobile.findViewById(R.id.obm_btn1);
        send.setOnClickListener(p -> {
            String phoneNum = tv_email.getText().toString().trim();
            if (StringUtil.isBlank(phoneNum)) {
                showToastViewWithView(getActivity().getString(R.string.please_enter_a_mobile_phone_number));
                return;
            }
            addLoadingView(getActivity());
            BranelinSDKLoginManager.getInstance().fetchMobileAuthCode(getActivity(), ItemCityCode.relaPhoneBefore(imageView13) + phoneNum, new BranelinSDKCallback<String>() {
                @Override
                public void success(String authCode) {
                    removeLoadingView(getActivity());
                    showToastViewWithView(getActivity().getString(R.string.uicore_authcode_send_succ));
                    CountDownTimer countDownTimer = ViewUtil.countTimer(getActivity(), send, getActivity().getString(R.string.uicore_send), 0, 0, 60);
                    countDownTimer.start();
                }

                @Override
                public void failure(BranelinSDKError error) {
                    removeLoadingView(getActivity());
                }
            });
        });
        link_btn.setOnClickListener(p -> {
            ViewUtil.hideKeyboard(getActivity());
            String phoneNum = tv_email.getText().toString().trim();
            String code = editTextNumber.getText().toString().trim();
            if (StringUtil.isBlank(phoneNum)) {
                showToastViewWithView(getActivity().getString(R.string.please_enter_a_mobile_phone_number));
                return;
            }
            if (StringUtil.isBlank(code)) {
                showToastViewWithView(getActivity().getString(R.string.uicore_authcode_isblank));
                return;
            }
            addLoadingView(getActivity());
            LinkWithMobileRequest linkWithMobileRequest = new LinkWithMobileRequest(ItemCityCode.relaPhoneBefore(imageView13) + phoneNum, code);
            BranelinSDKLoginManager.getInstance().linkMobile(getActivity(), linkWithMobileRequest, new BranelinSDKCallback<LinkResult>() {
                @Override
                public void success(LinkResult linkResult) {
                    removeLoadingView(getActivity());
                    removeView(link_mobile);
                    showToastViewWithView(getActivity().getString(R.string.uicore_bind_fb_email_success));
                    // Only baseView.uiListener is told about this link; accentCenterViewListener
                    // is not called here.
                    if (baseView.uiListener != null) {
                        baseView.uiListener.onCallBack(UIListener.CallBackType.LinkSuccessful, BranelinSDKAccountType.Mobile.getName());
                    }
                    if (commonListener != null) {
                        commonListener.onSuccess("");
                    }
                }

                @Override
                public void failure(BranelinSDKError error) {
                    removeLoadingView(getActivity());
                    if (commonListener != null) {
                        // Converts the SDK error: a null domain falls back to
                        // BranelinErrorDomainClient, a null domain message falls back to the
                        // client message, and the domain code is copied as is.
                        BranelinCoreError branelinCoreError = BranelinCoreError.newBuilder(error.getErrorDomain() != null ? error.getErrorDomain() : "BranelinErrorDomainClient")
                                .setDomainCode(error.getDomainCode())
                                .setDomainMessage((error.getDomainMessage() != null ? error.getDomainMessage() : error.getClientMessage()))
                                .build();
                        commonListener.onFailed(branelinCoreError);
                    }
                }
            });
        });
        addView(link_mobile);
        BranelinSDKEvents.logCustomEvent("show_bind_phone", null);
    }

    /**
     * 绑定邮箱
     */
    @Override
    public void show_link_email() {
        // Email binding screen with code, password and confirmation; on success it notifies both
        // listeners with the Email type. The back arrow only removes this screen and does not
        // reopen the account center.
        AppUtils.switchLanguage(getActivity(), BranelinSDKCore.getInstance().getTargetLanguage());
        View link_email = View.inflate(getActivity(), R.layout.uicore_link_email, null);
        link_email.findViewById(R.id.forget_password_next_iv_back).setOnClickListener(p -> {
            ViewUtil.hideKeyboard(getActivity());
            removeView(link_email);
        });
        // 点击空白隐藏键盘
        link_email.findViewById(R.id.root_link_email).setOnClickListener(p -> ViewUtil.hideKeyboard(getActivity()));
// 邮箱
        EditText tv_email = link_email.findViewById(R.id.login_index_et_account);
        // 验证码
        EditText editTextNumber = link_email.findViewById(R.id.editTextNumber);
        // 验证码按钮
        Button send = link_email.findViewById(R.id.forget_password_next_send);
        // 绑定按钮
        Button bt_cancel = link_email.findViewById(R.id.tipes_bt_screen_shot);
        // 密码
        EditText edit_frist_password = link_email.findViewById(R.id.edit_first_password);
        //确认密码
        EditText edit_confirm_passord = link_email.findViewById(R.id.edit_confirm_password);
        // 确认密码眼睛
        ImageView imgconfirmPasswordState = link_email.findViewById(R.id.img_confirm_password_state);
        // 密码眼睛
        ImageView imgtvFirstPasswordState = link_email.findViewById(R.id.img_first_password_state);
        send.setOnClickListener(p -> {
            String email = tv_email.getText().toString().trim();
            if (!email.matches("^[\\w.%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")) {
                showToastViewWithView(getActivity().getString(R.string.uicore_email_regex));
                return;
            }
            addLoadingView(getActivity());
            BranelinSDKEvents.logCustomEvent("click_get_code", new HashMap<String, Object>() {{
                put("type", "bind");
            }});
            BranelinSDKLoginManager.getInstance().fetchEmailAuthCode(getActivity(), email, new BranelinSDKCallback<String>() {
                @Override
                public void success(String authCode) {
                    removeLoadingView(getActivity());
                    showToastViewWithView(getActivity().getString(R.string.uicore_authcode_send_succ));
                    CountDownTimer countDownTimer = ViewUtil.countTimer(getActivity(), send, getActivity().getString(R.string.uicore_send), 0, 0, 60);
                    countDownTimer.start();
                }

                @Override
                public void failure(BranelinSDKError error) {
                    removeLoadingView(getActivity());
                }
            });
        });
        boolean show_pwd[] = {false};
        imgconfirmPasswordState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_pwd[0] = !show_pwd[0];
                if (show_pwd[0]) {
                    imgconfirmPasswordState.setImageResource(R.drawable.icon_eye);
                    // 密码明文显示
                    setCursorPosition(edit_confirm_passord, HideReturnsTransformationMethod.getInstance());
                } else {
                    imgconfirmPasswordState.setImageResource(R.drawable.v2_icon_close);
                    // 密码隐藏
                    setCursorPosition(edit_confirm_passord, PasswordTransformationMethod.getInstance());
                }
            }
        });
        boolean show_pwds[] = {false};
        imgtvFirstPasswordState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_pwds[0] = !show_pwds[0];
                if (show_pwds[0]) {
                    imgtvFirstPasswordState.setImageResource(R.drawable.icon_eye);
                    // 密码明文显示
                    setCursorPosition(edit_frist_password, HideReturnsTransformationMethod.getInstance());
                } else {
                    imgtvFirstPasswordState.setImageResource(R.drawable.v2_icon_close);
                    // 密码隐藏
                    setCursorPosition(edit_frist_password, PasswordTransformationMethod.getInstance());
                }
            }
        });
        bt_cancel.setOnClickListener(p -> {
            String email = tv_email.getText().toString().trim();
            String code = editTextNumber.getText().toString().trim();
            String input_new_pwd = edit_frist_password.getText().toString().trim();
            String confirm_passord = edit_confirm_passord.getText().toString().trim();
            // Checks run in the same order as on the forgot-password screen, except that both
            // password fields are tested for emptiness before the rule and the match.
            if (!email.matches("^[\\w.%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")) {
                showToastViewWithView(getActivity().getString(R.string.uicore_email_regex));
                return;
            }
            if (StringUtil.isBlank(code)) {
                showToastViewWithView(getActivity().getString(R.string.uicore_authcode_isblank));
                return;
            }
            if (TextUtils.isEmpty(input_new_pwd)) {
                showToastViewWithView(getActivity().getString(R.string.uicore_pwd_isblank));
                return;
            }
            if (TextUtils.isEmpty(confirm_passord)) {
                showToastViewWithView(getActivity().getString(R.string.uicore_pwd_isblank));
                return;
            }
            if (!input_new_pwd.matches("^(?![0-9]+$)(?![a-z]+$)(?![A-Z]+$)(?!([^(0-9a-zA-Z)])+$).{6,16}$")) {
                showToastViewWithView(getActivity().getString(R.string.uicore_reg_pass));
                return;
            }
            if (!input_new_pwd.equals(confirm_passord)) {
                showToastViewWithView(getActivity().getString(R.string.uicore_pwd_different));
                return;
            }
            addLoadingView(getActivity());
            // The fourth argument of LinkWithEmailRequest is passed as null.
            LinkWithEmailRequest linkWithEmailRequest = new LinkWithEmailRequest(email, input_new_pwd, code, null);
            BranelinSDKLoginManager.getInstance().linkEmail(getActivity(), linkWithEmailRequest, new BranelinSDKCallback<LinkResult>() {
                @Override
                public void success(LinkResult linkResult) {
                    removeLoadingView(getActivity());
                    removeView(link_email);
                    showToastViewWithView(getActivity().getString(R.string.uicore_bind_fb_email_success));
                    if (accentCenterViewListener != null) {
                        accentCenterViewListener.linkSuccessful(BranelinSDKAccountType.Email);
                    }
                    if (baseView.uiListener != null) {
                        baseView.uiListener.onCallBack(UIListener.CallBackType.LinkSuccessful, BranelinSDKAccountType.Email.getName());
                    }
                }

                @Override
                public void failure(BranelinSDKError error) {
                    removeLoadingView(getActivity());
                }
            });
        });
        addView(link_email);
        BranelinSDKEvents.logCustomEvent("show_bind_email", null);
    }
}
