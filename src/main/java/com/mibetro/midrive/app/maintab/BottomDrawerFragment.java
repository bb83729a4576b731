package com.mibetro.midrive.app.maintab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.MiDriveBaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.bus.LiveDataBus;

/**
 * The user centre: the rows of user_center_list (header, galleries, messages, settings ...) in one
 * list. It is the Me tab of the main page, and the older home page slides it in from the bottom,
 * so the header's close icon pops it.
 */
public class BottomDrawerFragment extends MiDriveBaseActivity {

    private UserCenterAdapter adapter;

    public static BottomDrawerFragment newInstance() {
        Bundle args = new Bundle();

        BottomDrawerFragment fragment = new BottomDrawerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MainActivity posts the unread message count; a login brings a new user for the header.
        LiveDataBus.getInstance().with("notify_msg_count_update", Integer.class).observe(this, count -> onUnreadCount(count));
        LiveDataBus.getInstance().with("user_login_in", String.class).observe(this, event -> onUserLogin(event));
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_drawer, container);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        // The adapter's rows open pages from the host activity, so it gets the activity.
        adapter = new UserCenterAdapter(_mActivity);
        adapter.setCloseListener(v -> pop());
        recyclerView.setAdapter(adapter);
    }

    private void onUnreadCount(Integer count) {
        if (adapter != null && count != null) {
            adapter.setUnreadCount(count);
        }
    }

    private void onUserLogin(String event) {
        if (adapter != null) {
            adapter.refreshHeader();
        }
    }
}
