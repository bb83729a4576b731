/*
 * Mutable profile record keyed by a local pk, carrying the account id in userID, the avatar link,
 * gender, birthday, driving experience, real name, address and country code. Every field is boxed
 * or a reference, so unset values are null.
 */
package com.mibetro.midrive.app.model;

/**
 * Profile of the signed-in account (one row, pk 0).
 */
public class DBAccountUserInfo {
    private Long pk;
    /**
     * userID is separate from pk, and nothing in this class ties it to DBAccountUser's id.
     */
    private Long userID;
    private String faceImageUrl;
    /**
     * gender is a boxed Short, so comparing it with an int literal unboxes it and throws
     * NullPointerException when it is null.
     */
    private Short gender;
    /**
     * birthday and drivingExperience are Longs, and this class fixes no unit for either.
     */
    private Long birthday;
    private Long drivingExperience;
    private String realName;
    private String address;
    private String countryCode;

    public DBAccountUserInfo() {
    }

    public DBAccountUserInfo(Long pk) {
        this.pk = pk;
    }

    public Long getPk() {
        return pk;
    }

    public void setPk(Long pk) {
        this.pk = pk;
    }

    public Long getUserID() {
        return userID;
    }

    public void setUserID(Long userID) {
        this.userID = userID;
    }

    public String getFaceImageUrl() {
        return faceImageUrl;
    }

    public void setFaceImageUrl(String faceImageUrl) {
        this.faceImageUrl = faceImageUrl;
    }

    public Short getGender() {
        return gender;
    }

    public void setGender(Short gender) {
        this.gender = gender;
    }

    public Long getBirthday() {
        return birthday;
    }

    public void setBirthday(Long birthday) {
        this.birthday = birthday;
    }

    public Long getDrivingExperience() {
        return drivingExperience;
    }

    public void setDrivingExperience(Long drivingExperience) {
        this.drivingExperience = drivingExperience;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
