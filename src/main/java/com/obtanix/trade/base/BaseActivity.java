/*
 * Provides the shared screen frame for activities. onCreate fixes portrait orientation and no
 * title bar, starts ShareSDK, registers the activity with the SampleApplicationLike instance and
 * sets one common layout: a header bar, a network-error panel and two content containers. It
 * caches all of those views in fields before calling the subclass hooks. Subclasses then fill the
 * header through the set helpers and put their content into the scrolling or the non-scrolling
 * container. Leaving through the header, the back key or onDestroy removes the activity from the
 * application list, and onPause, onResume and onDestroy pair each tracking or SDK start with its
 * stop.
 */
package com.obtanix.trade.base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.obtanix.trade.R;
import com.obtanix.trade.application.SampleApplicationLike;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * Implements OnClickListener without defining onClick, so every concrete subclass must supply
 * onClick and can pass itself as a listener.
 */
public abstract class BaseActivity extends AppCompatActivity implements OnClickListener {

    private View netNo;
    protected ImageView rightTiv;
    protected ImageView rightSiv;
    protected Button netReload;
    protected TextView centerTv;
    protected RelativeLayout left;
    protected TextView leftTv;
    protected ImageView rightIv;
    protected TextView rightTv;
    protected ImageView leftIv, leftSiv;
    protected Activity activity;
    public LinearLayout center, right;
    /**
     * Null until setReloadListener is called; until then triggerReload does nothing.
     */
    protected ReloadListener reloadListener;
    protected FrameLayout frameLayout;
    protected ScrollView scrollView;
    public FrameLayout frameLayoutNoScroll;
    protected View inflatedView;
    protected com.r0adkll.slidr.model.SlidrInterface swipeBackHelper;
    public ImageView centerIv;
    protected boolean enabled = true;
    protected View netWithout;
    protected SampleApplicationLike applicationLike;
    protected RelativeLayout messageLayout;
    protected ImageView messageIv;
    protected ImageView messageDot;
    protected View bottomLine;
    public View header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, because Android rejects window
        // features requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ShareSDK.initSDK(this);
        super.onCreate(savedInstanceState);
        applicationLike = SampleApplicationLike.getInstance();
        // Registers this activity in the application-wide list; back, onBackPressed and onDestroy
        // each remove it again, so leaving by the header, the back key or destruction unregisters
        // it.
        applicationLike.addActivity(this);
        // Must be set before inflateView below, which builds its LayoutInflater from this field.
        activity = this;
        inflatedView = inflateView(R.layout.activity_baseacitivity);

        setContentView(R.layout.activity_baseacitivity);
        // Attaches Slidr swipe-to-dismiss to this activity, and edge(true) limits the gesture to
        // swipes that start at the screen edge. The returned interface is kept so subclasses can
        // control the gesture.
        swipeBackHelper = com.r0adkll.slidr.Slidr.attach(this, new com.r0adkll.slidr.model.SlidrConfig.Builder()
                .edge(true)
                .build());
        header = findViewById(R.id.baseactivity_header);
        netWithout = findViewById(R.id.baseactivity_net_without);
        netNo = findViewById(R.id.baseactivity_net_no);
        // Consumes clicks on the "no network" view so they do not reach the views underneath
        netNo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        netReload = (Button) findViewById(R.id.baseactivity_net_reload);
        rightTiv = (ImageView) findViewById(R.id.baseactivity_right_tiv);
        rightSiv = (ImageView) findViewById(R.id.baseactivity_right_siv);
        left = (RelativeLayout) findViewById(R.id.baseactivity_left);
        leftIv = (ImageView) findViewById(R.id.baseactivity_left_iv);
        leftSiv = (ImageView) findViewById(R.id.baseactivity_left_siv);
        leftTv = (TextView) findViewById(R.id.baseactivity_left_tv);

        // Default left-header action. setLeftText and setLeftClickListener replace this listener,
        // and after that a left click no longer calls back() unless the new action does.
        left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                back();
            }
        });
        // The reload button only forwards to triggerReload, so it has no effect until a
        // ReloadListener is set.
        netReload.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                triggerReload();
            }
        });

        right = (LinearLayout) findViewById(R.id.baseactivity_right);
        rightIv = (ImageView) findViewById(R.id.baseactivity_right_iv);
        rightTv = (TextView) findViewById(R.id.baseactivity_right_tv);
        center = (LinearLayout) findViewById(R.id.baseactivity_center);
        centerTv = (TextView) findViewById(R.id.baseactivity_center_tv);
        centerIv = (ImageView) findViewById(R.id.baseactivity_center_iv);
        center = (LinearLayout) findViewById(R.id.baseactivity_center);
        centerIv = (ImageView) findViewById(R.id.baseactivity_center_iv);
        frameLayout = (FrameLayout) findViewById(R.id.baseactivity_framelayout);
        frameLayoutNoScroll = (FrameLayout) findViewById(R.id.baseactivity_framelayoutwithotscrollview);
        scrollView = (ScrollView) findViewById(R.id.baseactivity_scrollview);
        bottomLine = findViewById(R.id.baseactivity_bottom_line);
        // Subclass hook that runs after the header and container views are cached but before the
        // message views are looked up and before initView; savedInstanceState is null on a first
        // launch.
        readBundle(savedInstanceState);

        messageLayout = (RelativeLayout) findViewById(R.id.me_message);
        messageIv = (ImageView) findViewById(R.id.me_message_iv);
        messageDot = (ImageView) findViewById(R.id.me_message_dot);


        // The hooks run in this fixed order with every view field already assigned, so
        // initListener may rely on views prepared in initView, and initData on the listeners.
        initView();
        initListener();
        initData();
        // PushAgent start-up call, made on each creation of any subclass.
        PushAgent.getInstance(activity).onAppStart();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    protected void readBundle(Bundle savedInstanceState) {
    }

    private void unregisterActivity() {
        applicationLike.removeActivity(this);
    }

    @Override
    public void onBackPressed() {
        unregisterActivity();
        super.onBackPressed();
    }

    /**
     * Header back action: removes the activity from the application list first, then closes the
     * screen.
     */
    public void back() {
        unregisterActivity();
        BaseActivity.this.finish();
    }

    /**
     * Inflates without a parent, so the root's layout parameters are not applied until the view is
     * added to a container, for example through addViewInScroll or addViewInNoScroll.
     */
    public View inflateView(int viewResId) {
        return LayoutInflater.from(activity).inflate(viewResId, null);
    }

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void initData();

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SampleApplicationLike.getInstance().removeActivity(this);
        // Pairs with ShareSDK.initSDK in onCreate.
        ShareSDK.stopSDK(this);
    }

    public void setCenterText(String text) {
        centerTv.setText(text);
    }


    /**
     * Makes the centre icon visible; setCenterText alone leaves the icon's visibility unchanged.
     */
    public void setCenterImageAndText(String text, int imageId) {
        centerIv.setImageResource(imageId);
        centerIv.setVisibility(View.VISIBLE);
        centerTv.setText(text);
    }

    /**
     * Replaces the default back() listener. With a null lis, the left area still takes clicks but
     * does nothing.
     */
    public void setLeftText(String text, final ActionListener lis) {
        leftTv.setVisibility(View.VISIBLE);
        leftTv.setText(text);
        left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lis != null) {
                    lis.onAction();
                }
            }
        });

    }

    /**
     * A null listener keeps whatever listener the right area already had, so only the icon and its
     * visibility change.
     */
    public void setRightImage(int imageId, final ActionListener listener) {
        setRightVisible(true);
        rightIv.setImageResource(imageId);
        if (listener != null) {
            right.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onAction();
                }
            });
        }
    }

    /**
     * Null is ignored, which leaves the previous left action (by default back()) in place.
     */
    public void setLeftClickListener(final ActionListener listener) {
        if (listener != null) {
            left.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onAction();
                }
            });
        }
    }

    /**
     * Toggles only the container and the icon. rightTv keeps its own visibility, so hiding right
     * hides any text with it, and showing right again brings the text back.
     */
    public void setRightVisible(boolean flag) {
        right.setVisibility(flag ? View.VISIBLE : View.GONE);
        rightIv.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the container and the text but leaves rightIv as it is, so an icon set by
     * setRightImage stays next to the text.
     */
    public void setRightText(String text) {
        right.setVisibility(View.VISIBLE);
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setText(text);
    }

    /**
     * Switches the page to the non-scrolling container. The scroll view becomes GONE and stays
     * that way, since addViewInScroll does not show it again.
     */
    public void addViewInNoScroll(View view) {
        scrollView.setVisibility(View.GONE);
        frameLayoutNoScroll.setVisibility(View.VISIBLE);
        frameLayoutNoScroll.addView(view);
    }

    /**
     * colorId is a color resource id resolved through getResources. Both containers receive the
     * colour, so it applies to whichever one is shown.
     */
    public void setBackgroundColorRes(int colorId) {
        scrollView.setBackgroundColor(getResources().getColor(colorId));
        frameLayoutNoScroll.setBackgroundColor(getResources().getColor(colorId));
    }

    public void addViewInScroll(View view) {
        frameLayout.addView(view);
    }

    public interface ActionListener {
        public void onAction();
    }

    public TextView getRightTv() {
        return rightTv;
    }

    /**
     * Only swaps the field. Later calls to setRightText and getRightTv use the new view, while the
     * header's own right text view stays in the layout.
     */
    public void setRightTv(TextView rightTv) {
        this.rightTv = rightTv;
    }

    /**
     * INVISIBLE keeps the panel's space in the layout instead of collapsing it as GONE would.
     */
    public void setNetWithoutVisible(boolean flag) {
        netWithout.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
    }

    public void triggerReload() {
        if (reloadListener != null)
            reloadListener.onReload();
    }

    public interface ReloadListener {
        public void onReload();
    }

    public void setReloadListener(ReloadListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    public ReloadListener getReloadListener() {
        return reloadListener;
    }

    public void setEnabledFlag(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabledFlag() {
        return enabled;
    }

    /**
     * Follows the same INVISIBLE rule as setNetWithoutVisible, so the line keeps its space when
     * hidden.
     */
    public void setBottomLineVisible(boolean flag) {
        bottomLine.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
    }
}
