/*
 * TapTap account data produced by the TapTap login task. The openid serves as the account id. Only
 * kid and mac_key are sent in the login params, while avatar and nickname are exposed through
 * their getters. An instance made with the no-argument constructor and cancel set to true marks a
 * cancelled login, with every account field left null.
 */
package com.branelin.sdk.login.taptap;

import com.branelin.sdk.login.BaseAdditionAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class TapTapNetAccount extends BaseAdditionAccount<String> {


    private String kid;
    private String mac_key;
    private String avatar;
    private String nickName;
    private String openid;
    /**
     * Set only on the placeholder account that reports a cancelled login; the login manager checks
     * it before calling onSucceed.
     */
    private boolean cancel;

    public TapTapNetAccount(String kid,String mac_key,String avatar,String nickName,String openid){
        this.kid = kid;
        this.mac_key = mac_key;
        this.avatar = avatar;
        this.nickName = nickName;
        this.openid = openid;
    }

    public TapTapNetAccount() {
    }

    public TapTapNetAccount setCancel(boolean cancel) {
        this.cancel = cancel;
        return this;
    }

    @SuppressWarnings("unused")
    public boolean isCancel() {
        return cancel;
    }

    @Override
    public String getAuthorizeType() {
        return "TAP_TAP_AUTH";
    }

    @Override
    public JSONObject getLoginParams() {
        // Putting a null value removes the key in Android's org.json, so an account with no access
        // data sends an empty object. The JSONException is swallowed.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("kid", kid);
            jsonObject.put("mac_key", mac_key);
        } catch (JSONException e) {
        }

        return jsonObject;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.ACCOUNT_TYPE_TAPTAP;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public String getAccountId() {
        return openid;
    }

    @Override
    public String getAccountToken() {
        return null;
    }

    @Override
    public String getNickName() {
        return nickName;
    }

}
