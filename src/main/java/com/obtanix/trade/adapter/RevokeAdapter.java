/*
 * Binds order rows for two screens, chosen by mode: with "revoke" it lists open orders with a
 * cancel button, and with any other value it shows trade records. The currency sign comes from the
 * owning fragment's coinName, read again on every bind. Cancelling runs a confirm dialog, then an
 * HTTP GET, then removes the row by id and refreshes. The context must be an Activity, because the
 * constructor casts it.
 */
package com.obtanix.trade.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseFragment;
import com.obtanix.trade.bean.RevokeBean;
import com.obtanix.trade.fragment.RevokeFragment;
import com.obtanix.trade.fragment.TransactionRecordFragment;
import com.obtanix.trade.utils.CustomDialog;
import com.obtanix.trade.utils.ToastUtils;
import com.obtanix.trade.utils.TradeUtils;
import com.obtanix.trade.utils.adapter.ListAdapterBase;
import com.obtanix.trade.utils.adapter.ViewHolder;
import com.obtanix.trade.utils.http.HttpUtils;

import java.math.BigDecimal;
import java.util.List;

public class RevokeAdapter extends ListAdapterBase<RevokeBean.Datas> {
    private String mode;
    /**
     * Held only so each bind can read coinName from the fragment that owns the list.
     */
    private final BaseFragment fragment;
    private Activity activity;


    /**
     * @param context  上下文
     * @param items    条目数据
     * @param resId    条目布局资源
     * @param mode     操作模式  撤单、成交记录
     * @param fragment 依赖实例
     */
    public RevokeAdapter(Context context, List<RevokeBean.Datas> items, int resId, String mode, BaseFragment fragment) {
        super(context, items, resId);
        // Throws ClassCastException if the context is not an Activity; the dialog and HTTP calls
        // need the Activity.
        activity = (Activity) context;
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void convert(final ViewHolder helper, final RevokeBean.Datas item, final int position) {
        String coinName = "";
        // Any other fragment type leaves coinName empty.
        if (fragment instanceof RevokeFragment) {
            coinName = ((RevokeFragment) fragment).coinName;
        } else if (fragment instanceof TransactionRecordFragment) {
            coinName = ((TransactionRecordFragment) fragment).coinName;
        }

        String sign = TradeUtils.getCurrencySign(coinName) + " ";
        ImageView imageView = helper.getView(R.id.item_revoke_icon);
        // Any flag other than "buy", including null, shows the sell icon.
        if ("buy".equals(item.getFlag())) {
            imageView.setImageResource(R.drawable.record_buy);
        } else {
            imageView.setImageResource(R.drawable.record_sell);

        }
        helper.setText(R.id.item_revoke_time, TradeUtils.formatUnixWithPattern(item.getCreated(), "yyyy-MM-dd HH:mm:ss"));
        // The price goes through its string form into a BigDecimal before the trailing zeros are
        // trimmed.
        helper.setText(R.id.item_revoke_price, "¥ " + TradeUtils.trimTrailingZeros(new BigDecimal(item.getPrice() + "").toString()));
        helper.setText(R.id.item_revoke_number, "" + (sign + TradeUtils.trimTrailingZeros(item.getNumber())));
        TextView item_revoke_number_no = helper.getView(R.id.item_revoke_number_no);
        TextView revoke_state = helper.getView(R.id.item_revoke_status);
        TextView weituojia = helper.getView(R.id.item_revoke_weituojia);
        TextView weituoliang = helper.getView(R.id.item_revoke_weituoliang);
        TextView weichengjiao = helper.getView(R.id.item_revoke_weichengjiaoliang);
        Button revoke = helper.getView(R.id.item_revoke_revoke);
        // The comparison is written this way round so a null mode falls into the trade-record
        // branch instead of throwing.
        if ("revoke".equals(mode)) {
            revoke.setVisibility(View.VISIBLE);
            // A new listener is set on every bind, capturing this row's item, so a recycled button
            // always cancels the order it currently shows.
            revoke.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling the dialog does nothing; only the positive button sends the
                    // request.
                    CustomDialog.showConfirm("提示", "确认要撤单吗？", "取消", "确定", activity, new CustomDialog.ConfirmCallback() {
                        @Override
                        public void onNegative() {
                        }

                        @Override
                        public void onPositive() {
                            // Only the success callback is handled. On success the row with
                            // this order's id is removed, if the list still holds one (rows
                            // may have moved or been reloaded since binding), and the list is
                            // refreshed.
                            HttpUtils.get(activity, String.format("https://appapi.exchange.example/ajax/trustcancel/id/%s",
                                    item.getId()), new HttpUtils.SimpleCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    ToastUtils.show(activity, "撤单成功");
                                    for (int i = 0; i < items.size(); i++) {
                                        if (item.getId().equals(items.get(i).getId())) {
                                            items.remove(i);
                                            break;
                                        }
                                    }
                                    notifyDataSetChanged();
                                }

                            });
                        }
                    });


                }
            });
            // A switch on a String throws NullPointerException if the status is null. Statuses
            // other than "0" and "1" leave the text and color from a recycled view.
            switch (item.getStatus()) {
                case "0":
                    revoke_state.setText("未成交");
                    revoke_state.setTextColor(context.getResources().getColor(R.color.red));
                    break;
                case "1":
                    revoke_state.setText("部分成交");
                    revoke_state.setTextColor(context.getResources().getColor(R.color.trade_orange));
                    break;
            }
            // The remaining amount goes through BigDecimal's plain string, so "0.00050000" becomes
            // "0.0005" (no exponent) once the trailing zeros are trimmed. A non-numeric value throws
            // NumberFormatException.
            item_revoke_number_no.setText((sign + TradeUtils.trimTrailingZeros(new BigDecimal(item.getNumberover()).toPlainString())));
            item_revoke_number_no.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            //成交记录
            weituojia.setText("成交价");
            weituoliang.setText("成交量");
            weichengjiao.setText("成交额");
            // The cancel button is hidden in this mode, so its listener from an earlier bind can't
            // be clicked.
            revoke.setVisibility(View.GONE);
            //  type:交易类型：1:正常挂单，2:计划委托，3:强制平仓
            switch (item.getType()) {
                case "1":
                    revoke_state.setText("正常挂单");
                    revoke_state.setTextColor(activity.getResources().getColor(R.color.green));
                    break;
                case "2":
                    revoke_state.setText("计划委托");
                    revoke_state.setTextColor(activity.getResources().getColor(R.color.theme_color));
                    break;
                case "3":
                    revoke_state.setText("强制平仓");
                    revoke_state.setTextColor(activity.getResources().getColor(R.color.red));
                    break;
            }
            // Shows turnover as price times amount, rounded to two places. For example, price 2.5
            // and amount "4" give 10.0, shown with two decimals.
            item_revoke_number_no.setText(("¥ " + TradeUtils.roundStringToScale(new BigDecimal(item.getPrice()).multiply(new BigDecimal(item.getNumber())).toString(), 2)));
            item_revoke_number_no.setTextColor(context.getResources().getColor(R.color.gray_x));
            //手续费
            if ("3".equals(item.getOpt())) {
                helper.setText(R.id.item_revoke_status, "手续费");
                helper.setText(R.id.item_revoke_price, "--:--");
                helper.setText(R.id.item_revoke_number, "--:--");
                helper.setText(R.id.item_revoke_weichengjiaoliang, "手续费");
                String unit = TradeUtils.getCurrencySign(coinName);
                String price = TradeUtils.trimTrailingZeros(item.getNumber());
                // A buy fee is shown as an amount in coin units with the coin sign; any other fee
                // is shown from the price field with "¥".
                if (!"buy".equals(item.getFlag())) {
                    unit = "¥";
                    price = TradeUtils.trimTrailingZeros(item.getPrice() + "");
                }
                helper.setText(R.id.item_revoke_number_no, unit + price);
            }
        }
    }
}
