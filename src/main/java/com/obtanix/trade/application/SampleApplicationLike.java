/*
 * Sets up the app process: Tinker's generated application forwards its base-context and create
 * calls here. onBaseContextAttached stores the single instance and installs Tinker, then onCreate
 * starts xUtils, Fresco and the push agent in that order. The same instance keeps the shared list
 * of live activities and offers image-binding and night-mode helpers that screens reach through
 * getInstance.
 */
package com.obtanix.trade.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatDelegate;
import android.widget.ImageView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.obtanix.trade.activity.MyUmengMessageHandler;
import com.obtanix.trade.utils.AllCoinConfig;
import com.tencent.tinker.anno.DefaultLifeCycle;
import com.tencent.tinker.entry.DefaultApplicationLike;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.loader.shareutil.ShareConstants;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import org.xutils.x;

import java.util.LinkedList;
import java.util.List;

/**
 * The application: Tinker's annotation processor generates SampleApplication (named in the manifest), which
 * creates this class and hands it every life-cycle call. It keeps the list of open activities and binds images.
 */
@DefaultLifeCycle(application = "com.obtanix.trade.application.SampleApplication",
        flags = ShareConstants.TINKER_ENABLE_ALL, loadVerifyFlag = false)
public class SampleApplicationLike extends DefaultApplicationLike {
    /**
     * Set in onBaseContextAttached, so getInstance returns null for anything that runs before the
     * base context is attached.
     */
    private static SampleApplicationLike instance;
    /**
     * Entries stay until removeActivity is called for them; the LinkedList keeps them in the order
     * they were added and allows the same activity twice.
     */
    private List<Activity> mActivitys = new LinkedList<>();

    public SampleApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                                 long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    public static SampleApplicationLike getInstance() {
        return instance;
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        instance = this;
        // Runs right after the base context is set and before onCreate, so Tinker is installed
        // before any library below starts.
        TinkerInstaller.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Application application = getApplication();
        x.Ext.init(application);
        // Fresco must be initialized before any SimpleDraweeView is inflated, which the
        // fbBindImage helpers below rely on.
        Fresco.initialize(application);
        AllCoinConfig.setAppContext(application);
        PushAgent pushAgent = PushAgent.getInstance(application);
        pushAgent.setMessageHandler(new MyUmengMessageHandler(application));
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
            }

            @Override
            public void onFailure(String s, String s1) {
            }
        });
    }

    public void addActivity(Activity activity) {
        mActivitys.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivitys.remove(activity);
    }

    /**
     * Returns the list itself, not a copy, so changes made by the caller alter the tracked
     * activities.
     */
    public List<Activity> getmActivitys() {
        return mActivitys;
    }

    public void fbBindImageResId(SimpleDraweeView view, int resId) {
        view.setImageURI(UriUtil.getUriForResourceId(resId));
    }

    public void fbBindImageUrl(SimpleDraweeView view, String url) {
        view.setImageURI(url);
    }

    public void bindImageUrl(ImageView view, String url) {
        x.image().bind(view, url);
    }

    /**
     * Switches the night theme on or off and redraws the activity in it.
     */
    public void setTheme(Activity activity, boolean night) {
        AppCompatDelegate.setDefaultNightMode(night ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        // The default night mode is process-wide, so other activities take it when they are next
        // created; recreate redraws only this one at once.
        activity.recreate();
    }
}
