/*
 * Callback contract for receiving stream visibility changes and DVR state changes.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import com.mibetro.dashcam.model.DvrState;
import com.mibetro.dashcam.ui.view.rtspMediaController.VisibilityModel;

public interface DvrStateListener {
    void onStreamStateChanged(VisibilityModel visibilityModel);
    void onDvrStateChanged(DvrState state);
}
