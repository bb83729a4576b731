/*
 * Adds short-recording button handling on top of CellularRemoteMonitorFragment. It observes
 * recordingState on the shared viewModel and switches the record text, its icon and the button
 * background between the stop style and the record style. initViews runs from onViewCreated after
 * the superclass has set up the view. It attaches the media controller to the player, disables the
 * controls and registers the observer. onVisible reapplies the stop icon and background whenever
 * the fragment becomes visible while recording. It leaves the text and the non-recording style to
 * the observer.
 */
package com.mibetro.dashcam.ui.activity.cellularnet;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.midrive.base.utils.AppLogger;

public class CellularRecordFragment extends CellularRemoteMonitorFragment   {

    @Override
    public void onVisible() {
        super.onVisible();
        // LiveData may have no value yet; null counts as not recording and leaves the button
        // unchanged.
        final Boolean value = viewModel.recordingState.getValue();
        if (value != null && value) {
            // Returns early when recordText has not been bound.
            if (this.recordText == null) {
                return;
            }
            this.recordText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.dc_ic_remote_stop_record, 0, 0, 0);
            shortRecordButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.dc_bg_stop_record, null));
        }
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
    }

    /**
     * Runs for each recordingState value. The true branch gives the same stop style onVisible
     * uses, and the false branch restores the record icon and the capture background.
     */
    private void updateRecordButton(Boolean isRecording) {
        if (this.recordText == null) {
            return;
        }

        this.recordText.setText(getString(isRecording ? R.string.dc_stop : R.string.dc_short_record));
        if (isRecording) {
            AppLogger.debugTag("sss", "initView: recording....");
            this.recordText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.dc_ic_remote_stop_record, 0, 0, 0);
            shortRecordButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.dc_bg_stop_record, null));
        } else {
            AppLogger.debugTag("sss", "initView: record  end");
            this.recordText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.dc_ic_remote_recording, 0, 0, 0);
            shortRecordButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.dc_btn_capture, null));
        }
    }

    //初始化控件
    private void initViews(View view) {
        player.setMediaController(mediaController);
        setControlsEnabled(false);
        // Tying the observer to the view's lifecycle ends updates when the view is destroyed, and
        // a recreated view registers again.
        viewModel.recordingState.observe(getViewLifecycleOwner(), this::updateRecordButton);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }


    @Override
    public void applyMenu(HisiMenu hisiMenu) {

    }
}
