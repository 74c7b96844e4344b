/*
 * Flattens an SDK access token into a plain login record for the UI layer, picking one linked
 * third-party account by login type. `sdkInfo2AccessToke` builds the record, `info2Json` writes it
 * to a JSON string, and `str2Info` reads one back. The round trip is partial: the account list,
 * `showActiveOK` and `userVerifyResult` are not restored by `str2Info`.
 */
package com.valderia.ui;

import android.content.Context;

import com.valderia.core.utils.text.StringUtil;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKAccountType;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.BranelinSDKThirdPartyAccount;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BranelinSDKUILoginAccessToken {

    /**
     * Starts empty but is replaced by whatever the linked account returns in `sdkInfo2AccessToke`;
     * after `str2Info` it stays empty.
     */
    private List<BranelinSDKThirdPartyAccount> thirdPartyAccounts = new ArrayList<>();

    private String thirdAccountId;  //account type对应的账号的id
    private String accountId;       //sanbox对应的账号的id
    private String sessionToken; //会话有效令牌
    private boolean newAccount;  //是否是新注册的用户

    private String loginType; //第三方类型
    private String nickName; //用户昵称
    private String avatar; //头像
    /**
     * Integer flag copied from the SDK token; `str2Info` leaves it at 0.
     */
    private int showActiveOK; //后台控制是否显示激活界面

    private long regTime; //用户注册时间

    /**
     * Taken from the token's extension value, like `regTime`.
     */
    private long firstSeen;

    private BranelinSDKAccessToken.UserVerifyResult userVerifyResult;

    /**
     * Copies the SDK-level fields first, then fills the third-party fields from the linked account
     * matching `type`; a null `type` falls back to the last login type recorded for `context`.
     */
    public static BranelinSDKUILoginAccessToken sdkInfo2AccessToke(BranelinSDKAccessToken sdkAccessToken, BranelinSDKAccountType type, Context context) {
        BranelinSDKUILoginAccessToken accessToken = new BranelinSDKUILoginAccessToken();
        accessToken.thirdPartyAccounts = sdkAccessToken.getLinkedAccount().getAccounts();
        accessToken.accountId = sdkAccessToken.getUid();
        accessToken.sessionToken = sdkAccessToken.getSessionToken();
        accessToken.newAccount = sdkAccessToken.isNew_account();
        accessToken.showActiveOK = sdkAccessToken.getShowActiveOK();
        accessToken.userVerifyResult = sdkAccessToken.getUserVerifyResult();
        accessToken.regTime = sdkAccessToken.getExtValue().getRegtime();
        accessToken.firstSeen = sdkAccessToken.getExtValue().getFirstSeen();


        if (type == null) {
            type = BranelinSDKLoginManager.getInstance().lastLoginType(context);
        }
        // If no linked account matches, `loginType`, `thirdAccountId`, `nickName` and `avatar`
        // stay null.
        BranelinSDKThirdPartyAccount account = sdkAccessToken.getLinkedAccount().getAccountWithType(type);
        if (account != null) {
            accessToken.loginType = account.getType().getName();
            accessToken.thirdAccountId = account.getId();
            accessToken.nickName = account.getNickname();
            accessToken.avatar = account.getAvatar();
        }

        // A blank or missing nickname is replaced by the SDK account id, so the UI always has a
        // name whenever `accountId` is set.
        if (StringUtil.isBlank(accessToken.nickName)) {
            accessToken.nickName = accessToken.accountId;
        }
        return accessToken;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getAccountId() {
        return accountId;
    }

    public boolean isNewAccount() {
        return newAccount;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public List<BranelinSDKThirdPartyAccount> getThirdPartyAccounts() {
        return thirdPartyAccounts;
    }

    public String getThirdAccountId() {
        return thirdAccountId;
    }

    public int getShowActiveOK() {
        return showActiveOK;
    }

    public long getRegTime() {
        return regTime;
    }

    public long getFirstSeen() {
        return firstSeen;
    }

    public BranelinSDKAccessToken.UserVerifyResult getUserVerifyResult() {
        return userVerifyResult;
    }


    /**
     * Returns null for null input. Android's `JSONObject.put` with a null value removes the key,
     * so null string fields are left out of the output.
     */
    public static String info2Json(BranelinSDKUILoginAccessToken accessToken) {
        JSONObject jsonObject;
        String jsonString = null;

        if (accessToken != null) {
            jsonObject = new JSONObject();

            // Each key has its own try block, so one failing put does not stop the rest from being
            // written.
            try {
                jsonObject.put("accountId", accessToken.accountId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                jsonObject.put("sessionToken", accessToken.sessionToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                jsonObject.put("newAccount", accessToken.newAccount);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                jsonObject.put("loginType", accessToken.loginType);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                jsonObject.put("thirdAccountId", accessToken.thirdAccountId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                jsonObject.put("nickName", accessToken.nickName);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                jsonObject.put("avatar", accessToken.avatar);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                jsonObject.put("showActiveOK", accessToken.showActiveOK);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                jsonObject.put("regTime", accessToken.regTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                jsonObject.put("firstSeen", accessToken.firstSeen);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Written only when present, as its `toString` form; the account list is never
            // written.
            if (accessToken.userVerifyResult != null)
                try {
                    jsonObject.put("userVerifyResult", accessToken.userVerifyResult.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            jsonString = jsonObject.toString();
            return jsonString;
        }

        return null;
    }

    /**
     * Reads only the keys listed below; `getString`, `getBoolean` and `getLong` throw
     * `JSONException` when a key is missing or cannot be converted. `showActiveOK` stays 0,
     * `userVerifyResult` stays null and the account list stays empty.
     */
    public static BranelinSDKUILoginAccessToken str2Info(String str) throws JSONException {
        BranelinSDKUILoginAccessToken accessToken;

        accessToken = new BranelinSDKUILoginAccessToken();
        JSONObject jsonObject = new JSONObject(str);

        accessToken.accountId = jsonObject.getString("accountId");
        accessToken.sessionToken = jsonObject.getString("sessionToken");
        accessToken.newAccount = jsonObject.getBoolean("newAccount");
        accessToken.loginType = jsonObject.optString("loginType", null);
        accessToken.thirdAccountId = jsonObject.optString("thirdAccountId", null);
        accessToken.nickName = jsonObject.optString("nickName", null);
        accessToken.avatar = jsonObject.optString("avatar", null);
        accessToken.regTime = jsonObject.getLong("regTime");
        accessToken.firstSeen = jsonObject.getLong("firstSeen");

        return accessToken;
    }

    @Override
    public String toString() {
        return "BranelinSDKUILoginAccessToken{" +
                "thirdPartyAccounts=" + thirdPartyAccounts +
                ", thirdAccountId='" + thirdAccountId + '\'' +
                ", accountId='" + accountId + '\'' +
                ", sessionToken='" + sessionToken + '\'' +
                ", newAccount=" + newAccount +
                ", loginType='" + loginType + '\'' +
                ", nickName='" + nickName + '\'' +
                ", avatar='" + avatar + '\'' +
                ", showActiveOK=" + showActiveOK +
                ", regTime=" + regTime +
                ", firstSeen=" + firstSeen +
                ", userVerifyResult=" + userVerifyResult +
                '}';
    }
}
