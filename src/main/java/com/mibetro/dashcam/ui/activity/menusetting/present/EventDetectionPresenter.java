/*
 * Sends event-detection settings to the camera and reports each outcome back to
 * SettingEventDetectionActivity. A value equal to DashCamConstants.VersionDefaultZero goes
 * straight to setParkingEnabled. Any other value first subscribes to StatusPresenter's enabled
 * source. Its result reaches handleResult, which shows either a wire-open alert whose action runs
 * applySetting or a park-monitor failure alert. Sensitivity is sent separately through
 * StringFlagRequestM. Both setter requests pass their Boolean result to activity.onOperationDone
 * with a lambda that updates activity.hisiMenu, and their errors end in onSwitchFailed.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import android.util.Pair;

import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.interactor.hisicardvapi.StringFlagRequestM;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiCardSwitchRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.ParkingWireStatusRequest;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingEventDetectionActivity;
import com.mibetro.dashcam.ui.presenter.impl.StatusPresenter;
import com.mibetro.dashcam.utils.DialogHelper;
import com.mibetro.dashcam.ui.activity.menusetting.contract.EventDetectContract;

public class EventDetectionPresenter implements EventDetectContract {
    /**
     * The view that every callback reports to; it also supplies addDisposable, the plugin name and
     * hisiMenu, which records values after onOperationDone.
     */
    private SettingEventDetectionActivity activity;

    public EventDetectionPresenter(SettingEventDetectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setEventDetection(String value) {
        // The constant is on the left, so a null value takes the else branch instead of throwing.
        if (DashCamConstants.VersionDefaultZero.equals(value)) {
            setParkingEnabled(value);
        } else {
            // The subscription is handed to the activity's addDisposable. Its emitted Boolean goes
            // to handleResult together with the requested value, and any error goes to
            // handleError.
            activity.addDisposable(new StatusPresenter(activity).getEnabledSource()
                    .subscribe(t -> this.handleResult(value, t), e -> this.handleError(e)));

        }

    }

    /**
     * Passed as the action of the wire-open alert in handleResult. It shows the progress dialog,
     * then sends the value through setParkingEnabled.
     */
    private void applySetting(final String value) throws Exception {
        activity.showProgressDialog();
        this.setParkingEnabled(value);
    }

    private void handleResult(String value, Boolean t) throws Exception {
        // The dialog is hidden before either alert appears. Because if (t) unboxes the Boolean, a
        // true result leads to the wire-open alert, a false one to the park-monitor failure alert,
        // and a null would throw NullPointerException.
        activity.hideProgressDialog();
        if (t) {
            DialogHelper.showWireOpenAlert(activity, null,
                    () -> applySetting(value),
                    activity.getPluginName());
        } else {
            DialogHelper.showParkMonitorFailAlert(activity);
        }


    }

    private void handleError(Throwable e) throws Exception {
        // The throwable is not inspected; every error from the enabled source ends the same way.
        activity.onSwitchFailed();
    }

    @Override
    public void setParkingSensitivity(String value) {
        // The dialog shown here is hidden in onResponse before the result is handed on.
        activity.showProgressDialog();
        StringFlagRequestM request =
                new StringFlagRequestM(activity,
                        new callback.ResponseCallback2<Boolean>() {
                            @Override
                            public void onResponse(Boolean enabled) {
                                activity.hideProgressDialog();
                                // onOperationDone receives the device's Boolean plus a lambda that
                                // stores value in hisiMenu. For exactly the string "4", the lambda
                                // also shows the over-high-temperature alert after storing it.
                                activity.onOperationDone(enabled, () -> {
                                    activity.hisiMenu.setParking_activity_sens(value);
                                    if ("4".equals(value)) {
                                        DialogHelper.showOverHighTempAlert(activity);
                                    }
                                });
                            }

                            @Override
                            public void onError(int error, String message) {
                                activity.onSwitchFailed();
                            }
                        });
        request.sendStringFlag(value);
    }

    /**
     * Used by both branches of setEventDetection. It shows the progress dialog and sends value
     * with HisiCardSwitchRequest.sendCommand. On a response it hands the Boolean to
     * onOperationDone with a lambda that stores value through setParking_activity_enable.
     */
    private void setParkingEnabled(final String value) {
        activity.showProgressDialog();
        HisiCardSwitchRequest request = new HisiCardSwitchRequest(activity, new callback.ResponseCallback2<Boolean>() {

            @Override
            public void onResponse(Boolean aBoolean) {

                activity.onOperationDone(aBoolean, () -> {
                    activity.hisiMenu.setParking_activity_enable(value);
                });
            }

            @Override
            public void onError(int code, String msg) {
                activity.onSwitchFailed();
            }
        });
        request.sendCommand(value);
    }

    // Hands (request succeeded, reported value) to the consumer
    private void queryParkingState(final io.reactivex.functions.Consumer<Pair<Boolean, Boolean>> consumer) {
        // Both callbacks hide the progress dialog before calling the consumer. On error the pair
        // is (false, false), so a caller tells a failed query apart by the first element, not the
        // second.
        ParkingWireStatusRequest request = new ParkingWireStatusRequest(activity, new callback.ResponseCallback2<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                activity.hideProgressDialog();
                try {
                    // Exceptions thrown by the consumer are caught and printed, so they do not
                    // leave the request callback.
                    consumer.accept(Pair.create(true, result));
                } catch (Exception exp) {
                    exp.printStackTrace();
                }

            }

            @Override
            public void onError(int error, String errmsg) {
                activity.hideProgressDialog();
                try {
                    consumer.accept(Pair.create(false, false));
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        });

        request.sendQuery();
    }

}
