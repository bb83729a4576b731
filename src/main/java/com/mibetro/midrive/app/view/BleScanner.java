/*
 * Shows a Bluetooth scan strip: a scan icon spinning while attached, and a horizontal list of
 * found BleDevice items. When the list is empty it shows "not found" and help texts instead.
 * onMeasure works out how many items fit. The adapter shows at most that many, and an arrow with
 * the hidden count appears and makes the whole view clickable. Tapping an item passes its device
 * to the BleDevice callback. The help text opens a web page whose URL comes from the app config.
 */
package com.mibetro.midrive.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.browser.WebViewActivity;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.xiaomi.miot.core.bluetooth.ble.BleDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import callback.Consumer2;

public class BleScanner extends FrameLayout {

    private ImageView scanIcon;
    private TextView notFoundText;
    private TextView helpText;
    private RecyclerView deviceList;
    private Consumer2<BleDevice> deviceClickCallback;
    private View.OnClickListener itemClickListener;
    /**
     * Starts empty; setDevices replaces it with the caller's list, which may be null.
     */
    private List<BleDevice> devices = new ArrayList<>();
    private View rootView;
    private View arrowContainer;
    private TextView countText;
    private DeviceAdapter adapter;
    private int maxVisibleCount;

    public BleScanner(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public BleScanner(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BleScanner(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * A null list counts as zero devices.
     */
    private int getDeviceItemCount() {
        if (devices != null) {
            return devices.size();
        }
        return 0;
    }

    /**
     * Only called by the adapter with positions below its item count.
     */
    private BleDevice getDevice(int position) {
        return devices.get(position);
    }

    /**
     * Returns the first plugin, in the map's iteration order, whose support list contains the
     * type. Returns null when there are no plugins or none match.
     */
    private IPlatformPlugin findPluginFor(DeviceType deviceType) {
        IPlatformPlugin plugin = null;
        Map<String, IPlatformPlugin> platformPlugins = MiDrive.getInstanceFrom(getContext()).getPlatformPlugins();
        if (platformPlugins != null && platformPlugins.size() > 0) {
            for (IPlatformPlugin platformPlugin : platformPlugins.values()) {
                if (platformPlugin.supportList().contains(deviceType)) {
                    plugin = platformPlugin;
                    break;
                }
            }
        }
        return plugin;
    }

    private void initView(Context context) {
        // Inflates the layout straight into this FrameLayout, so the lookups below search its
        // children.
        LayoutInflater.from(context).inflate(R.layout.item_ble_scanner, this);
        rootView = findViewById(R.id.root);
        scanIcon = findViewById(R.id.scan_icon);
        notFoundText = findViewById(R.id.scan_not_find);
        helpText = findViewById(R.id.scan_help);
        deviceList = findViewById(R.id.recyclerview);
        arrowContainer = findViewById(R.id.arrow_container);
        countText = findViewById(R.id.count);
        // Only the help text has a click listener from the start; the root gets one in
        // updateMoreVisibility.
        helpText.setOnClickListener(this::onHelpClick);
        adapter = new DeviceAdapter();
        deviceList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        deviceList.setAdapter(adapter);
    }

    private void onHelpClick(View view) {
        analytics.Analytics.onEvent("Event_app_add_page_scan_help_click");
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(getContext() instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("url", AppConfigManager.getInstance().getAppConfigs().appParamList.h5BleScanHelper);
        getContext().startActivity(intent);
    }

    private void dispatchItemClick(View view) {
        if (itemClickListener != null) {
            itemClickListener.onClick(view);
        }
    }

    private void startScanAnimation() {
        // One full turn about the icon's centre per second, repeated forever at constant speed.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        scanIcon.startAnimation(rotateAnimation);
    }

    private void updateMoreVisibility() {
        // With 5 devices and room for 3, the arrow shows "2". A count of 0, before measuring or
        // when nothing fits, never shows the arrow.
        if (maxVisibleCount > 0 && getDeviceItemCount() > maxVisibleCount) {
            arrowContainer.setVisibility(VISIBLE);
            countText.setText(String.valueOf(getDeviceItemCount() - maxVisibleCount));
            // While devices are hidden, tapping the strip outside an item goes to the listener set
            // by setItemClick.
            rootView.setOnClickListener(this::dispatchItemClick);
        } else {
            arrowContainer.setVisibility(GONE);
            rootView.setOnClickListener(null);
        }
    }

    public void setDevices(List<BleDevice> devices) {
        // Keeps the caller's list as is; later changes to it show after the next notify.
        this.devices = devices;
        // A null or empty list swaps the list for the not-found and help texts.
        if (getDeviceItemCount() == 0) {
            notFoundText.setVisibility(View.VISIBLE);
            helpText.setVisibility(View.VISIBLE);
            deviceList.setVisibility(View.GONE);
        } else {
            notFoundText.setVisibility(View.GONE);
            helpText.setVisibility(View.GONE);
            deviceList.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
        // The arrow and hidden count depend on the new size, so they are recomputed too.
        updateMoreVisibility();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The spin runs only while attached; it is cleared on detach so it doesn't keep running
        // after removal.
        startScanAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        scanIcon.clearAnimation();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each item takes 90dp including spacing, and three 16dp units are kept for the "more"
        // arrow. A 360dp width fits (360 - 48) / 90 = 3 items, with integer division. A new
        // count changes the adapter's item count and the arrow, so both are updated.
        int itemWidthPlusSpace = (int) DensityUtils.dipToPx(getResources(), 90);
        int moreWidth = (int) (DensityUtils.dipToPx(getResources(), 16) * 3);
        int codeWidth = getMeasuredWidth() - moreWidth;
        // Only a change in the count triggers a rebind, so repeated measure passes cost nothing
        // extra.
        if (codeWidth / itemWidthPlusSpace != maxVisibleCount) {
            maxVisibleCount = codeWidth / itemWidthPlusSpace;
            adapter.notifyDataSetChanged();
            updateMoreVisibility();
        }
    }

    public void setBleDeviceClick(Consumer2<BleDevice> bleDeviceClick) {
        deviceClickCallback = bleDeviceClick;
    }

    public void setItemClick(View.OnClickListener itemClick) {
        itemClickListener = itemClick;
    }

    class DeviceAdapter extends RecyclerView.Adapter<DeviceViewHolder> {

        @NonNull
        @Override
        public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ble_scanner_device, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
            holder.bind(getDevice(position));
        }

        @Override
        public int getItemCount() {
            // Capped at the visible count once it is known; before that, or when it is 0, every
            // device is shown.
            return maxVisibleCount > 0 ? Math.min(getDeviceItemCount(), maxVisibleCount) : getDeviceItemCount();
        }
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView iconView;
        private TextView nameView;
        private BleDevice device;

        public DeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            nameView = itemView.findViewById(R.id.name);
            itemView.setOnClickListener(this);
        }

        public void bind(BleDevice device) {
            this.device = device;
            // The plugin is matched on the device's type and model, wrapped in a DeviceType.
            DeviceType deviceType = new DeviceType();
            deviceType.setType(device.deviceType);
            deviceType.setModule(device.deviceModel);
            IPlatformPlugin plugin = findPluginFor(deviceType);
            // The icon is set only when a matching plugin is found.
            if (plugin != null) {
                iconView.setImageResource(plugin.getPluginSimpleIcon());
            }
            nameView.setText(device.getName());
        }

        @Override
        public void onClick(View view) {
            // Clicks before bind, or with no callback set, are ignored.
            if (deviceClickCallback != null && device != null) {
                // Any exception thrown by the callback is caught and its stack trace printed.
                try {
                    deviceClickCallback.accept(device);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
