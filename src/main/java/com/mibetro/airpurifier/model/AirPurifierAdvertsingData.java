/*
 * A plain holder of eight int readings with matching getters and setters and no other logic. Every
 * field starts at 0, so a field that was never set looks the same as a reported zero. The three
 * *_op_time fields repeat AirPurifierRunTime field for field. switchStatus, workMode, pm_25 and
 * pm_status match DBDeviceInfo's Integer fields.
 */
package com.mibetro.airpurifier.model;

/**
 * State the purifier broadcasts in its advertisement (see BleCommandBuilder.parseAdvertising).
 */
public class AirPurifierAdvertsingData {
    private int switchStatus;
    private int workMode;
    /**
     * Because these names contain underscores, the accessors are getPm_25 and getPm_status, while
     * DBDeviceInfo names the same readings pm25 and pmStatus.
     */
    private int pm_25;
    private int pm_status;
    private int filterType;
    /**
     * The int op-time fields here become Integer in DBDeviceFilterElement, where a value can also
     * be null.
     */
    private int silent_op_time;
    private int standard_op_time;
    private int speed_op_time;

    public int getSwitchStatus() {
        return switchStatus;
    }

    public void setSwitchStatus(int switchStatus) {
        this.switchStatus = switchStatus;
    }

    public int getWorkMode() {
        return workMode;
    }

    public void setWorkMode(int workMode) {
        this.workMode = workMode;
    }

    public int getPm_25() {
        return pm_25;
    }

    public void setPm_25(int pm_25) {
        this.pm_25 = pm_25;
    }

    public int getPm_status() {
        return pm_status;
    }

    public void setPm_status(int pm_status) {
        this.pm_status = pm_status;
    }

    public int getFilterType() {
        return filterType;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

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
