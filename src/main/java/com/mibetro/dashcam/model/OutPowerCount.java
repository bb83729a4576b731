package com.mibetro.dashcam.model;

/**
 * Daily count of out-power events (date in ms).
 */
public class OutPowerCount {
    private Long date;
    private Integer count;

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
}
