/*
 * Shows a scrolling list of parking-monitor videos fetched from the server, pages through it by
 * start time, and lets the user open a video or delete it from a swiped row after confirming.
 * loadVideos fills the list on the first resume, refreshList reloads the first page, and
 * loadMoreVideos appends the page after lastStartTime; all three share videoList, noMore and
 * lastStartTime. The adapter and view holder read videoList directly. One SwipeTouchHandler is
 * given to the host activity, attached to every bound row, and closed on resume and after a
 * delete.
 */
package com.mibetro.midrive.app.mine.prakmonitor;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.ParkMonitorVideo;
import com.mibetro.midrive.app.view.SmartRefreshFragment;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.SwipeLayout;
import com.mibetro.midrive.base.ui.view.SwipeTouchHandler;
import com.mibetro.midrive.base.utils.DensityUtils;

import callback.ResponseCallback2;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import app.account.request.DeleteMonitorVideoService;
import app.account.request.MonitorVideoListRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentParkMonitor extends SmartRefreshFragment {
    private ParkMonitorActivity parkActivity;
    /**
     * Backing list for the adapter; loadVideos and refreshList replace the reference with the
     * server's list, while loadMoreVideos and deleteVideo change it in place.
     */
    private List<ParkMonitorVideo> videoList = new ArrayList<>();
    private ParkMonitorAdapter adapter;
    private SwipeTouchHandler swipeManager;
    /**
     * True until the first onResume, which does the initial load; later resumes only redraw.
     */
    private boolean firstLoad = true;
    /**
     * Start time of the last item of the latest full page, sent as the cursor for the next page;
     * left unchanged when a page is short or empty.
     */
    private long lastStartTime;
    /**
     * Set when a page had fewer than 10 items, came back empty, or a load-more failed; cleared
     * when a full page arrives.
     */
    private boolean noMore;
    /**
     * Used by bindView to turn each start time, taken by Date as epoch milliseconds, into local
     * date and time text.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This cast requires the host to be ParkMonitorActivity; any other host throws
        // ClassCastException here.
        parkActivity = (ParkMonitorActivity) getActivity();
        adapter = new ParkMonitorAdapter();
        swipeManager = new SwipeTouchHandler();
        // The activity and every row share this one handler instance.
        parkActivity.setTouchEventInterceptor(swipeManager);
        setLayoutManager(new LinearLayoutManager(getContext()));
        setItemDecoration(new ParkMonitorItemDecoration());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes any row left swiped open, such as after returning from the detail screen.
        swipeManager.closeSwipe();
        // firstLoad is cleared before the request, so a failed first load is not retried on later
        // resumes, which only redraw rows from videoList.
        if (firstLoad) {
            firstLoad = false;
            loadVideos();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setAdapter(adapter);
        disableMotionEventSplitting();
    }

    @Override
    public void onRefreshData(RefreshLayout refreshLayout) {
    }

    @Override
    public void onLoadMoreData(RefreshLayout refreshLayout) {
    }

    /**
     * Fetches the page after lastStartTime and appends it. With 10 items, load-more stays on and
     * lastStartTime becomes the start time of item index 9. With 1 to 9 items, they are appended
     * and load-more is turned off. An empty list or an error only turns load-more off and sets
     * noMore, and an error also shows its message in a snackbar.
     */
    public void loadMoreVideos() {
        new MonitorVideoListRequest(getActivity(), new ResponseCallback2<List<ParkMonitorVideo>>() {
            @Override
            public void onError(int code, String msg) {
                FragmentParkMonitor.this.finishRefreshWithError(msg);
                FragmentParkMonitor.this.setLoadMoreEnabled(false);
                noMore = true;
                parkActivity.showSnack(msg);
            }

            @Override
            public void onResponse(List<ParkMonitorVideo> list) {
                FragmentParkMonitor.this.finishRefresh();
                if (list != null && list.size() > 0) {
                    if (list.size() < 10) {
                        FragmentParkMonitor.this.setLoadMoreEnabled(false);
                        noMore = true;
                    } else {
                        FragmentParkMonitor.this.setLoadMoreEnabled(true);
                        noMore = false;
                        lastStartTime = list.get(list.size()- 1).getStartTime();
                    }
                    setRecyclerVisibility(View.VISIBLE);
                    // addAll appends to whatever list videoList refers to, which after loadVideos
                    // or refreshList is the list object the server callback returned.
                    videoList.addAll(list);
                    adapter.notifyDataSetChanged();
                } else {
                    FragmentParkMonitor.this.setLoadMoreEnabled(false);
                    noMore = true;
                }
            }
        }).getMonitorVideosSince(lastStartTime);
    }

    /**
     * Initial load behind a full-screen progress spinner; load-more stays off until a full page
     * arrives.
     */
    private void loadVideos() {
        showCircleProgress();
        setLoadMoreEnabled(false);
        new MonitorVideoListRequest(parkActivity, new ResponseCallback2<List<ParkMonitorVideo>>() {
            @Override
            public void onError(int code, String msg) {
                hideCircleProgress();
                setRefreshing(false);
                setLoadMoreEnabled(false);
                showFullScreenError(0);
            }

            @Override
            public void onResponse(List<ParkMonitorVideo> list) {
                hideCircleProgress();
                // Old items are cleared first, so an empty response leaves the list empty rather
                // than stale.
                if (videoList.size() > 0) {
                    videoList.clear();
                }
                if (list != null && list.size() > 0) {
                    // a page shorter than 10 items means there is nothing more to load
                    if (list.size() < 10) {
                        setLoadMoreEnabled(false);
                        noMore = true;
                    } else {
                        setLoadMoreEnabled(true);
                        noMore = false;
                        lastStartTime = list.get(list.size() - 1).getStartTime();
                    }
                    setRecyclerVisibility(View.VISIBLE);
                    // videoList now refers to the response list itself.
                    videoList = list;
                    adapter.notifyDataSetChanged();
                } else {
                    setRecyclerVisibility(View.GONE);
                    setLoadMoreEnabled(false);
                    showEmptyState();
                }
            }
        }).getMonitorVideos();

    }

    /**
     * Reloads the first page, replacing all items. The list is made visible before the data is
     * checked, and showEmptyState hides it again when the page is empty; an error replaces the
     * list with the full-screen error.
     */
    public void refreshList() {
        setLoadMoreEnabled(false);
        new MonitorVideoListRequest(getActivity(), new ResponseCallback2<List<ParkMonitorVideo>>() {
            @Override
            public void onError(int code, String msg) {
                hideCircleProgress();
                FragmentParkMonitor.this.setLoadMoreEnabled(false);
                FragmentParkMonitor.this.setRefreshing(false);
                showErrorState();
            }

            @Override
            public void onResponse(List<ParkMonitorVideo> list) {
                hideCircleProgress();
                hideFullScreenError();
                setRecyclerVisibility(View.VISIBLE);
                FragmentParkMonitor.this.setRefreshing(false);
                if (videoList.size() > 0) {
                    videoList.clear();
                }
                if (list != null && list.size() > 0) {
                    if (list.size() < 10) {
                        setLoadMoreEnabled(false);
                        noMore = true;
                    } else {
                        setLoadMoreEnabled(true);
                        noMore = false;
                        lastStartTime = list.get(list.size() - 1).getStartTime();
                    }
                    videoList = list;
                    adapter.notifyDataSetChanged();
                } else {
                    FragmentParkMonitor.this.setLoadMoreEnabled(false);
                    noMore = true;
                    showEmptyState();
                }
            }
        }).getMonitorVideos();
    }

    /**
     * Deletes the video at position once the server confirms. The video ID is read from videoList
     * when the request is built, but position is used again when the callback runs, so it must
     * still point to the same item then. A false result only hides the spinner, and the row stays.
     */
    private void deleteVideo(final int position) {
        showCircleProgress();
        new DeleteMonitorVideoService(getContext(), new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int code, String msg) {
                hideCircleProgress();
                parkActivity.showSnack(getString(R.string.delete_fail));
            }

            @Override
            public void onResponse(Boolean result) {
                hideCircleProgress();
                if (result) {
                    parkActivity.showSnack(getString(R.string.delete_success));
                    videoList.remove(position);
                    adapter.notifyItemRemoved(position);
                    swipeManager.closeSwipe();
                    if (videoList.size() == 0 && !noMore) {
                        showEmptyState();
                    }
                }
            }
        }).deleteMonitorVideo(videoList.get(position).getVideoId());
    }


    /**
     * Adds a 10 dp top gap above the first item only; other items get no top gap.
     */
    public class ParkMonitorItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Converted to pixels once, when the decoration is built in onCreate, so the fragment must
         * already be attached to its activity.
         */
        private final int itemOffset = (int) DensityUtils.dp2px(getActivity().getResources(), 10.0F);
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = parent.getChildAdapterPosition(view) == 0? itemOffset : 0;
        }
    }

    public class ParkMonitorAdapter extends RecyclerView.Adapter<ParkMonitorViewHolder> {
        @Override
        public void onBindViewHolder(ParkMonitorViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public ParkMonitorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ParkMonitorViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.mibetro.midrive.app.R.layout.item_prakmonitor, parent, false), viewType);
        }

        @Override
        public int getItemCount() {
            return videoList.size();
        }

        /**
         * A single row type; the value 1 reaches the view holder constructor.
         */
        @Override
        public int getItemViewType(int position) {
            return 1;
        }
    }

    /**
     * Holders are reused across positions, so bindView sets every view it touches and replaces
     * video on each bind.
     */
    public class ParkMonitorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final SwipeLayout swipeLayout;
        private final TextView actionView;
        private final View contentView;
        private final View dividerView;
        private final TextView titleView;
        private final TextView dateView;
        private final ImageView markView;
        private ParkMonitorVideo video;

        public ParkMonitorViewHolder(View itemView, int viewType) {
            super(itemView);
            swipeLayout = itemView.findViewById(com.mibetro.midrive.app.R.id.swipe);
            actionView = itemView.findViewById(com.mibetro.midrive.app.R.id.action);
            contentView = itemView.findViewById(com.mibetro.midrive.app.R.id.content);
            dividerView = itemView.findViewById(com.mibetro.midrive.app.R.id.divider);
            titleView = itemView.findViewById(com.mibetro.midrive.app.R.id.title);
            dateView = itemView.findViewById(com.mibetro.midrive.app.R.id.date);
            markView = itemView.findViewById(com.mibetro.midrive.app.R.id.mark);
        }

        /**
         * Maps eventStatus to the title: 1 gives the suspect text, 2 the normal text, and null or
         * any other value the abnormal text. A non-empty video URL shows the normal mark icon; if
         * there is none, status 3 shows the disabled icon, and anything else hides the mark. The
         * divider is hidden on the first row.
         */
        public void bindView(int position) {
            video = videoList.get(position);
            // Each bound row's swipe layout is handed to the shared handler.
            swipeManager.attach(swipeLayout);
            if (video.getEventStatus() != null && video.getEventStatus().shortValue() == 1) {
                titleView.setText(getString(com.mibetro.midrive.app.R.string.park_monitor_event_suspect));
            } else if (video.getEventStatus() != null && video.getEventStatus().shortValue() == 2) {
                titleView.setText(getString(com.mibetro.midrive.app.R.string.park_monitor_event_normal));
            } else {
                titleView.setText(getString(com.mibetro.midrive.app.R.string.park_monitor_event_abnormal));
            }
            dateView.setText(dateFormat.format(new Date(video.getStartTime())));
            dividerView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(video.getVideoUrl())) {
                markView.setVisibility(View.VISIBLE);
                markView.setImageDrawable(ContextCompat.getDrawable(parkActivity, com.mibetro.midrive.app.R.mipmap.ic_prak_monitor));
            } else if (video.getEventStatus() != null && video.getEventStatus().shortValue() == 3) {
                markView.setVisibility(View.VISIBLE);
                markView.setImageDrawable(ContextCompat.getDrawable(parkActivity, com.mibetro.midrive.app.R.mipmap.ic_prak_monitor_disable));
            } else {
                markView.setVisibility(View.GONE);
            }
            // Both click targets go to onClick, which tells them apart by view ID.
            actionView.setOnClickListener(this);
            contentView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == com.mibetro.midrive.app.R.id.action) {
                final MessageDialog dialog = new MessageDialog(getContext());
                dialog.setMessage(getString(com.mibetro.midrive.app.R.string.park_monitor_delete_confirm));
                // Cancel passes a null listener, so it only closes the dialog.
                dialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
                dialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The adapter position is read when confirm is tapped, so it reflects any
                        // removals made after the dialog opened.
                        deleteVideo(getAdapterPosition());
                    }
                });
                dialog.show();
            } else
            if (v.getId() == com.mibetro.midrive.app.R.id.content) {
                Intent intent = new Intent(getContext(), ParkMonitorDetailActivity.class);
                // The tapped video is turned into a JSON string with fastjson and passed under the
                // park_monitor extra.
                intent.putExtra("park_monitor", JSON.toJSONString(videoList.get(getAdapterPosition())));
                startActivity(intent);
            }
        }
    }

    /**
     * Hides the list and shows the full-screen placeholder with the no-content image and the
     * empty-list text.
     */
    private void showEmptyState() {
        setRecyclerVisibility(View.GONE);
        showFullScreenError(ContextCompat.getDrawable(parkActivity, R.mipmap.ic_empty_no_content), getString(com.mibetro.midrive.app.R.string.prak_monitor_empty));
    }

    /**
     * Hides the list and calls showFullScreenError(0), the same call loadVideos makes on failure.
     */
    private void showErrorState() {
        setRecyclerVisibility(View.GONE);
        showFullScreenError(0);
    }
}
