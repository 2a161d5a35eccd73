package com.daltedex.smartdialer.utils;

import android.content.Context;

/**
 * Looks up the host app's resources by name, so that SDK code needs no R class of its own.
 */
public class ResUtil {

    public static int getResouceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getTypeId(Context context, String name) {
        return getResouceId(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getResouceId(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return getResouceId(context, name, "drawable");
    }

    public static int getDimenId(Context context, String name) {
        return getResouceId(context, name, "dimen");
    }

    public static int getStringId(Context context, String name) {
        return getResouceId(context, name, "string");
    }

    public static String getString(Context context, String name) {
        return context.getString(getStringId(context, name));
    }
}
