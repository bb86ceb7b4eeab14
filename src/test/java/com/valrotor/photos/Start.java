package com.valrotor.photos;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start, not a test: with the stand-ins of stubs/ started on this machine and the app's
 * settings pointing at them, it launches the launcher activity as the phone would and prints the screen.
 */
public class Start extends AppTest {

    @Test
    public void start() {
        System.out.println("photo server: " + Constants.SERVER + "\nWeChat OAuth: " + Constants.WX_API);
        Robolectric.buildActivity(SplashActivity.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("\n" + shadowOf(dialog).getTitle() + "\n\n" + shadowOf(dialog).getMessage() + "\n\n["
                + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]  ["
                + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]\n");
    }
}
