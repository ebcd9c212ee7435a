/*
 * Static shortcuts that post HTTP requests through the shared HttpClient, run work on the UI
 * thread via SdkCore, and read channel settings held on the SdkCore singleton.
 */
package com.brabevio.sdk.oversea.core.api;

import com.brabevio.sdk.oversea.core.config.SdkConfig;
import com.brabevio.sdk.oversea.core.core.SdkCore;
import com.brabevio.sdk.oversea.core.http.HttpClient;
import com.brabevio.sdk.oversea.core.http.callback.ApiCallback;

import java.util.HashMap;

/**
 * Description: 内部接口
 */
public class InternalAPI {

    public static void postRequest(String url, HashMap<String, String> params, ApiCallback callback) {
        HttpClient.getInstance().request(url, params, callback);
    }

    /**
     * 获取渠道标志
     */
    public static String getChannelMark() {
        return SdkCore.getInstance().channelMark;
    }

    public static String getOneStoreKey() {
        // With no OneStore configuration loaded, falls back to the built-in default key from
        // SdkConfig.
        if (SdkCore.getInstance().oneStoreConfig == null) {
            return SdkConfig.defaultOneStoreKey;
        }
        return SdkCore.getInstance().oneStoreConfig.getOnestorekey();
    }

    /**
     * 使Runnable运行在主线程中
     */
    public static void runOnUIThread(Runnable runable) {
        SdkCore.getInstance().runOnUiThread(runable);
    }


}
