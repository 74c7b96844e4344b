/*
 * Login through each family of third-party channel as a game does it, through
 * BranelinSDKLoginManager: the channel's stand-in signs the user in, the SDK logs in with the
 * stand-in server, and the access token then lists the channel account. Facebook answers its
 * callback, Google a sign-in screen started for a result, WeChat through the game's entry
 * activity, OPPO with a token and ssoid, Nutaku after its game handshake; a QianGuo login the user
 * backs out of ends in the cancel error.
 */
package com.branelin.sdk.login;

import static com.branelin.sdk.login.LoginTestSupport.game;
import static com.branelin.sdk.login.LoginTestSupport.idleAnsweringSignIn;
import static com.branelin.sdk.login.LoginTestSupport.idleUntil;
import static com.branelin.sdk.login.LoginTestSupport.linkedId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.authcore.info.LoginRequest;
import com.branelin.authcore.info.LoginWithFacebookRequest;
import com.branelin.authcore.info.LoginWithGooglePlayGameRequest;
import com.branelin.authcore.info.LoginWithWeChatRequest;
import com.facebook.AccessToken;
import com.nutaku.sdk.NutakuCurrentUser;
import com.yayawan.main.YaYaWan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test logs in with createAccount set, then uses linkedId to read the id that the current
 * access token lists for the channel type named in the call.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    /**
     * Sets createAccount on any request type and returns the same object, so the request can be
     * built inside the login call. The type parameter keeps the concrete request type that each
     * login method expects.
     */
    private static <T extends LoginRequest> T create(T request) {
        request.setCreateAccount(true);
        return request;
    }

    @Test
    public void facebookLoginListsTheFacebookUser() {
        Activity game = game();
        LoginTestSupport.Outcome<BranelinSDKLoginResult> out = new LoginTestSupport.Outcome<>();
        BranelinSDKLoginManager.getInstance().loginWithFacebook(game, create(new LoginWithFacebookRequest()), out);
        idleUntil(out::done);
        assertNull(String.valueOf(out.error), out.error);
        // The listed FACEBOOK id must equal the user id held by the Facebook SDK's current access
        // token, which shows that the signed-in user was sent and not some other id.
        assertEquals(AccessToken.getCurrentAccessToken().getUserId(), linkedId("FACEBOOK"));
    }

    @Test
    public void googleLoginGoesThroughTheSignInScreen() {
        Activity game = game();
        LoginTestSupport.Outcome<BranelinSDKLoginResult> out = new LoginTestSupport.Outcome<>();
        BranelinSDKLoginManager.getInstance().loginWithGooglePlayGame(game, create(new LoginWithGooglePlayGameRequest()), out);
        // Google login opens a sign-in screen started for a result, and this helper answers that
        // screen while idling.
        idleAnsweringSignIn(out::done);
        assertNull(String.valueOf(out.error), out.error);
        // Only presence is checked, because the test has no Google user id to compare against.
        assertNotNull(linkedId("GOOGLE_PLAY_GAME"));
    }

    @Test
    public void weChatLoginIsAnsweredThroughTheEntryActivity() {
        Activity game = game();
        LoginTestSupport.Outcome<BranelinSDKLoginResult> out = new LoginTestSupport.Outcome<>();
        BranelinSDKLoginManager.getInstance().loginWithWeChat(game, create(new LoginWithWeChatRequest()), out);
        // The WeChat answer comes through the game's entry activity while the looper idles, so
        // plain idleUntil is enough.
        idleUntil(out::done);
        assertNull(String.valueOf(out.error), out.error);
        assertNotNull(linkedId("WECHAT"));
    }

    @Test
    public void oppoLoginSendsTokenAndSsoid() {
        Activity game = game();
        LoginTestSupport.Outcome<BranelinSDKLoginResult> out = new LoginTestSupport.Outcome<>();
        BranelinSDKLoginManager.getInstance().loginWithOppo(game, create(new LoginRequest()), out);
        idleUntil(out::done);
        assertNull(String.valueOf(out.error), out.error);
        // The expected OPPO id is the absolute hash of the package name written as decimal text;
        // for a hash of -4821, for example, it would be "4821".
        assertEquals(String.valueOf(Math.abs(game.getPackageName().hashCode())), linkedId("OPPO_NET"));
    }

    @Test
    public void nutakuLoginFollowsTheGameHandshake() {
        Activity game = game();
        LoginTestSupport.Outcome<BranelinSDKLoginResult> out = new LoginTestSupport.Outcome<>();
        BranelinSDKLoginManager.getInstance().loginWithNutaku(game, create(new LoginRequest()), out);
        idleUntil(out::done);
        assertNull(String.valueOf(out.error), out.error);
        // String.valueOf turns the Nutaku user id into text, so that assertEquals compares text
        // with the text that linkedId returns.
        assertEquals(String.valueOf(NutakuCurrentUser.getUserId()), linkedId("NUTAKU"));
    }

    @Test
    public void qianGuoLoginTheUserBacksOutOfEndsInTheCancelError() {
        Activity game = game();
        LoginTestSupport.Outcome<BranelinSDKLoginResult> out = new LoginTestSupport.Outcome<>();
        // The flag makes the QianGuo login end as backed out. It is cleared in finally so that it
        // does not carry into later tests.
        YaYaWan.cancel = true;
        try {
            BranelinSDKLoginManager.getInstance().loginWithQianGuo(game, create(new LoginRequest()), out);
            idleUntil(out::done);
        } finally {
            YaYaWan.cancel = false;
        }
        assertNotNull(out.error);
        // The cancel is checked as a client code, 100001, and not as a domain code.
        assertEquals(100001, out.error.getClientCode());
    }
}
