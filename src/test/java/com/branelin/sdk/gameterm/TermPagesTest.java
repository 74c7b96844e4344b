/*
 * The terms pages as a game opens them through TermManager, with the page addresses that came with
 * the online params.
 */
package com.branelin.sdk.gameterm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.branelin.sdk.social.SocialTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TermPagesTest {

    @Test
    public void privacyAndUserPagesOpenInTheWebView() {
        // Opening the page starts an activity at once, so the next started intent can be read
        // without idling.
        TermManager.getInstance().showPrivacyPolicyWebView(SocialTestSupport.game());
        Intent privacy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The page address travels to the web activity in the intent's "uri" extra.
        assertEquals("http://127.0.0.1:18080/terms/privacy", privacy.getStringExtra("uri"));

        // getNextStartedActivity removed the privacy intent, so the next one read is the user
        // page's.
        TermManager.getInstance().showUserPolicyWebView(SocialTestSupport.game());
        Intent user = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://127.0.0.1:18080/terms/user", user.getStringExtra("uri"));
    }
}
