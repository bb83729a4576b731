package backup;

public abstract class BackupPolicyBase implements BackupPolicy {
    /**
     * 生成备份文件名
     * @param originalName 原文件名
     * @param index 备份索引
     * @return 备份文件名
     */
    @Override
    public String generateBackupName(String originalName, int index) {
        // Example: app.log with index 2 gives app.log.bak.2, with no zero-padding.
        return originalName + ".bak." + index;
    }
}
