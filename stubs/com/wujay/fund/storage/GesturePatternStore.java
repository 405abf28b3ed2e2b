/*
 * Stand-in for the gesture-lock library's GesturePatternStore (not served by any registry): keeps
 * the one gesture pattern in SharedPreferences, so it survives restarts.
 */
package com.wujay.fund.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class GesturePatternStore {

    private static final String PREFS_NAME = "gesture_lock";
    private static final String KEY_PATTERN = "pattern";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void savePattern(String pattern, Context context) {
        getPrefs(context).edit().putString(KEY_PATTERN, pattern).apply();
    }

    /**
     * @return 保存的手势密码，没有设置时为""
     */
    public static String getPattern(Context context) {
        return getPrefs(context).getString(KEY_PATTERN, "");
    }

    public static void removePattern(Context context) {
        getPrefs(context).edit().remove(KEY_PATTERN).apply();
    }
}
