/*
 * Runs the repayment screen for one loan in one coin. The coin name and the loan record arrive in
 * the Intent; initData turns the record's amounts into principal, fee and their total, and asks
 * the server for the wallet balance and for discount coupons. The text watcher caps the typed
 * amount at the smaller of balance and total, and shows how it splits into fee first and principal
 * second. Choosing or clearing a coupon changes fee and totalAmount, then refills the field so the
 * watcher runs again. Commit posts the amount with any chosen coupon id, then opens
 * PaymentActivity.
 */
package com.obtanix.trade.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.bean.BaseBean;
import com.obtanix.trade.bean.DiscountBean;
import com.obtanix.trade.bean.PaymentListBean;
import com.obtanix.trade.utils.CustomDialog;
import com.obtanix.trade.utils.DiscountSelector;
import com.obtanix.trade.utils.DropdownMenu;
import com.obtanix.trade.utils.TradeUtils;
import com.obtanix.trade.utils.ToastUtils;
import com.obtanix.trade.utils.UserPrefs;
import com.obtanix.trade.utils.http.HttpUtils;
import com.obtanix.trade.wiget.EditTextWithDel.EditTextWithDel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

/**
 * 还款
 */
public class PaySecondActivity extends BaseActivity {

    private TextView totalRepayText;// 未还款总额
    private TextView principalText;// 本金
    private EditTextWithDel amountInput;// 数量输入框
    private TextView feeText;// 手续费
    private TextView availableText;// 可用金额
    private Button commitButton;// 确定按钮
    /**
     * Its amount_over and fee_over strings seed principal and fee in initData, and its id is used
     * by both the coupon request and the repayment post.
     */
    private PaymentListBean.Datas loanData;// 上一个页面传过来的数据
    /**
     * Stays null until loadBalance succeeds; the watcher and the available-balance click both
     * check for null before using it.
     */
    private BigDecimal balance;// 用户钱包余额
    private String coinName;// 币种名称
    private BigDecimal totalAmount;// 总还款金额
    private BigDecimal principal;// 本金
    /**
     * Starts as fee_over from loanData. A selected coupon replaces it with fee_over times the
     * coupon rate, and totalAmount is recomputed as principal plus this value each time.
     */
    private BigDecimal fee;// 利息

    /**
     * Created only when the coupon response has data; until then submitRepay sends no coupon id.
     */
    private DiscountSelector discountSelector;// 打折卷帮助类
    private Handler handler = new Handler();

    /**
     * Parsed coupon list; positions returned by discountSelector index straight into its data
     * list.
     */
    private DiscountBean discountBean;
    private LinearLayout discountContainer;
    private DropdownMenu uiHelper;
    /**
     * Currency sign followed by a space, set in initData only when loanData exists and put in
     * front of every amount shown.
     */
    private String coinSymbol;

    @Override
    protected void initView() {
        setBottomLineVisible(true);
        setBackgroundColorRes(R.color.page_bg);
        centerIv.setVisibility(View.GONE);
        View contentView = inflateView(R.layout.activity_pay_second);
        addViewInScroll(contentView);

        // Without an Intent both coinName and loanData stay null, and the title then shows the
        // text null.
        Intent intent = getIntent();
        if (intent != null) {
            coinName = intent.getStringExtra("coinName");
            loanData = (PaymentListBean.Datas) intent.getSerializableExtra("datas");
        }
        setCenterText(coinName + "还款");
        // 未还款总额
        totalRepayText = (TextView) contentView.findViewById(R.id.pay_second_weihuankuan);
        discountContainer = (LinearLayout) contentView.findViewById(R.id.pay_second_discount_containter);
        // 可用
        availableText = (TextView) contentView.findViewById(R.id.pay_second_keyong);
        // 数量
        amountInput = (EditTextWithDel) contentView.findViewById(R.id.pay_second_number);
        // 本金
        principalText = (TextView) contentView.findViewById(R.id.pay_second_benjin);
        // 手续费
        feeText = (TextView) contentView.findViewById(R.id.pay_second_shouxufei);
        // 确定
        commitButton = (Button) contentView.findViewById(R.id.pay_second_commit);

        // The chosen hint is also the toast text that submitRepay shows when the field is empty.
        if ("人民币".equals(coinName)) {
            amountInput.setHint("请输入还款金额");
        } else {
            amountInput.setHint("请输入还款数量");
        }
    }

    @Override
    protected void initListener() {
        center.setOnClickListener(this);
        totalRepayText.setOnClickListener(this);
        availableText.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // When limitDecimalsInput returns true the watcher stops without recomputing; the
                // allowed decimal count comes from getLoanDecimal for this coin.
                if(TradeUtils.limitDecimalsInput(amountInput, TradeUtils.getLoanDecimal(coinName))) {
                    return ;
                }
                String inputNum = amountInput.getText().toString().trim();
                BigDecimal inputAmount = new BigDecimal(0);

                // 可还款上限：余额与未还款总额中较小者
                BigDecimal availableFee = new BigDecimal(0);
                // An empty field or a lone decimal point counts as zero and the cap stays zero, so
                // the split branch below runs and shows 0 for both principal and fee.
                if (TextUtils.isEmpty(inputNum) || ".".equals(inputNum)) {
                    inputAmount = new BigDecimal(0);
                } else {
                    // The repayment cap is the smaller of balance and totalAmount. For example,
                    // with a total of 120 and a balance of 100 the cap is 100. Until the balance
                    // has arrived (or when its request failed) the cap is totalAmount.
                    if (balance != null && totalAmount.subtract(balance).doubleValue() > 0) {
                        availableFee = balance;
                    } else {
                        availableFee = totalAmount;
                    }
                    inputAmount = new BigDecimal(inputNum);
                }
                // Input above the cap is replaced by the cap with trailing zeros dropped. That
                // setText runs this watcher again, which then takes the split branch. The cursor
                // is moved to the end so typing continues after the last digit.
                if (inputAmount.subtract(availableFee).doubleValue() > 0) {
                    amountInput.setText(TradeUtils.trimTrailingZeros(availableFee + ""));
                    amountInput.setSelection(amountInput.getText().toString().trim().length());
                } else {
                    // 先还手续费，剩余部分计入本金
                    BigDecimal lixi = new BigDecimal(0);
                    BigDecimal benjin = new BigDecimal(0);
                    // Example: with fee 5, an input of 3 all goes to fee and principal shows 0; an
                    // input of 8 shows fee 5 and principal 3.
                    if (inputAmount.subtract(fee).doubleValue() < 0) {
                        lixi = inputAmount;
                    } else {
                        lixi = fee;
                        benjin = inputAmount.subtract(lixi);
                    }
                    principalText.setText(coinSymbol + TradeUtils.formatStringTrimmed(benjin.toString()));
                    feeText.setText(coinSymbol + TradeUtils.formatStringTrimmed(lixi.toString()));
                }
            }
        });
    }

    @Override
    protected void initData() {
        // A number string in loanData that BigDecimal cannot parse is caught here, and the fields
        // not yet assigned stay null.
        try {
            if (loanData != null) {
                coinSymbol = TradeUtils.getCurrencySign(coinName) + " ";
                principal = new BigDecimal(loanData.getAmount_over());
                fee = new BigDecimal(loanData.getFee_over());
                // With principal 100 and fee 2.5 the outstanding total is 102.5, the value used as
                // the cap until a balance is known.
                totalAmount = principal.add(fee);

                totalRepayText.setText(coinSymbol + TradeUtils.formatStringTrimmed(totalAmount.toString()));
                principalText.setText(coinSymbol + TradeUtils.formatStringTrimmed(principal.toString()));
                feeText.setText(coinSymbol + TradeUtils.formatStringTrimmed(fee.toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 用户当前余额
        loadBalance();
        String discountUrl = String.format("https://appapi.exchange.example/user_loan/coupon/id/%s", loanData.getId());
        // Each coupon gets one inflated row, added both to discountContainer and to a list in the
        // same order. A row's position in the selector therefore matches its index in
        // discountBean's data.
        HttpUtils.get(activity, discountUrl, false, false, new HttpUtils.SimpleCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e("折扣卷=" + result);
                try {
                    discountBean = new Gson().fromJson(result, DiscountBean.class);
                    if (discountBean != null && discountBean.getData() != null) {
                        discountSelector = new DiscountSelector();
                        List<View> discountItemList = new ArrayList<View>();
                        for (int i = 0; i < discountBean.getData().size(); i++) {
                            View item = inflateView(R.layout.item_pay_second_discount);
                            TextView discountTv = (TextView) item.findViewById(R.id.item_discount_tv);
                            TextView discountType = (TextView) item.findViewById(R.id.item_discount_type);
                            TextView discountTime = (TextView) item.findViewById(R.id.item_discount_time);

                            DiscountBean.Data data = discountBean.getData().get(i);
                            discountTv.setText(data.getDiscount());
                            discountType.setText("  " + data.getGname() + "    ");
                            // Only the date part of the expiry timestamp is shown.
                            discountTime.setText("（有效期至：" + TradeUtils.formatUnixWithPattern(data.getExpdate(), "yyyy-MM-dd") + "）");

                            discountItemList.add(item);
                            discountContainer.addView(item);
                        }
                        discountSelector.setItemViews(discountItemList);
                        // onSelectChanged resets the icon of the previously chosen row and then
                        // runs onSelected for the new one, so only one row shows as selected.
                        discountSelector.setSelectListener(new DiscountSelector.SelectListener() {
                            @Override
                            public void onSelectChanged(View selectedView, View lastView) {
                                ((ImageView) lastView.findViewById(R.id.item_discount_iv)).setImageResource(R.drawable.unselected_icon);
                                onSelected(selectedView);
                            }

                            @Override
                            public void onSelected(View views) {
                                ((ImageView) views.findViewById(R.id.item_discount_iv)).setImageResource(R.drawable.selected_icon);
                                int position = discountSelector.getSelectedPosition();
                                String rate = discountBean.getData().get(position).getRate();
                                // Example: fee_over 10 and rate 0.8 give a fee of 8.0000. ROUND_UP
                                // at scale 4 rounds any further digits away from zero. The
                                // discount always starts from fee_over and not from the current
                                // fee, so switching coupons does not stack discounts.
                                fee = new BigDecimal(loanData.getFee_over()).multiply(new BigDecimal(rate)).setScale(4, BigDecimal.ROUND_UP);
                                totalAmount = principal.add(fee);
                                String numStr = amountInput.getText().toString().trim();
                                // Clearing and then refilling the field makes the watcher run
                                // again, so the cap and the fee and principal split use the new
                                // fee and totalAmount.
                                amountInput.setText("");
                                amountInput.setText(TradeUtils.trimTrailingZeros(numStr));
                            }

                            @Override
                            public void onUnselected(View views) {
                                ((ImageView) views.findViewById(R.id.item_discount_iv)).setImageResource(R.drawable.unselected_icon);
                                // Clearing the coupon restores the full fee and total, then
                                // refills the field the same way so the display is recomputed.
                                fee = new BigDecimal(loanData.getFee_over());
                                totalAmount = principal.add(fee);
                                String numStr = amountInput.getText().toString().trim();
                                amountInput.setText("");
                                amountInput.setText(TradeUtils.trimTrailingZeros(numStr));
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_second_weihuankuan:// 填入未还款总额
                // Fills in the full outstanding total; the watcher then lowers it to the balance
                // if a balance is known and smaller.
                amountInput.setText(TradeUtils.trimTrailingZeros(totalAmount.toString()));
                amountInput.setSelection(amountInput.getText().toString().trim().length());
                break;
            case R.id.pay_second_keyong:// 可用余额
                // This fills in the wallet balance. The watcher lowers it to the outstanding total
                // if that is smaller. Before the balance is known there is nothing to fill in.
                if (balance == null) {
                    break;
                }
                amountInput.setText(TradeUtils.formatStringTrimmed(balance.toString()));
                amountInput.setSelection(amountInput.getText().toString().trim().length());
                break;
            case R.id.pay_second_commit:
                submitRepay();
                break;
            default:
                break;
        }
    }

    /**
     * 提交还款
     */
    private void submitRepay() {
        String amount = amountInput.getText().toString().trim();
        if (loanData != null) {
            // An empty field shows the field's hint as a toast and sends nothing.
            if (TextUtils.isEmpty(amount)) {
                ToastUtils.show(activity, amountInput.getHint().toString());
            } else {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", loanData.getId());
                params.put("amount", amountInput.getText().toString().trim());
                // The coupon id is sent as rid only when a row is selected; a negative position
                // means no coupon is chosen.
                if (discountSelector != null) {
                    int position = discountSelector.getSelectedPosition();
                    if (position > -1) {
                        params.put("rid", discountBean.getData().get(position).getId());
                    }
                }
                String url = String.format("https://appapi.exchange.example/ajax/loanrepay/id/%s", loanData.getId());
                HttpUtils.post(activity, url, params, new HttpUtils.SimpleCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // A non-empty server message replaces the default success text. After the
                        // dialog is dismissed, PaymentActivity opens with the coin name and the go
                        // extra for the repayment records view, and this screen finishes.
                        BaseBean baseBean = new Gson().fromJson(result, BaseBean.class);
                        String content = baseBean.getMsg();
                        CustomDialog.showTimedDismissWithListener("提示",
                                TextUtils.isEmpty(content) ? "恭喜您，还款成功" : content,
                                "知道了",
                                activity, new CustomDialog.DismissCallback() {
                                    @Override
                                    public void onDismissed() {
                                        Intent intent = new Intent(activity, PaymentActivity.class);
                                        intent.putExtra("coinName", coinName);
                                        intent.putExtra("go", "还款记录");
                                        startActivity(intent);
                                        finish();
                                    }
                                }, true);
                    }
                });
            }
        }
    }

    /**
     * 获取用户资产
     */
    public void loadBalance() {
        // The reply is read as a flat map, and this coin's balance is taken from the key made of
        // the coin code plus _balance.
        HttpUtils.get(activity, "https://appapi.exchange.example/user_index/balance_v2/loan/1/ajax/1",
                true, true, new HttpUtils.SimpleCallback() {
                    @Override
                    public void onSuccess(String jsonStr) {
                        LogUtil.e("用户资产=" + jsonStr);
                        Map<String, Object> datas = (Map<String, Object>) new Gson()
                                .fromJson(jsonStr, new TypeToken<Map<String, Object>>() {
                                }.getType());
                        String balanceStr = datas.get(TradeUtils.getCoinCodeByName(coinName) + "_balance") + "";
                        // From here on the watcher caps input at this balance when it is below
                        // totalAmount, and the available-balance click can fill it in.
                        balance = new BigDecimal(balanceStr);
                        availableText.setText(TradeUtils.getCurrencySign(coinName) + " " + TradeUtils.formatStringTrimmed(balance.toString()));
                    }
                }, new HttpUtils.StringCallback() {
                    @Override
                    public void onResult(String jsonStr) {
                        // The second callback gets the raw reply; the exact text LOUT marks the
                        // user as logged out through UserPrefs.
                        if ("LOUT".equals(jsonStr)) {
                            UserPrefs.getInstance().setLoggedOut(activity);
                        }
                    }
                });
    }
}
