/*
 * Holds a file type label and its count, both as strings stored and returned exactly as set, with
 * no parsing here.
 */
package com.mibetro.dashcam.model.hisi;

/**
 * Number of files of one type.
 */
public class HisiFileCount {
    private String type;
    private String count;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
