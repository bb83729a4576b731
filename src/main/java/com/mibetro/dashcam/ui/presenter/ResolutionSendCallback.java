/*
 * Handles the reply to the resolution that is resent after the user confirms the code-9 prompt in
 * CameraSettingCallback. A failure shows the presenter's modify-failed message. A success goes
 * through handleSetResultSilently with applyResolution, which stores the value as the front
 * resolution in menu2 and refreshes rows that depend on menu. Unlike CameraSettingCallback, it
 * does not call onMenuChanged.
 */
package com.mibetro.dashcam.ui.presenter;

import com.mibetro.dashcam.ble.DashcamPacketCallback;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;

class ResolutionSendCallback extends DashcamPacketCallback {
    final CameraSettingCallback cameraCallback;
    final String resolution;
    final SettingMenu menu;

    ResolutionSendCallback(CameraSettingCallback cameraCallback, int type, int id, String resolution, SettingMenu menu) {
        super(type, id);
        this.cameraCallback = cameraCallback;
        this.resolution = resolution;
        this.menu = menu;
    }

    private void applyResolution(String resolution, SettingMenu menu) throws Exception {
        cameraCallback.presenter.menu2.setFront_resolution(resolution);
        cameraCallback.presenter.adapter.notifyMenuDependents(menu);
    }

    @Override
    public void onFailure(int errCode, DashcamProtos.DashcamPacket response) {
        cameraCallback.presenter.showModifyFailed();
    }

    @Override
    public void onSuccess(DashcamProtos.DashcamPacket response) {
        cameraCallback.presenter.handleSetResultSilently(response, () -> applyResolution(resolution, menu));
    }
}
