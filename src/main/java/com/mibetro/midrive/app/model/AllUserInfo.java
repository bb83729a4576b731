/*
 * Pairs the account row with its profile row in one object; each can be set separately and is null
 * until set.
 */
package com.mibetro.midrive.app.model;

/**
 * The account and its profile, as returned by accountApi/getAllUserInfo.
 */
public class AllUserInfo {
    /**
     * The two parts are independent references, and nothing here links them or checks that both
     * are present.
     */
    private DBAccountUser accountUser;
    private DBAccountUserInfo accountUserInfo;

    public DBAccountUser getAccountUser() {
        return accountUser;
    }

    public void setAccountUser(DBAccountUser accountUser) {
        this.accountUser = accountUser;
    }

    public DBAccountUserInfo getAccountUserInfo() {
        return accountUserInfo;
    }

    public void setAccountUserInfo(DBAccountUserInfo accountUserInfo) {
        this.accountUserInfo = accountUserInfo;
    }
}
