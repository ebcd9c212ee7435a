package com.brabevio.sdk.oversea.core.utils;

import android.content.Context;

/**
 * Keeps the application context given by SdkCore.init.
 */
public class ContextHolder {
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }
}
