/*
 * The recharge-limit popup as the payment flow shows it through PopupManager: the birth date the
 * player confirms is stored for the account, so that account is not asked again while another
 * account is; cancelling stores nothing. The reminder shown when the limit refuses a price says
 * why.
 */
package com.branelin.sdk.special_popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.sdk.R;
import com.branelin.sdk.social.SocialTestSupport;
import com.valderia.core.utils.io.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopupTest {

    /** Shows the popup and presses the button if it is shown; true when the caller went on. */
    private static boolean show(Activity game, int button) {
        boolean[] goesOn = new boolean[1];
        PopupManager.getInstance().showJPRechargeLimitPopup(game, () -> goesOn[0] = true);
        SocialTestSupport.idle();
        View pressed = game.findViewById(button);
        if (pressed != null) {
            pressed.performClick();
            SocialTestSupport.idle();
            assertNull(game.findViewById(R.id.root_recharge_limit));
        }
        return goesOn[0];
    }

    @Test
    public void theConfirmedBirthDateIsStoredPerAccount() {
        Activity game = SocialTestSupport.game();
        BranelinSDKAccessToken first = SocialTestSupport.login();
        assertTrue(show(game, R.id.btn_confirm));
        assertTrue(PreferencesUtil.getBoolean(game, first.getUid() + "_isShowJPRechargeLimitPopup"));
        assertNotEquals(0, PreferencesUtil.getLong(game, first.getUid() + "_jp_rechargeLimitAge", 0));

        PopupManager.getInstance().showJPRechargeLimitPopup(game, () -> { });
        SocialTestSupport.idle();
        assertNull("asked again", game.findViewById(R.id.root_recharge_limit));

        BranelinSDKAccessToken second = SocialTestSupport.login();
        assertTrue(show(game, R.id.btn_cancel));
        assertFalse(PreferencesUtil.getBoolean(game, second.getUid() + "_isShowJPRechargeLimitPopup"));
        PopupManager.getInstance().showJPRechargeLimitPopup(game, () -> { });
        SocialTestSupport.idle();
        assertNotNull("not asked again after cancel", game.findViewById(R.id.root_recharge_limit));
        assertEquals(0, PreferencesUtil.getLong(game, second.getUid() + "_jp_rechargeLimitAge", 0));
    }

    @Test
    public void rechargeReminderTellsThePlayerWhy() {
        Activity game = SocialTestSupport.game();
        PopupManager.getInstance().showRechargeLimitReminderPopup(game);
        SocialTestSupport.idle();
        TextView message = game.findViewById(R.id.textView4);
        assertEquals(game.getString(R.string.branelin_recharge_limit_reminder), message.getText().toString());
    }
}
