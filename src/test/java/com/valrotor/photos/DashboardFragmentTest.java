/*
 * Tests of the Dashboard tab. With openid oA, the photo server's text and the shop picture load.
 * The mini-program button goes through the SDK to a content provider registered under WeChat's
 * authority, and that provider records the URI and arguments of the query.
 */
package com.valrotor.photos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class DashboardFragmentTest extends AppTest {

    @Test
    public void showsShopPictureAndTheServersText() throws Exception {
        // PhotoServer counts the photos.tsv rows whose first column equals the openid, so the
        // expected text assumes three rows for oA.
        prefs().edit().putString("openid", "oA").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView shop = main.findViewById(R.id.imageView4);
        // The text and the picture arrive asynchronously, so the check polls instead of asserting
        // once.
        waitFor(() -> text(main.getWindow().getDecorView(), R.id.textView9).equals("你的证件照：3 张")
                && shop.getDrawable() != null);
    }

    @Test
    public void miniProgramButtonAsksWeChat() throws Exception {
        // The SDK only talks to WeChat when it finds the package with the expected signature.
        installWeChat();
        // Registered at the authority the SDK queries, so the request lands in WeChatProvider.
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button1).performClick();
        assertTrue(WeChatProvider.uri.endsWith("launchWXMiniprogram"));
        // Only the first four arguments are compared; copyOf pads with nulls if the SDK sent
        // fewer.
        assertArrayEquals(new String[]{"YOUR_WX_APP_ID", "YOUR_MINI_PROGRAM_ID", "", "0"},
                Arrays.copyOf(WeChatProvider.args, 4));
    }

    /** Where the SDK hands a mini-program request to the WeChat app. */
    public static class WeChatProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself, so the test reads the
         * recorded values through the class.
         */
        static String uri;
        static String[] args;

        @Override
        public Cursor query(Uri u, String[] projection, String selection, String[] selectionArgs, String order) {
            uri = u.toString();
            args = selectionArgs;
            // A null cursor gives the SDK no answer back.
            return null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri u) {
            return null;
        }

        @Override
        public Uri insert(Uri u, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri u, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri u, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
