/*
 * Static Android helpers shared by the app's activities: rendering a view to a bitmap, closing
 * activities tracked by the application object, keyboard, clipboard, popup and tab-strip
 * adjustments, and several dialogs. The largest flow is phone verification. showSmsCodeDialog
 * shows an image captcha fetched by loadCaptchaImage, and on submit passes it to requestSmsCode,
 * checkMobileForSms or sendCancelSmsCode. Each of those POSTs the phone number and captcha and, on
 * success, runs two countdown views for 60 and restores them afterwards. Network helpers sort the
 * connection into none, Wi-Fi or mobile, and updateNetworkState turns that into the shared
 * AllCoinConfig.refreshInterval through getRefreshInterval.
 */
package com.obtanix.trade.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obtanix.trade.R;
import com.obtanix.trade.activity.LoginActivity;
import com.obtanix.trade.activity.MainActivity;
import com.obtanix.trade.activity.UpdateService;
import com.obtanix.trade.activity.WebViewActivity;
import com.obtanix.trade.application.SampleApplicationLike;
import com.obtanix.trade.utils.http.HttpUtils;
import com.obtanix.trade.wiget.MyCountdownTextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

/**
 * Holds no state of its own; every method is static and works only on the views, activities and
 * contexts passed in, plus the application's activity list and AllCoinConfig.
 */
public class AppUiUtils {
    /**
     * Connection codes returned by getNetworkType and chosen in updateNetworkState; of the three,
     * only NET_WIFI changes what getRefreshInterval returns.
     */
    public static final int NET_NONE = 0;
    public static final int NET_WIFI = 1;
    public static final int NET_MOBILE = 2;

    /**
     * Renders a view that need not be laid out yet. Measuring with UNSPECIFIED in both directions
     * lets the view take its natural size, and the layout call places it at the origin with that
     * size, so the drawing cache gets real dimensions. Without those two steps a detached view
     * would measure 0 by 0 and there would be nothing to draw. The drawing cache stays enabled on
     * the view afterwards.
     */
    public static Bitmap createViewBitmap(View view){
        view.setDrawingCacheEnabled(true);
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return Bitmap.createBitmap(view.getDrawingCache());
    }

    /**
     *   加载验证码图片
     */
    public static void loadCaptchaImage(final ImageView captchaView) {
        // The current time in milliseconds is appended as a query value so each request has a
        // distinct URL and a fresh image. The download and the decode below use the same fixed
        // file path, so a newer download replaces the previous image file.
        HttpUtils.download("https://appapi.exchange.example/index/captcha?t="+new Date().getTime(), "/sdcard/trade/imagcode.tem", new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File result) {
                // The bitmap is decoded from the file path, not from the File passed in, so the
                // two paths must stay identical. If decoding fails, the null result clears the
                // image view.
                Bitmap bitmap = BitmapFactory.decodeFile("/sdcard/trade/imagcode.tem");
                captchaView.setImageBitmap(bitmap);
            }

            // The error, cancel and finish callbacks do nothing, so a failed download leaves
            // whatever image the view already showed.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 退出activity
     */
    public static <T> void finishActivitiesOfClass ( T obj){
        // This is the application's own activity list, so removing entries here changes what later
        // callers of getmActivitys see.
        List<Activity> activities = SampleApplicationLike.getInstance().getmActivitys();
        // The loop runs over a snapshot so that removing matches from the live list does not shift
        // the indexes being walked.
        List<Activity> temp = new ArrayList<>(activities);
        for (int i = 0; i < temp.size() - 1; i++) {
            // Compares exact runtime classes, so a subclass of obj's class does not count as a
            // match.
            if (temp.get(i).getClass().equals(obj.getClass())) {
                temp.get(i).finish();
                activities.remove(temp.get(i));
            }
        }
    }

    public static void finishOtherActivities() {
        // The loop walks a copy because removeActivity changes the application's list while it is
        // being iterated.
        LinkedList<Activity> temp = new LinkedList<>(SampleApplicationLike.getInstance().getmActivitys());
        for ( Activity activity: temp ) {
            // MainActivity and WebViewActivity, including subclasses since instanceof is used, are
            // the only activities kept open; every other tracked activity is finished and removed
            // from the list.
            if ( !(activity instanceof MainActivity) && !(activity instanceof WebViewActivity)){
                activity.finish();
                SampleApplicationLike.getInstance().removeActivity(activity);
            }
        }
    }

    /**
     * isSms picks a text message over a voice call, and type picks the endpoint: "phone" checks
     * the number, "cancle" sends the cancel-operation code, and any other value is passed on as
     * the purpose in requestSmsCode. type must not be null, because the submit handler calls
     * equals on it. countdown1 and countdown2 are the two buttons that get locked for 60 once a
     * code has been sent.
     */
    public static void showSmsCodeDialog(final Activity activity, final boolean isSms, final String type, final String mobile
            , final MyCountdownTextView countdown1, final MyCountdownTextView countdown2){
        // An empty number stops here before any dialog or captcha request is made.
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.show(activity, "请输入手机号");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = View.inflate(activity, R.layout.dialog_input_imageyanzhengma, null);
        final ImageView captchaView = (ImageView) view.findViewById(R.id.input_imageyanzhengma_iv);
        // The first captcha starts downloading before the dialog is shown, and tapping the image
        // fetches a new one.
        loadCaptchaImage(captchaView);

        captchaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCaptchaImage(captchaView);
            }
        });
        final EditText codeInput = (EditText) view.findViewById(R.id.input_imageyanzhengma_message);
        codeInput.requestFocus();
        Button negativeButton = (Button) view.findViewById(R.id.input_imageyanzhengma_negativeButton);
        Button positiveButton = (Button) view.findViewById(R.id.input_imageyanzhengma_positiveButton);
        // setView with zero spacing lets the inflated layout fill the dialog with no extra
        // padding.
        final AlertDialog dialog = builder.create();
        dialog.setView(view, 0, 0, 0, 0);
        // The keyboard is requested only once the dialog is on screen, because the input field has
        // no window to attach to before then.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(codeInput, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        dialog.show();
        // Despite its id, the view bound as positiveButton only closes the dialog, while
        // negativeButton below is the one that submits the captcha.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or whitespace-only captcha is rejected with a toast, and the dialog
                // stays open.
                String captcha = codeInput.getText().toString().trim();
                if (TextUtils.isEmpty(captcha)) {
                    ToastUtils.show(activity, "请输入图片验证码");
                    return;
                }
                // Trace: isSms false with type "phone" calls checkMobileForSms with "2". isSms
                // true with type "register" calls requestSmsCode with purpose "register" and mode
                // "sms". "1" and "2" stand for SMS and voice in the two special branches, but
                // "sms" and "voice" are used in the third.
                if(isSms){
                    if(type.equals("phone")){
                        checkMobileForSms(activity, mobile,"1", dialog, captcha, captchaView, countdown1, countdown2);
                    }else if(type.equals("cancle")){
                        sendCancelSmsCode("cancle",activity, mobile,"1", dialog, captcha, captchaView, countdown1, countdown2);
                    }else{
                        requestSmsCode(activity, mobile, type, "sms", captcha,dialog, captchaView, countdown1, countdown2);
                    }
                }else{
                    if(type.equals("phone")){
                        checkMobileForSms(activity, mobile,"2", dialog, captcha, captchaView, countdown1, countdown2);
                    }else if(type.equals("cancle")){
                        sendCancelSmsCode("cancle",activity, mobile,"2", dialog, captcha, captchaView, countdown1, countdown2);
                    }else{
                        requestSmsCode(activity, mobile, type, "voice", captcha,dialog, captchaView, countdown1, countdown2);
                    }
                }
            }
        });
    }

    /**
     * 发送短信验证码
     * @param act 短信用途
     * @param type 短信类型：sms（短信），voice（语音）
     * @param picCode 图形验证码
     */
    public static void requestSmsCode(final Activity activity, final String mobile, String act, String type, String picCode,
                                       final AlertDialog dialog, final ImageView captchaView, final MyCountdownTextView countdown1, final MyCountdownTextView countdown2) {
        // act and type go both into the form body and into the URL path, so a value containing "/"
        // would alter the path.
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);//手机号
        params.put("type", type);//短信/语音
        params.put("act", act);//用途
        params.put("captcha", picCode);//图形验证码
        HttpUtils.post(activity, String.format("https://appapi.exchange.example/user/sendsms/act/%s/type/%s", act, type),
                params,
                new HttpUtils.SimpleCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // The buttons' current labels are captured before the countdown overwrites
                        // them, so onFinish can put the original text back.
                        final String countdownText1 = countdown1.getText().toString().trim();
                        final String countdownText2 = countdown2.getText().toString().trim();
                        countdown1.setEnabled(false);
                        countdown2.setEnabled(false);
                        // Both buttons count down 60 together and are disabled and grayed until
                        // their own countdown finishes. The after-message is the suffix shown next
                        // to the remaining time.
                        countdown1.setTime(60);
                        countdown2.setTime(60);
                        countdown1.setTextColor(activity.getResources().getColor(R.color.gray));
                        countdown2.setTextColor(activity.getResources().getColor(R.color.gray));
                        countdown1.setAffterMessage("后重新发送");
                        countdown2.setAffterMessage("后重新发送");
                        countdown1.setOnFinishListener(new MyCountdownTextView.Callback() {
                            @Override
                            public void onFinish() {
                                countdown1.setEnabled(true);
                                countdown1.setTextColor(activity.getResources().getColor(R.color.theme_color));
                                countdown1.setText(countdownText1);
                            }
                        });
                        countdown2.setOnFinishListener(new MyCountdownTextView.Callback() {
                            @Override
                            public void onFinish() {
                                countdown2.setEnabled(true);
                                countdown2.setTextColor(activity.getResources().getColor(R.color.theme_color));
                                countdown2.setText(countdownText2);
                            }
                        });
                        countdown1.start();
                        countdown2.start();
                        ToastUtils.show(activity, "验证码获取成功");
                        // dialog may be null when this is called outside showSmsCodeDialog; the
                        // null checks on both paths allow that.
                        if(dialog!=null){
                            dialog.dismiss();
                        }
                    }
                }
                , new HttpUtils.StringCallback() {
                    @Override
                    public void onResult(String response) {
                        // Only this exact account-exists message closes the dialog. Any other
                        // string in the second callback fetches a new captcha and leaves the
                        // dialog open for another attempt.
                        if("账户已经存在，您可以直接登录".equals(response)){
                            if(dialog!=null){
                                dialog.dismiss();
                            }
                        }else {
                            loadCaptchaImage(captchaView);
                        }
                    }
                });
    }

    /**
     * type is the "1" or "2" passed by showSmsCodeDialog. Success starts the same 60 countdown as
     * requestSmsCode, but every result from the second callback reloads the captcha with no
     * message check.
     */
    public static void checkMobileForSms(final Activity activity, final String mobile
            , String type, final AlertDialog dialog, String picCode, final ImageView captchaView
            , final MyCountdownTextView countdown1, final MyCountdownTextView countdown2) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);//类型
        params.put("mobile", mobile);//手机号码
        params.put("captcha", picCode);//图形验证码
        // String.format with no arguments returns the pattern unchanged here.
        HttpUtils.post(activity, String.format("https://appapi.exchange.example/ajax/mobilecheck/"), params,
                new HttpUtils.SimpleCallback() {
                    @Override
                    public void onSuccess(String response) {
                        final String countdownText1 = countdown1.getText().toString().trim();
                        final String countdownText2 = countdown2.getText().toString().trim();
                        countdown1.setEnabled(false);
                        countdown2.setEnabled(false);
                        countdown1.setTextColor(activity.getResources().getColor(R.color.gray));
                        countdown2.setTextColor(activity.getResources().getColor(R.color.gray));
                        countdown1.setTime(60);
                        countdown2.setTime(60);
                        countdown1.setAffterMessage("后重新发送");
                        countdown2.setAffterMessage("后重新发送");
                        countdown1.setOnFinishListener(new MyCountdownTextView.Callback() {
                            @Override
                            public void onFinish() {
                                countdown1.setEnabled(true);
                                countdown1.setTextColor(activity.getResources().getColor(R.color.theme_color));
                                countdown1.setText(countdownText1);
                            }
                        });
                        countdown2.setOnFinishListener(new MyCountdownTextView.Callback() {
                            @Override
                            public void onFinish() {
                                countdown2.setEnabled(true);
                                countdown2.setTextColor(activity.getResources().getColor(R.color.theme_color));
                                countdown2.setText(countdownText2);
                            }
                        });
                        countdown1.start();
                        countdown2.start();
                        ToastUtils.show(activity, "验证码获取成功");
                        if(dialog!=null){
                            dialog.dismiss();
                        }
                    }
                },
                new HttpUtils.StringCallback() {
                    @Override
                    public void onResult(String response) {
                        loadCaptchaImage(captchaView);
                    }
                }
        );
    }

    /**
     * 发送取消操作的验证码
     * @param picCode 图形验证码
     */
    public static void sendCancelSmsCode(String cancel,final Activity activity, final String mobile, String act, final AlertDialog dialog, String picCode,
                                          final ImageView captchaView, final MyCountdownTextView countdown1, final MyCountdownTextView countdown2) {
        // act is sent under the "type" key, carrying the "1" or "2" chosen in showSmsCodeDialog.
        // The first parameter is not used in the body.
        Map<String, String> params = new HashMap<>();
        params.put("type", act);//短信/语音
        params.put("mobile", mobile);//手机号
        params.put("captcha", picCode);//图形验证码
        HttpUtils.post(activity, String.format("https://appapi.exchange.example/ajax/mobilecheck/cancel/1"),
                params,
                new HttpUtils.SimpleCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // From here on the success path is the same as in requestSmsCode: save the
                        // labels, lock both buttons for 60, then restore them when the countdown
                        // finishes.
                        final String countdownText1 = countdown1.getText().toString().trim();
                        final String countdownText2 = countdown2.getText().toString().trim();
                        countdown1.setEnabled(false);
                        countdown2.setEnabled(false);
                        countdown1.setTime(60);
                        countdown2.setTime(60);
                        countdown1.setTextColor(activity.getResources().getColor(R.color.gray));
                        countdown2.setTextColor(activity.getResources().getColor(R.color.gray));
                        countdown1.setAffterMessage("后重新发送");
                        countdown2.setAffterMessage("后重新发送");
                        countdown1.setOnFinishListener(new MyCountdownTextView.Callback() {
                            @Override
                            public void onFinish() {
                                countdown1.setEnabled(true);
                                countdown1.setTextColor(activity.getResources().getColor(R.color.theme_color));
                                countdown1.setText(countdownText1);
                            }
                        });
                        countdown2.setOnFinishListener(new MyCountdownTextView.Callback() {
                            @Override
                            public void onFinish() {
                                countdown2.setEnabled(true);
                                countdown2.setTextColor(activity.getResources().getColor(R.color.theme_color));
                                countdown2.setText(countdownText2);
                            }
                        });
                        countdown1.start();
                        countdown2.start();
                        ToastUtils.show(activity, "验证码获取成功");
                        if(dialog!=null){
                            dialog.dismiss();
                        }
                    }
                }
                , new HttpUtils.StringCallback() {
                    @Override
                    public void onResult(String response) {
                        // Any result from the second callback fetches a new captcha, and the
                        // dialog stays open.
                        loadCaptchaImage(captchaView);
                    }
                });
    }

    /**
     * Both the "LOUT" code and the login-required message open the login prompt; any other
     * message, including null, goes into a plain notice dialog.
     */
    public static void handleServerError(Activity activity, String errMsg){
        if("LOUT".equals(errMsg) || "请先登录再进行此操作".equals(errMsg)){
          showLoginRequiredDialog(activity);
        }else {
            CustomDialog.showSimple("提示", errMsg, "知道了", activity);
        }
    }

    /**
     * Returns true only if MainActivity resolves in this package and one of up to ten running
     * tasks, as listed by getRunningTasks, has MainActivity as its base activity. It returns false
     * when the activity does not resolve.
     */
    public static boolean isAppTaskRunning(Activity activity){
        Intent intent=new Intent(activity, MainActivity.class);
        ComponentName cmpName = intent.resolveActivity(activity.getPackageManager());
        // Logs a fixed string, not the resolved component.
        LogUtil.e("cmpName = com.obtanix.trade//com.obtanix.trade.activity.MainActivity");
        boolean flag=false;
        if (cmpName != null) { // 说明系统中存在这个activity
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10); // 获取最近的10个任务的信息
            LogUtil.e("---startAndExit---taskInfoList.size:"+taskInfoList.size());
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                LogUtil.e("---startAndExit---taskInfo:"+taskInfo.baseActivity.getClassName());
                // Matched by the fully qualified class name, so renaming or moving MainActivity
                // requires changing this literal as well.
                if (taskInfo.baseActivity.getClassName().equals("com.obtanix.trade.activity.MainActivity")) {
                    flag =  true;
                    break;
                }
            }
        }
        return flag;
    }

    public static int getRefreshInterval(Context context, int networkType) {
        UserPrefs userPrefs = UserPrefs.getInstance();
        // Any non-empty stored value chooses the real-time branch, not one specific value.
        String realtime = userPrefs.getShuaxinRealtime(context);
        int interval;
        // Real-time refresh (shuaxin1 "1", set in UpdataTimesActivity)
        // or Wi-Fi gives 5; otherwise 15, e.g. normal refresh on mobile data gives 15.
        if(!TextUtils.isEmpty(realtime) || networkType==NET_WIFI){
            interval = 5;
        }else {
            interval = 15;
        }
        return interval;
    }

    /**
     * Wi-Fi is checked first, so when both Wi-Fi and mobile data report connected the result is
     * NET_WIFI. Example: Wi-Fi off, mobile on and real-time off gives NET_MOBILE and an interval
     * of 15.
     */
    public static void updateNetworkState(Context context) {
        ConnectivityManager con=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileNetwork = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetwork = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        int network = NET_NONE;
        if(wifiNetwork!=null && wifiNetwork.isConnected()){
            network = NET_WIFI;
            LogUtil.e("net——wifi连接");
        }else if (mobileNetwork!=null && mobileNetwork.isConnected()){
            network = NET_MOBILE;
            LogUtil.e("net——手机网络连接");
        }else {
            LogUtil.e("net——无网络");
        }
        // The network state is not stored anywhere else; it only chooses the 5 or 15 written into
        // refreshInterval.
        AllCoinConfig.refreshInterval = getRefreshInterval(context,network);
    }

    /**
     * Uses only the active network. A null network gives NET_NONE, and any active type other than
     * Wi-Fi or mobile, such as Ethernet, also stays NET_NONE.
     */
    public static int getNetworkType(Activity activity) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        int int_netType = NET_NONE;
        if (networkInfo == null) {
            int_netType = NET_NONE;
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            int_netType = NET_WIFI;
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            int_netType = NET_MOBILE;
        }
        return int_netType;
    }

    /**
     * 显示登录提示框
     * @param activity
     */
    public static void showLoginRequiredDialog(final Activity activity) {

        // Cancel only closes the dialog. The login button starts LoginActivity on top of the
        // current activity and does not finish it.
        CustomDialog.showConfirm("提示", "请先登录账户", "取消",
                "立即登录", activity,
                new CustomDialog.ConfirmCallback() {
                    @Override
                    public void onPositive() {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onNegative() {

                    }
                });
    }

    /**
     * 显示软键盘
     *
     * @param context
     * @param editText
     */
    public static void showKeyboard(Context context, EditText editText) {
        // Flag 0 requests the keyboard explicitly, unlike the SHOW_IMPLICIT used in the captcha
        // dialog.
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    /**
     * 隐藏软键盘
     *
     * @param activity
     * @param v
     */
    public static void hideKeyboard(Activity activity, View v) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the token of the window that v belongs to, so v must be attached to the window that
        // currently holds the keyboard.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Reaches into the private field mTabStrip by reflection. getDeclaredField looks only at the
     * exact runtime class, so a subclass of the tab layout throws NoSuchFieldException, which is
     * only printed. Each tab then gets no padding, width 0 with weight 1 so all tabs share the
     * width equally, and 18dp start and end margins on API 17 and above.
     */
    public static void adjustTabStrip(View tabLayout,Context context) {
        final Class<?> tabLayoutClass = tabLayout.getClass();
        try {
            final Field tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
            tabStrip.setAccessible(true);
            final LinearLayout ll_tab = (LinearLayout) tabStrip.get(tabLayout);
            for (int i = 0; i < ll_tab.getChildCount(); i++) {
                final View child = ll_tab.getChildAt(i);
                child.setPadding(0, 0, 0, 0);
                // Fresh params replace each tab's existing ones, so any margins or sizes set
                // earlier are dropped.
                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    params.setMarginStart(DensityUtils.dp2px(context, 18));
                    params.setMarginEnd(DensityUtils.dp2px(context, 18));
                }
                child.setLayoutParams(params);
                child.invalidate();
            }
        } catch (final NoSuchFieldException e) {
            e.printStackTrace();
        } catch (final IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static void showUpdateDialog(String text, final String url, final Activity activity){
        // The changelog text is limited to a third of the screen height, for example 640 for a
        // 1920-pixel screen, so long notes scroll instead of growing the dialog.
        CustomDialog.showWithMaxHeight("发现新版本", text, "取消",
                "立即下载", AllCoinConfig.screenHeight/3, activity,
                new CustomDialog.ConfirmCallback() {
                    @Override
                    public void onPositive() {
                        // The download runs in UpdateService, started with this action string and
                        // the URL in the "url" extra. Cancel does nothing.
                        Intent intent = new Intent(activity, UpdateService.class);
                        intent.setAction("downlaod");
                        intent.putExtra("url",url);
                        activity.startService(intent);
                    }

                    @Override
                    public void onNegative() {
                    }
                });
    }

    /**
     * Below API 24 the popup drops down from the anchor directly. From API 24 on it is placed at
     * screen coordinates: x is always 0 and y is the anchor's bottom edge. Example: an anchor
     * whose top is at 300 and whose height is 120 puts the popup at 0, 420, whatever the anchor's
     * horizontal position.
     */
    public static void showPopupCompat(PopupWindow mPop, View anchor) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // 7.0 以下直接兼容
            mPop.showAsDropDown(anchor);
        } else {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            // 以屏幕左上角为原点，显示在anchor的正下方
            mPop.showAtLocation(anchor, Gravity.NO_GRAVITY,
                    0, location[1] + anchor.getHeight());
        }

    }

    /**
     * TextView  Long Click to  copy
     * @param textView
     */
    public static void setCopyOnLongClick(final Activity activity, final TextView textView){

        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The text is trimmed before copying, and copyToClipboard trims it again.
                String content = textView.getText().toString().trim();
                if (content==null){
                    content = "";
                }
                copyToClipboard(content,activity);
                // The toast shows the copied text itself followed by the success note.
                ToastUtils.show(activity,"" +content+ " 复制成功");

                // Returning false leaves the long click unconsumed, so the view's own long-click
                // handling still runs after the copy.
                return false;
            }
        });
    }

    /**
     * setClipboard
     * @param text
     * @param context
     */
    public static void copyToClipboard(String text,Context context){
        // Uses the older text-only android.content.ClipboardManager API. text must not be null,
        // because trim is called on it.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(text.trim());//将string内容放到粘贴板
    }

    public static String getClipboardText(Context context){
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Its text is returned trimmed; a clipboard holding no text gives "".
        CharSequence text = clipboard.getText();
        return text == null ? "" : text.toString().trim();
    }
}
