/*
 * Unlocks the app by checking a drawn gesture against the pattern in GesturePatternStore.
 * initViews builds a GestureLockView in checking mode with the stored pattern. On success it shows
 * the success state, opens MainActivity and finishes. On failure it clears the drawing with a
 * delay, swaps to the error logo and shakes a tip. The forget-gesture and other-account labels
 * both send the user to LoginActivity and close this screen, and the Intent extras are read before
 * the views are built.
 */
package com.obtanix.trade.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtanix.trade.R;
import com.wujay.fund.storage.GesturePatternStore;
import com.wujay.fund.widget.GestureDrawView;
import com.wujay.fund.widget.GestureLockView;

/**
 * 手势密码验证界面
 */
public class GestureVerifyActivity extends Activity implements View.OnClickListener {

  public final static String PHONE_NUMBER_EXTRA = "PARAM_PHONE_NUMBER";
  public final static String INTENT_CODE_EXTRA = "PARAM_INTENT_CODE";

  private RelativeLayout topLayout;
  private TextView titleText;
  private TextView cancelText;
  private ImageView userLogo;
  private TextView phoneNumberText;
  private TextView tipText;
  private FrameLayout gestureContainer;
  private GestureLockView gestureLock;
  private TextView forgetGestureText;
  private TextView otherAccountText;

  private String phoneNumber;
  private int intentCode;

  private long errorDelay = 0;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_gesture_verify);
    readIntentExtras();
    initViews();
    bindClicks();
  }

  private void readIntentExtras() {
    phoneNumber = getIntent().getStringExtra(PHONE_NUMBER_EXTRA);
    // Defaults to 0 when the launching Intent carries no such extra.
    intentCode = getIntent().getIntExtra(INTENT_CODE_EXTRA, 0);
  }

  private void initViews() {
    topLayout = (RelativeLayout) findViewById(R.id.top_layout);
    titleText = (TextView) findViewById(R.id.text_title);
    userLogo = (ImageView) findViewById(R.id.user_logo);
    phoneNumberText = (TextView) findViewById(R.id.text_phone_number);
    tipText = (TextView) findViewById(R.id.text_tip);
    gestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
    forgetGestureText = (TextView) findViewById(R.id.text_forget_gesture);
    otherAccountText = (TextView) findViewById(R.id.text_other_account);

    // init gesture lock view
    //手势锁键
    String pattern = GesturePatternStore.getPattern(this);
    // Checking mode; the stored string is passed on unchanged, so the comparison with a drawing
    // happens inside GestureLockView.
    gestureLock = new GestureLockView(this, true, pattern, new GestureDrawView.GestureCallback() {
      @Override
      public void onPatternInput(String pattern) {
      }
      @Override
      public void onCheckSuccess() {
        gestureLock.clearPattern(0);
        userLogo.setImageResource(R.drawable.gesture_success);
        tipText.setText("密码正确");
        Intent mainIntent = new Intent(GestureVerifyActivity.this, MainActivity.class);
        startActivity(mainIntent);
        // Finishing after starting MainActivity keeps this screen off the back stack, so pressing
        // back from the main screen does not return here.
        finish();
      }

      @Override
      public void onCheckFailed() {
        //tip the error
        gestureLock.clearPattern(1300);//这里是移除时间
        tipText.setVisibility(View.VISIBLE);
        tipText.setText("密码错误");
        // Swaps the logo to the error image; this view never sets it back except on a later
        // success.
        userLogo.setImageResource(R.drawable.gesture_error);
        Animation shakeAnimation = AnimationUtils.loadAnimation(GestureVerifyActivity.this, R.anim.shake);
        tipText.startAnimation(shakeAnimation);
      }
    });
    gestureLock.setParentView(gestureContainer);
  }

  private void bindClicks() {
    forgetGestureText.setOnClickListener(this);
    otherAccountText.setOnClickListener(this);
  }

  /**
   * Keeps characters 0 to 2 and 7 to 10, for example "12345678901" becomes "123****8901". Anything
   * past the eleventh character is dropped, and null or shorter input gives an empty string.
   */
  private String maskPhoneNumber(String phoneNumber) {
    if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() >= 11) {
      return phoneNumber.subSequence(0, 3) + "****"
              + phoneNumber.subSequence(7, 11);
    } else {

      return "";

    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {

      case R.id.text_cancel:
        finish();
        break;

    }
    // Both labels lead to the same place: a fresh login, with this screen finished.
    if (view.getId() == R.id.text_forget_gesture || view.getId() == R.id.text_other_account) {
      Intent intent = new Intent(GestureVerifyActivity.this, LoginActivity.class);
      startActivity(intent);
      finish();

    }
  }
}
