/*
 * Turns the current login account into a read-only token for the game. parse copies the verify
 * result and the password flag straight from the CommonAccount. It then passes the new token and
 * the account to BranelinTransMaker.transform. onGetData, the token's
 * BranelinTransformTargetAction method, fills the remaining fields from a JSON object and builds
 * the nested ExtValue and linked account. parseExtValue reads the same four ExtValue keys from a
 * JSON string whose values sit under "extValues".
 */
package com.branelin.authcore;

import com.IPublic;
import com.branelin.core.transform.BranelinTransMaker;
import com.branelin.core.transform.BranelinTransformTargetAction;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.account.CommonAccountManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BranelinSDKAccessToken implements BranelinTransformTargetAction, IPublic {
    //是否设置过密码
    private boolean has_password;

    //用户验证结果
    private UserVerifyResult userVerifyResult;

    /**
     * Filled from "account_id" in onGetData and returned by getAccountID.
     */
    private String accountId;

    //通行证ID
    private String uid;

    //当前用户token
    private String sessionToken;

    //额外参数
    private ExtValue extValue = new ExtValue();
    //上次登陆时间
    private String lastLoginTimestamp;
    //关联账号信息
    private BranelinSDKLinkedAccount linkedAccount;

    /**
     * Login name from "login_account"; becomes an empty string when the key is absent.
     */
    private String loginAccount;

    private String password;

    /**
     * Keeps its previous value when "new_account" is missing, because onGetData passes the current
     * value as the default.
     */
    private boolean new_account;

    private String account_type;

    /**
     * Read with optInt, so a missing "showActiveOK" key gives 0.
     */
    private int showActiveOK;

    /**
     * Private, so in this code tokens come only from parse.
     */
    private BranelinSDKAccessToken() {

    }

    /**
     * Value holder whose six fields are all set once in the constructor and have no setters.
     */
    public static class UserVerifyResult implements IPublic {
        private String authCode;
        private String uid;
        private String puid;
        private String openId;
        private String unionId;
        private String phoneNum;

        public UserVerifyResult(String authCode, String uid, String puid, String openId, String unionId, String phoneNum) {
            this.authCode = authCode;
            this.uid = uid;
            this.puid = puid;
            this.openId = openId;
            this.unionId = unionId;
            this.phoneNum = phoneNum;
        }

        public String getAuthCode() {
            return authCode;
        }

        public String getUid() {
            return uid;
        }

        public String getPuid() {
            return puid;
        }

        public String getOpenId() {
            return openId;
        }

        public String getUnionId() {
            return unionId;
        }

        public String getPhoneNum() {
            return phoneNum;
        }

        @Override
        public String toString() {
            return "UserVerifyResult{" +
                    "authCode='" + authCode + '\'' +
                    ", uid='" + uid + '\'' +
                    ", puid='" + puid + '\'' +
                    ", openId='" + openId + '\'' +
                    ", unionId='" + unionId + '\'' +
                    ", phoneNum='" + phoneNum + '\'' +
                    '}';
        }
    }

    /**
     * The private constructor means only the enclosing token class creates instances, in its field
     * initializer and in parseExtValue.
     */
    public static class ExtValue implements IPublic {
        private long suspended_time;
        private boolean is_gray;
        private long regtime;
        private long firstSeen;

        private ExtValue() {

        }

        public long getSuspended_time() {
            return suspended_time;
        }

        public void setSuspended_time(long suspended_time) {
            this.suspended_time = suspended_time;
        }

        public boolean isIs_gray() {
            return is_gray;
        }

        public void setIs_gray(boolean is_gray) {
            this.is_gray = is_gray;
        }

        public long getRegtime() {
            return regtime;
        }

        public long getFirstSeen() {
            return firstSeen;
        }

        public void setRegtime(long regtime) {
            this.regtime = regtime;
        }

        public void setFirstSeen(long firstSeen) {
            this.firstSeen = firstSeen;
        }

        @Override
        public String toString() {
            return "ExtValue{" +
                    "suspended_time=" + suspended_time +
                    ", is_gray=" + is_gray +
                    ", regtime=" + regtime +
                    ", firstSeen=" + firstSeen +
                    '}';
        }
    }

    /**
     * 由账号信息生成token,账号为空时返回null
     */
    public static BranelinSDKAccessToken parse(CommonAccount account) {
        if (account == null) {
            return null;
        }
        // userVerifyResult and has_password are set before transform runs, so the token already
        // has them when its JSON fields are filled.
        BranelinSDKAccessToken accessToken = new BranelinSDKAccessToken();
        accessToken.userVerifyResult = account.getUserVerifyResult();
        accessToken.has_password = account.isHas_password();
        BranelinTransMaker.transform(accessToken, account);
        return accessToken;
    }

    public static BranelinSDKAccessToken currentAccessToken() {
        // Returns null when there is no current account, because parse returns null for a null
        // account.
        return parse(CommonAccountManager.getInstance(null).getCurrentAccount());
    }

    public boolean isHas_password() {
        return has_password;
    }

    public UserVerifyResult getUserVerifyResult() {
        return userVerifyResult;
    }

    public String getAccountID() {
        return accountId;
    }

    /**
     * 获取通行证id
     */
    public String getUid() {
        return uid;
    }


    public String getSessionToken() {
        return sessionToken;
    }

    public BranelinSDKLinkedAccount getLinkedAccount() {
        return linkedAccount;
    }

    public String getLastLoginTimestamp() {
        return lastLoginTimestamp;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public String getPassword() {
        return password;
    }

    public boolean isNew_account() {
        return new_account;
    }

    public String getAccount_type() {
        return account_type;
    }

    public int getShowActiveOK() {
        return showActiveOK;
    }

    public ExtValue getExtValue() {
        return extValue;
    }

    /**
     * onGetData writes into extValue without a null check, so passing null here makes a later
     * onGetData throw.
     */
    public void setExtValue(ExtValue extValue) {
        this.extValue = extValue;
    }

    @Override
    public void onGetData(JSONObject jsonObject, Map<String, Object> extMap) {
        // With no JSON, every field keeps the value it already had.
        if (jsonObject == null) {
            return;
        }
        // These four reads fall back to the current value, so a JSON object without
        // "session_token" keeps the old token. The reads below fall back to "", 0 or false
        // instead.
        this.uid = jsonObject.optString("game_account_id", this.uid);
        this.sessionToken = jsonObject.optString("session_token", this.sessionToken);
        this.lastLoginTimestamp = jsonObject.optString("last_login_time", this.lastLoginTimestamp);
        this.new_account = jsonObject.optBoolean("new_account", this.new_account);
        // For example, an object without "account_type" sets account_type to "", not null.
        this.account_type = jsonObject.optString("account_type");
        this.loginAccount = jsonObject.optString("login_account");
        this.password = jsonObject.optString("password");
        this.accountId = jsonObject.optString("account_id");
        this.showActiveOK = jsonObject.optInt("showActiveOK");

        // Every call overwrites all four extras, so a missing "regtime" resets it to 0.
        this.extValue.setIs_gray(jsonObject.optBoolean("is_gray"));
        this.extValue.setSuspended_time(jsonObject.optLong("suspended_time"));
        this.extValue.setRegtime(jsonObject.optLong("regtime"));
        this.extValue.setFirstSeen(jsonObject.optLong("firstSeen"));

        // A fresh linked account replaces any earlier one on each call and reads the same JSON
        // object.
        this.linkedAccount = new BranelinSDKLinkedAccount();
        this.linkedAccount.onGetData(jsonObject, extMap);

    }

    /**
     * Throws JSONException if the string is not valid JSON or has no "extValues" object. Missing
     * keys inside that object give 0 or false.
     */
    public static ExtValue parseExtValue(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        jsonObject = jsonObject.getJSONObject("extValues");
        ExtValue extValue = new ExtValue();
        extValue.setSuspended_time(jsonObject.optLong("suspended_time"));
        extValue.setIs_gray(jsonObject.optBoolean("is_gray"));
        extValue.setRegtime(jsonObject.optLong("regtime"));
        extValue.setFirstSeen(jsonObject.optLong("firstSeen"));
        return extValue;
    }
}
