/*
 * Lists downloaded edog data packages under a fixed title and marks rows whose pushed data has
 * another version. Each row shows the province name from the adcode plus version and size, and
 * asks EdogDataManager for that adcode's status of type 2; when that status has a non-empty
 * version different from the row's, the notify icon appears. Tapping a row's more icon hands its
 * EdogStatus to the OnUpdateListener, and updateStatus puts a fresh status for a province at the
 * end of the list.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.manager.EdogDataManager;
import com.mibetro.dashcam.model.EdogStatus;
import com.mibetro.dashcam.utils.DashCamUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载完毕电子狗view
 */
public class ElectronicDogDownloadFinishView extends LinearLayout {

    private NoRecyclerView recyclerView;
    private DownloadFinishAdapter adapter;
    private OnUpdateListener updateListener;
    private Context context;

    public ElectronicDogDownloadFinishView(Context context) {
        this(context, null);
        this.context = context;
    }

    public ElectronicDogDownloadFinishView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ElectronicDogDownloadFinishView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Same shared layout as the cached list, retitled for finished downloads; the inner list
        // is vertical.
        View view = LayoutInflater.from(context).inflate(R.layout.item_edog_province_content, this);

        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.electronic_dog_download_finish);

        recyclerView = view.findViewById(R.id.innerList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new DownloadFinishAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    private class DownloadFinishAdapter extends RecyclerView.Adapter<DownloadFinishAdapter.DownloadFinishViewHolder> {

        /**
         * Empty until setData; setList then keeps the caller's list itself, so updateStatus and
         * getDataList act on that object.
         */
        private List<EdogStatus> list = new ArrayList<>();
        private Context context;

        public DownloadFinishAdapter(Context context) {
            this.context = context;
        }

        public List<EdogStatus> getList() {
            return list;
        }

        public void setList(List<EdogStatus> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public DownloadFinishViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DownloadFinishViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edog_privince_download_finish, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull DownloadFinishViewHolder holder, int position) {
            EdogStatus status = list.get(position);
            int adcode = status.getAdcode();
            double size = status.getSize();
            String version = status.getVersion();

            holder.provinceView.setText(DashCamUtils.getEdogAdName(context, String.valueOf(adcode)));
            // Size is divided by 1024*1024 with one decimal, e.g. 5242880 gives "5.0MB".
            holder.versionView.setText(context.getString(R.string.electronic_dog_version) + ": " + version + "  "
                    + context.getString(R.string.electronic_dog_size) + ": " + String.format("%.1f", (size / (1024 * 1024))) + "MB");

            // Looked up on every bind, so the icon follows the manager's data each time the row is
            // rebound.
            EdogStatus push_edog_status = EdogDataManager.getInstance(context).getStatus(String.valueOf(adcode), 2);
            // Reset first because a recycled holder may still show the icon from an earlier row.
            holder.notifyIcon.setVisibility(GONE);
            if(push_edog_status != null){
                String status_version = push_edog_status.getVersion();
                if(!TextUtils.isEmpty(status_version)){
                    // Equal or empty versions leave the icon hidden, as set above for every
                    // bind.
                    if(!status_version.equals(version)){
                        holder.notifyIcon.setVisibility(VISIBLE);
                    }
                }
            }
            // The lambda captures this bind's status; onItemClick ignores the clicked view.
            holder.moreIcon.setOnClickListener(v -> onItemClick(status,v));

        }

        private void onItemClick(EdogStatus data,View v) {
            // With no listener the tap does nothing.
            if(updateListener != null){
                updateListener.onUpdate(data);
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class DownloadFinishViewHolder extends RecyclerView.ViewHolder {
            private ImageView notifyIcon;
            private ImageView moreIcon;
            private TextView provinceView;
            private TextView versionView;

            public DownloadFinishViewHolder(View itemView) {
                super(itemView);
                provinceView = itemView.findViewById(R.id.tv_province);
                versionView = itemView.findViewById(R.id.tv_version_size);
                notifyIcon = itemView.findViewById(R.id.iv_notify);
                moreIcon = itemView.findViewById(R.id.iv_more);
            }
        }
    }

    /**
     * Removes the entry sharing the new status's adcode and appends the new one, so that province
     * moves to the bottom; a full refresh follows because positions shift.
     */
    public void updateStatus(EdogStatus status){
        List<EdogStatus> list = adapter.getList();
        for(int i =0;i< list.size();i++){
            EdogStatus edogStatus = list.get(i);
            if(edogStatus.getAdcode() == status.getAdcode()){
                list.remove(edogStatus);
            }
        }
        list.add(status);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the live list; edits made through it reach the screen only on the next notify.
     */
    public List<EdogStatus> getDataList(){
        return adapter.getList();
    }

    /**
     * Replaces the list by reference and redraws all rows.
     */
    public void setData(List<EdogStatus> data){
        adapter.setList(data);
    }

    public interface OnUpdateListener{
        void onUpdate(EdogStatus status);
    }

    /**
     * Holds one listener; each call replaces it.
     */
    public void setOnUpdateElectronicDogDataListener(OnUpdateListener listener){
        this.updateListener = listener;
    }

}
