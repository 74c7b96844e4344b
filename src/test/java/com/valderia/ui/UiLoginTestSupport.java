/*
 * Shared steps of the uilogin tests (login and account screens): a game screen of this test with
 * the SDK started (init runs once per process; Robolectric keeps static state between the tests of
 * a run, so each test gets its own activity and with it its own BaseView), a UIListener that keeps
 * what the screens report, the logged-out state in which showLoginView opens the login screen,
 * sdkinfo.res values set for one test, and the views of the topmost screen.
 */
package com.valderia.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.branelin.authcore.AccountTestSupport;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.sdk.config.SubSDKConfigManager;
import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.config.base.BaseConfigManager;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.ui.listener.UIListener;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

final class UiLoginTestSupport {
    static final String PASSWORD = "Passw0rd";

    private UiLoginTestSupport() {
    }

    /** What the screens reported to the game's UIListener, in order ("LoginSuccess {json}"). */
    static final class Reports implements UIListener {
        final List<String> got = new ArrayList<>();

        @Override
        public void onCallBack(CallBackType callBackType, String msg) {
            got.add(callBackType + " " + msg);
        }

        String last(CallBackType type) {
            for (int i = got.size() - 1; i >= 0; i--) {
                if (got.get(i).startsWith(type + " ")) return got.get(i).substring(type.name().length() + 1);
            }
            return null;
        }

        /** The account id of the last LoginSuccess, waiting for it. */
        String loggedInUid() throws Exception {
            idleUntil(() -> last(CallBackType.LoginSuccess) != null);
            String json = last(CallBackType.LoginSuccess);
            return json == null ? null : new JSONObject(json).getString("accountId");
        }
    }

    /** A new game screen, the SDK started, the stand-in server running. */
    static Activity game() {
        AccountTestSupport.initResult();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalContextHolder.setGameActivity(activity);
        return activity;
    }

    /** The game's BaseView for the screen, with a UIListener keeping the reports. */
    static BaseView baseView(Activity activity, Reports reports) {
        BaseView view = BranelinSDKUIManager.getInstance().getBaseView(activity);
        view.setUIListener(reports);
        return view;
    }

    /** As after a logout: no login kept, and the next showLoginView shows the login screen. */
    static void loggedOut(Activity activity) {
        BranelinSDKLoginManager.getInstance().clearLoginInfo(activity);
        PreferencesUtil.putBoolean(activity, "main_login_ui_status", true);
    }

    /** Sets one sdkinfo.res value in the loaded config and drops the cached distributor; returns the old value. */
    static String setConfig(Activity a, String key, String value) throws Exception {
        String old = SDKConfigManager.getInstance().getStringConfig(key, a);
        for (BaseConfigManager manager : new BaseConfigManager[]{SDKConfigManager.getInstance(), SubSDKConfigManager.getInstance()}) {
            manager.getStringConfig(key, a);
            Field config = BaseConfigManager.class.getDeclaredField("jsonConfig");
            config.setAccessible(true);
            ((JSONObject) config.get(manager)).put(key, value);
        }
        Field distributor = SDKConfigManager.class.getDeclaredField("finalDistributor");
        distributor.setAccessible(true);
        distributor.set(SDKConfigManager.getInstance(), null);
        return old;
    }

    /** Runs the main looper until done, for up to 15 s; returns done. */
    static boolean idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return done.getAsBoolean();
    }

    /** The view with the id on the topmost screen on the game's content that has one, or null. */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(Activity a, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = a.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            View v = content.getChildAt(i).findViewById(id);
            if (v != null && v.isShown()) return (T) v;
        }
        return null;
    }

    /** Waits for a screen with the view, then returns the view. */
    static <T extends View> T await(Activity a, int id) {
        idleUntil(() -> find(a, id) != null);
        T v = find(a, id);
        if (v == null) throw new AssertionError("no screen with " + a.getResources().getResourceEntryName(id));
        return v;
    }

    static void click(Activity a, int id) {
        await(a, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity a, int id, String text) {
        EditText e = await(a, id);
        e.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the latest toast of the SDK screens, or null. */
    static String lastToast() {
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) return null;
        TextView text = toast.getView().findViewById(R.id.text);
        return text == null ? null : String.valueOf(text.getText());
    }

    /** The code the stand-in server sent to the target, waiting for it. */
    static String sentCode(String target) {
        idleUntil(() -> StubServer.start().store("codes").get(target) != null);
        Object code = StubServer.start().store("codes").get(target);
        return code == null ? null : code.toString();
    }
}
