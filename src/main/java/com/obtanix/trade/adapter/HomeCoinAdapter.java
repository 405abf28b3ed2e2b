/*
 * Renders home-screen ticker rows from map entries keyed by coin code. Each setItems call keeps
 * the old list, and convert compares a row's last price with the entry at the same position in
 * that old list to style the price frame as up, down or flat. Quotes from three exchanges and a
 * USD rate are set separately and show as an extra line only on the btc, ltc and doge rows.
 * Parsing errors and missing data are caught and logged, so a row still renders with the parts it
 * could fill.
 */
package com.obtanix.trade.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtanix.trade.R;
import com.obtanix.trade.application.SampleApplicationLike;
import com.obtanix.trade.bean.Bitfinex;
import com.obtanix.trade.bean.Bitstamp;
import com.obtanix.trade.bean.CoinListBean;
import com.obtanix.trade.bean.Jubi;
import com.obtanix.trade.utils.TradeUtils;
import com.obtanix.trade.utils.adapter.ListAdapterBase;
import com.obtanix.trade.utils.adapter.ViewHolder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeCoinAdapter extends ListAdapterBase<Map.Entry<String, CoinListBean.Btc>> {
    private double usdRate;
    /**
     * Starts empty, so on the first binding previousList.get(position) throws, is caught, and the
     * frame keeps the style it had from the layout or a recycled view.
     */
    private List<Map.Entry<String, CoinListBean.Btc>> previousList = new ArrayList<>();
    private Bitstamp bitstamp;
    private Jubi jubi;
    private Bitfinex bitfinex;


    public HomeCoinAdapter(Context context, List<Map.Entry<String, CoinListBean.Btc>> items, int resId) {
        super(context, items, resId);

    }

    @Override
    public void setItems(List<Map.Entry<String, CoinListBean.Btc>> items) {
        if (items != null) {
            // Only the reference is kept. If a caller mutates and passes back the same list
            // object, old and new are the same list and every row compares as flat. A null
            // argument is ignored and the history is kept.
            this.previousList = this.items;
            this.items = items;
        }
    }

    @Override
    public void convert(ViewHolder helper, Map.Entry<String, CoinListBean.Btc> item, int position) {
        String name = item.getKey();
        CoinListBean.Btc coin = null;
        try {
            coin = item.getValue();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null value binds nothing, leaving whatever a recycled view already showed.
        if (coin != null) {
            // The code is lowercased for the name lookup and uppercased for display, so key "btc"
            // shows as the looked-up name followed by "・BTC". The logo URL is built from the
            // looked-up name, not the key.
            String enName = TradeUtils.getCoinNameByCode(name.toLowerCase());
            helper.setText(R.id.item_home_name, enName + "・" + name.toUpperCase());
            helper.setText(R.id.item_home_max, TradeUtils.trimTrailingZeros(coin.getMax()));
            helper.setText(R.id.item_home_min, TradeUtils.trimTrailingZeros(coin.getMin()));
            helper.setText(R.id.item_home_sum, TradeUtils.formatLargeAmount(coin.getDeal() + ""));
            helper.setText(R.id.item_home_deal, TradeUtils.formatLargeAmount(coin.getSum() + ""));
            ImageView imageView = helper.getView(R.id.item_home_icon);
            SampleApplicationLike.getInstance().bindImageUrl(imageView, TradeUtils.getBigLogoUrl(enName));
            TextView rateTextView = helper.getView(R.id.item_home_rate);
            // Only positive trends get an explicit "+", since negative values already carry their
            // minus sign. Rises are red and falls green.
            if (coin.getTrends() > 0) {
                helper.setText(R.id.item_home_rate, ("+" + coin.getTrends() + "%"));
                rateTextView.setTextColor(context.getResources().getColor(R.color.red));
            } else if (coin.getTrends() < 0) {
                rateTextView.setText((coin.getTrends() + "%"));
                rateTextView.setTextColor(context.getResources().getColor(R.color.green));
            } else {
                rateTextView.setText((coin.getTrends() + "%"));
                rateTextView.setTextColor(context.getResources().getColor(R.color.gray_x));
            }
            View frame = helper.getView(R.id.item_home_frame);
            ImageView frameImageView = helper.getView(R.id.item_home_frame_iv);
            TextView frameTextView = helper.getView(R.id.item_home_frame_tv);
            // Set before the comparison, so the price text appears even when the comparison below
            // throws.
            frameTextView.setText("¥  " + coin.getLast());

            try {
                // Rows are matched by position, not by key, so this assumes the coin order is the
                // same in both lists. If the old list is shorter, the exception is caught and the
                // frame style is left unchanged.
                CoinListBean.Btc previousCoin = previousList.get(position).getValue();
                // For example, previous "100" and current "101" give the red up frame. A
                // non-numeric price throws NumberFormatException, which is caught, and the old
                // style stays.
                if (Double.parseDouble(coin.getLast()) > Double.parseDouble(previousCoin.getLast())) {
                    frame.setBackgroundResource(R.drawable.red_white_round_frame_shap);
                    frameTextView.setTextColor(context.getResources().getColor(R.color.red));
                    frameImageView.setImageResource(R.drawable.up_red);
                } else if (Double.parseDouble(coin.getLast()) < Double.parseDouble(previousCoin.getLast())) {
                    frame.setBackgroundResource(R.drawable.green_white_round_frame_shap);
                    frameTextView.setTextColor(context.getResources().getColor(R.color.green));
                    frameImageView.setImageResource(R.drawable.down_green);
                } else {
                    frame.setBackgroundResource(R.drawable.grayx_white_round_frame_shap);
                    frameTextView.setTextColor(context.getResources().getColor(R.color.gray_x));
                    frameImageView.setImageResource(R.drawable.ping_black);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Declared outside the try so the catch block can still write the placeholder text.
            TextView textView = null;
            try {
                textView = helper.getView(R.id.item_home_third);
                // The switch uses the raw key, which is case-sensitive, unlike the lowercased
                // lookup above, so "BTC" falls to default and hides the line.
                switch (item.getKey()) {
                    case "btc":
                        textView.setVisibility(View.VISIBLE);
                        // The dollar price is divided by usdRate to two places. Example: last "1000"
                        // with usdRate 0.5 gives 2000.00.
                        textView.setText("Bitstamp：¥ " + (new BigDecimal(bitstamp.getLast()).divide(new BigDecimal(usdRate), 2, BigDecimal.ROUND_HALF_UP) + " / $ " + bitstamp.getLast()));
                        break;
                    case "ltc":
                        textView.setVisibility(View.VISIBLE);
                        // Same conversion as for btc, but to four decimal places.
                        textView.setText("Bitfinex：¥ " + (new BigDecimal(bitfinex.getLast_price()).divide(new BigDecimal(usdRate), 4, BigDecimal.ROUND_HALF_UP) + " / $ " + bitfinex.getLast_price()));
                        break;
                    case "doge":
                        textView.setVisibility(View.VISIBLE);
                        // The Jubi price is shown as it is, with no rate conversion.
                        textView.setText("聚币：¥ " + jubi.getLast());
                        break;
                    default:
                        textView.setVisibility(View.GONE);
                        break;
                }
            } catch (Exception e) {
                // Reached when a quote has not been set yet (a null object) or when usdRate is
                // still 0, since BigDecimal division by zero throws ArithmeticException. The line
                // then shows "--:--" in place of a price.
                switch (item.getKey()) {
                    case "btc":
                        textView.setText("Bitstamp：¥ " + "--:--");
                        break;
                    case "ltc":
                        textView.setText("Bitfinex：¥ " + "--:--");
                        break;
                    case "doge":
                        textView.setText("聚币：¥ " + "--:--");
                        break;
                    default:
                        textView.setVisibility(View.GONE);
                        break;
                }
                e.printStackTrace();
            }

        }
    }

    public void setBitstamp(Bitstamp bitstamp) {
        this.bitstamp = bitstamp;
    }

    public void setJubi(Jubi jubi) {
        this.jubi = jubi;
    }

    public void setBitfinex(Bitfinex bitfinex) {
        this.bitfinex = bitfinex;
    }

    /**
     * Defaults to 0 until set, so btc and ltc rows show the placeholder until a rate arrives.
     */
    public void setUsdRate(double usdRate) {
        this.usdRate = usdRate;
    }
}
