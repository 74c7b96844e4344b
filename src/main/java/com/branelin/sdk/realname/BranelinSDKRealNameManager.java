/*
 * Keeps one shared instance that drives the real-name and anti-addiction flow. It starts and stops
 * a heartbeat looper that tracks online time, runs tasks that query or submit identity
 * verification or fetch a paid amount, and gets TapTap phone-binding state from a per-uid
 * preference cache or a retried network request. Query and authentication responses are turned
 * from a state code into a BranelinSDKRealNameInfo status, with waitSec and message taken from an
 * optional data string. A birthday in a verified response updates the shared age field through
 * realAge. Asynchronous results reach callers through the passed callbacks, which are skipped when
 * null except in heartBeatOnceImmediately.
 */
package com.branelin.sdk.realname;

import android.text.TextUtils;

import com.IPublic;
import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.func.attribute.SEAttributeSDK;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.encrypt.Base64;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.base.AddictionHeatBeatTaskLooper;
import com.branelin.sdk.bean.TapTapBindPhoneInfo;
import com.branelin.sdk.commond.Info.IdCardStartInfo;
import com.branelin.sdk.commond.Info.RealNameInfoFinishMessage;
import com.branelin.sdk.commond.task.CmdAddictionHeartBeat;
import com.branelin.sdk.commond.task.CmdFetchPaidAmount;
import com.branelin.sdk.commond.task.CmdQueryRealnameInfo;
import com.branelin.sdk.commond.task.CmdRealnameAuthentication;
import com.branelin.sdk.config.SubSDKConfigManager;
import com.branelin.sdk.listener.OnCommonListener;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.TapTapBindConfigRequest;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.TaskResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Built only through getInstance, so age, looper and the cached TapTap info are shared by every
 * caller of the manager.
 */
public class BranelinSDKRealNameManager implements IPublic {
    private static BranelinSDKRealNameManager manager;

    /**
     * Stays 19 until a birthday from a verified or ID-exists query, or from a successful
     * authentication, is run through realAge; getAge returns 19 before that.
     */
    private int age = 19;

    private static int ServerStateCodeAddictionControl = 5025;

    /**
     * Server state codes compared in queryRealnameInfo and realnameAuthentication to pick a
     * status; any non-zero code not matched there maps to UnDefined.
     */
    private static int ServerStateCodeNotAuthentication = 5024;
    private static int ServerStateCodeIDEXIST = 5031;
    private static int ServerStateCodeIDIllegal = 5034;
    private static int ServerStateCodeSysBusy = 1022;
    private static int ServerStateCodeVerifyFailed = 5023;
    private static int ServerStateCodeOverTimes = 5027;
    private static int ServerStateCodeVerifying = 5026;
    /**
     * Static, so it is one value for the whole process rather than per instance; fetchPaidAmount
     * overwrites it with its argument before starting its task.
     */
    private static int amount = 0;
    /**
     * Owns online-time tracking: openPrevention and closePrevention start and stop it, and the
     * total time and latest heartbeat info are read back from it.
     */
    private AddictionHeatBeatTaskLooper looper = new AddictionHeatBeatTaskLooper(60);
    public String phoneNum;//用户当前已绑定的手机号码

    private BranelinSDKRealNameManager() {
    }

    public int getAge() {
        return age;
    }

    public static void setAmount(int amount) {
        BranelinSDKRealNameManager.amount = amount;
    }

    public static int getAmount() {
        return amount;
    }

    /**
     * Creates the single instance lazily on the first call; every later call returns the same
     * object with its state.
     */
    public static BranelinSDKRealNameManager getInstance() {
        if (manager == null) {
            manager = new BranelinSDKRealNameManager();
        }
        return manager;
    }

    /**
     * 开启防沉迷系统:
     * 开始统计在线时长
     */
    public void openPrevention() {
        looper.startLoop();
    }

    /**
     * 关闭防沉迷系统
     */
    public void closePrevention() {
        looper.stopLoop();
    }

    /**
     * 获取总时长
     */
    public long getTotalOnlineTime() {
        return looper.getTotalTime();
    }

    /**
     * 获取当前防沉迷状态
     */
    public BranelinSDKRealnameHeartBeat getHeatBeat() {
        return looper.getHeartBeatInfo();
    }

    /**
     * 传入 0 ,立刻发一次心跳请求,在心跳回调中接收返回值
     */
    public void heartBeatOnceImmediately(BranelinSDKRealNameHeartBeatCallback callback) {
        // Bypasses the looper and posts one heartbeat directly; both result paths call callback
        // without a null check, so a non-null callback is required.
        new CmdAddictionHeartBeat().postOnlineTime(0, new CmdAddictionHeartBeat.CmdAddictionHeartBeatListener() {
            @Override
            public void onSuccess(BranelinSDKRealnameHeartBeat branelinSDKRealnameHeartBeat) {
                callback.onSuccess(branelinSDKRealnameHeartBeat);
            }

            @Override
            public void onFail(BranelinSDKError branelinSDKError) {
                callback.onFail(branelinSDKError);
            }
        });
    }

    /**
     * 计算玩家真实年龄
     */
    public int realAge(String dateBithday) {
        // Subtracts the birth year from the current year, then takes one more off if this year's
        // birthday has not come yet: a year difference of 18, the same month, today being the 10th
        // and the birth day the 15th gives 17.
        Calendar cal = Calendar.getInstance();
        Calendar bornCal = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        // A string that does not parse as yyyy-MM-dd only prints the exception; bornCal then keeps
        // the current time, so the result is normally 0.
        try {
            bornCal.setTime(formatter.parse(dateBithday));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int age = cal.get(Calendar.YEAR) - bornCal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH);
        int monthBirth = bornCal.get(Calendar.MONTH);
        int dayNow = cal.get(Calendar.DAY_OF_MONTH);
        int dayBirth = bornCal.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based in both calendars, so comparing them directly still orders
        // months correctly.
        if (monthNow < monthBirth) {
            age--;
        } else if (monthNow == monthBirth) {
            if (dayNow < dayBirth) {
                age--;
            }
        }
        return age;
    }

    /**
     * Reloaded from preferences at the start of each TapTap query, replaced by a successful
     * network response, and returned as is by getTapTapBindInfo; null before any query.
     */
    private TapTapBindPhoneInfo mTapTapBindPhoneInfo;

    /**
     * 查询用户是否绑定了TapTap手机号
     */
    public void queryTapTapBindPhoneState(final OnCommonListener listener) {
        // With no current access token the uid stays empty, so the cache key is the bare prefix,
        // shared by every call made without a token.
        String uid = "";
        BranelinSDKAccessToken token = BranelinSDKAccessToken.currentAccessToken();
        if (token != null) {
            uid = token.getUid();
        }
        String tapTapBindPhoneInfoJson = PreferencesUtil.getString(GlobalContextHolder.get(), "taptap_bind_phone_info_" + uid);
        // Parsed only when a non-empty string is stored; otherwise the field is cleared, so info
        // loaded for an earlier uid is not kept.
        if (!TextUtils.isEmpty(tapTapBindPhoneInfoJson)) {
            mTapTapBindPhoneInfo = TapTapBindPhoneInfo.fromJson(tapTapBindPhoneInfoJson);
        } else {
            mTapTapBindPhoneInfo = null;
        }
        // A cached entry answers the call only when it has a non-empty show path; otherwise the
        // network is asked even though some cached JSON exists.
        if (mTapTapBindPhoneInfo != null && !TextUtils.isEmpty(mTapTapBindPhoneInfo.getShowPath())) {
            if (listener != null) {
                listener.onSuccess(mTapTapBindPhoneInfo.toJson());
            }
            return;
        }
        JSONObject param = new JSONObject();
        try {
            param.put("puid", Puid.getPuid(GlobalContextHolder.get()));
        } catch (Exception e) {
        }
        // The header signature is computed over the same JSON string that is sent as the request
        // body, so both use param.toString().
        java.util.Map<String, String> sign = HeaderManager.getInstance().getHeaderSign(param.toString());
        // Copied to a final local so the anonymous callback below can build the same cache key.
        final String finalUid = uid;
        Call<SDKServerResponse> call = SdkUrlManager.getOriginRetrofit().create(TapTapBindConfigRequest.class).request(sign, param.toString());
        // Enqueued through the retrying helper with a retry count of 3 and a 5 second delay from
        // onRetryDelay; onRetryFailure is empty, so the listener hears only through onResponse and
        // onFailure.
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onRetryFailure(Call<SDKServerResponse> sdkServerResponseCall, Throwable throwable, int currentRetryTime) {

            }

            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                // An HTTP failure and a body whose state is not a success state both go through
                // onFailure, so the listener sees one error shape for either.
                if (response != null && response.isSuccessful()) {
                    if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                        //success
                        mTapTapBindPhoneInfo = TapTapBindPhoneInfo.fromJson(response.body().getData());
                        // Stores the parsed info under the uid key read at the start, so the next
                        // call for this uid can answer from cache when the show path is set.
                        PreferencesUtil.putString(GlobalContextHolder.get(), "taptap_bind_phone_info_" + finalUid, mTapTapBindPhoneInfo.toJson());
                        if (listener != null) {
                            listener.onSuccess(mTapTapBindPhoneInfo.toJson());
                        }
                    } else {
                        onFailure(call, new Exception("queryTapTapBindPhoneState failed:" + response));
                    }
                } else {
                    onFailure(call, new Exception("queryTapTapBindPhoneState failed:" + response));
                }
            }

            @Override
            public long onRetryDelay(int currentRetryTime) {
                return 5 * 1000;
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable throwable) {
                if (listener != null) {
                    // Reported under the server domain with domain code -1 and the throwable's
                    // text, or an empty message when the throwable is null.
                    listener.onFailed(BranelinCoreError.newBuilder("BranelinErrorDomainServer").setDomainCode(-1).setDomainMessage(throwable == null ? "" : throwable.toString()).build());
                }
            }
        }, 3);
    }

    /**
     * 查询实名信息
     */
    public void queryRealnameInfo(final BranelinSDKRealNameInfoCallback callback) {
        // Runs the query task with no extra start data; everything in the listener, including
        // analytics events, is skipped when callback is null.
        BaseTask.runTask(CmdQueryRealnameInfo.class, new BaseTaskStartInfo(null), new BaseTask.FinishListner<RealNameInfoFinishMessage>() {
            @Override
            public void onFinish(TaskResult<RealNameInfoFinishMessage> taskResult) {
                if (callback != null) {
                    if (taskResult.isFinish()) {
                        try {
                            JSONObject jsonMsg = taskResult.getFinishResult().getJsonMsg();
                            // The response holds state.code, state.msg and an optional data
                            // string; a missing state object or code throws and becomes client
                            // error 10066 below.
                            JSONObject stateObj = jsonMsg.getJSONObject("state");
                            final int code = stateObj.getInt("code");
                            final String msg = stateObj.optString("msg");

                            // Logged for every finished query, whatever its code, before the code
                            // is mapped to a status.
                            BranelinSDKEvents.logCustomEvent("identifyQuery_succ", new HashMap() {{
                                put("code", code);
                                put("msg", msg);
                            }});
                            // Verified: the birthday is read with getString, so data without a
                            // birthday throws and ends in error 10066; blank data still reports
                            // Verified with the placeholder birthday and leaves age unchanged.
                            if (code == 0) {
                                SubSDKConfigManager.getInstance().getBooleanConfig("attribute_domestic", false, GlobalContextHolder.get());
                                SEAttributeSDK.getInstance().setLazy(0);
                                String datastr = jsonMsg.optString("data");
                                String birthdayStr = "0000-00-00";
                                if (!StringUtil.isBlank(datastr)) {
                                    JSONObject data = new JSONObject(datastr);
                                    String birthday = data.getString("birthday");
                                    birthdayStr = birthday;
                                    age = realAge(birthdayStr);
                                }
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.Verified, birthdayStr));
                            } else if (code == ServerStateCodeNotAuthentication) {
                                // This and the later non-birthday branches read waitSec from data
                                // when present, defaulting to 0, and pass it with the state
                                // message.
                                int wait = 0;
                                String datastr = jsonMsg.optString("data");
                                if (!StringUtil.isBlank(datastr)) {
                                    JSONObject jsonData = new JSONObject(datastr);
                                    wait = jsonData.optInt("waitSec");
                                }
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.NotAuthentication, wait, msg));
                            } else if (code == ServerStateCodeVerifying) {
                                int wait = 0;
                                String datastr = jsonMsg.optString("data");
                                String status = "";
                                if (!StringUtil.isBlank(datastr)) {
                                    JSONObject jsonData = new JSONObject(datastr);
                                    wait = jsonData.optInt("waitSec");
                                    status = jsonData.optString("status");
                                }
                                // The verifying code carries two outcomes: data.status equal to
                                // ADDICTION_PREVENT reports AddictionPrevent, anything else,
                                // including no data, reports Verifying.
                                if ("ADDICTION_PREVENT".equals(status)) {
                                    callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.AddictionPrevent, wait, msg));
                                } else {
                                    callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.Verifying, wait, msg));
                                }
                            } else if (code == ServerStateCodeVerifyFailed) {
                                int wait = 0;
                                String datastr = jsonMsg.optString("data");
                                if (!StringUtil.isBlank(datastr)) {
                                    JSONObject jsonTemp = new JSONObject(datastr);
                                    wait = jsonTemp.optInt("waitSec");
                                }
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.VerifyFailed, wait, msg));
                            } else if (code == ServerStateCodeOverTimes) {
                                int wait = 0;
                                String datastr = jsonMsg.optString("data");
                                if (!StringUtil.isBlank(datastr)) {
                                    JSONObject jsonData = new JSONObject(datastr);
                                    wait = jsonData.optInt("waitSec");
                                }
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.VerifyFailedOverTimes, wait, msg));
                            } else if (code == ServerStateCodeIDIllegal) {
                                int wait = 0;
                                String datastr = jsonMsg.optString("data");
                                if (!StringUtil.isBlank(datastr)) {
                                    JSONObject jsonData = new JSONObject(datastr);
                                    wait = jsonData.optInt("waitSec");
                                }
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.IDIllegal, wait, msg));
                            } else if (code == ServerStateCodeIDEXIST) {
                                // Handled like code 0: a birthday in data updates age, and the
                                // status is IDExist with that birthday instead of a wait time.
                                SubSDKConfigManager.getInstance().getBooleanConfig("attribute_domestic", false, GlobalContextHolder.get());
                                SEAttributeSDK.getInstance().setLazy(0);
                                String datastr = jsonMsg.optString("data");
                                String birthdayStr = "0000-00-00";
                                if (!StringUtil.isBlank(datastr)) {
                                    JSONObject data = new JSONObject(datastr);
                                    String birthday = data.getString("birthday");
                                    birthdayStr = birthday;
                                    age = realAge(birthdayStr);
                                }
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.IDExist, birthdayStr));
                            } else if (code == ServerStateCodeSysBusy) {
                                int wait = 0;
                                String datastr = jsonMsg.optString("data");
                                if (!StringUtil.isBlank(datastr)) {
                                    JSONObject jsonData = new JSONObject(datastr);
                                    wait = jsonData.optInt("waitSec");
                                }
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.SysBusy, wait, msg));
                            } else {
                                // Any code not matched above, including the addiction-control
                                // code, ends here as UnDefined.
                                int wait = 0;
                                String datastr = jsonMsg.optString("data");
                                if (!StringUtil.isBlank(datastr)) {
                                    JSONObject jsonData = new JSONObject(datastr);
                                    wait = jsonData.optInt("waitSec");
                                }
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.UnDefined, wait, msg));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // JSON errors above, such as a missing state or birthday, reach the
                            // callback as client error 10066 instead of a status.
                            callback.onFail(BranelinSDKError.newBuilder(10066).setClientMessage("Inner Error").build());
                        }
                    } else {
                        BranelinSDKEvents.logCustomEvent("identifyQuery_failed", new HashMap() {{
                            // For errors in the server domain the domain code and message are
                            // logged; for any other domain the client code and message are used.
                            put("code", "SDKErrorDomainSDKServer".equals(taskResult.getErrorResult().getErrorDomain()) ? taskResult.getErrorResult().getDomainCode() : taskResult.getErrorResult().getClientCode());
                            put("msg", "SDKErrorDomainSDKServer".equals(taskResult.getErrorResult().getErrorDomain()) ? taskResult.getErrorResult().getDomainMessage() : taskResult.getErrorResult().getClientMessage());
                        }});
                        // The task's own error object is passed through unchanged after the
                        // failure event.
                        callback.onFail(taskResult.getErrorResult());
                    }

                }
            }
        });
    }

    /**
     * 实名认证
     */
    public void realnameAuthentication(String name, String idcard, final BranelinSDKRealNameInfoCallback callback) {
        // Sends the name and ID number through IdCardStartInfo; as with the query, nothing runs in
        // the listener when callback is null.
        BaseTask.runTask(CmdRealnameAuthentication.class, new IdCardStartInfo(null, idcard, name), new BaseTask.FinishListner<RealNameInfoFinishMessage>() {
            @Override
            public void onFinish(TaskResult<RealNameInfoFinishMessage> taskResult) {
                if (callback != null) {
                    if (taskResult.isFinish()) {
                        try {
                            JSONObject jsonMsg = taskResult.getFinishResult().getJsonMsg();
                            JSONObject stateObj = jsonMsg.getJSONObject("state");
                            final int code = stateObj.getInt("code");
                            final String msg = stateObj.optString("msg");
                            //data
                            String data = jsonMsg.optString("data");
                            int waitSec = 0;
                            String birthday = "0000-00-00";
                            String status = "";
                            if (!StringUtil.isBlank(data)) {
                                JSONObject jsonData = new JSONObject(data);
                                waitSec = jsonData.optInt("waitSec");
                                birthday = jsonData.optString("birthday");
                                status = jsonData.optString("status");
                            }
                            // Copied to a final local so the anonymous HashMap initializer can
                            // read it.
                            int finalWaitSec = waitSec;
                            // Every non-zero code is logged with its message and wait time before
                            // being mapped to a status.
                            if (code != 0) {
                                BranelinSDKEvents.logCustomEvent("realname_auth_failed", new HashMap() {{
                                    put("code", code);
                                    put("reason", msg);
                                    put("waitSec", finalWaitSec);
                                }});
                            }
                            if (code == 0) {
                                SubSDKConfigManager.getInstance().getBooleanConfig("attribute_domestic", false, GlobalContextHolder.get());
                                // Unlike the query path, a missing birthday does not throw here;
                                // an empty birthday goes to realAge, which fails to parse it and
                                // normally yields 0.
                                age = realAge(birthday);
                                // The callback runs before setLazy and the success event, so both
                                // still follow after the caller has been told.
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.Verified, birthday));
                                SEAttributeSDK.getInstance().setLazy(0);
                                String idCard_base64 = Base64.encode(idcard, "UTF-8");
                                String finalBirthday = birthday;
                                BranelinSDKEvents.logCustomEvent("realname_auth_succ", new HashMap() {{
                                    put("birthday", finalBirthday);
                                    put("idCard_base64", idCard_base64);
                                    put("phone_base64", StringUtil.isBlank(phoneNum) ? "" : Base64.encode(phoneNum, "UTF-8"));
                                }});

                            } else if (code == ServerStateCodeNotAuthentication) {
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.NotAuthentication, waitSec, msg));
                            } else if (code == ServerStateCodeVerifying) {
                                // Same split as in the query: status ADDICTION_PREVENT reports
                                // AddictionPrevent, any other status reports Verifying.
                                if ("ADDICTION_PREVENT".equals(status)) {
                                    callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.AddictionPrevent, waitSec, msg));
                                } else {
                                    callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.Verifying, waitSec, msg));
                                }
                            } else if (code == ServerStateCodeVerifyFailed) {
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.VerifyFailed, waitSec, msg));
                            } else if (code == ServerStateCodeOverTimes) {
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.VerifyFailedOverTimes, waitSec, msg));
                            } else if (code == ServerStateCodeIDIllegal) {
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.IDIllegal, waitSec, msg));
                            } else if (code == ServerStateCodeIDEXIST) {
                                // Here the ID-exists case only reports the birthday and, unlike
                                // queryRealnameInfo, leaves age untouched.
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.IDExist, birthday));
                            } else if (code == ServerStateCodeSysBusy) {
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.SysBusy, waitSec, msg));
                            } else {
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.UnDefined, waitSec, msg));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.e("realnameAuthentication--Exception:" + e);
                            // Parsing errors are printed, logged and reported as client error
                            // 10067.
                            callback.onFail(BranelinSDKError.newBuilder(10067).setClientMessage("Inner Error").build());
                        }
                    } else {
                        // Task errors are passed through unchanged, with no analytics event on
                        // this path.
                        callback.onFail(taskResult.getErrorResult());
                    }
                }
            }
        });
    }

    /**
     * 防沉迷金额请求接口
     */
    public void fetchPaidAmount(int amount, final BranelinSDKFetchPaidAmountCallback callback) {
        // The requested amount is saved in the static field before the task starts, so getAmount
        // returns it while the request runs and afterwards.
        setAmount(amount);
        BaseTask.runTask(CmdFetchPaidAmount.class, new BaseTaskStartInfo(null), new BaseTask.FinishListner<RealNameInfoFinishMessage>() {
            @Override
            public void onFinish(TaskResult<RealNameInfoFinishMessage> taskResult) {
                if (callback != null) {
                    if (taskResult.isFinish()) {
                        try {
                            JSONObject jsonMsg = taskResult.getFinishResult().getJsonMsg();

                            // Unlike the real-name paths, no state code is checked: data, amount
                            // and status are read with strict getters, so a response missing any
                            // of them ends in client error 10072.
                            String data = jsonMsg.getString("data");
                            LogUtil.d("fetchPaidAmount response data: " + data);
                            JSONObject obj = new JSONObject(data);
                            // This local hides both the parameter and the static field; the amount
                            // passed back is the server's value, while the static field keeps the
                            // requested one.
                            int amount = obj.getInt("amount");
                            String status = obj.getString("status");
                            BranelinSDKRealnamePaidAmountInfo.Status status1 = BranelinSDKRealnamePaidAmountInfo.Status.NORMAL;
                            // Status strings other than the three forbidden values, unknown ones
                            // included, leave NORMAL in place.
                            switch (status) {
                                case "FORBIDDEN_USER_UNDER_EIGHT":
                                    status1 = BranelinSDKRealnamePaidAmountInfo.Status.FORBIDDEN_USER_UNDER_EIGHT;
                                    break;
                                case "FORBIDDEN_AMOUNT_EXCEED_LIMIT":
                                    status1 = BranelinSDKRealnamePaidAmountInfo.Status.FORBIDDEN_AMOUNT_EXCEED_LIMIT;
                                    break;
                                case "FORBIDDEN_ONCE_EXCEED_LIMIT":
                                    status1 = BranelinSDKRealnamePaidAmountInfo.Status.FORBIDDEN_ONCE_EXCEED_LIMIT;
                                    break;
                            }
                            if (callback != null) {
                                callback.onSuccess(new BranelinSDKRealnamePaidAmountInfo(amount, status1));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onFail(BranelinSDKError.newBuilder(10072).setClientMessage("response param format error").build());
                        }
                    } else {
                        callback.onFail(taskResult.getErrorResult());
                    }
                }
            }
        });
    }

    /**
     * Returns whatever the last queryTapTapBindPhoneState call left, without reading preferences
     * itself, so it is null before any query.
     */
    public TapTapBindPhoneInfo getTapTapBindInfo() {
        return mTapTapBindPhoneInfo;
    }
}
