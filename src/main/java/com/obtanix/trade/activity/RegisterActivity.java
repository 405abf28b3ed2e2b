/*
 * Registers a new account by phone or email, then logs straight in with the same credentials.
 * initView binds the views and makes the header background transparent, and initListener routes
 * clicks to onClick. onClick switches tabs, toggles password masking, requests verification codes
 * or calls submitRegister. tabType, set by the tab clicks, decides whether submitRegister requires
 * an SMS code. Scrolling the form drives onScrollChanged, which fades the header in and swaps its
 * text and icon colors.
 */
package com.obtanix.trade.activity;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.utils.AppUiUtils;
import com.obtanix.trade.utils.ToastUtils;
import com.obtanix.trade.utils.UserPrefs;
import com.obtanix.trade.utils.http.HttpUtils;
import com.obtanix.trade.wiget.MyCountdownTextView;
import com.obtanix.trade.wiget.NotifyingScrollView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity implements NotifyingScrollView.OnScrollChangedListener {
    
    /**
     * Values of tabType; submitRegister asks for an SMS code only when it is TAB_PHONE.
     */
    private static final int TAB_PHONE = 0;
    private static final int TAB_EMAIL = 1;
    
    private View headerView;
    private TextView centerTitle, rightTextView;
    private ImageView leftIcon;
    private View leftView, rightView;
    private View phoneTab, emailTab;
    private TextView phoneTabText, emailTabText;
    private View phoneTabIcon;
    private ImageView emailTabIcon;
    private ImageView numberIcon;
    private EditText numberEdit, pwdEdit;
    private ImageView pwdEyeIcon;
    private EditText tradePwdEdit;
    private ImageView tradePwdEyeIcon;
    private View phoneCodeLayout;
    private MyCountdownTextView phoneCodeCountdown, voiceCodeCountdown;
    private View agreeView, commitView;
    private NotifyingScrollView formScrollView;
    /**
     * Each eye click flips the matching flag, and the flag chooses which input type that password
     * field gets next.
     */
    private boolean pwdVisible = false;
    private boolean tradePwdVisible = false;
    /**
     * Starts on the phone tab, matching the phone icon, the phone hint and the visible code row
     * that initView sets up.
     */
    private int tabType = TAB_PHONE;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_register);
        headerView = findViewById(R.id.baseactivity_header);
        // The background is set and then made fully transparent, so onScrollChanged can fade it in
        // by changing only its alpha.
        headerView.setBackgroundColor(0xFFFFFFFE);
        headerView.getBackground().setAlpha(0);
        leftView = findViewById(R.id.baseactivity_left);
        leftIcon = (ImageView) findViewById(R.id.baseactivity_left_iv);
        SimpleDraweeView bgView = (SimpleDraweeView) findViewById(R.id.login_bg_iv);
        applicationLike.fbBindImageResId(bgView, R.drawable.login_bg);
        rightView = findViewById(R.id.baseactivity_right);
        centerTitle = (TextView) findViewById(R.id.baseactivity_center_tv);
        rightTextView = (TextView) findViewById(R.id.baseactivity_right_tv);

        centerTitle.setTextColor(getResources().getColor(R.color.white));
        rightTextView.setTextColor(getResources().getColor(R.color.white));
        centerTitle.setText("注册");
        leftIcon.setImageResource(R.drawable.arrow_left_white);

        emailTab = findViewById(R.id.header_login_register_tab_email);
        emailTabText = (TextView) findViewById(R.id.header_login_register_tab_email_tv);
        emailTabIcon = (ImageView) findViewById(R.id.header_login_register_tab_email_iv);
        phoneTab = findViewById(R.id.header_login_register_tab_phone);
        phoneTabText = (TextView) findViewById(R.id.header_login_register_tab_phone_tv);
        phoneTabIcon = findViewById(R.id.header_login_register_tab_phone_iv);
        numberIcon = (ImageView) findViewById(R.id.register_number_iv);
        numberIcon.setImageResource(R.drawable.login_register_phone_icon);
        numberEdit = (EditText) findViewById(R.id.register_number_et);
        pwdEdit = (EditText) findViewById(R.id.register_pwd_et);
        numberEdit.setHint(getString(R.string.login_register_number_et_hint_phone));
        pwdEyeIcon = (ImageView) findViewById(R.id.register_pwd_eye);
        tradePwdEdit = (EditText) findViewById(R.id.register_tradepwd_et);
        tradePwdEyeIcon = (ImageView) findViewById(R.id.register_tradepwd_eye);
        phoneCodeLayout = findViewById(R.id.register_phonecode);
        phoneCodeCountdown = (MyCountdownTextView) findViewById(R.id.register_phonecode_ct);
        voiceCodeCountdown = (MyCountdownTextView) findViewById(R.id.register_phonecode_voicecode_tv);
        agreeView =  findViewById(R.id.register_agree);
        commitView =  findViewById(R.id.register_commit);
        formScrollView = (NotifyingScrollView) findViewById(R.id.register_scrollview);
        // The header must already be bound when this listener fires, because onScrollChanged reads
        // its height and background.
        formScrollView.setOnScrollChangedListener(this);
    }

    @Override
    protected void initListener() {
        leftView.setOnClickListener(this);
        emailTab.setOnClickListener(this);
        phoneTab.setOnClickListener(this);
        pwdEyeIcon.setOnClickListener(this);
        tradePwdEyeIcon.setOnClickListener(this);
        phoneCodeCountdown.setOnClickListener(this);
        voiceCodeCountdown.setOnClickListener(this);
        agreeView.setOnClickListener(this);
        commitView.setOnClickListener(this);

        // consumes clicks on the header so they don't reach the views below
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both tab cases restyle the two tabs, swap the account icon and hint, and clear the
            // typed account. The code row is shown only on the phone tab, which matches the code
            // check in submitRegister.
            case R.id.header_login_register_tab_phone:
                tabType = TAB_PHONE;
                emailTabText.setTextColor(getResources().getColor(R.color.login_register_tab_text_color_unselected));
                phoneTabText.setTextColor(getResources().getColor(R.color.white));
                emailTabIcon.setVisibility(View.GONE);
                phoneTabIcon.setVisibility(View.VISIBLE);
                numberIcon.setImageResource(R.drawable.login_register_phone_icon);
                numberEdit.setText("");
                numberEdit.setHint(getString(R.string.login_register_number_et_hint_phone));
                phoneCodeLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.header_login_register_tab_email:
                tabType = TAB_EMAIL;
                emailTabText.setTextColor(getResources().getColor(R.color.white));
                phoneTabText.setTextColor(getResources().getColor(R.color.login_register_tab_text_color_unselected));
                emailTabIcon.setVisibility(View.VISIBLE);
                phoneTabIcon.setVisibility(View.GONE);
                numberIcon.setImageResource(R.drawable.login_register_email_icon);
                numberEdit.setText("");
                numberEdit.setHint(getString(R.string.login_register_number_et_hint_email));
                phoneCodeLayout.setVisibility(View.GONE);
                break;
            // Flips pwdVisible and sets the field to the visible-password or password variation to
            // match, with the matching eye icon.
            case R.id.register_pwd_eye:
                if (pwdVisible) {
                    pwdVisible = false;
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    pwdEyeIcon.setImageResource(R.drawable.pwd_hide);
                } else {
                    pwdVisible = true;
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pwdEyeIcon.setImageResource(R.drawable.pwd_show);
                }
                // Changing the input type can move the cursor, so it is put back at the end of the
                // text.
                pwdEdit.setSelection(pwdEdit.getText().toString().length());
                break;
            // Same toggle as above, for the trade password field and its own flag.
            case R.id.register_tradepwd_eye:
                if (tradePwdVisible) {
                    tradePwdVisible = false;
                    tradePwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    tradePwdEyeIcon.setImageResource(R.drawable.pwd_hide);
                } else {
                    tradePwdVisible = true;
                    tradePwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    tradePwdEyeIcon.setImageResource(R.drawable.pwd_show);
                }
                tradePwdEdit.setSelection(tradePwdEdit.getText().toString().length());
                break;
            // SMS and voice codes share a cooldown: the SMS button checks the voice countdown, and
            // the voice button checks the SMS one. For example, a voice countdown at 42 shows the
            // toast 42秒后重试 instead of opening the dialog.
            case R.id.register_phonecode_ct: {
                int time = voiceCodeCountdown.getTime();
                if (time > 0) {
                    ToastUtils.show(activity, (time) + "秒后重试");
                } else {
                    String number = numberEdit.getText().toString().trim();
                    // The dialog gets true, the reg tag, the trimmed account and the tapped
                    // countdown first. The voice case passes false and the two countdowns in the
                    // other order.
                    AppUiUtils.showSmsCodeDialog(activity, true,  "reg", number, phoneCodeCountdown, voiceCodeCountdown);
                }
                break;
            }
            case R.id.register_phonecode_voicecode_tv: {
                int time = phoneCodeCountdown.getTime();
                if (time > 0) {
                    ToastUtils.show(activity, (time) + "秒后重试");
                } else {
                    String number = numberEdit.getText().toString().trim();
                    AppUiUtils.showSmsCodeDialog(activity, false,  "reg", number, voiceCodeCountdown, phoneCodeCountdown);
                }
                break;
            }
            case R.id.register_commit:
                submitRegister();
                break;
            // Opens the user agreement page in WebViewActivity, passing its url and title as
            // extras.
            case R.id.register_agree:
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", "https://appapi.coinmarket.example/html/service.html");
                intent.putExtra("title", "用户协议");
                startActivity(intent);
                break;
            case R.id.baseactivity_left:
                finish();
                break;
            case R.id.baseactivity_right:
                startActivity(new Intent(activity, LoginActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Checks the three fields in order, showing a toast for the first empty one and stopping
     * there. It then posts the registration, and on success logs in with the same account and
     * password.
     */
    private void submitRegister() {
        // These are final because the nested callbacks below reuse them for the login request and
        // for storing the account.
        final String account = numberEdit.getText().toString().trim();
        final String password = pwdEdit.getText().toString().trim();
        String tradePassword = tradePwdEdit.getText().toString().trim();

        if (TextUtils.isEmpty(account)) {
            ToastUtils.show(activity, "账号不能为空");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(activity, "登录密码不能为空");
            return;
        }
        if (TextUtils.isEmpty(tradePassword)) {
            ToastUtils.show(activity, "交易密码不能为空");
            return;
        }

        String url = "https://appapi.coinmarket.example/user/reg/ajax/1";

        Map<String, String> params = new HashMap<>();
        // The form has no confirm fields, so each password is also sent as its own repeat value.
        params.put("pwd", password);
        params.put("repwd", password);
        params.put("pwdtrade", tradePassword);
        params.put("repwdtrade", tradePassword);
        params.put("coin", "rmb");
        // The account goes under the email key on both tabs, whether it holds a phone number or an
        // email address.
        params.put("email", account);

        switch (tabType) {
            case TAB_PHONE:
                // The SMS code is checked only after the other fields pass. An empty code on the
                // phone tab stops before any request, while the email tab sends no code at all.
                String code = ((EditText)findViewById(R.id.register_phonecode_et)).getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.show(activity, "请输入短信验证码");
                    return;
                }
                params.put("code", code);
                break;
            default:
                break;
        }

        HttpUtils.post(activity, url, params, new HttpUtils.SimpleCallback() {
            @Override
            public void onSuccess(String json) {
                // Reaching onSuccess is what starts the login; the registration json itself is not
                // parsed here.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // log in right away with the newly registered account
                        Map<String, String> params = new HashMap<>();
                        params.put("email", account);
                        params.put("pwd", password);

                        HttpUtils.post(activity, "https://appapi.coinmarket.example/user/ajaxlogin", params, new HttpUtils.SimpleCallback() {
                            @Override
                            public void onSuccess(String json) {
                                // After login succeeds, the account and the logged-in flag are
                                // stored first. Then a broadcast carrying go=me is sent, and
                                // finally AppUiUtils.finishOtherActivities is called.
                                UserPrefs.getInstance().setNumber(activity, account);
                                UserPrefs.getInstance().setLoggedIn(activity);

                                Intent intent = new Intent("https://appapi.exchange.examplecom.obtanix.trade.MainActivity");
                                intent.putExtra("go", "me");
                                sendBroadcast(intent);

                                AppUiUtils.finishOtherActivities();
                            }
                        });
                    }
                });
                
            }
        });
    }

    /**
     * Fades the header background over a scroll distance of 2.5 header heights. With a 100 px
     * header the distance is 250, so y=125 gives alpha 127, y=400 clamps to 255, and a negative
     * overscroll y clamps to 0.
     */
    @Override
    public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {
        float fadeDistance = (headerView.getHeight() * 2.5f);
        float offset = Math.min(Math.max(y, 0), fadeDistance);
        int alpha = (int) (offset / fadeDistance * 255);
        headerView.getBackground().setAlpha(alpha);
        // Colors switch at any positive scroll, not at full opacity, so the dark title and dark
        // arrow appear as soon as the header starts to fade in.
        if (y > 0) {
            centerTitle.setTextColor(getResources().getColor(R.color.gray_x));
            rightTextView.setTextColor(getResources().getColor(R.color.theme_color));
            leftIcon.setImageResource(R.drawable.arrow_left);
        } else {
            centerTitle.setTextColor(getResources().getColor(R.color.white));
            rightTextView.setTextColor(getResources().getColor(R.color.white));
            leftIcon.setImageResource(R.drawable.arrow_left_white);
        }
    }
}
