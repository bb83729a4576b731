/*
 * A plain holder of three int run times, with getters and setters only; each starts at 0. The same
 * three fields appear in AirPurifierAdvertsingData. DBDeviceFilterElement holds them as Integer
 * speedTime, standardTime and silentTime, where null is possible.
 */
package com.mibetro.airpurifier.model;

/**
 * Filter run times per fan mode, in minutes, as the purifier reports them.
 */
public class AirPurifierRunTime {
    private int silent_op_time;
    private int standard_op_time;
    private int speed_op_time;

    public int getSilent_op_time() {
        return silent_op_time;
    }

    public void setSilent_op_time(int silent_op_time) {
        this.silent_op_time = silent_op_time;
    }

    public int getStandard_op_time() {
        return standard_op_time;
    }

    public void setStandard_op_time(int standard_op_time) {
        this.standard_op_time = standard_op_time;
    }

    public int getSpeed_op_time() {
        return speed_op_time;
    }

    public void setSpeed_op_time(int speed_op_time) {
        this.speed_op_time = speed_op_time;
    }
}
