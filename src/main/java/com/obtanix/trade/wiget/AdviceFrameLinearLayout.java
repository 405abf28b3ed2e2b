/*
 * Draws a rounded rectangle outline behind the layout, with a small triangular pointer centered on
 * its top edge, forming a speech-bubble frame. Each constructor calls initPaint, which enables
 * drawing and prepares a stroke paint in the line color. onDraw then rebuilds the outline from the
 * measured size on every pass.
 */
package com.obtanix.trade.wiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obtanix.trade.R;
import com.obtanix.trade.utils.DensityUtils;

/**
 * 绘制建议气泡
 */
public class AdviceFrameLinearLayout extends LinearLayout {
    private Paint  mPaint;
    private Canvas mCanvas;
    private Context mContext;
    //气泡小三角宽度
    private int sjWidthDP = 20;
    //边框线宽
    private float borderWidthDp = 1f;
    //边框圆角
    private int rDb = 5;
    //气泡小三角角度
    private float topArc = 90;
    //绘制内容相对位置
    private int paddingDP = 1;
    //边框颜色
    private int borderColor;

    public AdviceFrameLinearLayout(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint() {
        // ViewGroups skip onDraw by default, so without this call the bubble outline would never
        // be drawn.
        setWillNotDraw(false);
        mContext = getContext();
        borderColor = getResources().getColor(R.color.line);
        mPaint = new Paint();
        mPaint.setColor(borderColor);
        mPaint.setAntiAlias(true);// 抗锯齿
        mPaint.setStrokeWidth(DensityUtils.dp2px(mContext, borderWidthDp));
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public AdviceFrameLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public AdviceFrameLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //气泡小三角宽度
        int SJWidth = DensityUtils.dp2px(mContext, sjWidthDP);
        //边框圆角
        int rDiameter = DensityUtils.dp2px(mContext, rDb) * 2;
        int r = DensityUtils.dp2px(mContext, rDb);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // The pointer's height comes from its apex angle: half of SJWidth times tan((180 - topArc)
        // / 2). With topArc at 90 the tangent is 1, so a 40 px wide pointer rises 20 px.
        float sjHeight = (float) (Math.tan(Math.toRadians((180 - topArc) / 2)) * SJWidth / 2);
        int padding = DensityUtils.dp2px(mContext, paddingDP);
        //气泡style绘制内容相对位置
        float left = padding;
        // The box starts below the view top by the triangle height, so the apex at top - sjHeight stays
        // inside the view.
        float top = padding + sjHeight;
        // The right and bottom edges are inset by twice the padding, while the left and top edges
        // are inset by it once.
        float right = width - padding * 2;
        float bottom = height - padding * 2;

        Path path = new Path();
        RectF topLeftArc = new RectF(left, top , left + rDiameter, top + rDiameter);//圆角处理
        RectF topRightArc = new RectF(right - rDiameter, top, right, top + rDiameter);//圆角处理
        RectF bottomRightArc = new RectF(right - rDiameter, bottom - rDiameter, right, bottom);//圆角处理
        RectF bottomLeftArc = new RectF(left , bottom - rDiameter, left + rDiameter, bottom);//圆角处理
        // The outline runs clockwise from the top-left corner: the top edge with the pointer, then
        // the right, bottom and left edges, joined by quarter arcs of radius r.
        path.moveTo(left, r + sjHeight);
        path.addArc(topLeftArc, 180, 90);
        // The pointer's base spans SJWidth centered on right / 2. Its apex sits sjHeight above the
        // box top, which is padding below the view top.
        path.lineTo((right - SJWidth) / 2, top);//气泡小三角
        path.lineTo(right / 2, top - sjHeight);//气泡小三角
        path.lineTo((SJWidth + right)/ 2, top);//气泡小三角
        path.lineTo(right - r, top);
        path.addArc(topRightArc , 270 , 90);//圆角处理
        path.lineTo(right, bottom - r);
        path.addArc(bottomRightArc , 0 , 90);//圆角处理
        path.lineTo(r, bottom);
        path.addArc(bottomLeftArc , 90 , 90);//圆角处理
        path.lineTo(left, r + top);
        // The outline is drawn before super.onDraw, so it lies under whatever the superclass
        // paints.
        canvas.drawPath(path, mPaint);
        super.onDraw(canvas);
    }

}
