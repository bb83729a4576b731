/*
 * Carries a list of Long ids and one status string, so a single body gives the same status to
 * every listed id.
 */
package com.mibetro.midrive.app.model;

import java.util.List;

/**
 * Body of a notification status update.
 */
public class NotifyUpdateStatusRequsetBody {
    private List<Long> listId;
    private String status;

    public List<Long> getListId() {
        return listId;
    }

    public void setListId(List<Long> listId) {
        this.listId = listId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
