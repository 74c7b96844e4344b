/*
 * Shows one interactive ad inside this activity. The ad's WebView comes from the
 * JDPreLoadWebViewManager cache, and the activity puts a loading page in front of it first, then a
 * reload page if the load fails. onCreate reads the AdResponse from the intent. It either shows an
 * already-preloaded page at once or calls transitionLoadView. That method shows the loading page,
 * starts the ad load and arms a delayed CHECK_LOAD_SUCCESS message. The main-looper handler, the
 * load listener and the JS listeners share the fields loadingWebView, mWebViewEvent,
 * interactAdWebView and jdPreloadWebViewAD to decide when interactAdWebViewLoadSuccess swaps the
 * ad in or opens it in a browser. releaseResource runs once on finish or destroy; it unregisters
 * the listeners and preloads the pages again.
 */
package com.lansania.interact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lansania.ads.R;
import com.lansania.common.util.Utils;
import com.lansania.network.AdResponse;
import com.jlog.JDAdMasterManager;
import com.jlog.LManager;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.BranelinAdInfo;
import com.branelin.interact.BraneLinInteractAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 互动广告WebView
 */
public class JDInteractWebView extends Activity {
    /**
     * Prefix on every LManager log line from this class.
     */
    private final String TAG = "JDInteractWebView--";
    private FrameLayout fl_rootView;
    private View loadInteractView;
    private View reloadInteractView;
    /**
     * Fallback loading page, used by getLoadView when the configured
     * JDAdMasterManager.interactLoadURL gives no cached view.
     */
    private static final String EXTERNAL_LOAD_URL = "https://static.cdn.example/webstatic/ad/loading.html";
    /**
     * Fallback reload page, used by getReloadView when JDAdMasterManager.interactReloadURL gives
     * no cached view.
     */
    private static final String EXTERNAL_RELOAD_URL = "https://static.cdn.example/webstatic/ad/fail.html";
    /**
     * One full-screen params object, reused for every view that fills the content root.
     */
    private ViewGroup.LayoutParams param = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    /**
     * Event sent with every LManager report. It starts empty and is replaced by the ad view's
     * event, or by the event a load callback passes in.
     */
    private WebViewEvent mWebViewEvent = new WebViewEvent();
    /**
     * Kept in a field so releaseResource can unregister the same instance from the manager and
     * from the ad view.
     */
    private JDPreLoadWebViewManager.LoadWebViewListener loadWebViewCallBack;
    /**
     * Listener set on the loading page. Kept so releaseResource can remove it.
     */
    private JSCallAndroid.JSCallBackListener loadJsCallBackListener;
    /**
     * Listener set on the web reload page. Kept so releaseResource can remove it.
     */
    private JSCallAndroid.JSCallBackListener reloadJssCallBackListener;
    private BraneLinInteractAdListener mListener;
    /**
     * Runs on the main looper, so its messages can touch views. It acts only on CHECK_LOAD_SUCCESS
     * and LOAD_PROGRESS_END and ignores any other code.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // If the check fires while loadingWebView is still false, the page has not finished
            // and the message is dropped. onPageFinished arms a new check later.
            if (msg.what == CHECK_LOAD_SUCCESS) {
                if (loadingWebView) {
                    JDPreloadWebView jdPreloadWebView = getLoadView();
                    if (jdPreloadWebView != null) {
                        jdPreloadWebView.callJsMethod("reset");
                    }
                    // The swap runs in a later message, 100 ms after "reset" is sent to the
                    // loading page, not in the same message; a pending swap is replaced, not doubled.
                    this.removeCallbacks(loadSuccessRunnable);
                    this.postDelayed(loadSuccessRunnable, 100);
                }
            } else {
                if (msg.what == LOAD_PROGRESS_END) {
                    JDPreloadWebView jdPreloadWebView = getLoadView();
                    if (jdPreloadWebView != null) {
                        jdPreloadWebView.callJsMethod("loadDone");
                    }
                }
            }
        }
    };
    private final Runnable loadSuccessRunnable = new Runnable() {
        @Override
        public void run() {
            interactAdWebViewLoadSuccess();
        }
    };
    /**
     * Set by the first releaseResource call, so that finish and onDestroy do not release twice.
     */
    private boolean isReleaseSources;
    /**
     * 待加载的URL
     */
    private String url;
    /**
     * 广告类型
     */
    private String adType;
    /**
     * adUnit_id
     */
    private String adUnitId;
    /**
     * 互动广告入口
     */
    private String gameEntry;
    /**
     * 互动广告网络
     */
    private String adNetWork;
    /**
     * 互动广告位
     */
    private String placementId;
    /**
     * Taken from the intent in onCreate. Every report and every listener call refers back to it.
     */
    private AdResponse adResponse;
    /**
     * Whichever WebView is shown as the ad. It also answers back-key navigation in onKeyDown.
     */
    private WebView interactAdWebView;
    /**
     * Cache entry for the ad URL. The reload handlers read its load status, and goToExternalWeb
     * reads its finish URL.
     */
    private JDPreloadWebView jdPreloadWebViewAD;
    /**
     * Built once from the network, placement and unit id, then passed to every listener callback.
     */
    private BranelinAdInfo adInfo;
    /**
     * 加载页面正在加载
     */
    private boolean loadingWebView;
    /**
     * When true, a successful load opens the finish URL in a browser instead of showing the
     * WebView here.
     */
    private boolean isExternalWeb;

    /**
     * Counts resumes once startBrowser is set. The first return only raises it to 1, and a later
     * resume finishes the activity.
     */
    private int onResumeAfterActivityResult = 0;

    /**
     * Message code for "swap the ad in if loadingWebView is set".
     */
    private static final int CHECK_LOAD_SUCCESS = 1;
    /**
     * Message code that tells the loading page "loadDone".
     */
    private static final int LOAD_PROGRESS_END = 2;

    /**
     * Starts true and follows onResume and onPause. goToExternalWeb waits on it.
     */
    private boolean isResume = true;

    /**
     * Set once the browser intent is sent. Until then onResume does not count resumes.
     */
    private boolean startBrowser = false;

    /**
     * A non-blank video URL picks the preload path. A ready cache entry is shown at once;
     * otherwise the loading page is shown. A blank video URL instead rewrites the ad URL with puid
     * and entrance and then shows the loading page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity's content frame. Every page, native or web, is added straight into it.
        fl_rootView = findViewById(android.R.id.content);
        // Both native fallback pages are inflated up front. They are used only when no web loading
        // or reload page is cached.
        loadInteractView = View.inflate(this, R.layout.activity_transition_load, null);
        reloadInteractView = View.inflate(this, R.layout.activity_transition_reload, null);

        // The listener may be null. Every callback below is guarded.
        mListener = JDInteractManager.getInstance().getmListener();

        // The intent must carry this extra, because the lines below call methods on it without a
        // null check.
        adResponse = (AdResponse) getIntent().getSerializableExtra("adResponse");
        isExternalWeb = getIntent().getBooleanExtra("isExternalWeb", false);
        //获取adResponse 或 adItem
        adType = adResponse.getAdType();
        adUnitId = adResponse.getAdUnitId();
        gameEntry = adResponse.getGameEntry();
        url = adResponse.getUrl();
        placementId = LManager.getPlacementId(adResponse);
        adNetWork = adResponse.getNetworkType();
        // One info object shared by all listener callbacks for this ad.
        adInfo = new BranelinAdInfo(adNetWork, placementId, adUnitId);

        if (mListener != null) {
            mListener.interactAdDidAppear(gameEntry, adInfo);
        }
        //缓存次数
        JDAdMasterManager.setPlayedInteractInSharedPreferences(gameEntry, placementId);

        if (!StringUtil.isBlank(adResponse.getVideoUrl())) {
            JDPreLoadWebViewManager.getInstance().preload(url);
            jdPreloadWebViewAD = JDPreLoadWebViewManager.getInstance().getJDPreloadWebView(url);
            if (jdPreloadWebViewAD != null) {
                // Points the cached WebView's context at this activity before it is attached here.
                changeWebViewContext(jdPreloadWebViewAD.getmWebView(), this);
                //如果预加载进行完毕
                if (jdPreloadWebViewAD.getLoadStatus() == 2) {
                    //有预加载完成的页面直接展示
                    mWebViewEvent = jdPreloadWebViewAD.getmWebViewEvent();
                    interactAdWebView = jdPreloadWebViewAD.getmWebView();
                    // Shows the ad with no loading page. The listener below only reports
                    // navigation; the other callbacks are empty.
                    interactAdWebViewLoadSuccess();
                    loadWebViewCallBack = new JDPreLoadWebViewManager.LoadWebViewListener() {
                        @Override
                        public void onPageFinished(WebViewEvent webViewEvent) {

                        }

                        @Override
                        public void failed(WebViewEvent webViewEvent) {

                        }

                        @Override
                        public void navigation(WebViewEvent webViewEvent) {
                            LManager.ilog(TAG + "互动广告跳转InteractNavigation：" + webViewEvent);
                            LManager.interactAdWebViewSendEvent(adResponse, webViewEvent,
                                    "InteractNavigation");
                        }

                        @Override
                        public void onShowRetry() {

                        }
                    };
                    jdPreloadWebViewAD.setmLoadWebViewListener(loadWebViewCallBack);
                } else {
                    //页面未准备好 展示过渡页
                    transitionLoadView();
                }
            } else {
                //没有预加载页面，展示过渡页
                transitionLoadView();
            }
        } else {
            //无视频链接
            Map<String, Object> params = new HashMap<>();
            // Fallback parameters, used when the URL lacks puid or entrance.
            params.put("puid", Puid.getPuid(this));
            params.put("entrance", gameEntry);

            Uri uri = Uri.parse(url);
            String puid = uri.getQueryParameter("puid");
            String entrance = uri.getQueryParameter("entrance");
            // Example: for "p?puid=old&entrance=e1", both values are replaced in place. If either
            // key is missing, the whole map goes through appendParamMapToUrl instead.
            if (!StringUtil.isBlank(puid) && !StringUtil.isBlank(entrance)) {
                url = changeParamForKey(url, "puid", Puid.getPuid(this));
                url = changeParamForKey(url, "entrance", gameEntry);
            } else {
                try {
                    // On failure the error is logged and url keeps its previous value.
                    url = Utils.appendParamMapToUrl(url, params);
                } catch (Exception e) {
                    e.printStackTrace();
                    LManager.elog(TAG + " URISyntaxException" + e);
                }
            }
            //动态拼接链接
            try {
                // Appends the app-link map. A failure leaves url as it was after the previous
                // step.
                url = Utils.appendParamMapToUrl(url, InteractAdAppLink.getInstance().getMap());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Writes the final URL back so later reports carry it.
            adResponse.setUrl(url);
            LManager.ilog(TAG + "目标url:" + url);
            transitionLoadView();
        }
    }

    /**
     * Order matters here. The root is cleared, the loading page is chosen and reported, play start
     * is logged, the 2 s check is armed, and only then is the ad URL loaded and its listener
     * registered. The reload handlers call this method again to retry, which replaces every
     * listener and timer.
     */
    private void transitionLoadView() {
        fl_rootView.removeAllViews();
        final JDPreloadWebView jdPreloadWebViewAD_Load = getLoadView();
        //设置过渡页的JS监听
        if (jdPreloadWebViewAD_Load != null) {
            // On the loading page, a reload request only hides the retry button. It does not
            // restart the load.
            loadJsCallBackListener = new JSCallAndroid.JSCallBackListener() {
                @Override
                public void onReload() {
                    LManager.ilog(TAG + "展示过渡页重加载按钮");
                    if (getLoadView() != null) {
                        getLoadView().callJsMethod("hideRetry");
                    }
                }

                @Override
                public void onClose() {

                }

            };
            jdPreloadWebViewAD_Load.setmJsCallBackListener(loadJsCallBackListener);
        }

        // A web loading page is used only when it has a WebView. Otherwise the native view stands
        // in, with an empty event.
        if (jdPreloadWebViewAD_Load != null && jdPreloadWebViewAD_Load.getmWebView() != null) {
            //有过渡页
            LManager.ilog(TAG + "互动广告加载过渡页展示InteractTransitionLoadViewAppear webview过渡页");
            LManager.interactAdWebViewSendEvent(adResponse, jdPreloadWebViewAD_Load.getmWebViewEvent(),
                    "InteractTransitionLoadViewAppear");
            addViewToRootLayout(jdPreloadWebViewAD_Load.getmWebView(), param);
        } else {
            //无网页过渡页，使用原生过渡页
            LManager.ilog(TAG + "互动广告加载过渡页展示InteractTransitionLoadViewAppear 原生过渡页");
            LManager.interactAdWebViewSendEvent(adResponse, new WebViewEvent(),
                    "InteractTransitionLoadViewAppear");
            addViewToRootLayout(loadInteractView, param);
        }
        LManager.ilog(TAG + "开始播放互动广告StartPlayAd:" + url);
        LManager.LansaniaStartPlayAd(adType, adUnitId, gameEntry, adResponse);

        // Removing first keeps only one pending check. The 2000 ms is the shortest time the
        // loading page stays up when the ad is already loaded.
        handler.removeMessages(CHECK_LOAD_SUCCESS);
        handler.sendEmptyMessageDelayed(CHECK_LOAD_SUCCESS, 2000);
        //开始加载
        JDPreLoadWebViewManager.getInstance().preload(url);
        jdPreloadWebViewAD = JDPreLoadWebViewManager.getInstance().getJDPreloadWebView(url);

        //播放互动广告
        if (mListener != null) {
            mListener.interactAdStartLoading(gameEntry, adInfo);
        }

        if (jdPreloadWebViewAD != null) {
            // Rebinds the cached ad WebView's context to this activity before it can be attached.
            changeWebViewContext(jdPreloadWebViewAD.getmWebView(), this);
            LManager.ilog(TAG + "开始加载互动广告StartLoadInteractAd");
            LManager.interactAdWebViewSendEvent(adResponse, jdPreloadWebViewAD.getmWebViewEvent(),
                    "StartLoadInteractAd");

            interactAdWebView = jdPreloadWebViewAD.getmWebView();
            //如果预加载进行完毕
            if (jdPreloadWebViewAD.getLoadStatus() == 2) {
                LManager.ilog(TAG + "原先预加载成功了，等2s过渡页后展示");
                mWebViewEvent = jdPreloadWebViewAD.getmWebViewEvent();
                interactAdWebView = jdPreloadWebViewAD.getmWebView();
                if (getLoadView() != null) {
                    getLoadView().callJsMethod("loadStart");
                }
                loadingWebView = true;
                handler.removeMessages(LOAD_PROGRESS_END);
                handler.sendEmptyMessageDelayed(LOAD_PROGRESS_END, 1500);
            } else if (jdPreloadWebViewAD.getLoadStatus() == 1) {
                //页面正在加载
                //进度条不加载，重置2s计时器
                jdPreloadWebViewAD.resetPageLoadTimer();
                // Status 1 leaves loadingWebView false, so the pending 2 s check does nothing and
                // the swap waits for onPageFinished. Any other status starts neither.
                if (getLoadView() != null) {
                    getLoadView().callJsMethod("loadStart");
                }

            }

            // Replaces any listener from an earlier pass. onPageFinished and failed drive the rest
            // of the flow.
            loadWebViewCallBack = new JDPreLoadWebViewManager.LoadWebViewListener() {
                @Override
                public void onPageFinished(WebViewEvent webViewEvent) {
                    LManager.elog(TAG + "onPageFinished:" + webViewEvent);
                    interactAdWebView = jdPreloadWebViewAD.getmWebView();
                    loadingWebView = true;
                    mWebViewEvent = webViewEvent;
                    // The ad view is only attached by interactAdWebViewLoadSuccess, so a null
                    // parent means it is not shown yet. The check is re-armed at 500 ms, replacing
                    // the 2 s one. Example: a finish at 800 ms swaps at about 1400 ms, and a
                    // finish at 3 s swaps at about 3.6 s.
                    if (interactAdWebView.getParent() == null) {
                        // 说明超过2s过渡页的加载时间，2s
                        // 直接展示广告
                        LManager.ilog(TAG + "超过2s展示webview");
                        handler.removeMessages(CHECK_LOAD_SUCCESS);
                        handler.sendEmptyMessageDelayed(CHECK_LOAD_SUCCESS, 500);

                        handler.removeMessages(LOAD_PROGRESS_END);
                        handler.sendEmptyMessage(LOAD_PROGRESS_END);
                    }
                }

                @Override
                public void failed(WebViewEvent webViewEvent) {
                    // Keeps the failure event so the reload-page reports carry it.
                    mWebViewEvent = webViewEvent;
                    LManager.elog(TAG + "FailLoadInteractAd:" + webViewEvent);
                    LManager.interactAdWebViewSendEvent(adResponse, webViewEvent,
                            "FailLoadInteractAd");
                    if (mListener != null) {
                        mListener.interactAdDidFailToShow(gameEntry, adInfo);
                    }
                    // Cancelling the pending check stops the ad being swapped in over the reload
                    // page.
                    handler.removeMessages(CHECK_LOAD_SUCCESS);

                    if (getLoadView() != null) {
                        getLoadView().callJsMethod("reset");
                    }

                    //说明加载失败
                    transitionReLoadView();
                }

                @Override
                public void navigation(WebViewEvent webViewEvent) {
                    LManager.ilog(TAG + "互动广告跳转InteractNavigation：" + webViewEvent);
                    LManager.interactAdWebViewSendEvent(adResponse, webViewEvent,
                            "InteractNavigation");
                }

                @Override
                public void onShowRetry() {

                    if (getLoadView() != null) {
                        LManager.ilog(TAG + "过渡页加载超时方法");
                        // Called by the load listener, presumably on a load timeout. It asks the
                        // loading page to show its timeout state.
                        getLoadView().callJsMethod("loadTimeout");
                    }
                }
            };

            jdPreloadWebViewAD.setmLoadWebViewListener(loadWebViewCallBack);

        }

    }

    /**
     * 展示重加载过渡页，有网页重加载页时使用网页，否则使用原生页面。
     */
    private void transitionReLoadView() {
        // Read before the root is cleared. A web reload page with a WebView wins; otherwise the
        // native layout with its own buttons is used.
        JDPreloadWebView jdPreloadWebViewAD_Reload = getReloadView();
        fl_rootView.removeAllViews();

        if (jdPreloadWebViewAD_Reload != null && jdPreloadWebViewAD_Reload.getmWebView() != null) {
            //过渡页有效
            LManager.ilog(TAG + "互动广告重加载过渡页展示InteractTransitionReloadViewAppear网页: " + mWebViewEvent);
            LManager.interactAdWebViewSendEvent(adResponse, mWebViewEvent,
                    "InteractTransitionReloadViewAppear");
            addViewToRootLayout(jdPreloadWebViewAD_Reload.getmWebView(), param);
            // Reload checks the ad's status again. At status 2 it swaps at once; any other status
            // restarts the whole loading flow.
            reloadJssCallBackListener = new JSCallAndroid.JSCallBackListener() {
                @Override
                //点击了加载按钮
                public void onReload() {

                    if (mListener != null) {
                        mListener.interactAdReload(gameEntry, adInfo);
                    }
                    LManager.ilog(TAG + "重加载页点击重加载InteractTransitionViewClickReload: " + mWebViewEvent);
                    LManager.interactAdWebViewSendEvent(adResponse, mWebViewEvent,
                            "InteractTransitionViewClickReload");

                    //如果预加载进行完毕
                    if (jdPreloadWebViewAD.getLoadStatus() == 2) {
                        LManager.ilog(TAG + "加载完成，立即展示");
                        // The flag must be set before the message, or the handler would drop the
                        // check.
                        loadingWebView = true;
                        handler.removeMessages(CHECK_LOAD_SUCCESS);
                        handler.sendEmptyMessage(CHECK_LOAD_SUCCESS);
                    } else {
                        LManager.ilog(TAG + "加载失败，跳转过渡页");
                        LManager.ilog("开始重新加载webview StartReloadInteractAd:" + mWebViewEvent);
                        // StartReloadInteractAd is reported after transitionLoadView has re-armed
                        // the timer and the listener.
                        transitionLoadView();
                        LManager.interactAdWebViewSendEvent(adResponse, mWebViewEvent,
                                "StartReloadInteractAd");
                    }
                }

                //点击了关闭按钮
                @Override
                public void onClose() {
                    //广告关闭
                    LManager.ilog(TAG + "重加载页点击关闭InteractTransitionViewClickClose:" + mWebViewEvent);
                    LManager.interactAdWebViewSendEvent(adResponse, mWebViewEvent,
                            "InteractTransitionViewClickClose");
                    // finish runs releaseResource before the activity closes.
                    finish();
                }
            };
            jdPreloadWebViewAD_Reload.setmJsCallBackListener(reloadJssCallBackListener);
        } else {
            //过渡页不存在，采用原生过渡页
            LManager.ilog(TAG + "互动广告重加载过渡页展示InteractTransitionReloadViewAppear原生");
            LManager.interactAdWebViewSendEvent(adResponse, new WebViewEvent(),
                    "InteractTransitionReloadViewAppear");
            // Null params let addView use the view's own layout params from inflation.
            addViewToRootLayout(reloadInteractView, null);
            ImageView iv_close = reloadInteractView.findViewById(R.id.iv_close);
            Button btn_reload = reloadInteractView.findViewById(R.id.btn_reload);
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View e) {
                    //广告关闭
                    LManager.ilog(TAG + "重加载页点击关闭InteractTransitionViewClickClose");
                    LManager.interactAdWebViewSendEvent(adResponse, mWebViewEvent,
                            "InteractTransitionViewClickClose");
                    finish();

                }
            });
            btn_reload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View e) {
                    LManager.ilog(TAG + "重加载页点击重加载InteractTransitionViewClickReload");
                    LManager.interactAdWebViewSendEvent(adResponse, mWebViewEvent,
                            "InteractTransitionViewClickReload");

                    if (mListener != null) {
                        mListener.interactAdReload(gameEntry, adInfo);
                    }
                    //如果预加载进行完毕
                    if (jdPreloadWebViewAD.getLoadStatus() == 2) {
                        LManager.ilog(TAG + "加载完成，立即展示");
                        loadingWebView = true;
                        handler.removeMessages(CHECK_LOAD_SUCCESS);
                        handler.sendEmptyMessage(CHECK_LOAD_SUCCESS);
                    } else {
                        LManager.ilog(TAG + "加载失败，跳转过渡页");
                        LManager.ilog("开始重新加载webview StartReloadInteractAd");
                        transitionLoadView();
                        LManager.interactAdWebViewSendEvent(adResponse, mWebViewEvent,
                                "StartReloadInteractAd");
                    }
                }
            });

        }
    }

    /**
     * Reports the finished load and notifies the listener. It then either puts the ad full screen
     * with a close icon, or hands the finish URL to a browser when isExternalWeb is set.
     */
    private void interactAdWebViewLoadSuccess() {

        LManager.ilog(TAG + "互动广告webview加载完成FinishLoadingInteractAd:" + mWebViewEvent);
        LManager.interactAdWebViewSendEvent(adResponse, mWebViewEvent,
                "FinishLoadingInteractAd");
        if (mListener != null) {
            mListener.interactAdDidShow(gameEntry, adInfo);
        }

        if (!isExternalWeb) {
            // Removes the loading page, or any other view, before the ad is added.
            fl_rootView.removeAllViews();
            addViewToRootLayout(interactAdWebView, param);
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.vec_close);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
            // setMargins takes pixels, so these are 15 px from the top and right edges, not
            // density-scaled.
            layoutParams.setMargins(0, 15, 15, 0);
            imageView.setLayoutParams(layoutParams);
            addViewToRootLayout(imageView, null);
            LManager.ilog(TAG + "展示互动广告SuccLoadInteractAd");
            LManager.interactAdWebViewSendEvent(adResponse, mWebViewEvent,
                    "SuccLoadInteractAd");
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View e) {
                    // Closing goes through finish, so resources are released first.
                    finish();
                }
            });
        } else {
            goToExternalWeb();
        }


    }

    /**
     * Opens the preloaded view's finish URL with ACTION_VIEW in a new task. Launch waits until the
     * activity is resumed, and startBrowser then lets onResume close this activity later.
     */
    private void goToExternalWeb() {

        final Intent intent;
        String finishUrl = jdPreloadWebViewAD.getFinishUrl();
        LManager.ilog(TAG + " goToExternalWeb finishUrl:" + finishUrl);

        final Uri uri = Uri.parse(finishUrl);
        intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A local handler on the calling thread's looper. It is separate from the field handler,
        // so releaseResource's removeCallbacksAndMessages does not cancel it.
        final Handler handler = new Handler();
        // 等到页面回到前台后再打开浏览器
        handler.post(new Runnable() {
            @Override
            public void run() {

                if (isReleaseSources) {
                    return;
                }
                // While paused, the runnable posts itself again every 1000 ms until isResume is
                // true.
                if (isResume) {
                    JDInteractWebView.this.startActivityForResult(intent, 200);
                    LManager.ilog(TAG + "展示互动广告SuccLoadInteractAd");
                    LManager.interactAdWebViewSendEvent(adResponse, mWebViewEvent,
                            "SuccLoadInteractAd");
                    startBrowser = true;
                } else {
                    handler.postDelayed(this, 1000);
                    LManager.ilog(TAG + " goToExternalWeb handle 1000");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 200, used by goToExternalWeb, is logged. The result is not used.
        if (requestCode == 200) {
            LManager.ilog(TAG + "=====onActivityResult====");
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        LManager.ilog(TAG + " onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LManager.ilog(TAG + " onResume" + " onResumeAfterActivityResult:" + onResumeAfterActivityResult);
        isResume = true;
        // Trace: the browser launches with the count at 0, the first resume afterward raises it to
        // 1, and the next resume finishes the activity.
        if (startBrowser) {
            if (onResumeAfterActivityResult >= 1) {
                finish();
            }
            onResumeAfterActivityResult++;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LManager.ilog(TAG + " onPause");
        // Holds goToExternalWeb's browser launch until the next onResume.
        isResume = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        LManager.ilog(TAG + " onStop");

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LManager.ilog(TAG + " onRestart");
    }

    @Override
    protected void onDestroy() {
        // Covers destruction that did not pass through finish. After a finish the flag skips this.
        if (!isReleaseSources) {
            releaseResource();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves through the ad WebView's history when it has any. Otherwise the method
        // returns false without calling super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && interactAdWebView != null) {
            if (interactAdWebView.canGoBack()) {
                interactAdWebView.goBack();
                return true;
            }
        }
        return false;
    }


    /**
     * 代码主动 finish
     */
    @Override
    public void finish() {
        // On the first finish isFinishing is false, so resources are released before super.finish
        // marks the activity as finishing.
        if (!isFinishing()) {
            releaseResource();
        }

        super.finish();
    }

    /**
     * 统一的类退出逻辑
     */
    private void releaseResource() {
        // The flag makes release run once, whichever of finish or onDestroy calls it first.
        if (isReleaseSources) {
            return;
        }
        isReleaseSources = true;

        //数据释放
        if (fl_rootView != null) {
            fl_rootView.removeAllViews();
        }
        // Unregisters from both the manager and the view, so later load events do not reach this
        // finished activity.
        if (jdPreloadWebViewAD != null && loadWebViewCallBack != null) {
            JDPreLoadWebViewManager.getInstance().removeLoadWebViewListener(loadWebViewCallBack);
            jdPreloadWebViewAD.setmLoadWebViewListener(null);
        }

        if (getReloadView() != null && reloadJssCallBackListener != null) {
            //重新加载页监听移除
            JDPreLoadWebViewManager.getInstance().removeJSCallBack(reloadJssCallBackListener);
            getReloadView().setmJsCallBackListener(null);
        }
        if (getLoadView() != null && loadJsCallBackListener != null) {
            //过渡页监听移除
            JDPreLoadWebViewManager.getInstance().removeJSCallBack(loadJsCallBackListener);
            getLoadView().setmJsCallBackListener(null);
        }

        //移除该webview的缓存
        JDPreLoadWebViewManager.getInstance().removeWebViewMapForUrl(url);

        if (mListener != null) {
            mListener.interactAdDidClose(gameEntry, adInfo);
        }
        // ClosePlayAd is reported only for ads on the video-URL path, matching the branch taken in
        // onCreate.
        if (!StringUtil.isBlank(adResponse.getVideoUrl())) {
            LManager.interactAdWebViewSendEvent(adResponse, mWebViewEvent,
                    "ClosePlayAd");
        }
        //关闭时，预加载
        if (JDPreLoadWebViewManager.getInstance().isNeedPreloadUrl(url)) {
            JDPreLoadWebViewManager.getInstance().preload(url);
        }

        // Clears all pending checks and runnables on the field handler before the loading pages
        // are replaced.
        handler.removeCallbacksAndMessages(null);
        // Both loading-page entries are dropped, but only one is preloaded again: the configured
        // URL if set, otherwise the fallback.
        JDPreLoadWebViewManager.getInstance().removeWebViewMapForUrl(JDAdMasterManager.interactLoadURL);
        JDPreLoadWebViewManager.getInstance().removeWebViewMapForUrl(EXTERNAL_LOAD_URL);

        if (JDAdMasterManager.interactLoadURL != null) {
            JDPreLoadWebViewManager.getInstance().preload(JDAdMasterManager.interactLoadURL);
        } else {
            JDPreLoadWebViewManager.getInstance().preload(EXTERNAL_LOAD_URL);
        }

    }

    /**
     * Replaces every "key=value" run matched by a regex built from the key. Null or empty link or
     * key returns the link unchanged. Example: "p?puid=old&x=1" with value "a b" becomes
     * "p?puid=a%20b&x=1".
     */
    private String changeParamForKey(String appLink, String key, String value) {
        if (StringUtil.isNullOrEmpty(appLink) || StringUtil.isNullOrEmpty(key)) {
            return appLink;
        }
        String encode = Uri.encode(value);
        return appLink.replaceAll("(" + key + "=[^&]*)", key + "=" + encode);
    }

    /**
     * 改变WebView的Context，这样Webview 可以随意切换宿主Activity
     */
    private void changeWebViewContext(WebView webView, Context context) {
        if (webView == null) {
            return;
        }
        Context webContext = webView.getContext();
        // Only a MutableContextWrapper can be rebound. Any other context is left as it is.
        if (webContext instanceof MutableContextWrapper) {
            ((MutableContextWrapper) webContext).setBaseContext(context);
        }
    }

    /**
     * 添加view到activity 布局中
     */
    private void addViewToRootLayout(View view, ViewGroup.LayoutParams param) {
        if (fl_rootView == null) {
            return;
        }
        // A view may have only one parent, and addView throws if it already has one, so cached
        // WebViews are detached first.
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        if (param == null) {
            fl_rootView.addView(view);
        } else {
            fl_rootView.addView(view, param);
        }
    }

    /**
     * 获取调起页的过渡页
     */
    private JDPreloadWebView getLoadView() {

        // Prefers the configured loading URL and falls back to the fixed one. Every call also
        // calls preload, and the rest of the class calls this often instead of caching the result.
        JDPreloadWebView jdPreloadLoadWebViewAD = null;
        if (JDAdMasterManager.interactLoadURL != null) {

            JDPreLoadWebViewManager.getInstance().preload(JDAdMasterManager.interactLoadURL);

            jdPreloadLoadWebViewAD = JDPreLoadWebViewManager.getInstance().getJDPreloadWebView(JDAdMasterManager.interactLoadURL);

        }
        if (jdPreloadLoadWebViewAD == null) {
            JDPreLoadWebViewManager.getInstance().preload(EXTERNAL_LOAD_URL);

            jdPreloadLoadWebViewAD = JDPreLoadWebViewManager.getInstance().getJDPreloadWebView(EXTERNAL_LOAD_URL);

        }

        return jdPreloadLoadWebViewAD;
    }

    /**
     * 获取调起页的重加载页
     */
    private JDPreloadWebView getReloadView() {
        // Same lookup as getLoadView, but for the reload page: configured URL first, then the
        // fixed fallback. Preload is called on each call.
        JDPreloadWebView jdPreloadReLoadWebViewAD = null;
        if (JDAdMasterManager.interactReloadURL != null) {

            JDPreLoadWebViewManager.getInstance().preload(JDAdMasterManager.interactReloadURL);

            jdPreloadReLoadWebViewAD = JDPreLoadWebViewManager.getInstance().getJDPreloadWebView(JDAdMasterManager.interactReloadURL);

        }
        if (jdPreloadReLoadWebViewAD == null) {
            JDPreLoadWebViewManager.getInstance().preload(EXTERNAL_RELOAD_URL);

            jdPreloadReLoadWebViewAD = JDPreLoadWebViewManager.getInstance().getJDPreloadWebView(EXTERNAL_RELOAD_URL);

        }

        return jdPreloadReLoadWebViewAD;
    }
}
