/*
 * Handles the Boolean result of an alarm delete request for a DeviceAlarmDetailFragment. On
 * success it shows a confirmation snack, and on failure it shows a retry snack.
 */
package com.mibetro.dashcam.ui.activity.alarm;

import com.mibetro.midrive.base.ui.fragmentation.SupportActivity;
import android.os.Bundle;
import android.text.TextUtils;

import com.mibetro.midrive.base.R;

import io.reactivex.functions.Consumer;

class DeleteResultCallback implements Consumer<Boolean> {

    final DeviceAlarmDetailFragment fragment;

    DeleteResultCallback(DeviceAlarmDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Boolean result) throws Exception {
        if (result) {
            fragment.showSnack(R.string.delete_success);
            // Only an alarm with a non-empty id leads further: its id goes back as fragment result
            // code 1 under "extra_delete_id", and the page is then popped.
            if (fragment.getAlarm() != null && !TextUtils.isEmpty(fragment.getAlarm().getId())) {
                Bundle b = new Bundle();
                b.putString("extra_delete_id", fragment.getAlarm().getId());
                fragment.setFragmentResult(1, b);
                ((SupportActivity) fragment.requireActivity()).onBackPressedSupport();
            }
        } else {
            fragment.showSnack(R.string.delete_fail_retry);
        }
    }
}
