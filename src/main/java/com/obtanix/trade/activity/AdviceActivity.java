/*
 * Lets the user type a feedback message and posts it with a block describing the app and the
 * device appended. initView builds that block once from the version name and Build fields, and the
 * text watcher strips a fixed set of symbols on every edit. submitAdvice sends the message plus
 * the block as msg and closes the page once the user confirms the success dialog. The record icon
 * opens AdeviceReplyActivity, which lists the messages already sent.
 */
package com.obtanix.trade.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.utils.AppInfoUtil;
import com.obtanix.trade.utils.CustomDialog;
import com.obtanix.trade.utils.http.HttpUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * 意见反馈页面
 */
public class AdviceActivity extends BaseActivity {

    private LinearLayout adviceLayout;
    private EditText contentInput;
    private TextView commitButton;
    private int sequence;
    private String deviceInfo;
    private String pendingText;
    private boolean inputFocused;

    @Override
    protected void initView() {
        setCenterText("意见反馈");
        setRightVisible(true);
        setRightImage(R.mipmap.record, new ActionListener() {
            @Override
            public void onAction() {
                startActivity(new Intent(AdviceActivity.this, AdeviceReplyActivity.class));
            }
        });
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_advice, null);
        addViewInNoScroll(contentView);
        adviceLayout = (LinearLayout) contentView.findViewById(R.id.lin_advice);
        contentInput = (EditText) contentView.findViewById(R.id.text_advice);
        commitButton = (TextView) contentView.findViewById(R.id.commit_bt);
        // The block has to start with "\n终端设备：安卓", because AdeviceReplyActivity searches for that
        // exact text to hide the device info in the reply list.
        deviceInfo = "\n终端设备：安卓" +
                "\n软件版本:" + AppInfoUtil.getVersionName(activity) +
                "\n手机型号: " + Build.MODEL +
                ",\nSDK版本:" + Build.VERSION.SDK +
                ",\n系统版本:" + Build.VERSION.RELEASE;

    }

    @Override
    protected void initListener() {
        adviceLayout.setOnClickListener(this);
        rightTv.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The whole field is read rather than the changed range, and it is written back
                // only if something was removed; that write fires this watcher again, but the
                // second pass finds nothing to remove, so the loop stops there.
                String s = contentInput.getText().toString();
                String filtered = filterSymbols(s);
                if (!s.equals(filtered)) {
                    contentInput.setText(filtered);
                }
                // The cursor is placed at the end after every edit, whether or not anything was
                // removed.
                contentInput.setSelection(contentInput.length());

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_advice:
                showKeyboard();
                break;
            case R.id.commit_bt:
                submitAdvice();
                break;
        }
    }

    //弹出键盘输入
    private void showKeyboard() {
        contentInput.setFocusable(true);
        contentInput.setFocusableInTouchMode(true);
        contentInput.requestFocus();
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(contentInput, InputMethodManager.SHOW_IMPLICIT);
    }


    //禁止输入部分符号
    public String filterSymbols(String str) throws PatternSyntaxException {
        // This is one character class, so each listed symbol is removed wherever it occurs; for
        // example "价格￥100#" becomes "价格100".
        String regEx = "[#￥……&^$&*×]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("");
    }

    //提交意见反馈
    private void submitAdvice() {
        Map map = new HashMap();
        String advice_msg = contentInput.getText().toString();
        // Only an exactly empty string is refused; text made only of spaces is still sent.
        if (advice_msg.equals("")) {
            CustomDialog.showSimple("提示", "内容不能为空", "知道了", AdviceActivity.this);
        } else {
            // The device block is appended straight after the typed text; for example "好" is sent
            // as "好\n终端设备：安卓\n软件版本:…".
            map.put("msg", advice_msg + deviceInfo);
            LogUtil.e("advice_msg=" + advice_msg + deviceInfo);
            HttpUtils.post(AdviceActivity.this, "https://appapi.exchange.example/vote/suggestion/ajax/1", map, true, true, new HttpUtils.SimpleCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.getInt("status") == 1) {
                            // On status 1 the page closes only after the dialog button is pressed;
                            // on status 0 the server's msg is shown and the typed text stays.
                            CustomDialog.showWithCallback("提示", "提交成功", "确认", AdviceActivity.this, new CustomDialog.ButtonCallback() {
                                @Override
                                public void onButtonClick() {
                                    finish();
                                }
                            });
                        }
                        if (json.getInt("status") == 0) {
                            CustomDialog.showSimple("提示", json.getString("msg"), "知道了", AdviceActivity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

}
