/*
 * Mutable banner record keyed by a local pk, holding a numeric type, a Short location code, an
 * image link, text, a target link and an advertisement id.
 */
package com.mibetro.midrive.app.model;

/**
 * A banner of the community or home screen.
 */
public class DBBanner {
    private Long pk;
    /**
     * type is an Integer code that this class does not interpret.
     */
    private Integer type;
    /**
     * location is a boxed Short; an unset location is null, and unboxing it then throws.
     */
    private Short location;
    private String picUrl;
    private String text;
    private String linkUrl;
    private String advertisementId;

    public DBBanner() {
    }

    /**
     * Sets only pk; the other six fields stay null.
     */
    public DBBanner(Long pk) {
        this.pk = pk;
    }

    public Long getPk() {
        return pk;
    }

    public void setPk(Long pk) {
        this.pk = pk;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Short getLocation() {
        return location;
    }

    public void setLocation(Short location) {
        this.location = location;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getAdvertisementId() {
        return advertisementId;
    }

    public void setAdvertisementId(String advertisementId) {
        this.advertisementId = advertisementId;
    }
}
