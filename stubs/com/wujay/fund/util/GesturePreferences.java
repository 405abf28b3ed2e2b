/*
 * Stand-in for the gesture-lock library's GesturePreferences (not served by any registry): reads
 * the same stored pattern as GesturePatternStore.
 */
package com.wujay.fund.util;

import android.content.Context;

import com.wujay.fund.storage.GesturePatternStore;

public class GesturePreferences {

    /**
     * @return 已设置的手势密码，没有设置时为""
     */
    public static String getGesturePassword(Context context) {
        return GesturePatternStore.getPattern(context);
    }
}
