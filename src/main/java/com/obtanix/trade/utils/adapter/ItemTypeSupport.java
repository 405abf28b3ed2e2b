/*
 * Gives the view type count and each item's layout and view type.
 */
package com.obtanix.trade.utils.adapter;

public interface ItemTypeSupport<T> {
	int getViewTypeCount();

	int getLayoutId(int position, T item);

	int getItemViewType(int position, T item);

}
