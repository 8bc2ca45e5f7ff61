package com.welsalix.tool.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class ToolUtils {

    /**
     * Whether the app with this package name is installed on the device.
     */
    public static boolean isInstall(Context context, String pkgName) {
        try {
            context.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int dip2pixel(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
