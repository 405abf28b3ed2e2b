/*
 * A base list adapter that keeps its items in a list, inflates one fixed layout per row through
 * ViewHolder, and leaves the data binding to convert, which subclasses implement. For each row,
 * getView fetches or creates the row's holder, then calls convert with the item at that position,
 * and finally returns the row view.
 */
package com.obtanix.trade.utils.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListAdapter的基类
 */

public abstract class ListAdapterBase<T> extends BaseAdapter {
    /** 列表需要的各种数据 */
    protected List<T> items = new ArrayList<>();
    protected Context context;
    private int layoutId;
    protected LayoutInflater inflater;


    public ListAdapterBase(Context context, List<T> items, int layoutId) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        if (items != null) {
            // The caller's list is kept by reference; with a null argument the empty default
            // stays, so getCount returns 0.
            this.items = items;
        }
        this.layoutId = layoutId;

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId,
                position);
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    /**
     * 设置列表数据，传入null时保留原数据。
     */
    public void setItems(List<T> items) {
        if (items != null) {
            this.items = items;
        }
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * 这是一个抽象方法，所有的子类都要实现这个方法，来确定如何分配holder.getview,这个方法在{@link #getView}里面被调用
     */
    public abstract void convert(ViewHolder holder, T item, int position);

}
