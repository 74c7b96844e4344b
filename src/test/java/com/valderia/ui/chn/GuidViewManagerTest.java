/*
 * The consent guide of CN games (GuidViewManager through the CN BaseView): agreeing is stored and
 * heard, and the guide is not shown again; disagreeing twice closes the app; outside CN games the
 * consent is assumed (stored and heard) without a guide.
 */
package com.valderia.ui.chn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Process;
import android.view.View;

import com.branelin.sdk.config.SubSDKConfigManager;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.config.base.BaseConfigManager;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.ui.BaseView;
import com.valderia.ui.BranelinSDKUIManager;
import com.valderia.ui.R;
import com.valderia.ui.UiOtherTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GuidViewManagerTest {
    /**
     * Callback types the BaseView reported, in order, as their names; JUnit makes a new test
     * instance per method, so each test starts with an empty list.
     */
    private final List<String> heard = new ArrayList<>();

    /** The game's BaseView in a build of the given release channel. */
    private BaseView view(Activity game, String releaseChannel) throws Exception {
        // Both config managers get the channel, so either one the UI asks sees it; reading
        // release_channel first has the manager load jsonConfig before the reflective put edits
        // it.
        for (BaseConfigManager manager : new BaseConfigManager[]{SDKConfigManager.getInstance(), SubSDKConfigManager.getInstance()}) {
            manager.getStringConfig("release_channel", game);
            Field config = BaseConfigManager.class.getDeclaredField("jsonConfig");
            config.setAccessible(true);
            JSONObject json = (JSONObject) config.get(manager);
            json.put("release_channel", releaseChannel);
        }
        BaseView view = BranelinSDKUIManager.getInstance().getBaseView(game);
        // Only the type is kept, so assertions compare lists such as [GuidAgree].
        view.setUIListener((type, msg) -> heard.add(String.valueOf(type)));
        return view;
    }

    @Test
    public void agreeingIsStoredAndTheGuideShowsOnlyOnce() throws Exception {
        Activity game = UiOtherTestSupport.game();
        BaseView view = view(game, "cn");
        view.showGuidPageView();
        // The guide opens as its own window; windowWith looks through the attached window roots
        // for the agree button.
        View guide = UiOtherTestSupport.windowWith(R.id.tv_agree);
        assertNotNull(guide);
        // Showing the guide reports nothing until a button is pressed.
        assertTrue(heard.isEmpty());

        guide.findViewById(R.id.tv_agree).performClick();
        // Agreement is kept in preferences under already_agree_page.
        assertTrue(PreferencesUtil.getBoolean(game, "already_agree_page"));
        assertEquals("[GuidAgree]", heard.toString());

        // With the stored flag, a second call opens no window but still reports GuidAgree, hence
        // two entries.
        view.showGuidPageView();
        assertNull(UiOtherTestSupport.windowWith(R.id.tv_agree));
        assertEquals("[GuidAgree, GuidAgree]", heard.toString());
    }

    @Test
    public void disagreeingTwiceClosesTheApp() throws Exception {
        Activity game = UiOtherTestSupport.game();
        view(game, "cn").showGuidPageView();
        // The first disagree opens a confirm window with a second disagree button instead of
        // closing the app.
        UiOtherTestSupport.windowWith(R.id.tv_disagree).findViewById(R.id.tv_disagree).performClick();
        View confirm = UiOtherTestSupport.windowWith(R.id.tv_disagree_two);
        assertNotNull(confirm);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        confirm.findViewById(R.id.tv_disagree_two).performClick();
        // The second disagree kills the process, as ShadowProcess records, and finishes the game
        // activity, with no agreement stored and nothing reported.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(game.isFinishing());
        assertFalse(PreferencesUtil.getBoolean(game, "already_agree_page"));
        assertTrue(heard.isEmpty());
    }

    @Test
    public void outsideCnGamesConsentIsAssumedWithoutAGuide() throws Exception {
        Activity game = UiOtherTestSupport.game();
        // An empty release channel counts as outside CN; the GuidViewManager is built directly
        // around the view and shows no window, yet stores and reports consent.
        new GuidViewManager(view(game, "")).showGuidView();
        assertNull(UiOtherTestSupport.windowWith(R.id.tv_agree));
        assertTrue(PreferencesUtil.getBoolean(game, "already_agree_page"));
        assertEquals("[GuidAgree]", heard.toString());
    }
}
