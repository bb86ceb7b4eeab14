/*
 * Checks MainActivity's start-up: it creates wx_api, copies the stored openid into OPEN_ID, and
 * shows the Dashboard tab first; the 我的 button then swaps in NotificationsFragment.
 */
package com.valrotor.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.valrotor.photos.ui.dashboard.DashboardFragment;
import com.valrotor.photos.ui.notifications.NotificationsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

    @Test
    public void showsDashboardAndSwitchesToMine() {
        prefs().edit().putString("openid", "oA").commit();
        // Cleared first, so the assertNotNull proves that this onCreate set it rather than an
        // earlier test.
        Constants.wx_api = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(Constants.wx_api);
        assertEquals("oA", Constants.OPEN_ID);
        assertTrue(shown(main) instanceof DashboardFragment);
        main.findViewById(R.id.navigation_notifications).performClick();
        // commit() is asynchronous; the replacement only happens once the looper runs.
        idle();
        assertTrue(shown(main) instanceof NotificationsFragment);
    }

    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
