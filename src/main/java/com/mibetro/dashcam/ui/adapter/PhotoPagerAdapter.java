/*
 * Shows one page per MediaFileItem in a ViewPager. Each page holds a PhotoView and a label that
 * stays hidden at first. bindPhoto sends taps on or outside the photo to photoClickListener and
 * taps on the label to textClickListener. It then loads the item's download URL. When the load
 * succeeds, the page turns zoom on and reports the bitmap size, writing it back to the matching
 * item. It also places the label below the displayed image if DashCamUtils.isMasterLogoSupported
 * allows it, and zooming in later hides the label again. Because getItemPosition returns
 * POSITION_NONE, notifyDataSetChanged rebuilds every page.
 */
package com.mibetro.dashcam.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.MediaFileItem;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.service.ImageLoadService;
import com.mibetro.midrive.base.service.ServiceFactory;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.github.chrisbanes.photoview.OnOutsidePhotoTapListener;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.OnScaleChangedListener;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;

import callback.ImageLoadingCallback;

public class PhotoPagerAdapter extends PagerAdapter {
    private static final String TAG = "g2";

    /**
     * Item widths and heights are written back into these items after their images load.
     */
    private final ArrayList<MediaFileItem> items;
    private final ImageLoadService imageLoader;
    private final BaseDeviceActivity activity;

    private OnImageSizeListener sizeListener;
    private View.OnClickListener textClickListener;
    private View.OnClickListener photoClickListener;

    public PhotoPagerAdapter(BaseDeviceActivity context, ArrayList<MediaFileItem> items) {
        this.activity = context;
        this.items = items;
        this.imageLoader = ServiceFactory.getUniversalImageLoader(context);
    }

    public void setSizeListener(OnImageSizeListener sizeListener) {
        this.sizeListener = sizeListener;
    }

    public void setTextClickListener(View.OnClickListener textClickListener) {
        this.textClickListener = textClickListener;
    }

    public void setPhotoClickListener(View.OnClickListener photoClickListener) {
        this.photoClickListener = photoClickListener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the FrameLayout returned by instantiateItem, which matches the identity check
        // in isViewFromObject.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every page as changed, so the pager destroys and recreates them all on a data
        // change.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent and then added, so the container supplies the page's layout
        // params.
        FrameLayout view = (FrameLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.dc_item_photo_view, null);
        container.addView(view);
        PhotoView photoView = view.findViewById(R.id.photo_view);
        TextView textView = view.findViewById(R.id.add_master_logo);
        // The label stays hidden until the image loads and positionLabel or the scale listener
        // shows it.
        textView.setVisibility(View.GONE);

        final MediaFileItem item = items.get(position);

        bindPhoto(item, photoView, textView, view);

        AppLogger.debugTag(TAG, "instantiateItem  " + position);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    private void bindPhoto(MediaFileItem imageItem, Object holder, TextView add_master_logo_iv, FrameLayout view) {
        String imageUrl = imageItem.getDownloadUrl();

        PhotoView photoView = (PhotoView) holder;
        // Zoom stays off until a bitmap arrives, so the empty or error image cannot be zoomed.
        photoView.setZoomable(false);
        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                if (photoClickListener != null) {
                    // The PhotoView is passed to the listener, not the ImageView from the tap
                    // callback.
                    photoClickListener.onClick(photoView);
                }
            }
        });

        add_master_logo_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textClickListener != null) {
                    textClickListener.onClick(v);
                }
            }
        });

        photoView.setOnOutsidePhotoTapListener(new OnOutsidePhotoTapListener() {
            @Override
            public void onOutsidePhotoTap(ImageView view) {
                if (photoClickListener != null) {
                    photoClickListener.onClick(photoView);
                }
            }
        });
        photoView.setOnScaleChangeListener(new OnScaleChangedListener() {
            @Override
            public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                // The label shows only when zoom is on (the image has loaded), the scale is at
                // most 1.01 and the item is supported. The small tolerance absorbs float drift at
                // fit size: a scale of 1.005 shows it, 1.5 hides it.
                if (photoView.isZoomable() && photoView.getScale() <= 1.01f && DashCamUtils.isMasterLogoSupported(imageItem, activity.getDashCam())) {
                    add_master_logo_iv.setVisibility(View.VISIBLE);
                } else {
                    add_master_logo_iv.setVisibility(View.GONE);
                }
            }
        });

        imageLoader.loadImage(imageUrl, new ImageLoadingCallback() {
            @Override
            public void onLoadingFailed(String imageUri, View view, int source) {
                // On failure the error image is shown, zoom stays off and the label stays hidden.
                photoView.setImageResource(R.mipmap.dc_ic_device_image_err);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                photoView.setImageBitmap(loadedImage);
                photoView.setZoomable(true);
                // Sizes are reported and stored only while a size listener is set. Only the first
                // item whose download URL equals the loaded URI is updated.
                if (sizeListener != null && loadedImage != null) {
                    sizeListener.onSizeChanged(loadedImage.getWidth(), loadedImage.getHeight());
                    for (MediaFileItem item: items) {
                        if (imageUri != null && imageUri.equals(item.getDownloadUrl())) {
                            item.setWidth(loadedImage.getWidth());
                            item.setHeight(loadedImage.getHeight());
                            break;
                        }
                    }
                }
                // Runs whether or not a size listener is set.
                positionLabel(imageItem, photoView, add_master_logo_iv);
            }

        });
    }

    private void positionLabel(MediaFileItem imageItem, PhotoView photo, View add_master_logo_iv) {
        // Unsupported items keep the label hidden.
        if (!DashCamUtils.isMasterLogoSupported(imageItem, activity.getDashCam()))
            return;
        // Posted so that it runs after pending layout, letting getDisplayRect reflect the new
        // bitmap.
        photo.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int height = DensityUtils.dp2px(30);
                int margin = DensityUtils.dp2px(16);
                RectF rect = photo.getDisplayRect();
                // The label sits one margin below the image's displayed bottom edge; a bottom at
                // 900 px with a 48 px margin gives a top margin of 948.
                int marginTop = (int) (rect.bottom + margin);
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                lp.topMargin = marginTop;
                lp.height = height;
                add_master_logo_iv.setLayoutParams(lp);
                add_master_logo_iv.setVisibility(View.VISIBLE);
            }
        });
    }

    public interface OnImageSizeListener {
    void onSizeChanged(int width, int height);
}
}
