/*
 * Plain data holder for a plan type, an interval string and an active flag, filled from JSON by
 * fastjson.
 */
package com.mibetro.dashcam.model;

import com.alibaba.fastjson.annotation.JSONField;

public class ValueAddedServiceStatus {
    private String planType;
    private String interval;
    /**
     * The accessors isActive/setActive would name the property "active", so the annotation pins
     * the JSON key to "isActive".
     */
    @JSONField(name = "isActive")
    private boolean isActive;

    public String getInterval() {
        return interval;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public String getPlanType() {
        return planType;
    }

    public void setPlanType(String planType) {
        this.planType = planType;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }
}
