/*
 * Static facade over the YaYaWan singleton for the qianguo distribution. It covers init, a launch
 * animation, forwarding of activity lifecycle events, login, logout, role data reporting, the exit
 * dialog and payment. Login and payment translate YaYaWan callbacks into the SDK's own callbacks,
 * errors and result codes. Payment runs in two steps: it first fetches server payment parameters
 * through CmdPurchaseGetPaymentParams, and only then opens the YaYaWan pay flow with an order
 * built from them. The only shared state is sPaymentId, written by each successful parameter fetch
 * and read when a fetch fails.
 */
package com.branelin.sdk.qianguo;

import android.app.Activity;
import android.content.Intent;

import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.config.info.BranelinCoreCallback;
import com.valderia.core.utils.LogUtil;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.login.BaseAdditionAccount;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.BranelinPayInfo;
import com.yayawan.callback.YYWAnimCallBack;
import com.yayawan.callback.YYWExitCallback;
import com.yayawan.callback.YYWPayCallBack;
import com.yayawan.callback.YYWUserCallBack;
import com.yayawan.domain.YYWOrder;
import com.yayawan.domain.YYWUser;
import com.yayawan.main.YaYaWan;

public class QianGuoManager {
    /**
     * 初始化
     *
     * @param activity
     */
    public static void init(Activity activity) {
        YaYaWan.getInstance().initSdk(activity);
    }

    public static void anim(Activity activity, final BranelinCoreCallback callback) {
        // All three animation outcomes call success(null), so the caller always continues whether
        // the animation played, failed or was cancelled; callback must be non-null.
        YaYaWan.getInstance().anim(activity, new YYWAnimCallBack() {

            public void onAnimSuccess(String message, Object data) {
                // 动画播放成功

                callback.success(null);

            }

            public void onAnimFailed(String message, Object data) {
                // 动画播放失败

                callback.success(null);

            }

            public void onAnimCancel(String message, Object data) {
                // 取消播放动画


                callback.success(null);
            }
        });
    }


    /**
     * 全局Activity onCreate
     */
    public static void launchActivityOnCreate(Activity activity) {
        // The launch activity hooks pass the activity or intent straight to the YaYaWan method of
        // the same name and keep no state here.
        YaYaWan.getInstance().launchActivityOnCreate(activity);
    }



    /**
     * 全局Activity onNewIntent
     */
    public static void launchActivityonOnNewIntent(Intent intent) {
        YaYaWan.getInstance().launchActivityonOnNewIntent(intent);
    }



    /**
     * 主Activity Create
     */
    public static void mainActivityOnCreate(Activity activity) {
        // The main activity lifecycle, result, new intent and permission hooks each forward their
        // arguments unchanged to the matching YaYaWan method.
        YaYaWan.getInstance().onCreate(activity);
    }



    /**
     * 主Activity OnDestory
     */
    public static void mainActivityOnDestroy(Activity activity) {
        YaYaWan.getInstance().onDestroy(activity);
    }



    /**
     * 主Activity onStop
     */
    public static void mainActivityOnStop(Activity activity) {
        YaYaWan.getInstance().onStop(activity);
    }



    /**
     * 主Activity onResume
     */
    public static void mainActivityOnResume(Activity activity) {
        YaYaWan.getInstance().onResume(activity);
    }



    /**
     * 主Activity onPause
     */
    public static void mainActivityOnPause(Activity activity) {
        YaYaWan.getInstance().onPause(activity);
    }



    /**
     * 主Activity onReStart
     */
    public static void mainActivityOnRestart(Activity activity) {
        YaYaWan.getInstance().onRestart(activity);
    }



    /**
     * 主Activity ActivityResult
     */
    public static void mainActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        YaYaWan.getInstance().onActivityResult(activity, requestCode, resultCode,  data);
    }



    /**
     * 主Activity NewIntent
     */
    public static void mainActivityOnNewIntent(Intent intent) {
        YaYaWan.getInstance().onNewIntent(intent);
    }
    /**
     * 主Activity onRequestPermissionResult 回调处理.
     */
    public static void mainActivityOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        YaYaWan.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 登录
     *
     */
    public static void login(Activity activity ,final BranelinSDKCallback<QianGuoAccount> callback) {
        // Maps YaYaWan login outcomes onto the callback. A cancel becomes success with new
        // QianGuoAccount(true), which the login task's listener detects through isCancel. A login
        // passes uid, token and user name into a new account. A failure becomes error -1 in the
        // client domain, carrying YaYaWan's message.
        YaYaWan.getInstance().login(activity, new YYWUserCallBack() {

            @Override
            public void onCancel() {
                // 取消登录


                callback.success(new QianGuoAccount(true));
            }



            @Override
            public void onLoginSuccess(YYWUser user, Object data) {
                // 登陆成功回调

                callback.success(new QianGuoAccount(user.uid,user.token,user.userName));

            }

            @Override
            public void onLoginFailed(String message, Object data) {
                // 登陆失败回调
                BranelinSDKError error = BranelinSDKError.newBuilder(-1)
                        .setClientMessage(message)
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build();
                callback.failure(error);

            }

            // Account switch notifications are ignored, so callback is never called for them.
            @Override
            public void onLogout(Object data) {
                // 登陆切换账号回调，不做处理

            }

        });
    }

    /**
     * 登出
     *
     */
    public static void logout(Activity activity) {
        YaYaWan.getInstance().logout(activity);
    }

    /**
     * 上报角色数据
     *
     */
    public static void setData(Activity activity,String gameRegion, String gameLevel, String serverId,
                               String serverName, String vipLevel, String balance, String roleId) {
        // Role data reaches YaYaWan only when all three checks hold: an access token exists, its
        // account type equals the QIANGUO type's name ignoring case, and the configured
        // distributor is qianguo; otherwise the call does nothing.
        BranelinSDKAccessToken token = BranelinSDKAccessToken.currentAccessToken();
        if(token!=null) {
            String account_type = token.getAccount_type();
            if (BaseAdditionAccount.AccountType.ACCOUNT_TYPE_QIANGUO.getName().equalsIgnoreCase(account_type)) {
                if (QianGuoManager.isQianGuo()) {
                    YaYaWan.getInstance().setData(activity, gameRegion,
                            gameLevel, serverId, serverName, vipLevel, balance, roleId);
                }
            }
        }
    }

    /**
     * 退出(用来新版本的退出界面)
     *
     */
    public static void exit(Activity activity) {
        YaYaWan.getInstance().exit(activity, new YYWExitCallback() {


            // The exit callback only prints to standard output; it changes no state and notifies
            // no listener.
            @Override
            public void onExit() {
                // 点退出游戏要执行的操作
                System.out.println("退出");

            }
        });
    }


    /**
     * Static, shared by every payment in the process and never reset; only a successful parameter
     * fetch writes it, and only the fetch failure path reads it.
     */
    private static String sPaymentId = "";

    public static void startPayment(final Activity activity, final BranelinPayInfo info,
                                    final BasePayManager.OnPayResultInternalListener resultListener) {

        new CmdPurchaseGetPaymentParams().getPaymentParams(activity, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
            @Override
            public void onSucceed(final BranelinSDKPaymentParams paymentParams) {
                // Stored before the pay flow opens, so a later attempt whose fetch fails will
                // report this id.
                sPaymentId = paymentParams.getPaymentId();

                LogUtil.d("qianguo——拉取支付参数成功，发起支付 paymentParams:"+paymentParams);

                //创建订单
                final YYWOrder order = new YYWOrder(paymentParams.getPaymentId(), info.getItemId(), Long.valueOf(info.getPrice()), "");
                // The order above uses the server payment id as its order id and the price
                // converted by Long.valueOf, and the item id is set both as the item and here as
                // the goods id.
                order.setGoods_id(info.getItemId());
                YaYaWan.getInstance().pay(activity, order, new YYWPayCallBack() {
                        @Override
                        public void onPaySuccess(YYWUser user, YYWOrder order, Object arg2) {
                            // 支付成功回调
                            System.out.println("支付成功");
                            if(resultListener != null){
                                // A successful payment is reported as three separate onSuccess
                                // calls, with codes 110, 104 and 106 in that order and the same
                                // payment id each time, so listeners must expect all three.
                                resultListener.onSuccess(110, paymentParams.getPaymentId());
                            }

                            if(resultListener != null){
                                resultListener.onSuccess(104, paymentParams.getPaymentId());
                            }

                            if(resultListener != null){
                                resultListener.onSuccess(106, paymentParams.getPaymentId());
                            }
                        }

                        @Override
                        public void onPayFailed(String message, Object orderNo) {
                            // 支付失败回调
                            System.out.println("支付失败:"+message);
                            if(resultListener != null){
                                // A payment failure reports code 1 with error -1 carrying
                                // YaYaWan's message; a cancel, below, reports code 105 with error
                                // 100001 "Operate Canceled".
                                resultListener.onFail(1, BranelinSDKError.newBuilder(-1)
                                        .setClientMessage(message)
                                        .setErrorDomain("SDKErrorDomainSDKClient")
                                        .build(), paymentParams.getPaymentId());
                            }
                        }

                        @Override
                        public void onPayCancel(String message, Object orderNo) {
                            // 支付退出界面回调
                            System.out.println("支付退出");
                            if(resultListener != null){
                                resultListener.onFail(105, BranelinSDKError.newBuilder(100001)
                                        .setClientMessage("Operate Canceled")
                                        .setErrorDomain("SDKErrorDomainSDKClient")
                                        .build(), paymentParams.getPaymentId());
                            }
                        }
                        
                });

            }

            @Override
            public void onFail(final BranelinSDKError error) {
                if(resultListener != null){
                    // This attempt never stored a payment id, so sPaymentId holds the id from the
                    // latest earlier successful fetch in this process, if any; code 101 marks a
                    // failed parameter fetch.
                    resultListener.onFail(101, error,sPaymentId);
                }
            }
        },info.getSdkOrderId(),info.getPayLoad(),info.getPrice(),info.getCurrency(),info.getRegion());
    }

    public static boolean isQianGuo()
    {
        // Reads the final distributor from SDKConfigManager using the global context and compares
        // it with "qianguo" ignoring case; setData depends on this check.
        String distributor = SDKConfigManager.getInstance().getFinalDistributor(GlobalContextHolder.get());
        return distributor.equalsIgnoreCase("qianguo");
    }


}
