/*
 * Holds one process-wide static flag, false by default, that only setEffectNow changes.
 */
package com.obtanix.trade.utils.tinker.util;

/**
 * Whether a downloaded patch should take effect at once rather than on the next start.
 */
public class PatchSwitch {
    private static boolean effectNow = false;

    public static void setEffectNow(boolean effect) {
        effectNow = effect;
    }
}
