/*
 * The rules the share jobs rest on: how an entrance configuration is read, the per-platform checks
 * (entrance configured, app key present) and the WeChat mini-program outcome decided on the
 * player's return (time away, the entrance's failure strategy).
 */
package com.branelin.sdk.social;

import static com.branelin.sdk.social.SocialTestSupport.game;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.util.Base64;

import com.branelin.authcore.AccountTestSupport;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.info.BranelinSDKBaseShareData;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.core.info.BranelinSDKInviteShareActivityBean;
import com.branelin.core.info.BranelinSDKQQShareData;
import com.branelin.core.info.BranelinSDKWeChatShareData;
import com.branelin.sdk.social.share.AppShareV2Bean;
import com.branelin.sdk.social.share.ShareMessageObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ShareRulesTest {

    @Test
    public void entranceConfigFallsBackToTwoSecondsAndOnlyOneEnablesTheFailureStrategy() throws Exception {
        // The threshold is the non-numeric string "two" and failureEnable is the word "true"
        // rather than "1", so the first bean exercises the fallback path for both fields.
        JSONObject json = new JSONObject("{\"entrance\":\"e1\",\"failureEnable\":\"true\",\"threshold\":{\"android\":\"two\"},"
                + "\"successTemplates\":[{\"template\":\"ok\"}],\"failureTemplates\":[{\"template\":\"no\"}],"
                + "\"mediaList\":[{\"mid\":\"a\",\"imageUrl\":\"http://x/a.png\"},{\"mid\":\"b\",\"imageUrl\":\"http://x/b.png\"}]}");
        // The bean is built straight from the JSON object, with no server or SDK start, so this
        // test only needs the constructor's parsing rules.
        AppShareV2Bean bean = new AppShareV2Bean(json);
        // A threshold that does not parse as a number gives 2.
        assertEquals(2, bean.getThreshold());
        // The string "true" leaves the failure strategy off; only "1" turns it on, as the second
        // half shows.
        assertFalse(bean.isFailureEnable());
        // Media entries keep their JSON order, and each entry's "mid" becomes the download key, so
        // index 1 is the "b" entry.
        assertEquals("b", bean.getImageDownloadBeans().get(1).getKey());
        // The success template comes from the template field of the successTemplates array.
        assertEquals("ok", bean.getSuccessTemplate());

        // The same JSONObject is changed in place; put replaces both keys, and the other fields
        // stay as they were for the second bean.
        json.put("failureEnable", "1").put("threshold", new JSONObject().put("android", "5"));
        bean = new AppShareV2Bean(json);
        assertTrue(bean.isFailureEnable());
        // A numeric string under "android" is used as given, so "5" gives 5.
        assertEquals(5, bean.getThreshold());
    }

    @Test
    public void anEntranceTheServerDidNotConfigureIsRefused() {
        // The entrance name is looked up in the share configuration; "nowhere" is expected to have
        // no match.
        ShareMessageObject message = new ShareMessageObject();
        message.setEntrance("nowhere");
        SocialTestSupport.CoreOutcome weibo = new SocialTestSupport.CoreOutcome();
        BranelinSDKCore.getInstance().openShareWeibo(game(), weibo, message);
        // With the core callback, the code is read through the error's domain code. An
        // unconfigured entrance gives 105004.
        assertEquals(105004, weibo.await().error.getDomainCode());

        // The same message object is reused, so Facebook is refused for the same entrance. Here
        // the domain message text is checked instead of the code.
        SocialTestSupport.CoreOutcome facebook = new SocialTestSupport.CoreOutcome();
        BranelinSDKCore.getInstance().openShareFacebook(game(), message, facebook);
        assertEquals("参数入口未在zcc上配置", facebook.await().error.getDomainMessage());
    }

    @Test
    public void aPlatformWithoutItsAppKeyEndsInTheErrorCallback() throws Exception {
        // withoutConfigKey restores the removed key in a finally block, so each block below
        // removes only its own key and later tests see the full config.
        SocialTestSupport.withoutConfigKey("qq_appid", () -> {
            AccountTestSupport.Outcome<String> qq = new AccountTestSupport.Outcome<>();
            // QQ reports through AccountTestSupport.Outcome, which has no await, so the main
            // looper is drained at the next step before its error is read.
            BranelinSDKCore.getInstance().openShareToQQ(game(), "main", new BranelinSDKQQShareData(
                    BranelinSDKInviteShareActivityBean.ActivityType.share, "t", "d", "", BranelinSDKBaseShareData.MediaType.Image,
                    BranelinSDKBaseShareData.ShareScene.QZone, new ArrayList<String>()), qq);
            SocialTestSupport.idle();
            // For QQ, a missing app id shows up as client code 105002.
            assertEquals(105002, qq.error.getClientCode());
        });
        SocialTestSupport.withoutConfigKey("wb_appkey", () -> {
            ShareMessageObject message = new ShareMessageObject();
            message.setEntrance("main");
            SocialTestSupport.CoreOutcome weibo = new SocialTestSupport.CoreOutcome();
            BranelinSDKCore.getInstance().openShareWeibo(game(), weibo, message);
            // Weibo and Xiaohongshu below both report a missing key with the same domain message.
            assertEquals("appkey为空，请检查依赖配置", weibo.await().error.getDomainMessage());
        });
        SocialTestSupport.withoutConfigKey("xhs_appkey", () -> {
            ShareMessageObject message = new ShareMessageObject();
            message.setEntrance("main");
            SocialTestSupport.CoreOutcome xhs = new SocialTestSupport.CoreOutcome();
            BranelinSDKCore.getInstance().openShareXHS(game(), message, xhs);
            assertEquals("appkey为空，请检查依赖配置", xhs.await().error.getDomainMessage());
        });
    }

    @Test
    public void miniProgramWithFailureStrategyFailsFirstThenNeedsTheThresholdThenFailsAfterASuccess() {
        // Entrance "invite": failure strategy on, threshold 3 s.
        assertEquals("105003", miniProgramShare("invite", 3200));
        // The same 3200 ms away, which exceeds the 3 s threshold, now succeeds because it is the
        // second attempt at this entrance.
        assertEquals("success", miniProgramShare("invite", 3200));
        // After a success, the next share at the entrance fails again even with the same time
        // away.
        assertEquals("105003", miniProgramShare("invite", 3200));
    }

    @Test
    public void miniProgramWithoutFailureStrategyFailsOnAQuickReturn() {
        // Entrance "main": no failure strategy, so the default 4 s away are needed.
        assertEquals("105003", miniProgramShare("main", 10));
    }

    /** Shares a mini program at the entrance, stays away for the time, and gives "success" or the error code. */
    private static String miniProgramShare(String entrance, long away) {
        // A 20×20 bitmap is compressed to PNG and then Base64-encoded with NO_WRAP, giving a
        // single-line thumbnail string for the share data.
        Bitmap thumb = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.PNG, 100, png);
        AccountTestSupport.Outcome<String> out = new AccountTestSupport.Outcome<>();
        // The share uses the invite activity type, MiniProgram media and the Session scene; only
        // the entrance varies between calls.
        BranelinSDKCore.getInstance().openShareToWeChat(game(), entrance, new BranelinSDKWeChatShareData(
                BranelinSDKInviteShareActivityBean.ActivityType.invite, "Join me", "", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP),
                BranelinSDKBaseShareData.MediaType.MiniProgram,
                new BranelinSDKWeChatShareData.MiniProgramObject("http://127.0.0.1:18080/", "gh_example", ""),
                BranelinSDKBaseShareData.ShareScene.Session), out);
        // The outcome is decided only after the activity comes back, so the callback is awaited
        // after this step rather than before.
        SocialTestSupport.awayAndBack(away);
        // The boolean from idleUntil is ignored; a missing callback is caught by the assertNotNull
        // that follows.
        SocialTestSupport.idleUntil(out::done);
        BranelinSDKError error = out.error;
        // Whichever of the error or the result is set is checked, so the message "no callback"
        // appears only when both are null.
        assertNotNull("no callback", error != null ? error : out.result);
        // An error becomes its client code as a string (105003 gives "105003"); otherwise the
        // result text, such as "success", is returned.
        return error != null ? String.valueOf(error.getClientCode()) : out.result;
    }
}
