/*
 * Base for system notifications. It names the trigger type codes 1 to 6 that subclasses compare
 * against and holds the fields they share, leaving display and click handling to each subclass.
 */
package com.mibetro.midrive.app.model.notify;

import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;

/**
 *  系统通知
 */
public abstract class NotifySystemMsgBody implements NotifyMsgHandler {
    /**
     * 1:徽章
     */
    public static final int MEDAL = 1;
    /**
     * 社区动态精选
     */
    public static final int COMMUNITY_FEED_SELECTION = 2;
    /**
     * 评论被删除
     */
    public static final int COMMUNITY_REPLY_DELETE = 3;
    /**
     * 帖子被删除
     */
    public static final int COMMUNITY_FEED_DELETE = 4;

    /**
     * 帖子举报成功
     */
    public static final int COMMUNITY_FEED_REPORT_SUCCESS = 5;

    /**
     * 帖子举报失败
     */
    public static final int COMMUNITY_FEED_REPORT_FAIL = 6;

    /**
     * Boxed, like triggerType, so it stays null when absent.
     */
    public Long createTime;
    /**
     * 触发类型
     */
    public Integer triggerType;

    /**
     * Does nothing here, so subclasses take their data from their public fields.
     */
    @Override
    public void setNotifyMsg(NotifyMsg notifyMsg) { }
}
