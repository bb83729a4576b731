/*
 * Holds 4G module values as strings with plain accessors. isUpgradeMode is the only derived check.
 */
package com.mibetro.dashcam.model.hisi;

public class Status4g {

    private String channel4G;
    private String iccid4G;
    private String status4G;
    private String version4Gmodule;
    private String wwanDid;
    /**
     * Public while the other fields are private, so it can be written directly as well as through
     * setUpgrade_status.
     */
    public String upgrade_status;

    public String getChannel4G() {
        return channel4G;
    }

    public String getIccid4G() {
        return iccid4G;
    }

    public String getStatus4G() {
        return status4G;
    }

    public String getUpgrade_status() {
        return upgrade_status;
    }

    public String getVersion4Gmodule() {
        return version4Gmodule;
    }

    public String getWwanDid() {
        return wwanDid;
    }

    /**
     * True only for the exact string "2"; null or any other value, including " 2", gives false.
     */
    public boolean isUpgradeMode() {
        return "2".equals(upgrade_status);
    }

    public void setChannel4G(String channel4G) {
        this.channel4G = channel4G;
    }

    public void setIccid4G(String iccid4G) {
        this.iccid4G = iccid4G;
    }

    public void setStatus4G(String status4G) {
        this.status4G = status4G;
    }

    public void setUpgrade_status(String upgrade_status) {
        this.upgrade_status = upgrade_status;
    }

    public void setVersion4Gmodule(String version4Gmodule) {
        this.version4Gmodule = version4Gmodule;
    }

    public void setWwanDid(String wwanDid) {
        this.wwanDid = wwanDid;
    }
}
