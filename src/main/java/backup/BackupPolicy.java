package backup;

public interface BackupPolicy extends FileSizePolicy {
    /**
     * The constant is 0; MaxCountPolicy reports its constructor value instead.
     */
    int DEFAULT_COUNT = 0;
    
    /**
     * 生成备份文件名
     * @param original 原文件名
     * @param index 备份索引
     * @return 备份文件名
     */
    String generateBackupName(String original, int index);
    
    /**
     * 获取最大备份数量
     * @return 最大备份数量
     */
    int getMaxCount();
}
