/*
 * Handles the device's reply to a camera resolution change sent over Bluetooth. A reply with
 * result code 9 hides the progress dialog and asks the user to confirm. On confirm, sendResolution
 * builds a menu-set packet with mid 82 that carries the resolution and sends it with a
 * ResolutionSendCallback. Any other reply goes to the presenter's handleSetResultSilently together
 * with applyResolution, which stores the resolution in menu2 for the camera named by menu. The
 * class reads presenter fields directly, so it stays in DeviceSettingPresenter's package.
 */
package com.mibetro.dashcam.ui.presenter;

import android.view.View;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ble.DashcamPacketCallback;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;
import com.mibetro.dashcam.protobuf.nano.SettingMenuProtos;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.google.protobuf.nano.MessageNano;

class CameraSettingCallback extends DashcamPacketCallback {
    final DeviceSettingPresenter presenter;
    final String resolution;
    final SettingMenu menu;

    CameraSettingCallback(DeviceSettingPresenter presenter, int type, int id, String resolution, SettingMenu menu) {
        super(type, id);
        this.presenter = presenter;
        this.resolution = resolution;
        this.menu = menu;
    }

    private void sendResolution(String resolution, SettingMenu menu, View v) {
        SettingMenuProtos.SettingMenu.VideoSpecifications videoSpecifications = new SettingMenuProtos.SettingMenu.VideoSpecifications();
        // The resolution is always placed in enterfront, whichever camera menu names.
        videoSpecifications.enterfront = resolution;
        SettingMenuProtos.SettingMenu.MenuSetRequest menuSetRequest = DashCamUtils.newMenuSetRequest();
        menuSetRequest.menu.mid = 82;
        menuSetRequest.menu.setVideoSpecifications(videoSpecifications);
        DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(menuSetRequest);
        // The new callback is built from this packet's type and id and keeps a reference to this
        // callback so it can reach the presenter.
        presenter.bleConnection.getBleClient().send(2, MessageNano.toByteArray(packet), true, new ResolutionSendCallback(this, packet.type, packet.id, resolution, menu));
    }

    private void applyResolution(SettingMenu type, String resolution) throws Exception {
        // Only the rear, front and inner camera menus update menu2. Any other menu skips storage
        // but still notifies dependents and onMenuChanged.
        switch (type) {
            case REAR_CAMERA:
                presenter.menu2.setRear_resolution(resolution);
                break;
            case FRONT_CAMERA:
                presenter.menu2.setFront_resolution(resolution);
                break;
            case INNER_CAMERA:
                presenter.menu2.setInside_resolution(resolution);
                break;
            default:
                break;
        }
        presenter.adapter.notifyMenuDependents(type);
        presenter.onMenuChanged(presenter.menu);
    }

    @Override
    public void onFailure(int errCode, DashcamProtos.DashcamPacket response) {
        presenter.showModifyFailed();
    }

    @Override
    public void onSuccess(DashcamProtos.DashcamPacket response) {
        SettingMenuProtos.SettingMenu settingMenu = response.getSettingMenu();
        if (settingMenu != null && settingMenu.getResult() != null && settingMenu.getResult().code == 9) {// code 9: the change needs user confirmation
            presenter.activity.hideProgressDialog();
            MessageDialog dialog = new MessageDialog(presenter.activity);
            dialog.setMessage(presenter.activity.getString(R.string.dc_change_font_solution_tips));
            // Cancel has no listener, so nothing is resent and applyResolution never runs for this
            // reply.
            dialog.setLeftButton(presenter.activity.getString(com.mibetro.midrive.base.R.string.cancel), null);
            dialog.setRightButton(presenter.activity.getString(com.mibetro.midrive.base.R.string.confirm),
                    v -> sendResolution(resolution, menu, v));
            dialog.show();
        } else {
            presenter.handleSetResultSilently(response, () -> applyResolution(menu, resolution));
        }
    }
}
