/*
 * Runs a withdrawal screen: the user picks a coin from a title dropdown, sees its usable and
 * frozen balances, chooses a saved wallet, scans or types an address, enters an amount, trade
 * password and codes, and posts the request. initView wires the views and the coin dropdown,
 * initData loads the fee settings and balances, and onResume reloads the wallet list. Every amount
 * edit goes through refreshOut and then updateArrivalAmount, which update the arrival line and the
 * blockSubmit flag that commitData checks before posting. coinCode and coinName, rateMap, fee,
 * selectedLabel and selectedAddress, and needReloadWallet are shared by the handlers and the async
 * callbacks.
 */
package com.obtanix.trade.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.bean.CoinRateBean;
import com.obtanix.trade.bean.CoinTypeBean;
import com.obtanix.trade.bean.RateBean;
import com.obtanix.trade.bean.UserBalanceBean;
import com.obtanix.trade.bean.WalletBean;
import com.obtanix.trade.coin.CoinTypeManager;
import com.obtanix.trade.coin.SettingLoader;
import com.obtanix.trade.coin.UserBalanceLoader;
import com.obtanix.trade.utils.AppUiUtils;
import com.obtanix.trade.utils.CustomDialog;
import com.obtanix.trade.utils.DropdownMenu;
import com.obtanix.trade.utils.ToastUtils;
import com.obtanix.trade.utils.TradeUtils;
import com.obtanix.trade.utils.UserPrefs;
import com.obtanix.trade.utils.adapter.ListAdapterBase;
import com.obtanix.trade.utils.adapter.ViewHolder;
import com.obtanix.trade.utils.http.HttpUtils;
import com.obtanix.trade.wiget.EditTextWithDel.EditTextWithDel;
import com.obtanix.trade.wiget.MyCountdownTextView;
import com.obtanix.trade.zxing.activity.CaptureActivity;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * Implements the BaseActivity hooks initView, initListener and initData. One onClick switch
 * handles every registered view by its id.
 */
public class CoinOutActivity extends BaseActivity {

    private static int count = 32;

    private TextView nomalCoinUseable;
    private TextView nomalCoinNoUseabele;
    private LinearLayout walletRow;
    private LinearLayout addWalletButton;
    private LinearLayout walletName;
    private EditTextWithDel walletNameText;

    private EditTextWithDel nomalCoinCount;
    private TextView resiveCoinCount;


    private EditTextWithDel trdaPassWord;


    private MyCountdownTextView getMessageCode;
    private MyCountdownTextView getSoundCode;
    private EditTextWithDel phoneCode;
    private EditTextWithDel gaCode;
    private TextView commit;
    private List<WalletBean.DatasBean> wallets;
    private WalletAddressAdapter walletAddressAdapter;
    /**
     * Starts as "btc" and is replaced by the dropdown. It builds the balance keys "<coin>_balance"
     * and "<coin>_reserved", the rate lookups and both request paths.
     */
    private String coinCode = "btc";
    private String selectedLabel;
    private PopupWindow popupWindow;
    private ImageView walletArrow;
    private TextView usableLabel;
    private TextView frozenLabel;
    private TextView resivLable;
    private TextView line_shuxian;
    /**
     * Compared against "比特币" in several places. Only that coin shows the network fee row, lets the
     * chosen fee replace the fixed fee, and requires a non-zero fee before submitting.
     */
    private String coinName = "比特币";
    String receiveNum;
    private TextView phoneCodeText;
    private TextView goggleCodeText;

    private TextView usableSign;
    private TextView frozenSign;
    /**
     * Network fee as a decimal string. The fee popup sets it, and commitData always sends it as
     * the "fee" parameter.
     */
    private String fee = "0.001";
    private TextView netFeeText;
    java.util.List<CoinTypeBean> coinTypes;
    java.util.List<String> coinNames;
    private View netCoinFee;
    private View netFeeItem;
    UserBalanceLoader userBalanceLoader;
    private TextView noticeText;
    private FeeOptionAdapter feeAdapter;
    DropdownMenu centerDropdown;
    Map<String,String> coinSigns ;
    /**
     * Set true by refreshOut or updateArrivalAmount when the amount is empty, above the balance or
     * below the minimum. It is cleared only on the valid-amount path of updateArrivalAmount, and
     * only when updateBlock is true.
     */
    boolean blockSubmit=false;
    SettingLoader settingLoader;
    UserBalanceBean userInfo;
    RateBean rchargeBean;
    // false right after starting a scan, so the scanned address is not cleared on resume
    private boolean needReloadWallet = true;
    @Override
    protected void initView() {
        settingLoader = new SettingLoader(this);
        // The dropdown position indexes both coinTypes and coinNames, so the two lists must be in
        // the same order and of the same length.
        coinTypes = CoinTypeManager.INSTANCE.getCoinTypes(this);
        coinNames = CoinTypeManager.INSTANCE.getCoinNames(this);
        coinSigns = CoinTypeManager.INSTANCE.getCoinSigns(this);
        userBalanceLoader = new UserBalanceLoader(activity);
        setCenterImageAndText("转出比特币", R.drawable.arrow_down );
        setRightVisible(true);
        // The right-hand icons open the scanner and the withdrawal record screen. Both are handled
        // in onClick.
        rightSiv.setVisibility(View.VISIBLE);
        rightSiv.setImageResource(R.mipmap.saoyisao);
        rightIv.setImageResource(R.mipmap.record);
        View includeRmb = LayoutInflater.from(this).inflate(R.layout.activity_coin_out, null);
        addViewInNoScroll(includeRmb);
        netCoinFee = includeRmb.findViewById(R.id.coin_out_net);
        netFeeText = (TextView) includeRmb.findViewById(R.id.coint_out_net_fee);
        netFeeItem = includeRmb.findViewById(R.id.coint_out_net_fee_item);


        nomalCoinUseable = (TextView) includeRmb.findViewById(R.id.usable_coin);
        usableSign = (TextView) includeRmb.findViewById(R.id.usable_coin_fh);
        nomalCoinNoUseabele = (TextView) includeRmb.findViewById(R.id.un_usable_coin);
        frozenSign = (TextView) includeRmb.findViewById(R.id.un_usable_coin_fh);
        walletRow = (LinearLayout) includeRmb.findViewById(R.id.lin_pup);
        walletName = (LinearLayout) includeRmb.findViewById(R.id.wallet_name_lin);
        walletNameText = (EditTextWithDel) includeRmb.findViewById(R.id.wallet_name_tv);
        addWalletButton = (LinearLayout) includeRmb.findViewById(R.id.add_wallet);
        nomalCoinCount = (EditTextWithDel) includeRmb.findViewById(R.id.out_coin_count);
        resiveCoinCount = (TextView) includeRmb.findViewById(R.id.receive_coin_count);
        // Stays hidden until showRateMsg finds the coin's out setting open flag equal to 1.
        resiveCoinCount.setVisibility(View.GONE);
        trdaPassWord = (EditTextWithDel) includeRmb.findViewById(R.id.trade_password);
        getMessageCode = (MyCountdownTextView) includeRmb.findViewById(R.id.get_message_code);
        getSoundCode = (MyCountdownTextView) includeRmb.findViewById(R.id.get_sound_code);
        phoneCode = (EditTextWithDel) includeRmb.findViewById(R.id.phone_code);
        gaCode = (EditTextWithDel) includeRmb.findViewById(R.id.ga_code);
        commit = (TextView) includeRmb.findViewById(R.id.commit);
        walletArrow = (ImageView) includeRmb.findViewById(R.id.down_arraw);
        line_shuxian = (TextView) includeRmb.findViewById(R.id.line_shuxian);
        usableLabel = (TextView) includeRmb.findViewById(R.id.text1);
        frozenLabel = (TextView) includeRmb.findViewById(R.id.text2);
        resivLable=(TextView)includeRmb.findViewById(R.id.text3);
        noticeText = (TextView) includeRmb.findViewById(R.id.fee_notice_msg);

        // The dropdown only reports a position. All coin state is switched here, before anything
        // that reads coinName or coinCode runs.
        centerDropdown = new DropdownMenu(activity, coinNames, centerIv, new DropdownMenu.OnDropdownSelectListener() {
            @Override
            public void onItemSelected(int position) {
                centerTv.setText("转出" + coinNames.get(position));
                coinName = coinTypes.get(position).getName();

                // The network fee row exists only for this coin. Other coins rely on the
                // configured fee alone.
                if (coinName.equals("比特币")) {
                    netCoinFee.setVisibility(View.VISIBLE);
                } else {
                    netCoinFee.setVisibility(View.GONE);
                }
                coinCode = coinTypes.get(position).getCoin();
                //获取币种可用余额和冻结余额
                loadUserBalance();
                // Must run before getCoinRate so the map holds an entry for the new coin. It
                // re-parses the cached settings only when that entry is missing.
                loadRateMap(coinCode);
                //显示币种的最小数量和手续费
                showRateMsg(coinName, settingLoader.getCoinRate(coinCode, rateMap));
                // Reloads the new coin's wallets and recomputes the arrival line without toasts,
                // dialogs or changes to blockSubmit.
                refreshCloseTibi(coinName);
            }
        });

        mobileVerifyLayout = (LinearLayout) includeRmb.findViewById(R.id.moblie_vis);
        gaVerifyLayout = (LinearLayout) includeRmb.findViewById(R.id.vis_ga);


        refreshVerifyRows();
    }

    /**
     * Shows the SMS row only when the mobile flag is "1". The Google code row needs both the
     * GA-on-withdraw flag and the GA-open flag to be "1"; if either differs, the row is hidden.
     */
    private void refreshVerifyRows() {
        String mobileIsCheck = UserPrefs.getInstance().getMoflag(this);
        if (!mobileIsCheck.equals("1")) {
            mobileVerifyLayout.setVisibility(View.GONE);
        } else {
            mobileVerifyLayout.setVisibility(View.VISIBLE);
        }

        String gaIsEnable = UserPrefs.getInstance().getGaOut(this);
        if (!gaIsEnable.equals("1")) {
            gaVerifyLayout.setVisibility(View.GONE);
        } else {
            String googleIsEnable = UserPrefs.getInstance().getGaOpen(this);
            if (googleIsEnable.equals("1")) {
                gaVerifyLayout.setVisibility(View.VISIBLE);
            } else {
                gaVerifyLayout.setVisibility(View.GONE);
            }
        }


    }

    /**
     * Assigned in initView before refreshVerifyRows reads them, so that call must stay after the
     * findViewById lines.
     */
    private LinearLayout mobileVerifyLayout;
    private LinearLayout gaVerifyLayout;

    @Override
    protected void initListener() {
        center.setOnClickListener(this);
        rightSiv.setOnClickListener(this);
        rightIv.setOnClickListener(this);

        walletName.setOnClickListener(this);
        addWalletButton.setOnClickListener(this);
        getMessageCode.setOnClickListener(this);
        getSoundCode.setOnClickListener(this);
        netFeeItem.setOnClickListener(this);
        commit.setOnClickListener(this);
        nomalCoinCount.setTextChangedListener(new EditTextWithDel.CallBack() {
            @Override
            public void beforeTextChanged() {

            }

            @Override
            public void onTextChanged() {
            }

            @Override
            public void afterTextChanged() {
                // Recomputes silently on every edit. No messages appear, no value is filled in and
                // blockSubmit is left unchanged while typing.
                refreshOut(coinName, coinCode, false,false,false,false);


            }
        });
        nomalCoinCount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Fires on both gaining and losing focus. It may toast and raise a too-small
                // amount to the minimum, but it never shows a dialog or touches blockSubmit.
                refreshOut(coinName, coinCode, true,false,true,false);
            }
        });
    }

    /**
     * Re-validates the amount field and refreshes the "到账" line. showToast and showDialog report
     * a problem, fillMinimum resets a too-small amount to the minimum, and updateBlock lets the
     * check set blockSubmit, which commitData reads as "do not submit".
     */
    protected void refreshOut(String coinName, String coinCode, boolean showToast, boolean showDialog, boolean  fillMinimum, boolean updateBlock) {
        String s = nomalCoinCount.getText().toString().trim();
        // Input that is empty or starts with "." takes the empty branch below. For example, ".5"
        // is treated like an empty field and blocks submission when updateBlock is set.
        if (!s.equals("") && s.indexOf(".") != 0) {
            BigDecimal bigDecimal = new BigDecimal(s);
            // A result of 1 means strictly greater than the usable balance shown, so an amount
            // equal to the balance passes. For example, with balance 2, entering 2 passes and 2.1
            // fails.
            if (bigDecimal.compareTo(new BigDecimal(nomalCoinUseable.getText().toString())) == 1) {
                if (showToast) {
                    Toast.makeText(this, "可用资产不足", Toast.LENGTH_SHORT).show();
                }
                if (showDialog) {
                    CustomDialog.showSimple("提示", "可用资产不足", "知道了", this);
                }
                resiveCoinCount.setTextColor(getResources().getColor(R.color.gray));
                resiveCoinCount.setText("可用资产不足");
                if (updateBlock) {
                    blockSubmit = true;
                }
            } else {
                // Any exception from the rate lookup or the number parsing is swallowed. The
                // arrival text and blockSubmit then keep their previous values.
                try {
                    loadRateMap(coinCode);
                   // The out setting supplies the minimum, the fixed fee, the rate and the minimum
                   // proportional fee passed on below.
                   CoinRateBean tibi = settingLoader.getCoinRate(coinCode, rateMap);
                    //提币
                    updateArrivalAmount(bigDecimal,coinName,String.valueOf(tibi.getOut().getMin()),Double.valueOf(tibi.getOut().getFee().getFixed()),Double.valueOf(tibi.getOut().getFee().getRate()),Double.valueOf(tibi.getOut().getFee().getMin()),showToast,showDialog,fillMinimum,updateBlock);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (showDialog) {
                CustomDialog.showSimple("提示", "请输入转出数量", "知道了", this);
            }
            if (updateBlock) {
                blockSubmit = true;
            }
            // Clearing the text also leaves the arrival line empty for an empty amount.
            receiveNum = "";
            resiveCoinCount.setText("");

        }
    }

    /**
     * Used after a coin switch. The wallet list is reloaded first, and then the current amount is
     * re-checked against the new coin.
     */
    protected void refreshCloseTibi(String coinName){
        loadWallets();
        refreshOut(coinName,coinCode, false,false,false,false);

    }

    /**
     * Works out the amount shown as "到账" once the entered amount is at or above the coin's
     * minimum. The inputs come from the coin's out-rate settings: min is the minimum amount, fixed
     * a flat fee, rate a proportional fee and minFee the smallest proportional fee.
     */
    private void updateArrivalAmount(BigDecimal bigDecimal, String coinName, String min, Double fixed, Double rate, Double minFee, boolean showToast, boolean showDialog  , boolean fillMinimum,boolean updateBlock){
        // A result of -1 means strictly below the minimum, so an amount equal to the minimum is
        // accepted.
        if (bigDecimal.compareTo(new BigDecimal(min)) == -1) {
            if (showToast) {
                Toast.makeText(this, "转出数额不能小于" + min + TradeUtils.getCoinCodeByName(coinName), Toast.LENGTH_SHORT).show();
            }
            if (showDialog) {
                CustomDialog.showSimple("提示", "转出数额不能小于" + min + TradeUtils.getCoinCodeByName(coinName), "知道了", this);
            }
            if (fillMinimum) {
                // Replaces the amount with the minimum and moves the cursor to the end of the new
                // text.
                nomalCoinCount.setText(min);
                Selection.setSelection(nomalCoinCount.getText(), nomalCoinCount.getText().toString().length());
            }
            if (updateBlock) {
                blockSubmit = true;
            }

            resiveCoinCount.setTextColor(getResources().getColor(R.color.gray));
            resiveCoinCount.setText("到账--");

        } else {
            resiveCoinCount.setTextColor(getResources().getColor(R.color.black));
            // A zero fixed fee means a proportional fee. If amount * rate is above minFee, the user
            // receives amount * (1 - rate); otherwise minFee is taken instead. Example with rate
            // 0.001 and minFee 0.005: 10 gives 0.01 > 0.005, so 9.99 arrives; 2 gives 0.002, so 2 -
            // 0.005 = 1.995 arrives.
            if (fixed.doubleValue() == 0) {
                BigDecimal rateValue = new BigDecimal(String.valueOf(rate));
                BigDecimal keepRatio = new BigDecimal("1").subtract(rateValue);
                // With no minimum fee, the user always keeps amount × (1 − rate). For example, 10
                // at rate 0.002 gives 9.98.
                if (minFee.doubleValue() == 0) {
                    String s1 = bigDecimal.multiply(keepRatio).toString();
                    resiveCoinCount.setText("到账" + TradeUtils.trimTrailingZeros(s1));
                } else {
                    BigDecimal minFeeValue = new BigDecimal(String.valueOf(minFee));
                    int i = bigDecimal.multiply(rateValue).compareTo(minFeeValue);
                    Log.e("---", i + "");
                    // An exact tie with minFee falls to the else branch. There minFee equals
                    // amount × rate, so both formulas give the same result.
                    if (i == 1) {//大于
                        String s1 = bigDecimal.multiply(keepRatio).toString();
                        resiveCoinCount.setText("到账" + TradeUtils.trimTrailingZeros(s1));
                    } else {
                        String s1 = bigDecimal.subtract(new BigDecimal(String.valueOf(minFee))).toString();
                        resiveCoinCount.setText("到账" + TradeUtils.trimTrailingZeros(s1));
                    }
                }
            } else {
                // A chosen non-zero network fee overrides the configured fixed fee for this coin.
                // For example, with fee "0.0005" and amount 1, 0.9995 arrives.
                if (coinName.equals("比特币") && 0 != Double.parseDouble(fee)) {
                    fixed = Double.parseDouble(fee);
                }
                String s1 = bigDecimal.subtract(new BigDecimal(String.valueOf(fixed))).toString();
                resiveCoinCount.setText("到账" + TradeUtils.trimTrailingZeros(s1));

                String balance = nomalCoinUseable.getText().toString();
                String s = nomalCoinCount.getText().toString().trim();

                // When amount plus fee exceeds the balance, the fee comes out of the amount.
                // Otherwise the full amount arrives and the fee is covered by the rest of the
                // balance. For example, with balance 1 and fee 0.001, entering 1 gives 1.001 > 1
                // and shows 0.999; entering 0.5 gives 0.501 and shows 0.5.
                BigDecimal total = new BigDecimal(s).add(new BigDecimal(String.valueOf(fixed)));
                if (total.compareTo(new BigDecimal(balance)) == 1) {
                    String s2 = bigDecimal.subtract(new BigDecimal(String.valueOf(fixed))).toString();
                    resiveCoinCount.setText("到账" + TradeUtils.trimTrailingZeros(s2));
                } else {
                    String s2 = bigDecimal.toString();
                    resiveCoinCount.setText("到账" + TradeUtils.trimTrailingZeros(s2));
                }
            }
            // This is the only place blockSubmit becomes false, so an amount must pass both the
            // balance check and the minimum check to be submitted.
            if (updateBlock) {
                blockSubmit = false;
            }

        }

    }


    @Override
    protected void initData() {
        // Loads the fee settings and balances for the default coin. wallets is created here
        // because loadWallets, which onResume calls, clears this list.
        loadCoinRate();
        loadUserBalance();
        wallets = new ArrayList<WalletBean.DatasBean>();

    }

    /**
     * 显示币种的最小数量和手续费
     */
    private void loadCoinRate() {
        settingLoader.fetchSetting(new SettingLoader.SettingCallback() {
            @Override
            public void onResult(String jsonStr) {
                // Replaces the whole map with the freshly fetched settings. The message shown is
                // always for the default coin, which matches the initial coinCode.
                rateMap = settingLoader.parseSettings(jsonStr);
                CoinRateBean tibi= settingLoader.getCoinRate("btc",rateMap);
                showRateMsg("比特币",tibi);
            }
        });
    }

    private void loadRateMap(String coinCode) {
        // The cached settings string is parsed only when the map is missing or has no entry for
        // this coin. Otherwise the current map is kept as is.
        if(rateMap==null || !rateMap.containsKey(coinCode)){
            String rate = UserPrefs.getInstance().getRateresult(activity);
            rateMap = new HashMap<>();
            rateMap = settingLoader.parseSettings(rate);
        }
    }

    private void loadUserBalance() {
        userBalanceLoader.fetchBalances(new UserBalanceLoader.BalanceCallback() {
            @Override
            public void onBalances(Map<String, String> balances) {
                // Both sign labels use the symbol mapped to the current coin name.
                usableSign.setText(coinSigns.get(coinName));
                frozenSign.setText(coinSigns.get(coinName));
                // String.valueOf turns a missing key into the text "null". refreshOut later parses
                // this text as the usable balance.
                nomalCoinUseable.setText(String.valueOf(balances.get( coinCode+ "_balance")));
                nomalCoinNoUseabele.setText(String.valueOf(balances.get(coinCode + "_reserved")));
            }
        });
    }


    private void loadWallets() {
        // When false, the reload is skipped once, and the flag is reset to true at the end. This
        // lets a scanned address survive the onResume that follows the scan result.
        if (needReloadWallet) {
            walletNameText.setText("");
            wallets.clear();
            // Both lists are emptied before the request, so a failed or non-matching response
            // leaves no wallets to choose.
            authWallets.clear();
            Map<String, String> params = new HashMap<>();
            params.put("coin", coinCode);

            HttpUtils.post(CoinOutActivity.this, String.format("https://appapi.coinexchange.example/user_exchange/wallet/coin/%s/ajax/1", coinCode), params, new HttpUtils.SimpleCallback() {
                @Override
                public void onSuccess(String s) {
                    try {

                        LogUtil.e("CoinOutActivity="+s);
                        JSONObject jsonObject = new JSONObject(s);
                        JSONArray jsonArray = jsonObject.getJSONArray("datas");
                        // Status 1 with data fills the wallets and shows the dropdown arrow and
                        // divider. Status 1 with no data hides them. Any other status leaves the
                        // views as they were.
                        if (jsonObject.getInt("status") == 1 && jsonArray.length() != 0) {
                            Gson gson = new Gson();
                            WalletBean walletBean = gson.fromJson(s, WalletBean.class);
                            showWallets(walletBean);
                            walletArrow.setVisibility(View.VISIBLE);
                            line_shuxian.setVisibility(View.VISIBLE);
                        }
                        if (jsonObject.getInt("status") == 1 && jsonArray.length() == 0) {
                            walletArrow.setVisibility(View.GONE);
                            line_shuxian.setVisibility(View.GONE);
                        }

                        // Rebuilt on every response so the popup reflects the current wallets
                        // reference. After the clear above, this can be an empty list.
                        walletAddressAdapter = new WalletAddressAdapter(CoinOutActivity.this, wallets, R.layout.item_pop_bank_lv);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            });
        }
        needReloadWallet = true;
    }

    /**
     * wallets takes every wallet returned, while authWallets keeps only entries with is_auth ==
     * 1. The first wallet is preselected.
     */
    private void showWallets(WalletBean walletBean) {
        // Replaces the list with the response's list instead of appending, so the adapter created
        // afterwards sees exactly these wallets.
        wallets = walletBean.getDatas();
        int size = wallets.size();
        for (int i = 0; i < size; i++) {
            int is_auth = walletBean.getDatas().get(i).getIs_auth();
            if (is_auth == 1) {
                authWallets.add(walletBean.getDatas().get(i));
            }

        }
        LogUtil.e("k=" + authWallets.size());
        if(size != 0 ){
            String label;
            // The label is the name, " ****" and the last four characters of the address. For
            // example, "main" with "1A2B3C4D" gives "main ****3C4D", while addresses of up to four
            // characters are shown whole.
            if(wallets.get(0).getAddress().length() < 5){
                label = wallets.get(0).getName() +" ****" + wallets.get(0).getAddress();
            }else{
                label = wallets.get(0).getName() +" ****" + wallets.get(0).getAddress().substring(wallets.get(0).getAddress().length()-4);
            }
            walletNameText.setText(label);
            selectedLabel = label;
            // Keeps the full address so commitData can send it while the field still shows the
            // shortened label.
            selectedAddress = wallets.get(0).getAddress();
        }

    }

    private String selectedAddress;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commit:
                // 提交信息
               commitData();
                break;
            case R.id.get_message_code://获取短信验证码
                String s = walletNameText.getText().toString().trim();
                // A code can be requested only once a wallet address is present.
                if (s.equals("")) {
                    CustomDialog.showSimple("提示", "请输入钱包地址", "知道了", this);
                } else {
                    // A positive remaining time means that countdown is still running. The request
                    // is refused with the seconds left.
                    int time = getMessageCode.getTime();
                    if (time > 0) {
                        ToastUtils.show(activity, time + "秒后重试");
                        return;
                    }
                    String phoneNumber = UserPrefs.getInstance().getMobile(this);
                    if (TextUtils.isEmpty(phoneNumber)) {
                        ToastUtils.show(activity, "请先输入手机号");
                    }
                    // true selects the SMS code and false selects the voice code. The two
                    // countdown views are passed in opposite order in the two cases.
                    AppUiUtils.showSmsCodeDialog(activity, true, "cancle", phoneNumber, getSoundCode, getMessageCode);
                }
                break;
            case R.id.get_sound_code:
                String phoneNumber = UserPrefs.getInstance().getMobile(this);
                String s2 = walletNameText.getText().toString().trim();
                if (s2.equals("")) {
                    CustomDialog.showSimple("提示", "请输入钱包地址", "知道了", this);
                } else {
                    int time = getSoundCode.getTime();
                    if (time > 0) {
                        ToastUtils.show(activity, time + "秒后重试");
                        return;
                    }
                    if (TextUtils.isEmpty(phoneNumber)) {
                        ToastUtils.show(activity, "请先输入手机号");
                    }
                    AppUiUtils.showSmsCodeDialog(activity, false, "cancle", phoneNumber, getMessageCode, getSoundCode);
                }
                break;
            case R.id.wallet_name_lin:
                // The popup opens only when the last load returned wallets.
                if (wallets.size() > 0) {
                    shoPopup(walletRow, walletAddressAdapter);
                }
                break;
            case R.id.add_wallet:
                // Passes the current coin to the add-wallet screen. The list is refreshed by
                // onResume on return.
                Intent intent = new Intent(this, AddWalletCardActivity.class);
                intent.putExtra("coinName", coinName);
                intent.putExtra("coin", coinCode);
                startActivity(intent);
                break;
            case R.id.coint_out_net_fee_item:
                String[] strings = getResources().getStringArray(R.array.coint_out_net_fee);

                // The fee options come from a string array, and the adapter is created once and
                // reused for later popups.
                if (feeAdapter == null) {
                    feeAdapter = new FeeOptionAdapter(activity, Arrays.asList(strings), R.layout.item_pop_bank_lv);
                }
                shoPopup(netFeeText, feeAdapter);
                break;
            case R.id.baseactivity_right_siv://扫一扫
                // Clears the field and sets needReloadWallet to false, so the following onResume
                // does not reload wallets and wipe the scanned address.
                walletNameText.setText("");
                Intent scanIntent = new Intent(this, CaptureActivity.class);


                startActivityForResult(scanIntent, 111);
                needReloadWallet = false;
                break;
            case R.id.baseactivity_right_iv://提币记录
                Intent recordIntent = new Intent(this, CoinOutRecordActivity.class);
                recordIntent.putExtra("coin", coinCode);
                startActivity(recordIntent);
                break;
            case R.id.baseactivity_center:
                // Opens the coin picker, whose callback switches all coin state.
                centerDropdown.show();
                break;
        }
    }

    private void commitData() {
        String s = walletNameText.getText().toString().trim();
        // The wallet field is checked first, so an empty address stops the request before the
        // amount is validated.
        if (s.equals("")) {
            CustomDialog.showSimple("提示", "请输入钱包地址", "知道了", this);

        } else {
            if (!s.equals("")) {
                // All three flags are set: show a dialog, raise a too-small amount to the minimum,
                // and set the blockSubmit field. A true result means the amount was empty, above
                // balance or below the minimum.
                refreshOut(coinName, coinCode, false,true,true,true);
                if (blockSubmit) {
                    return;
                }
            }
            // For this coin a zero network fee means none has been chosen, so the request is not
            // sent.
            if ("比特币".equals(coinName) && 0 == Double.parseDouble(fee)) {
                ToastUtils.show(activity, "请选择网络转账费");
                return;
            }
            String s1 = walletNameText.getText().toString().trim();
            Map<String, String> map = new HashMap<>();
            map.put("coin", coinCode);
            map.put("fee", fee);

            // If the field still holds the label of the chosen wallet, the full stored address is
            // sent. Otherwise the typed or scanned text is sent as the address.
            if (s1.equals(selectedLabel)) {
                map.put("wallet", selectedAddress);
            } else {
                map.put("wallet", s1);
            }
            // The amount, trade password, SMS code and Google code are sent as typed, trimmed.
            // Empty codes are still sent when their rows are hidden.
            map.put("num", nomalCoinCount.getText().toString().trim());
            map.put("pwdtrade", trdaPassWord.getText().toString().trim());
            map.put("code", phoneCode.getText().toString().trim());
            map.put("hotp", gaCode.getText().toString().trim());


            HttpUtils.post(this, String.format("https://appapi.coinexchange.example/ajax/coinout/coin/%s/ajax/1", coinCode), map, new HttpUtils.SimpleCallback() {
                @Override
                public void onSuccess(String s) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // Status 1 shows success and clears the amount and password once the
                        // dialog is dismissed. Status 0 shows the server's msg, and any other
                        // status shows nothing.
                        if (jsonObject.getInt("status") == 1) {
                            CustomDialog.showWithDismiss("提示", "转出成功", "知道了", CoinOutActivity.this, new CustomDialog.DismissCallback() {
                                @Override
                                public void onDismissed() {
                                    nomalCoinCount.setText("");
                                    trdaPassWord.setText("");
                                }
                            });
                        }
                        if (jsonObject.getInt("status") == 0) {
                            CustomDialog.showSimple("提示", jsonObject.getString("msg"), "知道了", CoinOutActivity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            });
        }
    }

    /**
     * Starts empty and is replaced by loadCoinRate or loadRateMap.
     */
    private Map<String,String> rateMap=new HashMap<>();
    /**
     * Refilled in showWallets with only the wallets whose is_auth is 1, and emptied on each
     * reload.
     */
    private List<WalletBean.DatasBean>  authWallets=new ArrayList<>();


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Reacts to the result code alone: OK puts the "scan_result" extra into the address field,
        // and a cancel clears the field.
        if (resultCode == Activity.RESULT_OK) {
            String address = data.getStringExtra("scan_result");
            walletNameText.setText(address);

        } else if (resultCode == Activity.RESULT_CANCELED) {
            walletNameText.setText("");

        }
    }

    /**
     * Lists the network fee options, each shown with a "BTC" suffix.
     */
    class FeeOptionAdapter extends ListAdapterBase<String> {

        public FeeOptionAdapter(Context context, List<String> data, int layoutResId) {
            super(context, data, layoutResId);
        }


        @Override
        public void convert(ViewHolder holder, final String s, int pos) {
            holder.setText(R.id.pop_bank_tv, s + "BTC");
            holder.setOnClickListener(R.id.pop_bank_tv, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses the popup held in popupWindow, then stores the fee, shows it and
                    // recomputes the arrival amount silently.
                    popupWindow.dismiss();
                    fee = s;
                    netFeeText.setText(s);
                    refreshOut(coinName, coinCode,  false,false,false,false);
                }
            });
        }
    }

    /**
     * Each call creates a new full-screen popup and stores it in popupWindow, which the adapters'
     * row clicks dismiss. Setting a background together with outside-touchable lets taps outside
     * close the popup.
     */
    private void shoPopup(View view, BaseAdapter adapter) {
        View inflate = LayoutInflater.from(this).inflate(R.layout.popupwindow_rmbout_bank, null);
        popupWindow = new PopupWindow();
        popupWindow.setFocusable(true);
        popupWindow.setContentView(inflate);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.update();
        AppUiUtils.showPopupCompat(popupWindow, view);//弹出pup
        ListView listView = (ListView) inflate.findViewById(R.id.ppw_bank_lv);
        // The adapter is attached after the popup is shown, and the list is filled from whichever
        // adapter was passed in.
        listView.setAdapter(adapter);
    }

    /**
     * Popup rows show each wallet's name and full address.
     */
    class WalletAddressAdapter extends ListAdapterBase<WalletBean.DatasBean> {

        public WalletAddressAdapter(Context context, List<WalletBean.DatasBean> data, int layoutResId) {
            super(context, data, layoutResId);
        }


        @Override
        public void convert(ViewHolder holder, final WalletBean.DatasBean wallet, int pos) {
            final String address = wallet.getAddress();
           final String name = wallet.getName();

            holder.setText(R.id.pop_bank_tv, name + " " +address );
            holder.setOnClickListener(R.id.pop_bank_tv, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // selectedAddress keeps the full address and selectedLabel the displayed label.
                    // commitData compares the field against that label to decide which one to
                    // send.
                    selectedAddress = address;
                    selectedLabel = name + " ****" +address;
                    walletNameText.setText(selectedLabel);
                    // The same length-5 threshold as in showWallets, so a chosen label matches one
                    // built after loading.
                    if(address.length()>=5){
                        selectedLabel = name + " ****" +address.substring(address.length()-4);
                        walletNameText.setText(selectedLabel);
                    }
                    popupWindow.dismiss();
                }
            });

        }
    }

    private void showRateMsg(String coinName,CoinRateBean rateBean){
        // open decides whether the arrival line is shown, and msg becomes the text of the third
        // label.
        int open =rateBean.getOut().getOpen();
        String msg =rateBean.getOut().getMsg();

        if (open == 1) {
            resiveCoinCount.setVisibility(View.VISIBLE);
        } else {
            resiveCoinCount.setVisibility(View.GONE);
        }

        // Only this coin shows the notice text and the currently chosen network fee.
        if(coinName.equals("比特币")){
            String noticeMsg= rateBean.getOut().getNotice_msg();
            noticeText.setText(noticeMsg);
            netFeeText.setText(fee);
        }
        resivLable.setText(msg);
    }
    @Override
    protected void onResume() {
        // Reloads wallets on every resume, including the first one and returns from other screens,
        // unless a scan has just set needReloadWallet to false.
        loadWallets();
        super.onResume();
    }

}
