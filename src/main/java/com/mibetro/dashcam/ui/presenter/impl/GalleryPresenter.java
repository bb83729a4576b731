/*
 * Builds the list of gallery categories for the connected dash cam, fills in their file counts and
 * cover thumbnails, and opens the file browser when a category is tapped. On resume, pollTask
 * shows a progress dialog and calls fetchFileCounts, whose response goes to applyFileCounts. That
 * method posts clearCacheTask, which calls loadAlbumAt(0). loadAlbumAt walks the items one at a
 * time, each step starting the next from its callback. Every step goes through updateItemThumb,
 * which collects cover URLs in thumbPaths and hands them to the thumbnail cache after the last
 * item. Every step checks that the activity is still resumed, and onPause removes the posted
 * tasks.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiFileBrowserInteractor;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiFileCountInteractor;
import com.mibetro.dashcam.manager.AlbumThumbCacheManager;
import com.mibetro.dashcam.manager.ConnectionHeartbeatManager;
import com.mibetro.dashcam.manager.DashCamRegistry;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.GalleryVideoType;
import com.mibetro.dashcam.model.MediaSourcesNode;
import com.mibetro.dashcam.model.hisi.HisiFileBrowserResult;
import com.mibetro.dashcam.model.hisi.HisiFileCount;
import com.mibetro.dashcam.model.hisi.HisiFileNode;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.activity.BrowserActivity;
import com.mibetro.dashcam.ui.adapter.GalleryTypeAdapter;
import com.mibetro.dashcam.ui.presenter.ActivityLifecycleListener;
import com.mibetro.midrive.base.utils.AppLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import callback.ResponseCallback2;

public class GalleryPresenter implements ActivityLifecycleListener, GalleryTypeAdapter.OnTypeClickListener {

    private static final String TAG = "h3";

    private GalleryTypeAdapter adapter;
    private BaseDeviceActivity activity;

    /**
     * Holds only AlbumItem instances; loadAlbumAt, applyFileCounts and onTypeClick cast every
     * element to AlbumItem.
     */
    private List<GalleryTypeAdapter.GalleryTypeItem> albumItems = new ArrayList<>();
    /**
     * Cover URLs gathered during one pass of loadAlbumAt; restartThumbLoad clears it before each
     * pass, so it only holds covers from the current pass.
     */
    private List<String> thumbPaths = new ArrayList<>();

    public GalleryPresenter(BaseDeviceActivity activity, GalleryTypeAdapter galleryTypeAdapter) {
        this.activity = activity;
        this.adapter = galleryTypeAdapter;

        adapter.setListener(this);

        buildGalleryItems();
    }

    /**
     * Does nothing when no covers were collected or when the device serial number, type2 or module
     * is missing. A copy of thumbPaths is passed, so a later clear for a new pass does not change
     * the list being cached. Any exception is logged and swallowed, so a cache failure does not
     * affect the gallery.
     */
    private void cacheAlbumThumbs() {
        if (thumbPaths.isEmpty()) return;

        try {
            String serialNumber = activity.getCurrentDeviceId();
            Integer type2 = activity.getType2();
            Integer module = activity.getModule();
            if (serialNumber == null || serialNumber.isEmpty() || type2 == null || module == null) {
                return;
            }

            AlbumThumbCacheManager cacheManager = AlbumThumbCacheManager.getInstance(activity);
            cacheManager.cacheThumbsFromUrls(type2, module, serialNumber, new ArrayList<>(thumbPaths), cachedFiles -> {
                AppLogger.debugTag(TAG, "Cached " + cachedFiles.size() + " album thumbs for device: "
                        + type2 + "_" + module + "_" + serialNumber);
            });
        } catch (Exception e) {
            AppLogger.errorTag(TAG, "Failed to cache album thumbs: " + e.getMessage());
        }
    }

    /**
     * Returns the first entry whose type equals the path code, or null when the list is null,
     * empty or has no match. Callers pass literal path codes, so t is never null.
     */
    private HisiFileCount findCountByType(List<HisiFileCount> fileCounts, String t) {
        if (null != fileCounts && fileCounts.size() > 0) {
            for (HisiFileCount c : fileCounts) {
                if (t.equals(c.getType())) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * Sets the item's cover from the first file of a browse result, and clears it when there is no
     * result, no files or an empty first file. Items still marked selected (all video categories)
     * get a video cover URL built with the plugin name, and the photo item gets a photo cover URL.
     */
    private void updateItemThumb(HisiFileBrowserResult result, GalleryTypeAdapter.GalleryTypeItem albumItem) {
        if (albumItem == null) {
            return;
        }
        // Clearing first means an item that now has no files drops the cover it showed in an
        // earlier pass.
        albumItem.coverUrl = "";

        if (result != null && result.getFileNodeList() != null && result.getFileNodeList().size() > 0) {
            HisiFileNode node = result.getFileNodeList().get(0);
            if (node.getFileSize() > 0) {
                if (albumItem.selected) {
                    albumItem.coverUrl = AppConstants.getVideoCoverUrl(activity.getPluginName(), node);
                } else {
                    albumItem.coverUrl = AppConstants.getPhotoCoverUrl(node);
                }
                if (!TextUtils.isEmpty(albumItem.coverUrl)) {
                    thumbPaths.add(albumItem.coverUrl);
                }
            }
        }
        adapter.notifyItemChanged(albumItems.indexOf(albumItem));

        // loadAlbumAt visits items strictly in order and reaches every item, so reaching the last
        // item means thumbPaths holds all covers of this pass. That is the one point where they
        // are cached.
        if (albumItems.indexOf(albumItem) == albumItems.size() - 1) {
            cacheAlbumThumbs();
        }
    }

    /**
     * Creates one AlbumItem per type from getVideoTypes. Each item's path codes are chosen by the
     * camera's support flags, and the items are added in type order. With a null DashCam every
     * flag is false: each item gets a single path, and time-lapse and vlog are left out. For
     * example, rear camera support without an inside camera gives the normal item the paths "4"
     * and "8".
     */
    private void buildGalleryItems() {
        List<GalleryVideoType> items = getVideoTypes();
        DashCam mDashCam = activity.getDashCam();
        boolean supportRearCamera = mDashCam != null && mDashCam.supportRearCamera();
        boolean supportInsideCamera = mDashCam != null && mDashCam.supportInsideCamera();
        boolean supportRearCamPhoto = mDashCam != null && mDashCam.supportRearCamPhoto();
        boolean supportInsideCamPhoto = mDashCam != null && mDashCam.supportInsideCamPhoto();
        boolean supportTimeLapseGallery = mDashCam != null && mDashCam.supportTimeLapseGallery();
        boolean supportRearCamTimeLapse = mDashCam != null && mDashCam.supportRearCamTimeLapse();
        boolean supportInsideCamTimeLapse = mDashCam != null && mDashCam.supportRearCamTimeLapse();
        boolean supportVlog = mDashCam != null && mDashCam.supportVlog();
        for (GalleryVideoType item : items) {
            AlbumItem albumItem = new AlbumItem();
            albumItem.count = 0;
            // Items start as selected, which updateItemThumb and onTypeClick treat as video; only
            // the photo item turns it off.
            albumItem.selected = true;
            albumItem.type = item;
            switch (item) {
                case POS_NORMAL:
                    albumItem.name = activity.getString(R.string.dc_normal_video);
                    albumItem.placeholderRes = R.drawable.dc_ic_video_normal_placeholder;
                    if (supportRearCamera) {
                        if (supportInsideCamera) {
                            albumItem.setPaths("4", "18", "8");
                        } else {
                            albumItem.setPaths("4", "8");
                        }
                    } else {
                        // Without a rear camera, these two plugin names use path "4" for normal
                        // video, and every other plugin uses "0".
                        if ("MAIHisiDashCam2".equals(activity.getPluginName()) || "Mai16HisDashCam".equals(activity.getPluginName())) {
                            albumItem.setPaths("4");
                        } else {
                            albumItem.setPaths("0");
                        }
                    }
                    albumItems.add(albumItem);
                    break;
                case POS_EVENT:
                    albumItem.name = activity.getString(R.string.dc_event_video);
                    albumItem.placeholderRes = R.drawable.dc_ic_video_event_placeholder;
                    if (supportRearCamera) {
                        if (supportInsideCamera) {
                            albumItem.setPaths("1", "16", "6");
                        } else {
                            albumItem.setPaths("1", "6");
                        }
                    } else {
                        albumItem.setPaths("1");
                    }
                    albumItems.add(albumItem);
                    break;
                case POS_PARK:
                    albumItem.name = activity.getString(R.string.dc_park_video);
                    albumItem.placeholderRes = R.drawable.dc_ic_video_park_placeholder;
                    if (supportRearCamera) {
                        if (supportInsideCamera) {
                            albumItem.setPaths("2", "17", "7");
                        } else {
                            albumItem.setPaths("2", "7");
                        }
                    } else {
                        albumItem.setPaths("2");
                    }
                    albumItems.add(albumItem);
                    break;
                case POS_TIME_LAPSE:
                    albumItem.name = activity.getString(R.string.dc_time_lapse_video);
                    albumItem.placeholderRes = R.drawable.dc_ic_video_time_lapse_placeholder;
                    // Time-lapse and vlog items are added only when supported, so the list can be
                    // shorter than the type list and positions are not fixed per type.
                    if (supportTimeLapseGallery) {
                        if (supportRearCamera && supportRearCamTimeLapse) {
                            if (supportInsideCamera && supportInsideCamTimeLapse) {
                                albumItem.setPaths("5", "19", "9");
                            } else {
                                albumItem.setPaths("5", "9");
                            }
                        } else {
                            albumItem.setPaths("5");
                        }
                        albumItems.add(albumItem);
                    }
                    break;
                case POS_VLOG:
                    albumItem.name = activity.getString(R.string.dc_vlog_video);
                    albumItem.placeholderRes = R.drawable.icon_vlog_placeholder;
                    if (supportVlog) {
                        if (supportRearCamera) {
                            if (supportInsideCamera) {
                                albumItem.setPaths("12", "20", "13");
                            } else {
                                albumItem.setPaths("12", "13");
                            }
                        } else {
                            albumItem.setPaths("12");
                        }
                        albumItems.add(albumItem);
                    }
                    break;
                case POS_PHOTO:
                    albumItem.name = activity.getString(com.mibetro.midrive.base.R.string.photo);
                    albumItem.selected = false;
                    albumItem.placeholderRes = R.drawable.dc_ic_pic_placeholder;
                    if (supportRearCamPhoto) {
                        if (supportInsideCamPhoto) {
                            albumItem.setPaths("3", "21", "14");
                        } else {
                            albumItem.setPaths("3", "14");
                        }
                    } else {
                        albumItem.setPaths("3");
                    }
                    albumItems.add(albumItem);
                    break;
                case POS_FRONT_ALL_VIDEO:
                    albumItem.name = activity.getString(R.string.dc_all_video);
                    albumItem.placeholderRes = R.drawable.dc_ic_video_normal_placeholder;
                    if (supportRearCamera) {
                        if (supportInsideCamera) {
                            albumItem.setPaths("10", "15", "11");
                        } else {
                            albumItem.setPaths("10", "11");
                        }
                    } else {
                        albumItem.setPaths("10");
                    }
                    albumItems.add(albumItem);
                    break;
            }
        }
        adapter.setItems(albumItems);
        adapter.notifyDataSetChanged();
    }

    @NonNull
    private List<GalleryVideoType> getVideoTypes() {
        DBDevice device = activity.getDevice();
        // Device types 42 and above, except 49, get the full video type list for their DashCam;
        // type 49, types below 42 and a null device get the normal list.
        boolean isAllVideo = device != null && device.getType() >= 42 && device.getType() != 49;

        DashCam mDashCam = DashCamRegistry.getInstance(activity).findByDevice(device);
        List<GalleryVideoType> items = isAllVideo
                ? GalleryVideoType.getAllVideoType(mDashCam)
                : GalleryVideoType.getNormalVideo();
        return items;
    }

    /**
     * Posted by applyFileCounts so that the thumbnails reload from the first item once new counts
     * are in place.
     */
    private Runnable clearCacheTask = () -> {
        restartThumbLoad();
    };

    private void restartThumbLoad() {
        thumbPaths.clear();
        loadAlbumAt(0);
    }

    // Shows the progress dialog, then fetches the file counts after a short delay.
    private Runnable pollTask = new Runnable() {
        private void refresh() {
            fetchFileCounts();
        }

        @Override
        public void run() {
            // A task still queued when the activity leaves the resumed state does nothing.
            if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                return;
            }
            if (!activity.isProgressShowing()) {
                activity.showProgressDialog();
            }
            // This delayed lambda is a separate Runnable, so removeCallbacks(pollTask) in onPause
            // cannot cancel it. fetchFileCounts therefore checks the lifecycle again and hides the
            // dialog.
            activity.handler.postDelayed(() -> refresh(), 300);
        }
    };

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
        // Removing both tasks stops a count fetch or thumbnail pass from starting while paused. A
        // chain that is already running stops at the lifecycle check in loadAlbumAt.
        activity.handler.removeCallbacks(pollTask);
        activity.handler.removeCallbacks(clearCacheTask);
    }

    @Override
    public void onResume() {
        // Counts and thumbnails are refreshed on every resume, for example when returning from the
        // browser.
        activity.handler.postDelayed(pollTask, 200);
    }

    @Override
    public void onBackPressed() {
        // Sends a connection probe with no callback when leaving the gallery.
        ConnectionHeartbeatManager.getInstance(activity).probeQuietly(null);
    }

    @Override
    public void onTypeClick(GalleryTypeAdapter.GalleryTypeItem item) {
        ArrayList<MediaSourcesNode> mediaSources = new ArrayList<>();
        AlbumItem albumItem = (AlbumItem) item;
        // After applyFileCounts, paths holds only codes the device reported, so the browser gets
        // one source per reported path, each carrying the item's name and video flag.
        for (String p : albumItem.paths) {
            mediaSources.add(new MediaSourcesNode(albumItem.name, albumItem.selected, p));
        }

        Intent intent = activity.createDeviceIntent(BrowserActivity.class);
        intent.putParcelableArrayListExtra("meidia_sources", mediaSources);
        activity.startActivity(intent);
    }

    /**
     * Loads the cover for one item and then moves on to index + 1 whether the request succeeds or
     * fails. Out-of-range indexes end the chain. Items with no files, or whose counts have not
     * arrived yet, skip the network request, get their cover cleared and pass straight to the next
     * item.
     */
    public void loadAlbumAt(int index) {
        if (this.activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        AppLogger.debugTag(TAG, "  " + index);
        if (index >= albumItems.size()) {
            return;
        }
        if (index < 0) {
            return;
        }

        AlbumItem albumItem = (AlbumItem) albumItems.get(index);

        // firstPath is the first path with a positive count, so only the first page of a folder
        // known to have files is requested.
        if (albumItem != null && albumItem.count > 0 && albumItem.firstPath != null) {
            HisiFileBrowserInteractor interactor = new HisiFileBrowserInteractor(activity, new ResponseCallback2<HisiFileBrowserResult>() {

                @Override
                public void onResponse(HisiFileBrowserResult hisiFileBrowseResult) {
                    updateItemThumb(hisiFileBrowseResult, albumItem);
                    loadAlbumAt(index + 1);
                }

                @Override
                public void onError(int errorCode, String message) {
                    updateItemThumb(null, albumItem);
                    loadAlbumAt(index + 1);
                }
            });
            interactor.requestFirstPage(albumItem.firstPath);
        } else {
            updateItemThumb(null, albumItem);
            loadAlbumAt(index + 1);
        }
    }

    /**
     * Leaving the resumed state hides the progress dialog started by pollTask, so it does not stay
     * on screen. An error or a null list also hides it and leaves the current counts unchanged.
     */
    private void fetchFileCounts() {
        if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            activity.hideProgressDialog();
            return;
        }

        HisiFileCountInteractor interactor = new HisiFileCountInteractor(activity, new ResponseCallback2<List<HisiFileCount>>() {
            @Override
            public void onResponse(List<HisiFileCount> list) {
                activity.hideProgressDialog();
                if (list != null) {
                    applyFileCounts(list);
                }
            }

            @Override
            public void onError(int i, String s) {
                activity.hideProgressDialog();
            }
        });
        interactor.requestFileCount();
    }

    /**
     * For each item, recomputes count as the sum of the counts of its paths and sets firstPath to
     * the first path with a positive count. Paths with no matching entry are removed from the item
     * for good. For example, paths "4" and "8" with counts "0" and " 3 " give count 3 and
     * firstPath "8". If "8" is missing, paths becomes just "4", count is 0 and firstPath is null.
     */
    public void applyFileCounts(List<HisiFileCount> list) {
        for (GalleryTypeAdapter.GalleryTypeItem albumItem : albumItems) {
            AlbumItem item = (AlbumItem) albumItem;
            item.count = 0;
            item.firstPath = null;
            // setPaths stores a fixed-size list, so removal happens on a copy, and the original is
            // only iterated, never changed during the loop.
            List<String> paths = new ArrayList<>(item.paths);
            for (String p : item.paths) {
                HisiFileCount c = findCountByType(list, p);
                if (c != null) {
                    int count = parseCount(c);
                    item.count += count;
                    if (item.firstPath == null && count > 0) {
                        item.firstPath = p;
                    }
                } else {
                    paths.remove(p);
                }
            }
            item.paths = paths;
        }
        adapter.notifyDataSetChanged();

        // Thumbnail loading starts only after this delay. onPause cancels it if the activity
        // pauses first.
        activity.handler.postDelayed(clearCacheTask, 400);
    }

    /**
     * A null, blank or non-numeric count string gives 0, so a bad entry adds nothing to the total
     * and never becomes firstPath.
     */
    private int parseCount(HisiFileCount c) {
        int count = 0;
        if (c != null) {
            try {
                count = Integer.parseInt(c.getCount().trim());
            } catch (Exception ignored) {
            }
        }
        return count;
    }

    /**
     * Adds the path codes behind one gallery category to the adapter item. The codes are matched
     * against the count types and passed to the browser.
     */
    public class AlbumItem extends GalleryTypeAdapter.GalleryTypeItem {
        /**
         * Set by applyFileCounts and null until counts arrive; loadAlbumAt requests the cover only
         * when it is set.
         */
        public String firstPath;
        public List<String> paths;

        /**
         * The list is fixed-size, so it must be copied before any removal, as applyFileCounts
         * does.
         */
        public void setPaths(String... pathArray) {
            paths = Arrays.asList(pathArray);
        }
    }
}
