/*
 * Supplies ViewPager pages that each show one feed photo in a zoomable PhotoView. instantiateItem
 * inflates each page on demand and hands its PhotoView to loadPhoto. loadPhoto wires taps to the
 * optional PhotoBrowserListener and starts an asynchronous bitmap load. destroyItem removes the
 * page view again. The page view itself is the key object the pager tracks, which is why
 * isViewFromObject compares by identity. Zooming is enabled only after a bitmap has actually
 * arrived.
 */
package com.mibetro.midrive.app.community.feed.detail;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.util.Consumer;
import androidx.viewpager.widget.PagerAdapter;

import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.ImageUtils2;
import com.github.chrisbanes.photoview.OnOutsidePhotoTapListener;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.OnScaleChangedListener;
import com.github.chrisbanes.photoview.OnViewDragListener;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;

public class FeedPhotoBrowserAdapter extends PagerAdapter {

    private ArrayList<Feed.FeedMedia> mediaList;
    private int initialIndex;
    /**
     * Optional and read at tap time, so a listener set after pages exist still receives their
     * taps.
     */
    private PhotoBrowserListener listener;

    public FeedPhotoBrowserAdapter(ArrayList<Feed.FeedMedia> mediaList, int initialIndex) {
        this.mediaList = mediaList;
        this.initialIndex = initialIndex;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Inflated without a parent and added by hand, because a PagerAdapter must attach the page
        // to the container itself before returning it.
        View view = LayoutInflater.from(container.getContext()).inflate(com.mibetro.midrive.app.R.layout.item_feed_browser_photos, null);
        container.addView(view);

        PhotoView photoView = view.findViewById(com.mibetro.midrive.app.R.id.iv);
        Feed.FeedMedia feedMedia = mediaList.get(position);
        loadPhoto(feedMedia, photoView);
        // Returning the view makes it the key object later passed to destroyItem and
        // isViewFromObject.
        return view;
    }

    private void loadPhoto(final Feed.FeedMedia feedMedia, final Object viewObj) {
        final PhotoView photoView = (PhotoView) viewObj;
        // Each handler checks listener on every tap rather than capturing it now, and reports the
        // page's PhotoView rather than the view argument.
        photoView.setOnOutsidePhotoTapListener(new OnOutsidePhotoTapListener() {
            @Override
            public void onOutsidePhotoTap(ImageView view) {
                if (listener != null) {
                    listener.onOutsideTap(photoView);
                }
            }
        });
        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                if (listener != null) {
                    listener.onClick(photoView);
                }
            }
        });

        // The drag and scale listeners are registered with empty bodies and react to nothing.
        photoView.setOnViewDragListener(new OnViewDragListener() {
            @Override
            public void onDrag(float dx, float dy) {

            }
        });
        photoView.setOnScaleChangeListener(new OnScaleChangedListener() {
            @Override
            public void onScaleChange(float scaleFactor, float focusX, float focusY) {

            }
        });

        // This branch needs both URLs with valid sizes, and passes the main URL first and the
        // compressed URL second to loadUrlWithPlaceholder.
        if (!TextUtils.isEmpty(feedMedia.getCompressedUrl()) && isValidSize(feedMedia.getCompressedWidth(), feedMedia.getCompressedHeight())
                && !TextUtils.isEmpty(feedMedia.getMainUrl()) && isValidSize(feedMedia.getMainWidth(), feedMedia.getMainHeight())) {

            AppLogger.debugTag("feed photo browser  ", "CompressedUrl :  " + feedMedia.getCompressedUrl() + "  : CompressedW :  " + feedMedia.getCompressedWidth() + " CompressedH : " + feedMedia.getCompressedHeight());
            AppLogger.debugTag("feed photo browser  ", "MainUrl :  " + feedMedia.getMainUrl() + "  : MainW  :  " + feedMedia.getMainWidth() + " MainH : " + feedMedia.getMainHeight());
            ImageUtils2.loadUrlWithPlaceholder(photoView.getContext(), feedMedia.getMainUrl(), feedMedia.getCompressedUrl(), R.drawable.bg_default_image, new Consumer<Bitmap>() {
                @Override
                public void accept(Bitmap bitmap) {

                    // A null bitmap leaves zoom turned off, so a page without a loaded image
                    // cannot be zoomed.
                    if (bitmap == null) {
                        photoView.setZoomable(false);
                    } else {
                        photoView.setZoomable(true);
                        photoView.setImageBitmap(bitmap);
                    }
                }
            });

        } else if (!TextUtils.isEmpty(feedMedia.getMainUrl()) && isValidSize(feedMedia.getMainWidth(), feedMedia.getMainHeight())) {
            // Reached when the compressed URL or its sizes are missing but the main URL and sizes
            // are valid; without a valid main image neither branch runs and no image is loaded.
            AppLogger.debugTag("feed photo browser  ", "MainUrl :  " + feedMedia.getMainUrl() + "    MainW :  " + feedMedia.getMainWidth() + "  MainH : " + feedMedia.getMainHeight());
            ImageUtils2.loadUrlIntoBitmap(photoView.getContext(), feedMedia.getMainUrl(), 0, 0, new Consumer<Bitmap>() {
                @Override
                public void accept(Bitmap bitmap) {
                    if (bitmap == null) {
                        photoView.setZoomable(false);
                    } else {
                        photoView.setZoomable(true);
                        photoView.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Removes the same view instantiateItem added, since that view is the key object.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null list gives no pages.
        return mediaList != null ? mediaList.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setListener(PhotoBrowserListener listener) {
        this.listener = listener;
    }

    /**
     * Both dimensions must be present and positive for a URL to be used.
     */
    public boolean isValidSize(Integer w, Integer h) {
        return w != null && w > 0 && h != null && h > 0;
    }

    /**
     * Callbacks for taps outside the photo and on the photo, each given the page's PhotoView.
     */
    public interface PhotoBrowserListener {
        void onOutsideTap(View view);

        void onClick(View view);
    }


}
