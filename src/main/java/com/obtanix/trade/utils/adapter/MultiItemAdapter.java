/*
 * An adapter for lists whose rows use different layouts, which asks an ItemTypeSupport for each
 * row's layout and view type. When no ItemTypeSupport is given, it falls back to the single-layout
 * path and to BaseAdapter's one-type defaults.
 */
package com.obtanix.trade.utils.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 一个多列表列表adapter，如果有多种视图的item，这个类可以让列表支持多种item共存。
 */

public abstract class MultiItemAdapter<T> extends ListAdapterBase<T> {

    protected ItemTypeSupport<T> typeSupport;

    public MultiItemAdapter(Context context, List<T> list, ItemTypeSupport<T> typeSupport) {
        super(context, list, -1);
        this.typeSupport = typeSupport;
    }

    @Override
    public int getViewTypeCount() {
        return typeSupport != null ? typeSupport.getViewTypeCount() : super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Types must fall between 0 and getViewTypeCount() minus one, because the list hands back
        // a recycled row only of the same type.
        return typeSupport != null ? typeSupport.getItemViewType(position, items.get(position)) : super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (typeSupport == null) {

            return super.getView(position, convertView, parent);

        } else {


            // The layout must agree with the view type: ViewHolder.get ignores layoutId when it
            // reuses a view, so a mismatch binds data into the wrong layout.
            int layoutId = typeSupport.getLayoutId(position, getItem(position));

            ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId,
                    position);

            convert(holder, getItem(position), position);

            return holder.getConvertView();
        }
    }
}
