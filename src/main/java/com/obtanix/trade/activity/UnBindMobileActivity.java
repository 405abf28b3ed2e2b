/*
 * Unbinds the stored mobile number. The number from UserPrefs is shown masked, and the two
 * countdown buttons open the code dialog by SMS or by voice. Commit posts the stored number, the
 * typed code and the trade password. A reply with status 1 clears moflag and, after the dialog,
 * moves to BindMobileActivity. The right-hand cancel text instead opens BindMobileSuccessActivity
 * and closes this screen.
 */
package com.obtanix.trade.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.utils.AppUiUtils;
import com.obtanix.trade.utils.CustomDialog;
import com.obtanix.trade.utils.ToastUtils;
import com.obtanix.trade.utils.UserPrefs;
import com.obtanix.trade.utils.http.HttpUtils;
import com.obtanix.trade.wiget.EditTextWithDel.EditTextWithDel;
import com.obtanix.trade.wiget.MyCountdownTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解绑手机
 */
public class UnBindMobileActivity extends BaseActivity {
	EditTextWithDel phoneCodeInput;
	EditTextWithDel tradeCodeInput;
	private TextView mobileText;
	private MyCountdownTextView messageCodeButton;
	private MyCountdownTextView soundCodeButton;
	private TextView commitButton;
	String mobile;

	@Override
	protected void initView() {
		setCenterText("解绑手机");
		setRightText("取消");
		View view = LayoutInflater.from(this).inflate(R.layout.activity_unbind_mobile, null);
		addViewInNoScroll(view);
		mobileText = (TextView) view.findViewById(R.id.moblie_phone);;
		phoneCodeInput = (EditTextWithDel) view.findViewById(R.id.phone_code);;
		tradeCodeInput = (EditTextWithDel) view.findViewById(R.id.trade_code);;
		commitButton = (TextView) view.findViewById(R.id.commit);

		messageCodeButton = (MyCountdownTextView) view.findViewById(R.id.get_message_code);
		soundCodeButton = (MyCountdownTextView) view.findViewById(R.id.get_sound_code);
		// Keeps the first three and last four characters, so 12345678901 shows as 123****8901.
		// substring needs a stored number of at least four characters, and a null number fails
		// here.
		mobile = UserPrefs.getInstance().getMobile(this);
		String startString = mobile.substring(0, 3);
		String endString = mobile.substring(mobile.length() - 4);
		mobileText.setText(startString + "****" + endString);
	}

	@Override
	protected void initListener() {
		rightTv.setTextColor(getResources().getColor(R.color.red));
		rightTv.setOnClickListener(this);
		messageCodeButton.setOnClickListener(this);
		soundCodeButton.setOnClickListener(this);
		commitButton.setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View view) {
		int time;
		switch (view.getId()) {
			case R.id.get_message_code:
				// A positive getTime means that button's countdown is still running, and the toast
				// tells how many seconds remain.
				time = messageCodeButton.getTime();
				if (time > 0) {
					ToastUtils.show(activity, time + "秒后重试");
				} else {
					if (TextUtils.isEmpty(mobile)) ToastUtils.show(activity, "请先输入手机号");
					// The SMS call passes true and the voice call passes false. Each call lists
					// the other countdown button before the pressed one.
					AppUiUtils.showSmsCodeDialog(activity, true, "cancle", mobile, soundCodeButton, messageCodeButton);
				}
				break;
			case R.id.get_sound_code:
				time = soundCodeButton.getTime();
				if (time > 0) {
					ToastUtils.show(activity, time + "秒后重试");
				} else {
					if (TextUtils.isEmpty(mobile)) ToastUtils.show(activity, "请先输入手机号");
					AppUiUtils.showSmsCodeDialog(activity, false, "cancle", mobile, messageCodeButton, soundCodeButton);
				}
				break;
			case R.id.baseactivity_right_tv:
				Intent intent = new Intent(UnBindMobileActivity.this,BindMobileSuccessActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.commit:
				submitUnbind();
				break;
		}
	}

	private void submitUnbind() {
		// mobileText holds the masked number, which always contains the four asterisks, so this
		// check does not fail once initView has run.
		if(mobileText.getText().toString().trim().equals("")){
			CustomDialog.showSimple("提示", "请输入手机号码", "知道了", UnBindMobileActivity.this);
		}else if(phoneCodeInput.getText().toString().trim().equals("")){
			CustomDialog.showSimple("提示", "请输入手机验证码", "知道了", UnBindMobileActivity.this);
		}else if(tradeCodeInput.getText().toString().trim().equals("")){
			CustomDialog.showSimple("提示", "请输入交易密码", "知道了", UnBindMobileActivity.this);
		}else{
		Map<String, String> params = new HashMap<String, String>();
		// The full stored number is sent, not the masked text on screen. Code and password are
		// checked trimmed but sent untrimmed.
		params.put("mobile", UserPrefs.getInstance().getMobile(UnBindMobileActivity.this));
		params.put("code", phoneCodeInput.getText().toString());
		params.put("pwdtrade", tradeCodeInput.getText().toString());

		HttpUtils.post(this, "https://api.exchange.example/ajax/mobilecancel/ajax/1", params, new HttpUtils.SimpleCallback() {
			
			@Override
			public void onSuccess(String s) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(s);
				int status = jsonObject.getInt("status");
				
				// Any other status, and a reply that is not JSON with a status, leaves the screen
				// as it is, with nothing shown here.
				if(status == 1){
					UserPrefs.getInstance().setMoflag(UnBindMobileActivity.this, "");
					CustomDialog.showWithCallback("提示", "解绑成功", "知道了", activity,
							new CustomDialog.ButtonCallback() {

								@Override
								public void onButtonClick() {
								startActivity(new Intent(UnBindMobileActivity.this, BindMobileActivity.class));
								finish();
									
								}
							});
				}} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});}
	}
}
