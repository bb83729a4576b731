/*
 * Carries device attributes as plain fields with getters and setters: identity, firmware and data
 * versions, name, guide mode and 4G module versions. Most values are strings kept as received.
 * devchannel is a Long that stays null when unset, and newGuideMode is an int that defaults to 0.
 * hasGpsData is the only method that interprets a value, and it parses the GPS data version on
 * each call.
 */
package com.mibetro.dashcam.model.hisi;

public class HisiDeviceAttr {
    private Long devchannel;
    private String devts;
    private String did;
    private String edogDataVersion; // 电子狗数据版本
    private String edogversion; // 电子狗固件版本
    private String softversion; // 主板固件版本
    private String softversion_date; // 主板固件生成日期
    private String name; // 设备名称
    private String gpsdataversion; // GPS轨迹版本
    private String guidemode; // 导航语言
    private int newGuideMode; // 新语言方式
    private String mBle4gVersion; // 4G主控芯片软件版本
    private String mBle4gChannel; // 4G远程升级最新版本号

    /**
     * Boxed, so callers must check for null before unboxing it to a long.
     */
    public Long getDevchannel() {
        return devchannel;
    }

    /**
     * 时间戳
     */
    public String getDevts() {
        return devts;
    }

    public String getDid() {
        return did;
    }

    public String getEdogDataVersion() {
        return edogDataVersion;
    }

    public String getEdogversion() {
        return edogversion;
    }

    public String getGpsdataversion() {
        return gpsdataversion;
    }

    public String getGuidemode() {
        return guidemode;
    }

    public String getName() {
        return name;
    }

    /**
     * Reads 0 when never set, since int fields start at zero.
     */
    public int getNewGuideMode() {
        return newGuideMode;
    }

    public String getSoftversion() {
        return softversion;
    }

    public String getSoftversion_date() {
        return softversion_date;
    }

    /**
     * True for any version that parses to zero or more, such as "0" or "12"; "-1" gives false.
     */
    public boolean hasGpsData() {
        try {
            return Integer.parseInt(gpsdataversion) >= 0;
        } catch (Exception e) {
            // A null, empty or non-numeric version throws inside parseInt and is treated as having
            // no GPS data.
            return false;
        }
    }

    public void setDevchannel(Long devchannel) {
        this.devchannel = devchannel;
    }

    public void setDevts(String devts) {
        this.devts = devts;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setEdogDataVersion(String edogDataVersion) {
        this.edogDataVersion = edogDataVersion;
    }

    public void setEdogversion(String edogversion) {
        this.edogversion = edogversion;
    }

    public void setGpsdataversion(String gpsdataversion) {
        this.gpsdataversion = gpsdataversion;
    }

    public void setGuidemode(String guidemode) {
        this.guidemode = guidemode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNewGuideMode(int newGuideMode) {
        this.newGuideMode = newGuideMode;
    }

    public void setSoftversion(String softversion) {
        this.softversion = softversion;
    }

    public void setSoftversion_date(String softversion_date) {
        this.softversion_date = softversion_date;
    }

    public String getmBle4gVersion() {
        return mBle4gVersion;
    }

    public void setmBle4gVersion(String mBle4gVersion) {
        this.mBle4gVersion = mBle4gVersion;
    }

    public String getmBle4gChannel() {
        return mBle4gChannel;
    }

    public void setmBle4gChannel(String mBle4gChannel) {
        this.mBle4gChannel = mBle4gChannel;
    }
}
