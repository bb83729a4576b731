/*
 * Queries satellite positioning data from the Hisi device and changes the positioning mode.
 * requestSatelliteLocate hands the SatelliteLocate result to the activity and then tells the
 * Consumer2 callback whether the query succeeded. setPositioningMode sends the mode as a string
 * through HisiResetTask and, on response, reports that same mode back.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiResetTask;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiSatelliteLocateQuery;
import com.mibetro.dashcam.model.hisi.SatelliteLocate;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SetSatelliteLocateAct;

import callback.ResponseCallback2;
import com.mibetro.dashcam.ui.activity.menusetting.contract.SatelliteLocateListener;
import callback.Consumer2;

public class SatelliteLocatePresenter2 implements SatelliteLocateListener {
    private SetSatelliteLocateAct activity;
    /**
     * Receives true after a query response and false after an error, in each case after the
     * activity has been updated.
     */
    private final Consumer2<Boolean> callback;

    public SatelliteLocatePresenter2(SetSatelliteLocateAct activity, Consumer2<Boolean> callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void requestSatelliteLocate() {
        HisiSatelliteLocateQuery query = new HisiSatelliteLocateQuery(activity, new ResponseCallback2<SatelliteLocate>() {
            @Override
            public void onError(int i, String s) {
                activity.onLoadStarted();
                // Error code -9 adds the no-GPS tip snackbar; other codes skip it.
                if (i == -9) {
                    activity.showSnackById(R.string.dc_no_gps_tips);
                }
                // Any exception from accept is printed and swallowed, so it does not propagate out
                // of the query callback.
                try {
                    callback.accept(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(SatelliteLocate satelliteLocate) {
                activity.updateSatellite(satelliteLocate);
                try {
                    callback.accept(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        query.fetchSatelliteLocate();
    }

    @Override
    public void setPositioningMode(final int mode) {
        HisiResetTask hisiResetTask = new HisiResetTask(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onResponse(Boolean aBoolean) {
                // The response boolean is not read: the requested mode is reported whether the
                // device answered true or false.
                activity.onPositioningModeChanged(mode);
            }
        });
        // The mode travels as text, so mode 2 is sent as "2".
        hisiResetTask.request(String.valueOf(mode));
    }
}
