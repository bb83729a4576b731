package backup;

import java.io.File;

/**
 * Implementations decide per file; NoSizePolicy never reports an excess.
 */
public interface FileSizePolicy {
    /**
     * 判断文件大小是否超过限制
     * @param file 要检查的文件
     * @return 是否超过大小限制
     */
    boolean exceedsSizeLimit(File file);
}
