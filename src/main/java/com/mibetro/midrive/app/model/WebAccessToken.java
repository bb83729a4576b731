/*
 * Plain holder of a token string with its domain, path and expiry time, set and read through
 * accessors; nothing here compares the expiry with the clock.
 */
package com.mibetro.midrive.app.model;

/**
 * An access token for web pages, set as a cookie.
 */
public class WebAccessToken {
    private String token;
    private String domain;
    private String path;
    /**
     * Boxed, so it is null when no expiry was given.
     */
    private Long expireTime;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(Long expireTime) {
        this.expireTime = expireTime;
    }
}
