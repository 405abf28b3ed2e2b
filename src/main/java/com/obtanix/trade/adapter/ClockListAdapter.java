/*
 * Shows price alerts as swipeable rows, each with a direction icon and label, the alert price and
 * an on/off toggle, plus a delete panel revealed from the right edge. Delete and toggle clicks are
 * only forwarded to the ClockActionListener set by setListener; the adapter never changes its own
 * list. Callers swap in a new list with setClockList and must refresh the view themselves, since
 * that setter does not notify.
 */
package com.obtanix.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obtanix.trade.R;
import com.obtanix.trade.bean.ClockRemindBean;
import com.obtanix.trade.utils.TradeUtils;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.util.ArrayList;
import java.util.List;

public class ClockListAdapter extends BaseSwipeAdapter {
    private final Context context;
    /**
     * Starts empty, so getCount is 0 until a list is supplied. setClockList stores the caller's
     * list object directly, so the caller's later edits to it show on the next refresh.
     */
    private List<ClockRemindBean> clockList = new ArrayList<>();
    private ClockActionListener listener;

    public ClockListAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null argument is ignored and the previous list stays. The parameter is a raw List, and
     * each element must be a ClockRemindBean or the cast when fillValues reads it fails.
     */
    public void setClockList(List clockList) {
        if (clockList != null) {
            this.clockList = clockList;
        }
    }

    public List getClockList() {
        return clockList;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Tells BaseSwipeAdapter which view inside each row is the SwipeLayout, so it can track
        // and close open rows.
        return R.id.clock_swipe;
    }

    @Override
    public View generateView(int position, ViewGroup viewGroup) {
        // The root of item_clock must itself be a SwipeLayout, or the cast below throws
        // ClassCastException.
        View view = LayoutInflater.from(context).inflate(R.layout.item_clock, null);
        SwipeLayout swipeLayout = (SwipeLayout) view;
        return swipeLayout;
    }

    @Override
    public void fillValues(int position, View view) {
        View messageRight;
        SwipeLayout swipeLayout = (SwipeLayout) view;
        swipeLayout.setClickToClose(true);
        messageRight = swipeLayout.findViewById(R.id.message_right);
        // PullOut makes the delete panel slide in beside the row as it is dragged, not sit
        // underneath it.
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, messageRight);
        ImageView item_clock_iv = (ImageView) swipeLayout.findViewById(R.id.item_clock_iv);
        TextView item_clock_tv = (TextView) swipeLayout.findViewById(R.id.item_clock_tv);
        TextView item_clock_price = (TextView) swipeLayout.findViewById(R.id.item_clock_price);
        // Declared final because the toggle's click listener captures it to pass to onClockToggle.
        final ToggleButton item_clock_cb = (ToggleButton) swipeLayout.findViewById(R.id.item_clock_cb);
        final ClockRemindBean clock = clockList.get(position);

        messageRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Having no listener is allowed; the panel still runs closeAllItems() after the click.
                if (listener != null) {
                    listener.onClockDelete(clock);
                }
                closeAllItems();
            }
        });
        // isBigger selects an alert for a rise above the price (red up icon) rather than a fall
        // below it (green down icon).
        if (clock.isBigger()) {
            item_clock_iv.setImageResource(R.drawable.up_red);
            item_clock_tv.setText("高于：");
        } else {
            item_clock_iv.setImageResource(R.drawable.down_green);
            item_clock_tv.setText("低于：");
        }
        item_clock_price.setText(TradeUtils.trimTrailingZeros(clock.getPrice() + ""));
        // The state is set before the listener is attached, and a click listener is used rather
        // than a checked-change listener, so setting it here during binding never calls
        // onClockToggle.
        if (clock.isOpen()) {
            item_clock_cb.setChecked(true);
        } else {
            item_clock_cb.setChecked(false);
        }
        item_clock_cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The button itself is passed so the listener can read the new checked state
                    // or set it back.
                    listener.onClockToggle(clock, item_clock_cb);
                }
            }
        });
    }

    @Override
    public int getCount() {
        return clockList.size();
    }

    @Override
    public Object getItem(int position) {
        return clockList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable once the list changes.
        return position;
    }

    public void setListener(ClockActionListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the screen that owns the list; both callbacks get the bean bound to the
     * clicked row.
     */
    public interface ClockActionListener {
        /**
         * 删除响铃闹钟
         *
         * @param clock 响铃闹钟实体
         */
        void onClockDelete(ClockRemindBean clock);

        /**
         * 停止，开始响铃闹钟
         *
         * @param clock 响铃闹钟
         */
        void onClockToggle(ClockRemindBean clock, ToggleButton toggleButton);
    }
}
