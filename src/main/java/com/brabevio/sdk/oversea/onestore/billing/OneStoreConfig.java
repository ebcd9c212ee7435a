package com.brabevio.sdk.oversea.onestore.billing;

/**
 * OneStore settings: the app id given to OneStoreIabHelper and the licence key from the channel
 * config.
 */
public class OneStoreConfig {
    private static String appId;

    private String onestorekey;

    public OneStoreConfig(String onestorekey) {
        this.onestorekey = onestorekey;
    }

    public static void init(String appId) {
        OneStoreConfig.appId = appId;
    }

    public static String getAppId() {
        return appId;
    }

    public String getOnestorekey() {
        return onestorekey;
    }
}
