/*
 * Logging out removes the four profile keys that WXEntryActivity stores, clears the openid kept in
 * memory, and closes this screen; the 我的 tab then shows the logged-out state when it is opened
 * again.
 */
package com.valrotor.photos;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The 我的 tab's exit screen: its one action logs out.
 */
public class set extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                        .remove("openid").remove("nickname").remove("headimgurl").remove("city").apply();
                // Cleared here as well because MainActivity copies the stored openid into OPEN_ID
                // only in onCreate, so an already running main screen would otherwise keep the old
                // value.
                Constants.OPEN_ID = "";
                finish();
            }
        });
    }
}
