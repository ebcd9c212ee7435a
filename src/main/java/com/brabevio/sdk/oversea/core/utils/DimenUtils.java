package com.brabevio.sdk.oversea.core.utils;

public class DimenUtils {
    /**
     * Converts dp to pixels with the density of ContextHolder's context.
     */
    public static int dp2px(float dp) {
        float density = ContextHolder.getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
