/*
 * Hooks a caller supplies so BatchDeviceFileTask can delete items one at a time.
 */
package com.mibetro.dashcam.ui.helper;

import com.mibetro.dashcam.model.MediaFileItem;

public interface BatchOperationCallback {
    boolean isReady();
    void onItemReady(MediaFileItem item);
    boolean isDeleteMode();
}
