/*
 * Holds one sensor's decoded reading as separate fields: pressure and temperature values plus a
 * set of status and alarm flags, each with a plain getter and setter. Every field except mode is a
 * boxed Integer that stays null until set, so callers unboxing into an int must check for null
 * first.
 */
package com.mibetro.tirepressure.model;

/**
 * One tire sensor's reading (TireCommandCodec.parseTirePressureSensor): pressure, temperature in degrees C, and the status, fault, battery, invalid, mode, position, high/low pressure and temperature and leak flags.
 */
public class TirePressureSensor {
    /**
     * No unit is applied or checked here; the value is stored exactly as the decoder sets it.
     */
    private Integer pressure;
    private Integer temperature;
    private Integer status;
    private Integer fault;
    private Integer battery;
    /**
     * The accessors follow the field's spelling, so code must call getInvaild and setInvaild.
     */
    private Integer invaild;
    /**
     * This is the only primitive field, so an unset mode reads as 0 and cannot be told apart from
     * a mode that really is 0.
     */
    private int mode;
    /**
     * Nothing in this class ties this value to the wheel field a sensor is stored under in
     * TireAdvertsingData or TirePressureData.
     */
    private Integer position;
    private Integer HP;
    private Integer LP;
    private Integer HT;
    private Integer LT;
    private Integer leak;

    public Integer getPressure() {
        return pressure;
    }

    public void setPressure(Integer pressure) {
        this.pressure = pressure;
    }

    public Integer getTemperature() {
        return temperature;
    }

    public void setTemperature(Integer temperature) {
        this.temperature = temperature;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getFault() {
        return fault;
    }

    public void setFault(Integer fault) {
        this.fault = fault;
    }

    public Integer getBattery() {
        return battery;
    }

    public void setBattery(Integer battery) {
        this.battery = battery;
    }

    public Integer getInvaild() {
        return invaild;
    }

    public void setInvaild(Integer invaild) {
        this.invaild = invaild;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Integer getHP() {
        return HP;
    }

    public void setHP(Integer HP) {
        this.HP = HP;
    }

    public Integer getLP() {
        return LP;
    }

    public void setLP(Integer LP) {
        this.LP = LP;
    }

    public Integer getHT() {
        return HT;
    }

    public void setHT(Integer HT) {
        this.HT = HT;
    }

    public Integer getLT() {
        return LT;
    }

    public void setLT(Integer LT) {
        this.LT = LT;
    }

    public Integer getLeak() {
        return leak;
    }

    public void setLeak(Integer leak) {
        this.leak = leak;
    }
}
