/*
 * Downloads the settings document, saves the raw body through UserPrefs and passes it to the
 * caller. parseSettings flattens the data object of a status-1 response into a string map.
 * getCoinRate decodes one entry of that map, so calls go fetch, then parse, then look up.
 */
package com.obtanix.trade.coin;

import android.app.Activity;

import com.obtanix.trade.bean.CoinRateBean;
import com.obtanix.trade.utils.UserPrefs;
import com.obtanix.trade.utils.http.HttpUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingLoader {
      private Activity activity;

    public SettingLoader(Activity activity) {
        this.activity = activity;
    }

    public interface SettingCallback {
        void onResult(String result);
    }

    SettingCallback callback;

    public void fetchSetting(final SettingCallback callback) {
        HttpUtils.get(activity, "https://appapi.exchange.example/app_v2/setting/", false, false, new HttpUtils.SimpleCallback() {
            @Override
            public void onSuccess(String result) {
                // The body is saved before the callback runs, so the stored copy already exists
                // when the caller reacts.
                UserPrefs.getInstance().setRateresult(activity, result);
                callback.onResult(result);
            }
        });
    }

    public Map<String, String> parseSettings(String result) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject obj = new JSONObject(result);
            if (obj.getInt("status") == 1) {
                JSONObject data = obj.getJSONObject("data");
                Iterator keys = data.keys();
                while (keys.hasNext()) {
                    String key = keys.next().toString();
                    // A nested object value comes back as its JSON text, which getCoinRate later
                    // decodes.
                    String va = data.getString(key);
                    map.put(key, va);
                }
            }
        } catch (JSONException e) {
            // Keys read before the failure stay in the returned map.
            e.printStackTrace();
        }
        return map;
    }

    //将每个币对的行情对Name和Rate写进这个方法-->return CoinRateBean
    public CoinRateBean getCoinRate(String currencyName, Map<String, String> map) {
        // An unknown currency gives a null string, and Gson
        // returns null for null input, so callers can receive null.
        String rateJ = map.get(currencyName);
        return new Gson().fromJson(rateJ, CoinRateBean.class);
    }
}
