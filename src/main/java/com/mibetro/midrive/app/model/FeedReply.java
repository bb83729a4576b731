/*
 * Holds a reply as public fields, with two nested ReplyUser profiles, one for the writer and one
 * for the receiver; the whole object graph is Serializable because ReplyUser is too.
 */
package com.mibetro.midrive.app.model;

import java.io.Serializable;

/**
 * A reply to a feed; receiver is the user replied to when toUserId is set.
 */
public class FeedReply implements Serializable {
    public String id;
    public String feedId;
    public String text;
    public Long createTime;
    public String mediaId;
    /**
     * Boxed, so null is a state distinct from any id.
     */
    public Long toUserId;
    public Long userId;
    public ReplyUser replyUser;
    /**
     * Stays null unless it is assigned, so code reading receiver.getNickName() must check it
     * first.
     */
    public ReplyUser receiver;

    public FeedReply() {
    }

    /**
     * Author or receiver of a reply.
     */
    public static class ReplyUser implements Serializable {
        private Long userId;
        private String nickName;
        private String faceImageUrl;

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
    }
}
