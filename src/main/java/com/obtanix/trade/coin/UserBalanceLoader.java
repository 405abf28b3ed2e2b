/*
 * Requests the balance document from one fixed endpoint. Each success of fetchUser or
 * fetchUserAndBalances replaces the user bean, which getUser returns, so getUser gives null before
 * the first such response. This class handles only the success path of each request.
 */
package com.obtanix.trade.coin;

import android.app.Activity;
import android.util.Log;

import com.obtanix.trade.bean.UserBalanceBean;
import com.obtanix.trade.utils.http.HttpUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * Reads the same balance endpoint three ways: as a UserBalanceBean, as a filtered key map, or both from
 * one request.
 */
public class UserBalanceLoader {
     private Activity activity;

    public UserBalanceLoader(Activity activity) {
        this.activity = activity;
    }

    /**
     * Receives only the top-level fields whose names pass the substring filter.
     */
    public interface BalanceCallback {
        void onBalances(Map<String, String> map);
    }

    /**
     * Shared by both bean-producing fetches; the last response to arrive wins.
     */
    private UserBalanceBean user;

    public void fetchUser(final UserCallback userCallback) {
        HttpUtils.get(activity, "https://appapi.exchange.example/user_index/balance_v2/loan/1?ajax=1", false, false, new HttpUtils.SimpleCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e("user>>>>>" + result);
                Gson gson = new Gson();
                user = gson.fromJson(result, UserBalanceBean.class);
                userCallback.onUser(user);
            }
        });
    }

    public void fetchBalances(final BalanceCallback callback) {
        // A new map is made for each call, so results of separate requests never mix.
        final Map<String, String> map = new HashMap<>();
        HttpUtils.get(activity, "https://appapi.exchange.example/user_index/balance_v2/loan/1?ajax=1", false, false, new HttpUtils.SimpleCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(">>>>>" + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    Iterator keys = obj.keys();
                    while (keys.hasNext()) {
                        String key = keys.next().toString();
                        // The match is by substring, so "total_btc" passes through "total", and
                        // any name containing "na", such as "name", also passes.
                        if (key.contains("balance") || key.contains("reserved") || key.contains("loan") || key.contains("na") || key.contains("total")) {
                            // getString returns numbers as text, so 1.5 becomes "1.5".
                            String va = obj.getString(key);
                            map.put(key, va);
                        }
                    }
                    // Called only after every key has been read; a JSONException skips it
                    // entirely.
                    callback.onBalances(map);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void fetchUserAndBalances(final UserCallback userCallback, final BalanceCallback callback) {
        final Map<String, String> map = new HashMap<>();

        // Unlike the other calls, this one passes true as the third flag to get.
        HttpUtils.get(activity, "https://appapi.exchange.example/user_index/balance_v2/loan/1?ajax=1", true, false, new HttpUtils.SimpleCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    user = gson.fromJson(result, UserBalanceBean.class);
                    // The user callback fires before the map is built, so a later JSONException
                    // leaves the user delivered but no balances.
                    userCallback.onUser(user);

                    JSONObject obj = new JSONObject(result);
                    Iterator keys = obj.keys();
                    while (keys.hasNext()) {
                        String key = keys.next().toString();
                        if (key.contains("balance") || key.contains("reserved") || key.contains("loan") || key.contains("na") || key.contains("total")) {
                            String va = obj.getString(key);
                            map.put(key, va);
                        }
                    }
                    // Logs only whether the filter kept any keys.
                    Log.e("map", map.isEmpty() + "");
                    callback.onBalances(map);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public UserBalanceBean getUser() {
        return user;
    }

    public interface UserCallback {
        void onUser(UserBalanceBean userBean);
    }
}
