/*
 * Carries a status payload as a WsResponse.Payload: a lost flag, a lostSessionId, a remainingCount
 * and a status code, all boxed and null until set.
 */
package com.mibetro.dashcam.model;

import com.meldenix.socket.WsResponse;

public class DeviceTrackStatus extends WsResponse.Payload {
    private Boolean lost;
    private String lostSessionId;
    private Integer remainingCount;
    private Integer status;

    public DeviceTrackStatus() {
    }

    public Boolean getLost() {
        return this.lost;
    }

    public String getLostSessionId() {
        return this.lostSessionId;
    }

    public Integer getRemainingCount() {
        return this.remainingCount;
    }

    public Integer getStatus() {
        return this.status;
    }

    /**
     * Returns the same field as getLost, so it can be null; using it directly in a condition
     * throws NullPointerException when lost was never set.
     */
    public Boolean isLost() {
        return this.lost;
    }

    public void setLost(boolean lost) {
        this.lost = lost;
    }

    public void setLostSessionId(final String val) {
        this.lostSessionId = val;
    }

    public void setRemainingCount(final Integer val) {
        this.remainingCount = val;
    }

    public void setStatus(final Integer val) {
        this.status = val;
    }

    public void setLost(final Boolean val) {
        this.lost = val;
    }
}
