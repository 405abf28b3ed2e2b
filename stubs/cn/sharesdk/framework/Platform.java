/*
 * Stand-in for ShareSDK's Platform (not served by any registry): a named share target that hands
 * its ShareParams to the system share sheet instead of a network API.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public abstract class Platform {

    public abstract String getName();

    /**
     * 分享：标题和文字交给系统分享
     */
    public void share(Context context, ShareParams params) {
        // Only the subject and text reach the system chooser here, whereas ShareSDK's platforms
        // post through their own service.
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, params.getTitle());
        send.putExtra(Intent.EXTRA_TEXT, params.getText());
        context.startActivity(Intent.createChooser(send, getName()));
    }

    /**
     * 一次分享的内容，按键保存（title、text、url……）
     */
    public static class ShareParams {
        private final Map<String, Object> params;

        public ShareParams(Map<String, Object> params) {
            this.params = new HashMap<String, Object>(params);
        }

        public void setText(String text) {
            params.put("text", text);
        }

        public String getText() {
            return (String) params.get("text");
        }

        public String getTitle() {
            return (String) params.get("title");
        }
    }
}
