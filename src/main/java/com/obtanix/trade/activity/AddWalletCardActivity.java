/*
 * Collects a wallet address, name, trade password and verification codes, and posts them to add a
 * wallet for the coin passed in through the intent extras "coin" and "coinName". initView reads
 * those extras, binds the views and decides from flags stored in UserPrefs which verification rows
 * and whether the real-name row are shown. The scan button opens CaptureActivity for a result, and
 * onActivityResult copies its "scan_result" extra into the address field. The real-name switch
 * writes its state back through setRenzhengbu, the same value refreshRealNameVisibility reads on
 * the next initView, and submit adds is_auth only while the switch is off.
 */
package com.obtanix.trade.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.utils.AppUiUtils;
import com.obtanix.trade.utils.CustomDialog;
import com.obtanix.trade.utils.ToastUtils;
import com.obtanix.trade.utils.UserPrefs;
import com.obtanix.trade.utils.http.HttpUtils;
import com.obtanix.trade.wiget.EditTextWithDel.EditTextWithDel;
import com.obtanix.trade.wiget.MyCountdownTextView;
import com.obtanix.trade.wiget.SwitchButton.CheckSwitchButton;
import com.obtanix.trade.zxing.activity.CaptureActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * 添加钱包页面
 */
public class AddWalletCardActivity extends BaseActivity {

    private ImageView scanButton;
    private EditTextWithDel addressInput;
    private EditTextWithDel walletNameInput;
    private EditTextWithDel tradePasswordInput;
    private TextView phoneCodeView;
    private TextView gaCodeView;
    private EditTextWithDel cardNumberInput;
    /**
     * Countdown buttons for the SMS and voice code; a getTime above zero means the countdown is
     * still running and a new request is refused.
     */
    private MyCountdownTextView messageCodeButton;
    private MyCountdownTextView soundCodeButton;
    private TextView commitButton;
    /**
     * Display name from the "coinName" extra, used in the title and passed on to the record
     * screen.
     */
    private String coinName;
    /**
     * Coin code from the "coin" extra; it fills the record screen's "cointype" extra, the
     * request's coin field and the path of the submit URL.
     */
    private String coin;
    private CheckSwitchButton authCheckSwitch;
    private LinearLayout realNameLayout;
    /**
     * Sent as is_auth only while authCheckSwitch is off; nothing in this class assigns it again.
     */
    private String authValue = "1";
    /**
     * Containers toggled by refreshVerifyRows, the first from the mobile flag and the second from
     * the two GA flags.
     */
    private LinearLayout mobileVisibleLayout, gaVisibleLayout;



    @Override
    protected void initView() {
        Intent intent = getIntent();
        coinName = intent.getStringExtra("coinName");
        coin = intent.getStringExtra("coin");
        setCenterText("添加"+coinName+"钱包");
        // The record icon passes the same coin on under the key "cointype", together with
        // coinName.
        setRightImage(R.mipmap.record, new ActionListener() {

            @Override
            public void onAction() {
                Intent intent = new Intent(AddWalletCardActivity.this, BankAndWalletManagementActivity.class);
                intent.putExtra("cointype", coin);
                intent.putExtra("coinName", coinName);
                startActivity(intent);
            }
        });

        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_add_wallet, null);
        addViewInNoScroll(contentView);
        addressInput = (EditTextWithDel) contentView.findViewById(R.id.wallet_address);
        walletNameInput = (EditTextWithDel) contentView.findViewById(R.id.wallet_name);
        tradePasswordInput = (EditTextWithDel) contentView.findViewById(R.id.trade_password);
        messageCodeButton = (MyCountdownTextView) contentView.findViewById(R.id.get_message_code);
        soundCodeButton = (MyCountdownTextView)contentView.findViewById(R.id.get_sound_code);
        phoneCodeView=(TextView) contentView.findViewById(R.id.phone_code);
        gaCodeView = (TextView) contentView.findViewById(R.id.ga_code);
        cardNumberInput = (EditTextWithDel) contentView.findViewById(R.id.card_number);
        cardNumberInput = (EditTextWithDel) contentView.findViewById(R.id.card_number);
        commitButton = (TextView)contentView.findViewById(R.id.commit);
        authCheckSwitch = (CheckSwitchButton)contentView.findViewById(R.id.checkbox);
        scanButton = (ImageView) contentView.findViewById(R.id.scaneqcode);
        realNameLayout = (LinearLayout) contentView.findViewById(R.id.is_renzheng_lin);
        mobileVisibleLayout = (LinearLayout)contentView.findViewById(R.id.moblie_vis);
        gaVisibleLayout = (LinearLayout)contentView.findViewById(R.id.vis_ga);
        // Both refreshes run only after every view above is bound, since they change the layouts
        // and the switch found there.
        refreshVerifyRows();
                //是否已经实名
        refreshRealNameVisibility();
    }

    //是否绑定手机号与谷歌
    private void refreshVerifyRows() {
        // equals is called on the stored value itself, so getMoflag has to return a non-null
        // string here.
        String mobileauht = UserPrefs.getInstance().getMoflag(AddWalletCardActivity.this);
        if(mobileauht.equals("1")){
            mobileVisibleLayout.setVisibility(View.VISIBLE);
        }else{
            mobileVisibleLayout.setVisibility(View.GONE);
        }
        String gaauhtValid = UserPrefs.getInstance().getGaOut(AddWalletCardActivity.this);
        String gaauhtEnable = UserPrefs.getInstance().getGaOpen(AddWalletCardActivity.this);
        // The GA row needs both flags at "1"; for example getGaOut "1" with getGaOpen "0" hides
        // it.
        if(gaauhtValid.equals("1") && gaauhtEnable.equals("1")){
            gaVisibleLayout.setVisibility(View.VISIBLE);
        }else{
            gaVisibleLayout.setVisibility(View.GONE);
        }
    }

    private void refreshRealNameVisibility() {
        // Only "" and "1" change anything: "" hides the real-name row and turns the switch on, "1"
        // shows the row and turns the switch off; any other value leaves both as the layout set
        // them.
        String state = UserPrefs.getInstance().getRenzhengbu(AddWalletCardActivity.this);
        if (state.equals("")) {
            realNameLayout.setVisibility(View.GONE);
            authCheckSwitch.setChecked(true);
        }
        if (state.equals("1")){
            authCheckSwitch.setChecked(false);
            realNameLayout.setVisibility(View.VISIBLE);

        }
    }


    @Override
    protected void initListener() {
        commitButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        messageCodeButton.setOnClickListener(this);
        soundCodeButton.setOnClickListener(this);
        // The switch and the stored flag move together: off writes "1" and shows the real-name
        // row, on writes "" and hides it, which is exactly the mapping refreshRealNameVisibility
        // reads back.
        authCheckSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!authCheckSwitch.isChecked()) {
                    realNameLayout.setVisibility(View.VISIBLE);
                    UserPrefs.getInstance().setRenzhengbu(AddWalletCardActivity.this,"1");

                } else {
                    UserPrefs.getInstance().setRenzhengbu(AddWalletCardActivity.this,"");
                    realNameLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void initData() {

    }



    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data){
        super.onActivityResult (requestCode, resultCode, data);
        // Only resultCode is checked here: an OK result replaces the address with the scanned
        // text, and a cancel clears the field.
        if (resultCode == Activity.RESULT_OK) {

            String result =data.getStringExtra("scan_result");
            addressInput.setText("");
            addressInput.setText(result);
        }
        else if (resultCode == Activity.RESULT_CANCELED){
            //扫描取消或者失败
            addressInput.setText("");

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_message_code:
                // A positive value means the SMS countdown is still running, so a toast with the
                // seconds left is shown and no request is made; for example 42 gives "42秒后重试".
                int time = messageCodeButton.getTime();
                if (time > 0) {
                    ToastUtils.show(activity, time + "秒后重试");
                } else {
                    String phone = UserPrefs.getInstance().getMobile(this);
                    if (TextUtils.isEmpty(phone)){
                        ToastUtils.show(activity, "请先输入手机号");
                    }
                    // true is passed here and false in the voice case, and the two countdown
                    // buttons are passed in swapped order between the two cases.
                    AppUiUtils.showSmsCodeDialog(activity, true, "cancle",phone, soundCodeButton, messageCodeButton);
                }
                break;

            case R.id.get_sound_code:
               int time1 = soundCodeButton.getTime();
                if (time1 > 0) {
                    ToastUtils.show(activity, time1 + "秒后重试");
                } else {
                    String phone = UserPrefs.getInstance().getMobile(this);
                    if (TextUtils.isEmpty(phone)){
                        ToastUtils.show(activity, "请先输入手机号");
                    }
                    AppUiUtils.showSmsCodeDialog(activity, false, "cancle",phone, messageCodeButton, soundCodeButton);
                }
                break;

            case R.id.commit:
                submit();
                break;

            case R.id.scaneqcode:
                Intent scanIntent =new Intent(AddWalletCardActivity.this, CaptureActivity.class);
                // Request code 111 starts the scanner; the address comes back through
                // onActivityResult.
                startActivityForResult(scanIntent,111);
                break;
        }
    }

    private void submit() {
        // The address is checked before the name, so only the first missing field is reported; the
        // password and the two codes are sent as typed, empty or not.
        if (addressInput.getText().toString().trim().equals("")) {
            CustomDialog.showSimple("提示", "请输入钱包地址","知道了",AddWalletCardActivity.this);

        } else if (walletNameInput.getText().toString().trim().equals("")) {
            CustomDialog.showSimple("提示", "请输入钱包名称","知道了",AddWalletCardActivity.this);

        } else {
            Map map = new HashMap();
            map.put("coin", coin);
            map.put("address", addressInput.getText().toString().trim());
            map.put("name",  walletNameInput.getText().toString().trim());
            map.put("pwdtrade", tradePasswordInput.getText().toString().trim());
            map.put("code",phoneCodeView.getText().toString().trim());
            map.put("hotp", gaCodeView.getText().toString().trim());
            // With the switch on, the is_auth key is left out of the map entirely rather than sent
            // empty.
            if (!authCheckSwitch.isChecked()) {
                map.put("is_auth",authValue);
            }

            // The coin code fills the %s path segment; for example coin "btc" gives
            // .../wallet/coin/btc/ajax/1.
            String url = String.format("https://appapi.exchange.example/ajax/wallet/coin/%s/ajax/1",coin);
            HttpUtils.post(AddWalletCardActivity.this, url, map, true, true, new HttpUtils.SimpleCallback() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.e("result="+result);
                    try {
                        JSONObject json = new JSONObject(result);
                        // Status 1 closes the page and status 0 shows the server's msg in a
                        // dialog; any other status, or a reply that fails to parse, only prints
                        // and leaves the form open.
                        if (json.getInt("status") == 1) {
                            finish();
                        }
                        if (json.getInt("status") == 0) {
                            CustomDialog.showSimple("提示", json.getString("msg"),"知道了",AddWalletCardActivity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }



}
