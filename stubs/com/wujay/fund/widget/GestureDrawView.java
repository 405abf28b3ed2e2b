/*
 * Stand-in for the gesture-lock library's GestureDrawView (not served by any registry): draws the
 * 3×3 points and the finger's path, and hands the finished pattern (points "1".."9") on.
 */
package com.wujay.fund.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.obtanix.trade.utils.TradeUtils;

import java.util.ArrayList;
import java.util.List;

public class GestureDrawView extends View {

    public interface GestureCallback {
        /**
         * 设置模式下画完一个手势
         */
        void onPatternInput(String pattern);

        void onCheckSuccess();

        void onCheckFailed();
    }

    private static final int COLOR_NORMAL = Color.LTGRAY;
    private static final int COLOR_SELECTED = Color.rgb(0x3A, 0x8E, 0xE6);
    private static final int COLOR_ERROR = Color.rgb(0xE6, 0x4A, 0x3A);

    private final boolean verify;
    private final String password;
    private final GestureCallback callback;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // 已连上的点（0-8），按连接顺序
    private final List<Integer> selected = new ArrayList<Integer>();
    private float touchX;
    private float touchY;
    // 画完后到clearPattern清除之前不再接受输入
    private boolean finished;
    private boolean error;

    public GestureDrawView(Context context, boolean verify, String password, GestureCallback callback) {
        super(context);
        this.verify = verify;
        this.password = password;
        this.callback = callback;
        paint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
    }

    private float getCell() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float getPointX(int point) {
        return (getWidth() - getCell() * 3) / 2 + getCell() * (point % 3 + 0.5f);
    }

    private float getPointY(int point) {
        return (getHeight() - getCell() * 3) / 2 + getCell() * (point / 3 + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getCell() * 0.3f;
        int color = error ? COLOR_ERROR : COLOR_SELECTED;
        paint.setColor(color);
        for (int i = 1; i < selected.size(); i++) {
            canvas.drawLine(getPointX(selected.get(i - 1)), getPointY(selected.get(i - 1)),
                    getPointX(selected.get(i)), getPointY(selected.get(i)), paint);
        }
        if (!finished && !selected.isEmpty()) {
            int last = selected.get(selected.size() - 1);
            canvas.drawLine(getPointX(last), getPointY(last), touchX, touchY, paint);
        }
        for (int point = 0; point < 9; point++) {
            boolean on = selected.contains(point);
            paint.setColor(on ? color : COLOR_NORMAL);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(getPointX(point), getPointY(point), radius, paint);
            if (on) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(getPointX(point), getPointY(point), radius / 3, paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (finished) {
            return true;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // 手指进入某个点的圆内就连上它
                float radius = getCell() * 0.3f;
                for (int point = 0; point < 9; point++) {
                    if (!selected.contains(point)
                            && Math.hypot(touchX - getPointX(point), touchY - getPointY(point)) < radius) {
                        selected.add(point);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!selected.isEmpty()) {
                    finished = true;
                    onPatternFinished();
                }
                break;
        }
        invalidate();
        return true;
    }

    private void onPatternFinished() {
        StringBuilder pattern = new StringBuilder();
        for (int point : selected) {
            pattern.append(point + 1);
        }
        if (!verify) {
            callback.onPatternInput(pattern.toString());
        } else if (TradeUtils.md5(pattern.toString()).equals(password)) {
            // 保存的是手势的md5（见GestureModifyActivity）
            callback.onCheckSuccess();
        } else {
            callback.onCheckFailed();
        }
    }

    public void clearPattern(long delayTime) {
        if (delayTime > 0) {
            error = true;
            invalidate();
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                selected.clear();
                error = false;
                finished = false;
                invalidate();
            }
        }, delayTime);
    }
}
