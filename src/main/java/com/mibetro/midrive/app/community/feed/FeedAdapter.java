/*
 * Turns a list of feed posts into RecyclerView rows and sends user taps back through one listener
 * interface. The adapter reads each item's layout type, uses it as the view type, and inflates a
 * layout for one image, three, six or nine image slots, or a video. Every holder extends a shared
 * base holder that binds the author, text, counters and labels and owns the default click routing.
 * Subclasses then fill their image slots, show a white placeholder in unused slots, and turn a
 * tapped slot into an index into the post's media list. Taps the subclasses do not claim fall back
 * to the base routing, which ends in a content click.
 */
package com.mibetro.midrive.app.community.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.FeedBoard;
import com.mibetro.midrive.app.utils.AppSettings;
import com.mibetro.midrive.app.utils.FeedUtils;
import com.mibetro.midrive.app.view.FeedFrameLayout;
import com.mibetro.midrive.app.view.FeedImageView;
import com.mibetro.midrive.app.view.LabelGroup;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.ui.widget.CircleImageView;
import com.mibetro.midrive.base.utils.ImageUtils2;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.videoplayer.component.PrepareView;
import tv.danmaku.ijk.media.videoplayer.player.VideoViewManager;
import tv.danmaku.ijk.media.videoplayer.util.PlayerUtils;

/**
 * Keeps no per-row state of its own: the item list, the row width and the listener are handed to
 * every holder it creates, and each holder keeps its own reference to the item it last bound.
 */
public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = "a";

    /**
     * These values must match what FeedItem.getLayoutType() returns, because getItemViewType
     * passes that value straight through and onCreateViewHolder switches on it.
     */
    public final static int TYPE_ONE_IMAGE = 1;
    public final static int TYPE_THREE_IMAGES = 2;
    public final static int TYPE_SIX_IMAGES = 3;
    public final static int TYPE_NINE_IMAGES = 4;
    public final static int TYPE_VIDEO = 5;

    /**
     * The list is stored by reference, so changes the caller makes to it show up here, but only
     * after the caller notifies the adapter.
     */
    public List<BaseFeedStreamFragment.FeedItem> items;
    private FeedActionListener listener;
    public Context context;
    /**
     * itemWidth becomes the width field of every holder, where padding is subtracted from it to
     * size single images and the video frame; itemHeight is only stored.
     */
    protected int itemWidth;
    protected int itemHeight;

    /**
     * Arguments are stored as given, and listener may be null because every holder checks it
     * before calling back.
     */
    public FeedAdapter(Context context,
                       List<BaseFeedStreamFragment.FeedItem> items,
                       int itemWidth,
                       int itemHeight,
                       FeedActionListener listener) {
        new ArrayList<>();
        this.context = context;
        this.items = items;
        this.itemHeight = itemHeight;
        this.itemWidth = itemWidth;
        this.listener = listener;
    }

    /**
     * The view type comes from the item's own layout type, so a type outside the five constants is
     * still accepted here and is handled by the last branch of onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getLayoutType();
    }



    /**
     * Counted into getItemCount; with zero headers, adapter positions and list indexes are the
     * same.
     */
    public int getHeaderCount() {
        return 0;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return (items != null ? items.size() : 0) + getHeaderCount();
    }


    /**
     * Every holder built by onCreateViewHolder extends BaseFeedViewHolder, so the cast holds, and
     * bindData dispatches to the subclass for that view type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BaseFeedViewHolder) holder).bindData(items.get(position));
    }

    @NonNull @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each type inflates its own layout without attaching it to the parent, and every holder
        // gets the same row width and listener.
        if (viewType == TYPE_ONE_IMAGE) { // 单张图
            return new SingleImageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_feed_photo, parent, false), itemWidth, listener);
        } else if (viewType == TYPE_THREE_IMAGES) { // 3张图
            return new ThreeImageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_feed_photo3, parent, false), itemWidth, listener);
        } else if (viewType == TYPE_SIX_IMAGES) { // 6张图
            return new SixImageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_feed_photo6, parent, false), itemWidth, listener);
        } else if (viewType == TYPE_NINE_IMAGES) { // 9张图
            return new NineImageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_feed_photo9, parent, false), itemWidth, listener);
        } else { // 视频
            // The video layout is the fallback for TYPE_VIDEO and for any view type not matched
            // above.
            return new VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_feed_video, parent, false), itemWidth, listener);
        }
    }

    /**
     * Shows at most one image, whose size comes from the media's own aspect ratio instead of a
     * fixed grid cell.
     */
    public static class SingleImageViewHolder extends BaseFeedViewHolder {

        private FeedImageView image;

        public SingleImageViewHolder(View itemView, int width, FeedActionListener listener) {
            super(itemView, width, listener);
            image = itemView.findViewById(R.id.iv1);
            image.setOnClickListener(this);
        }

        @Override
        public void bindData(BaseFeedStreamFragment.FeedItem data) {
            super.bindData(data);  //普通文字数据绑定
            // The image appears only when the item really is the one-image type and its media list
            // has exactly one entry; otherwise it is set to GONE, so a recycled holder never shows
            // an earlier post's picture.
            if (item.getLayoutType() == TYPE_ONE_IMAGE) {
                if (mediaList != null && mediaList.size() == 1) {
                    image.setVisibility(View.VISIBLE);
                    loadSingleImage(image, mediaList.get(0));
                } else {
                    image.setVisibility(View.GONE);
                }
            } else {
                image.setVisibility(View.GONE);
            }
        }

        /**
         * Writes both dimensions into the view's existing layout params and reassigns them so the
         * new size is applied on the next layout pass.
         */
        public void setImageSize(ImageView iv, int width, int height) {
            ViewGroup.LayoutParams lp = iv.getLayoutParams();
            lp.height = height;
            lp.width = width;
            iv.setLayoutParams(lp);
        }

        /**
         * Prefers the compressed copy and falls back to the main copy, but uses a copy only when
         * it has a URL and a positive width and height; if neither qualifies, the view's size and
         * content are left unchanged.
         */
        void loadSingleImage(ImageView imageView, Feed.FeedMedia mediaItem) {
            // The holder's width field minus the row's start and end padding is the content width
            // the image can span.
            final int screenWidth = width - itemView.getPaddingStart() - itemView.getPaddingEnd();
            // The image takes three quarters of the content width: with a width of 1080 and 32 px
            // padding on each side, the content is 1016 and the image is 762 wide.
            int width = screenWidth * 3 / 4;
            int height = 0;

            if (!TextUtils.isEmpty(mediaItem.getCompressedUrl()) && isValidSize(mediaItem.getCompressedWidth(), mediaItem.getCompressedHeight())) {
                // isValidSize was checked first, so the divisor is positive; a 4000 by 3000 source
                // gives an aspect of 1.333, and a 762 wide view becomes 571 high.
                float aspect = mediaItem.getCompressedWidth() * 1.0f / mediaItem.getCompressedHeight();
                height = (int) (width / aspect);
                setImageSize(imageView, width, height);

                ImageUtils2.displayUrlSized(imageView, mediaItem.getCompressedUrl(), width, height, com.mibetro.midrive.base.R.drawable.bg_default_image);

            } else if (!TextUtils.isEmpty(mediaItem.getMainUrl()) && isValidSize(mediaItem.getMainWidth(), mediaItem.getMainHeight())) {
                // Same sizing as the compressed branch, using the main copy's dimensions.
                float aspect = mediaItem.getMainWidth() * 1.0f / mediaItem.getMainHeight();
                height = (int) (width / aspect);
                setImageSize(imageView, width, height);

                ImageUtils2.displayUrlSized(imageView, mediaItem.getMainUrl(), width, height, com.mibetro.midrive.base.R.drawable.bg_default_image);
            }
        }

        /**
         * Clicks that ClickGuard reports as rapid are dropped before any routing.
         */
        @Override
        public void onClick(View v) {
            if (ClickGuard.isRapidClick())
                return;
            int index = -1;
            if (v.getId() == R.id.iv1) {
                index = 0;
            }

            // Only a tap on the image becomes an image click with index 0; every other view falls
            // through to the base routing.
            if (listener != null && index >= 0) {
                listener.onImageClick(v, item.feed, index);
            } else {
                super.onClick(v);
            }
        }
    }

    /**
     * Lays out two or three images in three slots; with only two images the third slot gets a
     * white placeholder.
     */
    public static class ThreeImageViewHolder extends BaseFeedViewHolder {

        private FeedImageView image1;
        private FeedImageView image2;
        private FeedImageView image3;


        public ThreeImageViewHolder(View itemView, int width, FeedActionListener listener) {
            super(itemView, width, listener);
            image1 = itemView.findViewById(R.id.iv1);
            image2 = itemView.findViewById(R.id.iv2);
            image3 = itemView.findViewById(R.id.iv3);
            image1.setOnClickListener(this);
            image2.setOnClickListener(this);
            image3.setOnClickListener(this);
        }

        @Override
        public void bindData(BaseFeedStreamFragment.FeedItem data) {
            super.bindData(data);  //普通文字数据绑定
            image1 = itemView.findViewById(R.id.iv1);
            image2 = itemView.findViewById(R.id.iv2);
            image3 = itemView.findViewById(R.id.iv3);

            // The rounding flags passed to FeedImageView change with the image count, because with
            // two images the second slot becomes the last visible cell.
            image1.setRounds(true, true, false, false);
            // The media count decides the branch, and any count other than three is handled as
            // two; both branches read indexes 0 and 1, so at least two entries are expected.
            if (data.feed.getMediaList().size() == 3) {
                image2.setRounds(false, false, false, false);
                image3.setRounds(false, false, true, true);

                loadMediaImage(image1, mediaList.get(0));
                loadMediaImage(image2, mediaList.get(1));
                loadMediaImage(image3, mediaList.get(2));
            } else {
                // With two images, slot 2 takes the rounding that the third slot has in the
                // three-image case.
                image2.setRounds(false, false, true, true);
                image3.setRounds(false, false, false, false);
                loadMediaImage(image1, mediaList.get(0));
                loadMediaImage(image2, mediaList.get(1));
                // The placeholder replaces whatever a recycled holder last showed in the unused
                // slot.
                image3.setImageResource(R.drawable.bg_feed_white_image);
            }
        }

        /**
         * Slot 3 maps to index 2 only when the post does not have exactly two images; a tap on the
         * placeholder keeps index -1 and becomes a content click.
         */
        @Override
        public void onClick(View v) {
            if (ClickGuard.isRapidClick())
                return;
            int index = -1;
            if (v.getId() == R.id.iv1) {
                index = 0;
            } else if (v.getId() == R.id.iv2) {
                index = 1;
            } else if (v.getId() == R.id.iv3 && mediaList.size() != 2) {
                index = 2;
            }

            if (listener != null && index >= 0) {
                listener.onImageClick(v, item.feed, index);
            } else {
                super.onClick(v);
            }
        }
    }

    /**
     * Lays out four to six images in a two-row grid of six slots; four images use slots 1, 2, 4
     * and 5 as a two-by-two block, with slots 3 and 6 blank.
     */
    public static class SixImageViewHolder extends BaseFeedViewHolder {

        private FeedImageView image1;
        private FeedImageView image2;
        private FeedImageView image3;
        private FeedImageView image4;
        private FeedImageView image5;
        private FeedImageView image6;

        public SixImageViewHolder(View itemView, int width, FeedActionListener listener) {
            super(itemView, width, listener);
            image1 = itemView.findViewById(R.id.iv1);
            image2 = itemView.findViewById(R.id.iv2);
            image3 = itemView.findViewById(R.id.iv3);
            image4 = itemView.findViewById(R.id.iv4);
            image5 = itemView.findViewById(R.id.iv5);
            image6 = itemView.findViewById(R.id.iv6);

            image1.setOnClickListener(this);
            image2.setOnClickListener(this);
            image3.setOnClickListener(this);
            image4.setOnClickListener(this);
            image5.setOnClickListener(this);
            image6.setOnClickListener(this);
        }

        @Override
        public void bindData(BaseFeedStreamFragment.FeedItem data) {
            super.bindData(data);  //普通文字数据绑定

            // The four-image case skips the third column, so media index 2 lands in slot 4 and
            // index 3 in slot 5.
            if (data.feed.getMediaList().size() == 4) {
                image1.setRounds(true, false, false, false);
                image2.setRounds(false, false, true, false);
                image3.resetRounds();
                image4.setRounds(false, true, false, false);
                image5.setRounds(false, false, false, true);
                image6.resetRounds();
                loadMediaImage(image1, mediaList.get(0));
                loadMediaImage(image2, mediaList.get(1));
                image3.setImageResource(R.drawable.bg_feed_white_image);
                loadMediaImage(image4, mediaList.get(2));
                loadMediaImage(image5, mediaList.get(3));
                image6.setImageResource(R.drawable.bg_feed_white_image);
            } else {
                // For five or six images, slots fill in reading order and only the corner slots
                // get rounding flags.
                image1.setRounds(true, false, false, false);
                image2.resetRounds();
                image3.setRounds(false, false, true, false);
                image4.setRounds(false, true, false, false);
                image5.resetRounds();
                // The last flag of slot 6 is set only when six images fill it, since with five the
                // slot holds the placeholder.
                image6.setRounds(false, false, false, data.feed.getMediaList().size() == 6);
                loadMediaImage(image1, mediaList.get(0));
                loadMediaImage(image2, mediaList.get(1));
                loadMediaImage(image3, mediaList.get(2));
                loadMediaImage(image4, mediaList.get(3));

                // Slots 1 to 4 are loaded for every count in this branch; these two checks fill or
                // blank slots 5 and 6.
                if (data.feed.getMediaList().size() == 5) {
                    loadMediaImage(image5, mediaList.get(4));
                    image6.setImageResource(R.drawable.bg_feed_white_image);
                }
                if (data.feed.getMediaList().size() == 6) {
                    loadMediaImage(image5, mediaList.get(4));
                    loadMediaImage(image6, mediaList.get(5));
                }
            }
        }

        /**
         * Maps the tapped slot back to a media index, and the mapping depends on whether the
         * four-image layout is active.
         */
        @Override
        public void onClick(View v) {
            if (ClickGuard.isRapidClick())
                return;
            int index = -1;
            if (v.getId() == R.id.iv1) {
                index = 0;
            } else if (v.getId() == R.id.iv2) {
                index = 1;
            } else if (v.getId() == R.id.iv3) {
                // In the four-image layout slot 3 is blank, so it keeps -1 and the tap becomes a
                // content click.
                if (item.feed.getMediaList().size() == 4) {
                    index = -1;
                } else {
                    index = 2;
                }

            } else if (v.getId() == R.id.iv4) {
                // Four images: slot 4 holds media index 2, so a tap there opens index 2, not 3.
                if (item.feed.getMediaList().size() == 4) {
                    index = 2;
                } else {
                    index = 3;
                }
            } else if (v.getId() == R.id.iv5) {
                if (item.feed.getMediaList().size() == 4) {
                    index = 3;
                } else {
                    index = 4;
                }
            } else if (v.getId() == R.id.iv6 && item.feed.getMediaList().size() > 5) {
                // Slot 6 opens index 5 only when more than five images exist; otherwise the tap
                // goes to the base routing.
                index = 5;
            }

            if (listener != null && index >= 0) {
                listener.onImageClick(v, item.feed, index);
            } else {
                super.onClick(v);
            }
        }
    }

    /**
     * Lays out seven to nine images in a three-by-three grid; indexes 0 to 6 are always loaded, so
     * at least seven media entries are expected.
     */
    public static class NineImageViewHolder extends BaseFeedViewHolder {

        private FeedImageView image1;
        private FeedImageView image2;
        private FeedImageView image3;
        private FeedImageView image4;
        private FeedImageView image5;
        private FeedImageView image6;
        private FeedImageView image7;
        private FeedImageView image8;
        private FeedImageView image9;


        public NineImageViewHolder(View itemView, int width, FeedActionListener listener) {
            super(itemView, width, listener);
            image1 = itemView.findViewById(R.id.iv1);
            image2 = itemView.findViewById(R.id.iv2);
            image3 = itemView.findViewById(R.id.iv3);
            image4 = itemView.findViewById(R.id.iv4);
            image5 = itemView.findViewById(R.id.iv5);
            image6 = itemView.findViewById(R.id.iv6);
            image7 = itemView.findViewById(R.id.iv7);
            image8 = itemView.findViewById(R.id.iv8);
            image9 = itemView.findViewById(R.id.iv9);

            image1.setOnClickListener(this);
            image2.setOnClickListener(this);
            image3.setOnClickListener(this);
            image4.setOnClickListener(this);
            image5.setOnClickListener(this);
            image6.setOnClickListener(this);
            image7.setOnClickListener(this);
            image8.setOnClickListener(this);
            image9.setOnClickListener(this);
        }

        @Override
        public void bindData(BaseFeedStreamFragment.FeedItem data) {
            super.bindData(data);  //普通文字数据绑定
            image1.setRounds(true, false, false, false);
            image2.resetRounds();
            image3.setRounds(false, false, true, false);
            image4.resetRounds();
            image5.resetRounds();
            image6.resetRounds();
            image7.setRounds(false, true, false, false);
            image8.setRounds(false, false, false, false);
            // Slot 9 gets its last rounding flag only when a ninth image fills it.
            image9.setRounds(false, false, false, data.feed.getMediaList().size() == 9);

            loadMediaImage(image1, mediaList.get(0));
            loadMediaImage(image2, mediaList.get(1));
            loadMediaImage(image3, mediaList.get(2));
            loadMediaImage(image4, mediaList.get(3));
            loadMediaImage(image5, mediaList.get(4));
            loadMediaImage(image6, mediaList.get(5));
            loadMediaImage(image7, mediaList.get(6));

            // Slots 8 and 9 depend on the count: seven blanks both, eight fills slot 8 and blanks
            // slot 9, nine fills both.
            if (data.feed.getMediaList().size() == 7) {
                image8.setImageResource(R.drawable.bg_feed_white_image);
                image9.setImageResource(R.drawable.bg_feed_white_image);
            }

            if (data.feed.getMediaList().size() == 8) {
                loadMediaImage(image8, mediaList.get(7));
                image9.setImageResource(R.drawable.bg_feed_white_image);
            }

            if (data.feed.getMediaList().size() == 9) {
                loadMediaImage(image8, mediaList.get(7));
                loadMediaImage(image9, mediaList.get(8));
            }
        }

        /**
         * Slots 1 to 7 map directly to indexes 0 to 6.
         */
        @Override
        public void onClick(View v) {
            if (ClickGuard.isRapidClick())
                return;
            int index = -1;

            if (v.getId() == R.id.iv1) {
                index = 0;
            } else if (v.getId() == R.id.iv2) {
                index = 1;
            } else if (v.getId() == R.id.iv3) {
                index = 2;
            } else if (v.getId() == R.id.iv4) {
                index = 3;
            } else if (v.getId() == R.id.iv5) {
                index = 4;
            } else if (v.getId() == R.id.iv6) {
                index = 5;
            } else if (v.getId() == R.id.iv7) {
                index = 6;
            } else if (v.getId() == R.id.iv8) {
                // Slots 8 and 9 count as image taps only when they hold an image; otherwise index
                // stays -1 and the base routing handles the tap.
                if (item.feed.getMediaList().size() == 8 || item.feed.getMediaList().size() == 9)
                    index = 7;
            } else if (v.getId() == R.id.iv9 && item.feed.getMediaList().size() == 9) {
                index = 8;
            }

            if (listener != null && index >= 0) {
                listener.onImageClick(v, item.feed, index);
            } else {
                super.onClick(v);
            }
        }
    }

    /**
     * Shows a video cover in a 16:9 frame with a time mark, and hands taps on the frame to the
     * listener for playback.
     */
    public static class VideoViewHolder extends BaseFeedViewHolder implements View.OnClickListener {

        public FeedFrameLayout container;
        public ImageView thumb;
        public PrepareView prepareView;
        public int videoWidth;
        public int videoHeight;

        public VideoViewHolder(View itemView, int width, FeedActionListener listener) {
            super(itemView, width, listener);

            container = itemView.findViewById(R.id.video_container);
            prepareView = container.findViewById(R.id.video_prepare);
            thumb = prepareView.findViewById(R.id.thumb);
            // The frame spans the row's content width, and its height is derived from that width.
            ViewGroup.LayoutParams lp = container.getLayoutParams();
            lp.width = width - itemView.getPaddingStart() - itemView.getPaddingEnd();
            // 16:9 ratio: a content width of 1016 gives a height of 571 after truncation.
            lp.height = (int) (lp.width * 9f / 16);
            container.setLayoutParams(lp);

            // The computed frame size is kept in public fields so other code can read it from the
            // holder.
            videoWidth = lp.width;
            videoHeight = lp.height;
            container.setOnClickListener(this);

            //继续播放
            prepareView.setContinuePlayListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continuing playback stores the mobile-network playback choice in AppSettings
                    // and also enables it on the shared VideoViewManager, so the choice holds in
                    // both places.
                    AppSettings.getInstance().setVideoPlayOnMobileNetwork(true);
                    VideoViewManager.instance().setPlayOnMobileNetwork(true);
                    //手动点击继续播放，不在需要提示手动开启流量播放
                    VideoViewManager.instance().setPlayOnMobileNetNeedToast(false);
                }
            });
        }

        /**
         * Reads only the first media entry, so a video post must have at least one.
         */
        @Override
        public void bindData(BaseFeedStreamFragment.FeedItem data) {
            super.bindData(data);  //普通文字数据绑定

            // The tag lets code that holds only the row's itemView get back to this holder.
            itemView.setTag(this);
            // Start and end are boxed Longs and may be null, so they are checked before any
            // arithmetic.
            Long start = item.feed.getMediaList().get(0).getStartTime();
            Long end = item.feed.getMediaList().get(0).getEndTime();

            TextView tt = prepareView.getTimeMark();
            // The time mark is shown only when both times are positive and end is after start; a
            // start of 1000 and an end of 6000 passes 5000 to PlayerUtils.stringForTime.
            if (start != null && end != null && start > 0 && end > 0 && end - start > 0) {
                tt.setVisibility(View.VISIBLE);
                tt.setText(PlayerUtils.stringForTime((int) (end - start)));
            } else {
                tt.setVisibility(View.GONE);
            }
            // The text color is set on every bind, whether or not the time mark is visible.
            tt.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_fefefe));

            //加载封面图片
            ImageUtils2.displayUrl(thumb, item.feed.getMediaList().get(0).getVideoCoverUrl(), ImageUtils2.defaultImageRes);
        }


        /**
         * Only a tap on the video frame becomes a video click; the item view and text go through
         * the base routing.
         */
        @Override
        public void onClick(View v) {
            if (ClickGuard.isRapidClick())
                return;
            if (v.getId() == R.id.video_container) {
                if (listener != null) {
                    // The frame view itself is passed along with the current adapter position.
                    listener.onVideoClick(container, item.feed, getBindingAdapterPosition());
                }
            } else {
                super.onClick(v);
            }
        }
    }

    /**
     * Holds the views shared by every feed layout, binds the common post data, and routes every
     * click that a subclass does not claim.
     */
    public static class BaseFeedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected View headerContainer;
        protected View rightContainer;
        protected CircleImageView avatar;
        protected TextView userName;
        protected TextView timeAddress;
        protected TextView feedText;
        protected TextView viewsCount;
        protected TextView likeCount;
        protected TextView commentCount;
        protected TextView forwardCount;
        protected LabelGroup labelGroup;

        /**
         * Null until the first bindData call; the click handler checks it so a tap before binding
         * does nothing.
         */
        protected BaseFeedStreamFragment.FeedItem item;
        protected int width;
        protected FeedActionListener listener;
        /**
         * Taken from the bound feed by reference; subclasses index into it to fill their image
         * slots.
         */
        protected List<Feed.FeedMedia> mediaList;

        /**
         * Subviews missing from a layout are tolerated only for click registration; bindData later
         * uses them without null checks.
         */
        public BaseFeedViewHolder(View itemView, int width, FeedActionListener listener) {
            super(itemView);
            this.width = width;

            // The whole row listens for clicks, so a tap outside any specific control still
            // reaches onClick and becomes a content click.
            itemView.setOnClickListener(this);
            labelGroup = itemView.findViewById(R.id.label);
            headerContainer = itemView.findViewById(R.id.feed_header_container);
            rightContainer = itemView.findViewById(R.id.feed_right_container);
            avatar = itemView.findViewById(R.id.iv_avatar);
            userName = itemView.findViewById(R.id.tv_username);
            timeAddress = itemView.findViewById(R.id.tv_time_address);
            feedText = itemView.findViewById(R.id.feed_text);
            viewsCount = itemView.findViewById(R.id.tv_feed_views);
            likeCount = itemView.findViewById(R.id.tv_feed_like);
            commentCount = itemView.findViewById(R.id.tv_feed_comment);
            forwardCount = itemView.findViewById(R.id.tv_feed_forward);

            // Each optional control is registered only when the inflated layout contains it.
            if (avatar != null) {
                avatar.setOnClickListener(this);
            }
            if (rightContainer != null) {
                rightContainer.setOnClickListener(this);
            }
            if (feedText != null) {
                feedText.setOnClickListener(this);
            }
            if (likeCount != null) {
                likeCount.setOnClickListener(this);
            }
            if (commentCount != null) {
                commentCount.setOnClickListener(this);
            }
            if (forwardCount != null) {
                forwardCount.setOnClickListener(this);
            }
            this.listener = listener;
        }

        /**
         * Subclasses must call this first, because it sets item and mediaList, which their own
         * binding reads.
         */
        public void bindData(BaseFeedStreamFragment.FeedItem data) {
            this.item = data;
            // The media list comes from the feed object, so later changes to that feed's list are
            // seen by the holder.
            this.mediaList = item.feed.getMediaList();

            // An empty avatar URL shows the default avatar at once instead of starting a load.
            String url = item.feed.getFeedUserInfo().getFaceImageUrl();
            if (TextUtils.isEmpty(url)) {
                avatar.setImageResource(R.mipmap.ic_avatar_default);
            } else {
                ImageUtils2.displayUrl(avatar, url, R.mipmap.ic_avatar_default);
            }

            userName.setText(FeedUtils.getFeedNickName(item.feed));
            timeAddress.setText(FeedUtils.formatFeedMeta(timeAddress.getContext(), item.feed));
            feedText.setText(FeedUtils.getFeedText(data.feed));
            viewsCount.setText(viewsCount.getContext().getString(R.string.feed_view_count, FeedUtils.formatViewCount(viewsCount.getContext(), item.feed)));
            // getLiked() is a Boolean; null counts as not liked, so the normal icon is shown.
            if (item.feed.getLiked() != null && item.feed.getLiked()) {
                likeCount.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(likeCount.getContext(), R.mipmap.ic_feed_like_select), null, null, null);
            } else {
                likeCount.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(likeCount.getContext(), R.mipmap.ic_feed_like_normal), null, null, null);
            }
            likeCount.setText(FeedUtils.formatLikeCount(likeCount.getContext(), data.feed));
            commentCount.setText(FeedUtils.formatReplyCount(commentCount.getContext(), data.feed));
            forwardCount.setText(FeedUtils.formatShareCount(forwardCount.getContext(), data.feed));

            // Labels show only for a non-empty tag list; otherwise the group is hidden so a
            // recycled row does not keep old labels.
            if (data.feed.getTagsWithName() != null && data.feed.getTagsWithName().size() > 0) {
                labelGroup.setVisibility(View.VISIBLE);
                ArrayList<FeedBoard> boards = new ArrayList<>(data.feed.getTagsWithName());
                List<String> labels = new ArrayList<>();
                // Null entries and entries with empty names are skipped, so the group can get
                // fewer labels than there are tags, or none.
                for (int index = 0; index < boards.size(); index++) {
                    if (boards.get(index) != null) {
                        if (!TextUtils.isEmpty(boards.get(index).name)) {
                            labels.add(boards.get(index).name);
                        }
                    }
                }
                labelGroup.setListLabel(labels);
            } else {
                labelGroup.setVisibility(View.GONE);
            }
        }

        /**
         * 只加载大图或者压缩后的图片
         */
        public void loadMediaImage(ImageView imageView, Feed.FeedMedia mediaItem) {
            // A null media entry or one with no URLs shows the default drawable, so a recycled
            // view never keeps an old image.
            if (mediaItem != null && !TextUtils.isEmpty(mediaItem.getCompressedUrl())) {
                ImageUtils2.displayUrl(imageView, mediaItem.getCompressedUrl(), com.mibetro.midrive.base.R.drawable.bg_default_image);
            } else if (mediaItem != null && !TextUtils.isEmpty(mediaItem.getMainUrl())) {
                ImageUtils2.displayUrl(imageView, mediaItem.getMainUrl(), com.mibetro.midrive.base.R.drawable.bg_default_image);
            } else {
                imageView.setImageResource(com.mibetro.midrive.base.R.drawable.bg_default_image);
            }
        }

        /**
         * Both sides must be non-null and positive; this is what keeps the aspect-ratio division
         * in loadSingleImage from dividing by zero.
         */
        public boolean isValidSize(Integer width, Integer height) {
            return width != null && width > 0 && height != null && height > 0;
        }

        /**
         * The like, comment, forward and avatar controls get their own callbacks; any other view
         * goes to onContentClick, including the item view, text, right container and image slots
         * that subclasses pass on.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_avatar) {
                if (listener != null && item != null) {
                    listener.onAvatarClick(v, item.feed, getBindingAdapterPosition());
                }
            } else if (v.getId() == R.id.tv_feed_like) {
                if (listener != null && item != null) {
                    listener.onLikeClick((TextView) v, item.feed, getBindingAdapterPosition());
                }
            } else if (v.getId() == R.id.tv_feed_comment) {
                if (listener != null && item != null) {
                    listener.onCommentClick(v, item.feed, getBindingAdapterPosition());
                }
            } else if (v.getId() == R.id.tv_feed_forward) {
                if (listener != null && item != null) {
                    listener.onForwardClick(v, item.feed, getBindingAdapterPosition());
                }
            } else {
                // Every branch checks listener and item, so clicks before the first bind or
                // without a listener are ignored.
                if (listener != null && item != null) {
                    listener.onContentClick(v, item.feed, getBindingAdapterPosition());
                }
            }
        }
    }

    /**
     * Every callback gets the clicked view and the bound Feed; onLikeClick receives the like
     * counter as a TextView, so it can update that view directly.
     */
    public interface FeedActionListener {
        void onLikeClick(TextView v, Feed data, int position);

        void onForwardClick(View v, Feed data, int position);

        void onContentClick(View v, Feed data, int position);

        void onCommentClick(View v, Feed data, int position);

        void onVideoClick(View v, Feed data, int position);

        void onAvatarClick(View v, Feed data, int position);

        /**
         * Unlike the other callbacks, the int here is the image's index in the post's media list,
         * not the adapter position.
         */
        void onImageClick(View v, Feed data, int position);
    }
}
