/*
 * Plain holder of a cookie's name and value together with the url, domain and path it is meant
 * for. Each field has a matching getter and setter, and none is validated or combined here.
 */
package com.mibetro.midrive.app.model;

/**
 * A cookie to set for a web page.
 */
public class WebViewCookie {
    private String url;
    private String name;
    /**
     * Stored as given; any encoding of the value is left to the code that sets the cookie.
     */
    private String value;
    private String domain;
    private String path;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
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
}
