/*
 * Holds the app's endpoint URLs and format templates as constants, plus coin-list state shared
 * through static fields. setAppContext has to run first, because loading and saving both go
 * through CacheUtil with the stored context. getAllCoins loads lazily. With no bean it takes the
 * cached JSON, or the built-in JSON when that is empty, and passes it to parseAllCoins.
 * parseAllCoins sets the bean, rebuilds the name, code and loan-name lists and their array copies
 * in one pass, and writes the JSON back. The three list getters call getAllCoins only while their
 * own list is empty.
 */
package com.obtanix.trade.utils;

import android.content.Context;
import android.text.TextUtils;

import com.obtanix.trade.bean.AllCoinBean;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Static holder for the app's endpoint URLs and the coin list. The coin list comes from server
 * JSON, which is cached under the key "allcoinstr"; a built-in JSON string is used when nothing is
 * cached, or the cache holds no coins.
 */
public class AllCoinConfig {

    public static final String allCoinUrl = "https://appapi.exchange.example/app/allcoin.json";
    public static final String allCoinJsonUrl = "https://appapi.exchange.example/app/allcoin.json";
    public static final String appLoanUrl = "https://appapi.exchange.example/user_loan/apploan?ajax=1";
    /**
     * Templates are meant for String.format. A %d slot needs an integral argument and throws
     * IllegalFormatConversionException when given a String, while a %s slot accepts any object.
     */
    public static final String loanCoinUrl = "https://appapi.exchange.example/user_loan/loan/coin/%d/ajax/1";
    public static final String loanOrderUrl = "https://appapi.exchange.example/ajax/loanorder/";
    public static final String loanProtocolUrl = "http://www.exchange.example/html/loan/protocol.html";
    /**
     * All three slots are integers. Formatting with 3, 1 and 2 gives a path ending in
     * /coin/3/type/1/p/2?ajax=1.
     */
    public static final String loanHistoryUrl = "https://appapi.exchange.example/user_loan/history/coin/%d/type/%d/p/%d?ajax=1";
    public static final String loanRepayUrl = "https://appapi.exchange.example/ajax/loanrepay/id/%s";
    /**
     * The coin code goes in as a string, such as "btc", and the trailing slash is kept after it.
     */
    public static final String klineUrl = "https://appapi.exchange.example/kline/app/coin/%s/";
    public static final String alertListUrl = "https://appapi.exchange.example/alert/list/coin/%s";
    public static final String alertSetUrl = "https://appapi.exchange.example/alert/set/coin/%s";
    public static final String alertDelUrl = "https://appapi.exchange.example/alert/del/id/%s";
    public static final String bankListUrl = "https://appapi.exchange.example/user_exchange/bank/ajax/1";
    public static final String walletUrl = "https://appapi.exchange.example/user_exchange/wallet/coin/%s/ajax/1";
    public static final String bankDelUrl = "https://appapi.exchange.example/ajax/bankdel/id/%d/ajax/1";
    public static final String walletDelUrl = "https://appapi.exchange.example/ajax/walletdel/id/%d/ajax/1";
    public static final String coinInUrl = "https://appapi.exchange.example/user_exchange/coinin/coin/%s/ajax/1";
    public static final String coinInConfirmUrl = "https://appapi.exchange.example/user_exchange/coinin/coin/%s/ajax/2";
    public static final String coinOutUrl = "https://appapi.exchange.example/user_exchange/coinout/coin/%s/ajax/1";
    /**
     * This template mixes both kinds: the coin is a string and the id an integer. Formatting with
     * "ltc" and 7 ends in /coin/ltc/id/7/ajax/1.
     */
    public static final String coinOutCancelUrl = "https://appapi.exchange.example/ajax/coinoutcancel/coin/%s/id/%d/ajax/1";
    public static final String walletInfoUrl = "https://appapi.exchange.example/ajax/wallet/coin/%s/ajax/1";
    public static final String coinOutInfoUrl = "https://appapi.exchange.example/ajax/coinout/coin/%s/ajax/1";
    public static final String rechargeCardUrl = "https://appapi.exchange.example/user_exchange/chongzhika/ajax/1";
    public static final String rechargeCardConfirmUrl = "https://appapi.exchange.example/user_exchange/chongzhika/ajax/2";
    public static final String rotateLogUrl = "https://appapi.exchange.example/user_exchange/rotatelog/ajax/1";
    /**
     * The page number fills the p_ segment, so page 2 gives /gonggao/p_2/?ajax=1.
     */
    public static final String announcementUrl = "https://appapi.exchange.example/gonggao/p_%d/?ajax=1";
    public static final String suggestionUrl = "https://appapi.exchange.example/vote/suggestion/ajax/1";
    public static final String messageUrl = "https://appapi.exchange.example/user_exchange/message/ajax/1";

    /**
     * These are public and mutable, and default to null and 0 until assigned; nothing in this
     * class reads them.
     */
    public static String userAgent;
    public static int screenWidth;
    public static final String appPathUrl = "https://appapi.exchange.example/upload/app/androidpath.json";
    public static final String deleteAlipayUrl = "https://appapi.exchange.example/user_exchange/deletealipay";
    public static final String alipayListUrl = "https://appapi.exchange.example/ajax/alipaylist";
    public static final String addAlipayUrl = "https://appapi.exchange.example/user_exchange/addalipay/";
    /**
     * Stored by setAppContext and passed to every CacheUtil read and write in this class.
     */
    private static Context appContext;
    public static final String rmbInUrl = "https://appapi.exchange.example/user_exchange/rmbin/";
    public static final String alipayInfoUrl = "https://appapi.exchange.example/app_v2/alipayinfo";
    public static final String loanSettingUrl = "https://appapi.exchange.example/app_v2/loansetting";

    public static final String mainActivityName = "https://appapi.exchange.examplecom.obtanix.trade.MainActivity";
    public static final String settingActivityName = "com.obtanix.trade.Setting";


    public static int refreshInterval = 15;

    /**
     * Only parseAllCoins sets this, and only with a bean whose data list is non-empty, so
     * getAllCoins can treat null as "not loaded yet".
     */
    private static AllCoinBean allCoinBean;

    /**
     * The defaults follow the built-in JSON's order (btc, ltc, doge, ybc). parseAllCoins swaps in
     * new arrays rather than writing into these, so a caller holding an old array keeps its old
     * contents.
     */
    public static String[] coinNames = {"比特币", "莱特币", "狗狗币", "元宝币"};
    /**
     * getCoinNames returns this list. parseAllCoins clears and refills this same instance, so a
     * reference a caller already holds sees each reload.
     */
    private static ArrayList<String> coinNameList = new ArrayList<>();
    public static String[] coinCodes = {"btc", "ltc", "doge", "ybc"};
    private static ArrayList<String> coinCodeList = new ArrayList<>();
    /**
     * After a parse, this holds one fixed name that does not come from the data, then the names of
     * coins whose loan flag is 1.
     */
    public static String[] loanCoinNames = {"人民币","比特币","莱特币","元宝币"};
    private static ArrayList<String> loanCoinNameList = new ArrayList<>();

    public static int screenHeight;
    public static Boolean loanEnabled = false;

    /**
     * Stores the raw JSON once it has given the coin lists, so a later getAllCoins can rebuild
     * them from the cache; an answer without coins leaves the cache as it was.
     */
    public static void parseAllCoins(String json){

        // Malformed JSON makes Gson throw; the bean, the lists and the cache then keep their
        // previous values.
        AllCoinBean abean = new Gson().fromJson(json, AllCoinBean.class);
        // With Gson a field absent from the JSON stays null, so the test below covers a missing
        // data field as well as an empty array.
        List<AllCoinBean.DataBean> data = abean.getData();
        if(data != null && data.size() != 0){
            // The bean is replaced only after the data check, so a reply without coins keeps the
            // previously loaded list in use.
            allCoinBean = abean;

            loanCoinNameList.clear();
            // The fixed name is put at index 0 before the loop, so loan coins follow it in data
            // order. With the built-in JSON the result has four entries: btc, ltc and ybc names
            // after the fixed one, with doge left out because its loan flag is 0.
            loanCoinNameList.add(0, "人民币");
            coinNameList.clear();
            coinCodeList.clear();
            // One pass fills both lists, so they stay index-aligned: position i in coinNameList
            // and coinCodeList both come from data item i.
            for(AllCoinBean.DataBean item: data){
                coinNameList.add(item.getName());
                coinCodeList.add(item.getCoin());

                // The flag is read through getLoan() without a null test, so every data item is
                // expected to carry a loan object.
                if(1 == item.getLoan().getIsloan())
                    loanCoinNameList.add(item.getName());
            }
            // New arrays copied from the refreshed lists replace the public array fields, so the
            // arrays and the lists show the same coins after each parse that has coins.
            coinNames = coinNameList.toArray(new String[coinNameList.size()]);
            coinCodes = coinCodeList.toArray(new String[coinCodeList.size()]);
            loanCoinNames = loanCoinNameList.toArray(new String[loanCoinNameList.size()]);
            // The cache is written last, after the lists are rebuilt, so the stored JSON is always
            // one that yielded coins; getAllCoins reads this key when no bean is loaded.
            CacheUtil.putString("allcoinstr", json, appContext);

        }
    }

    /**
     * Returns the loaded bean's data list, loading it first if needed. Once a bean is set, later
     * calls read no cache and parse nothing; they return the bean's list directly.
     */
    public static List<AllCoinBean.DataBean> getAllCoins(){
        if(allCoinBean == null || allCoinBean.getData() == null || allCoinBean.getData().size() == 0){
            String str = CacheUtil.getString("allcoinstr", appContext);
            // TextUtils.isEmpty is true for both null and an empty string, so a missing key and
            // the value cleared below both fall back to the built-in JSON.
            if (TextUtils.isEmpty(str)){
                // built-in coin list used when nothing is cached yet
                str = "{\n" +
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
                        "            \"small_logo_url\": \"http://appapi.exchange.example/images/app/icon/small/btc.png\",\n" +
                        "            \"big_logo_url\": \"http://appapi.exchange.example/images/app/icon/big/btc.png\"\n" +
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
                        "            \"small_logo_url\": \"http://appapi.exchange.example/images/app/icon/small/ltc.png\",\n" +
                        "            \"big_logo_url\": \"http://appapi.exchange.example/images/app/icon/big/ltc.png\"\n" +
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
                        "            \"small_logo_url\": \"http://appapi.exchange.example/images/app/icon/small/doge.png\",\n" +
                        "            \"big_logo_url\": \"http://appapi.exchange.example/images/app/icon/big/doge.png\"\n" +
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
                        "            \"small_logo_url\": \"http://appapi.exchange.example/images/app/icon/small/ybc.png\",\n" +
                        "            \"big_logo_url\": \"http://appapi.exchange.example/images/app/icon/big/ybc.png\"\n" +
                        "        }\n" +
                        "    ]\n" +
                        "}";
            }
            // Parsing also rebuilds the three lists and writes the cache. The built-in JSON is
            // therefore cached after its first use, and later starts take the cache path.
            parseAllCoins(str);
            // A cached answer without coins leaves the bean null: it is dropped, and the call
            // again takes the built-in JSON, which always gives coins.
            if (allCoinBean == null) {
                CacheUtil.putString("allcoinstr", "", appContext);
                return getAllCoins();
            }
        }
        return allCoinBean.getData();
    }

    /**
     * Returns the shared list itself, not a copy, so changes a caller makes are seen by every
     * other caller. While the list is empty, getAllCoins fills it; with the built-in JSON it comes
     * back holding four names.
     */
    public static ArrayList<String> getCoinNames(){
        if (coinNameList != null && coinNameList.size() != 0)
            return coinNameList;

        getAllCoins();
        return coinNameList;
    }
    /**
     * Same lazy pattern; the codes line up index by index with getCoinNames because one loop fills
     * both lists.
     */
    public static ArrayList<String> getCoinCodes(){
        if (coinCodeList != null && coinCodeList.size() != 0)
            return coinCodeList;

        getAllCoins();
        return coinCodeList;
    }

    /**
     * After any successful parse this list is non-empty, since the fixed first name is added even
     * when no coin has its loan flag set. getAllCoins therefore runs here only before the first
     * parse.
     */
    public static ArrayList<String> getLoanCoinNames(){
        if (loanCoinNameList != null && loanCoinNameList.size() != 0)
            return loanCoinNameList;

        getAllCoins();
        return loanCoinNameList;
    }



    /**
     * The templates below are built by concatenation with baseUrl. Every part is a constant, so
     * each result is a compile-time constant string.
     */
    public static final String baseUrl = "https://appapi.exchange.example";
    public static final String registerUrl = baseUrl + "/user/reg/ajax/1";
    public static final String loginUrl = baseUrl + "/user/ajaxlogin";

    public static final String emailBindUrl = "https://appapi.exchange.example/ajax/user2ga/email/%s";

    /**
     * Both slots are %s, so the action and type values may be strings or numbers without a format
     * error.
     */
    public static final String sendSmsUrl = baseUrl + "/user/sendsms/act/%s/type/%s";

    public static final String captchaUrl = baseUrl +"/index/captcha";
    public static final String mobileBindUrl = baseUrl +"/ajax/mobilebind/ajax/1";
    public static final String mobileCheckUrl = baseUrl +"/ajax/mobilecheck/";
    public static final String mobileCancelUrl = baseUrl +"/ajax/mobilecancel/ajax/1";
    public static final String mobileCheckCancelUrl = baseUrl +"/ajax/mobilecheck/cancel/1";

    public static final String nameAuthUrl = baseUrl + "/user_safe/nameauth/ajax/1/";
    /**
     * The account type goes into a %d slot and must be an integral value.
     */
    public static final String resetPasswordUrl = baseUrl +"/user/resetpw/actype/%d";
    public static final String passwordUrl = baseUrl +"/user_safe/pwd/ajax/1/";

    public static final String addMailUrl = baseUrl + "/ajax/addmail/ajax/1";

    public static final String tradePasswordUrl = baseUrl + "/user_safe/tradepwd/ajax/1/";

    public static final String logoutUrl = baseUrl + "/user/logout";

    public static final String balanceLoanUrl = baseUrl + "/user_index/balance_v2/loan/1";


    public static final String rmbInAjaxUrl = baseUrl + "/user_exchange/rmbin/ajax/1";

    public static final String accountNoUrl = baseUrl + "/index/acno";

    public static final String cnyInUrl = baseUrl + "/user_exchange/cnyin/step/1/ajax/1";
    public static final String wmUrl = baseUrl + "/ajax/wm/ajax/1";
    public static final String wmUserUrl = baseUrl + "/user_exchange/wm/ajax/1";
    public static final String wmCancelUrl = baseUrl + "/ajax/wmcancel/id/%d/ajax/1";

    public static final String trustStatusUrl = baseUrl + "/user_exchange/trust/status/";
    /**
     * The coin id and the page are both integers; 2 and 1 give a path ending in
     * /coin/2/ajax/1?p=1.
     */
    public static final String orderListUrl = baseUrl+ "/user_exchange/order/coin/%d/ajax/1?p=%d";
    public static final String coinInListUrl = baseUrl + "/user_exchange/coinin/coin/%s/ajax/1";
    public static final String appUpdateUrl = baseUrl + "/upload/app/android.json";
    public static final String appImageUrl = baseUrl + "/index/appimg";
    public static final String bannerUrl = baseUrl + "/index/index/appimg/ban/1";
    public static final String messageTipsUrl = baseUrl + "/ajax/msg/tips/1";
    public static final String serviceUrl = baseUrl + "/html/service.html";
    public static final String couponUrl = baseUrl + "/user_loan/coupon/id/%s";
    public static final String settingUrl = baseUrl + "/app_v2/setting/";
    public static final String tradeScriptUrl = baseUrl + "/coin/rmb/%s/app.trade.js";
    public static final String appSuggestionUrl = baseUrl + "/app_v2/suggestion";
    public static final String miningIndexUrl = baseUrl + "/user_mining/index/ajax/1?p=%d";
    public static final String miningViewUrl = baseUrl + "/user_mining/view/oid/%s/ajax/1";

    /**
     * Reports the public loanEnabled field, which starts false; nothing in this class sets it.
     */
    public static boolean isLoanEnabled(){
        return loanEnabled;
    }

    public static final String trustsScriptUrl = baseUrl + "/coin/rmb/%s/app.trusts.js";
    public static final String balanceLoanInfoUrl = baseUrl + "/user_index/balance_v2/loan/1/ajax/1";

    public static final String trustBtcUrl = baseUrl +"/ajax/trustbtc/";
    /**
     * The status goes in as a string, and the coin and page as integers: "1", 3 and 2 give
     * /status/1/coin/3/ajax/1/?p=2.
     */
    public static final String trustStatusDetailUrl = baseUrl +"/user_exchange/trust/status/%s/coin/%d/ajax/1/?p=%d";
    public static final String trustCancelUrl = baseUrl +"/ajax/trustcancel/id/%s";

    public static final String orderDetailUrl = baseUrl +"/user_exchange/order/coin/%d/ajax/1?p=%d";

    public static final String marketScriptUrl = baseUrl +"/coin/rmb/app.market.js";


    public static final String addBankUrl = baseUrl + "/ajax/bankadd/ajax/1";


    /**
     * Must be called before getAllCoins, parseAllCoins or the list getters, since every cache
     * access here uses the context stored by this call.
     */
    public static void setAppContext(Context ac){
        appContext = ac;
    }

}
