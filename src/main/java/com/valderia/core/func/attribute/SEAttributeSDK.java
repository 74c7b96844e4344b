/*
 * Runs a one-time install attribution flow as a process-wide singleton: start(Context, callback)
 * saves the context, callback and device fingerprint, may ask once for phone-state permission,
 * then start() collects device fields into attributeJson. If an earlier attribution result is
 * cached in preferences, the flow takes the initActive path, otherwise init. Either path posts a
 * signed "init" body, derives secret from the reply, and then calls attribute() to post the
 * collected fields. The result goes back through the listener, and a successful attribute reply is
 * cached for later runs. Failed HTTP or transport calls are retried in the background with a delay
 * that doubles each time, capped at 32 seconds.
 */
package com.valderia.core.func.attribute;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.config.info.BranelinCoreCallback;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.func.open_params.OnlineParams;
import com.valderia.core.func.permission.PermissionFactory;
import com.valderia.core.func.permission.PermissionPurposeBean;
import com.valderia.core.func.permission.inteface.IPermRequestCallBack;
import com.valderia.core.network.CoreUrlManager;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Response;
import com.valderia.core.network.routers.AttributeInitActiveRequest;
import com.valderia.core.network.routers.AttributeInitRequest;
import com.valderia.core.network.routers.SimpleAttributeRequest;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.app.ResourceUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.device.DeviceInfoUtil;
import com.valderia.core.utils.device.FingerInfo;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.encrypt.AESUtil;
import com.valderia.core.utils.encrypt.MD5Util;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.qq.gdt.action.GDTAction;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import branelin.androidx.core.content.ContextCompat;

public class SEAttributeSDK
{
    /**
     * Preference key holding the data from the last successful attribute() reply. Whether it
     * exists decides between init() and initActive(), and sets noChange to 1 or 0.
     */
    private final String RESPOSEDATA = "simple_attr_response_data";
    private final String TAG = "attribute";
    /**
     * Retry counter shared by init_fail() and initActive_fail(). It sets the backoff exponent, is
     * clamped to 5 before use, and is incremented after each rescheduled request has been issued.
     */
    private int init_count;
    /**
     * Retry counter for att_fail(), kept apart from init_count so each phase backs off on its own.
     */
    private int att_count;
    /**
     * Distributor tag read in start(). It is sent as adTag and later added as "distributor" to the
     * success analytics event.
     */
    private String adTag;
    private String imei;
    /**
     * Rebuilt from scratch on every start() call. attribute() adds lazy and the clipboard value to
     * it before sending, so attribute() needs start() to have run first.
     */
    private JSONObject attributeJson;
    private Map<String, String> headParam;
    private boolean isBaiduDryRun;
    /**
     * Set from the init reply's "secret" and then replaced by an uppercased MD5 digest. A blank
     * value after parsing is what separates the "secret is error" or cached-result branches from
     * the attribute() call.
     */
    private String secret;
    /**
     * Receives every outcome. Retries re-enter the same callbacks, so one start() can lead to
     * several failure calls followed by a success.
     */
    private BranelinCoreCallback<String> listener;

    private static SEAttributeSDK instance = null;

    /**
     * The application context of the caller's context, so delayed retries still have one after the
     * calling activity is gone. Every later step reads the context through it.
     */
    private WeakReference<Context> contextRef;
    private FingerInfo fingerInfo;

    /**
     * Public hook that starts attribution as soon as a LandReadInfo arrives. attribute() reads
     * attributeJson and contextRef, so this only works after start(Context, callback) has filled
     * them in. Failures are ignored.
     */
    public BranelinCoreCallback<LandReadInfo> landReadInfoBranelinSDKCallback = new BranelinCoreCallback<LandReadInfo>() {
        @Override
        public void success(LandReadInfo info) {
            attribute();
        }

        @Override
        public void failure(BranelinCoreError e) {
        }
    };

    private SEAttributeSDK()
    {
    }

    /**
     * Only affects the permission prompt in start(Context, callback). The IMEI is read from
     * fingerInfo whatever this flag is set to.
     */
    public void setEnableImei(boolean enableImei)
    {
        this.enableImei = enableImei;
    }

    private boolean enableImei;

    /**
     * Creates the singleton lazily with double-checked locking on the class object. Later calls
     * return the same instance, so all fields are shared across callers.
     */
    public static SEAttributeSDK getInstance()
    {
        if (instance == null)
        {
            synchronized (SEAttributeSDK.class)
            {
                if (instance == null)
                {
                    instance = new SEAttributeSDK();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the cached data from the last successful attribute() reply, or whatever
     * PreferencesUtil gives back for a missing key.
     */
    public String getResponseStr(Context context)
    {

        return PreferencesUtil.getString(context, RESPOSEDATA);

    }

    /**
     * Sent as "lazy" inside the attribute body. The default is 1, and setLazy() has to be called
     * before attribute() runs for a new value to be sent.
     */
    private int lazy = 1;

    public void setLazy(int lazy)
    {
        this.lazy = lazy;
    }

    /**
     * Entry point. It checks the remote switch and its arguments, stores the shared state that
     * start() relies on, and may show the permission dialog before handing off to start().
     */
    public void start(Context context, BranelinCoreCallback<String> clientCallBack)
    {
        // When the online attribute-init config is missing the flow goes ahead. Only a config that
        // is present and disabled stops it, and in that case the callback is never called.
        if (OnlineParams.getInstance().getAttributeInit() !=null)
        {
            if (!OnlineParams.getInstance().getAttributeInit().isAttributeInit()) {
                LogUtil.e(TAG, "zcc unable");
                return;
            }
        }
        // The null check comes after the online switch, so a disabled switch returns before the
        // arguments are checked. Both early returns leave the listener without any call.
        if (context == null || clientCallBack == null)
        {
            LogUtil.e(TAG, "start context is null or callback is null");
            return;
        }
        // Set before any request is sent, and stays true even if every later step fails.
        attributeOpen = true;
        contextRef = new WeakReference<Context>(context.getApplicationContext());
        this.listener = clientCallBack;
        // fingerInfo and contextRef must be set before start() runs, because start() dereferences
        // both with no null checks.
        this.fingerInfo = FingerInfo.getFinger(context);

        boolean firstPermission = PreferencesUtil.getBoolean(context, ATT_PERMISSION_FIRST, true);
        boolean hasPermRPs = ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED;
        // The permission dialog is shown only when IMEI collection is on, the dialog has not been
        // shown before, the platform is below API 29, and READ_PHONE_STATE is not yet granted.
        // Otherwise the flow goes straight to start().
        if (enableImei && firstPermission && Build.VERSION.SDK_INT < 29 && !hasPermRPs) {
            PermissionPurposeBean permissionPurposeBean = new PermissionPurposeBean(
                    ResourceUtil.getResourceString(context, "mobile_permission_read_phone_title"), Manifest.permission.READ_PHONE_STATE);
            PermissionFactory.create(context, new PermissionPurposeBean[]{permissionPurposeBean}).askPermission(context, new IPermRequestCallBack() {
                @Override
                public void onFinishPermissionAsk() {
                    LogUtil.i(TAG, "onFinishPermissionAsk");
                    // The flag is cleared whatever the user chose, so the dialog never appears
                    // again. start() then runs with or without the permission.
                    PreferencesUtil.putBoolean(context, ATT_PERMISSION_FIRST, false);
                    start();
                }
            });
        } else {
            start();
        }

    }

    /**
     * Collects device fields and chooses the init path. It assumes start(Context, callback) has
     * already set fingerInfo and contextRef, so calling it directly beforehand fails on the
     * fingerInfo dereference.
     */
    public void start(){
        attributeJson = new JSONObject();
        headParam = new HashMap<>();
        String pn = fingerInfo.getSelfpn();
        String puid = Puid.getPuid(contextRef.get());

        String model = fingerInfo.getModel();
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        int offset = cal.get(Calendar.ZONE_OFFSET);
        // ZONE_OFFSET is the raw offset in milliseconds without daylight saving, so UTC+8 gives
        // 28800000 / 1000 = "28800" seconds.
        String timeZone = String.valueOf(offset / 1000);
        String systemVersion = fingerInfo.getOs_release();
        String language = fingerInfo.getLang();
        String machine = fingerInfo.getManufacturer();
        String android_id = fingerInfo.getAndroid_id(contextRef.get());

        //mac地址
        String macAddress = fingerInfo.getMacAddress();
        adTag = SDKConfigManager.getInstance().getFinalDistributor(contextRef.get());

        String userAgent = DeviceInfoUtil.getUserAgent(contextRef.get());

        // Stored in a field and sent as "imei". Blank values here and in the other fields below
        // are sent as "".
        imei = fingerInfo.getImei(contextRef.get());

        headParam.put("os", "android");
        // Filled into the headParam field. The request methods build their own signed header maps
        // from HeaderManager.
        headParam.put("pn", StringUtil.isBlank(pn) ? "" : pn);
        headParam.put("puid", StringUtil.isBlank(puid) ? "" : puid);

        try {
            attributeJson.put("model", StringUtil.isBlank(model) ? "" : model);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            attributeJson.put("timeZone", StringUtil.isBlank(timeZone) ? "" : timeZone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            attributeJson.put("systemVersion", StringUtil.isBlank(systemVersion) ? "" : systemVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            attributeJson.put("language", StringUtil.isBlank(language) ? "" : language);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            attributeJson.put("machine", StringUtil.isBlank(machine) ? "" : machine);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            attributeJson.put("android_id", StringUtil.isBlank(android_id) ? "" : android_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            attributeJson.put("mac", StringUtil.isBlank(macAddress) ? "" : macAddress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            attributeJson.put("event", "install");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            attributeJson.put("adTag", StringUtil.isBlank(adTag) ? "" : adTag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            attributeJson.put("userAgent", StringUtil.isBlank(userAgent) ? "" : userAgent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            attributeJson.put("core_versionName", "1.3.59");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            attributeJson.put("imei", StringUtil.isBlank(imei) ? "" : imei);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            attributeJson.put("oaid", StringUtil.isBlank(fingerInfo.getOAId())? "":fingerInfo.getOAId() );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // gdtClickId is added only when GDTAction returns a non-empty click id, so the key is
        // missing from the body rather than empty.
        String gdtClickID = GDTAction.getClickID(GlobalContextHolder.get()); //获取广点通click_id
        if (!TextUtils.isEmpty(gdtClickID)) {
            try {
                attributeJson.put("gdtClickId", gdtClickID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A cached attribution result means attribution has already succeeded once. The request is
        // then sent as noChange=1 through initActive(), which falls back to the cached data on
        // every failure. A first run sends noChange=0 through init().
        if(PreferencesUtil.getString(contextRef.get(), RESPOSEDATA) != null){
            try {
                attributeJson.put("noChange", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            initActive();
        }else{
            try {
                attributeJson.put("noChange", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            init();
        }
    }

    /**
     * Preference flag that allows the permission dialog only once per install. It defaults to true
     * when missing.
     */
    private final String ATT_PERMISSION_FIRST = "att_permission_first";
    public boolean attributeOpen = false;


    public boolean isBaiduDryRun() {
        return isBaiduDryRun;
    }

    /**
     * First-install handshake. On success with a usable secret it chains into attribute().
     * Otherwise it reports to the listener, and HTTP or transport failures also schedule
     * init_fail().
     */
    private void init(){

        LogUtil.i(TAG, "init request");

        // Body built with active=0. The signature headers are computed over this exact string, so
        // body and headers must stay paired.
        String body = getInitRequestBody(0);
        Map<String, String> headParam = HeaderManager.getInstance().getHeaderSign(body);
        Call<SDKServerResponse> call = CoreUrlManager.getAttribute().create(AttributeInitRequest.class).init(headParam, body);
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>(){
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                if (response.isSuccessful()){
                    // response.body() is dereferenced here without a null check, so a successful
                    // HTTP reply must carry a body.
                    if (SDKRetrofitHelper.isSucceedState(response.body().getState())){
                        LogUtil.i(TAG, "init repose is 0");
                        String data = response.body().getData();
                        // An empty data field counts as completed. The listener gets "",
                        // attribute() is not called, and nothing is cached.
                        if (TextUtils.isEmpty(data)){
                            if (listener != null) {
                                listener.success("");
                            }
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // A parse error leaves secret unchanged from any earlier run, and
                            // isBaiduDryRun unchanged too.
                            secret = jsonObject.getString("secret");
                            isBaiduDryRun = jsonObject.optBoolean("baiduDryRun");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (!StringUtil.isBlank(secret)) {
                            String s = AESUtil.stringToAscii(secret) ;
                            // The secret is first passed through AESUtil.stringToAscii, then
                            // hashed by MD5 and uppercased with Locale.US. The uppercasing gives
                            // the same result whatever the device locale is.
                            secret = MD5Util.getMD5String(s).toUpperCase(Locale.US);

                            attribute(); //开始归因
                        } else {
                            if (listener != null) {
                                listener.failure(BranelinCoreError.newBuilder("BranelinErrorDomainServer").setDomainMessage("secret is error").setDomainCode(0).build());
                            }
                        }
                    } else{
                        // A server-level rejection is reported to the listener and to analytics
                        // but is never retried. Any exception while reading the state is reported
                        // with code -1.
                        LogUtil.i(TAG, "init repose is not 0");
                        try {
                            int code = response.body().getState().getCode();
                            final String msg = response.body().getState().getMsg();
                            JMData.onEvent("attributeDataFailure", new HashMap<String, Object>(){{
                                put("code", code);
                                put("errorMsg", msg);
                            }});
                            if (listener != null) {
                                listener.failure(BranelinCoreError.newBuilder("BranelinErrorDomainServer").setDomainCode(code)
                                        .setDomainMessage(msg).build());
                            }
                        }catch (Exception e){
                            if (listener != null) {
                                listener.failure(BranelinCoreError.newBuilder("BranelinErrorDomainServer").setDomainCode(-1)
                                        .setDomainMessage(e.toString()).build());
                            }
                        }

                    }
                } else{
                    // Non-2xx reply: the listener gets the HTTP code, and then the request is
                    // retried with backoff. Each retry that fails again calls failure once more.
                    LogUtil.e(TAG, "init responseCode is not 200:"+response.body());
                    final int code = response.code();
                    final String msg = (response.body() != null) ? response.body().toString() : "";
                    JMData.onEvent("attributeDataFailure", new HashMap<String, Object>(){{
                        put("code", code);
                        put("errorMsg", msg);
                    }});
                    if (listener != null) {
                        listener.failure(BranelinCoreError.newBuilder("BranelinErrorDomainServer").setDomainMessage("AttInitResponseFail").setDomainCode(code).build());
                    }

                    init_fail();
                }
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, final Throwable t) {
                LogUtil.e(TAG, "init response onFailure:"+t);
                // Fixed client-side code for transport failures, used the same way in all three
                // request methods.
                final int code = 100010;
                JMData.onEvent("attributeDataFailure", new HashMap<String, Object>(){{
                    put("code", code);
                    put("errorMsg", t.toString());
                }});
                if (listener != null) {
                    listener.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient").setDomainMessage("AttInitResponseFail").setDomainCode(code).build());
                }
                init_fail();
            }

            @Override
            public long onRetryDelay(int retryCount) {
                // Gap between the helper's own retries of one call. It is separate from the
                // exponential backoff in init_fail(), which restarts the whole request.
                return 2000; //强制2秒延时
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable e, int retryCount) {
            }

        }, 0);

    }


    /**
     * Repeat-launch handshake. It mirrors init(), but every failure or missing secret hands the
     * cached attribution data to listener.success instead of reporting an error, so callers still
     * get a result.
     */
    private void initActive(){

        LogUtil.i(TAG, "initActive request");

        // active=1 marks a repeat launch. The body otherwise matches init().
        String body = getInitRequestBody(1);
        Map<String, String> headParam = HeaderManager.getInstance().getHeaderSign(body);
        Call<SDKServerResponse> call = CoreUrlManager.getAttribute().create(AttributeInitActiveRequest.class).init(headParam, body);
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>(){
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                if (response.isSuccessful()){
                    if (SDKRetrofitHelper.isSucceedState(response.body().getState())){
                        LogUtil.i(TAG, "initActive repose is 0");
                        String data = response.body().getData();
                        if (TextUtils.isEmpty(data)){
                            if (listener != null) {
                                listener.success("");
                            }
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            secret = jsonObject.getString("secret");
                            isBaiduDryRun = jsonObject.optBoolean("baiduDryRun");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (!StringUtil.isBlank(secret)) {
                            String s = AESUtil.stringToAscii(secret) ;
                            secret = MD5Util.getMD5String(s).toUpperCase(Locale.US);

                            attribute(); //开始归因
                        } else {
                            // A blank secret means there is no new attribution to run, so the
                            // cached result is returned as the answer.
                            if (listener != null) {
                                listener.success(PreferencesUtil.getString(contextRef.get(), RESPOSEDATA));
                            }
                        }
                    } else{
                        LogUtil.i(TAG, "initActive repose is not 0");
                        try {
                            int code = response.body().getState().getCode();
                            final String msg = response.body().getState().getMsg();
                            JMData.onEvent("attributeDataFailure", new HashMap<String, Object>(){{
                                put("code", code);
                                put("errorMsg", msg);
                            }});
                        }catch (Exception e){

                        }

                            // The server state is logged to analytics only, and the cached data is
                            // still delivered as success.
                            if (listener != null) {
                                listener.success(PreferencesUtil.getString(contextRef.get(), RESPOSEDATA));
                            }

                    }
                } else{
                    LogUtil.e(TAG, "initActive responseCode is not 200:"+response.body());
                    final int code = response.code();
                    final String msg = (response.body() != null) ? response.body().toString() : "";
                    JMData.onEvent("attributeDataFailure", new HashMap<String, Object>(){{
                        put("code", code);
                        put("errorMsg", msg);
                    }});
                    // The cached result is delivered first, then initActive_fail() schedules
                    // another try. If that retry later succeeds and reaches attribute(), the
                    // listener is called again with fresh data.
                    if (listener != null) {
                        listener.success(PreferencesUtil.getString(contextRef.get(), RESPOSEDATA));
                    }

                    initActive_fail();
                }
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, final Throwable t) {
                LogUtil.e(TAG, "init response onFailure:"+t);
                final int code = 100010;
                JMData.onEvent("attributeDataFailure", new HashMap<String, Object>(){{
                    put("code", code);
                    put("errorMsg", t.toString());
                }});
                if (listener != null) {
                    listener.success(PreferencesUtil.getString(contextRef.get(), RESPOSEDATA));
                }

                initActive_fail();
            }

            @Override
            public long onRetryDelay(int retryCount) {
                return 2000; //强制2秒延时
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable e, int retryCount) {
            }

        }, 0);

    }

    //归因信息收集数据发送
    private void attribute(){

        // Sends the collected attributeJson wrapped as {"method":"attribute","params":{type, body,
        // pn, puid}}. The signature headers are computed over the same string that is posted.
        JSONObject postObj = new JSONObject();
        try {
            postObj.put("method", "attribute");
        } catch (Exception ignored) {
        }

        JSONObject paramsObj = new JSONObject();
        try {
            // lazy is written into the shared attributeJson on each call, so retries always send
            // the current value.
            attributeJson.put("lazy", lazy);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // getclipboard() never returns null, so the startsWith check below is safe to call even
        // when there is no clipboard text.
        String clipboardStr = getclipboard(contextRef.get());

        LogUtil.i(TAG, "clipboardStr:"+clipboardStr);
        String prefix = "wt_content:";
        if (clipboardStr.startsWith(prefix)) {
            // Only the segment after the first colon is kept. "wt_content:abc" gives "abc" and
            // "wt_content:a:b" gives "a". "wt_content:" splits into one element because trailing
            // empty strings are dropped, so no clipboard key is added.
            String[] clipboard = clipboardStr.split(":");
            if (clipboard.length >= 2) {
                try {
                    attributeJson.put("clipboard", clipboard[1]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        LogUtil.i(TAG, "attributeJson:"+attributeJson);

        try {
            paramsObj.put("type", "android");
            paramsObj.put("body", attributeJson);
            // pn and puid here come from the global context, while the device fields in body came
            // from contextRef.
            paramsObj.put("pn", GlobalContextHolder.get().getPackageName());
            paramsObj.put("puid", Puid.getPuid(GlobalContextHolder.get()));
            postObj.put("params", paramsObj);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtil.i(TAG, "attribute request");
        Map<String, String> headParam = HeaderManager.getInstance().getHeaderSign(postObj.toString());
        Call<SDKServerResponse> call = CoreUrlManager.getAttribute().create(SimpleAttributeRequest.class).attribute(headParam, postObj.toString());
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>(){
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                if (response.isSuccessful()){
                    if (SDKRetrofitHelper.isSucceedState(response.body().getState())){
                        LogUtil.i(TAG, "attribute repose is 0");
                        String data = response.body().getData();
                        // Caching this reply is what sends the next start() down the initActive()
                        // path. The data is stored before the analytics event and the listener
                        // call.
                        PreferencesUtil.putString(contextRef.get(), RESPOSEDATA, data);
                        Map<String, Object> paramMap = StringUtil.jsonToMap(data);
                        paramMap.put("distributor", adTag);
                        // The reply is turned into a map, tagged with the distributor, and sent as
                        // the success event, so the data must be JSON that StringUtil.jsonToMap
                        // can read.
                        JMData.onEvent("attributeDataSuccess", paramMap);
                        if (listener != null) {
                            listener.success(data);
                        }
                    }else{
                        // As in init(), a server-level rejection is reported but not retried.
                        try {
                            LogUtil.i(TAG, "attribute repose is not 0");
                            int code = response.body().getState().getCode();
                            final String msg = response.body().getState().getMsg();
                            JMData.onEvent("attributeDataFailure", new HashMap<String, Object>(){{
                                put("code", code);
                                put("errorMsg", msg);
                            }});

                            if (listener != null) {
                                listener.failure(BranelinCoreError.newBuilder("BranelinErrorDomainServer").setDomainCode(code)
                                        .setDomainMessage(msg).build());
                            }
                        }catch (Exception e){
                            if (listener != null) {
                                listener.failure(BranelinCoreError.newBuilder("BranelinErrorDomainServer").setDomainCode(-1)
                                        .setDomainMessage(e.toString()).build());
                            }
                        }

                    }
                } else{
                    LogUtil.e(TAG, "attribute responseCode is not 200:"+response.body());
                    final int code = response.code();
                    final String msg = (response.body() == null) ? "" : response.body().toString();
                    JMData.onEvent("attributeDataFailure", new HashMap<String, Object>(){{
                        put("code", code);
                        put("errorMsg", msg);
                    }});
                    if (listener != null) {
                        listener.failure(BranelinCoreError.newBuilder("BranelinErrorDomainServer").setDomainCode(code).setDomainMessage(msg).build());
                    }

                    // Only HTTP errors and transport failures lead to att_fail(). The listener
                    // gets a failure each time before the retry.
                    att_fail();
                }
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, final Throwable t) {
                LogUtil.e(TAG, "attribute response onFailure:"+t);
                final int code = 100010;
                JMData.onEvent("attributeDataFailure", new HashMap<String, Object>(){{
                    put("code", code);
                    put("errorMsg", t.toString());
                }});
                if (listener != null) {
                    listener.failure(BranelinCoreError.newBuilder("BranelinErrorDomainServer").setDomainCode(code).setDomainMessage(t.toString()).build());
                }

                att_fail();

            }

            @Override
            public long onRetryDelay(int retryCount) {
                return 2000; //强制2秒延时
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable e, int retryCount) {
            }


        }, 0);
    }

    /**
     * Reruns init() after 2^init_count seconds on a background thread. With the cap at 5 the
     * delays are 1, 2, 4, 8, 16 seconds, and then 32 seconds for every later retry.
     */
    private void init_fail(){
        if (init_count >= 5){
            init_count = 5;
        }
        // The delay is computed before the runnable starts, so the increment inside run() only
        // affects the next failure.
        long time = (long) Math.pow(2, init_count);

        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(time * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                //net start
                init();
                // The counter grows after init() has only queued the request, so a fast failure
                // could read the old value. It is never reset in this class.
                init_count++;
            }
        });
    }

    /**
     * Same backoff as init_fail(), using the shared init_count, but it reruns initActive().
     */
    private void initActive_fail(){
        if (init_count >= 5){
            init_count = 5;
        }
        long time = (long) Math.pow(2, init_count);

        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(time * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                //net start
                initActive();
                init_count++;
            }
        });
    }

    /**
     * Backoff for attribute() with its own counter. Delays run 1, 2, 4, 8, 16 seconds, then 32
     * seconds at most.
     */
    private void att_fail(){

        if (att_count >= 5){
            att_count = 5;
        }
        long time = (long) Math.pow(2, att_count);
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(time * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                //net start
                attribute();
                att_count++;
            }
        });
    }


    /**
     * Returns the text of the first primary clip item, or "" when there is no clipboard service,
     * no clip, or the item holds no text.
     */
    private String getclipboard(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // 判断剪贴板是否有内容
        if (cm != null && cm.hasPrimaryClip()) {
            ClipData data = cm.getPrimaryClip();
            // hasPrimaryClip() was true, so item 0 is expected to exist.
            ClipData.Item item = data.getItemAt(0);
            CharSequence text = item.getText();
            if (text != null) {
                return text.toString();
            }
        }
        return "";
    }

    /**
     * Builds the shared init body, with active telling the server which path is running: 0 for
     * init(), 1 for initActive(). Any exception is swallowed, so the body may hold only the fields
     * set before the failure.
     */
    private String getInitRequestBody(int active){
        JSONObject postObj = new JSONObject();
        try {
            postObj.put("method", "init");
            JSONObject paramsObj = new JSONObject();
            paramsObj.put("active", active);
            paramsObj.put("gameId", SDKConfigManager.getInstance().getStringConfig("game_id", GlobalContextHolder.get()));
            paramsObj.put("pnVersion", AppUtils.getVersionCode(GlobalContextHolder.get()));
            paramsObj.put("os", "android");
            paramsObj.put("puid", Puid.getPuid(GlobalContextHolder.get()));
            paramsObj.put("adTag", SDKConfigManager.getInstance().getFinalDistributor(GlobalContextHolder.get()));
            paramsObj.put("pn", GlobalContextHolder.get().getPackageName());
            postObj.put("params", paramsObj);
        } catch (Exception e) {

        }
        // The caller signs this exact string, so it must not be changed after it is returned.
        return postObj.toString();
    }

}
