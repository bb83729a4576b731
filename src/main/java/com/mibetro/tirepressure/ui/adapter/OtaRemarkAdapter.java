/*
 * Turns the OTA description of a DBDeviceOtaInfo into a flat RecyclerView list: one RemarkItem
 * heading, then one LabelItem per description line. getItemViewType reports each item's viewType,
 * onCreateViewHolder picks a layout from it, and OtaViewHolder.bindItem casts the item back by
 * that same type to fill its single text view.
 */
package com.mibetro.tirepressure.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.model.DBDevice;
import com.mibetro.tirepressure.model.DBDeviceOtaInfo;

import java.util.ArrayList;
import java.util.List;

public class OtaRemarkAdapter extends RecyclerView.Adapter<OtaRemarkAdapter.OtaViewHolder> {

    /**
     * Base list entry. viewType is fixed by each subclass constructor, and both getItemViewType
     * and bindItem switch on it, so a subclass must pass the type that matches its own class or
     * the cast in bindItem fails.
     */
    public class AdapterItem {
        int viewType;

        public AdapterItem(int viewType) {
            this.viewType = viewType;
        }
    }

    public class RemarkItem extends AdapterItem {

        String remarkText;

        public RemarkItem(String title) {
            super(TYPE_REMARK);
            this.remarkText = title;
        }
    }

    public class LabelItem extends AdapterItem {

        String labelText;

        public LabelItem(String value) {
            super(TYPE_LABEL);
            this.labelText = value;
        }
    }

    public List<AdapterItem> data;
    private Context context;

    private static final int TYPE_REMARK = 0;
    private static final int TYPE_LABEL = 1;

    public OtaRemarkAdapter(Context context, DBDeviceOtaInfo info) {
        this.context = context;
        data = new ArrayList<>();
        List<String> descList = new ArrayList<>();
        if (!TextUtils.isEmpty(info.getDesc())) {
            // Empty or null text skips this and leaves the list empty, with no heading. split
            // keeps empty interior lines but drops trailing ones: "a\n\nb\n" gives "a", "", "b",
            // which is three labels, one of them blank.
            String[] mdesc = info.getDesc().split("\n");
            if (mdesc != null) {
                for (String desc : mdesc) {
                    descList.add(desc);
                }
            }
        }

        if (descList.size() > 0) {
            data.add(new RemarkItem(context.getString(R.string.tp_device_ota_remark_label)));
        }
        for (String desc : descList) {
            data.add(new LabelItem(desc));
        }
    }

    /**
     * Returns the nickname, or else the plugin name, "-" and four characters from the end of the
     * device id. For "AA:BB:CC:DD:EE:FF" (17 chars) it takes indices 12-13 and 15-16, giving
     * "EEFF". An id shorter than five characters throws StringIndexOutOfBoundsException.
     */
    private String buildDeviceName(DBDevice device) {
        if (!TextUtils.isEmpty(device.getNickName())) {
            return device.getNickName();
        } else {
            String deviceId = device.getDeviceId();
            deviceId = deviceId.substring(deviceId.length() - 5, deviceId.length() - 3) + deviceId.substring(deviceId.length() - 2);
            StringBuilder sb = new StringBuilder(context.getString(R.string.tp_mai_plugin_name));
            sb.append("-").append(deviceId);
            return sb.toString();
        }
    }

    @Override
    public void onBindViewHolder(final OtaViewHolder holder, int position) {
        final AdapterItem item = data.get(position);
        holder.bindItem(item);

    }

    @Override
    public OtaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        OtaViewHolder holder = null;
        // Both layouts must hold a TextView with id name, because OtaViewHolder looks that id up
        // whichever layout it gets.
        switch (viewType) {
            case TYPE_LABEL:
                holder = new OtaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tp_item_ota_remark, parent, false));
                break;
            case TYPE_REMARK:
                holder = new OtaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tp_item_ota_label, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).viewType;
    }


    public class OtaViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;

        public OtaViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
        }

        public void bindItem(AdapterItem item) {
            // Uses the holder's own view type, set when it was created, so it relies on the item
            // at this position being the matching subclass.
            switch (getItemViewType()) {
                case TYPE_LABEL:
                    nameView.setText(((LabelItem) item).labelText);
                    break;
                case TYPE_REMARK:
                    nameView.setText(((RemarkItem) item).remarkText);
                    break;
            }

        }

    }
}
