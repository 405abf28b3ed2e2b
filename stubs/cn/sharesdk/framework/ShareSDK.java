/*
 * Stand-in for ShareSDK's framework entry point (not served by any registry): keeps the list of
 * platforms that OnekeyShare offers. No network, no accounts.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;

public class ShareSDK {

    private static Platform[] platforms;

    /**
     * 注册可分享的平台
     */
    public static void initSDK(Context context) {
        platforms = new Platform[]{new SinaWeibo()};
    }

    public static void stopSDK(Context context) {
        platforms = null;
    }

    public static Platform[] getPlatformList() {
        return platforms;
    }
}
