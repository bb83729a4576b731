/*
 * Each step runs as an RxJava Observable whose emitter is handed to a callback object, and the
 * next step is started from the previous step's success handler: onSimConfigLoaded calls
 * fetchApnList, and onApnListLoaded calls applyApnList. Every subscription is passed to
 * addDisposable. The steps share only the three icons and the host activity. startSync is the
 * single entry point; createView, onResume and the retry button all go through it. The syncing
 * flag stays true while the Bluetooth permission request is pending, so a resume during that wait
 * starts the sequence again.
 */
package com.mibetro.dashcam.ui.activity.cellularnet.apn;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ble.BleDeviceModel;
import com.mibetro.dashcam.ble.ConnectionWaiter;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;
import com.mibetro.dashcam.protobuf.nano.WwanProtos;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.SystemUtils;
import com.google.protobuf.nano.MessageNano;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;

/**
 * Three-step sync: read the SIM network config from the dashcam over BLE, look up matching APNs
 * through ApnRequest, then write them back to the device. Each step's icon spins while it
 * runs and then shows success or failure. Any failure opens a dialog whose cancel finishes the
 * activity and whose retry restarts from step one.
 */
public class ApnAutoSyncFragment extends BaseFragment {
    private static final String TAG = "ApnAutoSyncFragment";
    /**
     * The host must be an ApnAutoActivity; the cast throws ClassCastException otherwise.
     */
    private ApnAutoActivity getApnActivity() {
        return (ApnAutoActivity)getActivity();
    }

    /**
     * There is one icon per step (read, check, apply). Each goes from idle to spinning to success
     * or failure.
     */
    private ImageView readIcon;
    private ImageView checkIcon;
    private ImageView applyIcon;

    /**
     * This is true from startSync until either permission action runs; onResume calls startSync
     * again while it is still set.
     */
    private boolean syncing;

    /**
     * The snack is shown first, then finishing the host is posted on mSafeHandler with a 100
     * delay.
     */
    private void onApplySuccess() {
        showSnack(R.string.dc_apply_success);
        mSafeHandler.postDelayed(getApnActivity()::finish, 100);
    }

    private BleDeviceModel getBleDevice() {
        return getApnActivity().getBleManager();
    }

    /**
     * Observable.create is lazy, so requestDeviceConfig sends nothing until flatMap returns mcc
     * after ConnectionWaiter emits true. A false value becomes an error that reaches
     * onSimConfigError.
     */
    private void readSimConfig() {
        startSpinner(readIcon);
        Observable<WwanProtos.Wwan.DeviceNetWorkConfig> mcc = Observable.create(this::requestDeviceConfig);

        addDisposable(Observable.create(new ConnectionWaiter(getBleDevice()))
                .flatMap(new Function<Boolean, ObservableSource<WwanProtos.Wwan.DeviceNetWorkConfig>>() {
                    @Override
                    public ObservableSource<WwanProtos.Wwan.DeviceNetWorkConfig> apply(Boolean connect) throws Exception {
                        if (connect){
                            return mcc;
                        }else {
                            AppLogger.debugTag(TAG,"connect fail:");
                            return Observable.error(new Exception("connect fail"));
                        }
                    }
                })
                .subscribe(
                this::onSimConfigLoaded,
                this::onSimConfigError
        ));
    }

    /**
     * ApnListCallback settles the emitter, either with the converted APN list or with an error.
     */
    private void requestApnList(String carrier, String mcc, String mnc, ObservableEmitter<Object> emitter) throws Exception {
        new com.mibetro.dashcam.interactor.dashcamApi.ApnRequest(getApnActivity(), new ApnListCallback(this,emitter))
                .getApns(carrier, mcc, mnc);
    }

    /**
     * The cast matches ApnListCallback, which emits only WwanProtos.Wwan.ApnInfo.List. Step three
     * starts spinning before the check icon turns to success.
     */
    private void onApnListLoaded(Object o) throws Exception {
        applyApnList((WwanProtos.Wwan.ApnInfo.List) o);
        setIconSuccess(checkIcon);
    }

    private void onApnListError(Throwable e) throws Exception {
        setIconFailed(checkIcon);
        showErrorDialog(getString(R.string.dc_apn_check_config_fail_title),
                getString(R.string.dc_apn_check_config_fail));
    }

    /**
     * The reply comes through DeviceConfigCallback, built with the same type and id as the packet.
     * This call passes 10000 as the timeout value, where the write step passes 20000.
     */
    private void requestDeviceConfig(ObservableEmitter<WwanProtos.Wwan.DeviceNetWorkConfig> emitter) throws Exception {
        // packet type 2, command 3: read the device's network config
        DashcamProtos.DashcamPacket packet = new DashcamProtos.DashcamPacket();
        packet.type = 2;
        packet.id = 3;

        getBleDevice().getBleClient().sendWithTimeout(2,
                MessageNano.toByteArray(packet), true, new DeviceConfigCallback(this,packet.type, packet.id,emitter), 10000);
    }

    /**
     * DeviceConfigCallback emits only configs with non-empty mcc and mnc. Carrier is not checked,
     * so it may be empty here.
     */
    private void onSimConfigLoaded(WwanProtos.Wwan.DeviceNetWorkConfig config) throws Exception {
        fetchApnList(config.carrier, config.mcc, config.mnc);
        setIconSuccess(readIcon);
    }

    private void onSimConfigError(Throwable throwable) throws Exception {
        setIconFailed(readIcon);
        showErrorDialog(getString(R.string.dc_apn_read_sim_fail_title),
                getString(R.string.dc_apn_read_sim_fail));
    }

    private void fetchApnList(String carrier, String mcc, String mnc) {
        startSpinner(checkIcon);
        addDisposable(Observable.create(emitter -> requestApnList(carrier, mcc, mnc, emitter))
                .subscribe(
                this::onApnListLoaded,
                this::onApnListError
        ));
    }

    /**
     * The applyIcon spinner starts as soon as the list arrives; sendApnList runs on subscription.
     */
    private void applyApnList(WwanProtos.Wwan.ApnInfo.List list) {
        startSpinner(applyIcon);
        addDisposable(Observable.create(emitter -> sendApnList(list, emitter))
                .subscribe(
                this::onApplyResult,
                this::onApplyError
        ));
    }

    private void onApplyError(Throwable e) throws Exception {
        setIconFailed(applyIcon);
        showErrorDialog(getString(R.string.dc_apn_apply_config_fail_title),
                getString(R.string.dc_apn_apply_config_fail));
    }

    /**
     * The list is wrapped in a Wwan message as its APN settings and carried inside the packet.
     */
    private void sendApnList(WwanProtos.Wwan.ApnInfo.List list, ObservableEmitter<Object> emitter) throws Exception {
        // packet type 2, command 2: write the APN settings to the device
        DashcamProtos.DashcamPacket packet = new DashcamProtos.DashcamPacket();
        packet.type = 2;
        packet.id = 2;

        WwanProtos.Wwan wwan = new WwanProtos.Wwan();
        wwan.setApnSettings(list);
        packet.setWwan(wwan);

        getBleDevice().getBleClient().sendWithTimeout(2,
                MessageNano.toByteArray(packet), true, new SendApnCallback(this,packet.type, packet.id,emitter), 20000);
    }

    /**
     * The emitted value (true from SendApnCallback) is ignored; any item counts as success.
     */
    private void onApplyResult(Object mcc) throws Exception {
        onApplySuccess();
        setIconSuccess(applyIcon);
    }

    private void onCancelClick(View v){
        getApnActivity().finish();
    }

    /**
     * A retry restarts from step one; startSync resets all three icons to idle first.
     */
    private void onRetryClick(View v){
        startSync();
    }

    private void setIconSuccess(ImageView imageView) {
        imageView.clearAnimation();
        imageView.setImageResource(R.mipmap.dc_ic_list_connect_success);
    }

    private void setIconFailed(ImageView imageView) {
        imageView.clearAnimation();
        imageView.setImageResource(R.mipmap.dc_ic_list_connect_fail);
    }

    /**
     * This shows the same image as startSpinner but without animation, marking a step that has not
     * started.
     */
    private void setIconIdle(ImageView imageView){
        imageView.clearAnimation();
        imageView.setImageResource(R.mipmap.dc_ic_list_connecting);
    }

    /**
     * The image rotates about its own centre (pivot 0.5, 0.5 relative to itself), one full turn
     * per 1000, repeating until a later clearAnimation in one of the set-icon methods.
     */
    private void startSpinner(ImageView imageView) {
        imageView.clearAnimation();
        imageView.setImageResource(R.mipmap.dc_ic_list_connecting);

        Animation clockwiseAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        clockwiseAnimation.setDuration(1000);
        clockwiseAnimation.setRepeatCount(Animation.INFINITE);
        imageView.startAnimation(clockwiseAnimation);
    }

    /**
     * The dialog cannot be cancelled, so the user must choose cancel (finish) or retry
     * (startSync). Each failure builds a new dialog.
     */
    private void showErrorDialog(String title,String msg){
        MessageDialog messageDialog = new MessageDialog(getApnActivity());
        messageDialog.setDialogTitle(title);
        messageDialog.setMessage(msg);
        messageDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), this::onCancelClick);
        messageDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.retry), this::onRetryClick);
        messageDialog.setCancelable(false);
        messageDialog.show();
    }

    private void startSync(){

        setIconIdle(readIcon);
        setIconIdle(checkIcon);
        setIconIdle(applyIcon);
        syncing = true;
        // The first action clears syncing and finishes the activity; the second clears syncing and
        // starts step one.
        SystemUtils
                .requestBluetoothPermissions(getApnActivity(), new Action() {
                    @Override
                    public void run() throws Exception {
                        syncing = false;
                        getApnActivity().finish();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        syncing = false;
                        readSimConfig();
                    }
                });
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getSupportDelegate().setAnimationEnabled(false);
        // attachToRoot is true, so the layout is added to the container directly.
        View view = inflater.inflate(R.layout.dc_fragment_apn_auto_sync, container, true);
        readIcon = view.findViewById(R.id.icon_read);
        checkIcon = view.findViewById(R.id.icon_check);
        applyIcon = view.findViewById(R.id.icon_apply);

        // The first sync is posted 150 after the views are bound, rather than run inside
        // createView.
        mSafeHandler.postDelayed(this::startSync,150);
    }

    @Override
    public boolean onBackPressedSupport() {
        _mActivity.finish();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(syncing){
            startSync();
        }
    }
}
