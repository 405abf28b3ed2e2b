/*
 * A plain Switch subclass with only the three standard constructors, so layouts can use it under
 * this name while the checked state, toggling and change listener all come unchanged from Switch.
 */
package com.obtanix.trade.wiget.SwitchButton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * 开关按钮，按CheckBox使用（isChecked/setChecked/setOnCheckedChangeListener）
 */
public class CheckSwitchButton extends Switch {

    public CheckSwitchButton(Context context) {
        super(context);
    }

    public CheckSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckSwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
