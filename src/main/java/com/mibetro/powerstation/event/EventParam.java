/*
 * Carries one settings change as a type tag plus the number or flag it needs. Constructors fill
 * only the fields that suit the type, leaving the rest at 0, false or null, and the void methods
 * named after each field overwrite single values afterwards.
 */
package com.mibetro.powerstation.event;

public class EventParam {
    /**
     * Type tags compared by equals against type; only SCREEN_AUTO_CLOSE_TIME changes where a
     * constructor stores its number.
     */
    public static final String WORK_RATE = "WORK_RATE";
    public static final String WORK_VOLTAGE = "WORK_VOLTAGE";
    public static final String SCREEN_AUTO_CLOSE_TIME = "SCREEN_AUTO_CLOSE_TIME";
    public static final String AUTO_CLOSE = "AUTO_CLOSE";
    public static final String RECOVERY = "RECOVERY";
    String type;
    int rate;
    int voltage;
    int closeTime;
    boolean enabled;

    /**
     * type stays null here, so getType returns null for params built this way.
     */
    public EventParam(int rate, int voltage) {
        this.rate = rate;
        this.voltage = voltage;
    }

    public int getVoltage() {
        return voltage;
    }

    public int getCloseTime() {
        return closeTime;
    }

    public String getType() {
        return type;
    }

    public int getRate() {
        return rate;
    }
    public boolean getEnabled() {
        return enabled;
    }
    public void enabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void voltage(int voltage) {
        this.voltage = voltage;
    }

    public void closeTime(int closeTime) {
        this.closeTime = closeTime;
    }

    public void type(String type) {
        this.type = type;
    }

    public EventParam(String type) {
        this.type = type;
    }

    public EventParam(String type, boolean enabled) {
        this.type = type;
        this.enabled = enabled;
    }

    public EventParam(String type, int rate, int voltage) {
        this.type = type;
        this.rate = rate;
        this.voltage = voltage;
    }

    // The value is the close time for SCREEN_AUTO_CLOSE_TIME, otherwise the rate.
    public EventParam(String type, int v) {
        this.type = type;
        if (SCREEN_AUTO_CLOSE_TIME.equals(type)) {
            closeTime = v;
        } else {
            rate = v;
        }
    }
}
