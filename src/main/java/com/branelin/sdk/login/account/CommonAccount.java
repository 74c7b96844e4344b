/*
 * Holds one signed-in user's account data and converts it to and from JSON. parseLoginServiceInfo
 * and parseStoreInfo both go through parseServiceInfo, which builds the account from a
 * server-style JSON object. The first stamps the current time as the last login time; the second
 * restores the stored time. toJsonString writes the nested form that parseServiceInfo reads back,
 * so it is the storage format, while getCommonData produces a flatter object for the
 * BranelinTransformSourceAction interface. Linked third-party accounts live in a list that
 * addLinkAccountInfo fills without repeating ids, and the nested types and Keys give the parsers
 * and writers one shared set of field names.
 */
package com.branelin.sdk.login.account;

import com.valderia.core.utils.text.StringUtil;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.core.transform.BranelinTransformSourceAction;
import com.branelin.sdk.login.BaseAdditionAccount;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户数据模型类
 */
public class CommonAccount implements BranelinTransformSourceAction {

    /**
     * Set only by parseUserVerify; accounts built from JSON leave it null, and neither JSON writer
     * includes it.
     */
    private BranelinSDKAccessToken.UserVerifyResult userVerifyResult;

    String gameAccountId = "";
    String sessionToken = "";
    /**
     * Changed only through setHas_password; it is not part of either JSON form or of
     * parseServiceInfo's input.
     */
    boolean has_password;
    boolean new_account = false;

    /**
     * Non-null on every account returned by parseServiceInfo, because the relogin object is
     * required there; null for accounts from parseUserVerify.
     */
    ReloginInfo reloginInfo = null;
	/**
	 * Public and returned as-is by getLinkAccountInfos, so callers that change this list change
	 * what getCommonData and toJsonString write.
	 */
	public List<LinkAccountInfo> linkAccountInfos = new ArrayList<LinkAccountInfo>();
    /**
     * Set to wall-clock milliseconds by parseLoginServiceInfo or restored by parseStoreInfo;
     * CommonAccountManager sorts its history by it, newest first.
     */
    long lastLoginTime = 0;

    String login_account = "";
    String password = "";
    int showActiveOK = 0;

    /**
     * Null until parseServiceInfo or setExtValues fills it; getRegisterTime treats null as its -1
     * case.
     */
    ExtValues extValues ;

	/**
	 * Private, so instances come only from the static parse methods of this class.
	 */
	private CommonAccount() {
    }

    public BranelinSDKAccessToken.UserVerifyResult getUserVerifyResult() {
        return userVerifyResult;
    }

    /**
     * Builds the flat object for the transform interface. The relogin type and id and the four ext
     * values go straight into the top level, the relogin token and expiry are left out, and each
     * link account is added through its own getCommonData. Each put has its own try, so one
     * failure does not stop the later keys.
     */
    @Override
    public JSONObject getCommonData() {
        JSONObject jsonData = new JSONObject();

        try {
            jsonData.put(Keys.KEY_game_account_id, gameAccountId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonData.put(Keys.KEY_session_token, sessionToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonData.put(Keys.KEY_last_login_time, lastLoginTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonData.put(Keys.KEY_new_account, new_account);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonData.put(Keys.KEY_LOGIN_ACCOUNT, login_account);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonData.put(Keys.KEY_PASSWORD, password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonData.put(Keys.KEY_SHOW_ACTIVE_OK, showActiveOK);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Relogin and ext keys appear only when those parts exist, so readers of this object must
        // treat them as optional.
        if (reloginInfo != null) {
            try {
                jsonData.put(Keys.KEY_relogin_account_type, reloginInfo.accountType);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                jsonData.put(Keys.KEY_relogin_account_id, reloginInfo.accountId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(extValues != null){
            try {
                jsonData.put(Keys.KEY_extValues_is_gray, extValues.isGray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                jsonData.put(Keys.KEY_extValues_suspended_time, extValues.suspendedTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonData.put(Keys.KEY_extValues_register_time, extValues.registerTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonData.put(Keys.KEY_extValues_firstSeen_time, extValues.firstSeen);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONArray jsonAccounts = new JSONArray();
        for (LinkAccountInfo linkAccountInfo : linkAccountInfos) {
            // Any error from a single link entry is swallowed, so the remaining entries still
            // reach the array.
            try {
                jsonAccounts.put(linkAccountInfo.getCommonData());
            } catch (Throwable e) {
            }
        }

        try {
            jsonData.put(Keys.KEY_link_accounts, jsonAccounts);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return jsonData;
    }

    /**
     * Wraps a verification result alone; every other field stays at its default: empty strings,
     * zero, false, and null relogin and ext values.
     */
    public static CommonAccount parseUserVerify(BranelinSDKAccessToken.UserVerifyResult userVerifyResult) {
        CommonAccount myBranelinSDKAccessToken = new CommonAccount();
        myBranelinSDKAccessToken.userVerifyResult = userVerifyResult;
        return myBranelinSDKAccessToken;
    }

    /**
     * Reads an entry written by toJsonString. parseServiceInfo leaves lastLoginTime at 0, so the
     * saved last_login_time is taken from a second parse of the same string, and 0 is kept when
     * the key is missing. Returns null whenever parseServiceInfo does.
     */
    public static CommonAccount parseStoreInfo(String jsonStr) {
        CommonAccount account = parseServiceInfo(jsonStr);
        if (account != null) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObject != null) {
                account.lastLoginTime = jsonObject.optLong(Keys.KEY_last_login_time, account.lastLoginTime);
            }
        }
        return account;
    }

    /**
     * Used for a fresh login response: the account gets the current wall-clock milliseconds as its
     * last login time, which makes it sort first in the manager's history.
     */
    public static CommonAccount parseLoginServiceInfo(String jsonStr) {
        CommonAccount account = parseServiceInfo(jsonStr);
        if(account != null){
            account.lastLoginTime = System.currentTimeMillis();
        }
        return account;
    }

    /**
     * Returns null if the text is not a JSON object or if any required part is missing:
     * game_account_id, session_token, the relogin object with account_type, account_id, token and
     * expire_at, or the link_accounts array. Other fields fall back to the opt defaults of false,
     * empty string or 0.
     */
    private static CommonAccount parseServiceInfo(String jsonStr){
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject != null) {
            try {
                CommonAccount myBranelinSDKAccessToken = new CommonAccount();
                myBranelinSDKAccessToken.gameAccountId = jsonObject.getString(Keys.KEY_game_account_id);
                myBranelinSDKAccessToken.sessionToken = jsonObject.getString(Keys.KEY_session_token);
                myBranelinSDKAccessToken.new_account = jsonObject.optBoolean(Keys.KEY_new_account);
                myBranelinSDKAccessToken.login_account = jsonObject.optString(Keys.KEY_LOGIN_ACCOUNT);
                myBranelinSDKAccessToken.password = jsonObject.optString(Keys.KEY_PASSWORD);
                myBranelinSDKAccessToken.showActiveOK = jsonObject.optInt(Keys.KEY_SHOW_ACTIVE_OK);
                // ExtValues is created even when the extValues key is absent, so parsed accounts
                // report 0, not -1, from getRegisterTime.
                myBranelinSDKAccessToken.extValues = new ExtValues();
                JSONObject extValues = jsonObject.optJSONObject(Keys.KEY_extValues);
                if(extValues != null){
                    myBranelinSDKAccessToken.extValues.isGray = extValues.optBoolean(Keys.KEY_extValues_is_gray);
                    myBranelinSDKAccessToken.extValues.suspendedTime = extValues.optLong(Keys.KEY_extValues_suspended_time);
                    myBranelinSDKAccessToken.extValues.registerTime = extValues.optLong(Keys.KEY_extValues_register_time);
                    myBranelinSDKAccessToken.extValues.firstSeen = extValues.optLong(Keys.KEY_extValues_firstSeen_time);
                }
                JSONObject tempObject = jsonObject.getJSONObject(Keys.KEY_relogin);
                ReloginInfo reloginInfo = new ReloginInfo();
                reloginInfo.accountType = tempObject.getString(Keys.KEY_relogin_account_type);
                reloginInfo.accountId = tempObject.getString(Keys.KEY_relogin_account_id);
                // For the custom service account type, the relogin account id replaces
                // game_account_id. For example, game_account_id "g1" with relogin account_id "c9"
                // gives an account that the manager stores under "c9".
                if (BaseAdditionAccount.AccountType.ACCOUNT_TYPE_CUSTOM_SVC.getName().equals(reloginInfo.accountType)) {
                    myBranelinSDKAccessToken.gameAccountId = tempObject.getString(Keys.KEY_relogin_account_id);
                }
                reloginInfo.token = tempObject.getString(Keys.KEY_relogin_token);
                reloginInfo.expireAt = tempObject.getLong(Keys.KEY_relogin_expire_at);

                myBranelinSDKAccessToken.reloginInfo = reloginInfo;


                JSONArray jsonArray = jsonObject.getJSONArray(Keys.KEY_link_accounts);
                int len = jsonArray.length();
                Object object = null;
                for (int i = 0; i < len; i++) {
                    object = jsonArray.get(i);
                    // Array items that are not objects are skipped. Type and id are required in
                    // each kept item, so one missing id makes the whole parse return null.
                    if (object != null && object instanceof JSONObject) {
                        LinkAccountInfo info = new LinkAccountInfo();
                        info.type = ((JSONObject) object).getString(Keys.KEY_link_accounts_type);
                        info.id = ((JSONObject) object).getString(Keys.KEY_link_accounts_id);
                        JSONObject jsonParams = ((JSONObject) object).optJSONObject("params");
                        // Profile fields come from a nested params object when it is present,
                        // otherwise from the item itself. toJsonString writes the flat form, so
                        // reloaded entries take the else branch.
                        if(jsonParams != null){
                            info.nickName = jsonParams.optString(Keys.KEY_link_accounts_nick_name);
                            info.avatar = jsonParams.optString(Keys.KEY_link_accounts_avatar);
                            info.email = jsonParams.optString(Keys.KEY_link_accounts_email);
                        }else{
                            info.nickName = ((JSONObject) object).optString(Keys.KEY_link_accounts_nick_name);
                            info.avatar = ((JSONObject) object).optString(Keys.KEY_link_accounts_avatar);
                            info.email = ((JSONObject) object).optString(Keys.KEY_link_accounts_email);
                        }
                        myBranelinSDKAccessToken.linkAccountInfos.add(info);
                    }
                }

                return myBranelinSDKAccessToken;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return null;
    }


    /**
     * Writes the nested storage form that parseStoreInfo reads back: relogin and extValues as
     * child objects, and each link account with type, id, nickname, avatar and email at its own
     * top level. Unlike getCommonData, it includes the relogin token and expiry.
     */
    public String toJsonString() {
        JSONObject json = new JSONObject();

        try {
            json.put(Keys.KEY_game_account_id, gameAccountId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            json.put(Keys.KEY_session_token, sessionToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put(Keys.KEY_new_account, new_account);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put(Keys.KEY_LOGIN_ACCOUNT, login_account);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put(Keys.KEY_PASSWORD, password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put(Keys.KEY_SHOW_ACTIVE_OK, showActiveOK);
            json.put(Keys.KEY_last_login_time, lastLoginTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The extValues object is written only when it exists; on reload, parseServiceInfo then
        // falls back to an empty ExtValues.
        if(extValues != null){
            JSONObject extvalues  = new JSONObject();
            try {
                extvalues.put(Keys.KEY_extValues_is_gray, extValues.isGray);
            } catch (JSONException e) {
            }

            try {
                extvalues.put(Keys.KEY_extValues_suspended_time, extValues.suspendedTime);
            } catch (JSONException e) {
            }

            try {
                extvalues.put(Keys.KEY_extValues_register_time, extValues.registerTime);
            } catch (JSONException e) {
            }

            try {
                extvalues.put(Keys.KEY_extValues_firstSeen_time, extValues.firstSeen);
            } catch (JSONException e) {
            }

            try {
                // KEY_EXT_VALUES holds the same string as KEY_extValues, so this is the object
                // that parseServiceInfo reads.
                json.put(Keys.KEY_EXT_VALUES, extvalues);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        if (reloginInfo != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(Keys.KEY_relogin_account_type, reloginInfo.accountType);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                jsonObject.put(Keys.KEY_relogin_account_id, reloginInfo.accountId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonObject.put(Keys.KEY_relogin_token, reloginInfo.token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonObject.put(Keys.KEY_relogin_expire_at, reloginInfo.expireAt);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                json.put(Keys.KEY_relogin, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (linkAccountInfos != null) {
            JSONArray jsonArray = new JSONArray();

            for (LinkAccountInfo linkAccountInfo : linkAccountInfos) {
                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put(Keys.KEY_link_accounts_type, linkAccountInfo.type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    jsonObject.put(Keys.KEY_link_accounts_id, linkAccountInfo.id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    jsonObject.put(Keys.KEY_link_accounts_nick_name, linkAccountInfo.nickName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    jsonObject.put(Keys.KEY_link_accounts_avatar, linkAccountInfo.avatar);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    jsonObject.put(Keys.KEY_link_accounts_email, linkAccountInfo.email);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                jsonArray.put(jsonObject);
            }

            try {
                json.put(Keys.KEY_link_accounts, jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return json.toString();
    }


    public String getGameAccountId() {
        return gameAccountId;
    }

    public boolean isHas_password() {
        return has_password;
    }

    public void setHas_password(boolean has_password) {
        this.has_password = has_password;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public ReloginInfo getReloginInfo() {
        return reloginInfo;
    }

    public List<LinkAccountInfo> getLinkAccountInfos() {
        return linkAccountInfos;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public boolean isNewAccount() {
        return new_account;
    }

    public void setNew_account(boolean new_account) {
        this.new_account = new_account;
    }

    /**
     * 加入关联账号数据
     *
     * @param accountClient 关联账号
     */
    public void addLinkAccountInfo(BaseAdditionAccount accountClient) {
        // Entries are compared by account id only. A blank id never counts as present, so an
        // account with a blank id is appended on every call.
        if (accountClient == null) {
            return;
        }
        if (!containsLinkAccountId(accountClient.getAccountId())) {
            LinkAccountInfo linkAccountInfo = new LinkAccountInfo();
            linkAccountInfo.type = accountClient.getAccountTypeString();
            linkAccountInfo.id = accountClient.getAccountId();
            linkAccountInfo.nickName = accountClient.getNickName();
            linkAccountInfo.avatar = accountClient.getAvatar();
            linkAccountInfo.email = accountClient.getEmail();
            linkAccountInfos.add(linkAccountInfo);
        }
    }

    /**
     * 是否包含了对应账号id的第三方账号
     *
     * @param accountId 第三方账号id
     * @return true：有对应的账号id，false：没有对应的账号id
     */
    public boolean containsLinkAccountId(String accountId) {
        // A blank id returns false before the list is scanned.
        if(StringUtil.isBlank(accountId)){
            return false;
        }
        boolean contains = false;
        for (LinkAccountInfo linkAccountInfo1 : this.linkAccountInfos) {
            if (accountId.equals(linkAccountInfo1.getId())) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * 是否包含了对应类型的第三方账号
     *
     * @param accountType 第三方账号类型
     * @return true：有对应类型的第三方账号，false：没有对应类型的第三方账号
     */
    public boolean containsLinkAccountType(BaseAdditionAccount.AccountType accountType) {
        if(accountType == null){
            return false;
        }
        boolean contains = false;
        for (LinkAccountInfo linkAccountInfo1 : this.linkAccountInfos) {
            // Matching is by name: the stored type string is parsed into an AccountType, and its
            // name is compared with the requested type's name.
            if (accountType.getName().equals(linkAccountInfo1.getType().getName())) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * 获取注册时间，没有额外数据时返回 -1
     */
    public long getRegisterTime(){
        // Accounts from parseUserVerify have no ExtValues and return -1 here unless setExtValues
        // has been called.
        if(extValues != null){
            return extValues.registerTime;
        }
        return -1;
    }

    public void setExtValues(ExtValues extValues) {
        this.extValues = extValues;
    }

    @Override
    public String toString() {
        // Leaves out has_password and extValues.
        return "CommonAccount{" +
                "userVerifyResult=" + userVerifyResult +
                ", gameAccountId='" + gameAccountId + '\'' +
                ", sessionToken='" + sessionToken + '\'' +
                ", new_account=" + new_account +
                ", reloginInfo=" + reloginInfo +
                ", linkAccountInfos=" + linkAccountInfos +
                ", lastLoginTime=" + lastLoginTime +
                ", login_account='" + login_account + '\'' +
                ", password='" + password + '\'' +
                ", showActiveOK='" + showActiveOK + '\'' +
                '}';
    }

    @Override
    public Map<String, Object> getComplexData() {
        // This type offers no complex data and always returns null.
        return null;
    }

    /**
     * 额外的字段数据对象
     */
    public static class ExtValues{
        boolean isGray;
        long suspendedTime; //封停时长
        long registerTime; //注册时间
        long firstSeen;

        /**
         * Private, so values come only from fromJson or from parseServiceInfo inside this file.
         */
        private ExtValues() {
        }

        /**
         * Never returns null: malformed JSON is swallowed and the fields keep false and 0, and
         * missing keys also read as false or 0.
         */
        public static ExtValues fromJson(String jsonStr){
            ExtValues values = new ExtValues();
            try {
                JSONObject object = new JSONObject(jsonStr);
                values.isGray = object.optBoolean(Keys.KEY_extValues_is_gray);
                values.suspendedTime = object.optLong(Keys.KEY_extValues_suspended_time);
                values.registerTime = object.optLong(Keys.KEY_extValues_register_time);
                values.firstSeen = object.optLong(Keys.KEY_extValues_firstSeen_time);
            } catch (Exception e) {
            }
            return values;
        }
    }

    /**
     * 返回键值管理类
     */
    public static class Keys{
        /**
         * The same names serve parsing and both writers, so renaming one changes the stored format
         * and stops earlier saved entries from parsing.
         */
        public static final String KEY_game_account_id = "game_account_id";
        public static final String KEY_session_token = "session_token";
        public static final String KEY_new_account = "new_account";
        public static final String KEY_LOGIN_ACCOUNT = "login_account";
        public static final String KEY_PASSWORD = "password";
        public static final String KEY_SHOW_ACTIVE_OK = "showActiveOK";
        public static final String KEY_last_login_time = "last_login_time";

        public static final String KEY_relogin = "relogin";
        public static final String KEY_relogin_account_type = "account_type";
        public static final String KEY_relogin_account_id = "account_id";
        public static final String KEY_relogin_token = "token";
        public static final String KEY_relogin_expire_at = "expire_at";

        public static final String KEY_link_accounts = "link_accounts";
        public static final String KEY_link_accounts_type = "type";
        public static final String KEY_link_accounts_id = "id";
        public static final String KEY_link_accounts_nick_name = "nickname";
        public static final String KEY_link_accounts_avatar = "avatar";
        public static final String KEY_link_accounts_email = "email";
        public static final String KEY_extValues = "extValues";
        public static final String KEY_extValues_is_gray = "is_gray";
        public static final String KEY_extValues_suspended_time = "suspended_time";
        public static final String KEY_extValues_register_time = "regtime";
        public static final String KEY_extValues_firstSeen_time = "firstSeen";

        /**
         * Same string as KEY_extValues; toJsonString writes with this constant and
         * parseServiceInfo reads with the other, so the two must stay equal.
         */
        public static final String KEY_EXT_VALUES = "extValues";

    }

    /**
     * One linked third-party account; the type is kept as a string and turned into an AccountType
     * only on demand, through getType.
     */
    public static class LinkAccountInfo implements BranelinTransformSourceAction {
        String type = "";
        String id = "";
        String nickName = "";
        String avatar = "";
        String email = "";

        private LinkAccountInfo() {
        }

        /**
         * The argument order puts id before type.
         */
        public LinkAccountInfo(String id, String type, String nickName, String avatar, String email) {
            this.id = id;
            this.type = type;
            this.nickName = nickName;
            this.avatar = avatar;
            this.email = email;
        }

        /**
         * Parses the stored string on every call; containsLinkAccountType relies on the result
         * having a name.
         */
        public BaseAdditionAccount.AccountType getType() {
            return BaseAdditionAccount.AccountType.parse(type);
        }

        public String getId() {
            return id;
        }

        public String getNickName() {
            return nickName;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getEmail() {
            return email;
        }

        @Override
        public JSONObject getCommonData() {
            // Uses the same flat keys as the link entries in toJsonString.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(Keys.KEY_link_accounts_type, type);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                jsonObject.put(Keys.KEY_link_accounts_id, id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonObject.put(Keys.KEY_link_accounts_nick_name, nickName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonObject.put(Keys.KEY_link_accounts_avatar, avatar);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonObject.put(Keys.KEY_link_accounts_email, email);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public String toString() {
            // Leaves out email.
            return "LinkAccountInfo{" +
                    "type='" + type + '\'' +
                    ", id='" + id + '\'' +
                    ", nickName='" + nickName + '\'' +
                    ", avatar='" + avatar + '\'' +
                    '}';
        }

        @Override
        public Map<String, Object> getComplexData() {
            return null;
        }
    }

    /**
     * Relogin data taken from the relogin object; parseServiceInfo fills it and requires all four
     * fields.
     */
    public static class ReloginInfo {

        String accountType = "";

        String accountId = "";
        String token = "";
        long expireAt = 0;//unit: timestamp

        private ReloginInfo() {
        }

        /**
         * Parses the stored type string on every call.
         */
        public BaseAdditionAccount.AccountType getAccountType() {
            return BaseAdditionAccount.AccountType.parse(accountType);
        }

        public String getAccountId() {
            return accountId;
        }

        public String getToken() {
            return token;
        }

        public long getExpireAt() {
            return expireAt;
        }

    }

}
