/*
 * Wraps a Google sign-in account as the SDK's addition account. Its getters expose the account's
 * ID token, id, display name and email, and most of them return null when no account was wrapped.
 * getLoginParams packs the token, name and email into a JSON object, and the authorize type is a
 * fixed string.
 */
package com.branelin.sdk.login.google;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.branelin.sdk.login.BaseAdditionAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleAccount extends BaseAdditionAccount<String> {

    GoogleSignInAccount account;

    public GoogleAccount(GoogleSignInAccount account) {
        this.account = account;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.ACCOUNT_TYPE_GOOGLE;
    }

    @Override
    public String getAccountToken() {
        return null == account ? null : account.getIdToken();
    }

    @Override
    public JSONObject getLoginParams() {
        if (null != account) {
             JSONObject jsonObject = new JSONObject();
            try {
                // The keys are id_token, nickname and email. A JSONException is only printed, so
                // the object is still returned, possibly with fewer fields; a null value such as a
                // missing display name leaves that key out, since JSONObject.put removes a key
                // when its value is null.
                jsonObject.put("id_token", account.getIdToken());
                jsonObject.put("nickname", account.getDisplayName());
                jsonObject.put("email", account.getEmail());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }
        return null;
    }

    @Override
    public String getAccountId() {
        return null == account ? null : account.getId();
    }

    @Override
    public String getNickName() {
        return null == account ? null : account.getDisplayName();
    }

    @Override
    public String getAuthorizeType() {
        // This constant is returned whatever account is wrapped, even a null one.
        return "GOOGLE_PLAY_GAMES_AUTH";
    }

    public GoogleSignInAccount getRealAccount() {
        return account;
    }

    @Override
    public String getEmail() {
        return null == account ? null : account.getEmail();
    }
}
