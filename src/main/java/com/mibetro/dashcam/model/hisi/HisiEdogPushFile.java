/*
 * Four text values with no parsing: offset and unitsize stay strings, so any upload loop must
 * convert them to numbers itself, and a null or non-numeric value is not caught here. right and
 * wrong are kept as given for the caller to compare against.
 */
package com.mibetro.dashcam.model.hisi;

/**
 * Upload position of a speed-camera data push: next offset, block size, and the result words.
 */
public class HisiEdogPushFile {
    private String offset;
    private String unitsize;
    private String right;
    private String wrong;

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public String getUnitsize() {
        return unitsize;
    }

    public void setUnitsize(String unitsize) {
        this.unitsize = unitsize;
    }

    public String getRight() {
        return right;
    }

    public void setRight(String right) {
        this.right = right;
    }

    public String getWrong() {
        return wrong;
    }

    public void setWrong(String wrong) {
        this.wrong = wrong;
    }
}
