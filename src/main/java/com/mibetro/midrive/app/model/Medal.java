package com.mibetro.midrive.app.model;

/**
 * A medal; receiveFlag tells whether the user has it.
 */
public class Medal {
    private Long id;
    private String title;
    private String desc;
    private String iconUrl;
    private Long createTimestamp;
    private boolean receiveFlag;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public Long getCreateTimestamp() {
        return createTimestamp;
    }

    public void setCreateTimestamp(Long createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    public boolean isReceiveFlag() {
        return receiveFlag;
    }

    public void setReceiveFlag(boolean receiveFlag) {
        this.receiveFlag = receiveFlag;
    }
}
