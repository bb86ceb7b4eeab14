/*
 * The SDK's handleIntent in onCreate delivers WeChat's answer to onResp, which finishes at once
 * for any failed or non-login answer. A good login code is worked on a background thread: get()
 * first trades it for an access token and openid, then fetches the user info with those two
 * values, so the order of the calls is fixed. The user info goes into the default preferences and
 * Constants.OPEN_ID, MainActivity is started again, and the activity finishes whether or not the
 * exchange worked.
 */
package com.valrotor.photos.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valrotor.photos.Constants;
import com.valrotor.photos.MainActivity;

import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * WeChat answers the login here: the code is exchanged for an access token and openid, then the
 * user's info, which is stored for the 我的 tab. A refused or cancelled login stores nothing.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This activity is passed as the handler, so the answer carried by the starting intent
        // arrives in onResp.
        WXAPIFactory.createWXAPI(this, Constants.APP_ID).handleIntent(getIntent(), this);
    }

    /**
     * Requests that start in WeChat are ignored; only answers are handled.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // A cancelled or refused login, or an answer of another kind, finishes right here on the
        // main thread without storing anything.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK || !(resp instanceof SendAuth.Resp)) {
            finish();
            return;
        }
        final String code = ((SendAuth.Resp) resp).code;
        // Android forbids network calls on the main thread, so the two calls run on their own
        // thread, and the activity stays open until that thread calls finish.
        new Thread() {
            @Override
            public void run() {
                try {
                    // The token answer is needed first: it supplies both the access_token and the
                    // openid that the user-info call takes.
                    JSONObject token = get("sns/oauth2/access_token?appid=" + Constants.APP_ID + "&secret="
                            + Constants.APP_SECRET + "&code=" + code + "&grant_type=authorization_code");
                    JSONObject user = get("sns/userinfo?access_token=" + token.getString("access_token")
                            + "&openid=" + token.getString("openid"));
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                            .putString("openid", user.getString("openid"))
                            .putString("nickname", user.getString("nickname"))
                            .putString("headimgurl", user.getString("headimgurl"))
                            .putString("city", user.getString("city")).apply();
                    // Kept in step with the stored openid, because MainActivity loads it from
                    // preferences only in onCreate.
                    Constants.OPEN_ID = user.getString("openid");
                    // Without FLAG_ACTIVITY_SINGLE_TOP, a standard MainActivity already in the
                    // task is closed and created anew, so its onCreate reads the new openid.
                    startActivity(new Intent(WXEntryActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } catch (Exception e) {
                    // Any failure skips both the storing and the start of MainActivity, for
                    // example a network error, a body that is not JSON, or a missing key that
                    // makes getString throw JSONException.
                    e.printStackTrace();
                }
                finish();
            }
        }.start();
    }

    /**
     * The path, query included, is appended to WX_API, and each call uses a new OkHttpClient. The
     * whole body is parsed as one JSON object, so a non-JSON answer throws and ends in the catch
     * in onResp.
     */
    private JSONObject get(String path) throws Exception {
        Request request = new Request.Builder().url(Constants.WX_API + path).build();
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
    }
}
