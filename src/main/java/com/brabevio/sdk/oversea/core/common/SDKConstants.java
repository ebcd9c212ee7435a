/*
 * Holds shared constants: the module and channel names, the SDK version string, a file-name
 * pattern for channel config files, and size ratios for floating windows and dialogs, plus one
 * mutable language setting.
 */
package com.brabevio.sdk.oversea.core.common;

public class SDKConstants {

    /**
     * Public, static and not final, so any code can reassign it; it starts as an empty string.
     */
    public static String SDK_LANGUAGE = "";


    public static final String TSDK_ASSETS_RES_FOLDER = "tsdk";

    public static final String MODULE_CORE = "CORE";
    public static final String MODULE_LOGIN = "LOGIN";
    public static final String MODULE_PAY = "PAY";
    public static final String MODULE_SHARE = "SHARE";
    public static final String MODULE_TRACK = "TRACK";

    public static final String CHANNEL_APPSFLYER = "Appsflyer";
    public static final String CHANNEL_FACEBOOK = "Facebook";
    public static final String CHANNEL_GOOGLE = "Google";
    public static final String CHANNEL_KOCHAVA = "Kochava";
    public static final String CHANNEL_ONESTORE = "OneStore";

    /**
     * The \w* part matches zero or more letters, digits or underscores, so
     * "tsdk_channel_config_Google.xml" matches.
     */
    public static final String SDK_CHANNEL_CONFIG_FILE_REGULAR_EXPRESSION = "tsdk_channel_config_\\w*.xml";

    public static final String TLSDK_VERSION = "1.1.8";

    /**
     * Each ratio is a float between 0 and 1.
     */
    public static final float FLOW_WINDOW_LANDSCAPE_WIDTH_SCALE = 0.7f; // 横竖屏浮在界面大小
    public static final float FLOW_WINDOW_LANDSCAPE_HEIGHT_SCALE = 0.8f;

    public static final float FLOW_WINDOW_PORTRAIT_WIDTH_SCALE = 0.8f; // 竖屏浮在界面大小
    public static final float FLOW_WINDOW_PORTRAIT_HEIGHT_SCALE = 0.5f;

    public static final float DIALOG_LANDSCAPE_WIDTH_SCALE = 0.5f; // 横竖屏对话框大小
    public static final float DIALOG_LANDSCAPE_HEIGHT_SCALE = 0.5f;
}
