/*
 * A frame layout that derives one dimension from the other using a width-to-height ratio, read
 * from the ratio attribute or set through setRatio. During measurement, when exactly one dimension
 * is EXACTLY, the other is computed from the fixed one's content size and forced to EXACTLY before
 * the frame layout measures its children. Otherwise the parent's specs pass through unchanged.
 */
package com.obtanix.trade.wiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.obtanix.trade.R;

/**
 * @desc 按宽高比确定布局的宽或高
 */
public class RatioLayout extends FrameLayout {

    public RatioLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The ratio is read from XML here, and the other two constructors route through this one.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioLayout);
        // A ratio of 0 turns resizing off.
        ratio = a.getFloat(R.styleable.RatioLayout_ratio, 0); // 宽高比，默认为0
        a.recycle();
    }

    public RatioLayout(Context context) {
        this(context, null);
    }

    public RatioLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private float ratio = 0.0f; // 宽高比

    /**
     *
     * @desc 设置宽高比
     * @param ratio
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Padding is removed so the ratio applies to the content area, then added back to the
        // derived size.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        // The height is the content width over the ratio, rounded to nearest: a width of 400 with
        // ratio 1.6 gives 250, plus vertical padding.
        if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY && ratio != 0) {
            // 设置高度
            int height = (int) (widthSize / ratio + 0.5f) + getPaddingTop() + getPaddingBottom();
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else if (widthMode != MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY && ratio != 0) {
            // 设置宽度
            int width = (int) (heightSize * ratio + 0.5f) + getPaddingLeft() + getPaddingRight();
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
