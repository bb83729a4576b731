/*
 * Turns the description text of one OTA info record into a RecyclerView list made of a heading row
 * followed by one row per line of text. The constructor builds the items list once.
 * getItemViewType reports each item's viewType, onCreateViewHolder picks a layout for that type,
 * and the holder's bind reads the text back using the same type. Both kinds of row share
 * OtaViewHolder and its single TextView.
 */
package com.mibetro.powerstation.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.powerstation.R;
import com.mibetro.powerstation.model.DBDevice;
import com.mibetro.powerstation.model.DBDeviceOtaInfo;

import java.util.ArrayList;
import java.util.List;

public class OtaRemarkAdapter extends RecyclerView.Adapter<OtaRemarkAdapter.OtaViewHolder> {

    private static final int TYPE_LABEL = 0x00;
    private static final int TYPE_REMARK = 0x01;

    private Context context;
    public List<OtaItem> items;

    /**
     * dbDeviceOtaInfo must be non-null. For example, a description "Fix A\nFix B" yields [label,
     * "Fix A", "Fix B"], so getItemCount is 3, while an empty or null description yields no items
     * at all.
     */
    public OtaRemarkAdapter(Context context, DBDeviceOtaInfo dbDeviceOtaInfo) {
        this.context = context;
        this.items = new ArrayList<>();
        List<String> remarks = new ArrayList<>();
        if (!TextUtils.isEmpty(dbDeviceOtaInfo.getDesc())) {
            // String.split drops trailing empty strings, so "a\n" gives one remark, but a blank
            // line inside the text, as in "a\n\nb", gives an empty remark row.
            String[] arr = dbDeviceOtaInfo.getDesc().split("\n");
            if (arr != null) {
                for (String s : arr) {
                    remarks.add(s);
                }
            }
        }

        // The heading is added only when at least one remark exists, so the list never shows a
        // label on its own.
        if (remarks.size() > 0) {
            items.add(new LabelItem(context.getString(R.string.ps_device_ota_remark_label)));
        }
        for (String remark : remarks) {
            items.add(new RemarkItem(remark));
        }
    }

    private String buildDisplayName(DBDevice device) {
        String name;
        if (!TextUtils.isEmpty(device.getNickName())) {
            name = device.getNickName();
        } else {
            String deviceId = device.getDeviceId();
            name = deviceId.substring(deviceId.length() - 5, deviceId.length() - 3) + deviceId.substring(deviceId.length() - 2);
            name = context.getString(R.string.ps_mai_plugin_name) + "-" + name;
        }
        return name;
    }

    @Override
    public void onBindViewHolder(OtaViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public OtaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_LABEL:
                return new OtaViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ps_item_ota_label, parent, false));
            case TYPE_REMARK:
                return new OtaViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ps_item_ota_remark, parent, false));
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The holder's bind switches on this same value, which keeps its casts to LabelItem or
        // RemarkItem matched to the real item.
        return items.get(position).viewType;
    }

    public class OtaItem {
        /**
         * Either TYPE_LABEL or TYPE_REMARK; it selects both the row layout and the way bind reads
         * the text.
         */
        int viewType;

        public OtaItem(int viewType) {
            this.viewType = viewType;
        }
    }

    public class LabelItem extends OtaItem {

        String text;

        public LabelItem(String text) {
            super(TYPE_LABEL);
            this.text = text;
        }
    }

    public class RemarkItem extends OtaItem {

        String text;

        public RemarkItem(String text) {
            super(TYPE_REMARK);
            this.text = text;
        }
    }

    public class OtaViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        public OtaViewHolder(View itemView) {
            super(itemView);
            // Both inflated layouts come through this holder, so each one needs a TextView with id
            // name.
            nameView = itemView.findViewById(R.id.name);
        }

        public void bind(OtaItem item) {
            switch (getItemViewType()) {
                case TYPE_LABEL:
                    nameView.setText(((LabelItem) item).text);
                    break;
                case TYPE_REMARK:
                    nameView.setText(((RemarkItem) item).text);
                    break;
            }
        }
    }
}
