// Stand-in for the Qiniu upload SDK (see com.qiniu.android.storage.UploadManager): the folder
// where resumable uploads keep their records; uploads here are single posts, so nothing is kept.
package com.qiniu.android.storage.persistent;

import java.io.File;
import java.io.IOException;

public final class FileRecorder {
    public final String directory;

    public FileRecorder(String directory) throws IOException {
        File dir = new File(directory);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        this.directory = directory;
    }
}
