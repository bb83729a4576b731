package com.mibetro.tirepressure.model;

/**
 * A pressure or temperature threshold read back from the monitor: the axle (1 front, 2 rear) and the value.
 */
public class CriterionData {
    private byte orientation;
    private int value;

    public byte getOrientation() {
        return orientation;
    }

    public void setOrientation(byte orientation) {
        this.orientation = orientation;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
