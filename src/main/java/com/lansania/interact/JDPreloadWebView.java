/*
 * Preloads a URL in an off-screen WebView, follows its redirects and in-page navigations, and
 * reports timing and outcome to a listener through a WebViewEvent. createWebView builds the view,
 * installs a main-looper Handler that works as a timer state machine, and sets a WebViewClient
 * whose callbacks post or cancel the handler's delayed messages; it then starts the load and arms
 * the timeouts through resetPageLoadTimer. The client and the handler share the flags
 * isAllPageLoadSuccess, isRedirect and loadStatus, the two redirect URL lists and one mutable
 * event object that each callback overwrites before passing it on. Success is declared shortly
 * after the last finish or after a quiet period following DOM commit. Failure comes from a
 * timeout, a main-frame network error, or an HTTP or certificate error on a tracked URL.
 */
package com.lansania.interact;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jlog.LManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One instance holds one preload session; a createWebView call replaces the view, handler and
 * session id.
 */
public class JDPreloadWebView {
    /**
     * 初始化
     */
    public final static int INIT = 0;

    /**
     * 加载中
     */
    public final static int LOADING = 1;

    /**
     * 加载成功
     */
    public final static int LOAD_SUCCESS = 2;

    /**
     * 加载失败
     */
    public final static int LOAD_FAILED = 3;

    /**
     * 总页面加载成功
     */
    private final static int LOAD_ALL_PAGE_SUCCESS = 1;

    /**
     * 总页面加载40s超时、20s超时
     */
    private final static int LOAD_ALL_PAGE_OVER_TIME_40 = 2;
    /**
     * Fires 20 s after resetPageLoadTimer and only asks the listener to show a retry button;
     * unlike the 40 s code it neither fails the load nor clears other timers.
     */
    private final static int LOAD_ALL_PAGE_OVER_TIME_20 = 6;


    /**
     * 单页面加载20s超时
     */
    private final static int LOAD_SIGN_PAGE_OVER_TIME = 3;


    /**
     * 页面完成后viewport正常
     */
    private final static int CHECK_PAGE_LOAD_SUCCESS = 4;

    /**
     * 总页面加载失败
     */
    private final static int LOAD_ALL_PAGE_FAILED = 5;

    /**
     * webView
     */
    private WebView mWebView;

    /**
     * 其他类与该类通信接口
     */
    private JDPreLoadWebViewManager.LoadWebViewListener mLoadWebViewListener;

    /**
     * 日志TAG
     */
    private final String TAG = "JDPreloadWebView--";

    /**
     * 初始加载时间戳 最早的
     */
    private long starLoadTime, originStarLoad = 0;

    /**
     * 该网页加载耗时
     */
    private String loadingTime, originLoadTime;

    /**
     * 页面会话id
     */
    private String navSession;

    /**
     * 保存所有重定向链接
     */
    private final List<String> mRedirectUrls = new ArrayList<String>();

    /**
     * 保存所有302，303，307，308链接
     */
    private final List<String> mServerRedirectUrls = new ArrayList<>();

    /**
     * Reason phrase or certificate error text of the last failure; cleared on each onPageStarted
     * and copied into the event by updateWebViewEvent.
     */
    private String errorMsg;
    /**
     * 是否没走shouldOverrideUrlLoading不进行回调
     */
    private boolean isRedirect;
    /**
     * Reset to 200 on each page start, set to the response status on an HTTP error and to 500 on a
     * certificate error; written into the event by updateWebViewEvent and onPageCommitVisible.
     */
    private int httpCode;


    /**
     * handle
     */
    private Handler mHandler;

    /**
     * 是否网页全部加载成功
     */
    private boolean isAllPageLoadSuccess;

    /**
     * Moves from INIT to LOADING when createWebView starts the load, then to LOAD_SUCCESS or
     * LOAD_FAILED in the handler; once LOAD_FAILED, the start, commit and finish callbacks return
     * early and shouldOverrideUrlLoading swallows every navigation.
     */
    private int loadStatus = INIT;

    /**
     * 最终redirect链接
     */
    private String finishUrl;
    /**
     * 网页内跳转链接
     */
    private String inWebUrl;

    /**
     * One event object serves the whole session; listeners receive this same instance, so its
     * fields keep changing after they are called.
     */
    private WebViewEvent mWebViewEvent = new WebViewEvent();

    public WebViewEvent getmWebViewEvent() {
        return mWebViewEvent;
    }

    public int getLoadStatus() {
        return loadStatus;
    }

    public String getFinishUrl() {
        return finishUrl;
    }

    public WebView getmWebView() {
        return mWebView;
    }

    public void setmWebView(WebView mWebView) {
        this.mWebView = mWebView;
    }

    /**
     * Also registers the listener with the manager singleton; the handler and client only call
     * back a listener the manager still holds, so one removed there stops receiving events.
     */
    public void setmLoadWebViewListener(JDPreLoadWebViewManager.LoadWebViewListener mLoadWebViewListener) {
        this.mLoadWebViewListener = mLoadWebViewListener;
        JDPreLoadWebViewManager.getInstance().addLoadWebViewList(mLoadWebViewListener);
    }

    public JDPreLoadWebViewManager.LoadWebViewListener getmLoadWebViewListener() {
        return mLoadWebViewListener;
    }

    public JSCallAndroid.JSCallBackListener getmJsCallBackListener() {
        return mJsCallBackListener;
    }

    /**
     * Registered with the manager too; the JavaScript bridge forwards to this listener only while
     * the manager still holds it.
     */
    public void setmJsCallBackListener(JSCallAndroid.JSCallBackListener mJsCallBackListener) {
        this.mJsCallBackListener = mJsCallBackListener;
        JDPreLoadWebViewManager.getInstance().addJSCallBackList(mJsCallBackListener);
    }

    /**
     * js回调后，交由业务处理关闭、重新加载
     */
    private JSCallAndroid.JSCallBackListener mJsCallBackListener;

    /**
     * 初始化webView设置
     * @param webView
     */
    private void webViewCreate(WebView webView, Context context) {
        boolean isBack = webView.canGoBack();
        boolean isForward = webView.canGoForward();
        WebSettings webSettings = webView.getSettings();
        String appCacheDir = context.getFilesDir().getAbsolutePath();
        //设置LocalStorage或SessionStorage存储
        webSettings.setDomStorageEnabled(true);

        //android支持js
        webSettings.setJavaScriptEnabled(true);
        //支持使用 Viewport 属性
        webSettings.setUseWideViewPort(true);
        //将图片调整到适合 webView 的大小
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);

        //http https混用时只允许图片、音视频等被动内容，拦截脚本与iframe
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        //允许js回调
        webView.addJavascriptInterface(new JSCallAndroid(new JSCallAndroid.JSCallBackListener() {
            /**
             * js点击关闭按钮后回调给业务
             */
            @Override
            public void onClose() {
                LManager.ilog(TAG + "js调android方法onClose");
                // Exposed to the page as window.customer; these methods run on the WebView's
                // JavaScript bridge thread, not the main thread, and forward only when the current
                // listener is still held by the manager.
                if(JDPreLoadWebViewManager.getInstance().hasJSCallBackListener(mJsCallBackListener)){
                    if(mJsCallBackListener != null){
                        mJsCallBackListener.onClose();
                    }
                }
            }

            /**
             * js点击重新请求按钮后，native业务自行处理
             */
            @Override
            public void onReload() {
                LManager.ilog(TAG + "js调android方法onReload");
                if(JDPreLoadWebViewManager.getInstance().hasJSCallBackListener(mJsCallBackListener)){
                    if(mJsCallBackListener != null){
                        mJsCallBackListener.onReload();
                    }
                }
            }
        }), "customer");
    }

    /**
     * 创建webView进行加载
     * @param webUrl
     * @param context
     */
    public WebView createWebView(String webUrl, Context context) {
        // Must run on the main thread because it constructs a WebView; it returns right after
        // starting the load, so the result arrives later through the listener.
        LManager.ilog(TAG + "开始加载"+webUrl);
        // A fresh 32-character hex id without dashes tags every event of this session.
        navSession = UUID.randomUUID().toString().replace("-","");
        mWebViewEvent.setNavSession(navSession);
        mWebViewEvent.setUrl(webUrl);
        mWebView = new WebView(context);
        webViewCreate(mWebView, context);
        // Timeouts and results are handled on the main looper, the same thread as the
        // WebViewClient callbacks, so the shared fields are only touched from one thread.
        mHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                // Success path: cancels every pending timer, including the 40 s and 20 s ones, and
                // reports total time since the first load as loadingTime; e.g. a load started at
                // 1000 ms and handled here at 6200 ms gives "5200".
                if(msg.what == LOAD_ALL_PAGE_SUCCESS || msg.what == CHECK_PAGE_LOAD_SUCCESS){
                    LManager.ilog(TAG + "实际页面资源加载结束");

                    mHandler.removeCallbacksAndMessages(null);
                    isAllPageLoadSuccess = true;
                    loadStatus = LOAD_SUCCESS;
                    long currentTimeMillis = System.currentTimeMillis();
                    mWebViewEvent.setLoadingTime(String.valueOf(currentTimeMillis - originStarLoad));
                    //回调
                    if(JDPreLoadWebViewManager.getInstance().hasLoadWebViewListener(mLoadWebViewListener)){
                        if(mLoadWebViewListener != null){
                            mLoadWebViewListener.onPageFinished(mWebViewEvent);
                            LManager.ilog(TAG + "回调加载完成");
                        }
                    }
                }else if(msg.what == LOAD_ALL_PAGE_OVER_TIME_40 || msg.what == LOAD_ALL_PAGE_FAILED || msg.what == LOAD_SIGN_PAGE_OVER_TIME){
                    if(msg.what == LOAD_ALL_PAGE_OVER_TIME_40){
                        LManager.ilog(TAG + "总超时40s");
                        mWebViewEvent.setNavDuration("40000");
                        mWebViewEvent.setErrorMsg("all page over time 40s");

                    }else if(msg.what == LOAD_ALL_PAGE_FAILED){
                        mWebViewEvent.setErrorMsg("http error");
                        LManager.ilog(TAG + "发生http错误，页面加载失败");
                    }else if(msg.what == LOAD_SIGN_PAGE_OVER_TIME){
                        LManager.ilog(TAG + "单页面超时20s");
                        mWebViewEvent.setErrorMsg("single page over time 20s");

                    }
                    // Clearing every message means a late success, timeout or retry message cannot
                    // follow the failure.
                    mHandler.removeCallbacksAndMessages(null);
                    JDPreLoadWebViewManager.getInstance().removeWebViewMapForUrl(webUrl);
                    loadStatus = LOAD_FAILED;
                    //回调
                    if(JDPreLoadWebViewManager.getInstance().hasLoadWebViewListener(mLoadWebViewListener)){
                        if(mLoadWebViewListener != null){
                            LManager.ilog(TAG + "回调加载失败");
                            mLoadWebViewListener.failed(mWebViewEvent);
                        }
                    }
                    mWebView.stopLoading();
                }else if(msg.what == LOAD_ALL_PAGE_OVER_TIME_20){
                    LManager.ilog(TAG + "总页面超时20s");
                    //回调出重试按钮
                    if(JDPreLoadWebViewManager.getInstance().hasLoadWebViewListener(mLoadWebViewListener)){
                        if(mLoadWebViewListener != null){
                            LManager.ilog(TAG + "准备展示20s重试按钮");
                            mLoadWebViewListener.onShowRetry();
                        }
                    }
                }
            }
        };
        mWebView.setWebViewClient(new WebViewClient() {

            /**
             * 多次回调该方法，页面开始加载
             * @param view
             * @param url
             * @param favicon
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LManager.ilog(TAG + "onPageStarted 开始加载:" + url);
                // Per-page timing and error state reset on every start, even after success or
                // failure, so later in-page timings are measured from here.
                starLoadTime = System.currentTimeMillis();
                loadingTime = "0";
                errorMsg = null;
                httpCode = 200;

                /*自行处理网页跳转可能回重复调用当前方法，所有网页加载成功后不进行处理
                 * 加载失败后不进行处理*/
                if(isAllPageLoadSuccess)
                    return;
                if(loadStatus == LOAD_FAILED)
                    return;
                // Restarts the 20 s single-page timeout for each new page, so a chain of redirects
                // gets 20 s per hop while the 40 s overall timer keeps running.
                mHandler.removeMessages(LOAD_SIGN_PAGE_OVER_TIME);
                mHandler.sendEmptyMessageDelayed(LOAD_SIGN_PAGE_OVER_TIME, 20 * 1000);

                //重置网页加载未成功
                isAllPageLoadSuccess = false;
                //重置check viewport是否加载完毕
                mHandler.removeMessages(LOAD_ALL_PAGE_SUCCESS);
                // Together with the line above, cancels any pending success from the previous page
                // so a navigation in flight is not reported as finished.
                mHandler.removeMessages(CHECK_PAGE_LOAD_SUCCESS);

            }


            /**
             * 多次回调该方法，视图加载完毕dom之后
             * 1).有时候网页没有转向导致不能触发onPageFinished
             * 2).有时候网页转向可能导致finished没回调延时到页面资源请求结束了才回调
             * @param view
             * @param url
             */
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                // Acts only while loading; it writes DOM-visible timing into the event and arms a
                // fallback success check for pages whose onPageFinished comes late or never.
                if(isAllPageLoadSuccess)
                    return;
                if(loadStatus == LOAD_FAILED)
                    return;
                LManager.ilog(TAG + "onPageCommitVisible dom加载完成:"+url);

                // When the manager no longer holds the listener, no timing is written and no
                // fallback check is armed.
                if (JDPreLoadWebViewManager.getInstance().hasLoadWebViewListener(mLoadWebViewListener)) {
                    if (mLoadWebViewListener != null) {
                        LManager.ilog(TAG + "回调onPageCommitVisible dom加载完成:" + url);
                        //记录dom加载完成时间，不是网页加载完成时间
                        long l = System.currentTimeMillis();
                        String navDuration = String.valueOf(l - originStarLoad);
                        String loadingTime = String.valueOf(l - starLoadTime);
                        mWebViewEvent.setNavDuration(navDuration);
                        mWebViewEvent.setLoadingTime(loadingTime);
                        mWebViewEvent.setHttpCode(String.valueOf(httpCode));
                        mHandler.removeMessages(CHECK_PAGE_LOAD_SUCCESS);
                        // A URL reached by a server redirect waits 10 s before success is assumed,
                        // any other URL 4 s; e.g. a commit 3 s after start yields success at 7 s
                        // unless a new page starts first.
                        if(mServerRedirectUrls.contains(url)){
                            mHandler.sendEmptyMessageDelayed(CHECK_PAGE_LOAD_SUCCESS, 10 * 1000);
                        }else{
                            mHandler.sendEmptyMessageDelayed(CHECK_PAGE_LOAD_SUCCESS, 4 * 1000);
                        }
                    }
                }

            }

            /**
             * 多次回调该方法,页面加载完毕
             * @param view
             * @param url
             */
            @Override
            public void onPageFinished(WebView view, String url){
                LManager.ilog(TAG + " onPageFinished:" + url);
                // Unlike the other callbacks this still runs after success, so in-page navigations
                // are reported; only a failed session is ignored.
                if(loadStatus == LOAD_FAILED)
                    return;
                mHandler.removeMessages(LOAD_SIGN_PAGE_OVER_TIME);
                long l = System.currentTimeMillis();
                loadingTime = String.valueOf(l - starLoadTime);
                originLoadTime = String.valueOf(l - originStarLoad);
                mWebViewEvent.setNavigationURL(url);
                mWebViewEvent.setNavDuration(originLoadTime);
                // Labeled 302 only when the finished URL was recorded as a server redirect; the
                // real status is not available here.
                if(mServerRedirectUrls.contains(url)){
                    //302,303,307,308
                    mWebViewEvent.setHttpCode("302");
                }else{
                    mWebViewEvent.setHttpCode("200");
                }
                mWebViewEvent.setLoadingTime(loadingTime);
                // Before success, finishes count as part of the initial redirect chain; after
                // success, as in-page navigation.
                if(!isAllPageLoadSuccess){
                    //点击跳转后
                    if(mRedirectUrls.contains(url)){
                        // URLs that went through shouldOverrideUrlLoading are reported as
                        // REDIRECTION navigations.
                        mWebViewEvent.setNavigationType(JDPreLoadWebViewManager.NavType.REDIRECTION.toString());
                        if(JDPreLoadWebViewManager.getInstance().hasLoadWebViewListener(mLoadWebViewListener)){
                            if(mLoadWebViewListener != null){
                                LManager.ilog(TAG + "重定向地址加载完成："+url);
                                mLoadWebViewListener.navigation(mWebViewEvent);
                            }
                        }
                    }

                    // List.remove drops only the first matching entry, so a URL added twice stays
                    // pending once.
                    mRedirectUrls.remove(url);
                    mServerRedirectUrls.remove(url);

                    /**
                     * 重定向后网页加载完成自己回调onPageFinished，跳转回之前页面只有shouldOverrideUrlLoading回调
                     * 所以加载完成需要更新为原始页面
                     */
                    if(!isRedirect){
                        // With no followed link pending, success is scheduled 100 ms later; an
                        // onPageStarted in that window cancels it.
                        mHandler.removeMessages(LOAD_ALL_PAGE_SUCCESS);
                        mHandler.sendEmptyMessageDelayed(LOAD_ALL_PAGE_SUCCESS, 100);
                    }else{
                        // Success waits until every recorded redirect URL has finished, and
                        // isRedirect is cleared either way; e.g. with [B, C] pending, B's finish
                        // leaves one entry and clears the flag, so the next finish schedules
                        // success through the branch above.
                        if(mRedirectUrls.size() == 0){
                            //所有重定向链接都加载完成
                            mHandler.removeMessages(LOAD_ALL_PAGE_SUCCESS);
                            mHandler.sendEmptyMessageDelayed(LOAD_ALL_PAGE_SUCCESS, 100);
                        }
                        isRedirect = false;
                    }



                }else{
                    // After success, each finish is reported as an INWEB navigation with fresh
                    // timings.
                    LManager.ilog(TAG + "网页应用内跳转");
                    mWebViewEvent.setNavigationType(JDPreLoadWebViewManager.NavType.INWEB.toString());
                    if(JDPreLoadWebViewManager.getInstance().hasLoadWebViewListener(mLoadWebViewListener)){
                        if(mLoadWebViewListener != null){
                            LManager.ilog(TAG + "网页内地址加载完成："+url);
                            mLoadWebViewListener.navigation(mWebViewEvent);
                        }
                    }
                }

                // The last URL finished after success goes to inWebUrl, the last one before
                // success to finishUrl, which updateWebViewEvent copies into the event.
                if(isAllPageLoadSuccess)
                {
                    //记录上一个加载成功 inweb
                    inWebUrl = url;
                }else{
                    //记录上一个加载成功 redirect
                    finishUrl = url;
                }

                // Runs after the listener call above and overwrites the event's timing, URL,
                // errorMsg and finishUrl; httpCode becomes the field value, replacing the 200/302
                // label set earlier.
                updateWebViewEvent(url);


            }

            // Request-based variant for API 24 and up: URLs reached by a server redirect are
            // remembered so the commit and finish handlers can treat them specially, then the
            // string overload decides.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        if(request.isRedirect()){
                            mServerRedirectUrls.add(request.getUrl().toString());
                        }
                    }
                return shouldOverrideUrlLoading(webView,request.getUrl().toString());
            }

            // Returns true except for an empty URL, so the WebView does not navigate by itself:
            // http and https URLs are loaded here with loadUrl and any other URL is consumed
            // without loading.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                //在点击请求的是链接是才会调用，重写此方法返回true表明点击网页里面的链接还是在当前的webview里跳转，
                // 不跳到浏览器那边。重定向也会走这个方法
                if(loadStatus == LOAD_FAILED)
                    return true;

                if(TextUtils.isEmpty(url))
                    return super.shouldOverrideUrlLoading(webView, url);

                if(url.startsWith("http") || url.startsWith("https")){
                    //加载完成后的页面跳转 收藏页面--播放视频--进入支付页面
                    if(!isAllPageLoadSuccess){
                        // Before success, each followed link joins the redirect chain and cancels
                        // pending success checks, so the load is judged again once the chain
                        // finishes.
                        isRedirect = true;
                        mRedirectUrls.add(url);
                        //重定向网页相当于重新加载一个url，需要重置加载时间
                        mHandler.removeMessages(LOAD_ALL_PAGE_SUCCESS);
                        mHandler.removeMessages(CHECK_PAGE_LOAD_SUCCESS);
                    }
                    LManager.ilog(TAG + "shouldOverrideUrlLoading重定向地址："+url);

                    // Loading it here triggers onPageStarted, which restarts the 20 s single-page
                    // timer.
                    mWebView.loadUrl(url);
                }
                return true;
            }

            /**
             * 仅在 HTTP error 时才会被调用
             */
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // Ignored after success; before that, only errors for the starting URL or a
                // tracked redirect URL fail the session, so a failing subresource does not.
                if(isAllPageLoadSuccess)
                    return;
                LManager.ilog(TAG + "加载失败onReceivedHttpError1:"+request.getUrl() + " " + errorResponse.getStatusCode());
                //HTTP 请求的错误回调 statusCode 是 http 响应码，
                // 可能为以下值：404 not found；500 服务器错误；403 禁止访问；401 未授权。
                if(mRedirectUrls.contains(request.getUrl().toString()) || webUrl.equals(request.getUrl().toString())){
                    LManager.ilog(TAG + "加载失败onReceivedHttpError2:"+request.getUrl() + " " + errorResponse.getStatusCode());
                    // Keeps the response reason and status for the event, e.g. 404 with its reason
                    // phrase.
                    errorMsg = errorResponse.getReasonPhrase();
                    httpCode = errorResponse.getStatusCode();
                    updateWebViewEvent(request.getUrl().toString());
                    mWebViewEvent.setNavigationType(JDPreLoadWebViewManager.NavType.REDIRECTION.toString());
                    mHandler.removeMessages(LOAD_ALL_PAGE_FAILED);
                    // The failure message runs on a later loop pass, so the navigation callback
                    // below reaches the listener first, with the event already filled.
                    mHandler.sendEmptyMessage(LOAD_ALL_PAGE_FAILED);
                    if(JDPreLoadWebViewManager.getInstance().hasLoadWebViewListener(mLoadWebViewListener)){
                        if(mLoadWebViewListener != null){
                            LManager.ilog(TAG + "重定向链接加载失败："+request.getUrl().toString());
                            mLoadWebViewListener.navigation(mWebViewEvent);
                        }
                    }

                }
            }

            /**
             * 网络错误(无网络、域名解析失败等)：主页面加载失败
             */
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame network errors before success count; the event is not updated
                // here, so failed() gets values from earlier callbacks plus the "http error" text.
                if(isAllPageLoadSuccess || !request.isForMainFrame())
                    return;
                mHandler.removeMessages(LOAD_ALL_PAGE_FAILED);
                mHandler.sendEmptyMessage(LOAD_ALL_PAGE_FAILED);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                //证书错误时取消加载
                handler.cancel();
                // The certificate error always cancels the request, even after success; only the
                // reporting below is skipped.
                if(isAllPageLoadSuccess)
                    return;
                LManager.ilog(TAG + "onReceivedSslError:"+view.getUrl());
                // Reported only when the view's current URL is a tracked redirect; the event then
                // carries httpCode 500 and the error's text.
                if(mRedirectUrls.contains(view.getUrl())){
                    LManager.ilog(TAG + "onReceivedSslError2:"+view.getUrl());
                    errorMsg = error.toString();
                    httpCode = 500;
                    updateWebViewEvent(view.getUrl());
                    mWebViewEvent.setNavigationType(JDPreLoadWebViewManager.NavType.REDIRECTION.toString());
                    mHandler.removeMessages(LOAD_ALL_PAGE_FAILED);
                    mHandler.sendEmptyMessage(LOAD_ALL_PAGE_FAILED);
                    if(JDPreLoadWebViewManager.getInstance().hasLoadWebViewListener(mLoadWebViewListener)){
                        if(mLoadWebViewListener != null){
                            LManager.ilog(TAG + "重定向链接加载失败："+view.getUrl());
                            mLoadWebViewListener.navigation(mWebViewEvent);
                        }
                    }
                }
            }
        });

        mWebView.loadUrl(webUrl);
        loadStatus = LOADING;
        // Arms the 40 s overall, 20 s single-page and 20 s retry timers.
        resetPageLoadTimer();
        // originStarLoad stays fixed for the session while starLoadTime is reset by each
        // onPageStarted; e.g. a page starting at 3 s and finishing at 5 s gives loadingTime 2000
        // and navDuration 5000.
        originStarLoad = starLoadTime = System.currentTimeMillis();
        return mWebView;
    }

    /**
     * 单页面加载超时时间
     */
    private final static int LOAD_SIGN_PAGE_OVER_TIME_TIME = 20 * 1000;

    /**
     * 整体页面加载40s内成功，超时返回失败数据
     */
    private final static int LOAD_ALL_PAGE_OVER_TIME_TIME_40 = 40 * 1000;

    /**
     * 执行传入的 js 方法
     *
     * @param jsApi
     */
    public void callJsMethod(String jsApi) {

        // The names loadStart, loadDone and reset are ignored and never sent to the page.
        if ("loadStart".equals(jsApi)
                || "loadDone".equals(jsApi)
                || "reset".equals(jsApi)) {
            return;
        }

        // Does nothing before createWebView has made the view; evaluateJavascript must be called
        // on the main thread.
        if (mWebView != null) {
            //Android 4.4 及以上系统可以使用这个方法调用 js 中的方法并获取返回值。
            LManager.ilog(TAG + "调用js方法:"+jsApi);
            // jsApi is placed into the script unchanged, so it must name a function on window; any
            // return value is discarded.
            mWebView.evaluateJavascript("javascript:window." + jsApi + "()", null);
        }
    }

    /**
     * loadingTime counts from the latest onPageStarted, navDuration from createWebView; finishUrl
     * is the last URL that finished before success.
     */
    private void updateWebViewEvent(String url){
        long l = System.currentTimeMillis();
        loadingTime = String.valueOf(l - starLoadTime);
        originLoadTime = String.valueOf(l - originStarLoad);
        mWebViewEvent.setNavigationURL(url);
        mWebViewEvent.setNavDuration(originLoadTime);
        mWebViewEvent.setHttpCode(String.valueOf(httpCode));
        mWebViewEvent.setLoadingTime(loadingTime);
        mWebViewEvent.setErrorMsg(errorMsg);
        //最终页面地址
        mWebViewEvent.setFinishUrl(finishUrl);
    }


    /**
     * 重启总的页面加载计时
     */
    public void resetPageLoadTimer() {
        LManager.ilog(TAG + "重置页面定时器");

        // Before createWebView, mHandler is null and this only logs; a pending success or failure
        // message is left alone.
        if(mHandler != null){
            mHandler.removeMessages(LOAD_ALL_PAGE_OVER_TIME_40);
            mHandler.removeMessages(LOAD_SIGN_PAGE_OVER_TIME);
            mHandler.removeMessages(LOAD_ALL_PAGE_OVER_TIME_20);
            mHandler.sendEmptyMessageDelayed(LOAD_ALL_PAGE_OVER_TIME_40, LOAD_ALL_PAGE_OVER_TIME_TIME_40);
            mHandler.sendEmptyMessageDelayed(LOAD_SIGN_PAGE_OVER_TIME, LOAD_SIGN_PAGE_OVER_TIME_TIME);
            //单页面与总页面都有20s超时，所以都要有
            mHandler.sendEmptyMessageDelayed(LOAD_ALL_PAGE_OVER_TIME_20, LOAD_SIGN_PAGE_OVER_TIME_TIME);
        }
    }


}
