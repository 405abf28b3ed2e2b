/*
 * Shows one announcement page in a WebView and lets the user share it. The url and title come from
 * the launching intent; the right title-bar icon is routed through onClick to share, which fills
 * ShareSDK's one-key share dialog with the title, url and an image file written to a fixed path
 * when the screen opens.
 */
package com.obtanix.trade.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.utils.BackgroundUtils;

import java.io.File;

public class NetNoticeDetailActivity extends BaseActivity {
	private WebView webView;
	private Intent intent;
	String url;
	String title;
	/**
	 * Local image passed to the share dialog; showNotice writes the bitmap to this file each time
	 * the screen opens.
	 */
	String imagePath = "/sdcard/trade/ic_lancher.png";
	@Override
	protected void initView() {
		setCenterText("详情");
		intent = getIntent();
		url = intent.getStringExtra("url");
		title = intent.getStringExtra("title");
		setRightVisible(true);
		rightIv.setImageResource(R.mipmap.me_share);
		View  netnotice = LayoutInflater.from(this).inflate(R.layout.activity_net_not_detail, null);
		addViewInNoScroll(netnotice);
		webView = (WebView) netnotice.findViewById(R.id.net_notice_web);

		showNotice();

	}

	private void showNotice() {
		File f = new File(imagePath);
		BackgroundUtils.saveBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_fenxiang), f);

		webView.loadUrl(url);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		// Returning true after loading the link in the same view keeps every followed link inside
		// this WebView.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

	@Override
	protected void initListener() {
		rightIv.setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.baseactivity_right_iv:
				share();
				break;
		}
	}

	/**
	 * 简要：分享<br/>
	 */
	private void share() {

		// 初始化ShareSDK
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		oks.setTitle(title);

		oks.setTitleUrl(url);// title标题的超链接

		oks.setText(title);

		oks.setImagePath(imagePath); 		//分享图片的本地地址

		oks.setUrl(url);

		oks.setSite(getString(R.string.app_name));

		oks.setSiteUrl(url);
		oks.setShareContentCustomizeCallback(new ShareCallback());
		// 启动分享GUI
		if(!NetNoticeDetailActivity.this.isFinishing()) {
			// The dialog is shown only while the activity is not finishing.
			oks.show(NetNoticeDetailActivity.this);
		}
	}
	class ShareCallback implements ShareContentCustomizeCallback
	{

		@Override
		public void onShare(Platform platform, Platform.ShareParams paramsToShare)
		{
			// For Sina Weibo only, the text becomes the title followed directly by the url, with
			// no separator; other platforms keep the text set in share().
			if(platform.getName().equals(SinaWeibo.NAME))
			{
				paramsToShare.setText(NetNoticeDetailActivity.this.title + url);
			}
		}
	}
}
