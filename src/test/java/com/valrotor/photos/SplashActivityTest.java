/*
 * Tests of SplashActivity, a MainActivity that stops before adding tabs. On a first launch it
 * shows a privacy dialog that cannot be cancelled; agreeing stores aggrey=1 and opens
 * MainActivity, and refusing finishes without storing anything. Once the user has agreed,
 * MainActivity opens after about two seconds. It opens again after a RESULT_OK answer or after
 * coming back with no answer at all, but not after RESULT_CANCELED.
 */
package com.valrotor.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class SplashActivityTest extends AppTest {

    @Test
    public void firstLaunchAsksConsentAndAgreeingOpensMain() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // MainActivity's onCreate returns before setContentView for a SplashActivity, so no tab
        // fragment is added.
        assertTrue(splash.getSupportFragmentManager().getFragments().isEmpty());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("隐私政策", shadowOf(dialog).getTitle());
        assertFalse(shadowOf(dialog).isCancelable());
        // The dialog is 70% of the display height; the int cast truncates, for example 0.7 × 1000
        // = 700.
        assertEquals((int) (splash.getWindowManager().getDefaultDisplay().getHeight() * 0.7),
                dialog.getWindow().getAttributes().height);
        // Leaving the app and coming back opens nothing before consent.
        controller.pause().stop().restart().start().resume();
        nothingOpens(splash);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Agreeing stores the consent as aggrey=1 in the default preferences.
        assertEquals(1, prefs().getInt("aggrey", 0));
        waitFor(() -> started(splash, MainActivity.class));
        // Now coming back with no answer from MainActivity opens it again.
        controller.pause().stop().restart().start().resume();
        waitFor(() -> started(splash, MainActivity.class));
    }

    @Test
    public void refusingClosesAndStoresNothing() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(splash.isFinishing());
        assertFalse(prefs().contains("aggrey"));
    }

    @Test
    public void agreedOpensMainAfterTwoSecondsAndOnceMoreWhenItAnswersOk() throws Exception {
        prefs().edit().putInt("aggrey", 1).commit();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // With consent stored, no dialog appears and nothing starts at once.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // waitFor advances the looper clock until the roughly two-second delay has passed.
        waitFor(() -> started(splash, MainActivity.class));
        // Back from the main screen leaves the splash showing: nothing opens again.
        comeBack(controller, Activity.RESULT_CANCELED);
        nothingOpens(splash);
        // After RESULT_OK, MainActivity opens exactly once more; the nothingOpens that follows
        // shows there is no repeat.
        comeBack(controller, Activity.RESULT_OK);
        waitFor(() -> started(splash, MainActivity.class));
        nothingOpens(splash);
        // Leaving the splash and coming back with no answer from MainActivity opens it again.
        controller.pause().stop().restart().start().resume();
        waitFor(() -> started(splash, MainActivity.class));
    }

    /** MainActivity closes with this result, and the splash comes back as Android brings it. */
    static void comeBack(ActivityController<SplashActivity> controller, int result) {
        // The result is delivered after onStart and before resume, the order in which Android
        // delivers results to an activity that comes back.
        SplashActivity splash = controller.pause().stop().restart().start().get();
        // The request intent names MainActivity as the activity whose result this is.
        shadowOf(splash).receiveResult(new Intent(splash, MainActivity.class), result, new Intent());
        controller.resume();
    }

    static void nothingOpens(Activity splash) throws Exception {
        // Waits 2.5 s of real time, longer than the two seconds the agreed case takes, then runs
        // whatever the main looper has ready.
        Thread.sleep(2500);
        idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
