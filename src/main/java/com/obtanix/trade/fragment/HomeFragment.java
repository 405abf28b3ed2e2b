/*
 * Shows the home tab: a list of coin quotes under an optional banner header. The list is filled
 * first from the cached market JSON and then refreshed on a timer while the tab is visible.
 * initView builds the header, adapter and click handling and replays the cache, while initListener
 * shows the saved banner image and then requests the live banner and exchange rate. onVisible
 * starts refreshTask on a new thread; each run posts a batch of requests to the UI thread and
 * reschedules itself through handler. onInvisible removes the scheduled run and cancels the
 * requests still held in pendingRequests, and onDestroy writes marketData back to the cache.
 */
package com.obtanix.trade.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obtanix.trade.R;
import com.obtanix.trade.activity.ClockActivity;
import com.obtanix.trade.activity.MainActivity;
import com.obtanix.trade.activity.WebViewActivity;
import com.obtanix.trade.adapter.HomeCoinAdapter;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.base.BaseFragment;
import com.obtanix.trade.bean.BannerBean;
import com.obtanix.trade.bean.Bitfinex;
import com.obtanix.trade.bean.Bitstamp;
import com.obtanix.trade.bean.CoinListBean;
import com.obtanix.trade.bean.Jubi;
import com.obtanix.trade.utils.AllCoinConfig;
import com.obtanix.trade.utils.BannerController;
import com.obtanix.trade.utils.CacheUtil;
import com.obtanix.trade.utils.TradeUtils;
import com.obtanix.trade.utils.UserPrefs;
import com.obtanix.trade.utils.http.HttpUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.Cancelable;
import org.xutils.common.util.LogUtil;

public class HomeFragment extends BaseFragment {

    /**
     * Root view of the fragment; coin rows follow the single banner header row.
     */
    private ListView listView;

    /**
     * Last banner response; it stays null until the banner request succeeds, and both the banner
     * tap handler and onClick read it.
     */
    private BannerBean bannerBean;

    private HomeCoinAdapter coinAdapter;

    /**
     * Raw market JSON, taken from the cache at start and replaced by each successful market
     * refresh; onDestroy saves it under the same cache key that loadCachedCoins reads.
     */
    private String marketData;

    /**
     * Trade tab fragment, looked up once in initView and given the chosen coin index on a row tap.
     */
    private TradeFragment tradeFragment;

    /**
     * Starts at 1 and is replaced only by a positive rate from the server.
     */
    private double cnyUsdRate = 1;

    private View bannerLayout;
    private RelativeLayout lineLayout;
    private RelativeLayout bannerHeader;
    /**
     * Dismiss button on the banner, routed to onClick through initData.
     */
    private View bannerDeleteView;

    private BannerController bannerController;

    /**
     * Handles of the refresh requests, held weakly so finished requests can be collected;
     * onInvisible cancels whatever is still reachable and empties the list.
     */
    private List<WeakReference<Cancelable>> pendingRequests;

    @Override
    public View createView() {
        // The inflated layout is the ListView itself, so it serves as the fragment's root.
        listView = (ListView) inflateView(R.layout.fragment_home);
        return listView;
    }

    @Override
    protected void initView() {
        // Created before any refresh can run, because every refreshTask run appends to it.
        pendingRequests = new ArrayList<>();
        //头
        bannerHeader = (RelativeLayout) inflateView(R.layout.item_home_lunboview_line);

        bannerLayout = bannerHeader.findViewById(R.id.header_home_lunbo);
        lineLayout = (RelativeLayout) bannerHeader.findViewById(R.id.home_line);
        // The header is added before the adapter is set below, which older Android versions
        // require for addHeaderView.
        listView.addHeaderView(bannerHeader);
        bannerDeleteView = bannerHeader.findViewById(R.id.header_home_lunbo_delete);
        // The controller starts with no URLs; initListener fills in the saved image and then the
        // images from the banner response.
        bannerController = new BannerController(activity, bannerHeader, new ArrayList<String>(), new BannerController.OnItemClickListener() {
            @Override
            public void onItemClick(int itemIndex) {
                try {
                    // The tap index is used to look up the image in bannerBean. Before the banner
                    // response arrives bannerBean is null, so a tap on the saved image ends in the
                    // caught exception and opens nothing.
                    String url = bannerBean.getImages().get(itemIndex).getWeb_url();
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent(activity, WebViewActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("title", "详情");
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        bannerController.setAspectRatio(4.78f);
        bannerController.initialize();

        coinAdapter = new HomeCoinAdapter(activity, null, R.layout.item_home);
        listView.setAdapter(coinAdapter);

        // Replays the last saved market data, so the list has rows before the first network
        // refresh completes.
        loadCachedCoins();

        tradeFragment = (TradeFragment) ((MainActivity) activity).getFragment(MainActivity.TAB_TRADE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                    long id) {
                try {
                    // position counts the banner header row, so it is offset by one for coin rows,
                    // while id is the adapter's own item id. Tapping the header gives id -1, and
                    // the resulting exception is swallowed.
                    Map.Entry<String, CoinListBean.Btc> entry = coinAdapter.getItem((int) id);
                    String coinCode = entry.getKey();
                    // The coin's index is stored on the trade fragment before selectTab is called.
                    tradeFragment.pendingCoinIndex = TradeUtils.getCoinIndex(coinCode);

                    ((MainActivity) activity).selectTab(MainActivity.TAB_TRADE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    public void loadCachedCoins() {
        try {
            marketData = CacheUtil.readCache("homedata", activity);
            // Nothing is parsed when the cache is empty or has no "btc" text, and the adapter then
            // keeps no items.
            if (TextUtils.isEmpty(marketData) || !marketData.contains("btc")) {
                return;
            }
            TreeMap<String, CoinListBean.Btc> allbtc = new Gson().fromJson(marketData, new TypeToken<TreeMap<String, CoinListBean.Btc>>() {
            }.getType());

            List<Map.Entry<String, CoinListBean.Btc>> btcList = new ArrayList<>();
            // Rows follow the coin-config order, not the map's alphabetical order. ceilingEntry
            // takes the smallest key at or after the code, so an entry under another key means
            // the code is absent from the data, and that coin gets no row. For example, codes
            // "btc" and "eth" against keys "btc" and "ltc" give the btc entry only.
            for (String coinCode : AllCoinConfig.getCoinCodes()) {
                Map.Entry<String, CoinListBean.Btc> entry = allbtc.ceilingEntry(coinCode);
                if (entry != null && entry.getKey().equals(coinCode)) {
                    btcList.add(entry);
                }
            }
            // Replaces the adapter's rows outright rather than merging them with earlier ones.
            coinAdapter.setItems(btcList);
            coinAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {
        bannerDeleteView.setOnClickListener(this);
    }


    @Override
    protected void initListener() {
        // A one-item list holding the saved image URL is shown at once, before the banner request
        // answers.
        String savedBannerURL = UserPrefs.getInstance().getBannerUrl(activity);
        List<String> list = new ArrayList<>();
        list.add(savedBannerURL);
        bannerController.setUrls(list);
        bannerController.refreshItems();

        //banner
        HttpUtils.get(activity, "https://appapi.exchange.example/index/index/appimg/ban/1", false, false, new HttpUtils.SimpleCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e("banner=" + result);
                bannerBean = new Gson().fromJson(result, BannerBean.class);
                // An empty or missing image list removes the header. So does a response whose
                // first image id matches the id stored when the banner was dismissed, so a
                // dismissed banner stays hidden until the server sends a different first image.
                if (bannerBean.getImages() == null || bannerBean.getImages().size() == 0) {
                    listView.removeHeaderView(bannerHeader);
                } else {
                    if (bannerBean.getImages().get(0).getId() == UserPrefs.getInstance().getBannerId(activity)) {
                        listView.removeHeaderView(bannerHeader);
                    } else {
                        List<String> imgUrls = new ArrayList<>();
                        for (BannerBean.Images i : bannerBean.getImages()) {
                            imgUrls.add(i.getImage());
                            // Each image overwrites the saved URL, so the last image's URL is the
                            // one shown first on the next start.
                            UserPrefs.getInstance().setBannerUrl(activity, i.getImage());
                        }
                        bannerController.setUrls(imgUrls);
                        bannerController.refreshItems();

                        if (bannerBean.getImages().size() > 1) {
                            bannerDeleteView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

        //人民币美元汇率
        HttpUtils.get(activity, "http://appapi.rates.example/index/index/currency", false, false, new HttpUtils.SimpleCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e("rate=" + result);
                try {
                    JSONObject jb = new JSONObject(result);
                    // A missing key throws JSONException and leaves the rate unchanged. This first
                    // fetch only stores the field; the periodic fetch also passes the rate to the
                    // adapter.
                    double cnyUsd = jb.getDouble("cny-usd");
                    if (cnyUsd > 0) {
                        cnyUsdRate = cnyUsd;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dismissing hides the banner and shows the line layout instead. It also records the first
        // image id that the banner response handler compares against.
        switch (v.getId()) {
            case R.id.header_home_lunbo_delete:
                bannerLayout.setVisibility(View.GONE);
                lineLayout.setVisibility(View.VISIBLE);
                if (bannerBean != null && bannerBean.getImages() != null && bannerBean.getImages().size() != 0) {
                    UserPrefs.getInstance().setBannerId(activity, bannerBean.getImages().get(0).getId());
                }
                break;
            default:
                break;
        }

    }

    /**
     * Used only to schedule refreshTask; handleMessage adds no handling of its own.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * The first run comes from the thread started in onVisible and later runs come from handler on
     * the main thread. In both cases the requests are issued inside runOnUiThread.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            LogUtil.e("主页定时刷新");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    //人民币美元汇率
                    Cancelable usdCancel = HttpUtils.get(activity, "http://appapi.rates.example/index/index/currency", false, false, new HttpUtils.SimpleCallback() {
                        @Override
                        public void onSuccess(String result) {
                            LogUtil.e("rate=" + result);
                            try {
                                JSONObject jb = new JSONObject(result);
                                double cnyUsd = jb.getDouble("cny-usd");
                                if (cnyUsd > 0) {
                                    cnyUsdRate = cnyUsd;
                                    // Unlike the fetch in initListener, this one pushes the new
                                    // rate into the adapter as well.
                                    coinAdapter.setUsdRate(cnyUsdRate);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new HttpUtils.StringCallback() {
                        @Override
                        public void onResult(String error) {

                        }
                    });
                    // Each handle is recorded so that onInvisible can cancel it if it is still
                    // pending.
                    pendingRequests.add(new WeakReference<Cancelable>(usdCancel));

                    //行情
                    Cancelable marketCancel = HttpUtils.get(activity, "https://appapi.exchange.example/coin/rmb/app.market.js", false, false, new HttpUtils.SimpleCallback() {
                        @Override
                        public void onSuccess(String result) {
                            LogUtil.e("home==" + result);
                            // Stored before parsing, so onDestroy saves the most recent response.
                            marketData = result;
                            TreeMap<String, CoinListBean.Btc> allbtc = new Gson().fromJson(result, new TypeToken<TreeMap<String, CoinListBean.Btc>>() {
                            }.getType());

                            List<Map.Entry<String, CoinListBean.Btc>> btcList = new ArrayList<>();
                            // When the entry count differs from the number of configured coins,
                            // the coin config is fetched again. For example, 12 entries against 11
                            // names triggers a fetch. The fetch is asynchronous, so this pass
                            // still filters with the old codes and the new config only affects
                            // later refreshes.
                            if (allbtc.size() != AllCoinConfig.getCoinNames().size()) {
                                //行情币数与本地币配置不一致时, 拉取新的币配置
                                HttpUtils.get(activity, "https://appapi.exchange.example/app/allcoin.json", false, false, new HttpUtils.SimpleCallback() {
                                    @Override
                                    public void onSuccess(String result) {
                                        LogUtil.e("allcoin = " + result);
                                        AllCoinConfig.parseAllCoins(result);
                                    }
                                });
                            }
                            // Same filtering as loadCachedCoins: rows follow config order and
                            // codes absent from the response are skipped.
                            for (String coinCode : AllCoinConfig.getCoinCodes()) {
                                Map.Entry<String, CoinListBean.Btc> entry = allbtc.ceilingEntry(coinCode);
                                if (entry != null && entry.getKey().equals(coinCode)) {
                                    btcList.add(entry);
                                }
                            }
                            coinAdapter.setItems(btcList);
                            coinAdapter.notifyDataSetChanged();
                        }
                    });
                    pendingRequests.add(new WeakReference<Cancelable>(marketCancel));

                    //国外bitstamp
                    Cancelable bitstampCancel = HttpUtils.get(activity, "https://www.bitstamp.net/api/ticker/", false, false, new HttpUtils.SimpleCallback() {
                        @Override
                        public void onSuccess(String result) {
                            LogUtil.e("bitstamp=" + result);
                            Bitstamp bitstamp = new Gson().fromJson(result, Bitstamp.class);
                            // External ticker values go to the adapter; a failed request leaves
                            // the previous value in place.
                            coinAdapter.setBitstamp(bitstamp);
                        }
                    });
                    pendingRequests.add(new WeakReference<Cancelable>(bitstampCancel));

                    //国外bitfinex, ltc
                    Cancelable bitFinexCancel = HttpUtils.get(activity, "https://api.bitfinex.com/v1/pubticker/ltcusd", false, false, new HttpUtils.SimpleCallback() {
                        @Override
                        public void onSuccess(String result) {
                            LogUtil.e("bitfinex=" + result);
                            Bitfinex bitfinex = new Gson().fromJson(result, Bitfinex.class);
                            // External ticker values are handed to the adapter on success only.
                            coinAdapter.setBitfinex(bitfinex);
                        }
                    });
                    pendingRequests.add(new WeakReference<Cancelable>(bitFinexCancel));

                    //聚币, doge
                    Cancelable jubiCancel = HttpUtils.get(activity, "http://www.jubi.com/api/v1/ticker/?coin=doge", false, false, new HttpUtils.SimpleCallback() {
                        @Override
                        public void onSuccess(String result) {
                            LogUtil.e("聚币=" + result);
                            Jubi jubi = new Gson().fromJson(result, Jubi.class);
                            // External ticker values are handed to the adapter on success only.
                            coinAdapter.setJubi(jubi);
                        }
                    });
                    pendingRequests.add(new WeakReference<Cancelable>(jubiCancel));
                }
            });

            // Reschedules only while the tab is visible. For example, refreshInterval = 10 gives a
            // 10000 ms delay. onInvisible also removes any run already queued.
            if (visible) {
                handler.postDelayed(refreshTask, AllCoinConfig.refreshInterval * 1000);
            }
        }
    };

    @Override
    protected void onVisible() {
        super.onVisible();

        // The clock action is set on every show because the activity's right action is shared with
        // other tabs.
        activity.setRightImage(R.drawable.clock_icon, new BaseActivity.ActionListener() {
            @Override
            public void onAction() {
                Intent intent = new Intent(activity, ClockActivity.class);
                startActivity(intent);
            }
        });

        bannerController.resume();

        // The first refresh runs at once on a new thread rather than waiting a full interval; its
        // UI work is posted back to the main thread.
        new Thread(refreshTask).start();
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();

        bannerController.pause();
        // Removing the queued run stops the timer.
        handler.removeCallbacks(refreshTask);

        // Cancelling happens off the main thread. References whose request has already been
        // collected are skipped, and the list is emptied afterwards.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (WeakReference<Cancelable> w : pendingRequests) {
                        if (w != null) {
                            Cancelable c = w.get();
                            if (c != null) {
                                LogUtil.e("111111111");
                                c.cancel();
                            }
                        }
                    }
                    pendingRequests.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        // Saves the latest market JSON so the next loadCachedCoins can show it before the network
        // answers.
        CacheUtil.saveCache("homedata", marketData, activity);
        super.onDestroy();
    }
}
