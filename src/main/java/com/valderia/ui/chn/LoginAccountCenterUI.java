/*
 * Runs the mainland login and account-center screens. On first show it decides whether to resume a
 * saved session, run the platform login, or fall back to TapTap, one-key mobile, SMS code,
 * password or third-party login. Each screen is built by inflating a layout and pushing it with
 * addView. Screens pass control by removing their own view and calling the next show method,
 * usually with a back listener that rebuilds the previous screen. Every successful login ends in
 * loginSucc, while switching account, rebinding a phone and deleting the account report Logout
 * instead. The shared state is otherLogin and backgroundImage, which getOnlineParams must fill
 * before any screen reads them, and the isReadPrivacy agreement flag.
 */
package com.valderia.ui.chn;

import android.graphics.Paint;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.config.info.BranelinCoreCallback;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.func.open_params.OnlineParams;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.activity.MyWebViewActivity;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.valderia.core.utils.view.UrlImageView;
import com.valderia.ui.BaseView;
import com.valderia.ui.R;
import com.valderia.ui.BranelinSDKUILoginAccessToken;
import com.valderia.ui.active_code.ActiveCodeManager;
import com.valderia.ui.active_code.ActiveCodeVerifySuccessPopup;
import com.valderia.ui.inner.BaseViewHolder;
import com.valderia.ui.inner.OnThrottleClickListener;
import com.valderia.ui.listener.UIDismissListener;
import com.valderia.ui.listener.UIListener;
import com.valderia.ui.oversea.Item;
import com.valderia.ui.oversea.ItemAdapter;
import com.valderia.ui.utils.HistoryAccount;
import com.valderia.ui.utils.ViewUtil;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKAccountType;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.BranelinSDKThirdPartyAccount;
import com.branelin.authcore.info.LinkResult;
import com.branelin.authcore.info.LinkWithMobileRequest;
import com.branelin.authcore.info.LoginWithDeviceRequest;
import com.branelin.authcore.info.LoginWithMobileRequest;
import com.branelin.authcore.info.LoginWithTapTapRequest;
import com.branelin.authcore.info.LoginWithWeChatRequest;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.ChangeBindPhoneInfo;
import com.branelin.sdk.customer.BranelinSDKCustomerManager;
import com.branelin.sdk.customer.BranelinSDKCustomerUnreadMessageCallback;
import com.branelin.sdk.gameterm.TermManager;
import com.branelin.sdk.login.mobile.MobileUIConfig;
import com.branelin.sdk.login.taptap.TapTapNetLoginManager;
import com.branelin.sdk.special_popup.BasePopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one BaseView. The constructor registers the customer-service unread callback
 * and onDestroyed removes it, so the two calls must stay paired for the lifetime of the holder.
 */
public class LoginAccountCenterUI extends BaseViewHolder {
    /**
     * Root of the account center while it is shown. It is kept in a field so the delete-account
     * paths can remove it from outside showAccountCenterUI. onDestroyed clears it.
     */
    public View chn_account_center;
    /**
     * Written by both the SMS-code screen and the account/password screen, so it holds whichever
     * of the two was built last. onDestroyed clears it along with the other view fields.
     */
    public LinearLayout loginPhoneAuthUI_linear0;
    public View loginPhoneAuthUI_include0;
    public Button loginPhoneAuthUI_button0;
    /**
     * Set when the SMS-code screen is built. Unlike the other view fields, onDestroyed does not
     * clear it.
     */
    public TextView chn_login_phone_authcode_tv_kefu;
    /**
     * Agreement flag shared by every login screen. showXieYiView resets it to false and the
     * checkbox toggles it; confirming the agreement popup sets it to true. A login button that
     * checks it therefore sees the state of the screen built most recently.
     */
    public boolean isReadPrivacy = false;
    /**
     * Mirrors the last report from the customer-service callback: true after an unread update,
     * false after a null report.
     */
    public boolean customerUnread = false;
    /**
     * Login method names read from the loginui_config online parameters. It is null until
     * getOnlineParams runs. showAccountCenterUI, taptapEnable and showLoginOtherUI read it without
     * a null check, so they must run after getOnlineParams.
     */
    public List<String> otherLogin;
    /**
     * Banner image address from the online parameters. It is left unchanged when the config block
     * is missing, and a blank value makes the banner fall back to the built-in image address.
     */
    public String backgroundImage;

    /**
     * Receives unread-message and account-deletion events from the customer-service manager. It is
     * registered in the constructor and removed in onDestroyed, so a destroyed holder gets no more
     * events.
     */
    private BranelinSDKCustomerUnreadMessageCallback branelinSDKCustomerUnreadMessageCallback = new BranelinSDKCustomerUnreadMessageCallback() {
        @Override
        public void onUnreadMessageUpdate(Map<String, Integer> map) {
            // The field is updated before the hook is called, so the hook sees the same value as
            // the field.
            customerUnread = true;
            notifyCustomerUnReadStateChange(true);
        }

        @Override
        public void onUnreadMessageNull() {
            customerUnread = false;
            notifyCustomerUnReadStateChange(false);
        }

        // Account deletion finished in the customer-service page: this closes the account center
        // and, if a listener is set, reports Logout with an empty payload.
        @Override
        public void deleteAccountSuccess() {
            removeView(chn_account_center);
            if (baseView.uiListener != null) {
                baseView.uiListener.onCallBack(UIListener.CallBackType.Logout, "");
            }
        }
    };

    /**
     * Registering here rather than on show means the holder receives unread updates from
     * construction until onDestroyed.
     */
    public LoginAccountCenterUI(BaseView baseView) {
        super(baseView);
        BranelinSDKCustomerManager.setCustomerUnreadMessageCallback(branelinSDKCustomerUnreadMessageCallback);
    }

    /**
     * Entry point of the login flow. It refreshes the online parameters, then takes one of three
     * paths. On a market-group channel it runs the platform login. Otherwise, with no saved token
     * it shows the login choice screen. With a saved token it first verifies the session token
     * with the server and treats success as a login of the last used account type.
     */
    public void showRelaLoginView() {
        // Must come first, because loginPopView and the later screens read otherLogin and
        // backgroundImage, which only this call fills.
        getOnlineParams();
        if (AppUtils.isMarketGroupChannel()) {
            addLoadingView(getActivity());
            // The platform login result becomes a UI login only when the final distributor equals
            // the string checked below. For any other distributor the loading view is removed and
            // nothing else happens.
            BranelinSDKLoginManager.getInstance().loginWithMarketGroupPlatform(getActivity(), null, new BranelinSDKCallback<BranelinSDKLoginResult>() {
                @Override
                public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                    removeLoadingView(getActivity());
                    SDKConfigManager instance = SDKConfigManager.getInstance();
                    String finalDistributor = instance.getFinalDistributor(getActivity());
                    if ("HUAWEI_CN".equals(finalDistributor)) {
                        loginSucc(branelinSDKLoginResult.getAccessToken(), BranelinSDKAccountType.HUAWEI);
                    }
                }

                @Override
                public void failure(BranelinSDKError branelinSDKError) {
                    removeLoadingView(getActivity());
                }
            });
        } else {
            // A null token means there is no saved session, so the user picks a login method.
            // Otherwise the stored session token is checked before it is used.
            BranelinSDKAccessToken sdkAccessToken = BranelinSDKAccessToken.currentAccessToken();
            if (sdkAccessToken == null) {
                loginPopView();
            } else {
                addLoadingView(getActivity());
                BranelinSDKLoginManager.getInstance().verifySessionToken(getActivity(), sdkAccessToken.getSessionToken(), new BranelinSDKCallback<BranelinSDKAccessToken>() {
                    @Override
                    public void success(BranelinSDKAccessToken branelinSDKAccessToken) {
                        removeLoadingView(getActivity());
                        // The verified token is reported with the account type recorded for the
                        // last login, since this path supplies no type of its own.
                        BranelinSDKAccountType accountType = BranelinSDKLoginManager.getInstance().lastLoginType(getActivity());
                        loginSucc(branelinSDKAccessToken, accountType);
                    }

                    @Override
                    public void failure(BranelinSDKError branelinSDKError) {
                        removeLoadingView(getActivity());
                        // Client code 100010 gets a retry popup whose dismissal reruns the whole
                        // entry flow, including the online-parameter refresh.
                        if (branelinSDKError.getClientCode() == 100010) {
                            showPopView("网络不佳，请重试", "重试", new UIDismissListener() {
                                @Override
                                public void onDismiss(Object o) {
                                    showRelaLoginView();
                                }
                            });
                        } else {
                            int domainCode = branelinSDKError.getDomainCode();
                            // Domain codes 5202 and 5007 show the
                            // R.string.uicore_Your_account_has_been_blocked message before going
                            // on to the login choice screen. Every other failure goes there
                            // directly.
                            if (domainCode == 5202 || domainCode == 5007) {
                                showPopView(getActivity().getString(R.string.uicore_Your_account_has_been_blocked), getActivity().getString(R.string.uicore_confirm), new UIDismissListener() {
                                    @Override
                                    public void onDismiss(Object o) {
                                        loginPopView();
                                    }
                                });
                            } else {
                                loginPopView();
                            }
                        }
                    }
                }, true);
            }
        }
    }

    /**
     * Logs the activation event and then runs the same entry flow as showRelaLoginView.
     */
    @Override
    public void showLoginView() {
        BranelinSDKEvents.logCustomEvent("sdk_login_activate", null);
        showRelaLoginView();
    }

    @Deprecated
    public void sdk_login_activate() {

    }

    /**
     * Rebuilds otherLogin from scratch on every call, so a method removed from the online config
     * disappears on the next screen. Example:
     * {"loginui_config":{"otherLogin":[{"method":"a"},{"method":"b"}]}} yields ["a","b"]. Without
     * the loginui_config key the list stays empty and backgroundImage keeps its old value.
     */
    public void getOnlineParams() {
        JSONObject jsonObject = OnlineParams.getInstance().getSdkParamsJson();
        otherLogin = new ArrayList<>();
        if (jsonObject != null && jsonObject.has("loginui_config")) {
            // A JSONException, such as an entry without a "method" key, stops the loop. Methods
            // added before the bad entry stay in the list.
            try {
                JSONObject json = jsonObject.getJSONObject("loginui_config");
                backgroundImage = json.optString("backgroundImage");
                JSONArray otherLoginJson = json.optJSONArray("otherLogin");
                if (otherLoginJson != null) {
                    for (int i = 0; i < otherLoginJson.length(); i++) {
                        JSONObject data = otherLoginJson.getJSONObject(i);
                        String method = data.getString("method");
                        otherLogin.add(method);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs whether or not the config was present, so the active-code manager is initialised
        // before any mobile login reads isNeedUserVerify.
        ActiveCodeManager.getInstance().init(getActivity());
    }

    /**
     * Refreshes the online parameters, then fetches the linked third-party accounts before
     * building the center. The fetched list is not passed on. On failure only the loading view is
     * removed, so no screen appears.
     */
    @Override
    public void showAccountCenter() {
        getOnlineParams();
        addLoadingView(getActivity());
        BranelinSDKLoginManager.getInstance().linkAccountInfo(getActivity(), new BranelinSDKCallback<List<BranelinSDKThirdPartyAccount>>() {
            @Override
            public void success(List<BranelinSDKThirdPartyAccount> branelinSDKThirdPartyAccounts) {
                // The center reads linked accounts through BaseView.getLinkAccount, so it is built
                // only after the fetch has succeeded.
                showAccountCenterUI();
                removeLoadingView(getActivity());
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                removeLoadingView(getActivity());
            }
        });
    }

    /**
     * Chooses the first login screen. When taptapEnable holds it is the TapTap screen. Otherwise
     * it is one-key mobile login with an empty origin, which falls back to the SMS-code screen on
     * failure.
     */
    public void loginPopView() {
        if (taptapEnable()) {
            showTapTapLoginUI();
        } else {
            showOneKeyLogin("");
        }
    }

    /**
     * Unregisters the customer-service callback and drops the view references so the destroyed
     * holder keeps no screens alive.
     */
    @Override
    public void onDestroyed() {
        BranelinSDKCustomerManager.removeCustomerUnreadMessageCallback(branelinSDKCustomerUnreadMessageCallback);
        chn_account_center = null;
        loginPhoneAuthUI_linear0 = null;
        loginPhoneAuthUI_include0 = null;
        loginPhoneAuthUI_button0 = null;
    }

    /**
     * Wires the banner shared by several screens. The from key decides what the back arrow does
     * and which source is logged when the customer-service link is tapped. A key not in the switch
     * gets the image and the underline but no click handlers.
     */
    public void showBannerView(View view, String from) {
        TextView chn_banner_textView0 = view.findViewById(R.id.chn_banner_textView0);
        ImageView chn_banner_imageView0 = view.findViewById(R.id.chn_banner_imageView0);
        UrlImageView chn_banner_urlImageView = view.findViewById(R.id.chn_banner_urlImageView);
        // A blank or null backgroundImage falls back to the built-in banner address.
        if (!StringUtil.isBlank(backgroundImage)) {
            chn_banner_urlImageView.setImageURL(backgroundImage);
        } else {
            chn_banner_urlImageView.setImageURL("https://cdn.example/image/chn_banner.webp");
        }
        chn_banner_textView0.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);	//下划线
        chn_banner_textView0.getPaint().setAntiAlias(true);
        switch (from) {
            // Account/password screen: the arrow shows the back image and returns to the SMS-code
            // screen.
            case "chn_login_zhangmi":
                chn_banner_imageView0.setImageResource(R.drawable.chn_back);
                chn_banner_imageView0.setOnClickListener(v -> {
                    removeView(view);
                    showLoginPhoneAuthUI();
                });
                chn_banner_textView0.setOnClickListener(v -> {
                    BranelinSDKCustomerManager.launchCustomer(getActivity());
                    BranelinSDKEvents.logCustomEvent("click_custom", new HashMap<String, String>() {{
                        put("from", "account");
                    }});
                });
                break;
            // The account center keeps the layout's own arrow image, and its arrow simply closes
            // the center.
            case "chn_account_center":
                chn_banner_imageView0.setOnClickListener(v -> {
                    removeView(view);
                    BranelinSDKEvents.logCustomEvent("close_center", null);
                });
                chn_banner_textView0.setOnClickListener(v -> {
                    BranelinSDKCustomerManager.launchCustomer(getActivity());
                    BranelinSDKEvents.logCustomEvent("click_custom", new HashMap<String, String>() {{
                        put("from", "center");
                    }});
                });
                break;
            // SMS-code screen: the arrow goes back to one-key login with origin "taptap", so a
            // one-key failure returns to the TapTap screen when that screen is enabled.
            case "chn_login_phone_authcode":
                chn_banner_imageView0.setImageResource(R.drawable.chn_back);
                chn_banner_imageView0.setOnClickListener(v -> {
                    removeView(view);
                    showOneKeyLogin("taptap");
                });
                chn_banner_textView0.setOnClickListener(v -> {
                    BranelinSDKCustomerManager.launchCustomer(getActivity());
                    BranelinSDKEvents.logCustomEvent("click_custom", new HashMap<String, String>() {{
                        put("from", "mobile");
                    }});
                });
                break;
        }
    }

    /**
     * Wires the shared title bar. The title text also selects the source logged when the
     * customer-service link is tapped; titles missing from the switch, such as "修改密码" or "手机换绑",
     * open customer service but log nothing. The back icon removes the given view and then calls
     * the listener with a null view, so the caller rebuilds the previous screen in that listener.
     */
    public void showTitleView(View view, final String title, View.OnClickListener onClickListener) {
        TextView chn_title_tv1 = view.findViewById(R.id.chn_title_tv1);
        TextView chn_title_tv0 = view.findViewById(R.id.chn_title_tv0);
        ImageView chn_title_iv0 = view.findViewById(R.id.chn_title_iv0);
        chn_title_tv0.setText(title);
        chn_title_tv1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);	//下划线
        chn_title_tv1.getPaint().setAntiAlias(true);
        // Throttled so rapid taps do not open customer service several times.
        chn_title_tv1.setOnClickListener(new OnThrottleClickListener() {
            @Override
            protected void onThrottleClick(View view) {
                BranelinSDKCustomerManager.launchCustomer(getActivity());
                switch (title) {
                    case "账号注册":
                        BranelinSDKEvents.logCustomEvent("click_custom", new HashMap<String, String>() {{
                            put("from", "register");
                        }});
                        break;
                    case "忘记密码":
                        BranelinSDKEvents.logCustomEvent("click_custom", new HashMap<String, String>() {{
                            put("from", "forget");
                        }});
                        break;
                    case "设置密码":
                        BranelinSDKEvents.logCustomEvent("click_custom", new HashMap<String, String>() {{
                            put("from", "reset");
                        }});
                        break;
                    case "请输入短信验证码":
                        BranelinSDKEvents.logCustomEvent("click_custom", new HashMap<String, String>() {{
                            put("from", "code");
                        }});
                        break;
                }
            }
        });
        // The view is removed before the listener runs, so a listener that rebuilds the same
        // screen does not stack two copies.
        chn_title_iv0.setOnClickListener(v -> {
            removeView(view);
            if (onClickListener != null) {
                onClickListener.onClick(null);
            }
        });
    }

    /**
     * Resets the shared agreement flag to false each time a screen with the checkbox is built, so
     * every login screen starts unagreed. It then wires the checkbox and the two policy links.
     */
    public void showXieYiView(View view) {
        isReadPrivacy = false;
        ImageView chn_imageview1 = view.findViewById(R.id.xieyi_imageview1);
        TextView chn_textView1 = view.findViewById(R.id.xieyi_textView1);
        TextView chn_textView2 = view.findViewById(R.id.xieyi_textView2);
        chn_imageview1.setOnClickListener(v -> {
            // The image is chosen from the old flag value before the flip. Example: false shows
            // the checked image and then becomes true.
            if (isReadPrivacy) {
                chn_imageview1.setImageResource(R.drawable.chn_weixuanzhong);
            } else {
                chn_imageview1.setImageResource(R.drawable.chn_xuanzhong);
            }
            isReadPrivacy = !isReadPrivacy;
        });
        chn_textView1.setOnClickListener(new OnThrottleClickListener() {
            @Override
            protected void onThrottleClick(View view) {
                MyWebViewActivity.startActivity(getActivity(), TermManager.getInstance().getUserPolicyURL());
            }
        });
        chn_textView2.setOnClickListener(new OnThrottleClickListener() {
            @Override
            protected void onThrottleClick(View view) {
                MyWebViewActivity.startActivity(getActivity(), TermManager.getInstance().getPrivacyPolicyURL());
            }
        });
    }

    /**
     * Shows the agreement popup used when a login button is pressed without agreement. Refusing
     * only closes it. Confirming sets isReadPrivacy to true and calls the listener, which callers
     * use to tick their own checkbox image. The user must then press the login button again to
     * proceed.
     */
    public void showXieYIPopView(final View.OnClickListener onClickListener) {
        View chn_xieyi_popview = View.inflate(getActivity(), R.layout.chn_xieyi_popview, null);
        TextView chn_xieyi_popview_tv0 = chn_xieyi_popview.findViewById(R.id.tv0);
        Button chn_xieyi_popview_btn0 = chn_xieyi_popview.findViewById(R.id.btn0);
        Button chn_xieyi_popview_btn1 = chn_xieyi_popview.findViewById(R.id.btn1);
        // The span offsets depend on this exact text. Characters 14 to 19 are the user-agreement
        // title with its brackets and 22 to 27 are the privacy-policy title; the end offsets 20
        // and 28 are exclusive. Changing the text means recounting them.
        SpannableString spannableString = new SpannableString("根据平台相关协议规定，需同意《用户协议》以及《隐私政策》");
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                MyWebViewActivity.startActivity(getActivity(), TermManager.getInstance().getUserPolicyURL());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);//去掉下划线
            }
        }, 14, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                MyWebViewActivity.startActivity(getActivity(), TermManager.getInstance().getPrivacyPolicyURL());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 22, 28, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(0xFF43C9C9), 14, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置特殊部分颜色
        spannableString.setSpan(new ForegroundColorSpan(0xFF43C9C9), 22, 28, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpans would be drawn but would not receive taps.
        chn_xieyi_popview_tv0.setMovementMethod(LinkMovementMethod.getInstance());
        chn_xieyi_popview_tv0.setText(spannableString);
        chn_xieyi_popview_btn0.setOnClickListener(v -> {
            removeView(chn_xieyi_popview);
            BranelinSDKEvents.logCustomEvent("click_gx_refuse", new HashMap<String, String>() {{
                put("type", "login");
            }});
        });
        chn_xieyi_popview_btn1.setOnClickListener(v -> {
            // Set before the listener runs so the listener sees the agreed state.
            isReadPrivacy = true;
            if (onClickListener != null) {
                onClickListener.onClick(null);
            }
            removeView(chn_xieyi_popview);
            BranelinSDKEvents.logCustomEvent("click_gx_confirm", new HashMap<String, String>() {{
                put("type", "login");
            }});
        });
        addView(chn_xieyi_popview);
        BranelinSDKEvents.logCustomEvent("show_gx_tips", new HashMap<String, String>() {{
            put("type", "login");
        }});
    }

    /**
     * Reuses the agreement popup layout as a one-button notice: the refuse button is hidden and
     * the confirm button only closes the popup.
     */
    public void showHasLinkUI() {
        View chn_haslink_popview = View.inflate(getActivity(), R.layout.chn_xieyi_popview, null);
        TextView tv0 = chn_haslink_popview.findViewById(R.id.tv0);
        Button btn0 = chn_haslink_popview.findViewById(R.id.btn0);
        Button btn1 = chn_haslink_popview.findViewById(R.id.btn1);
        tv0.setText("该账号已有游戏存档，暂不支持绑定，请重新选择");
        btn0.setVisibility(View.GONE);
        btn1.setText("确认");
        btn1.setOnClickListener(v -> {
            removeView(chn_haslink_popview);
        });
        addView(chn_haslink_popview);
        BranelinSDKEvents.logCustomEvent("show_archive_tip", null);
    }

    /**
     * Builds the account center from the current token and the linked accounts. It assumes a
     * current access token exists, because the uid line, the password row and the password label
     * read it without a null check. Its rows lead to binding other accounts, setting or changing
     * the password, switching account and, when enabled online, deleting the account.
     */
    public void showAccountCenterUI() {
        chn_account_center = View.inflate(getActivity(), R.layout.chn_account_center, null);
        showBannerView(chn_account_center, "chn_account_center");
        TextView tv0 = chn_account_center.findViewById(R.id.textView1);
        RelativeLayout rl0 = chn_account_center.findViewById(R.id.rl0);
        RelativeLayout rl1 = chn_account_center.findViewById(R.id.rl1);
        RelativeLayout rl2 = chn_account_center.findViewById(R.id.rl2);
        TextView tv0_ = chn_account_center.findViewById(R.id.tv0);
        TextView tv1 = chn_account_center.findViewById(R.id.tv1);
        TextView tvDeleteAccount = chn_account_center.findViewById(R.id.tv_delete_account);
        // A one-element array, so the click handlers created below can read the phone number
        // chosen after they capture it.
        final String[] resultPhone = {""};
        // Market-group channels never show the bind row.
        if (AppUtils.isMarketGroupChannel()) {
            rl0.setVisibility(View.GONE);
        } else {
            rl0.setVisibility(View.VISIBLE);
        }

        if (isEnableDeleteAccount()) {
            tvDeleteAccount.setVisibility(View.VISIBLE);
        }
        tvDeleteAccount.setOnClickListener(new OnThrottleClickListener() {
            @Override
            protected void onThrottleClick(View view) {
                BranelinSDKCustomerManager.openDeleteAccountPage(getActivity());
            }
        });

        tvDeleteAccount.getPaint().setAntiAlias(true);
        tvDeleteAccount.getPaint().setUnderlineText(true);

        // Checked after the channel test, so an empty otherLogin hides the bind row on every
        // channel.
        if (otherLogin.size() == 0) {
            rl0.setVisibility(View.GONE);
        }
        BranelinSDKAccessToken accessToken = BranelinSDKAccessToken.currentAccessToken();
        // With a linked phone the label shows it masked, so 13812345678 becomes 138****5678.
        // Without one it shows the uid.
        if (BaseView.getLinkAccount(BranelinSDKAccountType.Mobile) != null) {
            resultPhone[0] = BaseView.getLinkAccount(BranelinSDKAccountType.Mobile).getId();
            tv0.setText("晴空岛账号：" + resultPhone[0].substring(0, 3) + "****" + resultPhone[0].substring(resultPhone[0].length() - 4));
        } else {
            tv0.setText("晴空岛账号：" + accessToken.getUid());
        }
        rl0.setOnClickListener(new OnThrottleClickListener() {
            @Override
            protected void onThrottleClick(View view) {
                removeView(chn_account_center);
                BranelinSDKEvents.logCustomEvent("click_bind_account", null);
                // The bind screen's back listener rebuilds this center, because the center view
                // was removed on entry.
                showLoginOtherUI(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAccountCenterUI();
                    }
                }, true);
            }
        });
        // The password row appears only when a phone is linked; the password form sends its code
        // to that number.
        rl1.setVisibility(StringUtil.isBlank(resultPhone[0]) ? View.GONE : View.VISIBLE);
        rl1.setOnClickListener(new OnThrottleClickListener() {
            @Override
            protected void onThrottleClick(View view) {
                removeView(chn_account_center);
                String resultPhoneFinal = resultPhone[0];
                // The title passed here is both the heading and the mode of the password form:
                // "修改密码" when the account already has a password, "设置密码" when it does not.
                showResetPasswordUI(accessToken.isHas_password() ? "修改密码" : "设置密码", resultPhoneFinal);
                BranelinSDKEvents.logCustomEvent("click_reset_password", null);
            }
        });
        rl2.setOnClickListener(new OnThrottleClickListener() {
            @Override
            protected void onThrottleClick(View view) {
                // Switching account clears the stored login and reports Logout. No new login
                // screen is shown from here.
                BranelinSDKEvents.logCustomEvent("click_switch_account", null);
                removeView(chn_account_center);
                BranelinSDKLoginManager.getInstance().clearLoginInfo(getActivity());
                if (baseView.uiListener != null) {
                    baseView.uiListener.onCallBack(UIListener.CallBackType.Logout, "");
                }
            }
        });
        // Offsets 3 to 7 and 8 to 12 cover the two four-character policy names in this text. They
        // must be recounted if the text changes.
        SpannableString spannableString = new SpannableString("晴空岛用户协议与隐私政策");
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                MyWebViewActivity.startActivity(getActivity(), TermManager.getInstance().getUserPolicyURL());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 3, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                MyWebViewActivity.startActivity(getActivity(), TermManager.getInstance().getPrivacyPolicyURL());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 8, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(0xFF43C9C9), 3, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(0xFF43C9C9), 8, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv0_.setMovementMethod(LinkMovementMethod.getInstance());
        tv0_.setText(spannableString);
        tv1.setText(accessToken.isHas_password() ? "修改密码" : "设置密码");
        addView(chn_account_center);
        BranelinSDKEvents.logCustomEvent("show_center", null);
    }

    /**
     * One form serves four modes chosen by from. "修改密码"/"设置密码" change the password of the linked
     * phone, "账号注册" registers an account, "忘记密码" resets a password from the login screen, and
     * "手机号绑定" binds a phone to the current account. resultPhone is the known number in the
     * password modes and is empty otherwise, in which case the number typed into et0 is used.
     */
    public void showResetPasswordUI(final String from, final String resultPhone) {
        View chn_resetpassword = View.inflate(getActivity(), R.layout.chn_resetpassword, null);
        final EditText et0 = chn_resetpassword.findViewById(R.id.et0);
        final EditText et1 = chn_resetpassword.findViewById(R.id.et1);
        final EditText et2 = chn_resetpassword.findViewById(R.id.et2);
        final EditText et3 = chn_resetpassword.findViewById(R.id.et3);
        Button btn1 = chn_resetpassword.findViewById(R.id.btn1);
        Button btn0 = chn_resetpassword.findViewById(R.id.btn0);
        ImageView iv4 = chn_resetpassword.findViewById(R.id.iv4);
        ImageView iv5 = chn_resetpassword.findViewById(R.id.iv5);
        View in1 = chn_resetpassword.findViewById(R.id.in1);
        RelativeLayout rl2 = chn_resetpassword.findViewById(R.id.rl2);
        RelativeLayout rl3 = chn_resetpassword.findViewById(R.id.rl3);
        TextView chn_mc_link_tv0 = chn_resetpassword.findViewById(R.id.textView16);
        final ImageView xieyi_imageview1 = chn_resetpassword.findViewById(R.id.xieyi_imageview1);
        // The back target depends on the mode: the account center for password changes, the bind
        // screen for phone binding, and the account/password screen for registration and forgotten
        // passwords.
        showTitleView(chn_resetpassword, from, v -> {
            if ("修改密码".equals(from) || "设置密码".equals(from)) {
                showAccountCenterUI();
            } else if ("手机号绑定".equals(from)) {
                showLoginOtherUI(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAccountCenterUI();
                    }
                }, true);
            } else {
                showLoginZhangMiUI();
            }
        });
        et2.setTransformationMethod(PasswordTransformationMethod.getInstance());
        et3.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // A one-element array keeps each eye toggle's state inside its lambda; the icon and the
        // transformation flip together.
        final boolean[] isOpen0 = new boolean[1];
        iv4.setOnClickListener(v -> {
            isOpen0[0] = !isOpen0[0];
            if (isOpen0[0]) {
                iv4.setImageResource(R.drawable.icon_eye);
                ViewUtil.setCursorPosition(et2, HideReturnsTransformationMethod.getInstance());
            } else {
                iv4.setImageResource(R.drawable.v2_icon_close);
                ViewUtil.setCursorPosition(et2, PasswordTransformationMethod.getInstance());
            }
        });
        final boolean[] isOpen1 = new boolean[1];
        iv5.setOnClickListener(v -> {
            isOpen1[0] = !isOpen1[0];
            if (isOpen1[0]) {
                iv5.setImageResource(R.drawable.icon_eye);
                ViewUtil.setCursorPosition(et3, HideReturnsTransformationMethod.getInstance());
            } else {
                iv5.setImageResource(R.drawable.v2_icon_close);
                ViewUtil.setCursorPosition(et3, PasswordTransformationMethod.getInstance());
            }
        });
        // Sends the SMS code. It logs the mode, takes the number from resultPhone or the input,
        // checks it against the mobile pattern and requests the code.
        btn1.setOnClickListener(new ResetPasswordClickListener(this, resultPhone, from, et0, btn1));
        // Submits the form. Validation runs in this order: phone number, code, then the password
        // fields in every mode except binding. The first failure shows a toast and stops.
        btn0.setOnClickListener(v -> {
            String finalPhone = resultPhone;
            if ("设置密码".equals(from) || "修改密码".equals(from)) {
                BranelinSDKEvents.logCustomEvent("click_reset_confirm", null);
            } else if ("账号注册".equals(from)) {
                BranelinSDKEvents.logCustomEvent("click_register_confirm", null);
            } else if ("忘记密码".equals(from)) {
                BranelinSDKEvents.logCustomEvent("click_password_confirm", null);
            } else if ("手机号绑定".equals(from)) {
                BranelinSDKEvents.logCustomEvent("click_bind_phone_confirm", null);
            }
            if (StringUtil.isBlank(finalPhone)) {
                finalPhone = et0.getText().toString().trim();
            }
            if (!Pattern.matches("^1(3[0-9]|4[0,1,4-9]|5[0-3,5-9]|6[2,5,6,7]|7[0-8]|8[0-9]|9[0-3,5-9])\\d{8}$", finalPhone)) { // 手机号
                showToastViewWithView("请输入正确的手机号");
                return;
            }
            String authcode = et1.getText().toString().trim();
            String pwd = et2.getText().toString().trim();
            String confirmPwd = et3.getText().toString().trim();
            if (StringUtil.isBlank(authcode)) {
                showToastViewWithView(getActivity().getString(R.string.uicore_authcode_isblank));
                return;
            }
            if (!"手机号绑定".equals(from)) {
                if (StringUtil.isBlank(pwd) || StringUtil.isBlank(confirmPwd)) {
                    showToastViewWithView(getActivity().getString(R.string.uicore_pwd_isblank));
                    return;
                }
                // Passwords must be 6 to 16 characters. They must not be only digits, only
                // lower-case letters, only upper-case letters, or only other characters. For
                // example, abc123 passes while abcdef and 123456 fail.
                if (!pwd.matches("^(?![0-9]+$)(?![a-z]+$)(?![A-Z]+$)(?!([^(0-9a-zA-Z)])+$).{6,16}$")) {
                    showToastViewWithView(getActivity().getString(R.string.uicore_reg_pass));
                    return;
                }
                if (!pwd.equals(confirmPwd)) {
                    showToastViewWithView(getActivity().getString(R.string.uicore_pwd_different));
                    return;
                }
            }
            // An effectively final copy, so the nested callbacks below can capture the chosen
            // number.
            final String finalPhone1 = finalPhone;
            if ("手机号绑定".equals(from)) {
                addLoadingView(getActivity());
                // Binding needs only the phone and the code. On success it reports LinkSuccessful
                // with "MOBILE" and reopens the bind screen so the new state is shown.
                LinkWithMobileRequest linkWithMobileRequest = new LinkWithMobileRequest(finalPhone1, authcode);
                BranelinSDKLoginManager.getInstance().linkMobile(getActivity(), linkWithMobileRequest, new BranelinSDKCallback<LinkResult>() {
                    @Override
                    public void success(LinkResult linkResult) {
                        if (baseView.uiListener != null) {
                            baseView.uiListener.onCallBack(UIListener.CallBackType.LinkSuccessful, "MOBILE");
                        }
                        showToastViewWithView("绑定成功");
                        removeLoadingView(getActivity());
                        removeView(chn_resetpassword);
                        showLoginOtherUI(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showAccountCenterUI();
                            }
                        }, true);
                    }

                    @Override
                    public void failure(BranelinSDKError branelinSDKError) {
                        removeLoadingView(getActivity());
                    }
                });
            } else if ("账号注册".equals(from)) {
                // Registration is the only mode here that checks the agreement. Without agreement
                // the popup is shown and the user must press the button again.
                if (!isReadPrivacy) {
                    showXieYIPopView(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            xieyi_imageview1.setImageResource(R.drawable.chn_xuanzhong);
                        }
                    });
                } else {
                    addLoadingView(getActivity());
                    // The first request carries user verification. The account is created only by
                    // the second request, once the verify result has no uid.
                    LoginWithMobileRequest loginWithMobileRequest = new LoginWithMobileRequest(finalPhone, authcode, pwd, false);
                    loginWithMobileRequest.setUserVerify(true);
                    BranelinSDKLoginManager.getInstance().loginWithMobile(getActivity(), loginWithMobileRequest, new BranelinSDKCallback<BranelinSDKLoginResult>() {
                        @Override
                        public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                            BranelinSDKAccessToken accessToken = branelinSDKLoginResult.getAccessToken();
                            removeLoadingView(getActivity());
                            // A blank uid in the verify result continues to account creation. A
                            // non-blank uid only shows the already-registered toast.
                            if (StringUtil.isBlank(accessToken.getUserVerifyResult().getUid())) {
                                checkEnterActiveCode(accessToken, new UIDismissListener<String>() {
                                    @Override
                                    public void onDismiss(String s) {
                                        addLoadingView(getActivity());
                                        // The second request creates the account. It carries the
                                        // auth code from the verify result and the active code
                                        // that checkEnterActiveCode supplies.
                                        LoginWithMobileRequest loginWithMobileRequest = new LoginWithMobileRequest(finalPhone1, "1234", pwd, false);
                                        loginWithMobileRequest.setCreateAccount(true);
                                        loginWithMobileRequest.setAuthCode(accessToken.getUserVerifyResult().getAuthCode());
                                        loginWithMobileRequest.setActiveCode(s);
                                        BranelinSDKLoginManager.getInstance().loginWithMobile(getActivity(), loginWithMobileRequest, new BranelinSDKCallback<BranelinSDKLoginResult>() {
                                            @Override
                                            public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                                                removeLoadingView(getActivity());
                                                BranelinSDKAccessToken accessToken = branelinSDKLoginResult.getAccessToken();
                                                // New accounts with showActiveOK equal to 1 first
                                                // see the success popup, and the login is reported
                                                // only when it closes; otherwise it is reported at
                                                // once. Either way the number is saved to the
                                                // history list and the form is removed.
                                                if (accessToken.isNew_account() && accessToken.getShowActiveOK() == 1) {
                                                    new ActiveCodeVerifySuccessPopup(getActivity(), new BasePopup.OnDismissListener() {
                                                        @Override
                                                        public void onDismiss() {
                                                            loginSucc(accessToken, BranelinSDKAccountType.Mobile);
                                                            HistoryAccount.saveAccount(getActivity(), finalPhone1, "");
                                                            removeView(chn_resetpassword);
                                                        }
                                                    }).show();
                                                } else {
                                                    loginSucc(accessToken, BranelinSDKAccountType.Mobile);
                                                    HistoryAccount.saveAccount(getActivity(), finalPhone1, "");
                                                    removeView(chn_resetpassword);
                                                }
                                            }

                                            @Override
                                            public void failure(BranelinSDKError branelinSDKError) {
                                                removeLoadingView(getActivity());
                                            }
                                        });
                                    }
                                });
                            } else {
                                showToastViewWithView("该手机号已经注册过，请登录!");
                            }
                        }

                        @Override
                        public void failure(BranelinSDKError branelinSDKError) {
                            removeLoadingView(getActivity());
                        }
                    });
                }
            } else {
                // The remaining modes reset the password. Afterwards a forgotten-password reset
                // returns to the account/password screen, and a change from the center reloads the
                // center with freshly fetched linked accounts.
                addLoadingView(getActivity());
                BranelinSDKLoginManager.getInstance().resetPasswordWithMobile(getActivity(), finalPhone, authcode, pwd, new BranelinSDKCallback<String>() {
                    @Override
                    public void success(String s) {
                        removeLoadingView(getActivity());
                        showToastViewWithView(getActivity().getString(R.string.uicore_Reset_password_successfully_please_log_in_again));
                        removeView(chn_resetpassword);
                        if ("忘记密码".equals(from)) {
                            showLoginZhangMiUI();
                        } else {
                            showAccountCenter();
                        }
                    }

                    @Override
                    public void failure(BranelinSDKError branelinSDKError) {
                        removeLoadingView(getActivity());
                    }
                });
            }
        });
        // Mode-specific setup runs after the listeners are wired. Password modes show the masked
        // known number in a non-editable field, registration shows the agreement row, and binding
        // hides the password rows.
        if ("设置密码".equals(from) || "修改密码".equals(from)) {
            BranelinSDKEvents.logCustomEvent("show_reset_password", null);
            btn0.setText("确认");
            in1.setVisibility(View.GONE);
            et0.setText(resultPhone.substring(0, 3) + "****" + resultPhone.substring(resultPhone.length() - 4));
            et0.setFocusable(false);
            et0.setFocusableInTouchMode(false);
        } else if ("账号注册".equals(from)) {
            BranelinSDKEvents.logCustomEvent("show_register", null);
            btn0.setText("注册");
            in1.setVisibility(View.VISIBLE);
            showXieYiView(chn_resetpassword);
        } else if ("忘记密码".equals(from)) {
            BranelinSDKEvents.logCustomEvent("show_forget_password", null);
            btn0.setText("确认");
            in1.setVisibility(View.GONE);
        } else if ("手机号绑定".equals(from)) {
            BranelinSDKEvents.logCustomEvent("show_bind_phone", null);
            btn0.setText("绑定");
            in1.setVisibility(View.GONE);
            rl2.setVisibility(View.GONE);
            rl3.setVisibility(View.GONE);
            chn_mc_link_tv0.setVisibility(View.GONE);
        }
        addView(chn_resetpassword);
    }

    /**
     * The send-code button of showResetPasswordUI (through ResetPasswordClickListener).
     */
    public void _lambda$showResetPasswordUI$14$com_valderia_ui_chn_LoginAccountCenterUI(final String resultPhone, final String from, final EditText et0, final Button btn1, View v) {
        String finalPhone = resultPhone;
        if ("修改密码".equals(from) || "设置密码".equals(from)) {
            BranelinSDKEvents.logCustomEvent("click_got_code", new HashMap<String, String>() {{
                put("type", "phone");
                put("from", "resetpassword");
            }});
        } else if ("账号注册".equals(from)) {
            BranelinSDKEvents.logCustomEvent("click_got_code", new HashMap<String, String>() {{
                put("type", "phone");
                put("from", "register");
            }});
        } else if ("忘记密码".equals(from)) {
            BranelinSDKEvents.logCustomEvent("click_got_code", new HashMap<String, String>() {{
                put("type", "phone");
                put("from", "forgetpassword");
            }});
        } else if ("手机号绑定".equals(from)) {
            BranelinSDKEvents.logCustomEvent("click_got_code", new HashMap<String, String>() {{
                put("type", "phone");
                put("from", "bind_phone");
            }});
        }
        // In the password modes et0 holds a masked number, but resultPhone is non-blank there,
        // so the masked text never reaches validation.
        if (StringUtil.isBlank(finalPhone)) {
            finalPhone = et0.getText().toString().trim();
        }
        // The pattern takes exactly 11 digits: 1, then a second and third digit from the
        // listed pairs, then eight more. For example, 13812345678 matches and 12812345678 does
        // not.
        if (!Pattern.matches("^1(3[0-9]|4[0,1,4-9]|5[0-3,5-9]|6[2,5,6,7]|7[0-8]|8[0-9]|9[0-3,5-9])\\d{8}$", finalPhone)) { // 手机号
            showToastViewWithView("请输入正确的手机号");
            return;
        }
        addLoadingView(getActivity());
        BranelinSDKLoginManager.getInstance().fetchMobileAuthCode(getActivity(), finalPhone, new BranelinSDKCallback<String>() {
            @Override
            public void success(String s) {
                removeLoadingView(getActivity());
                showToastViewWithView(getActivity().getString(R.string.uicore_authcode_send_succ));
                // Starts the resend countdown on the send button with a count of 60 once the
                // request succeeds.
                ViewUtil.countTimer(getActivity(), btn1, "重新发送", 0xFFD9D9D9, 0xFF43C9C9, 60).start();
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                removeLoadingView(getActivity());
            }
        });
    }

    /**
     * All three conditions must hold. initTapTapSDK runs first, on every call, before the online
     * list and the channel are checked. otherLogin must already be filled.
     */
    public boolean taptapEnable() {
        return TapTapNetLoginManager.getInstance().initTapTapSDK(getActivity()) && otherLogin.contains(BranelinSDKAccountType.TapTap.getName()) && AppUtils.isTapTapChannel(getActivity());
    }

    /**
     * TapTap login screen with the agreement checkbox. The TapTap button requires agreement and,
     * on success, closes the screen and reports a TapTap login. The other-login icon switches to
     * one-key mobile login.
     */
    public void showTapTapLoginUI() {
        View chn_login_taptap = View.inflate(getActivity(), R.layout.chn_login_taptap, null);
        LinearLayout linear3 = chn_login_taptap.findViewById(R.id.linear3);
        final ImageView chn_login_taptap_iv0 = chn_login_taptap.findViewById(R.id.chn_login_taptap_iv0);
        final TextView chn_login_taptap_tv1 = chn_login_taptap.findViewById(R.id.chn_login_taptap_tv1);
        showXieYiView(chn_login_taptap);
        chn_login_taptap_tv1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);	//下划线
        chn_login_taptap_tv1.getPaint().setAntiAlias(true);
        chn_login_taptap_tv1.setOnClickListener(v -> {
            BranelinSDKCustomerManager.launchCustomer(getActivity());
            BranelinSDKEvents.logCustomEvent("click_custom", new HashMap<String, String>() {{
                put("from", "taptap");
            }});
        });
        final ImageView xieyi_imageview1 = chn_login_taptap.findViewById(R.id.xieyi_imageview1);
        linear3.setOnClickListener(v -> {
            BranelinSDKEvents.logCustomEvent("click_taptap", null);
            if (!isReadPrivacy) {
                showXieYIPopView(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        xieyi_imageview1.setImageResource(R.drawable.chn_xuanzhong);
                    }
                });
            } else {
                addLoadingView(getActivity());
                LoginWithTapTapRequest loginWithTapTapRequest = new LoginWithTapTapRequest();
                loginWithTapTapRequest.setCreateAccount(true);
                BranelinSDKLoginManager.getInstance().loginWithTaptap(getActivity(), loginWithTapTapRequest, new BranelinSDKCallback<BranelinSDKLoginResult>() {
                    @Override
                    public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                        removeLoadingView(getActivity());
                        removeView(chn_login_taptap);
                        loginSucc(branelinSDKLoginResult.getAccessToken(), BranelinSDKAccountType.TapTap);
                    }

                    @Override
                    public void failure(BranelinSDKError branelinSDKError) {
                        removeLoadingView(getActivity());
                    }
                });
            }
        });
        // One-key login starts before this screen is removed. It is given an empty origin, so its
        // failures fall back to the SMS-code screen.
        chn_login_taptap_iv0.setOnClickListener(v -> {
            showOneKeyLogin("");
            removeView(chn_login_taptap);
            BranelinSDKEvents.logCustomEvent("click_other_login", new HashMap<String, String>() {{
                put("type", "TAP_TAP");
            }});
        });
        addView(chn_login_taptap);
        BranelinSDKEvents.logCustomEvent("show_taptap_login", null);
    }

    /**
     * Builds two views at once. The phone entry screen is shown now, and the code entry screen is
     * swapped in after a code is sent.
     */
    public void showLoginPhoneAuthUI() {
        // The number last taken from the input for sending; it stays empty until the first send
        // attempt.
        final String[] resultPhone = {""};
        // Holds the running resend timer so either send button can cancel it before starting
        // another.
        final CountDownTimer[] countDownTimerFive = new CountDownTimer[1];
        View chn_login_phone_authcode = View.inflate(getActivity(), R.layout.chn_login_phone_authcode, null);
        UrlImageView chn_login_phone_authcode_urlImageView = chn_login_phone_authcode.findViewById(R.id.chn_banner_urlImageView);
        showBannerView(chn_login_phone_authcode, "chn_login_phone_authcode");
        showXieYiView(chn_login_phone_authcode);
        final ImageView xieyi_imageview1 = chn_login_phone_authcode.findViewById(R.id.xieyi_imageview1);
        final EditText et0 = chn_login_phone_authcode.findViewById(R.id.edittext0);
        loginPhoneAuthUI_button0 = chn_login_phone_authcode.findViewById(R.id.button0);
        TextView chn_login_phone_authcode_tv1 = chn_login_phone_authcode.findViewById(R.id.textView3);
        TextView chn_login_phone_authcode_tv2 = chn_login_phone_authcode.findViewById(R.id.textView4);
        TextView chn_login_phone_authcode_tv3 = chn_login_phone_authcode.findViewById(R.id.textView5);
        chn_login_phone_authcode_tv_kefu = chn_login_phone_authcode.findViewById(R.id.chn_login_phone_authcode_tv_kefu);
        loginPhoneAuthUI_linear0 = chn_login_phone_authcode.findViewById(R.id.linear0);
        loginPhoneAuthUI_include0 = chn_login_phone_authcode.findViewById(R.id.include0);
        View chn_authcode = View.inflate(getActivity(), R.layout.chn_authcode, null);
        final TextView tv0 = chn_authcode.findViewById(R.id.tv0);
        TextView tv1 = chn_authcode.findViewById(R.id.tv1);
        TextView tv2 = chn_authcode.findViewById(R.id.tv2);
        TextView tv3 = chn_authcode.findViewById(R.id.tv3);
        TextView tv4 = chn_authcode.findViewById(R.id.tv4);
        final EditText et0_ = chn_authcode.findViewById(R.id.et0);
        Button btn0 = chn_authcode.findViewById(R.id.btn0);
        // The other-login links appear only when the online config lists at least one other
        // method.
        if (otherLogin != null && otherLogin.size() > 0) {
            chn_login_phone_authcode_tv2.setVisibility(View.VISIBLE);
            chn_login_phone_authcode_tv3.setVisibility(View.VISIBLE);
        } else {
            chn_login_phone_authcode_tv2.setVisibility(View.GONE);
            chn_login_phone_authcode_tv3.setVisibility(View.GONE);
        }
        chn_login_phone_authcode_tv1.setOnClickListener(v -> {
            showLoginZhangMiUI();
            removeView(chn_login_phone_authcode);
            BranelinSDKEvents.logCustomEvent("click_account", null);
        });
        chn_login_phone_authcode_tv2.setOnClickListener(v -> {
            removeView(chn_login_phone_authcode);
            BranelinSDKEvents.logCustomEvent("click_other_login", new HashMap<String, String>() {{
                put("type", "MOBILE");
            }});
            // Back from the other-login list rebuilds this screen from scratch.
            showLoginOtherUI(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoginPhoneAuthUI();
                }
            }, false);
        });
        loginPhoneAuthUI_button0.setOnClickListener(new LoginPhoneAuthClickListener(this, btn0, resultPhone, et0, chn_login_phone_authcode, chn_authcode, xieyi_imageview1, countDownTimerFive, tv0));
        // Resend on the code screen uses the remembered number and restarts the timer the same
        // way, cancelling the old one first.
        btn0.setOnClickListener(v -> {
            addLoadingView(getActivity());
            BranelinSDKEvents.logCustomEvent("click_got_code", new HashMap<String, String>() {{
                put("type", "phone");
                put("from", "code");
            }});
            BranelinSDKLoginManager.getInstance().fetchMobileAuthCode(getActivity(), resultPhone[0], new BranelinSDKCallback<String>() {
                @Override
                public void success(String s) {
                    removeLoadingView(getActivity());
                    if (null != countDownTimerFive[0]) {
                        countDownTimerFive[0].cancel();
                    }
                    showToastViewWithView("发送验证码成功");
                    countDownTimerFive[0] = ViewUtil.countTimer(getActivity(), btn0, "重新发送", 0xFFD9D9D9, 0xFF404040, 60);
                    countDownTimerFive[0].start();
                }

                @Override
                public void failure(BranelinSDKError branelinSDKError) {
                    removeLoadingView(getActivity());
                }
            });
        });
        // Back from the code screen reloads the banner image and re-adds the phone screen, which
        // was removed when the code screen was shown.
        showTitleView(chn_authcode, "请输入短信验证码", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeView(chn_authcode);
                if (!StringUtil.isBlank(backgroundImage)) {
                    chn_login_phone_authcode_urlImageView.setImageURL(backgroundImage);
                } else {
                    chn_login_phone_authcode_urlImageView.setImageURL("https://cdn.example/image/chn_banner.webp");
                }
                addView(chn_login_phone_authcode);
            }
        });
        // Four boxes show the typed code one character each; the edit text holds the real input.
        final TextView[] textViews = new TextView[]{tv1, tv2, tv3, tv4};
        et0_.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 补足空格，保证拆分后至少有4个字符可填入验证码格子
                String replace = s + "     ";
                String authcode = "";
                // Splitting on the empty pattern yields one string per character. On runtimes that
                // also yield a leading empty string, the check below drops it. Example: typing 12
                // gives 1, 2 and then padding spaces, so the boxes show 1, 2, blank, blank and
                // authcode is "12" followed by two spaces.
                String[] s1 = replace.split("");
                List<String> strings = Arrays.asList(s1);
                List<String> strings1 = new ArrayList<>(strings);
                if (StringUtil.isBlank(strings1.get(0))) {
                    strings1.remove(0);
                }
                // Only the first four characters reach the boxes and authcode; any further typed
                // characters are ignored.
                for (int i = 0; i < 4; i++) {
                    textViews[i].setText(strings1.get(i));
                    textViews[i].setBackground(getActivity().getDrawable(R.drawable.shape_b0b0b0_w1_r10));
                    authcode = authcode + textViews[i].getText().toString();
                }
                // The first box is always highlighted. Each filled box among the first three
                // highlights itself and the next one, so the outline marks the filled boxes plus
                // the next box to fill.
                for (int i = 0; i < 3; i++) {
                    textViews[0].setBackground(getActivity().getDrawable(R.drawable.shape_43c9c9_w1_r10));
                    if (!StringUtil.isBlank(textViews[i].getText().toString())) {
                        textViews[i].setBackground(getActivity().getDrawable(R.drawable.shape_43c9c9_w1_r10));
                        textViews[i + 1].setBackground(getActivity().getDrawable(R.drawable.shape_43c9c9_w1_r10));
                    }
                }
                // Login fires once the fourth box holds a character, for example after typing
                // 1234. Every later edit that still leaves four characters fires it again.
                if (!StringUtil.isBlank(tv4.getText().toString())) {
                    addLoadingView(getActivity());
                    // Asks for user verification only when the active-code manager requires it.
                    LoginWithMobileRequest loginWithMobileRequest = new LoginWithMobileRequest(resultPhone[0], authcode, true, false);
                    loginWithMobileRequest.setCreateAccount(true);
                    loginWithMobileRequest.setUserVerify(ActiveCodeManager.getInstance().isNeedUserVerify());
                    BranelinSDKLoginManager.getInstance().loginWithMobile(getActivity(), loginWithMobileRequest, new BranelinSDKCallback<BranelinSDKLoginResult>() {
                        @Override
                        public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                            BranelinSDKAccessToken accessToken = branelinSDKLoginResult.getAccessToken();
                            ViewUtil.hideKeyboard(getActivity());
                            removeLoadingView(getActivity());
                            // Without verification the first response is the login. With it, the
                            // verify result supplies the auth code and phone number for a second,
                            // account-creating request.
                            if (!ActiveCodeManager.getInstance().isNeedUserVerify()) {
                                loginSucc(accessToken, BranelinSDKAccountType.Mobile);
                                removeView(chn_authcode);
                            } else {
                                String authCode = accessToken.getUserVerifyResult().getAuthCode();
                                String phoneNum = accessToken.getUserVerifyResult().getPhoneNum();
                                checkEnterActiveCode(accessToken, new UIDismissListener<String>() {
                                    @Override
                                    public void onDismiss(String s) {
                                        addLoadingView(getActivity());
                                        LoginWithMobileRequest loginWithMobileRequest = new LoginWithMobileRequest(phoneNum, "1234", true, false);
                                        loginWithMobileRequest.setAuthCode(authCode);
                                        loginWithMobileRequest.setActiveCode(s);
                                        loginWithMobileRequest.setCreateAccount(true);
                                        BranelinSDKLoginManager.getInstance().loginWithMobile(getActivity(), loginWithMobileRequest, new BranelinSDKCallback<BranelinSDKLoginResult>() {
                                            @Override
                                            public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                                                removeLoadingView(getActivity());
                                                BranelinSDKAccessToken accessToken = branelinSDKLoginResult.getAccessToken();
                                                // Same success handling as registration: new
                                                // accounts with showActiveOK equal to 1 see the
                                                // popup first, and the login is reported when it
                                                // closes.
                                                if (accessToken.isNew_account() && accessToken.getShowActiveOK() == 1) {
                                                    new ActiveCodeVerifySuccessPopup(getActivity(), new BasePopup.OnDismissListener() {
                                                        @Override
                                                        public void onDismiss() {
                                                            loginSucc(accessToken, BranelinSDKAccountType.Mobile);
                                                            removeView(chn_authcode);
                                                        }
                                                    }).show();
                                                } else {
                                                    loginSucc(accessToken, BranelinSDKAccountType.Mobile);
                                                    removeView(chn_authcode);
                                                }
                                            }

                                            @Override
                                            public void failure(BranelinSDKError branelinSDKError) {
                                                removeLoadingView(getActivity());
                                            }
                                        });
                                    }
                                });
                            }
                        }

                        @Override
                        public void failure(BranelinSDKError branelinSDKError) {
                            removeLoadingView(getActivity());
                        }
                    });
                }
            }
        });
        // Only the phone screen is added. The code view stays detached until a send succeeds or
        // the user returns with the same number.
        addView(chn_login_phone_authcode);
    }

    /**
     * The send button of the phone screen of showLoginPhoneAuthUI (through
     * LoginPhoneAuthClickListener).
     */
    public void _lambda$showLoginPhoneAuthUI$21$com_valderia_ui_chn_LoginAccountCenterUI(final Button btn0, final String[] resultPhone, final EditText et0, final View chn_login_phone_authcode, final View chn_authcode, final ImageView xieyi_imageview1, final CountDownTimer[] countDownTimerFive, final TextView tv0, View v) {
        BranelinSDKEvents.logCustomEvent("click_mobile_login", null);
        // Returns to the code screen without sending again when the resend button does not
        // show the resend label and the number is the one already used. On the first press
        // resultPhone is empty, so a typed number differs and a code is sent.
        if (!"重新发送".equals(btn0.getText().toString()) && resultPhone[0].equals(et0.getText().toString().trim())) {
            removeView(chn_login_phone_authcode);
            addView(chn_authcode);
            BranelinSDKEvents.logCustomEvent("show_code", null);
        } else {
            // Stored before validation, so even a rejected number replaces the remembered one
            // and forces a fresh send next time.
            resultPhone[0] = et0.getText().toString().trim();
            if (!Pattern.matches("^1(3[0-9]|4[0,1,4-9]|5[0-3,5-9]|6[2,5,6,7]|7[0-8]|8[0-9]|9[0-3,5-9])\\d{8}$", resultPhone[0])) {
                showToastViewWithView("请输入正确的手机号");
            } else { // 发送验证码
                if (!isReadPrivacy) {
                    showXieYIPopView(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            xieyi_imageview1.setImageResource(R.drawable.chn_xuanzhong);
                        }
                    });
                } else {
                    addLoadingView(getActivity());
                    BranelinSDKEvents.logCustomEvent("click_got_code", new HashMap<String, String>() {{
                        put("type", "phone");
                        put("from", "code");
                    }});
                    BranelinSDKLoginManager.getInstance().fetchMobileAuthCode(getActivity(), resultPhone[0], new BranelinSDKCallback<String>() {
                        @Override
                        public void success(final String s) {
                            // Any earlier timer is cancelled before the new one starts, so two
                            // countdowns never write to the same button.
                            if (null != countDownTimerFive[0]) {
                                countDownTimerFive[0].cancel();
                            }
                            showToastViewWithView("发送验证码成功");
                            ViewUtil.hideKeyboard(getActivity());
                            btn0.setText("重新发送");
                            countDownTimerFive[0] = ViewUtil.countTimer(getActivity(), btn0, "重新发送", 0xFFD9D9D9, 0xFF404040, 60);
                            countDownTimerFive[0].start();
                            removeLoadingView(getActivity());
                            removeView(chn_login_phone_authcode);
                            addView(chn_authcode);
                            BranelinSDKEvents.logCustomEvent("show_code", null);
                            // Shows the masked destination, for example 13812345678 as
                            // 138****5678.
                            tv0.setText("已发送至 " + resultPhone[0].substring(0, 3) + "****" + resultPhone[0].substring(resultPhone[0].length() - 4));
                        }

                        @Override
                        public void failure(BranelinSDKError branelinSDKError) {
                            removeLoadingView(getActivity());
                        }
                    });
                }
            }
        }
    }

    /**
     * Account/password login screen. The login button checks the phone, the password and the
     * agreement in that order, then logs in and saves the number to the history list. The register
     * and forgot-password links open the password form in the matching mode.
     */
    public void showLoginZhangMiUI() {
        final View chn_login_zhangmi = View.inflate(getActivity(), R.layout.chn_login_zhangmi, null);
        final EditText et0 = chn_login_zhangmi.findViewById(R.id.edittext0);
        final EditText et1 = chn_login_zhangmi.findViewById(R.id.edittext1);
        final TextView tv0 = chn_login_zhangmi.findViewById(R.id.button0);
        TextView tv1 = chn_login_zhangmi.findViewById(R.id.textView3);
        TextView tv2 = chn_login_zhangmi.findViewById(R.id.textView4);
        loginPhoneAuthUI_linear0 = chn_login_zhangmi.findViewById(R.id.linear0);
        loginPhoneAuthUI_include0 = chn_login_zhangmi.findViewById(R.id.include0);
        showBannerView(chn_login_zhangmi, "chn_login_zhangmi");
        showXieYiView(chn_login_zhangmi);
        final ImageView xieyi_imageview1 = chn_login_zhangmi.findViewById(R.id.xieyi_imageview1);
        ImageView chn_login_zhangmi_iv0 = chn_login_zhangmi.findViewById(R.id.iv0);
        final ImageView iv4 = chn_login_zhangmi.findViewById(R.id.iv4);
        ListView listView = chn_login_zhangmi.findViewById(R.id.listview0);
        et1.setTransformationMethod(PasswordTransformationMethod.getInstance());
        et1.setTransformationMethod(PasswordTransformationMethod.getInstance());
        final boolean[] isOpen = new boolean[1];
        // Same eye toggle as the password form: state lives in a one-element array, and the icon
        // and the transformation flip together.
        iv4.setOnClickListener(v -> {
            isOpen[0] = !isOpen[0];
            if (isOpen[0]) {
                iv4.setImageResource(R.drawable.icon_eye);
                ViewUtil.setCursorPosition(et1, HideReturnsTransformationMethod.getInstance());
            } else {
                iv4.setImageResource(R.drawable.v2_icon_close);
                ViewUtil.setCursorPosition(et1, PasswordTransformationMethod.getInstance());
            }
        });
        tv1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);	//下划线
        tv1.getPaint().setAntiAlias(true);
        tv1.setOnClickListener(v -> {
            showResetPasswordUI("账号注册", "");
            removeView(chn_login_zhangmi);
            BranelinSDKEvents.logCustomEvent("click_register", null);
        });
        tv2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);	//下划线
        tv2.getPaint().setAntiAlias(true);
        tv2.setOnClickListener(v -> {
            showResetPasswordUI("忘记密码", "");
            removeView(chn_login_zhangmi);
            BranelinSDKEvents.logCustomEvent("click_forget_password", null);
        });
        tv0.setOnClickListener(v -> {
            BranelinSDKEvents.logCustomEvent("click_account_login", null);
            String phone = et0.getText().toString().trim();
            String pwd = et1.getText().toString().trim();
            // Each failing check shows its own toast and stops. The request is sent only when all
            // checks pass and agreement is given.
            if (!Pattern.matches("^1(3[0-9]|4[0,1,4-9]|5[0-3,5-9]|6[2,5,6,7]|7[0-8]|8[0-9]|9[0-3,5-9])\\d{8}$", phone)) {
                showToastViewWithView("请输入正确的手机号");
            } else if (StringUtil.isBlank(pwd)) {
                showToastViewWithView("密码不能为空");
            } else if (!pwd.matches("^(?![0-9]+$)(?![a-z]+$)(?![A-Z]+$)(?!([^(0-9a-zA-Z)])+$).{6,16}$")) {
                showToastViewWithView(getActivity().getString(R.string.uicore_reg_pass));
            } else if (!isReadPrivacy) {
                showXieYIPopView(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        xieyi_imageview1.setImageResource(R.drawable.chn_xuanzhong);
                    }
                });
            } else {
                addLoadingView(getActivity());
                // Password login passes an empty code, with the password as the third argument.
                LoginWithMobileRequest loginWithMobileRequest = new LoginWithMobileRequest(phone, "", pwd, false);
                BranelinSDKLoginManager.getInstance().loginWithMobile(getActivity(), loginWithMobileRequest, new BranelinSDKCallback<BranelinSDKLoginResult>() {
                    @Override
                    public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                        BranelinSDKAccessToken accessToken = branelinSDKLoginResult.getAccessToken();
                        removeLoadingView(getActivity());
                        removeView(chn_login_zhangmi);
                        loginSucc(accessToken, BranelinSDKAccountType.Mobile);
                        // The number is saved only after a successful login, so failed attempts
                        // never enter the history list.
                        HistoryAccount.saveAccount(getActivity(), phone, "");
                    }

                    @Override
                    public void failure(BranelinSDKError branelinSDKError) {
                        removeLoadingView(getActivity());
                    }
                });
            }
        });
        // History fills the phone field with its first entry, if there is one, before the screen
        // is added.
        showHistoryAccount(et0, chn_login_zhangmi_iv0, listView, HistoryAccount.getHistoryAccount(getActivity()));
        addView(chn_login_zhangmi);
        BranelinSDKEvents.logCustomEvent("show_account_login", null);
    }

    /**
     * Lists other login or binding methods. With isBindAccount false, the rows log in through
     * WeChat, device or TapTap after the agreement check. With it true, the same rows bind WeChat,
     * the phone or TapTap to the current account, and the agreement row is hidden. Rows stay
     * hidden unless otherLogin names their method, compared without case.
     */
    public void showLoginOtherUI(final View.OnClickListener onClickListener, boolean isBindAccount) {
        View chn_login_other = View.inflate(getActivity(), R.layout.chn_login_other, null);
        final ImageView chn_login_other_iv0 = chn_login_other.findViewById(R.id.iv0);
        View chn_login_other_in0 = chn_login_other.findViewById(R.id.in0);
        final ImageView xieyi_imageview1 = chn_login_other.findViewById(R.id.xieyi_imageview1);
        LinearLayout linear0 = chn_login_other.findViewById(R.id.linear0);
        LinearLayout linear1 = chn_login_other.findViewById(R.id.linear1);
        LinearLayout linear3 = chn_login_other.findViewById(R.id.linear3);
        ImageView clo_iv1 = chn_login_other.findViewById(R.id.clo_iv1);
        TextView clo_tv0 = chn_login_other.findViewById(R.id.clo_tv0);
        TextView clo_tv1 = chn_login_other.findViewById(R.id.clo_tv1);
        TextView clo_tv2 = chn_login_other.findViewById(R.id.clo_tv2);
        LinearLayout layoutChangeBindPhone = chn_login_other.findViewById(R.id.layout_change_bind_phone);
        if (!isBindAccount) {
            BranelinSDKEvents.logCustomEvent("show_other_login", null);
            showXieYiView(chn_login_other);
            // linear1 is the device row in login mode but the phone row in binding mode, where its
            // icon is replaced below.
            for (String login : otherLogin) {
                if (BranelinSDKAccountType.WeChat.getName().equalsIgnoreCase(login)) {
                    linear0.setVisibility(View.VISIBLE);
                }
                if (BranelinSDKAccountType.Device.getName().equalsIgnoreCase(login)) {
                    linear1.setVisibility(View.VISIBLE);
                }
                // The TapTap row needs both the config entry and a successful SDK init; unlike
                // taptapEnable, the channel is not checked here.
                if (BranelinSDKAccountType.TapTap.getName().equalsIgnoreCase(login) && TapTapNetLoginManager.getInstance().initTapTapSDK(getActivity())) {
                    linear3.setVisibility(View.VISIBLE);
                }
            }
            // Each login row checks agreement first. On success it removes this screen and reports
            // the login with the matching account type.
            linear0.setOnClickListener(v -> {
                BranelinSDKEvents.logCustomEvent("click_wechat", null);
                if (!isReadPrivacy) {
                    showXieYIPopView(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            xieyi_imageview1.setImageResource(R.drawable.chn_xuanzhong);
                        }
                    });
                } else {
                    addLoadingView(getActivity());
                    LoginWithWeChatRequest loginWithWeChatRequest = new LoginWithWeChatRequest();
                    loginWithWeChatRequest.setCreateAccount(true);
                    BranelinSDKLoginManager.getInstance().loginWithWeChat(getActivity(), loginWithWeChatRequest, new BranelinSDKCallback<BranelinSDKLoginResult>() {
                        @Override
                        public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                            removeLoadingView(getActivity());
                            removeView(chn_login_other);
                            loginSucc(branelinSDKLoginResult.getAccessToken(), BranelinSDKAccountType.WeChat);
                        }

                        @Override
                        public void failure(BranelinSDKError branelinSDKError) {
                            removeLoadingView(getActivity());
                        }
                    });
                }
            });
            linear1.setOnClickListener(v -> {
                BranelinSDKEvents.logCustomEvent("click_guest", null);
                if (!isReadPrivacy) {
                    showXieYIPopView(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            xieyi_imageview1.setImageResource(R.drawable.chn_xuanzhong);
                        }
                    });
                } else {
                    addLoadingView(getActivity());
                    LoginWithDeviceRequest loginWithDeviceRequest = new LoginWithDeviceRequest();
                    loginWithDeviceRequest.setCreateAccount(true);
                    BranelinSDKLoginManager.getInstance().loginWithDevice(getActivity(), loginWithDeviceRequest, new BranelinSDKCallback<BranelinSDKLoginResult>() {
                        @Override
                        public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                            removeLoadingView(getActivity());
                            removeView(chn_login_other);
                            loginSucc(branelinSDKLoginResult.getAccessToken(), BranelinSDKAccountType.Device);
                        }

                        @Override
                        public void failure(BranelinSDKError branelinSDKError) {
                            removeLoadingView(getActivity());
                        }
                    });
                }
            });

            linear3.setOnClickListener(v -> {
                BranelinSDKEvents.logCustomEvent("click_taptap", null);
                if (!isReadPrivacy) {
                    showXieYIPopView(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v2) {
                            xieyi_imageview1.setImageResource(R.drawable.chn_xuanzhong);
                        }
                    });
                } else {
                    addLoadingView(getActivity());
                    LoginWithTapTapRequest loginWithTapTapRequest = new LoginWithTapTapRequest();
                    loginWithTapTapRequest.setCreateAccount(true);
                    BranelinSDKLoginManager.getInstance().loginWithTaptap(getActivity(), loginWithTapTapRequest, new BranelinSDKCallback<BranelinSDKLoginResult>() {
                        @Override
                        public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                            removeLoadingView(getActivity());
                            removeView(chn_login_other);
                            loginSucc(branelinSDKLoginResult.getAccessToken(), BranelinSDKAccountType.TapTap);
                        }

                        @Override
                        public void failure(BranelinSDKError branelinSDKError) {
                            removeLoadingView(getActivity());
                        }
                    });
                }
            });

        } else {
            BranelinSDKEvents.logCustomEvent("show_bind_account", null);
            chn_login_other_in0.setVisibility(View.GONE);
            for (String login : otherLogin) {
                if (BranelinSDKAccountType.WeChat.getName().equalsIgnoreCase(login)) {
                    linear0.setVisibility(View.VISIBLE);
                }
                if (BranelinSDKAccountType.Mobile.getName().equalsIgnoreCase(login)) {
                    linear1.setVisibility(View.VISIBLE);
                }
                if (BranelinSDKAccountType.TapTap.getName().equalsIgnoreCase(login) && TapTapNetLoginManager.getInstance().initTapTapSDK(getActivity())) {
                    linear3.setVisibility(View.VISIBLE);
                }
            }
            clo_iv1.setImageResource(R.drawable.login_shouji);
            // Methods that are already bound only get their label changed and receive no click
            // handler, so tapping them does nothing.
            if (BaseView.getLinkAccount(BranelinSDKAccountType.WeChat) == null) {
                clo_tv0.setText("绑定微信");
                linear0.setOnClickListener(v -> {
                    BranelinSDKEvents.logCustomEvent("click_bind_wx", null);
                    addLoadingView(getActivity());
                    BranelinSDKLoginManager.getInstance().linkWeChat(getActivity(), new BranelinSDKCallback<LinkResult>() {
                        @Override
                        public void success(LinkResult linkResult) {
                            if (baseView.uiListener != null) {
                                baseView.uiListener.onCallBack(UIListener.CallBackType.LinkSuccessful, "WECHAT");
                            }
                            showToastViewWithView("绑定成功");
                            clo_tv0.setText("已绑定微信");
                            // After a successful bind the row is disabled so it cannot start a
                            // second bind.
                            linear0.setEnabled(false);
                            removeLoadingView(getActivity());
                        }

                        @Override
                        public void failure(BranelinSDKError branelinSDKError) {
                            removeLoadingView(getActivity());
                        }
                    });
                });
            } else {
                clo_tv0.setText("已绑定微信");
            }
            if (BaseView.getLinkAccount(BranelinSDKAccountType.Mobile) == null) {
                clo_tv1.setText("绑定手机号");
                // Phone binding leaves this screen for the password form in binding mode, whose
                // back arrow and success both return here.
                linear1.setOnClickListener(v -> {
                    BranelinSDKEvents.logCustomEvent("click_bind_phone", null);
                    removeView(chn_login_other);
                    showResetPasswordUI("手机号绑定", "");
                });
            } else {
                String resultPhone = BaseView.getLinkAccount(BranelinSDKAccountType.Mobile).getId();
                // A bound phone is shown masked, for example 138****5678.
                clo_tv1.setText("已绑定手机号码" + resultPhone.substring(0, 3) + "****" + resultPhone.substring(resultPhone.length() - 4));
                //换绑功能
                if (isEnableChangeBindPhone()) {
                    layoutChangeBindPhone.setVisibility(View.VISIBLE);
                }
                // The listener is set even while the row stays hidden. The row shows only when the
                // online flag enable_change_bind_mobile is 1.
                layoutChangeBindPhone.setOnClickListener(new OnThrottleClickListener() {
                    @Override
                    protected void onThrottleClick(View v) {
                        removeView(chn_login_other);
                        showChangeBindPhoneUI();
                    }
                });
            }
            if (BaseView.getLinkAccount(BranelinSDKAccountType.TapTap) == null) {
                clo_tv2.setText("绑定TapTap");
                linear3.setOnClickListener(v -> {
                    BranelinSDKEvents.logCustomEvent("click_bind_taptap", null);
                    addLoadingView(getActivity());
                    BranelinSDKLoginManager.getInstance().linkTapTap(getActivity(), new BranelinSDKCallback<LinkResult>() {
                        @Override
                        public void success(LinkResult linkResult) {
                            if (baseView.uiListener != null) {
                                baseView.uiListener.onCallBack(UIListener.CallBackType.LinkSuccessful, "TAPTAP");
                            }
                            showToastViewWithView("绑定成功");
                            clo_tv2.setText("已绑定TapTap");
                            linear3.setEnabled(false);
                            removeLoadingView(getActivity());
                        }

                        @Override
                        public void failure(BranelinSDKError branelinSDKError) {
                            removeLoadingView(getActivity());
                        }
                    });
                });
            } else {
                clo_tv2.setText("已绑定TapTap");
            }
        }
        // The close icon removes the screen and then runs the caller's back listener with a null
        // view.
        chn_login_other_iv0.setOnClickListener(v -> {
            removeView(chn_login_other);
            if (onClickListener != null) {
                onClickListener.onClick(null);
            }
        });
        addView(chn_login_other);
    }

    /**
     * One-key login with the device's own number. The static MobileUIConfig fields and the XML
     * config map are rewritten on every call before the request is sent. from only decides the
     * fallback after a failure: "taptap" returns to the TapTap screen when it is enabled, and any
     * other value goes to the SMS-code screen.
     */
    public void showOneKeyLogin(final String from) {
        // These are static fields, so each call replaces whatever the previous call set.
        MobileUIConfig.customUI = true;
        MobileUIConfig.NavReturnHidden = true;
        MobileUIConfig.SloganTextColor = 0xFFB0B0B0;
        MobileUIConfig.SloganOffsetY = 140;
        MobileUIConfig.NumberSizeDp = 24;
        MobileUIConfig.NumFieldOffsetY = 110;
        MobileUIConfig.LogBtnTextSizeDp = 15;
        MobileUIConfig.LogBtnHeight = 45;
        MobileUIConfig.LogBtnWidth = 285;
        MobileUIConfig.LogBtnOffsetY = 170;
        MobileUIConfig.PrivacyOffsetY = 230;
        MobileUIConfig.UncheckedImgPath = "chn_weixuanzhong";
        MobileUIConfig.CheckedImgPath = "chn_xuanzhong";
        MobileUIConfig.AppPrivacyColorFir = 0xFFB0B0B0;
        MobileUIConfig.PrivacyBefore = "我已详细阅读并同意";
        MobileUIConfig.PrivacyTextSize = 12;
        MobileUIConfig.AppPrivacyOneFir = "《用户协议》";
        MobileUIConfig.AppPrivacyOneSec = TermManager.getInstance().getUserPolicyURL();
        MobileUIConfig.AppPrivacyTwoFir = "《隐私政策》";
        MobileUIConfig.AppPrivacyTwoSec = TermManager.getInstance().getPrivacyPolicyURL();
        MobileUIConfig.setPrivacyState = false;
        MobileUIConfig.PrivacyMargin = 10;
        MobileUIConfig.DialogWidth = 300;
        MobileUIConfig.DialogHeight = 366;
        MobileUIConfig.NavTextColor = 0xFF43C9C9;
        MobileUIConfig.setWebNavColor = 0xFF000000;
        MobileUIConfig.setWebNavTextColor = 0xFFFFFFFF;
        MobileUIConfig.NumberColor = 0xFF242424;
        MobileUIConfig.LogBtnTextColor = 0xFFFFFFFF;
        MobileUIConfig.LogBtnBackgroundPath = "chn_blue";
        MobileUIConfig.AppPrivacyColorSec = 0xFF43C9C9;
        MobileUIConfig.LogBtnText = "本机号码一键登录";
        MobileUIConfig.isHiddenNav = true;
        MobileUIConfig.dialogBgPath = "uicore_popup_bg_shape_white_10";
        MobileUIConfig.AuthRegisterXmlConfig = R.layout.chn_onekey_view;

        // Cleared first so listeners registered by an earlier call do not stay mapped to the same
        // view ids.
        MobileUIConfig.AuthRegisterXmlConfigMap.clear();
        // Each listener acts on a click when called with a null view and configures the view when
        // given one. This first one switches to the SMS-code screen.
        MobileUIConfig.AuthRegisterXmlConfigMap.put(R.id.tv0, new HashMap<String, MobileUIConfig.XmlConfigListener>() {{
            put("close", new MobileUIConfig.XmlConfigListener() {
                @Override
                public void onSuccess(View view) {
                    if (view == null) {
                        BranelinSDKEvents.logCustomEvent("click_other_login", new HashMap<String, String>() {{
                            put("type", "MOBILE_ONE_KEY");
                        }});
                        showLoginPhoneAuthUI();
                    }
                }
            });
        }});
        // When tapped, the banner arrow opens the TapTap screen. When configured, it is visible
        // only if taptapEnable holds.
        MobileUIConfig.AuthRegisterXmlConfigMap.put(R.id.chn_banner_imageView0, new HashMap<String, MobileUIConfig.XmlConfigListener>() {{
            put("close", new MobileUIConfig.XmlConfigListener() {
                @Override
                public void onSuccess(View view) {
                    if (view == null) {
                        showTapTapLoginUI();
                    } else {
                        ((ImageView) view).setVisibility(taptapEnable() ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }});
        MobileUIConfig.AuthRegisterXmlConfigMap.put(R.id.chn_banner_textView0, new HashMap<String, MobileUIConfig.XmlConfigListener>() {{
            put("", new MobileUIConfig.XmlConfigListener() {
                @Override
                public void onSuccess(View view) {
                    if (view == null) {
                        BranelinSDKCustomerManager.launchCustomer(getActivity());
                        BranelinSDKEvents.logCustomEvent("click_custom", new HashMap<String, String>() {{
                            put("from", "mobileatauth");
                        }});
                    }
                }
            });
        }});
        // Loads the online banner image, or the built-in address when that is blank, into the
        // one-key screen's banner.
        MobileUIConfig.AuthRegisterXmlConfigMap.put(R.id.chn_banner_urlImageView, new HashMap<String, MobileUIConfig.XmlConfigListener>() {{
            put("", new MobileUIConfig.XmlConfigListener() {
                @Override
                public void onSuccess(View view) {
                    if (view != null) {
                        UrlImageView chn_login_phone_authcode_urlImageView = (UrlImageView) view;
                        if (!StringUtil.isBlank(backgroundImage)) {
                            chn_login_phone_authcode_urlImageView.setImageURL(backgroundImage);
                        } else {
                            chn_login_phone_authcode_urlImageView.setImageURL("https://cdn.example/image/chn_banner.webp");
                        }
                    }
                }
            });
        }});
        addLoadingView(getActivity());
        // Phone and code are null because the number comes from the one-key flow itself.
        LoginWithMobileRequest loginWithMobileRequest = new LoginWithMobileRequest(null, null, false, true);
        loginWithMobileRequest.setCreateAccount(true);
        loginWithMobileRequest.setUserVerify(ActiveCodeManager.getInstance().isNeedUserVerify());
        BranelinSDKLoginManager.getInstance().loginWithMobile(getActivity(), loginWithMobileRequest, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                removeLoadingView(getActivity());
                BranelinSDKAccessToken accessToken = branelinSDKLoginResult.getAccessToken();
                // Same two-step verification as the code screen. Without verification the first
                // response is the login; with it, the verify result feeds a second,
                // account-creating request.
                if (!ActiveCodeManager.getInstance().isNeedUserVerify()) {
                    loginSucc(accessToken, BranelinSDKAccountType.Mobile);
                } else {
                    String authCode = accessToken.getUserVerifyResult().getAuthCode();
                    String phoneNum = accessToken.getUserVerifyResult().getPhoneNum();
                    checkEnterActiveCode(accessToken, new UIDismissListener<String>() {
                        @Override
                        public void onDismiss(String s) {
                            addLoadingView(getActivity());
                            LoginWithMobileRequest loginWithMobileRequest = new LoginWithMobileRequest(phoneNum, null, false, true);
                            loginWithMobileRequest.setAuthCode(authCode);
                            loginWithMobileRequest.setActiveCode(s);
                            loginWithMobileRequest.setCreateAccount(true);
                            BranelinSDKLoginManager.getInstance().loginWithMobile(getActivity(), loginWithMobileRequest, new BranelinSDKCallback<BranelinSDKLoginResult>() {
                                @Override
                                public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                                    removeLoadingView(getActivity());
                                    BranelinSDKAccessToken accessToken = branelinSDKLoginResult.getAccessToken();
                                    if (accessToken.isNew_account() && accessToken.getShowActiveOK() == 1) {
                                        new ActiveCodeVerifySuccessPopup(getActivity(), new BasePopup.OnDismissListener() {
                                            @Override
                                            public void onDismiss() {
                                                loginSucc(accessToken, BranelinSDKAccountType.Mobile);
                                            }
                                        }).show();
                                    } else {
                                        loginSucc(accessToken, BranelinSDKAccountType.Mobile);
                                    }
                                }

                                @Override
                                public void failure(BranelinSDKError branelinSDKError) {
                                    removeLoadingView(getActivity());
                                    // In the second request, code 100010 offers a retry of the
                                    // whole one-key flow and any other failure falls back to the
                                    // SMS-code screen.
                                    if (branelinSDKError.getClientCode() == 100010) {
                                        showPopView("网络不佳，请重试", "重试", new UIDismissListener() {
                                            @Override
                                            public void onDismiss(Object o) {
                                                showOneKeyLogin(from);
                                            }
                                        });
                                    } else {
                                        showLoginPhoneAuthUI();
                                    }
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                removeLoadingView(getActivity());
                // Client code 101018 ends the flow with no screen shown and no fallback.
                if (branelinSDKError.getClientCode() == 101018) {
                    return;
                }
                if (branelinSDKError.getClientCode() == 100010) {
                    showPopView("网络不佳，请重试", "重试", new UIDismissListener() {
                        @Override
                        public void onDismiss(Object o) {
                            showOneKeyLogin(from);
                        }
                    });
                } else {
                    if ("taptap".equals(from)) {
                        if (taptapEnable()) {
                            showTapTapLoginUI();
                        } else {
                            showLoginPhoneAuthUI();
                        }
                    } else {
                        showLoginPhoneAuthUI();
                    }
                }
            }
        });
        // Logged when the request is sent, before any result arrives.
        BranelinSDKEvents.logCustomEvent("show_mobileOneKey_login", null);
    }

    /**
     * Converts the SDK token into the UI token for the given account type. Only when a listener is
     * set does it show a toast, send LoginSuccess with the token as JSON, and show the uid tag;
     * without a listener nothing visible happens. Callers remove their own screens.
     */
    public void loginSucc(BranelinSDKAccessToken accessToken, BranelinSDKAccountType accountType) {
        BranelinSDKUILoginAccessToken branelinSDKUILoginAccessToken = BranelinSDKUILoginAccessToken.sdkInfo2AccessToke(accessToken, accountType, getActivity());
        if (baseView.uiListener != null) {
            showToastViewWithView("登录成功");
            baseView.uiListener.onCallBack(UIListener.CallBackType.LoginSuccess, BranelinSDKUILoginAccessToken.info2Json(branelinSDKUILoginAccessToken));
            baseView.showUidTagView();
        }
    }

    /**
     * Fills the phone field from the saved history and wires the drop-down. When the adapter
     * reports a deleted entry, the "history_account" preference is rewritten from list without
     * that name.
     */
    public void showHistoryAccount(final EditText et0, final ImageView iv0, final ListView listView, final List<Item> list) {
        // 使用自定义的适配器(ItemAdapter)来适配我们的数据
        final ItemAdapter adapter = new ItemAdapter(getActivity(), R.layout.uicore_adapter_listview,
                list, new ItemAdapter.ImageOnclickListener() {
            @Override
            public void clickNotify(String str) {
                // If the deleted name is the one in the field, the field is cleared too.
                if (str.equals(et0.getText().toString().trim())) {
                    et0.setText("");
                }

                // The array is built from list as passed in and compared by account_name, so every
                // entry with the deleted name is left out.
                JSONArray jsonArray = new JSONArray();
                for (Item item : list) {
                    JSONObject jsonObject = new JSONObject();
                    if (!item.getAccount_name().equals(str)) {
                        try {
                            jsonObject.put("account_name", item.getAccount_name());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            jsonArray.put(jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // When no entries remain, the key is removed rather than stored as an empty array.
                if (jsonArray.length() == 0) {
                    PreferencesUtil.removeKey(getActivity(), "history_account");
                } else {
                    PreferencesUtil.putString(getActivity(), "history_account", jsonArray.toString());
                }
            }
        });
        listView.setAdapter(adapter);
        // listview的事件监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long arg3) {
                // Picking an entry fills the field and closes the drop-down, resetting the arrow
                // and its tag to the down state.
                et0.setText(list.get(index).getAccount_name());
                listView.setVisibility(View.GONE);
                iv0.setImageResource(R.drawable.input_down);
                iv0.setTag(R.drawable.input_down);
            }
        });

        if (list.size() > 0) {
            et0.setText(list.get(0).getAccount_name());
        }

        // 设置当前的布局的下拉箭头图片一开始是朝下的，并标注
        iv0.setImageResource(R.drawable.input_down);
        // The tag records which arrow image is shown, and the click handler below switches on it,
        // so image and tag must always be set together.
        iv0.setTag(R.drawable.input_down);

        // 设置该下拉箭头的监听,有listview和没有listview的样式改变
        iv0.setOnClickListener(v -> {
            // 得到当前图片上的标签判断是向上的还是向下的
            int object = (int) iv0.getTag();
            if (object == R.drawable.input_down) { // 当前是朝下的，但是未显示列表项
                LogUtil.i("ui", "imageView getTag:" + "input_down");
                iv0.setImageResource(R.drawable.input_up);
                iv0.setTag(R.drawable.input_up);
                listView.setVisibility(View.VISIBLE);
            } else if (object == R.drawable.input_up) { // 当前是朝上的，切换为朝下并隐藏列表项
                LogUtil.i("ui", "imageView getTag:" + "input_up");
                iv0.setImageResource(R.drawable.input_down);
                iv0.setTag(R.drawable.input_down);
                listView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Phone rebinding form. It reads the old number from the current token's linked mobile
     * account, sends codes to the old and new numbers, and submits both codes with an ID card
     * number. Success clears the login and reports Logout, so the user must log in again.
     */
    public void showChangeBindPhoneUI() {
        BranelinSDKAccessToken currentAccessToken = BranelinSDKAccessToken.currentAccessToken();
        // Assumes a current access token exists.
        BranelinSDKThirdPartyAccount accountWithType = currentAccessToken.getLinkedAccount().getAccountWithType(BranelinSDKAccountType.Mobile);
        String resultOldPhone = "";
        if (accountWithType != null) {
            resultOldPhone = accountWithType.getId();
        }
        View viewChangeBindPhone = View.inflate(getActivity(), R.layout.chn_change_bind_phone, null);
        EditText editOldPhone = viewChangeBindPhone.findViewById(R.id.edit_old_phone);
        EditText editOldVerifyCode = viewChangeBindPhone.findViewById(R.id.edit_old_verify_code);
        EditText editIdCard = viewChangeBindPhone.findViewById(R.id.edit_id_card);
        final EditText editNewPhone = viewChangeBindPhone.findViewById(R.id.edit_new_phone);
        EditText editNewVerifyCode = viewChangeBindPhone.findViewById(R.id.edit_new_verify_code);
        Button btnSendOldCode = viewChangeBindPhone.findViewById(R.id.btn_send_old_code);
        Button btnSendNewCode = viewChangeBindPhone.findViewById(R.id.btn_send_new_code);
        Button btnChangeBindNow = viewChangeBindPhone.findViewById(R.id.btn_change_bind_now);

        editOldPhone.setEnabled(false);
        // The old number is shown as its first three digits, four stars and everything from the
        // eighth character on.
        editOldPhone.setText(resultOldPhone.substring(0, 3) + "****" + resultOldPhone.substring(7));

        showTitleView(viewChangeBindPhone, "手机换绑", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoginOtherUI(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAccountCenterUI();
                    }
                }, true);
            }
        });

        final String finalResultOldPhone = resultOldPhone;
        btnSendOldCode.setOnClickListener(new OnThrottleClickListener() {
            @Override
            protected void onThrottleClick(View view) {
                // Sends to the stored old number without validation, since it comes from the
                // linked account rather than from input.
                BranelinSDKLoginManager.getInstance().fetchMobileAuthCode(getActivity(), finalResultOldPhone, new BranelinSDKCallback<String>() {
                    @Override
                    public void success(String s) {
                        removeLoadingView(getActivity());
                        showToastViewWithView(getActivity().getString(R.string.uicore_authcode_send_succ));
                        ViewUtil.countTimer(getActivity(), btnSendOldCode, "重新发送", 0x7FBC8967, 0xFFBC8967, 60).start();
                    }

                    @Override
                    public void failure(BranelinSDKError branelinSDKError) {
                        removeLoadingView(getActivity());
                    }
                });
            }
        });
        btnSendNewCode.setOnClickListener(new OnThrottleClickListener() {
            @Override
            protected void onThrottleClick(View view) {
                String resultNewPhone = editNewPhone.getText().toString().trim();
                if (TextUtils.isEmpty(resultNewPhone)) {
                    showToastViewWithView("请输入新手机号");
                    return;
                }
                if (!Pattern.matches("^1(3[0-9]|4[0,1,4-9]|5[0-3,5-9]|6[2,5,6,7]|7[0-8]|8[0-9]|9[0-3,5-9])\\d{8}$", resultNewPhone)) { // 手机号
                    showToastViewWithView("请输入正确的手机号");
                    return;
                }
                // The new number must differ from the old one; submit repeats this check.
                if (finalResultOldPhone.equals(resultNewPhone)) {
                    showToastViewWithView("新旧手机号不能相同");
                    return;
                }
                BranelinSDKLoginManager.getInstance().fetchMobileAuthCode(getActivity(), resultNewPhone, new BranelinSDKCallback<String>() {
                    @Override
                    public void success(final String s) {
                        removeLoadingView(getActivity());
                        showToastViewWithView(getActivity().getString(R.string.uicore_authcode_send_succ));
                        ViewUtil.countTimer(getActivity(), btnSendNewCode, "重新发送", 0x7FBC8967, 0xFFBC8967, 60).start();
                    }

                    @Override
                    public void failure(BranelinSDKError branelinSDKError) {
                        removeLoadingView(getActivity());
                    }
                });
            }
        });

        // Submit checks, in order: new phone present and valid, different from the old one, both
        // codes present, ID card present and valid. The first failure shows a toast and stops.
        btnChangeBindNow.setOnClickListener(new OnThrottleClickListener() {
            @Override
            protected void onThrottleClick(View view) {
                String oldVerifyCode = editOldVerifyCode.getText().toString().trim();
                String userIdCard = editIdCard.getText().toString().trim();
                String resultNewPhone = editNewPhone.getText().toString().trim();
                String newVerifyCode = editNewVerifyCode.getText().toString().trim();

                if (TextUtils.isEmpty(resultNewPhone)) {
                    showToastViewWithView("请输入新手机号");
                    return;
                }

                if (!Pattern.matches("^1(3[0-9]|4[0,1,4-9]|5[0-3,5-9]|6[2,5,6,7]|7[0-8]|8[0-9]|9[0-3,5-9])\\d{8}$", resultNewPhone)) { // 手机号
                    showToastViewWithView("请输入正确的手机号");
                    return;
                }

                if (finalResultOldPhone.equals(resultNewPhone)) {
                    showToastViewWithView("新旧手机号不能相同");
                    return;
                }

                if (TextUtils.isEmpty(oldVerifyCode) || TextUtils.isEmpty(newVerifyCode)) {
                    showToastViewWithView("请输入验证码");
                    return;
                }

                if (TextUtils.isEmpty(userIdCard)) {
                    showToastViewWithView("请输入身份证号");
                    return;
                }

                // The ID card must be 18 characters: a non-zero digit and five digits, a year
                // starting 18, 19, 20 or 3 plus a digit, two more year digits, a month 01 to 12, a
                // day, three digits, and a final digit or X. Upper-casing first lets a lower-case
                // x pass.
                if (!userIdCard.toUpperCase().matches("^[1-9]\\d{5}(18|19|20|(3\\d))\\d{2}((0[1-9])|(1[0-2]))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$")) {
                    baseView.showToastViewWithView("请输入正确的身份证号");
                    return;
                }
                addLoadingView(getActivity());
                // The request carries the activity, both codes, both numbers and the ID card
                // number, in this constructor order.
                ChangeBindPhoneInfo changeBindPhoneInfo = new ChangeBindPhoneInfo(getActivity(), oldVerifyCode, newVerifyCode, finalResultOldPhone, resultNewPhone, userIdCard);
                BranelinSDKLoginManager.getInstance().changeBindPhone(changeBindPhoneInfo, new BranelinCoreCallback<String>() {
                    @Override
                    public void success(String s) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("account_type", "MOBILE");
                        BranelinSDKEvents.logCustomEvent("sdk_change_link_succ", map);
                        removeLoadingView(getActivity());
                        removeView(viewChangeBindPhone);
                        showToastViewWithView("换绑成功");
                        // The stored login is cleared before Logout is reported, so the flow ends
                        // with no saved session.
                        BranelinSDKLoginManager.getInstance().clearLoginInfo(getActivity());
                        if (baseView.uiListener != null) {
                            baseView.uiListener.onCallBack(UIListener.CallBackType.Logout, "");
                        }
                    }

                    @Override
                    public void failure(BranelinCoreError branelinCoreError) {
                        removeLoadingView(getActivity());
                        // A null error shows a generic network toast. Otherwise the failure is
                        // logged, and only server-domain errors show their message to the user.
                        if (branelinCoreError != null) {
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("account_type", "MOBILE");
                            map.put("errorCode", branelinCoreError.getDomainCode());
                            map.put("errorMsg", branelinCoreError.getDomainMessage());
                            BranelinSDKEvents.logCustomEvent("sdk_change_link_failed", map);
                            if (branelinCoreError.getErrorDomain().equals("BranelinErrorDomainServer")) {
                                showToastViewWithView(branelinCoreError.getDomainMessage());
                            }
                        } else {
                            showToastViewWithView("换绑失败，请检查网络");
                        }
                    }
                });


            }
        });


        addView(viewChangeBindPhone);

    }

    /**
     * Reads enable_change_bind_mobile from the mainland online parameters. Missing parameters, or
     * any value other than 1, mean disabled.
     */
    private boolean isEnableChangeBindPhone() {
        JSONObject cnSDKParamObject = OnlineParams.getInstance().getCnSDKParamObject();
        boolean ret = false;
        if (cnSDKParamObject == null) {
            return ret;
        }
        int enable_change_bind_mobile = cnSDKParamObject.optInt("enable_change_bind_mobile", 0);
        ret = enable_change_bind_mobile == 1 ? true : false;
        return ret;
    }

    /**
     * Same rule for enable_delete_account: only the value 1 shows the delete link.
     */
    private boolean isEnableDeleteAccount() {
        JSONObject cnSDKParamObject = OnlineParams.getInstance().getCnSDKParamObject();
        boolean ret = false;
        if (cnSDKParamObject == null) {
            return ret;
        }
        int enable_delete_account = cnSDKParamObject.optInt("enable_delete_account", 0);
        ret = enable_delete_account == 1 ? true : false;
        return ret;
    }

    /**
     * Closes the center, clears the stored login info and then reports Logout, if a listener is
     * set.
     */
    public void notifyDeleteAccountSuccess() {
        removeView(chn_account_center);
        BranelinSDKLoginManager.getInstance().clearLoginInfo(getActivity());
        if (baseView.uiListener != null) {
            baseView.uiListener.onCallBack(UIListener.CallBackType.Logout, "");
        }
    }

    /**
     * Calls the listener at once with an empty string and shows nothing, so every verification
     * flow goes straight to its second, account-creating request. The token is not read.
     */
    public void checkEnterActiveCode(BranelinSDKAccessToken accessToken, UIDismissListener<String> uiDismissListener) {
        if (uiDismissListener != null) {
            uiDismissListener.onDismiss("");
        }
    }

    /**
     * Empty hook called by the unread callback after customerUnread is updated; a subclass can
     * override it to react to the new state.
     */
    public void notifyCustomerUnReadStateChange(boolean has) {

    }
}
