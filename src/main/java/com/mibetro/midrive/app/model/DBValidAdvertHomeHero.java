/*
 * Holds one advert's numeric row id, its separate string advertisement id, its title, picture url
 * and link url as mutable fields with plain getters and setters.
 */
package com.mibetro.midrive.app.model;

/**
 * A home screen advert that is currently valid.
 */
public class DBValidAdvertHomeHero {
    /**
     * Boxed numeric key, distinct from the string advertisementId below; it stays null when the
     * no-argument constructor is used.
     */
    private Long id;
    private String advertisementId;
    private String title;
    private String picUrl;
    private String linkUrl;

    public DBValidAdvertHomeHero() {
    }

    /**
     * Sets only id, so every other field stays null until its setter runs.
     */
    public DBValidAdvertHomeHero(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAdvertisementId() {
        return advertisementId;
    }

    public void setAdvertisementId(String advertisementId) {
        this.advertisementId = advertisementId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
