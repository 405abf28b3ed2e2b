/*
 * Shows a swipeable guide of four fixed images in a ViewPager. An anonymous PagerAdapter inflates
 * one page layout per position, puts the matching image into it and returns the page view itself
 * as the key, which isViewFromObject and destroyItem rely on. All setup happens in onCreate, and
 * the BaseActivity hooks are left empty.
 */
package com.obtanix.trade.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;

/**
 * 引导页：主要是四张图片
 */
public class GuideActivity extends BaseActivity {

    private ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        viewPager = (ViewPager) findViewById(R.id.guide_vp);

        // The page count comes from this array's length, and each pager position indexes it
        // directly, so adding an image adds a page.
        final int[] guideImages = {R.drawable.guidee_1, R.drawable.guidee_2, R.drawable.guidee_3, R.drawable.guidee_4};
        PagerAdapter adapter = new PagerAdapter() {

            @Override
            public int getCount() {
                return guideImages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Works because instantiateItem returns the added page view itself as its key
                // object.
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes a page the pager no longer keeps, so that page is inflated again when
                // the user swipes back to it.
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = inflateView(R.layout.item_guide_vp);
                ImageView imageView = (ImageView) view.findViewById(R.id.guide_vp_iv);
                imageView.setImageResource(guideImages[position]);
                container.addView(view);
                return view;
            }

        };
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void initView() {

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

}
