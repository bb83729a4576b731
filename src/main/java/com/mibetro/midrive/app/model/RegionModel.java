/*
 * Mutable record of one selectable region: region code, country code, English and Chinese names,
 * pinyin, flag, server key, an Alexa support value and a unique key.
 */
package com.mibetro.midrive.app.model;

public class RegionModel {

    private String region;
    private String country_code;
    private String en_name;
    private String cn_name;
    /**
     * Kept alongside the names; this class does no sorting or lookup by it.
     */
    private String pinyin;
    private String flag;
    private String serverKey;
    /**
     * Stored as a string, not a boolean, and this class never converts it.
     */
    private String supportAlexa;

    /**
     * Has no link to the other fields here; it is set and read only through its accessors.
     */
    private String uniqueKey;

    public String getCn_name() {
        return cn_name;
    }

    public String getCountry_code() {
        return country_code;
    }

    public String getEn_name() {
        return en_name;
    }

    public String getFlag() {
        return flag;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getRegion() {
        return region;
    }

    public String getServerKey() {
        return serverKey;
    }

    public String getSupportAlexa() {
        return supportAlexa;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setCn_name(String cn_name) {
        this.cn_name = cn_name;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public void setEn_name(String en_name) {
        this.en_name = en_name;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setServerKey(String serverKey) {
        this.serverKey = serverKey;
    }

    public void setSupportAlexa(String supportAlexa) {
        this.supportAlexa = supportAlexa;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }
}
