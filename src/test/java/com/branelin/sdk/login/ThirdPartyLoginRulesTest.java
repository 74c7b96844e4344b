/*
 * The rules the third-party logins rest on: the automatic login picks the channel from the
 * distributor (a VIVO build links vivo), TapTap is offered only on a CN build, the Google-first
 * automatic login falls back to the distributor's choice when the user backs out of Google, and a
 * channel account linked to one game account cannot be linked to another.
 */
package com.branelin.sdk.login;

import static com.branelin.sdk.login.LoginTestSupport.game;
import static com.branelin.sdk.login.LoginTestSupport.idleAnsweringSignIn;
import static com.branelin.sdk.login.LoginTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.authcore.info.LinkResult;
import com.branelin.authcore.info.LoginWithFacebookRequest;
import com.branelin.authcore.info.LoginWithTapTapRequest;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test builds its game activity with LoginTestSupport.game() and waits on a
 * LoginTestSupport.Outcome that the login manager fills as its callback. Static state that a test
 * changes is put back in a finally block, because Robolectric keeps static state between the tests
 * of one run.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginRulesTest {

    @Test
    public void aVivoBuildLogsInAndLinksVivo() throws Exception {
        Activity game = game();
        // setConfig hands back the distributor value it replaces, and the finally block puts it
        // back so that later tests do not run as a VIVO build.
        String old = LoginTestSupport.setConfig("distributor", "VIVO");
        try {
            // The vivo stand-in's user for this app.
            String vivoUser = "vivo" + Math.abs(game.getPackageName().hashCode());
            LoginTestSupport.Outcome<BranelinSDKLoginResult> out = new LoginTestSupport.Outcome<>();
            BranelinSDKLoginManager.getInstance().autoLoginAndLink(game, null, out);
            // The answer may be the device fallback; the vivo link follows it.
            idleUntil(() -> out.error != null || out.done() && LoginTestSupport.hasLinked(vivoUser));
            // The error itself serves as the failure message; String.valueOf turns a null error
            // into "null" instead of throwing.
            assertNull(String.valueOf(out.error), out.error);
            // The link is checked again after the wait, since the wait's own result is not used.
            assertTrue(LoginTestSupport.hasLinked(vivoUser));
        } finally {
            LoginTestSupport.setConfig("distributor", old);
        }
    }

    @Test
    public void tapTapIsRefusedOutsideACnBuild() {
        Activity game = game();
        // No distributor is set in this test, so it relies on the default configuration not being
        // a CN build.
        LoginTestSupport.Outcome<BranelinSDKLoginResult> out = new LoginTestSupport.Outcome<>();
        LoginWithTapTapRequest request = new LoginWithTapTapRequest();
        request.setCreateAccount(true);
        BranelinSDKLoginManager.getInstance().loginWithTaptap(game, request, out);
        idleUntil(out::done);
        assertNotNull(out.error);
        // The refusal arrives through the failure callback with domain code 100002.
        assertEquals(100002, out.error.getDomainCode());
    }

    @Test
    public void googleFirstLoginFallsBackWhenTheUserBacksOutOfGoogle() {
        Activity game = game();
        LoginTestSupport.Outcome<BranelinSDKLoginResult> out = new LoginTestSupport.Outcome<>();
        // The cancel flag makes the Google sign-in answer as if the user backed out. It is cleared
        // in finally so that later Google tests sign in normally.
        GoogleSignIn.cancel = true;
        try {
            BranelinSDKLoginManager.getInstance().autoLoginAndLinkWithGooglePlayPriority(game, out);
            // idleAnsweringSignIn is used here rather than idleUntil because this path opens a
            // Google sign-in screen that has to be answered.
            idleAnsweringSignIn(out::done);
        } finally {
            GoogleSignIn.cancel = false;
        }
        assertNull(String.valueOf(out.error), out.error);
        // A success carrying a DEVICE account token shows that the fallback login ran and that the
        // game was not handed the cancel.
        assertEquals("DEVICE", out.result.getAccessToken().getAccount_type());
    }

    @Test
    public void aFacebookUserLinkedElsewhereCannotBeLinked() {
        Activity game = game();
        LoginTestSupport.Outcome<BranelinSDKLoginResult> facebook = new LoginTestSupport.Outcome<>();
        LoginWithFacebookRequest request = new LoginWithFacebookRequest();
        request.setCreateAccount(true);
        // This first login creates a game account that holds the Facebook user.
        BranelinSDKLoginManager.getInstance().loginWithFacebook(game, request, facebook);
        idleUntil(facebook::done);
        LoginTestSupport.Outcome<BranelinSDKLoginResult> other = new LoginTestSupport.Outcome<>();
        // A second, different game account becomes current. It must succeed, or the link below
        // would target the same account and prove nothing.
        BranelinSDKLoginManager.getInstance().loginWithCustomSVC(game, other);
        idleUntil(other::done);
        assertNull(String.valueOf(other.error), other.error);

        LoginTestSupport.Outcome<LinkResult> link = new LoginTestSupport.Outcome<>();
        // Linking Facebook from the second account reuses the same Facebook user, so the link must
        // be refused with domain code 3002.
        BranelinSDKLoginManager.getInstance().linkFacebook(game, link);
        idleUntil(link::done);
        assertNotNull(link.error);
        assertEquals(3002, link.error.getDomainCode());
    }
}
