/*
 * Shows a two-column grid of items supplied by the host PluginSelecterActivity: category headers,
 * plugin entries, device-profile entries and one shared BLE scanner view. The adapter keeps no
 * data of its own. Every count, type lookup and bind calls fetchItems(), so it reads the host's
 * list as it stands at that moment. Each item's getType() value picks the row's layout, span,
 * spacing and click handling. Tapping a plugin or device entry starts that entry's add or init
 * flow and sets the host's result to 1, while onResume sets the title and a toolbar icon that
 * opens PluginListFragment.
 */
package com.mibetro.midrive.app.device;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.MiDriveBaseActivity;
import com.mibetro.midrive.app.view.BleScanner;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.DeviceProfile;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.utils.DensityUtils;

import analytics.Analytics;

import java.util.List;

public class AddDeviceFragment extends MiDriveBaseActivity {
    /**
     * Column count, used both by the GridLayoutManager and as the span returned for full-row
     * items, so changing it keeps header and scanner rows full width.
     */
    private static int spanCount = 2;

    private RecyclerView recyclerView;
    private DeviceGridAdapter adapter;

    /**
     * Returns the scanner view owned by the host activity, or null when this screen is hosted by
     * another activity; onCreateViewHolder reuses this single instance for type-3 rows.
     */
    private BleScanner fetchScanner() {
        if (getActivity() instanceof PluginSelecterActivity) {
            return ((PluginSelecterActivity) getActivity()).getBleScanner();
        }
        return null;
    }

    /**
     * Reads the host's list on each call instead of caching it, so the adapter's count and types
     * follow the list's current contents; returns null when the host is not
     * PluginSelecterActivity.
     */
    private List<PluginSelecterActivity.ListItem> fetchItems() {
        if (getActivity() instanceof PluginSelecterActivity) {
            return ((PluginSelecterActivity) getActivity()).getListItems();
        }
        return null;
    }

    public RecyclerView.Adapter getAdapter(){
        return adapter;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list view is built in code rather than inflated, then added to the supplied
        // container so that it fills it.
        recyclerView = new RecyclerView(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(recyclerView, layoutParams);

        // The container may turn the plain params into its own params type; the 10dp side margins
        // are applied only when that type supports margins.
        if (recyclerView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            marginParams.leftMargin = (int) DensityUtils.dipToPx(getResources(), 10);
            marginParams.rightMargin = (int) DensityUtils.dipToPx(getResources(), 10);
        }
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        // Category headers (type 0) and the scanner (type 3) span the full row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                if (adapter.getItemViewType(i) == 0 || adapter.getItemViewType(i) == 3) {
                    return spanCount;
                }
                return 1;
            }
        });
        // Scanner rows get 6dp on each side and 12dp above and below, headers get 6dp on each side
        // only, and entries get 6dp on each side plus 12dp below; two entries sharing a row
        // therefore end up 6 + 6 = 12dp apart.
        RecyclerView.ItemDecoration decoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                if (adapter.getItemViewType(position) == 3) {
                    outRect.left = (int) DensityUtils.dipToPx(getResources(), 6);
                    outRect.top = (int) DensityUtils.dipToPx(getResources(), 12);
                    outRect.right = (int) DensityUtils.dipToPx(getResources(), 6);
                    outRect.bottom = (int) DensityUtils.dipToPx(getResources(), 12);
                } else if (adapter.getItemViewType(position) == 0) {
                    outRect.left = (int) DensityUtils.dipToPx(getResources(), 6);
                    outRect.right = (int) DensityUtils.dipToPx(getResources(), 6);
                } else {
                    outRect.left = (int) DensityUtils.dipToPx(getResources(), 6);
                    outRect.right = (int) DensityUtils.dipToPx(getResources(), 6);
                    outRect.bottom = (int) DensityUtils.dipToPx(getResources(), 12);
                }

            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(decoration);
        recyclerView.setHasFixedSize(true);
        // The adapter field is set before the first layout pass, because the span lookup and the
        // decoration both read it at layout time.
        adapter = new DeviceGridAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Only types 1 and 2 register a click listener, so taps on header and scanner rows do nothing.
     */
    public class DeviceGridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iconView;
        private TextView nameView;

        public DeviceGridViewHolder(View itemView, int type) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(com.mibetro.midrive.app.R.id.icon);
            nameView = (TextView) itemView.findViewById(com.mibetro.midrive.app.R.id.name);
            if (type == 1 || type == 2) {
                itemView.setOnClickListener(this);
            }
        }

        /**
         * Casts the list item according to the view type, so an item's getType() must match its
         * class: 0 is CategoryItem, 1 is PluginItem and 2 is PlatformCategoryItem; type 3 binds
         * nothing and leaves the scanner view as the host supplied it.
         */
        public void bindView(int position) {
            if (getItemViewType() == 0) {
                nameView.setText(((PluginSelecterActivity.CategoryItem) fetchItems().get(position)).getCategoryName());
            } else if (getItemViewType() == 1) {
                IPlatformPlugin plugin = ((PluginSelecterActivity.PluginItem) fetchItems().get(position)).getPlugin();
                iconView.setImageResource(plugin.getPluginSimpleIcon());
                nameView.setText(plugin.getPluginName());
            } else if (getItemViewType() == 2) {
                DeviceProfile device = ((PluginSelecterActivity.PlatformCategoryItem) fetchItems().get(position)).getPlatformCategory();
                iconView.setImageResource(device.getIconRes());
                nameView.setText(device.getDeviceName());

            }
        }

        /**
         * Looks the item up by getAdapterPosition() at tap time rather than by the bound position,
         * so it matches the list's current order; result 1 is set only when the plugin or profile
         * is non-null.
         */
        @Override
        public void onClick(View view) {
            if (getItemViewType() == 1) {
                IPlatformPlugin plugin = ((PluginSelecterActivity.PluginItem) fetchItems().get(getAdapterPosition())).getPlugin();
                if (plugin != null) {
                    plugin.addDevice(getContext());
                    getActivity().setResult(1);
                }
            } else if (getItemViewType() == 2) {
                DeviceProfile device = ((PluginSelecterActivity.PlatformCategoryItem) fetchItems().get(getAdapterPosition())).getPlatformCategory();
                if (device != null) {
                    device.init(getContext());
                    getActivity().setResult(1);
                }
            }
        }
    }

    /**
     * Adapter with no backing field; all four overrides defer to fetchItems() or to the holder.
     */
    public class DeviceGridAdapter extends RecyclerView.Adapter<DeviceGridViewHolder> {

        @Override
        public void onBindViewHolder(DeviceGridViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public DeviceGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            DeviceGridViewHolder viewHolder;
            // Headers and entries inflate fresh layouts, while type 3 wraps the host's existing
            // scanner view instead of creating a new one.
            if (viewType == 0) {
                viewHolder = new DeviceGridViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.mibetro.midrive.app.R.layout.item_plugin_selecter_category, parent, false), viewType);
            } else if (viewType == 3) {
                // The scanner view is shared, so detach it from any previous parent first
                BleScanner scanner = fetchScanner();
                if (scanner.getParent() != null) {
                    ((ViewGroup) scanner.getParent()).removeView(scanner);
                }
                // fetchScanner() is called again here and returns the same host view that was
                // detached just above.
                viewHolder = new DeviceGridViewHolder(fetchScanner(), viewType);
            } else {
                viewHolder = new DeviceGridViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.mibetro.midrive.app.R.layout.item_plugin_selecter_grid, parent, false), viewType);
            }

            return viewHolder;
        }

        @Override
        public int getItemCount() {
            // Reports zero items when the host is not PluginSelecterActivity, so the grid stays
            // empty.
            return fetchItems() != null ? fetchItems().size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            return fetchItems().get(position).getType();
        }
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the title, record state and more icon are set again each time
        // this screen returns to the foreground.
        super.onResume();
        _mActivity.setTitle(R.string.add_device);
        if(_mActivity instanceof BaseProjectActivity) {
            ((BaseProjectActivity) _mActivity).setRecordState(true, getResources().getColor(com.mibetro.midrive.app.R.color.windowBackgroundColor));
            ((BaseProjectActivity) _mActivity).setMoreIcon(R.drawable.ic_nav_list, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Logs the tap before pushing the plugin list screen.
                    Analytics.onEvent("Event_app_add_page_list_click");
                    start(new PluginListFragment());
                }
            });
        }
    }
}
