/*
 * Pairs a total reply count with one page of FeedReply items.
 */
package com.mibetro.midrive.app.model;

import java.util.List;

/**
 * A page of feed replies with the total count.
 */
public class FeedReplyList {
    /**
     * A total held apart from replyList, so it need not equal the size of the list held here.
     */
    private Long replyCount;
    private List<FeedReply> replyList;

    public Long getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(Long replyCount) {
        this.replyCount = replyCount;
    }

    public List<FeedReply> getReplyList() {
        return replyList;
    }

    public void setReplyList(List<FeedReply> replyList) {
        this.replyList = replyList;
    }
}
