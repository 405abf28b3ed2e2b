/*
 * Drives an endlessly looping image banner on a ViewPager, fed either by drawable resource ids or
 * by image URLs, with a dot or "n/total" indicator and a five-second autoplay. The adapter reports
 * Integer.MAX_VALUE pages and maps each page to an item by page % itemCount. The pager is placed
 * on a page near the middle that maps to item 0, so it can be swiped both ways. After a
 * constructor, initialize must run: bindListeners creates the adapter and listeners, then
 * refreshItems counts the items, attaches the adapter, builds the indicator and starts the timer.
 * When the timer finishes it posts a message whose handler steps one page and restarts the timer;
 * touches, pause and resume stop and restart that cycle, and timerRunning records whether it runs.
 */
package com.obtanix.trade.utils;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtanix.trade.R;
import com.obtanix.trade.application.SampleApplicationLike;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class BannerController {

    /**
     * Display width in pixels, written each time adjustHeight runs; the banner height is derived
     * from it.
     */
    public int screenWidth;
    private int viewHeight;

    private BannerPagerAdapter adapter;
    /**
     * Tags for the two sources: mode says which of resIds or urls getCount, instantiateItem and
     * refreshItems read. The resIds constructor leaves the default resource mode.
     */
    private int modeResource = 1;
    private int modeUrl = 2;
    /**
     * Dot diameter in dp, also used as the gap before every dot but the first.
     */
    private int dotSize = 6;

    private int[] resIds = {};
    private List<ImageView> dots = new ArrayList<ImageView>();
    /**
     * Makes the first resume call do nothing; see resume.
     */
    private boolean skipFirst = true;

    private Activity activity;
    private ViewPager viewPager;
    private LinearLayout dotContainer;
    private boolean timerRunning;
    /**
     * A pager page, not an item index; the item is currentPosition % itemCount. The autoplay
     * handler increments it to advance.
     */
    private int currentPosition;
    /**
     * Size of the active list, set only by refreshItems, so after setUrls or setResIds the pages
     * and indicator keep the old count until refreshItems runs.
     */
    private int itemCount;
    private int mode = modeResource;
    private OnItemClickListener clickListener;
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    // 是否使用数字指示器（默认使用小点指示器）
    private boolean useNumberIndicator = false;
    /**
     * indicatorText is built anew by showNumberIndicator and written by updateNumberIndicator, so
     * it stays null until a number indicator has been shown. aspectRatio is width divided by
     * height.
     */
    private TextView indicatorText;    private double aspectRatio = 1.4;

    private List<String> urls = new ArrayList<>();

    /** urls 的 lunbotu.item 的url。 和其它资源ID 只能同时绑定一个。只否则混肴不清。 */
    public BannerController(Activity activity, View rootView, List<String> urls, OnItemClickListener clickListener) {
        this.activity = activity;
        this.viewPager = (ViewPager) rootView.findViewById(R.id.lunbotu_vp);
        this.urls = urls;
        mode = modeUrl;
        this.clickListener = clickListener;
        dotContainer = (LinearLayout) rootView.findViewById(R.id.lunbotu_dotContainer);
    }

    /** resIds: lunbotu.item 的图片ID。 和其它资源ID 只能同时绑定一个。只否则混肴不清。 */
    public BannerController(Activity activity, View rootView, int[] resIds, OnItemClickListener clickListener) {
        this.activity = activity;
        this.viewPager = (ViewPager) rootView.findViewById(R.id.lunbotu_vp);
        this.resIds = resIds;
        this.clickListener = clickListener;
        dotContainer = (LinearLayout) rootView.findViewById(R.id.lunbotu_dotContainer);
    }

    private void setPage(int page) {
        viewPager.setCurrentItem(page);
    }

    // 设置是否使用数字指示器
    public void setUseNumberIndicator(boolean useNumber) {
        this.useNumberIndicator = useNumber;
    }

    // 更新数字指示器（3/5 动态）
    private void updateNumberIndicator(int pos) {
        // Clears, then appends two spans: the 1-based item number in the theme colour and "/total"
        // in white. With 5 items and page 1073741822, 1073741822 % 5 = 2, shown as 3/5.
        indicatorText.setText("");
        indicatorText.append(createColoredText((pos % itemCount + 1) + "", R.color.theme_color));
        indicatorText.append(createColoredText("/" + itemCount, R.color.white));
    }

    // 更新点指示器
    private void updateDotIndicator(int pos) {
        for (ImageView i : dots) {
            i.setImageResource(R.drawable.dot_normal_shap);
        }
        // Relies on showDotIndicator having built one dot per item, so the dot index equals the
        // item index.
        dots.get(pos % dots.size()).setImageResource(R.drawable.dot_foucs_shap);
    }

    /**
     * Only switches mode and list; refreshItems must run afterwards for itemCount, the pages and
     * the indicator to follow.
     */
    public void setUrls(List urls) {
        mode = modeUrl;
        this.urls = urls;
    }

    /**
     * Same as setUrls: nothing on screen changes until refreshItems runs.
     */
    public void setResIds(int[] resIds) {
        mode = modeResource;
        this.resIds = resIds;
    }

    public void bindListeners() {
        // Sizes the pager before any pages exist. The adapter is only created here; refreshItems
        // attaches it.
        adjustHeight();
        adapter = new BannerPagerAdapter();
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            private long downTime;
            private float startX;
            private float startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Any press stops autoplay; it restarts on up or cancel when there is more
                        // than one item.
                        timerRunning = false;
                        timer.cancel();
                        startX = event.getX();
                        startY = event.getY();
                        downTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!timerRunning && itemCount > 1) {
                            timer.start();
                            timerRunning = true;
                        }
                        // A tap is a press shorter than 500 ms that moved less than 10 px on both
                        // axes; it reports the item index, e.g. page 1073741827 with 5 items gives
                        // item 2.
                        if ((System.currentTimeMillis() - downTime) < 500
                                && Math.abs(event.getX() - startX) < 10 && Math.abs(event.getY() - startY) < 10) {
                            if (clickListener != null && itemCount != 0) {
                                clickListener.onItemClick(currentPosition % itemCount);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if (!timerRunning && itemCount > 1) {
                            timer.start();
                            timerRunning = true;
                        }
                        break;
                }
                // Returning false leaves the event to the ViewPager, so swipes still work.
                return false;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPosition in step with swipes, so the next autoplay tick moves on
                // from the page now shown.
                currentPosition = position;
                if (useNumberIndicator) {
                    updateNumberIndicator(currentPosition);
                }else{
                    updateDotIndicator(currentPosition);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void initialize() {
        // Order matters: refreshItems, called by startFromMiddle, uses the adapter that
        // bindListeners creates.
        bindListeners();
        startFromMiddle();
    }

    public void refreshItems() {
        if (mode == modeResource) {
            itemCount = resIds.length;
        }
        if (mode == modeUrl) {
            itemCount = urls.size();
        }

        // With no items the adapter is not set and no indicator or timer is started; a pager
        // already showing pages is told they are gone, and autoplay stops. The adapter is created
        // in bindListeners, so that must run first, as initialize does.
        if (itemCount == 0) {
            adapter.notifyDataSetChanged();
            pause();
            return;
        }

        // The adapter is set once: setting it again would put the pager back on page 0, from which
        // it cannot go back. A later list rebuilds the pages where the pager is (getItemPosition).
        boolean first = viewPager.getAdapter() == null;
        if (first) {
            viewPager.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (useNumberIndicator) {
            showNumberIndicator();
        } else {
            showDotIndicator();
        }
        // The first list starts from the middle, as startFromMiddle does; a later one steps back to
        // the nearest page showing item 0, as the indicator does. currentPosition follows the pager.
        int page = first ? Integer.MAX_VALUE / 2 : viewPager.getCurrentItem();
        // Rounds down to a multiple of itemCount so the page shows item 0: with 5 items,
        // 1073741823 % 5 = 3, giving page 1073741820.
        currentPosition = page - page % itemCount;
        viewPager.setCurrentItem(currentPosition);

        // 开启轮播
        if (!timerRunning && itemCount > 1) {
            timer.start();
            timerRunning = true;
        }

    }

    /** 总是从中间的位置开始，用户就感觉可以从前翻到后，也可从后翻到前，整个数据是循环的 */
    public void startFromMiddle() {
        refreshItems();
        if (itemCount == 0) {
            return;
        }
        // Repeats the middle alignment even when refreshItems kept the current page, so every call
        // lands on item 0 near Integer.MAX_VALUE / 2; with 3 items, 1073741823 is already a
        // multiple and stays.
        currentPosition = Integer.MAX_VALUE / 2;
        currentPosition = currentPosition - currentPosition % itemCount;
        viewPager.setCurrentItem(currentPosition);

        // Normally skipped, since refreshItems has already started the timer when there is more
        // than one item.
        if (!timerRunning && itemCount > 1) {
            timer.start();
            timerRunning = true;
        }

    }

    /** 指定长宽比例。默认是长是宽的1.4倍 */
    public void setAspectRatio(float ratio) {
        this.aspectRatio = ratio;
        // Resizes at once, using the activity and pager set by the constructor.
        adjustHeight();
    }

    /** 调整ViewPager高度 */
    @SuppressWarnings("deprecation")
    private void adjustHeight() {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // Whole-display size in pixels from the deprecated Display getters, also copied into
        // AllCoinConfig.
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        this.screenWidth = width;
        AllCoinConfig.screenWidth = width;
        AllCoinConfig.screenHeight = height;
        // Height is width divided by the ratio, truncated: 1080 px wide at 1.4 gives 771 px.
        this.viewHeight = (int) (this.screenWidth / this.aspectRatio);
        ViewGroup.LayoutParams tp = viewPager.getLayoutParams();
        tp.height = this.viewHeight;
        viewPager.setLayoutParams(tp);
    }

    private void showNumberIndicator() {
        // Replaces whatever the container held, dots included.
        dotContainer.removeAllViews();

        indicatorText = new TextView(activity);
        indicatorText.setTextSize(12);
        indicatorText.setBackgroundResource(R.drawable.blackhalf_round_bg_shap);
        indicatorText.setPadding(
                DensityUtils.dp2px(activity, 10),
                0,
                DensityUtils.dp2px(activity, 10),
                0
        );
        indicatorText.setGravity(Gravity.CENTER);
        if (itemCount > 0) {
            indicatorText.append(createColoredText("1", R.color.theme_color));
        }else{
            indicatorText.append(createColoredText("0", R.color.theme_color));
        }
        indicatorText.append(createColoredText("/" + (itemCount), R.color.white));

        dotContainer.addView(indicatorText);

        // Casts the container's params, so the container must sit in a RelativeLayout; the rules
        // move it to the right edge, centred vertically.
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) dotContainer.getLayoutParams();

        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        // 右下角
        params.setMargins(0, 0, DensityUtils.dp2px(activity, 10), DensityUtils.dp2px(activity, 10));
    }

    /**
     * Colours the whole string with one span; the colour is looked up from the resource on each
     * call.
     */
    public SpannableString createColoredText(String text, int colorRes) {
        SpannableString spannable = new SpannableString(text);

        spannable.setSpan(
                new ForegroundColorSpan(activity.getResources().getColor(colorRes)),
                0,
                text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        return spannable;
    }

    // 显示点指示器
    private void showDotIndicator() {
        dotContainer.removeAllViews();
        // Clearing the list together with the views keeps one dot entry per item for
        // updateDotIndicator.
        dots.clear();

        for (int i = 0; i < itemCount; i++) {
            ImageView imageView = new ImageView(activity);
            // The first dot starts focused because refreshItems puts the pager on a page showing
            // item 0.
            if (i == 0) {
                imageView.setImageResource(R.drawable.dot_foucs_shap);
            } else {
                imageView.setImageResource(R.drawable.dot_normal_shap);
            }
            // Added before its params are read: the LinearLayout supplies
            // LinearLayout.LayoutParams on addView, and a new ImageView has none before that.
            dotContainer.addView(imageView);
            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) imageView.getLayoutParams();
            // 控制大小
            params.width = DensityUtils.dp2px(activity, dotSize);
            params.height = DensityUtils.dp2px(activity, dotSize);
            // 控制横向间距
            if (i != 0) {
                params.setMargins(DensityUtils.dp2px(activity, dotSize), 0, 0, 0);
            }
            imageView.setLayoutParams(params);

            dots.add(imageView);
        }

    }

    /**
     * Created without a Looper, so messages run on the looper of the thread that builds the
     * controller.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // handle timer ticking
            switch (msg.what) {
                case 2:
                    // Moves the pager one page ahead, then restarts the timer, so one step every
                    // five seconds continues until pause or a press cancels it.
                    BannerController.this.setPage(++BannerController.this.currentPosition);
                    BannerController.this.timer.start();
                    BannerController.this.timerRunning = true;
                    break;

                default:
                    break;
            }
        };

        ;
    };
    // 自动轮播定时器,5 seconds per tick
    private CountDownTimer timer = new CountDownTimer(5000, 5000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // ..do nothing
        }

        @Override
        public void onFinish() {
            // Does not move the pager itself; the message hands the step to the handler.
            Message msg = Message.obtain();
            msg.what = 2;
            BannerController.this.handler.sendMessage(msg);
        }
    };

    public void resume() {
        // The first call only clears skipFirst; later calls restart autoplay when there is more
        // than one item and it is not already running.
        if (skipFirst) {
            skipFirst = false;
        } else {
            if (itemCount != 0 && !timerRunning && itemCount > 1) {
                timer.start();
                timerRunning = true;
            }
        }
    }

    public void pause() {
        // Also called by refreshItems when the list becomes empty.
        timer.cancel();
        timerRunning = false;
    }

    /** ViewPager 的适配器，循环滚动实现技巧-返回最大化数量,在定位到中间位置 */
    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Checks the active list directly rather than itemCount: a non-empty list gives
            // Integer.MAX_VALUE pages, and an empty or null one gives none.
            if ((mode == modeResource && BannerController.this.resIds != null && BannerController.this.resIds.length != 0)
                    || (mode == modeUrl && BannerController.this.urls != null && BannerController.this.urls.size() != 0)) {
                return Integer.MAX_VALUE;
            } else {
                return 0;
            }
        }

        /** Every page is made again when the list changes, so none keeps an old image. */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new Fresco view for each page; destroyItem removes it when the pager drops that
            // page.
            SimpleDraweeView iv = new SimpleDraweeView(BannerController.this.activity);
            iv.setScaleType(ScaleType.CENTER_CROP);
            container.addView(iv);
            if (itemCount != 0) {
                if (mode == modeResource) {
                    // Maps the page to an item by page % itemCount, e.g. page 1073741826 with 5
                    // items gives item 1; the image is bound through the application instance's
                    // fbBindImageResId.
                    int i = position % itemCount;
                    SampleApplicationLike.getInstance().fbBindImageResId(iv, resIds[i]);
                }
                if (mode == modeUrl) {
                    // Same mapping for URLs, bound through fbBindImageUrl.
                    int i = position % itemCount;
                    SampleApplicationLike.getInstance().fbBindImageUrl(iv, urls.get(i));
                }
            }
            return iv;
        }

    }
}
