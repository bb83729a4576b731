/*
 * Displays a list of mixed rows that a subclass supplies through getItems: labels, remarks with an
 * optional dot, and devices with a name and version. Each item carries its own view type. That
 * type selects the layout in onCreateViewHolder and the cast in OtaViewHolder.bind, so an item's
 * viewType must match its class. shouldShowDot is asked again on every remark bind.
 */
package com.mibetro.midrive.base.ui.ota;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.base.R;

import java.util.List;

public abstract class OtaListAdapter extends RecyclerView.Adapter<OtaListAdapter.OtaViewHolder> {

    /**
     * Values that go from each item's viewType to getItemViewType and onCreateViewHolder. Each one
     * picks one layout.
     */
    private static final int TYPE_LABEL = 0;
    private static final int TYPE_REMARK = 1;
    private static final int TYPE_DEVICE = 2;

    @Override
    public void onBindViewHolder(OtaViewHolder holder, int position) {
        holder.bind(getItems().get(position));
    }

    @Override
    public OtaListAdapter.OtaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any other view type falls through and returns null.
        switch (viewType) {
            case TYPE_LABEL:
                return new OtaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ota_label, parent, false));
            case TYPE_REMARK:
                return new OtaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ota_remark, parent, false));
            case TYPE_DEVICE:
                return new OtaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ota_device, parent, false));
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty. The other methods call getItems() without this check, so
        // they rely on the list being present whenever the count is above 0.
        return getItems() == null ? 0 : getItems().size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type is read from the item, so a LabelItem at position 0 gives TYPE_LABEL and the
        // label layout.
        return getItems().get(position).viewType;
    }

    protected abstract boolean shouldShowDot();

    protected abstract List<OtaItem> getItems();

    public class OtaViewHolder extends RecyclerView.ViewHolder {

        TextView nameView, versionView;
        ImageView dotView;

        public OtaViewHolder(View itemView) {
            super(itemView);
            // All three ids are looked up whatever the layout, and bind touches only the views its
            // type uses.
            nameView = (TextView) itemView.findViewById(R.id.name);
            versionView = (TextView) itemView.findViewById(R.id.version);
            dotView = (ImageView) itemView.findViewById(R.id.dot);
        }

        public void bind(OtaListAdapter.OtaItem otaItem) {
            // Uses the holder's type set by RecyclerView. An item whose class does not match its
            // viewType would fail the cast here.
            switch (getItemViewType()) {
                case TYPE_LABEL:
                    nameView.setText(((OtaListAdapter.LabelItem) otaItem).title);
                    break;
                case TYPE_REMARK:
                    dotView.setVisibility(shouldShowDot() ? View.VISIBLE : View.GONE);
                    nameView.setText(((OtaListAdapter.RemarkItem) otaItem).text);
                    break;
                case TYPE_DEVICE:
                    nameView.setText(((OtaListAdapter.DeviceItem) otaItem).name);
                    versionView.setText(((OtaListAdapter.DeviceItem) otaItem).version);
                    break;
            }
        }
    }

    /**
     * The item classes are inner, non-static classes, so creating one needs an adapter instance,
     * as in adapter.new LabelItem(...).
     */
    public class OtaItem {

        int viewType;

        public OtaItem(int viewType) {
            this.viewType = viewType;
        }
    }

    public class LabelItem extends OtaItem {

        String title;

        public LabelItem(String label) {
            super(TYPE_LABEL);
            title = label;
        }
    }

    public class RemarkItem extends OtaItem {

        String text;

        public RemarkItem(String text) {
            super(TYPE_REMARK);
            this.text = text;
        }
    }

    public class DeviceItem extends OtaItem {

        public String name, version;

        public DeviceItem(String name, String version) {
            super(TYPE_DEVICE);
            this.name = name;
            this.version = version;
        }
    }
}
