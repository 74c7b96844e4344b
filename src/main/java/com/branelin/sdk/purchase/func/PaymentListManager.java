/*
 * Fetches the payment methods available for one purchase, then either picks the only method
 * automatically or asks the UI to show a list. showPaymentListUI checks connectivity first; if
 * offline, it shows a retry popup that calls it again when dismissed. It then gets the user region
 * once, caches it in deviceRegion, and passes control to cmdPurchaseGetPaymentMethods. On success
 * that request stores the order id, reports back through the caller's PaymentListAction on the
 * main thread, and either selects the single method or posts an event-bus message to display the
 * list. The singleton keeps the latest action, region and order id, so a new call replaces the
 * action that pending callbacks will use.
 */
package com.branelin.sdk.purchase.func;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.event_bus.SDKEventBusMsgInfo;
import com.valderia.core.listener.SDKUIDismissListener;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.NetworkUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.io.ReflectUtil;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.R;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentMethods;
import com.branelin.sdk.event_bus.ShowPayMethodListUIInfo;
import com.branelin.sdk.event_bus.SubSDKEventBusMsgType;
import com.branelin.sdk.listener.OnCommonListener;
import com.branelin.sdk.purchase.BranelinSDKPaymentConfig;
import com.branelin.sdk.purchase.BranelinSDKPaymentInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;
import com.branelin.sdk.purchase.BranelinSDKPaymentMethods;
import com.branelin.sdk.special_popup.BasePopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PaymentListManager {

    private PaymentListManager() {
    }

    /**
     * Uses the lazy-holder idiom: the nested Instance class is initialised on the first call only,
     * so the single instance is created once, without explicit locking.
     */
    public static PaymentListManager getInstance() {
        return Instance.instance;
    }

    /**
     * getPaymentList always fires first with the fetch outcome; onItemClick then fires directly
     * only when exactly one method is returned.
     */
    public interface PaymentListAction {

        void onItemClick(String sdkOrderId, BranelinSDKPaymentMethods branelinSDKPaymentMethods);
        void onCancel(BranelinSDKError error);
        void getPaymentList(boolean isSuccess , BranelinSDKError usError);
    }

    private static class Instance{

        static PaymentListManager instance = new PaymentListManager();

    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 10dp at density 2.75 gives
     * 27.5 + 0.5 = 28.
     */
    static int dp2px(Context context,float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    //---------------外部方法-------------------------

    public void initPaymentList(Context context) {


    }

    public void showPaymentListUI(
            final Activity activity,
            final BranelinSDKPaymentItemDetails branelinSDKPaymentItemDetails,
            final BranelinSDKPaymentInfo paymentInfo,
            final PaymentListAction action
    ) {

        // Stored in the field because the request callbacks and refreshListUI read the action from
        // there; each new call overwrites it.
        this.action = action;

        // No request is made while offline; every dismissal of the popup repeats this check with
        // the same arguments, so another popup appears until a connection exists.
        if (! NetworkUtil.isNetworkConnected(activity)) {
            String mes =activity.getResources().getString(R.string.mobile_payment_retry_title);
            String right =activity.getResources().getString(R.string.mobile_payment_retry_btn_text);
            final PaymentCommonHintPopup dialog =
                    new PaymentCommonHintPopup(activity,mes,right, new BasePopup.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            showPaymentListUI(activity,branelinSDKPaymentItemDetails,paymentInfo,action);
                        }
                    });
            dialog.show();
            return;
        }
        // This loading view is removed in both the success and failure callbacks of the
        // payment-method request.
        ReflectUtil.getBaseViewAddLoadingView(activity);
        //获取当前值
        if (TextUtils.isEmpty(deviceRegion)) {
            // The region is looked up only while the cached value is null or empty; a failed
            // lookup caches an empty string, so the next call tries again, whereas a successful
            // value is reused for the singleton's lifetime.
            BranelinSDKCore.getInstance().getUserRegion(activity, new OnCommonListener() {

                @Override
                public void onSuccess(String region) {
                    LogUtil.d("getPaymentList","获取地区为："+region);
                    deviceRegion = region;
                    cmdPurchaseGetPaymentMethods(activity, activity, branelinSDKPaymentItemDetails , paymentInfo , deviceRegion);
                }

                @Override
                public void onFailed(BranelinCoreError e) {
                    LogUtil.e("get userRegion fail:" + e.toString());
                    // A failed region lookup does not stop the purchase; the request goes ahead
                    // with an empty region.
                    deviceRegion = "";
                    cmdPurchaseGetPaymentMethods(activity, activity, branelinSDKPaymentItemDetails , paymentInfo , deviceRegion);
                }
            });
        } else {
            cmdPurchaseGetPaymentMethods(activity, activity, branelinSDKPaymentItemDetails , paymentInfo , deviceRegion);
        }

    }

    private void cmdPurchaseGetPaymentMethods(final Activity activity , final Context context , final BranelinSDKPaymentItemDetails details , final BranelinSDKPaymentInfo paymentInfo,String deviceRegion) {

        // The stored login count is sent along with the payment-method request.
        int totalLoginCount = PreferencesUtil.getInt(activity, "user_total_login_count");
        CmdPurchaseGetPaymentMethods cmdPurchaseGetPaymentMethods = new CmdPurchaseGetPaymentMethods();
        // Long.parseLong on the price and Integer.parseInt on the item type run before the request
        // starts, so the price must be a whole-number string ("499" parses, "4.99" throws
        // NumberFormatException) and neither listener method is then called.
        cmdPurchaseGetPaymentMethods.getPaymentMethods(
                new CmdPurchaseGetPaymentMethods.GetPaymentMethodsListener() {

                    @Override
                    public void onSucceed(final String sdkOrderId, final BranelinSDKPaymentConfig config) {
                        ReflectUtil.getBaseViewRemoveLoadingView(activity);
                        // Kept on the instance so refreshListUI and its dismiss listener can pass
                        // the order id to the list screen.
                        PaymentListManager.this.sdkOrderId = sdkOrderId;
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // The caller hears about success before a method is chosen or the
                                // list is shown.
                                action.getPaymentList(true,null);
                                // Exactly one method skips the list and goes straight to
                                // onItemClick; any other count, zero included, goes to
                                // refreshListUI.
                                if (config.getMethodsList().size() == 1) {
                                    //默认支付  仅一个通道直接跳出
                                    action.onItemClick(sdkOrderId,(BranelinSDKPaymentMethods) config.getMethodsList().get(0));
                                } else {
                                    //ui展示列表
                                    refreshListUI(activity,details, config.getMethodsList());
                                }

                                // Guide info is saved whichever branch ran.
                                PaymentGuideManager.getInstance().setGuideInfo(config.getGuideInfo());

                            }
                        });
                        BranelinSDKEvents.logSDKInfo("SDK_getPaymentMethodsSuc", new HashMap<String, String>() {{
                            put("gameOrderID", sdkOrderId);
                        }}, new BranelinSDKModuleInfo("sdk", "purchase"));
                    }
                    @Override
                    public void onFail(BranelinSDKError error) {

                        LogUtil.e("get payment list fail:" + error.toString());
                        ReflectUtil.getBaseViewRemoveLoadingView(activity);
                        // The failure is passed straight to the caller; nothing here retries the
                        // request.
                        action.getPaymentList(false, error);
                        BranelinSDKEvents.logSDKError("SDK_getPaymentMethodsFailed", new HashMap<String, String>() {{
                            put("itemID", paymentInfo.getItemID());
                        }}, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                    }
                },
                paymentInfo.getSdkOrderID(),
                paymentInfo.getCpOrderID(),
                paymentInfo.getItemID(),
                Long.parseLong(paymentInfo.getPrice()),
                paymentInfo.getCurrency(),
                Integer.parseInt(details.getType()),
                paymentInfo.getCharacterName(),
                paymentInfo.getCharacterID(),
                paymentInfo.getServerID(),
                paymentInfo.getServerName(),
                paymentInfo.getCpExtraData(),
                paymentInfo.getLevel(),
                totalLoginCount,
                paymentInfo.getProductId(),
                deviceRegion);
        // This start event is logged after getPaymentMethods returns and is keyed by item id,
        // while the success event is keyed by order id.
        BranelinSDKEvents.logSDKInfo("SDK_startGetPaymentMethodsNetwork", new HashMap<String, String>() {{
            put("itemID", paymentInfo.getItemID());
        }}, new BranelinSDKModuleInfo("sdk", "purchase"));
    }



    //---------------业务逻辑-------------------------

    public static boolean ACTIVITY_PAY = true;
    private PaymentListAction action;
    /**
     * Region cache shared by every call; see the lookup rule in showPaymentListUI.
     */
    private String deviceRegion;
    private String sdkOrderId;



    //---------------ui相关支付方式-------------------------

    private void refreshListUI(final Context context,final BranelinSDKPaymentItemDetails details ,
                               final List<BranelinSDKPaymentMethods> listBranelinSDKPaymentMethods){

        // The list is displayed by whatever handles SHOW_PAY_METHOD_LIST; the method list must
        // really be an ArrayList or the cast throws ClassCastException, and context is always the
        // Activity passed to showPaymentListUI.
        EventBus.getDefault().post(new SDKEventBusMsgInfo<ShowPayMethodListUIInfo>(
                SubSDKEventBusMsgType.SHOW_PAY_METHOD_LIST,new ShowPayMethodListUIInfo((Activity) context, details, sdkOrderId,  (ArrayList<BranelinSDKPaymentMethods>)listBranelinSDKPaymentMethods, action, new SDKUIDismissListener() {
                    @Override
                    public void onDismiss(String action) {
                        // The action parameter shadows the field, hence
                        // PaymentListManager.this.action; the sdkOrderId and action fields are
                        // read at dismiss time, so values from a newer call are used if one has
                        // run.
                        PaymentListActivity.refresh(context,details,sdkOrderId, (ArrayList<BranelinSDKPaymentMethods>)listBranelinSDKPaymentMethods,PaymentListManager.this.action);
                    }
                })));


    }

}
