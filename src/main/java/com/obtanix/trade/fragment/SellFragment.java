/*
 * Shows a sell-order form for the selected coin next to a five-level order book and the user's
 * balances. The parent TradeFragment pushes data in through updateOrderBook and updateAssets.
 * Those methods cache the book and the balance map in fields that the text watchers, the row click
 * handlers and submitSell read later. Tapping a book row copies its price and an amount into the
 * form, and the watchers keep the total line at price times amount, rounded to two places.
 * submitSell checks the inputs, confirms that the coin and tab still match the parent and the
 * stored preferences, and then posts the order. The price watcher sets priceChanged on each
 * accepted change; while it is set, book refreshes leave the price field alone.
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
import com.obtanix.trade.base.BaseFragment;
import com.obtanix.trade.bean.BuySellBean;
import com.obtanix.trade.bean.BuySellBean.Buy;
import com.obtanix.trade.bean.BuySellBean.Sale;
import com.obtanix.trade.utils.AllCoinConfig;
import com.obtanix.trade.utils.AppUiUtils;
import com.obtanix.trade.utils.CustomDialog;
import com.obtanix.trade.utils.ToastUtils;
import com.obtanix.trade.utils.TradeUtils;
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

public class SellFragment extends BaseFragment {

	public Button sellButton;// 卖出确定按钮
	public EditText priceEdit;// 价格输入框
	public EditText numberEdit;// 数量输入框
	private TextView totalText;// 总价显示
	public View pwdView;// 交易密码布局
	private EditText pwdEdit;// 显示交易密码文本框
	/**
	 * Row arrays hold five entries each, filled in layout order 1..5; a loop index i addresses the
	 * same row across the price, amount and item arrays.
	 */
	private TextView[] salePrices;
	private TextView[] saleAmounts;
	private TextView[] buyPrices;
	private TextView[] buyAmounts;
	public View noLoginView, loginView;// 未登陆 已登陆view
	public TextView availableText; // 可用数量文本数据
	public TextView frozenText;// 冻结数量文本数据
	public TextView loanText;// 借贷数量文本数据
	public TextView availableTitle;// 可用数量标题
	public TextView frozenTitle;// 冻结数量标题
	public TextView loanTitle;// 借贷数量标题
	public View gaView;
	private EditText gaEdit;
	private View priceFrame;
	private ImageView trendIcon;
	private TextView priceText;
	private TradeFragment parentFragment;

	private View rootView;
	private View[] saleItems;
	private View[] buyItems;
	private  View priceItem;
	private  View numberItem;
	/**
	 * Last traded price per coin, indexed by TradeUtils.getCoinIndex and sized from the coin list
	 * when the fragment is created; entries start at 0, so the first positive price for a coin
	 * always shows as a rise.
	 */
	private double[] lastPrices = new double[AllCoinConfig.getCoinNames().size()];
	private TextView numberTitle;
	private String coinName = "比特币";
	private BuySellBean orderBook;
	/**
	 * Raw balance map from the server; null means logged out, and submitSell and the amount cap
	 * both key off that; keys used are "<code>_balance", "_reserved", "_loan", "pwdtrade", "pwdok"
	 * and a nested "ga" map.
	 */
	private Map balances;
	public Button loanButton;
	public Button rechargeButton;
	public RelativeLayout dashLine;
	public RelativeLayout dashSharp;
	public LinearLayout assetLayout;
	public View loanItem;
	/**
	 * First five buy and sale entries of the latest book, kept so row clicks can read unformatted
	 * amounts.
	 */
	private List<BuySellBean.Buy> buyList;
	private List<BuySellBean.Sale> saleList;

	private String noDataText;
	/**
	 * Created with the fragment, so the delayed keyboard runnables are posted to the looper of the
	 * constructing thread.
	 */
	Handler handler = new Handler();

	public static SellFragment newInstance() {
		Bundle args = new Bundle();
		SellFragment f = new SellFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public View createView() {
		// Reuses the buy layout; initView restyles its button, frames and dash lines in green and
		// relabels it for selling.
		rootView = View.inflate(activity, R.layout.fragment_buy, null);
		return rootView;
	}

	@Override
	protected void initView() {

		noDataText = getString(R.string.string_nodata);
		parentFragment = ((TradeFragment) getParentFragment());
		// Each fresh view starts with no manual price, so the first book refresh may fill the
		// price.
		priceChanged = false;
		sellButton = (Button) rootView.findViewById(R.id.fragment_buy_buy);
		loanItem = rootView.findViewById(R.id.fragment_buy_jiedai_item);
		sellButton.setBackgroundResource(R.drawable.green_redpressed_round_selector);
		sellButton.setText("卖出");
		numberTitle = (TextView) rootView.findViewById(R.id.fragment_buy_number_title);
		// Unit label follows the current coin; setCoinName rewrites it once the view exists.
		numberTitle.setText("数量(" + TradeUtils.getCurrencyUnit(coinName) + ")：");
		TextView buy1 = (TextView) rootView.findViewById(R.id.item_buy_buy1);
		TextView buy2 = (TextView) rootView.findViewById(R.id.item_buy_buy2);
		TextView buy3 = (TextView) rootView.findViewById(R.id.item_buy_buy3);
		TextView buy4 = (TextView) rootView.findViewById(R.id.item_buy_buy4);
		TextView buy5 = (TextView) rootView.findViewById(R.id.item_buy_buy5);
		TextView buysum1 = (TextView) rootView.findViewById(R.id.item_buy_buy_sum1);
		TextView buysum2 = (TextView) rootView.findViewById(R.id.item_buy_buy_sum2);
		TextView buysum3 = (TextView) rootView.findViewById(R.id.item_buy_buy_sum3);
		TextView buysum4 = (TextView) rootView.findViewById(R.id.item_buy_buy_sum4);
		TextView buysum5 = (TextView) rootView.findViewById(R.id.item_buy_buy_sum5);

		TextView sell1 = (TextView) rootView.findViewById(R.id.item_buy_sell1);
		TextView sell2 = (TextView) rootView.findViewById(R.id.item_buy_sell2);
		TextView sell3 = (TextView) rootView.findViewById(R.id.item_buy_sell3);
		TextView sell4 = (TextView) rootView.findViewById(R.id.item_buy_sell4);
		TextView sell5 = (TextView) rootView.findViewById(R.id.item_buy_sell5);

		TextView sellsum1 = (TextView) rootView.findViewById(R.id.item_buy_sell_sum1);
		TextView sellsum2 = (TextView) rootView.findViewById(R.id.item_buy_sell_sum2);
		TextView sellsum3 = (TextView) rootView.findViewById(R.id.item_buy_sell_sum3);
		TextView sellsum4 = (TextView) rootView.findViewById(R.id.item_buy_sell_sum4);
		TextView sellsum5 = (TextView) rootView.findViewById(R.id.item_buy_sell_sum5);

		View sellitem1 = rootView.findViewById(R.id.item_buy_sell1_item);
		View sellitem2 = rootView.findViewById(R.id.item_buy_sell2_item);
		View sellitem3 = rootView.findViewById(R.id.item_buy_sell3_item);
		View sellitem4 = rootView.findViewById(R.id.item_buy_sell4_item);
		View sellitem5 = rootView.findViewById(R.id.item_buy_sell5_item);

		View buyitem1 = rootView.findViewById(R.id.item_buy_buy1_item);
		View buyitem2 = rootView.findViewById(R.id.item_buy_buy2_item);
		View buyitem3 = rootView.findViewById(R.id.item_buy_buy3_item);
		View buyitem4 = rootView.findViewById(R.id.item_buy_buy4_item);
		View buyitem5 = rootView.findViewById(R.id.item_buy_buy5_item);

		loanButton=(Button) rootView.findViewById(R.id.fragment_buy_loan);
		rechargeButton=(Button) rootView.findViewById(R.id.fragment_buy_recharge);
		
		dashLine=(RelativeLayout) rootView.findViewById(R.id.dash_line);
		dashSharp=(RelativeLayout) rootView.findViewById(R.id.dash_sharp);
		assetLayout=(LinearLayout) rootView.findViewById(R.id.fragment_buy_user_assert);

		saleItems = new View[] { sellitem1, sellitem2, sellitem3, sellitem4, sellitem5 };
		buyItems = new View[] { buyitem1, buyitem2, buyitem3, buyitem4, buyitem5 };

		priceFrame = rootView.findViewById(R.id.item_buy_frame);
		priceText = (TextView) rootView.findViewById(R.id.item_buy_frame_tv);
		trendIcon = (ImageView) rootView.findViewById(R.id.item_buy_frame_iv);

		buyPrices = new TextView[] { buy1, buy2, buy3, buy4, buy5 };
		buyAmounts = new TextView[] { buysum1, buysum2, buysum3, buysum4, buysum5 };
		salePrices = new TextView[] { sell1, sell2, sell3, sell4, sell5 };
		saleAmounts = new TextView[] { sellsum1, sellsum2, sellsum3, sellsum4, sellsum5 };

		noLoginView = rootView.findViewById(R.id.fragment_buy_nologin);
		loginView = rootView.findViewById(R.id.fragment_buy_login);

		availableText = (TextView) rootView.findViewById(R.id.fragment_buy_keyongrmb);
		frozenText = (TextView) rootView.findViewById(R.id.fragment_buy_dongjiermb);
		loanText = (TextView) rootView.findViewById(R.id.fragment_buy_jiedairmb);
		
		availableTitle = (TextView) rootView.findViewById(R.id.fragment_buy_keyongrmb_title);
		frozenTitle = (TextView) rootView.findViewById(R.id.fragment_buy_dongjiermb_title);
		loanTitle = (TextView) rootView.findViewById(R.id.fragment_buy_jiedairmb_title);		
		
		priceEdit = (EditText) rootView.findViewById(R.id.fragment_buy_price);
		numberEdit = (EditText) rootView.findViewById(R.id.fragment_buy_number);
		totalText = (TextView) rootView.findViewById(R.id.fragment_buy_zhehe);
		pwdView = rootView.findViewById(R.id.fragment_buy_pwdtrade);
		pwdEdit = (EditText) rootView.findViewById(R.id.fragment_buy_pwdtrade_et);
		gaView = rootView.findViewById(R.id.fragment_buy_ga);
		gaEdit = (EditText) rootView.findViewById(R.id.fragment_buy_ga_et);

		priceItem = rootView.findViewById(R.id.fragment_buy_price_item);
		numberItem = rootView.findViewById(R.id.fragment_buy_number_item);
	
		sellButton.setBackgroundResource(R.drawable.green_redpressed_round_selector);
		loanButton.setBackgroundResource(R.drawable.green_white_round_frame_shap);
		rechargeButton.setBackgroundResource(R.drawable.green_white_round_frame_shap);
		
		loanButton.setTextColor(getResources().getColor(R.color.green));
		rechargeButton.setTextColor(getResources().getColor(R.color.green));
		
		dashLine.setBackgroundResource(R.drawable.green_white_dash_line_shap);
		dashSharp.setBackgroundResource(R.drawable.green_white_dash_line_shap);
		assetLayout.setBackgroundResource(R.drawable.green_white_dash_round_frame_shap);
		// With loans disabled, both the loan balance row and the loan button are hidden.
		if (!AllCoinConfig.isLoanEnabled()) {
			loanItem.setVisibility(View.GONE);
			loanButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initListener() {

		// These four views route clicks to onClick below, which switches on the view id.
		noLoginView.setOnClickListener(this);
		sellButton.setOnClickListener(this);
		 loanButton.setOnClickListener(this);
		 rechargeButton.setOnClickListener(this);

		priceEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The total is recomputed only when limitDecimalsByCoin returns false; otherwise
				// the watcher does nothing this round.
				if (!TradeUtils.limitDecimalsByCoin(priceEdit,coinName)) {

					// 用户输入了价格
					priceChanged = true;
					String price = priceEdit.getText().toString().trim();
					String amount = numberEdit.getText().toString().trim();
					String tempAmount, tempPrice;
					// Empty fields count as zero, and text that fails to parse also leaves zero,
					// so the total shows 0 rather than failing.
					tempAmount = TextUtils.isEmpty(amount) ? "0" : amount;
					tempPrice = TextUtils.isEmpty(price) ? "0" : price;
					double dPrice = 0;
					double dAmount = 0;
					try {
						dPrice = Double.parseDouble(tempPrice);
						dAmount = Double.parseDouble(tempAmount);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// new BigDecimal(double) keeps the full binary expansion (0.1 becomes
					// 0.1000000000000000055...), so rounding to two places is what keeps the total
					// readable.
					String zheHe = new BigDecimal(dAmount).multiply(new BigDecimal(dPrice)).toString();
					totalText.setText(TradeUtils.formatLargeAmount(TradeUtils.roundStringToScale(zheHe,2)));
				}
			}
		});

		numberEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String number = numberEdit.getText().toString().trim();
				String price = priceEdit.getText().toString().trim();
				// While either field is empty or shows the no-data placeholder, the total is left
				// as it was.
				if (TextUtils.isEmpty(price) || TextUtils.isEmpty(number) ||
						noDataText.equals(price)||noDataText.equals(number)) {
					return;
				}
				// When limitDecimalsInput returns true the watcher stops here and does no capping
				// or total.
				if (TradeUtils.limitDecimalsInput(numberEdit,TradeUtils.getNumberDecimal(coinName))) {
					return;
				}
				
				
				double dNumber = 0, dPrice = 0;
				try {
					dNumber = Double.parseDouble(number);
					dPrice = Double.parseDouble(price);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Caps the amount at the available balance of the current coin; setText fires this
				// watcher again, which then computes the total from the capped value (balance 2,
				// typed 3 → field becomes 2 → total = price × 2).
				if (balances != null) {
					double dBalance = Double
							.parseDouble(""
									+ balances.get(TradeUtils.getCoinCodeByName(coinName) + "_balance"));
					if (dNumber > dBalance) {
						numberEdit.setText(new BigDecimal(dBalance).toString());
						return;
					}
				}

				if (TextUtils.isEmpty(number)) {					
					totalText.setText(TradeUtils.formatLargeAmount(TradeUtils.roundStringToScale(new BigDecimal(dPrice)
							.multiply(new BigDecimal(0)).toString(),2)));
				}else {
					totalText.setText(TradeUtils.formatLargeAmount(TradeUtils.roundStringToScale(new BigDecimal(dPrice)
							.multiply(new BigDecimal(dNumber)).toString(),2)));
				}
			}
		});

		// Buy row i and sale row i get their handlers in the same pass, both capturing the final
		// copy of i.
		for (int i = 0; i < 5; i++) {
			final int index = i;
			buyItems[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String strPrice = buyPrices[index].getText().toString().trim();
					String strAmount = buyAmounts[index].getText().toString().trim();
					// For this coin the row text passes through formatLargeAmount, so the raw
					// amount is read from buyList instead, or 0 when that row has no entry.
					if (coinName.equals("狗狗币")) {
						if (buyList != null && buyList.size() > index) {
							strAmount = buyList.get(index).getN();
						}else{
							strAmount = "0";
						}
					}

					// Placeholder or empty rows are ignored, so tapping an empty book level
					// changes nothing.
					if (TextUtils.isEmpty(strPrice) || TextUtils.isEmpty(strAmount)||
							noDataText.equals(strPrice)||noDataText.equals(strAmount)) {
						return;
					}

					priceEdit.setText(strPrice);
					if (balances != null) {
						// Logged in: the amount is the smaller of balance and the row's amount
						// (balance 1.5, row 4 → 1.5); the balance key comes from the parent's
						// coinIndex rather than from coinName.
						double dBalance = Double.parseDouble("" + balances.get(AllCoinConfig.getCoinCodes().get(parentFragment.coinIndex) + "_balance"));
						numberEdit.setText("" + Math.min(dBalance,Double.parseDouble(strAmount)));
					}else{
						numberEdit.setText(strAmount);
					}
					
					try {
						// Cursor is moved to the end of both fields after they are filled
						// programmatically.
						priceEdit.setSelection(priceEdit.getText().toString().length());
						numberEdit.setSelection(numberEdit.getText().toString().length());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			saleItems[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String strPrice =salePrices[index].getText().toString().trim();
					String strAmount = saleAmounts[index].getText().toString().trim();
					if (coinName.equals("狗狗币")) {
						// Sale rows are drawn in reverse (entry i sits in row 4-i), so row index
						// maps back to entry 4-index.
						if (saleList != null && saleList.size() > 4-index) {
							strAmount = saleList.get(4-index).getN();
						}else{
							strAmount = "0";
						}
					}

					if (TextUtils.isEmpty(strPrice) || TextUtils.isEmpty(strAmount)||
							noDataText.equals(strPrice)||noDataText.equals(strAmount)) {
						return;
					}

					priceEdit.setText(strPrice);
					if (balances != null) {
						double dBalance = Double.parseDouble("" + balances.get(AllCoinConfig.getCoinCodes().get(parentFragment.coinIndex) + "_balance"));
						// Logged in, a sale-row tap fills the whole available balance, whatever
						// the row amount is.
						numberEdit.setText("" + dBalance);
					}else{
						numberEdit.setText(strAmount);
					}
					
					try {
						priceEdit.setSelection(priceEdit.getText().toString().length());
						numberEdit.setSelection(numberEdit.getText().toString().length());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		priceItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				focusEditText(priceEdit);
			}
		});

		numberItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				focusEditText(numberEdit);
			}
		});

		pwdView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				focusEditText(pwdEdit);
			}
		});

		gaView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				focusEditText(gaEdit);
			}
		});
	}

	/**
	 * Focuses the field, puts the cursor at the end of the trimmed text, then opens the keyboard
	 * 200 ms later through the handler.
	 */
	private void focusEditText(final EditText editText) {
		editText.requestFocus();

		try {
			editText.setSelection(editText.getText().toString().trim().length());
		} catch (Exception e) {
			e.printStackTrace();
		}

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				AppUiUtils.showKeyboard(getContext(), editText);
			}
		}, 200);
	}

	@Override
	protected void initData() {
		// Replays the cached balances and book into the freshly bound views. Order matters:
		// updateAssets fills the amount with the full balance, then updateOrderBook overwrites it
		// with the top buy amount.
		updateAssets(balances);
		updateOrderBook(orderBook, coinName, true);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_buy_buy:
			submitSell();
			break;
		case R.id.fragment_buy_nologin:
			AppUiUtils.showLoginRequiredDialog(activity);
			break;
		case R.id.fragment_buy_loan:
			// Loans are refused for this coin with a toast; other coins open LoanActivity with the
			// coin name.
			if("狗狗币".equals(coinName)){
				ToastUtils.show(activity, "狗狗币暂不能借贷");
			}else{
				Intent i = new Intent(activity, LoanActivity.class);
				i.putExtra("coinName", coinName);
				startActivity(i);
			}
			break;
		case R.id.fragment_buy_recharge:
			Intent intent = new Intent(activity, CoinInActivity.class);
			intent.putExtra("coinName", coinName);
			startActivity(intent);
			break;
		}
	}

	private void submitSell() {
		// A null balance map means not logged in, and nothing further is checked.
		if (balances == null) {
			ToastUtils.show(activity, "请先登录，在进行操作");
			return;
		}
		String strPrice = priceEdit.getText().toString().trim();
		String strNumber = numberEdit.getText().toString().trim();
		String strPwd = pwdEdit.getText().toString().trim();
		String strGa = gaEdit.getText().toString().trim();
		// Defaults of -1 make unparsable or empty text fail the positivity checks below.
		double dPrice = -1;
		double dNumber = -1;
		try {
			dPrice = Double.parseDouble(strPrice);
			dNumber = Double.parseDouble(strNumber);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (dPrice <= 0) {
			ToastUtils.show(activity, "请输入价格");
			return;
		}
		if (dNumber <= 0) {
			ToastUtils.show(activity, "请输入数量");
			return;
		}
		// The password and GA code are required only while their rows are visible, which
		// updateAssets decides from the account flags.
		if (TextUtils.isEmpty(strPwd) && pwdView.getVisibility() == View.VISIBLE) {
			ToastUtils.show(activity, "请输入交易密码");
			return;
		}
		if (TextUtils.isEmpty(strGa) && gaView.getVisibility() == View.VISIBLE) {
			ToastUtils.show(activity, "请输入GA验证码");
			return;
		}

		Map<String, String> params = new HashMap<>();
		// Before any request, the fragment's coin must equal both the parent's selected coin and
		// the coin stored in UserPrefs, and the parent must be on its sell tab; any mismatch shows
		// a restart dialog and sends nothing.
		if(!coinName.equals(AllCoinConfig.getCoinNames().get(parentFragment.coinIndex)) 
					|| !coinName.equals(UserPrefs.getInstance().getCoinName(activity))){
			CustomDialog.showSimple("提示", "系统异常！为了保证您的账号安全，请重启应用！", "知道了", activity);
		}else{
			if (parentFragment.currentTab != TradeFragment.TAB_SELL) {
				CustomDialog.showSimple("提示", "系统异常！为了保证您的账号安全，请重启应用！", "知道了", activity);
			}else{
				// 取价格和数量作为参数
				params.put("type", "out");
				params.put("coin", TradeUtils.getCoinCodeByName(coinName));
				params.put("price", strPrice);
				params.put("number", strNumber);
				params.put("pwdtrade", strPwd);
				params.put("hotp", strGa);
				HttpUtils.post(activity, "https://appapi.exchange.example/ajax/trustbtc/", params, new HttpUtils.SimpleCallback() {
					@Override
					public void onSuccess(String json) {
						// On success the password is cleared and the parent's refresh loop
						// restarted; the dialog shows the server's "msg" or a default, and a
						// missing "msg" throws JSONException, which skips the dialog and the GA
						// clear.
						pwdEdit.setText("");
						parentFragment.startRefreshLoop();
						try {
							JSONObject jsonObject = new JSONObject(json);
							String data = jsonObject.getString("msg");
							CustomDialog.showSimple("提示", TextUtils.isEmpty(data)?"交易成功":data, "知道了", activity);
							gaEdit.setText("");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new HttpUtils.StringCallback() {
					@Override
					public void onResult(String hintText) {
						// The GA code is also cleared on the other result path HttpUtils reports,
						// so a used code is not resent.
						gaEdit.setText("");
					}
				});
			}
		}
	}

	@Override
	protected void onVisible() {
		super.onVisible();
		// If the coin list changed size, the price history is replaced with zeros, so the next
		// price for every coin compares against 0.
		if(parentFragment.isVisibleToUser()){
			if(lastPrices.length!=AllCoinConfig.getCoinNames().size()){
				lastPrices =new double[AllCoinConfig.getCoinNames().size()];
			}
		}
	}

	@Override
	protected void onInvisible() {
		super.onInvisible();
		// Leaving the trade tab drops the manual-price flag, so the next book refresh may
		// overwrite the price.
		if(MainActivity.currentTab!=MainActivity.TAB_TRADE){
			clearPriceChanged();
		}
	}

	/**
	 * The coinName parameter shadows the field and drives the display below; the book is cached
	 * before the coin check, so a mismatched coin still replaces orderBook. Any exception aborts
	 * the rest of the update silently.
	 */
	public void updateOrderBook(BuySellBean bean, String coinName, boolean needSetEditText) {
		try {

			orderBook = bean;
			if (needSetEditText) {
				// A form refresh for a coin other than the current one stops here, leaving rows
				// and trend untouched.
				if (!coinName.equals(this.coinName)) {
					return;
				}
				// 需要设置默认的价格和数量
				String defaultPrice = "";
				String defaultNumber = "";
				try {
					// Defaults come from the first buy entry; when the book has none they stay
					// empty strings.
					defaultPrice = bean.getTrusts().getBuy().get(0).getP();
					defaultNumber = bean.getTrusts().getBuy().get(0).getN();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The price is kept while priceChanged is set, but the amount is always replaced
				// by the default.
				if (!isPriceChanged()) {
					priceEdit.setText(defaultPrice);
				}
				numberEdit.setText(defaultNumber);
			}


			// Lists are rebuilt on every call and hold at most five entries from each side.
			buyList = new ArrayList<>();
			saleList = new ArrayList<>();
			
			List<Buy> buy = bean.getTrusts().getBuy();
			List<Sale> sale = bean.getTrusts().getSale();
			int buyCount = buy.size();
			for (int i = 0; i < buyCount; i++) {
				Buy bBuy = buy.get(i);
				if (buyList.size() >= 5) {
					break;
				}
				buyList.add(bBuy);
			}
			int saleCount = sale.size();
			for (int i = 0; i < saleCount; i++) {
				Sale bSale = sale.get(i);
				if (saleList.size() >= 5) {
					break;
				}
				saleList.add(bSale);
			}
			
			// Missing levels show the no-data text, which both the watchers and the row handlers
			// treat as empty.
			for (int i = 0; i < 5; i++) {
				if(i>saleList.size()-1){
					salePrices[4-i].setText(noDataText);	
					saleAmounts[4-i].setText(noDataText);
				}else{
					Sale saleEntry = saleList.get(i);
					salePrices[4-i].setText(TradeUtils.trimTrailingZeros(saleEntry.getP()));	
					if(coinName.equals("狗狗币")){
						saleAmounts[4-i].setText(TradeUtils.formatLargeAmount(saleEntry.getN()));	
					}else{
						saleAmounts[4-i].setText(saleEntry.getN());		
					}
				}
				if(i>buyList.size()-1){
					buyPrices[i].setText(noDataText);	
					buyAmounts[i].setText(noDataText);	
				}else{
					Buy buyEntry = buyList.get(i);
					buyPrices[i].setText(TradeUtils.trimTrailingZeros(buyEntry.getP()));	
					if(coinName.equals("狗狗币")){
						buyAmounts[i].setText(TradeUtils.formatLargeAmount(buyEntry.getN()));	
					}else{
						buyAmounts[i].setText(buyEntry.getN());	
					}
				}
			}

			// Compares with the last price seen for this coin and then stores the new one: 100
			// then 101 is red up, equal is gray level, lower is green down.
			double currentPrice = Double.parseDouble(bean.getLast());
			double prePrice = lastPrices[TradeUtils.getCoinIndex(TradeUtils.getCoinCodeByName(coinName))];
			lastPrices[TradeUtils.getCoinIndex(TradeUtils.getCoinCodeByName(coinName))] = currentPrice;

			if (currentPrice > prePrice) {
				priceFrame.setBackgroundResource(R.drawable.red_white_round_frame_shap);
				trendIcon.setImageResource(R.drawable.up_red);
				priceText.setText("¥ " + bean.getLast());
				priceText.setTextColor(getResources().getColor(R.color.red));
			} else if (currentPrice == prePrice) {
				priceFrame.setBackgroundResource(R.drawable.grayx_white_round_frame_shap);
				trendIcon.setImageResource(R.drawable.ping_black);
				priceText.setText("¥ " + bean.getLast());
				priceText.setTextColor(getResources().getColor(R.color.gray_x));
			} else {
				priceFrame.setBackgroundResource(R.drawable.green_white_round_frame_shap);
				trendIcon.setImageResource(R.drawable.down_green);
				priceText.setText("¥ " + bean.getLast());
				priceText.setTextColor(getResources().getColor(R.color.green));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the label and the flag change here; balances and book rows keep their old coin's values
	 * until the parent pushes new data.
	 */
	public void setCoinName(String coinName) {
		this.coinName = coinName;
		if (numberTitle != null) {
			numberTitle.setText("数量(" + TradeUtils.getCurrencyUnit(coinName) + ")：");
		}
		clearPriceChanged();
	}

	/**
	 * 重置 priceChanged
	 */
	public void resetPriceChanged() {
		clearPriceChanged();
	}

	/**
	 * 更新登录/未登录状态
	 */
	public void updateLoginState(boolean isNoLogin) {
		// Logged in shows the balance panel and enables selling; logged out shows the login prompt
		// and disables the sell button.
		if (!isNoLogin) {
			loginView.setVisibility(View.VISIBLE);
			noLoginView.setVisibility(View.GONE);
			sellButton.setEnabled(true);
		} else {
			noLoginView.setVisibility(View.VISIBLE);
			loginView.setVisibility(View.GONE);
			sellButton.setEnabled(false);
		}
	}

	private boolean priceChanged = false;

	/**
	 * 当前价格是否是用户手动改变的
	 */
	public synchronized boolean isPriceChanged() {
		// Reads the flag under this fragment's monitor and logs it before returning.
		boolean tempchanged;
		if (priceChanged) {
			tempchanged = true;
		} else {
			tempchanged = false;
		}
		LogUtil.e("tempchanged="+tempchanged);
		return tempchanged;
	}

	/**
	 * 清除用户手动改变价格的标记
	 */
	private void clearPriceChanged() {
		// Not synchronized, unlike isPriceChanged.
		priceChanged = false;
	}

	/**
	 * The map is cached before parsing, so a parse failure part-way still leaves balances set and
	 * the login panel shown.
	 */
	public void updateAssets(Map map) {
		try {
			balances = map;

			if (null != map) {
				updateLoginState(false);
				// Goes through Double first so both "1" and 1.0 map to case 1. Code 1 always asks
				// for the password, 2 asks only while pwdok is 0, 4 hides it, and any other value
				// leaves visibility unchanged.
				switch ((int) Double.parseDouble("" + map.get("pwdtrade"))) {
				case 1:
					pwdView.setVisibility(View.VISIBLE);
					break;
				case 2:
					if (0.0 == Double.parseDouble("" + map.get("pwdok"))) {
						pwdView.setVisibility(View.VISIBLE);
					} else {
						pwdView.setVisibility(View.GONE);
					}
					break;
				case 4:
					pwdView.setVisibility(View.GONE);
					break;
				}
				Map ga = (Map) map.get("ga");
				// GA entry is shown only when the nested map has both "open" and "trust" equal to
				// the string "1".
				if ("1".equals(ga.get("open")) && "1".equals(ga.get("trust"))) {
					gaView.setVisibility(View.VISIBLE);
				} else {
					gaView.setVisibility(View.GONE);
				}
				double dBalance = Double.parseDouble("" + map.get(TradeUtils.getCoinCodeByName(coinName)+ "_balance"));
				double dReserved = Double.parseDouble("" + map.get(TradeUtils.getCoinCodeByName(coinName) + "_reserved"));
				double dLoan = Double.parseDouble("" + map.get(TradeUtils.getCoinCodeByName(coinName) + "_loan"));
				String sign = TradeUtils.getCurrencySign(coinName) + " ";
				// The amount field is prefilled with the whole available balance, trailing zeros
				// trimmed.
				numberEdit.setText(TradeUtils.trimTrailingZeros("" + dBalance));
				
				availableText.setText(sign + TradeUtils.trimTrailingZeros("" + dBalance));
				frozenText.setText(sign + TradeUtils.trimTrailingZeros("" + dReserved));				
				loanText.setText(sign + TradeUtils.trimTrailingZeros("" + dLoan));
				availableTitle.setText("可用"+coinName+"：");
				frozenTitle.setText("冻结"+coinName+"：");
				loanTitle.setText("借贷"+coinName+"：");
			} else {
				// 未登录
				updateLoginState(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
