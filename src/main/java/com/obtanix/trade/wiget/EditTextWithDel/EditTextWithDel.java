/*
 * An EditText that keeps its clear icon in the right compound-drawable slot only while it is
 * focused and not empty. The text watcher and onFocusChanged both recompute that, and onTouchEvent
 * clears the text when a tap ends over the icon. Every text change is also forwarded to an
 * optional CallBack, without the change details.
 */
package com.obtanix.trade.wiget.EditTextWithDel;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带删除按钮的输入框：获得焦点且有内容时右侧显示删除图标，点击图标清空内容
 */
public class EditTextWithDel extends EditText {

    /**
     * 文字变化回调，只通知变化，内容用getText()读取
     */
    public interface CallBack {
        void beforeTextChanged();

        void onTextChanged();

        void afterTextChanged();
    }

    private Drawable delDrawable;
    private CallBack callBack;

    public EditTextWithDel(Context context) {
        super(context);
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A drawableRight set in the layout is used as the delete icon, otherwise the system one.
        delDrawable = getCompoundDrawables()[2];
        if (delDrawable == null) {
            delDrawable = getResources().getDrawable(android.R.drawable.ic_delete);
        }
        // Bounds are required because setCompoundDrawables, unlike its WithIntrinsicBounds
        // variant, draws nothing for a drawable without bounds.
        delDrawable.setBounds(0, 0, delDrawable.getIntrinsicWidth(), delDrawable.getIntrinsicHeight());
        // Hides the icon at start, even a drawableRight from the layout, until the field has both
        // focus and text.
        setDelVisible(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (callBack != null) {
                    callBack.beforeTextChanged();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // hasFocus matters here: setText on an unfocused field adds text without showing
                // the icon.
                setDelVisible(hasFocus() && s.length() > 0);
                if (callBack != null) {
                    callBack.onTextChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (callBack != null) {
                    callBack.afterTextChanged();
                }
            }
        });
    }

    public void setTextChangedListener(CallBack callBack) {
        // Holds only one callback; a later call replaces it, and null stops forwarding.
        this.callBack = callBack;
    }

    private void setDelVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // Left, top and bottom drawables are kept; only the right slot toggles between delDrawable
        // and nothing.
        setCompoundDrawables(drawables[0], drawables[1], visible ? delDrawable : null, drawables[3]);
    }

    // Overridden rather than set as a listener, so callers' own OnFocusChangeListener still works.
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setDelVisible(focused && length() > 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap that ends on the icon (right of the text area) clears the field.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            // setText fires the watcher, which hides the icon because the length is now 0.
            setText("");
        }
        // The event still reaches EditText, so the tap also moves the cursor and focus as usual.
        return super.onTouchEvent(event);
    }
}
