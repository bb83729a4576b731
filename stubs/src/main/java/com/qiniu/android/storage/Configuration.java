// Stand-in for the Qiniu upload SDK (see UploadManager): the upload settings the app builds.
package com.qiniu.android.storage;

import com.qiniu.android.storage.persistent.FileRecorder;

public final class Configuration {
    final FileRecorder recorder;

    private Configuration(Builder builder) {
        this.recorder = builder.recorder;
    }

    public static class Builder {
        private FileRecorder recorder;

        public Builder recorder(FileRecorder recorder) {
            this.recorder = recorder;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
