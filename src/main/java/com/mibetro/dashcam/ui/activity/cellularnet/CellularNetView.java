/*
 * Lists what a cellular-network screen offers to the code that drives it. It exposes the stored
 * device and its name, and provides recording toggles and status updates as RxJava Observables. It
 * also takes UI updates for record state, loading, errors, title and dialogs.
 */
package com.mibetro.dashcam.ui.activity.cellularnet;

import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DashcamStatus;

import io.reactivex.Observable;

public interface CellularNetView {
    DBDevice getDevice();

    String getDeviceName();

    /**
     * The outcome arrives through the returned Observable rather than as a direct return value.
     */
    Observable<Boolean> toggleRecording(boolean open, boolean needBeepSound);

    Observable<DashcamStatus> observeStatus();

    void setRecordState(boolean recording, int resource);

    void reloadSettings();

    void setLoading(boolean b);

    void finish();
    void refresh();

    void disconnect();

    void dismissDialog();

    void showErrorMessage(int errorMsg);

    void setTitle(CharSequence title);

}
