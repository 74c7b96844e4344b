/*
 * Holds shared constant strings used as cache keys, channel identifiers and parameter values
 * across the SDK; nothing here is computed or changed at runtime.
 */
package com.valderia.core.data;

import com.IPublic;

import java.util.Arrays;
import java.util.List;

public class ConstData implements IPublic {

    public static final String WD_GOOGLE_PACKAGE_NAME = "com.pea.battle.hw";
    public static final String CGI_WD_GOOGLE = "youlan_peabattle";
    public static final String CGI_WD_KR = "youlan_wandoukr";

    /**
     * 进游戏首次初始化缓存的时间
     */
    public static final String KEY_FIRST_INIT_DATE = "first_active_init_day";
    public static final String KEY_FIRST_LOGIN_NEXT_TWO_DATE = "first_active_init_next_two_date";
    public static final String KEY_FIRST_LOGIN_NEXT_THREE_DATE = "first_active_init_next_three_date";
    public static final String KEY_FIRST_LOGIN_NEXT_SEVEN_DATE = "first_active_init_next_seven_date";

    public final static String KEY_REFRESH_LANGUAGE = "refresh_language";
    /**
     * Arrays.asList gives a fixed-size list, so add or remove on it throws
     * UnsupportedOperationException; its one entry is the same string as the channel constant
     * declared further down.
     */
    public static final List<String> MARKET_GROUP_CHANNELS = Arrays.asList("HUAWEI_CN");


    public static final String KEY_WD_CACHE_CGI = "wd_cache_cgi";//记录渠道参数

    /**
     * The Java name starts with the number's words because an identifier cannot begin with a
     * digit, while the stored key itself does begin with one.
     */
    public static final String hours_ad_show_24 = "24hours_ad_show";//记录24小时能展示广告的次数能否再展示的了

    public static final String refresh_24h = "refresh_24h";

    public static final String first_open = "first_open";//是否首次打开

    public static final String hours_active_24 = "24hours_active";//24小时活跃

    public static final String install_to_seven_period_mill = "install_to_seven_period_mill";//记录安装到指定时段的时间记录
    
    public static final String HUAWEI_CN_CHANNEL = "HUAWEI_CN";

    public static final String TaichiTroasCache = "TaichiTroasCache";

    public static final String TaTaichitCPAPAOnedayAyAdRevenueCache_24 = "TaTaichitCPAPAOnedayAyAdRevenueCache_24";

}
