/*
 * Shows the details page for one sub-device, which is passed in as JSON in the fragment arguments.
 * onAttach captures the host activity and onCreate parses the sub-device, so both must run before
 * any view callback, and most actions dereference subDevice without checking it. The details
 * button opens AddSensorIdFragment using the cached database record rather than the server copy.
 * The unbind button asks for confirmation and then calls DeleteSubdeviceInteractor.
 * UnbindResponseCallback, a separate class, handles the result through the static accessors and
 * closes the page. Each time the page becomes visible it sets the title, hides the more button and
 * requests the sub-device again.
 */
package com.mibetro.dashcam.ui.activity.tirepressure.bind;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.interactor.dashcamApi.DeleteSubdeviceInteractor;
import com.mibetro.dashcam.interactor.dashcamApi.SubDeviceService;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.DBSubDeviceInfo;
import com.mibetro.dashcam.model.SubDevice;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.JsonUtils;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.CryptoUtils;

import java.util.List;

import callback.ResponseCallback2;

public class SubDeviceDetailsFragment extends BaseFragment {
    /**
     * Argument key for the sub-device JSON; onSaveInstanceState writes under the same key.
     */
    public static final String ARG_SUB_DEVICE = "SubDeviceDetailsFragment_subDevice";
    private static final String ARG_PARAM2 = "param2";
    public static final String UPDATE_ACTION = "update_sub_device_details";
    /**
     * Set in onAttach by casting the context, so a host that is not a BaseProjectActivity throws
     * ClassCastException there.
     */
    private BaseProjectActivity activity;


    /**
     * Stays null when the argument is missing or empty; refreshDevice, getCacheSubDevice and
     * unBind dereference it unchecked.
     */
    private SubDevice subDevice;
    private String pendingDeviceId;

    /**
     * These package-private accessors let UnbindResponseCallback read the private host and
     * sub-device and trigger closeSelf.
     */
    static BaseProjectActivity getHostActivity(SubDeviceDetailsFragment fragment) {
        return fragment.activity;
    }

    static SubDevice getSubDevice(SubDeviceDetailsFragment fragment) {
        return fragment.subDevice;
    }

    static void close(SubDeviceDetailsFragment fragment) {
        fragment.closeSelf();
    }

    /**
     * Expects the JSON written by JsonUtils.toJson. A null or empty string leaves subDevice null.
     */
    public static SubDeviceDetailsFragment newInstance(String subDevice) {
        SubDeviceDetailsFragment fragment = new SubDeviceDetailsFragment();
        Bundle args = new Bundle();
        // onCreate reads this back and parses it with JsonUtils.fromString.
        args.putString(ARG_SUB_DEVICE, subDevice);
        fragment.setArguments(args);
        return fragment;
    }

    private void refreshDevice() {
        SubDeviceService subDeviceService = new SubDeviceService(activity, new ResponseCallback2<SubDevice>() {
            @Override
            public void onResponse(SubDevice response) {
            }

            @Override
            public void onFailure(int code, String exceptionMessage) {
            }
        });
        // The cast to int keeps only the low 32 bits of the long id.
        subDeviceService.requestSubDevice((int) subDevice.getId(), subDevice.getOfflineDeviceId());
    }

    private SubDevice getCacheSubDevice() {
        DeviceDatabase deviceDatabase = DeviceDatabase.getInstance(activity);
        // The cache key is the MD5 hex of the offline device id followed by the id's decimal text,
        // so offline id "abc" and id 5 hash "abc5"; getDbData-side rows must be stored under the
        // same key to be found.
        String uniqueId = CryptoUtils.md5Hex(subDevice.getOfflineDeviceId() + subDevice.getId());
        DBSubDeviceInfo subDeviceInfo = deviceDatabase.getSubDeviceInfo(uniqueId);
        if (subDeviceInfo != null) {
            // The local variable shadows the field, so the field itself is not replaced by the
            // cached copy.
            SubDevice subDevice = new SubDevice();
            subDevice.setId(subDeviceInfo.getId());
            subDevice.setType(subDeviceInfo.getType());
            // Content is parsed without an empty check, unlike the list fragment's getDbData.
            List<SubDevice.ContentBean> contentBeans = JsonUtils.fromStringType(subDeviceInfo.getContent(), new com.google.gson.reflect.TypeToken<List<SubDevice.ContentBean>>() {
            }.getType());
            subDevice.setContent(contentBeans);
            subDevice.setOfflineDeviceId(subDeviceInfo.getOfflineDeviceId());
            return subDevice;
        }
        // No row under the key; details then returns without navigating.
        return null;
    }

    private void bindViews(View root) {
        // General device types use a different background image; other types keep the layout's
        // image.
        if(DashCamUtils.isGeneralDeviceType()){
            ImageView ivBg = root.findViewById(R.id.ivBg);
            ivBg.setImageResource(R.mipmap.dc_sub_device_tire_pressure_intl);
        }
        root.findViewById(R.id.tvDetails).setOnClickListener(v -> details(v));
        root.findViewById(R.id.tvUnBind).setOnClickListener(v -> confirmUnbind(v));

    }

    private void details(View v) {
        if (ClickGuard.isRapidClick()) {
            return;
        }
        SubDevice subDeviceCache = getCacheSubDevice();
        // sub device not exsit or type not TPMS or device content not exist
        if (subDeviceCache == null || subDeviceCache.getType() != 1 || subDeviceCache.getContent() == null || subDeviceCache.getContent().isEmpty()) {
            return;
        }

        // The cached copy, not the field, is serialized and handed on together with its offline
        // device id.
        extraTransaction()
                .setCustomAnimations(
                        com.mibetro.midrive.base.R.anim.v_fragment_enter,
                        com.mibetro.midrive.base.R.anim.v_fragment_pop_exit,
                        com.mibetro.midrive.base.R.anim.v_fragment_pop_enter,
                        com.mibetro.midrive.base.R.anim.v_fragment_exit
                )
                .startDontHideSelf(AddSensorIdFragment.newInstance(JsonUtils.toJson(subDeviceCache), true, subDeviceCache.getOfflineDeviceId()));
    }

    private void unBind(View v) {
        // The spinner shown here is hidden by UnbindResponseCallback on both success and failure.
        showCircleProgress();

        DeleteSubdeviceInteractor subDeviceUnbindInteractor = new DeleteSubdeviceInteractor(activity, new UnbindResponseCallback(this));
        subDeviceUnbindInteractor.deleteSubdevice(subDevice);
    }

    private void confirmUnbind(View v) {
        MessageDialog messageDialog = new MessageDialog(activity);
        // The cancel button below has a null listener; only confirm runs unBind.
        messageDialog.setMessage(getString(R.string.dc_confirm_unbind), 1);
        messageDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
        messageDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), this::unBind);
        messageDialog.show();
    }

    private void closeSelf() {
        // Inside ConnectedDevicesActivity the page is one fragment on a stack and is popped; under
        // any other host it is the whole screen, so the activity is finished.
        if (activity instanceof ConnectedDevicesActivity) {
            pop();
        } else {
            activity.finish();
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true, inflate returns the container, so bindViews searches the whole
        // container for its views.
        View rootView = inflater.inflate(R.layout.dc_fragment_sub_device_details, container, true);

        bindViews(rootView);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (BaseProjectActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // An empty or missing string leaves subDevice null because of the isEmpty check below.
            String argSubDevice = getArguments().getString(ARG_SUB_DEVICE, null);
            if (!TextUtils.isEmpty(argSubDevice)) {
                this.subDevice = JsonUtils.fromString(argSubDevice, SubDevice.class);
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads only getArguments(), not the savedInstanceState bundle.
        outState.putString(ARG_SUB_DEVICE, JsonUtils.toJson(subDevice));
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Runs on every visibility change, so returning from AddSensorIdFragment resets the title,
        // hides the more button the list page installs, and requests the device again.
        activity.setTitle(getString(R.string.dc_details));
        activity.hideMore();
        refreshDevice();
    }

}
