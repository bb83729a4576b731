/*
 * Holds five status values as strings, each with a getter and setter and no parsing or checks.
 * Every field is null until set, so callers that turn offset, recv or unitsize into numbers must
 * handle null and non-numeric text themselves.
 */
package com.mibetro.dashcam.model.hisi;

public class HisiOtaStatus {
    private String offset;
    private String recv;
    private String unitsize;
    private String wrong;
    private String ota_path;

    public String getOffset() {
        return offset;
    }

    public String getOta_path() {
        return ota_path;
    }

    public String getRecv() {
        return recv;
    }

    public String getUnitsize() {
        return unitsize;
    }

    public String getWrong() {
        return wrong;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public void setOta_path(String ota_path) {
        this.ota_path = ota_path;
    }

    public void setRecv(String recv) {
        this.recv = recv;
    }

    public void setUnitsize(String unitsize) {
        this.unitsize = unitsize;
    }

    public void setWrong(String wrong) {
        this.wrong = wrong;
    }
}
