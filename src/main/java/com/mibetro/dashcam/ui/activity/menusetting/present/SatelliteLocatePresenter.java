/*
 * Queries the dashcam's satellite positioning status over BLE and hands it to
 * SetSatelliteLocateAct. requestSatelliteLocate builds a get request for menu id 53, sends it, and
 * checks the reply layer by layer: settings menu, result, result code, first menu, position info.
 * Each failed check funnels into handleFailure. A complete reply becomes a status string plus
 * signal strings and goes to handleSuccess. Both handlers also report false or true to the
 * Consumer2 given at construction, when it is not null.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import com.mibetro.dashcam.ble.BleDeviceModel;
import com.mibetro.dashcam.ble.DashcamPacketCallback;
import com.mibetro.dashcam.model.hisi.SatelliteLocate;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;
import com.mibetro.dashcam.protobuf.nano.SettingMenuProtos;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SetSatelliteLocateAct;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.utils.AppLogger;
import com.google.protobuf.nano.MessageNano;
import com.mibetro.dashcam.ui.activity.menusetting.contract.SatelliteLocateListener;

public class SatelliteLocatePresenter implements SatelliteLocateListener {

    private SetSatelliteLocateAct activity;
    BleDeviceModel device;
    /**
     * May be null. Both handlers check it before calling accept.
     */
    private final callback.Consumer2<Boolean> callback;


    public SatelliteLocatePresenter(SetSatelliteLocateAct activity, BleDeviceModel device, callback.Consumer2<Boolean> callback) {
        this.activity = activity;
        this.device = device;
        this.callback = callback;
    }

    @Override
    public void setPositioningMode(int state) {

    }

    @Override
    public void requestSatelliteLocate() {

        SettingMenuProtos.SettingMenu.MenuGetRequest menuGetRequest = DashCamUtils.buildMenuGetRequest(53);
        final DashcamProtos.DashcamPacket request = DashCamUtils.buildGetPacket(menuGetRequest);

        // Without a device the method returns quietly: the activity gets no call and the callback
        // gets no result.
        if (device == null) return;

        device.getBleClient().send(2, MessageNano.toByteArray(request), true, new DashcamPacketCallback(request.type, request.id) {
            @Override
            public void onFailure(int code, DashcamProtos.DashcamPacket errorPacket) {
                // The numeric transport code is folded into the message, which only reaches the
                // debug log.
                handleFailure("error code " + code);
            }

            @Override
            public void onSuccess(DashcamProtos.DashcamPacket responsePacket) {
                // The progress dialog is hidden as soon as any reply arrives, before the checks
                // below. Failures found in the reply therefore have already closed it.
                activity.hideProgressDialog();

                SettingMenuProtos.SettingMenu settingMenu = responsePacket.getSettingMenu();
                if (settingMenu == null || settingMenu.getResult() == null) {
                    handleFailure("Invalid SettingMenu or Result");
                    return;
                }

                SettingMenuProtos.SettingMenu.Result result = settingMenu.getResult();
                if (result.code != 0) {
                    handleFailure("error code: " + result.code );
                    return;
                }

                SettingMenuProtos.SettingMenu.Menu[] menus = result.menus.list;
                // Only the first menu is read. An empty list or a null first entry counts as
                // failure.
                if (menus.length == 0 || menus[0] == null) {
                    handleFailure("No menus found in Result");
                    return;
                }

                SettingMenuProtos.SettingMenu.Menu menu = menus[0];
                SettingMenuProtos.SettingMenu.SysSatelitePositionInfo satelitePositionInfo = menu.getSysSatelitePositionStatus();
                if (satelitePositionInfo == null) {
                    handleFailure("SysSatelitePositionInfo is null");
                    return;
                }

                // Each signal value becomes its decimal text, so {32, 0, 41} becomes {"32", "0",
                // "41"}. An empty array gives an empty string array.
                int[] singleArray = satelitePositionInfo.signal;
                String[] signalStrings = new String[singleArray.length];
                for (int i = 0; i < singleArray.length; i++) {
                    signalStrings[i] = String.valueOf(singleArray[i]);
                }

                handleSuccess(satelitePositionInfo.status, signalStrings);
            }
        });
    }

    /**
     * Logs the reason, calls onLoadStarted on the activity and reports false. Any exception from
     * those calls is printed and swallowed.
     */
    private void handleFailure(String message) {
        AppLogger.debug("===> handleFailure " + message);
        try {
            activity.onLoadStarted();
            if (callback != null) {
                callback.accept(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private void handleSuccess(int status, String[] signal) {
        AppLogger.debug("===> onDealSuccess ");
        try {
            // SatelliteLocate is built with the status as text, alongside the signal strings.
            SatelliteLocate satelliteLocate = new SatelliteLocate(String.valueOf(status), signal);
            activity.updateSatellite(satelliteLocate);
            if (callback != null) {
                // true is reported only after updateSatellite returns. If that call throws, the
                // callback is skipped and the exception is printed.
                callback.accept(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
