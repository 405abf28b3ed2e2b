/*
 * Loan screen that lists CNY and each configured coin with its loan option. initView inflates the
 * list and reads the coin types, and buildItems turns them into CoinLoanItem rows with CNY first.
 * CoinLoanAdapter binds each row by reading names and amounts from the activity's items at the
 * same position, while the loan flag comes from the item it is handed, so both lists must be in
 * the same order. The loan button opens LoanActivity with the row's Chinese name.
 */
package com.obtanix.trade.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.bean.CoinTypeBean;
import com.obtanix.trade.coin.CoinTypeManager;
import com.obtanix.trade.utils.AllCoinConfig;
import com.obtanix.trade.utils.adapter.ListAdapterBase;
import com.obtanix.trade.utils.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MyLoadActivity extends BaseActivity {
	private ListView listView;
	private List<CoinTypeBean> coinTypes;
	/**
	 * Rows for the screen; buildItems clears and refills it, and the adapter reads it by position.
	 */
	private List<CoinLoanItem> items = new ArrayList<>();

	@Override
	protected void initView() {
		setCenterText("我的借贷");
		View childView = LayoutInflater.from(this).inflate(R.layout.activity_my_load, null);
		addViewInNoScroll(childView);
		listView = (ListView) childView.findViewById(R.id.listview);
		// Coin types are read once here. buildItems builds its rows from this list, so it
		// must run after initView.
		coinTypes = CoinTypeManager.INSTANCE.getCoinTypes(activity);


	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 简要：生成人民币及各币种的借贷列表<br/>
	 */
	private void buildItems() {

		// Cleared first so a repeated call rebuilds the list instead of adding duplicate rows.
		items.clear();

		CoinLoanItem itemCnyCoin = new CoinLoanItem();
		itemCnyCoin.setChineseName("人民币");
		itemCnyCoin.setCoinCode("CNY");
		// The CNY row is fixed with loan status 1 and has no logo URL.
		itemCnyCoin.setLoanStatus(1);
		items.add(itemCnyCoin);

		if (coinTypes.size() != 0) {
			for (int i = 0; i < coinTypes.size(); i++) {
				String coin = coinTypes.get(i).getCoin();
				CoinLoanItem item = new CoinLoanItem();
				item.setChineseName(coinTypes.get(i).getName());
				// Codes are shown upper case, so btc becomes BTC.
				item.setCoinCode(coin.toUpperCase());
				item.setLoanStatus(coinTypes.get(i).getLoan().getIsloan());
				item.setSmallLogoUrl(coinTypes.get(i).getSmall_logo_url());
				items.add(item);
			}
		}

	}


	class CoinLoanAdapter extends ListAdapterBase<PropertyActivity.BalanceItem> {

		public CoinLoanAdapter(Context context, List<PropertyActivity.BalanceItem> items, int layoutResId) {
			super(context, items, layoutResId);
		}

		@Override
		public void convert(ViewHolder helper, final PropertyActivity.BalanceItem item, final int pos) {
			helper.setText(R.id.china_name, MyLoadActivity.this.items.get(pos).getChineseName());
			helper.setText(R.id.english_name, MyLoadActivity.this.items.get(pos).getCoinCode());
			ImageView imageView = (ImageView) helper.getConvertView().findViewById(R.id.coin_image);
			// The loan button shows only when the app-wide loan switch is on and this row's loan
			// flag is 1; every other case hides it, which also resets a recycled row.
			if (AllCoinConfig.isLoanEnabled()) {
				if (item.getIsLoan() == 1) {
					helper.setVisible(R.id.jiedai, true);
				} else {
					helper.setVisible(R.id.jiedai, false);
				}
			} else {
				helper.setVisible(R.id.jiedai, false);
			}
			String balance = MyLoadActivity.this.items.get(pos).getBalance();
			String loanAmount = MyLoadActivity.this.items.get(pos).getLoanAmount();
			String pendingAmount = MyLoadActivity.this.items.get(pos).getPendingAmount();
			// The CNY image is set only on row 0 and only when balance, loan amount and pending
			// amount are all non-empty; images of other rows are not set here.
			if (!TextUtils.isEmpty(balance) && !TextUtils.isEmpty(loanAmount) && !TextUtils.isEmpty(pendingAmount)) {
				if (pos == 0) {
					imageView.setImageResource(R.mipmap.rmb_ic);
				}
			}

			helper.setOnClickListener(R.id.jiedai, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Row 0 is the CNY row that buildItems adds first, so it passes the fixed name
					// 人民币; other rows pass their coin's Chinese name.
					if (pos == 0) {
						Intent intent = new Intent(activity, LoanActivity.class);
						intent.putExtra("coinName", "人民币");
						startActivity(intent);
					} else {
						Intent intent = new Intent(activity, LoanActivity.class);
						intent.putExtra("coinName", MyLoadActivity.this.items.get(pos).getChineseName());
						startActivity(intent);
					}
				}
			});

			helper.setOnClickListener(R.id.chongzhi, new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});

		}
	}

	/**
	 * Row model for one currency. buildItems sets its name, code, loan status and logo URL;
	 * englishName and the three amount fields are not set there.
	 */
	class CoinLoanItem {
		private String smallLogoUrl;
		private String chineseName;
		private String coinCode;
		private String englishName;
		private String balance;
		private String loanAmount;
		private String pendingAmount;
		private int loanStatus;

		public String getSmallLogoUrl() {
			return smallLogoUrl;
		}

		public void setSmallLogoUrl(String smallLogoUrl) {
			this.smallLogoUrl = smallLogoUrl;
		}

		public String getEnglishName() {
			return englishName;
		}

		public void setEnglishName(String englishName) {
			this.englishName = englishName;
		}

		public int getLoanStatus() {
			return loanStatus;
		}

		public void setLoanStatus(int loanStatus) {
			this.loanStatus = loanStatus;
		}

		public String getChineseName() {
			return chineseName;
		}

		public void setChineseName(String chineseName) {
			this.chineseName = chineseName;
		}

		public String getBalance() {
			return balance;
		}

		public void setBalance(String balance) {
			this.balance = balance;
		}

		public String getPendingAmount() {
			return pendingAmount;
		}

		public void setPendingAmount(String pendingAmount) {
			this.pendingAmount = pendingAmount;
		}

		public String getLoanAmount() {
			return loanAmount;
		}

		public void setLoanAmount(String loanAmount) {
			this.loanAmount = loanAmount;
		}

		public String getCoinCode() {
			return coinCode;
		}

		public void setCoinCode(String coinCode) {
			this.coinCode = coinCode;
		}

	}
}
