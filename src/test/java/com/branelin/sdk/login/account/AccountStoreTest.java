/*
 * The account history store: a saved account is written AES-encrypted (no account data readable
 * in the file) and comes back whole when the store is loaded again, as after a restart.
 */
package com.branelin.sdk.login.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {

    @Test
    public void savedAccountIsEncryptedAndReloads() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A store loaded by an earlier test points at that test's files directory.
        CommonAccountManager.instance = null;
        // The session token value works as a marker: the test later searches the raw file for it
        // and for the account id.
        String json = "{\"game_account_id\":\"70000042\",\"session_token\":\"st_secret\",\"new_account\":false,"
                + "\"relogin\":{\"account_type\":\"DEVICE\",\"account_id\":\"dev-1\",\"token\":\"rl_1\",\"expire_at\":99},"
                + "\"link_accounts\":[{\"type\":\"DEVICE\",\"id\":\"dev-1\"}]}";
        // The file is read right after this call without idling, so the write has to finish inside
        // setCurrentAccount.
        CommonAccountManager.getInstance(context).setCurrentAccount(CommonAccount.parseLoginServiceInfo(json), true);

        // The store file in the app's files directory is read as UTF-8 text. Finding neither value
        // in it shows that the account is not written as plain text.
        String stored = new String(Files.readAllBytes(new File(context.getFilesDir(), ".a.pt").toPath()), "UTF-8");
        assertFalse(stored.contains("70000042"));
        assertFalse(stored.contains("st_secret"));

        // Dropping the singleton makes getInstance build a new manager that has to read the file,
        // as after a restart, instead of returning the account it holds in memory.
        CommonAccountManager.instance = null;
        CommonAccount reloaded = CommonAccountManager.getInstance(context).getLastAccount();
        assertNotNull(reloaded);
        assertEquals("70000042", reloaded.getGameAccountId());
        assertEquals("st_secret", reloaded.getSessionToken());
        // The nested relogin object and the first link account have to come back too, not just the
        // top-level fields.
        assertEquals("rl_1", reloaded.getReloginInfo().getToken());
        assertEquals("dev-1", reloaded.getLinkAccountInfos().get(0).getId());
    }

    @Test
    public void anAccountWithNoLinkedAccountsReloadsWithItsLoginTime() {
        Context context = RuntimeEnvironment.getApplication();
        CommonAccountManager.instance = null;
        // Edge case: the link_accounts array is empty and there is no new_account field.
        String json = "{\"game_account_id\":\"70000043\",\"session_token\":\"st_2\","
                + "\"relogin\":{\"account_type\":\"DEVICE\",\"account_id\":\"dev-2\",\"token\":\"rl_2\",\"expire_at\":99},"
                + "\"link_accounts\":[]}";
        CommonAccount account = CommonAccount.parseLoginServiceInfo(json);
        CommonAccountManager.getInstance(context).setCurrentAccount(account, true);

        CommonAccountManager.instance = null;
        CommonAccount reloaded = CommonAccountManager.getInstance(context).getLastAccount();
        assertNotNull(reloaded);
        assertEquals("70000043", reloaded.getGameAccountId());
        // Whatever login time the account had before saving must survive the round trip exactly.
        assertEquals(account.getLastLoginTime(), reloaded.getLastLoginTime());
    }
}
