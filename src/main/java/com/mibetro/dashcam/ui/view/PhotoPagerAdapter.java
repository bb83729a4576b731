/*
 * Pages MediaFileItems as zoomable PhotoViews inside a RecyclerView. bind tags each PhotoView with
 * its item's download URL, wires tap, logo and scale listeners, then starts an asynchronous load
 * through ImageLoadService. When a load completes, the result is dropped if the holder has since
 * been rebound to another URL; otherwise the bitmap is shown, its size is reported to sizeListener
 * and written back into the matching item, and the logo button is placed under the image. Listener
 * fields are read when each event fires, so setters called after binding still take effect.
 */
package com.mibetro.dashcam.ui.view;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.MediaFileItem;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.adapter.PhotoPagerAdapter.OnImageSizeListener;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.service.ImageLoadService;
import com.mibetro.midrive.base.service.ServiceFactory;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.github.chrisbanes.photoview.OnOutsidePhotoTapListener;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.OnScaleChangedListener;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;

public class PhotoPagerAdapter extends RecyclerView.Adapter<PhotoPagerAdapter.PhotoViewHolder> {

    private final BaseDeviceActivity activity;
    private final ImageLoadService mediaService;
    /**
     * Held by reference, not copied; completed loads write bitmap width and height back into these
     * same items.
     */
    private final ArrayList<MediaFileItem> items;
    private View.OnClickListener photoClickListener;
    private View.OnClickListener logoClickListener;
    private OnImageSizeListener sizeListener;
    private static final String TAG = PhotoPagerAdapter.class.getSimpleName();

    public PhotoPagerAdapter(BaseDeviceActivity activity, ArrayList<MediaFileItem> items) {
        super();
        this.activity = activity;
        this.items = items;
        // The image loader is obtained once here and shared by every holder's bind call.
        mediaService = ServiceFactory.getUniversalImageLoader(activity);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public void setSizeListener(OnImageSizeListener sizeListener) {
        this.sizeListener = sizeListener;
    }

    public void clearSizeListener() {
        this.sizeListener = null;
    }

    @Override
    @androidx.annotation.NonNull
    public PhotoViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
        return new PhotoViewHolder(LayoutInflater.from(activity).inflate(R.layout.dc_item_photo_view, parent, false));
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull PhotoViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    public void setPhotoClickListener(View.OnClickListener photoClickListener) {
        this.photoClickListener = photoClickListener;
    }

    public void setLogoClickListener(View.OnClickListener l) {
        logoClickListener = l;
    }

    protected class PhotoViewHolder extends RecyclerView.ViewHolder {
        PhotoView photoView;
        TextView addMasterLogo;

        public PhotoViewHolder(@androidx.annotation.NonNull View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.photo_view);
            addMasterLogo = itemView.findViewById(R.id.add_master_logo);
            if (photoClickListener != null) {
            }
        }

        public void bind(final MediaFileItem item) {
            final String downloadUrl = item.getDownloadUrl();
            // The tag records which URL this holder currently shows; onLoadingComplete compares
            // against it to reject results from an earlier binding.
            photoView.setTag(downloadUrl);
            // The logo button starts hidden on each bind; only a completed load or a scale change
            // can show it again.
            addMasterLogo.setVisibility(View.GONE);
            photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
                @Override
                public void onPhotoTap(ImageView view, float x, float y) {
                    if (photoClickListener != null) {
                        photoClickListener.onClick(photoView);
                    }
                }
            });
            addMasterLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (logoClickListener != null) {
                        logoClickListener.onClick(v);
                    }
                }
            });
            photoView.setOnOutsidePhotoTapListener(new OnOutsidePhotoTapListener() {
                @Override
                public void onOutsidePhotoTap(ImageView view) {
                    if (PhotoPagerAdapter.this.photoClickListener != null) {
                        PhotoPagerAdapter.this.photoClickListener.onClick(photoView);
                    }
                }
            });
            photoView.setOnScaleChangeListener(new OnScaleChangedListener() {
                @Override
                public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                    // The logo appears only when zoom is enabled, which happens after a bitmap
                    // arrives, and the scale is at or near the unzoomed level. The 1.01 bound
                    // absorbs float drift: a scale of 1.005 still counts as unzoomed, while 1.2
                    // hides the button.
                    if (photoView.isZoomable() && photoView.getScale() <= 1.01f &&
                            DashCamUtils.isMasterLogoSupported(item, activity.getDashCam())) {
                        addMasterLogo.setVisibility(View.VISIBLE);
                    } else {
                        addMasterLogo.setVisibility(View.GONE);
                    }
                }
            });
            mediaService.loadImage(downloadUrl, new callback.ImageLoadingCallback() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, int failReason) {
                    photoView.setImageResource(R.mipmap.dc_ic_device_image_err);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    // Example: a holder bound to URL A is recycled and rebound to URL B before A
                    // finishes. A's callback then sees tag B and returns, so A's bitmap never
                    // overwrites B's. A null downloadUrl skips this check.
                    if (downloadUrl != null && !downloadUrl.equals(photoView.getTag())) {
                        return;
                    }
                    photoView.setImageBitmap(bitmap);
                    // Zoom is enabled only once a real bitmap is shown, which also gates the logo
                    // check in the scale listener.
                    photoView.setZoomable(true);
                    // Item dimensions are written only when a size listener is registered and the
                    // bitmap is non-null.
                    if (sizeListener != null && bitmap != null) {
                        sizeListener.onSizeChanged(bitmap.getWidth(), bitmap.getHeight());
                        // 更新MediaFileItem的图片尺寸
                        for (MediaFileItem mediaFileItem : items) {
                            if (imageUri != null && imageUri.equals(mediaFileItem.getDownloadUrl())) {
                                mediaFileItem.setWidth(bitmap.getWidth());
                                mediaFileItem.setHeight(bitmap.getHeight());
                                break;
                            }
                        }
                    }
                    // Runs for every non-stale completed load; positionAddLogo itself returns
                    // early when the item or device does not support the logo.
                    positionAddLogo(item, photoView, addMasterLogo);
                }
            });
        }
    }

    private void positionAddLogo(final MediaFileItem item, final PhotoView photoView, final View addLogo) {
        // Unsupported items keep the button hidden, as it was set in bind.
        if (!DashCamUtils.isMasterLogoSupported(item, activity.getDashCam())) {
            return;
        }
        // Posted so the code runs after layout, when getDisplayRect reflects the fitted image
        // bounds rather than a pre-layout state.
        photoView.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        DensityUtils.dp2px(30));
                // The button's top sits 16dp below the bottom edge of the displayed image. If the
                // image bottom is at 900px and 16dp is 48px, topMargin is 948.
                int distance = (int) (photoView.getDisplayRect().bottom + DensityUtils.dp2px(16));
                params.gravity = Gravity.CENTER_HORIZONTAL;
                params.topMargin = distance;
                // Replaces the layout params with new FrameLayout params, so the button's parent
                // must be a FrameLayout.
                addLogo.setLayoutParams(params);
                addLogo.setVisibility(View.VISIBLE);
            }
        });
    }

}
