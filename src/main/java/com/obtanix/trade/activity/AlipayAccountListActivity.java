/*
 * Lists the user's Alipay accounts and lets each one be deleted. initData calls loadAccounts,
 * which fetches the list, parses it with Gson and hands the inner list to the adapter. Each row's
 * delete control posts that row's id and, on success, calls loadAccounts again, so the list is
 * rebuilt from the server.
 */
package com.obtanix.trade.activity;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.bean.AlipayListBean;
import com.obtanix.trade.utils.ToastUtils;
import com.obtanix.trade.utils.adapter.ListAdapterBase;
import com.obtanix.trade.utils.adapter.ViewHolder;
import com.obtanix.trade.utils.http.HttpUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支付宝账户的列表显示
 */
public class AlipayAccountListActivity extends BaseActivity {

    private ListView accountListView;
    private AlipayAccountAdapter accountAdapter;

    @Override
    protected void initView() {
        setCenterText("支付宝账户");

        View contentView = inflateView(R.layout.activity_alipay_account_list);
        addViewInNoScroll(contentView);
        accountListView =(ListView) contentView.findViewById(R.id.alipay_account_list_lv);
        View emptyView = contentView.findViewById(R.id.fragment_revoke_nodata);
        accountListView.setEmptyView(emptyView);
        // The adapter is created with null items; setItems fills it once the first reply is
        // parsed.
        accountAdapter = new AlipayAccountAdapter(activity, null, R.layout.item_alipay_account);
        accountListView.setAdapter(accountAdapter);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        loadAccounts();
    }

    private void loadAccounts() {
        String url = "https://appapi.exchange.example/ajax/alipaylist";
        HttpUtils.get(activity, url, new HttpUtils.SimpleCallback() {
            @Override
            public void onSuccess(String result) {
                AlipayListBean alipayListBean = new Gson().fromJson(result, AlipayListBean.class);
                // Each level of the reply is checked for null; if any level is missing, the list
                // currently shown stays as it is.
                if (alipayListBean == null){return;}
                if (alipayListBean.getDatas() == null){return;}
                if (alipayListBean.getDatas().getDatas() == null){return;}
                accountAdapter.setItems(alipayListBean.getDatas().getDatas());
                accountAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }


    class AlipayAccountAdapter extends ListAdapterBase<AlipayListBean.AlipayBean>{

        public AlipayAccountAdapter(Context context, List<AlipayListBean.AlipayBean> items, int layoutId) {
            super(context, items, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, final AlipayListBean.AlipayBean item, int position) {
            holder.setText(R.id.alipay_account_name, item.getName());
            holder.setText(R.id.alipay_account_account, item.getAcnumber());
            // item is declared final so that this listener captures the row's own account id.
            holder.setOnClickListener(R.id.alipay_account_del, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteAccount(item.getId());
                }
            });
        }
    }

    private void deleteAccount(String accountId){
        Map<String,String> map = new HashMap<>();
        map.put("id",accountId);
        HttpUtils.post(activity, "https://appapi.exchange.example/user_exchange/deletealipay",map, new HttpUtils.SimpleCallback() {
            @Override
            public void onSuccess(String result) {
                // The toast and the reload run on any reply that reaches onSuccess; the reply body
                // is not read.
                ToastUtils.show(activity, "删除成功");
               loadAccounts();
            }
        });
    }
}
