/*
 * Runs the in-app customer-service web page and handles what the page asks of the app. The
 * constructor sets up the WebView, exposes this manager to page script, and routes page file
 * uploads through a picker dialog, permission prompts and camera or gallery activities; the
 * hosting activity passes results back through onActivityResult. Static state (enable flag, URL
 * override, click guard, callback list) is set by other SDK classes before a launch. Each launch
 * first checks the session token or logs in, and only then starts the web activity.
 */
package com.branelin.sdk.customer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.greenrobot.eventbus.EventBus;
import com.valderia.core.event_bus.SDKEventBusMsgInfo;
import com.valderia.core.func.permission.PermissionFactory;
import com.valderia.core.func.permission.PermissionPurposeBean;
import com.valderia.core.func.permission.inteface.IPermRequestCallBackExt;
import com.valderia.core.utils.LogUtil;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.R;
import com.branelin.sdk.commond.Info.LogUnlinkInfo;
import com.branelin.sdk.event_bus.SubSDKEventBusMsgType;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.network.SdkUrlManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import branelin.androidx.core.content.FileProvider;

/**
 * Each instance belongs to one hosting activity and its WebView, and receives the page's calls
 * through the CSerInternalCallback methods.
 */
public class CSerManager implements CSerInternalCallback {
    public static final String CUSTOMER_URL = "customer_url";
    public static final String IS_DELETE_ACCOUNT = "is_delete_account";
    private static final String SHOW_PAGE_KEY = "show_transit_page";
    private static final String PAGE_TYPE_KEY = "transit_page_type";

    /**
     * Used for dialogs, permission prompts, starting pickers and finishing the page.
     */
    private Activity activity;
    /**
     * Target of every evaluateJavascript reply sent back to the page.
     */
    private WebView wb;
    /**
     * Read from the launching intent; true only when a page type was passed to
     * openWebViewActivity.
     */
    private boolean showTransitPage; // 中转页
    private String transitPageType; // 中转页类型
    /**
     * Pending WebView file-chooser callback; set in onShowFileChooser and nulled after a value is
     * delivered, so one chooser gets one answer.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Output location handed to the camera app; read back when the capture result arrives, because
     * a capture with EXTRA_OUTPUT returns no data URI.
     */
    private Uri fileUri;


    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int TYPE_IMAGE_CAPTURE = 1;
    private static final int TYPE_GALLERY = 2;
    private static final int TYPE_VIDEO = 3;
    private static final int TYPE_VIDEO_CAPTURE = 4;

    /**
     * Global switch; when false, launchCustomerWithTransitPage only logs and opens nothing.
     */
    private static boolean enableCustomer;


    /**
     * Optional override; when null or empty, the URL from SdkUrlManager.getCustomerHost() is used
     * instead.
     */
    private static String customerUrl;

    CSerManager(Activity activity, WebView wb) {
        this.activity = activity;
        this.wb = wb;
        // These extras are present only when openWebViewActivity was given a non-null pageType;
        // otherwise the flag is false and the type is null.
        this.showTransitPage = activity.getIntent().getBooleanExtra(SHOW_PAGE_KEY, false);
        this.transitPageType = activity.getIntent().getStringExtra(PAGE_TYPE_KEY);
        WebSettings settings = wb.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // With LOAD_NO_CACHE, each load ignores the HTTP cache and fetches from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(true);
        // Page script reaches this manager's callback methods through the global object named
        // customer.
        wb.addJavascriptInterface(new CSerJSToAndroid(this), "customer");

        // Load errors are only logged; the page is left as the WebView shows it.
        wb.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                LogUtil.e("CSerManager----onReceivedError---" + error.toString());
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtil.e("CSerManager----onReceivedError---" + description);
            }

        });

        wb.setWebChromeClient(new WebChromeClient() {
            // Returning true means the app owns this chooser and must later call filePathCallback,
            // with URIs or with null. From API 23 up to API 29 the storage permission is requested
            // first; below or above that range the options dialog opens directly.
            @Override
            public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                mUploadCallbackAboveL = filePathCallback;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    showOptions();
                } else {
                    PermissionPurposeBean[] purposeBeans = new PermissionPurposeBean[1];
                    PermissionPurposeBean bean1 = new PermissionPurposeBean(activity.getResources().getString(R.string.branelin_permission_for_kefu_send_pic), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    purposeBeans[0] = bean1;
                    com.valderia.core.func.permission.inteface.IPermissionAction manager = PermissionFactory.create(activity, purposeBeans);
                    manager.askPermission(activity, new IPermRequestCallBackExt() {

                        @Override
                        public void onCancel() {
                            // Declining the permission answers the page with null so its file
                            // input is released.
                            filePathCallback.onReceiveValue(null);
                            LogUtil.e("CSerManager---权限未获取");
                        }

                        @Override
                        public void onFinishPermissionAsk() {
                            LogUtil.e("CSerManager---权限已获取");
                            showOptions();
                        }
                    });
                }
                return true;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Shows the requesting origin and passes the user's choice to the callback without
                // retaining it; cancelling the dialog counts as a refusal.
                new AlertDialog.Builder(activity)
                        .setMessage(origin)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

        });


    }

    /**
     * Dialog items map to actions by index: 0 picks a video, 1 picks an image, 2 takes a photo, 3
     * records a video. Cancelling answers the pending chooser with null.
     */
    private void showOptions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mUploadCallbackAboveL != null) {
                    mUploadCallbackAboveL.onReceiveValue(null);
                    mUploadCallbackAboveL = null;
                }
            }
        });
        builder.setTitle(R.string.branelin_play_dialog_choose_file_title);
        builder.setItems(R.array.options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // video
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    // 跳转到想要的图库
                    activity.startActivityForResult(intent, TYPE_VIDEO);
                } else if (which == 1) {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // 跳转到想要的图库
                    activity.startActivityForResult(intent, TYPE_GALLERY);
                } else {
                    // From API 23 the camera permission is requested first, and the capture starts
                    // only after it is granted; below that the capture starts at once.
                    if (Build.VERSION.SDK_INT >= 23) {
                        PermissionPurposeBean[] purposeBeans = new PermissionPurposeBean[1];
                        PermissionPurposeBean bean1 = new PermissionPurposeBean(activity.getResources().getString(R.string.branelin_permission_for_kefu_send_pic), Manifest.permission.CAMERA);
                        purposeBeans[0] = bean1;
                        com.valderia.core.func.permission.inteface.IPermissionAction manager = PermissionFactory.create(activity, purposeBeans);
                        manager.askPermission(activity, new IPermRequestCallBackExt() {

                            @Override
                            public void onCancel() {
                                if (mUploadCallbackAboveL != null) {
                                    mUploadCallbackAboveL.onReceiveValue(null);
                                    mUploadCallbackAboveL = null;
                                }
                                LogUtil.e("CSerManager---权限未获取");
                            }

                            @Override
                            public void onFinishPermissionAsk() {
                                LogUtil.e("CSerManager---权限已获取");
                                if (which == 2) {
                                    // 照相
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // The URI is kept in fileUri because onActivityResult receives
                                    // no data for this capture.
                                    fileUri = getOutputMediaFileUri(".jpg");
                                    // 下面这句指定调用相机拍照后的照片存储的路径
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                                    activity.startActivityForResult(intent, TYPE_IMAGE_CAPTURE);
                                } else if (which == 3) {
                                    // 录像
                                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                    fileUri = getOutputMediaFileUri(".mp4");
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                                    activity.startActivityForResult(intent, TYPE_VIDEO_CAPTURE);
                                }
                            }
                        });
                    } else {
                        if (which == 2) {
                            // 照相
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            fileUri = getOutputMediaFileUri(".jpg");
                            // 下面这句指定调用相机拍照后的照片存储的路径
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                            activity.startActivityForResult(intent, TYPE_IMAGE_CAPTURE);
                        } else if (which == 3) {
                            // 录像
                            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                            fileUri = getOutputMediaFileUri(".mp4");
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                            activity.startActivityForResult(intent, TYPE_VIDEO_CAPTURE);
                        }
                    }
                }
            }
        });

        builder.show();
    }

    // 拍摄照片或者视频的回调
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // For captures, the saved fileUri is sent to the page. For gallery picks, the intent's
        // data URI is sent; when the intent or its URI is null, the later null check answers the
        // page with null. Any non-OK result also answers with null. Request codes not listed with
        // RESULT_OK leave the callback pending.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TYPE_IMAGE_CAPTURE || requestCode == TYPE_VIDEO_CAPTURE) {
                onActivityCallBack(true, null);
            } else if (requestCode == TYPE_GALLERY || requestCode == TYPE_VIDEO) {
                if (intent != null) {
                    Uri uri = intent.getData();
                    // 选择图片返回
                    if (uri != null) {
                        onActivityCallBack(false, uri);
                    } else {
                        LogUtil.e("CSerManager---uri is null");
                    }
                }
                if (mUploadCallbackAboveL != null) {
                    mUploadCallbackAboveL.onReceiveValue(null);
                    mUploadCallbackAboveL = null;
                }
            }
        } else {
            if (mUploadCallbackAboveL != null) {
                mUploadCallbackAboveL.onReceiveValue(null);
                mUploadCallbackAboveL = null;
            }
        }
    }

    /**
     * For captures the uri argument is ignored and fileUri is sent; e.g. after a photo, the page
     * gets a one-element array holding the .jpg URI.
     */
    private void onActivityCallBack(boolean isTakePhoto, Uri uri) {

        if (isTakePhoto) {
            uri = fileUri;
        }
        LogUtil.d("CSerManager---fileUri=" + uri);
        if (mUploadCallbackAboveL != null) {
            mUploadCallbackAboveL.onReceiveValue(new Uri[]{uri});
            mUploadCallbackAboveL = null;
        } else {
            LogUtil.e("CSerManager---callback is null");
        }
    }

    private Uri getOutputMediaFileUri(String postfix) {
        if (Build.VERSION.SDK_INT < 24) {
            return Uri.fromFile(FileManager.getFileUri(postfix));
        } else {
            return FileProvider.getUriForFile(activity, activity.getPackageName() + ".CustomerProvider", FileManager.getFileUri(postfix));
        }
    }


    /**
     * Answers the page's request by calling its global sendSDKInfo function. The JSON text is
     * inserted as a literal argument; for example, {"a":1} becomes sendSDKInfo({"a":1}).
     */
    @Override
    public void notifyGetSDKInfo() {
        LogUtil.i("CSerManager----notifyGetSDKInfo");
        JSONObject object = CSerDataModel.createSDKInfoByJSON(activity, showTransitPage, transitPageType);
        LogUtil.i("CSerManager---SDKInfo---" + object.toString());
        String jsStr = String.format("sendSDKInfo(%s)", object.toString());
        wb.evaluateJavascript(jsStr, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                LogUtil.d("CSerManager---onReceiveValue:" + value);
            }
        });

    }

    @Override
    public void notifyCloseView() {
        LogUtil.i("CSerManager----notifyCloseView");
        activity.finish();
    }

    @Override
    public void notifyLogCustomEvents(String eventName, String eventParams) {
        LogUtil.i("CSerManager----notifyLogCustomEvents---eventName:" + eventName + "---eventParams:" + eventParams);
        CSerDataModel.parseAndLogSDKEvents(eventName, eventParams);
    }

    /**
     * Types not listed are ignored, and a null messageType throws NullPointerException from the
     * string switch.
     */
    @Override
    public void sendClientMessage(String messageType, String messageParams) {
        switch (messageType) {
            case "backToSignIn":
                LogUtil.i("CSerManager----backToSignIn");
                notifyCloseView();
                // Runs after finish() is requested; each registered callback is told
                // deleteAccountSuccess in list order.
                for (BranelinSDKCustomerUnreadMessageCallback cb : callback) {
                    cb.deleteAccountSuccess();
                }
                break;
            case "deleteAccount":
                // The outcome is sent back as
                // sendClientMessage('deleteAccount','{"success":"true"}') or '"false"'. The value
                // is the string true or false, not a JSON boolean.
                BranelinSDKLoginManager.getInstance().deleteAccount(activity, new BranelinSDKCallback<LogUnlinkInfo>() {
                    @Override
                    public void success(LogUnlinkInfo result) {
                        LogUtil.e("CSerManager----deleteAccount success");
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("success", "true");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String jsStr = String.format("sendClientMessage('deleteAccount','%s')", jsonObject.toString());
                        wb.evaluateJavascript(jsStr, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                LogUtil.d("CSerManager---onReceiveValue:" + value);
                            }
                        });
                    }

                    @Override
                    public void failure(BranelinSDKError error) {
                        LogUtil.e("CSerManager----deleteAccount error:" + error);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("success", "false");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String jsStr = String.format("sendClientMessage('deleteAccount','%s')", jsonObject.toString());
                        wb.evaluateJavascript(jsStr, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                LogUtil.d("CSerManager---onReceiveValue:" + value);
                            }
                        });
                    }
                });
                break;
            case "deleteAccountSuccess":
                notifyCloseView();
                // Other SDK parts hear about a deletion confirmed by the page through the default
                // EventBus.
                EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.FRONT_DELETE_ACCOUNT_SUCCESS));
                break;
        }
    }

    /**
     * Static setters store process-wide values read by every later launch.
     */
    public static void setEnableCustomer(boolean enableCustomer) {
        CSerManager.enableCustomer = enableCustomer;
    }

    public static void setCustomerUrl(String url) {
        CSerManager.customerUrl = url;
    }


    public static boolean isEnableCustomer() {
        return enableCustomer;
    }

    /**
     * Shared launch state: the email found by launchCustomer, the custom parameters of the last
     * opened page, and a guard against overlapping launches.
     */
    static String email;
    static Map<String, String> customMap = new HashMap<>();
    static boolean enableClick = true;

    /**
     * When the account has several linked EMAIL entries, the last one in the list sets userId. The
     * launch passes no page type and no custom parameters, so customMap becomes null.
     */
    static void launchCustomer(Context context, int orientation) {
        CommonAccount commonAccount = BranelinSDKCustomerManager.getCommonAccount();
        String userId = null;
        if (commonAccount != null) {
            for (int i = 0; i < commonAccount.linkAccountInfos.size(); i++) {
                if ("EMAIL".equals(commonAccount.linkAccountInfos.get(i).getType().getName())) {
                    userId = commonAccount.linkAccountInfos.get(i).getId();
                }
            }
        }
        CSerManager.email = userId;
        launchCustomerWithTransitPage(context, null, userId, null, orientation);
    }


    /**
     * Orientation 2 picks the horizontal activity, 1 the vertical one, and any other value keeps
     * the base CSerWebActivity.
     */
    static void openWebViewActivity(Map<String, String> customMap, Context context, int orientation, String pageType) {
        CSerManager.email = CSerManager.email;
        CSerManager.customMap = customMap;

        Intent intent = new Intent(context, CSerWebActivity.class);

        if (orientation == 2) {
            intent.setClass(context, HorizontalCSerWebActivity.class);
        } else if (orientation == 1) {
            intent.setClass(context, VerticalCSerWebActivity.class);
        }

        // The transit extras are set only for a non-null pageType, which the constructor reads
        // back as showTransitPage and transitPageType.
        if (pageType != null) {
            intent.putExtra(SHOW_PAGE_KEY, true);
            intent.putExtra(PAGE_TYPE_KEY, pageType);
        }
        // For example, with customerUrl set to "" the default host from SdkUrlManager is loaded.
        intent.putExtra(CUSTOMER_URL, !TextUtils.isEmpty(CSerManager.customerUrl) ? CSerManager.customerUrl : SdkUrlManager.getCustomerHost());
        context.startActivity(intent);
    }

    /**
     * Opens the base URL plus "/agreement/account-revoke". IS_DELETE_ACCOUNT makes the activity
     * leave CSerLoopManager listening untouched.
     */
    static void openDeleteAccountPage(Context context, int orientation) {

        Intent intent = new Intent(context, CSerWebActivity.class);
        if (orientation == 2) {
            intent.setClass(context, HorizontalCSerWebActivity.class);
        } else if (orientation == 1) {
            intent.setClass(context, VerticalCSerWebActivity.class);
        }
        intent.putExtra(CUSTOMER_URL, (!TextUtils.isEmpty(CSerManager.customerUrl) ? CSerManager.customerUrl : SdkUrlManager.getCustomerHost()) + "/agreement/account-revoke");
        intent.putExtra(IS_DELETE_ACCOUNT, true);
        context.startActivity(intent);
    }

    /**
     * enableClick stays false until the asynchronous check returns, so repeated taps are dropped
     * meanwhile; every success and failure path sets it back to true. The custom event is logged
     * for each accepted tap, before the check completes.
     */
    static void launchCustomerWithTransitPage(Context context, String pageType, String loginEmail, Map<String, String> customParams, int orientation) {
        if (enableCustomer && enableClick) {
            enableClick = false;

            BranelinSDKAccessToken token = BranelinSDKAccessToken.currentAccessToken();
            if (token != null) {
                // With a stored token the session is verified first. Server-domain codes 1003 and
                // 5006 clear the saved login instead of showing a toast, and no page is opened.
                BranelinSDKLoginManager.getInstance().verifySessionToken(context, token.getSessionToken(), new BranelinSDKCallback<String>() {
                    @Override
                    public void success(String result) {
                        openWebViewActivity(customParams, context, orientation, pageType);
                        enableClick = true;
                    }

                    @Override
                    public void failure(BranelinSDKError error) {
                        enableClick = true;
                        if ("SDKErrorDomainSDKServer".equals(error.getErrorDomain()) &&
                                (error.getDomainCode() == 1003 || error.getDomainCode() == 5006)) {

                            BranelinSDKLoginManager.getInstance().clearLoginInfo(context);

                        }else {
                            BranelinSDKError.showErrorToast(error, context);

                        }
                    }
                });

            } else {
                // Without a token the user is sent through login, and the page opens only after
                // login succeeds.
                BranelinSDKLoginManager.getInstance().loginWithCustomSVC(context, new BranelinSDKCallback<BranelinSDKLoginResult>() {
                    @Override
                    public void success(BranelinSDKLoginResult result) {
                        openWebViewActivity(customParams, context, orientation, pageType);
                        enableClick = true;

                    }

                    @Override
                    public void failure(BranelinSDKError error) {
                        BranelinSDKError.showErrorToast(error, context);
                        enableClick = true;
                    }
                });
            }
            // 点击 customer 按钮事件

            BranelinSDKEvents.logCustomEvent("sdk_customer", null);
        } else {
            // Reached when the feature is disabled or a launch is still in progress.
            LogUtil.d("Customer service system is not enabled");
        }
    }

    /**
     * Receivers notified when the page sends backToSignIn.
     */
    private static List<BranelinSDKCustomerUnreadMessageCallback> callback = new ArrayList<>();

    /**
     * The given list replaces the old one by reference, so later changes to it by the caller are
     * seen here.
     */
    static void setCallback(List<BranelinSDKCustomerUnreadMessageCallback> callback) {
        CSerManager.callback = callback;
    }
}
