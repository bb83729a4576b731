/*
 * RecyclerView adapter that shows one row per device name. When the name list is null or empty and
 * showAddView is set, it shows a single "add device" placeholder row instead. getItemCount and
 * getItemViewType follow the same rule through isAddDeviceItem, so the row count and the view
 * types stay consistent.
 */
package com.mibetro.midrive.app.device;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> {

	private static final int TYPE_DEVICE = 1;

	private static final int TYPE_EMPTY = 2;

	private List<String> deviceNames;

	private Context context;

	/**
	 * Starts false, so an empty list shows no rows until setShowAddView(true).
	 */
	private boolean showAddView = false;

	public DeviceListAdapter(Context context) {
		this.context = context;
	}

	@NonNull
	@Override
	public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// TYPE_DEVICE and any unrecognised view type both inflate item_device.
		switch (viewType) {
		case TYPE_EMPTY:
			return new DeviceViewHolder(createEmptyView(parent));
		case TYPE_DEVICE:
		default:
			View view = LayoutInflater.from(context).inflate(R.layout.item_device,
					parent, false);
			return new DeviceViewHolder(view);
		}
	}

	@Override
	public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
		isAddDeviceItem(position);
	}

	private View createEmptyView(ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.empty_view_add_device,
				parent, false);

		return view;
	}

	/**
	 * Keeps the caller's list reference and redraws every row.
	 */
	public void setDeviceNames(List<String> deviceNames) {
		this.deviceNames = deviceNames;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		int itemCount = 0;
		if (deviceNames != null) {
			itemCount = deviceNames.size();
		}
		// Three names give 3 rows; null or no names give 1 row if showAddView is set, otherwise 0.
		return itemCount > 0 ? itemCount : (showAddView ? 1 : 0);
	}

	@Override
	public int getItemViewType(int position) {
		return isAddDeviceItem(position) ? TYPE_EMPTY : TYPE_DEVICE;
	}

	private boolean isAddDeviceItem(int position) {
		int itemCount = 0;
		if (deviceNames != null) {
			itemCount = deviceNames.size();
		}

		// The placeholder can only be at position 0, and only while there are no names.
		return position == 0 && showAddView && itemCount == 0;
	}

	public void setShowAddView(boolean showAddView) {
		// Notifies only on an actual change, which avoids needless full rebinds.
		if (showAddView != this.showAddView) {
			this.showAddView = showAddView;
			notifyDataSetChanged();
		}
	}

	public boolean isAddViewShown() {
		return showAddView;
	}

	public static class DeviceViewHolder extends RecyclerView.ViewHolder {

		public DeviceViewHolder(@NonNull View itemView) {
			super(itemView);
		}
	}
}
