/*
 * Handles one xUtils request: it attaches stored cookies before sending, stores the response
 * cookies afterwards, and turns the outcome into callbacks. Cookies live in one static
 * CookieManager that every handler shares and that PersistentCookieStore backs. A response body is
 * parsed as JSON and routed by its status field to the TwoWayCallback or to the RequestListener.
 * Transport failures go to the RequestListener and then to the PreRequestListener. Both success
 * and error first dismiss the loading dialog, when one was shown and the activity is not
 * finishing.
 */
package com.obtanix.trade.utils.http;

import android.app.Activity;
import android.text.TextUtils;

import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.utils.PersistentCookieStore;
import com.obtanix.trade.utils.LoadingDialog;
import com.obtanix.trade.utils.UserPrefs;
import com.obtanix.trade.utils.http.HttpUtils.RequestListener;
import com.obtanix.trade.utils.http.HttpUtils.TwoWayCallback;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback.Cancelable;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.http.app.RequestInterceptListener;
import org.xutils.http.request.UriRequest;

public class HttpResponseHandler implements Cancelable, CommonCallback<String>, RequestInterceptListener {

    private static final CookieManager cookieManager = new CookieManager(PersistentCookieStore.INSTANCE, CookiePolicy.ACCEPT_ALL);

    private boolean showLoading;
    private BaseActivity activity;
    private LoadingDialog loadingDialog;
    private TwoWayCallback callback;
    private RequestListener requestListener;
    private String url;
    private RequestParams params;
    private final PreRequestListener preRequestListener;

    public interface PreRequestListener {
        void onPreRequest();
    }

    public HttpResponseHandler(boolean showLoading, Activity at, LoadingDialog ld, TwoWayCallback cb, RequestListener l,
                               String url, RequestParams params, PreRequestListener preRequestListener) {
        this.showLoading = showLoading;
        // The activity must be a BaseActivity; otherwise the cast throws ClassCastException.
        this.activity = (BaseActivity) at;
        this.loadingDialog = ld;
        this.callback = cb;
        this.requestListener = l;
        this.url = url;
        this.params = params;
        this.preRequestListener = preRequestListener;
    }

    @Override
    public void onSuccess(String result) {
        LogUtil.e(url + "==" + result);
        //判断加载动画是否加载
        if (showLoading && !activity.isFinishing()) {
            loadingDialog.dismiss();
        }
        // Hides the no-network view that an earlier failure's PreRequestListener may have shown.
        activity.setNetWithoutVisible(false);
        try {
            // Status defaults to 0: if the field is present but can't be read as an int, the
            // exception is only printed, and the body falls through to the error branch.
            int status = 0;
            JSONObject jobj = new org.json.JSONObject(result);

            try {
                status = jobj.getInt("status");
            } catch (org.json.JSONException e) {
                // The check matches the JSON library's exact message, so a body such as {"data":1}
                // with no status goes to onFailure unchanged.
                if ("No value for status".equals(e.getMessage())) {
                    callback.onFailure(result);
                    return;
                }

                e.printStackTrace();
            }

            // Status 1 or higher counts as success. Status 0 or below reads "msg", and a missing
            // "msg" is reported as an empty one.
            if (1 <= status) {
                // For example, {"status":2} arrives here, while {"status":0,"msg":"bad"} goes to
                // onBusinessError with "bad".
                callback.onSuccess(result);
            } else {
                String msg = jobj.optString("msg");
                // "LOUT" marks the user logged out before the business error is reported.
                if("LOUT".equals(msg)){//登陆失效，清除退出
                    UserPrefs.getInstance().setLoggedOut(activity);
                }
                requestListener.onBusinessError(msg);
            }
        } catch (org.json.JSONException e) {
            // A body that is not JSON, such as an HTML error page, is reported as a failed
            // request is in onError.
            requestListener.onNetworkError(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Throwable throwable, boolean b) {
        if (showLoading && !activity.isFinishing()) {
            loadingDialog.dismiss();
        }
        if (throwable instanceof HttpException) {
            String status = ((HttpException) throwable).getMessage();
            if (requestListener != null) {
                // The exception's message, not a parsed code, is passed on as the status.
                requestListener.onHttpError(status);
            }

        } else {
            if (requestListener != null) {
                requestListener.onNetworkError(throwable.getMessage());
            }
        }

        if (preRequestListener != null) {
            // Called after every error, once the RequestListener has been told; HttpUtils uses it
            // to show the no-network view and to register a reload.
            preRequestListener.onPreRequest();
        }
    }

    @Override
    public void onCancelled(CancelledException e) {

    }

    @Override
    public void onFinished() {

    }

    @Override
    public void cancel() {

    }


    @Override
    public boolean isCancelled() {
        return false;
    }


    @Override
    public void beforeRequest(UriRequest request) throws Throwable {
        // 关闭自带的CookieManager
        params.setUseCookie(false);
        // With xUtils' own cookie handling turned off, this handler's CookieManager is the only
        // source of the Cookie header.
        Map<String, List<String>> map = cookieManager.get(new URL(url).toURI(), new HashMap<String, List<String>>(0));

        List<String> lst = map.get("Cookie");
        if (lst != null) {
            // The stored cookies for this URL are sent as one header joined with semicolons, so
            // a=1 and b=2 become "a=1;b=2".
            params.addHeader("Cookie", TextUtils.join(";", lst));
        }

        // Asks the server to close the connection after this response instead of keeping it alive.
        params.addHeader("connection", "close");
    }

    @Override
    public void afterRequest(UriRequest request) throws Throwable {
        final Map<String, List<String>> headers = request.getResponseHeaders();
        if (headers != null) {
            // CookieManager reads the Set-Cookie headers and stores those cookies for later
            // requests to matching URLs.
            cookieManager.put(new URL(url).toURI(), headers);
        }
    }
}
