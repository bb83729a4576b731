/*
 * Shows a titled list of electronic dog data entries, one row per EdogStatus. The constructor
 * inflates the section layout into this view, sets its title from a string resource, and connects
 * a NoRecyclerView to a private adapter. setData hands a new list to that adapter, which redraws
 * every row. Each row shows a region name looked up from the entry's adcode and a "version: …
 * size: … MB" line. The row's notify icon is hidden but keeps its space, and its more icon is
 * removed.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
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

public class ElectronicDogHavePushView extends LinearLayout {
    private NoRecyclerView recyclerView;
    private ElectronicDogAdapter adapter;

    public ElectronicDogHavePushView(Context context) {
        this(context, null);
    }

    /**
     * Reads the count from the adapter, which returns 0 when setData was given null.
     */
    public int getDataSize() {
        return adapter.getItemCount();
    }

    /**
     * The adapter keeps this list object itself, not a copy, and calls notifyDataSetChanged, so
     * every row is rebound.
     */
    public void setData(List<EdogStatus> status) {
        adapter.setStatusList(status);
    }

    public ElectronicDogHavePushView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ElectronicDogHavePushView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as the root attaches the layout's children to this view, so the
        // lookups below search this view's own tree.
        View view = LayoutInflater.from(context).inflate(R.layout.item_edog_province_content, this);

        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.eletronic_dog_pushed);
        recyclerView = view.findViewById(R.id.innerList);
        // RecyclerView lays out no items until it has a layout manager; this one stacks rows
        // vertically.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new ElectronicDogAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The adapter owns the list being shown. It creates rows from the download-finish row layout
     * and fills them in onBindViewHolder.
     */
    private class ElectronicDogAdapter extends RecyclerView.Adapter<ElectronicDogHavePushView.ElectronicDogAdapter.ProvinceViewHolder> {
        private Context context;
        private List<EdogStatus> statusList = new ArrayList<>();
        private MessageDialog callback;

        public ElectronicDogAdapter(Context context) {
            this.context = context;
        }

        @Override
        public void onBindViewHolder(@NonNull ElectronicDogAdapter.ProvinceViewHolder holder, int position) {
            // RecyclerView calls this only for positions below getItemCount, so a null list is
            // never indexed.
            final EdogStatus status = statusList.get(position);
            int adcode = status.getAdcode();
            double size = status.getSize();
            String version = status.getVersion();
            // The numeric adcode is passed as a string to DashCamUtils, which returns the name
            // shown in the row.
            holder.getProvinceText(holder).setText(DashCamUtils.getEdogAdName(context, String.valueOf(adcode)));
            // The size is divided by 1024 twice and printed with one decimal, so 5242880 shows as
            // "5.0MB". String.format uses the default locale, so the decimal separator follows the
            // device language.
            holder.getVersionSizeText(holder).setText(context.getString(R.string.electronic_dog_version) + ": " + version + " " + context.getString(R.string.electronic_dog_size) + ": " + String.format("%.1f", size / 1024.0 / 1024.0) + "MB");
            // INVISIBLE keeps the icon's space in the row, while GONE below removes the more icon
            // from the layout.
            holder.getNotifyIcon(holder).setVisibility(View.INVISIBLE);
            holder.getMoreIcon(holder).setVisibility(View.GONE);
        }

        @NonNull
        @Override
        public ElectronicDogAdapter.ProvinceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches each row view itself.
            return new ElectronicDogAdapter.ProvinceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edog_privince_download_finish, parent, false));
        }

        public void setStatusList(List<EdogStatus> statusList) {
            this.statusList = statusList;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Null check so that setData(null) shows an empty list instead of throwing.
            return statusList != null ? statusList.size() : 0;
        }

        /**
         * Looks up the four row views once when the holder is created, so binding a row does no
         * findViewById calls.
         */
        public class ProvinceViewHolder extends RecyclerView.ViewHolder {
            private TextView provinceText;
            private TextView versionSizeText;
            private ImageView notifyIcon;
            private ImageView moreIcon;

            public ProvinceViewHolder(View itemView) {
                super(itemView);
                provinceText = (TextView) itemView.findViewById(R.id.tv_province);
                versionSizeText = (TextView) itemView.findViewById(R.id.tv_version_size);
                notifyIcon = (ImageView) itemView.findViewById(R.id.iv_notify);
                moreIcon = (ImageView) itemView.findViewById(R.id.iv_more);
            }

            /**
             * These static getters take the holder as an argument and return the views found in
             * its constructor.
             */
            static TextView getProvinceText(ElectronicDogAdapter.ProvinceViewHolder holder) {
                return holder.provinceText;
            }

            static TextView getVersionSizeText(ElectronicDogAdapter.ProvinceViewHolder holder) {
                return holder.versionSizeText;
            }

            static ImageView getNotifyIcon(ElectronicDogAdapter.ProvinceViewHolder holder) {
                return holder.notifyIcon;
            }

            static ImageView getMoreIcon(ElectronicDogAdapter.ProvinceViewHolder holder) {
                return holder.moreIcon;
            }
        }
    }
}
