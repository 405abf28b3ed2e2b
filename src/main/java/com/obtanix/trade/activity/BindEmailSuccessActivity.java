/*
 * Shows the bound email address, read from UserPrefs, in masked form, and offers a 修改 action that
 * reopens BindEmailActivity to change it.
 */
package com.obtanix.trade.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.utils.UserPrefs;

public class BindEmailSuccessActivity extends BaseActivity {

	private TextView timeText, bindEmailText;

	@Override
	protected void initView() {

		setCenterText("绑定邮箱");
		setRightText("修改");
		View view = LayoutInflater.from(this).inflate(R.layout.activity_bindemail_success, null);
		addViewInNoScroll(view);
		timeText = (TextView) view.findViewById(R.id.time);
		bindEmailText = (TextView) view.findViewById(R.id.bind_eamil);
		String email = UserPrefs.getInstance().getEmail(this);
		if (email.length() < 6) {
			bindEmailText.setText(email.substring(0, 1) + "**" + email.substring(email.lastIndexOf("@")));
		} else {
			bindEmailText.setText(email.substring(0, 2) + "**" + email.substring(email.lastIndexOf("@")));
		}

	}

	@Override
	protected void initListener() {
		rightTv.setTextColor(getResources().getColor(R.color.red));
		rightTv.setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View view) {
		// 点击回调
		switch (view.getId()) {
			case R.id.baseactivity_right_tv:
				Intent intent = new Intent(this,BindEmailActivity.class);
				// Type "1" switches the bind screen's button to the change label; this screen
				// finishes so that screen replaces it.
				intent.putExtra("type","1");
				startActivity(intent);
				finish();
				break;

		}

	}

}
