/*
 * Mutable holder naming a linked external account by its channel type, the user id within that
 * channel and the nickname shown for it.
 */
package com.mibetro.midrive.app.model;

/**
 * A third-party account bound to the user.
 */
public class Common3rdAccountBind {
    /**
     * All three fields are plain strings, null until set, and the channel is not restricted to
     * fixed values here.
     */
    private String channelType;
    private String channelUserId;
    private String nickName;

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public String getChannelUserId() {
        return channelUserId;
    }

    public void setChannelUserId(String channelUserId) {
        this.channelUserId = channelUserId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
