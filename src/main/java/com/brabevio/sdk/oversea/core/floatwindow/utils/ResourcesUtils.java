/*
 * Thin wrappers that turn a resource name into an id through ResourceUtils for a given type.
 * getColor and getDrawable go on to load the value through ContextCompat.
 */
package com.brabevio.sdk.oversea.core.floatwindow.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.brabevio.sdk.oversea.core.utils.ResourceUtils;

/**
 * Looks the SDK's resources up by name, through ResourceUtils.
 */
public class ResourcesUtils {

    public static int getID(String name, Context context) {
        return ResourceUtils.getResourcesIdByName(name, ResourceUtils.TYPE_ID, context);
    }

    public static int getLayoutID(String name, Context context) {
        return ResourceUtils.getResourcesIdByName(name, ResourceUtils.TYPE_LAYOUT, context);
    }

    /**
     * Unlike the other methods this returns the text itself rather than an id.
     */
    public static String getString(String name, Context context) {
        return ResourceUtils.getStringByName(name, context);
    }

    /**
     * getStringID, getStyleID and getColor pass the type as a literal string, while getID,
     * getLayoutID and getDrawable use ResourceUtils constants.
     */
    public static int getStringID(String name, Context context) {
        return ResourceUtils.getResourcesIdByName(name, "string", context);
    }

    public static int getStyleID(String name, Context context) {
        return ResourceUtils.getResourcesIdByName(name, "style", context);
    }

    public static int getColor(String name, Context context) {
        // The id is resolved first and then read through ContextCompat, which returns the color as
        // a packed ARGB int.
        return ContextCompat.getColor(context, ResourceUtils.getResourcesIdByName(name, "color", context));
    }

    public static Drawable getDrawable(String name, Context context) {
        // The drawable is loaded through ContextCompat with the same context used for the name
        // lookup.
        return ContextCompat.getDrawable(context, ResourceUtils.getResourcesIdByName(name, ResourceUtils.TYPE_DRAWABLE, context));
    }
}
