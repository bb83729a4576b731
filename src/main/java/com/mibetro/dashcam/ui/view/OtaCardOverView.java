/*
 * Shows up to four label and version rows: device plugin, 4G plugin, rear plugin and electronic
 * data. bindVersions hides the whole card only when all four values are null. Otherwise it shows
 * the card and, for each value, shows the label and value together when the value is non-empty, or
 * hides both.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.mibetro.dashcam.R;

public class OtaCardOverView extends ConstraintLayout {
    /**
     * Each label field is paired with the version field after it, and bindVersions always shows or
     * hides the two together.
     */
    private TextView devicePluginText;
    private TextView devicePluginVersionText;
    private TextView device4gPluginText;
    private TextView device4gPluginVersionText;
    private TextView deviceRearPluginText;
    private TextView deviceRearPluginVersionText;
    private TextView electronicDataText;
    private TextView electronicDataVersionText;

    public OtaCardOverView(Context context) {
        this(context, null);
    }

    public OtaCardOverView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with this as the root adds the layout's children directly to this
        // ConstraintLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.dc_ota_over_view, this);
        devicePluginText = view.findViewById(R.id.device_plugin_tv);
        devicePluginVersionText = view.findViewById(R.id.device_plugin_version_tv);
        device4gPluginText = view.findViewById(R.id.device4g_plugin_tv);
        device4gPluginVersionText = view.findViewById(R.id.device4g_plugin_version_tv);
        deviceRearPluginText = view.findViewById(R.id.device_rear_plugin_tv);
        deviceRearPluginVersionText = view.findViewById(R.id.device_rear_plugin_version_tv);
        electronicDataText = view.findViewById(R.id.tvElectronicData);
        electronicDataVersionText = view.findViewById(R.id.tvElectronicDataVersion);
    }

    public void bindVersions(String pluginVersion, String plugin4GVersion,
                             String pluginRearVersion, String electronicData) {
        // Only null counts here. With ("", null, null, null) the card stays visible, but each of
        // its rows is hidden.
        if (pluginVersion == null && plugin4GVersion == null && pluginRearVersion == null && electronicData == null) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            // TextUtils.isEmpty is true for both null and "", so either one hides the row.
            if (!TextUtils.isEmpty(pluginVersion)) {
                devicePluginText.setVisibility(VISIBLE);
                devicePluginVersionText.setVisibility(VISIBLE);
                devicePluginVersionText.setText(pluginVersion);
            } else {
                devicePluginText.setVisibility(GONE);
                devicePluginVersionText.setVisibility(GONE);
            }

            if (!TextUtils.isEmpty(plugin4GVersion)) {
                device4gPluginText.setVisibility(VISIBLE);
                device4gPluginVersionText.setVisibility(VISIBLE);
                device4gPluginVersionText.setText(plugin4GVersion);
            } else {
                device4gPluginText.setVisibility(GONE);
                device4gPluginVersionText.setVisibility(GONE);
            }

            if (!TextUtils.isEmpty(pluginRearVersion)) {
                deviceRearPluginText.setVisibility(VISIBLE);
                deviceRearPluginVersionText.setVisibility(VISIBLE);
                deviceRearPluginVersionText.setText(pluginRearVersion);
            } else {
                deviceRearPluginText.setVisibility(GONE);
                deviceRearPluginVersionText.setVisibility(GONE);
            }

            if (!TextUtils.isEmpty(electronicData)) {
                electronicDataText.setVisibility(VISIBLE);
                electronicDataVersionText.setVisibility(VISIBLE);
                electronicDataVersionText.setText(electronicData);
            } else {
                electronicDataText.setVisibility(GONE);
                electronicDataVersionText.setVisibility(GONE);
            }
        }
    }
}
