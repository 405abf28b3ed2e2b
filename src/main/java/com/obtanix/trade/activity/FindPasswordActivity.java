/*
 * Lets a user reset a password by email or by phone, choosing the method with two tabs. The
 * tabType field set by the tab clicks decides which input is read, which form key carries the
 * code, which URL path is used and what happens on success. Email uses an image captcha that is
 * loaded at start, on demand and after a failed email submit. Phone uses SMS or voice codes, and
 * each code button is blocked while the other's countdown runs. A successful phone check opens
 * ResetPasswordActivity with a URL built from the response; a successful email check shows the
 * server's message.
 */
package com.obtanix.trade.activity;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.bean.BaseBean;
import com.obtanix.trade.utils.AppUiUtils;
import com.obtanix.trade.utils.CustomDialog;
import com.obtanix.trade.utils.ToastUtils;
import com.obtanix.trade.utils.http.HttpUtils;
import com.obtanix.trade.wiget.MyCountdownTextView;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class FindPasswordActivity extends BaseActivity {
    /**
     * These values are sent to the server both as the actype form field and in the URL path.
     */
    private final static int TAB_EMAIL = 1;
    private final static int TAB_PHONE = 2;

    private View emailTab;
    private View emailTabBg;
    private TextView emailTabText;
    private View phoneTab;
    private View phoneTabBg;
    private TextView phoneTabText;
    private EditText emailInput;
    private EditText phoneInput;
    private View registerView;
    private EditText codeInput;
    private ImageView captchaImage;
    private MyCountdownTextView codeCountdown;
    private MyCountdownTextView voiceCodeCountdown;
    private Button commitButton;
    private View rootView;
    private TextView noticeText;
    private View phoneLayout;
    private View emailLayout;
    /**
     * Starts as TAB_EMAIL, matching the captcha that initData loads for the default tab.
     */
    private int tabType = TAB_EMAIL;//TAB_EMAIL TAB_PHONE

    @Override
    protected void initView() {
        setCenterText("找回密码");
        rootView = inflateView(R.layout.activity_find_password);
        addViewInScroll(rootView);
        scrollView.setBackgroundColor(getResources().getColor(R.color.page_bg));

        emailTab = rootView.findViewById(R.id.header_findpassword_tab_email);
        emailTabBg = rootView.findViewById(R.id.header_findpassword_tab_email_bg);
        emailTabText = (TextView) rootView.findViewById(R.id.header_findpassword_tab_email_tv);

        phoneTab = rootView.findViewById(R.id.header_findpassword_tab_phone);
        phoneTabBg = rootView.findViewById(R.id.header_findpassword_tab_phone_bg);
        phoneTabText = (TextView) rootView.findViewById(R.id.header_findpassword_tab_phone_tv);

        phoneLayout = rootView.findViewById(R.id.find_password_phone);
        emailLayout = rootView.findViewById(R.id.find_password_email);

        captchaImage = (ImageView) rootView.findViewById(R.id.find_password_imagcodecode_iv);
        emailInput = (EditText) rootView.findViewById(R.id.find_password_number_email_et);
        phoneInput = (EditText) rootView.findViewById(R.id.find_password_number_phone_et);
        codeInput = (EditText) rootView.findViewById(R.id.find_password_code_et);
        codeCountdown = (MyCountdownTextView) rootView.findViewById(R.id.find_password_code_bt);
        voiceCodeCountdown = (MyCountdownTextView) rootView.findViewById(R.id.find_password_voicecode_bt);
        commitButton = (Button) rootView.findViewById(R.id.find_password_commit);
        registerView = rootView.findViewById(R.id.find_password_register);
        noticeText = (TextView) rootView.findViewById(R.id.find_password_notice);
    }

    @Override
    protected void initListener() {
        emailTab.setOnClickListener(this);
        phoneTab.setOnClickListener(this);
        captchaImage.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        registerView.setOnClickListener(this);
        codeCountdown.setOnClickListener(this);
        voiceCodeCountdown.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        AppUiUtils.loadCaptchaImage(captchaImage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_findpassword_tab_email:
                // Switching to email loads a fresh captcha, restyles both tabs, shows the email
                // fields and captcha, and clears the code input, which then takes free text.
                tabType = TAB_EMAIL;
                AppUiUtils.loadCaptchaImage(captchaImage);
                noticeText.setText(getString(R.string.find_password_warning_info_email));

                emailTabBg.setBackgroundColor(getResources().getColor(R.color.theme_color));
                emailTabText.setTextColor(getResources().getColor(R.color.theme_color));

                phoneTabBg.setBackgroundColor(getResources().getColor(R.color.clock_tab_bg));
                phoneTabText.setTextColor(getResources().getColor(R.color.gray));

                phoneLayout.setVisibility(View.GONE);
                emailLayout.setVisibility(View.VISIBLE);
                captchaImage.setVisibility(View.VISIBLE);

                codeInput.setText("");
                codeInput.setInputType(InputType.TYPE_CLASS_TEXT);
                break;

            case R.id.header_findpassword_tab_phone:
                // Switching to phone loads no captcha, hides the image, and limits the code input
                // to digits.
                tabType = TAB_PHONE;
                noticeText.setText(getString(R.string.find_password_warning_info_phone));

                emailTabBg.setBackgroundColor(getResources().getColor(R.color.clock_tab_bg));
                emailTabText.setTextColor(getResources().getColor(R.color.gray));

                phoneTabBg.setBackgroundColor(getResources().getColor(R.color.theme_color));
                phoneTabText.setTextColor(getResources().getColor(R.color.theme_color));

                phoneLayout.setVisibility(View.VISIBLE);
                emailLayout.setVisibility(View.GONE);
                captchaImage.setVisibility(View.GONE);

                codeInput.setText("");
                codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;

            case R.id.find_password_imagcodecode_iv:
                AppUiUtils.loadCaptchaImage(captchaImage);
                break;

            case R.id.find_password_commit:
                submitReset();
                break;

            case R.id.find_password_register:
                Intent intent = new Intent(activity, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.find_password_code_bt:
                // The SMS button is blocked while the voice countdown runs. Example: at 40 seconds
                // left it shows a retry-in-40-seconds toast and sends nothing.
                int time = voiceCodeCountdown.getTime();
                if (time > 0) {
                    ToastUtils.show(activity, time + "秒后重试");
                    return;
                }
                String number2 = phoneInput.getText().toString().trim();
                if (TextUtils.isEmpty(number2)) {
                    ToastUtils.show(activity, "请先输入手机号");
                    return;
                }
                // The voice button below passes false and swaps the order of the two countdown
                // views.
                AppUiUtils.showSmsCodeDialog(activity, true, "forgetpw", number2, codeCountdown, voiceCodeCountdown);
                break;

            case R.id.find_password_voicecode_bt:
                // Mirror of the SMS case: the voice button is blocked while the SMS countdown
                // runs.
                int time2 = codeCountdown.getTime();
                if (time2 > 0) {
                    ToastUtils.show(activity, time2 + "秒后重试");
                    return;
                }
                String number = phoneInput.getText().toString().trim();
                if (TextUtils.isEmpty(number)) {
                    ToastUtils.show(activity, "请先输入手机号");
                    return;
                }
                AppUiUtils.showSmsCodeDialog(activity, false, "forgetpw", number, voiceCodeCountdown, codeCountdown);
                break;

        }
    }

    private void submitReset() {
        final Map<String, String> map = new HashMap<>();
        // actype is sent both in the form and in the URL path.
        map.put("actype", tabType + "");
        String number = "";
        String codeKey = "";
        switch (tabType) {
            case TAB_EMAIL:
                number = emailInput.getText().toString().trim();
                if (TextUtils.isEmpty(number)) {
                    ToastUtils.show(activity, "请输入邮箱号");
                    return;
                }
                map.put("email", number);
                // codeKey holds the form key name, not the user's input.
                codeKey = "captcha";
                break;
            case TAB_PHONE:
                number = phoneInput.getText().toString().trim();
                if (TextUtils.isEmpty(number)) {
                    ToastUtils.show(activity, "请输入手机号");
                    return;
                }
                // The phone number is also sent under the email key, and the success handler reads
                // it back from that key.
                map.put("email", number);
                codeKey = "code";
                break;
        }
        String code = codeInput.getText().toString().trim();
        // An empty code only shows a toast; no request is sent.
        if (TextUtils.isEmpty(code)) {
            ToastUtils.show(activity, "请输入验证码");
        } else {
            // Example: on the email tab the map ends as actype 1, email and captcha; on the phone
            // tab it holds actype 2, email with the phone number, and code.
            map.put(codeKey, code);//邮箱类型captcha  手机号类型code
            String url = String.format("https://appapi.exchange.example/user/resetpw/actype/%d", tabType);
            HttpUtils.post(activity, url, map, new HttpUtils.SimpleCallback() {
                @Override
                public void onSuccess(String content) {
                    BaseBean baseBean = new Gson().fromJson(content, BaseBean.class);
                    // tabType is read when the response arrives, so a tab switch during the
                    // request changes which branch runs.
                    switch (tabType) {
                        case TAB_EMAIL:
                            CustomDialog.showAlert("提示", baseBean.getMsg(), "知道了", activity, true);
                            break;
                        case TAB_PHONE:
                            String data = baseBean.getData();
                            //跳转到设置新密码
                            Intent intent = new Intent(activity, ResetPasswordActivity.class);
                            // The returned data is used as the base of the reset URL with /ajax/1
                            // appended.
                            intent.putExtra("url", data + "/ajax/1");
                            intent.putExtra("number", map.get("email"));
                            startActivity(intent);
                            break;
                    }

                }
            }, new HttpUtils.StringCallback() {
                @Override
                public void onResult(String httpStr) {
                    // A failed email submit loads a new captcha, since the old image is not
                    // reused.
                    if (tabType == TAB_EMAIL)
                        AppUiUtils.loadCaptchaImage(captchaImage);
                }
            });
        }
    }
}
