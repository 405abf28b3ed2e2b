/*
 * Shows a live market screen for one coin: header ticker figures, an order-depth list and a
 * recent-trades list, refreshed by polling. loadCoin and onResume start pollTask, whose HTTP
 * callback first checks that the selected coin has not changed. It then parses the JSON into
 * MarketBean, colours the price against the last price kept for that coin, and builds DepthItem
 * rows for MarketAdapter and order rows for MarketRecordAdapter. pollTask re-posts itself through
 * handler while resumed is true, and onPause clears the flag and removes pending posts.
 * depthWidth, measured after the first layout, scales each depth bar against the largest buy or
 * sell amount.
 */
package com.obtanix.trade.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.bean.BuySellBean;
import com.obtanix.trade.bean.MarketBean;
import com.obtanix.trade.utils.AllCoinConfig;
import com.obtanix.trade.utils.DensityUtils;
import com.obtanix.trade.utils.DropdownMenu;
import com.obtanix.trade.utils.TradeUtils;
import com.obtanix.trade.utils.http.HttpUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.common.util.LogUtil;

/**
 * 市场行情
 */

public class MarketActivity extends BaseActivity {
    private RecyclerView marketList;
    private RecyclerView recordList;
    private TextView nameView;
    private TextView priceView;
    private TextView dealView;
    private TextView sumView;
    private TextView maxPriceView;
    private TextView minPriceView;
    private ImageView iconView;
    private DropdownMenu coinSelector;
    private ArrayList<String> coinNames;
    private ArrayList<String> coinSymbols;
    /**
     * Last price seen per coin, sized to the coin list and indexed by TradeUtils.getCoinIndex; an
     * entry stays null until that coin's first successful poll, so that first update leaves the
     * price colour unchanged.
     */
    private String[] lastPrices;
    /**
     * Coin currently shown; pollTask reads it when building the request and again in the callback,
     * to drop responses for a coin that has since been switched away from.
     */
    private String coinName;
    /**
     * Set in onResume and cleared in onPause; pollTask reschedules itself only while this is true.
     */
    private boolean resumed;
    /**
     * Placeholder written into DepthItem fields when one side has fewer levels; MarketAdapter
     * compares against it to skip number parsing and leave that bar at zero width.
     */
    private String noDataText;
    private MarketAdapter marketAdapter;
    private MarketRecordAdapter recordAdapter;
    /**
     * Full pixel width of a depth bar, computed once after the first layout; it is zero until
     * then, so rows bound earlier get zero-width bars.
     */
    private int depthWidth;

    /**
     * Only used to post pollTask with a delay and to remove pending posts; handleMessage adds
     * nothing to the default behaviour.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void initView() {
        coinNames = AllCoinConfig.getCoinNames();
        coinSymbols = AllCoinConfig.getCoinCodes();
        // One slot per coin in the configured list, filled as polls succeed.
        lastPrices = new String[coinNames.size()];
        noDataText = getString(R.string.string_nodata);
        View contentView = inflateView(R.layout.activity_market);
        addViewInScroll(contentView);
        setBottomLineVisible(true);
        center.setVisibility(View.VISIBLE);
        centerIv.setVisibility(View.VISIBLE);
        // Dropdown anchored on the title arrow; choosing an entry sets coinName and restarts
        // polling for it through loadCoin.
        coinSelector = new DropdownMenu(this, coinNames, centerIv, new DropdownMenu.OnDropdownSelectListener() {
            @Override
            public void onItemSelected(int position) {
                coinName = coinNames.get(position);
                loadCoin(coinName);
            }
        });

        // 市场的
        iconView = (ImageView) contentView.findViewById(R.id.market_icon);
        nameView = (TextView) contentView.findViewById(R.id.market_coinname);
        priceView = (TextView) contentView.findViewById(R.id.market_price);
        maxPriceView = (TextView) contentView.findViewById(R.id.market_maxprice);
        minPriceView = (TextView) contentView.findViewById(R.id.market_minprice);
        sumView = (TextView) contentView.findViewById(R.id.market_sum);
        dealView = (TextView) contentView.findViewById(R.id.market_deal);
        marketList = (RecyclerView) contentView.findViewById(R.id.market_market);
        recordList = (RecyclerView) contentView.findViewById(R.id.market_record);


        // Inflates a throwaway row and measures it off-screen to learn one row's height before any
        // list is laid out.
        View tmpView = inflateView(R.layout.item_market);
        measureView(tmpView);
        int itemHeight = tmpView.getMeasuredHeight();

        // 外嵌套
        ViewGroup.LayoutParams marketParams = marketList.getLayoutParams();
        // Fixes the list to ten rows plus 5px, so a 40px row gives 405px; the content goes into
        // the activity's scroll container, so the inner list needs a fixed height to scroll on its
        // own.
        marketParams.height = itemHeight * 10 + 5;
        marketList.setLayoutParams(marketParams);

        // 外嵌套
        tmpView = inflateView(R.layout.item_market_record);
        measureView(tmpView);
        itemHeight = tmpView.getMeasuredHeight();
        ViewGroup.LayoutParams recordParams = recordList.getLayoutParams();
        // Same ten-row sizing for the trade list, using its own row layout's height.
        recordParams.height = itemHeight * 10 + 5;
        recordList.setLayoutParams(recordParams);

        marketList.setLayoutManager(new LinearLayoutManager(this));
        marketAdapter = new MarketAdapter(this);
        marketList.setAdapter(marketAdapter);

        recordList.setLayoutManager(new LinearLayoutManager(this));
        recordAdapter = new MarketRecordAdapter(this);
        recordList.setAdapter(recordAdapter);
        // These listeners only act below Lollipop, where they let each inner list keep vertical
        // drags until it reaches an edge.
        setScrollTouchListener(marketList);
        setScrollTouchListener(recordList);

        // Waits for the first layout so marketList has a measured width; the listener removes
        // itself, so depthWidth is computed only once.
        marketList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                marketList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Example: a 1080px list minus 26dp at density 3 (78px) gives (1080 - 78) / 4 =
                // 250px with integer division.
                depthWidth = (marketList.getMeasuredWidth() - DensityUtils.dp2px(activity, 26)) / 4;
                LogUtil.e("deepwidth = " + depthWidth);
            }
        });
    }

    /**
     * Measures a view that has no parent. A missing LayoutParams falls back to MATCH_PARENT by
     * WRAP_CONTENT, and the width spec comes from getChildMeasureSpec with a zero parent spec. A
     * positive fixed height is measured EXACTLY; otherwise height is UNSPECIFIED, so the view
     * reports its natural height.
     */
    private void measureView(View view) {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int height;
        if (p.height > 0) {
            height = View.MeasureSpec.makeMeasureSpec(p.height, View.MeasureSpec.EXACTLY);
        } else {
            height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        view.measure(width, height);
    }

    @Override
    protected void initListener() {
        // Tapping the title view routes to onClick, which opens the coin dropdown.
        center.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // The coin comes from the coinName extra and is passed straight to loadCoin.
            coinName = intent.getStringExtra("coinName");
            loadCoin(coinName);
        }
    }

    /**
     * Updates the title, logo and name label (the name, a middle dot, then the code upper-cased,
     * so code abc shows as ABC). It then removes any queued delayed poll and starts a fresh one,
     * so the new coin is fetched without waiting for the interval.
     */
    public void loadCoin(String coinName) {
        setCenterText(coinName + "行情");
        applicationLike.bindImageUrl(iconView, TradeUtils.getBigLogoUrl(coinName));
        nameView.setText(coinName + "・" + TradeUtils.getCoinCodeByName(coinName).toUpperCase());
        handler.removeCallbacks(pollTask);
        startPolling();
    }

    /**
     * Runs pollTask once on a new thread; pollTask itself moves to the UI thread for the request
     * and the view updates.
     */
    private void startPolling() {
        new Thread(pollTask).start();
    }

    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The code is captured when the request is built, so onSuccess can compare it
                    // with whatever coin is selected when the response arrives.
                    final String coinCode = TradeUtils.getCoinCodeByName(coinName);
                    final String url = String.format("https://api.coinexchange.example/coin/rmb/%s/app.trade.js", coinCode);
                    HttpUtils.get(activity, url, false, false, new HttpUtils.SimpleCallback() {
                        @Override
                        public void onSuccess(String result) {
                            // Drops a response whose coin is no longer selected, so a slow reply
                            // for the previous coin cannot overwrite the screen.
                            if (TradeUtils.getCoinCodeByName(coinName).equals(coinCode)) {
                                MarketBean marketBean = new Gson().fromJson(result, MarketBean.class);
                                LogUtil.e("market==" + result);
                                String rmb = TradeUtils.getCurrencySign("人民币") + " ";
                                priceView.setText(rmb + marketBean.getTicker().getLast());
                                int index = TradeUtils.getCoinIndex(coinCode);
                                String last = lastPrices[index];
                                // Colours only when a previous price exists: higher than last time
                                // is red, equal is gray and lower is green, so 10.5 after 10.2
                                // turns red.
                                if (!TextUtils.isEmpty(last)) {
                                    if (Double.parseDouble(marketBean.getTicker().getLast()) >
                                            Double.parseDouble(last)) {
                                        priceView.setTextColor(getResources().getColor(R.color.red));
                                    } else if (Double.parseDouble(marketBean.getTicker().getLast()) ==
                                            Double.parseDouble(last)) {
                                        priceView.setTextColor(getResources().getColor(R.color.gray_x));
                                    } else {
                                        priceView.setTextColor(getResources().getColor(R.color.green));
                                    }
                                }
                                // Stored after the comparison, so the next poll compares against
                                // this price.
                                lastPrices[index] = marketBean.getTicker().getLast();
                                maxPriceView.setText(rmb + marketBean.getTicker().getMax());
                                minPriceView.setText(rmb + marketBean.getTicker().getMin());
                                dealView.setText(TradeUtils.formatLargeAmount(marketBean.getTicker().getDeal()));
                                sumView.setText(TradeUtils.formatLargeAmount(marketBean.getTicker().getSum()));
                                List<BuySellBean.Buy> buy = marketBean.getTrusts().getBuy();
                                List<BuySellBean.Sale> sale = marketBean.getTrusts().getSale();
                                // Rows run to the longer side, so 8 buys and 10 sells give 10
                                // rows, with the last two holding placeholder buy fields.
                                int maxSize = Math.max(buy.size(), sale.size());
                                List<DepthItem> items = new ArrayList<DepthItem>();
                                double maxBuyNumber = 0;
                                double maxSellNumber = 0;
                                for (int i = 0; i < maxSize; i++) {
                                    DepthItem item = new DepthItem();
                                    String buyNumber;
                                    if (i >= buy.size()) {
                                        item.setBuyPrice(noDataText);
                                        item.setBuyNumber(noDataText);
                                        // A missing level counts as 0 toward the side's maximum,
                                        // so it can never raise it.
                                        buyNumber = "0";
                                    } else {
                                        item.setBuyPrice(buy.get(i).getP());
                                        item.setBuyNumber(buy.get(i).getN());
                                        buyNumber = buy.get(i).getN();
                                    }
                                    String sellNumber;
                                    if (i >= sale.size()) {
                                        item.setSellPrice(noDataText);
                                        item.setSellNumber(noDataText);
                                        sellNumber = "0";
                                    } else {
                                        item.setSellPrice(sale.get(i).getP());
                                        item.setSellNumber(sale.get(i).getN());
                                        sellNumber = sale.get(i).getN();
                                    }
                                    // Tracks the largest amount on each side; MarketAdapter
                                    // divides each row's amount by it to size the bars.
                                    maxBuyNumber = Math.max(maxBuyNumber, Double.parseDouble(buyNumber));
                                    maxSellNumber = Math.max(maxSellNumber, Double.parseDouble(sellNumber));
                                    items.add(item);
                                }
                                // Items and maxima are both set before notifyDataSetChanged, so
                                // every rebound row uses the new scale.
                                marketAdapter.setItems(items);
                                marketAdapter.setMaxNumbers(maxBuyNumber, maxSellNumber);
                                marketAdapter.notifyDataSetChanged();
                                // setOrders ignores null, which keeps the previous trades on
                                // screen.
                                recordAdapter.setOrders(marketBean.getOrder().getD());
                                recordAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
            // Reschedules only while resumed. The delay is AllCoinConfig.refreshInterval seconds, so 5
            // gives 5000 ms.
            if (resumed) {
                handler.postDelayed(pollTask, AllCoinConfig.refreshInterval * 1000);
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.baseactivity_center:
                // 切换币种
                coinSelector.show();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resumed is set before polling starts, so this first run reschedules itself.
        resumed = true;
        startPolling();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // Removes only a queued delayed run; a request already in flight still updates the views
        // when it returns.
        handler.removeCallbacks(pollTask);
    }

    /**
     * Binds DepthItem rows with buy price and amount on one side and sell on the other, each
     * amount paired with a bar whose width is proportional to it.
     */
    class MarketAdapter extends RecyclerView.Adapter<MarketAdapter.MarketViewHolder> {

        public class MarketViewHolder extends RecyclerView.ViewHolder {
            public TextView buyPriceView;
            public TextView buyNumberView;
            public TextView sellPriceView;
            public TextView sellNumberView;
            public View buyDepthView;
            public View sellDepthView;

            public MarketViewHolder(View view) {
                super(view);
                buyNumberView = (TextView) view.findViewById(R.id.market_buynumber);
                buyPriceView = (TextView) view.findViewById(R.id.market_buyprice);
                sellPriceView = (TextView) view.findViewById(R.id.market_saleprice);
                sellNumberView = (TextView) view.findViewById(R.id.market_salenumber);
                buyDepthView = view.findViewById(R.id.market_buydeep);
                sellDepthView = view.findViewById(R.id.market_saledeep);
            }
        }

        private double maxBuyNumber;
        private double maxSellNumber;
        /**
         * Holds DepthItem objects; setItems replaces the reference rather than copying the list.
         */
        private List items = new ArrayList();
        private final Activity context;

        public MarketAdapter(Activity context) {
            this.context = context;
        }

        public List getItems() {
            return items;
        }

        /**
         * A null list is ignored and the previous rows stay.
         */
        public void setItems(List list) {
            if (list != null) {
                items = list;
            }
        }

        @Override
        public MarketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MarketViewHolder(LayoutInflater.from(context).inflate(R.layout.item_market, parent, false));
        }

        @Override
        public void onBindViewHolder(MarketViewHolder holder, int position) {
            DepthItem item = (DepthItem) items.get(position);
            double buyWidth = 0;
            // A placeholder is shown as is and leaves the bar at zero width; otherwise the amount
            // is trimmed and formatted for display, while the bar uses the raw number.
            if (noDataText.equals(item.getBuyNumber())) {
                holder.buyNumberView.setText(item.getBuyNumber());
            } else {
                holder.buyNumberView.setText(TradeUtils.formatLargeAmount(TradeUtils.trimTrailingZeros(item.getBuyNumber())));
                // Bar width is amount / largest buy amount * depthWidth, so 3 of a maximum 12 with
                // depthWidth 250 gives 62.5, cast to 62px.
                buyWidth = Double.parseDouble(item.getBuyNumber()) / maxBuyNumber * depthWidth;
            }
            ViewGroup.LayoutParams buyParams = holder.buyDepthView.getLayoutParams();
            // Width is reset on every bind, so a recycled row now holding a placeholder drops the
            // earlier row's bar.
            buyParams.width = (int) buyWidth;
            holder.buyDepthView.setLayoutParams(buyParams);

            if (noDataText.equals(item.getBuyPrice())) {
                holder.buyPriceView.setText(item.getBuyPrice());
            } else {
                holder.buyPriceView.setText(TradeUtils.trimTrailingZeros(item.getBuyPrice()));
            }

            if (noDataText.equals(item.getSellPrice())) {
                holder.sellPriceView.setText(item.getSellPrice());
            } else {
                holder.sellPriceView.setText(TradeUtils.trimTrailingZeros(item.getSellPrice()));
            }

            double sellWidth = 0;
            if (noDataText.equals(item.getSellNumber())) {
                holder.sellNumberView.setText(item.getSellNumber());
            } else {
                holder.sellNumberView.setText(TradeUtils.formatLargeAmount(TradeUtils.trimTrailingZeros(item.getSellNumber())));
                // Same scaling on the sell side, against the largest sell amount.
                sellWidth = Double.parseDouble(item.getSellNumber()) / maxSellNumber * depthWidth;
            }
            ViewGroup.LayoutParams sellParams = holder.sellDepthView.getLayoutParams();
            sellParams.width = (int) sellWidth;
            holder.sellDepthView.setLayoutParams(sellParams);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void setMaxNumbers(double maxBuyNumber, double maxSellNumber) {
            this.maxBuyNumber = maxBuyNumber;
            this.maxSellNumber = maxSellNumber;
        }
    }

    /**
     * One depth row pairing the i-th buy level with the i-th sell level; any field may hold
     * noDataText instead of a number.
     */
    private class DepthItem {
        private String buyPrice;
        private String buyNumber;
        private String sellPrice;
        private String sellNumber;

        public String getBuyPrice() {
            return buyPrice;
        }

        public void setBuyPrice(String buyPrice) {
            this.buyPrice = buyPrice;
        }

        public String getBuyNumber() {
            return buyNumber;
        }

        public void setBuyNumber(String buyNumber) {
            this.buyNumber = buyNumber;
        }

        public String getSellPrice() {
            return sellPrice;
        }

        public void setSellPrice(String sellPrice) {
            this.sellPrice = sellPrice;
        }

        public String getSellNumber() {
            return sellNumber;
        }

        public void setSellNumber(String sellNumber) {
            this.sellNumber = sellNumber;
        }
    }


    /**
     * Binds recent trades from MarketBean's order data, one row per entry, showing side, date,
     * time, price and amount.
     */
    private class MarketRecordAdapter extends RecyclerView.Adapter<MarketRecordAdapter.MarketRecordViewHolder> {
        public class MarketRecordViewHolder extends RecyclerView.ViewHolder {
            public TextView typeView;
            public TextView dateView;
            public TextView timeView;
            public TextView priceView;
            public TextView numberView;

            public MarketRecordViewHolder(View view) {
                super(view);
                typeView = (TextView) view.findViewById(R.id.record_type);
                dateView = (TextView) view.findViewById(R.id.record_date);
                timeView = (TextView) view.findViewById(R.id.record_time);
                priceView = (TextView) view.findViewById(R.id.record_price);
                numberView = (TextView) view.findViewById(R.id.record_number);
            }
        }

        private Activity context;
        /**
         * Holds MarketBean.OrderBean.DBean elements, cast back in onBindViewHolder.
         */
        private List orders = new ArrayList();

        public MarketRecordAdapter(Activity context) {
            this.context = context;
        }

        @Override
        public MarketRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MarketRecordViewHolder(LayoutInflater.from(context).inflate(R.layout.item_market_record, parent, false));
        }

        @Override
        public void onBindViewHolder(MarketRecordViewHolder holder, int position) {
            MarketBean.OrderBean.DBean order = (MarketBean.OrderBean.DBean) orders.get(position);
            String side = order.getS();
            int color = 0;
            String text = "";
            // "sell" shows 卖 in green and "buy" shows 买 in red; any other side leaves empty text
            // with colour 0, which is fully transparent.
            if ("sell".equals(side)) {
                color = context.getResources().getColor(R.color.green);
                text = "卖";
            } else if ("buy".equals(side)) {
                color = context.getResources().getColor(R.color.red);
                text = "买";
            }
            holder.typeView.setText(text);
            holder.typeView.setTextColor(color);
            // The date is the device's current date formatted yyyy-MM-dd, while the time string
            // comes from the order itself.
            holder.dateView.setText(TradeUtils.formatDateWithPattern(new Date(), "yyyy-MM-dd"));
            holder.timeView.setText(order.getT());
            holder.priceView.setText(TradeUtils.trimTrailingZeros(order.getP()));
            holder.numberView.setText(TradeUtils.formatLargeAmount(TradeUtils.trimTrailingZeros(order.getN())));
        }

        @Override
        public int getItemCount() {
            return orders.size();
        }

        /**
         * A null list is ignored and the previous trades stay.
         */
        public void setOrders(List list) {
            if (list != null) {
                orders = list;
            }
        }

        public List getOrders() {
            return orders;
        }
    }

    /**
     * Below Lollipop, tracks finger movement on the list and asks parents not to intercept while
     * the list can still scroll in the drag direction, and lifting the finger hands interception
     * back. Returning false leaves each event to the list's own handling. On Lollipop and later
     * nothing is attached.
     */
    public void setScrollTouchListener(final ViewGroup listView) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            listView.setOnTouchListener(new View.OnTouchListener() {
                float downY = 0;
                float lastY = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downY = event.getY();
                            lastY = event.getY();
                            break;
                        case MotionEvent.ACTION_UP: {
                            listView.requestDisallowInterceptTouchEvent(false);
                            break;
                        }
                        case MotionEvent.ACTION_MOVE:
                            // A downward finger move (Y grows) drags content toward the top, so
                            // the list keeps the gesture only if it can still scroll up; an upward
                            // move checks the bottom instead.
                            if (event.getY() > lastY) {
                                listView.requestDisallowInterceptTouchEvent(canScrollUp(listView));
                            } else if (event.getY() < lastY) {
                                listView.requestDisallowInterceptTouchEvent(canScrollDown(listView));
                            }
                            // lastY updates on every move, so direction is judged step by step
                            // rather than from the down point.
                            lastY = event.getY();
                            break;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Below Ice Cream Sandwich, an AbsListView can scroll up when its first visible position is
     * past 0 or its first child sits above the top padding, and other views use getScrollY; newer
     * versions use canScrollVertically(-1).
     */
    private boolean canScrollUp(View view) {
        boolean result;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (view instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) view;
                result = absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else {
                result = view.getScrollY() > 0;
            }
        } else {
            result = view.canScrollVertically(-1);
        }
        return result;
    }

    /**
     * Mirror of canScrollUp for the bottom edge. Before Ice Cream Sandwich only AbsListView and
     * ScrollView are checked and other views report false. A ScrollView can scroll while its
     * offset is below its child's height minus its own height.
     */
    private static boolean canScrollDown(View view) {
        boolean result;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (view instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) view;
                result = absListView.getChildCount() > 0
                        && (absListView.getLastVisiblePosition() < absListView.getChildCount() - 1
                        || absListView.getChildAt(absListView.getChildCount() - 1).getBottom() > absListView
                        .getPaddingBottom());
            } else if (view instanceof ScrollView) {
                final ScrollView scrollView = (ScrollView) view;
                if (scrollView.getChildCount() > 0) {
                    result = scrollView.getScrollY() < (scrollView.getChildAt(0).getHeight() - scrollView
                            .getHeight());
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        } else {
            result = view.canScrollVertically(1);
        }
        return result;
    }
}
