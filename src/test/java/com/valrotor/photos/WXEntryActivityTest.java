/*
 * End-to-end tests of WXEntryActivity against the local WeChat OAuth server. answer() builds a
 * SendAuth.Resp and sends it through the SDK's MMessageActV2 the way WeChat sends it, then builds
 * the activity from the intent that this starts. A good code stores the profile, and a
 * MainActivity started from the activity's own intent shows the user; an unknown code or a cancel
 * stores nothing.
 */
package com.valrotor.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.valrotor.photos.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WXEntryActivityTest extends AppTest {

    /** WeChat's answer to the login, sent as the WeChat app sends it. */
    static WXEntryActivity answer(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "com.valrotor.photos";
        args.bundle = new Bundle();
        // The answer is written into the bundle that the SDK reads back in handleIntent.
        resp.toBundle(args.bundle);
        // Adds the token entry that messages from WeChat carry.
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.send(app, args);
        // Robolectric records the started intent instead of launching it, and building the
        // activity from that intent lets onCreate find the answer.
        return Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void loginStoresTheUserAndMineShowsThem() throws Exception {
        WXEntryActivity entry = answer(BaseResp.ErrCode.ERR_OK, "code-a");
        // The exchange runs on a background thread and finish comes last, so the test waits for
        // it.
        waitFor(entry::isFinishing);
        assertEquals("oA", prefs().getString("openid", ""));
        assertEquals("小明", prefs().getString("nickname", ""));
        assertEquals("北京", prefs().getString("city", ""));
        // The stored avatar address is the one returned by the OAuth server, rooted at WX_API.
        assertEquals(Constants.WX_API + "img/avatar.png", prefs().getString("headimgurl", ""));
        assertEquals("oA", Constants.OPEN_ID);
        // This is the CLEAR_TOP start of MainActivity; building from it runs onCreate, which reads
        // the stored openid.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(entry).getNextStartedActivity())
                .setup().get();
        main.findViewById(R.id.navigation_notifications).performClick();
        idle();
        assertEquals("小明", text(main.getWindow().getDecorView(), R.id.textView8));
    }

    @Test
    public void refusedOrCancelledLoginStoresNothing() throws Exception {
        // ERR_OK starts the exchange, but with this code it throws, so nothing is stored and the
        // activity still finishes.
        WXEntryActivity refused = answer(BaseResp.ErrCode.ERR_OK, "unknown-code");
        waitFor(refused::isFinishing);
        // A cancel finishes inside onCreate itself, so no waiting is needed.
        assertTrue(answer(BaseResp.ErrCode.ERR_USER_CANCEL, null).isFinishing());
        // Neither answer wrote any key.
        assertTrue(prefs().getAll().isEmpty());
    }
}
