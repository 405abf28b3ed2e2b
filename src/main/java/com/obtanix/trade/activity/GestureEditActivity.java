package com.obtanix.trade.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obtanix.trade.R;
import com.obtanix.trade.utils.TradeUtils;
import com.wujay.fund.storage.GesturePatternStore;
import com.wujay.fund.widget.GestureDrawView;
import com.wujay.fund.widget.GestureLockView;
import com.wujay.fund.widget.LockIndicator;

/**
 * 首次设置手势密码界面：画两次相同的图案后保存（没有旧密码，所以不像GestureModifyActivity那样先验证）
 */
public class GestureEditActivity extends Activity implements View.OnClickListener {

    private TextView cancelText;
    private TextView resetText;
    private TextView tipText;
    private LockIndicator lockIndicator;
    private FrameLayout gestureContainer;
    private GestureLockView gestureLock;

    private boolean firstSetup = true;//first draw pattern
    private String firstPattern = null; //path of first draw

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_edit);
        cancelText = (TextView) findViewById(R.id.text_cancel);
        resetText = (TextView) findViewById(R.id.text_reset);
        tipText = (TextView) findViewById(R.id.text_tip);
        lockIndicator = (LockIndicator) findViewById(R.id.lock_indicator);
        gestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
        // the shared layout asks for the old gesture; there is none yet
        tipText.setText(getString(R.string.set_gesture_pattern));
        initSetupLock();
        cancelText.setOnClickListener(this);
        resetText.setOnClickListener(this);
    }

    private void initSetupLock() {
        gestureLock = new GestureLockView(this, false, "", new GestureDrawView.GestureCallback() {
            @Override
            public void onPatternInput(String pattern) {
                if (TextUtils.isEmpty(pattern) || pattern.length() < 4) {
                    tipText.setText("最少链接4个点, 请重新输入");
                    gestureLock.clearPattern(0);
                    return;
                }
                if (firstSetup) {
                    firstPattern = pattern;
                    lockIndicator.setPath(pattern);
                    gestureLock.clearPattern(0);
                    resetText.setClickable(true);
                    resetText.setText(getString(R.string.reset_gesture_code));
                } else if (pattern.equals(firstPattern)) {
                    GesturePatternStore.savePattern(TradeUtils.md5(pattern), GestureEditActivity.this);
                    Toast.makeText(GestureEditActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                    gestureLock.clearPattern(0);
                    finish();
                } else {
                    tipText.setText("密码不一致，请重新设置");
                    Animation shakeAnimation = AnimationUtils.loadAnimation(GestureEditActivity.this, R.anim.shake);
                    tipText.startAnimation(shakeAnimation);
                    gestureLock.clearPattern(1300);
                }
                firstSetup = false;
            }

            @Override
            public void onCheckSuccess() {
            }

            @Override
            public void onCheckFailed() {
            }
        });
        gestureLock.setParentView(gestureContainer);
        lockIndicator.setPath("");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.text_cancel) {
            finish();
        }
        if (view.getId() == R.id.text_reset) {
            // Before the first pattern the button reads "取消"; after it, it starts over.
            if (resetText.getText().toString().equals("取消")) {
                finish();
            } else {
                firstSetup = true;
                lockIndicator.setPath("");
                tipText.setText(getString(R.string.set_gesture_pattern));
            }
        }
    }
}
