package com.mibetro.midrive.base.model;

/**
 * The signed-in account's session, as the server returns it in "resultBodyObject" and as it is
 * stored (JSON) between runs. waitForDelete/deleteDate tell an account awaiting deletion.
 */
public class UserToken {

    public Long userID;
    public String token;
    public String userName;
    public String confFileUrl;
    public Integer waitForDelete;
    public Long deleteDate;

    public Long getUserID() {
        return userID;
    }

    public void setUserID(Long userID) {
        this.userID = userID;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getConfFileUrl() {
        return confFileUrl;
    }

    public void setConfFileUrl(String confFileUrl) {
        this.confFileUrl = confFileUrl;
    }

    public Integer getWaitForDelete() {
        return waitForDelete;
    }

    public void setWaitForDelete(Integer waitForDelete) {
        this.waitForDelete = waitForDelete;
    }

    public Long getDeleteDate() {
        return deleteDate;
    }

    public void setDeleteDate(Long deleteDate) {
        this.deleteDate = deleteDate;
    }
}
