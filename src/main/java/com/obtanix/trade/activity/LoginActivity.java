/*
 * Drives the login screen. initView binds the views and hides the saved-account list, initListener
 * wires clicks and a focus listener on the account field, and initData loads a captcha image and
 * fills the list from stored accounts. When the account field loses focus, a GET lookup records a
 * per-account status in accountStatus and shows either the one-time-code row or the captcha row.
 * submitLogin later reads that same map to choose which extra field to post. A successful login
 * stores the account, keeps up to three remembered accounts joined by "&" and marks the user
 * logged in, while scrolling fades the header from transparent to opaque.
 */
package com.obtanix.trade.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.bean.BaseBean;
import com.obtanix.trade.utils.AppUiUtils;
import com.obtanix.trade.utils.ToastUtils;
import com.obtanix.trade.utils.UserPrefs;
import com.obtanix.trade.utils.http.HttpUtils;
import com.obtanix.trade.wiget.NotifyingScrollView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xutils.common.util.LogUtil;

public class LoginActivity extends BaseActivity implements NotifyingScrollView.OnScrollChangedListener {

    /**
     * Account status codes. 1 and 2 come from the lookup and choose the extra login field, 3 is
     * set locally when the lookup fails, and 0 means the lookup has not answered yet.
     */
    private static final int STATE_HOTP = 1;
    private static final int STATE_CAPTCHA = 2;
    private static final int STATE_ERROR = 3;
    private static final int STATE_NONE = 0;

    private int scrollState = STATE_NONE;
    private int pendingState = STATE_NONE;

    /**
     * Maps each trimmed account string to its last known status. Any key holding a value other
     * than 1 or 2 makes submitLogin post no hotp and no captcha.
     */
    private Map<String, Integer> accountStatus = new HashMap<>();

    private NotifyingScrollView loginScrollView;
    // header
    private View headerView;
    private View leftButton;
    private View centerButton;
    private View rightButton;
    private View emailTabView;

    private ImageView leftIcon;
    private TextView titleText;
    private TextView rightText;

    //邮箱 手机 tab
    private TextView tabEmailText;
    private ImageView tabEmailIcon;

    private View tabPhone;
    private TextView tabPhoneText;
    private View tabPhoneIcon;

    private ImageView imageCodeIcon;
    private ImageView accountIcon;

    // content
    private EditText accountInput;
    private EditText passwordInput;
    private ImageView passwordEye;
    private View forgetPasswordView;
    private Button loginButton;
    private View gaLayout;
    private EditText gaInput;
    private View imageCodeLayout;
    // number
    private View moreNumberButton;
    private ImageView moreNumberArrow;
    private LinearLayout moreNumberContainer;
    private View moreNumberOther;

    // status
    private boolean passwordVisible = false;

    // number
    boolean moreNumbersExpanded = false;
    /**
     * Remembered accounts, each keyed by itself. Insertion order decides which three are written
     * back after a successful login, and putting an existing key again keeps its original
     * position.
     */
    private LinkedHashMap savedAccounts;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_login);

        //header
        scrollState = STATE_NONE;
        headerView = findViewById(R.id.baseactivity_header);
        // A solid background colour is set first so the header has a drawable whose alpha can be
        // zeroed now and raised later by onScrollChanged.
        headerView.setBackgroundColor(0xFFFFFFFE);
        headerView.getBackground().setAlpha(0);
        leftButton = findViewById(R.id.baseactivity_left);
        leftIcon = (ImageView) findViewById(R.id.baseactivity_left_iv);
        leftIcon.setImageResource(R.drawable.x_left_white);
        SimpleDraweeView loginBgIv = (SimpleDraweeView) findViewById(R.id.login_bg_iv);
        applicationLike.fbBindImageResId(loginBgIv, R.drawable.login_bg);
        rightButton = findViewById(R.id.baseactivity_right);
        titleText = (TextView) findViewById(R.id.baseactivity_center_tv);
        rightText = (TextView) findViewById(R.id.baseactivity_right_tv);
        titleText.setTextColor(getResources().getColor(R.color.white));
        rightText.setTextColor(getResources().getColor(R.color.white));
        titleText.setText("登录");
        rightButton.setVisibility(View.VISIBLE);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("注册");

        //邮箱 手机 tab
        emailTabView = findViewById(R.id.header_login_register_tab_email);
        tabEmailText = (TextView) findViewById(R.id.header_login_register_tab_email_tv);
        tabEmailIcon = (ImageView) findViewById(R.id.header_login_register_tab_email_iv);

        tabPhone = findViewById(R.id.header_login_register_tab_phone);
        tabPhoneText = (TextView) findViewById(R.id.header_login_register_tab_phone_tv);
        tabPhoneIcon = findViewById(R.id.header_login_register_tab_phone_iv);
        View tabBottom = findViewById(R.id.header_login_register_bottom);
        // INVISIBLE rather than GONE, so the unused tab strip still takes up its space in the
        // layout.
        findViewById(R.id.header_login_register_tab).setVisibility(View.INVISIBLE);
        tabBottom.setVisibility(View.INVISIBLE);

        tabPhoneText.setText("邮箱");
        tabEmailText.setText("手机");

        // content
        accountInput = (EditText) findViewById(R.id.login_number_et);
        accountInput.setHint("请输入您的账号");
        
        accountIcon = (ImageView) findViewById(R.id.login_number_iv);
        passwordInput = (EditText) findViewById(R.id.login_pwd_et);
        passwordEye = (ImageView) findViewById(R.id.login_pwd_eye);
        forgetPasswordView = findViewById(R.id.login_forgetpwd);
        loginButton = (Button) findViewById(R.id.login_commit);
        loginScrollView = (NotifyingScrollView) findViewById(R.id.login_scrollview);
        gaLayout = findViewById(R.id.login_ga);
        imageCodeLayout = findViewById(R.id.login_imagecode);
        imageCodeIcon = (ImageView) findViewById(R.id.login_imagecode_iv);
        gaInput = (EditText) findViewById(R.id.login_ga_et);

        // number
        moreNumberButton = findViewById(R.id.login_more_number);
        moreNumberArrow = (ImageView) findViewById(R.id.login_more_number_iv);
        moreNumberContainer = (LinearLayout) findViewById(R.id.login_more_number_containter);
        moreNumberOther = findViewById(R.id.login_more_number_other);

        //listener
        loginScrollView.setOnScrollChangedListener(this);


        // hide the saved-account list by shifting it up by its own height once measured
        moreNumberContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the negative padding is
                // applied once from the first measured height and later layouts do not shift the
                // list again.
                moreNumberContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Example: a container measured at 300 px gets top padding -300, which moves all
                // its rows up out of view until expandMoreNumbers animates the padding back to 0.
                moreNumberContainer.setPadding(0, -moreNumberContainer.getMeasuredHeight(), 0, 0);
            }
        });
    }

    @Override
    protected void initListener() {
        // header
        leftButton.setOnClickListener(this);
        // These views all share this activity as their click listener, so their taps arrive in
        // onClick and are told apart by view id.
        rightButton.setOnClickListener(this);
        emailTabView.setOnClickListener(this);
        tabPhone.setOnClickListener(this);

        //content
        passwordEye.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
        moreNumberButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Work happens only when the field loses focus. Losing focus also closes an open
                // account list, and blank text sends no lookup.
                if (!hasFocus) {
                    if (moreNumbersExpanded) {
                        collapseMoreNumbers();
                    }

                    String username = accountInput.getText().toString().trim();
                    if (TextUtils.isEmpty(username)) {
                        return;
                    }

                    // Marked STATE_NONE before the first request, so a login sent while that lookup
                    // is pending adds neither hotp nor captcha; a status already known is kept until
                    // the new lookup answers.
                    if (!accountStatus.containsKey(username)) {
                        accountStatus.put(username, STATE_NONE);
                    }
                    // A lookup is sent on every focus loss, even for an account already in the
                    // map, so the visible rows follow the newest answer.
                    checkAccountStatus(username);
                }
            }
        });

        // consume clicks on the header
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Fetches the status of one account, records it in accountStatus and switches the extra input
     * rows. Lookups for different accounts can answer in any order, and the last answer to arrive
     * decides which row is shown.
     */
    private void checkAccountStatus(final String account) {
        // The account is URL-encoded before it goes into the path, so characters such as "@" or
        // "/" become percent escapes.
        String url = String.format("https://appapi.exchange.example/ajax/user2ga/email/%s", URLEncoder.encode(account));
        HttpUtils.get(activity, url, false, new HttpUtils.SimpleCallback() {
            @Override
            public void onSuccess(String result) {
                BaseBean baseBean = new Gson().fromJson(result, BaseBean.class);

                // The status is stored before the switch, so submitLogin sees the new value even
                // for codes the switch does not list.
                accountStatus.put(account, baseBean.getStatus());

                switch (baseBean.getStatus()) {
                    // Any code other than 1 or 2, including 0 and 3, hides both extra rows.
                    default:
                        gaLayout.setVisibility(View.GONE);
                        imageCodeLayout.setVisibility(View.GONE);
                        break;
                    case STATE_HOTP:
                        gaLayout.setVisibility(View.VISIBLE);
                        imageCodeLayout.setVisibility(View.GONE);
                        break;
                    case STATE_CAPTCHA:
                        gaLayout.setVisibility(View.GONE);
                        imageCodeLayout.setVisibility(View.VISIBLE);
                        break;
                }

            }
        }, new HttpUtils.StringCallback() {
            @Override
            public void onResult(String error) {
                // A failed lookup records STATE_ERROR, so a later submit for this account posts
                // only email and pwd.
                accountStatus.put(account, STATE_ERROR);
                gaLayout.setVisibility(View.GONE);
                imageCodeLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void initData() {
        AppUiUtils.loadCaptchaImage(imageCodeIcon);

        // The last account that logged in successfully is prefilled and focused, with the cursor
        // placed after its last character.
        String userName = UserPrefs.getInstance().getNumber(activity);
        if (!TextUtils.isEmpty(userName)) {
            accountInput.setText(userName);
            accountInput.setFocusable(true);
            accountInput.setFocusableInTouchMode(true);
            accountInput.requestFocus();
            accountInput.setSelection(userName.length());
        }

        String numbers = UserPrefs.getInstance().getNumbers(activity);
        savedAccounts = new LinkedHashMap();
        if (!TextUtils.isEmpty(numbers)) {
            // Stored accounts form one "&"-joined string, so "a&b&c" splits into three rows.
            String[] split = numbers.split("&");

            for (int i = 0; i < split.length; i++) {
                final String number = split[i];
                savedAccounts.put(number, number);

                final View item = inflateView(R.layout.item_login);
                TextView numberTv = (TextView) item.findViewById(R.id.item_login_number);
                ImageView delete = (ImageView) item.findViewById(R.id.item_login_delete);
                numberTv.setText(number);

                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deleting a row removes it from the view and from savedAccounts only. The
                        // stored string changes only when the next successful login rewrites it.
                        moreNumberContainer.removeView(item);
                        savedAccounts.remove(number);
                    }
                });
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        accountInput.setText(number);
                        accountInput.setSelection(number.length());
                        collapseMoreNumbers();
                    }
                });
                // Each row is inserted at index 0, so the list shows the stored order reversed:
                // for "a&b&c" the top row is c.
                moreNumberContainer.addView(item, 0);
            }
        }
        moreNumberOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last row clears the field so a new account can be typed, then closes the
                // list.
                accountInput.setText("");
                collapseMoreNumbers();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_pwd_eye:
                if (!passwordVisible) {
                    passwordVisible = true;
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    passwordEye.setImageResource(R.drawable.pwd_hide);
                } else {
                    passwordVisible = false;
                    passwordEye.setImageResource(R.drawable.pwd_show);
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                // Changing the input type can move the cursor, so it is put back at the end of the
                // text.
                passwordInput.setSelection(passwordInput.getText().toString().length());
                break;
            case R.id.login_more_number:
                if (moreNumbersExpanded) {
                    collapseMoreNumbers();
                } else {
                    // Focus moves to the account field before expanding, because that field losing
                    // focus later is what closes the list.
                    passwordInput.clearFocus();
                    gaInput.clearFocus();
                    accountInput.requestFocus();
                    expandMoreNumbers();
                }
                break;
            case R.id.login_forgetpwd:
                startActivity(new Intent(activity, FindPasswordActivity.class));
                break;
            case R.id.baseactivity_left:
                finish();
                break;
            case R.id.baseactivity_right:
                startActivity(new Intent(activity, RegisterActivity.class));
                break;
            case R.id.login_commit:
                submitLogin();
                break;
        }
    }

    /**
     * Animates the top padding from its current negative value to 0 over 200 ms while turning the
     * arrow from 0 to 180 degrees. The toggle button is disabled while the animation runs, so a
     * second tap cannot start an overlapping animation.
     */
    private void expandMoreNumbers() {
        moreNumbersExpanded = true;

        final int startPadding = moreNumberContainer.getPaddingTop();
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1).setDuration(200);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) valueAnimator.getAnimatedValue();
                // Example: with startPadding -300, fraction 0.5 gives padding -150, and fraction 1
                // gives 0, at which point every row is visible.
                moreNumberContainer.setPadding(0, (int) ((1 - fraction) * startPadding), 0, 0);
                moreNumberArrow.setRotation(fraction * 180);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                moreNumberButton.setEnabled(true);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                moreNumberButton.setEnabled(false);
            }
        });
        valueAnimator.start();
    }

    /**
     * Reverses expandMoreNumbers: the padding goes from 0 to minus the current measured height,
     * and the arrow turns from 180 to 360 degrees, which looks the same as 0.
     */
    private void collapseMoreNumbers() {
        moreNumbersExpanded = false;
        final int measuredHeight = moreNumberContainer.getMeasuredHeight();
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1).setDuration(200);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) valueAnimator.getAnimatedValue();
                // Example: a measured height of 300 at fraction 0.5 gives padding -150.
                moreNumberContainer.setPadding(0, (int) (-fraction * measuredHeight), 0, 0);
                moreNumberArrow.setRotation(180 + fraction * 180);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                moreNumberButton.setEnabled(true);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                moreNumberButton.setEnabled(false);
            }
        });
        valueAnimator.start();
    }

    private void submitLogin() {
        // If the account field has focus, clearing it fires the focus listener, which closes the
        // list and starts a new lookup. That lookup answers asynchronously, so this submit uses
        // the status already stored in the map.
        accountInput.clearFocus();
        final String account = accountInput.getText().toString().trim();
        final String password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtils.show(activity, "请输入账号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(activity, "请输入密码");
            return;
        }

        final Map<String, String> params = new HashMap<>();
        params.put("email", account);
        params.put("pwd", password);

        // An account that was never looked up counts as STATE_ERROR. Only codes 1 and 2 add hotp
        // or captcha, and every other code adds nothing.
        int status = accountStatus.containsKey(account) ? accountStatus.get(account) : STATE_ERROR;

        switch (status) {
            case STATE_HOTP:
                params.put("hotp", gaInput.getText().toString().trim());
                break;
            case STATE_CAPTCHA:
                // The captcha field is looked up by id at submit time because no field stores it.
                params.put("captcha", ((EditText) findViewById(R.id.login_imagecode_et)).getText().toString().trim());
                break;
        }

        // Only a success callback is passed, so the prefs and the saved list are updated only
        // after a successful login.
        HttpUtils.post(activity, "https://appapi.exchange.example/user/ajaxlogin", params, new HttpUtils.SimpleCallback() {
            @Override
            public void onSuccess(String result) {
                UserPrefs.getInstance().setNumber(activity, account);

                // The account is added at the end if it is absent, and an existing key keeps its
                // place in the order.
                savedAccounts.put(account, account);
                int count = 0;
                String numbers = "";

                // join at most the first three saved accounts with "&"
                for (Object obj : savedAccounts.values()) {
                    // Example: for entries a, b, c, d, count 1 sets "a", counts 2 and 3 append to
                    // give "a&b&c", and count 4 breaks before d is added.
                    count++;
                    if (count != 1)
                        if (count == 4)
                            break;
                        else
                            numbers = numbers + "&" + obj;
                    else
                        numbers = String.valueOf(obj);
                }

                UserPrefs.getInstance().setNumbers(activity, numbers);
                LogUtil.e("numbers=" + numbers);

                LogUtil.e("登陆成功=" + result);
                UserPrefs.getInstance().setLoggedIn(activity);

                AppUiUtils.finishOtherActivities();
            }
        });
    }

    /**
     * Header alpha grows linearly with the scroll offset over 2.5 header heights and then stays at
     * 255. Example: for a 100 px header the range is 250 px. At t = 125 the alpha is 127.5,
     * truncated to 127, and at t = 400 the offset clamps to 250, giving 255.
     */
    @Override
    public void onScrollChanged(ScrollView ivScroll, int l, int t, int oldl, int oldt) {
        float translateHeight = headerView.getHeight() * 2.5f;
        // Negative offsets from overscroll clamp to 0, which keeps the header transparent.
        int max = Math.max(t, 0);
        float min = Math.min(max, translateHeight);
        float rate = (min / translateHeight) * 255;
        headerView.getBackground().setAlpha((int) rate);

        // Text and icon colours switch at any offset above 0, separately from the gradual alpha
        // ramp.
        if (t > 0) {
            titleText.setTextColor(getResources().getColor(R.color.gray_x));
            rightText.setTextColor(getResources().getColor(R.color.theme_color));
            leftIcon.setImageResource(R.drawable.x_left);

        } else {
            titleText.setTextColor(getResources().getColor(R.color.white));
            rightText.setTextColor(getResources().getColor(R.color.white));
            leftIcon.setImageResource(R.drawable.x_left_white);
        }
    }
}
