/*
 * Runs an update download as a started service whose only interface is one notification with id 0.
 * Each start intent carries an action and sometimes a url. The url is kept in a field, so later
 * intents from the notification buttons reuse it even though they carry no url. START and DOWNLOAD
 * redraw the notification and begin a new GET through startRequest, STOP shows a paused state and
 * cancels the task, and CANCEL cancels the task, removes the notification and stops the service.
 * DownloadCallback writes progress into the shared builder and, once a file arrives, hands it to
 * the package installer and stops the service.
 */
package com.obtanix.trade.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;

import com.obtanix.trade.R;
import com.obtanix.trade.utils.AppInfoUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UpdateService extends Service {
    /**
     * onStartCommand's switch compares against these action strings, and initPendingIntents puts
     * the same constants on its button intents, so renaming one changes both sides together.
     */
    public static final String ACTION_DOWNLOAD = "downlaod";
    public static final String ACTION_STOP = "stop";
    public static final String ACTION_START = "start";
    public static final String ACTION_CANCEL = "cancel";
    /**
     * ACTION_MAIN is only the map key for the intent that opens an activity; onStartCommand has no
     * case for it.
     */
    public static final String ACTION_MAIN = "main";
    /**
     * onLoading writes the progress fields, and every state method reads them when it rebuilds the
     * notification, so a paused or retried notification still shows the last percent and byte
     * counts.
     */
    private long downloadedBytes = 0;
    private long totalBytes = 0;
    private String url;
    private Context context;
    private Notification notification;
    private int progress = 0;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    private DownloadCallback downloadCallback;
    private Map<String, PendingIntent> pendingIntents;
    /**
     * This holds the handle returned by x.http().get. startRequest cancels the previous handle
     * before storing a new one, so one service instance drives at most one request at a time.
     */
    private Callback.Cancelable downloadTask;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The local starts empty so that an intent without a url leaves the url stored earlier in
        // place.
        String url = "";
        if(intent != null){
            url = intent.getStringExtra("url");
        }
        if(!android.text.TextUtils.isEmpty(url)){
            this.url = url;
        }
        // The manager, the context and the pending intents are refreshed on every start command,
        // before any state method uses them.
        notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        context = this.getApplicationContext();
        initPendingIntents();
        // Until some intent has supplied a url, every action is ignored and the service simply
        // stays started.
        if(!android.text.TextUtils.isEmpty(this.url)){
            switch (intent.getAction()){
                case ACTION_START:showPreparing();
                    break;
                case ACTION_DOWNLOAD:showDownloading();
                    break;
                // The paused notification is posted first and the task is cancelled afterwards. A
                // later START makes a new request, which startRequest builds with auto-resume set.
                case ACTION_STOP:showPaused();
                    if(downloadTask != null){
                        downloadTask.cancel();
                    }
                    break;
                case ACTION_CANCEL:{
                    if(downloadTask != null){
                        downloadTask.cancel();
                    }
                    // Id 0 is the single notification id used throughout this class.
                    notificationManager.cancel(0);
                    stopSelf();
                } break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * All four pending intents use request code 0 and flags 0. The three service intents differ
     * only in their action, which is enough to keep them distinct PendingIntents, so each button
     * delivers its own action to onStartCommand.
     */
    private void initPendingIntents(){
        //note start activity
        Intent toMain = new Intent(getApplicationContext(), SplashActivity.class);
        PendingIntent pendingIntentMain = PendingIntent.getActivities(getApplicationContext(), 0, new Intent[]{toMain}, 0);

        Intent stopIntent = new Intent(getApplicationContext(), UpdateService.class);
        stopIntent.setAction(UpdateService.ACTION_STOP);
        PendingIntent stop = PendingIntent.getService(getApplicationContext(), 0, stopIntent, 0);

        Intent startIntent = new Intent(getApplicationContext(), UpdateService.class);
        startIntent.setAction(UpdateService.ACTION_START);
        PendingIntent start = PendingIntent.getService(getApplicationContext(), 0, startIntent, 0);

        Intent cancelIntent = new Intent(getApplicationContext(), UpdateService.class);
        cancelIntent.setAction(UpdateService.ACTION_CANCEL);
        PendingIntent cancel = PendingIntent.getService(getApplicationContext(), 0, cancelIntent, 0);

        pendingIntents = new HashMap<>();
        pendingIntents.put(ACTION_MAIN, pendingIntentMain);
        pendingIntents.put(ACTION_STOP, stop);
        pendingIntents.put(ACTION_START, start);
        pendingIntents.put(ACTION_CANCEL, cancel);
    }

    /**
     * Every state starts from this base builder. Tapping the notification opens SplashActivity,
     * and swiping it away fires CANCEL, which cancels the download and stops the service. Callers
     * add the progress bar, text and buttons on top of it.
     */
    private NotificationCompat.Builder createNotificationBuilder(){
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        //note pendingIntent sets gotoIntent, here is to main;
        notificationBuilder.setContentTitle("正在下载：SampleApp")
                .setContentIntent(pendingIntents.get(ACTION_MAIN))
                .setTicker("开始下载：SampleApp")   //the text which is displayed in the status bar
                .setWhen(System.currentTimeMillis())   //notification occur time
                .setPriority(Notification.PRIORITY_DEFAULT) //set the priority of notification
                .setOngoing(false)                             //note can clear
                .setDefaults(Notification.DEFAULT_LIGHTS) //note default lights
                .setDeleteIntent(pendingIntents.get(ACTION_CANCEL))
                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.ic_notification);
        return notificationBuilder;
    }

    private void showNotification(NotificationCompat.Builder builder){
        //building the notification and issuing it.
        notification = builder.build();
        notificationManager.notify(0, notification);   //id
    }

    /**
     * The result reads like "42% (cur/total)", with both byte counts passed through
     * AppInfoUtil.formatFileSize.
     */
    private String formatProgressText(int progress, long cur, long total){
        return progress+"% ("+ AppInfoUtil.formatFileSize(context, cur) +"/"+AppInfoUtil.formatFileSize(context, total)+")";
    }

    /**
     * The START action lands here: it shows pause and cancel buttons at the stored progress and
     * then starts a fresh request.
     */
    private void showPreparing(){
        notificationBuilder = createNotificationBuilder();
        notificationBuilder.setProgress(100, progress, false);
        notificationBuilder.setContentText("准备下载："+formatProgressText(progress, downloadedBytes, totalBytes))
                .addAction(0, "暂停", pendingIntents.get(ACTION_STOP))
                .addAction(0, "取消", pendingIntents.get(ACTION_CANCEL));
        showNotification(notificationBuilder);
        //start download
        startRequest(url);
    }

    /**
     * The DOWNLOAD action lands here and does exactly what showPreparing does, including the
     * preparing text.
     */
    private void showDownloading(){
        notificationBuilder = createNotificationBuilder();
        notificationBuilder.setProgress(100, progress, false);
        notificationBuilder.setContentText("准备下载："+formatProgressText(progress, downloadedBytes, totalBytes))
                .addAction(0, "暂停", pendingIntents.get(ACTION_STOP))
                .addAction(0, "取消", pendingIntents.get(ACTION_CANCEL));
        showNotification(notificationBuilder);
        //start download
        startRequest(url);
    }

    /**
     * This method only redraws the notification; the caller cancels the task. Its start button
     * sends START, which goes back through showPreparing.
     */
    private void showPaused(){
        notificationBuilder = createNotificationBuilder();
        notificationBuilder.setProgress(100, progress, false);
        notificationBuilder.setContentText("已暂停："+formatProgressText(progress, downloadedBytes, totalBytes))
                .addAction(0, "开始", pendingIntents.get(ACTION_START))
                .addAction(0, "取消", pendingIntents.get(ACTION_CANCEL));
        showNotification(notificationBuilder);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Any running task is cancelled before the new handle is stored, so two callbacks never write
     * to notification 0 at once.
     */
    private void startRequest(String url) {
        RequestParams params = new RequestParams(url);
        params.setAutoResume(true);
        DownloadCallback callback = new DownloadCallback();
        if(downloadTask != null){
            downloadTask.cancel();
        }
        downloadTask = x.http().get(params, callback);
    }

    /**
     * Only onCache, onSuccess, onError and onLoading act. Each writes through the outer service's
     * builder and manager, so these callbacks depend on onStartCommand having set them first.
     */
    class DownloadCallback implements Callback.CacheCallback<File>, Callback.Cancelable, Callback.ProgressCallback<File>{
        private Callback.Cancelable cancelable;
        private boolean cancelled = false;
        @Override
        public boolean onCache(File result) {
            // A cached file is accepted only when its path is absolute. In that case the install
            // starts and true is returned; otherwise the method returns false.
            if(result != null && result.isAbsolute()){
                // This reuses whatever builder the last state method left behind, so the progress
                // bar and buttons stay and only the text changes before the installer opens.
                notificationBuilder.setContentText("下载完成");
                notificationManager.notify(0, notificationBuilder.build());
                installApk(result.getAbsolutePath());
                return true;
            }
            return false;
        }

        @Override
        public void onSuccess(File result) {
            // A result that is null or missing on disk leaves the notification unchanged and the
            // service running.
            if(result != null && result.exists()){
                notificationBuilder.setContentText("下载完成");
                notificationManager.notify(0, notificationBuilder.build());
                installApk(result.getAbsolutePath());
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // The error path replaces the builder with a fresh one that keeps the last progress.
            // Its Retry button sends START and its Cancel button sends CANCEL.
            LogUtil.e("错误="+ex.getLocalizedMessage());
            notificationBuilder = createNotificationBuilder();
            notificationBuilder.setProgress(100, progress, false);
            notificationBuilder.setContentText("下载错误，请重试!")
                    .addAction(0, "重试", pendingIntents.get(ACTION_START))
                    .addAction(0, "取消", pendingIntents.get(ACTION_CANCEL));
            showNotification(notificationBuilder);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }

        @Override
        public void onWaiting() {
        }

        @Override
        public void onStarted() {

        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            // Multiplying before dividing keeps integer precision. For example, current 3,000,000
            // of total 12,000,000 gives 300,000,000 / 12,000,000 = 25.
            int percent = (int)((current*100)/total);
            // These values are copied into the service fields so that later pause or error
            // notifications show the same figures.
            progress = percent;
            downloadedBytes = current;
            totalBytes = total;
            LogUtil.e("progress="+percent);
            LogUtil.e("total="+total+"--current="+current);
            // The existing builder is updated in place and reposted under id 0, so the buttons
            // added by the state method remain.
            notificationBuilder.setProgress(100, percent, false);
            notificationBuilder.setContentText("已下载："+formatProgressText(percent, current, total));
            notificationManager.notify(0, notificationBuilder.build());
        }

        public void setCancelable(Callback.Cancelable cancelable) {
            this.cancelable = cancelable;
        }

        @Override
        public void cancel() {

        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }

    /**
     * NEW_TASK is required because a Service has no activity task to start into. After the
     * installer is launched, the notification is removed and the service stops, so one finished
     * download ends the service.
     */
    private void installApk(String path){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        startActivity(intent);
        notificationManager.cancel(0);
        stopSelf();
    }
}
