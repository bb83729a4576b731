/*
 * Handles the result of one snapshot request for the fragment. On subscribe it hands the
 * disposable to the fragment and shows a capturing dialog. The first file node in the browse
 * result decides whether the capture succeeded, and the dialog closes on completion or error.
 */
package com.mibetro.dashcam.ui.activity.cellularnet;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.model.CustomException;
import com.mibetro.dashcam.model.hisi.HisiFileBrowserResult;
import com.mibetro.dashcam.model.hisi.HisiFileNode;
import com.mibetro.dashcam.model.mstar.SnapshotResult;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

class SnapshotObserver implements Observer<Pair<HisiFileBrowserResult, SnapshotResult>> {
    final CellularRemoteMonitorFragment fragment;

    SnapshotObserver(CellularRemoteMonitorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        fragment.setDisposable(d);
        fragment.showLoadingDialog(fragment.getString(R.string.dc_home_capturing));
    }

    @Override
    public void onNext(@NonNull Pair<HisiFileBrowserResult, SnapshotResult> pair) {
        // Success needs a first node that is not null and has a size above zero; that node is
        // saved with the device type. This method does not close the dialog, onComplete does.
        List<HisiFileNode> fileNodeList = pair.first.getFileNodeList();
        if (fileNodeList.size() > 0
                && fileNodeList.get(0) != null
                && fileNodeList.get(0).getFileSize() > 0) {
            AppConstants.saveRemotePhoto(fileNodeList.get(0), fragment.getP2PActivity().getDevice().getType());
            fragment.getP2PActivity().showToast(R.string.dc_remote_take_photo_complete);
        } else {
            fragment.getP2PActivity().showSnack(fragment.getString(R.string.dc_snapshot_fail));
        }
    }

    @Override
    public void onError(@NonNull Throwable e) {
        fragment.dismissLoadingDialog();
        // A CustomException's own message is shown as a snackbar; any other error gets the generic
        // network toast.
        if (e instanceof CustomException) {
            fragment.getP2PActivity().showSnack(e.getMessage());
        } else {
            fragment.getP2PActivity().showToast(com.mibetro.midrive.base.R.string.net_error);
        }
    }

    @Override
    public void onComplete() {
        fragment.dismissLoadingDialog();
    }
}
