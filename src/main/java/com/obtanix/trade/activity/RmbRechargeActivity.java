/*
 * Lets the user top up an RMB balance either by bank transfer or through an Alipay account, with a
 * tab strip switching between the two input panels. Both panels share one random two-digit cents
 * value. It is regenerated on every resume and tab switch and appended to the typed whole amount
 * when the request is posted, and the user is told to pay that exact sum including the cents. The
 * Alipay panel's selected account comes from a server list reconciled with a locally cached
 * account number, which the popup picker and the add-account screen's result both update. A
 * successful bank request opens RmbRechargeNextActivity, and a successful Alipay request opens
 * AlipayRechargeNextActivity, each with the amount and the returned message.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.bean.AlipayListBean;
import com.obtanix.trade.bean.AlipayRechargeNextBean;
import com.obtanix.trade.utils.AppUiUtils;
import com.obtanix.trade.utils.CacheUtil;
import com.obtanix.trade.utils.CustomDialog;
import com.obtanix.trade.utils.DialogUtil;
import com.obtanix.trade.utils.TabSelector;
import com.obtanix.trade.utils.ToastUtils;
import com.obtanix.trade.utils.TradeUtils;
import com.obtanix.trade.utils.UserPrefs;
import com.obtanix.trade.utils.adapter.ListAdapterBase;
import com.obtanix.trade.utils.adapter.ViewHolder;
import com.obtanix.trade.utils.http.HttpUtils;
import com.obtanix.trade.wiget.EditTextWithDel.EditTextWithDel;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class RmbRechargeActivity extends BaseActivity {

    private EditTextWithDel phoneNumberInput;
    private EditText moneyInput;
    private TextView nextStepText;
    private TextView cardNameText;
    private TextView centsText, centsNoteText;
    /**
     * Written only by refreshRandomCents, and read by both panels' labels, both request bodies and
     * the bank success handler, so all of them show and send the same cents.
     */
    int randomCents;
    /**
     * Kept in a field so that a row click inside BankAccountAdapter can dismiss the popup that
     * showBankPopup opened.
     */
    private PopupWindow bankPopupWindow;
    private TextView alipayAccountText;
    private EditText alipayAmountInput;
    private EditText alipayPhoneInput;
    private Button alipayNextButton;
    /**
     * Holds the Alipay account list from loadAlipayAccounts; its item count decides whether
     * tapping the account row opens the picker or the add-account screen.
     */
    private BankAccountAdapter bankAdapter;
    private LinearLayout tabContainer;
    private View alipayAccountItem;
    private View addAccountView;
    private View bankItem;
    private View alipayItem;
    private TextView alipayCentsText;
    private TextView alipayCentsNoteText;
    /**
     * Cache key for the selected Alipay account number. loadAlipayAccounts, the picker row click
     * and onActivityResult write it, and every load reads it back.
     */
    private static final String ALIPAY_ACCOUNT_KEY = "alipayAccount";
    private static int sequenceLimit = 21;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Shows a dialog only when the stored name-auth flag equals "0"; the dialog's confirm button
     * opens RenZhengActivity.
     */
    private void checkRealName() {
        if (UserPrefs.getInstance().getNameauth(this).equals("0")) {
            DialogUtil.showDialog(this, "提示", "请完成实名认证", "去认证", new DialogUtil.ButtonCallback() {
                @Override
                public void onConfirm() {
                    startActivity(new Intent(RmbRechargeActivity.this, RenZhengActivity.class));
                }
            }, false);
        }
    }

    @Override
    protected void initView() {
        setCenterText("人民币充值");
        setRightVisible(true);
        setRightImage(com.obtanix.trade.R.mipmap.record, new ActionListener() {
            @Override
            public void onAction() {
                startActivity(new Intent(RmbRechargeActivity.this, RmbRechargeRecordActivity.class));
            }
        });
        View contentView = LayoutInflater.from(this).inflate(com.obtanix.trade.R.layout.activity_rmb_recharge, null);
        addViewInNoScroll(contentView);
        cardNameText = (TextView) contentView.findViewById(com.obtanix.trade.R.id.card_name);
        moneyInput = (EditText) contentView.findViewById(com.obtanix.trade.R.id.money_count);
        phoneNumberInput = (EditTextWithDel) contentView.findViewById(com.obtanix.trade.R.id.phone_number);
        centsText = (TextView) contentView.findViewById(com.obtanix.trade.R.id.xiaoshu_1);
        centsNoteText = (TextView) contentView.findViewById(com.obtanix.trade.R.id.xiaoshu_2);
        nextStepText = (TextView) contentView.findViewById(com.obtanix.trade.R.id.next_step);
        tabContainer = (LinearLayout) contentView.findViewById(com.obtanix.trade.R.id.item_tab_container);
        bankItem = contentView.findViewById(com.obtanix.trade.R.id.rmb_recharge_bank);
        alipayItem = contentView.findViewById(com.obtanix.trade.R.id.rmb_recharge_alipay_item);
        alipayAccountItem = contentView.findViewById(com.obtanix.trade.R.id.rmb_recharge_alipay_account_item);
        addAccountView = contentView.findViewById(com.obtanix.trade.R.id.rmb_recharge_alipay_add_account);
        alipayAccountText = (TextView) contentView.findViewById(com.obtanix.trade.R.id.rmb_recharge_alipay_account);
        alipayAmountInput = (EditText) contentView.findViewById(com.obtanix.trade.R.id.rmb_recharge_alipay_amout);
        alipayCentsText = (TextView) contentView.findViewById(com.obtanix.trade.R.id.rmb_recharge_alipay_xiaosu_1);
        alipayCentsNoteText = (TextView) contentView.findViewById(com.obtanix.trade.R.id.rmb_recharge_alipay_xiaosu_2);
        alipayPhoneInput = (EditText) contentView.findViewById(com.obtanix.trade.R.id.rmb_recharge_alipay_phone);
        alipayNextButton = (Button) contentView.findViewById(com.obtanix.trade.R.id.rmb_recharge_alipay_next);
        // Prefills the card holder name and puts the same stored mobile number into both the bank
        // and the Alipay phone fields.
        fillUserInfo();
    }

    /**
     * Tab position 0 shows the bank panel and 1 shows the Alipay panel; any other value leaves
     * visibility unchanged. The cents are re-rolled first, so every switch shows a fresh value on
     * both panels.
     */
    private void showRechargeType(int type) {
        refreshRandomCents();
        switch (type) {
            case 0:
                bankItem.setVisibility(View.VISIBLE);
                alipayItem.setVisibility(View.GONE);

                break;
            case 1:
                bankItem.setVisibility(View.GONE);
                alipayItem.setVisibility(View.VISIBLE);

                break;
        }
    }

    private void fillUserInfo() {
        cardNameText.setText(UserPrefs.getInstance().getName(this));
        phoneNumberInput.setText(UserPrefs.getInstance().getMobile(this));
        alipayPhoneInput.setText(UserPrefs.getInstance().getMobile(this));
    }

    @Override
    protected void initListener() {
        nextStepText.setOnClickListener(this);
        // Both branches call enforceMinAmount, so the 100 floor is applied when the field gains
        // focus and again when it loses focus.
        moneyInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    enforceMinAmount();
                } else {
                    enforceMinAmount();

                }
            }
        });
        alipayAccountItem.setOnClickListener(this);
        addAccountView.setOnClickListener(this);
        alipayNextButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The adapter starts with no data; loadAlipayAccounts fills it later.
        bankAdapter = new BankAccountAdapter(activity, null, R.layout.item_pop_bank_lv);
        TabSelector tabSelector = new TabSelector();
        List<String> tabInfo = new ArrayList<String>();
        tabInfo.add("人民币转账");
        tabInfo.add("支付宝充值");
        // The order of tabInfo must match the cases in showRechargeType: index 0 is the bank
        // transfer and index 1 is the Alipay recharge.
        tabSelector.setup(activity, tabContainer, tabInfo, new TabSelector.OnTabSelectListener() {
            @Override
            public void onTabSelected(int position) {
                showRechargeType(position);
            }
        });
    }

    /**
     * Defaults the selection to the first account in the list. If the cached account number
     * matches an entry, that number and its id are kept; otherwise the cache is overwritten with
     * the first entry. Example: cache "B" with list [A, B] shows B with B's id, while cache "C"
     * shows A and rewrites the cache to A. An empty or missing list clears the adapter and leaves
     * the account and id as empty strings.
     */
    private void loadAlipayAccounts() {
        HttpUtils.get(activity, "https://appapi.exchange.example/ajax/alipaylist", new HttpUtils.SimpleCallback() {
            @Override
            public void onSuccess(String result) {
                AlipayListBean bean = new Gson().fromJson(result, AlipayListBean.class);
                String account = "";
                String id = "";
                if (bean != null && bean.getDatas() != null && bean.getDatas().getDatas() != null && bean.getDatas().getDatas().size() != 0) {
                    bankAdapter.setItems(bean.getDatas().getDatas());
                    String preAccount = CacheUtil.getString(ALIPAY_ACCOUNT_KEY, activity);
                    account = bean.getDatas().getDatas().get(0).getAcnumber();
                    id = bean.getDatas().getDatas().get(0).getId();
                    String matchedAccount = "";
                    if (!TextUtils.isEmpty(preAccount)) {
                        for (AlipayListBean.AlipayBean item : bean.getDatas().getDatas()) {
                            if (preAccount.equals(item.getAcnumber())) {
                                matchedAccount = item.getAcnumber();
                                id = item.getId();
                                break;
                            }
                        }
                    }
                    // The else branch runs only when a cached number exists and matched an entry,
                    // so the cache stays as it is.
                    if (TextUtils.isEmpty(preAccount) || TextUtils.isEmpty(matchedAccount)) {
                        CacheUtil.putString(ALIPAY_ACCOUNT_KEY, account, activity);
                    } else {
                        account = preAccount;
                    }
                } else {
                    bankAdapter.setItems(new ArrayList<AlipayListBean.AlipayBean>());
                }
                alipayAccountText.setText(TradeUtils.maskAccount(account));
                // The tag carries the account id, which submitAlipayRecharge later sends as
                // "aliid".
                alipayAccountText.setTag(id);
            }
        });
    }

    /**
     * Math.random() is in [0, 1), so the int cast yields 0 to 89 and adding 10 gives two digits.
     * Example: 0.5 gives 45 + 10 = 55, and the labels show ".55".
     */
    private void refreshRandomCents() {
        randomCents = (int) (Math.random() * 90) + 10;
        centsText.setText("." + randomCents);
        centsNoteText.setText("请按照上述金额转帐汇款，包括小数后两位." + randomCents);
        alipayCentsText.setText("." + randomCents);
        alipayCentsNoteText.setText("请按上述金额充值，包括小数点后两位." + randomCents);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.obtanix.trade.R.id.next_step:
                submitBankRecharge();
                break;
            case com.obtanix.trade.R.id.rmb_recharge_alipay_account_item:
                // Opens the picker when accounts are loaded and goes straight to adding an account
                // when the list is empty.
                if (bankAdapter.getItems().size() != 0) {
                    showBankPopup(alipayAccountItem);
                } else {
                    openAddAccount();
                }
                break;
            case com.obtanix.trade.R.id.rmb_recharge_alipay_add_account:
                openAddAccount();
                break;
            case com.obtanix.trade.R.id.rmb_recharge_alipay_next:
                submitAlipayRecharge();
                break;

        }
    }

    /**
     * Checks in order: empty amount, then amount below 100, then empty account label, then empty
     * phone, and shows a toast at the first failure. An unparsable amount leaves value at 0, so
     * "abc" gets the minimum-amount toast.
     */
    private void submitAlipayRecharge() {
        String amount = alipayAmountInput.getText().toString().trim();
        String account = alipayAccountText.getText().toString().trim();
        String aliid = (String) alipayAccountText.getTag();
        String phoneNumber = alipayPhoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(amount)) {
            ToastUtils.show(activity, "请输入充值金额");
        } else {
            double value = 0;
            try {
                value = Double.parseDouble(amount);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (value < 100) {
                ToastUtils.show(activity, "最低充值金额为100元");

            } else if (TextUtils.isEmpty(account)) {
                ToastUtils.show(activity, "请选择支付宝账号");
            } else if (TextUtils.isEmpty(phoneNumber)) {
                ToastUtils.show(activity, "请输入手机号码");
            } else {
                Map<String, String> params = new HashMap<String, String>();
                // The cents are appended as text, so "150" with randomCents 55 is posted as
                // "150.55".
                params.put("money", amount + "." + randomCents);
                params.put("bank", "支付宝");
                params.put("aliid", aliid);
                params.put("mo", phoneNumber);
                LogUtil.e("params=" + params);
                HttpUtils.post(activity, "https://appapi.exchange.example/user_exchange/rmbin/", params, new HttpUtils.SimpleCallback() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtil.e("result=" + result);
                        // The money and msg fields from the response's data object are forwarded
                        // unchanged to the next screen.
                        AlipayRechargeNextBean bean = new Gson().fromJson(result, AlipayRechargeNextBean.class);
                        Intent intent = new Intent(activity,AlipayRechargeNextActivity.class);
                        intent.putExtra("money",bean.getData().getMoney());
                        intent.putExtra("msg",bean.getData().getMsg());
                        startActivity(intent);
                    }
                });
            }

        }
    }

    private void openAddAccount() {
        Intent intent = new Intent(activity, AlipayAddAccountActivity.class);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(data!=null){
            String acc = data.getStringExtra("account");
            if(!TextUtils.isEmpty(acc)){
                CacheUtil.putString(ALIPAY_ACCOUNT_KEY,acc,activity);
            }
        }
    }

    private void showBankPopup(View anchorView) {
        LogUtil.e("show");
        View bankPopupLayout = LayoutInflater.from(activity).inflate(R.layout.popupwindow_rmbout_bank, null);
        // Builds a new full-screen popup on each call. The background drawable together with
        // outside-touchable lets a tap outside the list dismiss it.
        bankPopupWindow = new PopupWindow();
        bankPopupWindow.setFocusable(true);
        bankPopupWindow.setContentView(bankPopupLayout);
        bankPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        bankPopupWindow.setOutsideTouchable(true);
        bankPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        bankPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        bankPopupWindow.update();
        ListView lv_bank = (ListView) bankPopupLayout.findViewById(R.id.ppw_bank_lv);
        lv_bank.setAdapter(bankAdapter);

        bankAdapter.notifyDataSetChanged();
        AppUiUtils.showPopupCompat(bankPopupWindow, anchorView);

    }

    /**
     * compareTo returns -1 only when the amount is below 100. Example: "50" is replaced by "100",
     * the cursor moves to the end and a toast is shown. An empty field is left untouched.
     */
    private void enforceMinAmount() {
        String money = moneyInput.getText().toString().trim();
        if (!money.equals("")) {
            BigDecimal moneyBig = new BigDecimal(money);
            if (moneyBig.compareTo(new BigDecimal("100")) == -1) {
                moneyInput.setText("100");
                Selection.setSelection(moneyInput.getText(), moneyInput.getText().toString().length());
                Toast.makeText(this, "最小提现额为100元", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles the bank-transfer flow. A below-minimum amount is reset to 100 with a dialog, but
     * nothing is posted, so the user has to tap again.
     */
    public void submitBankRecharge() {
        String phoneNumber = phoneNumberInput.getText().toString().trim();
        String money = moneyInput.getText().toString().trim();

        if (money.equals("")) {
            CustomDialog.showSimple("提示", "请输入金额", "确认", this);
        } else if (new BigDecimal(money).compareTo(new BigDecimal("100")) == -1) {
            moneyInput.setText("100");
            Selection.setSelection(moneyInput.getText(), moneyInput.getText().toString().length());
            CustomDialog.showSimple("提示", "最小提现额为100元", "确认", this);
        } else if (phoneNumber.equals("")) {
            CustomDialog.showSimple("提示", "请输入手机号", "确认", this);
        } else {
                Map<String, String> params = new HashMap<String, String>();
            params.put("mo", phoneNumber);
            params.put("money", money + "." + randomCents);
            HttpUtils.post(this, "https://appapi.exchange.example/user_exchange/rmbin/ajax/1", params, true, true, new HttpUtils.SimpleCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // On status 1 the next screen gets the amount re-read from the field plus
                        // the same cents, plus the server's msg. Any other status shows the
                        // server's msg in a dialog.
                        if (json.getInt("status") == 1) {
                            String msg = json.getString("msg");
                            Intent intent = new Intent(RmbRechargeActivity.this, RmbRechargeNextActivity.class);
                            intent.putExtra("money", moneyInput.getText().toString() + "." + randomCents);
                            intent.putExtra("msg", msg);
                            startActivity(intent);
                        } else {
                            CustomDialog.showSimple("提示", json.getString("msg"), "知道了", RmbRechargeActivity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
            });

        }
    }

    @Override
    protected void onResume() {
        // 字段：randomCents[10,99]
        refreshRandomCents();
        // Reloading on every resume means an account added or chosen on another screen shows up
        // when the user returns.
        loadAlipayAccounts();
        super.onResume();
    }

    /**
     * Accepts 11 digits starting with 13x, 15x other than 154, or 180/185 to 189. Example:
     * "13812345678" matches, and "14012345678" does not.
     */
    public static boolean isValidPhone(String phone) {
        String check = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(phone);
        return matcher.matches();
    }

    /**
     * Each row shows a masked account number. Tapping a row closes the popup and sets the same
     * cache, label and tag state that loadAlipayAccounts sets.
     */
    class BankAccountAdapter extends ListAdapterBase<AlipayListBean.AlipayBean> {

        public BankAccountAdapter(Context context, List<AlipayListBean.AlipayBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, final AlipayListBean.AlipayBean bean, int position) {
            holder.setText(R.id.pop_bank_tv, TradeUtils.maskAccount(bean.getAcnumber()));
            holder.setOnClickListener(R.id.pop_bank_tv, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bankPopupWindow.dismiss();
                    CacheUtil.putString(ALIPAY_ACCOUNT_KEY, bean.getAcnumber(), activity);
                    alipayAccountText.setText(TradeUtils.maskAccount(bean.getAcnumber()));
                    alipayAccountText.setTag(bean.getId());
                }
            });
        }
    }
}
