/*
 * Shows two lists of electronic-dog statuses taken from EdogDataManager: getStatusList(1) fills
 * the pushed view and getStatusList(0) fills the download-finished view. When both lists are null
 * or empty, a full-screen no-data error appears instead. While the view lives, a local broadcast
 * receiver feeds single status updates into the finished view and clears the error. It is
 * registered in onActivityCreated and removed in onDestroyView. Tapping a finished entry looks up
 * a matching status and opens an update dialog, which can start a download through
 * EdogDownloadController or, after confirmation, hand the status back to the manager and broadcast
 * a delete notice.
 */
package com.mibetro.dashcam.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.manager.EdogDataManager;
import com.mibetro.dashcam.manager.EdogDownloadController;
import com.mibetro.dashcam.model.EdogStatus;
import com.mibetro.dashcam.ui.activity.ElectronicDogDataActivity;
import com.mibetro.dashcam.ui.view.ElectronicDogDownloadFinishView;
import com.mibetro.dashcam.ui.view.ElectronicDogHavePushView;
import com.mibetro.dashcam.ui.view.UpdateElectronicDogDialog;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.view.MessageDialog;

import java.util.List;

public class EdogDataDownloadManagerFragment extends BaseFragment {


    /**
     * Set in onAttach by casting the host context; every manager, dialog and broadcast call here
     * uses it as its Context.
     */
    private ElectronicDogDataActivity activity;

    public static final String ARG_INDEX = "index";
    private int index;

    private View contentView;

    private TextView topView;
    private ElectronicDogHavePushView havePushView;
    private ElectronicDogDownloadFinishView downloadFinishView;

    private static final String TAG = "n";
    public static final String ACTION_DATA_DOWNLOAD = "EdogDataDownLoadManagerFragment";
    public static final String KEY_DOWNLOAD_DATA = "EdogDataDownLoadManagerFragment_key_data";


    /**
     * Returns true only when list 0 is non-null and non-empty, after showing the header and the
     * finished view. An empty list is still passed to setData before the view is hidden, while a
     * null list leaves the view untouched. Example: a list of 3 entries hides the error, fills the
     * view and returns true.
     */
    private boolean showDownloadFinishData() {
        List<EdogStatus> list = EdogDataManager.getInstance(activity).getStatusList(0);
        if (list != null) {
            if (list.size() > 0) {
                hideFullScreenError();
                topView.setVisibility(View.VISIBLE);
                downloadFinishView.setVisibility(View.VISIBLE);
                downloadFinishView.setData(list);
                return true;
            } else {
                downloadFinishView.setData(list);
                downloadFinishView.setVisibility(View.GONE);
                return false;
            }
        }
        return false;
    }

    /**
     * Unlike the finished list, an empty or null list 1 changes nothing and returns false, so the
     * pushed view keeps its layout visibility.
     */
    private boolean showHavePushData() {
        List<EdogStatus> list = EdogDataManager.getInstance(activity).getStatusList(1);
        if (list != null && list.size() > 0) {
            hideFullScreenError();
            topView.setVisibility(View.VISIBLE);
            havePushView.setVisibility(View.VISIBLE);
            havePushView.setData(list);
            return true;
        }
        return false;
    }

    private void initViews() {
        topView = contentView.findViewById(R.id.top);
        havePushView = contentView.findViewById(R.id.have_push_view);
        downloadFinishView = contentView.findViewById(R.id.have_download_view);
    }
    /**
     * Stores index in the arguments bundle so onCreate can read it back, including after the
     * framework recreates the fragment.
     */
    public static EdogDataDownloadManagerFragment newInstance(int index) {
        EdogDataDownloadManagerFragment dataDownLoadManagerFragment = new EdogDataDownloadManagerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INDEX, index);
        dataDownLoadManagerFragment.setArguments(args);
        return dataDownLoadManagerFragment;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(
                R.layout.fragment_edog_download_manager, container, true);
        initViews();
        // Both calls run before the check so each view is filled even when the other has data; the
        // error appears only when both return false.
        boolean hasHavePush = showHavePushData();
        boolean hasDownloadFinish = showDownloadFinishData();
        if (!hasHavePush && !hasDownloadFinish) {
            showFullScreenError(1, getString(R.string.no_data));
        }
    }

    /**
     * Shows the header and finished view if they are hidden and drops any full-screen error before
     * passing the broadcast EdogStatus to updateStatus. This way the first update after an empty
     * screen makes the list appear.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_DATA_DOWNLOAD)) {
                EdogStatus status = (EdogStatus) intent.getExtras().getSerializable(KEY_DOWNLOAD_DATA);
                if (downloadFinishView.getVisibility() == View.GONE) {
                    topView.setVisibility(View.VISIBLE);
                    downloadFinishView.setVisibility(View.VISIBLE);
                }
                if (isFullScreenErrorShowing()) {
                    hideFullScreenError();
                }
                downloadFinishView.updateStatus(status);
            }
        }
    };



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter(ACTION_DATA_DOWNLOAD);
        LocalBroadcastManager.getInstance(activity).registerReceiver(downloadReceiver, intentFilter);
        // Relies on createView having run first, because downloadFinishView is assigned there.
        downloadFinishView.setOnUpdateElectronicDogDataListener(new ElectronicDogDownloadFinishView.OnUpdateListener() {
            @Override
            public void onUpdate(EdogStatus status) {
                // Looks up a status with the same adcode under type 2; no dialog opens when none
                // is found or its version is empty. The dialog's boolean flag is true when the
                // tapped and looked-up versions are equal.
                EdogStatus e = EdogDataManager.getInstance(activity).getStatus(String.valueOf(status.getAdcode()), 2);
                if (e != null && !TextUtils.isEmpty(e.getVersion())) {
                    UpdateElectronicDogDialog updateElectronicDogDialog = new UpdateElectronicDogDialog(activity, status.getVersion().equals(e.getVersion()), e, new UpdateElectronicDogDialog.OnUpdateActionListener() {
                        @Override
                        public void onSizeClick() {
                            // Downloads using the looked-up status e, not the tapped one, with a
                            // null second argument.
                            new EdogDownloadController(activity, contentView).requestDownload(e, null);
                        }

                        @Override
                        public void onDelete() {
                            final MessageDialog mDeleteDialog = new MessageDialog(getContext());
                            String name = DashCamUtils.getEdogAdName(getContext(), String.valueOf(status.getAdcode()));
                            mDeleteDialog.setMessage(getString(R.string.electreonic_dog_delete_cache_data, name));
                            mDeleteDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), v -> dismissDialog(mDeleteDialog, v));
                            mDeleteDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), v -> deleteStatus(status, v));
                            mDeleteDialog.show();
                        }

                        // Passes the status to the manager's insert and reruns
                        // showDownloadFinishData so the finished view reflects the stored list. It
                        // then broadcasts a delete type on the province-list action for any
                        // listener.
                        private void deleteStatus(EdogStatus status, View v) {
                            EdogDataManager.getInstance(activity).insert(status);
                            showDownloadFinishData();

                            Intent intent = new Intent("FragmentEdogProvinceList_filter0");
                            intent.putExtra("key_Type", "delete");
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                        }

                        private void dismissDialog(MessageDialog mDeleteDialog, View v) {
                            mDeleteDialog.dismiss();
                        }

                    });
                    updateElectronicDogDialog.show();
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not an ElectronicDogDataActivity.
        activity = (ElectronicDogDataActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            index = getArguments().getInt(ARG_INDEX);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onActivityCreated so the receiver stops touching views
        // once they are destroyed.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(downloadReceiver);

    }
}
