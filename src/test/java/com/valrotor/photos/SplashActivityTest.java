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
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.getSupportFragmentManager().getFragments().isEmpty());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("隐私政策", shadowOf(dialog).getTitle());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals((int) (splash.getWindowManager().getDefaultDisplay().getHeight() * 0.7),
                dialog.getWindow().getAttributes().height);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, prefs().getInt("aggrey", 0));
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
    public void agreedOpensMainAfterTwoSecondsAndAgainOnComingBack() throws Exception {
        prefs().edit().putInt("aggrey", 1).commit();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(splash).getNextStartedActivity());
        waitFor(() -> started(splash, MainActivity.class));
        controller.pause().stop().restart().start().resume();
        waitFor(() -> started(splash, MainActivity.class));
        shadowOf(splash).receiveResult(new Intent(splash, MainActivity.class), Activity.RESULT_OK, new Intent());
        waitFor(() -> started(splash, MainActivity.class));
    }
}
