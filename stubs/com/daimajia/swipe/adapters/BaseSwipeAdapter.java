/*
 * Stand-in for AndroidSwipeLayout's BaseSwipeAdapter (not served by any registry): a BaseAdapter
 * that makes rows with generateView, fills them with fillValues and keeps their SwipeLayouts.
 */
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseSwipeAdapter extends BaseAdapter {

    // 每行的SwipeLayout和它当前显示的位置
    private final Map<SwipeLayout, Integer> shownLayouts = new HashMap<SwipeLayout, Integer>();

    /**
     * @return 行视图中SwipeLayout的id
     */
    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = generateView(position, parent);
        }
        SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position));
        // This stub only closes a reused row, while the library's adapter by default also closes
        // the other open rows whenever one opens.
        Integer shownPosition = shownLayouts.put(swipeLayout, position);
        // 复用的行换成别的条目时先关上
        if (shownPosition != null && shownPosition != position) {
            swipeLayout.close();
        }
        fillValues(position, view);
        return view;
    }

    /**
     * 关闭所有打开的行
     */
    public void closeAllItems() {
        for (SwipeLayout swipeLayout : shownLayouts.keySet()) {
            swipeLayout.close();
        }
    }
}
