/*
 * Lets the user change the login password. initView inflates the form into the base activity's
 * non-scrolling area, the commit tap reaches submitPassword through onClick, and submitPassword
 * checks the three fields before posting them. The first failed check shows a one-button dialog
 * and stops, while a successful post shows a dialog whose button closes the activity.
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
 * 修改登录密码
 */

public class LoginPasswordActivity extends BaseActivity {
    private EditTextWithDel oldPasswordInput;
    private EditTextWithDel newPasswordInput;
    private EditTextWithDel againPasswordInput;
    private TextView commitButton;

    @Override
    protected void initView() {
        setCenterText("修改登录密码");
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_change_login_password, null);
        addViewInNoScroll(contentView);
        oldPasswordInput = (EditTextWithDel) contentView.findViewById(R.id.old_password);
        newPasswordInput = (EditTextWithDel) contentView.findViewById(R.id.new_password);
        againPasswordInput = (EditTextWithDel) contentView.findViewById(R.id.again_password);
        commitButton = (TextView) contentView.findViewById(R.id.commit);
    }

    @Override
    protected void initListener() {
        commitButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commit:
                submitPassword();
                break;
        }
    }

    /**
     * Checks run in this order: old password not blank, new password not blank, new password equal
     * to the repeat, then at least 6 characters. All checks use trimmed text, so "abc123 " and
     * "abc123" count as equal.
     */
    private void submitPassword() {
        if (oldPasswordInput.getText().toString().trim().equals("")) {
            CustomDialog.showSimple("提示", "请输入原登录密码", "知道了", activity);
            return;
        }
        if (newPasswordInput.getText().toString().trim().equals("")) {
            CustomDialog.showSimple("提示", "请输入新登录密码", "知道了", activity);
            return;
        }
        if (!newPasswordInput.getText().toString().trim().equals(againPasswordInput.getText().toString().trim())) {
            CustomDialog.showSimple("提示", "两次密码输入不正确，请重新输入", "知道了", activity);
            return;
        }
        // Example: "12345" fails with length 5, while "123456" passes.
        if (!(newPasswordInput.getText().toString().trim().length() >= 6 && newPasswordInput.getText().toString().trim().length() >= 6)) {
            CustomDialog.showSimple("提示", "密码长度太短，请重新输入", "知道了", activity);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("oldpwd", oldPasswordInput.getText().toString().trim());
        params.put("pwd", newPasswordInput.getText().toString().trim());
        // repwd is posted as well, already checked above to equal pwd once both are trimmed.
        params.put("repwd", againPasswordInput.getText().toString().trim());
        HttpUtils.post(activity, "https://appapi.exchange.example/user_safe/pwd/ajax/1/", params, new HttpUtils.SimpleCallback() {
            @Override
            public void onSuccess(String result) {
                // The activity closes only when the dialog button is pressed, not as soon as the
                // request succeeds.
                CustomDialog.showWithCallback("提示", "恭喜您，修改成功", "知道了", activity, new CustomDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick() {
                        finish();
                    }
                });
            }
        });
    }
}
