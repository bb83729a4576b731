// Stand-in for the Qiniu upload SDK (see UploadManager).
package com.qiniu.android.storage;

public interface UpCancellationSignal {
    boolean isCancelled();
}
