/*
 * Contact page that copies social-media and support account texts to the clipboard and can dial a
 * support number. initView inflates the layout into the base screen and finds the clickable rows
 * and their text views. initListener routes all four rows to onClick. Copy rows pass their text
 * view's content and a source tag to copyAndNotify, which picks the confirmation message from the
 * tag, copies the trimmed text and shows a dialog.
 */
package com.obtanix.trade.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.utils.CustomDialog;

public class LinkWeActivity extends BaseActivity {
	private View weixinButton, xinlangButton,kefuQqButton,kefuPhoneButton;
    private TextView weixinText,xinlangText,kefuText;
    /**
     * The dialog message is kept in a field, so a tag that matches none of the three keeps the
     * previous value.
     */
    String copiedMessage;

	@Override
	protected void initView() {
		setCenterText("联系我们");
		View view = LayoutInflater.from(this).inflate(R.layout.activity_link_we, null);
		addViewInNoScroll(view);
		weixinButton = view.findViewById(R.id.weixin);
		xinlangButton = view.findViewById(R.id.xinlang);
		kefuQqButton =view.findViewById(R.id.kefu_qq);
        kefuPhoneButton =view.findViewById(R.id.kefu_phone);
        weixinText = (TextView) view.findViewById(R.id.weixin_tv);
        xinlangText = (TextView) view.findViewById(R.id.xinlang_tv);
        kefuText =(TextView) view.findViewById(R.id.kefu_tv);
    }

	@Override
	protected void initListener() {
		weixinButton.setOnClickListener(this);
		xinlangButton.setOnClickListener(this);
		kefuQqButton.setOnClickListener(this);
        kefuPhoneButton.setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weixin:
            // Copies whatever the layout's text view shows, so changing an account only means
            // changing the layout.
            String weixinContent = weixinText.getText().toString();
            copyAndNotify(weixinContent,"weixin");
			break;
		case R.id.xinlang:
            String xinlangContent = xinlangText.getText().toString();
            copyAndNotify(xinlangContent,"xinlang");
			break;
		case R.id.kefu_qq:
            String kefuContent = kefuText.getText().toString();
            copyAndNotify(kefuContent,"kefu_qq");
            break;
            case R.id.kefu_phone:
                String phonenumber ="400-555-0199";
                // ACTION_CALL starts the call without a dialer step; with no break, this case
                // falls into default, which only breaks.
                Uri uri = Uri.parse("tel:" + phonenumber);
                Intent intent = new Intent(Intent.ACTION_CALL, uri);
                startActivity(intent);
		default:
			break;
		}
	}
    private  void copyAndNotify(String clipText,String from){
        if(from.equals("weixin")){
            copiedMessage = "复制成功，请前去微信关注";
        }
        if(from.equals("xinlang")){
            copiedMessage = "复制成功，请前去微博关注";
        }
        if(from.equals("kefu_qq")){
            copiedMessage= "复制成功";
        }

        ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        // Trims the text so stray spaces or line breaks from the layout are not copied.
        clipboard.setText(clipText.trim());
        CustomDialog.showSimple("提示",copiedMessage,"确认",this);

    }
}
