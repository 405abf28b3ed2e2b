/*
 * Caches the coin list from a fixed JSON endpoint and rebuilds three views of it on demand.
 * fetchAllCoins stores the raw response body under "allcoinstr". getCoinTypes, getCoinNames and
 * getCoinSigns each parse that cached text again from scratch. Until a fetch's success handler has
 * stored a body, the readers return empty results. They also return empty results when the cached
 * status is not 1. The enum's single INSTANCE keeps no fields, so all shared state lives in the
 * cache.
 */
package com.obtanix.trade.coin;

import android.app.Activity;
import android.text.TextUtils;

import com.obtanix.trade.bean.CoinTypeBean;
import com.obtanix.trade.utils.CacheUtil;
import com.obtanix.trade.utils.UserPrefs;
import com.obtanix.trade.utils.http.HttpUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public enum CoinTypeManager {

    /**
     * The single constant gives one process-wide access point.
     */
    INSTANCE;

    public void fetchAllCoins(final Activity activity) {
        HttpUtils.get(activity, "https://appapi.exchange.example/app/allcoin.json", false, false, new HttpUtils.SimpleCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(">>>>>" + result);
                // The body is stored unchecked and overwrites the previous cache, so a later
                // response with a status other than 1 leaves every reader returning empty results.
                CacheUtil.putString("allcoinstr", result, activity);
            }
        });
    }

    public List<CoinTypeBean> getCoinTypes(Activity activity) {
        List<CoinTypeBean> list = new ArrayList<>();
        String cahce = CacheUtil.getString("allcoinstr", activity);
        if (!TextUtils.isEmpty(cahce)) {
            JSONObject obj = null;
            try {
                obj = new JSONObject(cahce);
                // getInt throws JSONException when status is missing or not numeric; the catch
                // below then returns the empty list.
                if (obj.getInt("status") == 1) {
                    JSONArray array = obj.getJSONArray("data");
                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        // For an object element, getString returns the element's JSON text, which
                        // Gson then parses into the bean.
                        String json = array.getString(i);
                        list.add(new Gson().fromJson(json, CoinTypeBean.class));
                    }
                }
            } catch (JSONException e) {
                // If parsing fails partway, the items already added stay in the returned list.
                e.printStackTrace();
            }
        }
        return list;
    }


    public List<String> getCoinNames(Activity activity) {
        List<String> list = new ArrayList<>();
        String cahce = CacheUtil.getString("allcoinstr", activity);
        if (!TextUtils.isEmpty(cahce)) {
            JSONObject obj = null;
            try {
                obj = new JSONObject(cahce);
                if (obj.getInt("status") == 1) {
                    JSONArray array = obj.getJSONArray("data");
                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        String json = array.getString(i);
                        CoinTypeBean item = new Gson().fromJson(json, CoinTypeBean.class);
                        list.add(item.getName());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public Map<String, String> getCoinSigns(Activity activity) {
        Map<String, String> map = new HashMap<>();
        String cahce = CacheUtil.getString("allcoinstr", activity);
        if (!TextUtils.isEmpty(cahce)) {
            JSONObject obj = null;
            try {
                obj = new JSONObject(cahce);
                if (obj.getInt("status") == 1) {
                    JSONArray array = obj.getJSONArray("data");
                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        String json = array.getString(i);
                        CoinTypeBean item = new Gson().fromJson(json, CoinTypeBean.class);
                        // Duplicate names keep only the last sign: entries (A, x) then (A, y)
                        // leave A mapped to y.
                        map.put(item.getName(), item.getSign());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }
}
