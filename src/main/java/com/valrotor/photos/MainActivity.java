package com.valrotor.photos;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valrotor.photos.ui.dashboard.DashboardFragment;
import com.valrotor.photos.ui.notifications.NotificationsFragment;

/**
 * The main screen: the Dashboard tab and the 我的 tab, switched by the two buttons below them.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.wx_api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
        Constants.wx_api.registerApp(Constants.APP_ID);
        Constants.OPEN_ID = PreferenceManager.getDefaultSharedPreferences(this).getString("openid", "");
        // SplashActivity shows its own layout: the tabs and their network work are the main screen's.
        if (this instanceof SplashActivity) {
            return;
        }
        setContentView(R.layout.activity_main);
        findViewById(R.id.navigation_dashboard).setOnClickListener(this);
        findViewById(R.id.navigation_notifications).setOnClickListener(this);
        if (savedInstanceState == null) {
            onClick(findViewById(R.id.navigation_dashboard));
        }
    }

    @Override
    public void onClick(View v) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container,
                v.getId() == R.id.navigation_dashboard ? new DashboardFragment() : new NotificationsFragment()).commit();
    }
}
