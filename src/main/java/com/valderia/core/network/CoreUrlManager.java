/*
 * Holds the changeable base hosts and report flow name for the analytics and attribution
 * endpoints, and builds Retrofit instances for them on one shared OkHttpClient. The static
 * initializer creates that client with 30-second timeouts and a body-level logging interceptor
 * whose lines pass through redactHeaderLine. It then replaces each built-in default with the
 * matching non-blank config value. After that, reSetHost and the setters change the static fields,
 * and each getter reads the current value, so Retrofit instances and URL strings built earlier
 * keep the host they were built with.
 */
package com.valderia.core.network;

import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.config.SDKConfigManager;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.text.StringUtil;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 基础平台的所有网络请求Url
 */
public class CoreUrlManager {
    private static final HttpLoggingInterceptor httpLoggerInterceptor;
    private static final OkHttpClient okHttpClient;

    // 上报包的版本号，可由配置 analyze_flow 覆盖
    private static String analyzeFlow = "light_client_log";
    private static String analyzeHost = "https://log.example";
    private static String attReleaseHost="https://attribution.example";

    static {
        // Logs request and response lines, bodies included, at debug level, with the session token
        // and sign header lines masked first.
        httpLoggerInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                LogUtil.d(redactHeaderLine(message));
            }
        }).setLevel(HttpLoggingInterceptor.Level.BODY);

        // Every Retrofit from getRetrofitFromUrl shares this client, so all calls reuse its
        // connection pool, timeouts and logging interceptor.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(httpLoggerInterceptor)
                .build();

        // Config is read once, when the class is first initialized, so values configured later
        // apply only through reSetHost(false); a blank value keeps the default.
        if(!StringUtil.isBlank(SDKConfigManager.getInstance().getStringConfig("analyze_host", GlobalContextHolder.get()))){
            analyzeHost = SDKConfigManager.getInstance().getStringConfig("analyze_host", GlobalContextHolder.get());
        }

        if(!StringUtil.isBlank(SDKConfigManager.getInstance().getStringConfig("analyze_flow", GlobalContextHolder.get()))){
            analyzeFlow = SDKConfigManager.getInstance().getStringConfig("analyze_flow", GlobalContextHolder.get());
        }

        if(!StringUtil.isBlank(SDKConfigManager.getInstance().getStringConfig("attribute_host", GlobalContextHolder.get()))){
            attReleaseHost = SDKConfigManager.getInstance().getStringConfig("attribute_host", GlobalContextHolder.get());
        }
    }

    /**
     * The match ignores case because the names are lowercase and the line is lowered, but the
     * output keeps the name as written: "Session-Token: abc" becomes "Session-Token: ██". A line
     * is masked only if the name is followed directly by a colon.
     */
    private static String redactHeaderLine(String message) {
        if (message == null) {
            return null;
        }
        String lower = message.toLowerCase(Locale.ROOT);
        String[] names = {HeaderManager.HEADER_KEY_SESSION_TOKEN, "sign"};
        for (String name : names) {
            if (lower.startsWith(name + ":")) {
                return message.substring(0, name.length() + 1) + " ██";
            }
        }
        return message;
    }

    /**
     * With true, restores the built-in defaults and ignores config. With false, re-reads the three
     * config keys, and a blank key leaves the current value in place rather than restoring the
     * default, so a host set earlier through setAnalyzeHost survives.
     */
    public static void reSetHost(boolean release) {
        if(release){
            analyzeHost = "https://log.example";
            attReleaseHost = "https://attribution.example";

            analyzeFlow = "light_client_log";

        }else{
            if(!StringUtil.isBlank(SDKConfigManager.getInstance().getStringConfig("analyze_host", GlobalContextHolder.get()))){
                analyzeHost = SDKConfigManager.getInstance().getStringConfig("analyze_host", GlobalContextHolder.get());
            }

            if(!StringUtil.isBlank(SDKConfigManager.getInstance().getStringConfig("analyze_flow", GlobalContextHolder.get()))){
                analyzeFlow = SDKConfigManager.getInstance().getStringConfig("analyze_flow", GlobalContextHolder.get());
            }

            if(!StringUtil.isBlank(SDKConfigManager.getInstance().getStringConfig("attribute_host", GlobalContextHolder.get()))){
                attReleaseHost = SDKConfigManager.getInstance().getStringConfig("attribute_host", GlobalContextHolder.get());
            }
        }
    }

    public static void setATTHost(String attHost){
        attReleaseHost = attHost;
    }
    public static String getAnalyzeHost() {
        return analyzeHost;
    }

    public static void setAnalyzeHost(String analyzeHost) {
        CoreUrlManager.analyzeHost = analyzeHost;
    }

    public static String getAnalyzeFlow() {
        return analyzeFlow;
    }

    public static void setAnalyzeFlow(String analyzeFlow) {
        CoreUrlManager.analyzeFlow = analyzeFlow;
    }

    //------ 归因host
    public static Retrofit getAttribute() {
        return getRetrofitFromUrl(attReleaseHost);
    }


    //------ 打点数据相关接口
    /**
     * 打点数据相关接口
     */
    public static Retrofit getAnalysisRetrofit() {
        return getRetrofitFromUrl(analyzeHost);
    }

    /**
     * 获取数据上报的URL
     */
    public static String getAnalyzePostUrl() {
        return analyzeHost + "/clientlog/" + analyzeFlow;
    }

    /**
     * 获取时间同步的URL
     */
    public static String getAnalyzeTimeUrl() {
        return analyzeHost + "/time";
    }

    /**
     * 从URL创建一个Retrofit
     */
    public static Retrofit getRetrofitFromUrl(String baseUrl) {
        // Builds a new Retrofit on each call. Retrofit throws IllegalArgumentException for a base
        // URL it cannot parse or whose path does not end in '/'.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        return retrofit;
    }

}
