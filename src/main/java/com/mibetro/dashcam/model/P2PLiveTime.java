/*
 * Wraps a single nullable Long, remainingTs, behind a getter and setter; it stays null until set.
 */
package com.mibetro.dashcam.model;

/**
 * 实时流播放剩余时间
 */
public class P2PLiveTime {
    private Long remainingTs;

    public Long getRemainingTs() {
        return remainingTs;
    }

    public void setRemainingTs(Long remainingTs) {
        this.remainingTs = remainingTs;
    }
}
