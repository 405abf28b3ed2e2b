/*
 * Stand-in for OnekeyShare's ShareContentCustomizeCallback (ShareSDK, not served by any registry).
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

    /**
     * 分享到某个平台之前，可按平台修改分享内容
     */
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
