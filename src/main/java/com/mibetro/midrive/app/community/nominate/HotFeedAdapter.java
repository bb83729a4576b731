/*
 * Extends the feed adapter with a single banner row at position 0. For every other row, the
 * position is shifted down by the header count before the base adapter handles view types and
 * binding. setBanners redraws only the banner row, while setFeeds replaces and redraws every row.
 * The banner row shows a carousel plus a left and a right banner. Tapping any of them opens
 * WebViewActivity with a URL built from that banner's advertisement id.
 */
package com.mibetro.midrive.app.community.nominate;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.browser.WebViewActivity;
import com.mibetro.midrive.app.community.feed.BaseFeedStreamFragment;
import com.mibetro.midrive.app.community.feed.FeedAdapter;
import com.mibetro.midrive.app.model.DBBanner;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.view.FeedImageView;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.ImageUtils2;

import java.util.ArrayList;
import java.util.List;

public class HotFeedAdapter extends FeedAdapter {

    /**
     * The view type of row 0, which both onCreateViewHolder and onBindViewHolder branch on.
     */
    private static final int TYPE_BANNER = 10;

    /**
     * Starts empty, so the carousel adapter and bindBanners have a list even before setBanners is
     * called.
     */
    private List<DBBanner> banners = new ArrayList<>();
    private DBBanner leftBanner;
    private DBBanner rightBanner;

    /**
     * Takes the listener second, then passes the arguments to the base constructor in its own
     * order.
     */
    public HotFeedAdapter(Activity context, FeedActionListener listener, List<BaseFeedStreamFragment.FeedItem> dataSet, int imageWidth, int imageHeight) {
        super(context, dataSet, imageWidth, imageHeight, listener);
    }

    /**
     * Every feed row is offset by this one header row.
     */
    @Override
    public int getHeaderCount() {
        return 1;
    }

    /**
     * Either side banner may be null; bindBanners then skips it. Only row 0 is rebound.
     */
    public void setBanners(List<DBBanner> banners, DBBanner left, DBBanner right) {
        this.banners = banners;
        this.leftBanner = left;
        this.rightBanner = right;
        notifyItemChanged(0);
    }

    public void setFeeds(List<BaseFeedStreamFragment.FeedItem> feeds) {
        this.items = feeds;
        notifyDataSetChanged();
    }

    /**
     * Example: position 0 is the banner. Position 3 asks the base adapter about position 2, which
     * is the third feed item.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_BANNER;
        }
        return super.getItemViewType(position - getHeaderCount());
    }

    /**
     * Branches on this class's own view type for the raw position. The holder is a BannerHolder
     * because onCreateViewHolder creates one for TYPE_BANNER.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_BANNER) {
            ((BannerHolder) holder).bindBanners();
        } else {
            super.onBindViewHolder(holder, position - getHeaderCount());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_BANNER) {
            return new BannerHolder(LayoutInflater.from(context).inflate(R.layout.item_hot_banner, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    /**
     * Reads the adapter's banners, leftBanner, rightBanner and context fields each time it binds
     * or handles a click.
     */
    private class BannerHolder extends RecyclerView.ViewHolder {
        private Banner bannerView;
        private CircleIndicator indicator;
        private FeedImageView rightImage;
        private FeedImageView leftImage;
        private BannerImageAdapter<DBBanner> bannerAdapter;
        public BannerHolder(View itemView) {
            super(itemView);
            AppLogger.debugTag("hot adapter ", " BannerHolder new ");
            bannerView = itemView.findViewById(R.id.banner);
            indicator = itemView.findViewById(R.id.banner_indicator);
            leftImage = itemView.findViewById(R.id.left_small_banner);
            rightImage = itemView.findViewById(R.id.right_small_banner);
            // Built over the list held when the holder is created; bindBanners later passes the
            // current list through setDatas. A banner without a picture URL shows the default
            // drawable.
            bannerAdapter = new BannerImageAdapter<DBBanner>(banners) {
                @Override
                public void onBindView(BannerImageHolder holder, DBBanner data, int position, int size) {
                    if (!TextUtils.isEmpty(data.getPicUrl())) {
                        ImageUtils2.displayUrlWithRadius(holder.imageView, data.getPicUrl(), com.mibetro.midrive.base.R.drawable.bg_default_image, 0);
                    } else {
                        holder.imageView.setImageResource(com.mibetro.midrive.base.R.drawable.bg_default_image);
                    }
                }
            };
            bannerView.setAdapter(bannerAdapter);
            // The false tells the Banner library not to attach the indicator to the banner itself;
            // it is a separate view in this row's layout.
            bannerView.setIndicator(indicator, false);
            bannerAdapter.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(Object data, int position) {
                    openBanner((DBBanner) data);
                }
            });
            // Reads rightBanner only at click time, so a later setBanners call takes effect
            // without rebuilding the holder.
            rightImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBanner(rightBanner);
                }
            });
            leftImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBanner(leftBanner);
                }
            });
        }

        /**
         * Drops rapid repeat taps first, then ignores a null banner or one with no advertisement
         * id. The URL joins the configured host, the advertisement page path and the serialized
         * token body, which carries the id and category 2.
         */
        private void openBanner(DBBanner banner) {
            if (ClickGuard.isRapidClick()) return;
            if (banner == null || TextUtils.isEmpty(banner.getAdvertisementId()))
                return;
            Intent intent = new Intent();
            intent.setClass(context, WebViewActivity.class);
            TokenRequestBody body = new TokenRequestBody(context);
            body.addParam("advertisementId", banner.getAdvertisementId());
            body.addParam("category", 2);
            intent.putExtra("url",
                    AppConfigManager.getInstance().getHost() + "/advertisementApi/goAdvertisementPage/" + body.toString());
            context.startActivity(intent);
        }

        /**
         * Hands the carousel the current banner list. A side image is made visible and loaded only
         * when its banner is set.
         */
        public void bindBanners() {
            AppLogger.debugTag("hot adapter ", " " + banners.size() + "  left " + leftBanner + "  right " + rightBanner);
            bannerView.setDatas(banners);
            if (leftBanner != null) {
                leftImage.setVisibility(View.VISIBLE);
                ImageUtils2.displayUrlWithRadius(leftImage, leftBanner.getPicUrl(), com.mibetro.midrive.base.R.drawable.bg_default_image, 0);
            }
            if (rightBanner != null) {
                rightImage.setVisibility(View.VISIBLE);
                ImageUtils2.displayUrlWithRadius(rightImage, rightBanner.getPicUrl(), com.mibetro.midrive.base.R.drawable.bg_default_image, 0);
            }
        }

        /**
         * Stops the carousel when paused is true and restarts it otherwise.
         */
        public void setPaused(boolean paused) {
            if (paused) {
                bannerView.stop();
            } else {
                bannerView.start();
            }
        }
    }
}
