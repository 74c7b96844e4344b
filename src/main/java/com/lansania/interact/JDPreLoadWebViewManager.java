/*
 * Keeps one process-wide registry of WebViews that are built ahead of time for ad URLs, so that
 * later code can take an already loaded view. URLs are collected in a list first, and no view is
 * built until preloading is switched on. After that, each URL gets one JDPreloadWebView, keyed by
 * its target URL and built on a MutableContextWrapper around the global context. Callers look
 * views up by URL and remove them when they are done. The lists and the map are plain collections
 * with no locking.
 */
package com.lansania.interact;

import android.content.MutableContextWrapper;

import com.IPublic;
import com.jlog.LManager;
import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.utils.text.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JDPreLoadWebViewManager implements IPublic {

    private final String TAG = JDPreLoadWebViewManager.class.getSimpleName();

    private List<LoadWebViewListener> loadWebViewListenersList = new ArrayList<>();

    private Map<String, JDPreloadWebView> jdPreloadWebViewMap = new HashMap<>();

    public List<JSCallAndroid.JSCallBackListener> jsCallBackListenerList = new ArrayList<>();

    /**
     * 预加载的webview的urllist
     */
    private List<String> preloadWebViewUrls = new ArrayList<>();

    /**
     * Gates startPreloadWebViewUrl and isNeedPreloadUrl; it stays false until setPreload(true) is
     * called.
     */
    private boolean preload = false;

    public interface LoadWebViewListener {
        void onPageFinished(WebViewEvent event);

        void navigation(WebViewEvent event);

        void failed(WebViewEvent event);
        /**
         * 需要展示retry弹框的时候回调
         */
        void onShowRetry();
    }



    public enum NavType {
        ORIGIN("origin") ,REDIRECTION("redirection"),INWEB("in-web");

        private String type;
        NavType(String type){
            this.type = type;
        }

        @Override
        public String toString() {
            return type;
        }
    }

    /**
     * Holder class: the single instance is created the first time getInstance touches Instance,
     * and class initialisation makes this happen once.
     */
    private static class Instance {
        private static JDPreLoadWebViewManager instance = new JDPreLoadWebViewManager();
    }

    private JDPreLoadWebViewManager() {
        super();
    }


    public static JDPreLoadWebViewManager getInstance() {
        return Instance.instance;
    }


    public void addPreloadWebViewUrl(String url) {
        LManager.ilog(TAG + " addPreloadWebViewUrl:" + url);
        // Blank URLs and duplicates are ignored, so each URL appears in the list at most once.
        if (!StringUtil.isBlank(url) && !preloadWebViewUrls.contains(url)) {
            preloadWebViewUrls.add(url);
        }
    }

    public void removePreloadWebViewUrl(String url) {
        if (!StringUtil.isBlank(url) && preloadWebViewUrls.contains(url)) {
            preloadWebViewUrls.remove(url);
        }
    }

    /**
     * Setting true preloads every URL collected so far right away. Setting false only stops later
     * preloading and leaves views already in the map.
     */
    public void setPreload(boolean preload) {
        this.preload = preload;
        startPreloadWebViewUrl();
    }

    public void startPreloadWebViewUrl() {
        if (this.preload) {
            LManager.ilog(TAG + "preloadWebViewUrls is size:" + preloadWebViewUrls.size());
            int size = 0 ;
            // preload skips URLs that are already in the map, so calling this again never creates
            // a second view for the same URL.
            for (String adUrl : preloadWebViewUrls) {
                size ++ ;
                LManager.ilog(TAG + String.format("预加载第%d条广告%s",size,adUrl));
                preload(adUrl);
            }
        }
    }

    /**
     * Only the list is null-checked, not the argument, so the same listener or null can be added
     * more than once.
     */
    public void addLoadWebViewList(LoadWebViewListener loadWebViewListener) {
        if (loadWebViewListenersList != null) {
            loadWebViewListenersList.add(loadWebViewListener);
        }
    }

    public void removeLoadWebViewListener(LoadWebViewListener loadWebViewListener) {
        if (loadWebViewListenersList != null) {
            loadWebViewListenersList.remove(loadWebViewListener);
        }
    }


    public boolean hasLoadWebViewListener(LoadWebViewListener loadWebViewListener) {
        return loadWebViewListenersList.contains(loadWebViewListener);
    }

    public void addJSCallBackList(JSCallAndroid.JSCallBackListener jsCall) {
        // Null callbacks are ignored, but duplicates are not.
        if (jsCall != null) {
            jsCallBackListenerList.add(jsCall);
        }
    }

    public void removeJSCallBack(JSCallAndroid.JSCallBackListener jsCall) {
        if (jsCall != null) {
            jsCallBackListenerList.remove(jsCall);
        }
    }

    public boolean hasJSCallBackListener(JSCallAndroid.JSCallBackListener jsCall) {
        return jsCallBackListenerList.contains(jsCall);
    }


    public void removeWebViewMapForUrl(String url) {
        String targetUrl = getTargetUrl(url);
        if (!StringUtil.isBlank(targetUrl)) {
            jdPreloadWebViewMap.remove(targetUrl);
        }
    }

    /**
     * Unlike startPreloadWebViewUrl, this does not check the preload flag. The view is built on a
     * MutableContextWrapper, whose base context can later be replaced with setBaseContext.
     */
    public void preload(String adUrl){
        String targetUrl = getTargetUrl(adUrl);
        if (!StringUtil.isBlank(targetUrl) && !jdPreloadWebViewMap.containsKey(targetUrl)) {
            LManager.ilog(TAG + " preload:" + targetUrl);
            JDPreloadWebView jdWebView = new JDPreloadWebView();
            MutableContextWrapper contextWrapper = new MutableContextWrapper(GlobalContextHolder.get());
            jdWebView.createWebView( targetUrl,contextWrapper);
            jdPreloadWebViewMap.put(targetUrl, jdWebView);
        }
    }


    /**
     * Returns null for a blank URL or for a URL with no preloaded view. The view stays in the map
     * until removeWebViewMapForUrl is called.
     */
    public JDPreloadWebView getJDPreloadWebView(String url) {
        String targetUrl = getTargetUrl(url);
        if (StringUtil.isBlank(targetUrl)) return null;
        return jdPreloadWebViewMap.get(targetUrl);
    }


    public boolean isNeedPreloadUrl(String url) {
        for (String preloadWebViewUrl : preloadWebViewUrls) {
            if (url.startsWith(preloadWebViewUrl)) {
                if (preload)
                    return true;
                break;
            }
        }
        return false;
    }

    /**
     * Returns its input unchanged, so every map key is the URL exactly as given.
     */
    private String getTargetUrl(String adUrl) {
         return adUrl;
    }


}
