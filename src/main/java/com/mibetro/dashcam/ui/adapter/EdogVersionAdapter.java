/*
 * Lists electronic-dog data entries from a HisiEdogVersion, one row per element of getDatas().
 * Each row shows a region name, a version, a size in megabytes and a delete action. setVersion
 * swaps in the whole data object and redraws every row. A tap on the delete text is forwarded to
 * an OnEdogDeleteListener with the full entry list and the row index. The adapter removes nothing
 * itself, so the caller must pass new data through setVersion.
 */
package com.mibetro.dashcam.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.hisi.HisiEdogVersion;
import com.mibetro.dashcam.utils.DashCamUtils;

import java.util.List;

public class EdogVersionAdapter extends RecyclerView.Adapter<EdogVersionAdapter.EdogVersionViewHolder> {

    private Context context;
    /**
     * This is the source of all rows. It is null until setVersion is called, and getItemCount
     * reports zero rows while it is null.
     */
    private HisiEdogVersion version;
    private OnEdogDeleteListener listener;

    public EdogVersionAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the data and redraws every row, because no finer-grained change is known.
     */
    public void setVersion(HisiEdogVersion version) {
        this.version = version;
        notifyDataSetChanged();
    }

    public void setListener(OnEdogDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull final EdogVersionViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // A recycled row may arrive in any earlier state, so the visibility of the size, state and
        // download icon views is reset on every bind.
        holder.size.setVisibility(View.VISIBLE);

        holder.state.setVisibility(View.VISIBLE);
        holder.downloadIcon.setVisibility(View.GONE);

        String adcode = version.getDatas().get(position).getAdcode();
        String version = this.version.getDatas().get(position).getVersion();
        // The size arrives as a string of bytes. A non-numeric value throws NumberFormatException
        // here.
        double size = Double.parseDouble(this.version.getDatas().get(position).getSize());

        // The adcode is turned into the display name by DashCamUtils.getEdogAdName.
        String province = DashCamUtils.getEdogAdName(context, adcode);

        holder.province.setText(province);
        holder.size.setText(
                        context.getString(R.string.electronic_dog_version) + ": " + version + " " + context.getString(R.string.electronic_dog_size) + ": " + String.format("%.1f", size / 1024 / 1024) + "MB");
        holder.state.setText(R.string.electronic_dog_delete);
        holder.state.setTextColor(Color.parseColor("#FF3B30"));

        // The position is captured at bind time, which is why the lint warning is suppressed. The
        // listener gets that index even if rows have shifted since.
        holder.state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick(EdogVersionAdapter.this.version.getDatas(), position);
                }
            }
        });
    }

    @Override
    @NonNull
    public EdogVersionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EdogVersionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edog_province, parent, false));
    }

    @Override
    public int getItemCount() {
      return version == null || version.getDatas().size() == 0 ? 0 : version.getDatas().size();
    }

    public static class EdogVersionViewHolder extends RecyclerView.ViewHolder {

        private TextView province;
        private TextView size;
        private TextView state;
        private ImageView downloadIcon;

        public EdogVersionViewHolder(@NonNull View itemView) {
            super(itemView);
            province = itemView.findViewById(R.id.tv_province);
            size = itemView.findViewById(R.id.tv_size);
            state = itemView.findViewById(R.id.tv_state);
            downloadIcon = itemView.findViewById(R.id.iv_download);
        }
    }

    public interface OnEdogDeleteListener {
        void onDeleteClick(List<HisiEdogVersion.DatasBean> datas, int position);
    }
}
