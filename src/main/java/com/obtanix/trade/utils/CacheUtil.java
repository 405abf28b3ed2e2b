/*
 * Wraps two private SharedPreferences files. User-level strings go under "trade" and cached data
 * under "trade_cache", so clearing one leaves the other intact. A stored empty string and a
 * missing key read back the same.
 */
package com.obtanix.trade.utils;

import android.content.Context;

/**
 * String key/value store on SharedPreferences. A missing key reads as "".
 */
public class CacheUtil {
    private static final String PREFS_NAME = "trade";
    private static final String CACHE_NAME = "trade_cache";

    public static String getString(String key, Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putString(String key, String value, Context context) {
        // apply writes to disk in the background, but getString sees the new value at once.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * 读取缓存的数据（与用户信息分开存放）
     */
    public static String readCache(String key, Context context) {
        return context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void saveCache(String key, String value, Context context) {
        context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
