package com.brabevio.sdk.oversea.core.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK settings: the server address from the manifest, the rest from the server's init answer.
 */
public class SdkConfig {

    /**
     * Base address of the SDK server, from manifest meta-data "tsdk_server_url".
     */
    public static String serverUrl;
    /**
     * OneStore licence key used when the channel config names none.
     */
    public static String defaultOneStoreKey = "";

    /**
     * 1 shows the Facebook login entry.
     */
    public static int loginMode;
    public static String gameName;
    /**
     * 2: closing the notice always opens the login window.
     */
    public static int noticeType;
    public static String noticeUrl;
    /**
     * 0 no update, 1 optional, 2 forced.
     */
    public static int updateForceType;
    public static String tipContent;
    public static String downloadUrl;

    /**
     * Float ball menu switches, 1 shows the entry.
     */
    public static int floatAccountSwitch;
    public static int floatFansSwitch;
    public static int floatStoredSwitch;
    public static int floatPackageSwitch;
    public static int floatServiceSwitch;

    public static String FANS_URL;
    public static String STORED_URL;
    public static String PACKAGE_URL;
    public static String SERVICE_URL;

    /**
     * The stored login_type of the current login (3 = Facebook).
     */
    public static int loginType = 1;

    /**
     * Fills the settings from the data of the init answer.
     */
    public static void update(String json) throws JSONException {
        JSONObject data = new JSONObject(json);
        loginMode = data.optInt("login_mode");
        gameName = data.optString("game_name");
        noticeType = data.optInt("notice_type");
        noticeUrl = data.optString("notice_url");
        updateForceType = data.optInt("update_force_type");
        tipContent = data.optString("tip_content");
        downloadUrl = data.optString("download_url");
        floatAccountSwitch = data.optInt("float_account_switch");
        floatFansSwitch = data.optInt("float_fans_switch");
        floatStoredSwitch = data.optInt("float_stored_switch");
        floatPackageSwitch = data.optInt("float_package_switch");
        floatServiceSwitch = data.optInt("float_service_switch");
        FANS_URL = data.optString("fans_url");
        STORED_URL = data.optString("stored_url");
        PACKAGE_URL = data.optString("package_url");
        SERVICE_URL = data.optString("service_url");
    }
}
