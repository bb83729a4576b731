/*
 * Holds one community interaction notification, such as a like, reply or comment on the user's
 * feed post, and turns it into display text. triggerType picks the case: 1 for like, 2 for reply,
 * 3 for comment; canResolve rejects any other value, and every text method then returns an empty
 * string. The nested FeedInfo, ReplyInfo and UserInfo carry the post, the new reply and the acting
 * user. Clicking opens the feed detail screen through the router with the post's id.
 */
package com.mibetro.midrive.app.model.notify;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.utils.RouterUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 *  社区信息提示
 */
public class NotifyCommunityMsgBody implements NotifyMsgHandler {

    /**
     * Boxed, so an absent value stays null; each branch below checks for null before comparing
     * with 1, 2 or 3.
     */
    private Short triggerType;
    /**
     * Read as milliseconds since the epoch when getTimeDes formats it.
     */
    private long actionTime;
    private UserInfo userInfo;
    private Long sendUserId;
    private FeedInfo feedInfo;
    private ReplyInfo replyInfo;

    @Override
    public boolean canResolve() {
        // Only triggers 1 to 3 are handled; null or any other value makes the message
        // unresolvable.
        return triggerType != null && triggerType >= 1 && triggerType <= 3;
    }

    public long getActionTime() {
        return this.actionTime;
    }

    public String getDetailDes(Context context) {
        String detailDes = "";
        // A like shows only the time, while replies and comments put their label first: for
        // example, trigger 2 gives the reply label, a space, then the formatted time.
        if (triggerType != null && triggerType == 1) {
            detailDes = getTimeDes(context);
        } else if (triggerType != null && triggerType == 2) {
            detailDes = context.getString(R.string.notify_community_msg_reply) + " " + getTimeDes(context);
        } else if (triggerType != null && triggerType == 3) {
            detailDes = context.getString(R.string.notify_community_msg_comment) + " " + getTimeDes(context);
        }

        return detailDes;
    }

    public FeedInfo getFeedInfo() {
        return this.feedInfo;
    }

    @Override
    public String getMessage(Context context) {
        String simpleMsg = getSimpleMsg(context);
        StringBuilder sb = new StringBuilder();

        // A missing user or empty nickname leaves the name empty, so the result then starts with a
        // space before the action text.
        sb.append((userInfo != null && !TextUtils.isEmpty(userInfo.nickName)) ? userInfo.nickName : "")
                .append(" ").append(simpleMsg);
        return sb.toString();
    }

    public String getPushText(Context context) {
        String simpleMsg = "";
        // Push text uses its own strings, and here triggers 2 and 3 share the comment string,
        // whereas getSimpleMsg uses a separate reply string for 2.
        if (triggerType != null && triggerType == 1) {
            simpleMsg = context.getString(R.string.push_community_msg_like);
        } else if (triggerType != null && triggerType == 2) {
            simpleMsg = context.getString(R.string.push_community_msg_comment);
        } else if (triggerType != null && triggerType == 3) {
            simpleMsg = context.getString(R.string.push_community_msg_comment);
        }
        return simpleMsg;
    }

    public ReplyInfo getReplyInfo() {
        return this.replyInfo;
    }

    public Long getSendUserId() {
        return this.sendUserId;
    }

    public String getSimpleMsg(Context context) {
        String simpleMsg = "";
        if (triggerType != null && triggerType == 1) {
            simpleMsg = context.getString(R.string.notify_community_msg_like);
        } else if (triggerType != null && triggerType == 2) {
            simpleMsg = context.getString(R.string.notify_community_msg_reply);
        } else if (triggerType != null && triggerType == 3) {
            simpleMsg = context.getString(R.string.notify_community_msg_comment);
        }
        return simpleMsg;
    }

    public String getTimeDes(Context context) {
        SimpleDateFormat format = new SimpleDateFormat(
                context.getString(R.string.my_zone_comment_month_format), Locale.ENGLISH);
        return format.format(new Date(actionTime));
    }

    @Override
    public String getTitle(Context context) {
        // The title is always empty; the sender's nickname appears in getMessage instead.
        return "";
    }

    public String getDetailContent(Context context) {
        String detailContent = "";
        // A like shows the fixed like label, while replies and comments show the reply text;
        // without replyInfo they fall back to an empty string.
        if (triggerType != null && triggerType == 1) {
            detailContent = context.getString(R.string.notify_community_msg_like);
        } else if (triggerType != null && triggerType == 2) {
            if (replyInfo != null) {
                detailContent = replyInfo.replyDetail;
            }
        } else if (triggerType != null && triggerType == 3) {
            if (replyInfo != null) {
                detailContent = replyInfo.replyDetail;
            }
        }

        return detailContent;
    }

    public Short getTriggerType() {
        return triggerType;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    @Override
    public void handleOnClick(CustomActivity activity, View parent) {
        Bundle data = new Bundle();
        // Expects feedInfo to be set, because feedId is read from it directly; the detail screen
        // opens with deletion allowed and video playback from position 0.
        data.putString("feed_id", feedInfo.feedId);
        data.putBoolean("can_delete", true);
        data.putLong("feed_video_play_pos", 0);
        RouterUtils.navigate("/app_second/feed/detail",activity, data);
    }

    @Override
    public void setNotifyMsg(NotifyMsg notifyMsg) {

    }

    public void setActionTime(long actionTime) {
        this.actionTime = actionTime;
    }

    public void setFeedInfo(FeedInfo feedInfo) {
        this.feedInfo = feedInfo;
    }

    public void setReplyInfo(ReplyInfo replyInfo) {
        this.replyInfo = replyInfo;
    }

    public void setSendUserId(Long sendUserId) {
        this.sendUserId = sendUserId;
    }

    public void setTriggerType(Short triggerType) {
        this.triggerType = triggerType;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public void handleOnClick(Context context) {
        Bundle data = new Bundle();
        data.putString("feed_id", feedInfo.feedId);
        data.putBoolean("can_delete", true);
        data.putLong("feed_video_play_pos", 0);
        RouterUtils.navigate("/app_second/feed/detail", context, data);
    }

    @Override
    public boolean canClick() {
        return true;
    }

    @Override
    public String getActionName(Context context) {
        return null;
    }

    /**
     * Summary of the post the notification refers to; feedId drives the click navigation.
     */
    public static class FeedInfo {
        /**
         * string，Feed 记录 id
         */
        public String feedId;
        /**
         * integer，文件类型
         */
        public Integer fileType;
        /**
         * string，文件 id
         */
        public String mediaId;

        /**
         * string，文件封面
         */
        public String compressedUrl;
    }

    /**
     * Used for replies and comments; replyDetail becomes the detail content.
     */
    public static class ReplyInfo {
        /**
         * int64，新增的评论用户 id
         */
        public Long userId;

        /**
         * string，新增的评论内容
         */
        public String replyDetail;
        /**
         * string，新增的评论 id
         */
        public String replyId;
    }

    /**
     * The acting user; nickName starts the message text.
     */
    public static class UserInfo {
        /**
         * int64，点赞/新增的评论用户 id
         */
        public Long userId;
        /**
         * string，点赞/新增的评论用户昵称
         */
        public String nickName;
        /**
         * string，点赞/新增的评论用户头像
         */
        public String faceImageUrl;
    }
}
