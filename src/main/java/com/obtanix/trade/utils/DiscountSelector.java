/*
 * Turns a list of views into a single-choice group. setItemViews attaches a click listener to each
 * view that calls select with its index. select updates selectedPosition and then reports one of
 * three events to the listener: first select, deselect, or change.
 */
package com.obtanix.trade.utils;

import android.view.View;

import java.util.List;

/**
 * Single choice over a list of item views: tapping an item selects it, tapping the selected item
 * again clears the choice. The position is -1 while nothing is selected.
 */
public class DiscountSelector {
    private List<View> itemViews;
    private int selectedPosition = -1;
    private SelectListener selectListener;

    /**
     * selectedPosition is kept, not reset, when the views are replaced.
     */
    public void setItemViews(List<View> views) {
        // Kept by reference; the positions passed to select index into this list.
        itemViews = views;
        for (int i = 0; i < views.size(); i++) {
            // A final copy per pass, because the anonymous listener can only capture a final
            // value.
            final int position = i;
            views.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                }
            });
        }
    }

    public void setSelectListener(SelectListener listener) {
        selectListener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * The position is updated before the listener is called, so the listener reads the new one.
     */
    private void select(int position) {
        int last = selectedPosition;
        // Tapping the selected item again: with 2 selected, tapping 2 sets -1 and calls
        // onUnselected with view 2.
        if (last == position) {
            selectedPosition = -1;
            if (selectListener != null) selectListener.onUnselected(itemViews.get(position));
        } else {
            selectedPosition = position;
            // Without a listener, only the position changes.
            if (selectListener == null) return;
            if (last == -1) {
                selectListener.onSelected(itemViews.get(position));
            } else {
                // Moving from 1 to 3 calls onSelectChanged(view 3, view 1); no onUnselected is
                // sent for view 1.
                selectListener.onSelectChanged(itemViews.get(position), itemViews.get(last));
            }
        }
    }

    public interface SelectListener {
        void onSelected(View view);

        void onUnselected(View view);

        /**
         * Another item was chosen while one was selected.
         */
        void onSelectChanged(View selectedView, View lastView);
    }
}
