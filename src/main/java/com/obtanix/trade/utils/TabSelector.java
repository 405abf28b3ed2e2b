/*
 * Builds a row of equal-width tabs from a list of labels, with one tab's checkbox checked at a
 * time. setup must run before selectTab, because it creates the view list that selectTab walks.
 * setup checks the first tab without calling the listener. selectTab rechecks every box, leaving
 * only the chosen index checked, then reports that index.
 */
package com.obtanix.trade.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.obtanix.trade.R;

import java.util.ArrayList;
import java.util.List;

public class TabSelector {

    private Activity activity;
    private List<ViewGroup> tabViews;
    private OnTabSelectListener listener;

    public void setup(Activity act, ViewGroup layout, List<String> tabs, OnTabSelectListener l) {
        activity = act;
        listener = l;
        tabViews = new ArrayList<>();
        final int tabCount = tabs.size();
        for (int t = 0; t < tabCount; ++t) {
            final int tab = t;
            LinearLayout ltTab = (LinearLayout) View.inflate(act, R.layout.item_tab, null);
            tabViews.add(ltTab);
            // Width 0 with weight 1 shares the row evenly, so three tabs each get a third.
            ltTab.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            CheckBox item_tab_tv = (CheckBox) ltTab.findViewById(R.id.item_tab_tv);
            item_tab_tv.setText(tabs.get(t));
            if (t == 0)
                item_tab_tv.setChecked(true);
            else
                item_tab_tv.setChecked(false);
            ltTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTab(tab);
                }
            });
            // A tap on the box toggles it first; selectTab then sets every box, so the tapped one
            // still ends checked.
            item_tab_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTab(tab);
                }
            });
            layout.addView(ltTab);
        }
    }

    public void selectTab(int pos) {
        for (int t = 0; t < tabViews.size(); ++t) {
            CheckBox item_tab_tv = (CheckBox) tabViews.get(t).findViewById(R.id.item_tab_tv);
            if (pos == t)
                item_tab_tv.setChecked(true);
            else
                item_tab_tv.setChecked(false);
        }

        if (listener != null) {
            listener.onTabSelected(pos);
        }
    }

    public interface OnTabSelectListener {
        public void onTabSelected(int position);
    }
}
