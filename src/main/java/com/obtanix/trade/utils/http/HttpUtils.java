/*
 * Static helpers that send GET, POST and download requests through xUtils and tie them to a
 * loading dialog, to error dialogs and to a reload hook on the screen. The convenience overloads
 * fill in defaults and wrap a SimpleCallback and an optional StringCallback into a TwoWayCallback
 * and a RequestListener. Every GET path ends in the core get, which builds an HttpResponseHandler,
 * and every POST path ends in the RequestParams post. On failure, the handler's PreRequestListener
 * marks the BaseActivity as offline and remembers how to re-send the request.
 * createSslSocketFactory builds a TLS socket factory that trusts only the supplied certificates.
 */
package com.obtanix.trade.utils.http;

import android.app.Activity;
import android.text.TextUtils;

import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.base.BaseActivity.ReloadListener;
import com.obtanix.trade.utils.CustomDialog;
import com.obtanix.trade.utils.AppUiUtils;
import com.obtanix.trade.utils.LoadingDialog;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.xutils.common.Callback;
import org.xutils.common.Callback.Cancelable;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpUtils {

    /**
     * These flags are read at each call, so changing them affects every later request that goes
     * through the short overloads.
     */
    public static boolean defaultShowLoading = true;
    public static boolean defaultShowError = true;

    /**
     * Receives the raw response body.
     */
    public interface SimpleCallback {
        void onSuccess(String result);
    }

    /**
     * Receives the message or status text of a failed request, which may be null or empty.
     */
    public interface StringCallback {
        void onResult(String status);
    }

    /**
     * onSuccess gets bodies whose status is 1 or higher; onFailure gets bodies that have no status
     * field.
     */
    public interface TwoWayCallback {
        void onSuccess(String result);

        void onFailure(String result);
    }

    /**
     * onBusinessError carries the server's msg for a status of 0 or below. onNetworkError covers
     * transport failures and bodies that aren't JSON. onHttpError covers HTTP error responses.
     */
    public interface RequestListener {
        void onBusinessError(String msg);

        void onNetworkError(String msg);

        void onHttpError(String status);
    }

    /**
     * The activity must be a BaseActivity, since both the handler and the failure hook cast it.
     * The returned Cancelable comes from xUtils.
     */
    public static Cancelable get(final Activity activity, final String url, final boolean showLoading, final TwoWayCallback callback, final RequestListener requestListener) {
        final LoadingDialog loadingDialog = new LoadingDialog();
        // No dialog is shown for a finishing activity, and the handler applies the same test
        // before it dismisses the dialog.
        if (showLoading && !activity.isFinishing()) {
            loadingDialog.show(activity);
        }
        final RequestParams params = new RequestParams(url);

        HttpResponseHandler handler = new HttpResponseHandler(showLoading, activity, loadingDialog, callback,
                requestListener, url, params, new HttpResponseHandler.PreRequestListener() {
            @Override
            public void onPreRequest() {
                final BaseActivity baseActivity = (BaseActivity) activity;
                // Only screens with this flag enabled switch to the no-network view.
                if (baseActivity.isEnabledFlag()) {
                    //当超时显示当前界面无网络
                    baseActivity.setNetWithoutVisible(true);
                    //记录重新加载时要发起的请求
                    if (baseActivity.getReloadListener() == null) {
                        // Only the first failure is remembered: while a reload listener is set,
                        // later failures leave it in place, so a reload re-sends the first failed
                        // request with its original arguments and callbacks.
                        baseActivity.setReloadListener(new ReloadListener() {
                            @Override
                            public void onReload() {
                                get(activity, url, showLoading, callback, requestListener);
                            }
                        });
                    }
                }
            }
        });
        // The handler also implements RequestInterceptListener, so it supplies the cookie hooks
        // for this request.
        return x.http().get(params, handler);
    }

    public static Cancelable get(Activity activity, String url, boolean showLoading, final boolean showError,
                                  final SimpleCallback callback, final StringCallback statusCallback) {
        return get(activity, url, showLoading, new TwoWayCallback() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }


            @Override
            public void onFailure(String result) {
                // Bodies without a status field also reach SimpleCallback.onSuccess, so a
                // SimpleCallback can't tell them apart from successful ones.
                callback.onSuccess(result);
            }
        }, new RequestListener() {
            @Override
            public void onBusinessError(String msg) {
                // The dialog needs both a non-empty message and showError, but statusCallback is
                // told either way.
                if (!TextUtils.isEmpty(msg) && showError) {
                    AppUiUtils.handleServerError(activity, msg);
                }
                if (statusCallback != null) {
                    statusCallback.onResult(msg);
                }
            }

            @Override
            public void onNetworkError(String msg) {
                if (!TextUtils.isEmpty(msg) && showError) {
                    // Every non-empty network failure shows the same generic alert; the actual
                    // message reaches only statusCallback.
                    CustomDialog.showSimple("提示", "网络错误", "知道了", activity);
                }
                if (statusCallback != null) {
                    statusCallback.onResult(msg);
                }
            }

            @Override
            public void onHttpError(String status) {
                LogUtil.e("XhttpUtils----status=" + status);
                if (!TextUtils.isEmpty(status) && showError) {
                    // HTTP errors get the same generic alert as network failures.
                    CustomDialog.showSimple("提示", "网络错误", "知道了", activity);
                }
                if (statusCallback != null) {
                    statusCallback.onResult(status);
                }
            }
        });
    }

    public static Cancelable get(Activity activity, String url, boolean showLoading, boolean showError,
                                  SimpleCallback callback) {
        // With statusCallback null, failures are reported only through dialogs, and only when
        // showError is set.
        return get(activity, url, showLoading, showError, callback, null);
    }

    public static Cancelable get(Activity activity, String url, boolean showLoading,
                                  SimpleCallback callback, StringCallback statusCallback) {
        // Only the error-dialog flag comes from defaultShowError; showLoading is passed
        // explicitly.
        return get(activity, url, showLoading, defaultShowError, callback, statusCallback);
    }

    public static Cancelable get(Activity activity, String url, SimpleCallback callback) {
        return get(activity, url, defaultShowLoading, defaultShowError, callback, null);
    }

    public static Cancelable get(Activity activity, String url, SimpleCallback callback, StringCallback statusCallback) {
        return get(activity, url, defaultShowLoading, defaultShowError, callback, statusCallback);
    }

    public static Cancelable post(final Activity activity, final RequestParams params,
                                   final boolean showLoading, final TwoWayCallback callback,
                                   final RequestListener requestListener) {
        // One dialog per request, dismissed by the handler on success or error.
        final LoadingDialog loadingDialog = new LoadingDialog();
        if (showLoading && !activity.isFinishing()) {
            loadingDialog.show(activity);
        }

        HttpResponseHandler handler = new HttpResponseHandler(showLoading, activity, loadingDialog, callback,
                requestListener, params.getUri(), params, new HttpResponseHandler.PreRequestListener() {
            @Override
            public void onPreRequest() {
                // This sets a process-wide system property, so its effect reaches beyond this
                // request; only the failure path of post sets it.
                System.setProperty("http.keepAlive", "false");
                final BaseActivity baseActivity = (BaseActivity) activity;
                if (baseActivity.isEnabledFlag()) {
                    //当超时显示当前界面无网络
                    baseActivity.setNetWithoutVisible(true);
                    //记录重新加载时要发起的请求
                    if (baseActivity.getReloadListener() == null) {
                        baseActivity.setReloadListener(new ReloadListener() {
                            @Override
                            public void onReload() {
                                // Re-sends the same RequestParams object with the same callbacks.
                                post(activity, params, showLoading, callback, requestListener);
                            }
                        });
                    }
                }
            }
        });

        return x.http().post(params, handler);
    }

    public static Cancelable post(final Activity activity, final String url, final Map<String, String> params,
                                   final boolean showLoading, final boolean showError, final SimpleCallback callback,
                                   final StringCallback statusCallback) {
        return post(activity, url, params, showLoading, showError, new TwoWayCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e("XhttpUtils----status=" + null);
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(String result) {
                // As in get, a body without status is delivered through onSuccess.
                callback.onSuccess(result);
            }
        }, new RequestListener() {
            @Override
            public void onBusinessError(String msg) {

                LogUtil.e("XhttpUtils----status=" + msg);
                if (!TextUtils.isEmpty(msg) && showError) {
                    AppUiUtils.handleServerError(activity, msg);
                }
                if (statusCallback != null) {
                    statusCallback.onResult(msg);
                }
            }

            @Override
            public void onNetworkError(String msg) {
                LogUtil.e("XhttpUtils----server=" + msg);
                if (!TextUtils.isEmpty(msg) && showError) {
                    CustomDialog.showSimple("提示", "网络错误", "知道了", activity);
                }
                if (statusCallback != null) {
                    statusCallback.onResult(msg);
                }
            }

            @Override
            public void onHttpError(String status) {
                if (!TextUtils.isEmpty(status) && showError) {
                    CustomDialog.showSimple("提示", "网络错误", "知道了", activity);
                }
                if (statusCallback != null) {
                    statusCallback.onResult(status);
                }
            }
        });
    }

    public static Cancelable post(Activity activity, String url, Map<String, String> params,
                                   boolean showLoading, boolean showError, SimpleCallback callback) {
        return post(activity, url, params, showLoading, showError, callback, null);
    }

    public static Cancelable post(Activity activity, String url, Map<String, String> params,
                                   SimpleCallback callback, StringCallback statusCallback) {
        return post(activity, url, params, defaultShowLoading, defaultShowError, callback, statusCallback);
    }

    public static Cancelable post(Activity activity, String url, Map<String, String> params,
                                   SimpleCallback callback) {
        return post(activity, url, params, defaultShowLoading, defaultShowError, callback, null);
    }

    public static Cancelable post(Activity activity, String url, Map<String, String> params,
                                   boolean showLoading, boolean showError, TwoWayCallback callback,
                                   RequestListener requestListener) {
        final RequestParams rp = new RequestParams(url);

        // A null map sends the request with no body parameters.
        if (params == null) {
            params = new HashMap<>();
        }
        // 添加post的请求参数
        for (String key : params.keySet()) {
            // Each entry becomes a form body parameter, added in the map's iteration order.
            rp.addBodyParameter(key, params.get(key));
        }

        // Hands off to the RequestParams post, which shows the dialog and sends the request.
        return post(activity, rp, showLoading, callback, requestListener);
    }



    public static <T> Cancelable download(String url, String path, Callback.CommonCallback<T> callback) {
        final RequestParams params = new RequestParams(url); //对文件地址进行初始化
        params.setAutoResume(true); //设置断点续传
        params.setSaveFilePath(path); //设置文件本地存储路径
        // No dialog, cookie handling or error dialogs apply here: the given callback receives the
        // xUtils results directly.
        return x.http().get(params,callback);
    }

    /**
     * https证书初始化
     */
    public static SSLSocketFactory createSslSocketFactory(InputStream... certificates) {
        // Stays null if any step throws, so the caller gets null rather than an exception.
        SSLSocketFactory sSLSocketFactory = null;
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty in-memory keystore.
            keyStore.load(null);
            int index = 0;
            for (InputStream certificate : certificates) {
                // Each certificate gets its index as its alias, so two streams are stored as "0"
                // and "1".
                keyStore.setCertificateEntry(Integer.toString(index++), certificateFactory.generateCertificate(certificate));
                try {
                    if (certificate != null) {
                        // Each stream is closed after it is read, and a failure to close is
                        // ignored.
                        certificate.close();
                    }
                } catch (IOException e) {
                }
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            // No key managers are passed, so no client certificate is offered; only certificates
            // that chain to the loaded ones are trusted.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            sSLSocketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sSLSocketFactory;
    }
}
