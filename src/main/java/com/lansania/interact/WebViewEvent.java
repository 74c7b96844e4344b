/*
 * Holds the outcome of one preload session as plain fields that the loader fills and listeners
 * read; timings are millisecond counts stored as strings and httpCode is a status code as text.
 */
package com.lansania.interact;

public class WebViewEvent {

    /**
     * 网页链接
     */
    private String url;

    /**
     * 跳转链接
     */
    private String navigationURL;

    /**
     * 跳转类型
     * REDIRECTION/INWEB
     */
    private String navigationType;


    /**
     * 加载totalTime（第一次触发加载到Page加载结束）
     */
    private String navDuration;

    /**
     * loadingTime（重定向后到页面加载结束）
     */
    private String loadingTime;

    /**
     *  页面状态码
     */
    private String httpCode;

    /**
     * 页面id
     */
    private String navSession;


    /**
     * 错误信息
     */
    private String errorMsg;


    /**
     * 是否是拦截预加载页面
     */
    private boolean isPreloading;

    /**
     * 重定向后的最后链接
     */
    private String finishUrl;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setHttpCode(String httpCode) {
        this.httpCode = httpCode;
    }

    public void setLoadingTime(String loadingTime) {
        this.loadingTime = loadingTime;
    }

    /**
     * navDuration is milliseconds since the session's first load and loadingTime milliseconds
     * since the current page started, both decimal strings; the 40 s timeout stores "40000".
     */
    public void setNavDuration(String navDuration) {
        this.navDuration = navDuration;
    }

    /**
     * Holds the name of a navigation type value, REDIRECTION or INWEB.
     */
    public void setNavigationType(String navigationType) {
        this.navigationType = navigationType;
    }

    public void setNavigationURL(String navigationURL) {
        this.navigationURL = navigationURL;
    }

    public void setNavSession(String navSession) {
        this.navSession = navSession;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setPreloading(boolean preloading) {
        isPreloading = preloading;
    }

    /**
     * The last URL that finished before the session was marked successful.
     */
    public void setFinishUrl(String finishUrl) {
        this.finishUrl = finishUrl;
    }

    public String getFinishUrl() {
        return finishUrl;
    }

    public boolean isPreloading() {
        return isPreloading;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getUrl() {
        return url;
    }

    public String getHttpCode() {
        return httpCode;
    }

    public String getLoadingTime() {
        return loadingTime;
    }

    public String getNavDuration() {
        return navDuration;
    }

    public String getNavigationType() {
        return navigationType;
    }

    public String getNavigationURL() {
        return navigationURL;
    }

    public String getNavSession() {
        return navSession;
    }

    /**
     * Lists every field for logging; a null field prints as null inside quotes.
     */
    @Override
    public String toString() {
        return "WebViewEvent{" +
                "url='" + url + '\'' +
                ", navigationURL='" + navigationURL + '\'' +
                ", navigationType='" + navigationType + '\'' +
                ", navDuration='" + navDuration + '\'' +
                ", httpCode='" + httpCode + '\'' +
                ", loadingTime='" + loadingTime + '\'' +
                ", navSession='" + navSession + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                ", isPreloading=" + isPreloading +
                ", finishUrl='" + finishUrl + '\'' +
                '}';
    }
}
