/*
 * Drives the dashcam file browser list. It asks the camera for files in a date range and turns
 * each FileNode into a MediaFileItem. It then builds one flat list of date header rows and file
 * rows for the adapter. reload replaces the list starting at offset zero, loadMore appends
 * starting at the running amount, and onData renders a result handed in from outside once initData
 * has marked the page visible. Selection, batch download and delete all go through one lazily
 * created BatchDeviceFileTask, which the click handlers share and destroy cancels.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.util.Consumer;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.constants.ApiUrls;
import com.mibetro.dashcam.interactor.cardvapi.CardRequestBase;
import com.mibetro.dashcam.interactor.cardvapi.FileBrowserRequest;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.DBDownloadMarker;
import com.mibetro.dashcam.model.FileBrowserResult;
import com.mibetro.dashcam.model.FileNode;
import com.mibetro.dashcam.model.MediaFileItem;
import com.mibetro.dashcam.model.MediaSourcesNode;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.activity.BrowserActivity;
import com.mibetro.dashcam.ui.fragment.BrowserFragment;
import com.mibetro.dashcam.ui.fragment.BrowserFragment.DateHeaderItem;
import com.mibetro.dashcam.ui.fragment.BrowserFragment.FileAdapter;
import com.mibetro.dashcam.ui.fragment.BrowserFragment.FileItem;
import com.mibetro.dashcam.ui.fragment.BrowserFragment.ListItem;
import com.mibetro.dashcam.ui.helper.BatchDeviceFileTask;
import com.mibetro.dashcam.ui.helper.BatchOperationCallback;
import com.mibetro.dashcam.ui.presenter.MediaListPresenter;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.ViewedFileTracker;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.RxSchedulers;

import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import callback.Consumer2;
import callback.ResponseCallback2;

public class BrowserPresenterImpl implements MediaListPresenter {

    private BrowserFragment fragment;
    private FileAdapter adapter;
    /**
     * Rows in display order, where each DateHeaderItem is followed by the FileItems of its group.
     * Adapter positions are indexes into this list, so every change here must be paired with the
     * matching adapter notify call.
     */
    private List<ListItem> items = new ArrayList<>();
    /**
     * Created on the first call to onViewClick, removeDeletedVideo or onHeaderClick, using that
     * call's view, and reused afterwards. Views passed in later calls do not replace it.
     */
    private BatchDeviceFileTask actionMenu;

    private static final String TAG = "FragmentBrowserPrt";

    /**
     * Flipped by toggleSelectAll, set from outside by setAllSelected, and reset to false by
     * exitSelectMode.
     */
    private boolean allChecked;

    /**
     * Directory being browsed. Its mDirectory picks the subscript icon, and its isVideo flag picks
     * the batch mode.
     */
    private MediaSourcesNode sourcesNode;
    /**
     * Last result passed to onData. It is kept so initData can render it if it arrived while the
     * page was hidden.
     */
    private FileBrowserResult browserResult;
    /**
     * Passed as the request range. A filter counts as active only when both ends are non-null.
     */
    private Date startDate, endDate;
    /**
     * Set by initData and cleared by pause. onData renders only while this is true, and
     * canEnterSelectMode requires it.
     */
    private boolean isVisible;
    /**
     * Offset for the next loadMore request. reload and onData reset it to the result's count, and
     * loadMore adds each page's count. A long-click removal lowers it by one, never below zero.
     */
    private int amount;
    /**
     * True once the camera reports the listing complete. While it is false, pull refresh stays
     * enabled and an empty filtered page triggers loadMore.
     */
    private boolean completed;

    public BrowserPresenterImpl(BrowserFragment fragment, FileAdapter adapter, MediaSourcesNode sourcesNode) {
        this.fragment = fragment;
        this.adapter = adapter;
        this.sourcesNode = sourcesNode;
    }

    /**
     * Converts one camera FileNode into a MediaFileItem. The thumbnail URL is the device host,
     * then /thumb, then the node path; when the path contains "SD/", everything up to and
     * including the last "SD" is dropped. For example, "/SD/Normal/a.mp4" gives the thumb path
     * "/thumb/Normal/a.mp4". The download URL keeps the full path with every ".s_" removed.
     */
    private MediaFileItem buildMediaItem(FileNode node) {
        MediaFileItem fileItem = new MediaFileItem();
        fileItem.setFileName(node.mName);
        fileItem.setFileSize(node.mSize);
        if (!node.mName.contains("SD/")) {
            fileItem.setThumUrl("http://" + ApiUrls.getDeviceHost(fragment.getContext()) + "/thumb" + node.mName);
        } else {
            fileItem.setThumUrl("http://" + ApiUrls.getDeviceHost(fragment.getContext()) + "/thumb" + node.mName.substring(node.mName.lastIndexOf("SD") + 2));
        }
        fileItem.setDownloadUrl("http://" + ApiUrls.getDeviceHost(fragment.getContext()) + node.mName.replace(".s_", ""));

        // mov, mp4 and avi count as media type 0; every other format is type 1.
        if (node.mFormat == FileNode.Format.mov || node.mFormat == FileNode.Format.mp4 || node.mFormat == FileNode.Format.avi) {
            fileItem.setMediaType((short) 0);
        } else {
            fileItem.setMediaType((short) 1);
        }
        // Width and height are set only when both parse as integers. If either fails, the error is
        // logged and neither is set.
        if (!TextUtils.isEmpty(node.mWidth) && !TextUtils.isEmpty(node.mHeight)) {
            try {
                int width = Integer.parseInt(node.mWidth);
                int height = Integer.parseInt(node.mHeight);
                fileItem.setWidth(width);
                fileItem.setHeight(height);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "convert: fileNode width or height parse error !");
            }
        }
        // The raw fps text is stored even if it fails to parse. The numeric fps is rounded, so
        // "29.97" becomes 30.
        if (!TextUtils.isEmpty(node.mFps)) {
            fileItem.setFpsRaw(node.mFps);
            try {
                fileItem.setFps(Math.round(Float.parseFloat(node.mFps)));
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "convert: fileNode fps parse error !");
            }
        }
        if (!TextUtils.isEmpty(node.mDduration)) {
            // The duration text is multiplied by 10, so "150" stores 1500.
            fileItem.setDuration(DashCamUtils.parseIntOrZero(node.mDduration) * 10L);
        }

        // parseDate runs twice here. A time that fails to parse leaves the file time unset.
        if (parseDate(node.mTime) != null) {
            fileItem.setFileTime(parseDate(node.mTime).getTime());
        }
        String type = sourcesNode.mDirectory;
        // 查看全部 文件 需要判断文件类型
        if ("All".equals(type)) {
            type = node.mType;
        }
        // getSubscriptIcon returns 0 for any type other than Monitor, Event and TimeLaspe, and
        // then no subscript is set.
        int subscriptIcon = getSubscriptIcon(type);
        if (subscriptIcon != 0) {
            fileItem.setSubscript(subscriptIcon);
        }

        // The download flag is looked up only when the fragment has its activity. The key is the
        // device id, getType2 and the bare file name; with no marker, the item keeps its default
        // flag.
        BaseDeviceActivity activity = fragment.getBrowserActivity();
        if (activity != null) {
            // 获取下载信息
            String fileName = DashCamUtils.getFileName(node.mName);
            DeviceDatabase deviceDatabase = DeviceDatabase.getInstance(BaseApplication.getAppContext());
            DBDownloadMarker marker = deviceDatabase.getDownloadMarker(activity.getCurrentDeviceId(), activity.getType2(), fileName);
            if (marker != null) {
                fileItem.setDownloaded(marker.getIsDownload());
            }
        }
        // Viewed state is keyed by the full node path, not by the bare file name used for the
        // download marker.
        fileItem.setViewed(ViewedFileTracker.INSTANCE.isViewed(node.mName));
        return fileItem;
    }

    /**
     * Group of the last row. The list must be non-empty and end with a FileItem; rows built by
     * fillItems meet this, because every header is followed by a file.
     */
    private DateHeaderItem lastGroup() {
        return ((FileItem) items.get(items.size() - 1)).group;
    }

    private int getSubscriptIcon(String type) {
        int subscriptIcon = 0;
        switch (type) {
            case "Monitor":
                subscriptIcon = R.mipmap.dc_ic_video_subscript_park;
                break;
            case "Event":
                subscriptIcon = R.mipmap.dc_ic_video_subscript_event;
                break;
            case "TimeLaspe":
                subscriptIcon = R.mipmap.dc_ic_video_subscript_time_lapse;
                break;
            default:
        }
        return subscriptIcon;
    }

    /**
     * Headers group files by date text plus AM/PM text. So two files on the same date but in
     * different halves of the day get separate headers.
     */
    private String getGroupKey(DateHeaderItem item) {
        return item.getDateText(fragment.getContext()) + item.getAmPmText(fragment.getContext());
    }

    /**
     * Renders a result delivered through onData. Unlike reload(), a null file list here shows the
     * empty view, not a network error.
     */
    private void refreshFromResult() {
        // The completion flag decides whether pull refresh stays enabled for further pages.
        if (!browserResult.isCompleted()) {
            completed = false;
            fragment.setRefreshEnabled(true);
        } else {
            completed = true;
            fragment.setRefreshEnabled(false);
        }
        if (browserResult.getFileList() == null) {
            fragment.showEmptyView();
        } else {
            // amount restarts at this result's count because the list is replaced, not extended.
            amount = browserResult.getAmount();
            fillItems(browserResult.getFileList(), false);
        }
    }

    /**
     * Turns nodes into rows and then either replaces items or appends to it. When appending,
     * grouping continues from the current last group, so a first node in the same half-day as the
     * previous page gets no duplicate header. The rows are built inside the Observable, and items
     * is updated in doOnNext, followed by a range-insert notify for appends or a full refresh
     * otherwise. The subscription is handed to the fragment through addDisposable.
     */
    private void fillItems(final List<FileNode> nodes, final boolean append) {
        // Captured before the Observable runs, so new rows are grouped against the list as it
        // stood at call time.
        final DateHeaderItem startGroup = append && items.size() > 0 ? lastGroup() : null;
        fragment.addDisposable(Observable.<List<ListItem>>create(new ObservableOnSubscribe<List<ListItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ListItem>> emitter) throws Exception {
                List<ListItem> rows = new ArrayList<>();
                DateHeaderItem lastGroup = startGroup;

                for (FileNode entry : nodes) {
                    // Each node gets a fresh header candidate, which is added only when its key
                    // differs from the previous group's. For example, files at 09:10 and 09:50 on
                    // one day share one header, while a 13:05 file starts a new one.
                    DateHeaderItem group = new DateHeaderItem(parseDate(entry.mTime));
                    String groupKey = getGroupKey(group);
                    String lastGroupKey = lastGroup != null ? getGroupKey(lastGroup) : null;
                    if (lastGroup == null || !groupKey.equals(lastGroupKey)) {
                        // 是否显示日期
                        rows.add(group);
                        lastGroup = group;
                    }
                    // Files attach to lastGroup, which can be a header from an earlier page when
                    // appending.
                    rows.add(new FileItem(lastGroup, buildMediaItem(entry)));
                }
                emitter.onNext(rows);
                emitter.onComplete();
            }
        }).compose(RxSchedulers.ioMainTransformer())
                .doOnNext(new Consumer2<List<ListItem>>() {
                    @Override
                    public void accept(List<ListItem> rows) throws Exception {
                        // lastSize marks where the appended rows begin, so the insert notification
                        // covers exactly the new rows. With 20 existing rows and 8 new ones, it
                        // reports 8 inserted at position 20.
                        int lastSize = 0;
                        if (append) {
                            lastSize = items.size();
                        } else {
                            items.clear();
                        }
                        items.addAll(rows);
                        // When the list is empty, a date filter is set and more pages remain, the
                        // next page is fetched instead of showing the empty view. Empty pages are
                        // skipped this way until one returns files or the listing completes.
                        if (items.isEmpty()) {
                            adapter.notifyDataSetChanged();
                            if (hasDateRange() && !completed) {
                                //滚动加载
                                loadMore();
                            } else {
                                fragment.showEmptyView();
                            }
                        } else {
                            fragment.hideFullScreenError();
                            fragment.setEmptyVisibility(View.VISIBLE);
                            if (append) {
                                adapter.notifyItemRangeInserted(lastSize, items.size() - lastSize);
                            } else {
                                adapter.notifyDataSetChanged();
                                // A full replace also refreshes the selection UI, because the
                                // previously selected rows are gone.
                                fragment.notifySelectionChanged();
                            }
                        }
                    }
                }).subscribe());
    }

    /**
     * Parses camera time text in the form "yyyy-MM-dd HH:mm:ss". On ParseException it prints the
     * stack trace and returns null.
     */
    public Date parseDate(String str) {
        Date date = null;
        try {
            date = dateFormat.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Locale.ENGLISH keeps parsing independent of the device language.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    /**
     * fillItems uses this check to decide whether an empty page should trigger loadMore rather
     * than the empty view.
     */
    public boolean hasDateRange() {
        return startDate != null && endDate != null;
    }

    @Override
    public void reload() {
        FileBrowserRequest request = new FileBrowserRequest(fragment.getContext(), true, new ResponseCallback2<FileBrowserResult>() {
            @Override
            public void onFailure(int errorCode, String messageResId) {
                fragment.setPullRefreshing(false);
                ((BrowserActivity) fragment.getActivity()).setEditMode(false);
                fragment.showNetError();
            }

            @Override
            public void onResponse(FileBrowserResult result) {
                fragment.setPullRefreshing(false);
                ((BrowserActivity) fragment.getActivity()).setEditMode(false);
                if (result.isCompleted()) {
                    completed = true;
                    fragment.setRefreshEnabled(false);
                } else {
                    completed = false;
                    fragment.setRefreshEnabled(true);
                }

                if (result.getFileList() == null) {
                    fragment.showNetError();
                } else {
                    amount = result.getAmount();
                    fillItems(result.getFileList(), false);
                }
            }
        });
        request.requestFilesByDate(sourcesNode,
                FileNode.Format.all, 0, startDate, endDate);
    }

    @Override
    public void toggleSelectAll() {
        // toggle
        allChecked = !allChecked;

        for (ListItem item : items) {
            if (item instanceof FileItem) {
                ((FileItem) item).setFileSelected(allChecked);
                adapter.notifyItemChanged(items.indexOf(item));
            }
        }

        fragment.refreshSelectionUi();
    }

    @Override
    public void onData(Object data) {
        if (data == null) {
            return;
        }
        browserResult = (FileBrowserResult) data;
        if (isVisible) {
            refreshFromResult();
        }
    }

    @Override
    public void loadMore() {
        FileBrowserRequest request = new FileBrowserRequest(fragment.getContext(), true, new ResponseCallback2<FileBrowserResult>() {
            @Override
            public void onFailure(int errorCode, String messageResId) {
                fragment.stopRefresh();
                ((BrowserActivity) fragment.getActivity()).setEditMode(false);
            }

            @Override
            public void onResponse(FileBrowserResult result) {
                ((BrowserActivity) fragment.getActivity()).setEditMode(false);
                fragment.stopRefresh();
                if (result.isCompleted()) {
                    completed = true;
                    fragment.setRefreshEnabled(false);
                }

                if (result.getFileList() != null) {
                    amount = amount + result.getAmount();
                    fillItems(result.getFileList(), true);
                }
            }
        });
        request.requestFilesByDate(sourcesNode,
                FileNode.Format.all, amount, startDate, endDate);
    }

    @Override
    public void initData() {
        isVisible = true;
        if (browserResult != null) {
            refreshFromResult();
        }
    }

    @Override
    public void destroy() {
        if (actionMenu != null) {
            actionMenu.cancelAll();
        }
    }

    @Override
    public void exitSelectMode() {
        if (!completed) {
            fragment.setRefreshEnabled(true);
        }
        allChecked = false;
        for (ListItem item : items) {
            if (item instanceof FileItem) {
                ((FileItem) item).setFileSelected(allChecked);
                adapter.notifyItemChanged(items.indexOf(item));
            }
        }
    }

    @Override
    public void onItemClick(MediaFileItem mediaItem) {
        FileItem existingItem = null;
        for (ListItem item : items) {
            if (item.viewType != 2) {
                continue;
            }

            FileItem fileItem = (FileItem) item;
            if (fileItem.file.getFileName().equals(mediaItem.getFileName())) {
                existingItem = fileItem;
                break;
            }
        }

        if (existingItem != null) {
            existingItem.setFileSelected(false);
            adapter.notifyItemChanged(items.indexOf(existingItem));
            fragment.refreshSelectionUi();
        }
    }

    @Override
    public boolean canEnterSelectMode() {
        if (!isVisible) {
            return false;
        }

        return items.size() > 0;
    }

    @Override
    public void setDateFilter(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        items.clear();
        adapter.notifyDataSetChanged();
        fragment.hideFullScreenError();
        fragment.setEmptyVisibility(View.VISIBLE);
        reload();
    }

    @Override
    public void onViewClick(View view) {
        if (actionMenu == null) {
            actionMenu = ScreenOnHelperFactory.createScreenOnHelper(view, fragment.getBrowserActivity());
        }
        List<MediaFileItem> models = new ArrayList<>();
        for (ListItem acm : items) {
            if (acm instanceof FileItem && acm.selected) {
                models.add(((FileItem) acm).file);
            }
        }
        actionMenu.setFileItems(models);
        actionMenu.setMode(!this.sourcesNode.isVideo ? 1 : 0);
        actionMenu.start(new CameraConnectionCheck(fragment.getContext(), actionMenu.getConfirmListener()));
    }

    @Override
    public void removeDeletedVideo(MediaFileItem mediaFileItem, View view) {
        if (actionMenu == null) {
            actionMenu = ScreenOnHelperFactory.createScreenOnHelper(view, fragment.getBrowserActivity());
        }
        actionMenu.setFileItems(Collections.singletonList(mediaFileItem));
        actionMenu.setMode(0);
        actionMenu.start(new CameraConnectionCheck(fragment.getContext(), actionMenu.getConfirmListener()));
    }

    @Override
    public List<ListItem> getItems() {
        return items;
    }

    @Override
    public void onItemLongClick(MediaFileItem mediaItem) {
        FileItem existingItem = null;
        int removedItemIndex = -1;
        int removedGroupIndex = -1;
        for (ListItem item : items) {
            removedItemIndex++;
            if (item.viewType != 2) {
                continue;
            }
            FileItem fileItem = (FileItem) item;
            if (fileItem.file.getFileName().equals(mediaItem.getFileName())) {
                existingItem = fileItem;
                break;
            }
        }

        if (existingItem != null) {
            items.remove(existingItem);
            // amount is the camera offset for loadMore, so it drops by one with the removed file.
            amount = amount > 0 ? amount - 1 : 0;
            if (existingItem.group.getFileCount() == 1) {
                removedGroupIndex = removedItemIndex - 1;
                items.remove(existingItem.group);
                adapter.notifyItemRangeRemoved(removedGroupIndex, 2);
            } else {
                existingItem.group.removeFile(existingItem);
                adapter.notifyItemRemoved(removedItemIndex);
            }
            // With no rows left, pull refresh is turned off and the empty view is shown.
            if (items.size() <= 0) {
                fragment.setRefreshEnabled(false);
                fragment.showEmptyView();
            }
            AppLogger.debugTag("dashcam deleteData ", "removedItemIndex: " + removedItemIndex +
                    "   removedGroupIndex: " + removedGroupIndex);
        }
    }

    @Override
    public void pause() {
        isVisible = false;
    }

    @Override
    public void setAllSelected(boolean allChecked) {
        this.allChecked = allChecked;
    }

    @Override
    public void onHeaderClick(View view) {
        if (actionMenu == null) {
            actionMenu = ScreenOnHelperFactory.createScreenOnHelper(view, fragment.getBrowserActivity());
        }
        List<MediaFileItem> models = new ArrayList<>();
        for (ListItem acm : items) {
            if (acm instanceof FileItem && acm.selected) {
                models.add(((FileItem) acm).file);
            }
        }
        actionMenu.setFileItems(models);
        actionMenu.setMode(!this.sourcesNode.isVideo ? 1 : 0);
        actionMenu.beginDownload();
        actionMenu.setItemCallback(new Consumer<MediaFileItem>() {
            @Override
            public void accept(MediaFileItem mediaFileItem) {
                for (int index = 0; index < items.size(); index++) {
                    ListItem item = items.get(index);
                    if (item instanceof FileItem) {
                        MediaFileItem fileItem = ((FileItem) item).file;
                        if (fileItem.getDownloadUrl().equals(mediaFileItem.getDownloadUrl())) {
                            fileItem.setDownloaded(true);
                            adapter.notifyItemChanged(index);
                        }
                    }
                }
            }
        });
    }

    /**
     * Callback for the batch task: for each ready item it sends the camera's file action request
     * and records the reply. parse2 sets connected when the reply is non-null and differs from one
     * specific text, and isDeleteMode reports that value. isReady reports whether any response or
     * failure has arrived; a failure also clears connected.
     */
    public class CameraConnectionCheck extends CardRequestBase<Boolean> implements BatchOperationCallback {
        private boolean failed;
        private boolean connected;

        public CameraConnectionCheck(Context context, ResponseCallback2<Boolean> callback) {
            super(context, callback);
        }

        @Override
        public void onFailure(int errorCode, String messageResId) {
            failed = true;
            connected = false;
            super.onFailure(errorCode, messageResId);
        }

        @Override
        public boolean isReady() {
            return failed;
        }

        @Override
        public void onItemReady(MediaFileItem item) {
            // When getFileActionUrl returns null, the request is sent with an empty string.
            URL url = ApiUrls.getFileActionUrl(context, item.getFileName());
            String urlString = "";
            if (url != null) {
                urlString = url.toString();
            }
            getService().request(urlString, this, false, false, false);
        }

        @Override
        public boolean isDeleteMode() {
            return connected;
        }

        @Override
        public void onResponse(String result) {
            // failed is set before delegating to super.onResponse, so isReady already reads true
            // during anything that call triggers.
            failed = true;
            super.onResponse(result);
        }

        @Override
        public Boolean parse2(String result) {
            // A null reply counts as not connected, the same as the one rejected reply text.
            connected = result != null && !result.equals("709\n???\n");
            return connected;
        }
    }
}
