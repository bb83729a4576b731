/*
 * Mutable holder of a View visibility constant and a controls-hidden flag, passed through LiveData
 * by the RTSP controllers.
 */
package com.mibetro.dashcam.ui.view.rtspMediaController;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class VisibilityModel {
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceRetained {
    }

    /**
     * Package-private, so code in the same package can also set it without the setter.
     */
    int visibility;

    private boolean controlsHidden;

    public int getVisibility() {
        return visibility;
    }

    public boolean isControlsHidden() {
        return controlsHidden;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public void setControlsHidden(boolean controlsHidden) {
        this.controlsHidden = controlsHidden;
    }
}
