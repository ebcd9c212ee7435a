/*
 * Thin wrappers over android.util.Log: the one-argument forms use the SDK tag and the two-argument
 * forms the caller's tag; warnings have no tagged form.
 */
package com.brabevio.sdk.oversea.core.utils;

import android.util.Log;

/**
 * SDK logging through android.util.Log under the tag "TSDK".
 */
public class LogUtils {
    private static final String TAG = "TSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
