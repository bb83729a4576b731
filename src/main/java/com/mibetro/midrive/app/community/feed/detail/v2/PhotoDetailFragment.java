/*
 * Shows a feed's photos in a swipeable ViewPager and uses the title as an "n/total" page
 * indicator. It is the image variant of the feed detail screen. createView inflates the layout
 * into rootView and calls bindViews, which runs the base class binding first because feed,
 * titleView, avatarView and screenWidth come from the base class. bindViews then links the avatar
 * to the author's personal page, builds the pager and adapter, and sets the first indicator. It
 * ends with bindFeedData.
 */
package com.mibetro.midrive.app.community.feed.detail.v2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.community.feed.detail.FeedPhotoBrowserAdapter;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.base.utils.RouterUtils;

import java.util.Locale;

public class PhotoDetailFragment extends BaseFeedDetailFragment implements FeedDetailView {

    private FeedPhotoBrowserAdapter mediaAdapter;
    private ViewPager viewPager;

    /**
     * Stores the feed as a Parcelable under "feed" and the delete permission under "can_delete".
     */
    public static BaseFeedDetailFragment newInstance(Feed feed, boolean showDelete) {
        Bundle args = new Bundle();
        PhotoDetailFragment fragment = new PhotoDetailFragment();
        args.putParcelable("feed", feed);
        args.putBoolean("can_delete", showDelete);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Writes a one-based indicator: position 2 of 5 photos shows "3/5". A null or empty media list
     * leaves the title as it was.
     */
    private void updatePageIndicator(int position) {
        if (feed.getMediaList() != null && feed.getMediaList().size() > 0) {
            titleView.setText(
                    String.format(Locale.getDefault(), "%d/%d", position + 1, feed.getMediaList().size())
                    );
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_feed_detail_photo_v2, container);
        bindViews();
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putLong("user_id", feed.getUserId());
                // Opens the author's personal page, passing the feed's user id under "user_id".
                RouterUtils.navigate("/app_second/feed/personal", _mActivity, bundle, true);
            }
        });

        viewPager = rootView.findViewById(R.id.pager);
        // Keeps up to four pages on either side of the current one alive, so swiping between
        // nearby photos doesn't rebuild them.
        viewPager.setOffscreenPageLimit(4);
        mediaAdapter = new FeedPhotoBrowserAdapter(feed.getMediaList(), screenWidth);
        // Taps on a photo and taps outside it are both ignored on this page.
        mediaAdapter.setListener(new FeedPhotoBrowserAdapter.PhotoBrowserListener() {
            @Override
            public void onClick(View view) {
            }

            @Override
            public void onOutsideTap(View view) {
            }
        });
        viewPager.setAdapter(mediaAdapter);
        viewPager.setCurrentItem(0);
        // Only page selection matters here; scroll progress and scroll state are ignored.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                updatePageIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The listener is added after setCurrentItem(0), so the first page's indicator has to be
        // set here explicitly.
        updatePageIndicator(0);
        bindFeedData();
    }
}
