/*
 * Backs a ViewPager with a fixed list of fragments and page titles; the titles must line up with
 * the fragments by index.
 */
package com.obtanix.trade.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class TabViewPagerAdaper extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private List<String> titles;


    public TabViewPagerAdaper(FragmentManager fm, List<Fragment> fragments,List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes from the fragments alone, so a shorter titles list makes
        // getPageTitle throw IndexOutOfBoundsException.
        return fragments.size();
    }

   @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
