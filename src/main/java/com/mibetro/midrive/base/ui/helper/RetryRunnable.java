/*
 * Hands a failed file's stored position and sizes back to its task's error handling when the delay
 * ends.
 */
package com.mibetro.midrive.base.ui.helper;

class RetryRunnable implements Runnable {
    final DownloadTaskListener owner;
    RetryRunnable(DownloadTaskListener listener) {
        owner = listener;
    }

    @Override
    public void run() {
        owner.task.handleDownloadError(owner.index, owner.list, owner.totalSize, owner.listener,  owner.type);
    }
}
