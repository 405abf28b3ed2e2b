/*
 * Drives the RMB withdrawal screen: it loads withdrawal settings, the available CNY balance and
 * bound bank cards over HTTP, previews the amount that will arrive as the user types, and posts
 * the withdrawal. loadRate stores the limits, the receive ratios (1 minus each rate) and the
 * thresholds below which the flat minimum fee applies, and updateReceiveAmount reads those fields
 * together with cnyBalance to classify an amount. The general and fast radio buttons choose which
 * ratio and threshold are used and set paymentType. The card id in bankId comes from loadBankCards
 * or from a tap in the popup list, and submitWithdraw sends it with the amount, trade password and
 * codes once the amount passes the same checks.
 */
package com.obtanix.trade.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.bean.BankListBean;
import com.obtanix.trade.bean.RateBean;
import com.obtanix.trade.bean.UserBalanceBean;
import com.obtanix.trade.utils.AppUiUtils;
import com.obtanix.trade.utils.CustomDialog;
import com.obtanix.trade.utils.DialogUtil;
import com.obtanix.trade.utils.TradeUtils;
import com.obtanix.trade.utils.ToastUtils;
import com.obtanix.trade.utils.UserPrefs;
import com.obtanix.trade.utils.adapter.ListAdapterBase;
import com.obtanix.trade.utils.adapter.ViewHolder;
import com.obtanix.trade.utils.http.HttpUtils;
import com.obtanix.trade.wiget.EditTextWithDel.EditTextWithDel;
import com.obtanix.trade.wiget.MyCountdownTextView;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * 人民币提现
 */

public class RmbOutActivity extends BaseActivity {
    private static int requestCode = 22;
    private LinearLayout bankNameLayout, addBankLayout, showPopLayout, rateLayout;
    private EditTextWithDel outMoneyInput;
    private EditTextWithDel tradePasswordInput;
    private EditTextWithDel phoneCodeInput;
    private EditTextWithDel gaCodeInput;
    private RadioButton generalRadio,fastRadio;
    private BankListAdapter bankAdapter;
    /**
     * Starts empty so the bank row opens AddBankCardActivity until loadBankCards replaces it; only
     * a non-empty server list is ever assigned here.
     */
    private List<BankListBean.DatasBean> bankList;
    private PopupWindow bankPopup;
    /**
     * Card id sent as "abid"; defaults to the last card in the loaded list and is overwritten by a
     * tap on a popup row.
     */
    String bankId;
    private MyCountdownTextView messageCodeButton, soundCodeButton;
    private ImageView downArrow;//下拉的箭头;
    /**
     * Filled by loadBalance; while it is still 0, any positive amount takes the
     * insufficient-balance branch of updateReceiveAmount.
     */
    private double cnyBalance;
    /**
     * "1" for general and "2" for fast, sent as "paymentype"; initView and the radio cases of
     * onClick keep it in step with the checked button.
     */
    private String paymentType;
    private LinearLayout mobileVisLayout, gaVisLayout;
    private TextView normalTipText, quickTipText, firstTipText, secondTipText, noQuickText;
    /**
     * Copied from the settings response in loadRate: isQuick and rmbOutOpen are compared with 1,
     * minAmount and maxAmount bound the amount, and minFee is the flat fee subtracted in the
     * minimum-fee band.
     */
    private int isQuick, maxAmount, minAmount, minFee, rmbOutOpen;
    /**
     * Receive ratios are kept as decimal text so updateReceiveAmount can multiply with BigDecimal;
     * a rate of 0.005 gives "0.995".
     */
    private String normalReceiveRatio, quickReceiveRatio, rateMessage;
    /**
     * Amount thresholds up to which the flat minFee applies instead of the proportional rate,
     * computed as minFee / rate; minFee 2 and rate 0.005 give 400.
     */
    private double normalMinFeeRate, quickMinFeeRate;
    /**
     * Last computed arrival amount as BigDecimal text, written only by the two fee branches of
     * updateReceiveAmount.
     */
    String receiveAmount;
    private TextView usableMoneyText, bankNameText, receiveMoneyText, fastText, generalText, commitButton;
    DecimalFormat decimalFormat = new DecimalFormat("##########0.00");
    /**
     * Written only when updateReceiveAmount runs with updateFlag true, which is done by
     * submitWithdraw, and submitWithdraw stops when it reads true right after that call.
     */
    boolean balanceInsufficient = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Shows a confirm dialog leading to RenZhengActivity only when the stored name-auth flag is
     * exactly "0"; any other value does nothing.
     */
    private void checkRealName() {
        if (UserPrefs.getInstance().getNameauth(this).equals("0")) {
            DialogUtil.showConfirmDialog(this, "提示", "请完成实名认证", "去认证", new DialogUtil.ButtonCallback() {
                @Override
                public void onConfirm() {
                    startActivity(new Intent(RmbOutActivity.this, RenZhengActivity.class));
                }
            }, false);
        }
    }

    @Override
    protected void initView() {
        setCenterText("人民币提现");
        setRightVisible(true);
        setRightImage(R.mipmap.record, new ActionListener() {
            @Override
            public void onAction() {
                startActivity(new Intent(RmbOutActivity.this, RmbOutRecordActivity.class));
            }
        });
        // Inflated without a parent and passed to addViewInNoScroll; every lookup below searches
        // this root.
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_rmb_out, null);
        addViewInNoScroll(rootView);
        usableMoneyText = (TextView) rootView.findViewById(R.id.usable_money);
        showPopLayout = (LinearLayout) rootView.findViewById(R.id.show_pup);
        bankNameLayout = (LinearLayout) rootView.findViewById(R.id.bank_name_lin);
        rateLayout = (LinearLayout) rootView.findViewById(R.id.is_rate);
        downArrow = (ImageView) rootView.findViewById(R.id.down_arr);
        bankNameText = (TextView) rootView.findViewById(R.id.bank_name_tv);
        addBankLayout = (LinearLayout) rootView.findViewById(R.id.add_bank);
        outMoneyInput = (EditTextWithDel) rootView.findViewById(R.id.out_money_count);
        receiveMoneyText = (TextView) rootView.findViewById(R.id.receive_money_count);
        tradePasswordInput = (EditTextWithDel) rootView.findViewById(R.id.trade_password);
        messageCodeButton = (MyCountdownTextView) rootView.findViewById(R.id.get_message_code);
        soundCodeButton = (MyCountdownTextView) rootView.findViewById(R.id.get_sound_code);
        phoneCodeInput = (EditTextWithDel) rootView.findViewById(R.id.phone_code);
        gaCodeInput = (EditTextWithDel) rootView.findViewById(R.id.ga_code);
        generalRadio = (RadioButton) rootView.findViewById(R.id.general_rb);
        generalText = (TextView) rootView.findViewById(R.id.general_tv);
        fastRadio = (RadioButton) rootView.findViewById(R.id.fast_rd);
        fastText = (TextView) rootView.findViewById(R.id.fast_tv);
        commitButton = (TextView) rootView.findViewById(R.id.commit);
        normalTipText = (TextView) rootView.findViewById(R.id.normal_ts_tv);
        quickTipText = (TextView) rootView.findViewById(R.id.quick_ts_tv);
        firstTipText = (TextView) rootView.findViewById(R.id.first_ts_tv);
        secondTipText = (TextView) rootView.findViewById(R.id.second_ts_tv);
        noQuickText = (TextView) rootView.findViewById(R.id.no_quick_tv);
        mobileVisLayout = (LinearLayout) rootView.findViewById(R.id.moblie_vis);
        gaVisLayout = (LinearLayout) rootView.findViewById(R.id.vis_ga);
        updateTipVisibility();
        // General is the default mode, and paymentType is set by hand because setChecked does not
        // run the click listener that sets it in onClick.
        generalRadio.setChecked(true);
        paymentType = "1";
    }

    private void updateTipVisibility() {
        // The mobile-code block is shown only when the stored mobile flag is "1".
        if (UserPrefs.getInstance().getMoflag(this).equals("1")) {
            mobileVisLayout.setVisibility(View.VISIBLE);
        } else {
            mobileVisLayout.setVisibility(View.GONE);
        }
        // The GA block needs both the GA-open and GA-out flags to be "1"; either one alone hides
        // it.
        if (UserPrefs.getInstance().getGaOpen(this).equals("1") && UserPrefs.getInstance().getGaOut(this).equals("1")) {
            gaVisLayout.setVisibility(View.VISIBLE);
        } else {
            gaVisLayout.setVisibility(View.GONE);
        }
    }


    @Override
    protected void initListener() {
        bankNameLayout.setOnClickListener(this);
        addBankLayout.setOnClickListener(this);
        messageCodeButton.setOnClickListener(this);
        soundCodeButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        generalRadio.setOnClickListener(this);
        fastRadio.setOnClickListener(this);
        // All flags are false here, so typing only refreshes the arrival preview and never toasts,
        // rewrites the field or changes balanceInsufficient.
        outMoneyInput.setTextChangedListener(new EditTextWithDel.CallBack() {
            @Override
            public void beforeTextChanged() {

            }

            @Override
            public void onTextChanged() {

            }

            @Override
            public void afterTextChanged() {
                String amountString = outMoneyInput.getText().toString().trim();

                // The checked radio decides which ratio and threshold pair is passed on.
                if (!amountString.equals("") && generalRadio.isChecked()) {
                    updateReceiveAmount(amountString, normalReceiveRatio, normalMinFeeRate, false, false, false, false);
                }
                if (!amountString.equals("") && fastRadio.isChecked()) {
                    updateReceiveAmount(amountString, quickReceiveRatio, quickMinFeeRate, false, false, false, false);
                }

            }
        });
        // Runs on both gaining and losing focus; it shows a toast and replaces an out-of-range
        // amount with a limit, e.g. typing 50 with minimum 100 sets the field to "100".
        outMoneyInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String amountString = outMoneyInput.getText().toString().trim();
                if (!amountString.equals("") && generalRadio.isChecked()) {
                    updateReceiveAmount(amountString, normalReceiveRatio, normalMinFeeRate, true, false, true, false);
                }
                if (!amountString.equals("") && fastRadio.isChecked()) {
                    updateReceiveAmount(amountString, quickReceiveRatio, quickMinFeeRate, true, false, true, false);
                }
            }
        });


    }


    /**
     * @param showToast         是否通过Toast显示提示
     * @param showDialog        是否通过Dialog显示提示
     * @param fillAmountInput   是否在输入框显示可接受的最接近的值
     * @param updateFlag        这个也是关键，当没有满足交易条件的之后需要设置balanceInsufficient 标志，标志不满足条件
     */
    protected void updateReceiveAmount(String amountString, String receiveAmountRate, double fee,
                                       boolean showToast, boolean showDialog, boolean fillAmountInput, boolean updateFlag) {
        // Branches are tested in order and the first match wins: balance, then minimum, then
        // maximum, then the minimum-fee band, then the proportional fee. Callers pass only
        // non-empty text, and the limits, ratios and thresholds must already have come from
        // loadRate. Only updateFlag true writes balanceInsufficient; an amount matching no branch
        // leaves it as it was. A lone "." (the decimal field's first key) counts as 0, so it meets
        // the minimum branch as "0" does.
        if (amountString.equals(".")) amountString = "0";
        // Balance is tested first, so an amount above both the balance and maxAmount is reported
        // as insufficient balance and is not replaced by maxAmount.
        if (!amountString.equals("") && Double.parseDouble(amountString) > cnyBalance) {
            if (showToast) {
                Toast.makeText(this, "余额不足", Toast.LENGTH_SHORT).show();
            }
            if (showDialog) {
                CustomDialog.showSimple("提示", "余额不足", "知道了", this);
            }
            // Gray "到账--" shows that no arrival amount applies while the amount is invalid.
            receiveMoneyText.setTextColor(getResources().getColor(R.color.gray));
            receiveMoneyText.setText("到账--");

            if (updateFlag) {
                balanceInsufficient = true;
            }
        } else if (Double.parseDouble(amountString) >= 0 && Double.parseDouble(amountString) < minAmount) {
            String minAmountStr = "最小提现金额" + minAmount + "元";
            if (showToast) {
                Toast.makeText(this, minAmountStr, Toast.LENGTH_SHORT).show();
            }
            if (showDialog) {
                CustomDialog.showSimple("提示", minAmountStr, "知道了", this);
            }
            if (fillAmountInput) {
                outMoneyInput.setText(minAmount + "");
                // Puts the cursor after the replaced text so further typing appends to it.
                Selection.setSelection(outMoneyInput.getText(), outMoneyInput.getText().toString().length());
            }
            receiveMoneyText.setTextColor(getResources().getColor(R.color.gray));
            receiveMoneyText.setText("到账--");
            if (updateFlag) {
                balanceInsufficient = true;
            }
        } else if (Double.parseDouble(amountString) > maxAmount) {
            String maxAmountStr = "最大提现金额为" + maxAmount + "元";
            if (showToast) {
                Toast.makeText(this, maxAmountStr, Toast.LENGTH_SHORT).show();
            }
            if (showDialog) {
                CustomDialog.showSimple("提示", maxAmountStr, "知道了", this);
            }
            if (fillAmountInput) {
                outMoneyInput.setText(maxAmount + "");
                Selection.setSelection(outMoneyInput.getText(), outMoneyInput.getText().toString().length());
            }
            receiveMoneyText.setTextColor(getResources().getColor(R.color.gray));
            receiveMoneyText.setText("到账--");
            if (updateFlag) {
                balanceInsufficient = true;
            }
        } else if (Double.parseDouble(amountString) >= minAmount && Double.parseDouble(amountString) <= fee) {
            // BigDecimal is built from the typed text, so "300.10" minus 2 gives exactly "298.10"
            // with no binary rounding.
            BigDecimal amount = new BigDecimal(amountString);
            BigDecimal minFeeAmount = new BigDecimal(minFee);
            receiveAmount = amount.subtract(minFeeAmount).toString();
            receiveMoneyText.setTextColor(getResources().getColor(R.color.black));
            receiveMoneyText.setText("到账" + TradeUtils.formatStringTrimmed(receiveAmount.toString()));
            if (updateFlag) {
                balanceInsufficient = false;
            }
        } else if (Double.parseDouble(amountString) > fee &&
                Double.parseDouble(amountString) <= maxAmount) {
            BigDecimal amount = new BigDecimal(amountString);
            BigDecimal ratio = new BigDecimal(receiveAmountRate);
            receiveAmount = amount.multiply(ratio).toString();
            receiveMoneyText.setTextColor(getResources().getColor(R.color.black));
            receiveMoneyText.setText("到账" + TradeUtils.formatStringTrimmed(receiveAmount.toString()));
            if (updateFlag) {
                balanceInsufficient = false;
            }
        }
    }

    @Override
    protected void initData() {
        // bankList is set to an empty list before the card request, so the bank row can test its
        // size before any response has come back.
        bankList = new ArrayList<>();
        loadRate();//加载一些初始数据
        loadBalance();//人民币可用余额
        loadBankCards();//绑定的银行卡
    }


    @Override
    public void onClick(View v) {
        // Read once for the radio cases; the commit case reads the field again inside
        // submitWithdraw.
        String amountString = outMoneyInput.getText().toString().trim();
        switch (v.getId()) {
            case R.id.commit:
                submitWithdraw();
                break;
            case R.id.get_message_code:
                // A positive remaining time on the countdown button blocks a new request and is
                // shown in the toast.
                int smsSecondsLeft = messageCodeButton.getTime();
                if (smsSecondsLeft > 0) {
                    ToastUtils.show(activity, smsSecondsLeft + "秒后重试");
                    return;
                }
                String smsMobile = UserPrefs.getInstance().getMobile(this);
                if (TextUtils.isEmpty(smsMobile)) {
                    ToastUtils.show(activity, "请先输入手机号");
                }
                // The SMS request passes true with its own button last and the voice button before
                // it; the voice case below passes false and swaps the two buttons.
                AppUiUtils.showSmsCodeDialog(activity, true, "cancle", smsMobile, soundCodeButton, messageCodeButton);
                break;
            case R.id.get_sound_code:
                int voiceSecondsLeft = soundCodeButton.getTime();
                if (voiceSecondsLeft > 0) {
                    ToastUtils.show(activity, voiceSecondsLeft + "秒后重试");
                    return;
                }
                String voiceMobile = UserPrefs.getInstance().getMobile(this);
                if (TextUtils.isEmpty(voiceMobile)) {
                    ToastUtils.show(activity, "请先输入手机号");
                }
                AppUiUtils.showSmsCodeDialog(activity, false, "cancle", voiceMobile, messageCodeButton, soundCodeButton);
                break;
            case R.id.bank_name_lin://修改银行卡
                // With no cards loaded, tapping the bank row does the same as the add-card button.
                if (bankList.size() == 0) {
                    startActivity(new Intent(this, AddBankCardActivity.class));
                } else {
                    showBankPopup();
                }
                break;
            case R.id.add_bank://添加银行卡
                startActivity(new Intent(this, AddBankCardActivity.class));
                break;
            case R.id.general_rb:
                // isChecked is read after the click, so the branch runs only when the button ends
                // up checked.
                if (generalRadio.isChecked()) {
                    if (!amountString.equals("")) {
                        updateReceiveAmount(amountString, normalReceiveRatio, normalMinFeeRate, false, false, false, false);
                    }
                    generalText.setTextColor(getResources().getColor(R.color.black));
                    fastText.setTextColor(getResources().getColor(R.color.gray));
                    paymentType = "1";
                }
                break;
            case R.id.fast_rd:
                if (fastRadio.isChecked()) {
                    fastText.setTextColor(getResources().getColor(R.color.black));
                    generalText.setTextColor(getResources().getColor(R.color.gray));
                    // Refreshes the preview with the fast ratio and threshold before paymentType
                    // switches to "2".
                    if (!amountString.equals("")) {
                        updateReceiveAmount(amountString, quickReceiveRatio, quickMinFeeRate, false, false, false, false);
                    }
                    paymentType = "2";
                }
                break;

        }
    }

    /**
     * 提交
     */
    private void submitWithdraw() {
        // While no card is chosen, the label still holds one of the placeholder texts set by
        // loadBankCards, and it is the label that is checked here, not bankId.
        String bankSelect = bankNameText.getText().toString().trim();

        if (bankSelect.equals("") || bankSelect.equals("请添加银行卡") || bankSelect.equals("请添加选择银行卡")) {
            CustomDialog.showSimple("提示", "请选择银行卡", "知道了", this);
            return;
        }
        String amount = outMoneyInput.getText().toString().trim();
        if (amount.equals("")) {
            CustomDialog.showSimple("提示", "请输入提现金额", "知道了", this);
            return;
        }
        // Runs the full check with a dialog, field replacement and updateFlag; on a limit failure
        // the field now holds the limit and the user must press submit again.
        if (!amount.equals("") && generalRadio.isChecked()) {
            updateReceiveAmount(amount, normalReceiveRatio, normalMinFeeRate, false, true, true, true);
            if (balanceInsufficient) {
                return;
            }
        }

        if (!amount.equals("") && fastRadio.isChecked()) {
            updateReceiveAmount(amount, quickReceiveRatio, quickMinFeeRate, false, true, true, true);
            if (balanceInsufficient) {
                return;
            }
        }

        Map<String, String> params = new HashMap<>();
        params.put("abid", bankId);
        // The amount is read from the field again; execution gets here only when the check above
        // left the field unchanged.
        params.put("money", outMoneyInput.getText().toString().trim());
        params.put("pwdtrade", tradePasswordInput.getText().toString().trim());
        params.put("code", phoneCodeInput.getText().toString().trim());
        params.put("paymentype", paymentType);
        params.put("hotp", gaCodeInput.getText().toString().trim());
        HttpUtils.post(this, "https://api.exchange.example/ajax/wm/ajax/1", params, true,
                true, new HttpUtils.SimpleCallback() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtil.e("result=" + result);
                        try {
                            JSONObject json = new JSONObject(result);
                            // Status 1 shows the success image; any other status shows the
                            // server's msg text in a dialog.
                            if (json.getInt("status") == 1) {
                                DialogUtil.showImageDialog(RmbOutActivity.this, "提现成功！", "知道了",
                                        R.mipmap.rmb_out_success);
                            } else {
                                CustomDialog.showSimple("提示", json.getString("msg"), "知道了", RmbOutActivity.this);
                            }

                        } catch (JSONException e) {
                            // A response that is not valid JSON is only printed, so the user sees
                            // no message.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 加载人民币可用余额
     */
    private void loadBalance() {
        HttpUtils.get(activity, "https://api.exchange.example/user_index/balance_v2/loan/1?ajax=1",
                false, new HttpUtils.SimpleCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // The whole response is mapped onto UserBalanceBean; the double is shown
                        // by string concatenation, so 1234.5 appears as "¥1234.5".
                        Gson gson = new Gson();
                        UserBalanceBean userBean = gson.fromJson(result,UserBalanceBean.class);
                        cnyBalance= userBean.getCny_balance();
                        usableMoneyText.setText("¥"+cnyBalance);
                    }
                }, new HttpUtils.StringCallback() {
                    // This second callback ignores its result.
                    @Override
                    public void onResult(String result) {
                    }
                });

    }

    /**
     * 加载一些初始数据
     */
    private void loadRate() {
        HttpUtils.get(activity, "https://api.exchange.example/app_v2/setting/", false,
                new HttpUtils.SimpleCallback() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtil.e("RateResult" + result);
                        Gson gson = new Gson();
                        RateBean bean = gson.fromJson(result, RateBean.class);
                        // Every setting is read from the data.rmb.out part of the response.
                        rmbOutOpen = bean.getData().getRmb().getOut().getOpen();
                        isQuick = bean.getData().getRmb().getOut().getIs_quick();
                        maxAmount = bean.getData().getRmb().getOut().getMax();
                        minAmount = bean.getData().getRmb().getOut().getMin();

                        double normalRate = bean.getData().getRmb().getOut().getNormal_rate();
                        double quickRate = bean.getData().getRmb().getOut().getQuick_rate();

                        // String.valueOf gives the double's short decimal text, so BigDecimal sees
                        // "0.005" rather than its exact binary expansion, and 1 minus it is
                        // exactly "0.995".
                        BigDecimal normalRateDecimal = new BigDecimal(String.valueOf(normalRate));
                        normalReceiveRatio = new BigDecimal("1").subtract(normalRateDecimal).toString();//普通
                        BigDecimal quickRateDecimal = new BigDecimal(String.valueOf(quickRate));
                        quickReceiveRatio = new BigDecimal("1").subtract(quickRateDecimal).toString();//快速

                        rateMessage = bean.getData().getRmb().getOut().getMsg();

                        minFee = bean.getData().getRmb().getOut().getMinfee();
                        // minFee is an int and the rate a double, so this is floating division; a
                        // rate of 0 gives infinity, placing every amount up to maxAmount in the
                        // flat-fee band.
                        normalMinFeeRate = minFee / normalRate;
                        quickMinFeeRate = minFee / quickRate;

                        // Runs after minAmount, maxAmount, minFee and rmbOutOpen are set, because
                        // applyRate prints or tests them.
                        applyRate(bean);

                        // When fast withdrawal is off, general is forced on and the fast button,
                        // its label and the no-quick notice are switched accordingly.
                        if (isQuick == 1) {
                            fastRadio.setEnabled(true);
                            fastText.setEnabled(true);
                            noQuickText.setVisibility(View.GONE);
                        } else {
                            generalRadio.setChecked(true);
                            fastRadio.setEnabled(false);
                            fastText.setEnabled(false);
                            noQuickText.setVisibility(View.VISIBLE);
                        }
                    }
                }, new HttpUtils.StringCallback() {
                    @Override
                    public void onResult(String result) {
                    }
                });
    }

    private void applyRate(RateBean rateBean) {
        // The rates are read again from the bean and shown as percentages: 100.0 * 0.005 is 0.5,
        // which is passed through TradeUtils.formatStringTrimmed and followed by "%".
        double normalFee = rateBean.getData().getRmb().getOut().getNormal_rate();
        double quickFee = rateBean.getData().getRmb().getOut().getQuick_rate();
        // The rate section is visible only when the out-open flag is 1.
        if (rmbOutOpen == 1) {
            rateLayout.setVisibility(View.VISIBLE);
        } else {
            rateLayout.setVisibility(View.GONE);
        }
        outMoneyInput.setHint("最小提现金额为￥" + minAmount);
        normalTipText.setText(String.format("（手续费为%s，24小时内到账）", TradeUtils.formatStringTrimmed(100.0 * normalFee + "") + "%"));
        quickTipText.setText(String.format("（手续费为%s，1小时内到账）", TradeUtils.formatStringTrimmed(100.0 * quickFee + "") + "%"));
        firstTipText.setText(String.format("1.单笔手续费率：普通提现为提现金额的%s，快速提现为提现金额的%s，最低收取手续费%s元。",
                TradeUtils.formatStringTrimmed(100.0 * normalFee + "") + "%", TradeUtils.formatStringTrimmed(100.0 * quickFee + "") + "%", String.valueOf(minFee)));
        // The limits are printed as whole numbers because minAmount and maxAmount are ints.
        secondTipText.setText(String.format("2.单笔限额：最小提现金额为%s元人民币，最大提现金额为%s元人民币。", String.valueOf(minAmount), String.valueOf(maxAmount)));
    }

    /**
     * 绑定银行卡
     */
    private void loadBankCards() {
        // Called from initData and again in every onResume, so the list is refreshed after
        // returning from AddBankCardActivity; each successful non-empty load resets bankId and the
        // label to the last card, replacing an earlier popup choice.
        HttpUtils.get(this, "https://api.exchange.example/user_exchange/bank/ajax/1", new HttpUtils.SimpleCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("status") == 1) {
                        JSONArray datas = json.getJSONArray("datas");
                        // An empty datas array leaves bankList, bankId and bankAdapter as they
                        // were and only shows the add-card placeholder.
                        if (datas.length() == 0) {
                            bankNameText.setText("请添加银行卡");
                            bankNameText.setTextColor(getResources().getColor(R.color.gray));
                            downArrow.setVisibility(View.INVISIBLE);
                        } else {
                            bankNameText.setTextColor(getResources().getColor(R.color.black));
                            bankNameText.setText("请添加选择银行卡");
                            downArrow.setVisibility(View.VISIBLE);
                            Gson gson = new Gson();
                            BankListBean bean = gson.fromJson(result, BankListBean.class);
                            bankList = bean.getDatas();
                            int number = bankList.size();
                            // The last card in the server list becomes the default selection.
                            bankId = bankList.get(number - 1).getId();
                            // Accounts of four characters or fewer are shown whole after "****";
                            // longer ones show only the last four, e.g. "6222001234" gives
                            // "****1234".
                            if (bankList.get(number - 1).getAccount().length() < 5) {
                                String bankName = bankList.get(number - 1).getBank() + " ****" + bankList.get(number - 1).getAccount();
                                bankNameText.setText(bankName);
                            } else {
                                String bankName = bankList.get(number - 1).getBank() + " ****" +
                                        bankList.get(number - 1).getAccount().substring(bankList.get(number - 1).getAccount().length() - 4);
                                bankNameText.setText(bankName);
                            }
                            // A new adapter is built on each load, and showBankPopup attaches
                            // whichever was built last.
                            bankAdapter = new BankListAdapter(RmbOutActivity.this, bankList, R.layout.item_pop_bank_lv);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    private void showBankPopup() {
        View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_rmbout_bank, null);
        // A new full-screen window is built on every open; the list gets the adapter from
        // loadBankCards after the window is shown.
        bankPopup = new PopupWindow();
        /*获得焦点*/
        bankPopup.setFocusable(true);
        /*设置View*/
        bankPopup.setContentView(view);
        // A background drawable is set so the outside-touchable setting can dismiss the window on
        // older platform versions.
        bankPopup.setBackgroundDrawable(new BitmapDrawable());
        /*点击外部消失*/
        bankPopup.setOutsideTouchable(true);
        bankPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        bankPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        bankPopup.update();
        AppUiUtils.showPopupCompat(bankPopup, showPopLayout);
        ListView listView = (ListView) view.findViewById(R.id.ppw_bank_lv);
        listView.setAdapter(bankAdapter);
    }

    /**
     * Lists the loaded cards with the same masking as loadBankCards and makes each row select its
     * card.
     */
    class BankListAdapter extends ListAdapterBase<BankListBean.DatasBean> {
        public BankListAdapter(Context context, List<BankListBean.DatasBean> items, int layoutItemId) {
            super(context, items, layoutItemId);
        }

        @Override
        public void convert(ViewHolder holder, final BankListBean.DatasBean item, int position) {
            String bankName;
            if (item.getAccount().length() < 5) {
                bankName = item.getBank() + " ****" + item.getAccount();
            } else {
                bankName = item.getBank() + " ****" + item.getAccount().substring(item.getAccount().length() - 4);
            }
            holder.setText(R.id.pop_bank_tv, bankName);
            holder.setOnClickListener(R.id.pop_bank_tv, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap changes bankId and the label together, which keeps submitWithdraw's
                    // label check and the sent id in step, then closes the window held in
                    // bankPopup.
                    bankId = item.getId();
                    bankNameText.setText(bankName);
                    bankPopup.dismiss();
                }
            });
        }

    }

    @Override
    protected void onResume() {
        // Reloads the cards each time the screen returns, so a card added in AddBankCardActivity
        // shows up without restarting this screen.
        loadBankCards();
        super.onResume();
    }
}
