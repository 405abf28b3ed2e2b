/*
 * Base for fragments hosted by a BaseActivity. onAttach stores the host, onCreateView has the
 * subclass build its view and then runs initView, and onActivityCreated afterwards runs initData
 * and initListener. It also tracks whether the fragment is actually on screen by combining the
 * resume state, the user-visible hint and hidden changes, and calls onVisible or onInvisible when
 * that state changes.
 */
package com.obtanix.trade.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.obtanix.trade.application.SampleApplicationLike;

public abstract class BaseFragment extends Fragment implements OnClickListener {

    /**
     * Set in onAttach by casting the host, so a host that is not a BaseActivity fails there with a
     * ClassCastException.
     */
    protected BaseActivity activity;
    protected Bundle savedState;
    protected SampleApplicationLike applicationLike;
    protected boolean viewCreated;
    private boolean active = false;
    protected boolean visible;
    protected boolean userVisible;
    private boolean resumed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        applicationLike = SampleApplicationLike.getInstance();
        // Runs before initView, so subclasses build the view here and look up its children in
        // initView; inflateView works here because activity was already set in onAttach.
        View contentView = createView();
        savedState = savedInstanceState;
        initView();
        viewCreated = true;
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order differs from BaseActivity: here data is loaded before listeners are attached.
        initData();
        initListener();
    }

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();

    /**
     * active is private and only changes inside onVisible and onInvisible, so overrides should
     * call super to keep onPause and setUserVisibleHint deciding correctly.
     */
    protected void onVisible() {
        active = true;
        visible = true;
    }

    protected void onInvisible() {
        active = false;
        visible = false;
    }

    // The fragment counts as visible only while it is both resumed and visible to the user
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;
        // Example: a true hint before onResume does nothing, and onResume then sees userVisible
        // and calls onVisible. A false hint calls onInvisible only while active, so it is not
        // reported twice.
        if (isVisibleToUser && resumed) onVisible();
        else if (active) onInvisible();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (userVisible) onVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        if (active) onInvisible();
    }

    public abstract View createView();

    public View inflateView(int viewResId) {
        return LayoutInflater.from(activity).inflate(viewResId, null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding always reports invisible; showing reports visible only when resumed, without
        // checking userVisible.
        if (hidden)
            onInvisible();
        else if (resumed)
            onVisible();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseActivity) getActivity();
    }

}
