/*
 * Shows a feed's comments in a RecyclerView, or a single placeholder row after showEmpty(). The
 * adapter owns the replies list and hands it to each CommentViewHolder on bind. The holder fills
 * avatar, name, time and text from the reply at its position. It sends avatar taps to the personal
 * page route and other taps to the CommentClickListener. setReplies and updateReplies replace the
 * list and clear the empty state, while appendReplies grows the current list in place.
 */
package com.mibetro.midrive.app.community.feed.detail;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.FeedReply;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.utils.ImageUtils2;
import com.mibetro.midrive.base.utils.RouterUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 详情评论列表
 */
public class FeedCommentAdapter extends RecyclerView.Adapter<FeedCommentAdapter.CommentViewHolder> {
    //评论数据列表
    private List<FeedReply> replies = new ArrayList<>();
    /**
     * Item view types; the whole list shows only one type at a time, chosen by showEmptyState.
     */
    private static final int VIEW_TYPE_EMPTY = 1;
    private static final int VIEW_TYPE_COMMENT = 2;
    /**
     * When true, the adapter reports exactly one VIEW_TYPE_EMPTY row, however many replies it
     * holds.
     */
    private boolean showEmptyState;
    //事件监听
    private CommentClickListener listener;
    private FeedDetailFragment fragment;

    public FeedCommentAdapter(FeedDetailFragment fragment, CommentClickListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull CommentViewHolder holder, int position) {
        // Needed because setReplies and updateReplies swap in a new list object, and a holder
        // created earlier would otherwise still point at the old one.
        holder.replies = replies;
        holder.bindView(position);
    }

    @NonNull
    @Override
    public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each holder gets the adapter's current replies list, refreshed on every bind.
        CommentViewHolder holder = new CommentViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                viewType == VIEW_TYPE_COMMENT ? R.layout.item_feed_comment : R.layout.item_feed_comment_empty,
                parent, false), replies, listener);
        return holder;
    }

    /**
     * Keeps the caller's list object itself, so later appendReplies calls add to that same list.
     */
    public void setReplies(List<FeedReply> replies) {
        this.showEmptyState = false;
        this.replies = replies;
        notifyDataSetChanged();
    }

    public void showEmpty() {
        showEmptyState = true;
        notifyDataSetChanged();
    }

    /**
     * Notifies only the new range: with 10 replies held and a page of 5, positions 10 to 14 are
     * inserted. While the placeholder shows, nothing is notified, and the rows stay hidden until
     * setReplies or updateReplies clears the empty state.
     */
    public void appendReplies(List<FeedReply> page) {
        int size = replies.size();
        replies.addAll(page);
        if (!showEmptyState) notifyItemRangeInserted(size, page.size());
    }

    /**
     * Same effect as setReplies: clears the empty state, adopts the page list and redraws every
     * row.
     */
    public void updateReplies(List<FeedReply> page) {
        showEmptyState = false;
        this.replies = page;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // In the empty state there is always a single row, even when replies is not empty.
        return showEmptyState ? 1 : replies.size();
    }

    @Override
    public int getItemViewType(int position) {
        return showEmptyState ? VIEW_TYPE_EMPTY : VIEW_TYPE_COMMENT;
    }

    public interface CommentClickListener {
        void onCommentClick(View v, FeedReply reply);
    }

    public static class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CommentClickListener listener;
        private FeedReply currentReply;
        private List<FeedReply> replies;
        private ImageView avatarView;
        private TextView usernameView;
        private TextView timeView;
        private TextView contentView;

        public CommentViewHolder(@NonNull View itemView, List<FeedReply> replies, CommentClickListener listener) {
            super(itemView);
            this.listener = listener;
            this.replies = replies;
            avatarView = itemView.findViewById(R.id.iv_avatar);
            usernameView = itemView.findViewById(R.id.tv_username);
            timeView = itemView.findViewById(R.id.tv_time);
            contentView = itemView.findViewById(R.id.tv_reply);
            if (avatarView != null) {
                avatarView.setOnClickListener(this);
            }
            itemView.setOnClickListener(this);
        }

        public void bindView(int position) {
            // Placeholder rows and empty lists have no reply to bind, so their views are left as
            // inflated.
            if (getItemViewType() == VIEW_TYPE_EMPTY || replies == null || replies.size() <= 0) return;
            currentReply = replies.get(position);
            // Without a reply user or face URL the default avatar is set explicitly, which also
            // replaces any image left from a recycled row.
            if (currentReply.replyUser != null && !TextUtils.isEmpty(currentReply.replyUser.getFaceImageUrl())) {
                ImageUtils2.displayUrl(avatarView, currentReply.replyUser.getFaceImageUrl(), R.mipmap.ic_avatar_default);
            } else {
                avatarView.setImageResource(R.mipmap.ic_avatar_default);
            }
            if (currentReply.replyUser != null && !TextUtils.isEmpty(currentReply.replyUser.getNickName())) {
                usernameView.setText(currentReply.replyUser.getNickName());
            } else {
                // Without a nickname, the numeric userId is shown in its place.
                usernameView.setText(String.valueOf(currentReply.userId));
            }
            // The Date constructor reads createTime as epoch milliseconds.
            timeView.setText(AppUtils.formatCommentTime(new Date(currentReply.createTime), null, timeView.getContext()));
            // A non-null toUserId marks a reply to another user; the prefix is then '@' plus the
            // receiver's nickname, otherwise it is empty.
            String replyUser = currentReply.toUserId == null ? "" : "@" + currentReply.receiver.getNickName();
            if (!TextUtils.isEmpty(replyUser)) {
                String replyText = replyUser + ":" + currentReply.text;
                SpannableStringBuilder style = new SpannableStringBuilder(replyText);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#12C6CE"));
                ForegroundColorSpan contentColorSpan = new ForegroundColorSpan(Color.parseColor("#333333"));
                // The colour spans split just after the colon: for prefix '@abc' (length 4) and
                // text 'hi', replyText is '@abc:hi'. The first span covers 0 to 5 ('@abc:') and
                // the second covers 5 to 7 ('hi').
                style.setSpan(colorSpan, 0, replyUser.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.setSpan(contentColorSpan, replyUser.length() + 1, replyText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                contentView.setText(style);
            } else {
                contentView.setText(currentReply.text);
            }
        }

        @Override
        public void onClick(View v) {
            // Ignores taps on the placeholder row and on holders that have no replies.
            if (getItemViewType() == VIEW_TYPE_EMPTY || replies == null || replies.size() == 0) {
                return;
            }
            // Avatar taps open the poster's personal page, passing userId under 'user_id', and do
            // nothing when userId is null. Any other tap on the row goes to the listener with the
            // reply at the current adapter position.
            if (v.getId() == R.id.iv_avatar) {
                if (replies.get(getAdapterPosition()) != null) {
                    if (replies.get(getAdapterPosition()).userId == null) return;
                    Bundle bundle = new Bundle();
                    bundle.putLong("user_id", replies.get(getAdapterPosition()).userId);
                    RouterUtils.navigate("/app_second/feed/personal", v.getContext(), bundle, true);
                }
            } else if (listener != null) {
                listener.onCommentClick(v, replies.get(getAdapterPosition()));
            }
        }
    }
}
