/*
 * Plain holder for one stored sub-device row: every field is boxed and starts null, and values
 * enter only through the constructors or setters with no checks or derivation. pk is never
 * recomputed here, so changing id or offlineDeviceId through their setters leaves pk as it was.
 */
package com.mibetro.dashcam.model;

/**
 * One sub-device (tire sensor) stored for an offline device. pk is the MD5 of offlineDeviceId
 * followed by id.
 */
public class DBSubDeviceInfo {
    private String pk;
    private Long id;
    private Integer type;
    private String offlineDeviceId;
    private String content;
    private Boolean unbind;

    public DBSubDeviceInfo() {
    }

    /**
     * Sets only pk; every other field stays null, so callers must check type and unbind for null
     * before unboxing them.
     */
    public DBSubDeviceInfo(String pk) {
        this.pk = pk;
    }

    /**
     * Stores all six values exactly as passed; nothing here checks that pk matches id and
     * offlineDeviceId.
     */
    public DBSubDeviceInfo(String pk, Long id, Integer type, String offlineDeviceId, String content, Boolean unbind) {
        this.pk = pk;
        this.id = id;
        this.type = type;
        this.offlineDeviceId = offlineDeviceId;
        this.content = content;
        this.unbind = unbind;
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getOfflineDeviceId() {
        return offlineDeviceId;
    }

    public void setOfflineDeviceId(String offlineDeviceId) {
        this.offlineDeviceId = offlineDeviceId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Boolean getUnbind() {
        return unbind;
    }

    public void setUnbind(Boolean unbind) {
        this.unbind = unbind;
    }
}
