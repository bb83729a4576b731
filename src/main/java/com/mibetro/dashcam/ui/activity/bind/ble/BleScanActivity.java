/*
 * Runs a Bluetooth LE search for dash cams while a ripple and spinning-icon animation plays, then
 * routes the result. After the Bluetooth permission is granted, startScan builds a list of (type,
 * module) filter pairs from either the current plugin or the current category and searches for up
 * to ten seconds. Each reported device is checked against its channel, and matches are gathered
 * without duplicates in foundDevices on the main thread. When the search stops, fails or errors,
 * showScanResult either passes the list to BleScanResultActivity and closes this screen, or shows
 * the failure panel, whose retry button asks for permission again and rescans. onDestroy stops the
 * search and clears the animations.
 */
package com.mibetro.dashcam.ui.activity.bind.ble;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.manager.DashCamRegistry;
import com.mibetro.dashcam.ui.activity.bind.GuideBaseActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.SystemUtils;
import com.mibetro.midrive.base.utils.AppLogger;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;
import com.xiaomi.miot.core.bluetooth.ble.BleDevice;
import com.xiaomi.miot.core.bluetooth.ble.callback.SearchCallback;

import callback.ActionCallback;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public class BleScanActivity extends GuideBaseActivity {

    /**
     * Devices gathered by the current search and passed whole to the result screen. Retry is only
     * reachable when this list is empty, so each rescan starts from an empty list.
     */
    private final ArrayList<BleDevice> foundDevices = new ArrayList<>();
    private ImageView waveView1;
    private ImageView waveView2;
    private ImageView waveView3;
    private ImageView scanIcon;
    private View retryView;
    private View scanContainer;
    private View scanFailContainer;

    /**
     * Only waveView1 is tested because all four views are assigned together in onCreate, so a
     * non-null waveView1 means the other three are set too.
     */
    private void clearWaveAnimations() {
        if (waveView1 != null) {
            waveView1.clearAnimation();
            waveView2.clearAnimation();
            waveView3.clearAnimation();
            scanIcon.clearAnimation();
        }
    }

    /**
     * Turns each DeviceType the dash cam supports into a (type, module) pair, which is the filter
     * form the MiBeacon search takes. The order follows supportList().
     */
    private List<Pair<Integer, Integer>> toDeviceTypePairs(DashCam dashCam) {
        List<Pair<Integer, Integer>> result = new ArrayList<>();
        for (DeviceType deviceType : dashCam.supportList()) {
            result.add(new Pair<Integer, Integer>(deviceType.getType(), deviceType.getModule()));
        }
        return result;
    }

    /**
     * Retry goes back through the permission request rather than straight to startScan, so a
     * permission revoked in the meantime is asked for again.
     */
    private void onRetryClick(View v) {
        handleScanPermission();
    }

    /**
     * Duplicate detection relies on BleDevice.equals, so a device reported twice during one search
     * is kept once.
     */
    private void addDevice(BleDevice bleDevice) throws Exception {
        if (!foundDevices.contains(bleDevice)) {
            foundDevices.add(bleDevice);
        }
    }

    /**
     * An error is handled like a normal end: whatever was found so far is shown.
     */
    private void onScanError(Throwable throwable) throws Exception {
        showScanResult();
    }

    private void onScanComplete() throws Exception {
        showScanResult();
    }

    /**
     * With devices found, it opens the result list and finishes, so Back does not return to the
     * scan. With none, it stops the icon spin, swaps in the fail icon, hides the scanning panel
     * and slides the fail panel up into place.
     */
    private void showScanResult() {
        if (foundDevices != null && foundDevices.size() > 0) {
            Intent intent = createIntent(BleScanResultActivity.class);
            intent.putParcelableArrayListExtra(BleScanResultActivity.EXTRA_RESULT_LIST, foundDevices);
            startActivity(intent);
            finish();
        } else {
            AppLogger.debug("===> onScanStop");
            scanIcon.clearAnimation();
            scanIcon.setImageResource(R.mipmap.dc_ic_bluetooth_scan_fail);
            scanContainer.setVisibility(View.GONE);
            scanFailContainer.setVisibility(View.VISIBLE);
            // Y moves from 0.7 of the panel's own height below its place to 0 over 200 ms. For a
            // 100 px panel, it starts 70 px low.
            Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0.7f, Animation.RELATIVE_TO_SELF, 0f);
            animation.setDuration(200);
            scanFailContainer.startAnimation(animation);
        }
    }

    //开始波纹动画
    private void startWaveAnimations() {
        // The three waves cover back-to-back scale ranges (1→1.89, 1.89→3.64, 3.64→4.89) with
        // alpha fading 0.16→0.08→0.04→0, so together they look like one ring spreading out every
        // 800 ms.
        startWave1Animation();
        startWave2Animation();
        startWave3Animation();
        startIconRotation();
    }

    //波纹1动画
    private void startWave1Animation() {
        // With true, the set's linear interpolator is shared by both children. The 800 ms duration
        // set on the set is pushed down to them. AnimationSet ignores its own repeat count, so
        // INFINITE is set on each child instead.
        AnimationSet animationSet = new AnimationSet(true);
        //伸缩动画
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.89f, 1f, 1.89f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        //透明度动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.16f, 0.08f);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(800);
        animationSet.setInterpolator(new LinearInterpolator());
        waveView1.startAnimation(animationSet);
    }

    //波纹2动画
    private void startWave2Animation() {
        AnimationSet animationSet = new AnimationSet(true);
        //伸缩动画
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.89f, 3.64f, 1.89f, 3.64f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        //透明度动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.08f, 0.04f);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(800);
        animationSet.setInterpolator(new LinearInterpolator());
        waveView2.startAnimation(animationSet);
    }

    //波纹3动画
    private void startWave3Animation() {
        AnimationSet animationSet = new AnimationSet(true);
        //伸缩动画
        ScaleAnimation scaleAnimation = new ScaleAnimation(3.64f, 4.89f, 3.64f, 4.89f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        //透明度动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.04f, 0f);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(800);
        animationSet.setInterpolator(new LinearInterpolator());
        waveView3.startAnimation(animationSet);
    }

    //图标旋转
    private void startIconRotation() {
        // One full turn every 800 ms, in step with the wave cycle.
        AnimationSet animationSet2 = new AnimationSet(true);
        //旋转动画
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        animationSet2.addAnimation(rotateAnimation);
        animationSet2.setDuration(800);
        animationSet2.setInterpolator(new LinearInterpolator());
        scanIcon.startAnimation(animationSet2);
    }

    /**
     * Resets the views to the scanning state, which matters on retry because the fail panel is
     * showing then. A plugin takes precedence over a category. With neither, pairs stays empty and
     * the search gets an empty filter.
     */
    private void startScan() {
        scanIcon.setImageResource(R.mipmap.dc_ic_bluetooth_scan);
        scanContainer.setVisibility(View.VISIBLE);
        scanFailContainer.setVisibility(View.GONE);
        startWaveAnimations();

        List<Pair<Integer, Integer>> pairs = new ArrayList<>();
        if (getPlugin() != null) {
            //获取当前model支持的type和module
            pairs.addAll(toDeviceTypePairs(DashCamRegistry.getInstance(this).getByPlugin(getPlugin())));
        } else if (getCategory() >= 0) {
            List<DashCam> dashCamList = DashCamRegistry.getInstance(this).findByCategory(getCategory());
            for (DashCam dashCam : dashCamList) {
                // Only dash cams that support BLE and whose plugin is enabled add their pairs.
                // Pairs shared by several dash cams are added once per dash cam.
                if (dashCam.supportBLE() && BaseApplication.fromContext(this).isPluginEnabled(dashCam)) {
                    pairs.addAll(toDeviceTypePairs(dashCam));
                }
            }
        }
        // Adapts the callback search to an Observable. onFound emits, and both onStop and onFailed
        // complete, so a failed search follows the same result path as one that ran its 10000 ms
        // to the end.
        Observable<BleDevice> bleDeviceObservable = Observable.create(new ObservableOnSubscribe<BleDevice>() {
            @Override
            public void subscribe(final ObservableEmitter<BleDevice> emitter) throws Exception {
                BluetoothManager.get().searchBleByMiBeacon(pairs, new SearchCallback() {
                    @Override
                    public void onFound(BleDevice bleDevice) {
                        // Looks up the dash cam for the reported type and model so the device's
                        // channel can be checked against it. Devices that fail the check are
                        // dropped silently.
                        DashCam dashCam = DashCamRegistry.getInstance(BleScanActivity.this).findByDeviceType(new DeviceType(bleDevice.deviceType, bleDevice.deviceModel));
                        //过滤当前通道的设备
                        if (DashCamUtils.isSupportedByPlugin(bleDevice.deviceChannel, dashCam)) {
                            emitter.onNext(bleDevice);
                        }
                    }

                    @Override
                    public void onStop() {
                        emitter.onComplete();
                    }

                    @Override
                    public void onFailed(int code) {
                        // The failure code is discarded; the stream simply completes.
                        emitter.onComplete();
                    }
                }, 10000);
            }
        });
        // The stream goes through ioMainTransformer before addDevice and showScanResult touch the
        // list and views. The subscription is handed to addDisposable from the base class.
        addDisposable(bleDeviceObservable.compose(RxSchedulers.<BleDevice>ioMainTransformer()).subscribe(
                bleDevice -> addDevice(bleDevice),
                throwable -> BleScanActivity.this.onScanError(throwable),
                () -> BleScanActivity.this.onScanComplete()));
    }

    /**
     * The first callback closes this screen and the second starts the scan;
     * requestBluetoothPermissions decides which one runs.
     */
    void handleScanPermission() {
        SystemUtils.requestBluetoothPermissions(this, new ActionCallback() {
            @Override
            public void run() throws Exception {
                finish();
            }
        }, new ActionCallback() {
            @Override
            public void run() throws Exception {
                startScan();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_ble_scan);
        // The plugin name wins over the category name for both messages. If neither is set, the
        // messages use an empty name.
        setTitle("");
        String name = "";
        if (getPlugin() != null) {
            name = DashCamUtils.getPluginName(this, getPlugin());
        } else if (getCategory() >= 0) {
            name = DashCamUtils.getCategoryName(this, getCategory());
        }
        ((TextView) findViewById(R.id.scanning)).setText(getString(R.string.dc_ble_scan_info_2, name));
        ((TextView) findViewById(R.id.scan_fail)).setText(getString(R.string.dc_ble_scan_fail, name));
        waveView1 = findViewById(R.id.iv_wave_1);
        waveView2 = findViewById(R.id.iv_wave_2);
        waveView3 = findViewById(R.id.iv_wave_3);
        scanIcon = findViewById(R.id.iv_ble_scan);
        retryView = findViewById(R.id.retry);
        scanContainer = findViewById(R.id.scan_container);
        scanFailContainer = findViewById(R.id.scan_fail_container);
        findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BleScanActivity.this.onRetryClick(v);
            }
        });
        // Must come after the views are bound, because startScan uses scanIcon and both containers
        // right away.
        handleScanPermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearWaveAnimations();
        // Stops the search so the callbacks no longer feed the stream after the screen is gone.
        BluetoothManager.get().stopSearch();
    }
}
