/*
 * Binds notification messages into rows with a swipe-out delete menu and handles their taps.
 * Binding converts each message and fills the title, text, short timestamp, an optional action
 * label and an optional device name. A delete tap closes the menu and hands the position and
 * message to the registered OnDeleteListener; a content tap closes the menu, sends a read-status
 * update for a status-1 message and runs the handler's click action. The list given to the
 * constructor is shared with its owner until replaceItems swaps in another one.
 */
package com.mibetro.midrive.app.mine.notifymsg.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.service.NotifyMsgConverter;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.widget.SwipeMenuLayout;
import com.mibetro.midrive.base.utils.DateUtils;

import app.account.request.NotifyStatusUpdateRequest;

import callback.ResponseCallback2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SwipeMsgAdapter extends RecyclerView.Adapter<SwipeMsgAdapter.SwipeMsgViewHolder> {

    private final CustomActivity activity;
    private final NotifyMsgConverter msgService;
    private List<NotifyMsg> msgList = new ArrayList<>();
    /**
     * Optional; without it, delete taps only close the swipe menu.
     */
    private OnDeleteListener listener;


    public SwipeMsgAdapter(@NonNull CustomActivity activity, @NonNull List<NotifyMsg> msgList) {
        this.activity = activity;
        this.msgList = msgList;
        this.msgService = NotifyMsgConverter.getInstance(activity);
    }

    @NonNull
    @Override
    public SwipeMsgViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_common_message3, parent, false);
        return new SwipeMsgViewHolder(view);
    }


    @Override
    public int getItemCount() {
        // Null-safe because replaceItems can store a null list.
        return msgList == null ? 0 : msgList.size();
    }

    /**
     * Stores the given list itself, so later changes the previous owner makes to its own list no
     * longer reach this adapter.
     */
    public void replaceItems(List<NotifyMsg> data) {
        msgList = data;
        notifyDataSetChanged();
    }

    public void appendItems(List<NotifyMsg> data) {
        // Appends to whatever list is current, so it also grows a list the caller shares, and
        // redraws the whole set rather than just the new range.
        msgList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull SwipeMsgViewHolder holder, int position) {
        holder.bindView(position);
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the bound position and the message at that position when a row's delete area is
     * tapped.
     */
    public interface OnDeleteListener {
        public void onDelete(int pos, NotifyMsg msg);
    }

    public class SwipeMsgViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final TextView timeView;
        private final TextView contentView;
        private final TextView actionView;
        private final TextView deviceView;
        private final SwipeMenuLayout swipeMenu;

        public SwipeMsgViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvTitle);
            timeView = itemView.findViewById(R.id.tvTime);
            contentView = itemView.findViewById(R.id.tvMessageContent);
            actionView = itemView.findViewById(R.id.tvAction);
            deviceView = itemView.findViewById(R.id.tvDeviceName);
            View deleteView = itemView.findViewById(R.id.clDelete);
            swipeMenu = (SwipeMenuLayout) itemView.findViewById(R.id.sml);
            // This local contentView is the row's content layout and shadows the field, which
            // keeps the message text view.
            ConstraintLayout contentView = itemView.findViewById(R.id.content);
            contentView.setOnClickListener(this::onContentClick);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swipeMenu.quickClose();
                    // The position is read after the menu closes and checked, so a holder no
                    // longer bound to a row is ignored.
                    if (listener != null) {
                        int bindingAdapterPosition = getBindingAdapterPosition();
                        if (bindingAdapterPosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                        listener.onDelete(bindingAdapterPosition, msgList.get(bindingAdapterPosition));
                    }
                }
            });
            // Tapping the row outside the content area closes the menu returned by
            // SwipeMenuLayout.getViewCache, if any.
            itemView.setOnClickListener(SwipeMsgViewHolder::closeCachedMenu);
        }

        private void onContentClick(View view) {
            swipeMenu.quickClose();
            int position = getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            NotifyMsg notifyMsg = msgList.get(position);
            // Messages without a handler still close the menu but do nothing else.
            if (notifyMsg.getNotifyMsgHandler() != null) {
                // The read-status request starts before the handler's action runs.
                markRead(notifyMsg, getBindingAdapterPosition());
                notifyMsg.getNotifyMsgHandler().handleOnClick(activity, view);
            }
        }

        private static void closeCachedMenu(View view) {
            final SwipeMenuLayout viewCache = SwipeMenuLayout.getViewCache();
            if (viewCache != null) {
                viewCache.quickClose();
            }
        }

        public void bindView(int position) {
            final NotifyMsg notifyMsg = msgList.get(position);
            NotifyMsgHandler notifyMsgHandler = msgService.convertMessage(notifyMsg);
            titleView.setText(notifyMsgHandler.getTitle(activity));
            // findViewById returns null when the layout has no tvMessageContent, so the text is
            // only set when the view was found.
            if (contentView != null) {
                contentView.setText(notifyMsgHandler.getMessage(activity));
            }
            // A missing timestamp clears the time text so recycled rows do not show a stale time.
            if (notifyMsg.getCreateTimeStamp() != null) {
                timeView.setText(DateUtils.formatTimestampShort(notifyMsg.getCreateTimeStamp()));
            } else {
                timeView.setText("");
            }

            if (notifyMsgHandler.canClick()) {
                actionView.setVisibility(View.VISIBLE);
                // The action name gets a trailing '>' with a fixed US locale, e.g. View becomes
                // 'View>'.
                actionView.setText(String.format(Locale.US, "%1$s>", notifyMsgHandler.getActionName(activity)));
            } else {
                actionView.setVisibility(View.GONE);
            }

            // A null device name hides the row; an empty one still shows it.
            if (notifyMsgHandler.getDeviceName() != null) {
                deviceView.setVisibility(View.VISIBLE);
                deviceView.setText(notifyMsgHandler.getDeviceName());
            } else {
                deviceView.setVisibility(View.GONE);
            }
        }

        /**
         * Sends status-1 messages only; on success sets status 2, rebinds the row at the given
         * position and posts the message on notify_msg_count_read.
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
    }
}
