/*
 * Holds one user's three on/off notification flags and the user's id as a Gson-mapped bean, with
 * plain getters and setters and no logic linking the fields.
 */
package com.mibetro.midrive.app.model;

import com.google.gson.annotations.SerializedName;

public class AccountUserPushSwitch {

    /**
     * These are primitive booleans, so a key missing from the JSON leaves the flag false rather
     * than null; userId likewise stays 0.
     */
    @SerializedName("dontDisturbedSwitch")
    private boolean dontDisturbedSwitch;

    @SerializedName("likeSwitch")
    private boolean likeSwitch;

    @SerializedName("replySwitch")
    private boolean replySwitch;

    @SerializedName("userId")
    private int userId;

    public int getUserId() {
        return userId;
    }

    public boolean isDontDisturbedSwitch() {
        return dontDisturbedSwitch;
    }

    public boolean isLikeSwitch() {
        return likeSwitch;
    }

    public boolean isReplySwitch() {
        return replySwitch;
    }

    public void setDontDisturbedSwitch(boolean dontDisturbedSwitch) {
        this.dontDisturbedSwitch = dontDisturbedSwitch;
    }

    public void setLikeSwitch(boolean likeSwitch) {
        this.likeSwitch = likeSwitch;
    }

    public void setReplySwitch(boolean replySwitch) {
        this.replySwitch = replySwitch;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
