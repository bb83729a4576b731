/*
 * Holds a list of NotifyMsg together with a count.
 */
package com.mibetro.midrive.app.model;

import com.mibetro.midrive.base.model.NotifyMsg;

import java.util.List;

/**
 * A page of notifications.
 */
public class NotifyPage {
    private List<NotifyMsg> notifyMsgList;
    /**
     * Primitive int, 0 unless assigned, and held apart from the list's size.
     */
    private int count;

    public List<NotifyMsg> getNotifyMsgList() {
        return notifyMsgList;
    }

    public void setNotifyMsgList(List<NotifyMsg> notifyMsgList) {
        this.notifyMsgList = notifyMsgList;
    }

    public int getCount() {
        return count;
    }
}
