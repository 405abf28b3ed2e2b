/*
 * Lists either the user's bank cards or the wallets for one coin, chosen by the intent extra
 * "cointype": the literal "bank" gives bank cards, and any other value is taken as a coin code.
 * initCoinMaps first builds parallel label and code lists and coin lookups from CoinTypeManager,
 * which the title, the dropdown and the wallet rows all read. initData calls the matching load
 * method, which clears both data lists, parses the response and sets a fresh adapter. Picking a
 * coin in the dropdown changes coinType and runs initData again. A successful delete from a row
 * shows a dialog whose button reloads the same list.
 */
package com.obtanix.trade.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.bean.BankListBean;
import com.obtanix.trade.bean.CoinTypeBean;
import com.obtanix.trade.bean.WalletBean;
import com.obtanix.trade.coin.CoinTypeManager;
import com.obtanix.trade.utils.CustomDialog;
import com.obtanix.trade.utils.DropdownMenu;
import com.obtanix.trade.utils.adapter.ListAdapterBase;
import com.obtanix.trade.utils.adapter.ViewHolder;
import com.obtanix.trade.utils.http.HttpUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankAndWalletManagementActivity extends BaseActivity {

	private PopupWindow coinPopup;
	private View popupAnchor;
	LinearLayout listContainer;
	private ListView listView;
	private View headerView;
	private TextView coinTitleText, subtitleText, tipText, balanceText, addressText;
	DropdownMenu coinSelector;
	String coinType;
	String coinName;
	/**
	 * Index i of coinNames is the dropdown label for the coin code at index i of coinCodes; both
	 * are filled in the same loop in initCoinMaps.
	 */
	List<String> coinNames;
	List<String> coinCodes;
	/**
	 * Keyed by coin code and built once in initCoinMaps.
	 */
	Map<String, String> walletTitles;
	Map<String, String> coinNameMap;
	Map<String, String> coinLogoMap;

	/**
	 * The load callbacks clear these lists and, when the server returns rows, replace them with
	 * the parsed lists.
	 */
	private List<BankListBean.DatasBean> bankDatas = new ArrayList<>();
	private List<WalletBean.DatasBean> walletDatas = new ArrayList<>();

	/**
	 * Renders a bank card row with a masked account number and a delete button for that card.
	 */
	class BankCardAdapter extends ListAdapterBase<BankListBean.DatasBean> {

		public BankCardAdapter(Context context, List<BankListBean.DatasBean> data, int resId) {
			super(context, data, resId);
		}

		@Override
		public void convert(ViewHolder holder, final BankListBean.DatasBean bean, int position) {
			String account = bean.getAccount();
			holder.setText(R.id.bank_name_tv, bean.getBank());
			// 核心逻辑：账号长度不足5位时特殊处理
			if (account.length() < 5) {
				// 小于5位：取第1位作为前4位，最后1位作为后4位（首尾重叠/不足时补****）
				String first = account.substring(0, 1);          // 第1位
				String last = account.substring(account.length() - 1); // 最后1位
				holder.setText(R.id.card_f_4, first);
				holder.setText(R.id.card_b_4, " ****" + last);
			} else {
				// 5位及以上：取前4位和后4位
				String first4 = account.substring(0, 4);
				// Example: account 1234567890 shows 1234 and " **** 7890"; a 3-digit account 123
				// shows 1 and " ****3".
				String last4 = account.substring(account.length() - 4);
				holder.setText(R.id.card_f_4, first4);
				holder.setText(R.id.card_b_4, " **** " + last4);
			}
			holder.setText(R.id.card_name, bean.getName());
			holder.setOnClickListener(R.id.status_iv, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The list reloads only after the user dismisses the success dialog, not on
					// the response itself.
					deleteBank(bean.getId());
				}
			});
		}

		/**
		 * The id must be numeric text, because Integer.parseInt feeds it to the %d in the path; it
		 * is also sent as a form field. A status other than 1 triggers nothing in this callback
		 * and leaves the list as it is.
		 */
		private void deleteBank(final String id) {
			Map<String, String> params = new HashMap<>();
			params.put("id", id);
			HttpUtils.post(BankAndWalletManagementActivity.this,
					String.format("https://appapi.exchange.example/ajax/bankdel/id/%d/ajax/1", Integer.parseInt(id)),
					params,
					new HttpUtils.SimpleCallback() {
						@Override
						public void onSuccess(String result) {
							try {
								JSONObject json = new JSONObject(result);
								int status = json.getInt("status");
								if (status == 1) {
									CustomDialog.showWithCallback("提示", "删除成功", "知道了", BankAndWalletManagementActivity.this, new CustomDialog.ButtonCallback() {
										@Override
										public void onButtonClick() {
											loadBankList();
										}
									});
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					});
		}
	}

	/**
	 * Renders a wallet row: coin name, code and logo from the coin maps, wallet name and address,
	 * a marker shown when is_auth is 1, and a delete button.
	 */
	class WalletCardAdapter extends ListAdapterBase<WalletBean.DatasBean> {

		public WalletCardAdapter(Context context, List<WalletBean.DatasBean> data, int resId) {
			super(context, data, resId);
		}

		@Override
		public void convert(ViewHolder holder, final WalletBean.DatasBean bean, int position) {
			ImageView coinImageView = (ImageView) holder.getConvertView().findViewById(R.id.coin_image);
			bindCoinInfo(bean.getCoin(), holder, coinImageView);
			holder.setText(R.id.wallet_name, bean.getName());
			holder.setText(R.id.wallet_address, bean.getAddress());
			// The marker is hidden explicitly when is_auth is not 1, because row views may be
			// reused for other items.
			if (bean.getIs_auth() == 1) {
				holder.setVisible(R.id.renzheng, true);
			} else {
				holder.setVisible(R.id.renzheng, false);
			}
			holder.setOnClickListener(R.id.cancel_iv, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteWallet(bean.getId());
				}
			});
		}

		/**
		 * Same flow as deleteBank, but against the wallet endpoint; success reloads the wallets
		 * for the current coinType.
		 */
		private void deleteWallet(final String id) {
			Map<String, String> params = new HashMap<>();
			params.put("id", id);
			HttpUtils.post(BankAndWalletManagementActivity.this,
					String.format("https://appapi.exchange.example/ajax/walletdel/id/%d/ajax/1", Integer.parseInt(id)),
					params,
					new HttpUtils.SimpleCallback() {
						@Override
						public void onSuccess(String result) {
							try {
								JSONObject json = new JSONObject(result);
								int status = json.getInt("status");
								if (status == 1) {
									CustomDialog.showWithCallback("提示", "删除成功", "知道了", BankAndWalletManagementActivity.this, new CustomDialog.ButtonCallback() {
										@Override
										public void onButtonClick() {
											loadWalletList();
										}
									});
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}

		/**
		 * The row's coin code is the key into maps built by initCoinMaps, so a code missing from
		 * them gives null for the Chinese name and logo URL. The English name is just the code
		 * upper-cased, so btc shows BTC.
		 */
		private void bindCoinInfo(String coin, ViewHolder holder, ImageView coinImageView) {
			holder.setText(R.id.china_name, coinNameMap.get(coin));
			holder.setText(R.id.english_name, coin.toUpperCase());
			applicationLike.bindImageUrl(coinImageView, coinLogoMap.get(coin));
		}

	}

	@Override
	public void onClick(View view) {
		// 点击回调
		switch (view.getId()) {
			// The right icon closes the screen; the centre title opens the coin dropdown, but it
			// gets this listener only in wallet mode.
			case R.id.baseactivity_right_iv:
				finish();
				break;
			case R.id.baseactivity_center:
				showCoinSelector();
				break;
		}
	}

	@Override
	protected void initView() {

		// Must run before setTitleWithArrow and the DropdownMenu below, which read walletTitles,
		// coinNames and coinCodes.
		initCoinMaps();
		coinType = getIntent().getStringExtra("cointype");
		coinName = getIntent().getStringExtra("coinName");

		// The title text is looked up in walletTitles by coinType; in bank mode the branch below
		// overwrites the text.
		setTitleWithArrow();
		right.setVisibility(View.GONE);

		View view = LayoutInflater.from(this).inflate(R.layout.activity_listview, null);
		addViewInNoScroll(view);
		listView = (ListView) view.findViewById(R.id.listview);
		listContainer = (LinearLayout) view.findViewById(R.id.list_lin);
		// The empty view is added next to the ListView in the same parent so that setEmptyView can
		// show it whenever the adapter has no rows.
		View emptyView = LayoutInflater.from(this).inflate(R.layout.empty_record, null);
		emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		((ViewGroup) listView.getParent()).addView(emptyView);
		listView.setEmptyView(emptyView);
		//如果是银行卡需要隐藏币种选择框
		if (coinType.equals("bank")) {
			centerIv.setVisibility(View.GONE);
			centerTv.setText("银行卡账户");
		} else {
			center.setOnClickListener(this);
			coinSelector = new DropdownMenu(activity, coinNames, centerIv, new DropdownMenu.OnDropdownSelectListener() {
				@Override
				public void onItemSelected(int position) {
					// Choosing position i sets coinType to coinCodes at i and reloads through
					// initData, so the list follows the dropdown.
					coinType = coinCodes.get(position);
					coinName = coinNameMap.get(coinType);
					centerTv.setText(coinNames.get(position));
					initData();
				}
			});
		}
	}

	/**
	 * Builds every coin lookup in one pass over CoinTypeManager's coin types; each title is the
	 * coin name plus 钱包 and serves as both the dropdown label and the page title.
	 */
	private void initCoinMaps() {
		coinNames = new ArrayList<>();
		coinCodes = new ArrayList<>();
		walletTitles = new HashMap<>();
		coinNameMap = new HashMap<>();
		coinLogoMap = new HashMap<>();
		for (CoinTypeBean coinType : CoinTypeManager.INSTANCE.getCoinTypes(this)) {
			String title = coinType.getName() + "钱包";
			coinNames.add(title);
			coinCodes.add(coinType.getCoin());
			walletTitles.put(coinType.getCoin(), title);
			coinNameMap.put(coinType.getCoin(), coinType.getName());
			coinLogoMap.put(coinType.getCoin(), coinType.getSmall_logo_url());
		}
	}

	private void setTitleWithArrow() {
		String text = walletTitles.get(coinType);
		setCenterImageAndText(text, R.drawable.arrow_down);
	}

	@Override
	protected void initListener() {
		rightIv.setOnClickListener(this);
	}

	@Override
	protected void initData() {



		//如果列表传入的银行默认展示银行卡管理列表，如果传入币种则展示钱包管理列表
		if (coinType.equals("bank")) {
			// initData also runs from the dropdown handler after coinType changes, so this check
			// sees the newly chosen value.
			loadBankList();
		} else {
			loadWalletList();
		}

	}

	/**
	 * A new adapter replaces these on each successful load; the load callbacks notify the old one
	 * after clearing its list.
	 */
	BankCardAdapter bankAdapter;
	WalletCardAdapter walletAdapter;

	private void loadBankList() {
		HttpUtils.get(this, "https://appapi.exchange.example/user_exchange/bank/ajax/1", new HttpUtils.SimpleCallback() {
			@Override
			public void onSuccess(String result) {
				// 绑定适配器
				bankDatas.clear();
				// Both lists are cleared first and the shown adapter told, so an empty or missing
				// "datas" leaves an empty list and the empty view shows.
				walletDatas.clear();
				if (bankAdapter != null) bankAdapter.notifyDataSetChanged();
				try {
					JSONObject json = new JSONObject(result);
					Log.e("res+++ult", result);
					// getJSONArray throws when "datas" is absent, so that case lands in the catch
					// and no new adapter is set.
					JSONArray jsonresult = json.getJSONArray("datas");
					int status = json.getInt("status");
					if (status == 1) {
						if (jsonresult.length() != 0) {
							Gson gson = new Gson();
							BankListBean bankListBean = gson.fromJson(result, BankListBean.class);
							// The whole response is parsed again with Gson only when status is 1
							// and "datas" has at least one entry; otherwise the cleared list is
							// bound.
							bankDatas = bankListBean.getDatas();
						}
					}
					bankAdapter = new BankCardAdapter(BankAndWalletManagementActivity.this, bankDatas, R.layout.item_bank_management);
					listView.setAdapter(bankAdapter);
					bankAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

  private void loadWalletList() {
		Map<String, String> params = new HashMap<String, String>();
		// The coin code is sent in both the URL path and the form body.
		params.put("coin", coinType);
		HttpUtils.post(this, String.format("https://appapi.exchange.example/user_exchange/wallet/coin/%s/ajax/1", coinType), params, new HttpUtils.SimpleCallback() {
			@Override
			public void onSuccess(String result) {
				// 绑定适配器
				bankDatas.clear();
				// As in loadBankList, both lists are emptied before the response is parsed, so
				// rows from the previously chosen coin are removed.
				walletDatas.clear();
				if (walletAdapter != null) walletAdapter.notifyDataSetChanged();
				try {
					JSONObject json = new JSONObject(result);
					JSONArray jsonresult = json.getJSONArray("datas");
					int status = json.getInt("status");
					if (status == 1) {
						if (jsonresult.length() != 0) {
							Gson gson = new Gson();
							WalletBean walletBean = gson.fromJson(result, WalletBean.class);
							walletDatas = walletBean.getDatas();
						}
					}
					// Binds the parsed wallets for coinType, or the cleared list when status was
					// not 1 or "datas" was empty.
					walletAdapter = new WalletCardAdapter(BankAndWalletManagementActivity.this, walletDatas, R.layout.item_wallet_mamagement);
					listView.setAdapter(walletAdapter);
					walletAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/* 去添加 */
	private void onAddClick() {
		// 银行卡列表添加银行卡，否则添加当前币种的钱包
		if (coinType.equals("bank")) {
			startActivity(new Intent(this, AddBankCardActivity.class));
		} else {
			openAddWalletCard();
		}
	}

	private void openAddWalletCard() {
		// The add screen receives the current coin's code and display name, so the new wallet
		// belongs to the coin being shown.
		Intent intent = new Intent(this, AddWalletCardActivity.class);
		intent.putExtra("coinName", coinName);
		intent.putExtra("coin", coinType);
		startActivity(intent);
	}

	private void showCoinSelector() {
		// coinSelector is created only in wallet mode, and the centre click that calls this is
		// wired only there too.
		coinSelector.show();
	}

}
