/*
 * Presents a list of PlatformDevice entries in a bottom dialog, marks one as selected, and reports
 * the tapped entry to a Consumer before closing. The list comes from a DeviceListManager or from a
 * plain list. The inner adapter and view holder read the dialog's devices and selectedIndex fields
 * directly rather than keeping their own copies. Tapping a row stores its position as the new
 * selection, calls the listener if one is set and dismisses; the single button only dismisses. The
 * list grows with its content but never beyond 400dp in height.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Consumer;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.device.DeviceListManager;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.view.BaseBottomDialog;
import com.mibetro.midrive.base.utils.DensityUtils;

import java.util.List;

public class DeviceSelectDialog extends BaseBottomDialog {
    private RecyclerView recyclerView;
    /**
     * -1 means no row shows the tick. setDeviceInfo leaves this value unchanged.
     */
    private int selectedIndex = -1;
    private final DeviceAdapter adapter = new DeviceAdapter();

    DeviceListManager device;

    private List<PlatformDevice> devices;

    private Consumer<PlatformDevice> selectListener;

    public DeviceSelectDialog(Context context) {
        super(context);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_field_select;
    }

    @Override
    public void initView(Window window) {
        // Reuses a generic selection layout: the single button becomes a close button, and the
        // two-button container and the description are hidden.
        recyclerView = window.findViewById(com.mibetro.midrive.app.R.id.list);
        TextView title = window.findViewById(com.mibetro.midrive.app.R.id.title);
        title.setText(com.mibetro.midrive.app.R.string.feedback_occur_device);
        Button button = window.findViewById(com.mibetro.midrive.app.R.id.btn_single);
        button.setVisibility(View.VISIBLE);
        window.findViewById(com.mibetro.midrive.app.R.id.btn_container).setVisibility(View.GONE);
        button.setOnClickListener(this::onCloseClick);
        window.findViewById(com.mibetro.midrive.app.R.id.desc).setVisibility(View.GONE);

        // Caps the list height at 400dp
        LinearLayoutManager manager = new LinearLayoutManager(getContext()) {
            @Override
            public void setMeasuredDimension(Rect childrenBounds, int wSpec, int hSpec) {
                // Recomputed on every measure: 400dp converted to pixels, for example 1200 px at a
                // density of 3.
                int heightSize = (int) DensityUtils.dpToPx(DeviceSelectDialog.this.getContext().getResources(), 400f);
                // AT_MOST lets a short list wrap its rows, while a longer one is limited to
                // heightSize and scrolls. The incoming hSpec is not used.
                super.setMeasuredDimension(childrenBounds, wSpec, View.MeasureSpec.makeMeasureSpec(heightSize, View.MeasureSpec.AT_MOST));
            }
        };
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    public void setDeviceInfo(DeviceListManager deviceListManager) {
        this.device = deviceListManager;
        // Keeps the list object returned by the manager, so the adapter sees later changes to it
        // once notified.
        this.devices = deviceListManager.getDevices();
        adapter.notifyDataSetChanged();
    }

    public void setDeviceInfoWithSelection(DeviceListManager deviceListManager, PlatformDevice device) {
        this.device = deviceListManager;
        this.devices = deviceListManager.getDevices();
        // A device that is not in the list selects the first row instead. With devices [A, B, C],
        // device B gives index 1 and device D gives 0.
        selectedIndex = deviceListManager.getDevices().contains(device)?this.device.getDevices().indexOf(device):0;
        adapter.notifyDataSetChanged();
    }

    public void setDevices(List<PlatformDevice> devices,PlatformDevice device) {
        this.devices = devices;
        // Uses the same selection rule as setDeviceInfoWithSelection but does not notify the
        // adapter, so rows already on screen keep their old state until something else notifies
        // it.
        selectedIndex = devices.contains(device)?this.devices.indexOf(device):0;
    }

    public void setSelectListener(Consumer<PlatformDevice> selectListener) {
        this.selectListener = selectListener;
    }

    public class DeviceAdapter extends RecyclerView.Adapter<DeviceViewHolder> {
        @Override
        public void onBindViewHolder(DeviceViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_field_select_sub, parent, false);
            return new DeviceViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Reports zero rows until a device list has been supplied.
            return devices == null ? 0 : devices.size();
        }
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        ImageView selectIcon;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(com.mibetro.midrive.app.R.id.name);
            selectIcon = itemView.findViewById(R.id.iv_select);
            itemView.setOnClickListener(this);
        }

        public void bindView(int position) {
            this.nameView.setText(devices.get(position).getName());

            // Only the row at selectedIndex shows the tick and the accent colour. Other rows hide
            // the icon with INVISIBLE, which keeps its space so the names stay aligned.
            if (selectedIndex == position) {
                this.selectIcon.setVisibility(View.VISIBLE);
                this.selectIcon.setImageResource(R.drawable.base_ic_select_tick);
                this.nameView.setTextColor((getContext().getResources().getColor(com.mibetro.midrive.app.R.color.colorAccent)));
            } else {
                this.selectIcon.setVisibility(View.INVISIBLE);
                this.nameView.setTextColor((getContext().getResources().getColor(R.color.dialog_text_666)));
            }
        }

        @Override
        public void onClick(View v) {
            // Takes the holder's adapter position at tap time. The previously ticked row is not
            // redrawn because the dialog closes straight after.
            selectedIndex = getBindingAdapterPosition();
            PlatformDevice device = devices.get(selectedIndex);
            if (selectListener != null) {
                selectListener.accept(device);
            }
            dismiss();
        }
    }
}
