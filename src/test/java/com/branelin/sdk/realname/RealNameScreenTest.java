/*
 * The real-name screen (RealNameUI through RealNameUIManager) on the CN build's BaseView: a player
 * without real name gets the form, the typed name and ID are verified and the game hears
 * AddictionNormal after the result dialog; a minor outside the play time gets the limit dialog.
 */
package com.branelin.sdk.realname;

import static com.branelin.sdk.realname.RealNameTestSupport.idNumber;
import static com.branelin.sdk.realname.RealNameTestSupport.newPlayer;
import static com.branelin.sdk.realname.RealNameTestSupport.serverClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branelin.authcore.AccountTestSupport;
import com.valderia.ui.BaseView;
import com.valderia.ui.R;
import com.valderia.ui.chn.BaseViewAdapter;
import com.valderia.ui.listener.UIListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

import stubserver.StubServer;

/**
 * Drives the real-name dialogs under Robolectric and finds them through ShadowDialog, so only the
 * latest dialog shown is ever inspected.
 */
@RunWith(RobolectricTestRunner.class)
public class RealNameScreenTest {
    /**
     * The last callback type the game's UIListener received. It stays null until the UI tells the
     * game something. It is volatile because the listener writes it and idleUntil's condition
     * reads it.
     */
    private volatile UIListener.CallBackType told;

    @After
    public void tearDown() {
        // A dialog still showing would be the latest dialog at the start of the next test, so it
        // is dismissed here.
        Dialog left = ShadowDialog.getLatestDialog();
        if (left != null && left.isShowing()) {
            left.dismiss();
        }
        // Brings the server clock back to real time after
        // aMinorOutsideThePlayTimeGetsTheLimitDialog fixed it at a Tuesday afternoon.
        StubServer.start().store("realname_state").remove("now");
        BranelinSDKRealNameManager.getInstance().closePrevention();
    }

    private BaseView openScreen() {
        Activity game = AccountTestSupport.game();
        // BaseViewAdapter is the CN build's BaseView. The listener only records the type and
        // ignores the message.
        BaseView view = new BaseViewAdapter(game);
        view.setUIListener((type, msg) -> told = type);
        view.showRealNameView();
        // The form counts as open once its confirm button can be found in a showing dialog.
        assertTrue(AccountTestSupport.idleUntil(() -> find(R.id.btn_confirm_realName) != null));
        return view;
    }

    private static void submit(String name, String id) {
        // The latest dialog is the form that openScreen waited for.
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.et_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_idnum)).setText(id);
        form.findViewById(R.id.iv_read).performClick();
        form.findViewById(R.id.btn_confirm_realName).performClick();
    }

    /**
     * Returns null when no dialog exists or the latest one is closed. That lets idleUntil wait
     * until the next dialog has replaced the previous one.
     */
    private static View find(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d.findViewById(id) : null;
    }

    private static String text(int id) {
        // Only valid once find has returned a TextView for this id; otherwise it throws.
        return ((TextView) find(id)).getText().toString();
    }

    @Test
    public void theFormVerifiesTheTypedIdentityAndLetsThePlayerIn() {
        newPlayer();
        Activity game = AccountTestSupport.game();
        openScreen();
        // An adult birth date gives a legal ID, so verification succeeds with no play-time limit.
        submit("张三", idNumber(LocalDate.of(1990, 5, 17)));
        // The result dialog is the one with btn_confirm_lower, shown after the server answers.
        assertTrue(AccountTestSupport.idleUntil(() -> find(R.id.btn_confirm_lower) != null));
        assertEquals(game.getString(R.string.uicore_realname_compelted), text(R.id.tv_lower_hint));

        // The game is told AddictionNormal only after the player confirms the result dialog, not
        // when verification finishes.
        find(R.id.btn_confirm_lower).performClick();
        assertTrue(AccountTestSupport.idleUntil(() -> told != null));
        assertEquals(UIListener.CallBackType.AddictionNormal, told);
    }

    @Test
    public void aMinorOutsideThePlayTimeGetsTheLimitDialog() {
        newPlayer();
        // A Tuesday afternoon on the server clock lies outside the Friday-to-Sunday evening
        // window.
        serverClock(LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.TUESDAY)).atTime(15, 0));
        Activity game = AccountTestSupport.game();
        openScreen();
        submit("李四", idNumber(LocalDate.now().minusYears(14)));
        assertTrue(AccountTestSupport.idleUntil(() -> find(R.id.btn_confirm_lower) != null));
        // Confirming the result dialog leads to the limit dialog, not to an AddictionNormal
        // callback.
        find(R.id.btn_confirm_lower).performClick();

        assertTrue(AccountTestSupport.idleUntil(() -> find(R.id.btn_confirm_height) != null));
        assertEquals(game.getString(R.string.uicore_wu_fa_jin_xing), text(R.id.tv_height_hint_title));
        // No callback reached the game, so a minor outside play time is kept out.
        assertNull(told);
    }
}
