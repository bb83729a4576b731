/*
 * Plain bean pairing a country code string with a response type number; both fields are reference
 * types, so either getter may return null.
 */
package com.mibetro.midrive.app.model;

public class CountryCode {
    private String countryCode;
    private Integer responseType;

    public String getCountryCode() {
        return countryCode;
    }

    public Integer getResponseType() {
        return responseType;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setResponseType(Integer responseType) {
        this.responseType = responseType;
    }
}
