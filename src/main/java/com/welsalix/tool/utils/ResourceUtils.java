package com.welsalix.tool.utils;

import android.content.Context;

/**
 * Reads the app's resources by name, so the library needs no compile-time id for values that
 * each app supplies (its platform app ids).
 */
public class ResourceUtils {

    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return context.getString(id);
    }
}
