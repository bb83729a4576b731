/*
 * Shows the per-type notification overview in a list and routes a tapped row to a list page chosen
 * by its type. Each time the fragment becomes visible, the presenter requests the overview from
 * MiDriveApi. A success replaces the shared overviews list and pushes it to the adapter, while a
 * failed result or a request error shows a network-error snackbar. The count passed to newInstance
 * travels in the arguments and is read back in onCreate.
 */
package com.mibetro.midrive.app.mine.notifymsg.center;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.notifymsg.MessageActivity;
import com.mibetro.midrive.app.mine.notifymsg.list.DashCamMessageFragment;
import com.mibetro.midrive.app.mine.notifymsg.list.SwipeMsgFragment;
import com.mibetro.midrive.app.mine.notifymsg.list.UnreadMsgFragment;
import com.mibetro.midrive.app.model.NotifyOverViewWrap;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.ui.fragmentation.SupportFragment;
import com.mibetro.midrive.base.ui.mvp.Callback;
import com.mibetro.midrive.base.ui.mvp.MvpFragment;
import com.mibetro.midrive.base.ui.mvp.RxPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Message center (MessageActivity with msg_mode other than 1): one row per message type with its
 * latest message and unread count (accountApi getAccountNotifyOverview); a row opens that type's
 * list: community messages (type 7) with community rows, the recorder's (type 6) with the device
 * filter, the others with swipe-to-delete rows. The overview is reloaded whenever the page shows
 * again, so counts read in a list are current.
 */
public class MessageCenterFragment extends MvpFragment<NotifyOverviewView, MessageCenterFragment.OverviewPresenter>
        implements NotifyOverviewView, MessageCenterAdapter.OnMessageClickListener {

    /**
     * Argument key under which newInstance stores the count that onCreate reads back.
     */
    private static final String COUNT_KEY = "count";
    /**
     * Overview type codes that select a dedicated list page in onMessageClick; every other type
     * goes to the swipe list.
     */
    private static final int TYPE_DASHCAM = 6;
    private static final int TYPE_COMMUNITY = 7;

    /**
     * Count taken from the arguments; it is 0 when the key or the whole bundle is absent, and it
     * is read only through getMessageCount.
     */
    private int messageCount;
    private RecyclerView recyclerView;
    private MessageCenterAdapter adapter;
    /**
     * Backing list for the adapter. showOverviews replaces its content, appendOverviews adds to
     * it, and the same instance is handed to the adapter each time.
     */
    private final List<NotifyOverViewWrap.NotifyOverView> overviews = new ArrayList<>();

    public static MessageCenterFragment newInstance(int count) {
        MessageCenterFragment fragment = new MessageCenterFragment();
        Bundle args = new Bundle();
        args.putInt(COUNT_KEY, count);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            messageCount = getArguments().getInt(COUNT_KEY, 0);
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_center, container, true);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter takes a MessageActivity, so this fragment must be hosted by one, or the cast
        // throws.
        adapter = new MessageCenterAdapter((MessageActivity) _mActivity);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        presenter.loadOverviews();
    }

    @Override
    public void showOverviews(List<NotifyOverViewWrap.NotifyOverView> list) {
        // A null list empties the rows rather than keeping the previous ones.
        overviews.clear();
        if (list != null) {
            overviews.addAll(list);
        }
        adapter.setOverviews(overviews);
    }

    @Override
    public void appendOverviews(List<NotifyOverViewWrap.NotifyOverView> list) {
        // A null or empty page leaves both the list and the adapter untouched, so no refresh
        // happens.
        if (list != null && !list.isEmpty()) {
            overviews.addAll(list);
            adapter.setOverviews(overviews);
        }
    }

    @Override
    public void showError(Throwable throwable) {
        showSnack(com.mibetro.midrive.base.R.string.net_error);
    }

    @Override
    public void onMessageClick(String title, NotifyMsg message, int type, Integer unreadCount) {
        // A null unread count from the row is passed on as 0. For example, type 7 with count 3
        // opens UnreadMsgFragment with 3.
        int count = unreadCount != null ? unreadCount : 0;
        SupportFragment fragment;
        if (type == TYPE_COMMUNITY) {
            fragment = UnreadMsgFragment.newInstance(title, type, count);
        } else if (type == TYPE_DASHCAM) {
            fragment = DashCamMessageFragment.Factory.createInstance(title, type, count);
        } else {
            fragment = SwipeMsgFragment.newInstance(title, type, count);
        }
        start(fragment);
    }

    @Override
    protected NotifyOverviewView getMvpView() {
        return this;
    }

    @Override
    protected OverviewPresenter createPresenter() {
        return new OverviewPresenter();
    }

    public int getMessageCount() {
        return messageCount;
    }

    public static class OverviewPresenter extends RxPresenter<NotifyOverviewView> {

        @Override
        protected void onViewAttached() {
        }

        /**
         * Requests the overview and reports to the attached view. A success with a body passes
         * body.getResult() to showOverviews. A non-success or a missing body becomes a Throwable
         * carrying the server's errorMessage for showError, and a transport error goes straight to
         * showError.
         */
        void loadOverviews() {
            subscribeObservable(false, MiDriveApi.getNotifyOverview(), new Callback<MaiCommonResult<NotifyOverViewWrap>>() {
                @Override
                public void onSubscribe() {
                }

                @Override
                public void onNext(MaiCommonResult<NotifyOverViewWrap> result) {
                    // A failed flag and a missing body both count as errors, so showOverviews is
                    // never reached with a null wrapper.
                    if (result.isSuccess() && result.resultBodyObject != null) {
                        getView().showOverviews(result.resultBodyObject.getResult());
                    } else {
                        getView().showError(new Throwable(result.errorMessage));
                    }
                }

                @Override
                public void onComplete() {
                }

                @Override
                public void onError(Throwable e) {
                    getView().showError(e);
                }
            });
        }
    }
}
