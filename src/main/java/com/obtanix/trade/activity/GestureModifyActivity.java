/*
 * Lets the user set a new gesture pattern, first checking the stored one if there is any.
 * initViews reads the stored pattern. With none it goes straight to setup mode. Otherwise it
 * builds a checking GestureLockView, whose success callback removes the stored pattern and
 * switches to setup through initSetupLock. Setup takes two drawings: the first is kept in
 * firstPattern and lit on the LockIndicator, and the second must equal it before its MD5 is saved
 * to GesturePatternStore and the activity finishes. The firstSetup flag carries the current step
 * between callbacks, and the reset label lets the user restart from the first drawing.
 */
package com.obtanix.trade.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obtanix.trade.R;
import com.obtanix.trade.utils.TradeUtils;
import com.wujay.fund.storage.GesturePatternStore;
import com.wujay.fund.widget.GestureDrawView;
import com.wujay.fund.widget.GestureLockView;
import com.wujay.fund.widget.LockIndicator;

/**
 * 设置或修改手势密码界面
 */

public class GestureModifyActivity extends Activity implements View.OnClickListener {

  public final static String PHONE_NUMBER_EXTRA = "PARAM_PHONE_NUMBER";
  public final static String INTENT_CODE_EXTRA = "PARAM_INTENT_CODE";
  private long lastPressTime = 0;
  private RelativeLayout topLayout;
  private TextView titleText;
  private TextView cancelText;
  private LockIndicator lockIndicator;
  private GestureLockView gestureLock;
  private ImageView logoView;
  private TextView phoneNumberText;
  private TextView tipText;
  private FrameLayout gestureContainer;
  private TextView forgetGestureText;
  private TextView otherAccountText;
  private TextView resetText;

  /**
   * True until the first valid drawing in setup mode; the reset click sets it back to true so the
   * next drawing is taken as a first one again.
   */
  private boolean firstSetup = true;//first draw pattern
  /**
   * The raw first drawing, compared with the second by equals; only the confirmed pattern is
   * hashed, when it is saved.
   */
  private String firstPattern = null; //path of first draw

  private String phoneNumber;

  private int pendingCount;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_gesture_edit);
    initViews();
    bindClicks();
  }

  private void initViews() {
    topLayout = (RelativeLayout) findViewById(R.id.top_layout);
    titleText = (TextView) findViewById(R.id.text_title);
    cancelText = (TextView) findViewById(R.id.text_cancel);
    resetText = (TextView) findViewById(R.id.text_reset);
    lockIndicator = (LockIndicator) findViewById(R.id.lock_indicator);

    phoneNumberText = (TextView) findViewById(R.id.text_phone_number);
    tipText = (TextView) findViewById(R.id.text_tip);
    gestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
    forgetGestureText = (TextView) findViewById(R.id.text_forget_gesture);
    otherAccountText = (TextView) findViewById(R.id.text_other_account);


    // init gesture lock view: verify the stored pattern first; with none stored, set one at once
    String pattern = GesturePatternStore.getPattern(this);
    // TextUtils.isEmpty covers both null and an empty string, so either starts setup mode directly
    // and no checking view is built.
    if (TextUtils.isEmpty(pattern)) {
      tipText.setText(getString(R.string.set_gesture_pattern));
      initSetupLock();
      return;
    }
    // Checking mode with the stored pattern; onPatternInput stays empty because the result arrives
    // through onCheckSuccess or onCheckFailed.
    gestureLock = new GestureLockView(this, true, pattern, new GestureDrawView.GestureCallback() {
      @Override
      public void onPatternInput(String pattern) {
      }
      @Override
      public void onCheckSuccess() {
        gestureLock.clearPattern(0);
        Toast.makeText(GestureModifyActivity.this,"请设置新的密码",Toast.LENGTH_SHORT).show();
        // The old pattern is removed before setup starts, so leaving during setup leaves nothing
        // stored and the next start of this screen goes straight to setup.
        GesturePatternStore.removePattern(GestureModifyActivity.this);
        initSetupLock();
      }
      @Override
      public void onCheckFailed(){
        //tip the error
        gestureLock.clearPattern(1300);//这里是移除时间
        // Unlike the success path, which clears with 0, failure passes 1300 to clearPattern and
        // shows a shaking error tip.
        tipText.setVisibility(View.VISIBLE);
        tipText.setText("密码错误");
        Animation shakeAnimation = AnimationUtils.loadAnimation(GestureModifyActivity.this, R.anim.shake);
        tipText.startAnimation(shakeAnimation);
      }
    } );
    gestureLock.setParentView(gestureContainer);
  }
  /**
   * 初始化设置页面
   */
  private void initSetupLock() {
    // Input mode with an empty pattern, so every drawing arrives through onPatternInput and the
    // check callbacks stay empty.
    gestureLock = new GestureLockView(this, false, "", new GestureDrawView.GestureCallback() { //path是空的
      @Override
      public void onPatternInput(String pattern) {
        // A drawing that is too short is cleared and rejected before firstSetup changes, so it
        // counts as neither step.
        boolean isValid = isPatternValid(pattern);
        if (!isValid) {
          tipText.setText(
                  "最少链接4个点, 请重新输入");
          gestureLock.clearPattern(0);
          return;
        }

        // First step: keep the drawing, light it on the indicator, clear the lock and switch the
        // reset label to its reset text so the user can start over.
        if (firstSetup) {
          firstPattern = pattern;
          setLockPath(pattern);
          gestureLock.clearPattern(0);
          resetText.setClickable(true);
          resetText.setText(getString(R.string.reset_gesture_code));//设置新密码才会出现重置  否则是取消
        } else {
          // Second step: on a match, the MD5 of the pattern is stored rather than the raw string,
          // and the screen closes.
          if (pattern.equals(firstPattern)) {
            String md5Pattern=TradeUtils.md5(pattern);
            GesturePatternStore.savePattern(md5Pattern, GestureModifyActivity.this);
            Toast.makeText(GestureModifyActivity.this,"设置成功",Toast.LENGTH_SHORT).show();
            gestureLock.clearPattern(0);
            finish();

          } else {
              // firstPattern is kept on a mismatch, so the user can redo only the confirming
              // drawing.
              tipText.setText("密码不一致，请重新设置");
              Animation shakeAnimation = AnimationUtils.loadAnimation(GestureModifyActivity.this, R.anim.shake);
              tipText.startAnimation(shakeAnimation);
            gestureLock.clearPattern(1300);
          }
        }
        // Reached for every valid drawing, so after the first one all later drawings are treated
        // as confirmations until reset is clicked.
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
    // Clears the indicator so no earlier drawing stays lit when setup starts.
    setLockPath("");
  }

  @Override
  public void onClick(View view) {
    if(view.getId() == R.id.text_cancel){
      finish();
    }
    if(view.getId()==R.id.text_reset) {


      // The label reads 取消 until a first drawing has been taken, so before that the button closes
      // the screen. Afterwards it restarts setup with an empty indicator, and firstPattern is
      // overwritten by the next first drawing.
      if(resetText.getText().toString().equals("取消"))
      {
        finish();//点取消的时候按钮
      }else{
        firstSetup = true;
        setLockPath("");
        tipText.setText(getString(R.string.set_gesture_pattern));

      }
    }
  }

  private void bindClicks() {
    cancelText.setOnClickListener(this);
    resetText.setOnClickListener(this);
  }

  /**
   * 设置屏幕上面的灯
   * @param path
   */
  private void setLockPath(String path) {
    lockIndicator.setPath(path);
  }

  /**
   * 检测是否有效
   * @param pattern
   * @return
   */
  private boolean isPatternValid(String pattern) {
    // Counts characters of the pattern string: null fails, a length of 3 is rejected and a length
    // of 4 is accepted.
    return !TextUtils.isEmpty(pattern) && pattern.length() >= 4;
  }
}
