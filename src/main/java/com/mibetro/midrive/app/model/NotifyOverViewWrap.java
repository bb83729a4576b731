/*
 * Gson holder for a response whose "result" array holds one summary per notification type: its
 * type code, unread count and latest message.
 */
package com.mibetro.midrive.app.model;

import com.mibetro.midrive.base.model.NotifyMsg;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotifyOverViewWrap {

    @SerializedName("result")
    private List<NotifyOverView> result;

    public List<NotifyOverView> getResult() {
        return result;
    }

    public void setResult(List<NotifyOverView> result) {
        this.result = result;
    }

    /**
     * One summary entry; every field is boxed, so any key missing from the JSON leaves it null
     * rather than zero.
     */
    public static class NotifyOverView {
        @SerializedName("type")
        private Integer type;
        @SerializedName("unreadCount")
        private Integer unreadCount;
        @SerializedName("lastAccountNotify")
        private NotifyMsg lastAccountNotify;

        public NotifyMsg getLastAccountNotify() {
            return lastAccountNotify;
        }

        /**
         * Second name for getLastAccountNotify, returning the same field, so both getters always
         * agree.
         */
        public NotifyMsg getMsg() {
            return lastAccountNotify;
        }

        public Integer getType() {
            return type;
        }

        public Integer getUnreadCount() {
            return unreadCount;
        }

        public void setLastAccountNotify(NotifyMsg lastAccountNotify) {
            this.lastAccountNotify = lastAccountNotify;
        }

        /**
         * Writes the same field as setLastAccountNotify; whichever setter runs last wins.
         */
        public void setMsg(NotifyMsg lastAccountNotify) {
            this.lastAccountNotify = lastAccountNotify;
        }

        public void setType(Integer type) {
            this.type = type;
        }

        public void setUnreadCount(Integer unreadCount) {
            this.unreadCount = unreadCount;
        }
    }
}
