/*
 * Shows the user's asset summary and a per-currency balance list with loan, recharge and deposit
 * actions. initView builds the header and fills the list with placeholder rows from the locally
 * known coin types. initData then asks UserBalanceLoader for the user totals and the balance map.
 * Each callback rewrites the header text or rebuilds balanceItems, then notifies the adapter. The
 * CNY row is first in both list builds, and the adapter relies on that by treating position 0 as
 * CNY. initView must run before initData, because the callbacks use the adapter and coinTypes that
 * initView sets.
 */
package com.obtanix.trade.activity;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.bean.CoinTypeBean;
import com.obtanix.trade.bean.UserBalanceBean;
import com.obtanix.trade.coin.CoinTypeManager;
import com.obtanix.trade.coin.UserBalanceLoader;
import com.obtanix.trade.utils.AllCoinConfig;
import com.obtanix.trade.utils.CustomDialog;
import com.obtanix.trade.utils.DensityUtils;
import com.obtanix.trade.utils.TradeUtils;
import com.obtanix.trade.utils.UserPrefs;
import com.obtanix.trade.utils.adapter.ListAdapterBase;
import com.obtanix.trade.utils.adapter.ViewHolder;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PropertyActivity extends BaseActivity {
    /**
     * Backing list for the adapter. initBalanceList and onBalances rebuild it in place with clear
     * and add, and never reassign it, and both put the CNY row at index 0.
     */
    private List<BalanceItem> balanceItems = new ArrayList<>();
    DecimalFormat decimalFormat = new DecimalFormat("##########0.00");
    private TextView totalPropertyText;
    private TextView netPropertyText;
    private TextView debitPropertyText;
    String[] chineseNames = new String[]{"人民币", "比特币", "莱特币", "狗狗币", "元宝币"};
    String[] englishCodes = new String[]{"cny", "btc", "ltc", "doge", "ybc"};
    private ListView listView;
    private LinearLayout headerLayout;
    private PropertyAdapter adapter;
    View rootView;
    UserBalanceLoader assetLoader;
    List<CoinTypeBean> coinTypes;
    /**
     * Scratch fields that the adapter writes for each row it binds and then formats for display,
     * so after a pass they hold only the last bound row's values.
     */
    String availableText;
    String loanText;
    String frozenText;
    String totalText;

    @Override
    protected void initView() {
        setCenterText("资产明细");
        // The root view is inflated only once, so a repeated initView reuses it instead of
        // building a second copy.
        if (rootView == null) {
            rootView = LayoutInflater.from(this).inflate(R.layout.activity_listview, null);
        }
        addViewInNoScroll(rootView);

        listView = (ListView) rootView.findViewById(R.id.listview);

        View headerView = LayoutInflater.from(this).inflate(R.layout.header_property, null);
        headerLayout = (LinearLayout) headerView.findViewById(R.id.zichan);
        headerLayout.setBackgroundResource(R.mipmap.zichan_me);
        //总资产、净资产、借贷资产
        totalPropertyText = (TextView) headerView.findViewById(R.id.total_property_tv);
        netPropertyText = (TextView) headerView.findViewById(R.id.property_tv);
        debitPropertyText = (TextView) headerView.findViewById(R.id.debit_property_tv);

        // The header is added here, before initBalanceList calls setAdapter, because older
        // ListView versions reject addHeaderView once an adapter is set. The header is not counted
        // in the adapter's positions.
        listView.addHeaderView(headerView);

        // An empty bean gives placeholder totals until the loader answers.
        showSummary(new UserBalanceBean());

        // coinTypes must be loaded before initBalanceList, which reads its size and entries to
        // build the placeholder rows.
        coinTypes = CoinTypeManager.INSTANCE.getCoinTypes(activity);
        initBalanceList();
        // The debit line appears only when the loan feature is on. The same flag also gates each
        // row's loan button in the adapter.
        if (AllCoinConfig.isLoanEnabled()) {
            debitPropertyText.setVisibility(View.VISIBLE);
        } else {
            debitPropertyText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        assetLoader = new UserBalanceLoader(activity);
        assetLoader.fetchUserAndBalances(new UserBalanceLoader.UserCallback() {
            @Override
            public void onUser(UserBalanceBean userBean) {
                // showSummary resets the net and debit lines to placeholders, so it must run
                // before the two setText calls that fill them in.
                showSummary(userBean);
                netPropertyText.setText("净资产：¥" + TradeUtils.truncateToTwoDecimalsOrInteger(String.valueOf(userBean.getNa())));
                debitPropertyText.setText("借贷资产：¥" + TradeUtils.truncateToTwoDecimalsOrInteger(String.valueOf(userBean.getTotal_loan())));
                adapter.notifyDataSetChanged();
            }
        }, new UserBalanceLoader.BalanceCallback() {
            @Override
            public void onBalances(Map<String, String> map) {
                // The list is rebuilt from scratch on every balance answer, so repeated answers
                // never duplicate rows.
                balanceItems.clear();

                BalanceItem cnyItem = new BalanceItem();
                cnyItem.setName("人民币");
                cnyItem.setCoinCode("CNY");
                cnyItem.setBalance(map.get("cny_balance"));
                cnyItem.setReserved(map.get("cny_reserved"));
                // CNY's loan amount comes from the rmb_loan key, while coin rows take theirs from
                // keys built from the coin code.
                cnyItem.setLoan(map.get("rmb_loan"));
                cnyItem.setIsLoan(1);
                balanceItems.add(cnyItem);

                if (coinTypes.size() != 0) {
                    for (int i = 0; i < coinTypes.size(); i++) {
                        // The code is used as given to key the balance map and is upper-cased only
                        // for display. For code btc, the keys are btc_balance, btc_reserved and
                        // btc_loan, and the row shows BTC.
                        String code = coinTypes.get(i).getCoin();
                        BalanceItem coinItem = new BalanceItem();
                        coinItem.setName(coinTypes.get(i).getName());
                        coinItem.setCoinCode(code.toUpperCase());
                        // A missing key leaves the field null, and the adapter then shows the
                        // row's amounts blank.
                        coinItem.setBalance(map.get(code + "_balance"));
                        coinItem.setReserved(map.get(code + "_reserved"));
                        coinItem.setLoan(map.get(code + "_loan"));
                        //1：能借贷
                        coinItem.setIsLoan(coinTypes.get(i).getLoan().getIsloan());
                        coinItem.setLogoUrl(coinTypes.get(i).getSmall_logo_url());
                        balanceItems.add(coinItem);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds rows with names, codes, loan flags and logos but no amounts, so every currency is
     * listed with blank figures before balances arrive. It also creates the adapter that
     * initData's callbacks notify.
     */
    private void initBalanceList() {
        balanceItems.clear();
        BalanceItem cnyItem = new BalanceItem();
        cnyItem.setName("人民币");
        cnyItem.setCoinCode("CNY");
        cnyItem.setIsLoan(1);
        balanceItems.add(cnyItem);
        if (coinTypes.size() != 0) {
            for (int i = 0; i < coinTypes.size(); i++) {
                String code = coinTypes.get(i).getCoin();
                BalanceItem coinItem = new BalanceItem();
                coinItem.setName(coinTypes.get(i).getName());
                coinItem.setCoinCode(code.toUpperCase());
                //1：能借贷
                coinItem.setIsLoan(coinTypes.get(i).getLoan().getIsloan());
                coinItem.setLogoUrl(coinTypes.get(i).getSmall_logo_url());
                balanceItems.add(coinItem);
            }
        }
        adapter = new PropertyAdapter(PropertyActivity.this, balanceItems, R.layout.item_zichan);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

    }

    private void showSummary(UserBalanceBean userBean) {
        // The currency sign is added before truncation, so the text passed to TradeUtils already
        // starts with ¥.
        String totalAssetText = TradeUtils.truncateToTwoDecimalsOrInteger(String.valueOf("¥" + userBean.getTotal()));
        SpannableString ss = new SpannableString(totalAssetText);
        //绝对大小（像素）
        if (totalAssetText.contains(".")) {
            String intergerString = totalAssetText.substring(0, totalAssetText.lastIndexOf(".")); // 获取到 整数部分
            ss.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(activity, 21)), 0 , intergerString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            ss.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(activity, 21)), 0, totalAssetText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        totalPropertyText.setText(ss);
        // These placeholders stay until onUser overwrites them.
        netPropertyText.setText("净资产：¥--:--");
        debitPropertyText.setText("借贷资产：¥--:--");
    }

    /**
     * One list row. Amounts are kept as strings straight from the balance map and stay null in
     * placeholder rows.
     */
    class BalanceItem {
        private String name;
        private String balance;
        private String reserved;
        private String loan;//借贷
        private String coinCode;
        private String subtitle;
        private int isLoan;//是否能借贷
        private String logoUrl;

        public String getLogoUrl() {
            return logoUrl;
        }

        public void setLogoUrl(String logoUrl) {
            this.logoUrl = logoUrl;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public int getIsLoan() {
            return isLoan;
        }

        public void setIsLoan(int isLoan) {
            this.isLoan = isLoan;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getBalance() {
            return balance;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }

        public String getReserved() {
            return reserved;
        }

        public void setReserved(String reserved) {
            this.reserved = reserved;
        }

        public String getLoan() {
            return loan;
        }

        public void setLoan(String loan) {
            this.loan = loan;
        }

        public String getCoinCode() {
            return coinCode;
        }

        public void setCoinCode(String coinCode) {
            this.coinCode = coinCode;
        }
    }

    /**
     * Binds rows by reading balanceItems at the given position. The header view is excluded from
     * these positions, so position 0 is the CNY row.
     */
    class PropertyAdapter extends ListAdapterBase<BalanceItem> {

        public PropertyAdapter(Context context, List<BalanceItem> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, final BalanceItem item, final int position) {
            holder.setText(R.id.china_name, balanceItems.get(position).getName());
            holder.setText(R.id.english_name, balanceItems.get(position).getCoinCode());
            ImageView imageView = (ImageView) holder.getConvertView().findViewById(R.id.coin_image);
            // The loan button shows only when the loan feature is on and the row's isLoan is 1.
            // The CNY row always has isLoan set to 1.
            if (AllCoinConfig.isLoanEnabled()) {
                if (item.getIsLoan() == 1) {
                    holder.setVisible(R.id.jiedai, true);
                } else {
                    holder.setVisible(R.id.jiedai, false);
                }
            } else {
                holder.setVisible(R.id.jiedai, false);
            }

            // Row 0 is CNY with a bundled icon. Coin rows load their logo from logoUrl. Both are
            // set on every row, placeholders included, so a recycled row never keeps another's.
            if (position == 0) {
                imageView.setImageResource(R.mipmap.rmb_ic);
            } else {
                applicationLike.bindImageUrl(imageView, balanceItems.get(position).logoUrl);
            }

            String balance = balanceItems.get(position).getBalance();
            String loan = balanceItems.get(position).getLoan();
            String reserved = balanceItems.get(position).getReserved();
            // Amounts are written only when balance, loan and reserved are all present. The
            // placeholder rows created by initBalanceList, and rows lacking one of them, show
            // blank amounts.
            if (!TextUtils.isEmpty(balance) && !TextUtils.isEmpty(loan) && !TextUtils.isEmpty(reserved)) {
                // Row 0 is CNY: it gets the "¥" prefix. Coin rows carry no currency symbol.
                if (position == 0) {
                    availableText = "¥" + balance;
                    loanText = "¥" + loan;
                    frozenText = "¥" + reserved;
                    // The total is balance plus reserved, with loan left out. Both must parse as
                    // decimal numbers, or the BigDecimal constructor throws. Example: balance
                    // 100.5 and reserved 20 give ¥120.5.
                    totalText = "¥" + new BigDecimal(balance).add(new BigDecimal(reserved)).toString();
                } else {
                    availableText = "" + balance;
                    loanText = "" + loan;
                    frozenText = "" + reserved;
                    // toPlainString avoids exponent form for small coin amounts. For example,
                    // 0.00000001 plus 0 gives 0.00000001 here, where toString would give 1E-8.
                    totalText = "" + new BigDecimal(balance).add(new BigDecimal(reserved)).toPlainString();
                }
                holder.setText(R.id.keyong_money, TradeUtils.trimTrailingZeros(availableText));
                holder.setText(R.id.jiedai_money, TradeUtils.trimTrailingZeros(loanText));
                holder.setText(R.id.dongjie_money, TradeUtils.trimTrailingZeros(frozenText));
                holder.setText(R.id.all_money, TradeUtils.trimTrailingZeros(totalText));
            } else {
                holder.setText(R.id.keyong_money, "");
                holder.setText(R.id.jiedai_money, "");
                holder.setText(R.id.dongjie_money, "");
                holder.setText(R.id.all_money, "");
            }

            // Listeners are reattached on every bind because they capture this row's position, so
            // a recycled view does not keep another row's target.
            holder.setOnClickListener(R.id.jiedai, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == 0) {
                        // The literal passed here matches the CNY row's name, so both branches
                        // send the row's display name as coinName.
                        Intent intent = new Intent(activity, LoanActivity.class);
                        intent.putExtra("coinName", "人民币");
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity, LoanActivity.class);
                        intent.putExtra("coinName", balanceItems.get(position).getName());
                        startActivity(intent);
                    }
                }
            });
            holder.setOnClickListener(R.id.chongzhi, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == 0) {
                        // Only CNY recharge checks real-name status. A nameauth value of 0 leads
                        // to the dialog instead of the recharge screen.
                        if (UserPrefs.getInstance().getNameauth(activity).equals("0")) {
                            showRealNameDialog();
                        } else {
                            startActivity(new Intent(PropertyActivity.this, RmbRechargeActivity.class));
                        }
                    } else {
                        Intent intent = new Intent(PropertyActivity.this, CoinInActivity.class);
                        intent.putExtra("coinName", balanceItems.get(position).getName());
                        startActivity(intent);
                    }
                }
            });

        }

        /**
         * The positive choice opens the verification screen, and the negative choice does nothing
         * further.
         */
        private void showRealNameDialog() {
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
    }
}
