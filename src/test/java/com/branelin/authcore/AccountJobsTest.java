/*
 * The account part's jobs as a game runs them, through BranelinSDKCore, BranelinSDKLoginManager and
 * the invite manager against the stand-in server: SDK start, the own login kinds (device, visitor,
 * email with code, mobile with SMS code, account and password, password reset, a new account's
 * active code), auto login, relogin and the session check, link / unlink / logout, invites, and
 * the heartbeat and maintenance-state loops.
 */
package com.branelin.authcore;

import static com.branelin.authcore.AccountTestSupport.game;
import static com.branelin.authcore.AccountTestSupport.idleUntil;
import static com.branelin.authcore.AccountTestSupport.newAccountLogin;
import static com.branelin.authcore.AccountTestSupport.sentCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.authcore.info.LinkResult;
import com.branelin.authcore.info.LinkWithEmailRequest;
import com.branelin.authcore.info.LoginWithAccountRequest;
import com.branelin.authcore.info.LoginWithDeviceRequest;
import com.branelin.authcore.info.LoginWithEmailRequest;
import com.branelin.authcore.info.LoginWithMobileRequest;
import com.branelin.authcore.info.LoginWithVisitorRequest;
import com.branelin.authcore.invite.BranelinSDKCreateInviteCodeCallback;
import com.branelin.authcore.invite.BranelinSDKFetchInviteeListCallback;
import com.branelin.authcore.invite.BranelinSDKInviteCodeManager;
import com.branelin.authcore.invite.BranelinSDKUploadInviteCodeCallback;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.base.HeartBeatTaskLooper;
import com.branelin.sdk.base.ServeStateTaskLooper;
import com.branelin.sdk.commond.Info.LogUnlinkInfo;
import com.branelin.sdk.commond.Info.SingleLoginTypeStartInfo;
import com.branelin.sdk.commond.task.CmdLogUnlink;
import com.branelin.sdk.commond.task.CmdLoginMarketGroupPlatform;
import com.branelin.sdk.commond.task.CmdLogout;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.TaskResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.UUID;

import stubserver.StubServer;

/**
 * Each test takes its Activity from AccountTestSupport.game(), and the login, link and invite
 * answers come back through callbacks run on the main looper. For that reason every test waits,
 * either through an Outcome or by polling a one-slot array, before it asserts. The token left by
 * one test is still in place when the next test of the run starts.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Appends the first eight characters of a random UUID, so "hero" may become "hero3f2a9c1e".
     * Names and addresses made by different tests and runs then stay apart from accounts the
     * server already keeps.
     */
    private static String unique(String prefix) {
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    @Test
    public void sdkInitAnswersWithTheOnlineParamsAndTheLanguageReachesTheActivityContext() {
        // The init answer's online params must carry the text "sdk_params". The timestamp must
        // parse as a long, or Long.parseLong throws NumberFormatException and the test fails.
        assertTrue(AccountTestSupport.initResult().getOnlineParams().contains("sdk_params"));
        Long.parseLong(BranelinSDKCore.getInstance().getTimestamp());

        Activity game = game();
        // The language is set before attachBaseContext so the built context takes "ja". It is set
        // back before the assert, and the assert still sees "ja", so the context already built
        // keeps its locale while later tests do not inherit the setting.
        BranelinSDKCore.getInstance().setLanguage(game, "ja");
        Context context = BranelinSDKCore.getInstance().attachBaseContext(game.getApplicationContext(), true);
        BranelinSDKCore.getInstance().setLanguage(game, "");
        assertEquals("ja", context.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void deviceAndVisitorLoginsGiveAnAccessToken() {
        Activity game = game();
        LoginWithDeviceRequest device = new LoginWithDeviceRequest();
        device.setCreateAccount(true);
        // On success paths the test reads out.get(). On failure paths it waits with
        // idleUntil(out::done) and then reads out.error instead.
        AccountTestSupport.Outcome<BranelinSDKLoginResult> out = new AccountTestSupport.Outcome<>();
        BranelinSDKLoginManager.getInstance().loginWithDevice(game, device, out);
        BranelinSDKAccessToken token = out.get().getAccessToken();
        // The session token in the callback's result must match the global current token, which
        // shows the login stored the token it returned.
        assertEquals(token.getSessionToken(), BranelinSDKAccessToken.currentAccessToken().getSessionToken());
        assertNotNull(token.getLinkedAccount().getAccountWithType(BranelinSDKAccountType.Device));
        assertEquals(BranelinSDKAccountType.Device, BranelinSDKLoginManager.getInstance().lastLoginType(game));

        LoginWithVisitorRequest visitor = new LoginWithVisitorRequest();
        visitor.setCreateAccount(true);
        out = new AccountTestSupport.Outcome<>();
        BranelinSDKLoginManager.getInstance().loginWithVisitor(game, visitor, out);
        assertNotNull(out.get().getAccessToken().getLinkedAccount().getAccountWithType(BranelinSDKAccountType.Visitor));
    }

    @Test
    public void emailLoginTakesTheEmailedCodeAndRefusesAWrongOneOrNoAddress() {
        Activity game = game();
        String email = unique("mail") + "@example.test";
        AccountTestSupport.Outcome<String> sent = new AccountTestSupport.Outcome<>();
        BranelinSDKLoginManager.getInstance().fetchEmailAuthCode(game, email, sent);
        sent.get();

        LoginWithEmailRequest wrong = new LoginWithEmailRequest(email, null);
        // Picks a code that always differs from the one the server sent. If the sent code is
        // "000000" it uses "111111", and for any other sent code, such as "482913", it uses
        // "000000".
        wrong.setCode("000000".equals(sentCode(email)) ? "111111" : "000000");
        wrong.setCreateAccount(true);
        AccountTestSupport.Outcome<BranelinSDKLoginResult> out = new AccountTestSupport.Outcome<>();
        BranelinSDKLoginManager.getInstance().loginWithEmail(game, wrong, out);
        // Only the domain code is checked here. A wrong code at login is expected to come back as
        // domain code 2004.
        idleUntil(out::done);
        assertEquals(2004, out.error.getDomainCode());

        // A second code is fetched after the failed attempt, and sentCode(email) is read only
        // after this fetch, so the login below uses the newest code for the address.
        sent = new AccountTestSupport.Outcome<>();
        BranelinSDKLoginManager.getInstance().fetchEmailAuthCode(game, email, sent);
        sent.get();
        LoginWithEmailRequest right = new LoginWithEmailRequest(email, null);
        right.setCode(sentCode(email));
        right.setCreateAccount(true);
        out = new AccountTestSupport.Outcome<>();
        BranelinSDKLoginManager.getInstance().loginWithEmail(game, right, out);
        assertEquals(email, out.get().getAccessToken().getLinkedAccount().getAccountWithType(BranelinSDKAccountType.Email).getId());

        out = new AccountTestSupport.Outcome<>();
        // An empty address is expected to fail with client code 100002. This value is read through
        // getClientCode, while the wrong code above was read through getDomainCode.
        BranelinSDKLoginManager.getInstance().loginWithEmail(game, new LoginWithEmailRequest("", null), out);
        idleUntil(out::done);
        assertEquals(100002, out.error.getClientCode());
    }

    @Test
    public void resetPasswordLetsTheEmailAccountLogInWithTheNewPassword() {
        Activity game = game();
        String email = unique("reset") + "@example.test";
        BranelinSDKLoginManager.getInstance().fetchEmailAuthCode(game, email, new AccountTestSupport.Outcome<String>());
        // The fetch's own callback is never checked. The test goes on once sentCode reports a code
        // for the address.
        idleUntil(() -> sentCode(email) != null);
        LoginWithEmailRequest register = new LoginWithEmailRequest(email, null);
        register.setCode(sentCode(email));
        register.setCreateAccount(true);
        AccountTestSupport.Outcome<BranelinSDKLoginResult> out = new AccountTestSupport.Outcome<>();
        BranelinSDKLoginManager.getInstance().loginWithEmail(game, register, out);
        String uid = out.get().getAccessToken().getUid();

        // A new code is fetched for the reset, so the reset does not reuse the code already spent
        // on registering.
        BranelinSDKLoginManager.getInstance().fetchEmailAuthCode(game, email, new AccountTestSupport.Outcome<String>());
        idleUntil(() -> sentCode(email) != null);
        AccountTestSupport.Outcome<String> reset = new AccountTestSupport.Outcome<>();
        BranelinSDKLoginManager.getInstance().resetPasswordWithEmail(game, email, "NewPassw0rd", sentCode(email), reset);
        reset.get();

        out = new AccountTestSupport.Outcome<>();
        BranelinSDKLoginManager.getInstance().loginWithEmail(game, new LoginWithEmailRequest(email, "NewPassw0rd"), out);
        // The login uses the address and the new password with no code. Getting the uid back from
        // the registration shows the reset changed the existing account instead of making a new
        // one.
        assertEquals(uid, out.get().getAccessToken().getUid());
    }

    @Test
    public void mobileLoginTakesTheSmsCode() {
        Activity game = game();
        // The number is nanoTime modulo 10^10 after "+1". For example, nanoTime 123456789012345
        // gives "+16789012345". A small remainder gives fewer digits, because the digits are not
        // padded.
        String phone = "+1" + (System.nanoTime() % 10000000000L);
        AccountTestSupport.Outcome<String> sent = new AccountTestSupport.Outcome<>();
        BranelinSDKLoginManager.getInstance().fetchMobileAuthCode(game, phone, sent);
        sent.get();
        LoginWithMobileRequest request = new LoginWithMobileRequest(phone, sentCode(phone), true, false);
        request.setCreateAccount(true);
        AccountTestSupport.Outcome<BranelinSDKLoginResult> out = new AccountTestSupport.Outcome<>();
        BranelinSDKLoginManager.getInstance().loginWithMobile(game, request, out);
        assertEquals(phone, out.get().getAccessToken().getLinkedAccount().getAccountWithType(BranelinSDKAccountType.Mobile).getId());
    }

    @Test
    public void accountLoginNeedsTheRightPassword() {
        Activity game = game();
        String name = unique("hero");
        LoginWithAccountRequest register = new LoginWithAccountRequest(name, "Passw0rd", true);
        register.setCreateAccount(true);
        AccountTestSupport.Outcome<BranelinSDKLoginResult> out = new AccountTestSupport.Outcome<>();
        BranelinSDKLoginManager.getInstance().loginWithAccount(game, register, out);
        String uid = out.get().getAccessToken().getUid();

        out = new AccountTestSupport.Outcome<>();
        // A wrong password for an existing name is expected to fail with domain code 2006. After
        // that, the right password still returns the uid from registration.
        BranelinSDKLoginManager.getInstance().loginWithAccount(game, new LoginWithAccountRequest(name, "Wrong0ne", true), out);
        idleUntil(out::done);
        assertEquals(2006, out.error.getDomainCode());

        out = new AccountTestSupport.Outcome<>();
        BranelinSDKLoginManager.getInstance().loginWithAccount(game, new LoginWithAccountRequest(name, "Passw0rd", true), out);
        assertEquals(uid, out.get().getAccessToken().getUid());
    }

    @Test
    public void aNewAccountTakesOnlyAnActiveCodeTheServerHolds() {
        // The same request is reused with only the active code changed. After the refusal, the
        // second attempt therefore registers the very same name.
        LoginWithAccountRequest request = new LoginWithAccountRequest(unique("coded"), "Passw0rd", true);
        request.setCreateAccount(true);
        request.setActiveCode("NOPE");
        AccountTestSupport.Outcome<BranelinSDKLoginResult> out = new AccountTestSupport.Outcome<>();
        BranelinSDKLoginManager.getInstance().loginWithAccount(game(), request, out);
        idleUntil(out::done);
        assertEquals(5210, out.error.getDomainCode());

        // Only a code the server's store holds is accepted. With it, the new account's token
        // reports getShowActiveOK as 1.
        request.setActiveCode("ACT-2024");
        out = new AccountTestSupport.Outcome<>();
        BranelinSDKLoginManager.getInstance().loginWithAccount(game(), request, out);
        assertEquals(1, out.get().getAccessToken().getShowActiveOK());
    }

    @Test
    public void autoLoginFallsBackToADeviceAccount() {
        AccountTestSupport.Outcome<BranelinSDKLoginResult> out = new AccountTestSupport.Outcome<>();
        // Asked with type Unknow and no other account to fall back on, the auto login must end
        // with a Device account linked.
        BranelinSDKLoginManager.getInstance().autoLoginAndLink(game(), BranelinSDKAccountType.Unknow, out);
        assertNotNull(out.get().getAccessToken().getLinkedAccount().getAccountWithType(BranelinSDKAccountType.Device));
    }

    @Test
    public void reloginAndSessionCheck() {
        Activity game = game();
        // newAccountLogin leaves a fresh account logged in and returns its token. The relogin must
        // then keep that uid but give a different session token.
        BranelinSDKAccessToken first = newAccountLogin();

        AccountTestSupport.Outcome<BranelinSDKLoginResult> relogin = new AccountTestSupport.Outcome<>();
        BranelinSDKLoginManager.getInstance().reLoginFlow(game, relogin);
        BranelinSDKAccessToken again = relogin.get().getAccessToken();
        assertEquals(first.getUid(), again.getUid());
        assertNotEquals(first.getSessionToken(), again.getSessionToken());

        AccountTestSupport.Outcome<String> valid = new AccountTestSupport.Outcome<>();
        BranelinSDKLoginManager.getInstance().verifySessionToken(game, again.getSessionToken(), valid);
        valid.get();
        AccountTestSupport.Outcome<String> expired = new AccountTestSupport.Outcome<>();
        // A session token the server does not hold as valid is expected to fail with domain code
        // 5006. The token returned by the relogin passes the same check.
        BranelinSDKLoginManager.getInstance().verifySessionToken(game, "st_expired", expired);
        idleUntil(expired::done);
        assertEquals(5006, expired.error.getDomainCode());
    }

    @Test
    public void linkEmailThenUnlinkItAndLogOut() {
        Activity game = game();
        newAccountLogin();
        // two emails linked: the unlink log drops both from the local token
        for (String email : new String[]{unique("link1") + "@example.test", unique("link2") + "@example.test"}) {
            BranelinSDKLoginManager.getInstance().fetchEmailAuthCode(game, email, new AccountTestSupport.Outcome<String>());
            idleUntil(() -> sentCode(email) != null);
            AccountTestSupport.Outcome<LinkResult> link = new AccountTestSupport.Outcome<>();
            BranelinSDKLoginManager.getInstance().linkEmail(game, new LinkWithEmailRequest(email, null, sentCode(email), null), link);
            link.get();
        }
        // Counts the Email entries among the current token's linked accounts. Two entries show
        // that both links were kept.
        int emails = 0;
        for (BranelinSDKThirdPartyAccount linked : BranelinSDKAccessToken.currentAccessToken().getLinkedAccount().getAccounts()) {
            emails += linked.getType() == BranelinSDKAccountType.Email ? 1 : 0;
        }
        assertEquals(2, emails);

        TaskResult<?>[] unlinked = new TaskResult<?>[1];
        // CmdLogUnlink is run straight through BaseTask.runTask with "EMAIL". The finish listener
        // stores its result in a one-slot array because a lambda cannot assign a local variable.
        // After the run, getAccountWithType(Email) must be null, so both linked addresses are gone
        // from the local token.
        BaseTask.runTask(CmdLogUnlink.class, new LogUnlinkInfo(game, "EMAIL", false), (BaseTask.FinishListner<LogUnlinkInfo>) r -> unlinked[0] = r);
        idleUntil(() -> unlinked[0] != null);
        assertTrue(unlinked[0].isFinish());
        assertNull(BranelinSDKAccessToken.currentAccessToken().getLinkedAccount().getAccountWithType(BranelinSDKAccountType.Email));

        AccountTestSupport.Outcome<String> logout = new AccountTestSupport.Outcome<>();
        // After logout the current token must be null.
        BranelinSDKLoginManager.getInstance().logout(game, logout);
        logout.get();
        assertNull(BranelinSDKAccessToken.currentAccessToken());
        // Other tests of the run expect a logged-in player.
        newAccountLogin();
    }

    @Test
    public void logoutWithTheApplicationContextStillLogsOutAndCallsBack() {
        Context app = game().getApplicationContext();
        newAccountLogin();
        TaskResult<?>[] out = new TaskResult<?>[1];
        // CmdLogout is started with the application context instead of an Activity. It must still
        // finish and clear the current token.
        BaseTask.runTask(CmdLogout.class, new BaseTaskStartInfo(app), (BaseTask.FinishListner<String>) r -> out[0] = r);
        idleUntil(() -> out[0] != null);
        assertTrue(out[0].isFinish());
        assertNull(BranelinSDKAccessToken.currentAccessToken());
        // Other tests of the run expect a logged-in player.
        newAccountLogin();
    }

    @Test
    public void marketGroupLoginWithTheApplicationContextEndsWithAContextError() {
        Context app = game().getApplicationContext();
        TaskResult<?>[] out = new TaskResult<?>[1];
        // The market-group login, also started with the application context, must end unfinished,
        // with the same client code 100002 that the empty email address gave.
        BaseTask.runTask(CmdLoginMarketGroupPlatform.class, new SingleLoginTypeStartInfo(app), (BaseTask.FinishListner<CommonAccount>) r -> out[0] = r);
        idleUntil(() -> out[0] != null);
        assertFalse(out[0].isFinish());
        assertEquals(100002, out[0].getErrorResult().getClientCode());
    }

    @Test
    public void inviteCodeOfOnePlayerListsTheOtherAsInvitee() {
        String inviter = unique("inviter");
        // accountLogin makes the inviter the current player, whose invite code is created next.
        // onFail writes "error ..." into the slot, so the wait also ends on failure, and that text
        // then goes to the upload and makes the upload's assert fail.
        AccountTestSupport.accountLogin(inviter);
        String[] code = new String[1];
        BranelinSDKInviteCodeManager.getInstance().createInviteCode(new BranelinSDKCreateInviteCodeCallback() {
            @Override
            public void onSuccess(String c) {
                code[0] = c;
            }

            @Override
            public void onFail(BranelinSDKError error) {
                code[0] = "error " + error;
            }
        });
        idleUntil(() -> code[0] != null);

        // The test switches to a new account before uploading, so the code belongs to one player
        // and is uploaded by another.
        String invitee = newAccountLogin().getUid();
        String[] uploaded = new String[1];
        BranelinSDKInviteCodeManager.getInstance().uploadInviteCode(code[0], new BranelinSDKUploadInviteCodeCallback() {
            @Override
            public void onSuccess(String c) {
                uploaded[0] = "ok";
            }

            @Override
            public void onFail(BranelinSDKError error) {
                uploaded[0] = "error " + error;
            }
        });
        idleUntil(() -> uploaded[0] != null);
        assertEquals("ok", uploaded[0]);

        // The test logs back in as the inviter, because the invitee list is fetched for the
        // current player.
        AccountTestSupport.accountLogin(inviter);
        Object[] invitees = new Object[1];
        BranelinSDKInviteCodeManager.getInstance().fetchInviteeList(new BranelinSDKFetchInviteeListCallback() {
            @Override
            public void onSuccess(List<String> list) {
                invitees[0] = list;
            }

            @Override
            public void onFail(BranelinSDKError error) {
                invitees[0] = error;
            }
        });
        idleUntil(() -> invitees[0] != null);
        // The assert message shows whatever reached the slot, whether the list or the error.
        assertTrue(String.valueOf(invitees[0]), ((List<?>) invitees[0]).contains(invitee));
    }

    @Test
    public void heartbeatReportsOnlineTimeAndServeStateReportsMaintenance() {
        newAccountLogin();
        HeartBeatTaskLooper heartbeat = new HeartBeatTaskLooper(1);
        heartbeat.startLoop();
        // Counts the heartbeat requests already received, so that beats from earlier tests are not
        // counted. Two more requests show the loop repeats, and getTotalTime must grow above zero
        // before the loop is stopped.
        int before = StubServer.start().received("api/request?method=heartBeat").size();
        assertTrue(AccountTestSupport.idleAdvancing(() -> StubServer.start().received("api/request?method=heartBeat").size() >= before + 2));
        assertTrue(heartbeat.getTotalTime() > 0);
        heartbeat.stopLoop();

        // serve_stop is set true before the loop starts, so the first answer reports maintenance.
        // It is set back to false once an answer arrives, so later tests see a running server. The
        // answer's title must not be empty.
        StubServer.start().store("state").put("serve_stop", true);
        ServeStateTaskLooper serveState = new ServeStateTaskLooper(1);
        ServeStateTaskLooper.ServeInfo[] info = new ServeStateTaskLooper.ServeInfo[1];
        serveState.setListener(i -> info[0] = i);
        serveState.startLoop();
        idleUntil(() -> info[0] != null);
        StubServer.start().store("state").put("serve_stop", false);
        assertFalse(info[0].getTitle().isEmpty());
    }
}
