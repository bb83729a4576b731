/*
 * Lets callers register one listener for DvrState results through ResultCallback.
 */
package app.dvr.callback;

import com.mibetro.dashcam.model.DvrState;

import callback.ResultCallback;

public interface DvrStateCallbacks {
    void registerStateListener(ResultCallback<Boolean, DvrState> resultCallback);
}
