/*
 * Base class for the Robolectric tests. Its static block starts the local photo server and the
 * WeChat OAuth server on free ports and stores their addresses as the photos.server and wechat.api
 * properties, which Constants reads. The helpers read preferences and TextView text, run the
 * paused main looper, poll for results that arrive from background threads, check which activity
 * was started, and make the SDK see WeChat as installed.
 */
package com.valrotor.photos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.PhotoServer;
import stubs.WeChatOAuth;

/** What the tests share: the stand-ins of stubs/ on this machine, and the app's settings pointing at them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static {
        try {
            // The properties must be set before Constants is first initialized, since its fields
            // read them only at that point. Port 0 lets the system pick a free port.
            System.setProperty("photos.server", PhotoServer.start(0));
            System.setProperty("wechat.api", WeChatOAuth.start(0));
        } catch (Exception e) {
            // A static initializer cannot throw checked exceptions, so a failed start is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void idle() {
        // Runs only the tasks that are already due; work posted with a delay stays queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, for at most 10 s. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // 500 rounds of 20 ms make up the 10 s limit. The sleep lets background network threads
        // progress, and idleFor moves the looper clock forward so delayed tasks run. The condition
        // is checked once before any waiting.
        for (int i = 0; !done.call(); i++) {
            assertTrue("timed out", i < 500);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    static boolean started(Activity from, Class<?> screen) {
        // getNextStartedActivity consumes the intent it returns, so repeated calls see later
        // starts; with no start recorded the result is false.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent != null && intent.getComponent().getClassName().equals(screen.getName());
    }

    /** Stands in for an installed WeChat app, whose signature the SDK checks. */
    static void installWeChat() throws Exception {
        // The signature the SDK expects is read by reflection and given to a package named
        // com.tencent.mm in the shadow package manager.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }
}
