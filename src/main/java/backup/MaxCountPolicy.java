/*
 * Backup policy with a fixed maximum backup count that flags files larger than a byte limit.
 * Backup names come from the base class's ".bak." plus index scheme.
 */
package backup;

import java.io.File;

public class MaxCountPolicy extends BackupPolicyBase {
    private int maxCount;
    private long sizeLimit;
    
public MaxCountPolicy(long sizeLimit, int maxCount) {
        this.sizeLimit = sizeLimit;
        this.maxCount = maxCount;
    }
    
    @Override
public int getMaxCount() {
        return maxCount;
    }
    
    @Override
public boolean exceedsSizeLimit(File file) {
        // The comparison is strictly greater, so a file exactly sizeLimit bytes long is within the
        // limit.
        return file.length() > sizeLimit;
    }
}
