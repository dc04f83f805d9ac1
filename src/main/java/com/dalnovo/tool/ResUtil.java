/*
 * Each public getter passes a resource name and one resource type to get, which asks the host
 * app's Resources for the identifier.
 */
package com.dalnovo.tool;

import android.content.Context;

/**
 * Finds the SDK's resources by name in the host app's package, so the SDK's code needs no R class.
 */
public class ResUtil {

    /**
     * getIdentifier returns 0 when no resource has that name and type, so a missing or misspelled
     * name gives callers 0 rather than an exception.
     */
    private static int get(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return get(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return get(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return get(context, name, "color");
    }

    public static int getStyleId(Context context, String name) {
        return get(context, name, "style");
    }
}
