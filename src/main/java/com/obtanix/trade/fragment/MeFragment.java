/*
 * Builds the account screen: the signed-in user's avatar, ID, login name and asset totals, menu
 * rows that each open another activity, a night-mode switch, an unread-message dot, and the app
 * version with an update check. createView inflates the layout into rootView, and initView then
 * looks up every widget from it before starting the message-tip request and the balance load.
 * initData and initListener attach handlers and the version label. Each time the page becomes
 * visible, onVisible reloads this data and shows or hides the loan-related rows using totalLoan
 * from the latest balance. Scrolling fades the title bar from transparent to solid.
 */
package com.obtanix.trade.fragment;

import android.content.Intent;
import android.support.v7.app.AppCompatDelegate;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.obtanix.trade.R;
import com.obtanix.trade.coin.UserBalanceLoader;
import com.obtanix.trade.activity.AboutWeActivity;
import com.obtanix.trade.activity.AdviceActivity;
import com.obtanix.trade.activity.CoinInActivity;
import com.obtanix.trade.activity.CoinOutActivity;
import com.obtanix.trade.activity.DealRecordActivity;
import com.obtanix.trade.activity.LinkWeActivity;
import com.obtanix.trade.activity.MeMessageActivity;
import com.obtanix.trade.activity.MyCraneActivity;
import com.obtanix.trade.activity.NetNoticeActivity;
import com.obtanix.trade.activity.PaymentActivity;
import com.obtanix.trade.activity.PrizeActivity;
import com.obtanix.trade.activity.PropertyActivity;
import com.obtanix.trade.activity.RedPacketActivity;
import com.obtanix.trade.activity.RenZhengActivity;
import com.obtanix.trade.activity.RmbOutActivity;
import com.obtanix.trade.activity.RmbRechargeActivity;
import com.obtanix.trade.activity.SettingActivity;
import com.obtanix.trade.activity.UpdateService;
import com.obtanix.trade.activity.WeiTuoManagementAcitvity;
import com.obtanix.trade.base.BaseFragment;
import com.obtanix.trade.bean.UserBalanceBean;
import com.obtanix.trade.utils.AllCoinConfig;
import com.obtanix.trade.utils.AppInfoUtil;
import com.obtanix.trade.utils.AppUiUtils;
import com.obtanix.trade.utils.BackgroundUtils;
import com.obtanix.trade.utils.CustomDialog;
import com.obtanix.trade.utils.DensityUtils;
import com.obtanix.trade.utils.TradeUtils;
import com.obtanix.trade.utils.UserPrefs;
import com.obtanix.trade.utils.http.HttpUtils;
import com.obtanix.trade.wiget.NotifyingScrollView;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * The fragment registers itself as the click handler for every menu row and as the scroll
 * listener, so onClick and onScrollChanged receive those events; setOnClickListener(this) compiles
 * only because BaseFragment supplies the View.OnClickListener type.
 */
public class MeFragment extends BaseFragment implements NotifyingScrollView.OnScrollChangedListener {
    private View rootView;
    private View headerLayout;
    private ImageView headPicture;
    private LinearLayout headUserLayout;
    private NotifyingScrollView scrollView;
    private RelativeLayout propertyLayout;
    private TextView nameText;
    private TextView uidText;
    private TextView totalPropertyText;
    private TextView netPropertyText;
    private TextView debitPropertyText;
    private LinearLayout rmbInLayout;
    private LinearLayout rmbOutLayout;
    private LinearLayout coinInLayout;
    private LinearLayout coinOutLayout;
    private LinearLayout tuoguanLayout;
    private LinearLayout dealRecordLayout;
    private LinearLayout redPacketLayout;
    private LinearLayout prizeLayout;
    private LinearLayout netNoticeLayout;
    private LinearLayout linkLayout;
    private LinearLayout aboutLayout;
    private LinearLayout adviceLayout;
    private LinearLayout updateLayout;
    private TextView updateNoticeText;
    private Switch nightSwitch;
    private ImageView messageDot;
    private View craneLayout;
    private LinearLayout jiedaiLayout;
    /**
     * Set when the user taps the update row before the download address is known. checkUpdate then
     * opens the update dialog once its response arrives and clears the flag.
     */
    private boolean pendingDownload = false;

    /**
     * Replaced with a new loader on every initUserInfo call, so each load from initView or
     * onVisible uses its own instance.
     */
    UserBalanceLoader userInfoLoader;


    @Override
    public View createView() {
        // Inflated with no parent and kept in rootView because initView and initHeader find every
        // widget through it, so this must run before either of them.
        rootView = View.inflate(activity, R.layout.fragment_me, null);
        return rootView;
    }

    /**
     * Header views that onScrollChanged recolours as the page scrolls.
     */
    View titleBar;
    TextView titleText;


    /**
     * Icons that onScrollChanged swaps between the light and dark image sets.
     */
    ImageView settingIcon;
    ImageView messageIcon;

    /**
     * Divider under the title bar, visible only while the bar is drawn solid.
     */
    private RelativeLayout bottomLine;

    @Override
    protected void initView() {
        // Header setup runs first because it assigns titleBar, messageDot and the icons that later
        // listeners and requests use.
        initHeader();
        headerLayout = rootView.findViewById(R.id.head_lin);
        BackgroundUtils.setBackgroundImage(activity, headerLayout, R.mipmap.me_bg);
        headUserLayout = (LinearLayout) rootView.findViewById(R.id.head_user);
        scrollView = rootView.findViewById(R.id.me_scrollview);
        headPicture = rootView.findViewById(R.id.head_picture_iv);
        nameText = rootView.findViewById(R.id.name);
        uidText = rootView.findViewById(R.id.uid);
        bottomLine = rootView.findViewById(R.id.baseactivity_bottom_line);
        propertyLayout = rootView.findViewById(R.id.zichan);
        BackgroundUtils.setBackgroundImage(activity, propertyLayout, R.drawable.maoboli_bg);
        totalPropertyText = rootView.findViewById(R.id.total_property_tv);
        netPropertyText = rootView.findViewById(R.id.property_tv);
        debitPropertyText = rootView.findViewById(R.id.debit_property_tv);
        rmbInLayout = rootView.findViewById(R.id.rmb_in);
        rmbOutLayout = rootView.findViewById(R.id.rmb_out);
        coinInLayout = rootView.findViewById(R.id.coin_in);
        coinOutLayout = rootView.findViewById(R.id.coin_out);
        tuoguanLayout = rootView.findViewById(R.id.tuoguan_lin);
        dealRecordLayout = rootView.findViewById(R.id.deal_record);
        redPacketLayout = rootView.findViewById(R.id.me_red_packet);
        prizeLayout = rootView.findViewById(R.id.me_prize);
        netNoticeLayout = rootView.findViewById(R.id.net_notice);
        linkLayout = rootView.findViewById(R.id.link_me);
        aboutLayout = rootView.findViewById(R.id.about_me);
        adviceLayout = rootView.findViewById(R.id.advice);
        updateLayout = rootView.findViewById(R.id.updata);
        updateNoticeText = rootView.findViewById(R.id.updata_notice);
        nightSwitch = rootView.findViewById(R.id.me_night_sw);
        // Reflects the app-wide night mode when the view is built; the theme changes only through
        // the click handler set in initData.
        nightSwitch.setChecked(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES);
        craneLayout = rootView.findViewById(R.id.me_crane);
        jiedaiLayout = rootView.findViewById(R.id.me_jiedai);

        // Both requests write into views found above, so they start only after every lookup.
        loadMessageTips();
        initUserInfo();
    }

    private void initUserInfo() {
        userInfoLoader = new UserBalanceLoader(activity);
        userInfoLoader.fetchUser(new UserBalanceLoader.UserCallback() {
            @Override
            public void onUser(UserBalanceBean userBean) {
                // Display and caching both happen in this callback. The preferences that onClick
                // reads, such as nameauth, therefore hold values from the latest completed load.
                showUserInfo(userBean);
                saveUserInfo(userBean);

            }
        });

    }

    private void showUserInfo(UserBalanceBean userBean) {
        // Only vip 0 gets the plain avatar. Every other value shows the VIP avatar.
        if (userBean.getVip() == 0) {
            headPicture.setImageResource(R.mipmap.me_header);
        } else {
            headPicture.setImageResource(R.mipmap.me_header_vip);

        }
        uidText.setText(String.valueOf(userBean.getUid()));
        // An actype of 1 shows the email and 2 shows the mobile number; any other value leaves the
        // name text as it was.
        if (userBean.getActype() == 1) {
            nameText.setText(userBean.getEmail());
        } else if (userBean.getActype() == 2) {
            nameText.setText("" + userBean.getMobile());
        }
        // The total is formatted before styling, so the span bounds below are measured on the
        // displayed string, not on the raw number.
        String total = TradeUtils.truncateToTwoDecimalsOrInteger(String.valueOf(userBean.getTotal()));

        SpannableString sps = new SpannableString(total);
        // Enlarge the integer part of the total
        if (total.contains(".")) {
            // For a displayed total of 1234.56, lastIndexOf returns 4, so characters 0 to 3
            // ("1234") get the 20 dp size and ".56" keeps the view's own size.
            sps.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(activity, 20.0F)), 0, total.substring(0, total.lastIndexOf(".")).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else {
            // With no decimal point, as in "1500", the whole string gets the larger size.
            sps.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(activity, 20.0F)), 0, total.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }


        totalPropertyText.setText(sps);
        netPropertyText.setText("净资产：" + TradeUtils.truncateToTwoDecimalsOrInteger(String.valueOf(userBean.getNa())));
        // Kept for onVisible, which shows the loan entry row only when this value is positive.
        totalLoan = userBean.getTotal_loan();
        debitPropertyText.setText("借贷资产：" + TradeUtils.truncateToTwoDecimalsOrInteger(String.valueOf(userBean.getTotal_loan())));

    }

    private void saveUserInfo(UserBalanceBean userBean) {
        // Every value is stored as text through String.valueOf. The nameauth check in onClick
        // compares against this text form, so stored values must stay strings such as "0".
        UserPrefs.getInstance().setVip(activity, String.valueOf(userBean.getVip()));
        UserPrefs.getInstance().setActype(activity, String.valueOf(userBean.getActype()));
        UserPrefs.getInstance().setNameauth(activity, String.valueOf(userBean.getNameauth()));
        UserPrefs.getInstance().setMoflag(activity, String.valueOf(userBean.getMoflag()));
        UserPrefs.getInstance().setEmail(activity, String.valueOf(userBean.getEmail()));
        UserPrefs.getInstance().setName(activity, String.valueOf(userBean.getName()));
        UserPrefs.getInstance().setVtype(activity, String.valueOf(TradeUtils.urlDecode(userBean.getVtype())));
        UserPrefs.getInstance().setIdcard(activity, String.valueOf(userBean.getIdcard()));
        UserPrefs.getInstance().setMobile(activity, String.valueOf(userBean.getMobile()));
        UserPrefs.getInstance().setPwdtrade(activity, String.valueOf(userBean.getPwdtrade()));
        UserPrefs.getInstance().setPwdok(activity, String.valueOf(userBean.getPwdok()));
        // The verify time is stored as formatted date text from formatUnixDate, not as the raw
        // timestamp.
        UserPrefs.getInstance().setVerifytime(activity, TradeUtils.formatUnixDate(String.valueOf(userBean.getVerifytime())));
        // The four GA flags dereference getGa(), so the balance response must carry that nested
        // object.
        UserPrefs.getInstance().setGaOpen(activity, String.valueOf(userBean.getGa().getOpen()));
        UserPrefs.getInstance().setGaLogin(activity, String.valueOf(userBean.getGa().getLogin()));
        UserPrefs.getInstance().setTrust(activity, String.valueOf(userBean.getGa().getTrust()));
        UserPrefs.getInstance().setGaOut(activity, String.valueOf(userBean.getGa().getOut()));
    }

    private void initHeader() {
        titleBar = rootView.findViewById(R.id.baseactivity_header);
        // The bar starts in the theme colour at alpha 0, fully transparent over the header image;
        // onScrollChanged raises the alpha as the page scrolls.
        titleBar.setBackgroundColor(getResources().getColor(R.color.theme_color));
        titleBar.getBackground().setAlpha(0);
        titleText = ((TextView) rootView.findViewById(R.id.baseactivity_center_tv));
        titleText.setText("我的");
        titleText.setTextColor(getResources().getColor(R.color.white));
        RelativeLayout left = (RelativeLayout) rootView.findViewById(R.id.baseactivity_left);
        left.setVisibility(View.GONE);
        LinearLayout rightLayout = rootView.findViewById(R.id.baseactivity_right);
        settingIcon =  rootView.findViewById(R.id.baseactivity_right_iv);
        settingIcon.setImageResource(R.mipmap.setting_h);
        rightLayout.setVisibility(View.VISIBLE);
        settingIcon.setVisibility(View.VISIBLE);
        ((RelativeLayout) rootView.findViewById(R.id.me_message)).setVisibility(View.VISIBLE);
        // Assigned here because loadMessageTips, started later in initView, toggles its
        // visibility.
        messageDot = rootView.findViewById(R.id.me_message_dot);
        messageIcon= rootView.findViewById(R.id.me_message_iv);
        messageIcon.setImageResource(R.mipmap.lingdang_h);
        messageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, MeMessageActivity.class));
            }
        });
        settingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, SettingActivity.class));

            }
        });
    }

    @Override
    protected void initData() {
        // Each of these rows goes to the shared onClick below, which dispatches on the view id.
        propertyLayout.setOnClickListener(this);
        rmbInLayout.setOnClickListener(this);
        rmbOutLayout.setOnClickListener(this);
        coinInLayout.setOnClickListener(this);
        coinOutLayout.setOnClickListener(this);
        tuoguanLayout.setOnClickListener(this);
        dealRecordLayout.setOnClickListener(this);
        redPacketLayout.setOnClickListener(this);
        prizeLayout.setOnClickListener(this);
        netNoticeLayout.setOnClickListener(this);
        linkLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        adviceLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        craneLayout.setOnClickListener(this);
        // The scroll listener drives the title-bar fade in onScrollChanged.
        scrollView.setOnScrollChangedListener(this);
        jiedaiLayout.setOnClickListener(this);
        nightSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The switch's new checked state goes to applicationLike.setTheme, which applies
                // the change.
                applicationLike.setTheme(activity, nightSwitch.isChecked());


            }
        });

    }

    @Override
    protected void initListener() {
        // Plain version label. checkUpdate later rewrites this text, and onClick reads it back to
        // tell whether an update was found.
        updateNoticeText.setText("当前版本V" + AppInfoUtil.getVersionName(activity));
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.tuoguan_lin:
                startActivity(new Intent(activity, WeiTuoManagementAcitvity.class));
                break;
            case R.id.zichan:
                startActivity(new Intent(activity, PropertyActivity.class));
                break;
            case R.id.rmb_in:
                // Real-name gate: when the stored nameauth is exactly "0", the dialog offers
                // verification and the transfer screen does not open. Any other stored text lets
                // the user through. The same check guards rmb_out and coin_out.
                if (UserPrefs.getInstance().getNameauth(activity).equals("0")) {
                    showRealNameDialog();
                    return;
                }
                intent = new Intent(activity, RmbRechargeActivity.class);
                startActivity(intent);
                break;
            case R.id.rmb_out:
                if (UserPrefs.getInstance().getNameauth(activity).equals("0")) {
                    showRealNameDialog();
                    return;
                }
                intent = new Intent(activity, RmbOutActivity.class);
                startActivity(intent);

                break;
            case R.id.coin_in:
                intent = new Intent(activity, CoinInActivity.class);
                // Coin deposit and the loan screen both receive a fixed coinName extra.
                intent.putExtra("coinName", "比特币");
                startActivity(intent);
                break;
            case R.id.coin_out:
                if (UserPrefs.getInstance().getNameauth(activity).equals("0")) {
                    showRealNameDialog();
                    return;
                }
                intent = new Intent(activity, CoinOutActivity.class);
                startActivity(intent);
                break;
            case R.id.deal_record:
                intent = new Intent(activity, DealRecordActivity.class);
                startActivity(intent);
                break;
            case R.id.me_jiedai:
                intent = new Intent(activity, PaymentActivity.class);
                intent.putExtra("coinName", "人民币");
                startActivity(intent);
                break;
            case R.id.me_crane:
                intent = new Intent(activity, MyCraneActivity.class);
                startActivity(intent);
                break;
            case R.id.me_red_packet:
                intent = new Intent(activity, RedPacketActivity.class);
                startActivity(intent);
                break;
            case R.id.me_prize:
                intent = new Intent(activity, PrizeActivity.class);
                startActivity(intent);
                break;
            case R.id.net_notice:
                intent = new Intent(activity, NetNoticeActivity.class);
                startActivity(intent);
                break;
            case R.id.link_me:
                intent = new Intent(activity, LinkWeActivity.class);
                startActivity(intent);
                break;
            case R.id.about_me:
                intent = new Intent(activity, AboutWeActivity.class);
                startActivity(intent);
                break;
            case R.id.advice:
                intent = new Intent(activity, AdviceActivity.class);
                startActivity(intent);
                break;
            case R.id.updata:
                // The label text doubles as the update state. A tap acts only after checkUpdate
                // has written the has-update marker into it; otherwise the tap does nothing.
                String notice = updateNoticeText.getText().toString();

                if (notice != null && notice.contains("有更新")) {
                    // If appUrl is already known, the dialog opens at once. Otherwise
                    // pendingDownload asks the next checkUpdate response to open it.
                    if (!TextUtils.isEmpty(appUrl)) {
                        AppUiUtils.showUpdateDialog(noticeText, appUrl, activity);
                    } else {
                        pendingDownload = true;
                        checkUpdate();
                    }
                }
                break;
        }
    }

    /**
     * 版本相关
     */
    String latestVersion;
    /**
     * Filled by checkUpdate from the version response; appUrl is the address passed to the update
     * dialog.
     */
    String downloadUrl;
    String appUrl;

    private void checkUpdate() {
        // A millisecond timestamp is appended as the t parameter, so each request has a distinct
        // query string.
        HttpUtils.get(activity, "https://appapi.coinmarket.example/upload/app/android.json?t=" + new Date().getTime(), false, false, new HttpUtils.SimpleCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e("updata" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws JSONException when a key is missing. The catch then skips
                    // every later step, and the label keeps its previous text.
                    latestVersion = jsonObject.getString("version");
                    jsonObject.getString("update");
                    noticeText = jsonObject.getString("notice");
                    downloadUrl = jsonObject.getString("url");
                    appUrl = jsonObject.getString("appurl");

                    String versionBenDiName = AppInfoUtil.getVersionName(activity);

                    int versionBenDiCode = AppInfoUtil.getVersionCode(activity);
                    LogUtil.e("versionBendi" + versionBenDiName);

                    // The local integer version code is compared with the server version parsed as
                    // a double. For example, local code 12 against version 13 marks an update,
                    // while 13 against 13 shows the plain label in gray.
                    if (versionBenDiCode < Double.parseDouble(latestVersion)) {
                        updateNoticeText.setTextColor(getResources().getColor(R.color.theme_color));
                        updateNoticeText.setText("当前版本V" + versionBenDiName + ",有更新");
                        // The dialog opens here only if the user tapped the update row while
                        // appUrl was still unknown. The flag is cleared so later checks do not
                        // reopen it.
                        if (pendingDownload) {
                            AppUiUtils.showUpdateDialog(noticeText, appUrl, activity);
                            pendingDownload = false;
                        }
                    } else {
                        updateNoticeText.setTextColor(getResources().getColor(R.color.gray));
                        updateNoticeText.setText("当前版本V" + versionBenDiName);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new HttpUtils.StringCallback() {
            @Override
            public void onResult(String result) {
                // The second callback also clears pendingDownload, so a request that ends there
                // leaves no dialog waiting for a later check.
                pendingDownload = false;
            }
        });
    }

    /**
     * load消息提示数量
     */
    private void loadMessageTips() {
        HttpUtils.get(activity, "https://appapi.coinmarket.example/ajax/msg/tips/1", false, false, new HttpUtils.SimpleCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // An empty msg field hides the dot. Any other text, even "0", shows it.
                    if (jsonObject.getString("msg").equals("")) {
                        messageDot.setVisibility(View.GONE);
                        LogUtil.e("me-message——num空");
                    } else {
                        LogUtil.e("me-message——num" + jsonObject.getString("msg"));
                        messageDot.setVisibility(View.VISIBLE);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new HttpUtils.StringCallback() {
            @Override
            public void onResult(String result) {

            }
        });
    }

    private void showDownloadDialog(String msg) {
        CustomDialog.showConfirm("提示", msg, "取消", "立即下载", activity, new CustomDialog.ConfirmCallback() {
            @Override
            public void onPositive() {
                Intent intent = new Intent(activity, UpdateService.class);
                intent.setAction("downlaod");
                intent.putExtra("url", appUrl);
                activity.startService(intent);
            }

            @Override
            public void onNegative() {

            }
        });

    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // The hosting activity's header is hidden because this screen draws its own title bar
        // inside its layout.
        activity.header.setVisibility(View.GONE);
        // These loads repeat on each visible event, so balances, update state and the message dot
        // refresh whenever the user returns to the page.
        initUserInfo();

        checkUpdate();
        loadMessageTips();

        // When loans are enabled, the loan row is hidden and the about, contact and loan-asset
        // views are shown. When they are disabled, those views are hidden and the loan row appears
        // only for a positive totalLoan. Its initial -1 keeps the row hidden until a balance with
        // a positive loan arrives.
        if (AllCoinConfig.isLoanEnabled()) {
            jiedaiLayout.setVisibility(View.GONE);
            aboutLayout.setVisibility(View.VISIBLE);
            linkLayout.setVisibility(View.VISIBLE);
            debitPropertyText.setVisibility(View.VISIBLE);

        } else {
            if (totalLoan > 0) {
                jiedaiLayout.setVisibility(View.VISIBLE);
            } else {
                jiedaiLayout.setVisibility(View.GONE);
            }
            aboutLayout.setVisibility(View.GONE);
            linkLayout.setVisibility(View.GONE);
            debitPropertyText.setVisibility(View.GONE);
        }
    }

    /**
     * Notice text from the last version response, shown in the update dialog.
     */
    private String noticeText = "";
    /**
     * -1 until showUserInfo stores the first loan total, which keeps the loan row hidden.
     */
    private double totalLoan = -1;

    @Override
    public void onScrollChanged(ScrollView view, int l, int t, int oldl, int oldt) {
        // The switch point is the header height minus twice the bar height. With a 600 px header
        // and a 100 px bar, scrolling to 400 px or more turns the bar solid, with dark text, dark
        // icons and the divider.
        if (t >= (headerLayout.getHeight() - (titleBar.getHeight() * 2))) {
            titleText.setTextColor(getResources().getColor(R.color.black));
            titleBar.setBackgroundColor(getResources().getColor(R.color.page_bg));
            settingIcon.setImageResource(R.mipmap.setting);
            messageIcon.setImageResource(R.mipmap.lingdang_c);
            bottomLine.setVisibility(View.VISIBLE);
        } else {
            titleBar.setBackgroundColor(getResources().getColor(R.color.theme_color));
            titleText.setTextColor(getResources().getColor(R.color.white));
            settingIcon.setImageResource(R.mipmap.setting_h);
            messageIcon.setImageResource(R.mipmap.lingdang_h);
            // Below that point the alpha grows linearly. With the same sizes, t = 200 gives 200 /
            // 500 = 0.4, so alpha is 102. Because t stays under 400 in this branch, alpha stays
            // below 204 before the bar turns solid.
            double d = ((double) t / (double) (headerLayout.getHeight() - titleBar.getHeight()));
            int alpha = (int) (d * 255);
            titleBar.getBackground().setAlpha(alpha);
            bottomLine.setVisibility(View.GONE);
        }
    }

    private void loadSettings() {
        HttpUtils.get(activity, "https://appapi.coinmarket.example/app_v2/setting/", false, new HttpUtils.SimpleCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e("RateResult" + result);
                UserPrefs.getInstance().setRateresult(activity, result);
            }
        }, new HttpUtils.StringCallback() {
            @Override
            public void onResult(String result) {
            }
        });
    }

    /**
     * 显示实名对话框
     */
    private void showRealNameDialog() {
        // Confirm opens the verification screen; cancel only closes the dialog.
        CustomDialog.showConfirm("提示", "请完成实名认证", "取消", "确认", activity, new CustomDialog.ConfirmCallback() {
            @Override
            public void onPositive() {
                startActivity(new Intent(activity, RenZhengActivity.class));
            }

            @Override
            public void onNegative() {
            }
        });
    }

    public interface Callback {
        void call();
    }

}
