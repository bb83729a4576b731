/*
 * Screen that lists GPS trips stored locally but not yet uploaded for the signed-in user, grouped
 * by day, and uploads them one trip at a time or all at once. When the view is created it inflates
 * the layout, wires the list and buttons, and binds the upload service; the list is then loaded
 * from the database through an Rx chain. Uploads go through a TripUploader that reuses the bound
 * UploadController. Its listener drives a progress dialog, marks each finished path as uploaded,
 * and reloads the list when the batch ends.
 */
package com.mibetro.midrive.app.mine.travel.upload;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.MiDriveBaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.travel.TravelActivity;
import com.mibetro.midrive.app.model.DBGpsInfo;
import com.mibetro.midrive.app.model.WheelPathReDesignBean;
import com.mibetro.midrive.app.service.DbService;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.utils.AppPreferences;
import com.mibetro.midrive.app.view.UploadProgressDialog;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.CryptoUtils;
import com.mibetro.midrive.base.utils.NetworkUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.List;

import app.trip.adapter.UploadTripAdapter;

import callback.UploadController;

import callback.Function;

public class TripUploadFragment extends MiDriveBaseActivity {
    public static final String TAG = "l";

    private RecyclerView recycler;
    private UploadTripAdapter adapter;
    private UploadServiceConnection serviceConnection;
    private UploadController qiniuService;
    private TextView uploadAllButton;
    /**
     * Day groups shown by the adapter; buildItems rebuilds this list in place on every load.
     */
    private List<TravelActivity.DayGroup> items = new ArrayList<>();
    /**
     * Created on the first upload after the service is bound and reused for later batches;
     * cancelled in onDestroyView.
     */
    private TripUploader uploadTask;
    private TravelActivity activity;
    public UploadProgressDialog progressDialog;

    @Override
    public int setTitleBar() {
        return R.id.topBar;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upload_trips, container, true);
        initViews(view);
        // Binding starts here, but the service arrives asynchronously; uploads requested before
        // onServiceConnected are ignored.
        bindUploadService();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadUnuploadedPaths();
        // A per-row upload looks up the stored GPS records for that trip's file path and uploads
        // just those.
        adapter.setUploadListener(t -> {
            String filePath = t.getFilePath();
            List<DBGpsInfo> infos = DbService.getInstance(activity).getGpsInfosByPath(filePath);
            startUploadPaths(infos);
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a TravelActivity, otherwise this cast throws ClassCastException; the
        // stored reference serves as the Context for the database, adapter and dialogs.
        this.activity = (TravelActivity) context;
    }

    private void initViews(View view) {
        recycler = view.findViewById(R.id.recycleView);

        view.findViewById(R.id.ivBack).setOnClickListener(this::onBackClick);
        uploadAllButton = view.findViewById(R.id.tvUpLoadAll);
        uploadAllButton.setOnClickListener(this::onUploadAllClick);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new UploadTripAdapter(activity);
        recycler.setAdapter(adapter);
    }

    private void onBackClick(View view) {
        pop();
    }

    private void onUploadAllClick(View v) {
        // Queries every record not yet uploaded for the current user id, the same query that
        // loadUnuploadedPaths uses.
        List<DBGpsInfo> unuploaded = DbService.getInstance(activity).getUnuploadedGpsInfos(LoginManager2.getInstance().getUserToken().userID);
        startUploadPaths(unuploaded);
    }

    private void bindUploadService() {
        // Implicit action limited to this app's package; BIND_AUTO_CREATE starts the service if it
        // is not running.
        Intent intent = new Intent("com.mibetro.midrive.action.qiniuuploadservice");
        intent.setPackage(activity.getPackageName());
        serviceConnection = new UploadServiceConnection();
        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroyView() {
        // Releases the binding and disposes any pending upload requests before the view goes away.
        if (serviceConnection != null) {
            activity.unbindService(serviceConnection);
        }
        if (uploadTask != null) {
            uploadTask.cancel();
        }
        super.onDestroyView();
    }

    private void onUnuploadedLoaded(List<WheelPathReDesignBean.ListBean> list) throws Exception {
        buildItems(list);
        adapter.setTrips(items);

        // The empty view and the hidden upload-all button are applied only when no trips were
        // loaded.
        if (list.size() <= 0) {
            adapter.showEmptyView(true);
            uploadAllButton.setVisibility(View.GONE);
        }
    }

    private static void onLoadError(Throwable e) throws Exception {
        AppLogger.debugTag(TAG, e.getMessage());
    }

    private void buildItems(List<WheelPathReDesignBean.ListBean> list) {
        // Trips are grouped by consecutive day: a new group starts only when a trip's date string
        // differs from the previous group's, so dates A, A, B, A give three groups, not two.
        items.clear();
        TravelActivity.DayGroup group = null;
        for (WheelPathReDesignBean.ListBean trip : list) {
            TravelActivity.DayGroup tripDayGroup = new TravelActivity.DayGroup(requireContext(), trip.getStartTs());
            String date = tripDayGroup.getDate();
            if (group == null || !group.getDate().equals(date)) {
                group = tripDayGroup;
                items.add(group);
            }

            // Each trip is wrapped in a TripItem bound to the current day group.
            new TravelActivity.TripItem(group, trip);
        }
    }

    public static TripUploadFragment newInstance() {
        TripUploadFragment fragment = new TripUploadFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private class UploadServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder returned by the upload service is used directly as the UploadController.
            qiniuService = (UploadController) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            qiniuService = null;
        }
    }

    private void loadUnuploadedPaths() {
        addDisposable(Observable.create(new ObservableOnSubscribe<List<DBGpsInfo>>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<List<DBGpsInfo>> emitter) throws Exception {
                        // The read happens when the chain is subscribed; the result is a single
                        // list that is emitted, after which the stream completes.
                        Long userId = LoginManager2.getInstance().getUserToken().userID;
                        List<DBGpsInfo> gpsInfos = DbService.getInstance(activity).getUnuploadedGpsInfos(userId);
                        AppLogger.debug("===> path is not uploaded size:: " + gpsInfos.size());
                        emitter.onNext(gpsInfos);
                        emitter.onComplete();
                    }
                })
                .flatMap(new Function<List<DBGpsInfo>, ObservableSource<List<WheelPathReDesignBean.ListBean>>>() {

                    @Override
                    public ObservableSource<List<WheelPathReDesignBean.ListBean>> apply(@NonNull List<DBGpsInfo> gpsInfos) throws Exception {
                        // Each database record becomes a ListBean through setGpsData in query
                        // order, so buildItems sees trips in the order the database returned them.
                        List<WheelPathReDesignBean.ListBean> list = new ArrayList<>();
                        for (DBGpsInfo info : gpsInfos) {
                            WheelPathReDesignBean.ListBean bean = new WheelPathReDesignBean.ListBean();
                            bean.setGpsData(info);
                            list.add(bean);
                        }
                        return Observable.just(list);
                    }
                })
                .compose(RxSchedulers.ioMainTransformer())
                .subscribe(this::onUnuploadedLoaded, TripUploadFragment::onLoadError));
    }

    private void markInfoUploaded(DBGpsInfo gpsInfo) {
        // Fetches the stored record by user id, device id and start time and flags it uploaded. It
        // then sets a preference flag keyed by the MD5 hex of those three values concatenated.
        DBGpsInfo storedInfo = DbService.getInstance(activity).getGpsInfo(LoginManager2.getInstance().getUserToken().userID, gpsInfo.getDeviceId(), gpsInfo.getStartTime());
        DbService.getInstance(activity).setGpsInfoUpload(storedInfo, Boolean.TRUE);
        String key = CryptoUtils.md5Hex(LoginManager2.getInstance().getUserToken().userID + gpsInfo.getDeviceId() + gpsInfo.getStartTime());
        AppPreferences.getInstance().setBoolean(key, true);
    }

    private void startUploadPaths(List<DBGpsInfo> paths) {
        // Without a network a message is shown and nothing starts; with a network but no bound
        // service, the call returns silently.
        if (!NetworkUtils.isNetworkAvailable()) {
            showSnack(com.mibetro.midrive.base.R.string.net_error);
            return;
        }

        if (qiniuService == null) return;
        if (uploadTask == null) {
            uploadTask = new TripUploader(qiniuService);
        }
        // start replaces the uploader's listener and path list, so each batch reports to this new
        // listener.
        uploadTask.start(paths, new UploadListener() {

            @Override
            public void onUploadFinish(int uploadedCount) {
                AppLogger.debugTag(TAG + "888", "onUploadFinish: 所有轨迹上传完成");
                // The summary appears only for batches of more than one path; its two numbers are
                // paths.size() - uploadedCount and uploadedCount, e.g. 5 paths with 2 counted give
                // 3 and 2.
                if (paths.size() > 1) {
                    showSnack(activity.getString(R.string.path_uploaded_details, paths.size() - uploadedCount, uploadedCount));
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                recycler.setKeepScreenOn(false);
                loadUnuploadedPaths();
                LiveDataBus.getInstance().with("notify_wheel_path_head_or_list", Integer.class).postValue(1);
            }

            @Override
            public void onUploadFailure() {
                AppLogger.debugTag(TAG, "onUploadFailure: 下载失败");
            }

            @Override
            public void onUploadSuccess(DBGpsInfo gpsInfo) {
                AppLogger.debugTag(TAG + "888", "onUploadSuccess: " + gpsInfo.getPath());
                //上传成功后记录
                markInfoUploaded(gpsInfo);
            }

            @Override
            public void onProgress(int index, double percent, int uploadedCount) {
                // Overall percent is (index + percent - uploadedCount) / paths.size() * 100,
                // truncated; e.g. index 2, percent 0.5, uploadedCount 1 and 4 paths give 37. The
                // dialog is not null-checked because onStart creates it before any upload runs.
                int up = (int) ((index + percent - uploadedCount) / paths.size() * 100);
                progressDialog.updateProgress(up, activity.getString(R.string.path_uploading, up, "%"));
            }

            @Override
            public void onRecordExists(DBGpsInfo gpsInfo) {
                AppLogger.debugTag(TAG + "888", "uploaded: 该轨迹有上传记录");
                // A path the server already has is marked uploaded locally, just like a fresh
                // success.
                markInfoUploaded(gpsInfo);
            }

            @Override
            public void onStart() {
                AppLogger.debugTag(TAG + "888", "onStart: 上传开始");
                // Keeps the screen on while a batch runs; onUploadFinish turns it off.
                recycler.setKeepScreenOn(true);
                // The dialog is built once and reused across batches; touches outside it do not
                // cancel it, and its progress resets to 0 on each start.
                if (progressDialog == null) {
                    progressDialog = new UploadProgressDialog(activity);
                }
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                progressDialog.updateProgress(0, activity.getString(R.string.path_uploading, 0, "%"));
            }


        });
    }
}
