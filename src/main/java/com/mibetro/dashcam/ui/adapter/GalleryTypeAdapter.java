/*
 * Shows media categories as tiles, and reports taps on a tile to an OnTypeClickListener. Each tile
 * has a cover image or a placeholder, a name, an item count and a selection badge. Callers fill
 * GalleryTypeItem objects and hand the list over through setItems. Each view holder reads its row
 * from that shared list at bind time. It also keeps the bound item, so a later click reports
 * exactly the item the tile shows.
 */
package com.mibetro.dashcam.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.GalleryVideoType;
import com.mibetro.midrive.base.service.ImageLoadService;
import com.mibetro.midrive.base.service.ServiceFactory;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class GalleryTypeAdapter extends RecyclerView.Adapter<GalleryTypeAdapter.GalleryTypeViewHolder> {

    private Context context;
    /**
     * The list starts empty so getItemCount returns zero before setItems is called. A null list is
     * also counted as zero rows.
     */
    private List<GalleryTypeItem> items;
    private final ImageLoadService service;

    public GalleryTypeAdapter(Context context) {
        this.items = new ArrayList<>();
        this.context = context;
        this.service = ServiceFactory.getUniversalImageLoader(context);
    }

    /**
     * Only swaps the list reference. The rows on screen update when the adapter is next notified
     * or rebound.
     */
    public void setItems(List<GalleryTypeItem> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(GalleryTypeViewHolder holder, int position) {
        holder.bindView(position);
    }

    @Override
    public GalleryTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GalleryTypeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_device_gallery, parent, false));
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Non-static so it can reach the adapter's items, context and listener.
     */
    public class GalleryTypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView videoThumb;
        ImageView galleryBadge;
        TextView typeName;
        TextView typeCount;
        GalleryTypeItem item;

        public GalleryTypeViewHolder(View itemView) {
            super(itemView);
            videoThumb = (ImageView) itemView.findViewById(R.id.iv_video);
            galleryBadge = (ImageView) itemView.findViewById(R.id.iv_gallery_video);

            typeName = (TextView) itemView.findViewById(R.id.tv_media_type_name);
            typeCount = (TextView) itemView.findViewById(R.id.tv_media_type_count);
        }

        public void bindView(final int position) {
            GalleryTypeItem item = items.get(position);
            this.item = item;
            galleryBadge.setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);
            typeName.setText(this.item.name);
            typeCount.setText(String.valueOf(this.item.count));
            // A recycled view may still hold the previous tile's image or background color, so
            // both are cleared before the new content is chosen.
            videoThumb.setBackground(null);
            videoThumb.setImageDrawable(null);
            if (!TextUtils.isEmpty(this.item.coverUrl)) {
                Glide.with(context)
                        .load(this.item.coverUrl)
                        .into(videoThumb);
                videoThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                // Cancels any Glide load still pending for this recycled view, so that load cannot
                // later overwrite the placeholder.
                Glide.with(context).clear(videoThumb);
                videoThumb.setBackgroundColor(ContextCompat.getColor(context, R.color.dc_bg_color_f5f57f5));
                // A resource id of zero means there is no placeholder, and the tile then shows
                // only the background color.
                if (this.item.placeholderRes != 0) {
                    videoThumb.setScaleType(ImageView.ScaleType.CENTER);
                    videoThumb.setImageResource(this.item.placeholderRes);
                }
            }
            // The holder is set as the click handler on every bind. onClick uses the item stored
            // above rather than the position.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onTypeClick(this.item);
            }
        }

    }

    public static class GalleryTypeItem {
        public GalleryVideoType type;

        public String name;
        /**
         * Drawable shown centered when coverUrl is empty; 0 means none.
         */
        public @DrawableRes int placeholderRes;
        public String coverUrl;
        public int count;
        /**
         * Drives only the badge visibility; this adapter never toggles it on click.
         */
        public boolean selected;
    }

    public interface OnTypeClickListener {
        void onTypeClick(GalleryTypeItem item);
    }

    private OnTypeClickListener listener;

    public void setListener(OnTypeClickListener listener) {
        this.listener = listener;
    }
}
