/*
 * Binds notification messages into community-style rows and handles taps on them. Each row
 * converts its message on bind; community bodies show the sender's avatar and nickname, the detail
 * text, a feed thumbnail and a play badge, while any other handler shows its title and message
 * with no thumbnail. The adapter and every view holder read the same list object passed to the
 * constructor, so the owner adds and removes items there and then notifies the adapter. Tapping
 * the avatar opens the sender's personal page; tapping elsewhere sends a read-status update for a
 * status-1 message and then runs the handler's own click action.
 */
package com.mibetro.midrive.app.mine.notifymsg.list;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.notify.NotifyCommunityMsgBody;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.utils.ImageUtils2;
import com.mibetro.midrive.base.utils.RouterUtils;

import app.account.request.NotifyStatusUpdateRequest;

import callback.ResponseCallback2;

import com.mibetro.midrive.app.service.NotifyMsgConverter;

import java.util.ArrayList;
import java.util.List;

public class CommunityMsgAdapter extends RecyclerView.Adapter<CommunityMsgAdapter.CommunityMsgViewHolder> {

    private final CustomActivity activity;
    private final NotifyMsgConverter msgService;
    /**
     * The caller's list replaces this initial value in the constructor, so the two share one
     * instance.
     */
    private List<NotifyMsg> msgList = new ArrayList<>();

    public CommunityMsgAdapter(@NonNull CustomActivity activity, @NonNull List<NotifyMsg> msgList) {
        this.activity = activity;
        this.msgList = msgList;
        this.msgService = NotifyMsgConverter.getInstance(activity);
    }

    @NonNull
    @Override
    public CommunityMsgViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_community_message, parent, false);
        // Each holder keeps the adapter's list for looking up the tapped message in onClick.
        return new CommunityMsgViewHolder(view, msgList);
    }

    @Override
    public int getItemCount() {
        return msgList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CommunityMsgViewHolder holder, int position) {
        NotifyMsg msg = msgList.get(position);
        holder.bind(msg);

    }

    public class CommunityMsgViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        private ImageView avatarView;
        private View readMarkView;
        private TextView nameView;
        private TextView descView;
        private TextView timeView;
        private ImageView thumbView;
        private ImageView playView;
        /**
         * Same instance as the adapter's list; onClick indexes it by adapter position.
         */
        private List<NotifyMsg> msgList;

        public CommunityMsgViewHolder(@NonNull View itemView, List<NotifyMsg> msgList) {
            super(itemView);
            this.msgList = msgList;
            avatarView = itemView.findViewById(R.id.iv_avatar);
            readMarkView = itemView.findViewById(R.id.iv_read_mark);
            nameView = itemView.findViewById(R.id.tv_name);
            descView = itemView.findViewById(R.id.tv_des);
            timeView = itemView.findViewById(R.id.tv_time);
            thumbView = itemView.findViewById(R.id.iv_thumb);
            playView = itemView.findViewById(R.id.iv_play);
            avatarView.setOnClickListener(this);
            // Both the avatar and the whole row use this holder as listener; onClick tells them
            // apart by view id.
            itemView.setOnClickListener(this);
        }

        public void bind(NotifyMsg msg) {
            playView = itemView.findViewById(R.id.iv_play);
            // Every view is set in both branches so a recycled row keeps nothing from the message
            // it showed before.
            NotifyMsgHandler notifyMsgHandler = msgService.convertMessage(msg);
            if (notifyMsgHandler instanceof NotifyCommunityMsgBody) {
                NotifyCommunityMsgBody bodyMessage = (NotifyCommunityMsgBody) notifyMsgHandler;
                NotifyCommunityMsgBody.UserInfo user = bodyMessage.getUserInfo();
                if (user != null && !TextUtils.isEmpty(user.faceImageUrl)) {
                    ImageUtils2.displayUrl(avatarView, user.faceImageUrl, R.mipmap.ic_avatar_default);
                } else {
                    avatarView.setImageResource(R.mipmap.ic_avatar_default);
                }

                if (user != null && !TextUtils.isEmpty(user.nickName)) {
                    nameView.setText(user.nickName);
                } else {
                    nameView.setText("");
                }

                String descText = bodyMessage.getDetailContent(activity);
                descView.setText(descText);

                // The time view shows the body's detail description rather than a formatted
                // timestamp.
                timeView.setText(bodyMessage.getDetailDes(activity));

                // The thumbnail stays visible for community bodies even without a feed, falling
                // back to the default image.
                thumbView.setVisibility(View.VISIBLE);
                NotifyCommunityMsgBody.FeedInfo feedInfo = bodyMessage.getFeedInfo();
                if (feedInfo != null && !TextUtils.isEmpty(feedInfo.compressedUrl)) {
                    ImageUtils2.displayUrl(thumbView, feedInfo.compressedUrl, com.mibetro.midrive.base.R.drawable.bg_default_image);
                } else {
                    thumbView.setImageResource(com.mibetro.midrive.base.R.drawable.bg_default_image);
                }
                // fileType is a boxed value, so it is checked for null before comparing with 1 to
                // avoid an unboxing exception.
                if (feedInfo != null && feedInfo.fileType != null && feedInfo.fileType == 1) {
                    playView.setVisibility(View.VISIBLE);
                } else {
                    playView.setVisibility(View.GONE);
                }
            } else {
                avatarView.setImageResource(R.mipmap.ic_avatar_default);
                nameView.setText(notifyMsgHandler.getTitle(nameView.getContext()));
                descView.setText(notifyMsgHandler.getMessage(nameView.getContext()));
                timeView.setText("");
                thumbView.setVisibility(View.GONE);
                playView.setVisibility(View.GONE);
            }
            // The read mark shows only for status 1, the same status markRead sends.
            readMarkView.setVisibility(msg.getStatus() == 1 ? View.VISIBLE : View.GONE);
        }

        /**
         * Only a status-1 message produces a request; on success the message is set to 2, the row
         * at the given position is rebound and the message is posted on the notify_msg_count_read
         * bus channel.
         */
        public void markRead(final NotifyMsg msg, final int position) {
            final List<Long> ids = new ArrayList<>();
            if (msg.getStatus() == 1) {
                ids.add(msg.getId());
            }
            if (ids.size() == 0) {
                return;
            }
            new NotifyStatusUpdateRequest(activity, new ResponseCallback2<Boolean>() {
                @Override
                public void onError(int errCode, String errMsg) {

                }

                @Override
                public void onResponse(Boolean data) {
                    msg.setStatus(2);
                    notifyItemRangeChanged(position, 1);
                    LiveDataBus.getInstance().with("notify_msg_count_read", NotifyMsg.class).postValue(msg);
                }
            }).updateNotifyStatus(ids);
        }

        @Override
        public void onClick(View v) {
            // Rapid repeat taps are dropped, as are taps on a holder no longer bound to a
            // position.
            if (ClickGuard.isRapidClick()) return;
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            NotifyMsg notifyMsg = msgList.get(position);
            // Messages without a handler ignore taps entirely, including avatar taps.
            if (notifyMsg == null || notifyMsg.getNotifyMsgHandler() == null) return;
            if (v.getId() == R.id.iv_avatar) {
                // Avatar taps only navigate for community bodies with user info, passing userId
                // under user_id.
                if (!(notifyMsg.getNotifyMsgHandler() instanceof NotifyCommunityMsgBody)) return;
                NotifyCommunityMsgBody bodyMessage = (NotifyCommunityMsgBody) notifyMsg.getNotifyMsgHandler();
                NotifyCommunityMsgBody.UserInfo userInfo = bodyMessage.getUserInfo();
                if (userInfo == null) return;
                Bundle args = new Bundle();
                args.putLong("user_id", userInfo.userId);
                RouterUtils.navigate("/app_second/feed/personal", activity, args);
            } else {
                // The read-status request starts before the handler's action runs.
                markRead(notifyMsg, getAdapterPosition());
                notifyMsg.getNotifyMsgHandler().handleOnClick(activity, v);
            }
        }
    }
}
