/*
 * Shows the user's mining machines as a paged list under a header of profit and fee totals.
 * Pull-to-refresh calls refresh and pull-up calls loadNextPage; each sets page and the refreshing
 * flag, then calls initData, which posts for that page. On success the header totals are rewritten
 * and the rows either replace the list (refreshing) or are appended to it. On failure a next-page
 * load steps page back. Tapping a row opens CraneDetailActivity with that machine's id.
 */
package com.obtanix.trade.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.bean.MyCraneBean;
import com.obtanix.trade.utils.ToastUtils;
import com.obtanix.trade.utils.TradeUtils;
import com.obtanix.trade.utils.adapter.ListAdapterBase;
import com.obtanix.trade.utils.adapter.ViewHolder;
import com.obtanix.trade.utils.http.HttpUtils;
import com.obtanix.trade.wiget.RefreshView.PtrFrameLayoutUtils;
import com.google.gson.Gson;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.util.LogUtil;

public class MyCraneActivity extends BaseActivity{
	private ListView listView;
	private View headerView;
	/**
	 * 1-based page number put into the request URL; refresh resets it to 1 and loadNextPage raises
	 * it before the request.
	 */
	private int page = 1;
	/**
	 * Chooses how initData's response is used: true replaces the rows, false appends them. It
	 * starts true, so a first initData call with page 1 fills the empty list.
	 */
	private boolean refreshing = true;
	private PtrClassicFrameLayout refreshLayout;

	private CraneAdapter adapter;
	private TextView totalProfitView;
	private TextView yesterdayProfitView;
	private TextView totalElecFeeView;
	private TextView yesterdayElecFeeView;
	private TextView totalFixFeeView;
	private TextView yesterdayFixFeeView;

	@Override
	protected void initView() {
		setCenterText("我的矿机");
		setBottomLineVisible(true);
		View childView = inflateView(R.layout.activity_my_crane);
		addViewInNoScroll(childView);
		listView = (ListView) childView.findViewById(R.id.my_crane_lv);

		refreshLayout = (PtrClassicFrameLayout)childView.findViewById(R.id.payment_ptc);
		PtrFrameLayoutUtils ptrFrameLayoutUtils = new PtrFrameLayoutUtils();
		ptrFrameLayoutUtils.init(activity, refreshLayout, listView, new PtrFrameLayoutUtils.RefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}

			@Override
			public void onLoadMore() {
				loadNextPage();
			}
		});

		headerView = inflateView(R.layout.header_my_crane);
		totalProfitView = (TextView) headerView.findViewById(R.id.header_crane_total_profit);
		yesterdayProfitView = (TextView) headerView.findViewById(R.id.header_crane_yesterday_profit);
		totalElecFeeView = (TextView) headerView.findViewById(R.id.header_crane_total_elefee);
		yesterdayElecFeeView = (TextView) headerView.findViewById(R.id.header_crane_yesterday_elefee);
		totalFixFeeView = (TextView) headerView.findViewById(R.id.header_crane_total_fixfee);
		yesterdayFixFeeView = (TextView) headerView.findViewById(R.id.header_crane_yesterday_fixfee);
		// The header is added before setAdapter, which older Android releases require. It takes
		// list position 0, so data rows start at position 1.
		listView.addHeaderView(headerView);

		ArrayList<MyCraneBean.DataBean.MiningListBean.MiningBean> items = new ArrayList<>();
		adapter = new CraneAdapter(activity, items, R.layout.item_my_crane);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 简要：刷新，重新加载第一页<br/>
	 */
	private void refresh() {
		refreshing = true;
		page = 1;
		initData();
	}

	/**
	 * 简要：加载下一页<br/>
	 */
	private void loadNextPage() {
		refreshing = false;
		page++;
		initData();
	}

	@Override
	protected void initListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header row reports id -1 through ListView's header wrapper, so it is
				// skipped. For data rows the id is used as an index into the adapter's items,
				// which relies on the adapter giving each row its list index as id.
				if (id >= 0) {
					String craneId = adapter.getItems().get((int) id).getId();
					Intent intent = new Intent(activity, CraneDetailActivity.class);
					intent.putExtra("id", craneId);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void initData() {
		String baseurl = "https://appapi.exchange.example/user_mining/index/ajax/1?p=%d";
		// For page 2 the URL ends in ?p=2.
		baseurl = String.format(baseurl, page);
		HttpUtils.post(activity, baseurl, new HashMap(), false, true, new HttpUtils.SimpleCallback() {
			@Override
			public void onSuccess(String result) {
				// 执行结束后刷新
				refreshLayout.refreshComplete();

				LogUtil.e("result = " + result);
				MyCraneBean bean = new Gson().fromJson(result, MyCraneBean.class);
				MyCraneBean.DataBean dataBean = bean.getData();
				MyCraneBean.DataBean.ProfitsCountBean profits = dataBean.getProfits_count();
				totalProfitView.setText(profits.getTotal_profit()+"BTC");
				yesterdayProfitView.setText(profits.getToyp_profit()+"BTC");
				totalElecFeeView.setText(profits.getTotal_power()+"CNY");
				yesterdayElecFeeView.setText(profits.getToyp_power()+"CNY");
				totalFixFeeView.setText(profits.getTotal_fix()+"CNY");
				yesterdayFixFeeView.setText(profits.getToyp_fix()+"CNY");


				// Example: with maxPage 3, loadNextPage from page 3 asks for page 4. The check
				// below sets page back to 3, shows the last-page toast and leaves the rows as they
				// were, though the header totals above are still updated.
				int maxPage = dataBean.getMining_list().getPageinfo().getMPageMax();
				if (!refreshing && page > maxPage) {
					page = maxPage;
					ToastUtils.show(activity, "已经是最后一页了");
					return;
				}
				// 更新数据
				if (refreshing){
					adapter.setItems(bean.getData().getMining_list().getMining());
				}else {
					adapter.getItems().addAll(bean.getData().getMining_list().getMining());
				}
				adapter.notifyDataSetChanged();
			}
		}, new HttpUtils.StringCallback() {
			@Override
			public void onResult(String result) {
				// 执行结束后刷新
				refreshLayout.refreshComplete();
				// Steps page back by one after a failed loadNextPage, so the next attempt asks for
				// the same page again. A failed refresh keeps page 1.
				if (!refreshing) page--;
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	class CraneAdapter extends ListAdapterBase<MyCraneBean.DataBean.MiningListBean.MiningBean> {

		public CraneAdapter(Context context, List<MyCraneBean.DataBean.MiningListBean.MiningBean> items, int layoutResId) {
			super(context, items, layoutResId);
		}

		@Override
		public void convert(ViewHolder helper, MyCraneBean.DataBean.MiningListBean.MiningBean item, int position) {
			// Title joins name and model with no separator.
			helper.setText(R.id.item_crane_title,
					item.getName() + item.getModel());
			// The profit string goes through Float, so "1.50" shows as 1.5BTC; a value
			// Float.parseFloat cannot read throws here.
			helper.setText(R.id.item_crane_prifit,
					Float.parseFloat(item.getTotal_profit()) + "BTC");
			// Shows the span from the created time to the lock time, both as yyyy/MM/dd, joined by
			// a hyphen.
			helper.setText(R.id.item_crane_time, TradeUtils.formatUnixWithPatternStrict(item.getCreated(), "yyyy/MM/dd")
					+"-"  + TradeUtils.formatUnixWithPatternStrict(item.getLock_time(), "yyyy/MM/dd"));
		}
	}
}
