/*
 * The rules the login and account screens rest on: which BaseView a game gets (CN build, then the
 * QianGuo, QooApp and Nutaku distributors, else the oversea one), throttled clicks, the history
 * list (newest first, one entry per account, deleting from the drop-down), the login screen's
 * input checks, the CN active-code step (verify the number, then make the account), and the
 * calling code put in front of a typed number.
 */
package com.valderia.ui;

import static com.valderia.ui.UiLoginTestSupport.await;
import static com.valderia.ui.UiLoginTestSupport.baseView;
import static com.valderia.ui.UiLoginTestSupport.click;
import static com.valderia.ui.UiLoginTestSupport.game;
import static com.valderia.ui.UiLoginTestSupport.lastToast;
import static com.valderia.ui.UiLoginTestSupport.loggedOut;
import static com.valderia.ui.UiLoginTestSupport.setConfig;
import static com.valderia.ui.UiLoginTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.branelin.core.info.BranelinSDKError;
import com.valderia.core.func.open_params.OnlineParams;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.ui.inner.ItemCityCode;
import com.valderia.ui.listener.UIListener;
import com.valderia.ui.inner.OnThrottleClickListener;
import com.valderia.ui.oversea.BaseViewAdapterNutaku;
import com.valderia.ui.oversea.BaseViewAdapterQianGuo;
import com.valderia.ui.oversea.BaseViewAdapterQooAPP;
import com.valderia.ui.oversea.Item;
import com.valderia.ui.oversea.ItemAdapter;
import com.valderia.ui.utils.HistoryAccount;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    /**
     * Swaps release_channel and distributor into the config, asks the manager for a BaseView, and
     * restores both old values in finally. A lookup that throws therefore cannot leave these
     * values set for later tests.
     */
    private static BaseView viewFor(String releaseChannel, String distributor) throws Exception {
        Activity game = game();
        String oldChannel = setConfig(game, "release_channel", releaseChannel);
        String oldDistributor = setConfig(game, "distributor", distributor);
        try {
            return BranelinSDKUIManager.getInstance().getBaseView(game);
        } finally {
            setConfig(game, "release_channel", oldChannel);
            setConfig(game, "distributor", oldDistributor);
        }
    }

    @Test
    public void theBaseViewFollowsTheRegionFirstAndThenTheDistributor() throws Exception {
        // The region wins first: "cn" gives the CN adapter even with distributor NUTAKU.
        // "qooapp_hk" gives the QooAPP adapter. "NUTAKU" matches Nutaku while lowercase "nutaku"
        // falls through to the oversea adapter, like "google".
        assertSame(com.valderia.ui.chn.BaseViewAdapter.class, viewFor("cn", "NUTAKU").getClass());
        assertSame(BaseViewAdapterQianGuo.class, viewFor("", "QianGuo").getClass());
        assertSame(BaseViewAdapterQooAPP.class, viewFor("", "qooapp_hk").getClass());
        assertSame(BaseViewAdapterNutaku.class, viewFor("", "NUTAKU").getClass());
        assertSame(com.valderia.ui.oversea.BaseViewAdapter.class, viewFor("", "nutaku").getClass());
        assertSame(com.valderia.ui.oversea.BaseViewAdapter.class, viewFor("", "google").getClass());
    }

    @Test
    public void theSameActivityKeepsItsBaseViewUntilItIsDestroyed() {
        Activity game = game();
        // Repeated calls for one activity return the same instance, and the no-argument
        // getBaseView returns that same one. After onActivityDestroyed, the next call builds a new
        // view.
        BaseView first = BranelinSDKUIManager.getInstance().getBaseView(game);
        assertSame(first, BranelinSDKUIManager.getInstance().getBaseView(game));
        assertSame(first, BranelinSDKUIManager.getInstance().getBaseView());
        BranelinSDKUIManager.getInstance().onActivityDestroyed(game);
        assertTrue(first != BranelinSDKUIManager.getInstance().getBaseView(game));
    }

    @Test
    public void aCodeErrorWithoutAServerMessageShowsTheCodeErrorText() {
        Activity game = game();
        BaseView view = BranelinSDKUIManager.getInstance().getBaseView(game);
        // Domain code 1019 in the SDK-server domain, built with no message, must show
        // uicore_yan_zheng_ma_cuo_wu as the toast.
        view.showSDKErrorToast(new BranelinSDKError.Builder(0)
                .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.BranelinSDKErrorDomainSDKServer)
                .setDomainCode(1019).build());
        assertEquals(game.getString(R.string.uicore_yan_zheng_ma_cuo_wu), lastToast());
    }

    @Test
    public void aSecondClickWithinTheThrottleTimeIsDropped() {
        Activity game = game();
        int[] clicks = {0};
        View button = new View(game);
        button.setOnClickListener(new OnThrottleClickListener() {
            @Override
            protected void onThrottleClick(View v) {
                clicks[0]++;
            }
        });
        // Two clicks in a row count once. Idling the main looper by THROTTLE_MILLIS lets the third
        // click through, raising the count to 2.
        button.performClick();
        button.performClick();
        assertEquals(1, clicks[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(OnThrottleClickListener.THROTTLE_MILLIS));
        button.performClick();
        assertEquals(2, clicks[0]);
    }

    @Test
    public void theHistoryListsEachAccountOnceNewestFirstAndTheDropDownDeletesAnEntry() {
        Activity game = game();
        // Clears the stored list first, so accounts saved by earlier tests do not change the
        // counts below.
        PreferencesUtil.removeKey(game, "history_account");
        HistoryAccount.saveAccount(game, "a@example.test", "pa");
        HistoryAccount.saveAccount(game, "b@example.test", "pb");
        // Saving a@ again leaves one a@ entry, at the front, with the new password pa2. The empty
        // name is not listed. The result is [a@ (pa2), b@].
        HistoryAccount.saveAccount(game, "a@example.test", "pa2");
        HistoryAccount.saveAccount(game, "", "ignored");

        List<Item> list = HistoryAccount.getHistoryAccount(game);
        assertEquals(2, list.size());
        assertEquals("a@example.test", list.get(0).getAccount_name());
        assertEquals("pa2", list.get(0).getAccount_password());
        assertEquals("b@example.test", list.get(1).getAccount_name());

        String[] deleted = {null};
        ItemAdapter adapter = new ItemAdapter(game, R.layout.uicore_adapter_listview, list, name -> deleted[0] = name);
        View row = adapter.getView(1, null, new FrameLayout(game));
        assertEquals("b@example.test", ((TextView) row.findViewById(R.id.adapter_tv_account)).getText().toString());
        row.findViewById(R.id.adapter_iv_delete).performClick();
        assertEquals("b@example.test", deleted[0]);
        assertEquals(1, adapter.getCount());
    }

    @Test
    public void theLoginScreenChecksTheAddressAndThePasswordBeforeAnyRequest() throws Exception {
        Activity game = game();
        BaseView view = baseView(game, new UiLoginTestSupport.Reports());
        loggedOut(game);
        view.showLoginView();
        // Each row holds an account, a password and the expected toast. A blank address shows the
        // blank-address text, "password" is refused by the password rule, and "someone@mail" fails
        // the address pattern.
        String[][] cases = {
                {"", "Passw0rd", game.getString(R.string.uicore_email_isblank)},
                {"someone@example.test", "password", game.getString(R.string.uicore_reg_pass)},
                {"someone@mail", "Passw0rd", game.getString(R.string.uicore_email_regex)},
        };
        for (String[] c : cases) {
            type(game, R.id.login_index_et_account, c[0]);
            type(game, R.id.login_index_et_pwd, c[1]);
            click(game, R.id.login_index_bt_login);
            assertEquals(c[2], lastToast());
        }

        // On the register screen, a bad address is refused before any send. The StubServer "codes"
        // store then holds no entry for it.
        click(game, R.id.login_index_bt_register);
        type(game, R.id.login_index_et_account, "not-an-address");
        click(game, R.id.forget_password_next_send);
        assertEquals(game.getString(R.string.uicore_email_regex), lastToast());
        assertNull(StubServer.start().store("codes").get("not-an-address"));
    }

    @Test
    public void theCnScreensTakeOnlyMainlandNumbers() throws Exception {
        Activity game = game();
        // setConfig returns the previous value, which finally puts back.
        String old = setConfig(game, "release_channel", "cn");
        try {
            BaseView view = baseView(game, new UiLoginTestSupport.Reports());
            loggedOut(game);
            view.showLoginView();
            // An 11-digit number that the CN screen refuses, showing the toast that asks for a
            // correct phone number.
            type(game, R.id.edittext0, "12812345678");
            click(game, R.id.button0);
            assertEquals("请输入正确的手机号", lastToast());
        } finally {
            setConfig(game, "release_channel", old);
        }
    }

    @Test
    public void withTheActiveCodeStepOnANewCnNumberIsVerifiedBeforeItsAccountIsMade() throws Exception {
        Activity game = game();
        String old = setConfig(game, "release_channel", "cn");
        // Keeps a copy of the root JSON for restoring. A second copy gets cn_sdk_params with
        // enable_active_code 1 and is parsed in its place.
        JSONObject root = new JSONObject(OnlineParams.getInstance().getRootJson().toString());
        JSONObject params = new JSONObject(root.toString());
        params.getJSONObject("sdk_params").put("cn_sdk_params", new JSONArray().put(new JSONObject().put("enable_active_code", 1)));
        OnlineParams.getInstance().parseJsonInfo(params);
        try {
            UiLoginTestSupport.Reports reports = new UiLoginTestSupport.Reports();
            BaseView view = baseView(game, reports);
            loggedOut(game);
            view.showLoginView();
            // "137" plus the last eight decimal digits of nanoTime, zero-padded. For example,
            // 123456789012 % 100000000 = 56789012, giving "13756789012".
            String phone = "137" + String.format("%08d", System.nanoTime() % 100000000L);
            type(game, R.id.edittext0, phone);
            // In both CN flows, xieyi_imageview1 is clicked before button0.
            click(game, R.id.xieyi_imageview1);
            click(game, R.id.button0);
            type(game, R.id.et0, UiLoginTestSupport.sentCode(phone));

            reports.loggedInUid();
            // An "auth_codes" entry "MOBILE:" plus the phone shows the number was verified. The
            // LoginSuccess report's newAccount flag shows the account was made.
            assertTrue("the number was verified first", StubServer.start().store("auth_codes").containsValue("MOBILE:" + phone));
            assertTrue(new JSONObject(reports.last(UIListener.CallBackType.LoginSuccess)).getBoolean("newAccount"));
        } finally {
            // Restores the original online params and channel even when an assert fails.
            OnlineParams.getInstance().parseJsonInfo(root);
            setConfig(game, "release_channel", old);
        }
    }

    @Test
    public void thePickedCallingCodeGoesInFrontOfTheTypedNumber() {
        Activity game = game();
        ImageView flag = new ImageView(game);
        TextView code = new TextView(game);
        // defaultCityIconTxt fills the text with list entry 0's number, and relaPhoneBefore reads
        // it back. Setting entry 4's number makes it read "+84".
        ItemCityCode.defaultCityIconTxt(flag, code);
        assertEquals(ItemCityCode.itemCityCodeList.get(0).getNum(), ItemCityCode.relaPhoneBefore(code));
        code.setText(ItemCityCode.itemCityCodeList.get(4).getNum());
        assertEquals("+84", ItemCityCode.relaPhoneBefore(code));
    }
}
