/*
 * Caches a row's inflated view and its child views so that list adapters can recycle rows and bind
 * data by view id. get either inflates a new row and tags the root with its holder, or recovers
 * the holder from a recycled row's tag and updates its position. getView looks up each id once
 * with findViewById and then serves it from a SparseArray. The setters build on getView, apply one
 * change and return the holder, so calls can be chained.
 */
package com.obtanix.trade.utils.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.TextView.BufferType;

/**
 * 用来复用其他view中的控件。
 */

public class ViewHolder {
    /**
     * Keyed by view id and filled lazily by getView.
     */
    private SparseArray<View> views;//用来保存view组件
    private View convertView;
    private int layoutId;
    private Context context;
    private int position;

    public ViewHolder(Context context, ViewGroup parent, int layoutId,
                      int position) {
        this.context = context;
        this.layoutId = layoutId;
        this.position = position;
        this.views = new SparseArray<View>();
        // Passing the parent with attachToRoot false lets the parent's layout params apply, while
        // the list itself adds the view.
        convertView = LayoutInflater.from(context).inflate(layoutId, parent,
                false);
        // get relies on this tag to recover the holder from a recycled view.
        convertView.setTag(this);
    }

    /**
     * 获取ViewHolder对象，如果不存在就会创建。
     *
     * @param context     上下文
     * @param convertView 要操作的View
     * @param parent      父View
     * @param layoutId    这个view的布局
     * @param position    由调用者维护的位置
     */
    public static ViewHolder get(Context context, View convertView,
                                 ViewGroup parent, int layoutId, int position) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder(context, parent, layoutId, position);
        } else {
            // A reused view must have come from this class, or the cast fails. layoutId is ignored
            // here, so the caller must pass back only a view inflated from the same layout.
            vh = (ViewHolder) convertView.getTag();
            // Only the position changes on reuse; the cached children stay valid because they
            // belong to the same row.
            vh.position = position;
        }

        return vh;
    }

    public int getPosition() {
        return position;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        // A lookup that finds nothing stores null, which counts as a miss, so that id is searched
        // again on the next call.
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked: the type comes from the assignment at the call site, and a
        // mismatch throws ClassCastException there.
        return (T) view;

    }

    public View getConvertView() {
        return convertView;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public ViewHolder setSpannableText(int viewId, SpannableString text) {
        TextView view = getView(viewId);
        view.setText(text,BufferType.SPANNABLE);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int imageResId) {
        ImageView view = getView(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    public ViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
        ImageView view = getView(viewId);
        view.setImageBitmap(bitmap);
        return this;
    }

    public ViewHolder setImageDrawable(int viewId, Drawable drawable) {
        ImageView view = getView(viewId);
        view.setImageDrawable(drawable);
        return this;
    }

    public ViewHolder setBackgroundColor(int viewId, int color) {
        View view = getView(viewId);
        view.setBackgroundColor(color);
        return this;
    }

    public ViewHolder setBackgroundResource(int viewId, int resId) {
        View view = getView(viewId);
        view.setBackgroundResource(resId);
        return this;
    }

    public ViewHolder setTextColor(int viewId, int color) {
        TextView view = getView(viewId);
        view.setTextColor(color);
        return this;
    }

    public ViewHolder setTextColorRes(int viewId, int colorRes) {
        TextView view = getView(viewId);
        // This resolves a color resource id, not a color value. Use setTextColor for ARGB ints.
        view.setTextColor(context.getResources().getColor(colorRes));
        return this;
    }

    @SuppressLint("NewApi")
    public ViewHolder setAlpha(int viewId, float alpha) {
        // Below Honeycomb, View has no setAlpha, so a zero-length AlphaAnimation that fills after
        // holds the view at that alpha instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getView(viewId).setAlpha(alpha);
        } else {
            AlphaAnimation alphaAnim = new AlphaAnimation(alpha, alpha);
            alphaAnim.setDuration(0);
            alphaAnim.setFillAfter(true);
            getView(viewId).startAnimation(alphaAnim);
        }
        return this;
    }

    public ViewHolder setVisible(int viewId, boolean visible) {
        View view = getView(viewId);
        // Hidden views use GONE, so they also give up their space in the layout.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ViewHolder linkify(int viewId) {
        TextView view = getView(viewId);
        // Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses in the
        // current text into clickable links.
        Linkify.addLinks(view, Linkify.ALL);
        return this;
    }

    public ViewHolder setTypeface(Typeface typeface, int... viewIds) {
        for (int viewId : viewIds) {
            TextView view = getView(viewId);
            view.setTypeface(typeface);
            // Applies to each id in turn and adds subpixel text positioning to the view's existing
            // paint flags.
            view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
        return this;
    }

    public ViewHolder setProgress(int viewId, int progress) {
        ProgressBar view = getView(viewId);
        view.setProgress(progress);
        return this;
    }

    public ViewHolder setProgressAndMax(int viewId, int progress, int max) {
        ProgressBar view = getView(viewId);
        // The max is set first because ProgressBar clamps progress to its current max. With max
        // 100, setting progress 150 before a new max of 200 would leave the progress at 100.
        view.setMax(max);
        view.setProgress(progress);
        return this;
    }

    public ViewHolder setMax(int viewId, int max) {
        ProgressBar view = getView(viewId);
        view.setMax(max);
        return this;
    }

    public ViewHolder setRating(int viewId, float rating) {
        RatingBar view = getView(viewId);
        view.setRating(rating);
        return this;
    }

    public ViewHolder setRatingAndMax(int viewId, float rating, int max) {
        RatingBar view = getView(viewId);
        // Uses the same order as setProgressAndMax, so the rating is clamped against the new max
        // rather than the old one.
        view.setMax(max);
        view.setRating(rating);
        return this;
    }

    public ViewHolder setTag(int viewId, Object tag) {
        View view = getView(viewId);
        view.setTag(tag);
        return this;
    }

    public ViewHolder setTagWithKey(int viewId, int key, Object tag) {
        View view = getView(viewId);
        // Android requires the key to be a resource id here; any other int makes setTag throw
        // IllegalArgumentException.
        view.setTag(key, tag);
        return this;
    }

    public ViewHolder setChecked(int viewId, boolean checked) {
        // The cast throws ClassCastException if the view does not implement Checkable, as with a
        // plain TextView.
        Checkable view = (Checkable) getView(viewId);
        view.setChecked(checked);
        return this;
    }

    /**
     * 这个没有保存。使用时要注意reusing引起的Bug。
     */
    public ViewHolder setOnClickListener(int viewId,
                                          View.OnClickListener listener) {
        View view = getView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    /**
     * 这个没有保存。使用时要注意reusing引起的Bug。
     */
    public ViewHolder setOnTouchListener(int viewId,
                                          View.OnTouchListener listener) {
        View view = getView(viewId);
        view.setOnTouchListener(listener);
        return this;
    }

    public ViewHolder setOnLongClickListener(int viewId,
                                              View.OnLongClickListener listener) {
        // As with the click and touch listeners, this listener stays on the view when the row is
        // recycled, so each bind should set it again.
        View view = getView(viewId);
        view.setOnLongClickListener(listener);
        return this;
    }

}
