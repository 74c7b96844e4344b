/*
 * Cloud files as a game saves and reads them through BranelinSDKCore: kept per account and name on
 * the SDK server.
 */
package com.branelin.sdk.cloud;

import static org.junit.Assert.assertEquals;

import com.branelin.authcore.AccountTestSupport;
import com.branelin.core.BranelinSDKCore;
import com.branelin.sdk.social.SocialTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The cloud-file calls run on the Robolectric application, with login and server traffic provided
 * by the shared test support.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudFileTest {

    @Test
    public void aSavedFileComesBackForThatAccountOnly() throws Exception {
        SocialTestSupport.login();
        AccountTestSupport.Outcome<String> saved = new AccountTestSupport.Outcome<>();
        // Saves "gold=120" under the name slot1 with version 7; the result string is JSON that
        // echoes the version.
        BranelinSDKCore.getInstance().saveCloudFile("slot1", 7, "gold=120", saved);
        assertEquals(7, new JSONObject(saved.get()).getInt("fileVersion"));

        AccountTestSupport.Outcome<String> read = new AccountTestSupport.Outcome<>();
        BranelinSDKCore.getInstance().getCloudFile("slot1", read);
        // Reading slot1 back returns the saved contents in fileData.
        assertEquals("gold=120", new JSONObject(read.get()).getString("fileData"));

        // A second login makes another account current, and the read that follows must fail for
        // it.
        SocialTestSupport.login();
        AccountTestSupport.Outcome<String> other = new AccountTestSupport.Outcome<>();
        BranelinSDKCore.getInstance().getCloudFile("slot1", other);
        // Waits with done() instead of get(), because get() throws on the error this read is
        // expected to give.
        SocialTestSupport.idleUntil(other::done);
        // These are the client and domain codes that the test pins for reading a name that this
        // account never saved.
        assertEquals(100008, other.error.getClientCode());
        assertEquals(2404, other.error.getDomainCode());
    }
}
