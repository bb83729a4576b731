/*
 * Generic list adapter for setting rows: subclasses supply the row layout and bind each item,
 * while the base inflates rows, counts items and hides the divider on the last row. Its ViewHolder
 * caches views by id and has chainable setters, so binding code can write holder.setText2(a,
 * s).setVisible(b, v) without repeated lookups. The context is captured from the parent each time
 * a holder is created, so getContext returns null until the first row has been created.
 */
package com.mibetro.dashcam.ui.activity.menusetting.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.ui.view.SwitchButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SettingItemAdapter<T> extends RecyclerView.Adapter<SettingItemAdapter.ViewHolder> {

    /**
     * The list is kept as passed, not copied, so changes made through getItems show up on the next
     * bind.
     */
    protected List<T> items;
    public Context context;

    public SettingItemAdapter(List<T> items) {
        this.items = items;
    }

    public Context getContext() {
        return context;
    }

    public List<T> getItems() {
        return items;
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The subclass binds first; then the divider, if the row layout has one, is handled.
        bindItem(holder, items.get(position), position);
        //设置分割线显示/隐藏
        View view = holder.findView(R.id.divide);
        if (view != null){
            // With 5 items only position 4 hides its divider; this method never sets it back to
            // VISIBLE.
            if (getItemCount() - 1 == position){
                view.setVisibility(View.GONE);
            }
        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return null == items ? 0 : items.size();
    }

    protected abstract void bindItem(ViewHolder holder, T t, int position);

    protected abstract int getLayoutId();

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private Map<Integer, View> viewCache = new HashMap<>();

        public ViewHolder(View view) {
            super(view);
        }

        public View getItemView() {
            return itemView;
        }

        public <T extends View> T findView(int id) {
            // A missing id is cached as null, so it is looked up again on the next call.
            View view = viewCache.get(id);
            if (null == view) {
                view = itemView.findViewById(id);
                viewCache.put(id, view);
            }
            // The cast is unchecked, so asking for the wrong view type fails with
            // ClassCastException where the result is assigned.
            return (T) view;
        }

        public ViewHolder setText2(int id, String text) {
            ((TextView) findView(id)).setText(text);
            return this;
        }

        public ViewHolder setChecked2(int id, boolean check) {
            ((SwitchButton) findView(id)).setChecked(check);
            return this;
        }

        public ViewHolder setEnabled2(int id, boolean enable) {
            findView(id).setEnabled(enable);
            return this;
        }

        public ViewHolder setTextColor2(int id, int color) {
            ((TextView) findView(id)).setTextColor(color);
            return this;
        }

        public ViewHolder setImageRes(int id, @DrawableRes int resId) {
            ImageView imageView = findView(id);
            imageView.setImageResource(resId);
            return this;
        }

        public ViewHolder setBackground2(int id, Drawable drawable) {
            findView(id).setBackground(drawable);
            return this;
        }

        public ViewHolder setVisible(int id, int visibility) {
            findView(id).setVisibility(visibility);
            return this;
        }

        public ViewHolder setOnTouch(int id, View.OnTouchListener listener) {
            ((SwitchButton) findView(id)).setOnTouchListener(listener);
            return this;
        }

        public ViewHolder setOnClick(int id, View.OnClickListener listener) {
            findView(id).setOnClickListener(listener);
            return this;
        }
    }
}
