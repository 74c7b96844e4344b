/*
 * Provides the shared UI behaviour for the SDK: it tracks the foreground activity, keeps one
 * inflated loading view per activity, shows toasts and a common tip dialog on the content frame,
 * and turns SDK error objects into user-facing messages. The constructor registers
 * application-wide lifecycle callbacks. On resume they update the top activity and the
 * per-activity maps, and on destroy they clean those maps, so onDestroyed must be called to
 * unregister them. View attach and detach steps are posted to the main thread through ThreadUtil.
 * Many show methods are empty or report dismissal at once, leaving subclasses to supply real
 * screens.
 */
package com.valderia.ui;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valderia.core.listener.SDKUIDismissListener;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.ui.inner.ConfigurationChangeReceiver;
import com.valderia.ui.inner.OnThrottleClickListener;
import com.valderia.ui.listener.AccentCenterViewListener;
import com.valderia.ui.listener.UICommonListener;
import com.valderia.ui.listener.UIDismissListener;
import com.valderia.ui.listener.UIListener;
import com.valderia.ui.listener.ViewConfigurationChange;
import com.valderia.ui.uid_tag.UidTagService;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKAccountType;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.BranelinSDKThirdPartyAccount;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.event_bus.ShowPayMethodListUIInfo;
import com.branelin.sdk.event_bus.ShowPaymentGuidUIInfo;
import com.branelin.sdk.listener.OnCommonListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses override the empty show methods. The base versions that receive a dismiss listener
 * invoke it immediately, so a caller's dismiss flow continues even when no UI is shown.
 */
public abstract class BaseView {
    /**
     * 是否是中国版本
     */
    public boolean releaseChannelInland;
    /**
     * 应用顶部activity
     */
    private Activity topActivity;
    /**
     * getActivity returns whatever this reference holds, so the methods that build or attach views
     * work against this activity, not against the resumed topActivity.
     */
    public WeakReference<Activity> instanceActivityWeakRef;
    /**
     * Holds one broadcast receiver per activity. configurationChange records it, and
     * onActivityDestroyed unregisters it and drops the entry when that activity dies.
     */
    private Map<Activity, ConfigurationChangeReceiver> configurationChangeReceiverMap = new HashMap<>();
    /**
     * setLoadingView fills this lazily with one core_holo_bar view per activity key, and its
     * containsKey check prevents a second inflation for the same key. onActivityDestroyed removes
     * entries.
     */
    public Map<Activity, View> loadingViewMap = new HashMap<>();
    /**
     * Kept so that onDestroyed can unregister the same callback instance that was registered with
     * the Application.
     */
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks;

    /**
     * Receives the Logout, AddictionNormal and GuidAgree callbacks. It may be null and onDestroyed
     * clears it, so every use checks it first.
     */
    public UIListener uiListener;

    /**
     * The base version shows nothing and reports dismissal at once with a null result.
     */
    public void showLoginNotice(SDKUIDismissListener dismissListener){
        if(dismissListener!=null){
            dismissListener.onDismiss(null);
        }
    }

    /**
     * 获取顶部Activity
     *
     * @return 顶部Activity
     */
    public Activity getTopActivity() {
        // Replaced on every activity resume, so this can differ from getActivity(), which reads
        // instanceActivityWeakRef.
        return this.topActivity;
    }

    public Activity getActivity() {
        // Returns null once the referenced activity has been garbage-collected.
        return instanceActivityWeakRef.get();
    }

    public FrameLayout getRootView() {
        // The android.R.id.content frame is where addView attaches tip dialogs and loading views.
        return getActivity().findViewById(android.R.id.content);
    }


    /**
     * The weak reference is set first, and setLoadingView inflates with the activity passed to
     * it. The callback is registered last, on the Application, so it observes
     * every activity of the app and not just this one.
     */
    public BaseView(Activity activity) {
        releaseChannelInland = AppUtils.isCNGame(activity);
        this.topActivity = activity;
        instanceActivityWeakRef = new WeakReference<>(activity);
        setLoadingView(activity);
        activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                LogUtil.i("ui", "onActivityResumed activity is:" + activity);
                // Each resumed activity becomes the top activity and gets a loading view if it
                // lacks one. Repeated resumes reuse the cached view.
                topActivity = activity;
                setLoadingView(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Unregisters the receiver that configurationChange registered for this activity
                // before dropping it. It then drops the loading-view entry so neither map keeps
                // the destroyed activity as a key.
                ConfigurationChangeReceiver configurationChangeReceiver
                        = configurationChangeReceiverMap.get(activity);
                if (configurationChangeReceiver != null) {
                    activity.unregisterReceiver(configurationChangeReceiver);
                    configurationChangeReceiverMap.remove(activity);
                }
                View loadingView = loadingViewMap.get(activity);
                if (loadingView != null) {
                    loadingViewMap.remove(activity);
                }
            }

            // The remaining callbacks are required by the interface and do nothing.
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }
        };
        // Because it is registered on the Application, the callback stays active after this
        // activity finishes, until onDestroyed unregisters it.
        activity.getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    /**
     * Empty hook for subclasses; the base class shows nothing.
     */
    public void showLoginView() {}


    public void setUIListener(UIListener uiListener) {
        this.uiListener = uiListener;
    }

    public void showLoggedConfigView() {}

    public void logoutFinishUI() {}

    /**
     * Inflates at most once per activity key. A second call with the same activity keeps the
     * existing view instead of replacing it.
     */
    public void setLoadingView(Activity activity) {
        if (!loadingViewMap.containsKey(activity)) {
            View loadingView = View.inflate(activity, R.layout.core_holo_bar, null);
            loadingViewMap.put(activity, loadingView);
        }
    }

    public void addLoadingView(Activity activity) {
        // If no view was cached for this activity the lookup yields null, and addView returns
        // without doing anything.
        addView(loadingViewMap.get(activity));
    }

    public void removeLoadingView(Activity activity) {
        // Uses the same lookup as addLoadingView, so a missing entry makes removeView a no-op.
        removeView(loadingViewMap.get(activity));
    }

    public void showToastViewWithView(final String tip) {
        // Callable from any thread, because the whole toast build is posted to the main thread.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The language is switched to the SDK's target language before inflating, so the
                // layout's resource text comes out in that language.
                AppUtils.switchLanguage(getActivity(), BranelinSDKCore.getInstance().getTargetLanguage());
                View popView = View.inflate(getActivity(), R.layout.uicore_toast_view, null);
                TextView textView = popView.findViewById(R.id.text);
                textView.setText(tip);
                // Uses the application context with a custom centred view and long duration.
                Toast toast = new Toast(getActivity().getApplicationContext());
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(popView);
                toast.show();
            }
        });
    }

    public void showBindEmailUI() {}

    public void showYueNanOnlineView(String lineName) {}

    public void showAccountCenter() {}

    public void notifyDeleteAccountSuccess() {}

    public void showPopView(String tipString, String confirm, final UIDismissListener listener) {
        // Builds the common tip dialog and picks the button behaviour by comparing tipString with
        // localized resource strings, so callers must pass exactly those strings to get the
        // special cases. Every confirm path detaches the dialog and then calls
        // listener.onDismiss(null) if a listener was given.
        View commonTipView = View.inflate(getActivity(), R.layout.uicore_view_common_tip, null);
        TextView textView = commonTipView.findViewById(R.id.tv_tip_content);
        LinearLayout linearLayout = commonTipView.findViewById(R.id.uvct_ll0);
        TextView uidTextView = commonTipView.findViewById(R.id.uvct_tv0);
        ImageView imageView = commonTipView.findViewById(R.id.uvct_iv0);
        Button btnConfirm = commonTipView.findViewById(R.id.btn_confirm);
        textView.setText(tipString);
        btnConfirm.setText(confirm);
        // The id row is hidden by default and is shown only for the blocked-account message.
        linearLayout.setVisibility(View.GONE);
        if (getActivity().getString(R.string.uicore_Your_account_has_been_blocked).equals(tipString)) {
            // Double-brace initialization creates an anonymous HashMap subclass that holds the
            // single type entry logged with show_black_tips.
            Map<String, Object> event = new HashMap<String, Object>() {
                {
                    put("type", "blacklist");
                }
            };
            BranelinSDKEvents.logCustomEvent("show_black_tips", event);
            linearLayout.setVisibility(View.VISIBLE);
            uidTextView.setText(Puid.getPuid(getActivity()));
            imageView.setOnClickListener(new OnThrottleClickListener() {
                @Override
                protected void onThrottleClick(View v) {
                    // Copies the Puid.getPuid value to the clipboard as plain text and confirms
                    // with a toast. Clicks arrive through OnThrottleClickListener's
                    // onThrottleClick.
                    ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText("Label", Puid.getPuid(getActivity()));
                    cm.setPrimaryClip(mClipData);
                    showToastViewWithView(getActivity().getString(R.string.uicore_copy_successful));
                }
            });
            btnConfirm.setOnClickListener((View v) -> {
                removeView(commonTipView);
                if (listener != null) {
                    listener.onDismiss(null);
                }
            });
        } else {
            // The relogin message logs show_token_tips when shown and click_token_confirm when
            // confirmed. Any other text gets the plain detach-and-dismiss button.
            if (getActivity().getString(R.string.uicore_Current_login_invalid_Please_relogin).equals(tipString)) {
                BranelinSDKEvents.logCustomEvent("show_token_tips", null);
                btnConfirm.setOnClickListener((View v) -> {
                    BranelinSDKEvents.logCustomEvent("click_token_confirm", null);
                    removeView(commonTipView);
                    if (listener != null) {
                        listener.onDismiss(null);
                    }
                });
            } else {
                btnConfirm.setOnClickListener((View v) -> {
                    removeView(commonTipView);
                    if (listener != null) {
                        listener.onDismiss(null);
                    }
                });
            }
        }


        // Attached only after all listeners are wired. addView detaches the dialog first and posts
        // the attach to the main thread.
        addView(commonTipView);
    }

    public void loginPopView() {}

    public void addView(View view) {
        // Null is ignored.
        if (view == null) {
            return;
        }
        // ViewGroup.addView throws if the view already has a parent, so the view is detached
        // first. Both steps are queued through ThreadUtil.runOnMainThread, the removal before the
        // attach.
        removeView(view);
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                getRootView().addView(view);
            }
        });
    }

    public void removeView(View view) {
        // Null is ignored.
        if (view == null) {
            return;
        }
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Detaches the view from whatever parent it currently has, not only the root
                // frame. A view without a parent is left alone, so repeated calls are harmless.
                if (view.getParent() != null) {
                    ((ViewGroup) (view.getParent())).removeView(view);
                }
            }
        });
    }

    public void configurationChange(final ViewConfigurationChange callback) {
        // Calls landscape() or portrait() right away, based on the current orientation. A null
        // callback is allowed, in which case only the receiver registration takes effect.
        boolean island = getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        if (island) {
            if (callback != null) {
                callback.landscape();
            }
        } else {
            if (callback != null) {
                callback.portrait();
            }
        }

        ConfigurationChangeReceiver configurationChangeReceiver = new ConfigurationChangeReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (callback != null) {
                        callback.landscape();
                    }
                } else {
                    if (callback != null) {
                        callback.portrait();
                    }
                }
            }
        };
        // Registers on getActivity() with ConfigurationChangeReceiver.getInterFilter(). The map
        // entry lets onActivityDestroyed unregister this receiver later.
        ConfigurationChangeReceiver previousReceiver = configurationChangeReceiverMap.get(getActivity());
        if (previousReceiver != null) {
            getActivity().unregisterReceiver(previousReceiver);
        }
        getActivity().
                registerReceiver(configurationChangeReceiver, ConfigurationChangeReceiver.getInterFilter());
        configurationChangeReceiverMap.put(getActivity(), configurationChangeReceiver);
    }

    public void showSDKErrorToast(BranelinSDKError error) {
        // Switches to the target language first so resource strings come out localized.
        // Client-domain errors are matched on getClientCode() and server-domain errors on
        // getDomainCode(); an error in any other domain shows nothing.
        AppUtils.switchLanguage(getActivity(), BranelinSDKCore.getInstance().getTargetLanguage());
        LogUtil.e("ui", "branelin sdk error:" + error);
        if ("SDKErrorDomainSDKClient".equals(error.getErrorDomain())) {
            switch (error.getClientCode()) {
                // This client code shows no toast.
                case 101018:
                    break;
                case 10022:
                    showToastViewWithView(getActivity().getString(R.string.uicore_sdkinit_error));
                    break;
                case 100004:
                    showToastViewWithView(getActivity().getString(R.string.uicore_no_login));
                    break;
                case 100010:
                    showToastViewWithView(getActivity().getString(R.string.uicore_net_error));
                    break;
                case 100001:
                // Both codes share the operation-cancelled message.
                case 101016:
                    showToastViewWithView(getActivity().getString(R.string.uicore_operate_cancel));
                    break;
                // All codes in this group lead to the one-tap login fallback message. The inner
                // switch adds a bracketed reason for 101004, 101005 and 101008 and uses the plain
                // message for the rest. These are literal Chinese strings, so the language switch
                // does not affect them.
                case 100000:
                case 101001:
                case 101002:
                case 101003:
                case 101004:
                case 101005:
                case 101006:
                case 101007:
                case 101008:
                case 101009:
                case 101010:
                case 101011:
                case 101012:
                case 101013:
                case 101014:
                case 101015:
                    // 一键登录不可用，提示已切换登录方式
                    switch (error.getClientCode()) {
                        case 101004:
                            showToastViewWithView("一键登录无法使用，已为您切换登录方式(未检测到SIM卡)");
                            break;
                        case 101005:
                            showToastViewWithView("一键登录无法使用，已为您切换登录方式(蜂窝网络未开启或不稳定)");
                            break;
                        case 101008:
                            showToastViewWithView("一键登录无法使用，已为您切换登录方式(预取号失败)");
                            break;
                        default:
                            showToastViewWithView("一键登录无法使用，已为您切换登录方式");
                            break;
                    }
                    break;
                default:
                    // Unlisted client codes fall back to the error's own client message.
                    showToastViewWithView(error.getClientMessage());
                    break;
            }

        } else if ("SDKErrorDomainSDKServer".equals(error.getErrorDomain())) {
            switch (error.getDomainCode()) {
                case 5203:
                    showToastViewWithView(getActivity().getString(R.string
                            .uicore_this_email_has_register_before_please_log_in));
                    break;
                case 5230:
                    showToastViewWithView(getActivity().getString(R.string.the_maximum_number_of_verifications_today_has_been_reached));
                    break;
                case 5231:
                    showToastViewWithView(getActivity().getString(R.string .the_number_is_invalid));
                    break;
                case 1021:
                    // The localized email-format text replaces the server message only when it
                    // contains "email is invalid". Otherwise the raw domain message is shown.
                    if (error.getDomainMessage() != null && error.getDomainMessage().contains("email is invalid")) {
                        showToastViewWithView(getActivity().getString(R.string.uicore_email_regex));
                    } else {
                        showToastViewWithView(error.getDomainMessage());
                    }
                    break;
                case 5008:
                    // Like the other literal strings here, this message is not localized.
                    showToastViewWithView("该存档绑定次数已超过上限，如需帮助，请联系客服。");
                    break;
                case 5030:
                    showToastViewWithView(getActivity().getString(R.string.uicore_oper_error));
                    break;
                case 5029:
                    showToastViewWithView(getActivity().getString(R.string.uicore_phone_informot));
                    break;
                case 5003:
                    showToastViewWithView(getActivity().getString(R.string.uicore_no_register));
                    break;

                case 5004:
                // Codes that share a case share one message.
                case 2002:
                    showToastViewWithView(getActivity().getString(R.string.uicore_has_link));
                    break;
                case 5214:
                case 5220:
                    showToastViewWithView(getActivity().getString(R.string.uicore_active_code_expire_date));
                    break;
                case 5212:
                case 5218:
                    showToastViewWithView(getActivity().getString(R.string.uicore_active_code_not_enabled));
                    break;
                case 5213:
                case 5219:
                    showToastViewWithView(getActivity().getString(R.string.uicore_active_code_over_limit));
                    break;
                case 5215:
                    showToastViewWithView(getActivity().getString(R.string.uicore_active_code_not_match));
                    break;
                case 5216:
                case 5210:
                case 5019:
                    showToastViewWithView(getActivity().getString(R.string.uicore_active_code_error));
                    break;
                case 5217:
                case 5211:
                    showToastViewWithView(getActivity().getString(R.string.uicore_active_code_not_use));
                    break;
                case 5202:
                case 5007:
                    showToastViewWithView(getActivity().getString(R.string.uicore_black_user_login));
                    break;
                case 5221:
                    showToastViewWithView(getActivity().getString(R.string.uicore_Epoint_balance_is_insufficient));
                    break;
                case 1019:
                case 2006:
                case 5001:
                    // These cases return instead of break; nothing follows the outer switch, so
                    // the effect is the same. DUP_LOGIN_NAME gets the account-exists text, and any
                    // other message gets the verification-code error text.
                    String domainMessage = error.getDomainMessage();
                    switch (domainMessage == null ? "" : domainMessage) {
                        case "DUP_LOGIN_NAME":
                            showToastViewWithView(getActivity().getString(R.string.uicore_account_already_exists));
                            return;
                        default:
                            showToastViewWithView(getActivity().getString(R.string.uicore_yan_zheng_ma_cuo_wu));
                            return;
                    }
                case 1003:
                case 5006:
                    // Instead of a toast, these codes show the relogin tip through showPopView,
                    // passing the exact resource string that triggers its token events. Confirming
                    // clears stored login info, sets the main_login_ui_status preference to true
                    // and, if a listener is set, reports Logout.
                    showPopView(getActivity().getString(R.string.uicore_Current_login_invalid_Please_relogin), getActivity().getString(R.string.uicore_Relogin), new UIDismissListener() {
                        @Override
                        public void onDismiss(Object o) {
                            BranelinSDKLoginManager.getInstance().clearLoginInfo(getActivity());
                            PreferencesUtil.putBoolean(getActivity(), "main_login_ui_status", true);
                            if (uiListener != null) {
                                uiListener.onCallBack(UIListener.CallBackType.Logout, "");
                            }
                        }
                    });
                    break;

                case 5035:
                    showToastViewWithView(getActivity().getString(R.string.INVALID_PASSWORD_V3));
                    break;

                case 5022:
                    showToastViewWithView(getActivity().getString(R.string.uicore_auth_frequent));
                    break;
                case 5037://一键登录/绑定失败，请重新登录/绑定
                    showToastViewWithView("一键登录/绑定失败，请重新登录/绑定");
                    break;
                case 2017:
                    showToastViewWithView(getActivity().getString(R.string.uicore_common_old_password_error));
                    break;
                default:
                    // Unlisted server codes fall back to the raw domain message.
                    showToastViewWithView(error.getDomainMessage());
                    break;
            }
        }

    }

    public void SDKErrorToast(BranelinSDKError error) {
        // Alias that forwards unchanged to showSDKErrorToast.
        showSDKErrorToast(error);
    }

    public void showFloatButtonUI() {}

    /**
     * 显示实名制界面
     */
    public void showRealNameView() {
        // The base version shows no screen and reports AddictionNormal straight to the UI
        // listener.
        if (uiListener != null) {
            uiListener.onCallBack(UIListener.CallBackType.AddictionNormal, "");
        }
    }

    public void showGuidPageView() {
        // Reports GuidAgree immediately without showing a guide page.
        if (uiListener != null) {
            uiListener.onCallBack(UIListener.CallBackType.GuidAgree, "");
        }
    }


    public void onDestroyed() {
        // Reaches the Application through the weak reference, so the activity must still be
        // reachable. It unregisters the lifecycle callback, the configuration receivers and drops
        // the UI listener; the loading-view map is left as it is.
        Activity activity = instanceActivityWeakRef.get();
        activity.getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        for (Map.Entry<Activity, ConfigurationChangeReceiver> entry : configurationChangeReceiverMap.entrySet()) {
            entry.getKey().unregisterReceiver(entry.getValue());
        }
        configurationChangeReceiverMap.clear();
        this.uiListener = null;
    }

    public static BranelinSDKThirdPartyAccount getLinkAccount(BranelinSDKAccountType type) {
        // Returns null when there is no current access token or no linked accounts.
        BranelinSDKAccessToken accessToken = BranelinSDKAccessToken.currentAccessToken();
        if (accessToken == null || accessToken.getLinkedAccount() == null)
            return null;

        List<BranelinSDKThirdPartyAccount> linked = accessToken.getLinkedAccount().getAccounts();
        BranelinSDKThirdPartyAccount branelinSDKThirdPartyAccount = null;
        if(linked==null||linked.size()==0)
            return null;
        // Scans the whole list without breaking, so the last account of the requested type wins,
        // or null is returned if none match. Example: linked types A, B, B asked for B returns the
        // third entry.
        for (BranelinSDKThirdPartyAccount account : linked) {
            if (account.getType() == type) {
                branelinSDKThirdPartyAccount = account;
            }

        }
        return branelinSDKThirdPartyAccount;
    }

    public static boolean isOnlyDevice(){
        // Starts true and turns false at the first linked account whose type name differs from
        // Device's. Accounts with a null type are skipped, and with no token or no linked-account
        // object the result stays true. Example: Device and a null-typed account give true; Device
        // and any other type give false.
        boolean tourList = true;
        BranelinSDKAccessToken accessToken = BranelinSDKAccessToken.currentAccessToken();
        if (accessToken != null && accessToken.getLinkedAccount() != null) {
            List<BranelinSDKThirdPartyAccount> linked = accessToken.getLinkedAccount().getAccounts();
            if (linked == null)
                return tourList;
            for (BranelinSDKThirdPartyAccount account : linked) {
                if (account.getType() != null) {
                    if(!account.getType().getName().equals(BranelinSDKAccountType.Device.getName())){
                        tourList = false;
                        break;
                    }
                }
            }
        }
        return tourList;
    }

    public void showBindMobileUI() {}

    /**
     * 编辑手机绑定UI
     */
    public void showBindMobileUI(OnCommonListener onCommonListener) {}

    public void showPayFinishGuidUI(ShowPaymentGuidUIInfo showPaymentGuidUIInfo) {
        // The base version shows no guide and, when the info carries a listener, reports dismissal
        // with null.
        if (showPaymentGuidUIInfo != null && showPaymentGuidUIInfo.getDismissListener() != null) {
            showPaymentGuidUIInfo.getDismissListener().onDismiss(null);
        }
    }

    /**
     * Created on the first showUidTagView call and reused afterwards, so removeUidTagView does
     * nothing before that first call.
     */
    private UidTagService mUidTagService;

    public void showUidTagView(){
        if(mUidTagService==null){
            mUidTagService=new UidTagService();
        }
        // Always shows the tag on getActivity(), not on the resumed topActivity.
        mUidTagService.showUidTagView(getActivity());
    }
    public void removeUidTagView(){
        if(mUidTagService!=null){
            mUidTagService.removeUidTagView(getActivity());
        }
    }

    /**
     * 忽略提示
     */
    public void showPayBindFacebookEmailUI(boolean needBind, SDKUIDismissListener dismissListener) {
        // Reports "cancel" rather than null, unlike the other placeholder methods.
        if (dismissListener != null) {
            dismissListener.onDismiss("cancel");
        }
    }

    /**
     * 没有实现
     */
    public void showPayMethodListUI(ShowPayMethodListUIInfo showPayMethodListUIInfo) {
        // Follows the same immediate-dismiss pattern as showPayFinishGuidUI.
        if (showPayMethodListUIInfo != null && showPayMethodListUIInfo.getDismissListener() != null) {
            showPayMethodListUIInfo.getDismissListener().onDismiss(null);
        }
    }

    public int showLayoutId(String type){
        // Picks a layout from the type key, with chn_ layouts when releaseChannelInland is true
        // and ui2_ layouts otherwise. Example: "payment_confirm" gives chn_popup_payment_confirm
        // inland and ui2_popup_payment_confirm elsewhere.
        if(releaseChannelInland==true){
            if ("payment_progress".equals(type)) {
                return R.layout.chn_payment_progress;
            } else if ("payment_confirm".equals(type)) {
                return R.layout.chn_popup_payment_confirm;
            } else if ("popup_reminder".equals(type)) {
                return R.layout.chn_popup_reminder;
            }else if ("payment_info".equals(type)) {
                return R.layout.chn_branelin_activity_payment_info;
            }

        }else {
            if ("payment_progress".equals(type)) {
                return R.layout.ui2_mobile_activity_payment_progress;
            } else if ("payment_confirm".equals(type)) {
                return R.layout.ui2_popup_payment_confirm;
            } else if ("popup_reminder".equals(type)) {
                return R.layout.ui2_popup_reminder;
            }else if ("payment_info".equals(type)) {
                return R.layout.chn_branelin_activity_payment_info;
            }
        }
        // An unknown or null type matches no branch and returns 0, so callers must treat 0 as no
        // layout.
        return 0;
    }

    /**
     * The deprecated overloads below are empty and never call their listeners.
     */
    @Deprecated
    public void showAccountCenter(AccentCenterViewListener accentCenterViewListener) {}
    @Deprecated

    public void setAccountCenterListener(AccentCenterViewListener listener) {}
    @Deprecated

    public void showLoginView(boolean isPayBind, final UICommonListener<BranelinSDKUILoginAccessToken, BranelinSDKError> listener) {}
    @Deprecated

    public void showLoginView(UICommonListener<BranelinSDKUILoginAccessToken, BranelinSDKError> listener) {}

    @Deprecated
    public void showGuidPageView(UICommonListener listener) {}

    @Deprecated

    /**
     * 显示实名制界面
     */
    public void showRealNameView(final UICommonListener<Object, Object> listener) {}
}
