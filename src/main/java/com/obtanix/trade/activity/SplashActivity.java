/*
 * Decides what a launch shows before the main screen. When AppUiUtils reports the app task running
 * and the launch carries a coinName, initView forwards the coinName by broadcast with go=buy and
 * closes. Otherwise initData starts the loan-setting, splash-ad and coin-list requests side by
 * side, loads a coin list from cache or a built-in copy, and starts a timer thread. The ad
 * callback fills bean and hasAd, and the timer reads hasAd once, after two seconds. The timer, the
 * clicks and onDestroy share jumped, which keeps the timer from a second or late jump. startMain
 * picks the gesture check or MainActivity and then finishes the splash.
 */
package com.obtanix.trade.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.bean.SplashBean;
import com.obtanix.trade.utils.AllCoinConfig;
import com.obtanix.trade.utils.AppUiUtils;
import com.obtanix.trade.utils.CacheUtil;
import com.obtanix.trade.utils.UserPrefs;
import com.obtanix.trade.utils.http.HttpUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.wujay.fund.storage.GesturePatternStore;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class SplashActivity extends BaseActivity {

    private SimpleDraweeView splashImage;
    private SimpleDraweeView adImage;
    private View adItem;
    /**
     * Set by a click just before it calls startMain, and by onDestroy. The timer thread checks it
     * so it does not open MainActivity a second time, nor after the splash has gone.
     */
    private boolean jumped;
    /**
     * True only when the ad reply named an image other than the one stored from the previous
     * reply. The timer reads it once, two seconds in, so a reply that arrives later still stores
     * and binds its image, but the ad view is never shown.
     */
    private boolean hasAd = false;
    private View introButton;
    /**
     * Last parsed ad reply. The ad click and startMain read its link and title, and startMain
     * checks it for null because the reply may not have arrived.
     */
    private SplashBean bean;
    /**
     * Launch intent, replaced in onNewIntent; startMain copies its coinName into the next screen.
     */
    private Intent intent;

    @Override
    protected void initView() {
        intent = getIntent();
        // The forwarding branch inflates no layout, so the view fields stay null. initData tests
        // isAppTaskRunning again and returns when it holds, before it uses them.
        if (AppUiUtils.isAppTaskRunning(activity) && intent != null && !TextUtils.isEmpty(intent.getStringExtra("coinName"))) {
            Intent broadcast = new Intent("https://appapi.exchange.examplecom.obtanix.trade.MainActivity");
            broadcast.putExtra("coinName", intent.getStringExtra("coinName"));
            broadcast.putExtra("go", "buy");
            sendBroadcast(broadcast);
            finish();
            AppUiUtils.finishOtherActivities();
        } else {
            View layout = inflateView(R.layout.activity_splash);
            setContentView(layout);
            adItem = layout.findViewById(R.id.splash_ad_item);
            adImage = (SimpleDraweeView) layout.findViewById(R.id.splash_ad);
            splashImage = (SimpleDraweeView) layout.findViewById(R.id.splash_iv);
            applicationLike.fbBindImageResId(splashImage, R.drawable.splash);
            introButton = layout.findViewById(R.id.splash_into);
        }
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        // Runs after either branch of initView. When the task is running, no request or timer is
        // started and this splash closes.
        if (AppUiUtils.isAppTaskRunning(activity)) {
            finish();
            return;
        }
        loadLoanSetting();
//        并发网络请求开始
        HttpUtils.get(activity, "https://api.exchange.example/index/appimg", false, false, new HttpUtils.SimpleCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    LogUtil.e("result=" + result);
                    String lastAdUrl = UserPrefs.getInstance().getSplashUrl(activity);
                    Gson gson = new Gson();
                    // Example: with image A stored, a reply naming A gives hasAd false. A reply
                    // naming B stores B, binds it and sets hasAd true, and a later launch that
                    // again gets B shows no ad. A reply without data or images throws inside the
                    // try, which leaves hasAd false.
                    bean = gson.fromJson(result, SplashBean.class);
                    if (bean.getData().getImages().equals(lastAdUrl)) {
                        hasAd = false;
                    } else {
                        hasAd = true;
                        // The URL is stored as soon as the reply is read, before the ad is on
                        // screen, so an image counts as seen even when its reply came too late for
                        // the timer.
                        UserPrefs.getInstance().setSplashUrl(activity, bean.getData().getImages());
                        applicationLike.fbBindImageUrl(adImage, bean.getData().getImages());
                        adImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Clicks on an ad without a link are ignored. Setting jumped
                                    // first keeps the timer from opening a second screen, and
                                    // startMain(true) skips the gesture check and passes the link.
                                    if (!TextUtils.isEmpty(bean.getData().getUrl()) && !jumped) {
                                        jumped = true;
                                        startMain(true);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
//        睡眠两秒钟
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Every launch shows the splash image for at least two seconds, whatever the
                // requests do.
                SystemClock.sleep(2000);
//				是否有广告
                if (hasAd) {
                    // The timer runs on its own thread, so view changes are posted to the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
//							显示广告
                            splashImage.setVisibility(View.GONE);
                            adItem.setVisibility(View.VISIBLE);
                            // The intro button is wired only when the ad shows; its click goes to
                            // onClick below.
                            introButton.setOnClickListener(SplashActivity.this);
                        }
                    });
                    // The ad stays up for six more seconds, so with no click the main screen opens
                    // eight seconds after launch.
                    SystemClock.sleep(6000);
                    // Checked here to skip posting, and again inside the posted runnable, because
                    // a click or onDestroy can set jumped between the post and its run.
                    if (!jumped)
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!jumped)
                                    startMain(false);
                            }
                        });
                } else {
//					进入主页
                    if (!jumped)
                        startMain(false);
                }
            }
        }).start();
//        解析本地数据
        String cachedAllCoin = CacheUtil.getString("allcoinstr", activity);
        // Built-in coin list in the same JSON form as the server reply, with four coins. It is
        // used only when the cache under allcoinstr is empty, so AllCoinConfig has coins before
        // the network answers.
        String defaultCoinString = "{\n" +
                "    \"status\": 1,\n" +
                "    \"msg\": \"\",\n" +
                "    \"data\": [\n" +
                "        {\n" +
                "            \"id\": 1,\n" +
                "            \"coin\": \"btc\",\n" +
                "            \"sign\": \"฿\",\n" +
                "            \"name\": \"比特币\",\n" +
                "            \"loan\": {\n" +
                "                \"isloan\": 1,\n" +
                "                \"min\": 0.1,\n" +
                "                \"decimal\": 4\n" +
                "            },\n" +
                "            \"confirm\": 1,\n" +
                "            \"decimal\": {\n" +
                "                \"price\": 1,\n" +
                "                \"number\": 3\n" +
                "            },\n" +
                "            \"isloan\": 1,\n" +
                "            \"small_logo_url\": \"http://api.exchange.example/images/app/icon/small/btc.png\",\n" +
                "            \"big_logo_url\": \"http://api.exchange.example/images/app/icon/big/btc.png\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"id\": 2,\n" +
                "            \"coin\": \"ltc\",\n" +
                "            \"sign\": \"Ł\",\n" +
                "            \"name\": \"莱特币\",\n" +
                "            \"loan\": {\n" +
                "                \"isloan\": 1,\n" +
                "                \"min\": 1,\n" +
                "                \"decimal\": 4\n" +
                "            },\n" +
                "            \"confirm\": 1,\n" +
                "            \"decimal\": {\n" +
                "                \"price\": 1,\n" +
                "                \"number\": 3\n" +
                "            },\n" +
                "            \"isloan\": 1,\n" +
                "            \"small_logo_url\": \"http://api.exchange.example/images/app/icon/small/ltc.png\",\n" +
                "            \"big_logo_url\": \"http://api.exchange.example/images/app/icon/big/ltc.png\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"id\": 5,\n" +
                "            \"coin\": \"doge\",\n" +
                "            \"sign\": \"D\",\n" +
                "            \"name\": \"狗狗币\",\n" +
                "            \"loan\": {\n" +
                "                \"isloan\": 0,\n" +
                "                \"min\": 10000,\n" +
                "                \"decimal\": 4\n" +
                "            },\n" +
                "            \"confirm\": 1,\n" +
                "            \"decimal\": {\n" +
                "                \"price\": 1,\n" +
                "                \"number\": 3\n" +
                "            },\n" +
                "            \"isloan\": 0,\n" +
                "            \"small_logo_url\": \"http://api.exchange.example/images/app/icon/small/doge.png\",\n" +
                "            \"big_logo_url\": \"http://api.exchange.example/images/app/icon/big/doge.png\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"id\": 4,\n" +
                "            \"coin\": \"ybc\",\n" +
                "            \"sign\": \"Ф\",\n" +
                "            \"name\": \"元宝币\",\n" +
                "            \"loan\": {\n" +
                "                \"isloan\": 1,\n" +
                "                \"min\": 10,\n" +
                "                \"decimal\": 4\n" +
                "            },\n" +
                "            \"confirm\": 1,\n" +
                "            \"decimal\": {\n" +
                "                \"price\": 1,\n" +
                "                \"number\": 3\n" +
                "            },\n" +
                "            \"isloan\": 1,\n" +
                "            \"small_logo_url\": \"http://api.exchange.example/images/app/icon/small/ybc.png\",\n" +
                "            \"big_logo_url\": \"http://api.exchange.example/images/app/icon/big/ybc.png\"\n" +
                "        }\n" +
                "    ]\n" +
                "}";
        // The local list is parsed now; the request below parses the server's list again when it
        // succeeds.
        AllCoinConfig.parseAllCoins(TextUtils.isEmpty(cachedAllCoin) ? defaultCoinString : cachedAllCoin);
//        发起币种网络请求
        HttpUtils.get(activity, "https://api.exchange.example/app/allcoin.json", false, false, new HttpUtils.SimpleCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e("allcoin = " + result);
                AllCoinConfig.parseAllCoins(result);
            }
        });
    }

    /**
     * A data.close of 1 turns loans off in AllCoinConfig and any other number turns them on; for
     * example, close 0 enables them. A reply without data or close raises JSONException, which is
     * caught, so the flag keeps its earlier value.
     */
    private void loadLoanSetting() {
        HttpUtils.get(activity, "https://api.exchange.example/app_v2/loansetting", false, false, new HttpUtils.SimpleCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    Log.e("loan", result);
                    JSONObject object = new JSONObject(result);
                    if (object.getJSONObject("data").getInt("close") == 1) {
                        AllCoinConfig .loanEnabled = false;
                    } else {
                        AllCoinConfig .loanEnabled = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the intro button is handled. jumped is set before startMain so the timer thread
        // does not open a screen as well.
        switch (v.getId()) {
            case R.id.splash_into:
                jumped = true;
                startMain(false);
                break;
        }
    }

    /**
     * A coinName from the launch intent is passed on with go=buy. Only an ad click also passes the
     * ad link and title, and an empty title falls back to a fixed name. Without an ad click, a
     * stored gesture is asked for first, and GestureVerifyActivity opens MainActivity.
     */
    private void startMain(boolean isClick) {
        Intent mainIntent = new Intent(activity, !isClick && !TextUtils.isEmpty(GesturePatternStore.getPattern(activity))
                ? GestureVerifyActivity.class : MainActivity.class);
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("coinName"))) {
            mainIntent.putExtra("coinName", intent.getStringExtra("coinName"));
            mainIntent.putExtra("go", "buy");
        }
        if (isClick && hasAd && bean != null && !TextUtils.isEmpty(bean.getData().getUrl())) {
            String url = bean.getData().getUrl();
            String title = bean.getData().getTitle();
            if (TextUtils.isEmpty(title)) title = "示例平台";
            mainIntent.putExtra("url", url);
            mainIntent.putExtra("title", title);
        }
        startActivity(mainIntent);
        // Finishing is posted 200 ms after startActivity rather than done at once; the onDestroy
        // that follows sets jumped.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        }, 200);
    }

    @Override
    protected void onDestroy() {
        // Left (back) or destroyed during the wait: the timer thread opens nothing afterwards.
        jumped = true;
        super.onDestroy();
    }

    /**
     * Created while the activity object is built on the main thread, so it belongs to the main
     * looper, and the delayed finish in startMain runs there.
     */
    Handler handler = new Handler();

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Kept so that a later startMain forwards this intent's coinName.
        this.intent = intent;
        // With the task running, the coinName goes out by broadcast as in initView, but the splash
        // itself is not finished here. Otherwise the main screen opens at once, without waiting
        // for the timer.
        if (AppUiUtils.isAppTaskRunning(activity)) {
            if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("coinName"))) {
                Intent broadcast = new Intent("https://appapi.exchange.examplecom.obtanix.trade.MainActivity");
                broadcast.putExtra("coinName", intent.getStringExtra("coinName"));
                broadcast.putExtra("go", "buy");
                sendBroadcast(broadcast);
                AppUiUtils.finishOtherActivities();
            }
        } else {
            startMain(false);
        }
    }
}
