/*
 * Mutable holder for profile fields sent in a user info update: avatar, nickname, email, real
 * name, birthday, gender, driving experience, mobile, address and country code.
 */
package com.mibetro.midrive.app.model;

public class UpdateUserInfo {

    private String avatar;
    private String nick;
    private String email;
    private String real_name;
    /**
     * Boxed, so it can stay null when not being updated, unlike a primitive long that would
     * default to 0.
     */
    private Long birthday;
    /**
     * A boxed Short, so callers passing an int value must cast it, and null means no value was
     * set.
     */
    private Short gender;
    /**
     * Kept as a string, so no range or format is enforced here.
     */
    private String driving_experience;
    private String mobile;
    private String address;
    private String countryCode;

    public String getAddress() {
        return address;
    }

    public String getAvatar() {
        return avatar;
    }

    public Long getBirthday() {
        return birthday;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getDriving_experience() {
        return driving_experience;
    }

    public String getEmail() {
        return email;
    }

    public Short getGender() {
        return gender;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNick() {
        return nick;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBirthday(Long birthday) {
        this.birthday = birthday;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setDriving_experience(String driving_experience) {
        this.driving_experience = driving_experience;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGender(Short gender) {
        this.gender = gender;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }
}
