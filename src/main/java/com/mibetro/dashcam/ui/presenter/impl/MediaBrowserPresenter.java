/*
 * Shows the files of one device media source as a list grouped by date, fetching pages from the
 * device and driving selection, download and delete actions. Results arrive in two ways: pushed
 * through onData, where they are applied once initData marks the presenter visible, or fetched by
 * reload and loadMore, which request pages by time range from offset 1 or from totalCount + 1.
 * Every page goes through buildItems, which turns nodes into MediaFileItem rows, inserts a
 * DateHeaderItem whenever the date plus am/pm text changes, and notifies the adapter. The shared
 * items list, totalCount and completed tie these paths together, and the selection and batch
 * methods read the selected FileItems from that same list.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiBaseTask;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiFileBrowserInteractor;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.DBDownloadMarker;
import com.mibetro.dashcam.model.MediaFileItem;
import com.mibetro.dashcam.model.MediaSourcesNode;
import com.mibetro.dashcam.model.hisi.HisiFileBrowserResult;
import com.mibetro.dashcam.model.hisi.HisiFileNode;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.activity.BrowserActivity;
import com.mibetro.dashcam.ui.fragment.BrowserFragment;
import com.mibetro.dashcam.ui.helper.BatchDeviceFileTask;
import com.mibetro.dashcam.ui.helper.BatchOperationCallback;
import com.mibetro.dashcam.ui.presenter.MediaListPresenter;
import com.mibetro.dashcam.utils.ViewedFileTracker;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.widget.refresh.SmartRefreshLayout;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.volley.DefaultRetryPolicy;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import callback.ResponseCallback2;

import callback.Consumer2;

public class MediaBrowserPresenter implements MediaListPresenter {
    private BrowserFragment view;
    private BrowserFragment.FileAdapter adapter;
    /**
     * Created on the first header, view or delete action and reused afterwards; destroy cancels
     * its work.
     */
    private BatchDeviceFileTask actionMenu;
    private SmartRefreshLayout refreshLayout;
    /**
     * Set by initData and cleared by pause; onData applies a result only while this is true and
     * otherwise just stores it.
     */
    private boolean visible;
    private MediaSourcesNode sourceNode;
    /**
     * Flat adapter list mixing DateHeaderItem rows and FileItem rows, each file row placed after
     * its header; indices here are the positions passed to adapter notifications.
     */
    private List<BrowserFragment.ListItem> items = new ArrayList<>();
    /**
     * Running count of loaded files that serves as the paging offset: after a first page of 20,
     * loadMore asks for files from 21.
     */
    private int totalCount;
    private boolean allSelected;
    private SimpleDateFormat dateFormat;
    /**
     * Last result handed to onData, kept so initData can apply it when it arrived while the list
     * was hidden.
     */
    private HisiFileBrowserResult browserResult;
    /**
     * True once the device reports no further pages; it keeps load-more disabled and stops
     * buildItems from auto-paging through empty filtered pages.
     */
    private boolean completed;
    /**
     * Optional time filter; only when both ends are non-null does hasDateRange hold.
     */
    private Date startDate;
    private Date endDate;

    public MediaBrowserPresenter(BrowserFragment view, BrowserFragment.FileAdapter adapter, MediaSourcesNode sourceNode) {
        // Locale.ENGLISH keeps parsing of the yyyyMMdd-HHmmss file time text independent of the
        // device locale.
        dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ENGLISH);
        this.view = view;
        this.adapter = adapter;
        this.sourceNode = sourceNode;
    }

    /**
     * Converts one device node into the row model: URLs, media type, time, badge, codec, frame
     * rate and size, plus downloaded and viewed flags from local stores.
     */
    private MediaFileItem buildMediaItem(HisiFileNode node) {
        MediaFileItem file = new MediaFileItem();
        file.setFilePath(node.getPath());
        file.setFileName(node.getName());
        file.setFileSize(AppConstants.getFileSize(node));
        file.setDuration((long) node.getOriginDuration());
        //文件size为0时不查看缩略图
        if (node.getFileSize() > 0) {
            if (AppConstants.isVideo(node)) {
                // Video thumbnail URLs depend on the activity's plugin name, while photo
                // thumbnails need only the node.
                file.setThumUrl(AppConstants.getVideoThumbUrl(view.getBrowserActivity().getPluginName(), node));
            } else {
                file.setThumUrl(AppConstants.getPhotoThumbUrl(node));
            }
        }
        if (AppConstants.isVideo(node)) {
            file.setDownloadUrl(AppConstants.getVideoDownloadUrl(node));
        } else {
            // Photo download URLs also take the activity's type2 value.
            file.setDownloadUrl(AppConstants.getPhotoDownloadUrl(node, view.getBrowserActivity().getType2()));
        }
        file.setMediaType(AppConstants.isVideo(node) ? (short) 0 : (short) 1);
        // When the time text can't be parsed, the file time is left unset.
        Date date = parseFileTime(node);
        if (date != null) {
            file.setFileTime(date.getTime());
        }

        // Type codes are grouped three to a badge: 1, 6 and 16 get the event subscript, 2, 7 and
        // 17 park, 5, 9 and 19 time-lapse; any other code leaves no subscript.
        if ("1".equals(node.getType()) || "6".equals(node.getType()) || "16".equals(node.getType())) {
            file.setSubscript(R.mipmap.dc_ic_video_subscript_event);
        } else if ("2".equals(node.getType()) || "7".equals(node.getType()) || "17".equals(node.getType())) {
            file.setSubscript(R.mipmap.dc_ic_video_subscript_park);
        } else if ("5".equals(node.getType()) || "9".equals(node.getType()) || "19".equals(node.getType())) {
            file.setSubscript(R.mipmap.dc_ic_video_subscript_time_lapse);
        }
        // The codec flag is only set when encoding text is present, and only the exact text h265
        // gives true.
        if (!TextUtils.isEmpty(node.getVideoencode())) {
            file.setHevc("h265".equals(node.getVideoencode()));
        }
        if (!TextUtils.isEmpty(node.getRs())) {
            file.setHasRS("1".equals(node.getRs()));
        }
        // The raw text is kept even if parsing fails; a value such as 29.97 rounds to 30.
        if (!TextUtils.isEmpty(node.getFps())) {
            file.setFpsRaw(node.getFps());
            try {
                file.setFps(Math.round(Float.parseFloat(node.getFps())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(node.getWidth()) && !TextUtils.isEmpty(node.getHeight())) {
            try {
                // Height is parsed before width, so a bad width leaves the height already set.
                file.setHeight(Integer.parseInt(node.getHeight()));
                file.setWidth(Integer.parseInt(node.getWidth()));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        BaseDeviceActivity activity = view.getBrowserActivity();
        if(activity != null){
            // The downloaded flag comes from the local device database, keyed by device id, type2
            // and file name; with no marker it keeps its default.
            DBDownloadMarker marker = DeviceDatabase.getInstance(BaseApplication.getAppContext()).getDownloadMarker(activity.getCurrentDeviceId()
                    , activity.getType2(), node.getName());
            if(marker != null){
                file.setDownloaded(marker.getIsDownload());
            }
        }
        file.setViewed(ViewedFileTracker.INSTANCE.isViewed(node.getName()));
        file.setMaster(node.getMaster());
        return file;
    }

    /**
     * Returns null after logging on any failure, such as absent text or a pattern mismatch, so
     * callers must accept a null date; buildItems hands it straight to DateHeaderItem.
     */
    private Date parseFileTime(HisiFileNode node) {
        try {
            String fileTime = AppConstants.getFileTimeText(node);
            //parse date
            return dateFormat.parse(fileTime);
        } catch (Exception e) {
            AppLogger.debug("===> " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }


    private String getDirectory() {
        return sourceNode.mDirectory;
    }

    /**
     * Applies a pushed result: load-more stays enabled only while pages remain, and a null list
     * shows the empty view, whereas reload shows a network error in that case.
     */
    private void applyBrowserResult() {
        if(!browserResult.isCompleted()){
            completed = false;
            view.setRefreshEnabled(true);
        }else {
            completed = true;
            view.setRefreshEnabled(false);
        }
        if (browserResult.getFileNodeList() == null) {
            view.showEmptyView();
        } else {
            // The list is replaced, not appended, so totalCount restarts from this page's amount.
            totalCount = browserResult.getAmount();
            buildItems(browserResult.getFileNodeList(), false);

        }
    }

    /**
     * Called for each finished file by the batch helper; rows are matched by download URL, and
     * every match is marked downloaded and redrawn, since the loop has no break.
     */
    private void refreshDownloadState(MediaFileItem item) {
        for (int i = 0; i < items.size(); i++) {

            BrowserFragment.ListItem listItem = items.get(i);
            if (listItem instanceof BrowserFragment.FileItem) {
                MediaFileItem f = ((BrowserFragment.FileItem) listItem).file;
                if (f.getDownloadUrl().equals(item.getDownloadUrl())) {
                    f.setDownloaded(true);
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }


    /**
     * Builds the rows inside an Observable that is subscribed without subscribeOn or observeOn in
     * this chain, so the work runs on the subscribing thread; the disposable is registered with
     * the activity.
     */
    private void buildItems(final List<HisiFileNode> nodes, final boolean append) {
        view.getBrowserActivity().addDisposable(Observable.create//
                (new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                        int startIndex = 0;
                        BrowserFragment.DateHeaderItem lastHeader = null;
                        // When appending, the last row's group is carried over, so a page
                        // continuing the same half-day adds no duplicate header; the cast relies
                        // on the list ending with a file row.
                        if (append) {
                            if (items.size() > 0) {
                                lastHeader = ((BrowserFragment.FileItem) items.get(items.size() - 1)).group;
                                // startIndex marks where the new rows begin, for the range insert
                                // below.
                                startIndex = items.size();
                            }
                        } else {
                            // A fresh build drops every existing row first.
                            items.clear();
                        }
                        for (HisiFileNode node : nodes) {
                            if (node == null) {
                                continue;
                            }
                            BrowserFragment.DateHeaderItem header = new BrowserFragment.DateHeaderItem(parseFileTime(node));
                            // The key joins date text and am/pm text, so headers split by
                            // half-day: files at 9:00 and 15:00 on the same date get two headers.
                            String headerKey = header.getDateText(BaseApplication.getAppContext()) + header.getAmPmText(BaseApplication.getAppContext());
                            String lastKey = null;
                            if (lastHeader != null) {
                                lastKey = lastHeader.getDateText(BaseApplication.getAppContext()) + lastHeader.getAmPmText(BaseApplication.getAppContext());
                            }
                            if (lastHeader == null || !headerKey.equals(lastKey)) {
                                items.add(header);
                                lastHeader = header;
                            }
                            // Each file row keeps a reference to its current header, which
                            // onItemLongClick later uses to decide whether the header goes too.
                            items.add(new BrowserFragment.FileItem(lastHeader, buildMediaItem(node)));
                        }


                        // The emitted start index reaches doOnNext as the insertion position.
                        e.onNext(Integer.valueOf(startIndex));
                        e.onComplete();
                    }
                }).doOnNext(new Consumer2<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // An empty list under a date filter with pages remaining triggers loadMore
                        // instead of the empty view, so a range with no files in the early pages
                        // keeps paging until completed.
                        if(items.isEmpty()){
                            adapter.notifyDataSetChanged();
                            if(hasDateRange() && !completed){
                                loadMore();
                            }else {
                                view.showEmptyView();
                            }

                        }else {
                            view.setPullRefreshing(false);
                            view.hideFullScreenError();
                            view.setEmptyVisibility(View.VISIBLE);
                            if (append) {
                                // Only the new range is notified: 30 rows before and 42 after
                                // gives notifyItemRangeInserted(30, 12), counting any new header.
                                adapter.notifyItemRangeInserted(integer, items.size() - integer);
                            } else {
                                adapter.notifyDataSetChanged();
                                // A full rebuild also tells the view the selection may have
                                // changed.
                                view.notifySelectionChanged();
                            }
                        }
                    }
                })
                .subscribe());
    }

    public boolean hasDateRange(){
        return this.startDate != null && this.endDate != null;
    }


    @Override
    public void reload() {
        // Edit mode is left on both success and error before the list changes.
        ResponseCallback2<HisiFileBrowserResult> responseListener = new ResponseCallback2<HisiFileBrowserResult>() {
            @Override
            public void onResponse(HisiFileBrowserResult response) {
                ((BrowserActivity) view.getActivity()).setEditMode(false);
                if(response.isCompleted()){
                    completed = true;
                    view.setRefreshEnabled(false);
                }else {
                    completed = false;
                    view.setRefreshEnabled(true);
                }
                // A null list here means the fetch gave nothing usable, shown as a network error
                // instead of an empty list.
                if (response.getFileNodeList() == null) {
                    view.showNetError();
                } else {
                    totalCount = response.getAmount();
                    buildItems(response.getFileNodeList(), false);
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                view.setPullRefreshing(false);
                ((BrowserActivity) view.getActivity()).setEditMode(false);
                view.showNetError();
            }
        };

        // Always starts at offset 1, replacing the list for the current directory and date range.
        new HisiFileBrowserInteractor(view.getContext(), responseListener).requestPageByTime(getDirectory(), 1, startDate, endDate, view.getPluginName());
    }

    @Override
    public void toggleSelectAll() {
        // Flips the shared flag and pushes it to every file row; indexOf finds each row's adapter
        // position with a linear scan.
        allSelected = !allSelected;
        for (BrowserFragment.ListItem item : items) {
            if (item instanceof BrowserFragment.FileItem) {
                ((BrowserFragment.FileItem) item).setFileSelected(allSelected);
                adapter.notifyItemChanged(items.indexOf(item));
            }
        }
        view.refreshSelectionUi();
    }

    @Override
    public void onData(Object data) {
        // Null results are ignored, and anything else must be a HisiFileBrowserResult or the cast
        // fails.
        if (data == null) {
            return;
        }
        browserResult = (HisiFileBrowserResult) data;
        if (visible) {
            applyBrowserResult();
        }
    }

    @Override
    public void loadMore() {
        ResponseCallback2<HisiFileBrowserResult> responseListener = new ResponseCallback2<HisiFileBrowserResult>() {
            @Override
            public void onResponse(HisiFileBrowserResult response) {
                ((BrowserActivity) view.getActivity()).setEditMode(false);
                view.stopRefresh();
                // Completion is only ever set to true here; a partial page does not turn load-more
                // back on.
                if(response.isCompleted()){
                    completed = true;
                    view.setRefreshEnabled(false);
                }
                // A null page is dropped quietly, so the offset stays put and the next loadMore
                // asks for the same range.
                if (response.getFileNodeList() != null) {
                    // The offset grows by the page's amount, not by the number of rows actually
                    // built.
                    totalCount += response.getAmount();
                    buildItems(response.getFileNodeList(), true);
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                // A failed page only stops the loading indicator; the list and offset are kept.
                view.stopRefresh();
                ((BrowserActivity) view.getActivity()).setEditMode(false);
            }
        };

        new HisiFileBrowserInteractor(view.getContext(), responseListener).requestPageByTime(getDirectory(), totalCount + 1, startDate, endDate, view.getPluginName());
    }

    @Override
    public void initData() {
        visible = true;
        if (browserResult != null) {
            applyBrowserResult();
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
        // Load-more is turned back on only while more pages remain.
        if (!completed) {
            view.setRefreshEnabled(true);
        }
        allSelected = false;
        for (BrowserFragment.ListItem item : items) {
            if (item instanceof BrowserFragment.FileItem) {
                ((BrowserFragment.FileItem) item).setFileSelected(allSelected);
                adapter.notifyItemChanged(items.indexOf(item));
            }
        }
    }

    @Override
    public void onItemClick(MediaFileItem item) {
        // Clears the selection of the first file row whose path and name both match; viewType 2
        // marks file rows, as the cast shows.
        BrowserFragment.FileItem selectedItem = null;
        for (BrowserFragment.ListItem listItem : items) {
            if (listItem.viewType == 2) {
                BrowserFragment.FileItem fileItem = (BrowserFragment.FileItem) listItem;
                if (fileItem.file.getFilePath().equals(item.getFilePath()) && fileItem.file.getFileName().equals(item.getFileName())) {
                    selectedItem = fileItem;
                    break;
                }
            }
        }
        if (selectedItem != null) {
            selectedItem.setFileSelected(false);
            adapter.notifyItemChanged(items.indexOf(selectedItem));
            view.refreshSelectionUi();
        }
    }

    @Override
    public boolean canEnterSelectMode() {
        if (visible) {
            return items.size() > 0;
        }
        return false;
    }

    @Override
    public void setAllSelected(boolean selectAll) {
        allSelected = selectAll;
    }

    @Override
    public void onHeaderClick(View anchor) {
        if (actionMenu == null) {
            actionMenu = ScreenOnHelperFactory.createScreenOnHelper(anchor, view.getBrowserActivity());
        }
        List<MediaFileItem> fileList = new ArrayList<>();
        for (BrowserFragment.ListItem listItem : items) {
            if (listItem instanceof BrowserFragment.FileItem && listItem.selected) {
                MediaFileItem file = ((BrowserFragment.FileItem) listItem).file;
                fileList.add(file);
            }
        }
        actionMenu.setFileItems(fileList);
        actionMenu.setMode(!sourceNode.isVideo ? 1 : 0);
        actionMenu.beginDownload();
        actionMenu.setItemCallback(file -> refreshDownloadState(file));
    }

    @Override
    public void onViewClick(View anchor) {
        if (actionMenu == null) {
            actionMenu = ScreenOnHelperFactory.createScreenOnHelper(anchor, view.getBrowserActivity());
        }
        List<MediaFileItem> fileList = new ArrayList<>();
        for (BrowserFragment.ListItem listItem : items) {
            if (listItem instanceof BrowserFragment.FileItem && listItem.selected) {
                MediaFileItem file = ((BrowserFragment.FileItem) listItem).file;
                fileList.add(file);
            }
        }
        actionMenu.setFileItems(fileList);
        actionMenu.setMode(!sourceNode.isVideo ? 1 : 0);
        actionMenu.start(new DownloadRequest(view.getContext(), actionMenu.getConfirmListener()));
    }

    @Override
    public void removeDeletedVideo(MediaFileItem item, View anchor) {
        if (actionMenu == null) {
            actionMenu = ScreenOnHelperFactory.createScreenOnHelper(anchor, view.getBrowserActivity());
        }
        actionMenu.setFileItems(Collections.singletonList(item));
        actionMenu.setMode(0);
        actionMenu.start(new DownloadRequest(view.getContext(), actionMenu.getConfirmListener()));
    }

    @Override
    public List<BrowserFragment.ListItem> getItems() {
        return items;
    }

    @Override
    public void onItemLongClick(MediaFileItem item) {
        int removedItemIndex = -1;
        //find file item
        BrowserFragment.FileItem fileItem = null;
        for (BrowserFragment.ListItem listItem : items) {
            removedItemIndex++;
            if (listItem.viewType != 2) {
                continue;
            }
            BrowserFragment.FileItem fItem = (BrowserFragment.FileItem) listItem;
            if (fItem.file.getFileName().equals(item.getFileName())) {
                fileItem = fItem;
                break;
            }
        }
        if (fileItem != null) {
            int removedGroupIndex = -1;
            items.remove(fileItem);
            // Clamped at zero; one fewer file also moves the next loadMore offset back by one.
            totalCount = totalCount > 0 ? (totalCount - 1) : 0;
            //if group item would be empty , then remove group item
            if (fileItem.group.getFileCount() == 1) {
                removedGroupIndex = removedItemIndex - 1;
                items.remove(fileItem.group);
                adapter.notifyItemRangeRemoved(removedGroupIndex, 2);
            } else {
                fileItem.group.removeFile(fileItem);
                adapter.notifyItemRemoved(removedItemIndex);
            }
            // Once the last row is gone, load-more is disabled and the empty view shown.
            if (items.size() <= 0) {
                view.setRefreshEnabled(false);
                view.showEmptyView();
            }
            AppLogger.debugTag("dashcam deleteData " , "removedItemIndex: " + removedItemIndex + "   removedGroupIndex: " + removedGroupIndex);
        }
    }

    @Override
    public void pause() {
        visible = false;
    }

    @Override
    public void setDateFilter(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.items.clear();
        adapter.notifyDataSetChanged();
        view.hideFullScreenError();
        view.setEmptyVisibility(View.VISIBLE);
        reload();
    }

    /**
     * Task run by the batch helper for each file: onItemReady sends one request, finished marks
     * the reply or error for isReady, and succeeded feeds isDeleteMode.
     */
    public class DownloadRequest extends HisiBaseTask<Boolean> implements BatchOperationCallback {

        private boolean finished;
        private boolean succeeded;


        public DownloadRequest(Context context, ResponseCallback2<Boolean> listener) {
            super(context, listener);
        }

        @Override
        public Boolean parseResult(String result) {
            succeeded = true;
            return true;
        }

        @Override
        public void onError(int errorCode, String msg) {
            // Flags are set before the base class reports the error, so the listener sees them
            // already updated.
            finished = true;
            succeeded = false;
            super.onError(errorCode, msg);
        }

        @Override
        public boolean isReady() {
            return finished;
        }

        @Override
        public void onItemReady(MediaFileItem file) {
            // Argument order as in Volley's DefaultRetryPolicy: 40000 ms timeout, no retries,
            // backoff multiplier 1.0.
            subscribeRequest(AppConstants.buildFileRequest(context, file.getFilePath(), file.getFileName()), new DefaultRetryPolicy(40000, 0, 1.0F));
        }

        @Override
        public boolean isDeleteMode() {
            return succeeded;
        }

        @Override
        public void onResponse(String s) {
            // Marked finished before the base class handles the reply, so isReady holds during
            // that handling.
            finished = true;
            super.onResponse(s);
        }
    }
}
