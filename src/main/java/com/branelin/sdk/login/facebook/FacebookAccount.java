/*
 * Holds the result of a Facebook login as a BaseAdditionAccount: the access token supplies the
 * account id and token. getLoginParams turns the token, profile data, AES-encrypted email and an
 * optional bonus into the server login body. Profile fields and bonus are kept exactly as the
 * constructor received them.
 */
package com.branelin.sdk.login.facebook;

import android.text.TextUtils;

import com.facebook.AccessToken;
import com.valderia.core.utils.encrypt.AESUtil;
import com.branelin.sdk.login.BaseAdditionAccount;

import org.json.JSONObject;

public class FacebookAccount extends BaseAdditionAccount<String> {

    private AccessToken accessToken;

    private String avatar;

    private String nickName;

    private String email;


    private String bonus;
    public FacebookAccount(AccessToken accessToken, String avatar, String nickName, String email, String bonus) {
        this.accessToken = accessToken;
        this.avatar = avatar;
        this.nickName = nickName;
        this.email = email;
        this.bonus = bonus;
    }


    @Override
    public AccountType getAccountType() {
        return AccountType.ACCOUNT_TYPE_FACEBOOK;
    }

    @Override
    public String getAccountToken() {
        return accessToken.getToken();
    }

    @Override
    public JSONObject getLoginParams() {
        JSONObject params = new JSONObject();
        // With a null token the empty object is returned, so no profile fields or bonus are sent.
        if(accessToken!=null) {
            params = new JSONObject();
            try {
                params.put("user_token", accessToken.getToken());
                params.put("nickname", nickName);
                params.put("avatar", avatar);
                // Only the email is encrypted; nickname and avatar are sent as plain strings. If
                // anything in this block throws, the remaining keys are skipped, but the separate
                // bonus block below still runs.
                params.put("email", AESUtil.encryptAesEcbP7_256Base64("YOUR_AES_KEY_16B", email));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Bonus is sent only when it is non-empty; both "" and null leave the key out.
                if(!TextUtils.isEmpty(bonus)) {
                    params.put("bonus", bonus);
                }
            } catch (Exception e) {
            }
        }
        return params;
    }

    @Override
    public String getAccountId() {
        return accessToken.getUserId();
    }

    @Override
    public String getNickName() {
        return nickName;
    }

    @Override
    public String getAuthorizeType() {
        return "FACEBOOK_AUTH";
    }

    @Override
    public String getAvatar(){
        return avatar;
    }

    @Override
    public String getEmail() {
        return email;
    }
}
