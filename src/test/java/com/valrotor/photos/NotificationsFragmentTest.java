/*
 * Tests of the 我的 tab against the local photo server. They cover the login prompt when logged out,
 * the profile and photo list, opening the save screen per photo, deleting with a long press and
 * confirmation, the failure messages, the pay button, and logging out through set. mine() stores a
 * profile and opens the tab, photos() waits for list rows, and deleteFirst() confirms a delete and
 * returns the toast that answers it. The delete tests use openid oB because the server removes
 * rows from its in-memory list for good, and this leaves the oA rows that other tests count in
 * place.
 */
package com.valrotor.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class NotificationsFragmentTest extends AppTest {

    /** The main screen on the 我的 tab, for a user logged in with this openid ("" logged out). */
    static MainActivity mine(String openid) {
        // The avatar address points at the local wechat.api server, so the image really loads.
        // commit writes synchronously, so MainActivity's onCreate sees the values.
        prefs().edit().putString("openid", openid).putString("nickname", "小明")
                .putString("headimgurl", System.getProperty("wechat.api") + "img/avatar.png").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_notifications).performClick();
        idle();
        return main;
    }

    static ListView photos(MainActivity main) throws Exception {
        ListView list = main.findViewById(R.id.listview);
        // Rows appear only after the photo list comes back from the server.
        waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    @Test
    public void loggedOutOffersWeChatLogin() throws Exception {
        installWeChat();
        MainActivity main = mine("");
        // An empty openid is the logged-out case.
        assertEquals("还没登录哦(#^.^#)", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.textViewdl).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.listview).getVisibility());
        main.findViewById(R.id.login).performClick();
        // The login button sends the auth request to the WeChat package; the scope is checked
        // through the extra the SDK puts on that intent.
        Intent wechat = shadowOf(main).getNextStartedActivity();
        assertEquals("com.tencent.mm", wechat.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", wechat.getStringExtra("_wxapi_sendauth_req_scope"));
        assertEquals("优雅登陆中(*￣︶￣)", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    @Test
    public void loggedInShowsTheUserAndTheirPhotos() throws Exception {
        MainActivity main = mine("oA");
        assertEquals("小明", text(main.getWindow().getDecorView(), R.id.textView8));
        assertTrue(text(main.getWindow().getDecorView(), R.id.textView111).contains("7天"));
        ListView list = photos(main);
        // Three rows for oA, in photos.tsv order, because sum.php numbers the entries 0, 1, 2 in
        // file order.
        assertEquals(3, list.getCount());
        assertEquals("美证照(可换底色)", text(list.getChildAt(0), R.id.text1));
        assertEquals("时间：2026-12-15 09:30", text(list.getChildAt(0), R.id.text2));
        assertEquals("美证照", text(list.getChildAt(1), R.id.text1));
        ImageView picture = list.getChildAt(0).findViewById(R.id.image1);
        ImageView avatar = main.findViewById(R.id.imageView2);
        // Both images load asynchronously, so the check polls for them.
        waitFor(() -> picture.getDrawable() != null && avatar.getDrawable() != null);
    }

    @Test
    public void tappingAPhotoOpensTheSaveScreenWithItsId() throws Exception {
        MainActivity main = mine("oA");
        ListView list = photos(main);
        list.getChildAt(0).performClick();
        // The two rows open screens with different actions and categories, and each passes the
        // row's id from sum.php as the id extra.
        Intent save = shadowOf(main).getNextStartedActivity();
        assertEquals("com.example.activitysave.ACTION_START", save.getAction());
        assertTrue(save.hasCategory("com.example.activitytestsave_1.MY_CATEGORY"));
        assertEquals("1", save.getStringExtra("id"));
        list.getChildAt(1).performClick();
        save = shadowOf(main).getNextStartedActivity();
        assertEquals("com.example.activitytestsave_2.ACTION_START", save.getAction());
        assertTrue(save.hasCategory("com.example.activitytestsave_2.MY_CATEGORY"));
        assertEquals("2", save.getStringExtra("id"));
    }

    @Test
    public void longPressDeletesAPhoto() throws Exception {
        MainActivity main = mine("oB");
        ListView list = photos(main);
        // The count is taken before the delete so the later check can look for one row fewer.
        int count = list.getCount();
        list.getChildAt(0).performLongClick();
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("删除提示：", shadowOf(dialog).getTitle());
        // The negative button only closes the dialog; the second long press confirms with the
        // positive button.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        list.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "删除成功(*^▽^*)".equals(ShadowToast.getTextOfLatestToast()) && list.getCount() == count - 1);
    }

    @Test
    public void deleteThatFailsSaysSo() throws Exception {
        // Tapping the first row yields its id. Removing that id directly through del_pic.php makes
        // the app's own delete get "0" from the server, which ends up at the end of the toast.
        MainActivity main = mine("oB");
        ListView list = photos(main);
        list.getChildAt(0).performClick();
        String id = shadowOf(main).getNextStartedActivity().getStringExtra("id");
        // Only the removal matters, so the response is closed unread.
        new OkHttpClient().newCall(new Request.Builder().url(Constants.SERVER + "pic/del_pic.php")
                .post(new FormBody.Builder().add("id", id).build()).build()).execute().close();
        assertEquals("删除失败o(╥﹏╥)o0", deleteFirst(list));
        // SERVER is a shared static field, so it is restored in finally for the tests that follow.
        String server = Constants.SERVER;
        try {
            // An error page, then no server at all.
            Constants.SERVER = server + "missing/";
            // PhotoServer sees the path missing/pic/del_pic.php, which matches nothing, so it
            // answers 404 with an empty body, and nothing follows the message.
            assertEquals("删除失败o(╥﹏╥)o", deleteFirst(list));
            // Port 1 on the loopback has no server, so the connection fails; only the message
            // prefix is checked.
            Constants.SERVER = "http://127.0.0.1:1/android/";
            assertTrue(deleteFirst(list).startsWith("删除失败o(╥﹏╥)o"));
        } finally {
            Constants.SERVER = server;
        }
    }

    /** Asks to delete the first photo and returns the toast that answers, once the progress dialog is gone. */
    static String deleteFirst(ListView list) throws Exception {
        // The toast count is taken first so that a new toast can be told apart from earlier ones.
        int toasts = ShadowToast.shownToastCount();
        list.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the progress dialog appear, so the latest dialog is it and not the
        // confirmation.
        idle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowToast.shownToastCount() > toasts && !progress.isShowing());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void payOpensThePayScreen() {
        MainActivity main = mine("");
        main.findViewById(R.id.pay).performClick();
        Intent pay = shadowOf(main).getNextStartedActivity();
        assertEquals("com.example.activitytestpay.ACTION_START", pay.getAction());
        assertTrue(pay.hasCategory("com.example.activitytestpay.MY_CATEGORY"));
        assertEquals("1", pay.getStringExtra("id"));
    }

    @Test
    public void exitLogsOut() {
        MainActivity main = mine("oA");
        main.findViewById(R.id.exit).performClick();
        // The exit button starts set; building set from that intent reproduces what the phone
        // would open.
        set screen = Robolectric.buildActivity(set.class, shadowOf(main).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.logout).performClick();
        assertTrue(screen.isFinishing());
        // The logout removes every key that mine() stored, so nothing is left.
        assertTrue(prefs().getAll().isEmpty());
        assertEquals("", Constants.OPEN_ID);
        // Reopening the tab reads the cleared OPEN_ID and shows the logged-out prompt.
        main.findViewById(R.id.navigation_notifications).performClick();
        idle();
        assertEquals("还没登录哦(#^.^#)", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.login).getVisibility());
    }
}
