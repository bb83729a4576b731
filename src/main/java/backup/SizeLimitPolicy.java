/*
 * Deprecated size policy that flags a file only when its length in bytes is strictly above the
 * configured limit.
 */
package backup;

import java.io.File;

@Deprecated
public class SizeLimitPolicy implements FileSizePolicy {
    private long sizeLimit;
    
public SizeLimitPolicy(long sizeLimit) {
        this.sizeLimit = sizeLimit;
    }
    
    @Override
public boolean exceedsSizeLimit(File file) {
        return file.length() > sizeLimit;
    }
}
