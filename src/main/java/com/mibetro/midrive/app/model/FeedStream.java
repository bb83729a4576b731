package com.mibetro.midrive.app.model;

import java.util.List;

/**
 * One page of the feeds a user created; lastCreateTs is the cursor of the next page.
 */
public class FeedStream {
    private List<Feed> feedList;
    private Long lastCreateTs;

    public List<Feed> getFeedList() {
        return feedList;
    }

    public void setFeedList(List<Feed> feedList) {
        this.feedList = feedList;
    }

    public Long getLastCreateTs() {
        return lastCreateTs;
    }

    public void setLastCreateTs(Long lastCreateTs) {
        this.lastCreateTs = lastCreateTs;
    }
}
