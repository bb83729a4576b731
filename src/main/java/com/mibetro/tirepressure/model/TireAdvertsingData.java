/*
 * Holds the values decoded from one monitor broadcast: a maker id, the MAC text, one
 * TirePressureSensor per wheel position, a battery value and further flags. It has only the
 * default constructor and paired getters and setters, so each field stays null, or 0 for the one
 * int, until the decoder sets it.
 */
package com.mibetro.tirepressure.model;

/**
 * What the monitor broadcasts (TireCommandCodec.parseTireAdvertising): maker id, MAC, the four tire sensors, battery and flags.
 */
public class TireAdvertsingData {
    private Integer manufacturer_ID;
    /**
     * The MAC is kept as a String in whatever form the decoder writes; nothing here normalises
     * case or separators.
     */
    private String MAC;
    /**
     * Each wheel has its own field, named by position. A field stays null if the decoder leaves
     * that wheel unset, so callers should reach into it only after a null check.
     */
    private TirePressureSensor LF_Sensor;
    private TirePressureSensor RF_Sensor;
    private TirePressureSensor RR_Sensor;
    private TirePressureSensor LR_Sensor;
    private Integer battery;
    private Integer CF;
    private Integer CR;
    /**
     * Unlike the boxed fields around it, this is a primitive int, so an unset value reads as 0
     * rather than null and cannot be told apart from a real 0.
     */
    private int charger;
    /**
     * This is a boxed Integer, and this class gives no meaning to its values.
     */
    private Integer connection_state;

    public Integer getManufacturer_ID() {
        return manufacturer_ID;
    }

    public void setManufacturer_ID(Integer manufacturer_ID) {
        this.manufacturer_ID = manufacturer_ID;
    }

    public String getMAC() {
        return MAC;
    }

    public void setMAC(String MAC) {
        this.MAC = MAC;
    }

    public TirePressureSensor getLF_Sensor() {
        return LF_Sensor;
    }

    public void setLF_Sensor(TirePressureSensor LF_Sensor) {
        this.LF_Sensor = LF_Sensor;
    }

    public TirePressureSensor getRF_Sensor() {
        return RF_Sensor;
    }

    public void setRF_Sensor(TirePressureSensor RF_Sensor) {
        this.RF_Sensor = RF_Sensor;
    }

    public TirePressureSensor getRR_Sensor() {
        return RR_Sensor;
    }

    public void setRR_Sensor(TirePressureSensor RR_Sensor) {
        this.RR_Sensor = RR_Sensor;
    }

    public TirePressureSensor getLR_Sensor() {
        return LR_Sensor;
    }

    public void setLR_Sensor(TirePressureSensor LR_Sensor) {
        this.LR_Sensor = LR_Sensor;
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

    public Integer getConnection_state() {
        return connection_state;
    }

    public void setConnection_state(Integer connection_state) {
        this.connection_state = connection_state;
    }
}
