/*
 * Handles the snapshot result pair from the fragment's RxJava chain. After closing the loading
 * dialog, it checks the file listing in the first element and saves the first file node as a
 * remote photo for the device type.
 */
package com.mibetro.dashcam.ui.activity.cellularnet;

import android.util.Pair;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.model.hisi.HisiFileBrowserResult;
import com.mibetro.dashcam.model.hisi.HisiFileNode;
import com.mibetro.dashcam.model.mstar.SnapshotResult;

import java.util.List;

import io.reactivex.functions.Consumer;

class SnapshotResultCallback implements Consumer<Pair<HisiFileBrowserResult, SnapshotResult>> {
    final P2PMonitorFragment fragment;
    SnapshotResultCallback(P2PMonitorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Pair<HisiFileBrowserResult, SnapshotResult> result) throws Exception {
        fragment.dismissLoading();
        // A null first element ends silently, with no toast or snack.
        if (result.first != null) {
            List<HisiFileNode> fileNodes = result.first.getFileNodeList();
            // The first node must exist and have a positive size. A null or empty list, a null
            // node or a size of 0 all count as a failed snapshot.
            if (fileNodes == null || fileNodes.size() <=0 || fileNodes.get(0) == null || fileNodes.get(0).getFileSize() <=0) {
                fragment.getP2PActivity().showSnack(fragment.getString(R.string.dc_snapshot_fail));
                return;
            }
            AppConstants.saveRemotePhoto(fileNodes.get(0),fragment.getP2PActivity().getDevice().getType());
            fragment.getP2PActivity().showToast(R.string.dc_remote_take_photo_complete);
        }
    }

}
