/*
 * Binds a list of photo strings to recycled LocalPhotoView rows inflated from item_photo_view,
 * asking each view to load its string when bound. The click listener is attached in the view
 * holder's constructor, so it reaches only holders created after setClickListener.
 */
package com.mibetro.midrive.app.gallery.photo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.view.LocalPhotoView;

import java.util.ArrayList;
import java.util.List;

public class PhotoRecyclerAdapter extends RecyclerView.Adapter<PhotoRecyclerAdapter.PhotoViewHolder> {

    private final Context context;
    /**
     * The empty list is replaced by the constructor's argument, which is kept by reference rather
     * than copied.
     */
    private List<String> photos = new ArrayList<>();
    private View.OnClickListener clickListener;

    public PhotoRecyclerAdapter(Context context, List<String> photos) {
        this.context = context;
        this.photos = photos;
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
        holder.bind(photos.get(position));
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PhotoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_photo_view, parent, false));
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    /**
     * A non-static inner class, so its constructor can read the adapter's clickListener at
     * creation time.
     */
    protected class PhotoViewHolder extends RecyclerView.ViewHolder {
        private LocalPhotoView photoView;

        public PhotoViewHolder(@NonNull View itemView) {
            super(itemView);
            photoView = (LocalPhotoView) itemView.findViewById(R.id.photo_view_container);
            // Holders built while no listener is set never get one, even after setClickListener is
            // called later.
            if (clickListener != null) {
                photoView.setOnPhotoClickListener(clickListener);
            }
        }

        public void bind(String photo) {
            // The tag records which photo the recycled view now shows and is overwritten on each
            // rebind.
            photoView.setTag(photo);
            photoView.loadPhoto(photo);
        }
    }
}
