/*
 * Lets the user redeem a red packet by entering its serial number, which the commit button posts.
 * Both the toolbar record icon and a successful redemption open RedPacketRecordActivity.
 */
package com.obtanix.trade.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.utils.DialogUtil;
import com.obtanix.trade.utils.http.HttpUtils;
import com.obtanix.trade.wiget.EditTextWithDel.EditTextWithDel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RedPacketActivity extends BaseActivity {
    /**
     * Holds the serial number, whose text is read only when commit is pressed.
     */
    private EditTextWithDel packetNumInput;
    private TextView commitView;

    @Override
    protected void initView() {
        setCenterText("我的红包");
        setRightVisible(true);
        setRightImage(R.mipmap.record, new ActionListener() {
            @Override
            public void onAction() {
               startActivity(new Intent(RedPacketActivity.this,RedPacketRecordActivity.class));
            }
        });
        View v = LayoutInflater.from(this).inflate(R.layout.activity_red_packet, null);
        addViewInNoScroll(v);
        commitView= (TextView) v.findViewById(R.id.commit);
        packetNumInput=(EditTextWithDel)v.findViewById(R.id.red_packet_num);
    }

    @Override
    protected void initListener() {
        commitView.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // commit is the only id handled here, and other clicks do nothing.
        switch (v.getId()) {
            case R.id.commit:
                receiveRedPacket();
                break;
        }
    }

    /**
     * Sends the serial number, trimmed of surrounding spaces, as sn. Only status 1 is acted on: it
     * shows a success dialog whose confirm button opens the record list. Any other status gives no
     * feedback. A reply that is not valid JSON or lacks status throws JSONException, which is only
     * printed.
     */
    private void receiveRedPacket() {
        Map<String, String> params = new HashMap<>();
        params.put("sn", packetNumInput.getText().toString().trim());
        params.put("token","");
        HttpUtils.post(this, "https://appapi.exchange.example/user_exchange/chongzhika/ajax/1", params, new HttpUtils.SimpleCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    int status = object.getInt("status");
                    if (status == 1) {
                        DialogUtil.showImageDialog(RedPacketActivity.this, "领取红包成功！", "知道了", R.mipmap.get_packet_success, new DialogUtil.ButtonCallback() {
                            @Override
                            public void onConfirm() {
                                startActivity(new Intent(RedPacketActivity.this,RedPacketRecordActivity.class));
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
