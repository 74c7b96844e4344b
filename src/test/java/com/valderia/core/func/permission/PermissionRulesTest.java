/*
 * Branches of the permission flow: already granted, a refusal in non-force mode, force mode
 * leading to the settings page, and the double-tap guard.
 */
package com.valderia.core.func.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.valderia.core.CoreTestSupport;
import com.valderia.core.R;
import com.valderia.core.func.permission.inteface.IPermRequestCallBackExt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionRulesTest {
    /**
     * The one permission every test asks for; tests that need it already held grant it through the
     * application's shadow before asking.
     */
    private static final String CAMERA = Manifest.permission.CAMERA;
    private ActivityController<Activity> controller;
    private Activity activity;
    /**
     * Each callback appends its own token, so the string shows which callback fired and how often.
     * For example, "finish;" means one finish, and "finish;finish;" would mean two. JUnit builds a
     * new test instance per test, so the log starts empty each time.
     */
    private final StringBuilder outcome = new StringBuilder();

    private final IPermRequestCallBackExt callBack = new IPermRequestCallBackExt() {
        @Override
        public void onCancel() {
            outcome.append("cancel;");
        }

        @Override
        public void onFinishPermissionAsk() {
            outcome.append("finish;");
        }
    };

    /**
     * CoreTestSupport is set up before the activity is built. Robolectric's setup() takes the
     * activity through create, start and resume, so every test asks from a resumed activity.
     * waitPastAskGuard runs last, once the activity exists.
     */
    @Before
    public void setUp() {
        CoreTestSupport.setUp();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        CoreTestSupport.waitPastAskGuard();
    }

    /**
     * A new array on each call, holding one bean that pairs the purpose text with CAMERA.
     */
    private static PermissionPurposeBean[] camera() {
        return new PermissionPurposeBean[]{new PermissionPurposeBean("scan a code", CAMERA)};
    }

    /**
     * Returns the latest alert dialog only while it is still on screen. An earlier dialog that was
     * already dismissed reads as null, so it cannot be clicked by mistake.
     */
    private static AlertDialog showingDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void alreadyGrantedFinishesWithoutPrompt() {
        // The permission is held before the ask. The expected result is a single finish and no
        // activity started for a result, which means no system prompt was shown.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        PermissionFactory.create(activity, camera()).askPermission(activity, callBack);
        assertEquals("finish;", outcome.toString());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void refusalInNonForceModeCancels() {
        // Unlike the other tests, this one uses the create overload with two false flags. With it,
        // a denial followed by the purpose dialog's negative button ends in onCancel.
        PermissionFactory.create(activity, false, false, camera()).askPermission(activity, callBack);
        // The condition is never true, so this just lets 200 ms pass for the system prompt to
        // appear.
        CoreTestSupport.await(() -> false, 200);
        // Denies the prompt. The assert also requires that a prompt was there to answer.
        assertTrue(CoreTestSupport.answerSystemPrompt(activity, false));

        AlertDialog purpose = showingDialog();
        assertNotNull(purpose);
        // The negative button should lead to onCancel. The await allows up to 2000 ms for any
        // callback to land in the log.
        purpose.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        CoreTestSupport.await(() -> outcome.length() > 0, 2000);
        assertEquals("cancel;", outcome.toString());
    }

    @Test
    public void forceModeLeadsToSettingsAndFinishesOnceGranted() {
        // Default overload. The first denial brings up the purpose dialog, whose positive button
        // asks again. A second denial then brings up the settings dialog.
        PermissionFactory.create(activity, camera()).askPermission(activity, callBack);
        CoreTestSupport.await(() -> false, 200);
        assertTrue(CoreTestSupport.answerSystemPrompt(activity, false));
        showingDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CoreTestSupport.await(() -> false, 200);
        assertTrue(CoreTestSupport.answerSystemPrompt(activity, false));

        AlertDialog settings = showingDialog();
        assertNotNull(settings);
        // The settings dialog's positive button carries the mobile_permission_setting_deauthorize
        // text. Clicking it opens the app-details settings screen.
        assertEquals(activity.getString(R.string.mobile_permission_setting_deauthorize),
                settings.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        // Opening settings fires no callback yet; the flow waits for the activity to come back.
        assertEquals("", outcome.toString());

        // The user grants it in settings and comes back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        // Pausing and resuming the activity stands for leaving for settings and returning. With
        // the permission now granted, finish follows and the settings dialog is gone.
        controller.pause().resume();
        CoreTestSupport.await(() -> outcome.length() > 0, 2000);
        assertEquals("finish;", outcome.toString());
        assertFalse(settings.isShowing());
    }

    @Test
    public void secondAskWithinOneSecondIsIgnored() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        // Two asks back to back with the permission held still give one "finish;", so the second
        // ask is dropped.
        PermissionFactory.create(activity, camera()).askPermission(activity, callBack);
        PermissionFactory.create(activity, camera()).askPermission(activity, callBack);
        assertEquals("finish;", outcome.toString());
    }
}
