/*
 * Stand-in for android-wheel's OnWheelChangedListener (not served by any registry).
 */
package kankan.wheel.widget;

public interface OnWheelChangedListener {

    /**
     * 当前条目改变时回调
     *
     * @param wheel    发生改变的滚轮
     * @param oldValue 原来的条目
     * @param newValue 新的条目
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
