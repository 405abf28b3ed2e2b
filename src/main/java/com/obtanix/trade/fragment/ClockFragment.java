/*
 * Runs the price-alert screen for one coin. It shows the coin's latest price, lets the user add
 * alerts for a price above or below it, and lists the stored reminders. newInstance packs the coin
 * name, English name and device token into the arguments, and onCreate reads them back.
 * initListener builds the list adapter, and fetchAlerts copies the server's alerts into
 * ClockRemindDb before reloadReminders fills the list. While the page is visible, refreshTask
 * polls market prices into lastPrice, which onClick and the toggle listener compare against.
 * saveReminder and deleteReminder post to the server first, and only on success change the local
 * database and the list.
 */
package com.obtanix.trade.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obtanix.trade.R;
import com.obtanix.trade.adapter.ClockListAdapter;
import com.obtanix.trade.base.BaseFragment;
import com.obtanix.trade.bean.BaseBean;
import com.obtanix.trade.bean.ClockRemindBean;
import com.obtanix.trade.bean.ClockServerBean;
import com.obtanix.trade.bean.CoinListBean;
import com.obtanix.trade.utils.AllCoinConfig;
import com.obtanix.trade.utils.ClockRemindDb;
import com.obtanix.trade.utils.TradeUtils;
import com.obtanix.trade.utils.ToastUtils;
import com.obtanix.trade.utils.http.HttpUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

public class ClockFragment extends BaseFragment {

    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them.
     */
    private static final String KEY_DEVICE_TOKEN = "deviceToken";
    private static final String KEY_COIN_E_NAME = "coinEName";
    private static final String KEY_COIN_NAME = "coinName";
    private UriListener listener;
    private View rootView;
    private ListView listView;
    private View emptyView;
    private EditText biggerEdit;
    private ImageView biggerButton;
    private EditText lowerEdit;
    private ImageView lowerButton;
    private SimpleDraweeView coinIcon;
    private TextView coinNameView;
    private TextView priceView;
    private ClockListAdapter adapter;

    private String coinName;
    private String coinEnglishName;
    private boolean loaded = false;
    /**
     * Market data keyed by coin English name, filled by refreshTask; null until the first poll
     * succeeds, so initListener and resetPage check it before reading.
     */
    private Map<String, CoinListBean.Btc> coinPrices;
    /**
     * Latest trade price as a double, 0.0 until a price is parsed. With 0.0, any positive high
     * price passes onClick's check while every non-negative low price is refused.
     */
    private double lastPrice;

    private String deviceToken;
    /**
     * Set by onVisible and cleared by onInvisible; refreshTask reposts itself only while this is
     * true.
     */
    private boolean polling = false;
    /**
     * Built without a Looper argument, so it runs on the looper of the thread that creates the
     * fragment; it is only used to delay refreshTask's reposts.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * The first run comes from a new thread started in onVisible, and later runs come through the
     * handler. Each run moves the HTTP request onto the UI thread so the callback can touch views.
     */
    private Runnable refreshTask = new Runnable() {

        @Override
        public void run() {
            LogUtil.e("clock定时刷新");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The response is parsed as a map from coin English name to a price entry;
                    // this coin's last price is shown as text and parsed into lastPrice for the
                    // alert checks.
                    HttpUtils.get(activity, "https://appapi.exchange.example/coin/rmb/app.market.js", false, false, new HttpUtils.SimpleCallback() {
                        @Override
                        public void onSuccess(String result) {
                            LogUtil.e("home==" + result);
                            Gson gson = new Gson();
                            Type type = new TypeToken<Map<String, CoinListBean.Btc>>() {
                            }.getType();
                            coinPrices = gson.fromJson(result, type);
                            CoinListBean.Btc btc = coinPrices.get(coinEnglishName);
                            priceView.setText(btc.getLast());
                            lastPrice = Double.parseDouble(btc.getLast());
                        }
                    });
                }
            });
            // keep polling while the page is visible
            if (polling) {
                // The delay is AllCoinConfig.refreshInterval seconds expressed in milliseconds; a value
                // of 5 gives 5000 ms between requests.
                handler.postDelayed(refreshTask, AllCoinConfig.refreshInterval * 1000);
            }
        }
    };

    /**
     * Storing the values in arguments rather than fields lets onCreate restore them when the
     * system recreates the fragment.
     */
    public static ClockFragment newInstance(String coinName, String coinEnglishName, String deviceToken) {
        ClockFragment fragment = new ClockFragment();

        Bundle args = new Bundle();
        args.putString(KEY_COIN_NAME, coinName);
        args.putString(KEY_COIN_E_NAME, coinEnglishName);
        args.putString(KEY_DEVICE_TOKEN, deviceToken);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all three strings stay null, and fetchAlerts then sends a null coin
        // and token.
        if (getArguments() != null) {
            coinName = getArguments().getString(KEY_COIN_NAME);
            coinEnglishName = getArguments().getString(KEY_COIN_E_NAME);
            deviceToken = getArguments().getString(KEY_DEVICE_TOKEN);
        }
    }


    @Override
    public View createView() {
        rootView = View.inflate(activity, R.layout.fragment_clock, null);
        return rootView;
    }

    @Override
    protected void initView() {
        listView = (ListView) rootView.findViewById(R.id.clock_lv);
        emptyView = rootView.findViewById(R.id.clock_lv_nodata);
        // The list switches to the empty view by itself whenever the adapter has zero rows.
        listView.setEmptyView(emptyView);
        biggerEdit = (EditText) rootView.findViewById(R.id.clock_bigger_et);
        biggerButton = (ImageView) rootView.findViewById(R.id.clock_bigger_iv);
        lowerEdit = (EditText) rootView.findViewById(R.id.clock_lower_et);
        lowerButton = (ImageView) rootView.findViewById(R.id.clock_lower_iv);
        coinIcon = (SimpleDraweeView) rootView.findViewById(R.id.clock_coin_icon);
        coinNameView = (TextView) rootView.findViewById(R.id.clock_coin_name);
        priceView = (TextView) rootView.findViewById(R.id.clock_coin_price);
    }

    @Override
    protected void initData() {
        // The fragment is the click listener for both icons; onClick tells them apart by view id.
        biggerButton.setOnClickListener(this);
        lowerButton.setOnClickListener(this);
        // Each watcher keeps its own EditText so the shared limiter trims the right field to the
        // coin's decimal places.
        biggerEdit.addTextChangedListener(new PriceTextWatcher(biggerEdit));
        lowerEdit.addTextChangedListener(new PriceTextWatcher(lowerEdit));
    }

    @Override
    protected void initListener() {
        // The adapter is created here, so countReminders and reloadReminders, which read it, only
        // work after this method has run.
        adapter = new ClockListAdapter(activity);
        adapter.setListener(new ClockListAdapter.ClockActionListener() {
            @Override
            public void onClockDelete(ClockRemindBean clock) {
                // fromList is true, so a closed row is removed locally only, while an open row is
                // first deleted on the server.
                deleteReminder(clock, true);
            }

            @Override
            public void onClockToggle(ClockRemindBean clock,ToggleButton button) {
                // Only reopening a closed reminder is checked; closing skips straight to
                // toggleReminder. With lastPrice 100, a closed high reminder at 95 is refused and
                // its toggle is switched back off.
                if(!clock.isOpen()) {
                    if (clock.isBigger() && clock.getPrice() <= lastPrice) {
                        ToastUtils.show(activity, "提醒价格需高于最新成交价"+TradeUtils.trimTrailingZeros(lastPrice+""));
                        button.setChecked(false);
                        return;
                    }
                    if (!clock.isBigger() && clock.getPrice() >= lastPrice) {
                        ToastUtils.show(activity, "提醒价格需低于最新成交价"+ TradeUtils.trimTrailingZeros(lastPrice+""));
                        button.setChecked(false);
                        return;
                    }
                }
                toggleReminder(clock);
            }
        });
        listView.setAdapter(adapter);
        coinNameView.setText(coinName);
        applicationLike.fbBindImageUrl(coinIcon, TradeUtils.getSmallLogoUrl(coinName));
        // Shows a price cached by an earlier poll at once instead of waiting for the next refresh.
        if (coinPrices != null) {
            priceView.setText(coinPrices.get(coinEnglishName).getLast());
            lastPrice = Double.parseDouble(coinPrices.get(coinEnglishName).getLast());
        }
        fetchAlerts(coinEnglishName);
    }

    /**
     * Passes the Uri on only while a listener is set; onDetach clears it.
     */
    public void dispatchUri(Uri uri) {
        if (listener != null) {
            listener.onUriSelected(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Each button runs the same checks in order: the price is not empty, not a lone dot, on the
     * correct side of lastPrice, and there are fewer than ten reminders in that direction. With
     * lastPrice 100, a high price of 120 passes, while 100 fails because an equal price counts as
     * not higher.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clock_bigger_iv: {
                String biggerPrice = biggerEdit.getText().toString().trim();
                if (TextUtils.isEmpty(biggerPrice) || ".".equals(biggerPrice)) { // a lone dot is no price
                    ToastUtils.show(activity, "请输入价格");
                    break;
                }
                if(Double.parseDouble(biggerPrice) <= lastPrice){
                    ToastUtils.show(activity, "提醒价格需高于最新成交价"+ TradeUtils.trimTrailingZeros(lastPrice+""));
                    break;
                }
                if (countReminders(true) >= 10) {
                    ToastUtils.show(activity, "高价最多添加十条提醒");
                    break;
                }
                // A null reminder marks a new alert; the price goes in the max slot and min stays
                // empty.
                saveReminder(null, coinEnglishName, "", biggerPrice);
                break;
            }
            case R.id.clock_lower_iv: {
                String lowerPrice = lowerEdit.getText().toString().trim();
                if (TextUtils.isEmpty(lowerPrice) || ".".equals(lowerPrice)) { // a lone dot is no price
                    ToastUtils.show(activity, "请输入价格");
                    break;
                }
                if (Double.parseDouble(lowerPrice) >= lastPrice) {
                    ToastUtils.show(activity, "提醒价格需低于最新成交价"+ TradeUtils.trimTrailingZeros(lastPrice+""));
                    break;
                }
                if (countReminders(false) >= 10) {
                    ToastUtils.show(activity, "低价最多添加十条提醒");
                    break;
                }
                // A new low alert puts the price in the min slot and leaves max empty.
                saveReminder(null, coinEnglishName, lowerPrice, "");
                break;
            }
            default:
                break;
        }
    }


    /**
     * Posts the coin and token, and on success sets loaded so resetPage later reads from the local
     * database. It calls deleteOpenByCoin before the loop, then saves each server alert as an open
     * reminder carrying the server id, and finally reloads the list.
     */
    private void fetchAlerts(final String coin) {
        Map<String, String> map = new HashMap<>();
        map.put("coin", coin);
        map.put("token", deviceToken);
        String url = String.format("https://appapi.exchange.example/alert/list/coin/%s", coin);
        LogUtil.e("url =" + url);
        HttpUtils.post(activity, url, map, false, false, new HttpUtils.SimpleCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e("result=" + result);
                loaded = true;
                Gson gson = new Gson();
                ClockServerBean data = gson.fromJson(result, ClockServerBean.class);
                ClockRemindDb.deleteOpenByCoin(coin);
                if (data != null && data.getData() != null && data.getData().size() != 0) {
                    for(ClockServerBean.Data clock:data.getData()){
                        String max =  TradeUtils.formatStringTrimmed(clock.getMax());
                        String min =  TradeUtils.formatStringTrimmed(clock.getMin());
                        // A trimmed max of "0" marks a low alert. For example, max "0" with min
                        // "95" gives a low reminder at 95, and max "120" gives a high reminder at
                        // 120.
                        boolean isBigger = !"0".equals(max);
                        ClockRemindBean db = new ClockRemindBean();
                        db.setOpen(true);
                        db.setCoinEName(coin);
                        db.setBigger(isBigger);
                        db.setClockId(clock.getId());
                        db.setPrice(isBigger ? Double.parseDouble(max): Double.parseDouble(min));
                        ClockRemindDb.save(db);
                    }
                }
                reloadReminders();
            }
        });
    }


    /**
     * An open reminder goes to deleteReminder with fromList false, so its row is kept but marked
     * closed. A closed one goes to saveReminder with itself and empty strings, so its own price
     * fills its side.
     */
    private void toggleReminder(ClockRemindBean clock) {
        LogUtil.e("isopen="+clock.isOpen());
        if (clock.isOpen()) {
            deleteReminder(clock, false);
        } else {
            saveReminder(clock, "", "", "");
        }
    }

    /**
     * The server is addressed by getClockId and the local database by getId. A closed row deleted
     * from the list never reaches the server; the other two cases change local state only after
     * the server call succeeds.
     */
    private void deleteReminder(final ClockRemindBean reminder, final boolean fromList) {
        if (fromList && !reminder.isOpen()) {
            ClockRemindDb.deleteById(reminder.getId());
            reloadReminders();
        }else {
            Map<String, String> map = new HashMap<>();
            map.put("id", reminder.getClockId());
            map.put("token", deviceToken);
            String url = String.format("https://appapi.exchange.example/alert/del/id/%s",map.get("id"));
            HttpUtils.post(activity, url, map, new HttpUtils.SimpleCallback() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.e("delete==" + result);
                    if (fromList) {
                        ClockRemindDb.deleteById(reminder.getId());
                        // Removes the same object from the adapter's list instead of reloading
                        // from the database.
                        adapter.getClockList().remove(reminder);
                        adapter.notifyDataSetChanged();
                    } else {
                        // The row stays in the database and the list with open set to false, so it
                        // can be turned back on later.
                        reminder.setOpen(false);
                        LogUtil.e("isopen = "+reminder.isOpen());
                        ClockRemindDb.update(reminder);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * A non-null reminder means a closed row is being re-opened: its own price and direction fill
     * one side and the other side comes from the empty arguments. With null, givenCoin and exactly
     * one non-empty price describe a new reminder.
     */
    private void saveReminder(final ClockRemindBean reminder, final String givenCoin, String givenMinPrice, String givenMaxPrice) {
        Map<String, String> map = new HashMap<>();
        final String coin;
        final String minPrice;
        final String maxPrice;
        if (reminder != null) {
            coin = reminder.getCoinEName();
            if (reminder.isBigger()) {
                maxPrice = "" + reminder.getPrice();
                minPrice = givenMinPrice;
            } else {
                minPrice = "" + reminder.getPrice();
                maxPrice = givenMaxPrice;
            }
        } else {
            coin = givenCoin;
            minPrice = givenMinPrice;
            maxPrice = givenMaxPrice;
        }
        // min and max are sent only when not empty, so each request carries just one side; device
        // is always "2".
        map.put("coin", coin);
        if(!TextUtils.isEmpty(minPrice)) {
            map.put("min", ""+minPrice);
        }
        if(!TextUtils.isEmpty(maxPrice)) {
            map.put("max", ""+maxPrice);
        }
        map.put("token", deviceToken);
        map.put("device", "2");
        // Takes min when present, otherwise max: a new low alert with min "95" gives 95.0, and a
        // reopened high row at 120.0 gives 120.0.
        double price = Double.parseDouble(
                TextUtils.isEmpty(minPrice)? maxPrice : minPrice);
        // The third argument is true when the price is on the max side. A match shows a toast and
        // sends no request.
        if (ClockRemindDb.exists(coin, price, TextUtils.isEmpty(minPrice), true)) {
            ToastUtils.show(activity, "请不要重复添加");
        } else {
            String url = String.format("https://appapi.exchange.example/alert/set/coin/%s", coin);
            HttpUtils.post(activity, url, map, new HttpUtils.SimpleCallback() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.e("result=" + result);
                    Gson gson = new Gson();
                    BaseBean data = gson.fromJson(result, BaseBean.class);
                    // The response's data string becomes the clockId used for later deletes. A
                    // reopened row is updated in place; a new alert gets a new database record.
                    if (reminder != null) {
                        reminder.setOpen(true);
                        reminder.setClockId(data.getData());
                        LogUtil.e("isopen = "+reminder.isOpen());
                        ClockRemindDb.update(reminder);
                        adapter.notifyDataSetChanged();
                    } else {
                        ClockRemindBean db = new ClockRemindBean();
                        db.setCoinEName(coin);
                        // The price is passed through formatDoubleTrimmed and parsed back; a
                        // non-empty max marks the record as a high alert.
                        db.setPrice(Double.parseDouble(TradeUtils.formatDoubleTrimmed( Double.parseDouble(TextUtils.isEmpty(maxPrice)? minPrice : maxPrice))));
                        db.setBigger(!TextUtils.isEmpty(maxPrice));
                        db.setClockId(data.getData());
                        db.setOpen(true);
                        ClockRemindDb.save(db);
                    }
                    reloadReminders();
                }
            });
        }
    }


    /**
     * Counts every row in the adapter's list in the given direction, open or closed. With three
     * high and two low rows, countReminders(true) returns 3.
     */
    private int countReminders(boolean bigger) {
        int count = 0;
        List<ClockRemindBean> clockList = adapter.getClockList();
        for (ClockRemindBean reminder : clockList) {
            count = (reminder.isBigger() == bigger) ? count + 1 : count;
        }
        return count;
    }


    /**
     * Clears both inputs and refreshes the header from cached prices. It fetches from the server
     * only until the first fetch has succeeded, and after that reloads from the local database.
     */
    private void resetPage() {
        coinNameView.setText(coinName);
        lowerEdit.setText("");
        biggerEdit.setText("");
        if (coinPrices != null) {
            priceView.setText(coinPrices.get(coinEnglishName).getLast());
            lastPrice = Double.parseDouble(coinPrices.get(coinEnglishName).getLast());
        }
        applicationLike.fbBindImageUrl(coinIcon, TradeUtils.getSmallLogoUrl(coinName));
        if (!loaded) {
            fetchAlerts(coinEnglishName);
        } else {
            reloadReminders();
        }
    }

    /**
     * Replaces the adapter's list with the database rows for this coin's English name.
     */
    private void reloadReminders() {
        List<ClockRemindBean> reminders = ClockRemindDb.findByCoin(coinEnglishName);
        adapter.setClockList(reminders);
        adapter.notifyDataSetChanged();
    }

    /**
     * Only afterTextChanged does any work; the other two callbacks are empty.
     */
    class PriceTextWatcher implements TextWatcher {
        private EditText editText;

        public PriceTextWatcher() {
        }

        public PriceTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit and passes coinName so the limiter can pick the decimal places
            // for this coin.
            TradeUtils.limitDecimalsByCoin(editText, coinName);
        }
    }

    public interface UriListener {
        void onUriSelected(Uri uri);
    }

    /**
     * Running the first refresh on a new thread returns at once; that run then posts the request
     * to the UI thread and schedules the next one.
     */
    @Override
    protected void onVisible() {
        super.onVisible();
        polling = true;
        new Thread(refreshTask).start();
    }

    /**
     * Clearing polling stops a run already under way from reposting, and removeCallbacks drops one
     * that is already waiting.
     */
    @Override
    protected void onInvisible() {
        super.onInvisible();
        polling = false;
        handler.removeCallbacks(refreshTask);
    }
}
