/*
 * Mutable holder for a pushed notice: a numeric type, a title and text, and a content string whose
 * format depends on the type.
 */
package com.mibetro.midrive.app.model;

/**
 * A notice pushed from the cloud. content holds the NotifyMsg JSON for type 1.
 */
public class CloudNotification {
    /**
     * Boxed, so a notice without a type yields null. Compare it with equals, or unbox it only
     * after a null check.
     */
    private Integer type;
    private String title;
    private String text;
    private String content;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
