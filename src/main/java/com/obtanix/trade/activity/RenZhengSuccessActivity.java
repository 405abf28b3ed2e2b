/*
 * Shows the stored verification result: the time, the document label, the name and a masked
 * document number, all read from UserPrefs in initView. There are no click actions.
 */
package com.obtanix.trade.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.utils.UserPrefs;

/**
 * 认证成功
 */
public class RenZhengSuccessActivity extends BaseActivity {

    private TextView timeText;
    private TextView cardTypeText;
    private TextView cardNameText;
    private TextView cardNumText;
    private TextView cardNameLabel;

    @Override
    protected void initView() {
        setCenterText("实名认证");
        View view = LayoutInflater.from(this).inflate(R.layout.activity_renzheng_success,null);
        addViewInNoScroll(view);
        timeText = (TextView) view.findViewById(R.id.time);
        cardTypeText = (TextView) view.findViewById(R.id.card_type);
        cardNameText = (TextView) view.findViewById(R.id.card_name);
        cardNumText = (TextView) view.findViewById(R.id.card_num);
        cardNameLabel = (TextView) view.findViewById(R.id.card_name_tv);

        // Every value comes from UserPrefs as RenZhengActivity stored it; nothing is fetched here.
        String time = UserPrefs.getInstance().getVerifytime(RenZhengSuccessActivity.this);
        timeText.setText(time);

        String cardType = UserPrefs.getInstance().getVtype(RenZhengSuccessActivity.this);
        cardTypeText.setText(cardType);
        cardNameText.setText(UserPrefs.getInstance().getName(RenZhengSuccessActivity.this));

        String cardNum =   UserPrefs.getInstance().getIdcard(RenZhengSuccessActivity.this);

        // mask the middle of the card number
        String desc = "";
        // Numbers of 1 to 4 characters keep the first and last character, so 1234 gives 1****4.
        // Longer ones keep the first 3 and last 4, so 110101199001011234 gives 110****1234. An
        // empty number throws in the else branch and a null one throws on length; either way desc
        // stays empty.
        try {
            if (cardNum.length() < 5 && cardNum.length() > 0) {
                desc = cardNum.substring(0, 1) + "****" + cardNum.substring(cardNum.length() - 1);
            } else {
                desc = cardNum.substring(0, 3) + "****" + cardNum.substring(cardNum.length() - 4);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cardNumText.setText(desc);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
    }
}
