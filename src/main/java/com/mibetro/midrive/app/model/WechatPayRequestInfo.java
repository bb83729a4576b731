/*
 * Plain holder of the partner id, prepay id, nonce string, timestamp and signature passed to the
 * WeChat client for a payment, each a String with a getter and setter.
 */
package com.mibetro.midrive.app.model;

/**
 * Payment request data for the WeChat client.
 */
public class WechatPayRequestInfo {
    private String partnerid;
    private String prepayid;
    private String noncestr;
    /**
     * Kept as text, not a number, so it is passed on without conversion.
     */
    private String timestamp;
    /**
     * Stored as received; nothing here computes or checks the signature.
     */
    private String sign;

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
