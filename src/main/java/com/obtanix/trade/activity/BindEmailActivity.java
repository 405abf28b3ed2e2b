/*
 * Collects an email address and posts it to the mail-binding endpoint. The "type" extra only sets
 * the button label: "1" gives the change label, and any other value gives the bind label. When the
 * response status is 1, the address is stored in UserPrefs and a dialog confirms it. Dismissing
 * the dialog opens BindEmailSuccessActivity and finishes this screen.
 */
package com.obtanix.trade.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.utils.CustomDialog;
import com.obtanix.trade.utils.UserPrefs;
import com.obtanix.trade.utils.http.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindEmailActivity extends BaseActivity {

	private TextView emailInput;
	private TextView commitButton;

	@Override
	protected void initView() {

		setCenterText("绑定邮箱");

		View view = LayoutInflater.from(this).inflate(R.layout.activity_bind_email, null);
		addViewInNoScroll(view);
		emailInput = (TextView)view.findViewById(R.id.eamil);
		commitButton = (TextView)view.findViewById(R.id.commit);
		// The "type" extra must be present because its value is compared directly;
		// BindEmailSuccessActivity sends "1".
		if (getIntent().getStringExtra("type").equals("1")) {
			commitButton.setText("确认修改");
		} else {
			commitButton.setText("绑定邮箱");
		}
	}

	@Override
	protected void initListener() {
		commitButton.setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View view) {
		// 点击回调
		switch (view.getId()) {

			case R.id.commit:
				submitEmail();
				break;
		}
	}

	private void submitEmail() {
		// Whitespace-only input counts as empty, but the address that is sent and stored is the
		// text as typed, without trimming.
		if (emailInput.getText().toString().trim().equals("")) {
			CustomDialog.showSimple("提示", "请输入邮箱地址", "知道了", activity);
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("email", emailInput.getText().toString());
			HttpUtils.post(this, "https://appapi.exchange.example/ajax/addmail/ajax/1",params, true,true,new HttpUtils.SimpleCallback() {
				@Override
				public void onSuccess(String result) {
					try {
						JSONObject json = new JSONObject(result);
						int status = json.getInt("status");
						if (status == 1) {
							// Saved before the dialog so that BindEmailSuccessActivity can read
							// and mask it.
							UserPrefs.getInstance().setEmail(activity, emailInput.getText().toString());
							CustomDialog.showWithCallback("提示", "操作成功", "知道了", activity, new CustomDialog.ButtonCallback() {
								@Override
								public void onButtonClick() {
									startActivity(new Intent(BindEmailActivity.this, BindEmailSuccessActivity.class));
									finish();
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
}
