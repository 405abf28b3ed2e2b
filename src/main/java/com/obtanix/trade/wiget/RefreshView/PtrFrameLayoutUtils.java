/*
 * Sets up a PtrClassicFrameLayout for pull-to-refresh and adds load-more detection to the list or
 * scroll view inside it. Both init overloads go through setupRefresh, which installs a handler
 * that lets the header be pulled only while the content can scroll no higher, and which passes the
 * start of a refresh to RefreshListener.onRefresh. The list overload then reports onLoadMore
 * whenever scrolling stops on the last row. The ScrollView overload checks every scroll change and
 * reports once each time the content enters the bottom zone.
 */
package com.obtanix.trade.wiget.RefreshView;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ScrollView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 给PtrClassicFrameLayout装上下拉刷新，并在列表（或ScrollView）滑到底部时加载更多。
 * 刷新或加载结束后由调用方调用refreshComplete()收起头部。
 */
public class PtrFrameLayoutUtils {

    public interface RefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * 列表页：下拉刷新，停在最后一项时加载更多
     */
    public static void init(Activity activity, PtrClassicFrameLayout ptrLayout, final ListView listView, final RefreshListener listener) {
        setupRefresh(activity, ptrLayout, listView, listener);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // This fires on every stop at the end, so resting there twice asks twice; an empty
                // list has count 0 and last visible position -1, so it matches as well.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    listener.onLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * ScrollView页：下拉刷新，滚到离底部bottomOffset像素以内时加载更多（每到底一次通知一次）
     */
    public static void init(Activity activity, PtrClassicFrameLayout ptrLayout, final ScrollView scrollView, final int bottomOffset, final RefreshListener listener) {
        setupRefresh(activity, ptrLayout, scrollView, listener);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            // Remembers whether the previous check was inside the bottom zone, so onLoadMore fires
            // on entering the zone and not on each scroll within it.
            private boolean atBottom;

            @Override
            public void onScrollChanged() {
                View child = scrollView.getChildAt(0);
                // Example: a child 2000 px tall in an 800 px view with bottomOffset 100 reaches
                // the zone at scrollY 1100, because 1100 + 800 >= 2000 - 100; a view with no child
                // never counts as bottom.
                boolean bottom = child != null
                        && scrollView.getScrollY() + scrollView.getHeight() >= child.getHeight() - bottomOffset;
                if (bottom && !atBottom) {
                    listener.onLoadMore();
                }
                atBottom = bottom;
            }
        });
    }

    private static void setupRefresh(Activity activity, PtrClassicFrameLayout ptrLayout, final View content, final RefreshListener listener) {
        // The header's "last updated" time is kept per screen.
        ptrLayout.setLastUpdateTimeRelateObject(activity);
        ptrLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View contentView, View header) {
                // Only pull down when the list/scroll view itself is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                listener.onRefresh();
            }
        });
    }
}
