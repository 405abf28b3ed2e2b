/*
 * Shows a K-line chart page for one coin in the web view of WebViewActivity, with a dropdown on
 * the title for picking the coin. initView first lets the superclass set up, then loads coin names
 * and codes from AllCoinConfig and builds a DropdownMenu anchored to centerIv. Choosing an item
 * sets the title and loads a URL built from the code at the same index, so the two lists must stay
 * aligned.
 */
package com.obtanix.trade.activity;

import android.view.View;

import com.obtanix.trade.utils.AllCoinConfig;
import com.obtanix.trade.utils.DropdownMenu;

import java.util.ArrayList;

public class KLineActivity extends WebViewActivity {

    public static final int DEFAULT_SPAN = 9;

    public static final int DEFAULT_INTERVAL = 6;

    private DropdownMenu coinPicker;
    private ArrayList<String> coinNames;
    private ArrayList<String> coinKeys;

    @Override
    protected void initView() {
        // Runs before any inherited view such as centerIv, center or webView is touched below.
        super.initView();
        coinNames = AllCoinConfig.getCoinNames();
        coinKeys = AllCoinConfig.getCoinCodes();

        centerIv.setVisibility(View.VISIBLE);
        coinPicker = new DropdownMenu(activity, coinNames, centerIv, new DropdownMenu.OnDropdownSelectListener() {
            @Override
            public void onItemSelected(int position) {
                setCenterText(coinNames.get(position) + "K线");
                // The coin code fills the %s, so choosing position n shows name n in the title and
                // loads the page for code n.
                webView.loadUrl(String.format("https://appapi.exchange.example/kline/app/coin/%s/",
                        coinKeys.get(position)));
            }
        });
        setBottomLineVisible(true);
        center.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                coinPicker.show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void goBack() {
        // Back simply finishes this activity.
        finish();
    }
}
