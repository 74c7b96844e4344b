/*
 * Customer service as a game opens it through BranelinSDKCustomerManager: the page (portrait,
 * landscape) with the customer host and the signed-in account handed to the page through the
 * JavaScript bridge, the unread-message callbacks, and the delete-account page.
 */
package com.branelin.sdk.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.sdk.R;
import com.branelin.sdk.social.SocialTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

/**
 * The SDK starts web activities by intent; the tests create them by hand and read the WebView's
 * shadow for the loaded URL, the JavaScript interface and the script that was evaluated.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {

    /** Waits for the page the SDK asked for and opens it as the system would. */
    private static WebView openedPage(Class<? extends Activity> page) {
        // A one-slot array lets the lambda keep the intent it found.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the || stops the lambda from
        // polling again once one has been found.
        SocialTestSupport.idleUntil(() -> started[0] != null
                || (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(page.getName(), started[0].getComponent().getClassName());
        // The activity is built with the started intent, so it reads the same extras the SDK put
        // there.
        Activity activity = Robolectric.buildActivity(page, started[0]).setup().get();
        return activity.findViewById(R.id.cus_ser_web_view);
    }

    @Test
    public void customerPagesOpenOnTheCustomerHostAndReceiveTheAccount() {
        BranelinSDKAccessToken token = SocialTestSupport.login();
        BranelinSDKCustomerManager.launchCustomer(SocialTestSupport.game());
        WebView web = openedPage(VerticalCSerWebActivity.class);
        // The portrait page loads the customer host that the stub server serves.
        assertEquals("http://127.0.0.1:18080/customer", shadowOf(web).getLastLoadedUrl());
        ((CSerJSToAndroid) shadowOf(web).getJavascriptInterface("customer")).getSDKInfo();
        // The reply to getSDKInfo is evaluated through the looper, so the test idles before
        // reading the last script.
        SocialTestSupport.idle();
        String info = shadowOf(web).getLastEvaluatedJavascript();
        // The page must receive the signed-in account's uid and session token inside one
        // sendSDKInfo call.
        assertTrue(info, info.startsWith("sendSDKInfo({") && info.contains("\"uid\":\"" + token.getUid() + "\"")
                && info.contains("\"session_token\":\"" + token.getSessionToken() + "\""));

        // The horizontal orientation opens HorizontalCSerWebActivity instead of the vertical page.
        BranelinSDKCustomerManager.launchCustomer(SocialTestSupport.game(), BranelinSDKCustomerManager.CUSTOMER_ORIENTATION_HORIZONTAL);
        openedPage(HorizontalCSerWebActivity.class);
    }

    @Test
    public void unreadCallbacksReportTheServersCountsAndNone() {
        BranelinSDKAccessToken token = SocialTestSupport.login();
        // A one-slot array, raw because Java cannot create a generic array, lets the callback pass
        // its map out.
        Map<String, Integer>[] counts = new Map[1];
        boolean[] none = new boolean[1];
        BranelinSDKCustomerUnreadMessageCallback callback = new BranelinSDKCustomerUnreadMessageCallback() {
            @Override
            public void onUnreadMessageUpdate(Map<String, Integer> unread) {
                counts[0] = unread;
            }

            @Override
            public void onUnreadMessageNull() {
                none[0] = true;
            }

            @Override
            public void deleteAccountSuccess() {
            }
        };
        // Registering the callback is what starts the unread fetch; the first answer for this
        // account has ticket 2 and notice 0.
        BranelinSDKCustomerManager.setCustomerUnreadMessageCallback(callback);
        SocialTestSupport.idleUntil(() -> counts[0] != null);
        Map<String, Integer> expected = new HashMap<>();
        expected.put("ticket", 2);
        expected.put("notice", 0);
        assertEquals(expected, counts[0]);

        // Stores an answer for this uid with only a zero ticket count.
        StubServer.start().store("customer_unread").put(token.getUid(), "{\"ticket\":0}");
        BranelinSDKCustomerManager.removeCustomerUnreadMessageCallback(callback);
        // Removing and adding the callback again starts a fresh fetch, and the test expects
        // onUnreadMessageNull for the all-zero answer rather than a map.
        BranelinSDKCustomerManager.setCustomerUnreadMessageCallback(callback);
        assertTrue(SocialTestSupport.idleUntil(() -> none[0]));
        // The callback is removed so that it is not still registered in later tests of the run.
        BranelinSDKCustomerManager.removeCustomerUnreadMessageCallback(callback);
    }

    @Test
    public void deleteAccountPageDeletesTheAccountWhenThePageAsks() {
        SocialTestSupport.login();
        BranelinSDKCustomerManager.openDeleteAccountPage(SocialTestSupport.game());
        WebView web = openedPage(VerticalCSerWebActivity.class);
        // The delete-account page uses the same vertical activity, on the account-revoke path of
        // the customer host.
        assertEquals("http://127.0.0.1:18080/customer/agreement/account-revoke", shadowOf(web).getLastLoadedUrl());
        ((CSerJSToAndroid) shadowOf(web).getJavascriptInterface("customer")).sendClientMessage("deleteAccount", "{}");
        // The reply is evaluated later through the looper, so the test waits until the last script
        // mentions deleteAccount.
        assertTrue(SocialTestSupport.idleUntil(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("deleteAccount")));
        // Success is reported back to the page as a sendClientMessage call that carries
        // "success":"true" as text.
        assertEquals("sendClientMessage('deleteAccount','{\"success\":\"true\"}')", shadowOf(web).getLastEvaluatedJavascript());
    }
}
