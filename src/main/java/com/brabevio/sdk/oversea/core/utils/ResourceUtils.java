/*
 * Looks up app resources by name through Resources.getIdentifier against the context's own
 * package. A failed lookup returns a fallback value instead of throwing. It also reports whether
 * the screen is in landscape.
 */
package com.brabevio.sdk.oversea.core.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;

public class ResourceUtils {
    public static final String TYPE_LAYOUT = "layout";
    public static final String TYPE_DRAWABLE = "drawable";
    public static final String TYPE_ID = "id";

    public static int getResourcesIdByName(String name, String type, Context context) {
        // getIdentifier returns 0 for an unknown name rather than throwing, so callers get 0 both
        // when the name is missing and when the lookup throws.
        int result = 0;
        try {
            result = context.getResources().getIdentifier(name, type, context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("OverSea----->", " type:" + type + ",name:" + name + " NOT FOUND!");
        }
        return result;
    }

    public static String getStringByName(String name, Context context) {
        String tr_string = "";
        try {
            // An unknown name gives id 0, and getString then throws; the catch returns the empty
            // string set above.
            int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
            tr_string = context.getResources().getString(resId);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("OverSea----->", " type:string,name:" + name + " NOT FOUND!");
        }
        return tr_string;

    }

    public static ColorStateList getColorByName(String name, Context context) {
        int resId = 0;
        try {
            resId = context.getResources().getIdentifier(name, "color", context.getPackageName());
            // Returns null when the name is unknown, because getColorStateList(0) throws and the
            // catch falls through.
            return context.getResources().getColorStateList(resId);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("OverSea----->", " type:color,name:" + name + " NOT FOUND!");
        }
        return null;
    }

    /**
     * 获取手机方向
     */
    public static boolean isScreenLandscape(Context context){
        // Square and undefined orientations count as portrait through the default branch.
        switch (context.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                return true;
            case Configuration.ORIENTATION_PORTRAIT:
                return false;
            default:
                return false;
        }
    }
}
