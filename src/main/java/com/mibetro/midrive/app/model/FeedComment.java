/*
 * Plain holder for one reply, with its author's id, nickname and avatar url flattened into the
 * same object, set and read through getters and setters.
 */
package com.mibetro.midrive.app.model;

/**
 * A reply on a feed as listed by UserFeedApi/getReplyForFeed.
 */
public class FeedComment {
    /**
     * No constructor is declared, so the implicit no-argument one leaves every field null.
     */
    private String id;
    private String feedId;
    private String text;
    private Long userId;
    private String nickName;
    private String faceImageUrl;
    /**
     * Boxed Long that is null when absent, so check it before unboxing.
     */
    private Long createTime;
    /**
     * Three states, null, true or false; test it with Boolean.TRUE.equals rather than by unboxing.
     */
    private Boolean liked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getFaceImageUrl() {
        return faceImageUrl;
    }

    public void setFaceImageUrl(String faceImageUrl) {
        this.faceImageUrl = faceImageUrl;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Boolean getLiked() {
        return liked;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
    }
}
