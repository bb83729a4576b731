/*
 * Holds one record: a key string, latest, min and max Integer values each paired with a Long
 * timestamp, and a type string, all behind plain getters and setters. Nothing here keeps min ≤
 * latest ≤ max or updates a timestamp when its value changes, so callers must set each pair
 * together.
 */
package com.mibetro.dashcam.model;

public class OutPowerEntry {
    private String keyIndex;
    /**
     * Boxed types, so any unset value or timestamp is null, and unboxing it into an int or long
     * throws NullPointerException.
     */
    private Integer latest;
    private Long latestTs;
    private Integer min;
    private Long minTs;
    private Integer max;
    private Long maxTs;
    private String smartType;

    public String getKeyIndex() {
        return keyIndex;
    }

    public void setKeyIndex(String keyIndex) {
        this.keyIndex = keyIndex;
    }

    public Integer getLatest() {
        return latest;
    }

    public void setLatest(Integer latest) {
        this.latest = latest;
    }

    public Long getLatestTs() {
        return latestTs;
    }

    public void setLatestTs(Long latestTs) {
        this.latestTs = latestTs;
    }

    public Integer getMin() {
        return min;
    }

    public void setMin(Integer min) {
        this.min = min;
    }

    public Long getMinTs() {
        return minTs;
    }

    public void setMinTs(Long minTs) {
        this.minTs = minTs;
    }

    public Integer getMax() {
        return max;
    }

    public void setMax(Integer max) {
        this.max = max;
    }

    public Long getMaxTs() {
        return maxTs;
    }

    public void setMaxTs(Long maxTs) {
        this.maxTs = maxTs;
    }

    public String getSmartType() {
        return smartType;
    }

    public void setSmartType(String smartType) {
        this.smartType = smartType;
    }
}
