/*
 * Gson holder for a response whose "list" array becomes a list of NotifyMsg; list stays null if
 * the key is absent.
 */
package com.mibetro.midrive.app.model;

import com.mibetro.midrive.base.model.NotifyMsg;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotifyMsgWrap {

    @SerializedName("list")
    private List<NotifyMsg> list;

    public List<NotifyMsg> getList() {
        return list;
    }

    public void setList(List<NotifyMsg> list) {
        this.list = list;
    }
}
