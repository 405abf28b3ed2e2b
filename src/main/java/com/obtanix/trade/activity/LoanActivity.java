/*
 * Shows a loan screen for one coin and lets the user submit a loan request. Picking a coin, either
 * at start or from the title dropdown, runs initData, which resets the input and resolves coinId
 * and the unit sign, then calls fetchLoanInfo. That request fills the borrowed, available, ratio
 * and offer-row views and stores maxLoan, fee and amountOver. The amount watcher and submitLoan
 * later read those stored values. onResume separately loads the real-name auth status that the
 * recharge button checks, and pull-to-refresh reruns only fetchLoanInfo.
 */
package com.obtanix.trade.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.bean.LoanBean;
import com.obtanix.trade.bean.UserBalanceBean;
import com.obtanix.trade.utils.AllCoinConfig;
import com.obtanix.trade.utils.AppUiUtils;
import com.obtanix.trade.utils.CustomDialog;
import com.obtanix.trade.utils.DensityUtils;
import com.obtanix.trade.utils.DropdownMenu;
import com.obtanix.trade.utils.TradeUtils;
import com.obtanix.trade.utils.ToastUtils;
import com.obtanix.trade.utils.UserPrefs;
import com.obtanix.trade.utils.http.HttpUtils;
import com.obtanix.trade.wiget.RefreshView.PtrFrameLayoutUtils;
import com.google.gson.Gson;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

/**
 *
 * 借贷界面
 */
public class LoanActivity extends BaseActivity {
	private TextView[] itemTexts;
	private PtrClassicFrameLayout refreshLayout;
	private View riskItemView;
	private TextView borrowedText;// 已借
	private TextView availableText;// 可借

	private EditText amountEdit;
	private TextView rateText, agreementText;//日费率，协议
    private Button commitButton;
	private TextView[] labelViews;
	private TextView loanAmountTitle;
	private LinearLayout trustContainer;
	private Button rechargeButton;// 充值

	/**
	 * fee and amountOver come from the first trust entry of the latest fetch, and fee is sent with
	 * the loan order; both stay null until a response contains at least one trust.
	 */
	private String fee, amountOver, loanUnit;
	private DropdownMenu coinSelector;
	private ArrayList<String> coinNames;

	/**
	 * Real-name auth state from loadAuthStatus: -1 means not loaded yet, 1 allows recharge, and
	 * any other value leads to the verification prompt.
	 */
	private int authStatus = -1;
	/**
	 * Resolved from coinName in initData; it goes into the info URL and the order, and a nonzero
	 * value switches the minimum-amount message from 金额 to 数量 wording.
	 */
	private int coinId;
	private String coinName;
	/**
	 * Latest loanmax from the server, used to cap typed amounts and to fill the field when the
	 * available text is tapped; it is 0 until the first fetch succeeds.
	 */
	private double maxLoan;
	private View loanInfoView;
	private TextView ratioText, infoText;

	@Override
	protected void initView() {
		// The first loan coin is the default, and an intent extra read below replaces it.
		coinNames = AllCoinConfig.getLoanCoinNames();
		coinName = coinNames.get(0);

		centerIv.setVisibility(View.VISIBLE);
		setRightText("还款");

		View view = inflateView(R.layout.activity_loan);
		addViewInNoScroll(view);

        Intent intent = getIntent();
        if(intent != null){
            // When an intent is present, its coinName extra overrides the default chosen above.
            coinName = intent.getStringExtra("coinName");
        }
		setCenterText(coinName + "借贷");

        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.loan_ptrlayout);
        ScrollView scrollView = (ScrollView) view.findViewById(R.id.loan_scroll);
        PtrFrameLayoutUtils ptrFrameLayoutUtils = new PtrFrameLayoutUtils();
        // The pull-to-refresh wraps the scroll view, so pulling reloads the loan info; load-more
        // does nothing because nothing here is paged.
        ptrFrameLayoutUtils.init(activity, refreshLayout, scrollView,0, new PtrFrameLayoutUtils.RefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });

		riskItemView = view.findViewById(R.id.loan_rask_item);

		borrowedText = (TextView) view.findViewById(R.id.loan_yijie);
		availableText = (TextView) view.findViewById(R.id.loan_kejie);

		amountEdit = (EditText) view.findViewById(R.id.loan_number_et);
		rateText = (TextView) view.findViewById(R.id.loan_rate);
        commitButton = (Button) view.findViewById(R.id.loan_commit);
        agreementText = (TextView) view.findViewById(R.id.loan_agreement);

		loanAmountTitle = (TextView) view.findViewById(R.id.loan_fangdai_title);
		trustContainer = (LinearLayout) view
				.findViewById(R.id.loan_fangdai_item);
		rechargeButton = (Button) view.findViewById(R.id.loan_recharge);

		loanInfoView = view.findViewById(R.id.loan_info);
		ratioText = (TextView) view.findViewById(R.id.loan_ratio);
		infoText = (TextView) view.findViewById(R.id.loan_info_tv);

		setBottomLineVisible(true);
	}

    private void loadMore() {
    }

    private void refresh() {
        fetchLoanInfo();
    }

	@Override
	protected void initListener() {
        center.setOnClickListener(this);
        right.setOnClickListener(this);
		availableText.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		agreementText.setOnClickListener(this);
		rechargeButton.setOnClickListener(this);

		amountEdit.addTextChangedListener(new AmountTextWatcher());

		// The dropdown is anchored to the title icon; choosing an entry renames the title,
		// switches coinName and reruns initData so coinId, unit and server data follow the new
		// coin.
		coinSelector = new DropdownMenu(activity, coinNames, centerIv,
				new DropdownMenu.OnDropdownSelectListener() {

					@Override
					public void onItemSelected(int position) {
						setCenterText(coinNames.get(position) + "借贷");
						coinName = coinNames.get(position);
						initData();
					}
				});

	}

	@Override
	protected void initData() {
		// The text is cleared before coinId and maxLoan change; empty text returns early from the
		// watcher, so no capping runs against stale limits.
		amountEdit.setText("");
		coinId = TradeUtils.getCoinId(coinName);
		loanUnit = TradeUtils.getCurrencySign(coinName);
		loanAmountTitle.setText("放贷金额(" + loanUnit + ")");
		// Offer rows of the previous coin are removed at once, so they are not shown while the new
		// request is pending.
		trustContainer.removeAllViews();

		if ("人民币".equals(coinName)) {
			amountEdit.setHint("请输入借款金额");
		} else {
			amountEdit.setHint("请输入借贷数量");
		}

        refresh();
	}

	private void fetchLoanInfo() {
        String url = String.format("https://appapi.exchange.example/user_loan/loan/coin/%d/ajax/1", coinId);
        HttpUtils.get(activity, url,
                new HttpUtils.SimpleCallback() {

                    @Override
                    public void onSuccess(String result) {
                        LogUtil.e(result);
                        // The refresh indicator is stopped before parsing, so it ends even if the
                        // rest of this handler throws.
                        refreshLayout.refreshComplete();

                        LoanBean loan = new Gson().fromJson(result, LoanBean.class);
                        // A value of na below 1000 shows the risk item, disables submitting and
                        // hides the info block; otherwise the ratio block is shown.
                        if (loan.getData().getNa() < 1000) {
                            riskItemView.setVisibility(View.VISIBLE);
                            commitButton.setEnabled(false);
                            loanInfoView.setVisibility(View.GONE);
                        } else {
                            riskItemView.setVisibility(View.GONE);
                            commitButton.setEnabled(true);
                            loanInfoView.setVisibility(View.VISIBLE);
                            double ratio = loan.getData().getRatio();
                            String riskWarning = "";
                            // A ratio of exactly zero shows the maximum borrowable amount with its
                            // unit sign in place of a ratio.
                            if (ratio == 0f) {
                                infoText.setText("您当前最大可借" + coinName
                                        + "为：");
                                ratioText.setText(TradeUtils.getCurrencySign(coinName)
                                        + " "
                                        + TradeUtils.trimTrailingZeros(loan
                                        .getData().getLoanmax() + ""));
                            } else {
                                riskItemView.setVisibility(View.GONE);
                                loanInfoView.setVisibility(View.VISIBLE);
                                // Thresholds pick the label and colour: 135 gives 安全 in green, 125
                                // gives 警戒 in the theme colour, and 119.5 gives 危险 in red.
                                if (ratio >= 130) {
                                    riskWarning = "安全";
                                    ratioText.setTextColor(getResources().getColor(
                                            R.color.green));
                                } else if (ratio >= 120) {
                                    riskWarning = "警戒";
                                    ratioText.setTextColor(getResources().getColor(
                                            R.color.theme_color));
                                } else {
                                    riskWarning = "危险";
                                    ratioText.setTextColor(getResources().getColor(
                                            R.color.red));
                                }

                                infoText.setText("总资产占借贷总资产比例：");
                                ratioText.setText(TradeUtils.trimTrailingZeros(ratio + "")
                                        + "%" + "  [" + riskWarning + "]");
                            }
                        }

                        // maxLoan is stored whichever branch ran above, so the input cap always
                        // follows the latest response.
                        maxLoan = loan.getData().getLoanmax();
                        availableText.setText(loanUnit
                                + "  "
                                + TradeUtils.trimTrailingZeros(maxLoan + ""));
                        borrowedText.setText(loanUnit
                                + "  "
                                + TradeUtils.trimTrailingZeros(loan.getData()
                                .getLoan() + ""));


                        List<LoanBean.Trust> trusts = loan.getData().getTrust();
                        // The container is cleared again here because each response rebuilds every
                        // row; without it, two quick refreshes would stack duplicate rows.
                        trustContainer.removeAllViews();

                        for (int i = 0; i < trusts.size(); i++) {
                            View loanView = inflateView(R.layout.item_loan);
                            TextView nameView = (TextView) loanView.findViewById(R.id.item_loan_name);
                            TextView rateView = (TextView) loanView
                                    .findViewById(R.id.item_loan_rate);
                            TextView trustLoanView = (TextView) loanView
                                    .findViewById(R.id.item_loan_number);
                            nameView.setText("放贷 (" + (i + 1) + ")");
                            LoanBean.Trust trust = trusts.get(i);
                            String rateString = trust.getFee();
                            // Only the first offer sets the displayed daily rate and the fee later
                            // sent with the order; other rows are display-only.
                            if (i == 0) {
                                rateText.setText("日费率：" + TradeUtils.formatStringTrimmed(rateString) + "%");
                                amountOver = trust.getAmountover();
                                fee = trust.getFee();
                            }
                            rateView.setText(TradeUtils.formatStringTrimmed(rateString) + "%");
                            trustLoanView.setText(TradeUtils.formatStringTrimmed(trust.getAmountover()));

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            // Each row gets a 20dp top margin, converted to pixels for the current
                            // screen density.
                            params.setMargins(0, DensityUtils.dp2px(activity,20f), 0, 0);
                            trustContainer.addView(loanView,params);
                        }
                    }

                });

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loan_recharge: // 充值
            // Until loadAuthStatus has answered, tapping recharge only asks the user to wait.
            if (-1 == authStatus) {
                ToastUtils.show(activity, "请稍后...");
            } else if (1 == authStatus) {
                startActivity(new Intent(activity, RmbRechargeActivity.class));
            } else {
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
			break;

		case R.id.loan_kejie:
            // Tapping the available amount fills the field with maxLoan; this text change also
            // runs through the amount watcher.
            amountEdit.setText(TradeUtils.trimTrailingZeros(maxLoan + ""));
			break;
		case R.id.loan_commit:
            submitLoan();
			break;
        case R.id.loan_agreement:
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("url", "http://www.exchange.example/html/loan/protocol.html");
            intent.putExtra("title", "借贷业务用户使用协议");
            startActivity(intent);
            break;


		case R.id.baseactivity_right: // 还款
            Intent paymentIntent = new Intent(activity, PaymentActivity.class);
            paymentIntent.putExtra("coinName", coinName);
            startActivity(paymentIntent);
			break;
		case R.id.baseactivity_center: // 切换币
            coinSelector.show();
			break;

		default:
			break;
		}
	}

    private void submitLoan() {
        String loanAmount = amountEdit.getText().toString().trim();

        // Empty input or a lone point cannot be parsed, so the field's hint is shown as the error
        // message instead.
        if(TextUtils.isEmpty(loanAmount) || ".".equals(loanAmount)){
            ToastUtils.show(activity, amountEdit.getHint().toString());
        }
        else if(getMinLoanAmount(coinName) > Double.parseDouble(loanAmount)){
            String loanType = "金额";
            if(coinId != 0){
                loanType = "数量";
            }
            ToastUtils.show(activity,coinName +"借贷最小" + loanType + "为" + getMinLoanAmount(coinName));
        }
        else{
            // The order carries coinId, the fee of the first offer and the trimmed amount, with
            // is_agree fixed at "1".
            Map<String, String> params = new HashMap<>();
            params.put("is_agree", "1");
            params.put("coin", coinId + "");
            params.put("fee", fee);
            params.put("amount", amountEdit.getText().toString().trim());
            HttpUtils.post(activity, "https://appapi.exchange.example/ajax/loanorder/",
                    params, new HttpUtils.SimpleCallback() {

                        @Override
                        public void onSuccess(String result) {
                            LogUtil.e("loanActivity="+result);
                            // In this dialog the fourth label is the positive action, so 去交易 runs
                            // onPositive and 继续借贷 runs onNegative, which reloads the screen.
                            CustomDialog.showConfirm("提示","恭喜您，借贷成功","继续借贷","去交易",activity,new CustomDialog.ConfirmCallback() {
                                @Override
                                public void onPositive() {
                                    Intent intent = new Intent("https://appapi.exchange.examplecom.obtanix.trade.MainActivity");
                                    // The coin named 人民币 sends the user to buying; any other coin
                                    // sends them to selling that coin.
                                    if("人民币".equals(coinName)){
                                        intent.putExtra("go","buy");
                                    }else {
                                        intent.putExtra("go", "sell");
                                        intent.putExtra("coinName", coinName);
                                    }
                                    sendBroadcast(intent);
                                    // Other activities are finished after the broadcast, so the
                                    // receiving screen is left on top.
                                    AppUiUtils.finishOtherActivities();
                                }

                                @Override
                                public void onNegative() {
                                    initData();
                                }
                            });

                        }

                    }, new HttpUtils.StringCallback() {
                        @Override
                        public void onResult(String result) {
                            initData();
                        }
                    });
        }
    }

    /**
     * The per-coin minimum comes from TradeUtils; submitLoan calls this twice, once to compare and
     * once to build the message.
     */
    private double getMinLoanAmount(String coinName){
        return TradeUtils.getLoanMin(coinName);
    }



	@Override
	protected void onResume() {
		super.onResume();
		// The auth status is reloaded on every resume, so returning from the verification screen
		// updates what recharge does.
		loadAuthStatus();
	}

	public void loadAuthStatus() {
		HttpUtils.get(activity, "https://appapi.exchange.example/user_index/balance_v2/loan/1/ajax/1", false, false,
				new HttpUtils.SimpleCallback() {

					@Override
					public void onSuccess(String result) {
						LogUtil.e("用户资产=" + result);
						UserBalanceBean balanceBean = new Gson().fromJson(
								result, UserBalanceBean.class);
						authStatus = balanceBean.getNameauth();
					}

				}, new HttpUtils.StringCallback() {

					@Override
					public void onResult(String result) {
						// A "LOUT" result marks the stored session as logged out.
						if ("LOUT".equals(result)) {
							UserPrefs.getInstance().setLoggedOut(activity);
						}
					}
				});

	}


	/**
	 * Limits the amount field as the user types: the coin named 人民币 takes whole numbers only,
	 * other coins take up to two decimals, and every coin is capped at maxLoan.
	 */
	class AmountTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String value = s.toString();
            // A lone point is not a number yet, so it is left as typed, like empty text.
            if (!TextUtils.isEmpty(value) && !".".equals(value)) {

                // For 人民币, a value above maxLoan is replaced with maxLoan formatted to the coin's
                // price decimals, and a trailing point is stripped: "12." becomes "12" with a
                // toast.
                if ("人民币".equals(coinName)) {
                    if (Double.parseDouble(value) > maxLoan) {
                        amountEdit.setText(TradeUtils.formatDecimalTrimmed(maxLoan,TradeUtils.getPriceDecimal(coinName)));
                    } else {
                        if (value.endsWith(".")) {
                            amountEdit.setText(value.replace(".", ""));
                            Toast.makeText(activity, coinName + "借贷金额只能为整数", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (Double.parseDouble(value) > maxLoan) {
                    amountEdit.setText(TradeUtils.formatDecimalTrimmed(maxLoan,TradeUtils.getPriceDecimal(coinName)));
                } else {
                    // More than two digits after the point drops the last typed character: for
                    // "1.234" the length is 5 and the point is at index 1, so 4 > 3 and the text
                    // becomes "1.23".
                    if (value.contains(".") && value.length() - value.lastIndexOf(".") > 3) {
                        // Each setText here calls this watcher again with the corrected text,
                        // which passes these checks on that pass.
                        amountEdit.setText(s.toString().substring(0, value.length() - 1));
                        Toast.makeText(activity, coinName + "借贷金额最多只能有两位小数",
                                Toast.LENGTH_SHORT).show();
                    }
                }

                // setText moves the cursor, so it is put back at the end for continued typing.
                amountEdit.setSelection(amountEdit.getText().length());
            }
        }

    }

}
