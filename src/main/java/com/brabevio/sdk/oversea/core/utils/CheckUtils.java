package com.brabevio.sdk.oversea.core.utils;

import android.util.Patterns;

public class CheckUtils {
    /**
     * True when the text has the form of an email address.
     */
    public static boolean isEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
