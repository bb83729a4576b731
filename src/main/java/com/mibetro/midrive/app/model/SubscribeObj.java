/*
 * Gson model for a subscription state read from the "status", "unsubReason" and
 * "unsubTemplateType" keys.
 */
package com.mibetro.midrive.app.model;

import com.google.gson.annotations.SerializedName;

public class SubscribeObj {

    /**
     * Boxed, so a missing key leaves it null rather than 0; callers must check for null before
     * unboxing.
     */
    @SerializedName(value = "status")
    private Integer status;

    @SerializedName(value = "unsubReason")
    private String unsubReason;

    @SerializedName(value = "unsubTemplateType")
    private Integer unsubTemplateType;

    public Integer getStatus() {
        return status;
    }

    public String getUnsubReason() {
        return unsubReason;
    }

    public Integer getUnsubTemplateType() {
        return unsubTemplateType;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setUnsubReason(String unsubReason) {
        this.unsubReason = unsubReason;
    }

    public void setUnsubTemplateType(Integer unsubTemplateType) {
        this.unsubTemplateType = unsubTemplateType;
    }
}
