/*
 * Loads the dash cam's recorded-file list over HTTP for the device album screen and feeds it to
 * DeviceAlbumActivity. A refresh clears the node cache, resets the start index and then starts
 * three requests through the activity handler: a one-file probe for the video aspect ratio, a
 * one-file probe of secondary mode that enables the timeline fragment's toggle, and the paged
 * list. Each full page of 300 schedules the next one. Converted nodes are filtered and merged into
 * nodeCache, and the whole map is pushed to the activity after each page. Replies are memoized in
 * two maps, which openMediaFile trims to drop a file and to flag a refresh for the next resume.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.util.ArrayMap;

import androidx.lifecycle.LifecycleOwner;

import com.alibaba.android.arouter.utils.TextUtils;
import com.mibetro.dashcam.constants.ApiUrls;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.interactor.cardvapi.FileBrowserRequest;
import com.mibetro.dashcam.model.FileBrowserResult;
import com.mibetro.dashcam.model.FileNode;
import com.mibetro.dashcam.model.MediaFileItem;
import com.mibetro.dashcam.model.hisi.HisiFileNode;
import com.mibetro.dashcam.ui.activity.DeviceAlbumActivity;
import com.mibetro.dashcam.ui.fragment.TimeLineAlbumFragment;
import com.mibetro.dashcam.ui.presenter.FileNodePresenter;
import com.mibetro.dashcam.utils.DashCamUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import callback.ResponseCallback2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AlbumPresenterImpl implements FileNodePresenter {

    /**
     * Used both as the request count per page and as the threshold in onPageLoaded: a reply of
     * exactly 300 items means another page may follow.
     */
    private final int pageSize = 300;
    /**
     * Strong reference, unlike the WeakReference bases; it supplies the handler, the disposable
     * registry and all UI callbacks.
     */
    private DeviceAlbumActivity activity;

    // start index of the next page request
    private int page = 1;

    /**
     * Filtered nodes keyed by the time from AppConstants.formatNodeTime; a later node with the
     * same key replaces the earlier one. Cleared only by refreshTask.
     */
    private final ArrayMap<String, HisiFileNode> nodeCache = new ArrayMap<>();

    private int browseMode = ApiUrls.BROWSE_MODE_PRIMARY;
    /**
     * Memoized page replies keyed as "mode|start|size". Entries are never removed, only trimmed by
     * openMediaFile, so a repeated key is answered from memory without a device request.
     */
    private Map<String, FileBrowserResult> pageResults = new HashMap<>();
    /**
     * Memoized replies of the one-file probes; openMediaFile may drop entries here once their list
     * is empty.
     */
    private Map<String, FileBrowserResult> nameResults = new HashMap<>();

    /**
     * Set by openMediaFile when a cached page lost a file; consumed and cleared by onResume.
     */
    private boolean pendingRefresh = false;
    /**
     * Whether the last page came back full; it is passed to the activity with every node update.
     */
    private boolean hasMore = false;

    /**
     * Kept as a single instance because each method reference creates a new Runnable, and
     * removeCallbacks in stopPaging can only cancel the exact instance that was posted.
     */
    private final Runnable loadPageTask = this::loadPage;
    private Disposable pageDisposable;

    public AlbumPresenterImpl(DeviceAlbumActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns the cached reply for the key at once. Otherwise it builds a cold Observable that
     * sends one device request per subscription and stores the reply before emitting it. Errors
     * carry only the device message.
     */
    private Observable<FileBrowserResult> pageObservable(final int browseMode, int page, int pageSize) {
        final String key = browseMode + "|" + page + "|" + pageSize;
        FileBrowserResult tmp = pageResults.get(key);
        if (tmp != null) {
            return Observable.just(tmp);
        }
        return Observable.create(emitter -> {
            FileBrowserRequest fileBrowserRequest = new FileBrowserRequest(activity, new ResponseCallback2<FileBrowserResult>() {
                @Override
                public void onError(int code, String msg) {
                    emitter.onError(new Exception(msg));
                }

                @Override
                public void onResponse(FileBrowserResult result) {
                    pageResults.put(key, result);
                    emitter.onNext(result);
                }
            });
            // the request uses the current mode and start index of the presenter
            fileBrowserRequest.requestList(this.browseMode, "All", FileNode.Format.all, pageSize, this.page);
        });
    }

    /**
     * One-file probe (count 1, start 0) for the given mode and name, used for the aspect-ratio and
     * toggle checks.
     */
    private Observable<FileBrowserResult> nameObservable(final int browseMode, final String name) {
        final String key = browseMode + name;
        FileBrowserResult tmp = nameResults.get(name);
        if (tmp != null) {
            return Observable.just(tmp);
        }
        return Observable.create(emitter -> {
            FileBrowserRequest fileBrowserRequest = new FileBrowserRequest(activity, new ResponseCallback2<FileBrowserResult>() {
                @Override
                public void onError(int code, String msg) {
                    emitter.onError(new Exception(msg));
                }

                @Override
                public void onResponse(FileBrowserResult result) {
                    nameResults.put(key, result);
                    emitter.onNext(result);
                }
            });
            fileBrowserRequest.requestList(browseMode, name, FileNode.Format.all, 1, 0);
        });
    }

    @Override
    public String getNodeTime(HisiFileNode node) {
        return "";
    }

    @Override
    public String getNodeTitle(HisiFileNode node) {
        return "http://" + ApiUrls.getDeviceHost(activity) + node.getPath() + "/" + node.getName();
    }

    @Override
    public String getNodeName(HisiFileNode node) {
        return "http://" + ApiUrls.getDeviceHost(activity) + node.getPath() + "/" + node.getName();
    }

    @Override
    public String getNodePath(HisiFileNode node) {
        return "";
    }

    @Override
    public void onCreate(LifecycleOwner lifecycle) {

    }

    @Override
    public void onStart(LifecycleOwner lifecycle) {

    }

    @Override
    public void onResume(LifecycleOwner lifecycle) {
        // Replays the timeline after a file was removed from the page cache while this screen was
        // away.
        if (pendingRefresh) {
            activity.getTimelineFragment().switchCamera(true);
            pendingRefresh = false;
        }
    }

    @Override
    public void onPause(LifecycleOwner lifecycle) {

    }

    @Override
    public void onStop(LifecycleOwner lifecycle) {

    }

    @Override
    public void onDestroy(LifecycleOwner lifecycle) {
        // Drops a refresh that is still waiting out its 200 ms delay.
        activity.handler.removeCallbacks(refreshTask);
    }

    /**
     * 切换浏览模式并刷新列表
     */
    @Override
    public void onPathChanged(String type) {
        // Only "0" selects primary mode and any other value selects secondary; a null type throws
        // NullPointerException.
        if (type.equals("0")) {
            this.browseMode = ApiUrls.BROWSE_MODE_PRIMARY;
        } else {
            this.browseMode = ApiUrls.BROWSE_MODE_SECONDARY;
        }
        page = 1;
        // Each call posts one more run of refreshTask after 200 ms.
        activity.handler.postDelayed(refreshTask, 200L);
    }

    @Override
    public void refreshFiles() {
        activity.handler.postDelayed(refreshTask, 200L);
    }

    /**
     * Held in a field so that onDestroy can remove this exact instance from the handler.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Clears the nodes, rewinds to start index 1 and cancels any running page chain before
            // reloading, so old pages are not merged into the new list.
            nodeCache.clear();
            page = 1;
            stopPaging();
            // this::refreshAll binds to the anonymous Runnable's own method below.
            activity.handler.postDelayed(this::refreshAll, 50L);
        }

        private void refreshAll() {
            // nodeCache is empty here unless addNodes ran during the 50 ms delay.
            if (nodeCache.isEmpty()) {
                loadCoverSize();
            }
            loadPage();
            loadFirstPage();
        }
    };

    void loadPage() {
        // Cancels a queued next-page run and the previous subscription first, so at most one page
        // chain is live.
        stopPaging();
        pageDisposable = pageObservable(browseMode, page, pageSize)
                .subscribe(this::onPageLoaded, this::onPageError);
        activity.addDisposable(pageDisposable);
    }

    private void stopPaging() {
        activity.handler.removeCallbacks(loadPageTask);
        if (pageDisposable != null) {
            pageDisposable.dispose();
        }
    }

    private void onPageLoaded(FileBrowserResult fileNodeResult) throws Exception {
        activity.setNetworkErrorVisible(false);
        if (fileNodeResult != null) {
            // Trace with pageSize 300: start 1 returns 300 items, so hasMore is true, page becomes
            // 301 and loadPageTask fires after 200 ms; start 301 returns 120 items, so hasMore
            // turns false and paging stops. A reply of more than 300 takes neither branch and
            // leaves hasMore and page unchanged.
            if (fileNodeResult.getAmount() < pageSize) {
                hasMore = false;
                // countCachedFiles already includes this reply, which onResponse stored before
                // emitting, so this holds only when every cached page is empty.
                if (activity.isTimelineSelected() && countCachedFiles() <= 0) {
                    activity.refreshTimeline();
                }
            } else if (fileNodeResult.getAmount() == pageSize) {
                hasMore = true;
                page += pageSize;
                activity.handler.postDelayed(loadPageTask, 200L);
            }
            // Runs for every non-null reply, short or full.
            addNodes(toHisiNodes(fileNodeResult.getFileList()));
        } else {
            activity.refreshTimeline();
        }
    }

    private void onPageError(Throwable throwable) throws Exception {
        // A failed page only shows the network error view; nothing here retries it.
        activity.setNetworkErrorVisible(true);
    }

    private List<HisiFileNode> toHisiNodes(List<FileNode> fileNodes) {
        List<HisiFileNode> tempList = new ArrayList<>();
        for (FileNode fileNode : fileNodes) {
            HisiFileNode entry = new HisiFileNode();
            String type = fileNode.mType;
            String mType;
            String mName;
            String mPath;
            String mTime;
            mType = mapBrowseType(type);
            // Assumes mName contains a "/" and has at least 15 characters before its last "-",
            // otherwise substring throws. For "/a/b/XXXXXXXXXXXXXXX-1.mp4" the path is "/a/b", the
            // name is "XXXXXXXXXXXXXXX-1.mp4" and the time is the 15 characters before the last
            // "-".
            final int pathIndex = fileNode.mName.lastIndexOf("/");
            final int nameIndex = fileNode.mName.lastIndexOf("-");
            mName = fileNode.mName.substring(pathIndex + 1);
            mPath = fileNode.mName.substring(0, pathIndex);
            mTime = fileNode.mName.substring(nameIndex - 15, nameIndex);
            entry.setName(mName);
            entry.setPath(mPath);
            entry.setSize(String.valueOf(fileNode.mSize));
            entry.setType(mType);
            entry.setTime(mTime);
            entry.setDuration(fileNode.mDduration);
            entry.setWidth(fileNode.mWidth);
            entry.setHeight(fileNode.mHeight);
            entry.setVideoencode(DashCamUtils.getCodecName(fileNode.mVideoencode));
            entry.setFps(fileNode.mFps);
            entry.setTimeLapseScale(fileNode.mLapsecale);
            entry.setRear(fileNode.mHasRear);
            tempList.add(entry);
        }
        return tempList;
    }

    private String mapBrowseType(String type) {
        // Null and empty types, and any string not listed below, are returned unchanged.
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "Event":
                    type = "1";
                    break;
                case "Monitor":
                    type = "2";
                    break;
                case "Normal":
                    type = "4";
                    break;
                case "TimeLaspe":
                    type = "5";
                    break;
            }
        }
        return type;
    }

    void addNodes(List<HisiFileNode> fileNodes) {
        for (int i = 0; i < fileNodes.size(); i++) {
            final HisiFileNode entry = fileNodes.get(i);
            // Entries with zero duration are also dropped.
            if (entry == null ||
                    !entry.getName().toLowerCase().contains(".mp4") || // skip non-mp4 files
                    entry.getDuration() == 0 ||
                    entry.getName().contains("20210101")) { // skip files named with the date 20210101
                continue;
            }
            // The formatted time is both the map key and the entry's new time, so entries with
            // equal times collapse to the last one.
            String key = AppConstants.formatNodeTime(entry);
            entry.setTime(AppConstants.formatNodeTime(entry));
            nodeCache.put(key, entry);
        }
        // Pushes the whole accumulated map after every page, not only the nodes of this page.
        activity.setHisiFileNodes(nodeCache, hasMore);
    }

    void loadCoverSize() {
        // Reads the first file in the current mode; failures are ignored and leave the aspect
        // ratio unchanged.
        activity.addDisposable(nameObservable(browseMode, "All")
                .subscribe(this::updateFirstFileSize, AlbumPresenterImpl::ignoreError));
    }

    private void updateFirstFileSize(FileBrowserResult result) throws Exception {
        // A null or empty list leaves the ratio unchanged.
        if (result.getFileList() != null && !result.getFileList().isEmpty()) {
            final FileNode fileNode = result.getFileList().get(0);
            activity.setVideoAspectRatio(DashCamUtils.getAspectRatio(fileNode.mWidth, fileNode.mHeight));
        }
    }

    private static void ignoreError(Throwable throwable) throws Exception {

    }

    private void loadFirstPage() {
        // Always probes secondary mode, whatever the current mode, so the toggle shows whether
        // that mode holds any file.
        activity.addDisposable(nameObservable(ApiUrls.BROWSE_MODE_SECONDARY, "All")
                       .subscribe(this::showFirstPage, this::showLoadError));
    }

    private void showFirstPage(FileBrowserResult result) throws Exception {
        final TimeLineAlbumFragment timelineFragment = activity.getTimelineFragment();
        // Without a fragment the result is dropped.
        if (timelineFragment != null) {
            timelineFragment.hideCircleProgress();
            timelineFragment.setToggleEnabled(result != null && result.getFileList() != null && result.getFileList().size() > 0);
        }
    }

    private void showLoadError(Throwable throwable) throws Exception {
        final TimeLineAlbumFragment timelineFragment = activity.getTimelineFragment();
        if (timelineFragment != null) {
            // A failed probe disables the toggle.
            timelineFragment.setToggleEnabled(false);
        }
    }

    @Override
    public void openMediaFile(MediaFileItem file) {
        // Removes the file from both reply caches. Probe entries whose list becomes empty are
        // dropped, while page entries keep their key.
        removeFileFromResults(nameResults, file.getFileName(), true);
        // Only a change to the page cache schedules a refresh for the next onResume.
        if (removeFileFromResults(pageResults, file.getFileName(), false)) {
            pendingRefresh = true;
        }
    }

    private int countCachedFiles() {
        int count = 0;
        // Sums list sizes over every cached page reply and skips null replies and null lists.
        for (FileBrowserResult result : pageResults.values()) {
            if (result == null || result.getFileList() == null) {
                continue;
            }
            count += result.getFileList().size();
        }
        return count;
    }

    private boolean removeFileFromResults(Map<String, FileBrowserResult> results, String fileName, boolean removeEmptyKeys) {
        boolean changed = false;
        // Iterator removal is used at both levels so that entries and files can be dropped while
        // looping without a ConcurrentModificationException.
        final Iterator<Map.Entry<String, FileBrowserResult>> iterator = results.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, FileBrowserResult> entry = iterator.next();
            boolean entryChanged = false;
            if (entry.getValue() != null && entry.getValue().getFileList() != null) {
                for (Iterator<FileNode> fileIterator = entry.getValue().getFileList().iterator(); fileIterator.hasNext(); ) {
                    FileNode file = fileIterator.next();
                    // Compares with the raw FileNode name from the device, before toHisiNodes
                    // splits off the path; every match is removed, not only the first.
                    if (file.mName.equals(fileName)) {
                        fileIterator.remove();
                        entryChanged = true;
                    }
                }
            }
            // entryChanged implies a non-null list, so this size check cannot hit null. Lists are
            // trimmed in place, so later cache hits return the shortened list.
            if (removeEmptyKeys && entryChanged && entry.getValue().getFileList().size() <= 0) {
                iterator.remove();
            }
            changed |= entryChanged;
        }
        return changed;
    }
}
