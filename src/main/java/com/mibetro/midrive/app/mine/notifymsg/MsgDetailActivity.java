/*
 * Shows one notification inside a list. The JSON from the notify_detail extra is parsed into a
 * NotifyMsg and wrapped in a one-item list. That list goes to an adapter chosen by the message
 * type. onCreate reads the extra and builds the RecyclerView before setupAdapter runs, because
 * setupAdapter needs both.
 */
package com.mibetro.midrive.app.mine.notifymsg;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.notifymsg.list.CommunityMsgAdapter;
import com.mibetro.midrive.app.mine.notifymsg.list.SwipeMsgAdapter;
import com.mibetro.midrive.base.model.NotifyMsg;

import java.util.ArrayList;
import java.util.List;

public class MsgDetailActivity extends BaseActivity {

    private RecyclerView recyclerView;
    /**
     * Holds only the single parsed message; the adapter built in setupAdapter reads from this
     * list.
     */
    public List<NotifyMsg> msgList = new ArrayList<>();
    private String notifyJson;
    /**
     * 初始化recyclerView
     */
    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void setupAdapter(){

        // If parsing gives null, for example because the extra was absent, the getType call below
        // throws.
        NotifyMsg notifyMsg = JSON.parseObject(notifyJson, NotifyMsg.class);
        msgList.add(notifyMsg);
        // Type 7 uses the community adapter; every other type, such as 2 or 5, uses the swipeable
        // adapter.
        if (notifyMsg.getType() != 7) {
            SwipeMsgAdapter swipeMsgAdapter = new SwipeMsgAdapter(MsgDetailActivity.this, msgList);
            recyclerView.setAdapter(swipeMsgAdapter);

        } else {
            CommunityMsgAdapter communityMsgAdapter = new CommunityMsgAdapter(this, msgList);
            recyclerView.setAdapter(communityMsgAdapter);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must be read before setupAdapter, which parses it.
        notifyJson = getIntent().getStringExtra("notify_detail");
        setTitle(getString(R.string.notify_msg_detail));
        setContentView(R.layout.activity_notify_msg_detail);
        initRecyclerView();
        setupAdapter();
    }

}
