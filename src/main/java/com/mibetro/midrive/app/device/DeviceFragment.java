/*
 * Hosts the device screen: it inflates its layout, starts a Bluetooth LE scan, and embeds a
 * Flutter page for the device list. Scan results come back through BleScanHelp callbacks and, only
 * while the view is resumed, fill a FindDeviceDialog that is created lazily and reused. Closing
 * the dialog stops the scan. Leaving the screen (onPause) dismisses the dialog, and onDestroy
 * releases the scanner. lazyInit reuses an existing FlutterBoostFragment child or builds one
 * carrying the user id, then loads it into the container. onCreate subscribes to refresh, login
 * and logout events on LiveDataBus.
 */
package com.mibetro.midrive.app.device;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDriveBaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.utils.BleScanHelp;
import com.mibetro.midrive.app.view.FindDeviceDialog;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.utils.AppLogger;
import com.idlefish.flutterboost.containers.FlutterBoostFragment;
import com.xiaomi.miot.core.bluetooth.ble.BleDevice;

import io.flutter.embedding.android.RenderMode;

import java.util.HashMap;
import java.util.List;

import kotlin.Unit;

public class DeviceFragment extends MiDriveBaseActivity {

	private static final String TAG = "i";
	
    /**
     * Created on the first non-empty scan result and reused for later ones; set back to null on
     * dismiss or pause, so the next result builds a fresh dialog.
     */
    private FindDeviceDialog findDeviceDialog;

    /**
     * Assigned in startBleScan, which createView calls; the null checks cover calls made before
     * the view exists.
     */
    private BleScanHelp bleScanHelper;

    private FlutterBoostFragment flutterFragment;
	private MainActivity mainActivity;

	/**
	 * Builds the scanner and registers result and failure callbacks, then adds it as an observer
	 * of this component's lifecycle so it receives lifecycle events.
	 */
	private void startBleScan() {
		bleScanHelper = new BleScanHelp((BaseActivity)requireActivity(), true, null, 
            300000,
            1000L);
		bleScanHelper.setScanCallback(new BleScanHelp.BleScanCallback() {
            @Override
            public void onScanStarted() {

            }

            @Override
            public void onScanResults(List<BleDevice> devices) {
                // Empty result lists are ignored. A result that arrives when the view is not
                // RESUMED is dropped, so a late result after onPause cannot reopen the dialog.
                if (!devices.isEmpty()) {
					if (getViewLifecycleOwner().getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
						return;
					}
                    showFindDeviceDialog(devices);
					// The remaining scan time is only logged.
					if (bleScanHelper != null) {
						long remainingSeconds = bleScanHelper.getRemainingScanSeconds();
						AppLogger.debugTag(TAG, "===>Remaining scan time: " + remainingSeconds + " seconds");
					}
                }
            }

            @Override
            public void onScanTimeout() {

            }

            @Override
            public void onScanFailed(int errorCode, String message) {
				AppLogger.errorTag(TAG, "===>BLE scan failed with error code: " + errorCode + "  message:" + message);
            }
        });
        bleScanHelper.setDeviceFoundListener(new BleScanHelp.DeviceFoundListener() {
            @Override
            public void onDeviceFound(BleDevice device) {

            }
        });
		getLifecycle().addObserver(bleScanHelper);
    }
    
    /**
     * Installed as the dialog's dismiss callback: it stops the scan and marks it suspended. The
     * Unit return type lets it stand in for a Kotlin function.
     */
    private Unit onScanCancelled() {
        if (bleScanHelper != null) {
            bleScanHelper.stopScan3();
            bleScanHelper.setScanSuspended(true);
        }
        return null;
    }

	/**
	 * Factory that attaches an empty arguments bundle.
	 */
	public static DeviceFragment newInstance() {
		Bundle args = new Bundle();

		DeviceFragment fragment = new DeviceFragment();
		fragment.setArguments(args);
		return fragment;
	}

	private static void onUserLogin(String e) {
		
	}

	private static void onUserLogout(String e) {

	}

	private static void onAutoRefresh(String refresh) {

	}

	/**
	 * Each scan result replaces the list in the same dialog. On creation, two close paths are
	 * wired: the dismiss callback suspends scanning, and the OnDismissListener stops the scan and
	 * clears the field.
	 */
	private void showFindDeviceDialog(List<BleDevice> devices) {
		if (findDeviceDialog == null) {
			findDeviceDialog = new FindDeviceDialog(requireContext(), bleScanHelper);
			findDeviceDialog.setCanceledOnTouchOutside(true);
			findDeviceDialog.setCancelable(true);
			findDeviceDialog.setDismissCallback(()->onScanCancelled());
            findDeviceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
					bleScanHelper.stopScan3();
					findDeviceDialog = null;
                }
            });
		}
		findDeviceDialog.updateDeviceList(devices);
		findDeviceDialog.show();
	}

	@Override
	public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The two-argument inflate attaches the layout to container; scanning starts as soon as
		// the view is created.
		inflater.inflate(R.layout.fragment_device, container);
		startBleScan();
	}

	@Override
	public void lazyInit() {
		super.lazyInit();
		AppLogger.debugTag(TAG, "lazyInit ");
        // Reuses a child fragment that is already attached, for example one restored after
        // recreation, so only one Flutter container is built.
        flutterFragment = findChildFragment(FlutterBoostFragment.class);
		if (flutterFragment == null) {
			HashMap<String, Object> params = new HashMap<>();
			// The current token's userID goes to the Flutter page as a URL parameter.
			params.put("userId", LoginManager2.getInstance().getUserToken().userID);
			flutterFragment = new FlutterBoostFragment.CachedEngineFragmentBuilder(FlutterBoostFragment.class)
				.renderMode(io.flutter.embedding.android.RenderMode.surface)
				.urlParams(params)
				.url("device.my.flutterMyDevicePage")
				.build();
		}
		loadRootFragment(R.id.container, flutterFragment);
	}

	@Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host activity to be a MainActivity.
		mainActivity = (MainActivity) _mActivity;
		// Each bus channel is observed with this component as the owner, keyed by its event name.
		com.mibetro.midrive.base.bus.LiveDataBus.getInstance().with("auto_refresh", String.class).observe(this, mEventRefreshDevice -> onAutoRefresh(mEventRefreshDevice));
		com.mibetro.midrive.base.bus.LiveDataBus.getInstance().with("user_login_in", String.class).observe(this, mEventLoginUser -> onUserLogin(mEventLoginUser));
		com.mibetro.midrive.base.bus.LiveDataBus.getInstance().with("user_login_out", String.class).observe(this, mEventLogoutUser -> onUserLogout(mEventLogoutUser));
	}
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null here means createView never ran, so no scanner exists.
		if (bleScanHelper != null) {
			bleScanHelper.release();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismissing fires the OnDismissListener, which stops the scan. The field is cleared again
		// here because the dialog may exist without showing.
		if (findDeviceDialog != null && findDeviceDialog.isShowing()) {
			findDeviceDialog.dismiss();
		}
		findDeviceDialog = null;
	}

	@Override
	public void onVisible() {
		super.onVisible();
		AppLogger.debugTag(TAG, "onVisible ");
	}
}
