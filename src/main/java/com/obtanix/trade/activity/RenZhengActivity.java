/*
 * Collects a real name, an ID document type and its number, and submits them for identity
 * verification. Tapping the card type row opens a full-size popup of document options. Each option
 * sets cardType, the code sent to the server, and cardTypeName, the label stored locally; it then
 * relabels the form and dismisses the popup. submitAuth checks the two text fields and posts them.
 * On status 1 it stores the details in UserPrefs before opening RenZhengSuccessActivity, which
 * reads them back.
 */
package com.obtanix.trade.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.utils.CustomDialog;
import com.obtanix.trade.utils.TradeUtils;
import com.obtanix.trade.utils.UserPrefs;
import com.obtanix.trade.utils.http.HttpUtils;
import com.obtanix.trade.wiget.EditTextWithDel.EditTextWithDel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *   实名认证
 */
public class RenZhengActivity extends BaseActivity {
    private LinearLayout cardTypeLayout;
    private TextView cardNameText;
    private EditTextWithDel realNameEdit;
    private TextView cardNumLabel;
    private EditTextWithDel cardNumEdit;
    private TextView commitButton;
    private LinearLayout cardTypeContainer;

    private TextView idCardOption;
    private TextView militaryCardOption;
    private TextView passportOption;
    private TextView taiwanPermitOption;
    private TextView hkMacauPermitOption;
    private TextView otherCardOption;
    private View popupView;
    private PopupWindow cardTypePopup;

    /**
     * cardType is the vtype code sent with the request (1 to 5, or 9 for other), and cardTypeName
     * is the display label saved to UserPrefs. Both default to the ID card, matching the form's
     * initial state.
     */
    String cardType = "1";
    String cardTypeName = "身份证";
    /**
     * Blank area of the popup layout; tapping it dismisses the popup.
     */
    LinearLayout emptyLayout;

    @Override
    protected void initView() {
        setCenterText("实名认证");
        View view = LayoutInflater.from(this).inflate(R.layout.activity_renzheng,null);
        addViewInNoScroll(view);
        cardTypeContainer = (LinearLayout) view.findViewById(R.id.card_type_lin);

        cardTypeLayout = (LinearLayout) view.findViewById(R.id.card_type);
        cardNameText = (TextView) view.findViewById(R.id.card_name);
        realNameEdit = (EditTextWithDel) view.findViewById(R.id.real_name);
        cardNumLabel = (TextView) view.findViewById(R.id.card_num_tv);
        cardNumEdit = (EditTextWithDel) view.findViewById(R.id.card_num);
        commitButton = (TextView) view.findViewById(R.id.commit);


        // The popup content is inflated once here and reused by every popup that showCardTypePopup
        // creates.
        popupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_card_type,null);
        idCardOption = (TextView) popupView.findViewById(R.id.shenfen_card);
        militaryCardOption = (TextView) popupView.findViewById(R.id.junguan_card);
        passportOption = (TextView) popupView.findViewById(R.id.huzhao_card);
        taiwanPermitOption = (TextView) popupView.findViewById(R.id.taiwan_card);
        hkMacauPermitOption = (TextView) popupView.findViewById(R.id.gangao_card);
        otherCardOption = (TextView) popupView.findViewById(R.id.other_card);

        emptyLayout = (LinearLayout) popupView.findViewById(R.id.lin_empty);
    }

    @Override
    protected void initListener() {
        cardTypeLayout.setOnClickListener(this);
        idCardOption.setOnClickListener(this);
        militaryCardOption.setOnClickListener(this);
        passportOption.setOnClickListener(this);
        taiwanPermitOption.setOnClickListener(this);
        hkMacauPermitOption.setOnClickListener(this);
        otherCardOption.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        emptyLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commit:
                submitAuth();
                break;
            case R.id.card_type:
                showCardTypePopup();
                break;
            // Option cases can only be reached while the popup is shown, so showCardTypePopup has
            // already set cardTypePopup before dismiss is called.
            case R.id.shenfen_card:
                cardType = "1";
                cardNameText.setText(idCardOption.getText().toString());
                realNameEdit.setHint("请输入身份证姓名");
                cardNumEdit.setHint("请输入身份证号码");
                cardNumLabel.setText("身份证号");
                cardTypeName = "身份证";
                cardTypePopup.dismiss();
                break;
            case R.id.junguan_card:
                cardType = "2";
                cardNameText.setText(militaryCardOption.getText().toString());
                realNameEdit.setHint("请输入军官证姓名");
                cardNumEdit.setHint("请输入军官证号码");
                cardNumLabel.setText("军官证号");
                cardTypeName = "军官证";
                cardTypePopup.dismiss();
                break;
            case R.id.huzhao_card:
                cardType = "3";
                cardNameText.setText(passportOption.getText().toString());
                realNameEdit.setHint("请输入护照姓名");
                cardNumEdit.setHint("请输入护照证号码");
                cardNumLabel.setText("护照证号");
                cardTypeName = "护照";
                cardTypePopup.dismiss();
                break;
            case R.id.taiwan_card:
                cardType = "4";
                cardNameText.setText(taiwanPermitOption.getText().toString());
                realNameEdit.setHint("请输入台湾居民通行证姓名");
                cardNumEdit.setHint("请输入通行证号码");
                cardNumLabel.setText("通行证号");
                cardTypeName = "台湾居民通行证";
                cardTypePopup.dismiss();
                break;
            case R.id.gangao_card:
                cardType = "5";
                cardNameText.setText(hkMacauPermitOption.getText().toString());
                realNameEdit.setHint("请输入港澳居民通行证姓名");
                cardNumEdit.setHint("请输入通行证号码");
                cardTypeName = "港澳居民通行证";
                cardNumLabel.setText("通行证号");
                cardTypePopup.dismiss();
                break;
            // Other documents use code 9, not 6, with generic hints and labels.
            case R.id.other_card:
                cardType = "9";
                cardNameText.setText(otherCardOption.getText().toString());
                realNameEdit.setHint("请输入证件姓名");
                cardNumEdit.setHint("请输入证件号码");
                cardNumLabel.setText("证件证号");
                cardTypeName = "其他";
                cardTypePopup.dismiss();
                break;
            case R.id.lin_empty:
                cardTypePopup.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Checks the name, then the number, showing a dialog for the first blank one. It then posts
     * vtype, name and idcard, with both text values trimmed.
     */
    private void submitAuth() {
        if (realNameEdit.getText().toString().trim().equals("")) {
            CustomDialog.showSimple("提示", "请输入姓名", "知道了", activity);
            return;
        }
        if (cardNumEdit.getText().toString().trim().equals("")) {
            CustomDialog.showSimple("提示", "请输入证件号码", "知道了", activity);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("vtype", cardType);
        params.put("name", realNameEdit.getText().toString().trim());
        params.put("idcard", cardNumEdit.getText().toString().trim());

        HttpUtils.post(activity, "https://appapi.coinmarket.example/user_safe/nameauth/ajax/1/", params, new HttpUtils.SimpleCallback() {
            @Override
            public void onSuccess(String json) {

                try {
                    JSONObject object = new JSONObject(json);
                    // Only status 1 counts as success; any other status shows the server's msg
                    // text in a dialog.
                    if (object.getInt("status") == 1){

                        // The saved values are what RenZhengSuccessActivity shows: nameauth flag
                        // 1, the name, the document label rather than its code, the number, and
                        // today's date from TradeUtils.currentDate.
                        UserPrefs.getInstance().setNameauth(activity,"1");
                        UserPrefs.getInstance().setName(activity,realNameEdit.getText().toString().trim());
                        UserPrefs.getInstance().setVtype(activity,cardTypeName);
                        UserPrefs.getInstance().setIdcard(activity,cardNumEdit.getText().toString());
                        UserPrefs.getInstance().setVerifytime(activity,TradeUtils.currentDate());

                       CustomDialog.showWithCallback("提示", "认证成功", "知道了", activity, new CustomDialog.ButtonCallback(){

                            @Override
                            public void onButtonClick() {

                                // The success screen opens only once the dialog button is tapped,
                                // and this screen finishes so that back does not return to the
                                // form.
                                startActivity(new Intent(RenZhengActivity.this,RenZhengSuccessActivity.class));
                                finish();
                            }
                        });

                    }else {
                       CustomDialog.showSimple("提示", object.getString("msg"), "知道了", activity);
                    }
                } catch (JSONException e) {
                    // If the response is not the expected JSON, it is only logged, and the user
                    // sees no dialog.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A new PopupWindow is built on each tap around the shared popupView, filling the screen below
     * cardTypeContainer.
     */
    private void showCardTypePopup() {
        cardTypePopup = new PopupWindow();
        cardTypePopup.setFocusable(true);
        cardTypePopup.setContentView(popupView);
        // Setting a background drawable together with outside-touchable lets touches outside the
        // content dismiss the popup.
        cardTypePopup.setBackgroundDrawable(new BitmapDrawable());
        cardTypePopup.setOutsideTouchable(true);
        cardTypePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        cardTypePopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        cardTypePopup.update();

        cardTypePopup.showAsDropDown(cardTypeContainer, 0, 0);
    }
}
