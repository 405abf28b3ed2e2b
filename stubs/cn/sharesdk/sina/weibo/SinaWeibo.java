/*
 * Stand-in for ShareSDK's Sina Weibo platform (not served by any registry): only its name.
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

    public static final String NAME = SinaWeibo.class.getSimpleName();

    @Override
    public String getName() {
        return NAME;
    }
}
