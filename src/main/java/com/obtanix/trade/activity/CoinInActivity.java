/*
 * Shows the deposit screen for one coin: its wallet address as text and QR code, the usable and
 * frozen balances, and a hint with the confirmation count. The starting coin is the "coinName"
 * intent extra, resolved through maps built from CoinTypeManager's coin list. Picking from the
 * title dropdown changes coinName, coinCode and confirmCount together and reloads the address.
 * Balances for all coins are fetched into one shared map, keyed by code plus "_balance" or
 * "_reserved", and refreshBalanceView reads it for the current coin. The right button opens
 * CoinInRecordActivity for that coin.
 */
package com.obtanix.trade.activity;

import android.content.ClipboardManager;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obtanix.trade.R;
import com.obtanix.trade.coin.CoinTypeManager;
import com.obtanix.trade.coin.UserBalanceLoader;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.bean.CoinTypeBean;
import com.obtanix.trade.bean.UserBalanceBean;
import com.obtanix.trade.utils.DropdownMenu;
import com.obtanix.trade.utils.http.HttpUtils;
import com.obtanix.trade.zxing.encoding.QrCodeGenerator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CoinInActivity extends BaseActivity {
    private View rootView;
    private View contentView;
    private TextView usableText,frozenText,hintText;
    private ImageView qrCodeView;
    private TextView addressText;
    private Button copyButton;
    private DropdownMenu coinPicker;
    private PopupWindow popupWindow;
    UserBalanceBean userInfo;
    UserBalanceLoader balanceLoader;
    List<CoinTypeBean> coinTypes;
    List<String> coinNames;
    Map<String, String> coinLabels;
    int confirmCount;
    /**
     * Null until the first balance fetch returns; refreshBalanceView treats null as "fetch first".
     */
    Map<String, String> balances;
    /**
     * 当前选择的币种
     */
    private String coinName = "比特币";
    /**
     * Both defaults are replaced in initView from the intent extra.
     */
    private String coinCode = "btc";

    /**
     * 保存每种币种名对应的确认数
     */
    Map<String, Integer> confirmsByName = new HashMap<>();

    /**
     * 保存每种币种名对应的币种代码
     */
    Map<String, String> codeByName = new HashMap<>();

    @Override
    protected void initView() {
        coinTypes = CoinTypeManager.INSTANCE.getCoinTypes(this);
        coinNames = CoinTypeManager.INSTANCE.getCoinNames(this);
        coinLabels = CoinTypeManager.INSTANCE.getCoinSigns(this);
        // Must run before the lookups below, which read codeByName and confirmsByName.
        buildCoinMaps();
        balanceLoader = new UserBalanceLoader(this);
        //获取当前的coin，作为默认选项
        coinName = getIntent().getStringExtra("coinName");
        coinCode = codeByName.get(coinName);
        // The extra must name a coin in the list: a missing or unknown name makes get return null,
        // and unboxing it into the int throws NullPointerException.
        confirmCount = confirmsByName.get(coinName);
        setCenterImageAndText("转入"+coinName, R.drawable.arrow_down);
        setRightVisible(true);
        rightIv.setImageResource(R.mipmap.record);
        // 加载视图
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_coin_in, null);
        addViewInNoScroll(contentView);
        //顶部余额
        usableText = (TextView) contentView.findViewById(R.id.usable_coin);
        frozenText = (TextView) contentView.findViewById(R.id.un_usable_coin);
        //顶部提示
        hintText = (TextView) contentView.findViewById(R.id.coin_text);
        /**
         * 钱包地址
         */
        qrCodeView = (ImageView) contentView.findViewById(R.id.qrcord_iv);
        addressText = (TextView) contentView.findViewById(R.id.qrcord_tv);
        copyButton = (Button) contentView.findViewById(R.id.copy_address);
        /**
         * 加载钱包地址和余额
         */

        loadAddress(coinCode);
        // Balances load only here; switching coin reuses the map already fetched.
        loadBalances();


        /**
         * 币种切换
         */
        coinPicker = new DropdownMenu(activity, coinNames, centerIv, new DropdownMenu.OnDropdownSelectListener() {
            @Override
            public void onItemSelected(int selected) {
                //切换币种
                centerTv.setText("转入" + coinNames.get(selected));
                coinName = coinTypes.get(selected).getName();
                coinCode = coinTypes.get(selected).getCoin();
                confirmCount = coinTypes.get(selected).getConfirm();
                loadAddress(coinCode);
                // Redraws from the cached balances; if the first fetch has not returned yet, this
                // starts one.
                refreshBalanceView();
            }
        });

    }

    private void buildCoinMaps() {
        for (CoinTypeBean bean : coinTypes) {
            codeByName.put(bean.getName(), bean.getCoin());
            confirmsByName.put(bean.getName(), bean.getConfirm());
        }
    }

    @Override
    protected void initListener() {
        center.setOnClickListener(this);
        right.setOnClickListener(this);
        qrCodeView.setOnClickListener(this);
        copyButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.copy_address:
                ClipboardManager cm = (ClipboardManager) getSystemService(this.CLIPBOARD_SERVICE);
                // The toast is shown before the clipboard write, and the text copied is whatever
                // address is displayed, empty while a load is pending.
                Toast.makeText(this,"钱包地址已经复制成功",Toast.LENGTH_SHORT).show();
                cm.setText(addressText.getText().toString().trim());
                break;
            case R.id.baseactivity_right:
                Intent intent = new Intent(this,CoinInRecordActivity.class);
                // CoinInRecordActivity reads "coin" for its title and "coinE" as the code in its
                // request.
                intent.putExtra("coin",coinName);
                intent.putExtra("coinE",coinCode);
                startActivity(intent);
                break;
            case R.id.baseactivity_center://切换币种
                coinPicker.show();
                break;
            default:
        }


    }

    /**
     * 加载币种的钱包地址并生成二维码
     */
    private void loadAddress(String coinCode) {
        // The coin code fills the URL path, e.g. "btc" gives .../coinin/coin/btc/ajax/1. Only
        // status 1 updates the address text and the QR image, which is drawn at 200 by 200.
        // The previous coin's address and QR image are cleared first, so they never show under
        // another coin when its request fails.
        addressText.setText("");
        qrCodeView.setImageDrawable(null);
        HttpUtils.get(this, String.format("https://appapi.exchange.example/user_exchange/coinin/coin/%s/ajax/1", coinCode), true, true, new HttpUtils.SimpleCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("status") == 1) {
                        String address = json.getString("address");
                        addressText.setText(address);
                        QrCodeGenerator.showQrCode(CoinInActivity.this, address, qrCodeView, 200, 200);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 获取余额
     */
    private void loadBalances() {
        // The callback stores the whole map and redraws, so the view shows the coin current at
        // reply time.
        balanceLoader.fetchBalances(new UserBalanceLoader.BalanceCallback() {
            @Override
            public void onBalances(Map<String, String> result) {
                CoinInActivity.this.balances = result;
                refreshBalanceView();
            }

        });
    }

    private void refreshBalanceView(){
        if(balances == null){
            //第一次没有加载的时候先加载
            loadBalances();
        }else{
            if(coinLabels == null){
                coinLabels = CoinTypeManager.INSTANCE.getCoinSigns(this);
            }
            // Keys are built from the code, e.g. "btc" reads btc_balance here and btc_reserved
            // below; an absent key puts the text "null" after the label.
            usableText.setText(coinLabels.get(coinName) + " " + balances.get(coinCode + "_balance"));
            frozenText.setText(coinLabels.get(coinName) + " " + balances.get(coinCode + "_reserved"));
            // The count comes from the coin type, e.g. a confirm value of 6 gives "达到6个确认".
            String hint = "1. 转入是自动的，" + coinName + "转账需要整个"+coinName+"网络进行确认，达到"+confirmCount+"个确认后您的"
                    + coinName + "会自动充值到您的账户中";
            hintText.setText(hint);
        }
    }


}
