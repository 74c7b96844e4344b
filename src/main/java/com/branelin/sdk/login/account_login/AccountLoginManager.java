/*
 * The account-and-password channel: init keeps the account name, password, email, the register
 * flag and whether the account is a custom one, and login / silentLogin hand back an
 * AccountLoginAccount made from them. Logout only logs an event.
 */
package com.branelin.sdk.login.account_login;

import android.app.Activity;

import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.sdk.login.BaseAdditionLoginManager;

import java.util.HashMap;

public class AccountLoginManager extends BaseAdditionLoginManager<AccountLoginAccount> {
    /**
     * Created eagerly and never replaced; init writes into this object, so until init runs its
     * strings stay null and its flags false.
     */
    private static final AccountLoginManager manager = new AccountLoginManager();

    private String account;
    private String password;
    private String email;
    private boolean register;
    private boolean customAccount;

    private AccountLoginManager() {
    }

    public static AccountLoginManager getInstance() {
        return manager;
    }

    /**
     * Needs to run before login or silentLogin; each call overwrites all five fields, and accounts
     * built afterwards carry only the newest values.
     */
    public static void init(String account, String password, String email, boolean register, boolean customAccount) {
        manager.account = account;
        manager.password = password;
        manager.email = email;
        manager.register = register;
        manager.customAccount = customAccount;
    }

    @Override
    public void login(Activity activity, AdditionLoginListener<AccountLoginAccount> listener) {
        // The event is logged before the listener check, so it is recorded even with a null
        // listener; this channel never fails or cancels.
        logLogin(false);
        if (listener != null)
            listener.onSucceed(new AccountLoginAccount(account, password, email, register, customAccount));
    }

    @Override
    public void silentLogin(Activity activity, AdditionLoginListener<AccountLoginAccount> listener) {
        // Same path as login; only the isSilently value in the logged event differs, true here.
        logLogin(true);
        if (listener != null)
            listener.onSucceed(new AccountLoginAccount(account, password, email, register, customAccount));
    }

    @Override
    public void logout(Activity activity, AdditionLogoutListener listener) {
        // The fields set by init are not cleared, so a later login hands back the same
        // credentials.
        BranelinSDKEvents.logSDKInfo("SDK_AccountLogout", new BranelinSDKModuleInfo("sdk", "login"));
        if (listener != null)
            listener.onSucceed();
    }

    private void logLogin(final boolean silently) {
        BranelinSDKEvents.logSDKInfo("SDK_AccountLogin", new HashMap<String, Object>() {
            {
                // Held in an anonymous HashMap subclass with one entry; silently must be final to
                // be read inside it.
                put("isSilently", silently);
            }
        }, new BranelinSDKModuleInfo("sdk", "login"));
    }
}
