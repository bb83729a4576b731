package io.backup;

import backup.BackupPolicy;
import backup.FileSizePolicy;

import java.io.File;

/**
 * Keeps a single backup named after the file with a ".bak" suffix; the size check is delegated.
 */
public class SingleBackupPolicy implements BackupPolicy {

    private FileSizePolicy delegate;

    public SingleBackupPolicy(FileSizePolicy delegate) {
        this.delegate = delegate;
    }

    @Override
    public int getMaxCount() {
        // A max count of 1 makes FileRotator keep exactly one backup and delete the previous one
        // first.
        return 1;
    }

    @Override
    public boolean exceedsSizeLimit(File file) {
        return delegate.exceedsSizeLimit(file);
    }

    @Override
    public String generateBackupName(String baseName, int index) {
        // The index is ignored, so every index maps to the same .bak name.
        return baseName + ".bak";
    }
}
