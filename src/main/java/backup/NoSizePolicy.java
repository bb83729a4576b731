/*
 * File-size policy that never reports any file as over a limit.
 */
package backup;

import java.io.File;

public class NoSizePolicy implements FileSizePolicy {
    @Override
    public boolean exceedsSizeLimit(File file) {
        return false; // 永远不超过限制
    }
}
