package com.brabevio.sdk.oversea.core.floatwindow.utils;

public class WindowUtils {
    /**
     * Whether SDK windows are shown fullscreen; follows the game's setting.
     */
    public static boolean isFullScreen(boolean fullScreen) {
        return fullScreen;
    }
}
