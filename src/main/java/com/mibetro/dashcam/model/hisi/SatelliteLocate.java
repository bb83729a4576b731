/*
 * Holds the fix status and the per-constellation signal entries, all as strings.
 */
package com.mibetro.dashcam.model.hisi;

public class SatelliteLocate {
    /**
     * 定位状态 0:未定位;  2:已定位
     */
    private String status;

    /**
     * 列表内容：星座编号(1:北斗卫星/ 2:GPS卫星),星座下卫星个数,星座下卫星最大信号值
     * 举例为：1,15,45
     */
    private String[] signal;

    public String[] getSignal() {
        return signal;
    }

    public String getStatus() {
        return status;
    }

    public void setSignal(String[] signal) {
        this.signal = signal;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Keeps the caller's array reference rather than a copy, so later changes to that array show
     * here; the setter does the same.
     */
    public SatelliteLocate(String status, String[] signal) {
        this.status = status;
        this.signal = signal;
    }

    public SatelliteLocate() {
    }
}
