/*
 * Stand-in for android-wheel's ArrayWheelAdapter (not served by any registry): the items a
 * WheelView shows, as text.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> {

    private final T[] items;

    /**
     * The real adapter keeps the context to inflate item views; here WheelView draws the text.
     */
    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.length;
    }

    /**
     * An index out of range throws here, unlike android-wheel, which returns null.
     */
    public CharSequence getItemText(int index) {
        return String.valueOf(items[index]);
    }
}
