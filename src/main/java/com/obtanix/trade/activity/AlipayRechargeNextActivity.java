/*
 * Shows the details for an Alipay transfer top-up: the amount and remark code arrive as intent
 * extras "money" and "msg", while the receiving account, name, time and QR code come from a
 * network request. initView finds the views, initListener makes the amount, account, remark and
 * name copyable on long press, and initData fills them in. The QR code URL is kept in CacheUtil
 * under QRCODE_KEY. It is bound from the cache in initData and bound again, and re-cached, when
 * the request succeeds.
 */
package com.obtanix.trade.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.bean.AlipayInfoBean;
import com.obtanix.trade.utils.AppUiUtils;
import com.obtanix.trade.utils.CacheUtil;
import com.obtanix.trade.utils.TradeUtils;
import com.obtanix.trade.utils.http.HttpUtils;
import com.google.gson.Gson;

import org.xutils.common.util.LogUtil;

public class AlipayRechargeNextActivity extends BaseActivity {

	private TextView companyText;
	private TextView accountText;
	private TextView amountText;
	private TextView messageText;
	private TextView timeText;
	private TextView tipText;
	private TextView infoText;
	private ImageView qrcodeImage;

	/**
	 * Cache key shared by the read in initData and the write in loadAlipayInfo's success callback.
	 */
	private static final String QRCODE_KEY = "alipay_qrcode";

	@Override
	public void onClick(View arg0) {
		// 点击回调

	}

	@Override
	protected void initView() {
		setCenterText("支付宝充值");
		
		View view = inflateView(R.layout.activity_alipay_recharge_next);
		addViewInScroll(view);

		infoText = (TextView) view.findViewById(R.id.alipay_recharge_next_info);
		amountText = (TextView) view.findViewById(R.id.alipay_recharge_next_amount);
		accountText = (TextView) view.findViewById(R.id.alipay_recharge_next_account);
		messageText = (TextView) view.findViewById(R.id.alipay_recharge_next_message);
		companyText = (TextView) view.findViewById(R.id.alipay_recharge_next_company);
		timeText = (TextView) view.findViewById(R.id.alipay_recharge_next_time);
		tipText = (TextView) view.findViewById(R.id.alipay_recharge_next_text);
		qrcodeImage = (ImageView) view.findViewById(R.id.alipay_recharge_next_iv);
	}

	@Override
	protected void initListener() {
		AppUiUtils.setCopyOnLongClick(activity, amountText);
		AppUiUtils.setCopyOnLongClick(activity, accountText);
		AppUiUtils.setCopyOnLongClick(activity, messageText);
		AppUiUtils.setCopyOnLongClick(activity, companyText);
	}

	@Override
	protected void initData() {
		// 获取传过来的参数
		Intent intent = getIntent();
		if (intent != null) {
			String money = intent.getStringExtra("money");
			String msg = intent.getStringExtra("msg");
			// The status shown in the brackets is fixed text here, not a value from the intent.
			infoText.setText(String.format("请使用支付宝转账至以下账号进行转账（%s）", "待支付"));
			amountText.setText(money);
			messageText.setText(msg);

			// 提示信息文本
			String text = String.format("请在汇款备注/附言/摘要中严格要求填写附言码：%s不要填写除了数字以外的其他字符（比特币，莱特币等），否则不能正确入账!", msg);
			// The end offset grows with the remark code inserted at %s, so the highlight moves
			// with its length; for a 6-character code the offsets passed are 19 and 29.
			TradeUtils.setColoredText(activity, text, R.color.red, 19, 23 + msg.length(), tipText);
		}
		// The cache is read after the request starts, so the image from an earlier successful load
		// is bound here and later replaced by the response's URL.
		loadAlipayInfo();
		// 绑定二维码图片
		String url = CacheUtil.getString(QRCODE_KEY, activity);
		applicationLike.bindImageUrl(qrcodeImage, url);
	}

	private void loadAlipayInfo() {
		HttpUtils.get(activity, "https://appapi.exchange.example/app_v2/alipayinfo", new HttpUtils.SimpleCallback() {
			@Override
			public void onSuccess(String result) {
				LogUtil.e("alipayinfo=" + result);
				Gson gson = new Gson();
				AlipayInfoBean bean = gson.fromJson(result, AlipayInfoBean.class);
				// All four fields come from the data object of the parsed response, so the
				// account, name, time and QR code are updated together.
				accountText.setText(bean.getData().getAccount());
				companyText.setText(bean.getData().getName());
				timeText.setText(bean.getData().getTime());
				applicationLike.bindImageUrl(qrcodeImage, bean.getData().getQrcode());
				// Stored so that the next initData can bind this QR code from the cache.
				CacheUtil.putString(QRCODE_KEY, bean.getData().getQrcode(), activity);
			}
		});
	}

}
