/*
 * Shows a five-level order book and an order form for one coin, in either buy or sell mode. The
 * parent TradeFragment pushes depth data through updateOrderBook and the account map through
 * updateAccount. Text watchers on the price and number fields recompute the total and cap the
 * number by the available balance. Tapping a depth row copies its price and a quantity into the
 * form, and the submit button checks the form and posts the order. coinName, accountMap and the
 * priceEdited flag are shared by all of these paths; the flag keeps incoming depth from
 * overwriting a price already in the field.
 */
package com.obtanix.trade.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtanix.trade.R;
import com.obtanix.trade.activity.CoinInActivity;
import com.obtanix.trade.activity.LoanActivity;
import com.obtanix.trade.activity.MainActivity;
import com.obtanix.trade.activity.RenZhengActivity;
import com.obtanix.trade.activity.RmbRechargeActivity;
import com.obtanix.trade.base.BaseFragment;
import com.obtanix.trade.bean.BuySellBean;
import com.obtanix.trade.utils.AllCoinConfig;
import com.obtanix.trade.utils.AppUiUtils;
import com.obtanix.trade.utils.CustomDialog;
import com.obtanix.trade.utils.TradeUtils;
import com.obtanix.trade.utils.ToastUtils;
import com.obtanix.trade.utils.UserPrefs;
import com.obtanix.trade.utils.http.HttpUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class BuyFragment extends BaseFragment {
    public TextView loanText;
    public RelativeLayout dashSharp;
    public RelativeLayout dashLine;
    public LinearLayout assetLayout;
    private View rootView;
    public TextView availableText;
    public TextView frozenText;
    private EditText pwdTradeInput;
    private TextView numberTitle;
    /**
     * Holds one last-traded price per configured coin, indexed by TradeUtils.getCoinIndex.
     * updateOrderBook compares each new price with this slot to colour the frame. Slots start at
     * 0, so the first positive price seen for a coin shows as rising.
     */
    private double[] lastPrices = new double[AllCoinConfig.getCoinNames().size()];
    private String coinName = "比特币";
    /**
     * Public and read in initView, both text watchers, onClick and submitOrder. It must be set
     * before initView runs, because the button text and background are chosen only once, there.
     */
    public boolean isBuyMode = true;
    /**
     * The sell arrays are filled in reverse: sellPriceViews[4 - i] shows saleList[i], so index 4
     * holds the first ask from the depth data.
     */
    private TextView[] sellPriceViews;
    private TextView[] buyPriceViews;
    private TextView[] sellAmountViews;
    private TextView[] buyAmountViews;
    public EditText numberInput;
    private EditText priceInput;
    private TextView totalText;
    public Button buyButton;
    /**
     * Null means not logged in. Keys read from it include cny_balance, cny_reserved, rmb_loan,
     * pwdtrade, pwdok, nameauth, the ga sub-map and "<coin code>_balance".
     */
    private Map accountMap;
    private EditText gaInput;
    public Button loanButton;
    public Button rechargeButton;
    public View loginView;
    public View noLoginView;
    private View[] rowsSell;
    private View[] rowsBuy;
    public View loanItemView;
    public TextView availableTitle;
    public TextView frozenTitle;
    public TextView loanTitle;
    private TextView frameText;
    private ImageView frameIcon;
    private View frameView;
    private String noDataText;
    /**
     * The last depth object and at most five entries from each side of it. The row click handlers
     * read raw quantities from buyList and saleList when the shown quantity is formatted.
     */
    private BuySellBean depthData;
    private List<BuySellBean.Buy> buyList;
    private List<BuySellBean.Sale> saleList;
    private View pricePanel;
    private View numberPanel;
    public View pwdTradeView;
    public View gaView;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment. showKeyboard uses it for the delayed keyboard request.
     */
    Handler handler = new Handler();
    private TradeFragment tradeFragment;

    /**
     * While true, updateOrderBook leaves the price field alone. setCoinType, initView and
     * onInvisible clear it.
     */
    private boolean priceEdited = false;//买单价格是否已被修改

    @Override public View createView() {
        rootView = View.inflate(activity, R.layout.fragment_buy, null);
        return rootView;
    }

    /**
     * Binds every widget once and groups the five-level price, quantity and row views into arrays.
     * Index i in each array refers to the same depth level.
     */
    @Override protected void initView() {
        noDataText = getString(R.string.string_nodata);
        // Cleared here so that a rebuilt view accepts the next best-ask price.
        priceEdited = false;//重置价格已修改标记
        // The cast requires the parent to be a TradeFragment; otherwise it throws
        // ClassCastException.
        tradeFragment = (TradeFragment) getParentFragment();
        buyButton = (Button) rootView.findViewById(R.id.fragment_buy_buy);
        loanItemView = rootView.findViewById(R.id.fragment_buy_jiedai_item);

        // Only sell mode changes the background. Buy mode keeps the layout's default drawable.
        if (isBuyMode) {
            buyButton.setText("买入");
        } else {
            buyButton.setBackgroundResource(R.drawable.green_redpressed_round_selector);
            buyButton.setText("卖出");
        }
        numberTitle = (TextView) rootView.findViewById(R.id.fragment_buy_number_title);
        // The unit follows coinName at bind time. setCoinType updates it again later.
        numberTitle.setText("数量(" + TradeUtils.getCurrencyUnit(coinName) + ")：");
        TextView buy1 = (TextView) rootView.findViewById(R.id.item_buy_buy1);
        TextView buy2 = (TextView) rootView.findViewById(R.id.item_buy_buy2);
        TextView buy3 = (TextView) rootView.findViewById(R.id.item_buy_buy3);
        TextView buy4 = (TextView) rootView.findViewById(R.id.item_buy_buy4);
        TextView buy5 = (TextView) rootView.findViewById(R.id.item_buy_buy5);

        TextView buyNumber1 = (TextView) rootView.findViewById(R.id.item_buy_buy_sum1);
        TextView buyNumber2 = (TextView) rootView.findViewById(R.id.item_buy_buy_sum2);
        TextView buyNumber3 = (TextView) rootView.findViewById(R.id.item_buy_buy_sum3);
        TextView buyNumber4 = (TextView) rootView.findViewById(R.id.item_buy_buy_sum4);
        TextView buyNumber5 = (TextView) rootView.findViewById(R.id.item_buy_buy_sum5);

        TextView sell1 = (TextView) rootView.findViewById(R.id.item_buy_sell1);
        TextView sell2 = (TextView) rootView.findViewById(R.id.item_buy_sell2);
        TextView sell3 = (TextView) rootView.findViewById(R.id.item_buy_sell3);
        TextView sell4 = (TextView) rootView.findViewById(R.id.item_buy_sell4);
        TextView sell5 = (TextView) rootView.findViewById(R.id.item_buy_sell5);

        TextView sellNumber1 = (TextView) rootView.findViewById(R.id.item_buy_sell_sum1);
        TextView sellNumber2 = (TextView) rootView.findViewById(R.id.item_buy_sell_sum2);
        TextView sellNumber3 = (TextView) rootView.findViewById(R.id.item_buy_sell_sum3);
        TextView sellNumber4 = (TextView) rootView.findViewById(R.id.item_buy_sell_sum4);
        TextView sellNumber5 = (TextView) rootView.findViewById(R.id.item_buy_sell_sum5);

        View sellRow1 = rootView.findViewById(R.id.item_buy_sell1_item);
        View sellRow2 = rootView.findViewById(R.id.item_buy_sell2_item);
        View sellRow3 = rootView.findViewById(R.id.item_buy_sell3_item);
        View sellRow4 = rootView.findViewById(R.id.item_buy_sell4_item);
        View sellRow5 = rootView.findViewById(R.id.item_buy_sell5_item);

        View buyRow1 = rootView.findViewById(R.id.item_buy_buy1_item);
        View buyRow2 = rootView.findViewById(R.id.item_buy_buy2_item);
        View buyRow3 = rootView.findViewById(R.id.item_buy_buy3_item);
        View buyRow4 = rootView.findViewById(R.id.item_buy_buy4_item);
        View buyRow5 = rootView.findViewById(R.id.item_buy_buy5_item);

        loanButton = (Button) rootView.findViewById(R.id.fragment_buy_loan);
        rechargeButton = (Button) rootView.findViewById(R.id.fragment_buy_recharge);
        dashLine = (RelativeLayout) rootView.findViewById(R.id.dash_line);
        dashSharp = (RelativeLayout) rootView.findViewById(R.id.dash_sharp);
        assetLayout = (LinearLayout) rootView.findViewById(R.id.fragment_buy_user_assert);

        rowsSell = new View[] { sellRow1, sellRow2, sellRow3, sellRow4, sellRow5 };
        rowsBuy = new View[] { buyRow1, buyRow2, buyRow3, buyRow4, buyRow5 };

        frameView = rootView.findViewById(R.id.item_buy_frame);      // 最新价涨跌框
        frameText = (TextView) rootView.findViewById(R.id.item_buy_frame_tv);
        frameIcon = (ImageView) rootView.findViewById(R.id.item_buy_frame_iv);

        buyPriceViews = new TextView[] { buy1, buy2, buy3, buy4, buy5 };
        buyAmountViews = new TextView[] { buyNumber1, buyNumber2, buyNumber3, buyNumber4, buyNumber5 };

        sellPriceViews = new TextView[] { sell1, sell2, sell3, sell4, sell5 };
        sellAmountViews = new TextView[] { sellNumber1, sellNumber2, sellNumber3, sellNumber4, sellNumber5 };

        // 登录状态
        noLoginView = rootView.findViewById(R.id.fragment_buy_nologin);
        loginView = rootView.findViewById(R.id.fragment_buy_login);

        availableText = (TextView) rootView.findViewById(R.id.fragment_buy_keyongrmb);//可用人民币
        frozenText = (TextView) rootView.findViewById(R.id.fragment_buy_dongjiermb);//冻结人民币
        loanText = (TextView) rootView.findViewById(R.id.fragment_buy_jiedairmb);//借贷人民币

        availableTitle = (TextView) rootView.findViewById(R.id.fragment_buy_keyongrmb_title);//可用人民币标题
        frozenTitle = (TextView) rootView.findViewById(R.id.fragment_buy_dongjiermb_title);//冻结人民币标题
        loanTitle = (TextView) rootView.findViewById(R.id.fragment_buy_jiedairmb_title);//借贷人民币标题

        priceInput = (EditText) rootView.findViewById(R.id.fragment_buy_price);
        numberInput = (EditText) rootView.findViewById(R.id.fragment_buy_number);

        totalText = (TextView) rootView.findViewById(R.id.fragment_buy_zhehe);

        // 交易密码|GA验证码
        pwdTradeView = rootView.findViewById(R.id.fragment_buy_pwdtrade);
        pwdTradeInput = (EditText) rootView.findViewById(R.id.fragment_buy_pwdtrade_et);
        gaView = rootView.findViewById(R.id.fragment_buy_ga);
        gaInput = (EditText) rootView.findViewById(R.id.fragment_buy_ga_et);

        pricePanel = rootView.findViewById(R.id.fragment_buy_price_item);
        numberPanel = rootView.findViewById(R.id.fragment_buy_number_item);

        // When loans are disabled, both the loan balance row and the loan button are removed from
        // the layout.
        if (!AllCoinConfig.isLoanEnabled()) {
            loanItemView.setVisibility(View.GONE);
            loanButton.setVisibility(View.GONE);
        }

    }

    /**
     * The four buttons go to onClick. The fields and rows get their own anonymous listeners below.
     */
    @Override protected void initListener() {
        noLoginView.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        loanButton.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);

        priceInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Runs after every change to the price field, including text set by code from
            // updateOrderBook, a row click or updateAccount.
            @Override public void afterTextChanged(Editable editable) {
                // When the helper returns true, this pass ends without setting the flag or
                // refreshing the total.
                if (TradeUtils.limitDecimalsByCoin(priceInput, coinName)) {
                    return;
                }
                // Set on every pass that gets past the decimals check, whatever wrote the text.
                priceEdited = true;
                String priceString = priceInput.getText().toString().trim();
                String numberString = numberInput.getText().toString().trim();
                // Blank fields count as 0, so clearing either field shows a total of 0.
                if (TextUtils.isEmpty(numberString)) {
                    numberString = "0";
                }
                String total;
                double number = 0.00, price = 0.00;
                if (TextUtils.isEmpty(priceString)) {
                    priceString = "0";
                }
                // Price is parsed first. If its parse fails, number is never parsed, both stay 0,
                // and the total shows 0.
                try {
                    price = Double.parseDouble(priceString);
                    number = Double.parseDouble(numberString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // new BigDecimal(double) keeps the exact binary value, so 0.1 expands to many
                // digits. The result is rounded to 2 places before display; for example, price 2.5
                // × number 4 gives 10 at scale 2.
                total = new BigDecimal(number).multiply(new BigDecimal(price)).toString();
                totalText.setText(TradeUtils.formatLargeAmount(TradeUtils.roundStringToScale(total, 2)));

            }
        });

        numberInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Unlike the price watcher, this one returns without touching the total when either
            // field is blank or shows the placeholder. The total then keeps its previous text.
            @Override public void afterTextChanged(Editable editable) {
                double number = 0.00;
                double price = 0.00;
                String numberString = numberInput.getText().toString().trim();
                String priceString = priceInput.getText().toString().trim();
                if (TextUtils.isEmpty(priceString)) {
                    return;
                }
                if (TextUtils.isEmpty(numberString)) {
                    return;
                }
                if (noDataText.equals(priceString)) {
                    return;
                }
                if (noDataText.equals(numberString)) {
                    return;
                }
                // The allowed decimals come from the coin. A true result ends this pass before any
                // parsing.
                if (TradeUtils.limitDecimalsInput(numberInput, TradeUtils.getNumberDecimal(coinName))) {
                    return;
                }
                // A parse failure leaves that value at 0 and the code continues.
                try {
                    number = Double.parseDouble(numberString);
                    price = Double.parseDouble(priceString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String total;

                // 市价最多买多少单位 = 可用人民币/输入框价格
                if (accountMap != null) {
                    try {
                        BigDecimal rmbBalance = new BigDecimal(accountMap.get("cny_balance") + "");
                        // Clamp to what the available balance can buy: balance divided by the
                        // typed price, rounded down to 3 decimals. For example, 1000 / 3 gives
                        // 333.333. In sell mode the cap is the coin's available balance instead.
                        // setText runs this watcher again, and on that pass the number is no
                        // longer above the cap, so the total is computed then.
                        double maxNumber = isBuyMode ? rmbBalance.divide(new BigDecimal(price), 3, BigDecimal.ROUND_DOWN)
                                .doubleValue() : Double.parseDouble(accountMap.get(TradeUtils.getCoinCodeByName(coinName) + "_balance") + "");
                        if (number > maxNumber) {
                            numberInput.setText(new BigDecimal(maxNumber).toString());
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (TextUtils.isEmpty(numberString)) {
                    total = new BigDecimal(price).multiply(new BigDecimal(0)).toString();
                    totalText.setText(TradeUtils.formatLargeAmount(TradeUtils.roundStringToScale(total, 2)));
                } else {
                    // numberString is known to be non-empty here, so this branch produces the
                    // total. For example, price 3 × number 333.333 = 999.999, which displays after
                    // rounding to 2 places.
                    total = new BigDecimal(price).multiply(new BigDecimal(number)).toString();
                    totalText.setText(TradeUtils.formatLargeAmount(TradeUtils.roundStringToScale(total, 2)));
                }


            }
        });


        // Wires five levels per side. j is a final copy of i so each anonymous listener captures
        // its own level.
        for (int i = 0; i < 5; i++) {
            final int j = i;
            rowsBuy[j].setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // On the buy side, view index j and list index j are the same level.
                    String price = buyPriceViews[j].getText().toString().trim();
                    String amount = buyAmountViews[j].getText().toString().trim();

                    // 狗狗币数量为格式化显示，取原始数量
                    if (coinName.equals("狗狗币")) {
                        if (buyList == null || buyList.size() <= j) {
                            amount = "0";
                        } else {
                            amount = buyList.get(j).getN();
                        }
                    }

                    // Rows that show the placeholder or nothing are ignored.
                    if (TextUtils.isEmpty(price) || TextUtils.isEmpty(amount) || noDataText.equals(price) || noDataText
                            .equals(amount)) {
                        return;
                    }
                    // Setting the price runs the price watcher, which sets priceEdited. From then
                    // on, depth updates no longer replace this price.
                    priceInput.setText(price);

                    // 市价最多买多少单位 = 可用人民币/输入框价格
                    if (accountMap != null) {
                        try {
                            BigDecimal rmbBalance = new BigDecimal(
                                    accountMap.get("cny_balance") + "");
                            // ROUND_FLOOR and ROUND_DOWN agree for non-negative values. A price of
                            // 0 throws ArithmeticException here; the catch leaves the number
                            // unchanged.
                            double maxNumber = rmbBalance.divide(new BigDecimal(price), 3, BigDecimal.ROUND_FLOOR)
                                    .doubleValue();
                            numberInput.setText(new BigDecimal(maxNumber).toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        numberInput.setText(amount);
                    }
                    // Moves both carets to the end of the new text.
                    try {
                        priceInput.setSelection(priceInput.getText().toString().length());
                        numberInput.setSelection(numberInput.getText().toString().length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            // Sell rows are drawn in reverse, so view j maps to saleList index 4 - j. For example,
            // j = 4 reads saleList[0].
            rowsSell[j].setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    String price = sellPriceViews[j].getText().toString().trim();
                    String amount = sellAmountViews[j].getText().toString().trim();

                    // 狗狗币数量为格式化显示，取原始数量
                    if (coinName.equals("狗狗币")) {
                        // Any level beyond the stored list reads as quantity "0", which then
                        // passes the placeholder check as a real value.
                        if (saleList == null || saleList.size() <= 4 - j) {
                            amount = "0";
                        } else {
                            amount = saleList.get(4 - j).getN();
                        }
                    }

                    if (TextUtils.isEmpty(price) || TextUtils.isEmpty(amount) || noDataText.equals(price) || noDataText
                            .equals(amount)) {
                        return;
                    }
                    priceInput.setText(price);

                    // 市价最多买多少单位 = 可用人民币/输入框价格
                    if (accountMap != null) {
                        try {
                            BigDecimal rmbBalance = new BigDecimal(
                                    accountMap.get("cny_balance") + "");
                            double maxNumber = rmbBalance.divide(new BigDecimal(price), 3, BigDecimal.ROUND_FLOOR)
                                    .doubleValue();
                            // Takes the smaller of the affordable quantity and the row's quantity.
                            // For example, balance 1000 at price 3 gives 333.333; a row of 50 then
                            // yields 50.
                            maxNumber = Math.min(maxNumber, Double.parseDouble(amount));
                            // Uses Double.toString, so a whole value appears with a trailing ".0",
                            // such as "50.0".
                            numberInput.setText(maxNumber + "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        numberInput.setText(amount);
                    }

                    try {
                        priceInput.setSelection(priceInput.getText().toString().length());
                        numberInput.setSelection(numberInput.getText().toString().length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }

        // 点击标价输入框panel弹出输入键盘
        pricePanel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showKeyboard(priceInput);
            }
        });
        // 点击数量输入框panel弹出输入键盘
        numberPanel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showKeyboard(numberInput);
            }
        });
        // 点击交易密码输入框panel弹出输入键盘
        pwdTradeView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showKeyboard(pwdTradeInput);
            }
        });
        // 点击ga验证码输入框panel弹出输入键盘
        gaView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showKeyboard(gaInput);
            }
        });

    }

    /**
     * Focuses the field, moves the caret to the end of its text, then asks for the keyboard.
     */
    private void showKeyboard(final EditText editText) {
        editText.requestFocus();
        try {
            // Uses the trimmed length, which is never past the end of the text.
            editText.setSelection(editText.getText().toString().trim().length());
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The keyboard request runs 200 ms after focus is requested, on the fragment's handler.
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                AppUiUtils.showKeyboard(getContext(), editText);
            }
        }, 200);//延迟

    }

    /**
     * Replays the stored account and depth into the freshly bound views. isCoinSwitch is true, so
     * the number field, and the price unless it was edited, are reset from the first ask. With no
     * depth stored, the helper clears those fields before the null is caught.
     */
    @Override protected void initData() {
        updateAccount(accountMap);

        updateOrderBook(depthData, coinName, true);
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
            // The same button places a buy or a sell. The order type comes from isBuyMode inside
            // submitOrder.
            case R.id.fragment_buy_buy: // 买入|卖出按钮
                submitOrder();
                break;
            case R.id.fragment_buy_nologin: // 未登录
                AppUiUtils.showLoginRequiredDialog(activity);
                break;
            case R.id.fragment_buy_loan: //借贷按钮
                // Buy mode opens the loan screen for 人民币. Sell mode opens it for the current coin,
                // except 狗狗币, which only gets a toast.
                if (isBuyMode) {
                    Intent loanIntent = new Intent(activity, LoanActivity.class);
                    loanIntent.putExtra("coinName", "人民币");
                    startActivity(loanIntent);
                } else {
                    if ("狗狗币".equals(coinName)) {
                        ToastUtils.show(activity, "狗狗币暂不能借贷");
                        return;
                    }
                    Intent loanIntent = new Intent(activity, LoanActivity.class);
                    loanIntent.putExtra("coinName", coinName);
                    startActivity(loanIntent);
                }
                break;
            case R.id.fragment_buy_recharge: //充值按钮
                // Buy mode needs a loaded account whose nameauth parses to 1, so "1" and "1.0"
                // both qualify. Any other value offers to open RenZhengActivity instead. Sell mode
                // always opens CoinInActivity for the current coin.
                if (isBuyMode) {
                    if (accountMap != null) {
                        double nameauth = Double.parseDouble(accountMap.get("nameauth") + "");
                        if (1 == nameauth) {
                            startActivity(new Intent(activity, RmbRechargeActivity.class));
                        } else {
                            CustomDialog.showConfirm("提示", "请完成实名认证", "取消", "确认", activity,
                                    new CustomDialog.ConfirmCallback() {
                                        @Override public void onPositive() {
                                            startActivity(new Intent(activity, RenZhengActivity.class));
                                        }

                                        @Override public void onNegative() {


                                        }
                                    });
                        }
                    } else {
                        ToastUtils.show(activity, "请稍后...");
                    }
                } else {

                    Intent coinRechargeIntent = new Intent(activity, CoinInActivity.class);
                    coinRechargeIntent.putExtra("coinName", coinName);
                    startActivity(coinRechargeIntent);
                }


                break;
        }
    }

    /**
     * Checks run in order and each failure shows a message and returns: login, price, number,
     * trade password, GA code, coin consistency, then the parent tab. Only when all pass is the
     * order posted.
     */
    private void submitOrder() {
        // 如果未登录不能买卖
        if (accountMap == null) {
            ToastUtils.show(activity, "请先登录，在进行操作");
            return;
        }
        // The -1 defaults make any unparseable field fail the positive-value checks below. If the
        // price fails to parse, the number is never parsed either.
        double number = -1, price = -1;

        //买入:in，卖出:out
        String type = isBuyMode ? "in" : "out";
        String priceString = priceInput.getText().toString().trim();
        String numberString = numberInput.getText().toString().trim();
        String pwdTrade = pwdTradeInput.getText().toString().trim();
        String gaCode = gaInput.getText().toString().trim();

        try {
            price = Double.parseDouble(priceString);
            number = Double.parseDouble(numberString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 价格非空
        if (price <= 0) {
            ToastUtils.show(activity, "请输入价格");
            return;
        }

        // 数量非空
        if (number <= 0) {
            ToastUtils.show(activity, "请输入数量");
            return;
        }

        // 密码
        if (TextUtils.isEmpty(pwdTrade) && pwdTradeView.getVisibility() == View.VISIBLE) {
            ToastUtils.show(activity, "请输入交易密码");
            return;
        }

        // ga验证码
        if (TextUtils.isEmpty(gaCode) && gaView.getVisibility() == View.VISIBLE) {
            ToastUtils.show(activity, "请输入GA验证码");
            return;
        }

        // 当前币种与交易页及本地保存的币种不一致时拒绝下单
        if (!(coinName.equals(AllCoinConfig.getCoinNames().get(tradeFragment.coinIndex))
                && coinName.equals(UserPrefs.getInstance().getCoinName(activity)))) {
            CustomDialog.showSimple("提示", "系统异常！为了保证您的账号安全，请重启应用！", "知道了", activity);
            return;
        }

        if (tradeFragment.currentTab != TradeFragment.TAB_BUY) {
            CustomDialog.showSimple("提示", "系统异常！为了保证您的账号安全，请重启应用！", "知道了", activity);
        } else {
            // Price and number are sent as the trimmed strings from the fields, not as the parsed
            // doubles.
            Map<String, String> params = new HashMap<>();

            // 公共参数
            params.put("type", type);
            params.put("coin", TradeUtils.getCoinCodeByName(coinName));
            params.put("price", priceString);
            params.put("number", numberString);
            params.put("pwdtrade", pwdTrade);
            params.put("hotp", gaCode);
            // 日志中不输出交易密码和GA验证码
            Map<String, String> logParams = new HashMap<>(params);
            logParams.remove("pwdtrade");
            logParams.remove("hotp");
            LogUtil.e("params=" + logParams);

            HttpUtils.post(activity, "https://appapi.exchange.example/ajax/trustbtc/", params, new HttpUtils.SimpleCallback() {
                @Override
                public void onSuccess(String s) {

                    // On success the password field is cleared and the parent's refresh loop is
                    // restarted, before the response is parsed.
                    pwdTradeInput.setText("");
                    tradeFragment.startRefreshLoop();
                    try {
                        // Shows the server's "msg", or a default success text when it is empty.
                        // The GA field is cleared only if the JSON parses and contains "msg".
                        JSONObject jsonObject = new JSONObject(s);
                        String msg = jsonObject.getString("msg");
                        CustomDialog.showSimple("提示", TextUtils.isEmpty(msg) ? "交易成功" : msg, "知道了", activity);
                        gaInput.setText("");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }, new HttpUtils.StringCallback() {
                @Override
                public void onResult(String result) {
                    // This second callback clears the GA code as well.
                    gaInput.setText("");

                }
            });
        }
    }

    /**
     * When the configured coin count no longer matches the array, it is replaced with a zeroed
     * one. Every coin's next price is then compared with 0.
     */
    @Override protected void onVisible() {
        super.onVisible();
        if (tradeFragment.isVisibleToUser()
                && lastPrices.length != AllCoinConfig.getCoinNames().size()) {
            lastPrices = new double[AllCoinConfig.getCoinNames().size()];
        }
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        // The flag survives switching between tabs inside the trade screen and is cleared only
        // when the main activity leaves its trade tab.
        if (MainActivity.currentTab != MainActivity.TAB_TRADE) {
            priceEdited = false;//重置价格已修改标记
        }
    }

    /**
     * Creates the fragment with an empty argument bundle. isBuyMode keeps its default of true
     * unless the caller changes it before the view is built.
     */
    public static BuyFragment newInstance() {
        Bundle bundle = new Bundle();
        BuyFragment buyFragment = new BuyFragment();
        buyFragment.setArguments(bundle);
        return buyFragment;
    }

    /**
     * 盘口数据更新
     */
    public void updateOrderBook(BuySellBean buySellBean, String coinName, boolean isCoinSwitch) {
        try {

            if (isCoinSwitch) {
                // Depth for a different coin from the current one is dropped completely.
                if (!coinName.equals(this.coinName)) {//防止币种名错乱
                    return;
                }
                String salePrice = "";
                String saleNumber;
                try {
                    // Element 0 of the sale list is taken as the price to prefill. An empty list
                    // or a missing field leaves both strings empty, which clears the fields below.
                    BuySellBean.Sale sale = buySellBean.getTrusts().getSale().get(0);
                    salePrice = sale.getP();
                    saleNumber = sale.getN();
                } catch (Exception e) {
                    e.printStackTrace();
                    saleNumber = "";
                }
                // The number is always replaced, but the price only while the user has not edited
                // it.
                if (!isPriceEdited()) {
                    // 如果价格未修改更新为最新
                    priceInput.setText(salePrice);
                }
                numberInput.setText(saleNumber);
            }
            depthData = buySellBean;
            // 填充盘口数据
            buyList = new ArrayList<>();
            saleList = new ArrayList<>();
            List<BuySellBean.Buy> buys = buySellBean.getTrusts().getBuy();
            List<BuySellBean.Sale> sales = buySellBean.getTrusts().getSale();

            int n = buys.size();
            for (int i = 0; i < n; i++) {
                BuySellBean.Buy buy = buys.get(i);
                if (buyList.size() >= 5) {
                    break;
                }
                buyList.add(buy);
            }

            int m = sales.size();
            for (int i = 0; i < m; i++) {
                BuySellBean.Sale sale = sales.get(i);
                if (saleList.size() >= 5) {
                    break;
                }
                saleList.add(sale);
            }

            BuySellBean.Buy entBuy;
            BuySellBean.Sale entSale;
            // Fills exactly five levels per side. Levels beyond the list show noDataText, and the
            // row click handlers skip those rows.
            for (int i = 0; i < 5; i++) {
                {// 卖盘，倒序显示

                    // Asks are written to index 4 - i. For example, saleList[0] goes to view 4 and
                    // saleList[4] goes to view 0.
                    if (i > saleList.size() - 1) {
                        sellPriceViews[4 - i].setText(noDataText);
                        sellAmountViews[4 - i].setText(noDataText);
                    } else {
                        entSale = saleList.get(i);
                        sellPriceViews[4 - i].setText(TradeUtils.trimTrailingZeros(entSale.getP()));
                        // 狗狗币数量格式化显示
                        if (coinName.equals("狗狗币")) {
                            // Only 狗狗币 quantities are formatted. That is why the row click
                            // handlers read raw quantities from the lists for this coin.
                            sellAmountViews[4 - i].setText(TradeUtils.formatLargeAmount(entSale.getN()));
                        } else {
                            sellAmountViews[4 - i].setText(entSale.getN());
                        }
                    }
                }

                {// 买盘

                    if (i > buyList.size() - 1) {
                        buyPriceViews[i].setText(noDataText);
                        buyAmountViews[i].setText(noDataText);
                    } else {
                        entBuy = buyList.get(i);
                        buyPriceViews[i].setText(TradeUtils.trimTrailingZeros(entBuy.getP()));
                        if (coinName.equals("狗狗币")) {
                            buyAmountViews[i].setText(TradeUtils.formatLargeAmount(entBuy.getN()));
                        } else {
                            buyAmountViews[i].setText(entBuy.getN());
                        }
                    }
                }

            }

            // 最新成交价
            String last = buySellBean.getLast();
            // A non-numeric last price throws here. The catch then leaves both lastPrices and the
            // frame unchanged.
            double currentPrice = Double.parseDouble(last);
            double lastPrice = lastPrices[TradeUtils.getCoinIndex(TradeUtils.getCoinCodeByName(coinName))];
            // The old value is read before the new one is stored, so the comparison uses the
            // previous update for the same coin.
            lastPrices[TradeUtils.getCoinIndex(TradeUtils.getCoinCodeByName(coinName))] = currentPrice;


            // For example, a previous price of 100 and a new price of 101 shows red with the up
            // icon, 100 shows gray, and 99 shows green with the down icon.
            if (currentPrice > lastPrice) {//+
                frameView.setBackgroundResource(R.drawable.red_white_round_frame_shap);
                frameIcon.setImageResource(R.drawable.up_red);
                frameText.setText("¥ " + buySellBean.getLast());
                frameText.setTextColor(getResources().getColor(R.color.red));
            } else if (currentPrice == lastPrice) {//~
                frameView.setBackgroundResource(R.drawable.grayx_white_round_frame_shap);

                frameIcon.setImageResource(R.drawable.ping_black);
                frameText.setText("¥ " + buySellBean.getLast());
                frameText.setTextColor(getResources().getColor(R.color.gray_x));
            } else {//-
                frameView.setBackgroundResource(R.drawable.green_white_round_frame_shap);
                frameIcon.setImageResource(R.drawable.down_green);
                frameText.setText("¥ " + buySellBean.getLast());
                frameText.setTextColor(getResources().getColor(R.color.green));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * May run before initView, so the title is guarded against a null view. The coin is stored in
     * any case.
     */
    public void setCoinType(String coinString) {
        this.coinName = coinString;
        if (numberTitle != null)
            numberTitle.setText("数量(" + TradeUtils.getCurrencyUnit(coinString) + ")：");

        // 切换币种后将编辑过的价格改回最新
        clearPriceEdited();
    }

    /**
     * Public way for the parent to clear the flag.
     */
    public void resetPriceEdited() {
        clearPriceEdited();
    }

    /**
     * The parameter is true when not logged in. Besides switching layouts, the buy button is
     * disabled in that state.
     */
    public void setLoginState(boolean notLoggedIn) {
        if (!notLoggedIn) {
            loginView.setVisibility(View.VISIBLE);
            noLoginView.setVisibility(View.GONE);
            buyButton.setEnabled(true);
        } else {
            noLoginView.setVisibility(View.VISIBLE);
            loginView.setVisibility(View.GONE);
            // 防止未登录用户买入
            buyButton.setEnabled(false);
        }
    }

    /**
     * Only calls the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only calls the superclass.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Read by updateOrderBook to decide whether the price field may be overwritten.
     */
    public synchronized boolean isPriceEdited() {
        return priceEdited;
    }

    private void clearPriceEdited() {
        priceEdited = false;
    }

    /**
     * A null map shows the logged-out layout. Otherwise it sets password and GA field visibility,
     * prefills the affordable number and fills the balance texts. An exception at any step, such
     * as a missing ga map, skips every step after it.
     */
    public void updateAccount(Map accountMap) {
        try {
            this.accountMap = accountMap;
            if (accountMap != null) {
                setLoginState(false);
                // 根据pwdtrade设置交易密码框显示
                double pwdTrade = Double.parseDouble(accountMap.get("pwdtrade") + "");

                // pwdtrade 1 always shows the password field, 2 shows it only when pwdok is 0, and
                // 4 hides it. Any other value leaves its visibility unchanged.
                switch ((int) pwdTrade) {
                    case 1: {
                        pwdTradeView.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 2: {
                        double pwdOk = Double.parseDouble(accountMap.get("pwdok") + "");

                        // pwdok为0时仍显示交易密码框
                        if (0 == pwdOk) {

                            pwdTradeView.setVisibility(View.VISIBLE);
                        } else {

                            pwdTradeView.setVisibility(View.GONE);
                        }
                        break;
                    }
                    case 4: {
                        pwdTradeView.setVisibility(View.GONE);
                        break;
                    }
                }

                Map ga = (Map) this.accountMap.get("ga");

                // ga已开启且用于交易验证时显示GA输入框
                if ("1".equals(ga.get("open")) &&
                        "1".equals(ga.get("trust"))) {
                    gaView.setVisibility(View.VISIBLE);
                } else {
                    gaView.setVisibility(View.GONE);
                }

                // 更新买入可数量
                String priceString = priceInput.getText().toString().trim();
                //市价最多买多少单位=可用人民币/输入框价格
                try {
                    // Fills the number with the balance divided by the current price, rounded down
                    // to 3 places. For example, 1000 / 3 gives 333.333, and 1000 / 4 gives
                    // 250.000, which is trimmed. An empty or zero price throws, the exception is
                    // caught, and the number is left unchanged.
                    BigDecimal rmbBalance = new BigDecimal(accountMap.get("cny_balance") + "");
                    String maxNumber = rmbBalance.divide(new BigDecimal(priceString), 3, BigDecimal.ROUND_DOWN).toString();
                    numberInput.setText(TradeUtils.trimTrailingZeros(maxNumber));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Each value goes through string concatenation first, so a missing key is passed
                // on as "null".
                availableText.setText("¥ " + TradeUtils.trimTrailingZeros(
                        accountMap.get("cny_balance") + ""));
                frozenText.setText("¥ " + TradeUtils.trimTrailingZeros(
                        accountMap.get("cny_reserved") + ""));
                loanText.setText("¥ " + TradeUtils.trimTrailingZeros(
                        accountMap.get("rmb_loan") + ""));
                availableTitle.setText("可用人民币：");//可用人民币标题
                frozenTitle.setText("冻结人民币：");//冻结人民币标题
                loanTitle.setText("借贷人民币：");//借贷人民币标题

            } else {
                // 未登录
                setLoginState(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
