/*
 * The login and account screens' jobs as a game runs them, through BranelinSDKUIManager's BaseView
 * (and the UI GamePlugin) against the stand-in server: the login screen and its guest, email
 * (register), mobile and history logins, the account center with its bind-mobile screen and the
 * switch of account, the login notices (an image the server lacks is given up), the uid tag, the active-code popup, and the CN SMS login.
 */
package com.valderia.ui;

import static com.valderia.ui.UiLoginTestSupport.PASSWORD;
import static com.valderia.ui.UiLoginTestSupport.await;
import static com.valderia.ui.UiLoginTestSupport.baseView;
import static com.valderia.ui.UiLoginTestSupport.click;
import static com.valderia.ui.UiLoginTestSupport.find;
import static com.valderia.ui.UiLoginTestSupport.game;
import static com.valderia.ui.UiLoginTestSupport.idleUntil;
import static com.valderia.ui.UiLoginTestSupport.loggedOut;
import static com.valderia.ui.UiLoginTestSupport.sentCode;
import static com.valderia.ui.UiLoginTestSupport.setConfig;
import static com.valderia.ui.UiLoginTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKAccountType;
import com.unity3d.player.UnityPlayer;
import com.valderia.core.func.open_params.OnlineParams;
import com.valderia.core.plugin.LifeCycleBridge;
import com.valderia.core.utils.view.UrlImageView;
import com.valderia.ui.active_code.ActiveCodeVerifySuccessPopup;
import com.valderia.ui.listener.UIListener.CallBackType;
import com.valderia.ui.oversea.Item;
import com.valderia.ui.plugin.GamePlugin;
import com.valderia.ui.utils.HistoryAccount;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    /**
     * Adds the first 8 characters of a random UUID, for example "reg" becoming "reg3f2a9c1b". This
     * keeps accounts fresh on the StubServer across tests and runs.
     */
    private static String unique(String prefix) {
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    /** Registers the address on the login screen's register screen (email, emailed code, password). */
    private static void register(Activity game, String email) {
        // Steps in order: open register, type the address, send the code, type the code the server
        // issued (read back with sentCode), type the password, and submit with
        // tipes_bt_screen_shot.
        click(game, R.id.login_index_bt_register);
        type(game, R.id.login_index_et_account, email);
        click(game, R.id.forget_password_next_send);
        type(game, R.id.editTextNumber, sentCode(email));
        type(game, R.id.login_index_et_pwd, PASSWORD);
        click(game, R.id.tipes_bt_screen_shot);
    }

    @Test
    public void afterALogoutShowLoginViewOpensTheLoginScreenAndItsGuestButtonLogsIn() throws Exception {
        Activity game = game();
        UiLoginTestSupport.Reports reports = new UiLoginTestSupport.Reports();
        BaseView view = baseView(game, reports);
        loggedOut(game);

        view.showLoginView();
        await(game, R.id.login_index_et_account);
        click(game, R.id.olb_rl2);

        String uid = reports.loggedInUid();
        assertEquals(BranelinSDKAccessToken.currentAccessToken().getUid(), uid);
        assertEquals("DEVICE", new JSONObject(reports.last(CallBackType.LoginSuccess)).getString("loginType"));
        assertNull("the login screen closed", find(game, R.id.login_index_et_account));
    }

    @Test
    public void aNewEmailRegistersOnTheRegisterScreenAndLogsIn() throws Exception {
        Activity game = game();
        UiLoginTestSupport.Reports reports = new UiLoginTestSupport.Reports();
        BaseView view = baseView(game, reports);
        loggedOut(game);
        view.showLoginView();
        // A unique address, so the register screen makes a new account rather than meeting an
        // existing one.
        String email = unique("reg") + "@example.test";

        register(game, email);

        reports.loggedInUid();
        assertEquals(email, BranelinSDKAccessToken.currentAccessToken().getLinkedAccount()
                .getAccountWithType(BranelinSDKAccountType.Email).getId());
    }

    @Test
    public void theMobileScreenLogsInWithTheCallingCodeAndTheSmsCode() throws Exception {
        Activity game = game();
        UiLoginTestSupport.Reports reports = new UiLoginTestSupport.Reports();
        BaseView view = baseView(game, reports);
        String kept = unique("kept") + "@example.test";
        // An email entry saved before the mobile login. The last part checks that it survives
        // deleting the phone's entry.
        HistoryAccount.saveAccount(game, kept, PASSWORD);
        loggedOut(game);
        view.showLoginView();
        click(game, R.id.olb_rl3);
        // 900000000 plus nanoTime % 99999999, which gives a nine-digit number from 900000000 to
        // 999999998.
        String phone = String.valueOf(900000000L + (System.nanoTime() % 99999999L));
        // The full number is the calling code shown in ada_listview_itme_tv0 followed by the typed
        // digits. Both sentCode and the linked Mobile id use this joined form.
        String number = ((TextView) await(game, R.id.ada_listview_itme_tv0)).getText() + phone;

        type(game, R.id.obm_et0, phone);
        click(game, R.id.obm_btn0);
        type(game, R.id.obm_et1, sentCode(number));
        click(game, R.id.login_index_bt_login);

        reports.loggedInUid();
        assertEquals(number, BranelinSDKAccessToken.currentAccessToken().getLinkedAccount()
                .getAccountWithType(BranelinSDKAccountType.Mobile).getId());

        // The account screen still lists the saved account, and deleting the number on the
        // mobile screen keeps it.
        loggedOut(game);
        view.showLoginView();
        // imageView9 opens the account drop-down, which must still list the saved email.
        click(game, R.id.imageView9);
        assertTrue(historyRow(await(game, R.id.listview), kept) >= 0);
        loggedOut(game);
        view.showLoginView();
        click(game, R.id.olb_rl3);
        // olm_iv0 opens the phone list lv_phone. Deleting the phone's row removes it from
        // HistoryAccount while the email stays, because both live in that one history.
        click(game, R.id.olm_iv0);
        ListView phones = await(game, R.id.lv_phone);
        phones.getAdapter().getView(historyRow(phones, phone), null, phones).findViewById(R.id.adapter_iv_delete).performClick();
        List<String> saved = new ArrayList<>();
        for (Item item : HistoryAccount.getHistoryAccount(game)) {
            saved.add(item.getAccount_name());
        }
        assertTrue(saved.toString(), saved.contains(kept) && !saved.contains(phone));
    }

    /**
     * Linear search by account name, returning -1 when absent. Callers either assert against -1 or
     * pass the index straight to getView.
     */
    private static int historyRow(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Item) list.getAdapter().getItem(i)).getAccount_name())) return i;
        }
        return -1;
    }

    @Test
    public void theLoginScreenListsThePreviousAccountAndPickingItLogsItIn() throws Exception {
        Activity game = game();
        UiLoginTestSupport.Reports reports = new UiLoginTestSupport.Reports();
        BaseView view = baseView(game, reports);
        String first = unique("first") + "@example.test";
        loggedOut(game);
        view.showLoginView();
        register(game, first);
        String firstUid = reports.loggedInUid();
        // Clears the reports so the next loggedInUid reflects only the following login.
        reports.got.clear();
        loggedOut(game);
        view.showLoginView();
        register(game, unique("second") + "@example.test");
        reports.loggedInUid();
        reports.got.clear();

        loggedOut(game);
        view.showLoginView();
        click(game, R.id.imageView9);
        ListView list = await(game, R.id.listview);
        int pick = historyRow(list, first);
        assertTrue("the first account is listed", pick >= 0);
        // Picks the first account's row through the list's item click, then logs in; the uid must
        // be the first registration's.
        list.performItemClick(list.getAdapter().getView(pick, null, list), pick, pick);
        click(game, R.id.login_index_bt_login);

        assertEquals(firstUid, reports.loggedInUid());
    }

    @Test
    public void theAccountCenterBindsAMobileAndSwitchesAccount() throws Exception {
        Activity game = game();
        UiLoginTestSupport.Reports reports = new UiLoginTestSupport.Reports();
        BaseView view = baseView(game, reports);
        loggedOut(game);
        view.showLoginView();
        // Guest login first, so the account center has an account to bind a mobile number to.
        click(game, R.id.olb_rl2);
        reports.loggedInUid();

        view.showAccountCenter();
        click(game, R.id.constraintLayout_phone);
        // 800000000 plus nanoTime % 99999999, giving 800000000 to 899999998. This range does not
        // meet the 9-prefixed numbers of the mobile-login test.
        String phone = String.valueOf(800000000L + (System.nanoTime() % 99999999L));
        String number = ((TextView) await(game, R.id.ada_listview_itme_tv0)).getText() + phone;
        type(game, R.id.obm_et0, phone);
        click(game, R.id.obm_btn0);
        type(game, R.id.obm_et1, sentCode(number));
        click(game, R.id.obm_btn1);
        // The bind is confirmed by a LinkSuccessful report whose value is "MOBILE".
        assertTrue(idleUntil(() -> "MOBILE".equals(reports.last(CallBackType.LinkSuccessful))));

        view.showAccountCenter();
        // Reopened, the center shows uicore_Bound. Clicking button3 then button2 must report
        // Logout and leave no access token.
        assertEquals(game.getString(R.string.uicore_Bound), ((TextView) await(game, R.id.textView35_phone)).getText().toString());
        click(game, R.id.button3);
        click(game, R.id.button2);
        assertTrue(idleUntil(() -> reports.last(CallBackType.Logout) != null));
        assertNull(BranelinSDKAccessToken.currentAccessToken());
    }

    @Test
    public void loginNoticesShowOneAtATimeAfterTheLoginAndTheGameHearsTheLoginAfterTheLast() throws Exception {
        Activity game = game();
        UiLoginTestSupport.Reports reports = new UiLoginTestSupport.Reports();
        BaseView view = baseView(game, reports);
        // The root JSON is copied so finally can restore it; later tests then see the original
        // notices.
        JSONObject root = new JSONObject(OnlineParams.getInstance().getRootJson().toString());
        JSONArray notices = loginNotices(unique("n1-"), unique("n2-"));
        OnlineParams.getInstance().parseJsonInfo(new JSONObject(root.toString()).put("login_notices", notices));
        try {
            loggedOut(game);
            view.showLoginView();
            click(game, R.id.olb_rl2);
            // Each notice's title equals its id, so shownNotice can tell them apart. No
            // LoginSuccess may exist until the last notice is clicked.
            for (int i = 0; i < 2; i++) {
                String id = notices.getJSONObject(i).getString("uniqueId");
                assertTrue(idleUntil(() -> shownNotice(id)));
                assertNull("no login before the last notice", reports.last(CallBackType.LoginSuccess));
                ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
            }
            assertNotNull(reports.loggedInUid());
        } finally {
            OnlineParams.getInstance().parseJsonInfo(root);
        }
    }

    @Test
    public void aLoginNoticeWithABlankIdIsSkippedAndTheGameStillHearsTheLogin() throws Exception {
        Activity game = game();
        UiLoginTestSupport.Reports reports = new UiLoginTestSupport.Reports();
        BaseView view = baseView(game, reports);
        JSONObject root = new JSONObject(OnlineParams.getInstance().getRootJson().toString());
        // The blank first id is skipped, so the first window seen is the second notice's.
        JSONArray notices = loginNotices("", unique("n3-"));
        OnlineParams.getInstance().parseJsonInfo(new JSONObject(root.toString()).put("login_notices", notices));
        try {
            loggedOut(game);
            view.showLoginView();
            click(game, R.id.olb_rl2);
            String id = notices.getJSONObject(1).getString("uniqueId");
            assertTrue(idleUntil(() -> shownNotice(id)));
            ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
            assertNotNull(reports.loggedInUid());
        } finally {
            OnlineParams.getInstance().parseJsonInfo(root);
        }
    }

    @Test
    public void aNoticeImageTheServerDoesNotHaveIsAskedFourTimesAtMost() throws Exception {
        Activity game = game();
        // A unique path so earlier runs' requests do not count. The route answers every request
        // with 404.
        String key = "test/" + unique("missing-") + ".png";
        StubServer.start().route(key, req -> new StubServer.Answer(404, "{}"));
        UrlImageView image = new UrlImageView(game);
        game.addContentView(image, new ViewGroup.LayoutParams(100, 100));
        image.setImageURL(StubServer.baseUrl() + key);
        shadowOf(Looper.getMainLooper()).idle();
        // A real 14-second sleep, during which the server must receive exactly 4 requests for the
        // path.
        Thread.sleep(14000);
        assertEquals(4, StubServer.start().received(key).size());
    }

    /** Login notices with the given ids, each shown at most once a day, week and month. */
    private static JSONArray loginNotices(String... ids) throws Exception {
        JSONArray notices = new JSONArray();
        for (String id : ids) {
            notices.put(new JSONObject().put("uniqueId", id).put("method", "login")
                    .put("langInfo", new JSONObject().put("title", id).put("imageUrl", "").put("buttonTitle", "OK").put("jumpUrl", ""))
                    .put("displayRules", new JSONArray().put(new JSONObject().put("period", "P1D").put("count", 1))
                            .put(new JSONObject().put("period", "P1W").put("count", 1))
                            .put(new JSONObject().put("period", "P30D").put("count", 1))));
        }
        return notices;
    }

    /**
     * True when the latest dialog is still showing and its textView holds the id.
     */
    private static boolean shownNotice(String id) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && id.equals(String.valueOf(((TextView) d.findViewById(R.id.textView)).getText()));
    }

    @Test
    public void theUidTagShowsTheLoggedInAccountOnTheGameScreen() throws Exception {
        Activity game = game();
        UiLoginTestSupport.Reports reports = new UiLoginTestSupport.Reports();
        BaseView view = baseView(game, reports);
        loggedOut(game);
        view.showLoginView();
        click(game, R.id.olb_rl2);
        long uid = Long.parseLong(reports.loggedInUid());

        assertTrue(idleUntil(() -> game.findViewById(R.id.uid_tag) != null));
        String shown = ((TextView) game.findViewById(R.id.uid_tag)).getText().toString();
        // The tag reads "uid:" followed by Base64 without padding or wrapping.
        // BinaryUtils.byteArrayToLong turns the decoded bytes back into the uid, and
        // removeUidTagView takes the tag off the screen.
        byte[] bytes = android.util.Base64.decode(shown.substring("uid:".length()), android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP);
        assertEquals(uid, com.valderia.core.utils.app.BinaryUtils.byteArrayToLong(bytes));
        view.removeUidTagView();
        assertNull(game.findViewById(R.id.uid_tag));
    }

    @Test
    public void theGamePluginOpensTheLoginScreenAndForwardsTheLoginToTheEngine() throws Exception {
        Activity game = game();
        // pluginType set to UNITY routes reports to UnityPlayer.MESSAGES. Only messages after
        // index `before` are scanned, where element 2 holds the callback name, and finally
        // restores NATIVE.
        LifeCycleBridge.onActivityCreate(game, null);
        LifeCycleBridge.pluginType = LifeCycleBridge.PluginType.UNITY;
        try {
            loggedOut(game);
            int before = UnityPlayer.MESSAGES.size();
            GamePlugin.setUIListener();
            GamePlugin.showLoginView();
            click(game, R.id.olb_rl2);
            assertTrue(idleUntil(() -> {
                for (int i = before; i < UnityPlayer.MESSAGES.size(); i++) {
                    if ("LoginSuccess".equals(UnityPlayer.MESSAGES.get(i)[2])) return true;
                }
                return false;
            }));
        } finally {
            LifeCycleBridge.pluginType = LifeCycleBridge.PluginType.NATIVE;
        }
    }

    @Test
    public void theActiveCodePopupClosesWithItsButtonAndTellsTheScreen() {
        Activity game = game();
        boolean[] closed = {false};
        // The popup's callback flips closed. After btn_confirm the callback has run and the button
        // is gone.
        new ActiveCodeVerifySuccessPopup(game, () -> closed[0] = true).show();
        click(game, R.id.btn_confirm);
        assertTrue(idleUntil(() -> closed[0]));
        assertNull(find(game, R.id.btn_confirm));
    }

    @Test
    public void theCnLoginTakesThePhoneAndTheFourDigitSmsCode() throws Exception {
        Activity game = game();
        String old = setConfig(game, "release_channel", "cn");
        try {
            UiLoginTestSupport.Reports reports = new UiLoginTestSupport.Reports();
            BaseView view = baseView(game, reports);
            // The cn channel gives the CN adapter, not the oversea one. Here the linked Mobile id
            // is the bare 11-digit phone, with no calling code in front.
            assertTrue(view instanceof com.valderia.ui.chn.BaseViewAdapter);
            loggedOut(game);
            view.showLoginView();
            String phone = "139" + String.format("%08d", System.nanoTime() % 100000000L);
            type(game, R.id.edittext0, phone);
            click(game, R.id.xieyi_imageview1);
            click(game, R.id.button0);
            type(game, R.id.et0, sentCode(phone));

            reports.loggedInUid();
            assertEquals(phone, BranelinSDKAccessToken.currentAccessToken().getLinkedAccount()
                    .getAccountWithType(BranelinSDKAccountType.Mobile).getId());
            assertFalse(view instanceof com.valderia.ui.oversea.BaseViewAdapter);
        } finally {
            setConfig(game, "release_channel", old);
        }
    }
}
