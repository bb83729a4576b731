/*
 * Groups a type label with an int count and a float total.
 */
package com.mibetro.powerstation.model;

public class ChargeInfo {

    /**
     * These fields have package access, so code in this package can change them without the
     * setters.
     */
    String type;
    int count;
    float total;

    public ChargeInfo(String type, int count, float total) {
        this.type = type;
        this.count = count;
        this.total = total;
    }

    public int getCount() {
        return count;
    }

    public float getTotal() {
        return total;
    }

    public String getType() {
        return type;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Leaves type null and count and total at zero.
     */
    public ChargeInfo() {
    }
}
