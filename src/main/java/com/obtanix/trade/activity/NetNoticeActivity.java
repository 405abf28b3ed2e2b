/*
 * Shows the announcement list with pull-to-refresh and load-more paging. Each successful response
 * is appended to noticeList, which the adapter shows directly; refresh clears it and resets page
 * before loading page 1. The server's maximum page decides whether load-more fetches another page
 * or stops with a toast. Tapping an item opens NetNoticeDetailActivity with the notice's link and
 * title.
 */
package com.obtanix.trade.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.bean.NetNoticeBean;
import com.obtanix.trade.utils.TradeUtils;
import com.obtanix.trade.utils.adapter.ListAdapterBase;
import com.obtanix.trade.utils.adapter.ViewHolder;
import com.obtanix.trade.utils.http.HttpUtils;
import com.obtanix.trade.wiget.RefreshView.PtrFrameLayoutUtils;
import com.google.gson.Gson;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetNoticeActivity extends BaseActivity {

	private ListView listView;

	NetNoticeAdapter adapter;

	private List<NetNoticeBean.DatasBean> noticeList = new ArrayList<>();
	private PtrClassicFrameLayout refreshLayout;

	/**
	 * 1-based page number inserted into the URL path; load-more raises it only while it is below
	 * maxPage.
	 */
	int page = 1;

	/**
	 * Zero until a response with data arrives, so load-more before then only shows the last-page
	 * toast.
	 */
	int maxPage;
	@Override
	protected void initView() {

		setCenterText("公告");
		setBottomLineVisible(false);
		View view = LayoutInflater.from(this).inflate(R.layout.item_listview, null);
		addViewInNoScroll(view);
		listView = (ListView)view.findViewById(R.id.me_listview);

		View emptyView = view.findViewById(R.id.fragment_revoke_nodata);
		// The empty view shows while noticeList has no items, including right after a refresh
		// clears it.
		listView.setEmptyView(emptyView);

		adapter = new NetNoticeAdapter(this, noticeList, R.layout.item_net_notice);
		listView.setAdapter(adapter);
		refreshLayout = (PtrClassicFrameLayout)view.findViewById(R.id.payment_ptc);
		PtrFrameLayoutUtils ptrFrameLayoutUtils = new PtrFrameLayoutUtils();
		ptrFrameLayoutUtils.init(NetNoticeActivity.this, refreshLayout, listView, new PtrFrameLayoutUtils.RefreshListener() {
			@Override
			public void onRefresh() {
				// Cleared before the request because every response is appended, and the adapter is
				// told at once. If the request fails, the list stays empty.
				noticeList.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				initData();
			}

			@Override
			public void onLoadMore() {
				// Example: with maxPage 3, page 2 moves to 3 and loads; page 3 ends the pull and
				// shows the toast without a request.
				if (page < maxPage){
					page++;
					initData();
				}else { //关闭加载更多
					// The pull must be ended here because no request runs that would end it.
					refreshLayout.refreshComplete();
					Toast.makeText(NetNoticeActivity.this, "已经是最后一页了", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void initData() {
		loadNotices();
	}

	@Override
	public void onClick(View v) {

	}

	private void loadNotices() {
		// For page 2 the path is .../gonggao/p_2/?ajax=1.
		String url = String.format("https://appapi.exchange.example/gonggao/p_%d/?ajax=1", page);
		HttpUtils.get(NetNoticeActivity.this, url, new HttpUtils.SimpleCallback() {
			@Override
			public void onSuccess(String result) {
				// 执行结束后刷新
				refreshLayout.refreshComplete();

				try {
					JSONObject object = new JSONObject(result);
					// A response without a datas array or status throws JSONException, which is
					// only printed.
					JSONArray datas = object.getJSONArray("datas");
					int status = object.getInt("status");
					// Only status 1 with at least one item changes the list and maxPage; any other
					// response leaves both as they were.
					if (status == 1 && datas.length() != 0){
						NetNoticeBean bean = new Gson().fromJson(result, NetNoticeBean.class);
						maxPage = bean.getPageinfo().getMPageMax();
						noticeList.addAll(bean.getDatas());
						adapter.notifyDataSetChanged();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new HttpUtils.StringCallback() {
			@Override
			public void onResult(String result) {
				// 执行结束后刷新
				refreshLayout.refreshComplete();
			}
		});

	}

	class NetNoticeAdapter extends ListAdapterBase<NetNoticeBean.DatasBean> {
		public NetNoticeAdapter(Context context, List<NetNoticeBean.DatasBean> items, int layoutResId) {
			super(context, items, layoutResId);
		}

		@Override
		public void convert(ViewHolder helper, final NetNoticeBean.DatasBean item, int position) {

			helper.setText(R.id.notice_title, item.getTitle());
			helper.setText(R.id.notice_time, TradeUtils.formatUnixDateTime(item.getCreated()));
			helper.setText(R.id.noice_content, item.getSeod());
			// The extras url and title are the keys NetNoticeDetailActivity reads.
			helper.setOnClickListener(R.id.net_notice_lin, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(NetNoticeActivity.this, NetNoticeDetailActivity.class);
					intent.putExtra("url", item.getLink());
					intent.putExtra("title", item.getTitle());
					startActivity(intent);
				}
			});
		}
	}
}
