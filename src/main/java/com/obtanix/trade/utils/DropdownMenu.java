/*
 * Shows a list of strings in a popup under the activity's header and reports the tapped index to a
 * listener. The constructor only stores its arguments. Each call to show() inflates the list
 * layout, binds the items through DropdownAdapter and opens a new PopupWindow. A row tap calls
 * selectItem, which tells the listener and then dismisses the popup. createDropDownWindow is a
 * separate static helper that builds and shows a full-size popup around any content view, with the
 * same arrow rotation.
 */
package com.obtanix.trade.utils;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.utils.adapter.ListAdapterBase;
import com.obtanix.trade.utils.adapter.ViewHolder;

import java.util.List;

/**
 * Popup list shown under the activity's header. The arrow turns 0 to 180 degrees on open
 * and 180 to 360 on dismiss, so it ends looking as it started.
 */
public class DropdownMenu {
    private Activity activity;
    private List<String> items;
    private PopupWindow window;
    private ImageView arrow;
    private OnDropdownSelectListener listener;

    public DropdownMenu(Activity acty, List<String> strings, ImageView ar, OnDropdownSelectListener l){
        activity = acty;
        items = strings;
        arrow = ar;
        listener = l;
    }
    /**
     * The activity must be a BaseActivity, because the popup anchors to its header field; any
     * other activity makes the cast throw ClassCastException. The window field is overwritten on
     * each call, so selectItem dismisses only the most recent popup.
     */
    public void show() {
        View v = LayoutInflater.from(activity).inflate(R.layout.menu_down_lv, null);

        ListView lv = (ListView) v.findViewById(R.id.menu_down_lv);
        DropdownAdapter adapter = new DropdownAdapter(activity, items, R.layout.item_menu_down);

        lv.setAdapter(adapter);
        adapter.notifyDataSetChanged();


        window = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new BitmapDrawable());
        // The x offset of 100 pixels moves the popup right of the header's left edge; the window
        // width still matches the parent.
        window.showAsDropDown(((BaseActivity) activity).header, 100, 0);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        ObjectAnimator.ofFloat(arrow, "rotation", 0, 180).setDuration(200).start();
        window.setOnDismissListener(new PopupWindow.OnDismissListener(){

            @Override
            public void onDismiss() {
                ObjectAnimator.ofFloat(arrow, "rotation", 180, 360).setDuration(200).start();
            }
        });
        // The tapped row's position is passed on unchanged, so indexes follow the order of the
        // items list.
        ListView.OnItemClickListener listListener = new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
                selectItem(pos);
            }
        };
        lv.setOnItemClickListener(listListener);
    }

    /**
     * Public, so a caller can choose an index without a tap. The listener hears first, then
     * dismiss fires the dismiss listener and the return rotation. Before show() has run, window is
     * null and only the listener is called.
     */
    public void selectItem(int pos) {
        if (listener != null) {
            listener.onItemSelected(pos);
        }
        if (window != null) {
            window.dismiss();
        }
    }

    public interface OnDropdownSelectListener {
        public void onItemSelected(int position);
    }

    class DropdownAdapter extends ListAdapterBase<String> {

        public DropdownAdapter(Context context, List<String> list, int layoutId) {
            super(context, list, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, String item, int position) {
            holder.setText(R.id.tv_dropdown_ltc, item);
        }
    }

    /**
     * Unlike show(), this popup fills its parent in both directions and is shown through
     * AppUiUtils.showPopupCompat rather than as a drop-down. The window is returned, and the
     * caller dismisses it.
     */
    public static PopupWindow createDropDownWindow(View contentView, View parent, final ImageView arrow) {
        PopupWindow window = new PopupWindow();
        window.setFocusable(true);
        window.setContentView(contentView);
        window.setBackgroundDrawable(new BitmapDrawable());

        window.setOutsideTouchable(true);

        window.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        window.setHeight(ViewGroup.LayoutParams.FILL_PARENT);

        window.update();
        AppUiUtils.showPopupCompat(window, parent);

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(arrow, "rotation", 0, 180);
        objectAnimator.setDuration(200);
        objectAnimator.start();
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(arrow, "rotation", 180, 360);
                objectAnimator.setDuration(200);
                objectAnimator.start();
            }
        });

        return window;
    }

}
