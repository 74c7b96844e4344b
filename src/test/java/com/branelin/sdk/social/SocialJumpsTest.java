/*
 * Jumps out of the game as a game calls them through BranelinSDKCore and DouYinManager: the QQ
 * group and WhatsApp links and the Douyin page that come with the online params, the Douyin user
 * page through the Douyin open host (the stand-in server), and the store's rating page.
 */
package com.branelin.sdk.social;

import static com.branelin.sdk.social.SocialTestSupport.game;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.branelin.core.BranelinSDKCore;
import com.branelin.sdk.social.douyin.DouYinManager;
import com.valderia.core.utils.activity.MyWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SocialJumpsTest {

    /**
     * getNextStartedActivity removes the intent it returns from the shadow application's queue, so
     * each call takes the next launched activity in order.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void qqGroupAndWhatsAppJumpsOpenTheConfiguredLinks() {
        Activity game = game();
        SocialTestSupport.CoreOutcome qq = new SocialTestSupport.CoreOutcome();
        // The callback is awaited first, so the intent read next has already been started.
        BranelinSDKCore.getInstance().jumpSocialApp(SocialManager.JumpType.QQ, game, qq);
        assertNull(qq.await().error);
        // Only the scheme and path prefix are checked, because the QQ link carries further
        // parameters after them.
        assertTrue(started().getDataString().startsWith("mqqapi://card/show_pslcard"));

        SocialTestSupport.CoreOutcome whatsApp = new SocialTestSupport.CoreOutcome();
        BranelinSDKCore.getInstance().jumpSocialApp(SocialManager.JumpType.whatsApp, game, whatsApp);
        assertNull(whatsApp.await().error);
        Intent intent = started();
        // The WhatsApp intent is tied to the com.whatsapp package and carries the configured group
        // link as its data.
        assertEquals("com.whatsapp", intent.getPackage());
        assertEquals("https://chat.whatsapp.com/ExampleGameGroup", intent.getDataString());
    }

    @Test
    public void douyinJumpShowsTheConfiguredPageInTheWebView() {
        SocialTestSupport.CoreOutcome out = new SocialTestSupport.CoreOutcome();
        BranelinSDKCore.getInstance().jumpSocialApp(SocialManager.JumpType.DOUYIN, game(), out);
        assertNull(out.await().error);
        Intent intent = started();
        // The Douyin jump opens the in-app MyWebViewActivity and passes the page through its "uri"
        // extra, not as intent data.
        assertEquals(MyWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/social/douyin", intent.getStringExtra("uri"));
    }

    @Test
    public void douyinUserPageOpensTheSchemaTheOpenHostGives() {
        SocialTestSupport.CoreOutcome out = new SocialTestSupport.CoreOutcome();
        // DouYinManager is called directly here instead of through BranelinSDKCore, using the same
        // callback type.
        DouYinManager.jumpPreSonalHome(game(), out);
        assertNull(out.await().error);
        // The user-page schema string comes from the open host's answer and is launched unchanged
        // as the intent data.
        assertEquals("snssdk1128://user/profile/official", started().getDataString());
    }

    @Test
    public void ratingOpensTheGamesStorePage() {
        // openRating reports true when it started the store intent, whose data names the game's
        // package id.
        assertTrue(BranelinSDKCore.getInstance().openRating(game()));
        assertEquals("market://details?id=com.example.game", started().getDataString());
    }
}
