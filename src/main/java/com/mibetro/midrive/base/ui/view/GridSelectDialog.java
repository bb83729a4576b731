/*
 * Bottom dialog that shows a grid of icon-and-label cells and reports the tapped cell's index to a
 * listener. Callers set the items, title and listener first. initView then finds the views,
 * attaches the inner adapter (which reads the items array each time it renders), and shows the
 * title only when it is non-empty. Tapping any cell notifies the listener and closes the dialog,
 * and the single button only closes it.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.utils.DensityUtils;

public class GridSelectDialog extends BaseBottomDialog {

    /**
     * Backing array for the grid; the adapter treats null as zero cells.
     */
    private GridItem[] items;
    private GridView gridView;
    private LayoutInflater inflater;
    private OnItemSelectListener listener;
    private TextView titleView;
    private View singleButton;
    private String title;

    public GridSelectDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_grid_select;
    }

    @Override
    public void initView(Window window) {
        inflater = LayoutInflater.from(getContext());
        gridView = window.findViewById(R.id.grid);
        titleView = window.findViewById(R.id.title);
        singleButton = window.findViewById(R.id.btn_single);
        // A transparent selector means no highlight is drawn behind a pressed cell.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setAdapter(new GridAdapter());
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            // The listener is optional, and the dialog closes after a tap either way.
            if (null != listener) {
                listener.onItemSelected(position);
            }
            dismiss();
        });
        // title is read only here, so setDialogTitle must be called before the view is initialised
        // to have any effect.
        if (!TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        singleButton.setOnClickListener(v -> dismiss());
    }

    /**
     * Swaps the array reference without calling notifyDataSetChanged on the adapter.
     */
    public void setItems(GridItem[] items) {
        this.items = items;
    }

    /**
     * gridView is assigned in initView, so call this only after that. The dp value is converted to
     * pixels and cast to int, which drops any fraction, and the same padding is applied to all
     * four sides.
     */
    public void setPaddingDp(float paddingDp){
        int padding = (int)DensityUtils.dpToPx(getContext().getResources(), paddingDp);
        gridView.setPadding(padding, padding, padding, padding);
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public void setDialogTitle(String title) {
        this.title = title;
    }

    /**
     * Adapter over the outer items field, with one cell per entry and the position used as the id.
     */
    class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return null == items ? 0 : items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as is. A fresh cell is inflated without attaching it to
            // the parent, because the grid adds it itself.
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.item_grid_select, parent, false);
            }
            ((ImageView) convertView.findViewById(R.id.icon)).setImageDrawable(items[position].getIcon());
            ((TextView) convertView.findViewById(R.id.title)).setText(items[position].getTitle());
            return convertView;
        }
    }

    /**
     * Receives the zero-based index of the tapped cell in the items array.
     */
    public interface OnItemSelectListener {
        void onItemSelected(int position);
    }

    /**
     * Holds one cell's icon and label; either stays null if never set.
     */
    public static class GridItem {
        private Drawable icon;
        private String title;

        public Drawable getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }

        public void setIcon(Drawable icon) {
            this.icon = icon;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
