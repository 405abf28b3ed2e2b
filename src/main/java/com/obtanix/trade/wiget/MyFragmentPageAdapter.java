/*
 * Pages a ViewPager with fragments that are added under caller-supplied tags, so a page already
 * held by the FragmentManager is re-attached instead of being built again through getItem. While
 * the pager updates, instantiateItem and destroyItem collect their attach, add and detach steps in
 * one shared transaction, and finishUpdate commits that transaction and clears it for the next
 * round. setPrimaryItem moves the menu and user-visible flags to the page in front, and a page
 * that is added or re-attached starts with both flags off unless it is already that page.
 * setTagName must be called with one tag per position before the pager asks for any page.
 */
package com.obtanix.trade.wiget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 与FragmentPagerAdapter相同，但每页的Fragment以setTagName给出的tag加入，
 * 宿主可用findFragmentByTag找回（如重建后）已有的页面
 */
public abstract class MyFragmentPageAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    /**
     * Opened lazily by the first instantiateItem or destroyItem of an update, and set back to null
     * once finishUpdate commits it.
     */
    private FragmentTransaction currentTransaction = null;
    private Fragment currentPrimaryItem = null;
    private List<String> tagNames;

    public MyFragmentPageAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    /**
     * 每页Fragment的tag，下标与页面位置对应
     */
    public void setTagName(List<String> tagNames) {
        this.tagNames = tagNames;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        // Throws if tagNames is unset or shorter than the page count, and a duplicate tag makes
        // two positions share one fragment.
        String tag = tagNames.get(position);
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            currentTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            // The fragment goes into the pager's own container, so its view is placed in the
            // pager.
            currentTransaction.add(container.getId(), fragment, tag);
        }
        if (fragment != currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        currentTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            // Running the transaction now means the fragments' views exist before the pager next
            // calls isViewFromObject; it is also allowed after the host has saved its state.
            currentTransaction.commitNowAllowingStateLoss();
            currentTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
