/*
 * Binds a phone number to the account by collecting the number, an SMS or voice verification code
 * and the trade password, then posting them. initView finds the inputs, initListener sends the
 * commit, both code buttons and the back button to onClick, and onClick dispatches by view id.
 * Each code button checks its own countdown before opening the code dialog through AppUiUtils. A
 * status 1 reply saves the number and a flag in UserPrefs, and confirming the success dialog opens
 * BindMobileSuccessActivity and closes this screen.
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

public class BindMobileActivity extends BaseActivity {
    private EditTextWithDel phoneNumberInput;
    private EditTextWithDel phoneCodeInput;
    private EditTextWithDel tradePasswordInput;
    private TextView commitButton;
    /**
     * Countdown views: getTime gives the seconds left, and any value above zero blocks a new code
     * request from that button.
     */
    private MyCountdownTextView messageCodeButton;
    private MyCountdownTextView soundCodeButton;

    @Override
    protected void initView() {
        setCenterText("绑定手机");
        View view = LayoutInflater.from(this).inflate(R.layout.activity_bind_mobile, null);
        addViewInNoScroll(view);

        phoneNumberInput = (EditTextWithDel) view.findViewById(R.id.phone_number);
        phoneCodeInput = (EditTextWithDel) view.findViewById(R.id.phone_code);
        tradePasswordInput = (EditTextWithDel) view.findViewById(R.id.trade_password);
        messageCodeButton = (MyCountdownTextView) view.findViewById(R.id.get_message_code);
        soundCodeButton = (MyCountdownTextView) view.findViewById(R.id.get_sound_code);
        commitButton = (TextView) view.findViewById(R.id.commit);
    }

    @Override
    protected void initListener() {
        commitButton.setOnClickListener(this);
        messageCodeButton.setOnClickListener(this);
        soundCodeButton.setOnClickListener(this);
        // left is the back control from BaseActivity, handled under the baseactivity_left id.
        left.setOnClickListener(this);

    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.baseactivity_left:
                this.finish();
                break;
            case R.id.commit:
                submitBind();
                break;
            case R.id.get_message_code:
                if (phoneNumberInput.getText().toString().trim().equals("")) {
                    CustomDialog.showSimple("提示", "请输入手机号", "知道了", activity);
                } else {
                    // A running countdown is reported instead of requesting again, e.g. 45 seconds
                    // left shows "45秒后重试" and no dialog opens.
                    int time = messageCodeButton.getTime();
                    if (time > 0) {
                        ToastUtils.show(activity, time + "秒后重试");
                    } else {
                        String phoneNumber = phoneNumberInput.getText().toString().trim();
                        if (TextUtils.isEmpty(phoneNumber)){
                            ToastUtils.show(activity,"请先输入手机号");
                        }
                        // true is passed for the text-message button and false for the voice one
                        // below, and both countdown views go along with the pressed one last.
                        AppUiUtils.showSmsCodeDialog(activity, true,"phone",phoneNumber, soundCodeButton, messageCodeButton);
                    }
                }
                break;
            case R.id.get_sound_code:
                if (phoneNumberInput.getText().toString().trim().equals("")) {
                    CustomDialog.showSimple("提示", "请输入手机号", "知道了", activity);
                } else {
                    int time = soundCodeButton.getTime();
                    if (time > 0) {
                        ToastUtils.show(activity, time + "秒后重试");
                    } else {
                        String phoneNumber = phoneNumberInput.getText().toString().trim();
                        if (TextUtils.isEmpty(phoneNumber)){
                            ToastUtils.show(activity,"请先输入手机号");
                        }
                        // Same call as the message branch with false and the two countdown views
                        // swapped, so the pressed voice button is again last.
                        AppUiUtils.showSmsCodeDialog(activity, false,"phone",phoneNumber, messageCodeButton, soundCodeButton);
                    }
                }
                break;
        }
    }

    /**
     * Checks the fields in order (number, code, password), and the first empty one shows its own
     * prompt and stops, so nothing is posted until all three have text after trimming.
     */
    private void submitBind() {
        if (phoneNumberInput.getText().toString().trim().equals("")) {
            CustomDialog.showSimple("提示", "请输入手机号", "知道了", activity);
        } else if (phoneCodeInput.getText().toString().trim().equals("")) {
            CustomDialog.showSimple("提示", "请输入手机验证码", "知道了", activity);
        } else if (tradePasswordInput.getText().toString().trim().equals("")) {
            CustomDialog.showSimple("提示", "请输入交易密码", "知道了", activity);
        } else {
            // The keys mobile, code and pwdtrade are the form fields of the bind request, each
            // value trimmed.
            Map<String, String> map = new HashMap<>();
            map.put("mobile", phoneNumberInput.getText().toString().trim());
            map.put("code", phoneCodeInput.getText().toString().trim());
            map.put("pwdtrade", tradePasswordInput.getText().toString().trim());
            HttpUtils.post(this, "https://appapi.exchange.example/ajax/mobilebind/ajax/1", map, true, true, new HttpUtils.SimpleCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // Only status 1 acts; any other status or a reply that is not valid JSON
                        // leaves the screen unchanged with no message from this callback.
                        if (json.getInt("status") == 1) {
                            UserPrefs.getInstance().setMobile(activity,phoneNumberInput.getText().toString());
                            // The flag is stored as "1" next to the mobile number, in the same
                            // success branch.
                            UserPrefs.getInstance().setMoflag(BindMobileActivity.this,"1");
                            CustomDialog.showWithCallback("提示", "绑定成功", "知道了", activity, new CustomDialog.ButtonCallback() {
                                @Override
                                public void onButtonClick() {
                                    startActivity(new Intent(BindMobileActivity.this,BindMobileSuccessActivity.class));
                                    // Finishing after starting the success screen keeps this form
                                    // off the back stack.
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
