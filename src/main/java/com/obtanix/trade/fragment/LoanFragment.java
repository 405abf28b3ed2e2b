/*
 * Shows the loan tab. For each loan coin there is a header row with available and borrowed amounts
 * and loan/repay buttons, and a bottom row with a rate and an amount; above them is a summary of
 * the account's asset ratio. initView draws rows without data. initListener, called again on each
 * onVisible, posts for the loan summary, sorts its trusts by coin order and refills both row
 * lists, reusing rows when their count is unchanged. onVisible also fetches the user balance until
 * authStatus is 1, and onClick uses that status to choose between the recharge screen and a
 * real-name prompt.
 */
package com.obtanix.trade.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtanix.trade.R;
import com.obtanix.trade.activity.LoanActivity;
import com.obtanix.trade.activity.PaymentActivity;
import com.obtanix.trade.activity.RenZhengActivity;
import com.obtanix.trade.activity.RmbRechargeActivity;
import com.obtanix.trade.application.SampleApplicationLike;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.base.BaseFragment;
import com.obtanix.trade.bean.LoanHomeBean;
import com.obtanix.trade.bean.UserBalanceBean;
import com.obtanix.trade.utils.AllCoinConfig;
import com.obtanix.trade.utils.CustomDialog;
import com.obtanix.trade.utils.TradeUtils;
import com.obtanix.trade.utils.ToastUtils;
import com.obtanix.trade.utils.UserPrefs;
import com.obtanix.trade.utils.http.HttpUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

public class LoanFragment extends BaseFragment {

    private View rootView;

    private TextView ratioText;
    private View infoLayout;
    private View riskLayout;
    private TextView infoText;
    private Button rechargeButton;

    private LinearLayout headerLayout;
    private LinearLayout bottomLayout;

    /**
     * -1 means the balance request has not yet answered; otherwise it holds the response's
     * name-auth value, and 1 is the value that opens recharge.
     */
    private int authStatus = -1;

    @Override
    public View createView() {
        rootView = View.inflate(activity, R.layout.fragment_loan, null);
        return rootView;
    }

    @Override
    protected void initView() {
        ratioText = (TextView) rootView.findViewById(R.id.fragment_loan_ratio);
        infoLayout = rootView.findViewById(R.id.fragment_loan_info);
        riskLayout = rootView.findViewById(R.id.fragment_loan_rask_item);
        infoText = (TextView) rootView.findViewById(R.id.fragment_loan_info_tv);
        rechargeButton = (Button) rootView.findViewById(R.id.fragment_loan_recharge);

        headerLayout = (LinearLayout) rootView.findViewById(R.id.fragment_loan_header);
        bottomLayout = (LinearLayout) rootView.findViewById(R.id.fragment_loan_bottom);

        // With null data the rows get their names, icons and button listeners, but the amount
        // lookups fail inside the caught blocks, so the amount fields keep their inflated state.
        fillHeaderItems(null, null);
        fillBottomItems(null);
    }

    @Override
    protected void initData() {
        rechargeButton.setOnClickListener(this);
    }

    @Override
    protected void initListener() {

        // Posted with an empty parameter map; the summary drives both the ratio area and the row
        // contents.
        HttpUtils.post(activity, "https://appapi.exchange.example/user_loan/apploan?ajax=1", new HashMap(), false, false, new HttpUtils.SimpleCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e("LoanHomeBean = " + result);
                LoanHomeBean bean = new Gson().fromJson(result, LoanHomeBean.class);
                float ratio = bean.getData().getRatio();
                // A value under 1000 shows the risk layout in place of the info layout, and the
                // ratio text is not updated.
                if (bean.getData().getNa() < 1000) {
                    infoLayout.setVisibility(View.GONE);
                    riskLayout.setVisibility(View.VISIBLE);
                } else {
                    riskLayout.setVisibility(View.GONE);
                    infoLayout.setVisibility(View.VISIBLE);
                    // A zero ratio shows the maximum loanable amount under the "rmb" key instead
                    // of a ratio.
                    if (ratio == 0) {
                        infoText.setText("您当前最大可借人民币为：");
                        ratioText.setText("¥ " + TradeUtils.trimTrailingZeros(bean.getData().getLoanmax().get("rmb") + ""));

                    } else {
                        riskLayout.setVisibility(View.GONE);
                        infoLayout.setVisibility(View.VISIBLE);

                        String lvStr = "";
                        // The level comes from the ratio: 135 gives 安全 in green, 125 gives 警戒 in
                        // the theme color, and 110 gives 危险 in red. It is shown in brackets after
                        // the ratio.
                        if (ratio >= 130) {
                            lvStr = "安全";
                            ratioText.setTextColor(getResources().getColor(R.color.green));
                        } else if (ratio >= 120) {
                            lvStr = "警戒";
                            ratioText.setTextColor(getResources().getColor(R.color.theme_color));
                        } else {
                            lvStr = "危险";
                            ratioText.setTextColor(getResources().getColor(R.color.red));
                        }
                        infoText.setText("总资产占借贷总资产比例：");
                        ratioText.setText(TradeUtils.trimTrailingZeros(ratio + "") + "%  [" + lvStr + "]");
                    }
                }

                Map<String, Double> loanMax = bean.getData().getLoanmax();
                Map<String, Double> loanOut = bean.getData().getLoanout();
                List<LoanHomeBean.Trusts> trusts = bean.getData().getTrusts();
                // Trusts are ordered by their coin's position in the coin config, after turning
                // the coin field into an id and the id into a name. fillBottomItems pairs trusts
                // with rows purely by index, so this order decides which trust each row shows.
                Collections.sort(trusts, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareTrusts((LoanHomeBean.Trusts) o1, (LoanHomeBean.Trusts) o2);
                    }

                    public int compareTrusts(LoanHomeBean.Trusts t1, LoanHomeBean.Trusts t2) {
                        return TradeUtils.getCoinIndexOneBased(TradeUtils.getCoinNameById(Integer.parseInt(t1.getCoin())))
                                - TradeUtils.getCoinIndexOneBased(TradeUtils.getCoinNameById(Integer.parseInt(t2.getCoin())));
                    }
                });

                fillHeaderItems(loanMax, loanOut);
                fillBottomItems(trusts);

            }
        });
    }

    private void fillBottomItems(List<LoanHomeBean.Trusts> trusts) {

        // Existing rows are reused when their count equals the loan coin count; otherwise all rows
        // are removed and rebuilt. For example, 3 loan coins with 3 children rebind in place,
        // while 2 children are cleared and 3 are inflated.
        boolean refill = bottomLayout.getChildCount() != AllCoinConfig.getLoanCoinNames().size();
        if (refill) {
            bottomLayout.removeAllViews();
        }

        for (int i = 0, size = AllCoinConfig.getLoanCoinNames().size(); i < size; i++) {
            View itemView;
            if (refill) {
                itemView = View.inflate(activity, R.layout.item_fragment_loan_bottom, null);
            } else {
                itemView = bottomLayout.getChildAt(i);
            }
            TextView item_fragment_loan_bottom_name = (TextView) itemView.findViewById(R.id.fragment_loan_bottom_name);
            TextView item_fragment_loan_bottom_rate = (TextView) itemView.findViewById(R.id.fragment_loan_bottom_rate);
            TextView item_fragment_loan_bottom_number = (TextView) itemView.findViewById(R.id.fragment_loan_bottom_number);
            String coinName = AllCoinConfig.getLoanCoinNames().get(i);
            item_fragment_loan_bottom_name.setText(coinName);
            try {
                // Row i takes trust i. A null list or a shorter list throws here, the exception is
                // caught, and the row keeps only its name.
                item_fragment_loan_bottom_rate.setText(TradeUtils.trimTrailingZeros(trusts.get(i).getFee()) + "%");
                item_fragment_loan_bottom_number.setText(TradeUtils.trimTrailingZeros(trusts.get(i).getAmountover()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (refill) {
                bottomLayout.addView(itemView);
            }
        }
    }

    private void fillHeaderItems(Map<String, Double> loanAvailable, Map<String, Double> loanOut) {

        // Same reuse rule as fillBottomItems: rows are rebuilt only when their count differs from
        // the loan coin count.
        boolean refill = headerLayout.getChildCount() != AllCoinConfig.getLoanCoinNames().size();
        if (refill) {
            headerLayout.removeAllViews();
        }

        for (int i = 0, size = AllCoinConfig.getLoanCoinNames().size(); i < size; i++) {
            View itemView;
            if (refill) {
                itemView = View.inflate(activity, R.layout.item_fragment_loan_header, null);
            } else {
                itemView = headerLayout.getChildAt(i);
            }
            SimpleDraweeView icon = (SimpleDraweeView) itemView.findViewById(R.id.fragment_loan_icon);
            TextView name = (TextView) itemView.findViewById(R.id.fragment_loan_name);
            Button loan = (Button) itemView.findViewById(R.id.fragment_loan_loan);
            Button payment = (Button) itemView.findViewById(R.id.fragment_loan_payment);
            TextView kejie = (TextView) itemView.findViewById(R.id.fragment_loan_kejie);
            TextView yijie = (TextView) itemView.findViewById(R.id.fragment_loan_yijie);

            final String coinName = AllCoinConfig.getLoanCoinNames().get(i);
            String sign = TradeUtils.getCurrencySign(coinName) + " ";

            // Only the last row hides its separator. Reused rows keep whatever visibility they had
            // from an earlier fill.
            if (i == AllCoinConfig.getLoanCoinNames().size() - 1) {
                itemView.findViewById(R.id.fragment_loan_line).setVisibility(View.GONE);
            }

            // Listeners are set again on every fill; each one captures its row's coin name for the
            // loan and repay screens.
            loan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, LoanActivity.class);
                    intent.putExtra("coinName", coinName);
                    startActivity(intent);
                }
            });
            payment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, PaymentActivity.class);
                    intent.putExtra("coinName", coinName);
                    startActivity(intent);
                }
            });

            String coinCode = TradeUtils.getCoinCodeByName(coinName);

            name.setText(coinName + "・" + coinCode.toUpperCase());
            // The name 人民币 is looked up under "rmb" in both amount maps; other coins use their
            // config code.
            boolean rmb = coinName.equals("人民币");
            try {
                coinCode = rmb ? "rmb" : coinCode;
                // Row 0 always gets the bundled icon and the other rows load a logo by coin name.
                if (i == 0) {
                    SampleApplicationLike.getInstance().fbBindImageResId(icon, R.mipmap.rmb_ic);
                } else {
                    SampleApplicationLike.getInstance().fbBindImageUrl(icon, TradeUtils.getSmallLogoUrl(coinName));
                }
                kejie.setText(sign + TradeUtils.trimTrailingZeros(loanAvailable.get(coinCode) + ""));
                // Each button is enabled only for a positive amount. A missing key turns into the
                // string "null", whose parse throws and is caught, so the fields after it in this
                // row are left unchanged.
                loan.setEnabled(Double.parseDouble(loanAvailable.get(coinCode) + "") > 0);
                yijie.setText(sign + TradeUtils.trimTrailingZeros(loanOut.get(coinCode) + ""));
                payment.setEnabled(Double.parseDouble(loanOut.get(coinCode) + "") > 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (refill) {
                headerLayout.addView(itemView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_loan_recharge:
                // Until the balance answers, the button only shows a wait message. Status 1 opens
                // recharge, and any other status asks for real-name verification, whose confirm
                // button opens that screen.
                if (authStatus == -1) {
                    ToastUtils.show(activity, "请稍后...");
                } else if (1 == authStatus) {
                    startActivity(new Intent(activity, RmbRechargeActivity.class));
                } else {
                    CustomDialog.showConfirm("提示", "请完成实名认证", "取消", "确认", activity,
                            new CustomDialog.ConfirmCallback() {
                                @Override
                                public void onNegative() {
                                }

                                @Override
                                public void onPositive() {
                                    startActivity(new Intent(activity, RenZhengActivity.class));
                                }
                            });
                }
                break;
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // The right action is replaced on each show with a record icon that opens the repay screen
        // for 人民币.
        activity.right.setVisibility(View.VISIBLE);
        activity.setRightImage(R.mipmap.record, new BaseActivity.ActionListener() {
            @Override
            public void onAction() {
                Intent intent = new Intent(activity, PaymentActivity.class);
                intent.putExtra("coinName", "人民币");
                startActivity(intent);
            }
        });
        // The loan summary is requested again on every show, so the rows refresh each time the tab
        // appears.
        initListener();
        // Once a balance response has set the status to 1, later shows skip the balance request.
        if (authStatus != 1) {
            loadUserBalance();
        }
    }

    public void loadUserBalance() {
        HttpUtils.get(activity, "https://appapi.exchange.example/user_index/balance_v2/loan/1/ajax/1", false, false, new HttpUtils.SimpleCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e("用户资产=" + result);
                UserBalanceBean bean = new Gson().fromJson(result, UserBalanceBean.class);
                authStatus = bean.getNameauth();
            }
        }, new HttpUtils.StringCallback() {
            @Override
            public void onResult(String error) {
                // A "LOUT" error marks the user as logged out; other errors are ignored and leave
                // authStatus as it was.
                if ("LOUT".equals(error)) {
                    UserPrefs.getInstance().setLoggedOut(activity);
                }
            }
        });

    }
}
