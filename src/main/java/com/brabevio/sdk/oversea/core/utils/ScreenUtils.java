package com.brabevio.sdk.oversea.core.utils;

import android.content.Context;

public class ScreenUtils {
    /**
     * Screen width in pixels, from the display metrics.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Screen height in pixels, from the display metrics.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
