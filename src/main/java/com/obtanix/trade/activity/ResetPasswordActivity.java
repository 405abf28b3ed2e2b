/*
 * Lets the user set a new password using a captcha image and posts the result to a URL that the
 * launching screen supplies. Setup runs as initView, then initListener, then initData. initData
 * reads the intent extras and loads the first captcha, and submitReset reads the three fields and
 * builds the request from them. On success the user confirms a dialog and the screens are closed.
 * On failure a fresh captcha is loaded.
 */
package com.obtanix.trade.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.utils.AppUiUtils;
import com.obtanix.trade.utils.CustomDialog;
import com.obtanix.trade.utils.ToastUtils;
import com.obtanix.trade.utils.http.HttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 重置密码
 */
public class ResetPasswordActivity extends BaseActivity {

    private EditText pwdEt;
    private EditText repwdEt;
    private EditText captchaEt;
    private ImageView captchaIv;
    private Button commitBtn;

    @Override
    protected void initView() {
        setCenterText("重置密码");
        View view = inflateView(R.layout.activity_reset_password);
        addViewInScroll(view);
        setBottomLineVisible(true);
        setBackgroundColorRes(R.color.page_bg);

        pwdEt = (EditText) view.findViewById(R.id.reset_password_pwd_et);
        repwdEt = (EditText) view.findViewById(R.id.reset_password_repwd_et);
        captchaEt = (EditText) view.findViewById(R.id.reset_password_imagecode_et);
        captchaIv = (ImageView) view.findViewById(R.id.reset_password_imagecode_iv);
        commitBtn = (Button) view.findViewById(R.id.reset_password_commit);
    }

    @Override
    protected void initListener() {
        captchaIv.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
    }

    /**
     * Both values come from intent extras ("url" and "number"); nothing here checks them for null
     * before they go into the request.
     */
    private String url, email;

    @Override
    protected void initData() {
        url = getIntent().getStringExtra("url");
        email = getIntent().getStringExtra("number");
        // A captcha is shown as soon as the screen opens, so the user never sees an empty code
        // image.
        AppUiUtils.loadCaptchaImage(captchaIv);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset_password_imagecode_iv:
                // Tapping the image fetches a new captcha, for a code the user cannot read.
                AppUiUtils.loadCaptchaImage(captchaIv);
                break;
            case R.id.reset_password_commit:
                submitReset();
                break;
        }
    }

    private void submitReset() {
        // Input is trimmed, so a field holding only spaces counts as empty and is rejected below.
        String pwd = pwdEt.getText().toString().trim();
        String repwd = repwdEt.getText().toString().trim();
        String captcha = captchaEt.getText().toString().trim();

        // Only the first empty field is reported, checked in the order password, repeat, captcha;
        // no request is sent until all three have text.
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.show(activity, "请输入新密码");
        } else if (TextUtils.isEmpty(repwd)) {
            ToastUtils.show(activity, "请再次输入新密码");
        } else if (TextUtils.isEmpty(captcha)) {
            ToastUtils.show(activity, "请输入验证码");
        } else {
            Map<String, String> requestMap = new HashMap<>();
            requestMap.put("email", email);
            requestMap.put("pwd", pwd);
            requestMap.put("repwd", repwd);
            requestMap.put("captcha", captcha);

            // The first callback handles success and the second handles failure. The second
            // reloads the captcha so a retry does not reuse a code that has already been sent.
            HttpUtils.post(activity, url, requestMap, new HttpUtils.SimpleCallback() {
                @Override
                public void onSuccess(String s) {
                    CustomDialog.showWithDismiss("提示", "密码重置成功", "知道了", activity, new CustomDialog.DismissCallback() {
                        @Override
                        public void onDismissed() {
                            // This runs only when the dialog is dismissed, so the success message
                            // stays up until the user acknowledges it.
                            AppUiUtils.finishActivitiesOfClass(new FindPasswordActivity());
                            finish();
                        }
                    });
                }
            }, new HttpUtils.StringCallback() {
                @Override
                public void onResult(String result) {
                    //出错刷新图片验证码
                    AppUiUtils.loadCaptchaImage(captchaIv);
                }
            });
        }
    }
}
