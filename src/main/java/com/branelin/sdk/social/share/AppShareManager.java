/*
 * Runs social sharing for a game across WeChat, QQ, Weibo, Xiaohongshu, Facebook, Instagram and
 * Line, using configuration JSON that the parse methods turn into per-entrance maps. Each
 * openShare method checks the entrance, the app key and the installed client, builds the platform
 * message, and reports the outcome to the caller's callback and as an app_share custom event.
 * Weibo and Facebook results come back through onActivityResult, which the host must forward.
 * WeChat and QQ results are worked out when the game activity resumes, from a per-entrance bit
 * mask in shareStatusMap and the time spent away. All state lives in fields of the single
 * instance, so a later resume check reports against the entrance, data and callback of the most
 * recent share call.
 */
package com.branelin.sdk.social.share;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.config.info.BranelinCoreCallback;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.func.open_params.OverseaSDKParams;
import com.valderia.core.func.permission.PermissionFactory;
import com.valderia.core.func.permission.PermissionPurposeBean;
import com.valderia.core.func.permission.inteface.IPermRequestCallBack;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.app.DrawableUtil;
import com.valderia.core.utils.app.PackageUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.encrypt.MD5Util;
import com.valderia.core.utils.encrypt.WebUtil;
import com.valderia.core.utils.img.ImageDownloadBean;
import com.valderia.core.utils.img.ImageDownloader;
import com.valderia.core.utils.img.ImageDownloaderFactory;
import com.valderia.core.utils.io.FileUtils;
import com.valderia.core.utils.text.StringUtil;
import com.valderia.core.utils.ui.ToastUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.SuperGroupObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKBaseShareData;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.core.info.BranelinSDKInviteShareActivityBean;
import com.branelin.core.info.BranelinSDKQQShareData;
import com.branelin.core.info.BranelinSDKWeChatShareData;
import com.branelin.sdk.R;
import com.branelin.sdk.config.SubSDKConfigManager;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.xingin.xhssharesdk.XhsShareSdkTools;
import com.xingin.xhssharesdk.callback.XhsShareCallback;
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback;
import com.xingin.xhssharesdk.core.XhsShareSdk;
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig;
import com.xingin.xhssharesdk.model.sharedata.XhsImageInfo;
import com.xingin.xhssharesdk.model.sharedata.XhsImageResourceBean;
import com.xingin.xhssharesdk.model.sharedata.XhsNote;
import com.xingin.xhssharesdk.model.sharedata.XhsVideoInfo;
import com.xingin.xhssharesdk.model.sharedata.XhsVideoResourceBean;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppShareManager {
    public static final String TAG = "share";
    /**
     * Minimum time away, in milliseconds, for a WeChat mini-program share to count as done when
     * the entrance has no failure strategy. It is compared with delta in checkShareTimesAndDelta,
     * and a delta equal to it still fails.
     */
    private static final long DEFAULT_THRESHOLD = 4000;
    /**
     * Bits of the per-entrance status kept in shareStatusMap. 0x01 means the last checked share
     * succeeded. 0x02 means the entrance has not had a checked share yet. 0x04 and 0x08 mean a
     * WeChat or QQ share is waiting for the user to return.
     */
    private static final int MASK_CHECK_LAST_RES = 0x01;
    private static final int MASK_CHECK_FIRST = 0x02;
    /**
     * Equals 0x03. ANDing with it keeps the first-share and last-result bits and drops the pending
     * channel bits, so 0x06 & 0x03 gives 0x02.
     */
    private static final int MASK_RESET = MASK_CHECK_FIRST | MASK_CHECK_LAST_RES;
    /**
     * Equals 0x0c and selects both channel bits. A status with neither bit means no WeChat or QQ
     * share is waiting for a resume.
     */
    private static final int MASK_CHECK_SHARE_TYPE = 0x0c;
    private static final int MASK_SHARE_WECHAT = 0x04;
    private static final int MASK_SHARE_QQ = 0x08;
    /**
     * 0x0d is binary 1101 and clears only the first-share bit 0x02. The next constant, 0x0e,
     * clears only the last-result bit 0x01. For example 0x06 & 0x0d gives 0x04, and 0x05 & 0x0e
     * gives 0x04.
     */
    private static final int MASK_FIRST_SET_FALSE = 0x0d;
    private static final int MASK_LAST_SET_FALSE = 0x0e;
    private static final String REDIRECT_URL = "http://www.sina.com"; // 微博授权回调地址
    /**
     * Comma-separated with no trailing comma. It is passed to AuthInfo together with the app key
     * and the redirect value when the Weibo API object is first built.
     */
    private static final String SCOPE =  // 微博授权权限列表
            "email,"
                    + "direct_messages_read,"
                    + "direct_messages_write,"
                    + "friendships_groups_read,"
                    + "friendships_groups_write,"
                    + "statuses_to_me_read,"
                    + "follow_app_official_microblog,"
                    + "invitation_write";

    boolean xhsRegister = false; // 小红书初始化 防止重复初始化
    /**
     * True only while a WeChat mini-program share is pending. When false, returning from WeChat is
     * reported as success with no timing or failure-strategy checks. Every WeChat or QQ share
     * clears it first, and the check clears it again when it runs.
     */
    private boolean canCheckShareTimesAndDelta;
    /**
     * Configuration of the entrance used by the latest WeChat or QQ share, looked up in
     * entranceSharedMap. It is null when the entrance is not configured, and then the result
     * toasts fall back to fixed texts.
     */
    private AppShareV2Bean appShareV2Bean;
    /**
     * Media entry picked by the last mini-program share that needed configured content. It is
     * passed to every logAppShare call, and it keeps its old value when a later share supplies its
     * own title and thumbnail.
     */
    private AppShareV2Bean.MediaBean targetMediaBean;
    private WbShareCallback wbShareCallback;
    private IWBAPI mWBAPI;
    private List<BranelinSDKInviteShareActivityBean> inviteActivityBeanList;
    private List<BranelinSDKInviteShareActivityBean> shareActivityBeanList;
    /**
     * Device time in seconds when parseAppSharedData last ran. checkTargetInviteShareActivity adds
     * the seconds elapsed since then to the core timestamp.
     */
    private long tagSystemTime;
    /**
     * Device time in milliseconds when the game handed off to WeChat or QQ. The resume check
     * subtracts it from the current time to get delta.
     */
    private long lastLeftUi;
    private ImageDownloader downloader;
    /**
     * Maps an entrance name to its share configuration and is rebuilt from entranceList.
     * openShareChat and openShareQQ read it directly, so parseAppSharedData with an entranceList
     * must run before they do.
     */
    private Map<String, AppShareV2Bean> entranceSharedMap;
    private String entrance;
    private BranelinSDKWeChatShareData weChatShareData;
    private BranelinSDKCallback<String> shareWechatCallback;
    private BranelinSDKCallback<String> shareQQCallback;
    private BranelinSDKQQShareData qqShareData;
    /**
     * These three maps hold the Xiaohongshu, Weibo normal and Weibo super-topic settings, keyed by
     * entrance. Each map is replaced wholesale by its parse method and stays null until then. The
     * open methods treat a null map the same as an unconfigured entrance.
     */
    private Map<String, AppShareBean> entryXHSShare;
    private Map<String, AppShareBean> entryWbNormalShare;
    private Map<String, AppShareBean> entrySuperShare;
    /**
     * Per-entrance bit flags built from the MASK constants. An entrance missing from the map reads
     * as 0, meaning neither a first share nor a previous success.
     */
    private final Map<String, Integer> shareStatusMap = new HashMap<>();
    /**
     * Held weakly so the manager does not keep the sharing activity alive. It is set before the
     * dialog is shown and cleared in each Facebook callback, so onActivityResult forwards results
     * only while a Facebook share is pending.
     */
    private WeakReference<Activity> facebookShareActivityRef;
    /**
     * A new manager is created for every Facebook share. The ShareDialog result reaches the
     * registered FacebookCallback through it once onActivityResult passes the intent on.
     */
    private CallbackManager facebookShareCallbackManager;
    private ShareDialog facebookShareDialog;

    private AppShareManager(){
    }

    /**
     * Returns the single instance. The JVM initialises Holder on the first call, so creation is
     * lazy and happens exactly once even when the first calls are concurrent.
     */
    public static AppShareManager getInstance() {
        return Holder.manager;
    }

    static class Holder {
        static AppShareManager manager = new AppShareManager();
    }

    /**
     * Stamps the hand-off time and registers a one-shot lifecycle listener on the application. The
     * listener runs the share check on the first resumed activity whose class is not under
     * com.tencent, then unregisters itself. Every WeChat or QQ share registers its own listener.
     */
    private void addLifeCycleForShare(final Activity shareActivity) {
        lastLeftUi = System.currentTimeMillis();
        shareActivity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                LogUtil.i(TAG, "onActivityResumed:" + activity.getClass().getName());
                // Activities whose class name starts with com.tencent are ignored. The listener
                // stays registered until some other activity resumes.
                if (activity.getClass().getName().startsWith("com.tencent")) {
                    return;
                }
                onActivityResume();
                // The listener is removed only after a qualifying resume, so it checks its share
                // at most once.
                shareActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Public entry point for the resume check. It does nothing unless the current entrance's
     * status still has the WeChat or QQ bit: 0x02 returns early, while 0x06 continues to
     * checkShareTimesAndDelta. Both result paths clear those bits, so a second resume after the
     * check has no effect.
     */
    public void onActivityResume() {
        if ((getShareStatus() & MASK_CHECK_SHARE_TYPE) == 0) {
            LogUtil.i(TAG, "onActivityResume---do not launch share");
            return;
        }
        checkShareTimesAndDelta();
    }

    /**
     * Keyed by the entrance field, so it reflects whichever entrance the latest openShareChat or
     * openShareQQ stored.
     */
    private int getShareStatus() {
        Integer status = shareStatusMap.get(entrance);
        return status != null ? status : 0;
    }

    /**
     * Overwrites the whole flag word for the current entrance. Callers therefore build the new
     * value from getShareStatus with the masks.
     */
    private void setShareStatus(int status) {
        shareStatusMap.put(entrance, status);
    }

    /**
     * Reads the invite and share activity lists and the per-entrance share configuration from one
     * JSON object. A list is replaced only when its key holds an array, so a missing key keeps the
     * previous list. getJSONObject throws JSONException when an element is not an object, leaving
     * that list partly filled.
     */
    public void parseAppSharedData(JSONObject jsonObject) throws JSONException {
        // Stamped before parsing, so later activity time checks measure elapsed seconds from this
        // call.
        tagSystemTime = System.currentTimeMillis() / 1000;
        if (jsonObject.has("inviteIdList")) {
            JSONArray activityIdArray = jsonObject.optJSONArray("inviteIdList");
            if (activityIdArray != null) {
                inviteActivityBeanList = new ArrayList<>();
                for (int i = 0; i < activityIdArray.length(); i++) {
                    JSONObject object = activityIdArray.getJSONObject(i);
                    BranelinSDKInviteShareActivityBean bean = new BranelinSDKInviteShareActivityBean(BranelinSDKInviteShareActivityBean.ActivityType.invite, object);
                    inviteActivityBeanList.add(bean);
                }
            }
        }


        if (jsonObject.has("shareList")) {
            JSONArray activityIdArray = jsonObject.optJSONArray("shareList");
            if (activityIdArray != null) {
                shareActivityBeanList = new ArrayList<>();
                for (int i = 0; i < activityIdArray.length(); i++) {
                    JSONObject object = activityIdArray.getJSONObject(i);
                    BranelinSDKInviteShareActivityBean bean = new BranelinSDKInviteShareActivityBean(BranelinSDKInviteShareActivityBean.ActivityType.share, object);
                    shareActivityBeanList.add(bean);
                }
            }
        }

        // Creates the image downloader, rebuilds entranceSharedMap, and marks every listed
        // entrance as a first share (status 0x02), discarding earlier flags for those entrances.
        // An entrance that appears twice in the array keeps its last object.
        if (jsonObject.has("entranceList")) {
            LogUtil.i(TAG,"parseAppSharedData:" + Thread.currentThread().getName());
            // downloader is assigned only in this branch. The cache lookups in openShareChat,
            // openShareFacebook, openShareInstagram and openShareLine all read it.
            downloader = ImageDownloaderFactory.getInstance().create(GlobalContextHolder.get());
            entranceSharedMap = new HashMap<>();
            JSONArray entranceListArray = jsonObject.getJSONArray("entranceList");
            List<ImageDownloadBean> downloadBeans = new ArrayList<>();
            for (int i = 0; i < entranceListArray.length(); i++) {
                JSONObject shareObject = entranceListArray.getJSONObject(i);
                AppShareV2Bean appShareZJBean = new AppShareV2Bean(shareObject);
                entranceSharedMap.put(appShareZJBean.getEntrance(), appShareZJBean);
                downloadBeans.addAll(appShareZJBean.getImageDownloadBeans());
                shareStatusMap.put(appShareZJBean.getEntrance(), MASK_CHECK_FIRST);
            }
            // Images of all entrances are collected first and passed to the downloader in one
            // batch. download runs with a null listener, so a share later reads whatever is in the
            // cache and reports not ready when an image is missing.
            downloader.checkImageCacheValidity(downloadBeans);
            downloader.download(downloadBeans, null);
        }
    }

    /**
     * Fills the Weibo entrance maps only when enable is true; getBoolean throws JSONException when
     * enable is missing. The shared superTopic is copied into every super-share bean so
     * openShareWeibo can name the topic. An entrance listed twice keeps its last entry.
     */
    public void parseWeiboShareData(JSONObject jsonObject) throws JSONException {
        if (jsonObject.getBoolean("enable")) {
            String superTopic = jsonObject.optString("superTopic");
            if (jsonObject.has("superShareList")) {
                entrySuperShare = new HashMap<>();
                JSONArray superShareList = jsonObject.getJSONArray("superShareList");
                for (int i = 0; i < superShareList.length(); i++) {
                    String entrance = superShareList.getJSONObject(i)
                            .getString("entrance");
                    AppShareBean superShareBean = new AppShareBean(superShareList.getJSONObject(i));
                    superShareBean.setSuperTopic(superTopic);
                    entrySuperShare.put(entrance, superShareBean);
                }
            }
            if (jsonObject.has("normalShareList")) {
                entryWbNormalShare = new HashMap<>();
                JSONArray normalShareList = jsonObject.getJSONArray("normalShareList");
                for (int i = 0; i < normalShareList.length(); i++) {
                    String entrance = normalShareList.getJSONObject(i)
                            .getString("entrance");
                    AppShareBean normalShareBean = new AppShareBean(normalShareList.getJSONObject(i));
                    entryWbNormalShare.put(entrance, normalShareBean);
                }
            }
        }
    }

    /**
     * Rebuilds entryXHSShare only when enable is true and shareList exists. Otherwise the previous
     * map stays in place, and getBoolean throws when enable is missing.
     */
    public void parseXHSShareData(JSONObject jsonObject) throws JSONException {
        if (jsonObject.getBoolean("enable") && jsonObject.has("shareList")) {
            entryXHSShare = new HashMap<>();
            JSONArray shareList = jsonObject.getJSONArray("shareList");
            for (int i = 0; i < shareList.length(); i++) {
                String entrance = shareList.getJSONObject(i).getString("entrance");
                AppShareBean shareBean = new AppShareBean(shareList.getJSONObject(i));
                entryXHSShare.put(entrance, shareBean);
            }
        }
    }

    /**
     * Checks the entrance, fills a missing title or text from configuration, and checks the app
     * key and whether the Xiaohongshu client can take a note. It then registers the SDK once and
     * hands off to realShareXhs. Every early exit reports code 105004 or 105001 to the callback
     * and logs an app_share event.
     */
    public void openShareXHS(Activity context, ShareMessageObject shareMessageObject, BranelinCoreCallback<String> callback) {
        if (shareMessageObject == null || StringUtil.isBlank(shareMessageObject.getEntrance())
                || entryXHSShare == null || entryXHSShare.get(shareMessageObject.getEntrance()) == null) {
            if (callback != null) {
                callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                        .setDomainCode(105004)
                        .setDomainMessage("分享入口错误或后台没有配置，请检查")
                        .build());
            }
            // A blank ShareMessageObject is logged here because shareMessageObject may be null,
            // and shareEvent reads its fields.
            shareEvent("xiaohongshu", new ShareMessageObject(), null, 105004, "分享入口错误或后台没有配置，请检查");
            return;
        }
        final AppShareBean shareBean = entryXHSShare.get(shareMessageObject.getEntrance());
        // title 和 text 若游戏侧没有传递 将使用后台配置的字段
        if (StringUtil.isBlank(shareMessageObject.getTitle())) {
            shareMessageObject.setTitle(shareBean.getTitle());
        }
        if (StringUtil.isBlank(shareMessageObject.getText())) {
            shareMessageObject.setText(shareBean.getText());
        }

        String appId = SubSDKConfigManager.getInstance().getStringConfig("xhs_appkey", context);
        if (StringUtil.isBlank(appId)) {
            if (callback != null) {
                callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                        .setDomainCode(105004)
                        .setDomainMessage("appkey为空，请检查依赖配置")
                        .build());
            }
            shareEvent("xiaohongshu", shareMessageObject, null, 105004, "appkey为空，请检查依赖配置");
            return;
        }
        // Only result codes -1 and -2 stop the share. Any other code goes on to registration.
        switch (XhsShareSdkTools.isSupportShareNote(context).checkResultCode) {
            case -1:
                if (callback != null) {
                    callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                            .setDomainCode(105001)
                            .setDomainMessage("未安装小红书客户端")
                            .build());
                }
                shareEvent("xiaohongshu", shareMessageObject, null, 105001, "未安装小红书客户端");
                return;
            case -2:
                if (callback != null) {
                    callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                            .setDomainCode(105004)
                            .setDomainMessage("小红书版本过低，请升级")
                            .build());
                }
                shareEvent("xiaohongshu", shareMessageObject, null, 105004, "小红书版本过低，请升级");
                return;
        }
        XhsShareGlobalConfig config = new XhsShareGlobalConfig();
        config.setClearCacheWhenShareComplete(true)
                .setEnableLog(true)
                .setFileProviderAuthority(context.getPackageName() + ".AppShareProvider");
        // xhsRegister is set only after registration succeeds, so a failed registration is retried
        // on the next call and a successful one is never repeated.
        if (xhsRegister) {
            realShareXhs(context, shareMessageObject, callback);
        } else {
            XhsShareSdk.registerApp(context, appId, config, new XhsShareRegisterCallback() {
                @Override
                public void onSuccess() {
                    xhsRegister = true;
                    realShareXhs(context, shareMessageObject, callback);
                }

                @Override
                public void onError(int code, String message, Exception fullException) {
                    if (callback != null) {
                        callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                                .setDomainCode(code)
                                .setDomainMessage(message)
                                .build());
                    }
                    shareEvent("xiaohongshu", shareMessageObject, null, code, message);
                }
            });
        }
        // The result callback is replaced on every call, so only the latest share's callback and
        // message receive the outcome. onDestroy clears it when an app key is configured.
        XhsShareSdk.setShareCallback(new XhsShareCallback() {
            @Override
            public void onSuccess(String status) {
                LogUtil.i("xhs分享成功");
                if (callback != null) {
                    callback.success(null);
                }
                shareEvent("xiaohongshu", shareMessageObject, null, 0, null);
            }

            @Override
            public void onError(String status, int code, String failedReason, Throwable details) {

            }

            // Failures reported here use errorType, not code, as the domain code for both the
            // callback and the event.
            @Override
            public void onError2(String status, int errorType, int code, String failedReason, Throwable details) {
                if (callback != null) {
                    callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                            .setDomainCode(errorType)
                            .setDomainMessage(failedReason)
                            .build());
                }
                shareEvent("xiaohongshu", shareMessageObject, null, errorType, failedReason);
            }
        });
    }

    /**
     * Builds the note from the message. A non-blank video URL makes a video note whose cover is
     * the first image URL, if there is one. Otherwise every image URL becomes an image, and an
     * empty list fails with 105004. Storage read and write permissions are requested when missing,
     * and the note is shared only if both are granted afterwards.
     */
    private void realShareXhs(Activity context, ShareMessageObject shareMessageObject, BranelinCoreCallback<String> callback) {
        final XhsNote xhsNote = new XhsNote();
        xhsNote.setTitle(shareMessageObject.getTitle());
        xhsNote.setContent(shareMessageObject.getText());
        List<XhsImageResourceBean> imageResources = new ArrayList<>();
        if (!StringUtil.isBlank(shareMessageObject.getVideoUrl())) {
            XhsVideoResourceBean videoResource = XhsVideoResourceBean.fromUrl(shareMessageObject.getVideoUrl());
            XhsImageResourceBean coverImageResource = null;
            if (shareMessageObject.getImageUrlList() != null && shareMessageObject.getImageUrlList().size() > 0) {
                coverImageResource = XhsImageResourceBean.fromUrl(shareMessageObject.getImageUrlList().get(0));
            }
            xhsNote.setVideoInfo(new XhsVideoInfo(videoResource, coverImageResource));
        } else {
            if (shareMessageObject.getImageUrlList() == null || shareMessageObject.getImageUrlList().size() <= 0) {
                if (callback != null) {
                    callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                            .setDomainCode(105004)
                            .setDomainMessage("图片资源不能为空")
                            .build());
                }
                shareEvent("xiaohongshu", shareMessageObject, null, 105004, "图片资源不能为空");
                return;
            }
            for (String url : shareMessageObject.getImageUrlList()) {
                imageResources.add(XhsImageResourceBean.fromUrl(url));
            }
            xhsNote.setImageInfo(new XhsImageInfo(imageResources));
        }
        PermissionPurposeBean purposeBeans[] = {
                new PermissionPurposeBean("分享图片到小红书", Manifest.permission.WRITE_EXTERNAL_STORAGE),
                new PermissionPurposeBean("分享图片到小红书", Manifest.permission.READ_EXTERNAL_STORAGE)
        };
        String[] mPermissionList = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        // Checked again after the request finishes, because the permission dialog can end with
        // some permissions denied.
        if (!hasPermissions(context, mPermissionList)) {
            PermissionFactory.create(context, purposeBeans).askPermission(context, new IPermRequestCallBack() {
                @Override
                public void onFinishPermissionAsk() {
                    if (hasPermissions(context, mPermissionList)) {
                        XhsShareSdk.shareNote(context, xhsNote);
                    } else {
                        if (callback != null) {
                            callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                                    .setDomainCode(105004)
                                    .setDomainMessage("未获取到权限")
                                    .build());
                        }
                        shareEvent("xiaohongshu", shareMessageObject, null, 105004, "未获取到权限");
                    }
                }
            });
        } else {
            XhsShareSdk.shareNote(context, xhsNote);
        }
    }

    /**
     * Below Android 6.0 there are no runtime permissions, so the method returns true. From 6.0 on,
     * every listed permission must be granted: one denial returns false, and an empty list returns
     * true.
     */
    private boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Chooses the super-topic or normal configuration by isSuperShare, fills missing text and
     * title from it, and checks the app key and the Weibo client. It then sends a multi-message
     * with text, an optional super-topic group and one image. The result arrives later through
     * onActivityResult, which hands it to the wbShareCallback stored here.
     */
    public void openShareWeibo(Activity activity, BranelinCoreCallback<String> callback, ShareMessageObject shareMessageObject) {
        AppShareBean appShareBean;
        if (shareMessageObject == null || StringUtil.isBlank(shareMessageObject.getEntrance())) {
            if (callback != null) {
                callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                        .setDomainCode(105004)
                        .setDomainMessage("分享入口为空，请检查")
                        .build());
            }
            // A fresh ShareMessageObject stands in for a possibly null argument, so shareEvent can
            // read its fields.
            shareEvent("weibo", new ShareMessageObject(), null, 105004, "分享入口为空，请检查");
            return;
        }
        if (shareMessageObject.isSuperShare()) {
            if (entrySuperShare == null || entrySuperShare.get(shareMessageObject.getEntrance()) == null) {
                if (callback != null) {
                    callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                            .setDomainCode(105004)
                            .setDomainMessage("入口和后台入口不一致，请检查")
                            .build());
                }
                // Inside this branch isSuperShare is true, so the logged scene is always
                // weiboSuperGroup. The same expression in the normal branch always yields
                // weiboNormal.
                shareEvent("weibo", shareMessageObject, shareMessageObject.isSuperShare() ? "weiboSuperGroup" : "weiboNormal", 105004, "入口和后台入口不一致，请检查");
                return;
            }
            appShareBean = entrySuperShare.get(shareMessageObject.getEntrance());
        } else {
            if (entryWbNormalShare == null || entryWbNormalShare.get(shareMessageObject.getEntrance()) == null) {
                if (callback != null) {
                    callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                            .setDomainCode(105004)
                            .setDomainMessage("入口和后台入口不一致，请检查")
                            .build());
                }
                shareEvent("weibo", shareMessageObject, shareMessageObject.isSuperShare() ? "weiboSuperGroup" : "weiboNormal", 105004, "入口和后台入口不一致，请检查");
                return;
            }
            appShareBean = entryWbNormalShare.get(shareMessageObject.getEntrance());
        }

        // title 和 text 若游戏侧没有传递 将使用后台配置的字段
        if (StringUtil.isBlank(shareMessageObject.getText())) {
            shareMessageObject.setText(appShareBean.getText());
        }
        if (StringUtil.isBlank(shareMessageObject.getTitle())) {
            shareMessageObject.setTitle(appShareBean.getTitle());
        }

        String appId = SubSDKConfigManager.getInstance().getStringConfig("wb_appkey", activity);
        if (StringUtil.isBlank(appId)) {
            if (callback != null) {
                callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                        .setDomainCode(105004)
                        .setDomainMessage("appkey为空，请检查依赖配置")
                        .build());
            }
            shareEvent("weibo", shareMessageObject, shareMessageObject.isSuperShare() ? "weiboSuperGroup" : "weiboNormal", 105004, "appkey为空，请检查依赖配置");
            return;
        }

        // The API object is built once, with the first app key seen, and reused until onDestroy
        // sets it to null.
        if (mWBAPI == null) {
            AuthInfo authInfo = new AuthInfo(activity, appId, REDIRECT_URL, SCOPE);
            mWBAPI = WBAPIFactory.createWBAPI(activity);
            mWBAPI.registerApp(activity, authInfo);
        }
        if (!mWBAPI.isWBAppInstalled()) {
            if (callback != null) {
                callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                        .setDomainCode(105001)
                        .setDomainMessage("未安装微博客户端")
                        .build());
            }
            shareEvent("weibo", shareMessageObject, shareMessageObject.isSuperShare() ? "weiboSuperGroup" : "weiboNormal", 105001, "未安装微博客户端");
            return;
        }
        // Replaced on every share, so a result delivered after a newer share has started goes to
        // the newer callback and message.
        wbShareCallback = new WbShareCallback() {
            @Override
            public void onComplete() {
                if (callback != null) {
                    callback.success(null);
                }
                shareEvent("weibo", shareMessageObject, shareMessageObject.isSuperShare() ? "weiboSuperGroup" : "weiboNormal", 0, null);
            }

            @Override
            public void onError(UiError uiError) {
                if (callback != null) {
                    callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                            .setDomainCode(uiError.errorCode)
                            .setDomainMessage(uiError.errorMessage)
                            .build());
                }
                shareEvent("weibo", shareMessageObject, shareMessageObject.isSuperShare() ? "weiboSuperGroup" : "weiboNormal", uiError.errorCode, uiError.errorDetail);
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                            .setDomainCode(105006)
                            .setDomainMessage("分享取消")
                            .build());
                }
                shareEvent("weibo", shareMessageObject, shareMessageObject.isSuperShare() ? "weiboSuperGroup" : "weiboNormal", 105006, "分享取消");
            }
        };

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        // Only super-topic shares attach the group. Its topic and section name come from the
        // entrance configuration, not from the message.
        if (shareMessageObject.isSuperShare()) {
            SuperGroupObject superGroupObject = new SuperGroupObject();
            superGroupObject.sgName = appShareBean.getSuperTopic(); // 超话名称
            superGroupObject.secName = appShareBean.getSectionName();
            weiboMessage.superGroupObject = superGroupObject;
        }

        TextObject textObject = new TextObject();
        textObject.text = shareMessageObject.getText();
        weiboMessage.textObject = textObject;

        ImageObject imageObject = new ImageObject();
        // Image sources are tried in order: the first path in the image list, converted by
        // AppShareHelper.getFileUri for the Weibo package; then a Bitmap; then Base64 thumbnail
        // data. If none is present, an empty ImageObject is still attached.
        if (shareMessageObject.getImageUrlList() != null && shareMessageObject.getImageUrlList().size() > 0) {
            String imagePath1 = shareMessageObject.getImageUrlList().get(0);
            LogUtil.i("openShareWeibo imageObject imagePath1:" + imagePath1);
            String imagePath2 = AppShareHelper.getFileUri(activity, "com.sina.weibo", new File(imagePath1));
            imageObject.setImagePath(imagePath2);
            LogUtil.i("openShareWeibo imageObject imagePath2:" + imagePath2);
        } else if (shareMessageObject.getBitmap() != null) {
            imageObject.setImageData(shareMessageObject.getBitmap());
        } else if (!StringUtil.isBlank(shareMessageObject.getThumbData())) {
            byte[] imageBytes = Base64.decode(shareMessageObject.getThumbData(), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            imageObject.setImageData(bitmap);
        }
        weiboMessage.imageObject = imageObject;
        mWBAPI.shareMessage(activity, weiboMessage, true);
    }

    /**
     * The host activity must forward its results here. Weibo results go to the last
     * wbShareCallback. Facebook results go to the callback manager only while a Facebook share is
     * pending, its activity is still reachable, and that activity is not an AppCompatActivity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mWBAPI != null && wbShareCallback != null) {
            mWBAPI.doResultIntent(data, wbShareCallback);
        }
        if (facebookShareActivityRef != null) {
            LogUtil.d("share", "facebook onActivityResult");
            Activity activity = facebookShareActivityRef.get();
            if (activity != null) {
                if (!(activity instanceof AppCompatActivity) && facebookShareCallbackManager != null) {
                    facebookShareCallbackManager.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Drops the Xiaohongshu result callback, and the Weibo API object and callback, when the
     * matching app key is configured. A later openShareWeibo then builds a new API object.
     */
    public void onDestroy(Context context) {
        String appId = SubSDKConfigManager.getInstance().getStringConfig("xhs_appkey", context);
        if (!StringUtil.isBlank(appId)) {
            XhsShareSdk.setShareCallback(null);
        }
        String wbId = SubSDKConfigManager.getInstance().getStringConfig("wb_appkey", context);
        if (!StringUtil.isBlank(wbId)) {
            mWBAPI = null;
            wbShareCallback = null;
        }
    }

    /**
     * Logs one app_share custom event. is_success is 1 only for errorCode 0, and share_type is
     * video whenever the message has a non-blank video URL. The error fields are added when the
     * code is nonzero or the message is non-null. So a success logged with an empty message, as
     * Facebook, Instagram and Line do, still carries error_code 0. shareMessageObject must not be
     * null.
     */
    private void shareEvent(final String share_channel, final ShareMessageObject shareMessageObject,
                            final String scene, final int errorCode, final String errorMsg) {
        Map<String, Object> params = new HashMap<String, Object>() {{
            put("share_channel", share_channel);
            put("share_entry", shareMessageObject.getEntrance());
            put("text", shareMessageObject.getText());
            put("title", shareMessageObject.getTitle());
            put("is_success", errorCode == 0 ? 1 : 0);
            put("share_type", StringUtil.isBlank(shareMessageObject.getVideoUrl()) ? "image" : "video");
            put("scene", scene);
            put("activity_type", 0);
        }};
        if (errorCode != 0 || errorMsg != null) {
            params.put("error_code", errorCode);
            params.put("error_msg", errorMsg);
        }
        BranelinSDKEvents.logCustomEvent("app_share", params);
    }

    /**
     * Starts a WeChat share and stores the entrance, data and callback in fields for the resume
     * check. For mini-programs, a missing title or thumbnail is taken from the entrance
     * configuration, together with a query path built from account and device parameters. Image
     * shares use a file path or Base64 data. After sendReq the lifecycle listener is registered,
     * and checkShareTimesAndDelta decides the result when the user returns.
     */
    public void openShareChat(Context context, String entrance, final BranelinSDKWeChatShareData weChatShareData, BranelinSDKCallback<String> shareWechatCallback) {
        // Non-activity contexts return without calling the callback, because the lifecycle hook
        // needs an Activity.
        if (!(context instanceof Activity)) {
            return;
        }
        canCheckShareTimesAndDelta = false;
        this.entrance = entrance;
        this.weChatShareData = weChatShareData;
        // Keeps the first-share and last-result bits and marks WeChat as pending, so 0x02 becomes
        // 0x06 and 0x01 becomes 0x05. A stale QQ bit is dropped by the reset mask.
        setShareStatus((getShareStatus() & MASK_RESET) | MASK_SHARE_WECHAT);
        this.shareWechatCallback = shareWechatCallback;
        LogUtil.i(TAG, "start---openShareChat---" + weChatShareData);
        String appId = SubSDKConfigManager.getInstance().getStringConfig("wechat_appid", context);
        if (StringUtil.isBlank(appId)) {
            // The market-group channel passes showOne, so the toast shows the fixed text and never
            // the entrance's failure template.
            if (AppUtils.isMarketGroupChannel()) {
                callbackShareFail("weixin", 0, weChatShareData, 105002,
                        "微信 appId 配置错误", "请更换分享方式", shareWechatCallback, true);
            } else {
                callbackShareFail("weixin", 0, weChatShareData, 105002,
                        "微信 appId 配置错误", SubSDKConfigManager.getInstance().getStringConfig("app_share_config_error_title", context, "微信配置异常"), shareWechatCallback);
            }
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
        if (!AppShareHelper.isWeChatAppInstalled(context, api)) {
            callbackShareFail("weixin", 0, weChatShareData, 105001,
                    "微信客户端没有安装", "请先安装微信", shareWechatCallback);
            return;
        }

        WXMediaMessage msg = new WXMediaMessage();
        appShareV2Bean = entranceSharedMap.get(entrance);
        if (weChatShareData.getMediaType() == BranelinSDKBaseShareData.MediaType.MiniProgram) {
            // Only mini-program shares go through the timing and failure strategy on resume. Image
            // shares are reported as success whenever the user comes back.
            canCheckShareTimesAndDelta = true;
            byte[] thumbData;
            String title = weChatShareData.getTitle();
            String miniPath = "";
            // Configuration is consulted only when the caller lacks a title or a thumbnail. With
            // both supplied, miniPath stays empty and no media entry is chosen.
            if (StringUtil.isBlank(title) || StringUtil.isBlank(weChatShareData.getThumbData())) {
                if (appShareV2Bean == null) {
                    callbackShareFail("weixin", 0, weChatShareData, 105002,
                            "分享数据未准备好，请稍后重试！", "分享数据未准备好，请稍后重试！", shareWechatCallback);
                    return;
                }
                // AppShareHelper picks one usable media entry from the entrance's list, given the
                // downloader. A null result fails the share as not ready.
                targetMediaBean = AppShareHelper.randomValidMediaBean(downloader, appShareV2Bean.getMediaList());
                if (targetMediaBean == null) {
                    callbackShareFail("weixin", 0, weChatShareData, 105002,
                            "分享数据未准备好，请稍后重试！", "分享数据未准备好，请稍后重试！", shareWechatCallback);
                    return;
                }
                if (StringUtil.isBlank(title)) {
                    title = targetMediaBean.getTemplate();
                }
                String imagePath;
                // A caller thumbnail wins. Otherwise the chosen media image must already be in the
                // download cache, or the share fails as not ready.
                if (StringUtil.isBlank(weChatShareData.getThumbData())) {
                    ImageDownloadBean imageDownloadBean = new ImageDownloadBean(targetMediaBean.getMid(), targetMediaBean.getImageUrl());
                    imagePath = downloader.getImageCache(imageDownloadBean);
                    if (imagePath == null) {
                        callbackShareFail("weixin", 0, weChatShareData, 105002,
                                "分享数据未准备好，请稍后重试！", "分享数据未准备好，请稍后重试！", shareWechatCallback);
                        return;
                    }
                    thumbData = FileUtils.readFile2BytesByStream(new File(imagePath));
                } else {
                    thumbData = Base64.decode(weChatShareData.getThumbData(), Base64.DEFAULT);
                }
                Map<String, String> params = new HashMap<>();
                params.put("from_cgi", SubSDKConfigManager.getInstance().getStringConfig("game_id", context));
                params.put("from_account_id", BranelinSDKAccessToken.currentAccessToken() == null ? "" : BranelinSDKAccessToken.currentAccessToken().getUid());
                params.put("from", "android");
                params.put("from_puid", Puid.getPuid(context));
                params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                params.put("entrance", entrance);
                if (weChatShareData.getActivityType() == BranelinSDKInviteShareActivityBean.ActivityType.invite) {
                    BranelinSDKInviteShareActivityBean inviteActivityBean = getInviteShareActivity(BranelinSDKInviteShareActivityBean.ActivityType.invite);
                    if (inviteActivityBean != null) params.put("inviteId", inviteActivityBean.getActivityName());
                }
                params.put("mediaId", targetMediaBean.getMid());
                // The map goes through WebUtil.encryptMD5 before it is serialised, so whatever
                // that call puts into it becomes part of the path.
                WebUtil.encryptMD5(params);

                // Builds ?key=value&... in HashMap iteration order, then deletes the trailing
                // ampersand. For example, entries from=android and entrance=main give
                // ?from=android&entrance=main, possibly in the other order. Values are appended
                // without URL encoding.
                StringBuilder stringBuilder = new StringBuilder().append("?");
                for (Map.Entry<String, String> data : params.entrySet()) {
                    stringBuilder.append(data.getKey()).append("=").append(data.getValue()).append("&");
                }
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                miniPath = stringBuilder.toString();
                LogUtil.i(TAG, "miniPath---" + miniPath);
            } else {
                thumbData = null;
            }
            // A caller thumbnail is decoded here on both branches, replacing any cached file bytes
            // read above.
            if (!StringUtil.isBlank(weChatShareData.getThumbData())) {
                thumbData = Base64.decode(weChatShareData.getThumbData(), Base64.DEFAULT);
            }
            if (thumbData == null) {
                callbackShareFail("weixin", 0, weChatShareData, 105002,
                        "分享数据未准备好，请稍后重试！", "分享数据未准备好，请稍后重试！", shareWechatCallback);
                return;
            }

            // The thumbnail is passed through DrawableUtil.compressImageForSize with a limit of
            // 64.0 before it is attached to the card.
            thumbData = DrawableUtil.compressImageForSize(thumbData, 64.0);
            msg.title = title;
            msg.thumbData = thumbData;
            // The media object must be a MiniProgramObject. Any other object fails as not ready,
            // even after the thumbnail work above.
            if (weChatShareData.getMediaType() == null || !(weChatShareData.getMediaObject() instanceof BranelinSDKWeChatShareData.MiniProgramObject)) {
                LogUtil.e(TAG, "微信分享数据错误###1");
                callbackShareFail("weixin", 0, weChatShareData, 105002,
                        "分享数据未准备好，请稍后重试！", "分享数据未准备好，请稍后重试！", shareWechatCallback);
                return;
            }
            WXMiniProgramObject miniProgramObject = new WXMiniProgramObject();
            BranelinSDKWeChatShareData.MiniProgramObject miniProgramObjectData = (BranelinSDKWeChatShareData.MiniProgramObject) weChatShareData.getMediaObject();
            miniProgramObject.webpageUrl = miniProgramObjectData.getWebPageUrl(); // 兼容旧版本
            miniProgramObject.miniprogramType = WXMiniProgramObject.MINIPROGRAM_TYPE_RELEASE; // 正式版:0，测试版:1，体验版:2
            miniProgramObject.userName = miniProgramObjectData.getOriginId(); // 小程序原始id
            miniProgramObject.path = miniPath; //小程序页面路径；对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"
            msg.mediaObject = miniProgramObject;
        } else if (weChatShareData.getMediaType() == BranelinSDKBaseShareData.MediaType.Image) {
            if (weChatShareData.getMediaObject() == null || !(weChatShareData.getMediaObject() instanceof BranelinSDKWeChatShareData.ImageObject)) {
                LogUtil.e(TAG, "微信分享数据错误###2");
                callbackShareFail("weixin", 0, weChatShareData, 105002,
                        "分享数据未准备好，请稍后重试！", "分享数据未准备好，请稍后重试！", shareWechatCallback);
                return;
            }
            BranelinSDKWeChatShareData.ImageObject imageObjectData = (BranelinSDKWeChatShareData.ImageObject) weChatShareData.getMediaObject();
            WXImageObject imageObject = new WXImageObject();

            if (!StringUtil.isBlank(imageObjectData.getImagePath())) {
                LogUtil.e(TAG, "setImagePath---" + imageObjectData.getImagePath());
                // The path from AppShareHelper.getFileUri is used only when getWXAppSupportAPI
                // returns at least 0x27000D00 and the device runs Android 7.0 or later. In every
                // other case the raw file path is passed.
                if (api.getWXAppSupportAPI() >= 0x27000D00) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        imageObject.setImagePath(AppShareHelper.getFileUri(context, "com.tencent.mm", new File(imageObjectData.getImagePath())));
                    } else {
                        imageObject.setImagePath(imageObjectData.getImagePath());
                    }
                } else {
                    imageObject.setImagePath(imageObjectData.getImagePath());
                }
            } else if (!StringUtil.isBlank(imageObjectData.getImageData())) {
                byte[] imageBytes = Base64.decode(imageObjectData.getImageData(), Base64.DEFAULT);
                imageBytes = DrawableUtil.compressImageForSize(imageBytes, 800.0);
                imageObject = new WXImageObject(imageBytes); // 设置分享的图片数据
            } else {
                callbackShareFail("weixin", 0, weChatShareData, 105002,
                        "分享数据未准备好，请稍后重试！", "分享数据未准备好，请稍后重试！", shareWechatCallback);
                return;
            }
            msg.mediaObject = imageObject;
        }
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Timeline requests for mini-programs are sent to a chat session instead. Session, and any
        // scene not listed, also go to a session.
        switch (weChatShareData.getShareScene()) {
            case Timeline:
                if (weChatShareData.getMediaType() == BranelinSDKBaseShareData.MediaType.MiniProgram) {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                } else {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                }
                break;
            case Session:
            default:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
        }
        // 调用api接口，发送数据到微信
        api.sendReq(req);
        // Registered after sendReq, which also stamps lastLeftUi, so the listener catches the
        // resume that follows the return from WeChat.
        addLifeCycleForShare((Activity) context);
    }

    /**
     * Starts a QQ share. A chat share sends the first local image with req_type 5. A QZone share
     * sends the title, summary, target URL and images with req_type 1. As with WeChat, the result
     * is reported when the user returns to the game, and checkShareTimesAndDelta always reports
     * success for QQ.
     */
    public void openShareQQ(Context context, String entrance, BranelinSDKQQShareData qqShareData,
                            BranelinSDKCallback<String> shareQQCallback) {
        if (!(context instanceof Activity)) {
            return;
        }
        canCheckShareTimesAndDelta = false;
        this.entrance = entrance;
        this.shareQQCallback = shareQQCallback;
        this.qqShareData = qqShareData;
        // Same bit update as WeChat but with the QQ bit, so 0x02 becomes 0x0a and any stale WeChat
        // bit is dropped.
        setShareStatus((getShareStatus() & MASK_RESET) | MASK_SHARE_QQ);
        String appId = SubSDKConfigManager.getInstance().getStringConfig("qq_appid", context);
        if (StringUtil.isBlank(appId)) {
            callbackShareFail("qq", 0, qqShareData, 105002,
                    "qq appId 没有配置", SubSDKConfigManager.getInstance().getStringConfig("app_share_config_error_title", context, "qq配置异常"), shareQQCallback);
            return;
        }
        // Called before createInstance. The third createInstance argument is this app's
        // AppShareProvider authority, the same one the other channels use for file URIs.
        Tencent.setIsPermissionGranted(true, Build.MODEL);
        Tencent mTencent = Tencent.createInstance(appId, context.getApplicationContext(), context.getPackageName() + ".AppShareProvider");
        if (!AppShareHelper.isQQAppInstalled(context, mTencent)) {
            callbackShareFail("qq", 0, qqShareData, 105001, "没有安装QQ客户端", "请先安装qq", shareQQCallback);
            return;
        }

        IUiListener listener = new IUiListener() {
            @Override
            public void onComplete(Object o) {

            }

            @Override
            public void onError(com.tencent.tauth.UiError uiError) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onWarning(int i) {
            }
        };

        appShareV2Bean = entranceSharedMap.get(entrance);
        Bundle params = new Bundle();
        String localImagePath = null;
        if (qqShareData.getMediaType() == BranelinSDKBaseShareData.MediaType.Image) {
            if (qqShareData.getShareScene() == BranelinSDKBaseShareData.ShareScene.Session) {
                // 分享图片到QQ
                params.putString("appName", AppUtils.getAppName(context));
                params.putInt("req_type", 5);
                if (qqShareData.getImageList() == null || qqShareData.getImageList().size() <= 0) {
                    callbackShareFail("qq", 0, qqShareData, 105002,
                            "图片不能为空", "分享数据未准备好，请稍后重试！", shareQQCallback);
                    return;
                }
                // Only the first image is used. It is compressed by path with a limit of 5000.0,
                // and the returned path is what QQ receives.
                localImagePath = DrawableUtil.compressImageForSizeByPath(context, qqShareData.getImageList().get(0), 5000.0);
                params.putString("imageLocalUrl", localImagePath);
                mTencent.shareToQQ((Activity) context, params, listener);
            } else if (qqShareData.getShareScene() == BranelinSDKBaseShareData.ShareScene.QZone) {
                // 分享图文到QQZone
                if (StringUtil.isBlank(qqShareData.getTitle())) {
                    callbackShareFail("qq", 0, qqShareData, 105002,
                            "标题不能为空", "分享数据未准备好，请稍后重试！", shareQQCallback);
                    return;
                }
                params.putString("title", qqShareData.getTitle());//必填
                params.putString("summary", qqShareData.getDescription());//选填
                params.putString("targetUrl", qqShareData.getTargetUrl());//必填
                params.putInt("req_type", 1);
                if (qqShareData.getImageList() != null && qqShareData.getImageList().size() > 0) {
                    ArrayList<String> imageUrls = new ArrayList<>();
                    for (String imagePath : qqShareData.getImageList()) {
                        // Every QZone image goes through the same compression, and the list holds
                        // the compressed paths.
                        imagePath = DrawableUtil.compressImageForSizeByPath(context, imagePath, 5000.0);
                        imageUrls.add(imagePath);
                    }
                    params.putStringArrayList("imageUrl", imageUrls);
                }
                mTencent.shareToQzone((Activity) context, params, listener);
            } else {
                callbackShareFail("qq", 0, qqShareData, 105002,
                        "不支持此场景分享", "分享数据未准备好，请稍后重试！", shareQQCallback);
                return;
            }
            // Only the chat branch sets localImagePath, so only that compressed copy is deleted
            // after shareToQQ returns.
            if (localImagePath != null) {
                LogUtil.i(TAG, "delete image cache:" + new File(localImagePath).delete());
            }
            // Reached only after one of the two share calls, because the unsupported-scene branch
            // has already returned.
            addLifeCycleForShare((Activity) context);
        } else {
            callbackShareFail("qq", 0, qqShareData, 105002,
                    "不支持此媒体类型分享", "分享数据未准备好，请稍后重试！", shareQQCallback);
        }
    }

    /**
     * Returns the first activity in the invite or share list whose start and end times contain the
     * estimated server time, or null when none does. The JSON order decides which of two
     * overlapping activities wins. The list must have been parsed before this is called.
     */
    public BranelinSDKInviteShareActivityBean getInviteShareActivity(BranelinSDKInviteShareActivityBean.ActivityType activityType) {
        if (activityType == BranelinSDKInviteShareActivityBean.ActivityType.invite) {
            for (BranelinSDKInviteShareActivityBean activityBean : this.inviteActivityBeanList) {
                if (checkTargetInviteShareActivity(activityBean)) {
                    return activityBean;
                }
            }
        } else {
            for (BranelinSDKInviteShareActivityBean activityBean : this.shareActivityBeanList) {
                if (checkTargetInviteShareActivity(activityBean)) {
                    return activityBean;
                }
            }
        }
        return null;
    }

    /**
     * Checks the entrance against the Facebook config entries and gathers images from the message,
     * or from cached copies of the configured URLs. Each image is wrapped as a FileProvider
     * content URI, and a ShareDialog shows them as a photo share. The registered FacebookCallback
     * reports the outcome to the caller, logs the event and clears the activity reference.
     */
    public void openShareFacebook(Activity activity, final BranelinCoreCallback<String> callback, final ShareMessageObject shareMessageObject) {
        if (shareMessageObject == null || StringUtil.isBlank(shareMessageObject.getEntrance())) {
            if (callback != null) {
                callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                        .setDomainCode(105004)
                        .setDomainMessage("分享入口为空，请检查")
                        .build());
            }
            shareEvent("facebook", new ShareMessageObject(), null, 105004, "分享入口为空，请检查");
            return;
        }
        OverseaSDKParams.CommonShareConfig config = OverseaSDKParams.getInstance().getFacebookShareConfig();
        if (config == null) {
            if (callback != null) {
                callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                        .setDomainCode(105004)
                        .setDomainMessage("zcc facebook配置错误")
                        .build());
            }
            shareEvent("facebook", shareMessageObject, null, 105004, "zcc facebook配置错误");
            return;
        }
        if (!config.isEnable()) {
            if (callback != null) {
                callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                        .setDomainCode(105004)
                        .setDomainMessage("zcc配置禁止facebook分享")
                        .build());
            }
            shareEvent("facebook", shareMessageObject, null, 105004, "zcc配置禁止facebook分享");
            return;
        }
        List<OverseaSDKParams.ShareEntryConfig> entryConfigs = config.getEntryConfigList();
        if (entryConfigs != null && entryConfigs.size() != 0) {
            String appId = SubSDKConfigManager.getInstance().getStringConfig("facebook_appid", activity);
            if (StringUtil.isBlank(appId)) {
                if (callback != null) {
                    callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                            .setDomainCode(105004)
                            .setDomainMessage("facebook appid为空，请检查")
                            .build());
                }
                shareEvent("facebook", shareMessageObject, null, 105004, "facebook appid为空，请检查");
                return;
            }
            // Groups entry configs by entrance. Only the first config for the requested entrance
            // is used; later ones with the same entrance are ignored.
            Map<String, List<OverseaSDKParams.ShareEntryConfig>> entranceMap = new HashMap<>();
            for (OverseaSDKParams.ShareEntryConfig entryConfig : entryConfigs) {
                List<OverseaSDKParams.ShareEntryConfig> temp = entranceMap.get(entryConfig.getEntrance());
                if (temp == null) {
                    temp = new ArrayList<>();
                    entranceMap.put(entryConfig.getEntrance(), temp);
                }
                temp.add(entryConfig);
            }
            String entrance = shareMessageObject.getEntrance();
            if (!entranceMap.containsKey(entrance)) {
                if (callback != null) {
                    callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                            .setDomainCode(105004)
                            .setDomainMessage("参数入口未在zcc上配置")
                            .build());
                }
                shareEvent("facebook", shareMessageObject, null, 105004, "参数入口未在zcc上配置");
                return;
            }
            List<OverseaSDKParams.ShareEntryConfig> tempEntryConfigList = entranceMap.get(entrance);
            OverseaSDKParams.ShareEntryConfig shareEntryConfig = tempEntryConfigList.get(0);
            List<String> cacheImgUrlList = new ArrayList<>();
            final List<String> imageUrlList = shareMessageObject.getImageUrlList();
            if (imageUrlList == null || imageUrlList.size() == 0) { //参数不存在
                List<String> imgUrls = shareEntryConfig.getImgUrls();
                List<ImageDownloadBean> imgDownloadList = new ArrayList<>();
                // Cache keys are the MD5 of the URL plus everything from its last dot, so a URL
                // ending in banner.png gives the hex digest followed by .png. This must match the
                // names the downloader cached under.
                for (String temp : imgUrls) {
                    int idx = temp.lastIndexOf(".");
                    if (idx < 0) continue; //图片没有扩展名 不做处理
                    String ext = temp.substring(idx);
                    String url = MD5Util.getMD5String(temp);
                    url += ext;
                    imgDownloadList.add(new ImageDownloadBean(url, temp));
                }
                // Any configured image missing from the cache aborts the share. A cached path
                // whose file no longer exists is dropped without error.
                for (ImageDownloadBean imageDownloadBean : imgDownloadList) {
                    String cacheImgPath = downloader.getImageCache(imageDownloadBean);
                    if (TextUtils.isEmpty(cacheImgPath)) {
                        if (callback != null) {
                            callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                                    .setDomainCode(105004)
                                    .setDomainMessage("数据未准备好")
                                    .build());
                        }
                        shareEvent("facebook", new ShareMessageObject(), null, 105004, "数据未准备好");
                        return;
                    }
                    File file = new File(cacheImgPath);
                    if (file.exists()) {
                        cacheImgUrlList.add(cacheImgPath);
                    }
                }
            }
            List<SharePhoto> sharePhotos = new ArrayList<>();
            List<String> dPaths = new ArrayList<>();
            List<String> imgList = shareMessageObject.getImageUrlList();
            // Caller images take precedence. Cached configured images are used only when the
            // caller passed none.
            if (imgList != null && imgList.size() > 0) {
                dPaths.addAll(imgList);
            } else {
                dPaths.addAll(cacheImgUrlList);
            }
            // Reached when both sources are empty, for example when every cached file had vanished
            // from disk.
            if (dPaths.size() == 0) {
                if (callback != null) {
                    callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                            .setDomainCode(105004)
                            .setDomainMessage("传入的图片路径为空")
                            .build());
                }
                shareEvent("facebook", new ShareMessageObject(), null, 105004, "数据未准备好");
                return;
            }
            for (String temp : dPaths) {
                // getUriForFile throws IllegalArgumentException for a path outside the directories
                // that the AppShareProvider authority covers.
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".AppShareProvider", new File(temp));
                SharePhoto sharePhoto = new SharePhoto.Builder().setImageUrl(uri).build();
                sharePhotos.add(sharePhoto);
            }

            // Stored before the dialog is shown so onActivityResult can find the activity when the
            // result comes back.
            facebookShareActivityRef = new WeakReference<>(activity);
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhotos(sharePhotos)
                    .build();
            facebookShareCallbackManager = CallbackManager.Factory.create();
            facebookShareDialog = new ShareDialog(activity);
            facebookShareDialog.registerCallback(facebookShareCallbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    LogUtil.d(TAG, "user share facebook success");
                    if (callback != null) {
                        callback.success("");
                    }
                    shareEvent("facebook", shareMessageObject, null, 0, "");
                    facebookShareActivityRef = null;
                }

                @Override
                public void onCancel() {
                    LogUtil.d(TAG, "user cancel facebook share");
                    if (callback != null) {
                        callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                                .setDomainCode(105004)
                                .setDomainMessage("用户取消分享")
                                .build());
                    }
                    shareEvent("facebook", shareMessageObject, null, 105004, "用户取消分享");
                    facebookShareActivityRef = null;
                }

                @Override
                public void onError(FacebookException error) {
                    LogUtil.d(TAG, "user share facebook error:" + error);
                    if (callback != null) {
                        callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                                .setDomainCode(105004)
                                .setDomainMessage("分享错误:" + error)
                                .build());
                    }
                    shareEvent("facebook", shareMessageObject, null, 105004, "分享错误:" + error);
                    facebookShareActivityRef = null;
                }
            });
            facebookShareDialog.show(content);
        } else {
            if (callback != null) {
                callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                        .setDomainCode(105004)
                        .setDomainMessage("zcc facebook配置错误")
                        .build());
            }
            shareEvent("facebook", shareMessageObject, null, 105004, "zcc facebook配置错误");
        }
    }

    /**
     * Uses the same config and image selection as openShareFacebook. It then prefers the full
     * Instagram app over the lite one and sends the first image through an ACTION_SEND chooser
     * restricted to that package. Success is reported as soon as the chooser starts, not when a
     * post is made.
     */
    public void openShareInstagram(Activity activity, BranelinCoreCallback<String> callback,
                                   final ShareMessageObject shareMessageObject) {
        if (shareMessageObject == null || StringUtil.isBlank(shareMessageObject.getEntrance())) {
            if (callback != null) {
                callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                        .setDomainCode(105004)
                        .setDomainMessage("分享入口为空，请检查")
                        .build());
            }
            shareEvent("instagram", new ShareMessageObject(), null, 105004, "分享入口为空，请检查");
            return;
        }
        OverseaSDKParams.CommonShareConfig config = OverseaSDKParams.getInstance().getInstagramShareConfig();
        if (config == null) {
            if (callback != null) {
                callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                        .setDomainCode(105004)
                        .setDomainMessage("zcc instagram配置错误")
                        .build());
            }
            shareEvent("instagram", shareMessageObject, null, 105004, "zcc instagram配置错误");
            return;
        }
        if (!config.isEnable()) {
            if (callback != null) {
                callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                        .setDomainCode(105004)
                        .setDomainMessage("zcc配置禁止instagram分享")
                        .build());
            }
            shareEvent("instagram", shareMessageObject, null, 105004, "zcc配置禁止instagram分享");
            return;
        }
        List<OverseaSDKParams.ShareEntryConfig> entryConfigs = config.getEntryConfigList();
        if (entryConfigs != null && entryConfigs.size() != 0) {
            String targetPackageName2Share = null;
            String pn1 = "com.instagram.android";
            if (PackageUtil.isPackageInstalled(AppUtils.getApp(), pn1)) {
                targetPackageName2Share = pn1;
            }
            if (targetPackageName2Share == null) { // 若正式版没有安装 再尝试安装lite版
                String pn2 = "com.instagram.lite";
                if (PackageUtil.isPackageInstalled(AppUtils.getApp(), pn2)) {
                    targetPackageName2Share = pn2;
                }
            }
            if (targetPackageName2Share == null) {
                if (callback != null) {
                    callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                            .setDomainCode(105004)
                            .setDomainMessage("instagram app没有安装")
                            .build());
                }
                shareEvent("instagram", shareMessageObject, null, 105004, "instagram app没有安装");
                return;
            }
            Map<String, List<OverseaSDKParams.ShareEntryConfig>> entranceMap = new HashMap<>();
            for (OverseaSDKParams.ShareEntryConfig entryConfig : entryConfigs) {
                List<OverseaSDKParams.ShareEntryConfig> temp = entranceMap.get(entryConfig.getEntrance());
                if (temp == null) {
                    temp = new ArrayList<>();
                    entranceMap.put(entryConfig.getEntrance(), temp);
                }
                temp.add(entryConfig);
            }
            String entrance = shareMessageObject.getEntrance();
            if (!entranceMap.containsKey(entrance)) {
                if (callback != null) {
                    callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                            .setDomainCode(105004)
                            .setDomainMessage("参数入口未在zcc上配置")
                            .build());
                }
                shareEvent("instagram", shareMessageObject, null, 105004, "参数入口未在zcc上配置");
                return;
            }
            List<OverseaSDKParams.ShareEntryConfig> tempEntryConfigList = entranceMap.get(entrance);
            OverseaSDKParams.ShareEntryConfig shareEntryConfig = tempEntryConfigList.get(0);
            List<String> imgUrls = shareEntryConfig.getImgUrls();
            final List<String> imageUrlList = shareMessageObject.getImageUrlList();
            List<String> cacheImgUrlList = new ArrayList<>();
            if (imageUrlList == null || imageUrlList.size() == 0) {
                List<ImageDownloadBean> imgDownloadList = new ArrayList<>();
                for (String temp : imgUrls) {
                    int idx = temp.lastIndexOf(".");
                    if (idx < 0) continue; //图片没有扩展名 不做处理
                    String ext = temp.substring(idx);
                    String url = MD5Util.getMD5String(temp);
                    url += ext;
                    imgDownloadList.add(new ImageDownloadBean(url, temp));
                }
                for (ImageDownloadBean imageDownloadBean : imgDownloadList) {
                    String cacheImgPath = downloader.getImageCache(imageDownloadBean);
                    if (TextUtils.isEmpty(cacheImgPath)) {
                        if (callback != null) {
                            callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                                    .setDomainCode(105004)
                                    .setDomainMessage("数据未准备好")
                                    .build());
                        }
                        shareEvent("instagram", new ShareMessageObject(), null, 105004, "数据未准备好");
                        return;
                    }
                    File file = new File(cacheImgPath);
                    if (file.exists()) {
                        cacheImgUrlList.add(cacheImgPath);
                    }
                }
            }
            List<String> dPaths = new ArrayList<>();
            if (imageUrlList != null && imageUrlList.size() > 0) {
                dPaths.addAll(imageUrlList);
            } else {
                dPaths.addAll(cacheImgUrlList);
            }
            if (dPaths.size() == 0) {
                if (callback != null) {
                    callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                            .setDomainCode(105004)
                            .setDomainMessage("传入的图片路径为空")
                            .build());
                }
                shareEvent("instagram", new ShareMessageObject(), null, 105004, "传入的图片路径为空");
                return;
            }
            // Only the first image is shared, even when several are available.
            String cacheImgPath = dPaths.get(0);
            final String targetPackage = targetPackageName2Share;
                // getMediaUri copies the file into shared media storage off the main thread. It
                // passes null on any failure, and then a FileProvider URI for the original path is
                // used instead.
                getMediaUri(cacheImgPath, new OnGetMediaUriListener() {
                    @Override
                    public void onGet(final Uri uri) {
                        // The listener can be called from the background worker or from the
                        // scanner callback, so starting the chooser is moved to the main thread.
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                final Uri finalUri = uri != null ? uri : FileProvider.getUriForFile(
                                        AppUtils.getApp(), AppUtils.getApp().getPackageName() + ".AppShareProvider",
                                        new File(cacheImgPath));
                                LogUtil.d(TAG, "分享路径为:" + finalUri);
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setPackage(targetPackage);
                                intent.setType("image/*");
                                // Grants the receiving app read access to the content URI carried
                                // in EXTRA_STREAM.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.putExtra(Intent.EXTRA_STREAM, finalUri);
                                activity.startActivity(Intent.createChooser(intent, AppUtils.getApp().getString(R.string.share_to_instagram)));
                                if(callback != null) {
                                    callback.success("");
                                }
                                shareEvent("instagram", shareMessageObject, null, 0, "");
                            }
                        });
                    }
                });
        } else {
            if (callback != null) {
                callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                        .setDomainCode(105004)
                        .setDomainMessage("zcc instagram配置错误")
                        .build());
            }
            shareEvent("instagram", shareMessageObject, null, 105004, "zcc instagram配置错误");
        }
    }

    /**
     * Runs the same checks and image choice as openShareInstagram, but targets only the Line
     * package. The chooser is started directly from the getMediaUri listener, and success is
     * reported once it is launched.
     */
    public void openShareLine(final Activity activity, BranelinCoreCallback<String> callback,
                              final ShareMessageObject shareMessageObject) {
        if (shareMessageObject == null || StringUtil.isBlank(shareMessageObject.getEntrance())) {
            if (callback != null) {
                callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                        .setDomainCode(105004)
                        .setDomainMessage("分享入口为空，请检查")
                        .build());
            }
            shareEvent("line", new ShareMessageObject(), null, 105004, "分享入口为空，请检查");
            return;
        }
        OverseaSDKParams.CommonShareConfig config = OverseaSDKParams.getInstance().getLineShareConfig();
        if (config == null) {
            if (callback != null) {
                callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                        .setDomainCode(105004)
                        .setDomainMessage("zcc line配置错误")
                        .build());
            }
            shareEvent("line", shareMessageObject, null, 105004, "zcc line配置错误");
            return;
        }
        if (!config.isEnable()) {
            if (callback != null) {
                callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                        .setDomainCode(105004)
                        .setDomainMessage("zcc配置禁止line分享")
                        .build());
            }
            shareEvent("line", shareMessageObject, null, 105004, "zcc配置禁止line分享");
            return;
        }
        List<OverseaSDKParams.ShareEntryConfig> entryConfigs = config.getEntryConfigList();
        if (entryConfigs != null && entryConfigs.size() != 0) {
            String packName = "jp.naver.line.android";
            if (!PackageUtil.isPackageInstalled(AppUtils.getApp(), packName)) {
                if (callback != null) {
                    callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                            .setDomainCode(105004)
                            .setDomainMessage("line app没有安装")
                            .build());
                }
                shareEvent("line", shareMessageObject, null, 105004, "line app没有安装");
                return;
            }
            Map<String, List<OverseaSDKParams.ShareEntryConfig>> entranceMap = new HashMap<>();
            for (OverseaSDKParams.ShareEntryConfig entryConfig : entryConfigs) {
                List<OverseaSDKParams.ShareEntryConfig> temp = entranceMap.get(entryConfig.getEntrance());
                if (temp == null) {
                    temp = new ArrayList<>();
                    entranceMap.put(entryConfig.getEntrance(), temp);
                }
                temp.add(entryConfig);
            }
            String entrance = shareMessageObject.getEntrance();
            if (!entranceMap.containsKey(entrance)) {
                if (callback != null) {
                    callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                            .setDomainCode(105004)
                            .setDomainMessage("参数入口未在zcc上配置")
                            .build());
                }
                shareEvent("line", shareMessageObject, null, 105004, "参数入口未在zcc上配置");
                return;
            }
            List<OverseaSDKParams.ShareEntryConfig> tempEntryConfigList = entranceMap.get(entrance);
            OverseaSDKParams.ShareEntryConfig shareEntryConfig = tempEntryConfigList.get(0);
            List<String> imgUrls = shareEntryConfig.getImgUrls();
            List<ImageDownloadBean> imgDownloadList = new ArrayList<>();
            final List<String> imageUrlList = shareMessageObject.getImageUrlList();
            List<String> cacheImgUrlList = new ArrayList<>();
            // Configured images are looked up only when the caller passed none. A configured image
            // missing from the cache aborts the share with a not-ready error.
            if (imageUrlList == null || imageUrlList.size() == 0) {
                for (String temp : imgUrls) {
                    int idx = temp.lastIndexOf(".");
                    if (idx < 0) continue; //图片没有扩展名 不做处理
                    String ext = temp.substring(idx);
                    String url = MD5Util.getMD5String(temp);
                    url += ext;
                    imgDownloadList.add(new ImageDownloadBean(url, temp));
                }
                for (ImageDownloadBean imageDownloadBean : imgDownloadList) {
                    String cacheImgPath = downloader.getImageCache(imageDownloadBean);
                    if (TextUtils.isEmpty(cacheImgPath)) {
                        if (callback != null) {
                            callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                                    .setDomainCode(105004)
                                    .setDomainMessage("数据未准备好")
                                    .build());
                        }
                        shareEvent("line", new ShareMessageObject(), null, 105004, "数据未准备好");
                        return;
                    }
                    File file = new File(cacheImgPath);
                    if (file.exists()) {
                        cacheImgUrlList.add(cacheImgPath);
                    }
                }
            }
            List<String> dPaths = new ArrayList<>();
            if (imageUrlList != null && imageUrlList.size() > 0) {
                dPaths.addAll(imageUrlList);
            } else {
                dPaths.addAll(cacheImgUrlList);
            }
            if (dPaths.isEmpty()) {
                if (callback != null) {
                    callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                            .setDomainCode(105004)
                            .setDomainMessage("传入图片路径为空")
                            .build());
                }
                shareEvent("line", new ShareMessageObject(), null, 105004, "传入图片路径为空");
                return;
            }
            String cacheImgPath = dPaths.get(0);
                getMediaUri(cacheImgPath, new OnGetMediaUriListener() {
                    @Override
                    public void onGet(final Uri uri) {
                        // If no media URI came back, the original path is wrapped with the
                        // AppShareProvider authority instead.
                        final Uri finalUri = uri != null ? uri : FileProvider.getUriForFile(
                                AppUtils.getApp(), AppUtils.getApp().getPackageName() + ".AppShareProvider", new File(cacheImgPath));
                        LogUtil.d(TAG, "分享路径为:" + finalUri);
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setPackage("jp.naver.line.android");
                        intent.setType("image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(Intent.EXTRA_STREAM, finalUri);
                        activity.startActivity(Intent.createChooser(intent, AppUtils.getApp().getString(R.string.share_to_instagram)));
                        if (callback != null) {
                            callback.success("");
                        }
                        shareEvent("line", shareMessageObject, null, 0, "");
                    }
                });
        } else {
            if (callback != null) {
                callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                        .setDomainCode(105004)
                        .setDomainMessage("zcc line配置错误")
                        .build());
            }
            shareEvent("line", shareMessageObject, null, 105004, "zcc line配置错误");
        }
    }

    /**
     * Estimates the current server time in seconds as the core timestamp divided by 1000, plus the
     * device seconds elapsed since parseAppSharedData. For example, 5,000,000,000 ms is 5,000,000
     * s; 90 s after parsing the estimate is 5,000,090. That falls inside an activity running from
     * 5,000,000 to 5,000,100, and both bounds are inclusive. Long.parseLong throws if the
     * timestamp is not numeric.
     */
    private boolean checkTargetInviteShareActivity(BranelinSDKInviteShareActivityBean activityBean) {
        long gameServerTimeStamp = Long.parseLong(BranelinSDKCore.getInstance().getTimestamp()) / 1000;
        long transaction = System.currentTimeMillis() / 1000 - tagSystemTime;
        long current = gameServerTimeStamp + transaction;
        return activityBean.getStartTimestamp() <= current && activityBean.getEndTimestamp() >= current;
    }

    /**
     * Decides the outcome of a pending WeChat or QQ share after the user returns. QQ shares, and
     * WeChat shares that are not mini-programs, always succeed. For a mini-program with a failure
     * strategy, a first share, or a share that follows a success, fails outright. Otherwise
     * success needs more time away than the threshold.
     */
    private void checkShareTimesAndDelta() {
        long delta = System.currentTimeMillis() - lastLeftUi; // 离开游戏到返回游戏的时间
        String type = getShareChannel();
        LogUtil.i(TAG, "checkShareTimesAndDelta---type:" + type + "---delta:" + delta);
        // getShareChannel reads the type from the status bits. onActivityResume calls this only
        // when a channel bit is set, so unknown does not occur on that path.
        if (type.equals("weixin")) {
            BranelinSDKWeChatShareData shareData = weChatShareData;
            BranelinSDKCallback<String> callback = shareWechatCallback;
            if (!canCheckShareTimesAndDelta) {
                callbackShareSuccess(type, delta, shareData, callback);
            } else {
                //各种条件的检测
                canCheckShareTimesAndDelta = false;
                // 配置了失败策略时，首次分享或上次分享成功均按失败处理
                if (appShareV2Bean != null && appShareV2Bean.isFailureEnable()) {
                    // With a failure strategy, status flows like this. 0x06 fails as a first share
                    // and ends at 0x00. The next share goes 0x04, then 0x05 after a long enough
                    // absence, and ends at 0x01 with success. The share after that starts at 0x05
                    // and fails on the last-success rule.
                    if (isFirstShare()) { // 首次分享
                        setShareStatus(getShareStatus() & MASK_FIRST_SET_FALSE);
                        LogUtil.i(TAG, "checkShareTimesAndDelta---first share");
                        callbackShareFail(type, delta, shareData, 105003,
                                "User hit failure sharing", "分享失败", callback);
                        return;
                    }
                    if (isLastShareSuccess()) { // 上次分享成功
                        setShareStatus(getShareStatus() & MASK_LAST_SET_FALSE);
                        LogUtil.i(TAG, "checkShareTimesAndDelta---The last share was successful");
                        callbackShareFail(type, delta, shareData, 105003,
                                "User hit failure sharing", "分享失败", callback);
                        return;
                    }
                }

                // The default is 4000 ms. With a failure strategy, the configured threshold is
                // read as seconds, so 3 becomes 3000 ms, and a delta exactly equal to it fails.
                long threshold = DEFAULT_THRESHOLD;
                if (appShareV2Bean != null && appShareV2Bean.isFailureEnable()) {
                    threshold = appShareV2Bean.getThreshold() * 1000L;
                }
                LogUtil.i(TAG, "checkShareTimesAndDelta---threshold:" + threshold);
                if (delta > threshold) {
                    // Sets the last-result bit before reporting success. With a failure strategy,
                    // the next share of this entrance therefore hits the last-share-success rule.
                    setShareStatus(getShareStatus() | MASK_CHECK_LAST_RES);
                    callbackShareSuccess(type, delta, shareData, callback);
                } else {
                    callbackShareFail(type, delta, shareData, 105003,
                            "User hit failure sharing", "分享失败", callback);
                }
            }
        } else {
            callbackShareSuccess(type, delta, qqShareData, shareQQCallback);
        }
    }

    private boolean isFirstShare() {
        return (getShareStatus() & MASK_CHECK_FIRST) == MASK_CHECK_FIRST;
    }

    private boolean isLastShareSuccess() {
        return (getShareStatus() & MASK_CHECK_LAST_RES) == MASK_CHECK_LAST_RES;
    }

    /**
     * The WeChat bit is checked first, so a status with both bits would read as weixin. The open
     * methods never set both, because the reset mask clears the old channel bit.
     */
    private String getShareChannel() {
        int status = getShareStatus();
        if ((status & MASK_SHARE_WECHAT) == MASK_SHARE_WECHAT) {
            return "weixin";
        } else if ((status & MASK_SHARE_QQ) == MASK_SHARE_QQ) {
            return "qq";
        }
        return "unknown";
    }

    private void callbackShareFail(String channel, long delta, BranelinSDKBaseShareData shareData, int code, String message,
                                   String clientMsg, BranelinSDKCallback<String> callback) {
        callbackShareFail(channel, delta, shareData, code, message, clientMsg, callback, false);
    }

    /**
     * Reports a failure to the callback, which must not be null, and logs it through
     * AppShareHelper.logAppShare with the current entrance and chosen media. It clears the pending
     * channel bits and shows a bottom toast. With showOne false, a configured entrance's failure
     * template replaces clientMsg; with showOne true, clientMsg is always shown.
     */
    private void callbackShareFail(String channel, long delta, BranelinSDKBaseShareData shareData, int code, String message,
                                   String clientMsg, BranelinSDKCallback<String> callback, boolean showOne) {
        LogUtil.e(TAG, "callbackShareFail---msg:" + message);
        BranelinSDKError error = BranelinSDKError.newBuilder(code)
                .setClientMessage(message)
                .setErrorDomain("SDKErrorDomainSDKClient")
                .build();
        callback.failure(error);
        AppShareHelper.logAppShare(entrance, channel, delta, shareData, targetMediaBean, error);
        // Clearing the channel bits ends the pending share, so a later resume no longer triggers a
        // check.
        setShareStatus(getShareStatus() & MASK_RESET);
        if (!showOne) {
            ToastUtil.bottom(appShareV2Bean != null ? appShareV2Bean.getFailureTemplate() : clientMsg, GlobalContextHolder.get()); // 显示错误信息
        } else {
            ToastUtil.bottom(clientMsg, GlobalContextHolder.get());// 显示错误信息
        }
    }

    /**
     * Reports success with the string success and logs it without an error. It clears the pending
     * channel bits and toasts the entrance's success template, or a fixed text when the entrance
     * is not configured. The callback must not be null.
     */
    private void callbackShareSuccess(String channel, long delta, BranelinSDKBaseShareData shareData, BranelinSDKCallback<String> callback) {
        callback.success("success");
        AppShareHelper.logAppShare(entrance, channel, delta, shareData, targetMediaBean, null);
        setShareStatus(getShareStatus() & MASK_RESET);
        ToastUtil.bottom(appShareV2Bean != null ? appShareV2Bean.getSuccessTemplate() : "分享成功", GlobalContextHolder.get());
    }

    /**
     * Receives the content URI produced by getMediaUri, or null when the copy or the scan could
     * not be done.
     */
    public interface OnGetMediaUriListener {
        void onGet(Uri uri);
    }

    /**
     * On a background thread, copies the image into the app's first external media directory,
     * named by MD5Util.getMD5String2 of the file plus the file's extension. It then asks the media
     * scanner to index the copy and passes the resulting Uri to the listener. Null is passed from
     * the background thread when there is no media directory, hashing fails, or the path has no
     * dot.
     */
    private void getMediaUri(final String imgPath, final OnGetMediaUriListener listener) {
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                //得到私有媒体目录,这个目录的文件可以被共享
                File[] mediaStorages = AppUtils.getApp().getExternalMediaDirs();
                if (mediaStorages == null || mediaStorages.length == 0) {
                    if (listener != null) {
                        listener.onGet(null);
                    }
                    return;
                }
                File externalDir = mediaStorages[0];

                // Creates the media directory on first use so the copy below has a target.
                if(!externalDir.exists()) {
                    externalDir.mkdirs();
                }

                String md5 = null;
                try {
                    md5 = MD5Util.getMD5String2(AppUtils.getApp(), new File(imgPath));
                } catch (Exception e) {
                }
                if (md5 == null) {
                    if (listener != null) {
                        listener.onGet(null);
                    }
                    return;
                }

                // The extension is taken from the last dot in the whole path, so a file named
                // a.b.png keeps .png.
                int idx = imgPath.lastIndexOf(".");
                if (idx < 0) {
                    if (listener != null) {
                        listener.onGet(null);
                    }
                    return;
                }
                md5 += imgPath.substring(idx);
                File file = new File(externalDir, md5);
                final String shareFilePath = file.getAbsolutePath();
                // An existing file with the same name is reused, so sharing the same image again
                // does not copy it again.
                if (!file.exists()) {
                    FileUtils.copyFile(imgPath, shareFilePath);
                }

                // The scan is started from the main thread, and the Uri it reports is what reaches
                // the listener.
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        //这里就可以获取到Content Uri了.
                        MediaScannerConnection.scanFile(AppUtils.getApp(), new String[]{shareFilePath}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String s, Uri uri) {
                                       if(listener != null) {
                                           listener.onGet(uri);
                                       }
                                    }
                                });
                    }
                });
            }
        });
    }

}
