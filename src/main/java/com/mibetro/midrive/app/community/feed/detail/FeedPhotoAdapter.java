/*
 * Lays out a feed's photos in a RecyclerView and opens a photo browser on tap. The constructor
 * builds displayMediaList from the feed's media, inserting blank cells when there are exactly four
 * photos. That list drives item count, view type and binding. Each PhotoViewHolder also keeps the
 * feed's full media list, which decides corner rounding and is the list handed to the browser.
 * Clicks on the padded grid must therefore be mapped back to real indexes. One photo uses a
 * separate layout sized from containerWidth; several photos use the multi layout.
 */
package com.mibetro.midrive.app.community.feed.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.view.FeedImageView;
import com.mibetro.midrive.base.utils.ImageUtils2;
import com.mibetro.midrive.base.utils.RouterUtils;

import java.util.ArrayList;

public class FeedPhotoAdapter extends RecyclerView.Adapter<FeedPhotoAdapter.PhotoViewHolder> {
    private static final int VIEW_TYPE_SINGLE = 1;
    private static final int VIEW_TYPE_MULTI = 2;
    private final Feed feed;
    private final int mediaCount;
    private ArrayList<Feed.FeedMedia> displayMediaList;
    /**
     * Width available to the adapter, passed into each holder to size a lone photo.
     */
    private int containerWidth;
    private int containerHeight;


    public FeedPhotoAdapter(Feed feed, int width, int height) {
        this.feed = feed;
        mediaCount = feed.getMediaList().size();
        containerHeight = height;
        containerWidth = width;

        buildMediaGrid(feed);
    }

    // Four photos are shown as two rows of a three-column grid, each row padded with an empty cell.
    private void buildMediaGrid(Feed feed) {
        // Only a count of four is padded; for any other count the adapter holds the feed's own
        // list object rather than a copy.
        if (feed.getMediaList().size() == 4) {
            displayMediaList = new ArrayList<>();
            displayMediaList.add(feed.getMediaList().get(0));
            displayMediaList.add(feed.getMediaList().get(1));
            // A FeedMedia with no URLs renders as the white background in bindMedia.
            displayMediaList.add(new Feed.FeedMedia());
            displayMediaList.add(feed.getMediaList().get(2));
            displayMediaList.add(feed.getMediaList().get(3));
            displayMediaList.add(new Feed.FeedMedia());
        } else {
            displayMediaList = feed.getMediaList();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
        holder.bindMedia(displayMediaList.get(position), position);
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_SINGLE) {
            // Both holder kinds receive the same width and lists; only the inflated layout
            // differs.
            return new PhotoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_photo_detail_single, parent, false), containerWidth, displayMediaList, feed.getMediaList());
        }
        return new PhotoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_photo_detail_multi, parent, false), containerWidth, displayMediaList, feed.getMediaList());
    }

    @Override
    public int getItemCount() {
        // Guards against a null display list by reporting zero items.
        return displayMediaList == null ? 0 : displayMediaList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The single layout is chosen only when exactly one item is displayed; zero, two or more
        // items all use the multi layout.
        if (displayMediaList.size() != 1) {
            return VIEW_TYPE_MULTI;
        }
        return VIEW_TYPE_SINGLE;
    }


    /**
     * Holds one image cell and keeps both the display list and the full media list so binding and
     * clicks can interpret positions.
     */
    public static class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private int containerWidth;
        private ArrayList<Feed.FeedMedia> displayMediaList;
        private ArrayList<Feed.FeedMedia> allMediaList;
        FeedImageView imageView;


        public PhotoViewHolder(@NonNull View itemView, int containerWidth, ArrayList<Feed.FeedMedia> displayMediaList, ArrayList<Feed.FeedMedia> allMediaList) {
            super(itemView);
            this.containerWidth = containerWidth;
            this.displayMediaList = displayMediaList;
            this.allMediaList = allMediaList;
            imageView = itemView.findViewById(R.id.iv);
            // The holder itself handles clicks, reading its current adapter position at click
            // time.
            imageView.setOnClickListener(this);
        }

        public void bindMedia(Feed.FeedMedia feedMedia, int position) {

            // Rounding depends on the number of real photos, not on the display list's length,
            // while positions are display positions.
            if (allMediaList.size() == 1) {
                // A lone photo is rounded on all corners and loaded at a size computed from its
                // stored dimensions instead of through loadImage.
                imageView.setAllRound();
                loadSizedImage(imageView, feedMedia);
            } else {
                // Two or three photos form one row: the first cell gets both start corners and the
                // last gets both end corners, so for two photos these are positions 0 and 1.
                if (allMediaList.size() <= 3) {
                    if (position == 0) {
                        imageView.setStartTopRound(true);
                        imageView.setStartBottomRound(true);
                    } else if (position == allMediaList.size() - 1) {
                        imageView.setEndBottomRound(true);
                        imageView.setEndTopRound(true);
                    }
                } else if (allMediaList.size() == 4) {
                    if (position == 0) {
                        imageView.setStartTopRound(true);
                    }
                    if (position == 1) {
                        imageView.setEndTopRound(true);
                    }
                    if (position == 3) {
                        imageView.setStartBottomRound(true);
                    }
                    if (position == 4) {
                        imageView.setEndBottomRound(true);
                    }
                } else if (allMediaList.size() <= 6) {
                    if (position == 0) {
                        imageView.setStartTopRound(true);
                    }
                    if (position == 2) {
                        imageView.setEndTopRound(true);
                    }
                    if (position == 3) {
                        imageView.setStartBottomRound(true);
                    }
                    if (position == 5) {
                        imageView.setEndBottomRound(true);
                    }
                } else if (allMediaList.size() <= 9) {
                    if (position == 0) {
                        imageView.setStartTopRound(true);
                    }
                    if (position == 2) {
                        imageView.setEndTopRound(true);
                    }
                    if (position == 6) {
                        imageView.setStartBottomRound(true);
                    }
                    if (position == 8) {
                        imageView.setEndBottomRound(true);
                    }
                }

                // A cell with neither URL, such as the blanks added for four photos, shows the
                // white background drawable instead of the default placeholder.
                if (TextUtils.isEmpty(feedMedia.getCompressedUrl()) && TextUtils.isEmpty(feedMedia.getMainUrl())) {
                    imageView.setImageDrawable(ContextCompat.getDrawable(imageView.getContext(), R.drawable.bg_feed_white_image));
                } else {
                    loadImage(imageView, feedMedia);
                }
            }

        }

        /**
         * Writes into the view's existing layout params, so the view must already have params from
         * its layout.
         */
        public void setImageSize(ImageView imageView, int width, int height) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.height = height;
            params.width = width;
            imageView.setLayoutParams(params);
        }

        public void loadImage(ImageView imageView, Feed.FeedMedia media) {
            // Prefers the compressed URL, falls back to the main URL, and shows the default image
            // when both are empty or the media is null.
            if (media != null && !TextUtils.isEmpty(media.getCompressedUrl())) {
                ImageUtils2.displayUrl(imageView, media.getCompressedUrl(), com.mibetro.midrive.base.R.drawable.bg_default_image);
            } else if (media != null && !TextUtils.isEmpty(media.getMainUrl())) {
                ImageUtils2.displayUrl(imageView, media.getMainUrl(), com.mibetro.midrive.base.R.drawable.bg_default_image);
            } else {
                imageView.setImageResource(com.mibetro.midrive.base.R.drawable.bg_default_image);
            }
        }

        // A single photo takes three quarters of the usable width, height following its aspect ratio.
        public void loadSizedImage(ImageView imageView, Feed.FeedMedia media) {
            // Example: containerWidth 1080 with no padding gives (1080 - 0 - 0) * 3 / 4 = 810.
            int width = (containerWidth - itemView.getPaddingStart() - itemView.getPaddingEnd()) * 3 / 4;
            int imgW, imgH, finalHeight;
            // Each URL is used only if its own width and height are valid, so a compressed URL
            // without sizes falls through to the main one.
            if (!TextUtils.isEmpty(media.getCompressedUrl()) && isValidSize(media.getCompressedWidth(), media.getCompressedHeight())) {
                imgW = media.getCompressedWidth();
                imgH = media.getCompressedHeight();

                // Height is width divided by the aspect ratio: a 1200 x 800 image has ratio 1.5,
                // so 810 wide gives 540 high; the float casts keep the ratio from being truncated
                // to a whole number.
                finalHeight = (int) (width / ((float) imgW / (float) imgH));
                setImageSize(imageView, width, finalHeight);
                ImageUtils2.displayUrlSized(imageView, media.getCompressedUrl(), width, finalHeight, com.mibetro.midrive.base.R.drawable.bg_default_image);
            } else if (!TextUtils.isEmpty(media.getMainUrl()) && isValidSize(media.getMainWidth(), media.getMainHeight())) {
                imgW = media.getMainWidth();
                imgH = media.getMainHeight();
                finalHeight = (int) (width / ((float) imgW / (float) imgH));
                setImageSize(imageView, width, finalHeight);
                ImageUtils2.displayUrlSized(imageView, media.getMainUrl(), width, finalHeight, com.mibetro.midrive.base.R.drawable.bg_default_image);
            }
        }

        /**
         * Null and zero-or-negative values are rejected, which also keeps both divisions in
         * loadSizedImage from dividing by zero.
         */
        public boolean isValidSize(Integer w, Integer h) {
            return w != null && w > 0 && h != null && h > 0;
        }

        @Override
        public void onClick(View v) {
            // Outside the four-photo case the adapter position already equals the index in the
            // full media list.
            int index = getAdapterPosition();
            // With four photos the grid holds empty cells at 2 and 5; map the others back to the media index.
            if (allMediaList.size() == 4) {
                if (getAdapterPosition() == 2 || getAdapterPosition() == 5) {
                    index = -1;
                } else if (getAdapterPosition() == 3) {
                    index = 2;
                } else if (getAdapterPosition() == 4) {
                    index = 3;
                }
            }

            // A blank cell ends here, so tapping it opens nothing.
            if (index < 0) {
                return;
            }
            Bundle bundle = new Bundle();
            // The browser receives every real photo plus the starting index, never the padded
            // display list, so its pages line up with the feed's media.
            bundle.putParcelableArrayList("photo_details", allMediaList);
            bundle.putInt("index", index);
            RouterUtils.navigate("/app_second/feed/photo", v.getContext(), bundle);
        }


    }


}
