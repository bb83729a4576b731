/*
 * Loads a dash cam's video list into a device album screen and keeps it in step with deletions. A
 * delayed reload task clears the node map, then fetches the first folder entry for the aspect
 * ratio, pages through the chosen file type 300 entries at a time, and checks which folders hold
 * files. Each fetch goes through a source that answers from a page or folder cache or else asks
 * the device, whose callbacks fill the cache before emitting. Loaded pages are filtered into a
 * time-keyed map, and the whole map is handed to the activity after every page.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.util.ArrayMap;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiFileBrowserInteractor;
import com.mibetro.dashcam.model.MediaFileItem;
import com.mibetro.dashcam.model.hisi.HisiFileBrowserResult;
import com.mibetro.dashcam.model.hisi.HisiFileNode;
import com.mibetro.dashcam.ui.activity.DeviceAlbumActivity;
import com.mibetro.dashcam.ui.fragment.TimeLineAlbumFragment;
import com.mibetro.dashcam.ui.presenter.FileNodePresenter;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.RxSchedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import callback.ResponseCallback2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DeviceAlbumPresenter implements FileNodePresenter {

    /**
     * Page length sent with each request; for most plugins a response of exactly this many entries
     * means more pages follow, and fewer means the last page.
     */
    private static final int PAGE_SIZE = 300;
    /**
     * Start position of the next page request. It starts at 1 and grows by PAGE_SIZE per full
     * page, so requests go 1, 301, 601; path changes and refreshes reset it to 1.
     */
    private int offset = 1; // page offset
    /**
     * Whether more pages remain; it goes to the activity with each node map update.
     */
    private boolean hasMore = false;

    /**
     * Filtered video nodes of the current reload, keyed by time key, so a later node with the same
     * key replaces the earlier one. Only reloadTask clears it.
     */
    private final ArrayMap<String, HisiFileNode> nodeMap = new ArrayMap<>();

    private DeviceAlbumActivity activity;
    /**
     * File type code used for page requests; onPathChanged sets it from the path id.
     */
    private String fileType = "10";

    /**
     * Page results keyed by type, offset and size, e.g. "10|1|300"; PageResultCallback fills it
     * and refreshFiles clears it.
     */
    private Map<String, HisiFileBrowserResult> pageCache = new HashMap<>();
    /**
     * Folder results keyed by folder path; FolderResultCallback fills it.
     */
    private Map<String, HisiFileBrowserResult> folderCache = new HashMap<>();

    /**
     * Set when a deletion hit a cached page; onResume then clears the timeline once and resets the
     * flag.
     */
    private boolean needsRefresh = false;

    public DeviceAlbumPresenter(DeviceAlbumActivity activity) {
        this.activity = activity;
    }

    //region Data Loading Logic
    void addNodes(List<HisiFileNode> list) {
        // The list must be non-null, since its size is read before any node is checked.
        int size = list.size();
        HisiFileNode fileNode;
        String time;
        for (int i = 0; i < size; i++) {
            fileNode = list.get(i);
            // A node is kept only if it is non-null, its path lacks "s_", its lowercased name
            // contains ".mp4", its duration is nonzero and its name lacks "20210101"; each kept
            // node stores its time key and goes into nodeMap under it.
            if (null != fileNode

                    && !fileNode.getPath().contains("s_")
                    && fileNode.getName().toLowerCase().contains(".mp4")

                    && fileNode.getDuration() != 0
                    && !fileNode.getName().contains("20210101")) {

                time = AppConstants.getTimeKey(fileNode);
                fileNode.setTime(AppConstants.getTimeKey(fileNode));
                nodeMap.put(time, fileNode);
            }
        }

        // Passes the whole accumulated map, not just this page, together with hasMore, which
        // onFileListLoaded sets before calling here.
        activity.setHisiFileNodes(nodeMap, hasMore);
    }//endregion

    @Override
    @NonNull
    public String getNodeTitle(HisiFileNode node) {
        return AppConstants.getNodeTitle(activity.getPluginName(), node, activity.getDashCam());
    }

    @Override
    public String getNodePath(HisiFileNode node) {
        return AppConstants.getNodePath(node);
    }

    @Override
    public String getNodeName(HisiFileNode node) {
        return AppConstants.getNodeName(node, activity.getDashCam().supportInsideCamera());
    }

    @Override
    public String getNodeTime(HisiFileNode node) {
        return AppConstants.getNodeTime(node);
    }

    @Override
    public void openMediaFile(MediaFileItem fileItem) {
        // Removes the given file from the cached results rather than opening anything. Folder
        // entries left empty are dropped from folderCache, while emptied pages stay in pageCache.
        // Only a hit in pageCache marks the list for refresh and removes the matching node from
        // the timeline.
        deleteNodes(folderCache, fileItem.getFilePath(), fileItem.getFileName(), true);
        needsRefresh = deleteNodes(pageCache, fileItem.getFilePath(), fileItem.getFileName(), false);
        AppLogger.debug("===> deleteMediaItem " + fileItem.getFileName() + " mNeedRefresh:" + needsRefresh);
        if (needsRefresh) {
            // Remove data from timeline
            TimeLineAlbumFragment timeLineAlbumFragment = activity.getTimelineFragment();
            if (null != timeLineAlbumFragment) {
                timeLineAlbumFragment.deleteVideoData(new HisiFileNode(fileItem.getFileName()));
            }
        }
    }

    @Override
    public void onCreate(LifecycleOwner owner) {

    }

    @Override
    public void onStart(LifecycleOwner owner) {

    }

    @Override
    public void onPause(LifecycleOwner owner) {

    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        // Drops a reload still waiting on the handler so it does not start after destroy.
        activity.handler.removeCallbacks(reloadTask);
    }

    @Override
    public void onStop(LifecycleOwner owner) {

    }

    @Override
    public void onResume(LifecycleOwner owner) {
        // A deletion recorded by openMediaFile is acted on once here: the flag is reset and the
        // timeline's data cleared.
        if (needsRefresh) {
            needsRefresh = false;
            TimeLineAlbumFragment timeLineAlbumFragment = activity.getTimelineFragment();
            if (null != timeLineAlbumFragment) {
                timeLineAlbumFragment.clearData();
            }
        }
    }

    @Override
    public void onPathChanged(String id) {
        // Ids other than "0", "1" and "2" leave fileType as it was, but the offset is still reset
        // and a reload scheduled.
        switch (id) {
            case "0":
                fileType = "10";
                break;
            case "1":
                fileType = "11";
                break;
            case "2":
                fileType = "15";
                break;
        }
        offset = 1;
        // A pending reloadTask is removed first, so rapid path changes run reloadTask once.
        activity.handler.removeCallbacks(reloadTask);
        activity.handler.postDelayed(reloadTask, 200);
    }

    @Override
    public void refreshFiles() {
        // Clearing both caches makes every source ask the device again; no pending reload is
        // removed first, so each call schedules its own reload.
        offset = 1;
        pageCache.clear();
        folderCache.clear();
        activity.handler.postDelayed(reloadTask, 200);
    }

    public void loadFolders() {
        // With an inside camera, folders "11" and "15" are fetched together; zip waits for both
        // and turns them into a pair of has-files flags, e.g. an empty "11" and a non-empty "15"
        // give (false, true). Otherwise only folder "11" is checked.
        if (activity.getDashCam().supportInsideCamera()) {
            activity.addDisposable(
                    Observable.zip(
                            folderSource("11"),
                            folderSource("15"),
                            (normal, marking) -> combineHasFiles(normal, marking))
                            .compose(RxSchedulers.ioMainTransformer())
                            .subscribe(hasFilesPair -> onHasFilesLoaded(hasFilesPair), throwable -> onPairLoadError(throwable))
            );
        } else {
            activity.addDisposable(
                    folderSource("11").subscribe(hisiFileBrowserResult -> onFolderLoaded(hisiFileBrowserResult), throwable -> onFolderLoadError(throwable))
            );
        }
    }

    //region Handling Delayed Reload Logic
    /**
     * Handle delayed reload logic here
     */
    private final Runnable reloadTask = new Runnable() {
        @Override
        public void run() {
            // Clearing the map first makes the coming page updates build a fresh list; the actual
            // loading waits a further 50 ms.
            nodeMap.clear();
            activity.handler.postDelayed(() -> reloadAll(), 50);
        }

        private void reloadAll() {
            // The first-node load for the aspect ratio runs only if no page has refilled nodeMap
            // in the 50 ms since it was cleared.
            if (nodeMap.isEmpty()) {
                loadFirstNode();
            }
            // Paging starts from the current offset, which callers reset to 1 before posting this
            // task.
            loadNextPage();
            loadFolders();
        }
    };
    //endregion

    //region Handling Data Loading
    void loadFirstNode() {
        // Reads folder "4" through the folder cache; only its first node is used.
        activity.addDisposable(
                folderSource("4")
                        .subscribe(hisiFileBrowserResult -> onFirstNodeLoaded(hisiFileBrowserResult), throwable -> ignoreError(throwable))
        );
    }

    /**
     * Errors from the first-node load are dropped, so the aspect ratio stays as it was.
     */
    private static void ignoreError(Throwable throwable) throws Exception {
    }

    private void onFirstNodeLoaded(HisiFileBrowserResult hisiFileBrowserResult) throws Exception {
        if (hisiFileBrowserResult.getFileNodeList() != null
                && !hisiFileBrowserResult.getFileNodeList().isEmpty()) {
            // The first entry's width and height set the video aspect ratio; an empty or missing
            // list changes nothing.
            HisiFileNode node = hisiFileBrowserResult.getFileNodeList().get(0);
            activity.setVideoAspectRatio(DashCamUtils.getAspectRatio(node.getWidth(), node.getHeight()));
        }
    }

    private void loadNextPage() {
        // Requests one page at the current offset and fileType; onFileListLoaded schedules the
        // next call while pages remain.
        activity.addDisposable(
                pageSource(fileType, offset, PAGE_SIZE)
                        .subscribe(hisiFileBrowserResult -> onFileListLoaded(hisiFileBrowserResult), throwable -> onFileListError(throwable))
        );
    }

    /**
     * Handling the reactive source of folder data, abstracting whether the source is from the cache.
     *
     * @param path Path
     * @return Result
     */
    private Observable<HisiFileBrowserResult> folderSource(String path) {
        // A cached result is replayed at once; otherwise the request runs on subscription and
        // FolderResultCallback stores the answer under the same path.
        HisiFileBrowserResult cached = folderCache.get(path);
        if (cached != null) {
            return Observable.just(cached);
        }

        return Observable.create(oe -> fetchFolderFromServer(path, oe));
    }

    private void fetchFolderFromServer(String path, ObservableEmitter oe) throws Exception {
        // A new interactor is made per request, with a callback that fills folderCache and feeds
        // the emitter.
        new HisiFileBrowserInteractor(
                activity,
                new FolderResultCallback(this, path, oe)
        )
                .requestFirstPage(path);
    }

    /**
     * Handling the reactive source of page data, abstracting whether it comes from the cache or not.
     *
     * @param path     Path
     * @param offset   Offset
     * @param pageSize Page Size
     * @return Result
     */
    private Observable<HisiFileBrowserResult> pageSource(String path, int offset, int pageSize) {
        // Type, offset and size together form the key, so the same offset of another file type or
        // page size is cached separately.
        String key = path + '|' + offset + '|' + pageSize;
        HisiFileBrowserResult cached = pageCache.get(key);
        if (cached != null) {
            return Observable.just(cached);
        }

        return Observable.create(oe -> fetchPageFromServer(key, path, offset, pageSize, oe));
    }

    private void fetchPageFromServer(String key, String path, int offset, int pageSize, ObservableEmitter oe) throws Exception {
        new HisiFileBrowserInteractor(
                activity,
                new PageResultCallback(this, key, oe)
        )
                .requestPageRange(path, offset, pageSize, activity.getPluginName());
    }

    private void onFileListError(Throwable throwable) throws Exception {
        AppLogger.debug("===> load file list error : " + throwable.getMessage());
        // A failed page shows the network error view and schedules no further page.
        activity.setNetworkErrorVisible(true);
    }

    private void onFileListLoaded(HisiFileBrowserResult hisiFileBrowserResult) throws Exception {
        // Any delivered result, null included, hides the network error view first.
        activity.setNetworkErrorVisible(false);
        if (hisiFileBrowserResult != null) {
            // For this plugin the device's completed flag decides whether more pages follow. For
            // others the count decides: fewer than 300 ends paging, exactly 300 moves offset on by
            // 300 and loads the next page after 200 ms, and more than 300 leaves hasMore and
            // offset unchanged.
            if ("Mai1400DashCam".equals(activity.getPluginName())) {
                AppLogger.debug("===> loadData: size:" + hisiFileBrowserResult.getAmount());
                hasMore = !hisiFileBrowserResult.isCompleted();
                // countLoadedNodes already includes this page, because the callback cached it
                // before emitting, so the timeline refreshes only when every cached page is empty.
                if (activity.isTimelineSelected() && countLoadedNodes() <= 0) {
                    activity.refreshTimeline();
                }
                if (hasMore) {
                    offset += PAGE_SIZE;
                    AppLogger.debug("===> mOffset:" + offset);
                    activity.handler.postDelayed(() -> loadNextPage(), 200);
                }
            } else if (hisiFileBrowserResult.getAmount() < PAGE_SIZE) {
                hasMore = false;
                if (activity.isTimelineSelected() && countLoadedNodes() <= 0) {
                    AppLogger.debug("===> loadData() 0 timeLineAlbumFragment.showEmpty()");
                    activity.refreshTimeline();
                }
            } else if (hisiFileBrowserResult.getAmount() == PAGE_SIZE) {
                hasMore = true;
                offset += PAGE_SIZE;
                activity.handler.postDelayed(() -> loadNextPage(), 200);
            }
            // Runs after hasMore is set, so the activity receives the updated flag along with the
            // nodes.
            addNodes(hisiFileBrowserResult.getFileNodeList());
        } else {
            AppLogger.debug("===> loadData() 1 timeLineAlbumFragment.showEmpty()");
            // A null result skips addNodes and only refreshes the timeline.
            activity.refreshTimeline();
        }
    }

    private void onFolderLoaded(HisiFileBrowserResult hisiFileBrowserResult) throws Exception {
        TimeLineAlbumFragment timelineFragment = activity.getTimelineFragment();
        if (null != timelineFragment) {
            timelineFragment.hideCircleProgress();
            // The toggle is enabled only when the folder result holds at least one node.
            timelineFragment.setToggleEnabled(
                    hisiFileBrowserResult != null
                            && hisiFileBrowserResult.getFileNodeList() != null
                            && !hisiFileBrowserResult.getFileNodeList().isEmpty()
            );
        }
    }

    private void onFolderLoadError(Throwable throwable) throws Exception {
        TimeLineAlbumFragment timelineFragment = activity.getTimelineFragment();
        if (null != timelineFragment) {
            timelineFragment.setToggleEnabled(false);
            timelineFragment.hideCircleProgress();
        }
    }

    private void onHasFilesLoaded(Pair<Boolean, Boolean> hasFilesPair) throws Exception {
        TimeLineAlbumFragment timelineFragment = activity.getTimelineFragment();
        if (null != timelineFragment) {
            timelineFragment.hideCircleProgress();
            // The toggle is enabled if either folder has files; setRsFlags receives both flags in
            // (normal, marking) order.
            timelineFragment.setToggleEnabled(hasFilesPair.first || hasFilesPair.second);
            timelineFragment.setRsFlags(hasFilesPair.first, hasFilesPair.second);
        }
    }

    private void onPairLoadError(Throwable throwable) throws Exception {
        TimeLineAlbumFragment timelineFragment = activity.getTimelineFragment();
        if (null != timelineFragment) {
            timelineFragment.setToggleEnabled(false);
            timelineFragment.hideCircleProgress();
        }
    }

    private static Pair<Boolean, Boolean> combineHasFiles(HisiFileBrowserResult normal, HisiFileBrowserResult marking) throws Exception {
        // A null result or a null list counts as having no files.
        boolean n = normal != null && normal.getFileNodeList() != null && !normal.getFileNodeList().isEmpty();
        boolean m = marking != null && marking.getFileNodeList() != null && !marking.getFileNodeList().isEmpty();
        return new Pair<>(n, m);
    }

    private int countLoadedNodes() {
        int count = 0;
        // Counts nodes across every cached page, of all file types and offsets, not only the
        // current type.
        for (HisiFileBrowserResult hisiFileBrowserResult : pageCache.values()) {
            if (hisiFileBrowserResult != null) {
                List<HisiFileNode> nodes = hisiFileBrowserResult.getFileNodeList();
                if (nodes != null) {
                    count += nodes.size();
                }
            }
        }
        return count;
    }

    static class PageResultCallback implements ResponseCallback2<HisiFileBrowserResult> {
        final String cacheKey;
        final ObservableEmitter emitter;
        final DeviceAlbumPresenter owner;

        PageResultCallback(DeviceAlbumPresenter owner, String cacheKey, ObservableEmitter emitter) {
            this.owner = owner;
            this.cacheKey = cacheKey;
            this.emitter = emitter;
        }

        @Override
        public void onError(int errorCode, String msg) {
            // The error code is dropped; only the message travels on in the Exception.
            emitter.onError(new Exception(msg));
        }

        @Override
        public void onResponse(HisiFileBrowserResult result) {
            // Caching before emitting means the subscriber's countLoadedNodes already sees this
            // page, and a later request with the same key is answered from the cache.
            owner.pageCache.put(cacheKey, result);
            emitter.onNext(result);
        }
    }

    static class FolderResultCallback implements ResponseCallback2<HisiFileBrowserResult> {
        final String cacheKey;
        final ObservableEmitter emitter;
        final DeviceAlbumPresenter owner;

        FolderResultCallback(DeviceAlbumPresenter owner, String cacheKey, ObservableEmitter emitter) {
            this.owner = owner;
            this.cacheKey = cacheKey;
            this.emitter = emitter;
        }

        @Override
        public void onError(int errorCode, String msg) {
            emitter.onError(new Exception(msg));
        }

        @Override
        public void onResponse(HisiFileBrowserResult result) {
            // Stored under the folder path so folderSource replays it until refreshFiles clears
            // the cache.
            owner.folderCache.put(cacheKey, result);
            emitter.onNext(result);
        }
    }
    //endregion
    
    private boolean deleteNodes(Map<String, HisiFileBrowserResult> map, String path, String fileName, boolean removeEmpty) {
        boolean removed = false;
        // When the camera links back-camera deletions, any node whose name contains the file's
        // time key is removed, which can take several files across entries; otherwise only a node
        // with the same path and name is removed. In linked mode a null time key matches nothing.
        boolean multiLayer = activity.getDashCam().deleteLinkBackCam();
        HisiFileNode target = new HisiFileNode(fileName);
        String tf = AppConstants.getTimeKey(target);

        AppLogger.debug("===> deleteData time:" + tf + "  path:" + path + "  name:" + fileName);
        HisiFileBrowserResult value;
        boolean delete;
        Iterator<HisiFileNode> valueIt;
        Iterator<Map.Entry<String, HisiFileBrowserResult>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, HisiFileBrowserResult> next = it.next();
            value = next.getValue();
            if (value == null
                    || value.getFileNodeList() == null) {
                continue;
            }
            delete = false;
            valueIt = value.getFileNodeList().iterator();
            HisiFileNode item;
            while (valueIt.hasNext()) {
                item = valueIt.next();
                if ((!multiLayer && item.getPath().equals(path) && item.getName().equals(fileName))
                        || (multiLayer && tf != null && item.getName().contains(tf))) {
                    // Removes from the list held by the cached result, so later cache hits return
                    // the shorter list.
                    valueIt.remove();
                    delete = true;
                }
            }
            // Only entries this call emptied are dropped, and only when removeEmpty is set.
            if (removeEmpty
                    && delete
                    && next.getValue().getFileNodeList().isEmpty()) {
                it.remove();
            }
            removed |= delete;
        }
        // True if any entry lost at least one node.
        return removed;
    }

}
