/*
 * Puts one banner row at adapter position 0 ahead of the device stream kept by the parent adapter,
 * shifting every parent position by one. getItemCount, getItemViewType and onBindViewHolder add or
 * subtract that offset, and the device-list methods notify ranges starting at 1 so the banner row
 * is never touched by them. setBanners stores one carousel list plus two optional side banners and
 * rebinds only row 0. BannerViewHolder reads those fields when it binds, and each banner click
 * opens a web page built from the banner's key.
 */
package com.mibetro.midrive.app.maintab;

import android.content.Intent;
import android.graphics.Outline;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.browser.WebViewActivity;
import com.mibetro.midrive.app.device.DeviceStreamAdapter;
import com.mibetro.midrive.app.model.DBBanner;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.RoundLinesIndicator;
import com.youth.banner.listener.OnBannerListener;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.ImageUtils2;

import java.util.ArrayList;
import java.util.List;

public class MainBannerAdapter extends DeviceStreamAdapter {
    /**
     * Row 0 is recognised only by this value, so parent view types must differ from 10. Otherwise
     * onBindViewHolder would cast a parent holder to BannerViewHolder.
     */
    private static final int VIEW_TYPE_BANNER = 10;

    /**
     * Starts empty, so a bind before setBanners hides the banner row. setBanners replaces it by
     * reference.
     */
    private List<DBBanner> banners = new ArrayList<>();
    private DBBanner leftBanner;
    private DBBanner rightBanner;

    public MainBannerAdapter(MainActivity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     *   图片设置圆角
     *
     * @param view 目标视图
     * @param radius 圆角弧度，单位是像素
     */
    public static void setRoundedCorners(View view, final int radius) {
        // The outline is computed from the view's current width and height each time it is asked
        // for, so the rounding follows later size changes. For example, a 300x120 px view with
        // radius 24 gets a 300x120 rect with 24 px corners.
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Without clipping, the outline only shapes the shadow and the image would still draw
        // square corners.
        view.setClipToOutline(true);
    }

    @Override
    public void addDevices(List<PlatformDevice> devices) {
        if (devices == null) {
            return;
        }

        // add devices to stream
        int insertStart = items.size() + 1;
        // The reported range size is the input list size. It is not a count of what addDevice
        // actually appended to items.
        int insertCount = devices.size();
        for (PlatformDevice device : devices) {
            addDevice(device);
        }
        notifyItemRangeInserted(insertStart, insertCount);
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the banner row. It is counted even when bind hides it, so row 0 always
        // exists.
        return super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_TYPE_BANNER;
        } else {
            // Parent positions are one lower than adapter positions because the banner occupies
            // position 0.
            return super.getItemViewType(position - 1);
        }
    }

    @Override
    public void setDevices(List<PlatformDevice> devices) {
        // clear items
        if (items.size() > 0) {
            int removeCount = items.size();
            items.clear();
            // Removal starts at 1 so the banner row stays in place while the stream is cleared.
            notifyItemRangeRemoved(1, removeCount);
        }

        // add devices to stream
        if (devices != null) {
            for (PlatformDevice device : devices) {
                addDevice(device);
            }
        }
        // Reported even when devices is null or empty, in which case the inserted range has size
        // 0.
        notifyItemRangeInserted(1, items.size());
    }

    @Override
    public void showEmptyItem() {
        if (items.size() > 0) {
            int removeCount = items.size();
            items.clear();
            notifyItemRangeRemoved(1, removeCount);
        }
        // After the clear, this is the only stream item, which is why exactly one row is reported
        // inserted at position 1.
        items.add(new StreamItem(4, null));
        notifyItemRangeInserted(1, 1);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        int viewType = getItemViewType(position);

        if (viewType == VIEW_TYPE_BANNER) {
            BannerViewHolder holder = (BannerViewHolder) viewHolder;
            holder.bind();
        } else {
            // Shifts back to the parent's own indexing. Position 1 here is the parent's item 0.
            super.onBindViewHolder(viewHolder, position - 1);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_BANNER) {
            return new BannerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_banner, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    /**
     * Null or empty banners makes bind hide the whole row. A null left or right banner hides only
     * that side image.
     */
    public void setBanners(List<DBBanner> banners, DBBanner leftBanner, DBBanner rightBanner) {
        this.banners = banners;
        this.leftBanner = leftBanner;
        this.rightBanner = rightBanner;

        // Only row 0 is rebound, so device rows are not redrawn when banners change.
        notifyItemChanged(0);
    }

    private class BannerViewHolder extends RecyclerView.ViewHolder {

        private final Banner banner;
        private final ImageView leftSmallBanner;
        private final ImageView rightSmallBanner;
        private BannerImageAdapter<DBBanner> bannerAdapter;

        public BannerViewHolder(View view) {
            super(view);
            banner = view.findViewById(R.id.banner);
            // Built with the list held at construction time. bind later pushes the current list
            // through setDatas, so later setBanners calls still reach the carousel.
            bannerAdapter = new BannerImageAdapter<DBBanner>(banners) {
                @Override
                public void onBindView(BannerImageHolder holder, DBBanner data, int position, int size) {
                    ImageUtils2.displayUrl(holder.imageView, data.getPicUrl(), R.mipmap.bg_default_banner);
                }
            };
            banner
                    .setAdapter(bannerAdapter)
                    .addBannerLifecycleObserver(activity)//添加生命周期观察者
                    .setBannerRound2(DensityUtils.dp2px(8))//设置圆角
                    .setIndicator(new RoundLinesIndicator(activity));

            banner.setOnBannerListener(new OnBannerListener<DBBanner>() {
                @Override
                public void OnBannerClick(DBBanner data, int position) {
                    openBannerPage(data);
                }
            });


            leftSmallBanner = view.findViewById(R.id.left_small_banner);
            leftSmallBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The side banners are read at click time, not at bind time, so a click after
                    // setBanners uses the newest value even before a rebind.
                    if (leftBanner != null) {
                        openBannerPage(leftBanner);
                    }
                }
            });
            rightSmallBanner = view.findViewById(R.id.right_small_banner);
            rightSmallBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rightBanner != null) {
                        openBannerPage(rightBanner);
                    }
                }
            });

            setRoundedCorners(rightSmallBanner, DensityUtils.dp2px(8));
            setRoundedCorners(leftSmallBanner, DensityUtils.dp2px(8));

        }

        private void openBannerPage(DBBanner banner) {
            // A click judged too rapid by ClickGuard is dropped before any intent is built. This
            // applies to the carousel and to both side images.
            if (ClickGuard.isRapidClick()) {
                return;
            }
            if (banner != null && banner.getPk() != null) {
                Intent intent = new Intent(activity, WebViewActivity.class);
                // The page value is the prefix string with the primary key appended directly. A
                // key of 12 gives "app.banner.id.web12". A banner with no key opens nothing.
                intent.putExtra("url", "app.banner.id.web" + banner.getPk());
                activity.startActivity(intent);
            }
        }

        public void bind() {

            AppLogger.debugTag("BannerHolder ", " " + banners
                    + "  left " + leftBanner + "  right " + rightBanner);


            if (banners == null || banners.size() == 0) {
                // Only the root is hidden here. The carousel and side images keep their previous
                // visibility until banners are non-empty again.
                itemView.setVisibility(View.GONE);
            } else {
                itemView.setVisibility(View.VISIBLE);
                banner.setVisibility(View.VISIBLE);
                banner.setDatas(banners);

                if (leftBanner != null) {
                    leftSmallBanner.setVisibility(View.VISIBLE);
                    // Radius 0 is passed here because the corners come from the outline set in the
                    // constructor.
                    ImageUtils2.displayUrlWithRadius(leftSmallBanner, leftBanner.getPicUrl(), R.mipmap.bg_default_banner, 0);
                } else {
                    leftSmallBanner.setVisibility(View.GONE);
                }

                if (rightBanner != null) {
                    rightSmallBanner.setVisibility(View.VISIBLE);
                    ImageUtils2.displayUrlWithRadius(rightSmallBanner, rightBanner.getPicUrl(), R.mipmap.bg_default_banner, 0);
                } else {
                    rightSmallBanner.setVisibility(View.GONE);
                }
            }

        }

    }
}
