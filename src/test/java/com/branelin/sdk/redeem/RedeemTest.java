/*
 * Redeem codes as a game redeems them through BranelinSDKCore: the server checks the code against
 * the codes it holds (once per account) and answers the reward AES-encrypted; the SDK hands the
 * game the decrypted reward.
 */
package com.branelin.sdk.redeem;

import static org.junit.Assert.assertEquals;

import com.branelin.core.BranelinSDKCore;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.social.SocialTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import stubserver.StubServer;

/**
 * Both tests log in through SocialTestSupport and redeem through BranelinSDKCore, so the answers
 * come from StubServer's redeem route unless a test replaces it.
 */
@RunWith(RobolectricTestRunner.class)
public class RedeemTest {

    /**
     * Exactly one of data and error is set by the SDK callback. Both are volatile because the test
     * thread polls them in await.
     */
    private static final class Result implements RedeemManager.RedeemListener {
        volatile String data;
        volatile BranelinSDKError error;

        @Override
        public void onSuccessful(String d) {
            data = d;
        }

        @Override
        public void onFailed(BranelinSDKError e) {
            error = e;
        }

        Result await() {
            // Waits for either callback. The return value of idleUntil is not checked, so a
            // missing callback shows up later as a null field.
            SocialTestSupport.idleUntil(() -> data != null || error != null);
            return this;
        }
    }

    private static Result redeem(String code) {
        Result r = new Result();
        BranelinSDKCore.getInstance().getRedeemData(code, r);
        return r.await();
    }

    @Test
    public void aValidCodeGivesItsRewardOnceAndAnUnknownCodeIsRefused() {
        SocialTestSupport.login();
        assertEquals("{\"code\":\"GOLDPACK\",\"items\":[{\"id\":\"gold\",\"count\":5000},{\"id\":\"ticket\",\"count\":2}]}",
                redeem("GOLDPACK").data);
        // The same code in lower case, on the account that has already redeemed it, is refused
        // with a different domain code from the unknown code on the next line.
        assertEquals(3202, redeem("goldpack").error.getDomainCode());
        assertEquals(3201, redeem("NOPE").error.getDomainCode());
    }

    @Test
    public void theServersAnswerIsDecryptedWithTheSdksKeyAndAnotherKeysAnswerIsPassedOn() throws Exception {
        SocialTestSupport.login();
        String reward = "{\"items\":[{\"id\":\"skin\",\"count\":1}]}";
        String other = encrypt("ANOTHER_KEY_16BY", reward);
        // The try ensures the route below is replaced only for the length of this test.
        try {
            // Temporarily replaces the redeem route. SKIN1 answers with the reward encrypted under
            // the SDK's key, and any other code answers with the text encrypted under a different
            // key.
            StubServer.start().route("api/request?method=redeem", req -> StubServer.ok(new JSONObject()
                    .put("data", "SKIN1".equals(req.json().optString("code")) ? encrypt("YOUR_AES_KEY_16B", reward) : other)));
            // With the SDK's key, the SDK decrypts and the game receives the plain reward JSON.
            assertEquals(reward, redeem("SKIN1").data);
            // When decryption with the SDK's key does not apply, the SDK hands on the Base64 text
            // it received unchanged.
            assertEquals(other, redeem("SKIN2").data);
        } finally {
            // Back to the stand-in server's own redeem route.
            Method register = Class.forName("stubserver.SocialRoutes").getDeclaredMethod("register", StubServer.class);
            // The register method is looked up as declared, so it may be non-public; it is static
            // and is invoked with a null target.
            register.setAccessible(true);
            register.invoke(null, StubServer.start());
        }
    }

    /** AES/ECB/PKCS5 and Base64, as the SDK's server encrypts its redeem answers. */
    private static String encrypt(String key, String text) throws Exception {
        // ECB uses no IV, so the same key and text always give the same ciphertext, and the answer
        // needs nothing but the key to decrypt.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // Both keys are 16 characters, which is 16 UTF-8 bytes, so the cipher is AES-128.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return java.util.Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }
}
