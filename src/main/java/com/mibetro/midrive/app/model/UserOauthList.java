/*
 * Holds a user's email, mobile number and user name, plus the third-party accounts bound to the
 * user. Each bound account is an OauthListBean with a channel type, channel user id and nick name.
 * The four string constants give channel names, and WEIXIN holds "wechat", so its field name and
 * value differ. Getters return fields as stored, so getOauthList is null until a list is set or
 * filled.
 */
package com.mibetro.midrive.app.model;

import java.util.List;

/**
 * 用户绑定三方列表
 */

public class UserOauthList {


    public static final String XIAOMI = "xiaomi";

    public static final String FACEBOOK = "facebook";

    public static final String WEIXIN = "wechat";

    public static final String GOOGLE = "google";

    private String email;
    private String mobile;
    private String userName;
    private List<OauthListBean> oauthList;

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public List<OauthListBean> getOauthList() {
        return oauthList;
    }

    public String getUserName() {
        return userName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setOauthList(List<OauthListBean> oauthList) {
        this.oauthList = oauthList;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Holds one bound account; setChannelType accepts any string, not only the constants above.
     */
    public static class OauthListBean {

        private String channelType;
        private String channelUserId;
        private String nickName;

        public String getChannelType() {
            return channelType;
        }

        public String getChannelUserId() {
            return channelUserId;
        }

        public String getNickName() {
            return nickName;
        }

        public void setChannelType(String channelType) {
            this.channelType = channelType;
        }

        public void setChannelUserId(String channelUserId) {
            this.channelUserId = channelUserId;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }
    }
}
