/*
 * Mutable account record with a local key pk kept apart from id, plus the name and contact fields.
 * The no-argument constructor leaves every field null.
 */
package com.mibetro.midrive.app.model;

/**
 * The signed-in account (one row, pk 0).
 */
public class DBAccountUser {
    private Long pk;
    /**
     * id is a second Long, and nothing in this class ties it to pk.
     */
    private Long id;
    private String userName;
    private String nickName;
    private String email;
    private String mobile;
    private String passWord;

    public DBAccountUser() {
    }

    /**
     * Sets only pk, which the class comment gives as 0 for the single stored row; the other fields
     * stay null.
     */
    public DBAccountUser(Long pk) {
        this.pk = pk;
    }

    public Long getPk() {
        return pk;
    }

    public void setPk(Long pk) {
        this.pk = pk;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }
}
