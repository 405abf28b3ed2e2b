/*
 * Changes the trade password. submitChange checks the four fields in a fixed order and shows the
 * first failing check in a dialog. Only when every check passes does it post the old login
 * password, the old trade password and the new password twice; the success dialog's button then
 * closes the screen.
 */
package com.obtanix.trade.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.utils.CustomDialog;
import com.obtanix.trade.utils.http.HttpUtils;
import com.obtanix.trade.wiget.EditTextWithDel.EditTextWithDel;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改交易密码
 */
public class TradePasswordActivity extends BaseActivity {
	private EditTextWithDel oldPassword;
	private EditTextWithDel oldTradePassword;
	private EditTextWithDel newTradePassword;
	private EditTextWithDel againTradePassword;
	private TextView commitButton;

	@Override
	protected void initView() {
		setCenterText("修改交易密码");
		View view = LayoutInflater.from(this).inflate(R.layout.activity_change_trade_password, null);
		addViewInNoScroll(view);
		oldPassword = (EditTextWithDel) view.findViewById(R.id.old_password);;
		oldTradePassword = (EditTextWithDel) view.findViewById(R.id.old_trade_password);;
		newTradePassword = (EditTextWithDel) view.findViewById(R.id.new_trade_password);;
		againTradePassword = (EditTextWithDel) view.findViewById(R.id.again_trade_password);
		commitButton = (TextView) view.findViewById(R.id.commit);;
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
		switch (view.getId()) {
		case R.id.commit:
			submitChange();
			return;
		}
	}

	private void submitChange() {
		if(oldPassword.getText().toString().trim().equals("")){
			CustomDialog.showSimple("提示", "请输入原登录密码", "知道了", activity);
		}else if(oldTradePassword.getText().toString().trim().equals("")){
			CustomDialog.showSimple("提示", "请输入原交易密码", "知道了", activity);
		}else if(newTradePassword.getText().toString().trim().equals("")){
			CustomDialog.showSimple("提示", "请输入新交易密码", "知道了", activity);
		}else if(!newTradePassword.getText().toString().trim().equals(againTradePassword.getText().toString().trim())){
			CustomDialog.showSimple("提示", "两次密码输入不正确，请重新输入", "知道了", activity);
		}else if(newTradePassword.getText().toString().trim().length()< 6 || againTradePassword.getText().toString().trim().length()< 6){
			CustomDialog.showSimple("提示", "密码长度太短，请重新输入", "知道了", activity);
		}else{
		Map<String, String> params = new HashMap<String, String>();
		// The checks above trimmed the input, but the values sent are the raw text, spaces
		// included.
		params.put("oldpwd", oldPassword.getText().toString());
		params.put("oldpwdtrade", oldTradePassword.getText().toString());
			params.put("pwdtrade", newTradePassword.getText().toString());
			params.put("repwdtrade", againTradePassword.getText().toString());

		HttpUtils.post(activity, "https://api.exchange.example/user_safe/tradepwd/ajax/1/", params, new HttpUtils.SimpleCallback() {
			
			@Override
			public void onSuccess(String s) {
				CustomDialog.showWithCallback("提示", "恭喜您，修改成功", "知道了", activity,
							new CustomDialog.ButtonCallback() {

								@Override
								public void onButtonClick() {
								finish();
									
								}
							});
			}
		});}
	}
}
