/*
 * Hosts either the alarm list or a single alarm's detail for one device, chosen by whether an
 * alarm id was supplied, and offers a public delete-confirmation flow. Parameters come from the
 * saved state when the activity is recreated and from the intent otherwise. onSaveInstanceState
 * writes every key, so the restore branch finds them all. The device type and module select a
 * platform plugin, which is kept as the DashCam returned by getDashCam. Without a plugin, onCreate
 * returns early and the container stays empty.
 */
package com.mibetro.dashcam.ui.activity.alarm;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.interactor.dashcamApi.DeleteAlarmV2Request;
import com.mibetro.dashcam.interactor.dashcamApi.DeviceAlarmDetailService;
import com.mibetro.dashcam.model.DeviceAlarm;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.RxSchedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import callback.ResponseCallback2;

public class DeviceAlarmActivity extends BaseActivity {
    public static final String KEY_DEVICE_ID =  "deviceId";
    public static final String KEY_PLUGIN =  "plugin";
    public static final String KEY_ALARM_ID =  "alarm_id";
    public static final String KEY_DEVICE_TYPE = "device_type";
    public static final String KEY_DEVICE_MODULE = "device_module";

    private String deviceId;
    private String plugin;
    private String alarmId;
    /**
     * -1 marks a type or module that was not supplied; the intent reads use the same default.
     */
    private int deviceType = -1;
    private int deviceModule = -1;
    private DashCam dashCam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString(KEY_DEVICE_ID);
            plugin = savedInstanceState.getString(KEY_PLUGIN);
            alarmId = savedInstanceState.getString(KEY_ALARM_ID);
            // Bundle.getInt returns 0 for a missing key, but onSaveInstanceState always writes
            // both values.
            deviceType = savedInstanceState.getInt(KEY_DEVICE_TYPE);
            deviceModule = savedInstanceState.getInt(KEY_DEVICE_MODULE);
        } else {
            deviceId = getIntent().getStringExtra(KEY_DEVICE_ID);
            plugin = getIntent().getStringExtra(KEY_PLUGIN);
            alarmId = getIntent().getStringExtra(KEY_ALARM_ID);
            deviceType = getIntent().getIntExtra(KEY_DEVICE_TYPE, -1);
            deviceModule = getIntent().getIntExtra(KEY_DEVICE_MODULE, -1);
        }
        setContentViewRaw(R.layout.dc_activity_fragment_container);

        IPlatformPlugin platformPlugin = DashCamUtils.getPlatformPlugin(this, new DeviceType(deviceType, deviceModule));
        if (platformPlugin == null) {
            return;
        }
        // The cast throws if the plugin is not a DashCam.
        dashCam = (DashCam) platformPlugin;

        AlarmListFragment alarmListFragment;
        // A fragment is created and loaded only when findFragment returns none of that class, so
        // an existing instance is reused.
        if (TextUtils.isEmpty(alarmId)) {
            alarmListFragment = findFragment(AlarmListFragment.class);
            if (alarmListFragment == null) {
                alarmListFragment = AlarmListFragment.newInstance(deviceId, deviceType, deviceModule);
                loadRootFragment(R.id.fl_container, alarmListFragment);
            }
        } else {
            // The detail is fetched from the server every time, including on recreation. Any
            // failure shows a message and closes the activity, and a null alarm leaves the
            // container empty.
            new DeviceAlarmDetailService(this, new ResponseCallback2<DeviceAlarm>() {
                @Override
                public void onFailure(int i, String s) {
                    hideLoading();
                    // the event no longer exists on the server
                    if (i == 502700) {
                        showSnack(getString(R.string.dc_event_not_exist));
                    } else {
                        showSnack(s);
                    }
                    finish();
                }

                @Override
                public void onResponse(final DeviceAlarm deviceAlarm) {
                    hideLoading();
                    if (deviceAlarm == null) {
                        return;
                    }
                    DeviceAlarmDetailFragment alarmDetailFragment = findFragment(DeviceAlarmDetailFragment.class);
                    if (alarmDetailFragment == null) {
                        // The alarm is handed to the fragment as a JSON string, together with its
                        // title resolved against this activity.
                        alarmDetailFragment = DeviceAlarmDetailFragment.newInstance(JSON.toJSONString(deviceAlarm), deviceAlarm.getAlarmTitle(DeviceAlarmActivity.this));
                        loadRootFragment(R.id.fl_container, alarmDetailFragment);
                    }
                }
            }).requestAlarm(deviceId,alarmId);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(KEY_ALARM_ID, alarmId);
        outState.putString(KEY_DEVICE_ID, deviceId);
        outState.putInt(KEY_DEVICE_MODULE, deviceModule);
        outState.putInt(KEY_DEVICE_TYPE, deviceType);
        outState.putString(KEY_PLUGIN, plugin);
        super.onSaveInstanceState(outState);
    }

    public DashCam getDashCam() {
        return dashCam;
    }

    public String getCurrentDeviceId() {
        return deviceId;
    }

    /**
     * Asks for confirmation before deleting. The cancel button has no listener, so the callback is
     * not invoked; delete runs deleteAlarm. The callback receives the server's Boolean on success
     * and false on any failure.
     */
    public void showDeleteDialog(final String deviceId, final String alarmId, final Consumer<Boolean> callback) {
        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setMessage(getString(R.string.dc_delete_event_tips));
        messageDialog.setLeftButton(BaseApplication.getAppContext().getString(com.mibetro.midrive.base.R.string.cancel), null);
        messageDialog.setRightButton(BaseApplication.getAppContext().getString(com.mibetro.midrive.base.R.string.delete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteClick(deviceId, alarmId, callback, v);
            }
        });
        messageDialog.show();
    }


    private void onDeleteClick(final String deviceId, final String alarmId, Consumer<Boolean> callback, View v) {
        deleteAlarm(deviceId, alarmId, callback);
    }

    private void deleteAlarm(final String deviceId, final String alarmId, final Consumer<Boolean> callback) {
        // Wraps the callback-style request in an Observable: a failure becomes onError carrying
        // the server message, and a success emits the result and completes. The loading indicator
        // is shown on subscribe and hidden on completion or in onDeleteError. The subscription is
        // registered through addDisposable.
        addDisposable(Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(final ObservableEmitter<Boolean> e) throws Exception {
                        DeleteAlarmV2Request request = new DeleteAlarmV2Request(DeviceAlarmActivity.this, new ResponseCallback2<Boolean>() {
                            @Override
                            public void onFailure(int code, String message) {
                                e.onError(new Exception(message));
                            }

                            @Override
                            public void onResponse(Boolean data) {
                                e.onNext(data);
                                e.onComplete();
                            }
                        });
                        request.deleteAlarmForDevice(deviceId, alarmId);
                    }
                })
                .compose(RxSchedulers.ioMainTransformer())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading();
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        hideLoading();
                    }
                })
                .subscribe(callback, e->onDeleteError(callback, e)));
    }

    /**
     * The error itself is discarded; the caller only learns that the delete failed.
     */
    private void onDeleteError(Consumer<Boolean> callback, Throwable throwable) throws Exception {
        hideLoading();
        callback.accept(false);
    }


}
