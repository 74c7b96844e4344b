/*
 * Turns each AppLovin MAX ad impression into analytics events for Firebase, AppsFlyer, Facebook
 * and ModuleAnalysis. logFirebaseRevenueEvent is the entry point. It always logs the
 * per-impression event. While a stored seven-day deadline has not passed, it also adds the revenue
 * to a small-amount accumulator. Finally it adds the revenue to a rolling 24-hour total that fires
 * milestone events. Running totals live under PreferencesUtil keys, so they outlast the process
 * and are shared by every caller. Each method reads, updates and writes those keys in sequence.
 */
package com.gardezo.mobileads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.valderia.core.ModuleAnalysis;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.branelin.BraneLinSDK;
import com.branelin.addition_event.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GPLogRevenueManager {
    private final String TAG = "LManager";
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private GPLogRevenueManager(){}

    static GPLogRevenueManager getInstance(){
        return GPLogRevenueManager.Holder.instance;
    }

    private static class Holder{
        static GPLogRevenueManager instance = new GPLogRevenueManager();
    }

    /**
     * 打点firebase收益事件
     *
     * @param context 上下文
     */
    void logFirebaseRevenueEvent(Context context, MaxAd maxAd) {
        //打点广告展示收益
        GPLogRevenueManager.getInstance().logAdImpressionRevenue(context, maxAd);
        //固定打点值 Total_Ads_Revenue_001
        long duration7 = PreferencesUtil.getLong(context, "install_to_seven_period_mill");
        long timeStart = new Date().getTime();
        // The stored install_to_seven_period_mill value is compared as an end timestamp.
        // Total_Ads_Revenue_001 accumulation therefore happens only while the current time is at
        // or before it.
        if (timeStart <= duration7) {
            GPLogRevenueManager.getInstance().logTotalAdsRevenue001(context, maxAd);
        }
        Log.i(TAG, "logFirebaseRevenueEvent---当前时间戳：" + timeStart + "---7天窗口期时间戳：" + duration7);

        // Automatic ad revenue add up
        GPLogRevenueManager.getInstance().logAdLTVPercent(context, maxAd);
    }

    /**
     * 上报（TCPA）所有app的广告变现
     *
     * @param context context
     * @param adImpressionRevenue 广告在本次impression收益
     */
    void logAdLTVPercent(Context context, MaxAd adImpressionRevenue) {
        //获取广告变现金额
        double revenue = adImpressionRevenue.getRevenue();
        //获取广告变现时间戳
        Date date = new Date(System.currentTimeMillis());
        long timeStamp = date.getTime();
        float adRevenue;
        //获取上次刷新的时间戳
        long refresh24hCurrent = PreferencesUtil.getLong(context, "refresh_24h");
        //计算两次广告变现时间差
        long duration24 = timeStamp - refresh24hCurrent;
        // The window is 86,400,000 ms. Example: last refresh at 1,000,000 and now at 50,000,000
        // gives a gap of 49,000,000, so the cached day total is reused. At 90,000,000 the gap of
        // 89,000,000 is too large, so the total restarts from 0 and the refresh time moves to now.
        if (duration24 <= 1000 * 60 * 60 * 24) {
            Log.i(TAG, "GPLogRevenueManager在24h内");
            adRevenue = PreferencesUtil.getFloat(context, "TaTaichitCPAPAOnedayAyAdRevenueCache_24", 0f);
        } else {
            Log.i(TAG, "GPLogRevenueManager不在24h内");
            adRevenue = 0;
            //超过24小时，时间戳置为当前变现时间戳，变现广告收益重新开始计数
            PreferencesUtil.putLong(context, "refresh_24h", timeStamp);
        }

        // Keeps the pre-impression total so the milestone check can tell that this impression
        // crossed a threshold, not merely that the total is above it. The += below narrows the
        // double sum to float.
        float originalRevenue = adRevenue;
        //将收入进行累加
        adRevenue += revenue;
        //将新的广告收益进行缓存
        PreferencesUtil.putFloat(context, "TaTaichitCPAPAOnedayAyAdRevenueCache_24", adRevenue);
        Log.i(TAG, "GPLogRevenueManager 缓存收益：" + adRevenue);

        LogTaichiTcpaFirebaseAdRevenueEvent(context, originalRevenue, adRevenue);
    }

    /**
     * Fires each configured milestone event that the day total crossed on this impression. The
     * same event name goes to Firebase, AppsFlyer and ModuleAnalysis.
     */
    private void LogTaichiTcpaFirebaseAdRevenueEvent(Context context, float originalRevenue, float presentRevenue){
        Log.i(TAG, "GPLogRevenueManager---单日收入情况---原来单日收入:" + originalRevenue +"---当前单日收入:"+presentRevenue);
        for (Map<String, String> map : BraneLinSDK.getTaichiList()) {
            String key = "";
            String value = "";
            // Only the last entry of each map survives this loop, so each map supplies one event
            // name and its threshold. An empty map leaves value as "", so parseDouble throws and
            // the catch only logs the error.
            for (Map.Entry<String, String> entry : map.entrySet()) {
                key = entry.getKey();
                value = entry.getValue();
            }
            try {
                double threshold = Double.parseDouble(value);
                // Example with thresholds 0.1 and 0.5: a total moving from 0.08 to 0.13 fires only
                // the 0.1 event. The next impression starts from 0.13, which is not below 0.1, so
                // that event does not fire again while the total stays above it.
                if (originalRevenue < threshold && presentRevenue >= threshold) {
                    Map<String, Object> paramsMap = new HashMap<>();
                    // The reported value is the threshold itself, not the actual day total.
                    paramsMap.put("value", threshold);
                    paramsMap.put("currency", "USD");
                    Logger.logFirebaseEvent(context, key, paramsMap);//Firebase Log
                    Logger.logAFEvent(context, key, paramsMap);//AppsFlyer Log
                    ModuleAnalysis.logCustomEvent(key,paramsMap);
                    Log.i("LManager", "GPLogRevenueManager---打点--事件名--" + key + "--参数值--" + threshold);
                }
            } catch (Exception e) {
                LogUtil.e("LManager", "GPLogRevenueManager Exception:" + e);
            }
        }
    }

    /**
     * 打点-Total_Ads_Revenue_001
     *
     * @param context context
     * @param adImpressionRevenue 广告在本次变现收益
     */
    void logTotalAdsRevenue001(Context context, MaxAd adImpressionRevenue) {
        double revenue = adImpressionRevenue.getRevenue();
        // The accumulator starts at 0 when nothing has been stored yet.
        float adRevenue = PreferencesUtil.getFloat(context, "TaichiTroasCache", 0f);
        float originalRevenue = adRevenue;
        adRevenue += revenue;
        //打点 TCPA Total_Ads_Revenue_001事件
        Log.i(TAG, "GPLogRevenueManager---广告播放---原来广告总收入："+originalRevenue+"---当前总收入：" + adRevenue);
        // Example: a cached 0.004 plus 0.003 gives 0.007, which is stored. The next 0.005 brings
        // it to 0.012, which reaches 0.01, so 0.012 is logged and the cache returns to 0.
        if (adRevenue >= 0.01) {
            innerLogTaichiTroasFirebaseAdRevenueEvent(context, adRevenue);
            //打点以后，则将广告收益归0
            PreferencesUtil.putFloat(context, "TaichiTroasCache", 0f);
        } else {
            //将新的广告收益进行缓存
            PreferencesUtil.putFloat(context, "TaichiTroasCache", adRevenue);
        }
    }

    /**
     * 执行真正的Total_Ads_Revenue_001打点
     * @param context context
     * @param revenue 收益
     */
    private void innerLogTaichiTroasFirebaseAdRevenueEvent(Context context, float revenue) {
        Map<String, Object> paramsMap = new HashMap<>();
        // Carries the accumulated float sum, which can span several impressions, not a single
        // impression's revenue.
        paramsMap.put("value", revenue);
        paramsMap.put("currency", "USD");
        Logger.logFirebaseEvent(context,"Total_Ads_Revenue_001", paramsMap);//Firebase Log
        Logger.logAFEvent(context,"Total_Ads_Revenue_001", paramsMap);//AppsFlyer Log
        ModuleAnalysis.logCustomEvent("Total_Ads_Revenue_001",paramsMap);
    }

    /**
     * Firebase、AppsFlyer、Facebook打点
     *
     * @param context 上下文
     */
    void logAdImpressionRevenue(Context context, MaxAd adImpressionRevenue) {
        // One parameter map is shared by all five events below, so every network receives the same
        // keys under its own event name.
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("ad_platform", "appLovin");//广告平台
        paramsMap.put("ad_source", adImpressionRevenue.getNetworkName());//广告来源
        // ad_format is added only when the format has a non-empty display name. It is lowercased
        // with the device's default locale.
        if(!TextUtils.isEmpty(adImpressionRevenue.getFormat().getDisplayName())){
            paramsMap.put("ad_format", adImpressionRevenue.getFormat().getDisplayName().toLowerCase(Locale.getDefault()));//广告类型
        }
        paramsMap.put("ad_unit_name", adImpressionRevenue.getAdUnitId());//广告单元
        // The raw per-impression revenue as a double, with no accumulation.
        paramsMap.put("value", adImpressionRevenue.getRevenue());//广告价值
        paramsMap.put("currency", "USD");//货币
        Logger.logFirebaseEvent(context,"ad_impression", paramsMap);//Firebase Log
        Logger.logAFEvent(context,"af_ad_view", paramsMap);//AppsFlyer Log
        Logger.logFirebaseEvent(context,"Ad_Impression_Revenue", paramsMap);//Firebase Log
        Logger.logAFEvent(context,"Ad_Impression_Revenue", paramsMap);//AppsFlyer Log
        Logger.logFacebookEvent(context,"AdImpression", paramsMap);
    }
}
