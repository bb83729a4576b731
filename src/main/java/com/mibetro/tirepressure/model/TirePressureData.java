/*
 * Holds one decoded history record as four TirePressureSensor references plus battery and flag
 * values. It has only the default constructor and getters and setters, so nothing here ties it to
 * the record's byte layout or checks any value.
 */
package com.mibetro.tirepressure.model;

/**
 * One 20-byte history record: four sensors, battery and flags.
 */
public class TirePressureData {
    /**
     * The four sensor fields are named sensor1, sensor2, sensor3 and sensor, and their accessors
     * follow those names, so a caller must use getSensor() for the fourth.
     */
    private TirePressureSensor sensor1;
    private TirePressureSensor sensor2;
    private TirePressureSensor sensor3;
    private TirePressureSensor sensor;
    private Integer battery;
    private Integer CF;
    private Integer CR;
    /**
     * This is a primitive int, so an unset value reads as 0, while the boxed fields above read as
     * null.
     */
    private int charger;

    public TirePressureSensor getSensor1() {
        return sensor1;
    }

    public void setSensor1(TirePressureSensor sensor1) {
        this.sensor1 = sensor1;
    }

    public TirePressureSensor getSensor2() {
        return sensor2;
    }

    public void setSensor2(TirePressureSensor sensor2) {
        this.sensor2 = sensor2;
    }

    public TirePressureSensor getSensor3() {
        return sensor3;
    }

    public void setSensor3(TirePressureSensor sensor3) {
        this.sensor3 = sensor3;
    }

    public TirePressureSensor getSensor() {
        return sensor;
    }

    public void setSensor(TirePressureSensor sensor) {
        this.sensor = sensor;
    }

    public Integer getBattery() {
        return battery;
    }

    public void setBattery(Integer battery) {
        this.battery = battery;
    }

    public Integer getCF() {
        return CF;
    }

    public void setCF(Integer CF) {
        this.CF = CF;
    }

    public Integer getCR() {
        return CR;
    }

    public void setCR(Integer CR) {
        this.CR = CR;
    }

    public int getCharger() {
        return charger;
    }

    public void setCharger(int charger) {
        this.charger = charger;
    }
}
