/*
 * Screen that shows one feed, reached through the router path in its @Route annotation. It reads a
 * Feed, its id, a delete permission and a video position from saved state or the launching intent.
 * It then shows the Feed directly or fetches it by id first. It uses a video fragment when the
 * feed has exactly one media item of file type 1 and a photo fragment otherwise. Showing also
 * reports a view to the server, bumps the local view count and posts the feed on LiveDataBus. A
 * failed fetch hides the loading indicator and closes the screen after a short delay.
 */
package com.mibetro.midrive.app.community.feed.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.community.feed.detail.v2.PhotoDetailFragment;
import com.mibetro.midrive.app.community.feed.detail.v2.VideoDetailFragment;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.StatusBarUtil;

import java.util.ArrayList;

import io.reactivex.functions.Consumer;

@Route(group = "app_second", path = "/app_second/feed/detail")
public class FeedDetailActivity extends BaseActivity {

    /**
     * Keys shared by the launching intent and the saved instance state, so a recreated activity
     * reads the same values it was started with.
     */
    public static final String EXTRA_FEED_ID = "feed_id";
    public static final String EXTRA_FEED = "feed";
    public static final String EXTRA_CAN_DELETE = "can_delete";
    public static final String EXTRA_FEED_VIDEO_PLAY_POS = "feed_video_play_pos";
    public static final String EXTRA_FEED_VIDEO_PLAYING = "feed_video_playing";
    public boolean canDelete;
    public String feedId;
    public Feed feed;
    /**
     * Start position handed to VideoDetailFragment.newInstance; it defaults to 0 when the intent
     * has no value.
     */
    public long videoPlayPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        // Saved state is read first, so a recreated activity keeps the feed it already had,
        // including one fetched by id.
        if (savedInstanceState != null) {
            feedId = savedInstanceState.getString(EXTRA_FEED_ID);
            feed = savedInstanceState.getParcelable(EXTRA_FEED);
            videoPlayPos = savedInstanceState.getLong(EXTRA_FEED_VIDEO_PLAY_POS);
            canDelete = savedInstanceState.getBoolean(EXTRA_CAN_DELETE);
        } else {
            feedId = getIntent().getStringExtra(EXTRA_FEED_ID);
            feed = getIntent().getParcelableExtra(EXTRA_FEED);
            videoPlayPos = getIntent().getLongExtra(EXTRA_FEED_VIDEO_PLAY_POS, 0);
            canDelete = getIntent().getBooleanExtra(EXTRA_CAN_DELETE, false);
        }
        setContentViewRaw(R.layout.activity_feed_detail);
        // A passed-in Feed is shown at once; only without one is the id fetched, and a null or
        // empty id leaves the container empty.
        if (feed != null) {
            showFeed(feed);
        } else {
            loadFeed(feedId);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the fetched feed lets a recreated activity show it without fetching again.
        outState.putParcelable(EXTRA_FEED, feed);
        outState.putString(EXTRA_FEED_ID, feedId);
        outState.putLong(EXTRA_FEED_VIDEO_PLAY_POS, videoPlayPos);
        outState.putBoolean(EXTRA_CAN_DELETE, canDelete);
    }

    private void showFeed(final Feed feed) {
        if (feed == null) {
            return;
        }
        ArrayList<Feed.FeedMedia> mediaList = feed.getMediaList();
        // The video layout needs exactly one media item whose file type is 1; a null type, several
        // items or no media fall through to the photo layout.
        if (mediaList != null && mediaList.size() == 1 && mediaList.get(0).getFileType() != null && mediaList.get(0).getFileType() == 1) {
            StatusBarUtil.setTranslucentStatus(this, false);
            // A fragment already present after recreation is reused instead of building a new one,
            // so its state carries over.
            VideoDetailFragment detailFragment = findFragment(VideoDetailFragment.class);
            if (detailFragment == null) {
                loadRootFragment(R.id.fl_container, VideoDetailFragment.newInstance(feed, canDelete, videoPlayPos));
            } else {
                loadRootFragment(R.id.fl_container, detailFragment);
            }
        } else {
            StatusBarUtil.setTranslucentStatus(this, false);
            PhotoDetailFragment detailFragment = findFragment(PhotoDetailFragment.class);
            if (detailFragment == null) {
                loadRootFragment(R.id.fl_container, PhotoDetailFragment.newInstance(feed, canDelete));
            } else {
                loadRootFragment(R.id.fl_container, detailFragment);
            }
        }
        // Each show counts as one view: on success the local count goes from null to 1, or from n
        // to n+1, and the updated feed is posted on the 'user_feed_action_view' channel. Errors go
        // to RxSchedulers.ignoreErrorConsumer.
        addDisposable(MiDriveApi.viewFeed(feed.getId()).subscribe(new Consumer<MaiCommonResult<Integer>>() {
            @Override
            public void accept(MaiCommonResult<Integer> result) throws Exception {
                if (result != null && result.isSuccess()) {
                    if (feed.getViewCount() == null) {
                        feed.setViewCount(1L);
                    } else {
                        feed.setViewCount(feed.getViewCount() + 1L);
                    }
                    LiveDataBus.getInstance().with("user_feed_action_view", Feed.class).postValue(feed);
                }
            }
        }, RxSchedulers.ignoreErrorConsumer));
    }

    private void loadFeed(String feedId) {
        if (TextUtils.isEmpty(feedId)) {
            return;
        }
        // The loading indicator stays up until handleFeedResult or handleFeedError hides it.
        showLoading();
        addDisposable(MiDriveApi.getFeedDetail(feedId).subscribe(result -> handleFeedResult(result), e -> handleFeedError(e)));
    }

    private void handleFeedError(Throwable e) throws Exception {
        hideLoading();
        // Any fetch error closes the screen 100 ms later, with no message shown.
        handler.postDelayed(new ErrorFinisher(this), 100);
    }


    private void handleFeedResult(MaiCommonResult result) throws Exception {
        hideLoading();
        // resultBodyObject is cast to Feed, so this endpoint's body must be a Feed.
        if (result.isSuccess()) {
            feed = (Feed) result.resultBodyObject;
            showFeed(feed);
        } else {
            // Error code 503001 gets the custom centred toast; any other error shows the result's
            // display string. Both paths then close the screen after 300 ms.
            if (result.errorCode == 503001) {
                showDeleteToast();
            } else {
                showToast(getString(result.getDisplayErrorStringRes()));
            }
            handler.postDelayed(new ResultFinisher(this), 300);
        }
    }

    private void showDeleteToast() {
        // Inflated with a null parent, so the layout root's own layout params are not applied.
        View toastView = LayoutInflater.from(this).inflate(R.layout.feed_delete_toast, null);
        TextView text = toastView.findViewById(R.id.text);
        text.setText(getString(R.string.feed_detail_delete));
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastView);
        toast.show();
    }

    /**
     * Null until the intent, saved state or a successful fetch supplies a feed.
     */
    public Feed getFeed() {
        return feed;
    }
}
