package com.valrotor.photos;

import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Values that the screens share. The two base addresses are settings: the system properties
 * photos.server and wechat.api point runs and tests at this machine.
 */
public class Constants {
    public static String SERVER = System.getProperty("photos.server", "https://www.photo-server.example/android/");
    public static final String WX_API = System.getProperty("wechat.api", "https://api.weixin.qq.com/");
    public static final String APP_ID = "YOUR_WX_APP_ID";
    public static final String APP_SECRET = "YOUR_WX_APP_SECRET";
    /** The logged-in user's openid, "" when logged out. */
    public static String OPEN_ID = "";
    /** Registered by MainActivity; the 我的 tab logs in through it. */
    public static IWXAPI wx_api;
}
