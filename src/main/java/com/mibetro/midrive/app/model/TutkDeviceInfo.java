/*
 * Plain holder of a uid, an account and a password string for a device, each set and read through
 * a matching accessor, with no checks.
 */
package com.mibetro.midrive.app.model;

/**
 * Peer-to-peer login data of a device.
 */
public class TutkDeviceInfo {
    private String uid;
    private String account;
    private String password;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
