/*
 * Receives sync lifecycle events: start, progress with a size, completion and error.
 */
package com.mibetro.dashcam.manager.synchronizedPath.deprecated;

@Deprecated
public interface SyncProgressListener {
    void onStart();

    void onComplete();

    void onProgress(int progress, long size);

    void onError();
}
