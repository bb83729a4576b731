/*
 * Starts the manual APN flow. After a Bluetooth permission request it waits for a dashcam
 * connection and asks the dashcam for its user APN settings. It then stores them on the host
 * ApnManualActivity and pushes ApnManualEditFragment. Control runs from requestStart to
 * loadApnSettings, then through ConnectionWaiter, ensureConnected and sendStartPacket, and
 * GetApnCallback feeds onApnLoaded or onLoadError.
 */
package com.mibetro.dashcam.ui.activity.cellularnet.apn;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ble.ConnectionWaiter;
import com.mibetro.dashcam.ble.DashcamPacketCallback;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.SystemUtils;

import com.google.protobuf.nano.MessageNano;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;

import org.json.JSONObject;

/**
 * 手动APN配置的起始页
 */
public class ApnManualStartFragment extends BaseFragment {

    private final String logTag = "ApnManualStartFragment";

    public ApnManualStartFragment() {
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dc_fragment_apn_manual_start, container, true);
        root.findViewById(R.id.start).setOnClickListener(this::onStartClicked);
    }

    private void onStartClicked(View v) {
        requestStart();
    }

    /**
     * 向Dashcam请求用户APN设置
     */
    private void sendStartPacket(ObservableEmitter emitter) throws Exception {
        final DashcamProtos.DashcamPacket packet = new DashcamProtos.DashcamPacket();
        packet.type = 2;
        packet.id = 5;

        // GetApnCallback either emits the parsed config and completes or fails the stream. 20000
        // is passed as the timeout argument.
        DashcamPacketCallback callback = new GetApnCallback(this, packet.type, packet.id, emitter);
        getManualActivity().getBleManager().getBleClient().sendWithTimeout(2, MessageNano.toByteArray(packet), true, callback, 20000);
    }

    /**
     * A false connection result short-circuits with an error, so the request packet is never sent
     * and onLoadError shows the load-failure toast.
     */
    private ObservableSource<JSONObject> ensureConnected(Observable<JSONObject> getApnSettings, Boolean connected) throws Exception {
        if (connected)
            return getApnSettings;
        AppLogger.debugTag(logTag, "connect fail:");
        return Observable.error(new Exception("connect fail"));
    }

    private void onApnLoaded(JSONObject result) throws Exception {
        hideCircleProgress();
        ApnManualActivity activity = getManualActivity();
        // setConfig must come before start, since the edit page reads this config while building
        // its fields.
        activity.setConfig(result);
        start(new ApnManualEditFragment());
    }

    private void onLoadError(Throwable throwable) throws Exception {
        hideCircleProgress();
        ToastManager.makeErrorToast(getManualActivity(), getString(R.string.dc_load_fail)).show();
    }

    private static void noop() {
    }

    private void loadApnSettings() {
        showCircleProgress();
        // Created lazily: sendStartPacket runs only when flatMap subscribes to it after a true
        // connection result.
        Observable<JSONObject> getApnSettings = Observable.create(this::sendStartPacket);
        addDisposable(Observable.create(new ConnectionWaiter(getManualActivity().getBleManager()))
                .flatMap((Boolean connected) -> ensureConnected(getApnSettings, connected))
                .subscribe(this::onApnLoaded, this::onLoadError));
    }

    private void requestStart() {
        // loadApnSettings runs only through the last callback; the no-op leaves the page idle.
        SystemUtils.requestBluetoothPermissions((CustomActivity) _mActivity, ApnManualStartFragment::noop, this::loadApnSettings);
    }

    private ApnManualActivity getManualActivity() {
        return (ApnManualActivity) getActivity();
    }

}
