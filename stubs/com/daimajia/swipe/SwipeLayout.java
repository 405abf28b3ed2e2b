/*
 * Stand-in for AndroidSwipeLayout's SwipeLayout (not served by any registry): a row whose surface
 * (last child) slides left to show the bottom view given to addDrag, by a drag or by open/close.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    /**
     * 拖出底层视图的边（这里只用到右边）
     */
    public enum DragEdge {
        /**
         * Only Right exists in this stub; the library's DragEdge also has Left, Top and Bottom.
         */
        Right
    }

    /**
     * LayDown：底层视图不动，表层滑开露出它；PullOut：底层视图跟着表层一起拉出来
     */
    public enum ShowMode {
        LayDown, PullOut
    }

    private View bottomView;
    private ShowMode showMode = ShowMode.PullOut;
    private boolean clickToClose;
    // 表层向左滑开的距离，0（关）到底层视图宽度（开）
    private int openOffset;

    private final int touchSlop;
    private float downX;
    private float downY;
    private int startOffset;
    private boolean dragging;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addDrag(DragEdge dragEdge, View child) {
        // The edge argument is ignored and a later call replaces the single bottom view, whereas
        // the library keeps one bottom view per DragEdge.
        bottomView = child;
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        applyOffset();
    }

    public void setClickToClose(boolean clickToClose) {
        this.clickToClose = clickToClose;
    }

    public void open() {
        // This jumps straight to the end position. The library's open() and close() animate the
        // surface there instead.
        setOpenOffset(bottomView.getWidth());
    }

    public void close() {
        setOpenOffset(0);
    }

    private View getSurfaceView() {
        return getChildAt(getChildCount() - 1);
    }

    private void setOpenOffset(float offset) {
        openOffset = (int) Math.max(0, Math.min(offset, bottomView.getWidth()));
        applyOffset();
    }

    private void applyOffset() {
        if (bottomView == null) {
            return;
        }
        getSurfaceView().setTranslationX(-openOffset);
        bottomView.setTranslationX(showMode == ShowMode.PullOut ? bottomView.getWidth() - openOffset : 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // 底层视图靠右放
        int width = right - left;
        bottomView.layout(width - bottomView.getMeasuredWidth(), bottomView.getTop(), width, bottomView.getBottom());
        applyOffset();
    }

    /**
     * 横向拖动超过触摸阈值后由本行接管触摸
     */
    private boolean startDrag(MotionEvent event) {
        float dx = event.getX() - downX;
        if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                startOffset = openOffset;
                dragging = false;
                // 打开时点在表层上：接管这次点击用来关闭
                return clickToClose && openOffset > 0 && event.getX() < getWidth() - openOffset;
            case MotionEvent.ACTION_MOVE:
                return startDrag(event);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (startDrag(event)) {
                    setOpenOffset(startOffset - (event.getX() - downX));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 拖过一半就打开，否则关上；没拖动的点击在打开时关闭
                if (dragging && openOffset > bottomView.getWidth() / 2) {
                    open();
                } else if (dragging || clickToClose) {
                    close();
                }
                dragging = false;
                break;
        }
        return true;
    }
}
