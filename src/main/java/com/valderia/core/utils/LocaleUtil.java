/*
 * Returns the user's preferred locale: on API 24 and above it calls LocaleList, Configuration and
 * AssetManager methods through reflection, and otherwise returns Locale.getDefault. init must run
 * first to store the resources and application context, or the reflective path throws and the
 * default locale is returned. With more than one system locale it matches them against the locales
 * the app's assets provide; otherwise, or if matching fails, it takes the first locale of the
 * current configuration. Method handles are cached in static fields after the first lookup, and
 * each reflective failure is printed and falls through to the next choice.
 */
package com.valderia.core.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * 获得系统地域的工具类
 * 使用前需先调用 init
 */
public class LocaleUtil {

    /**
     * Holds the application context from init, never the passed context itself.
     */
    private static Context mContext;
    private static Resources mResource;
  
    /**
     * Reflective handles, looked up once and reused; ClazzLocaleList marks the first group as
     * loaded and MLocaleListIsEmpty the second.
     */
    private static Class ClazzLocaleList;
    private static Method MConfigurationGetLocales;
    private static Method MConfigurationSetLocales;
    private static Method MLocaleListGet;
    private static Method MLocaleListGetFirstMatchWithEnglishSupported;
    private static Method MLocaleListGetFirstMatch;
    private static Method MLocaleListGetDefault;
    private static Method MLocaleListIsEmpty;
    private static Method MLocaleListSize;
    private static Method MAssetManagerGetNonSystemLocales;
    private static Method MLocaleListIsPseudoLocalesOnly;
       
    public static Locale getLocale() {
        // LocaleList exists only from API 24, so older devices go straight to Locale.getDefault.
        if ( android.os.Build.VERSION.SDK_INT >= 24) {
            try {
                if (ClazzLocaleList == null ) {
                    ClazzLocaleList =Class.forName(  "android.os.LocaleList");
                    MConfigurationGetLocales = Configuration.class.getDeclaredMethod(
                            "getLocales");
                    MConfigurationGetLocales.setAccessible(true);
                    MLocaleListGet = ClazzLocaleList.getDeclaredMethod("get" ,int.class);
                }
                // Checked after the first lookup group, so that group can be cached before init;
                // the thrown Exception reaches the outer catch and the default locale is returned.
                if ( mResource == null || mContext == null ) {
                    throw new Exception( "need to init LocalUtil");
                }
                try {

                    // The second group is keyed on MLocaleListIsEmpty, which is assigned first; a
                    // failure during these lookups sends this call to the configuration fallback
                    // below.
                    if (null == MLocaleListIsEmpty ) {
                        MLocaleListIsEmpty = ClazzLocaleList.getDeclaredMethod("isEmpty");
                        MLocaleListIsEmpty.setAccessible(true);
                        MLocaleListGetDefault = ClazzLocaleList.getDeclaredMethod("getDefault");
                        MLocaleListGetDefault.setAccessible(true);
                        MConfigurationSetLocales = Configuration.class.getDeclaredMethod(
                                "setLocales", ClazzLocaleList);
                        MConfigurationSetLocales.setAccessible(true);
                        MLocaleListSize = ClazzLocaleList.getDeclaredMethod( "size");
                        MLocaleListSize.setAccessible(true);
                        MAssetManagerGetNonSystemLocales = AssetManager.class.getDeclaredMethod("getNonSystemLocales" );
                        MAssetManagerGetNonSystemLocales.setAccessible(true);
                        MLocaleListIsPseudoLocalesOnly =  ClazzLocaleList.getDeclaredMethod("isPseudoLocalesOnly", new Class[]{String[].class} );
                        MLocaleListIsPseudoLocalesOnly.setAccessible(true);
                        MLocaleListGetFirstMatchWithEnglishSupported = ClazzLocaleList.getDeclaredMethod("getFirstMatchWithEnglishSupported", new Class[]{String[].class} );
                        MLocaleListGetFirstMatchWithEnglishSupported.setAccessible(true);
                    }
                    // With one system locale or none the match step is skipped and the
                    // configuration's first locale is used.
                    Object localeList = MLocaleListGetDefault.invoke(null);
                    if( (int)MLocaleListSize.invoke( localeList )  > 1 ){
                        String[] allSupport = (String[]) MAssetManagerGetNonSystemLocales.invoke(mResource.getAssets());
                        boolean isPseudo =  (boolean) MLocaleListIsPseudoLocalesOnly.invoke(null, new Object[]{allSupport} ) ;
                        // 只有伪地域时改用全部资源地域, 仍然只有伪地域则放弃匹配
                        if( isPseudo ){
                            allSupport = mResource
                                    .getAssets().getLocales();
                            boolean isPseudo2 =  (boolean) MLocaleListIsPseudoLocalesOnly.invoke(null, new Object[]{allSupport} ) ;
                            if( isPseudo2 ){
                                allSupport = null;
                            }
                        }
                        if( allSupport != null ) {
                            // The match runs against the system's default list with the supported
                            // strings, and its Locale is returned without further checks.
                            Locale local = (Locale) MLocaleListGetFirstMatchWithEnglishSupported.invoke(localeList, new Object[]{allSupport} );
                            LogUtil.d( "getlocal from bestLocale succeeed:"+local );
                            return local ;
                        }

                    }
                } catch (NoSuchMethodException e) {
                    // Any failure in the match step is printed and falls through to the
                    // configuration's first locale rather than to Locale.getDefault.
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 取配置中的第一个地域
                Configuration config = mContext.getResources().getConfiguration();
                Object localeList = MConfigurationGetLocales.invoke(config);
                Locale local = (Locale) MLocaleListGet.invoke(localeList, 0);
                LogUtil.d( "getlocal from LocaleList succeeed" );
                return local ;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // On API 24 and above this is reached only after an outer failure, which the log marks;
        // below API 24 it is the normal path.
        if ( android.os.Build.VERSION.SDK_INT >= 24) {
            LogUtil.d( "getlocal from LocaleList fail" );
        }
        return Locale.getDefault();
    }
    /**
     * Stores resources before the context, so a null context throws inside the try and leaves
     * mContext unset while mResource is already stored; getLocale then still reports the missing
     * init.
     */
    public static void  init(Context context, Resources resources) {
        try{
            LocaleUtil.mResource = resources;
            mContext = context.getApplicationContext();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

}
