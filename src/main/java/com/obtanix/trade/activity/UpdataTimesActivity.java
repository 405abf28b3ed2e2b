/*
 * Sets how market quotes refresh, using two switches backed by two preference strings,
 * ShuaxinRealtime and ShuaxinNormalOff, each empty or "1". showRefreshMode reads the strings into
 * the switches. Each listener writes them, may flip the other switch, and then calls
 * AppUiUtils.updateNetworkState. The listeners and showSuggestion leave one switch on: turning
 * either switch off turns the other on, and turning the second one on falls back to realtimeSwitch
 * on and normalSwitch off.
 */
package com.obtanix.trade.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.utils.AppUiUtils;
import com.obtanix.trade.utils.UserPrefs;
import com.obtanix.trade.wiget.SwitchButton.CheckSwitchButton;

public class UpdataTimesActivity extends BaseActivity {


    private CheckSwitchButton normalSwitch;
    private CheckSwitchButton realtimeSwitch;

    @Override
    protected void initView() {
        setCenterText("行情刷新频率");
        View view = LayoutInflater.from(this).inflate(R.layout.activity_updata_times, null);
        addViewInNoScroll(view);
        normalSwitch = (CheckSwitchButton) view.findViewById(R.id.putong_csb);
        realtimeSwitch = (CheckSwitchButton) view.findViewById(R.id.shishi_csb);
        showRefreshMode();
    }

    /**
     * An empty ShuaxinRealtime means the normal switch is off, but an empty ShuaxinNormalOff means the realtime
     * switch is on. The two stored values read in opposite senses.
     */
    private void showRefreshMode() {
        if(UserPrefs.getInstance().getShuaxinRealtime(this).equals("")){
            normalSwitch.setChecked(false);
        }else{
            normalSwitch.setChecked(true);
        }
        if (UserPrefs.getInstance().getShuaxinNormalOff(this).equals("")) {
            realtimeSwitch.setChecked(true);
        }else{
            realtimeSwitch.setChecked(false);
        }
    }

    @Override
    protected void initListener() {

        normalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Turning it off clears both strings and turns realtimeSwitch on, which matches
                // how showRefreshMode reads empty values.
                if(!normalSwitch.isChecked()){
                    UserPrefs.getInstance().setShuaxinRealtime(UpdataTimesActivity.this, "");
                    UserPrefs.getInstance().setShuaxinNormalOff(UpdataTimesActivity.this, "");
                    realtimeSwitch.setChecked(true);
                }else{
                    UserPrefs.getInstance().setShuaxinRealtime(UpdataTimesActivity.this, "1");
                    showSuggestion();
                }
                // Called after the strings are written, on both branches, so it sees the new
                // setting.
                AppUiUtils.updateNetworkState(activity);
            }
        });
        realtimeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Turning it off writes "1" to both strings, which showRefreshMode reads back as
                // normalSwitch on and realtimeSwitch off.
                if(!realtimeSwitch.isChecked()){
                    UserPrefs.getInstance().setShuaxinRealtime(UpdataTimesActivity.this, "1");
                    UserPrefs.getInstance().setShuaxinNormalOff(UpdataTimesActivity.this, "1");
                    normalSwitch.setChecked(true);
                }else{
                    UserPrefs.getInstance().setShuaxinNormalOff(UpdataTimesActivity.this, "");
                    showSuggestion();
                }
                AppUiUtils.updateNetworkState(activity);
            }
        });
    }

    /**
     * 两个开关都打开时给出提示并恢复默认设置
     */
    private void showSuggestion() {
        if (normalSwitch.isChecked() && realtimeSwitch.isChecked()) {
            Toast.makeText(this, "为更快了解最新行情，建议开启普通行情刷新", Toast.LENGTH_SHORT).show();
            // Clearing both strings stores the same pair the normal-off branch writes, so the
            // switches and the stored values agree.
            UserPrefs.getInstance().setShuaxinRealtime(UpdataTimesActivity.this, "");
            UserPrefs.getInstance().setShuaxinNormalOff(UpdataTimesActivity.this, "");
            normalSwitch.setChecked(false);
            realtimeSwitch.setChecked(true);
        }
    }


    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {

    }



}
