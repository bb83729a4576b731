/*
 * Shows the details of one event as a list of rows and lets the user download the event's video.
 * The event comes either as JSON in the "park_monitor" intent extra or, when that is empty, from a
 * request made with the "video_id" extra. loadVideo fills itemTypes, and DetailAdapter and
 * DetailViewHolder read that list to pick each row's layout and text from the shared video field.
 * A second lookup fills carText and refreshes the vehicle row. The download icon goes through a
 * permission request to showDownloadDialog, which drives the DownloadTask built in initDownloader
 * and registers a finished file as a local media item.
 */
package com.mibetro.midrive.app.mine.prakmonitor;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.model.DBCarserviceAccountcar;
import com.mibetro.midrive.app.model.ParkMonitorVideo;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.model.LocalMediaItem;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.ImageLoadService;
import com.mibetro.midrive.base.service.ServiceFactory;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.widget.FixedRatioImageView;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadTask;
import com.mibetro.midrive.download.file.FileStore;

import carservice.GetAccountCarService;
import callback.ResponseCallback2;
import io.reactivex.functions.Action;
import app.account.request.MonitorVideoRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 智能停车监控详情
 */
public class ParkMonitorDetailActivity extends BaseActivity {
    /**
     * Row kinds stored in itemTypes. Each is one more than the one before, so the first four equal
     * the positions at which loadVideo always adds them. The vehicle refresh relies on
     * TYPE_VEHICLE being both the value 3 and that row's index.
     */
    private static final int TYPE_EVENT_TYPE = 0;
    private static final int TYPE_EVENT_TIME = TYPE_EVENT_TYPE + 1;
    private static final int TYPE_DEVICE = TYPE_EVENT_TIME + 1;
    private static final int TYPE_VEHICLE = TYPE_DEVICE + 1;
    private static final int TYPE_EVENT_VIDEO = TYPE_VEHICLE + 1;
    private static final int TYPE_HAS_VIDEO = TYPE_EVENT_VIDEO + 1;
    private static final int TYPE_VIDEO_ERROR = TYPE_HAS_VIDEO + 1;

    /**
     * Raw JSON of the event taken from the intent; when it is empty, the event is fetched by
     * videoId instead.
     */
    private String parkMonitorJson;
    private String videoId;
    /**
     * The event read by every row. itemTypes only gains rows after this is assigned, so binding
     * never sees it unset.
     */
    private ParkMonitorVideo video;
    private RecyclerView recyclerView;
    /**
     * Ordered row kinds; the adapter's item count and each row's content both come from this list.
     */
    private final List<Integer> itemTypes = new ArrayList<>();
    private DetailAdapter adapter;

    /**
     * Stays null when the car lookup fails or returns neither a name nor a plate, and the vehicle
     * row then shows the unbound text.
     */
    private String carText;//车辆文案

    private ImageLoadService imageLoader;

    private DownloadTask downloader;
    /**
     * Created anew in showDownloadDialog; the download callbacks and the close confirmation all
     * act on whichever dialog was created last.
     */
    private HorizontalProgressDialog progressDialog;
    private MessageDialog alertDialog;

    /**
     * Set as the action of the more icon only when the event has a synced video. It passes the
     * storage-write permission, plus an action that opens the download dialog, to the base class's
     * requestPermissions.
     */
    private final View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            requestPermissions(new Action() {
                @Override
                public void run() throws Exception {
                    showDownloadDialog();
                }
            }, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    };

    /**
     * Formats the event start time, which is passed to Date as milliseconds since the epoch, in
     * the device's default time zone.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.mibetro.midrive.app.R.layout.activity_park_monitor_detail);
        setTitle(getString(com.mibetro.midrive.app.R.string.park_monitor_detail));

        // Both extras are read before loadVideo, which uses the JSON when it is present and falls
        // back to the id.
        parkMonitorJson = getIntent().getStringExtra("park_monitor");
        videoId = getIntent().getStringExtra("video_id");
        imageLoader = ServiceFactory.getUniversalImageLoader(this);
        // The downloader and the adapter must exist before loadVideo runs, because its JSON branch
        // notifies the adapter straight away.
        initDownloader();
        initRecyclerView();
        loadVideo();
    }


    /**
     * 加载资源
     */
    private void loadVideo() {
        // Without JSON the event is fetched by id behind a progress dialog, and the rows are built
        // in the callback; otherwise they are built at once from the parsed JSON.
        if (TextUtils.isEmpty(parkMonitorJson)) {
            showProgressDialog();
            new MonitorVideoRequest(this, new ResponseCallback2<ParkMonitorVideo>() {
                @Override
                public void onError(int errorCode, String description) {
                    hideProgressDialog();
                    // A failed request hides the list and shows the network error state instead.
                    recyclerView.setVisibility(View.GONE);
                    showNetStatusError(0);
                }

                @Override
                public void onResponse(ParkMonitorVideo result) {
                    hideProgressDialog();
                    if (result != null) {
                        video = result;
                        // The first four rows are added in this fixed order, so their positions
                        // match the TYPE_ values, with the vehicle row at index 3.
                        itemTypes.add(TYPE_EVENT_TYPE);
                        itemTypes.add(TYPE_EVENT_TIME);
                        itemTypes.add(TYPE_DEVICE);
                        itemTypes.add(TYPE_VEHICLE);
                        // In this fetched path the video-description row is skipped for statuses 1
                        // and 2; a null status or any other value keeps it.
                        if (video.getEventStatus() == null || (video.getEventStatus().shortValue() != 1 && video.getEventStatus().shortValue() != 2)) {
                            itemTypes.add(TYPE_EVENT_VIDEO);
                        }
                        if (result.getVideoUrl() != null) {
                            // A getQiniuSychronized value of 0 adds the error row and hides the
                            // more icon; any other value adds the playable row and shows the
                            // download icon.
                            if (result.getQiniuSychronized() == 0) {
                                itemTypes.add(TYPE_VIDEO_ERROR);
                                hideMore();
                            } else {
                                itemTypes.add(TYPE_HAS_VIDEO);
                                setMoreIcon(R.drawable.ic_home_download, downloadClickListener);
                            }
                        }
                        recyclerView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();

                        // The vehicle text comes from a second request; until it answers, or if it
                        // fails, the vehicle row shows the unbound text.
                        if (video.getAccountCarId() != null) {
                            GetAccountCarService getAccountCarService = new GetAccountCarService(ParkMonitorDetailActivity.this, new ResponseCallback2<DBCarserviceAccountcar>() {
                                @Override
                                public void onError(int errorCode, String description) {
                                }

                                @Override
                                public void onResponse(DBCarserviceAccountcar result) {
                                    // Joins name and plate with one space when both exist, so name
                                    // "A" and plate "B" give "A B"; otherwise it uses whichever
                                    // one is present. With neither, carText keeps its earlier
                                    // value.
                                    if (result != null && result.getCarName() != null && result.getCarLicenseCode() != null) {
                                        carText = result.getCarName() + " " + result.getCarLicenseCode();
                                    } else if (result != null && result.getCarName() != null) {
                                        carText = result.getCarName();
                                    } else if (result != null && result.getCarLicenseCode() != null) {
                                        carText = result.getCarLicenseCode();
                                    }
                                    // Position 3 is the vehicle row, because that row is always
                                    // the fourth one added.
                                    adapter.notifyItemChanged(TYPE_VEHICLE);
                                }
                            });
                            getAccountCarService.getAccountCarById(video.getAccountCarId());
                        }
                    } else {
                        // A null result counts as no event: the list is hidden and the empty state
                        // is shown.
                        recyclerView.setVisibility(View.GONE);
                        showErrorState(ContextCompat.getDrawable(ParkMonitorDetailActivity.this, com.mibetro.midrive.app.R.mipmap.ic_prak_monitor_empty), getString(com.mibetro.midrive.app.R.string.prak_monitor_empty));
                    }
                }
            }).getMonitorVideoById(videoId);
        } else {
            // Unlike the fetched path, this branch always adds the video-description row, and it
            // needs a non-empty URL rather than just a non-null one.
            video = JSON.parseObject(parkMonitorJson, ParkMonitorVideo.class);
            itemTypes.add(TYPE_EVENT_TYPE);
            itemTypes.add(TYPE_EVENT_TIME);
            itemTypes.add(TYPE_DEVICE);
            itemTypes.add(TYPE_VEHICLE);
            itemTypes.add(TYPE_EVENT_VIDEO);
            if (!TextUtils.isEmpty(video.getVideoUrl())) {
                if (video.getQiniuSychronized() == 0) {
                    itemTypes.add(TYPE_VIDEO_ERROR);
                    hideMore();
                } else {
                    itemTypes.add(TYPE_HAS_VIDEO);
                    setMoreIcon(R.drawable.ic_home_download, downloadClickListener);
                }
            }
            recyclerView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();

            // Same car lookup and the same text fallback as the fetched path.
            if (video.getAccountCarId() != null) {
                GetAccountCarService getAccountCarService = new GetAccountCarService(this, new ResponseCallback2<DBCarserviceAccountcar>() {
                    @Override
                    public void onError(int errorCode, String description) {
                    }

                    @Override
                    public void onResponse(DBCarserviceAccountcar result) {
                        if (result != null && result.getCarName() != null && result.getCarLicenseCode() != null) {
                            carText = result.getCarName() + " " + result.getCarLicenseCode();
                        } else if (result != null && result.getCarName() != null) {
                            carText = result.getCarName();
                        } else if (result != null && result.getCarLicenseCode() != null) {
                            carText = result.getCarLicenseCode();
                        }
                        adapter.notifyItemChanged(TYPE_VEHICLE);
                    }
                });
                getAccountCarService.getAccountCarById(video.getAccountCarId());
            }
        }
    }

    /**
     * 初始化
     */
    private void initDownloader() {
        // Guarded so that the builder runs once, even though onCreate and showDownloadDialog both
        // call this method.
        if (downloader == null) {
            downloader = new DownloadTask.DownloadManagerBuilder(this)
                    .setFileStore(new FileStore() {
                        @Override
                        public String generate(String url) {
                            // For ".../a/clip.mp4?t=1", start points just past the last slash and
                            // end points at '?', giving "clip.mp4". Without '?', lastIndexOf
                            // returns -1, so the name runs to the end of the URL.
                            int start = url.lastIndexOf("/") + 1;//url最后一个／之后的位置
                            int end = url.lastIndexOf("?");//url 参数开始的位置
                            return end > 0 ? url.substring(start, end) : url.substring(start);
                        }
                    })
                    .build();
        }
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        recyclerView = findViewById(com.mibetro.midrive.app.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new DetailAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * 显示下载提示框
     */
    private void showDownloadDialog() {
        // Makes sure the downloader exists, and does nothing when the event has no video URL.
        initDownloader();
        if (video.getVideoUrl() == null) {
            return;
        }
        //保存事件屏幕常亮
        recyclerView.setKeepScreenOn(true);

        // The progress starts at 0% and is updated by the download listener in startDownload.
        progressDialog = new HorizontalProgressDialog(this);
        progressDialog.setMessage(getString(R.string.downloading));
        progressDialog.setPercent("0%", 0);
        // Cancelling the progress dialog stops the download for the same URL.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloader.cancel(video.getVideoUrl());
            }
        });
        // The close button stops the download at once and then asks for confirmation. The left
        // (cancel) button, or dismissing the prompt, calls startDownload again; the right
        // (confirm) button cancels the progress dialog.
        progressDialog.setCloseListener(new HorizontalProgressDialog.OnCloseListener() {
            @Override
            public void onClose() {
                downloader.cancel(video.getVideoUrl());
                alertDialog = new MessageDialog(ParkMonitorDetailActivity.this);
                alertDialog.setMessage(getString(R.string.download_cancel_message));
                alertDialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startDownload(video.getVideoUrl());
                    }
                });
                alertDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progressDialog.cancel();
                    }
                });
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        startDownload(video.getVideoUrl());
                    }
                });
                alertDialog.show();
            }
        });
        progressDialog.show();

        // The first download starts only after the dialog and its listeners are in place, so
        // progress has somewhere to go.
        startDownload(video.getVideoUrl());
    }

    /**
     * 下载文件
     */
    private void startDownload(String url) {

        // One listener is made for each call. Error, storage-unavailable and completion each close
        // the progress dialog and clear the keep-screen-on flag, while pause and stop change
        // nothing.
        downloader.download(url, null, new DownloadListener() {
            @Override
            public void onStart() {
                // Clears the keep-screen-on flag set in showDownloadDialog as soon as the download
                // reports that it has started.
                recyclerView.setKeepScreenOn(false);
            }

            @Override
            public void onError() {
                // Both failure paths close the progress dialog and show a message naming the
                // cause.
                progressDialog.dismiss();
                recyclerView.setKeepScreenOn(false);
                showSnack(getString(R.string.download_fail));
            }

            @Override
            public void onStorageUnavailable() {
                progressDialog.dismiss();
                recyclerView.setKeepScreenOn(false);
                showSnack(getString(R.string.download_storage_unavailable));
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onProgress(long total, long current) {
                // The multiplication is done in long before the cast, so large byte counts don't
                // overflow. For example, current 512 and total 2048 give 25. A report without a
                // total is skipped.
                if (total <= 0) {
                    return;
                }
                int percent = (int)(current * 100 / total);
                progressDialog.setPercent(percent + "%", percent);
            }

            @Override
            public void onComplete(File file) {
                // Sets the bar to 100% before dismissing, whatever the last reported progress was.
                progressDialog.setPercent("100%", 100);
                progressDialog.dismiss();
                recyclerView.setKeepScreenOn(false);

                // Registers the file as a local media item only when it exists, is non-empty and
                // the event has a start time. The success message below is shown either way.
                if (file.exists() && file.length() > 0 && video.getStartTime() > 0) {
                    LocalMediaItem lmi = new LocalMediaItem();
                    lmi.setName(file.getName());
                    lmi.setPath(file.getPath());
                    lmi.setType((short) 0);
                    lmi.setSize(file.length());
                    lmi.setCreateTimeStamp(video.getStartTime());
                    lmi.setChannel(video.getChannel());
                    // Module and type are unboxed only when present, so a missing value stays null
                    // instead of throwing.
                    lmi.setDeviceModule(video.getModule() == null ? null : video.getModule().intValue());
                    lmi.setDeviceType(video.getType() != null ? video.getType().intValue() : null);
                    lmi.setDeviceId(video.getDeviceId());
                    // The codec check ignores case, so "h265" also marks the item as HEVC.
                    lmi.setHevc("H265".equalsIgnoreCase(video.getCodec()));
                    lmi.setFrom((short) 1);
                    BaseApplication.fromContext(ParkMonitorDetailActivity.this).onMediaItemSelected(lmi, true);
                }
                showSnack(getString(com.mibetro.midrive.app.R.string.download_video_success));
            }
        }, true);
    }

    /**
     * Builds one holder per row from itemTypes, with three layouts: the playable video, the video
     * error, and a title/content row that all other kinds share.
     */
    private class DetailAdapter extends RecyclerView.Adapter<DetailViewHolder> {

        DetailViewHolder currentHolder;

        @Override
        public DetailViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // getItemViewType only returns 1, 2 or 3, so one branch always runs and the returned
            // holder is always the one just created.
            if (viewType == 3) {
                currentHolder = new DetailViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(com.mibetro.midrive.app.R.layout.item_park_monitor_detail, viewGroup, false));
            } else if (viewType == 2) {
                currentHolder = new DetailViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(com.mibetro.midrive.app.R.layout.item_park_monitor_video_err, viewGroup, false));
            } else if (viewType == 1) {
                currentHolder = new DetailViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(com.mibetro.midrive.app.R.layout.item_park_monitor_has_video, viewGroup, false));
            }
            return currentHolder;
        }

        @Override
        public void onBindViewHolder(DetailViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemViewType(int position) {
            // Maps the two video row kinds to their own view types; every other kind shares view
            // type 3.
            if (itemTypes.get(position) == TYPE_HAS_VIDEO) {
                return 1;
            } else if (itemTypes.get(position) == TYPE_VIDEO_ERROR) {
                return 2;
            }
            return 3;
        }

        @Override
        public int getItemCount() {
            return itemTypes.size();
        }
    }

    /**
     * Binds one row of any kind; which views it touches depends on the row kind stored at its
     * position.
     */
    public class DetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView titleView;
        private final TextView contentView;
        private final FixedRatioImageView defaultVideoView;
        private final ImageView videoPlayView;
        private final View dividerView;

        public DetailViewHolder(View itemView) {
            super(itemView);
            // All five views are looked up whatever the layout. An id missing from a layout leaves
            // that field null, and bindView only touches the views of the row kind it binds.
            titleView = itemView.findViewById(com.mibetro.midrive.app.R.id.title);
            contentView = itemView.findViewById(com.mibetro.midrive.app.R.id.content);
            dividerView = itemView.findViewById(com.mibetro.midrive.app.R.id.divider);
            videoPlayView = itemView.findViewById(com.mibetro.midrive.app.R.id.video_play);
            defaultVideoView = itemView.findViewById(com.mibetro.midrive.app.R.id.default_video);
        }

        public void bindView(int position) {
            // The label rows set divider visibility in every case, because recycled holders would
            // otherwise keep the setting of the row they last showed.
            switch (itemTypes.get(position)) {
                case TYPE_EVENT_TYPE:
                    // The first row hides its divider; every later label row shows one.
                    dividerView.setVisibility(View.INVISIBLE);
                    titleView.setText(getString(com.mibetro.midrive.app.R.string.park_monitor_detal_event_type));
                    // Status 1 and status 2 each have their own text; a null status or any other
                    // value shows the abnormal text.
                    if (video.getEventStatus() != null && video.getEventStatus().shortValue() == 1) {
                        contentView.setText(getString(com.mibetro.midrive.app.R.string.park_monitor_event_suspect));
                    } else if (video.getEventStatus() != null && video.getEventStatus().shortValue() == 2) {
                        contentView.setText(getString(com.mibetro.midrive.app.R.string.park_monitor_event_normal));
                    } else {
                        contentView.setText(getString(com.mibetro.midrive.app.R.string.park_monitor_event_abnormal));
                    }
                    break;
                case TYPE_EVENT_TIME:
                    dividerView.setVisibility(View.VISIBLE);
                    titleView.setText(getString(com.mibetro.midrive.app.R.string.park_monitor_detal_event_time));
                    // A start time of zero or below shows "--" instead of a formatted date.
                    if (video.getStartTime() > 0) {
                        contentView.setText(dateFormat.format(new Date(video.getStartTime())));
                    } else {
                        contentView.setText("--");
                    }
                    break;
                case TYPE_DEVICE:
                    dividerView.setVisibility(View.VISIBLE);
                    titleView.setText(getString(com.mibetro.midrive.app.R.string.park_monitor_detal_event_device));
                    // Module, type and channel must all be present. Module and type select the
                    // device plugin, which turns the channel and device id into a name; with no
                    // plugin the row shows "--".
                    if (video.getModule() != null && video.getType() != null && video.getChannel() != null) {
                        DeviceType deviceType = new DeviceType();
                        deviceType.setModule(video.getModule().intValue());
                        deviceType.setType(video.getType().intValue());
                        IPlatformPlugin plugin = AppUtils.findPluginForDevice(ParkMonitorDetailActivity.this, deviceType);
                        contentView.setText(plugin != null ? plugin.getDeviceNameById(video.getChannel(), video.getDeviceId()) : "--");
                    } else {
                        contentView.setText("--");
                    }
                    break;
                case TYPE_VEHICLE:
                    dividerView.setVisibility(View.VISIBLE);
                    titleView.setText(getString(com.mibetro.midrive.app.R.string.park_monitor_detal_event_vehicle));
                    // Shows carText once the car lookup has filled it, otherwise the unbound text.
                    if (!TextUtils.isEmpty(carText)) {
                        contentView.setText(carText);
                    } else {
                        contentView.setText(getString(com.mibetro.midrive.app.R.string.un_bind));
                    }
                    break;
                case TYPE_EVENT_VIDEO:
                    dividerView.setVisibility(View.VISIBLE);
                    titleView.setText(getString(com.mibetro.midrive.app.R.string.park_monitor_detal_event_video));
                    // Status 5 wins first. After that, a missing URL gives the same text as status
                    // 5, a getQiniuSychronized value of zero or below gives text 1, and a synced
                    // video shows its duration when one can be computed.
                    if (video.getEventStatus() != null && video.getEventStatus().shortValue() == 5) {
                        contentView.setText(getString(com.mibetro.midrive.app.R.string.park_monitor_detal_event_video_content_5));
                    } else if (video.getVideoUrl() != null) {
                        if (video.getQiniuSychronized() > 0) {
                            if (video.getStartTime() > 0 && video.getEndTime() > 0) {
                                // The times are in milliseconds, so a start of 1000000 and an end
                                // of 1015500 give 15 seconds. A zero or negative difference falls
                                // back to text 4.
                                int seconds = (int) ((video.getEndTime() - video.getStartTime()) / 1000);
                                if (seconds > 0) {
                                    contentView.setText(getString(com.mibetro.midrive.app.R.string.park_monitor_detal_event_video_content_3, seconds));
                                } else {
                                    contentView.setText(getString(com.mibetro.midrive.app.R.string.park_monitor_detal_event_video_content_4));
                                }
                            } else {
                                contentView.setText(getString(com.mibetro.midrive.app.R.string.park_monitor_detal_event_video_content_4));
                            }
                        } else {
                            contentView.setText(getString(com.mibetro.midrive.app.R.string.park_monitor_detal_event_video_content_1));
                        }
                    } else {
                        contentView.setText(getString(com.mibetro.midrive.app.R.string.park_monitor_detal_event_video_content_5));
                    }
                    break;
                case TYPE_HAS_VIDEO:
                    // Shows the cover image when there is a URL for it, otherwise the default
                    // placeholder. The whole row is then made clickable to play the video.
                    if (video.getCoverUrl() != null) {
                        videoPlayView.setVisibility(View.VISIBLE);
                        defaultVideoView.setVisibility(View.GONE);
                        imageLoader.refreshImage(video.getCoverUrl(), videoPlayView, false);
                    } else {
                        videoPlayView.setVisibility(View.GONE);
                        defaultVideoView.setVisibility(View.VISIBLE);
                    }
                    //设置视频监听
                    itemView.setOnClickListener(this);

            }
        }

        /**
         * 视频播放
         */
        @Override
        public void onClick(View view) {
            // Opens the video player route with the event's video URL under "url".
            Bundle bundle = new Bundle();
            bundle.putString("url", video.getVideoUrl());
            RouterUtils.navigate("/app_second/videoplayer", ParkMonitorDetailActivity.this, bundle);
        }
    }
}
