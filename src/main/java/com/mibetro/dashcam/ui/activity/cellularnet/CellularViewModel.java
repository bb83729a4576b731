/*
 * Holds the recording flag that CellularRecordFragment observes to restyle its record button.
 */
package com.mibetro.dashcam.ui.activity.cellularnet;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class CellularViewModel extends ViewModel {

    final MutableLiveData<Boolean> recordingState = new MutableLiveData<>();

}
