/*
 * Binds the message center's per-type summaries to rows. Each row shows a type logo and title, the
 * latest message text and its time, and an unread badge. NotifyMsgConverter turns each row's
 * message into a handler that supplies the preview text. setOverviews replaces the whole list and
 * redraws it. A row tap passes the title shown on screen, the message, the type and the unread
 * count to the registered listener.
 */
package com.mibetro.midrive.app.mine.notifymsg.center;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.notifymsg.MessageActivity;
import com.mibetro.midrive.app.model.NotifyOverViewWrap;
import com.mibetro.midrive.app.service.NotifyMsgConverter;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;
import com.mibetro.midrive.base.ui.widget.CircleImageView;
import com.mibetro.midrive.base.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterAdapter extends RecyclerView.Adapter<MessageCenterAdapter.ViewHolder> {
    private final MessageActivity activity;
    private List<NotifyOverViewWrap.NotifyOverView> overviews = new ArrayList<>();
    /**
     * This is obtained once from the activity, and every bind uses it to turn a row's message into
     * its handler.
     */
    private final NotifyMsgConverter messageService;
    private OnMessageClickListener messageClickListener;

    public MessageCenterAdapter(final MessageActivity ac) {
        this.activity = ac;
        this.messageService = NotifyMsgConverter.getInstance(ac);
    }

    @androidx.annotation.NonNull
    @Override
    public MessageCenterAdapter.ViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup viewGroup, int i) {
        return new MessageCenterAdapter.ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_message_center, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull MessageCenterAdapter.ViewHolder viewHolder, int i) {
        viewHolder.bind(this.overviews.get(i));
    }

    @Override
    public int getItemCount() {
        // A null list passed to setOverviews counts as empty.
        return overviews == null ? 0: overviews.size();
    }

    public void setOverviews(List<NotifyOverViewWrap.NotifyOverView> overviews) {
        // The caller's list is stored by reference, so later changes to it are only drawn after
        // another setOverviews call.
        this.overviews = overviews;
        notifyDataSetChanged();
    }

    public void setClickListener(OnMessageClickListener listener) {
        this.messageClickListener = listener;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        CircleImageView logoView;
        TextView titleView;
        TextView subTitleView;
        TextView timeView;
        TextView messageCountView;
        public ViewHolder(@androidx.annotation.NonNull View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.ivLogo );
            titleView = itemView.findViewById(R.id.tvTitle);
            subTitleView = itemView.findViewById(R.id.tvSubTitle);
            timeView = itemView.findViewById(R.id.tvTime);
            messageCountView = itemView.findViewById(R.id.tvMessageCount);

            itemView.setOnClickListener((v) -> onItemClick(v));
        }

        private void onItemClick(View view) {
            // The position is read at click time because holders are reused. NO_POSITION means the
            // holder has no current item, so the tap is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            NotifyOverViewWrap.NotifyOverView item = overviews.get(position);
            // Nothing happens for rows without a message or when no listener is set. The title
            // comes from the view, so the listener gets exactly what bindTypeLogo drew, including
            // the unknown title.
            if (messageClickListener != null && item != null && item.getMsg() != null) {
                messageClickListener.onMessageClick((String) titleView.getText(), item.getMsg(), item.getType(), item.getUnreadCount());
            }

        }


        /**
         * Picks the logo and title by type, then replaces both with the unknown ones when the
         * message has no handler or its handler cannot resolve it. For example, type 5 with a
         * resolvable handler shows the electric scooter logo. An unlisted type such as 3 keeps the
         * dynamic logo and an empty title.
         */
        private void bindTypeLogo(int type, NotifyMsg message) {
            int logo = R.mipmap.dynamic_message_logo;
            String title = "";
            // This handler comes from the message itself, not from the converter used in bind, so
            // the two checks can disagree.
            NotifyMsgHandler handler = message != null ? message.getNotifyMsgHandler(): null;
            switch (type) {
                case 1:
                    logo = R.mipmap.traffic_card_message_logo;
                    title = activity.getResources().getString(R.string.traffic_card);
                    break;
                case 2:
                // Types 2 and 9 share the system notice logo and title.
                case 9:
                    logo = R.mipmap.system_message_logo;
                    title = activity.getResources().getString(R.string.system_notify);
                    break;
                case 4:
                    logo = R.mipmap.smart_mirror_message_logo;
                    title = activity.getResources().getString(R.string.plugin_select_device_type_smartmirror);
                    break;
                case 5:
                    logo = R.mipmap.electrocar_message_logo;
                    title = activity.getResources().getString(R.string.plugin_select_device_type_electricscooter);
                    break;
                case 6:
                    logo = R.mipmap.dashcam_message_logo;
                    title = activity.getResources().getString(R.string.notify_intelligent_recorder);
                    break;
                case 7:
                    logo = R.mipmap.dynamic_message_logo;
                    title = activity.getResources().getString(R.string.dynamic_message);
                    break;
                case 8:
                    logo = R.mipmap.cloud_message_logo;
                    title = activity.getResources().getString(R.string.cloud_space);
                    break;
                default:
                    break;
            }

            if (handler == null || !handler.canResolve()) {
                logo = R.mipmap.unknow_message_logo;
                title = activity.getResources().getString(R.string.notify_unknow_title);
            }
            logoView.setImageResource(logo);
            titleView.setText(title);
        }

        public void bind(NotifyOverViewWrap.NotifyOverView item) {
            // The converter result may be null; in that case the preview text is empty.
            NotifyMsgHandler handler = messageService.convertMessage(item.getMsg());
            // A missing message or timestamp blanks the time, so a reused row does not keep an
            // older row's time.
            if (item.getMsg() != null && item.getMsg().getCreateTimeStamp() != null) {
                timeView.setText(DateUtils.formatTimestampShort(item.getMsg().getCreateTimeStamp()));
            } else {
                timeView.setText("");
            }
            String msgText = handler != null ? handler.getMessage(activity) : "";
            subTitleView.setText(msgText);
            Integer unreadCount = item.getUnreadCount();
            // The badge is capped. For example, 5 shows "5" and 120 shows "99+", while null or 0
            // hides it.
            if (unreadCount != null && unreadCount > 0) {
                messageCountView.setVisibility(View.VISIBLE);
                messageCountView.setText(unreadCount > 99 ? "99+" : String.valueOf(unreadCount));
            } else {
                // INVISIBLE rather than GONE keeps the badge's space, so rows lay out the same
                // with or without a count.
                messageCountView.setVisibility(View.INVISIBLE);
            }

            bindTypeLogo(item.getType(), item.getMsg());
        }
    }

    /**
     * Receives row taps. unreadCount is passed as stored, so it can be null.
     */
    public interface OnMessageClickListener {

        void onMessageClick(String title, NotifyMsg message, int type, Integer unreadCount);
    }
}
