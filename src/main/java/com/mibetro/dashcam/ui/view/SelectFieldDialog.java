/*
 * A bottom dialog with an optional title and description, a list of items that each show one image
 * through GifLoader, and a single confirm button that closes it. The window is filled once in
 * initView: an empty title or description hides its view, the two-button row is hidden, and the
 * single button is styled and shown. The list is backed by the items field, which setItems
 * replaces and loadItems resets to one default item. The adapter reads that field each time it
 * counts or binds rows.
 */
package com.mibetro.dashcam.ui.view;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.dashcam.ui.view.glide.GifLoader;
import com.mibetro.midrive.base.ui.view.BaseBottomDialog;
import com.mibetro.midrive.base.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectFieldDialog<T extends SelectFieldDialog.Item> extends BaseBottomDialog {

    private static final String TAG = "GuideVideoDialog";
    private final BaseActivity activity;
    /**
     * The adapter reads this field on every count and bind, so replacing it changes what later
     * binds show; nothing here notifies the adapter.
     */
    private List<T> items = new ArrayList<>();
    private ItemAdapter adapter;
    private RecyclerView recyclerView;
    private String title;
    private CharSequence description;

    public SelectFieldDialog(BaseActivity activity) {
        super(activity);
        this.activity = activity;
    }

    private void populateWindow(Window window) {
        if (!TextUtils.isEmpty(title)) {
            ((TextView) window.findViewById(R.id.title)).setText(title);
        } else {
            window.findViewById(R.id.title).setVisibility(View.GONE);
        }
        // TextUtils.isEmpty treats null and an empty string alike, so an unset description hides
        // the view.
        if (!TextUtils.isEmpty(description)) {
            TextView tvDesc = (TextView) window.findViewById(com.mibetro.midrive.base.R.id.desc);
            tvDesc.setText(description);
            tvDesc.setVisibility(View.VISIBLE);
            tvDesc.setTextColor(activity.getResources().getColor(com.mibetro.midrive.base.R.color.textColorPrimary));
        } else {
            window.findViewById(com.mibetro.midrive.base.R.id.desc).setVisibility(View.GONE);
        }
        setupRecyclerView(window);
        window.findViewById(R.id.btn_container).setVisibility(View.GONE);
        Button btnSingle = (Button) window.findViewById(R.id.btn_single);
        btnSingle.setBackground(ContextCompat.getDrawable(activity, com.mibetro.midrive.base.R.drawable.btn_primary));
        btnSingle.setTextColor(ContextCompat.getColor(activity, com.mibetro.midrive.base.R.color.btn_primary));
        btnSingle.setVisibility(View.VISIBLE);
        btnSingle.setText(R.string.dc_dialog_confirm);
        btnSingle.setOnClickListener(this::onConfirmClicked);
    }

    private void onConfirmClicked(View view) {
        dismiss();
    }

    @Override
    public int getLayoutId() {
        return com.mibetro.midrive.base.R.layout.dialog_field_select;
    }

    @Override
    public void initView(Window window) {
        populateWindow(window);
    }

    public void onPrepared() {
    }

    private void onItemsChanged() {
    }

    /**
     * Resets the shared list in place to a single default Item (imageRes -1, index 0) and returns
     * that same list.
     */
    public List<T> loadItems() {
        items.clear();
        items.add((T) new Item());
        return items;
    }

    /**
     * Stores the given list itself, not a copy. Null is allowed and counts as zero rows.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }

    public void setupRecyclerView(Window window) {
        recyclerView = (RecyclerView) window.findViewById(R.id.list);

        // Caps the list height at 400dp.
        LinearLayoutManager mgr = new LinearLayoutManager(getContext()){
            @Override
            public void setMeasuredDimension(Rect childrenBounds, int wSpec, int hSpec) {
                // The incoming height spec is ignored and replaced with AT_MOST 400dp, so a short
                // list wraps its rows and a longer one scrolls within that height.
                int maxHeight = (int) DensityUtils.dpToPx(SelectFieldDialog.this.getContext().getResources(),  400);
                super.setMeasuredDimension(
                        childrenBounds,
                        wSpec,
                        View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST)
                );
            }
        };
        recyclerView.setLayoutManager(mgr);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Tells RecyclerView that changes to the items do not change its own size, which fits the
        // capped height.
        recyclerView.setHasFixedSize(true);

        adapter = new ItemAdapter();
        recyclerView.setAdapter(adapter);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Plain row model: imageRes starts at -1 when no drawable is set and index starts at 0.
     * Subclasses can be used as T.
     */
    public static class Item {
        @androidx.annotation.DrawableRes
        int imageRes = -1;

        public int getImageRes() {
            return imageRes;
        }

        public int getIndex() {
            return index;
        }

        int index = 0;

        public void setImageRes(int imageRes) {
            this.imageRes = imageRes;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iconView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.adas_install_iv);
            onItemsChanged();
        }

        public void bindView(int position) {
            // The position indexes straight into items, so the list must not shrink between the
            // count and the bind.
            GifLoader.load(activity, items.get(position).getImageRes(), iconView);
        }

        @Override
        public void onClick(View view) {

        }
    }

    public class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_adas_guide, parent, false));
        }

        @Override
        public int getItemCount() {
            // A null list gives zero rows instead of a crash.
            return items == null ? 0 : items.size();
        }
    }
}
