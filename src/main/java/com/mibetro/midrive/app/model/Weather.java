/*
 * Plain holder of a temperature, a description, a PM2.5 reading and a creation time, each set and
 * read through accessors.
 */
package com.mibetro.midrive.app.model;

/**
 * A weather forecast; createTime is when it was fetched.
 */
public class Weather {
    /**
     * All numbers are boxed, so each may be null when a value is missing and must be checked
     * before unboxing.
     */
    private Integer temperature;
    private String desc;
    private Integer pm25;
    private Long createTime;

    public Integer getTemperature() {
        return temperature;
    }

    public void setTemperature(Integer temperature) {
        this.temperature = temperature;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Integer getPm25() {
        return pm25;
    }

    public void setPm25(Integer pm25) {
        this.pm25 = pm25;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
}
