/*
 * Play Store implementation of the shared pay-manager contract, created lazily through the
 * Instance holder class. Init and subscription restore each build a GoogleNativePaymentV2 bound to
 * the given Activity, and each releases it from its UI exit callback. Leaving the one-time-product
 * payment leads straight into restoring subscriptions. Purchases themselves are started through
 * GooglePayActivity. Pre-registration handling reads its item id from online parameters and uses
 * two stored flags so that logging and rewarding each complete at most once. Outcomes are recorded
 * as custom events and a sticky bus notice.
 */
package com.branelin.sdk.purchase.googlepay;

import android.app.Activity;
import android.content.Context;

import org.greenrobot.eventbus.EventBus;
import com.valderia.core.event_bus.SDKEventBusMsgInfo;
import com.valderia.core.func.open_params.OnlineParams;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.io.PreferencesUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.event_bus.SubSDKEventBusMsgType;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayManager extends BasePayManager {

    /**
     * Created by paymentInit and left null when Google Pay is unsupported.
     */
    private GoogleNativePaymentV2 nativePaymentInApp;
    /**
     * Created by restoreSubscription. Each call replaces the previous instance.
     */
    private GoogleNativePaymentV2 nativePaymentSubs;
    private GoogleNativePaymentV2 preRegisterPayment;
    /**
     * Included in both pre-registration events. It is null in those events if setProductInfo has
     * not been called before the listener fires.
     */
    private String productInfo;
    /**
     * Set only when a GOOGLE_PLAY entry with an item_id is found in the online parameters.
     */
    private String itemId;

    private GooglePayManager() {
    }

    public void setProductInfo(String productInfo1) {
        this.productInfo = productInfo1;
        LogUtil.d("purchase", "GooglePayManager productInfo:" + this.productInfo);
    }

    public String getItemId() {
        return itemId;
    }
    //静态内部类

    public static class Instance {
        /**
         * The holder class is initialized on the first getInstance call, giving lazy, thread-safe
         * creation without explicit locking.
         */
        static GooglePayManager instance = new GooglePayManager();
    }


    public static GooglePayManager getInstance() {
        return Instance.instance;
    }

    @Override
    public void paymentInit(Context context, OnPayResultInternalListener resultListener) {
        // Returns before anything is created. The exit callback below would otherwise dereference
        // nativePaymentInApp.
        if (!AppUtils.isSupportGooglePay()) {
            return;
        }
        PaymentAction.PaymentUIAction dismissDialogCallBack = new PaymentAction.PaymentUIAction() {
            @Override
            public void exit() {
                // Both casts require the context to be an Activity. The in-app payment is released
                // first, and then subscription restore starts with the same context and listener.
                nativePaymentInApp.onActivityDestroy((Activity) context);
                restoreSubscription(context, resultListener);
            }
        };
        nativePaymentInApp = new GoogleNativePaymentV2(null, true, dismissDialogCallBack, true, resultListener);
        nativePaymentInApp.onActivityCreate((Activity) context, null);

    }

    //启动支付页
    @Override
    public void startPay(Context context, BranelinPayInfo payInfo,
                         boolean payByProductSpecialPrice, OnPayResultInternalListener onPayResultInternalListener) {
        // Delegates the whole purchase to GooglePayActivity and passes false as its fourth
        // argument.
        GooglePayActivity.start(context, payInfo, payByProductSpecialPrice, false, onPayResultInternalListener);
    }


    @Override
    public void restoreSubscription(Context context, OnPayResultInternalListener resultListener) {
        final GoogleNativePaymentV2[] subsHolder = new GoogleNativePaymentV2[1];
        PaymentAction.PaymentUIAction dismissDialogCallBack = new PaymentAction.PaymentUIAction() {
            @Override
            public void exit() {
                subsHolder[0].onActivityDestroy((Activity) context);

            }
        };
        // Unlike paymentInit, there is no support check here. The second argument is false,
        // whereas paymentInit passes true.
        nativePaymentSubs = new GoogleNativePaymentV2(null, false, dismissDialogCallBack, true, resultListener);
        subsHolder[0] = nativePaymentSubs;
        nativePaymentSubs.onActivityCreate((Activity) context, null);
    }

    //预注册奖励
    @Override
    public void preRegisterUserReward(Activity activity, boolean rewardUser) {

        if (!AppUtils.isSupportGooglePay()) {
            return;
        }
        JSONObject sdkParamsJson = OnlineParams.getInstance().getSdkParamsJson();
        // Expects an array of objects with "store" and "item_id". The store match ignores case, so
        // {"store":"google_play","item_id":"x"} sets itemId to "x". A missing key throws
        // JSONException, which ends the whole loop.
        if (sdkParamsJson.has("store_pre_register")) {
            try {
                JSONArray store_pre_register = sdkParamsJson.getJSONArray("store_pre_register");
                for (int i = 0; i < store_pre_register.length(); i++) {
                    JSONObject store_preInfo = store_pre_register.getJSONObject(i);
                    String storeType = store_preInfo.getString("store");
                    if ("GOOGLE_PLAY".equalsIgnoreCase(storeType)) {
                        itemId = store_preInfo.getString("item_id");

                        boolean pre_register_user_log = PreferencesUtil.getBoolean(activity, "pre_register_user_log", false);
                        boolean pre_register_user_reward = PreferencesUtil.getBoolean(activity, "pre_register_user_reward", false);
                        // With rewardUser false the call only logs pre-registration. If that was
                        // already logged, it just reposts the sticky notice and stops. With
                        // rewardUser true, it stops only when the reward flag is already set.
                        if (!rewardUser) {//不发奖励 视为记录
                            if (pre_register_user_log) {
                                //已经记录过了 不需要重复记录，只发通知
                                EventBus.getDefault().postSticky(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.NOTIFY_PRE_GOOGLE_REGISTER_USER));
                                return;
                            }
                        } else {
                            if (pre_register_user_reward) {
                                //已经奖励过了 不需要奖励
                                return;
                            }

                        }


                        PaymentAction.PaymentUIAction paymentUIAction = new PaymentAction.PaymentUIAction() {
                            @Override
                            public void exit() {
                                preRegisterPayment.onActivityDestroy(activity);
                            }
                        };

                        // Only success codes 106 and 3 have effects. Any other success code, and
                        // every failure, is ignored.
                        OnPayResultInternalListener onPayResultInternalListener = new OnPayResultInternalListener() {
                            @Override
                            public void onSuccess(int code, String message) {
                                // Code 106 logs the reward event and sets the reward flag, so
                                // later calls with rewardUser true return early.
                                if (code == 106) {
                                    //奖励，
                                    BranelinSDKEvents.logCustomEvent("pre_register_user_reward", new HashMap<String, String>() {{
                                        put("store", "googleplay");
                                        put("product_info", productInfo);
                                    }});
                                    PreferencesUtil.putBoolean(activity, "pre_register_user_reward", true);
                                } else if (code == 3) {
                                    //记录
                                    BranelinSDKEvents.logCustomEvent("pre_register_user", new HashMap<String, String>() {{
                                        put("store", "googleplay");
                                        put("product_info", productInfo);
                                    }});
                                    PreferencesUtil.putBoolean(activity, "pre_register_user_log", true);
                                    EventBus.getDefault().postSticky(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.NOTIFY_PRE_GOOGLE_REGISTER_USER));
                                }
                            }

                            @Override
                            public void onFail(int code, BranelinSDKError branelinSDKError, String message) {
                            }
                        };


                        // Same in-app flag as paymentInit, with two extra arguments: true and the
                        // rewardUser mode.
                        preRegisterPayment = new GoogleNativePaymentV2(null, true, paymentUIAction, true, onPayResultInternalListener, true, rewardUser);
                        preRegisterPayment.onActivityCreate(activity, null);
                        // Only the first GOOGLE_PLAY entry is used. Later entries are never read.
                        break;
                    }

                }
            } catch (JSONException e) {
                // Any malformed entry ends processing with only this log line. No listener is
                // told.
                LogUtil.e("get store_pre_register sdk config error:" + e);
            }
        }
    }


}
