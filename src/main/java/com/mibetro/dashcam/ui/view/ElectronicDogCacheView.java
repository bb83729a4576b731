/*
 * Lists cached edog data packages under a fixed title and lets the user push one of them. Each row
 * shows the province name resolved from the package's adcode, its version and its size in MB, plus
 * a push action that opens a confirmation dialog; confirming hands that row's EdogStatus to the
 * OnPushListener. Rows come from setData or addStatus, both of which work on the inner adapter's
 * list.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.graphics.Color;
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
import com.mibetro.dashcam.model.EdogStatus;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.ui.view.MessageDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 电子狗缓存view
 */
public class ElectronicDogCacheView extends LinearLayout {

    private NoRecyclerView recyclerView;
    private CachedEdogAdapter adapter;
    private OnPushListener pushListener;

    public ElectronicDogCacheView(Context context) {
        this(context,null);
    }

    public ElectronicDogCacheView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ElectronicDogCacheView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates the shared province-content layout into this view and retitles it; the inner
        // list is vertical through a default LinearLayoutManager.
        View view = LayoutInflater.from(context).inflate(R.layout.item_edog_province_content, this);

        ((TextView)view.findViewById(R.id.tv_title)).setText(R.string.electronic_dog_cached);
        recyclerView = view.findViewById(R.id.innerList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new CachedEdogAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    private class CachedEdogAdapter extends RecyclerView.Adapter<CachedEdogAdapter.CachedEdogViewHolder>{

        /**
         * Starts empty so getItemCount works before setData; setList swaps in the caller's list
         * reference.
         */
        private List<EdogStatus> list = new ArrayList<>();
        private Context context;

        public CachedEdogAdapter(Context context){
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
        public CachedEdogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CachedEdogViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edog_province,parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull CachedEdogViewHolder holder, int position) {
            // Reset on every bind because holders are recycled: cached rows always show size and
            // push text and hide the download icon.
            holder.sizeView.setVisibility(View.VISIBLE);
            holder.stateView.setVisibility(View.VISIBLE);
            holder.downloadIcon.setVisibility(View.GONE);


            EdogStatus status = list.get(position);
            int adcode = status.getAdcode();
            String version = status.getVersion();
            double size = status.getSize();

            String province = DashCamUtils.getEdogAdName(context, String.valueOf(adcode));
            holder.provinceView.setText(province);
            // Size is divided by 1024*1024 and printed with one decimal in the default locale,
            // e.g. 3670016 gives "3.5MB".
            holder.sizeView.setText(context.getString(R.string.electronic_dog_version) + ": " + version + "  "
                    + context.getString(R.string.electronic_dog_size) + ": " + String.format("%.1f", (size / (1024 * 1024))) + "MB");
            holder.stateView.setText(R.string.electronic_dog_push);
            holder.stateView.setTextColor(Color.parseColor("#32BAC0"));
            // The dialog is built on each tap, using the province name and status captured when
            // this row was bound.
            holder.stateView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageDialog dialog = new MessageDialog(context);
                    dialog.setMessage(context.getString(R.string.electronic_dog_ask_push_one)+ "【" + province + "】"
                            + context.getString(R.string.electronic_dog_ask_push_two));
                    // Cancel gets no listener, so only confirm reaches pushListener.
                    dialog.setLeftButton(context.getString(com.mibetro.midrive.base.R.string.cancel),null);
                    dialog.setRightButton(context.getString(com.mibetro.midrive.base.R.string.confirm), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Read when confirm is pressed, so a listener set after binding still
                            // gets the push; with none set, confirm sends nothing.
                            if (pushListener != null) {
                                pushListener.onPush(status);
                            }
                        }
                    });
                    dialog.show();
                }
            });
        }


        @Override
        public int getItemCount() {
            return list.size();
        }

        public class CachedEdogViewHolder extends RecyclerView.ViewHolder{
            private TextView provinceView;
            private TextView sizeView;
            private TextView stateView;
            private ImageView downloadIcon;

            public CachedEdogViewHolder(@NonNull View itemView) {
                super(itemView);
                provinceView = itemView.findViewById(R.id.tv_province);
                sizeView = itemView.findViewById(R.id.tv_size);
                stateView = itemView.findViewById(R.id.tv_state);
                downloadIcon = itemView.findViewById(R.id.iv_download);
            }
        }
    }

    /**
     * Appends to the adapter's current list object, which after setData is the caller's own list,
     * and notifies only the new last position; skipped if setData left the list null.
     */
    public void addStatus(EdogStatus status){
        List<EdogStatus> list = adapter.getList();
        if(list != null){
            list.add(status);
            adapter.notifyItemInserted(list.size()-1);
        }
    }

    /**
     * Returns the row count; an empty list gives 0.
     */
    public int getAdapterSize(){
        return adapter.getList().size() > 0 ? adapter.getList().size() : 0;
    }
    /**
     * Replaces the list by reference and redraws all rows; later addStatus calls change this same
     * list.
     */
    public void setData(List<EdogStatus> cached){
        adapter.setList(cached);
    }

    public interface OnPushListener{
        void onPush(EdogStatus status);
    }

    /**
     * Holds one listener; each call replaces it.
     */
    public void setOnPushListener(OnPushListener listener){
        this.pushListener = listener;
    }


}
