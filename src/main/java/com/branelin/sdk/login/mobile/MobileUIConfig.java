/*
 * The look of the one-key mobile login page, set by the screen that starts a one-key login
 * (LoginAccountCenterUI.showOneKeyLogin) before the login runs: the slogan, the number, the login
 * button, the privacy line with its two policy links, the dialog size and the navigation bar
 * (sizes in dp, offsets from the top in dp, colours as ARGB, images and backgrounds as drawable
 * names). AuthRegisterXmlConfig is the layout put on the page, and AuthRegisterXmlConfigMap holds,
 * per view id of that layout, the listeners the page calls with the view to set it up and with
 * null when the view is tapped.
 */
package com.branelin.sdk.login.mobile;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class MobileUIConfig {
    public static boolean customUI;
    public static boolean NavReturnHidden;
    public static boolean isHiddenNav;
    public static int NavTextColor;
    public static int setWebNavColor;
    public static int setWebNavTextColor;
    public static int SloganTextColor;
    public static int SloganOffsetY;
    public static int NumberColor;
    public static int NumberSizeDp;
    public static int NumFieldOffsetY;
    public static String LogBtnText;
    public static int LogBtnTextColor;
    public static int LogBtnTextSizeDp;
    public static int LogBtnHeight;
    public static int LogBtnWidth;
    public static int LogBtnOffsetY;
    public static String LogBtnBackgroundPath;
    public static int PrivacyOffsetY;
    public static int PrivacyMargin;
    public static int PrivacyTextSize;
    public static String PrivacyBefore;
    public static String UncheckedImgPath;
    public static String CheckedImgPath;
    public static boolean setPrivacyState;
    public static int AppPrivacyColorFir;
    public static int AppPrivacyColorSec;
    public static String AppPrivacyOneFir;
    public static String AppPrivacyOneSec;
    public static String AppPrivacyTwoFir;
    public static String AppPrivacyTwoSec;
    public static int DialogWidth;
    public static int DialogHeight;
    public static String dialogBgPath;
    public static int AuthRegisterXmlConfig;
    public static final Map<Integer, HashMap<String, XmlConfigListener>> AuthRegisterXmlConfigMap = new HashMap<>();

    public interface XmlConfigListener {
        void onSuccess(View view);
    }
}
