/*
 * Wraps one RecyclerView item view and offers setters that find a child view by id, change it and
 * return this, so calls can be chained. Each setter resolves its child through findView, which
 * keeps lookups in a per-holder SparseArray, so later binds of a reused holder skip the tree
 * search. Holders come from the constructor, from wrap for an existing view, or from inflate for a
 * layout resource.
 */
package app.view2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class QuickViewHolder extends RecyclerView.ViewHolder {

    /**
     * Child views found under rootView, keyed by view id and filled lazily by findView.
     */
    private SparseArray<View> viewCache;
    private View rootView;
    /**
     * Used only to resolve color resources in setTextColorResource.
     */
    private Context context;

    public QuickViewHolder(Context context, @NonNull View itemView) {
        super(itemView);
        this.context = context;
        this.rootView = itemView;
        this.viewCache = new SparseArray<View>();
    }

    public static QuickViewHolder wrap(Context context, View itemView) {
        return new QuickViewHolder(context, itemView);
    }

    /**
     * Inflates with attachToRoot false: the parent only supplies layout parameters, and the
     * RecyclerView attaches the item view itself.
     */
    public static QuickViewHolder inflate(Context context, ViewGroup parent, int layoutResId) {
        View itemView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        return new QuickViewHolder(context, itemView);
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * The caller's target type drives an unchecked cast, so a view of another type fails with
     * ClassCastException at the caller's assignment, not here.
     */
    public <T extends View> T findView(int viewId) {
        View view = viewCache.get(viewId);
        // A null result is stored too, but SparseArray.get returns null for it again, so an id
        // with no matching view is searched afresh on every call.
        if (view == null) {
            view = rootView.findViewById(viewId);
            viewCache.put(viewId, view);
        }
        return (T) view;
    }

    public QuickViewHolder setText(int viewId, String value) {
        TextView textView = findView(viewId);
        textView.setText(value);
        return this;
    }

    public QuickViewHolder linkifyText(int viewId) {
        TextView textView = findView(viewId);
        Linkify.addLinks(textView, Linkify.ALL);
        return this;
    }

    public QuickViewHolder setTextColor(int viewId, int textColor) {
        TextView textView = findView(viewId);
        textView.setTextColor(textColor);
        return this;
    }

    public QuickViewHolder setTextColorResource(int viewId, int textColorResId) {
        TextView textView = findView(viewId);
        // Turns the resource id into a color through the holder's context before applying it.
        textView.setTextColor(context.getResources().getColor(textColorResId));
        return this;
    }

    public QuickViewHolder setImageResource(int viewId, int imageResId) {
        ImageView imageView = findView(viewId);
        imageView.setImageResource(imageResId);
        return this;
    }

    public QuickViewHolder setImageDrawable(int viewId, Drawable drawable) {
        ImageView imageView = findView(viewId);
        imageView.setImageDrawable(drawable);
        return this;
    }

    public QuickViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
        ImageView imageView = findView(viewId);
        imageView.setImageBitmap(bitmap);
        return this;
    }

    public QuickViewHolder setBackgroundColor(int viewId, int color) {
        View view = findView(viewId);
        view.setBackgroundColor(color);
        return this;
    }

    public QuickViewHolder setBackgroundResource(int viewId, int backgroundResId) {
        View view = findView(viewId);
        view.setBackgroundResource(backgroundResId);
        return this;
    }

    public QuickViewHolder setVisible(int viewId, boolean visible) {
        View view = findView(viewId);
        // Hiding uses GONE, which also frees the view's layout space, rather than INVISIBLE.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public QuickViewHolder setChecked(int viewId, boolean checked) {
        // The view must implement Checkable, such as a CheckBox or Switch; otherwise the cast
        // throws ClassCastException.
        View view = findView(viewId);
        ((Checkable) view).setChecked(checked);
        return this;
    }

    public QuickViewHolder setTag(int viewId, Object tag) {
        View view = findView(viewId);
        view.setTag(tag);
        return this;
    }

    /**
     * View.setTag(int, Object) needs key to be a resource id and throws IllegalArgumentException
     * for other keys.
     */
    public QuickViewHolder setTagWithKey(int viewId, int key, Object tag) {
        View view = findView(viewId);
        view.setTag(key, tag);
        return this;
    }

    @SuppressLint("NewApi")
    public QuickViewHolder setAlpha(int viewId, float alpha) {
        View view = findView(viewId);
        view.setAlpha(alpha);
        return this;
    }

    public QuickViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = findView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    public QuickViewHolder setOnLongClickListener(int viewId, View.OnLongClickListener listener) {
        View view = findView(viewId);
        view.setOnLongClickListener(listener);
        return this;
    }

    public QuickViewHolder setOnTouchListener(int viewId, View.OnTouchListener listener) {
        View view = findView(viewId);
        view.setOnTouchListener(listener);
        return this;
    }

    public QuickViewHolder setProgress(int viewId, int progress) {
        ProgressBar progressBar = findView(viewId);
        progressBar.setProgress(progress);
        return this;
    }

    public QuickViewHolder setMax(int viewId, int max) {
        ProgressBar progressBar = findView(viewId);
        progressBar.setMax(max);
        return this;
    }

    public QuickViewHolder setProgressAndMax(int viewId, int progress, int max) {
        ProgressBar progressBar = findView(viewId);
        // Max is set before progress because ProgressBar clamps progress to the current max: with
        // an old max of 100, setting progress 150 first would store 100 before max rose to 200.
        progressBar.setMax(max);
        progressBar.setProgress(progress);
        return this;
    }

    public QuickViewHolder setRating(int viewId, float rating) {
        RatingBar ratingBar = findView(viewId);
        ratingBar.setRating(rating);
        return this;
    }

    public QuickViewHolder setRatingAndMax(int viewId, float rating, int max) {
        RatingBar ratingBar = findView(viewId);
        // Same order as setProgressAndMax, so the rating is not limited by the previous maximum.
        ratingBar.setMax(max);
        ratingBar.setRating(rating);
        return this;
    }

    /**
     * Applies one typeface to each listed TextView; with no ids it changes nothing.
     */
    public QuickViewHolder setTypefaces(Typeface typeface, int... viewIds) {
        for (int viewId : viewIds) {
            TextView textView = findView(viewId);
            textView.setTypeface(typeface);
            // The OR adds subpixel text positioning and keeps every paint flag already set on the
            // view.
            textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
        return this;
    }
}
