/*
 * Shows a web page in a WebView under the BaseActivity title bar, driven by the url, title and
 * cutTitle extras of the starting intent. initView inflates the layout, reads the extras and
 * shifts the WebView up when asked. It then calls initWebView to apply settings, clients, the
 * JavaScript bridge and cookies before the url loads. Cookies held in PersistentCookieStore are
 * copied into the WebView's CookieManager, so the page sees the same session as the app. Both back
 * paths, the title bar's left button and the hardware key, walk the WebView history first and
 * close the activity only when there is none.
 */
package com.obtanix.trade.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.utils.AllCoinConfig;
import com.obtanix.trade.utils.DensityUtils;
import com.obtanix.trade.utils.PersistentCookieStore;
import com.obtanix.trade.utils.ToastUtils;

import java.net.HttpCookie;
import java.util.List;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends com.obtanix.trade.base.BaseActivity {
    private boolean cutTitle;
    private boolean showHeaderMenu;
    private ProgressBar progressBar;
    /**
     * This page is the fallback used when the intent has no url extra.
     */
    private String url = "http://www.baidu.com/";
    protected WebView webView;
    /**
     * No code here ever changes this flag, so initWebView always installs the client that keeps
     * link navigation inside this WebView.
     */
    private boolean overrideUrlLoading = true;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    @Override
    public void onPause() {

        // The WebView is paused before super and resumed after super in onResume, so its work
        // stops and starts together with the activity.
        webView.onPause();
        super.onPause();
    }

    class ToastHelper{
        Context context = null;
        public ToastHelper(Context context){
            this.context = context;
        }
        public void showToast(String arg){
            Toast.makeText(context, arg, Toast.LENGTH_SHORT).show();
        }
    }

    public class JsBridge {
        private Context context;

        public JsBridge(Context context) {
            this.context = context;
        }

        /**
         * android接收到js的调用
         * @param userId
         */
        @JavascriptInterface
        public void buy(String userId) {
            // The string the page passes in is shown as a toast through the inherited activity
            // reference, not the context stored in this object.
            ToastUtils.show(activity, userId);
        }

        @JavascriptInterface
        public void login(){
            // This lets a page send the user to the native LoginActivity.
            startActivity(new Intent(activity, LoginActivity.class));
        }
    }




    @SuppressWarnings("deprecation")
    @Override
    protected void initView() {
        // The layout is placed in BaseActivity's non-scrolling container, and webView is looked up
        // from this root before anything else touches it.
        View root = View.inflate(activity, R.layout.activity_webview, null);
        addViewInNoScroll(root);
        webView=(WebView) root.findViewById(R.id.webview);
        Intent intent = getIntent();
        // A missing or empty url extra keeps the default page.
        if (!TextUtils.isEmpty(intent.getStringExtra("url"))) {
            url = intent.getStringExtra("url");
        }

        setCenterText(intent.getStringExtra("title"));
        // page display options
        cutTitle = intent.getBooleanExtra("cutTitle", false);
        showHeaderMenu = intent.getBooleanExtra("showheadermenu", false);
        setBottomLineVisible(true);
        RelativeLayout.LayoutParams webViewParams =
                (RelativeLayout.LayoutParams) webView.getLayoutParams();
        if(cutTitle){
            // A negative top margin of 45dp, converted by DensityUtils.dp2px, pulls the WebView
            // upward by that height.
            webViewParams.setMargins(0, -DensityUtils.dp2px(activity, 45.0F), 0, 0);
            webView.setLayoutParams(webViewParams);
        }

        // Settings, clients, the bridge and cookies are all installed before loadUrl, so the very
        // first page already gets them.
        initWebView();
        loadUrl();
    }
    private void loadUrl() {
        webView.loadUrl(url);
    }
    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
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

    @SuppressWarnings("deprecation")
    @SuppressLint({ "NewApi", "JavascriptInterface" })
    protected void initWebView() {
        // The title bar's left button steps back in WebView history while there is any, and
        // otherwise closes the activity.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    goBack();
                }
                else {
                    finish();
                }
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.webview_progress);
        // Cookies are copied here and copied again at the end of this method; both copies happen
        // before loadUrl.
        syncCookies(activity, url);
        WebSettings webSettings = webView.getSettings();
        // LOAD_NO_CACHE sends every load to the network even though the app cache is enabled a few
        // lines below.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDatabaseEnabled(true);// 开启数据库存储功能
        webView.getSettings().setJavaScriptEnabled(true);// 支持页面的脚本语言
        webSettings.setBuiltInZoomControls(false);// 禁用内置缩放装置
        webView.getSettings().setUseWideViewPort(true); // 启用自适应布局
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setDomStorageEnabled(true);// 开启DOM storage功能
        // The app cache limit is 50 * 1024 * 1024 = 52,428,800 bytes.
        webSettings.setAppCacheMaxSize(50 * 1024 * 1024);
        String appCacheDir = getApplicationContext().getDir("cache",
                Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(appCacheDir);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);

        webSettings.setUserAgentString(AllCoinConfig.userAgent);
        webView.addJavascriptInterface(new JsBridge(this),"android");
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Mixed content mode exists from API 21. On those versions, http resources inside https
        // pages are blocked.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }
        });

        if(!overrideUrlLoading) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else {

            // Loading the url in the same view and returning true keeps every link navigation
            // inside this WebView instead of passing it to another app.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
        webView.setOnKeyListener(new View.OnKeyListener() {// 返回键：有历史时同左上角返回，否则关闭页面
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one press acts once. When back closes the
                // activity, the method still returns false and the key continues to default
                // handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && webView.canGoBack()) {
                        goBack();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                        finish();
                    }
                }
                return false;
            }
        });

        syncCookies(activity, url);
    }

    protected void goBack() {
        webView.goBack();
    }
    /**
     * This rebuilds the WebView cookie jar from PersistentCookieStore: it removes the session
     * cookies and all other cookies, then sets each stored cookie for the page url and syncs. Any
     * exception ends the copy silently, leaving whatever cookies were set before it.
     */
    private void syncCookies(Context context, String url) {
        try {
            // createInstance must run before CookieSyncManager.getInstance() is used inside the
            // loop.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            //遍历所有Cookies
            List<HttpCookie> list = PersistentCookieStore.INSTANCE.getCookies();
            for(int i=0;i<list.size();i++){
                // For example, a cookie named sid with value abc and domain .example.com becomes
                // "sid=abc; domain=.example.com".
                String cookieValue=list.get(i).getName()+"="+list.get(i).getValue()+"; domain="+ list.get(i).getDomain();
                cookieManager.setCookie(url, cookieValue);
                CookieSyncManager.getInstance().sync();
            }
            String tt=cookieManager.getCookie(url);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an activity whose webView was never assigned. Exceptions from
        // destroy are printed and ignored.
        if (webView != null) {
            try{
                webView.destroy();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
