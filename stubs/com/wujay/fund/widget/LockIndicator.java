/*
 * Stand-in for the gesture-lock library's LockIndicator (not served by any registry): a small 3×3
 * grid that fills the points of a pattern string ("1".."9").
 */
package com.wujay.fund.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LockIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String path = "";

    public LockIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setPath(String path) {
        this.path = path;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (getResources().getDisplayMetrics().density * 36);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = Math.min(getWidth(), getHeight()) / 3f;
        for (int point = 0; point < 9; point++) {
            boolean on = path.contains(String.valueOf(point + 1));
            paint.setColor(on ? Color.rgb(0x3A, 0x8E, 0xE6) : Color.LTGRAY);
            paint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(cell * (point % 3 + 0.5f), cell * (point / 3 + 0.5f), cell * 0.3f, paint);
        }
    }
}
