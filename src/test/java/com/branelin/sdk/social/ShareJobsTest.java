/*
 * Sharing as a game does it, through BranelinSDKCore, with the entrance configuration that came
 * with the online params: the platform's stand-in receives the request built from the game's input
 * and the callback reports the outcome.
 */
package com.branelin.sdk.social;

import static com.branelin.sdk.social.SocialTestSupport.game;
import static com.branelin.sdk.social.SocialTestSupport.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.branelin.authcore.AccountTestSupport;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.info.BranelinSDKBaseShareData;
import com.branelin.core.info.BranelinSDKInviteShareActivityBean;
import com.branelin.core.info.BranelinSDKQQShareData;
import com.branelin.core.info.BranelinSDKWeChatShareData;
import com.branelin.sdk.social.share.ShareMessageObject;
import com.facebook.share.widget.ShareDialog;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.xingin.xhssharesdk.core.XhsShareSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Each platform's SDK class here keeps a static record of what was shared. Each test notes the
 * record's size first and reads the entry at that index, so records from earlier tests are
 * skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    private static ShareMessageObject message(String entrance, File picture) {
        ShareMessageObject message = new ShareMessageObject();
        message.setEntrance(entrance);
        // With no picture, the image list stays unset and only the entrance goes along. A picture
        // is wrapped in a mutable one-element list.
        if (picture != null) {
            message.setImageUrlList(new ArrayList<>(Collections.singletonList(picture.getAbsolutePath())));
        }
        return message;
    }

    @Test
    public void weChatImageShareSucceedsWhenThePlayerComesBack() throws Exception {
        Activity game = game();
        BranelinSDKWeChatShareData.ImageObject image = new BranelinSDKWeChatShareData.ImageObject();
        image.setImagePath(picture("wechat").getAbsolutePath());
        // Index of the request this test is about to add to the static record of WeChat requests.
        int sent = WXAPIFactory.sentRequests.size();
        AccountTestSupport.Outcome<String> out = new AccountTestSupport.Outcome<>();
        // The entrance "main" selects the entrance configuration from the online params. The data
        // asks for an image on the Timeline scene.
        BranelinSDKCore.getInstance().openShareToWeChat(game, "main", new BranelinSDKWeChatShareData(
                BranelinSDKInviteShareActivityBean.ActivityType.share, "Best run", "", "",
                BranelinSDKBaseShareData.MediaType.Image, image, BranelinSDKBaseShareData.ShareScene.Timeline), out);

        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(sent);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        // The SDK shares the image through the app's share provider as a content URI, not as the
        // raw file path.
        assertTrue(((WXImageObject) req.message.mediaObject).imagePath.startsWith("content://com.example.game.AppShareProvider/"));
        // The outcome stays pending until the game leaves for the other app and comes back. Only
        // then is success reported.
        SocialTestSupport.awayAndBack(10);
        assertEquals("success", out.get());
    }

    @Test
    public void qqChatShareSendsTheImageAndSucceedsOnReturn() throws Exception {
        Activity game = game();
        int sent = Tencent.sharedRequests.size();
        AccountTestSupport.Outcome<String> out = new AccountTestSupport.Outcome<>();
        BranelinSDKCore.getInstance().openShareToQQ(game, "main", new BranelinSDKQQShareData(
                BranelinSDKInviteShareActivityBean.ActivityType.share, "Best run", "Come and play", "",
                BranelinSDKBaseShareData.MediaType.Image, BranelinSDKBaseShareData.ShareScene.Session,
                new ArrayList<>(Collections.singletonList(picture("qq").getAbsolutePath()))), out);

        String shared = Tencent.sharedRequests.get(sent);
        // The whole request string is the assertion message, so a failure shows what was sent. The
        // check covers the app id prefix and the req_type and imageLocalUrl fields.
        assertTrue(shared, shared.startsWith("qq appId=1100000001") && shared.contains("req_type=5") && shared.contains("imageLocalUrl="));
        SocialTestSupport.awayAndBack(10);
        assertEquals("success", out.get());
    }

    @Test
    public void weiboShareTakesTheEntranceTextAndAnswersThroughTheActivityResult() throws Exception {
        int sent = WBAPIFactory.sharedMessages.size();
        SocialTestSupport.CoreOutcome out = new SocialTestSupport.CoreOutcome();
        BranelinSDKCore.getInstance().openShareWeibo(game(), out, message("main", picture("weibo")));

        // Weibo reports through the activity result, so the outcome arrives without any
        // away-and-back step.
        assertNull(out.await().error);
        String shared = WBAPIFactory.sharedMessages.get(sent);
        // The share text comes from the "main" entrance configuration, not from the message, which
        // carries only the picture.
        assertTrue(shared, shared.contains("appKey=example-weibo-key") && shared.contains("Come and play Example Game with me!")
                && shared.contains("content://com.example.game.AppShareProvider/"));
    }

    @Test
    public void xiaohongshuNoteCarriesTheConfiguredTitleAndTheImages() throws Exception {
        // Storage permissions are granted to the application before the Xiaohongshu share starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        int sent = XhsShareSdk.sharedNotes.size();
        File picture = picture("xhs");
        SocialTestSupport.CoreOutcome out = new SocialTestSupport.CoreOutcome();
        BranelinSDKCore.getInstance().openShareXHS(game(), message("main", picture), out);

        assertNull(out.await().error);
        // Title and content come from the entrance configuration. Unlike the other platforms, the
        // note keeps the picture's absolute file path rather than a content URI.
        assertEquals("appKey=example-xhs-key XhsNote{title='Example Game notes', content='A few tips for Example Game', images=["
                + picture.getAbsolutePath() + "]}", XhsShareSdk.sharedNotes.get(sent));
    }

    @Test
    public void facebookShareShowsThePhotosInTheShareDialog() throws Exception {
        int sent = ShareDialog.sharedContents.size();
        SocialTestSupport.CoreOutcome out = new SocialTestSupport.CoreOutcome();
        BranelinSDKCore.getInstance().openShareFacebook(game(), message("main", picture("facebook")), out);

        assertNull(out.await().error);
        // The photos reach the Facebook share dialog as content URIs from the app's share
        // provider.
        assertTrue(ShareDialog.sharedContents.get(sent).toString().contains("content://com.example.game.AppShareProvider/"));
    }

    @Test
    public void instagramAndLineSharesOpenTheAppWithTheImage() throws Exception {
        // Registers both apps with the shadow package manager so the SDK finds them installed.
        for (String pkg : new String[]{"com.instagram.android", "jp.naver.line.android"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        Activity game = game();
        SocialTestSupport.CoreOutcome instagram = new SocialTestSupport.CoreOutcome();
        BranelinSDKCore.getInstance().openShareInstagram(game, message("main", picture("instagram")), instagram);
        assertNull(instagram.await().error);
        // getNextStartedActivity consumes the intent it returns, so the later call for Line sees
        // Line's chooser and not Instagram's.
        assertEquals("com.instagram.android", chosen(game).getPackage());

        SocialTestSupport.CoreOutcome line = new SocialTestSupport.CoreOutcome();
        BranelinSDKCore.getInstance().openShareLine(game, message("main", picture("line")), line);
        assertNull(line.await().error);
        Intent send = chosen(game);
        assertEquals("jp.naver.line.android", send.getPackage());
        // The intent inside the chooser targets the Line package directly and declares an image
        // MIME type.
        assertEquals("image/*", send.getType());
    }

    /** The share intent inside the chooser the game opened last. */
    private static Intent chosen(Activity game) {
        // Fails with a NullPointerException if the game started no activity.
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The actual send intent is carried in the chooser's EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
