/*
 * Provides the shared base for a login account. Subclasses supply the id, nick name, token, login
 * parameters and account type, while the base stores an auth code and two flags and gives defaults
 * for avatar, email and authorize type. Two nested holders name the accepted values: AuthType as
 * plain strings and AccountType as fixed instances that carry a name. AccountType.parse turns a
 * name string back into its constant by reflection, and getAccountTypeString and
 * isValidateAccountType both map null to, or screen it out with, the UNKNOW constant.
 */
package com.branelin.sdk.login;

import java.lang.reflect.Field;

import org.json.JSONObject;

/**
 * AccountToken is a type parameter, so each subclass chooses what getAccountToken returns.
 */
public abstract class BaseAdditionAccount<AccountToken> implements SdkLoginInfo {
    /**
     * Plain stored state with no checks: authCode starts as null and both flags start as false
     * until a setter runs.
     */
    private String authCode;
    private boolean forceLink;
    private boolean userVerify;

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public boolean isForceLink() {
        return this.forceLink;
    }

    public void setForceLink(final boolean forceLink) {
        this.forceLink = forceLink;
    }

    public boolean isUserVerify() {
        return userVerify;
    }

    public void setUserVerify(final boolean userVerify) {
        this.userVerify = userVerify;
    }

    public abstract String getNickName();

    /**
     * Returns null by default, as getEmail does; subclasses override these when they have a value,
     * so callers must handle null.
     */
    public String getAvatar() {
        return null;
    }

    @Override
    public abstract String getAccountId();

    public abstract AccountToken getAccountToken();

    @Override
    public abstract JSONObject getLoginParams();

    @Override
    public String getAuthorizeType() {
        // Subclasses that do not override this report "DEVICE_AUTH", the AUTH_TYPE_DEFAULT value.
        return AuthType.AUTH_TYPE_DEFAULT;
    }

    @Override
    public abstract AccountType getAccountType();

    public String getAccountTypeString() {
        // A subclass that returns null still yields a string here: null becomes
        // ACCOUNT_TYPE_UNKNOW, so the result is "UNKNOW" instead of a NullPointerException.
        AccountType accountType = getAccountType();
        if (accountType == null) {
            accountType = AccountType.ACCOUNT_TYPE_UNKNOW;
        }
        return accountType.getName();
    }

    /**
     * 用户的email地址
     */
    public String getEmail() {
        return null;
    }

    /**
     * Some values differ from their constant names, for example VISITOR_AUTH holds "TOURIST_AUTH",
     * so compare against the value and not the field name.
     */
    public static class AuthType {
        public static final String AUTH_TYPE_DEFAULT = "DEVICE_AUTH";
        public static final String ACCOUNT_PASSWORD_AUTH = "ACCOUNT_PASSWD_AUTH";
        public static final String WECHAT_AUTH = "WECHAT_AUTH";
        public static final String FACEBOOK_AUTH = "FACEBOOK_AUTH";
        public static final String MOBILE_AUTH = "MOBILE_AUTH";
        public static final String VISITOR_AUTH = "TOURIST_AUTH";
        public static final String MOBILE_PASSWORD_AUTH = "MOBILE_PASSWORD_AUTH";
        public static final String EMAIL_PASSWORD_AUTH = "EMAIL_PASSWORD_AUTH";
        public static final String EMAIL_CODE_AUTH = "EMAIL_CODE_AUTH";
        public static final String CUSTOM_SVC_AUTH = "CUSTOM_SVC_AUTH";
        public static final String LOGIN_NAME_PASSWD_AUTH = "LOGIN_NAME_PASSWD_AUTH";
        public static final String AUTH_TYPE_PLAY_GAMES_ID_TOKEN = "PLAY_GAMES_ID_TOKEN";
        public static final String AUTH_TYPE_GOOGLE_PLAY_GAMES_AUTH = "GOOGLE_PLAY_GAMES_AUTH";
        public static final String OPPO_NET_AUTH = "OPPO_NET_AUTH";

        public static final String ACCOUNT_HUAWEI_AUTH = "HUAWEI_AUTH";
        public static final String NUTAKU_AUTH = "NUTAKU_AUTH";
        public static final String VIVO_NET_AUTH = "VIVO_NET_AUTH";
        public static final String TAP_TAP_AUTH = "TAP_TAP_AUTH";
        public static final String TWITTER_AUTH = "TWITTER_AUTH";
        public static final String MOBILE_ONE_CLICK_AUTH = "MOBILE_ONE_CLICK_AUTH";
        public static final String QIANGUO_AUTH = "QIANGUO_AUTH";
        public static final String AUTH_TYPE_RELOGIN_TOKEN = "RELOGIN_AUTH";
        public static final String QOOAPP_AUTH = "QOOAPP_AUTH";
        public static final String AUTH_TYPE_PLAY_OAUTH_2 = "OAUTH_2";
    }

    /**
     * The constructor is private, so the constants below are the only instances the shown code
     * creates, which lets isValidateAccountType compare by identity.
     */
    public static class AccountType {
        public static final AccountType ACCOUNT_TYPE_GOOGLE = new AccountType("GOOGLE_PLAY_GAME");
        public static final AccountType ACCOUNT_TYPE_DEVICE = new AccountType("DEVICE");
        public static final AccountType ACCOUNT_TYPE_UNKNOW = new AccountType("UNKNOW");
        public static final AccountType ACCOUNT_TYPE_OPPO_NET = new AccountType("OPPO_NET");
        public static final AccountType ACCOUNT_TYPE_VIVO_NET = new AccountType("VIVO_NET");
        public static final AccountType ACCOUNT_TYPE_WECHAT = new AccountType("WECHAT");
        public static final AccountType ACCOUNT_TYPE_FACEBOOK = new AccountType("FACEBOOK");
        public static final AccountType ACCOUNT_TYPE_TAPTAP = new AccountType("TAP_TAP");
        public static final AccountType ACCOUNT_TYPE_TWITTER = new AccountType("TWITTER");
        public static final AccountType ACCOUNT_TYPE_MOBILE = new AccountType("MOBILE");
        public static final AccountType ACCOUNT_TYPE_EMAIL = new AccountType("EMAIL");
        public static final AccountType ACCOUNT_TYPE_VISITOR = new AccountType("TOURIST");
        public static final AccountType ACCOUNT_TYPE_CUSTOM_SVC = new AccountType("CUSTOM_SVC");
        public static final AccountType ACCOUNT_TYPE_ACCOUNT = new AccountType("ACCOUNT");
        public static final AccountType ACCOUNT_TYPE_HMS = new AccountType("HUAWEI");
        public static final AccountType ACCOUNT_TYPE_QIANGUO = new AccountType("QIANGUO");
        public static final AccountType ACCOUNT_TYPE_QOOAPP = new AccountType("QOOAPP");
        public static final AccountType ACCOUNT_TYPE_MARKET_GROUP = new AccountType("MARKET_GROUP");
        public static final AccountType ACCOUNT_TYPE_NUTAKU = new AccountType("NUTAKU");

        /**
         * This is the string that parse matches, not the field name: ACCOUNT_TYPE_HMS carries
         * "HUAWEI" and ACCOUNT_TYPE_VISITOR carries "TOURIST".
         */
        String name;

        private AccountType(String name) {
            this.name = name;
        }

        public static AccountType parse(String value) {
            // getFields returns only public fields, so the package-private name field is never
            // visited; the type check then keeps only the AccountType constants.
            Field[] fields = AccountType.class.getFields();
            if (fields != null) {
                for (Field field : fields) {
                    try {
                        Class type = field.getType();
                        if (type == AccountType.class) {
                            // Static fields are read with a null receiver; an access failure is
                            // printed and that field is skipped.
                            AccountType temp = (AccountType) field.get(null);
                            // Matching is exact and case-sensitive, and the first hit is returned:
                            // parse("TAP_TAP") gives ACCOUNT_TYPE_TAPTAP, while parse("tap_tap"),
                            // parse("HMS") or parse(null) all fall through to UNKNOW.
                            if (temp != null && temp.getName().equals(value)) {
                                return temp;
                            }
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
            return ACCOUNT_TYPE_UNKNOW;
        }

        public String getName() {
            return name;
        }

        public static boolean isValidateAccountType(AccountType accountType) {
            // Both null and ACCOUNT_TYPE_UNKNOW count as invalid, so an unmatched parse result is
            // rejected here.
            return accountType != null && ACCOUNT_TYPE_UNKNOW != accountType;
        }

        @Override
        public String toString() {
            // Returns the name string, so string concatenation prints values such as "FACEBOOK".
            return getName();
        }
    }


}
