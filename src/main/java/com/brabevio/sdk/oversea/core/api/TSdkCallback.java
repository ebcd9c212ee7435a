package com.brabevio.sdk.oversea.core.api;

/**
 * Receives every SDK result (login, logout, pay, share, exit...) as an SDKResult.
 */
public interface TSdkCallback {
    void onResult(SDKResult result);
}
