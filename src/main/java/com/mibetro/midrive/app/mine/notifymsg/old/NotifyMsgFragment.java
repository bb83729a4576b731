/*
 * Shows one list of notification messages, filtered by a status type and a device id taken from
 * arguments or saved state. lazyInit fetches the first batch through NotifyListRequest.
 * Pull-to-refresh fetches it again and replaces messageList. loadMoreMessages appends the next
 * batch, using the last item's create timestamp as a cursor. Tapping a row sends a read-status
 * update and opens MsgDetailActivity with the message as JSON. MsgAdapter and MsgViewHolder read
 * messageList directly, so every change to that list needs the matching adapter notification.
 */
package com.mibetro.midrive.app.mine.notifymsg.old;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDriveBaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.notifymsg.MsgDetailActivity;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.ui.widget.refresh.SmartRefreshLayout;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.DateUtils;

import app.account.request.NotifyListRequest;
import app.account.request.NotifyStatusUpdateRequest;

import java.util.ArrayList;
import java.util.List;

import callback.ResponseCallback2;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class NotifyMsgFragment extends MiDriveBaseActivity {
    private static final String TAG = "a";

    public static final String NOTIFY_STATUS_TYPE = "notify_status_type";
    public static final String NOTIFY_PLUGIN_DEVICE_ID = "notify_plugin_device_id";
    /**
     * Stays null only when there are neither saved state nor arguments. The all page's arguments
     * lack the key, so getInt makes it 0.
     */
    private Integer statusType;
    private String deviceId = "";

    private View rootView;
    private RecyclerView recyclerView;
    private MsgAdapter adapter;
    private List<NotifyMsg> messageList;
    /**
     * Cursor for loadMoreMessages: the create timestamp of the last loaded item, updated after
     * each non-empty reply.
     */
    private Long lastCreateTime;
    private SmartRefreshLayout refreshLayout;

    // initialisation stuff
    private void initViews(View rootView) {
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // Pull-to-refresh reloads the list from the start.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refreshMessages();
            }
        });


        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
            }
        });
    }

    /**
     * Ends only the load-more animation. refreshMessages ends the refresh animation itself.
     */
    private void stopRefresh() {
        refreshLayout.finishLoadMore();
    }

    private void finishRefreshWithError(String errorMsg) {
        refreshLayout.finishLoadMore();
        ((BaseActivity) requireActivity()).showSnack(errorMsg);
    }

    /**
     * Only messages whose status is not already 2 are sent, and if every message is 2 no request
     * is made. On success each sent message is set to 2 locally and "auto_refresh" is posted on
     * LiveDataBus. Errors are ignored, so local status stays unchanged. For example, tapping a
     * status-1 message sends its id, and after the reply bindView hides its mark.
     */
    private void markMessagesRead(final NotifyMsg... messages) {
        List<Long> ids = new ArrayList<>();
        final List<NotifyMsg> updated = new ArrayList<>();
        for (NotifyMsg msg : messages) {
            if (msg.getStatus() != 2) {
                ids.add(msg.getId());
                updated.add(msg);
            }
        }
        if (ids.size() > 0) {
            NotifyStatusUpdateRequest request = new NotifyStatusUpdateRequest(getActivity(), new ResponseCallback2<Boolean>() {
                @Override
                public void onError(int i, String s) {
                }

                @Override
                public void onResponse(Boolean ok) {
                    for (NotifyMsg msg : updated) {
                        msg.setStatus(2);
                    }
                    // All rows are rebound because the positions of the updated messages are not
                    // tracked.
                    adapter.notifyItemRangeChanged(0, messageList.size());
                    LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
                }
            });
            request.updateNotifyStatus(ids);
        }
    }

    public void loadInitialMessages() {
        NotifyListRequest request = new NotifyListRequest(getActivity(), new ResponseCallback2<List<NotifyMsg>>() {
            @Override
            public void onError(int errCode, String errMessage) {
                recyclerView.setVisibility(View.INVISIBLE);
                showFullScreenError(0);
            }

            @Override
            public void onResponse(List<NotifyMsg> childList) {
                if (childList != null) {
                    // A null reply keeps the previous list instead of clearing it.
                    messageList = childList;
                }
                // show message info
                if (messageList == null || messageList.size() == 0) {
                    recyclerView.setVisibility(View.INVISIBLE);
                    showFullScreenError(getResources().getDrawable(com.mibetro.midrive.base.R.mipmap.ic_empty_no_msg), getString(R.string.notify_msg_list_null));
                } else {
                    int len = messageList.size();
                    // The cursor comes from the last item. With 15 messages it is the timestamp of
                    // messageList.get(14).
                    lastCreateTime = messageList.get(messageList.size() - 1).getCreateTimeStamp();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        request.getNotifications(statusType, deviceId);
    }

    public void loadMoreMessages() {
        NotifyListRequest request = new NotifyListRequest(getActivity(), new ResponseCallback2<List<NotifyMsg>>() {
            @Override
            public void onError(int errCode, String errMessage) {
                finishRefreshWithError(errMessage);
            }

            @Override
            public void onResponse(List<NotifyMsg> childList) {
                // A reply smaller than 10 is treated as the end. For example, 7 items are appended
                // and load-more is turned off, while 10 or more leaves it on.
                if (childList == null || childList.size() < 10) {
                    refreshLayout.setEnableLoadMore(false);
                }
                if (childList != null && childList.size() > 0) {
                    // Captured before addAll so the insert notification covers only the new rows.
                    // With 20 shown and 7 received, rows 20 to 26 are reported.
                    int start = messageList.size();
                    messageList.addAll(childList);
                    adapter.notifyItemRangeInserted(start, childList.size());
                    lastCreateTime = childList.get(childList.size() - 1).getCreateTimeStamp();
                }
                // Ends the load-more animation after every successful reply, even an empty one.
                // The error path ends it through finishRefreshWithError.
                stopRefresh();
            }
        });
        // Sends the cursor together with the same filters used for the first batch.
        request.getNotifications(lastCreateTime, statusType, deviceId);
    }


    public void refreshMessages() {
        NotifyListRequest request = new NotifyListRequest(getActivity(), new ResponseCallback2<List<NotifyMsg>>() {
            @Override
            public void onError(int errCode, String errMessage) {
                ((BaseActivity) getActivity()).showSnack(errMessage);
                refreshLayout.finishRefresh(false);
            }

            @Override
            public void onResponse(List<NotifyMsg> response) {
                // The list is shown and the error hidden before the reply is checked, so an empty
                // reply brings the empty state back just after.
                setListVisibility(View.VISIBLE);
                hideFullScreenError();
                refreshLayout.finishRefresh(false);
                // A null reply sets the list to null, and getItemCount then reports 0 rows.
                messageList = response;
                if (messageList == null || messageList.size() == 0) {
                    setListVisibility(View.INVISIBLE);
                    showFullScreenError(getResources().getDrawable(com.mibetro.midrive.base.R.mipmap.ic_empty_no_msg), getString(R.string.notify_msg_list_null));
                } else {
                    // Load-more is turned back on only for 10 or more items, matching the cutoff
                    // in loadMoreMessages. A shorter reply leaves its current setting.
                    if (messageList.size() >= 10) {
                        refreshLayout.setEnableLoadMore(true);
                    }
                    lastCreateTime = response.get(response.size() - 1).getCreateTimeStamp();
                    adapter.notifyDataSetChanged();
                }
            }
        });

        request.getNotifications(statusType, deviceId);
    }


    public void logFirstVisible() {
        AppLogger.debugTag(TAG, "onFirstVisible");
    }


    public void setListVisibility(int visibility) {
        recyclerView.setVisibility(visibility);
    }

    @Override
    public void createView(LayoutInflater inflate, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // inflate(int, ViewGroup) with a non-null root attaches the layout to container and
        // returns container, so initViews searches container for its views.
        initViews(inflate.inflate(R.layout.fragment_notify_msg, container));
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        // The first load happens when the page is lazily initialised, not in onCreate.
        loadInitialMessages();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Saved state takes priority over arguments. With neither, statusType stays null and
            // deviceId stays empty.
            statusType = savedInstanceState.getInt(NOTIFY_STATUS_TYPE);
            deviceId = savedInstanceState.getString(NOTIFY_PLUGIN_DEVICE_ID);
        } else if (getArguments() != null) {
            statusType = getArguments().getInt(NOTIFY_STATUS_TYPE);
            deviceId = getArguments().getString(NOTIFY_PLUGIN_DEVICE_ID);
        }
        AppLogger.debugTag(TAG, "onCreate notify_status_type::" + statusType);
        // The adapter exists before any data arrives. messageList is null until the first reply,
        // so it shows 0 rows.
        adapter = new MsgAdapter();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // statusType is non-null whenever arguments or saved state existed, so in that case both
        // values are saved.
        if (statusType != null) {
            bundle.putInt(NOTIFY_STATUS_TYPE, statusType);
            bundle.putString(NOTIFY_PLUGIN_DEVICE_ID, deviceId);
        }
    }

    public class MsgAdapter extends RecyclerView.Adapter<MsgViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull MsgViewHolder holder, int position) {
            holder.bindView(position);
        }

        @NonNull
        @Override
        public MsgViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg_notify, parent, false);
            return new MsgViewHolder(itemView, viewType);
        }

        @Override
        public int getItemCount() {
            // messageList starts null and refreshMessages can set it back to null.
            return messageList == null ? 0 : messageList.size();
        }
    }

    public class MsgViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        NotifyMsg notifyMsg;
        TextView titleView;
        TextView dateView;
        TextView contentView;
        ImageView markView;
        ImageView arrowView;
        View dividerView;

        /**
         * Holds the viewType from onCreateViewHolder. bindView receives the row index as its own
         * argument.
         */
        int position;

        public MsgViewHolder(View itemView, int depth) {
            super(itemView);
            position = depth;
            titleView = itemView.findViewById(R.id.notify_title);
            dateView = itemView.findViewById(R.id.notify_date);
            contentView = itemView.findViewById(R.id.notify_content);
            markView = itemView.findViewById(R.id.notify_mark);
            arrowView = itemView.findViewById(R.id.arrow_msg);
            dividerView = itemView.findViewById(R.id.divider);
            itemView.setOnClickListener(this);
        }

        public void bindView(int pos) {
            notifyMsg = messageList.get(pos);
            // The message must be non-null, because getNotifyMsgHandler is called on it right
            // away.
            titleView.setText(notifyMsg.getNotifyMsgHandler().getTitle(getContext()));
            if (notifyMsg != null && notifyMsg.getCreateTimeStamp() != null) {
                dateView.setText(DateUtils.formatTimestamp(dateView.getContext(), notifyMsg.getCreateTimeStamp().longValue()));
            } else {
                dateView.setText("");
            }
            contentView.setText(AppUtils.getPrefixBeforeSeparator(notifyMsg.getNotifyMsgHandler().getMessage(getContext())));
            // The mark shows only for status 1. Status 2, which markMessagesRead sets, hides it,
            // and so does any other value.
            if (notifyMsg.getStatus() == 1) {
                markView.setVisibility(View.VISIBLE);
            } else {
                markView.setVisibility(View.INVISIBLE);
            }

            // The first row has no divider above it.
            dividerView.setVisibility(pos == 0 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View view) {
            // The read update runs asynchronously, and the detail screen opens without waiting for
            // it.
            markMessagesRead(notifyMsg);
            Intent intent = new Intent();
            // The message is serialised with fastjson and sent to MsgDetailActivity as a string
            // extra under "notify_detail".
            Object obj = JSON.toJSON(notifyMsg);
            AppLogger.debugTag(TAG, "notifyMsg =  " + obj.toString());
            intent.putExtra("notify_detail", obj.toString());
            intent.setClass(_mActivity, MsgDetailActivity.class);
            startActivity(intent);
        }
    }
}
