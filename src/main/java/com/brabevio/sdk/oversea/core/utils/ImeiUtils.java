/*
 * Returns the device ID from TelephonyManager, using the context kept by ContextHolder. When the
 * lookup throws, for example because the phone-state permission is missing, it returns an empty
 * string instead.
 */
package com.brabevio.sdk.oversea.core.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

public final class ImeiUtils {
    @SuppressLint("HardwareIds")
    public static String getImei() {
        try {
            Log.d("imei", "get imei.");
            TelephonyManager tm = (TelephonyManager) ContextHolder.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            Log.d("imei", "tm -> "+tm.toString());

            return tm != null ? tm.getDeviceId() : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
