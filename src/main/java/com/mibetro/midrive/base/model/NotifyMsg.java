/*
 * Holds one notification as fastjson reads it, plus a handler object attached afterwards that is
 * kept out of JSON and out of Java serialization. Attaching the handler also points the handler
 * back at this message, so either side can reach the other.
 */
package com.mibetro.midrive.base.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One notification message from the cloud (list pages and push). status 1 = unread, 2 = read.
 * body is the type-specific JSON, turned into a {@link NotifyMsgHandler} by the app's converter.
 */
public class NotifyMsg {

    private Long id;
    private Integer type;
    private Integer status;
    private String body;
    private Long userId;
    private Integer deviceType;
    private Integer deviceModule;
    private Long createTimeStamp;
    /**
     * transient drops the handler from Java serialization, and the JSONField marks on its
     * accessors keep fastjson from writing or filling it, so it exists only in memory after
     * conversion.
     */
    private transient NotifyMsgHandler notifyMsgHandler;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public Integer getDeviceModule() {
        return deviceModule;
    }

    public void setDeviceModule(Integer deviceModule) {
        this.deviceModule = deviceModule;
    }

    public Long getCreateTimeStamp() {
        return createTimeStamp;
    }

    public void setCreateTimeStamp(Long createTimeStamp) {
        this.createTimeStamp = createTimeStamp;
    }

    @JSONField(serialize = false, deserialize = false)
    public NotifyMsgHandler getNotifyMsgHandler() {
        return notifyMsgHandler;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setNotifyMsgHandler(NotifyMsgHandler notifyMsgHandler) {
        this.notifyMsgHandler = notifyMsgHandler;
        // Links the handler back to this message; passing null only clears the field and leaves
        // any handler attached earlier still pointing here.
        if (notifyMsgHandler != null) {
            notifyMsgHandler.setNotifyMsg(this);
        }
    }
}
