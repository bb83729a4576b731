/*
 * Presenter contract for a device's main screen, observing lifecycle events through
 * DefaultLifecycleObserver. The three version getters return null unless an implementation
 * overrides them. openAlbumOrGallery and openSettings follow one rule. If the device supports
 * Flutter settings, they open the Flutter page by device id. Otherwise they start a native
 * activity built with createDeviceIntent.
 */
package com.mibetro.dashcam.ui.presenter;

import androidx.lifecycle.DefaultLifecycleObserver;

import com.mibetro.dashcam.ui.activity.DeviceAlbumActivity;
import com.mibetro.dashcam.ui.activity.DeviceGalleryActivity;
import com.mibetro.dashcam.ui.activity.DeviceSettingActivity;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.utils.DashCamUtils;

public interface DeviceMenuPresenter extends DefaultLifecycleObserver {

    default String getRear4kVersion() {
        return null;
    }

    default String getEdogDataVersion() {
        return null;
    }

    default String getStatus4gVersion() {
        return null;
    }

    String getSoftversion();

    void snapshot();

    void onSnapshotFinished();

    void onPlayFailed();

    void setLoading(boolean loading);

    boolean isIntercepting();

    boolean isSnapshoting();

    boolean onBackPressed();

    default void openAlbumOrGallery(MainActivity activity) {
        if (DashCamUtils.supportsFlutterSetting(activity.deviceId)) {
            DashCamUtils.openGalleryPage(activity.deviceId);
        } else {
            // Devices that support a timeline get DeviceAlbumActivity; all others get
            // DeviceGalleryActivity.
            activity.startActivity(activity.createDeviceIntent(activity.getDashCam().supportTimeLine() ? DeviceAlbumActivity.class : DeviceGalleryActivity.class));
        }
    }

    default void openSettings(MainActivity activity) {
        if (DashCamUtils.supportsFlutterSetting(activity.deviceId)) {
            DashCamUtils.openCommonSettingPage(activity.deviceId, false, false);
        } else {
            activity.startActivity(activity.createDeviceIntent(DeviceSettingActivity.class));
        }
    }
}
