/*
 * Lists camera names and highlights the one row whose position equals selectedIndex with a check
 * mark, a background colour and an accent text colour. A tap only reports the row position to the
 * registered listener. The caller changes the highlight through setSelectedIndex, which rebinds
 * every row. A null name list is treated as empty.
 */
package com.mibetro.dashcam.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;

import java.util.List;

public class CamNameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<String> names;
    /**
     * Position of the highlighted row; a value outside 0..size-1 highlights nothing.
     */
    private int selectedIndex;
    private OnCamNameClickListener onItemClickListener;

    public CamNameAdapter(Context context, List<String> names, int selectedIndex) {
        this.context = context;
        this.names = names;
        this.selectedIndex = selectedIndex;
    }

    /**
     * Tapping does not move the highlight by itself; the listener has to call setSelectedIndex for
     * that.
     */
    private void notifyClicked(int position, View view) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(position);
        }
    }

    public void setOnItemClickListener(OnCamNameClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        // A full rebind is used so that both the old and the new selected row are redrawn.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return names == null ? 0 : names.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int p) {
        if (names == null) {
            return;
        }
        CamNameViewHolder camNameHolder = (CamNameViewHolder) holder;
        // The three lines below switch the check icon, background and text colour on the same
        // selectedIndex test, so a rebound row never keeps the look of the row it showed before.
        camNameHolder.checkView.setVisibility(selectedIndex == p ? View.VISIBLE : View.GONE);
        camNameHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, selectedIndex == p ? R.color.cam_list_choose_bg : com.mibetro.midrive.base.R.color.transparent));
        camNameHolder.nameView.setTextColor(ContextCompat.getColor(context, selectedIndex == p ? R.color.colorAccent : com.mibetro.midrive.base.R.color.black_85_transparent));
        camNameHolder.nameView.setText(names.get(p));
        // The lambda captures the position from bind time (the lint warning about this is
        // suppressed), so the listener gets the position of the last bind.
        camNameHolder.itemView.setOnClickListener(v -> notifyClicked(p, v));
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup p, int v) {
        // Inflates with the adapter's own context rather than the parent's.
        return new CamNameViewHolder(LayoutInflater.from(context).inflate(R.layout.item_cam_name, p, false));
    }

    private static class CamNameViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView checkView;

        public CamNameViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvCamName);
            checkView = itemView.findViewById(R.id.iv_check);
        }
    }

    public interface OnCamNameClickListener {
        void onItemClick(int position);
    }
}
