/*
 * Reports an upload's state for one key: a status from the UPLOAD_ constants, the eTags list and a
 * progress percent. eTags and percent are set after construction.
 */
package com.mibetro.midrive.base.model;

import java.util.List;

public class UploadResult {
    /**
     * Status values run from 1 to 5. status is a plain int, so nothing stops other values from
     * being set.
     */
    public static final int UPLOAD_OK = 1;
    public static final int UPLOAD_FAIL = 2;
    public static final int UPLOAD_PROGRESS = 3;
    public static final int UPLOAD_CANCEL = 4;
    public static final int UPLOAD_BLOCK_OK = 5;

    public String key;
    public int status;
    public List<String> eTags;
    public double percent;

    public UploadResult(String key,int status){
        super();
        this.key = key;
        this.status = status;
    }

    public List<String> getETags() {
        return eTags;
    }

    public double getPercent() {
        return percent;
    }

    public void setETags(List<String> eTags) {
        this.eTags = eTags;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    @Override
    public String toString() {
        // eTags is not printed.
        return "UploadResult{" +
                "key=" + key +
                ", status=" + status +
                ", percent=" + percent +
                '}';
    }
}
