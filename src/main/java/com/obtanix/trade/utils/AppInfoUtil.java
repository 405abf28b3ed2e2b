/*
 * Reads the running package's own version name and code from the PackageManager, and formats byte
 * counts for display. Each lookup is independent; nothing is cached between calls.
 */
package com.obtanix.trade.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.format.Formatter;

/**
 * Version of the installed app, read from the package manager.
 */
public class AppInfoUtil {

    public static String getVersionName(Context context) {
        try {
            // On NameNotFoundException the stack trace is printed and control falls through to
            // return an empty string.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int getVersionCode(Context context) {
        try {
            // Falls back to 0 on failure, so a caller comparing version codes should treat 0 as
            // unknown.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Byte count as short text such as "1.5 MB" (Android's own size formatter).
     */
    public static String formatFileSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }
}
