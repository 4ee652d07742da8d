/*
 * Both getters read the app's own PackageInfo through getPackageInfo. When the package manager
 * cannot find it, getPackageInfo logs the error and returns null, and the getters fall back to 0
 * and null.
 */
package com.cyretra.essenzaapp.download;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The installed app's version code and name from the package manager.
 */
public class AppVersions {
    public static int getVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo != null ? packageInfo.versionCode : 0;
    }

    public static String getVersionName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo != null ? packageInfo.versionName : null;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks for no extra data; the version code and name are filled in anyway.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("AppVersions", "Package info not found.", e);
            return null;
        }
    }
}
