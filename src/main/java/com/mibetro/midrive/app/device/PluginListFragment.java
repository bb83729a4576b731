/*
 * Shows a single-column list of category headers and plugin entries taken from the host
 * PluginSelecterActivity's plugin list. Like the grid screen, the adapter reads the host list
 * through fetchItems() on every count, type and bind call. Each item's getType() picks the row
 * layout and decides whether taps are handled. Tapping a plugin entry runs its addDevice flow and
 * sets the host's result to 1, and on resume the toolbar's more icon is hidden.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.MiDriveBaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.utils.DensityUtils;

import java.util.List;

public class PluginListFragment extends MiDriveBaseActivity {

    private RecyclerView recyclerView;
    private PluginListAdapter adapter;

    /**
     * Reads getPluginItems(), which is a different host list from the grid screen's
     * getListItems(); returns null when the host is not PluginSelecterActivity.
     */
    private List<PluginSelecterActivity.ListItem> fetchItems(){
        if(getActivity() instanceof PluginSelecterActivity){
            return ((PluginSelecterActivity)getActivity()).getPluginItems();
        }
        return null;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new RecyclerView(getContext());
        // The background is set on the container rather than on the list, so the margin strips on
        // either side share the same color.
        container.setBackgroundResource(R.color.windowBackgroundColor);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(recyclerView, layoutParams);
        // Applies a 16dp side inset, versus 10dp on the grid screen, and only when the container's
        // params type supports margins.
        if(recyclerView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            marginParams.leftMargin = (int) DensityUtils.dipToPx(getResources(),16);
            marginParams.rightMargin = (int) DensityUtils.dipToPx(getResources(),16);
        }
        // Category headers (type 0) get no bottom spacing; all other rows do
        RecyclerView.ItemDecoration decoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                if(adapter.getItemViewType(position) != 0){
                    outRect.bottom = (int)DensityUtils.dipToPx(getResources(),12);
                }

            }
        };

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(decoration);
        recyclerView.setHasFixedSize(true);
        adapter = new PluginListAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Only type 1 rows listen for clicks, so headers ignore taps.
     */
    public class PluginListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iconView;
        private TextView nameView;

        public PluginListViewHolder(View itemView,int type) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            nameView = (TextView) itemView.findViewById(R.id.name);
            if(type == 1) {
                itemView.setOnClickListener(this);
            }
        }

        /**
         * Every non-zero type is cast to PluginItem, so this list may hold only headers (type 0)
         * and PluginItem entries; any other class at a non-zero type would throw
         * ClassCastException at bind.
         */
        public void bindView(int position){
            if(getItemViewType() == 0){
                nameView.setText(((PluginSelecterActivity.CategoryItem)fetchItems().get(position)).getCategoryName());
            }else{
                IPlatformPlugin plugin = ((PluginSelecterActivity.PluginItem)fetchItems().get(position)).getPlugin();
                iconView.setImageResource(plugin.getPluginSimpleIcon());
                nameView.setText(plugin.getPluginName());
            }
        }

        @Override
        public void onClick(View view) {
            if(getItemViewType() == 1) {
                // Uses the position at tap time, and sets result 1 only when the plugin is
                // non-null.
                IPlatformPlugin plugin = ((PluginSelecterActivity.PluginItem)fetchItems().get(getAdapterPosition())).getPlugin();
                if(plugin != null) {
                    plugin.addDevice(getContext());
                    getActivity().setResult(1);
                }
            }
        }
    }
    public class PluginListAdapter extends RecyclerView.Adapter<PluginListViewHolder> {

        @Override
        public void onBindViewHolder(PluginListViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public PluginListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            PluginListViewHolder viewHolder;
            // Type 0 inflates the header layout, and every other type uses the
            // item_plugin_selecter row layout rather than the grid cell.
            if(viewType == 0){
                viewHolder = new PluginListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plugin_selecter_category, parent, false),viewType);
            }else {
                viewHolder = new PluginListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plugin_selecter, parent, false),viewType);
            }

            return viewHolder;
        }

        @Override
        public int getItemCount() {
            // Reports zero items when the host is not PluginSelecterActivity, so the list stays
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
        super.onResume();
        // Hides the more icon that the grid screen installed, so its list button does not appear
        // while this list is showing.
        if(_mActivity instanceof BaseProjectActivity) {
            ((BaseProjectActivity) _mActivity).hideMore();
        }
    }
}
