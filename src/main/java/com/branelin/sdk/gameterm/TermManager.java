/*
 * Keeps three page URLs in one shared instance and opens the matching one in MyWebViewActivity on
 * request. Callers set the URLs through the setters, then call a show method with a Context. Each
 * show method checks its own URL with StringUtil.isBlank and only then calls showWebView, which
 * maps the WebType back to the stored field. Until a setter runs, every URL is the empty string,
 * so the show methods do nothing.
 */
package com.branelin.sdk.gameterm;

import android.content.Context;

import com.IPublic;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.activity.MyWebViewActivity;
import com.valderia.core.utils.text.StringUtil;

public class TermManager implements IPublic {
    /**
     * Picks which stored URL showWebView passes on; each value pairs with exactly one field.
     */
    enum WebType {
        USER_POLICY,
        PRIVACY_POLICY,
        DELETE_ACCOUNT,
    }

    /**
     * All three start as empty strings rather than null, so the getters return "" before any set
     * call.
     */
    private String userPolicyURL = "";
    private String privacyPolicyURL = "";
    private String deleteContractURL = "";

    /**
     * get method
     */
    public String getDeleteContractURL() {
        return deleteContractURL;
    }

    /**
     * set method
     */
    public void setDeleteContractURL(String deleteContractURL) {
        this.deleteContractURL = deleteContractURL;
    }

    /**
     * set privacy policy
     */
    public void setPrivacyPolicyURL(String privacyPolicy) {
        this.privacyPolicyURL = privacyPolicy;
    }

    /**
     * set user policy
     */
    public void setUserPolicyURL(String userPolicyURL) {
        this.userPolicyURL = userPolicyURL;
    }

    /**
     * get privacy policy
     */

    public String getPrivacyPolicyURL() {
        return privacyPolicyURL;
    }

    /**
     * get user policy
     */

    public String getUserPolicyURL() {
        return userPolicyURL;
    }

    /**
     * single instance
     */

    public static TermManager getInstance() {
        // The instance is built when the Instance holder class is first initialized, which the JVM
        // does once, on the first call here.
        return Instance.instance;

    }

    /**
     * user policy
     */

    public void showUserPolicyWebView(Context context) {
        // A blank URL makes this a silent no-op; nothing is logged or returned to the caller.
        if (!StringUtil.isBlank(userPolicyURL))

        {
            showWebView(WebType.USER_POLICY, context);
        }
    }

    /**
     * privacy policy
     */

    public void showPrivacyPolicyWebView(Context context) {
        if (!StringUtil.isBlank(privacyPolicyURL)) {
            showWebView(WebType.PRIVACY_POLICY, context);
        }
    }

    /**
     * delete account
     */
    public void showDeleteAccountWebView(Context context) {
        if (!StringUtil.isBlank(deleteContractURL)) {
            showWebView(WebType.DELETE_ACCOUNT, context);
        }
    }

    /**
     * Only reached with a non-blank URL, because each public show method checks its field first.
     */
    private void showWebView(WebType webType, Context context) {
        switch (webType) {
            case USER_POLICY:
                MyWebViewActivity.startActivity(context, userPolicyURL);
                break;
            case PRIVACY_POLICY:
                MyWebViewActivity.startActivity(context, privacyPolicyURL);
                break;
            case DELETE_ACCOUNT:
                MyWebViewActivity.startActivity(context, deleteContractURL);
                break;
            default:
                LogUtil.e("TermManager URL is not found");
        }
    }

    /**
     * Private, so getInstance is the only way to obtain a TermManager.
     */
    private TermManager() {
    }

    static class Instance {
        static TermManager instance = new TermManager();
    }


}
