/*
 * Drives a gallery screen that lists album categories with file counts and cover thumbnails, and
 * opens a browser screen when a category is tapped. Resuming schedules prepareRunnable, which
 * shows progress and fetches the per-type file counts. applyFileCounts turns that response into
 * AlbumItem entries, pushes them to the adapter and schedules reloadRunnable, which walks
 * albumItems one index at a time through loadAlbumFrom to fetch each cover. Once the last item's
 * cover is handled, the collected thumbUrls go to AlbumThumbCacheManager. albumItems and thumbUrls
 * are shared across these steps, and onPause cancels both pending runnables.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import androidx.lifecycle.Lifecycle;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.Mai1200MstarDashCam;
import com.mibetro.dashcam.Mai1200MstarDashCamIntl;
import com.mibetro.dashcam.Mai1310MstarDashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.constants.ApiUrls;
import com.mibetro.dashcam.interactor.cardvapi.FileBrowserRequest;
import com.mibetro.dashcam.interactor.cardvapi.FileNumRequest;
import com.mibetro.dashcam.interactor.cardvapi.GetFileNum;
import com.mibetro.dashcam.manager.AlbumThumbCacheManager;
import com.mibetro.dashcam.model.FileBrowserResult;
import com.mibetro.dashcam.model.FileNode;
import com.mibetro.dashcam.model.FileNumModel;
import com.mibetro.dashcam.model.GalleryVideoType;
import com.mibetro.dashcam.model.MediaSourcesNode;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.activity.BrowserActivity;
import com.mibetro.dashcam.ui.adapter.GalleryTypeAdapter;
import com.mibetro.dashcam.ui.presenter.ActivityLifecycleListener;
import com.mibetro.midrive.base.utils.Logger2;

import java.util.ArrayList;
import java.util.List;

import callback.ResponseCallback2;

public class GalleryAlbumPresenter implements ActivityLifecycleListener, GalleryTypeAdapter.OnTypeClickListener {
    private static final String TAG = "k0";
    private BaseDeviceActivity activity;
    private GalleryTypeAdapter adapter;
    /**
     * Items currently bound to the adapter. Their order defines the index walk in loadAlbumFrom
     * and the position given to notifyItemChanged.
     */
    private List<GalleryTypeAdapter.GalleryTypeItem> albumItems = new ArrayList<>();
    /**
     * Runs 200 ms after onResume. It shows the progress dialog only when one is not already
     * showing, so repeated resumes do not stack dialogs, and then starts the count request.
     */
    private final Runnable prepareRunnable = () -> {
        if (!activity.isProgressShowing()) {
            activity.showProgressDialog();
        }
        loadFileCount();
    };

    /**
     * Both handlers hide the progress dialog, so it never stays up after a finished request. A
     * null model leaves the current items untouched.
     */
    private void loadFileCount() {
        ResponseCallback2<FileNumModel> responseCallback = new ResponseCallback2<FileNumModel>() {
            @Override
            public void onError(int code, String message) {
                activity.hideProgressDialog();
            }

            @Override
            public void onResponse(FileNumModel model) {
                activity.hideProgressDialog();
                if (model != null) {
                    applyFileCounts(model);
                }
            }
        };
        // The two plugin names checked in isMjOrMaiCamera use GetFileNum, and all others use
        // FileNumRequest. Both report into the same callback.
        if (isMjOrMaiCamera()) {
            new GetFileNum(activity, responseCallback).request();
        } else {
            new FileNumRequest(activity, responseCallback).fetchFileNum();
        }
    }

    private boolean isMjOrMaiCamera() {
        return "MJDashCam".equals(activity.getPluginName())
                || "MAIDashCam".equals(activity.getPluginName());
    }

    /**
     * Rebuilds albumItems from a count response, then starts the cover reload 400 ms later. Other
     * cameras read per-type front and rear fields and keep only the types whose counts are
     * present. The two plugin names in isMjOrMaiCamera instead read numCount2 as '+'-separated
     * counts, matched to item positions.
     */
    public void applyFileCounts(FileNumModel model) {
        List<GalleryTypeAdapter.GalleryTypeItem> baseItems = getDashCam().useAllVideoType()
                ? buildAllVideoItems() : buildNormalVideoItems();

        if (!isMjOrMaiCamera()) {
            // For other cameras, a non-empty numCount2 returns before the adapter is touched, so
            // neither the items nor the cover reload change.
            if (TextUtils.isEmpty(model.numCount2)) {
                if (albumItems.size() > 0) {
                    albumItems.clear();
                }
                for (GalleryTypeAdapter.GalleryTypeItem item : baseItems) {
                    AlbumItem albumItem = (AlbumItem) item;
                    // Example: normalFront "3" and normalRear "2" give count 5 and rearOnly 0.
                    // Front "0" and rear "4" give count 4 and rearOnly 1. If both fields are empty
                    // the result is null and the type is left out.
                    Pair<Integer, Integer> pair = getCountPair(model, albumItem);
                    if (pair == null) {
                        continue;
                    }
                    albumItem.count = pair.first + pair.second;
                    albumItem.rearOnly = pair.first == 0 && pair.second != 0 ? 1 : 0;
                    albumItems.add(albumItem);
                }
            } else {
                return;
            }
        } else {
            if (albumItems.size() > 0) {
                albumItems.clear();
            }
            // For these cameras the normal item set is Normal, Event and Picture, so "5+0+2"
            // yields counts 5, 0 and 2. A reply with fewer than three parts returns without
            // updating the adapter.
            String[] countArray = model.numCount2.split("\\+");
            if (countArray.length > 2) {
                albumItems = baseItems;
            } else {
                return;
            }
            for (int i = 0; i < albumItems.size(); i++) {
                AlbumItem item = (AlbumItem) albumItems.get(i);
                item.count = parseCount(countArray[i]);
                // rearOnly is set to 0 rather than left null, because loadAlbumFrom skips items
                // whose rearOnly is null.
                item.rearOnly = 0;
            }
        }
        adapter.setItems(albumItems);
        adapter.notifyDataSetChanged();
        activity.handler.postDelayed(reloadRunnable, 400);
    }

    /**
     * Returns 0 for null, empty or non-numeric input. Surrounding spaces are trimmed first, so " 7
     * " gives 7.
     */
    private int parseCount(String value) {
        int count = 0;
        try {
            if (!TextUtils.isEmpty(value)) {
                count = Integer.valueOf(value.trim());
            }
        } catch (Exception ignored) {
        }
        return count;
    }

    /**
     * Picks the front and rear field pair that matches the item's type. A type with no case here
     * leaves both values null, so null is returned.
     */
    private Pair<Integer, Integer> getCountPair(FileNumModel model, AlbumItem albumItem) {
        String front = null;
        String rear = null;
        switch (albumItem.type) {
            case POS_NORMAL:
                front = model.normalFront;
                rear = model.normalRear;
                break;
            case POS_PARK:
                front = model.parkFront;
                rear = model.parkRear;
                break;
            case POS_TIME_LAPSE:
                front = model.timeLaspeFront;
                rear = model.timeLaspeRear;
                break;
            case POS_EVENT:
                front = model.eventFront;
                rear = model.eventRear;
                break;
            case POS_PHOTO:
                front = model.getFrontCamPhoto();
                rear = model.getBackCamPhotoCount();
                break;
            case POS_FRONT_ALL_VIDEO:
                front = model.allFront;
                rear = model.allRear;
                break;
        }
        if (!TextUtils.isEmpty(front) || !TextUtils.isEmpty(rear)) {
            return new Pair<>(parseCount(front), parseCount(rear));
        }
        return null;
    }

    /**
     * Item set used when the camera reports useAllVideoType: one combined video entry plus event,
     * park, time-lapse and photo, each with a placeholder image. Only the photo entry starts with
     * selected false; onTypeClick carries that flag into MediaSourcesNode.
     */
    private List<GalleryTypeAdapter.GalleryTypeItem> buildAllVideoItems() {
        List<GalleryTypeAdapter.GalleryTypeItem> items = new ArrayList<>();

        AlbumItem item = new AlbumItem();
        item.type = GalleryVideoType.POS_FRONT_ALL_VIDEO;
        item.count = 0;
        item.name = activity.getString(R.string.dc_all_video);
        item.selected = true;
        item.typeKey = "All";
        item.placeholderRes = R.drawable.dc_ic_video_normal_placeholder;
        items.add(item);

        item = new AlbumItem();
        item.type = GalleryVideoType.POS_EVENT;
        item.count = 0;
        item.name = activity.getString(R.string.dc_event_video);
        item.selected = true;
        item.typeKey = "Event";
        item.placeholderRes = R.drawable.dc_ic_video_event_placeholder;
        items.add(item);

        item = new AlbumItem();
        item.type = GalleryVideoType.POS_PARK;
        item.count = 0;
        item.name = activity.getString(R.string.dc_park_video);
        item.selected = true;
        item.typeKey = "Monitor";
        item.placeholderRes = R.drawable.dc_ic_video_park_placeholder;
        items.add(item);

        item = new AlbumItem();
        item.type = GalleryVideoType.POS_TIME_LAPSE;
        item.count = 0;
        item.name = activity.getString(R.string.dc_time_lapse_video);
        item.selected = true;
        item.typeKey = "TimeLaspe";
        item.placeholderRes = R.drawable.dc_ic_video_time_lapse_placeholder;
        items.add(item);

        item = new AlbumItem();
        item.type = GalleryVideoType.POS_PHOTO;
        item.count = 0;
        item.name = activity.getString(com.mibetro.midrive.base.R.string.photo);
        item.selected = false;
        item.typeKey = "Picture";
        item.placeholderRes = R.drawable.dc_ic_pic_placeholder;
        items.add(item);
        return items;
    }

    /**
     * Item set used in all other cases. The park and time-lapse entries are added only outside the
     * two plugin names in isMjOrMaiCamera, which leaves those cameras with three entries.
     */
    private List<GalleryTypeAdapter.GalleryTypeItem> buildNormalVideoItems() {
        List<GalleryTypeAdapter.GalleryTypeItem> items = new ArrayList<>();

        AlbumItem item = new AlbumItem();
        item.type = GalleryVideoType.POS_NORMAL;
        item.count = 0;
        item.name = activity.getString(R.string.dc_normal_video);
        item.selected = true;
        item.typeKey = "Normal";
        items.add(item);

        item = new AlbumItem();
        item.type = GalleryVideoType.POS_EVENT;
        item.count = 0;
        item.name = activity.getString(R.string.dc_event_video);
        item.selected = true;
        item.typeKey = "Event";
        items.add(item);

        if (!isMjOrMaiCamera()) {
            item = new AlbumItem();
            item.type = GalleryVideoType.POS_PARK;
            item.count = 0;
            item.name = activity.getString(R.string.dc_park_video);
            item.selected = true;
            // The park typeKey is "Parking" for this one plugin name and "Monitor" for every other
            // one.
            if ("Mai2800MstarDashCam".equals(activity.getPluginName())) {
                item.typeKey = "Parking";
            } else {
                item.typeKey = "Monitor";
            }
            items.add(item);

            item = new AlbumItem();
            item.type = GalleryVideoType.POS_TIME_LAPSE;
            item.count = 0;
            item.name = activity.getString(R.string.dc_time_lapse_video);
            item.selected = true;
            item.typeKey = "TimeLaspe";
            items.add(item);
        }

        item = new AlbumItem();
        item.type = GalleryVideoType.POS_PHOTO;
        item.count = 0;
        item.name = activity.getString(com.mibetro.midrive.base.R.string.photo);
        item.selected = false;
        item.typeKey = "Picture";
        items.add(item);
        return items;
    }

    /**
     * Clears thumbUrls before walking from index 0, so each full pass collects only the covers
     * found during that pass.
     */
    private final Runnable reloadRunnable = () -> {
        this.thumbUrls.clear();
        loadAlbumFrom(0);
    };

    /**
     * Cover URLs gathered during one pass of loadAlbumFrom. cacheAlbumThumbs reads them once the
     * last item is done.
     */
    private List<String> thumbUrls = new ArrayList<>();

    /**
     * Registers the presenter as the adapter's click listener, so onTypeClick receives taps as
     * soon as the presenter exists.
     */
    public GalleryAlbumPresenter(BaseDeviceActivity activity, GalleryTypeAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
        this.adapter.setListener(this);
    }

    @Override
    public void onResume() {
        activity.handler.postDelayed(prepareRunnable, 200);
    }

    @Override
    public void onPause() {
        // Removing both runnables keeps a pending count fetch or cover pass from starting after
        // pause. A chain that is already running stops at the RESUMED check in loadAlbumFrom.
        activity.handler.removeCallbacks(prepareRunnable);
        activity.handler.removeCallbacks(reloadRunnable);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Fetches one cover at a time. Each item's request, or its skip, calls loadAlbumFrom(index +
     * 1) from its callback, so requests run one after another in list order. The chain ends once
     * the index passes the last item.
     */
    public void loadAlbumFrom(int index) {
        if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        Logger2.debugTag(TAG, "  " + index);
        if (index >= albumItems.size() || index < 0) {
            return;
        }
        AlbumItem item = (AlbumItem) albumItems.get(index);
        // Items with no files, or with no rearOnly value, get no request. updateItemThumb still
        // runs for them, so their cover is cleared and, for the last item, caching is still
        // triggered.
        if (item == null || item.count <= 0 || item.rearOnly == null) {
            updateItemThumb(null, item);
            loadAlbumFrom(index + 1);
            return;
        }
        FileBrowserRequest request = new FileBrowserRequest(activity, true, new ResponseCallback2<FileBrowserResult>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                updateItemThumb(null, item);
                loadAlbumFrom(index + 1);
            }

            @Override
            public void onResponse(FileBrowserResult response) {
                updateItemThumb(response, item);
                loadAlbumFrom(index + 1);
            }
        });
        // Passes the rearOnly value and typeKey that applyFileCounts set for this item.
        request.requestList(item.rearOnly, item.typeKey, FileNode.Format.all, 1, 0);
    }

    /**
     * Resets coverUrl to empty. When the response lists at least one file, it builds the cover URL
     * from the first entry, using the host from ApiUrls, and then refreshes that adapter row.
     */
    private void updateItemThumb(FileBrowserResult response, AlbumItem item) {
        if (item == null) {
            return;
        }
        item.coverUrl = "";
        if (response != null && response.getFileList() != null && !response.getFileList().isEmpty()) {
            FileNode fileNode = response.getFileList().get(0);
            // For the three DashCam subclasses tested here, a non-empty mThumb is used as a path
            // directly under the host.
            if ((getDashCam() instanceof Mai1310MstarDashCam || getDashCam() instanceof Mai1200MstarDashCam || getDashCam() instanceof Mai1200MstarDashCamIntl)
                    && fileNode.mThumb != null && !TextUtils.isEmpty(fileNode.mThumb)) {
                item.coverUrl = "http://" + ApiUrls.getHostAddress(activity) + "/" + fileNode.mThumb;
            } else if (!fileNode.mName.contains("SD/")) {
                item.coverUrl = "http://" + ApiUrls.getHostAddress(activity) + "/thumb" + fileNode.mName;
            } else {
                item.coverUrl = "http://" + ApiUrls.getHostAddress(activity) + "/thumb" + fileNode.mName.substring(fileNode.mName.lastIndexOf("SD") + 2);
            }
            if (!TextUtils.isEmpty(item.coverUrl)) {
                thumbUrls.add(item.coverUrl);
            }
        }

        adapter.notifyItemChanged(albumItems.indexOf(item));
        // 如果是最后一项加载完成，开始批量缓存相册封面图
        if (albumItems.indexOf(item) == albumItems.size() - 1) {
            cacheAlbumThumbs();
        }
    }

    /**
     * Skips caching when no cover was found or when the activity lacks a device id, type or
     * module. The list is copied, so clearing thumbUrls on the next pass does not change what was
     * handed over. Any exception is logged instead of thrown.
     */
    private void cacheAlbumThumbs() {
        if (thumbUrls.isEmpty()) {
            return;
        }
        try {
            String deviceId = activity.getCurrentDeviceId();
            Integer type = activity.getType2();
            Integer module = activity.getModule();
            if (deviceId == null || deviceId.isEmpty() || type == null || module == null) {
                return;
            }
            AlbumThumbCacheManager.getInstance(activity).cacheThumbsFromUrls(type, module, deviceId,
                    new ArrayList<>(thumbUrls), cachedUrls -> {
                        Logger2.debugTag(TAG, "Cached " + cachedUrls.size() + " album thumbs for device: " + type + "_" + module + "_" + deviceId);
                    });

        } catch (Exception e) {
            Logger2.errorTag(TAG, "Failed to cache album thumbs: " + e.getMessage());
        }
    }

    private DashCam getDashCam() {
        return activity.getDashCam();
    }

    /**
     * Builds one MediaSourcesNode per camera for the tapped category and opens BrowserActivity
     * with them. Camera id 0 is always added first, then 2 if the inside-camera check passes and 1
     * if the rear check passes. Which checks are used depends on typeKey, since time-lapse and
     * photo have their own support flags.
     */
    @Override
    public void onTypeClick(GalleryTypeAdapter.GalleryTypeItem item) {
        ArrayList<MediaSourcesNode> mediaSourcesNodes = new ArrayList<>();
        final AlbumItem albumItem = (AlbumItem) item;
        MediaSourcesNode mediaSourcesNode = new MediaSourcesNode(albumItem.name,
                albumItem.selected, albumItem.typeKey);
        mediaSourcesNodes.add(((MediaSourcesNode) mediaSourcesNode.clone())
                .setmCameraId(0));

        boolean isSupportRearCamera;
        boolean isSupportInsideCamera;
        DashCam dashCam = activity.getDashCam();
        switch (albumItem.typeKey) {
            case "TimeLaspe":
                isSupportRearCamera = dashCam.supportRearCamTimeLapse();
                isSupportInsideCamera = dashCam.supportInsideCamTimeLapse();
                break;
            case "Picture":
                isSupportRearCamera = dashCam.supportRearCamPhoto();
                isSupportInsideCamera = dashCam.supportInsideCamPhoto();
                break;
            default:
                isSupportRearCamera = dashCam.supportRearCamera();
                isSupportInsideCamera = dashCam.supportInsideCamera();
                break;
        }
        if (isSupportInsideCamera) {
            mediaSourcesNodes.add(((MediaSourcesNode) mediaSourcesNode.clone())
                    .setmCameraId(2));
        }
        if (isSupportRearCamera) {
            mediaSourcesNodes.add(((MediaSourcesNode) mediaSourcesNode.clone())
                    .setmCameraId(1));
        }
        Intent intent = activity.createDeviceIntent(BrowserActivity.class);
        intent.putParcelableArrayListExtra("meidia_sources", mediaSourcesNodes);
        activity.startActivity(intent);
    }

    /**
     * Gallery item carrying the extra values this presenter needs to request files for its
     * category.
     */
    public static class AlbumItem extends GalleryTypeAdapter.GalleryTypeItem {
        // 1 when only the rear camera has files of this type
        public Integer rearOnly;
        /**
         * Category key sent with the file list request and matched in onTypeClick, for example
         * "Picture" or "TimeLaspe".
         */
        public String typeKey;
    }
}
