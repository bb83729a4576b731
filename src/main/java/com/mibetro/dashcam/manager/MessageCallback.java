/*
 * Callback contract delivering either a string result or a cancellation.
 */
package com.mibetro.dashcam.manager;

public interface MessageCallback {
    void onResult(String result);

    void onCancel();
}
