/*
 * Stand-in for the gesture-lock library's GestureLockView (not served by any registry): the
 * square 3×3 lock area, holding the GestureDrawView that draws and reads the pattern.
 */
package com.wujay.fund.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class GestureLockView extends FrameLayout {

    private final GestureDrawView drawView;

    /**
     * @param verify   true：校验输入是否等于password；false：把输入交给callback.onPatternInput
     * @param password 保存的手势密码（md5）
     */
    public GestureLockView(Context context, boolean verify, String password,
                           GestureDrawView.GestureCallback callback) {
        super(context);
        drawView = new GestureDrawView(context, verify, password, callback);
        addView(drawView);
    }

    /**
     * 以屏幕宽度为边长放进parent
     */
    public void setParentView(ViewGroup parent) {
        int size = getResources().getDisplayMetrics().widthPixels;
        parent.addView(this, new ViewGroup.LayoutParams(size, size));
    }

    /**
     * delayTime毫秒后清除画出的手势；delayTime大于0时这段时间内显示为错误
     */
    public void clearPattern(long delayTime) {
        drawView.clearPattern(delayTime);
    }
}
