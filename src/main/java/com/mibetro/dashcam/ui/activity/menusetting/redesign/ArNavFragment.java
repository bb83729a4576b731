/*
 * Shows a three-page swipeable image guide with a dot indicator, and sets the host activity's
 * title from a fragment argument. newInstance stores the title in the arguments, onCreate reads it
 * back, and onVisible pushes it to the host each time the fragment becomes visible. onViewCreated
 * connects a ViewPager2, backed by a fixed three-item adapter, to a CircleIndicator that is not
 * attached to a banner, so every page-change event is forwarded to the indicator by hand.
 */
package com.mibetro.dashcam.ui.activity.menusetting.redesign;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.indicator.CircleIndicator;

public class ArNavFragment extends BaseFragment {
    /**
     * Argument key under which newInstance stores the title string that onCreate restores into
     * title.
     */
    private static final String ARG_PARAM1 = "param1";

    private String title;

    /**
     * Host activity captured in onAttach; onVisible uses it to set the screen title.
     */
    private SettingCommonHelperActivity activity;

    public static ArNavFragment newInstance(String tagName) {
        ArNavFragment fragment = new ArNavFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, tagName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates straight into the container with attachToRoot true, so the layout becomes part
        // of the fragment's view and nothing is returned.
        inflater.inflate(R.layout.fragment_ar_nav, container, true);
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException for any other host, so this fragment can only live
        // inside a SettingCommonHelperActivity.
        activity = (SettingCommonHelperActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewPager2 viewPager = view.findViewById(R.id.viewPager);
        CircleIndicator indicator = view.findViewById(R.id.indicator);
        final IndicatorConfig config = indicator.getIndicatorConfig();
        // Detached from a banner, the indicator gets no page events of its own; the callback below
        // feeds it scroll state, offsets and selection. Both dot widths are 6dp, so normal and
        // selected dots differ only in colour.
        config.setAttachToBanner(false);
        config.setIndicatorSpace(DashCamUtils.dpToPx(8.0F));
        config.setNormalWidth(DashCamUtils.dpToPx(6.0F));
        config.setSelectedWidth(DashCamUtils.dpToPx(6.0F));
        config.setNormalColor(getResources().getColor(com.mibetro.midrive.base.R.color.black_30_transparent));
        config.setSelectedColor(getResources().getColor(com.mibetro.midrive.base.R.color.black));
        viewPager.setAdapter(new ArNavAdapter());
        // Leaves an 8dp gap between adjacent pages while swiping, matching the indicator spacing.
        viewPager.setPageTransformer(new MarginPageTransformer(DashCamUtils.dpToPx(8.0F)));
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                indicator.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                indicator.onPageSelected(position);
            }
        });
        // Tells the indicator there are three pages with the first one current, matching
        // getItemCount; if the page count changes, this 3 must change with it.
        indicator.onPageChanged(3, 0);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // An empty or absent title leaves the host's current title untouched.
        if (!TextUtils.isEmpty(title)) {
            activity.setTitle(title);
        }
    }

    /**
     * Fixed adapter of three pages, each a single image, with positions 0 to 2 picking the
     * matching image.
     */
    static class ArNavAdapter extends RecyclerView.Adapter<ArNavViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull ArNavViewHolder holder, int position) {
            // Only positions 0, 1 and 2 are handled, which covers every position because
            // getItemCount returns 3.
            switch (position) {
                case 0:
                    holder.icon.setImageResource(R.mipmap.dc_ic_ar_nav_vp_1);
                    break;
                case 1:
                    holder.icon.setImageResource(R.mipmap.dc_ic_ar_nav_vp_2);
                    break;
                case 2:
                    holder.icon.setImageResource(R.mipmap.dc_ic_ar_nav_vp_3);
                    break;
            }
        }

        @NonNull
        @Override
        public ArNavViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_ar_nav, parent, false);
            return new ArNavViewHolder(contentView);
        }

        @Override
        public int getItemCount() {
            return 3;
        }
    }

    static class ArNavViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;

        public ArNavViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
        }
    }
}
