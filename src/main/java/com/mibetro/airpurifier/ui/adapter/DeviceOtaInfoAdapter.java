/*
 * Turns a firmware record's description into list rows. The constructor splits the description at
 * newlines into one remark row per line, and puts a single label row first when at least one line
 * exists. Each row object stores its view type; getItemViewType returns it, onCreateViewHolder
 * uses it to pick a layout, and the view holder casts the item by the same type to read its text.
 */
package com.mibetro.airpurifier.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.airpurifier.R;
import com.mibetro.airpurifier.model.DBDevice;
import com.mibetro.airpurifier.model.DBDeviceOtaInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>功能说明 : 固件说明的Adapter</p>
 */
public class DeviceOtaInfoAdapter extends RecyclerView.Adapter<DeviceOtaInfoAdapter.OtaViewHolder> {

    /**
     * Filled once in the constructor; rows are label-first, then remarks in description order.
     */
    public List<OtaItem> items;

    private Context context;

    private static final int VIEW_TYPE_LABEL = 0;
    private static final int VIEW_TYPE_REMARK = 1;

    public DeviceOtaInfoAdapter(Context context, DBDeviceOtaInfo deviceOtaInfo) {
        this.context = context;
        this.items = new ArrayList<>();
        List<String> strings = new ArrayList<>();
        // Example: "Fix A\nFix B" yields three rows: label, "Fix A", "Fix B". An empty or null
        // description yields no rows, not even the label. String.split drops trailing empty
        // strings, so "A\n\n" gives one remark, while "A\n\nB" keeps the blank middle line as its
        // own row.
        if (!TextUtils.isEmpty(deviceOtaInfo.getDesc())) {
            String[] split = deviceOtaInfo.getDesc().split("\n");
            if (split != null) {
                for (String s : split) {
                    strings.add(s);
                }
            }
        }
        if (strings.size() > 0) {
            items.add(new RemarkLabelItem(context.getString(R.string.ap_device_ota_remark_label)));
        }
        for (String string : strings) {
            items.add(new RemarkItem(string));
        }
    }

    /**
     * Uses the nickname when it is non-empty. Otherwise it takes four characters from the id's
     * end: two starting five from the end, then the last two. For example "AA:BB:CC:DD:EE:FF"
     * gives "EE" plus "FF", so the name is the plugin name plus "-EEFF". The id needs at least
     * five characters.
     */
    private String buildDeviceName(DBDevice DBDevice) {
        if (!TextUtils.isEmpty(DBDevice.getNickName())) {
            return DBDevice.getNickName();
        }
        String deviceId = DBDevice.getDeviceId();
        String tail = deviceId.substring(deviceId.length() - 5, deviceId.length() - 3) +
                deviceId.substring(deviceId.length() - 2);

        return context.getString(R.string.ap_mai_plugin_name) + "-" + tail;
    }

    @Override
    public OtaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both layouts are read through the same R.id.name view in OtaViewHolder.
        switch (viewType) {
            case VIEW_TYPE_LABEL:
                return new OtaViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ap_item_ota_label, parent, false));
            case VIEW_TYPE_REMARK:
                return new OtaViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ap_item_ota_remark, parent, false));
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(OtaViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Each row's stored type drives both layout choice and the cast in bind.
        return items.get(position).viewType;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    public class OtaItem {
        int viewType;

        public OtaItem(int viewType) {
            this.viewType = viewType;
        }
    }

    public class RemarkLabelItem extends OtaItem {

        String text;

        public RemarkLabelItem(String text) {
            super(VIEW_TYPE_LABEL);
            this.text = text;
        }
    }

    public class RemarkItem extends OtaItem {

        String text;

        public RemarkItem(String text) {
            super(VIEW_TYPE_REMARK);
            this.text = text;
        }
    }

    public class OtaViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;

        public OtaViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.name);
        }

        public void bind(OtaItem item) {
            // The holder's own view type is used here; it matches the item's type because both
            // come from getItemViewType for the same position.
            switch (getItemViewType()) {
                case VIEW_TYPE_LABEL:
                    nameView.setText(((RemarkLabelItem) item).text);
                    break;
                case VIEW_TYPE_REMARK:
                    nameView.setText(((RemarkItem) item).text);
                    break;
            }
        }
    }
}
