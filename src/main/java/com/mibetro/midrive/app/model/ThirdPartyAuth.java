/*
 * Plain holder of an authorisation type, a name and a creation time, each set and read through
 * matching accessors.
 */
package com.mibetro.midrive.app.model;

/**
 * A third-party authorisation the user granted.
 */
public class ThirdPartyAuth {
    /**
     * Boxed types let each field stay null when a value is absent, unlike int or long.
     */
    private Integer authType;
    private String authName;
    private Long createTime;

    public Integer getAuthType() {
        return authType;
    }

    public void setAuthType(Integer authType) {
        this.authType = authType;
    }

    public String getAuthName() {
        return authName;
    }

    public void setAuthName(String authName) {
        this.authName = authName;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
}
