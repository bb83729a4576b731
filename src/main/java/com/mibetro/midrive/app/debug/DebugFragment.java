/*
 * Shows a routed debug screen that lists labelled actions in a RecyclerView, and tapping a row
 * runs that row's callback. createView inflates the list, attaches a DebugAdapter and then fills
 * the shared items list. The inner adapter and view holder read that list directly through the
 * outer instance. Each DebugItem pairs a title and optional detail text with an ActionCallback,
 * and any exception the callback throws is caught and printed instead of reaching the click
 * handler.
 */
package com.mibetro.midrive.app.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.MiDriveBaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.BaseApplication;
import callback.ActionCallback;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/app_second/app/debug")
public class DebugFragment extends MiDriveBaseActivity {

    private RecyclerView recyclerView;
    private DebugAdapter adapter;

    /**
     * Owned by the outer class but read by DebugAdapter for counts, binding and clicks, so every
     * change must be followed by a notify call on the adapter.
     */
    private List<DebugItem> items = new ArrayList<>();

    /**
     * Must run after adapter is assigned, because it ends with adapter.notifyDataSetChanged().
     * Clearing first means repeated calls replace the rows instead of duplicating them.
     */
    private void loadItems() {
        items.clear();
        items.add(new DebugItem("Start stetho", "调试用,生产版不会出现", () -> startStetho()));
        items.add(new DebugItem("Dashcam ble test", null, () -> runDashcamBleTest()));
        adapter.notifyDataSetChanged();
    }

    private static void startStetho() throws Exception {
        BaseApplication.initStetho();
    }

    private static void runDashcamBleTest() throws Exception {
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup rootView, Bundle savedInstanceState) {
        // With a non-null root, inflate attaches the layout and returns rootView itself, so the
        // findViewById below searches the whole root.
        View view = inflater.inflate(R.layout.list, rootView);
        recyclerView = view.findViewById(R.id.list);
        adapter = new DebugAdapter();

        recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        recyclerView.setAdapter(adapter);

        // Called last because it notifies adapter, which is only assigned a few lines above.
        loadItems();
    }

    @Override
    public String getTitle() {
        return "Debug";
    }

    class DebugItem {
        String title;
        String detail;
        ActionCallback action;

        DebugItem(String title, String detail, ActionCallback action) {
            this.title = title;
            this.detail = detail;
            this.action = action;
        }
    }

    class DebugAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            holder.titleView.setText(items.get(position).title);
            holder.detailView.setText(items.get(position).detail);
            // Each row maps to its item through the position given at bind time.
            holder.itemView.setOnClickListener(v -> onItemClick(position, v));
        }

        private void onItemClick(int position, View view) {
            try {
                // ActionCallback.run may throw a checked Exception, as startStetho can. Catching
                // it here keeps a failing debug action from propagating out of the click listener.
                items.get(position).action.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.mibetro.midrive.base.R.layout.item_list_two_line_single_select, parent, false));
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView detailView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            // The shared two-line layout carries a selection control, which is hidden so rows show
            // only title and detail.
            View view = itemView.findViewById(com.mibetro.midrive.base.R.id.select);
            view.setVisibility(View.GONE);
            titleView = itemView.findViewById(R.id.value);
            detailView = itemView.findViewById(R.id.detail);
        }
    }
}
