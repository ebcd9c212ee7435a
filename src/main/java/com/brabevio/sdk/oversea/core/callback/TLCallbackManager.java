package com.brabevio.sdk.oversea.core.callback;

/**
 * Holds the one TLCallbackManagerImpl shared by the SDK.
 */
public class TLCallbackManager {
    private static final TLCallbackManagerImpl INSTANCE = new TLCallbackManagerImpl();

    public static TLCallbackManagerImpl getInstance() {
        return INSTANCE;
    }
}
