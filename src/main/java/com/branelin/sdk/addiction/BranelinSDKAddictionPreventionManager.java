/*
 * Exposes one lazily created instance that wraps a 60-second online-time heartbeat loop and three
 * asynchronous server tasks: ID card verification, fetching stored ID card info, and fetching the
 * paid amount with a spending status. openPrevention and closePrevention start and stop the loop,
 * and getTotalOnlineTime reads the last total the server returned, so it stays 0 until the first
 * successful heartbeat. Each task is started through BaseTask.runTask, and its result goes to the
 * caller's callback; with a null callback the result is dropped. fetchPaidAmount also stores the
 * order amount in BranelinSDKRealNameManager before its request runs.
 */
package com.branelin.sdk.addiction;

import com.IPublic;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.base.HeartBeatTaskLooper;
import com.branelin.sdk.commond.Info.FetchIdCardInfoFinishMessage;
import com.branelin.sdk.commond.Info.IdCardStartInfo;
import com.branelin.sdk.commond.Info.RealNameInfoFinishMessage;
import com.branelin.sdk.commond.task.CmdFetchIdCardInfo;
import com.branelin.sdk.commond.task.CmdFetchPaidAmount;
import com.branelin.sdk.commond.task.CmdVerifyIdCard;
import com.branelin.sdk.realname.BranelinSDKFetchPaidAmountCallback;
import com.branelin.sdk.realname.BranelinSDKRealNameManager;
import com.branelin.sdk.realname.BranelinSDKRealnamePaidAmountInfo;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.TaskResult;

import org.json.JSONObject;

/**
 * 防沉迷管理器，可以获取在线时长。
 * @see com.branelin.sdk.realname.BranelinSDKRealNameManager
 */
@Deprecated
public class BranelinSDKAddictionPreventionManager implements IPublic {
    /**
     * Created on the first getInstance call and reused afterwards; the private constructor leaves
     * getInstance as the only way to obtain it.
     */
    private static BranelinSDKAddictionPreventionManager manager;
    /**
     * Ticks every 60 seconds; the first tick runs right after openPrevention.
     */
    private HeartBeatTaskLooper looper = new HeartBeatTaskLooper(60);
    private BranelinSDKAddictionPreventionManager() {

    }
    public static BranelinSDKAddictionPreventionManager getInstance() {
        if (manager == null) {
            manager = new BranelinSDKAddictionPreventionManager();
        }
        return manager;
    }

    /**
     * 开启防沉迷机制，定时记录在线时间
     */
    public void openPrevention() {
        looper.startLoop();
    }

    /**
     * 停止在线时长记录
     */
    public void closePrevention() {
        looper.stopLoop();
    }

    /**
     * 当前已经在线的总时间
     */
    public long getTotalOnlineTime() {
        // Returns the last total reported by a successful heartbeat response, not a locally summed
        // value; a failed heartbeat leaves it unchanged.
        return looper.getTotalTime();
    }

    /**
     * 验证用户输入的真实姓名和身份证号
     * @param name 真实姓名
     * @param idCard 身份证
     * @param callback 回调
     */
    public void verifyIdCard(String name, String idCard, final BranelinSDKVerifyIdCardCallback callback) {
        // The start info takes null first, then the ID number, then the name, so its argument
        // order differs from this method's parameters.
        BaseTask.runTask(CmdVerifyIdCard.class, new IdCardStartInfo(null, idCard, name), new BaseTask.FinishListner<String>() {
            @Override
            public void onFinish(TaskResult<String> result) {
                if (callback != null) {
                    // Success carries no data to the caller; only a finished result counts as
                    // verified.
                    if (result.isFinish()) {
                        callback.onSuccess();
                    } else {
                        callback.onFail(result.getErrorResult());
                    }
                }
            }
        });
    }

    /**
     * 获取认证过的身份信息，可用于判断账号是否已经被认证过。
     * @param callback 回调
     */
    public void fetchIdCardInfo(final BranelinSDKFetchIdCardInfoCallback callback) {
        BaseTask.runTask(CmdFetchIdCardInfo.class, new BaseTaskStartInfo(null), new BaseTask.FinishListner<FetchIdCardInfoFinishMessage>() {
            @Override
            public void onFinish(TaskResult<FetchIdCardInfoFinishMessage> result) {
                if (callback != null) {
                    if (result.isFinish()) {
                        try {
                            // Any exception while reading the JSON or building the info object,
                            // including from a null finish result, is reported to the callback as
                            // error 10063 rather than escaping the listener.
                            callback.onSuccess(new BranelinSDKIdCardInfo(result.getFinishResult().getJsonMsg()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onFail(BranelinSDKError.newBuilder(10063)
                                .setClientMessage("Inner Error").build());
                        }
                    } else {
                        callback.onFail(result.getErrorResult());
                    }
                }
            }
        });
    }

    /**
     * @see BranelinSDKRealNameManager
     */
    public void fetchPaidAmount(String orderAmount, final BranelinSDKFetchPaidAmountCallback callback) {
        int orderAmount_ivalue;
        try {
            // A non-integer string such as "12.5" throws here; the exception is only printed, the
            // stored amount keeps its previous value, and the request below still runs.
            orderAmount_ivalue = Integer.parseInt(orderAmount);
            BranelinSDKRealNameManager.getInstance().setAmount(orderAmount_ivalue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        BaseTask.runTask(CmdFetchPaidAmount.class, new BaseTaskStartInfo(null), new BaseTask.FinishListner<RealNameInfoFinishMessage>() {
            @Override
            public void onFinish(TaskResult<RealNameInfoFinishMessage> result) {
                if (callback != null) {
                    if (result.isFinish()) {
                        try {
                            final JSONObject jsonObject = result.getFinishResult().getJsonMsg();
                            // The "data" field is itself a JSON string, so it is parsed a second
                            // time before amount and status are read.
                            JSONObject dataJson = new JSONObject(jsonObject.getString("data"));
                            int currentAmount = dataJson.getInt("amount");
                            final String status = dataJson.getString("status");

                            // Any status string not matched below is reported as NORMAL.
                            BranelinSDKRealnamePaidAmountInfo.Status currentStatus = BranelinSDKRealnamePaidAmountInfo.Status.NORMAL;
                            switch (status){
                                case "FORBIDDEN_USER_UNDER_EIGHT":
                                    currentStatus = BranelinSDKRealnamePaidAmountInfo.Status.FORBIDDEN_USER_UNDER_EIGHT;
                                    break;
                                case "FORBIDDEN_ONCE_EXCEED_LIMIT":
                                    currentStatus = BranelinSDKRealnamePaidAmountInfo.Status.FORBIDDEN_ONCE_EXCEED_LIMIT;
                                    break;
                                case "FORBIDDEN_AMOUNT_EXCEED_LIMIT":
                                    currentStatus = BranelinSDKRealnamePaidAmountInfo.Status.FORBIDDEN_AMOUNT_EXCEED_LIMIT;
                                    break;
                            }

                            if (callback != null) {
                                callback.onSuccess(new BranelinSDKRealnamePaidAmountInfo(currentAmount,currentStatus));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Missing or mistyped fields in the response, for example no "amount"
                            // key, end up here as error 10072.
                            callback.onFail(BranelinSDKError.newBuilder(10072)
                                    .setClientMessage("response param format error").build());
                        }
                    } else {
                        callback.onFail(result.getErrorResult());
                    }
                }
            }
        });
    }

}
