/*
 * Moves a file into a numbered backup name chosen by a BackupPolicy, which supplies the backup
 * limit and the name for each index; validatePolicy screens that limit.
 */
package io.backup;

import backup.BackupPolicy;

import java.io.File;

/**
 * backup file rotator
 */
public class FileRotator {
    public static void rotate(File file, BackupPolicy backupPolicy) {
        final String baseName = file.getName();
        final String parent = file.getParent();
        final int maxCount = backupPolicy.getMaxCount();
        // A positive limit keeps a fixed window of backups; zero keeps every backup at the first
        // free index; a negative limit leaves the file alone.
        if (maxCount > 0) {
            File backFile = new File(parent, backupPolicy.generateBackupName(baseName, maxCount));
            if (backFile.exists()) {
                backFile.delete();
            }

            // Walking from the highest index down means each rename targets a slot already
            // emptied: with limit 3, backup 3 was deleted, then 2 becomes 3, 1 becomes 2, and the
            // file becomes 1.
            for (int i = maxCount - 1; i > 0; i--) {
                backFile = new File(parent, backupPolicy.generateBackupName(baseName, i));
                if (backFile.exists()) {
                    backFile.renameTo(new File(parent, backupPolicy.generateBackupName(baseName, i + 1)));
                }
            }

            file.renameTo(new File(parent, backupPolicy.generateBackupName(baseName, 1)));
        } else if (maxCount == 0) {
            File backFile;
            // find available backup file name
            for (int i = 1; i < Integer.MAX_VALUE; i++) {
                backFile = new File(parent, backupPolicy.generateBackupName(baseName, i));
                // file not exist, rotate it
                if (!backFile.exists()) {
                    file.renameTo(backFile);
                    break;
                }
            }
        }
    }

    public static void validatePolicy(BackupPolicy policy) {
        final int maxCount = policy.getMaxCount();
        if (maxCount < 0) {
            throw new IllegalArgumentException("Max backup index should not be less than 0");
        } else if (maxCount == Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Max backup index too big: " + maxCount);
        }
    }
}
