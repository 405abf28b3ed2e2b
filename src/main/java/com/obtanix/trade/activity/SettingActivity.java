/*
 * Settings screen listing account security items, each row's label derived from values in
 * UserPrefs and GesturePreferences. The update methods rebuild those labels; initView runs all of
 * them, onResume runs all but the account-type one again, and onActivityResult re-reads the row
 * matching its request code. Taps are routed by view id, and for several rows the target screen
 * depends on the same stored flag that chose the label. Logging out sends a request without
 * waiting, clears the local login, broadcasts the change and closes this and the other activities.
 */
package com.obtanix.trade.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.utils.AppUiUtils;
import com.obtanix.trade.utils.UserPrefs;
import com.obtanix.trade.utils.http.HttpUtils;
import com.wujay.fund.util.GesturePreferences;

import org.xutils.common.util.LogUtil;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity {

	/**
	 * Request codes compared in onActivityResult to choose which row label to re-read.
	 */
	private static int REQUEST_REAL_NAME = 11, REQUEST_PHONE = 12, REQUEST_EMAIL = 13, REQUEST_GESTURE = 14;
	private TextView realNameText, phoneText, emailText, gestureText, updateTimeText;
	private ImageView realNameIcon;
	private LinearLayout realNameLayout, phoneLayout, emailLayout, loginPasswordLayout,
	tradePasswordLayout, updateTimeLayout, fingerPasswordLayout, unloginLayout;
	private LinearLayout phoneVisibilityLayout, emailVisibilityLayout;


	@Override
	protected void initView() {
		setCenterText("设置");
		View layout = LayoutInflater.from(this).inflate(R.layout.activity_setting, null);
		addViewInNoScroll(layout);
		realNameLayout = (LinearLayout) layout.findViewById(R.id.real_name);
		realNameIcon = (ImageView) layout.findViewById(R.id.real_name_iv);
		realNameText = (TextView) layout.findViewById(R.id.real_name_tv);
		phoneVisibilityLayout = (LinearLayout) layout.findViewById(R.id.bin_phone_visibility);
		phoneLayout = (LinearLayout) layout.findViewById(R.id.bin_phone);
		phoneText = (TextView) layout.findViewById(R.id.bin_phone_tv);
		emailVisibilityLayout = (LinearLayout) layout.findViewById(R.id.bin_email_visibility);
		emailLayout = (LinearLayout) layout.findViewById(R.id.bin_email);
		emailText = (TextView) layout.findViewById(R.id.bin_email_tv);
		loginPasswordLayout = (LinearLayout) layout.findViewById(R.id.login_password);
		tradePasswordLayout = (LinearLayout) layout.findViewById(R.id.trade_password);
		updateTimeLayout = (LinearLayout) layout.findViewById(R.id.updata_time);
		updateTimeText = (TextView) layout.findViewById(R.id.updata_time_tv);
		fingerPasswordLayout = (LinearLayout) layout.findViewById(R.id.finger_password);
		gestureText = (TextView) layout.findViewById(R.id.ges_password);
		unloginLayout = (LinearLayout) layout.findViewById(R.id.unlogin);

		// Runs first so that only the phone row or the email row is visible before their labels
		// are filled.
		updateAccountTypeView();//根据用户账户类型判断显示邮箱还是手机
		updateRealNameStatus();
		updatePhoneStatus();
		updateEmailStatus();
		updateGestureStatus();
		updateRefreshStatus();


	}


	@Override
	protected void initListener() {
		realNameLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		emailLayout.setOnClickListener(this);
		loginPasswordLayout.setOnClickListener(this);
		tradePasswordLayout.setOnClickListener(this);
		updateTimeLayout.setOnClickListener(this);
		fingerPasswordLayout.setOnClickListener(this);
		unloginLayout.setOnClickListener(this);
	}


	/**
	 * Account type "2" shows the email row and "1" the phone row; any other value leaves both rows
	 * as the layout declared them.
	 */
	private void updateAccountTypeView() {
		if (UserPrefs.getInstance().getActype(this).equals("2")) {//用户的邮箱
			phoneVisibilityLayout.setVisibility(View.GONE);
			emailVisibilityLayout.setVisibility(View.VISIBLE);
		}
		if (UserPrefs.getInstance().getActype(this).equals("1")) {//用户的手机号
			phoneVisibilityLayout.setVisibility(View.VISIBLE);
			emailVisibilityLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Name-auth flag "1" shows the verified icon and a green label; any other value shows a grey
	 * prompt and hides the icon.
	 */
	private void updateRealNameStatus() {
		if (UserPrefs.getInstance().getNameauth(this).equals("1")) {
			realNameIcon.setVisibility(View.VISIBLE);
			realNameText.setText("已认证");
			realNameText.setTextColor(getResources().getColor(R.color.green));
		} else {
			realNameIcon.setVisibility(View.GONE);
			realNameText.setText("去认证");
			realNameText.setTextColor(getResources().getColor(R.color.gray));
		}
	}

	private void updatePhoneStatus() {
		// A mobile flag of "1" means a number is bound and a masked form of it is shown; otherwise
		// a bind prompt appears.
		if (UserPrefs.getInstance().getMoflag(this).equals("1")) {
			String phoneNumber=UserPrefs.getInstance().getMobile(this);
			// A number of 1 to 4 characters keeps its first and last character, for example "1234"
			// becomes "1****4". A longer number keeps its first 3 and last 4, for example
			// "13812345678" becomes "138****5678". An empty number shows nothing.
			if (phoneNumber.length() < 5 && phoneNumber.length() > 0) {
				String prefix = phoneNumber.substring(0, 1);
				String suffix = phoneNumber.substring(phoneNumber.length() - 1);
				phoneNumber = prefix + "****" + suffix;
				phoneText.setText(phoneNumber);
			} else if (phoneNumber.length() == 0) {
				phoneText.setText(phoneNumber);
			} else {
				String prefix = phoneNumber.substring(0, 3);
				String suffix = phoneNumber.substring(phoneNumber.length() - 4);
				phoneNumber = prefix + "****" + suffix;
				phoneText.setText(phoneNumber);
			}
		} else {
			phoneText.setText("去绑定");
		}
	}

	private void updateEmailStatus() {
		// An empty stored email shows a bind prompt; otherwise the part before "@" is shortened,
		// keeping the whole domain.
		if (UserPrefs.getInstance().getEmail(this).equals("")) {
			emailText.setText("去绑定");
		} else {
			String email = UserPrefs.getInstance().getEmail(this);
			LogUtil.e("eamil="+email);
			if (email.length() < 5) {
				String prefix = email.substring(0, 1);//获取邮箱的第一位字符
				String suffix = email.substring(email.lastIndexOf("@"));//获取邮箱@及后面的部分
				email = prefix + "***" + suffix;
				emailText.setText(email);
			} else {
				String prefix = email.substring(0, 3);
				String suffix = email.substring(email.lastIndexOf("@"));
				email = prefix + "***" + suffix;
				emailText.setText(email);
			}

		}
	}

	private void updateGestureStatus() {
		// No stored gesture shows a set label; any stored gesture shows a change label.
		if (GesturePreferences.getGesturePassword(this).equals("")) {
			gestureText.setText("设置");
		} else {
			gestureText.setText("修改");
		}
	}

	private void updateRefreshStatus() {
		// An empty realtime-refresh preference reads as normal refresh; any non-empty value reads
		// as realtime.
		if (UserPrefs.getInstance().getShuaxinRealtime(this).equals("")) {
			updateTimeText.setText("普通刷新");
		} else {
			updateTimeText.setText("实时刷新");
		}
	}

	@Override
	protected void initData() {
	}


	@Override
	public void onClick(View v) {
		// Ids match the rows registered in initListener; ids of other views fall through and do
		// nothing.
		switch (v.getId()) {
			case R.id.trade_password:
				startActivity(new Intent(this, TradePasswordActivity.class));
				break;
			case R.id.real_name:
				// The same flag that labels the row picks the screen: verified users see the
				// success screen, others the verification form.
				if (UserPrefs.getInstance().getNameauth(this).equals("1")) {
					startActivity(new Intent(this, RenZhengSuccessActivity.class));
				} else {
					startActivity(new Intent(this, RenZhengActivity.class));
				}
				break;
			case R.id.bin_phone:
				if (UserPrefs.getInstance().getMoflag(this).equals("1")) {
					startActivity(new Intent(this, BindMobileSuccessActivity.class));
				} else {
					startActivity(new Intent(this, BindMobileActivity.class));
				}
				break;
			case R.id.bin_email:
				if (UserPrefs.getInstance().getEmail(this).equals("")) {
					Intent intent = new Intent(this, BindEmailActivity.class);
					// Type "0" is passed only when no email is bound yet.
					intent.putExtra("type", "0");
					startActivity(intent);
				} else {
					startActivity(new Intent(this, BindEmailSuccessActivity.class));
				}
				break;
			case R.id.login_password:
				startActivity(new Intent(this, LoginPasswordActivity.class));
				break;
			case R.id.updata_time:
				startActivity(new Intent(this, UpdataTimesActivity.class));
				break;
			case R.id.finger_password:
				// One screen sets a first gesture or changes the stored one. It is started for a
				// result so that the label is re-read when it returns.
				startActivityForResult(new Intent(this, GestureModifyActivity.class), REQUEST_GESTURE);
				break;
			case R.id.unlogin:
				logout();
				break;
		}

	}


	private void logout() {
		// The server reply is not awaited. The local login flag is cleared right after the request is
		// issued.
		HttpUtils.get(this, "https://appapi.exchange.example/user/logout", false, false,
				new HttpUtils.SimpleCallback() {
					@Override
					public void onSuccess(String response) {
					}
				});
		// The local login state is cleared before the broadcast, so anything reacting to it
		// already sees the user as logged out.
		UserPrefs.getInstance().setLoggedOut(this);
		//通知主页面已退出登录
		Intent intent = new Intent().setAction("https://appapi.exchange.examplecom.obtanix.trade.MainActivity");
		// The broadcast carries go=logout as its only extra.
		intent.putExtra("go", "logout");
		sendBroadcast(intent);
		// Other activities are finished first, then this one, so the settings screen closes along
		// with them.
		AppUiUtils.finishOtherActivities();
		finish();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each request code refreshes only its own row; any other code changes nothing.
		if (requestCode == REQUEST_REAL_NAME) {
			updateRealNameStatus();
		}
		if (requestCode == REQUEST_PHONE) {
			updatePhoneStatus();
		}
		if (requestCode == REQUEST_EMAIL) {
			updateEmailStatus();
		}
		if (requestCode == REQUEST_GESTURE) {
			updateGestureStatus();
		}
	}

	@Override
	protected void onResume() {
		// Labels are re-read on every return to this screen, so changes made on screens started
		// without a result still show; row visibility by account type is set only in initView.
		updateRealNameStatus();
		updatePhoneStatus();
		updateEmailStatus();
		updateGestureStatus();
		updateRefreshStatus();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
