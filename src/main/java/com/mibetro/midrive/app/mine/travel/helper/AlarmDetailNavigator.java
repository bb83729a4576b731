/*
 * Opens the Flutter alarm detail page for one alarm recorded during a trip. It first checks its
 * inputs and the network, then picks the alarm's device id or falls back to the trip's. It builds
 * a parameter map from the alarm and the trip, and passes it with a fixed route to
 * AppUtils.openFlutterPage.
 */
package com.mibetro.midrive.app.mine.travel.helper;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.midrive.app.model.WheelPathReDesignBean;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.base.utils.NetworkUtils;

import java.util.HashMap;

import com.mibetro.midrive.app.mine.travel.alarm.AlarmRecord;

public final class AlarmDetailNavigator {
    private static final String ALARM_DETAIL_ROUTE = "dashcam.cellular.flutterAlarmDetailPage";

    private AlarmDetailNavigator() {
    }

    public static void openAlarmDetail(
            Context context,
            AlarmRecord alarm,
            WheelPathReDesignBean.ListBean trip
    ) {
        // Missing inputs end the call silently, with no toast and no navigation.
        if (context == null || alarm == null || trip == null) {
            return;
        }
        // With no network the user gets the net_error toast, shown through the application
        // context, and no page opens.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastManager.getInstance().showToast(
                    BaseApplication.getAppContext(),
                    context.getString(R.string.net_error)
            );
            return;
        }
        String alarmId = alarm.getAlarmId();
        // The alarm's own device id wins, and a null or empty one falls back to the trip's, e.g.
        // alarm "" and trip "D1" gives "D1".
        String deviceId = !TextUtils.isEmpty(alarm.getDeviceId())
                ? alarm.getDeviceId()
                : trip.getDeviceId();
        // The page needs both ids, so if either is still empty nothing opens.
        if (TextUtils.isEmpty(alarmId) || TextUtils.isEmpty(deviceId)) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("alarmId", alarmId);
        // alarmType is only added when non-null, so the page sees the key as absent. The trip
        // fields below are always put, even if they are null.
        if (alarm.getAlarmType() != null) {
            params.put("alarmType", alarm.getAlarmType());
        }
        params.put("deviceType", trip.getDeviceType());
        params.put("deviceModule", trip.getDeviceModule());
        params.put("channel", trip.getDeviceChannel());
        AppUtils.openFlutterPage(context, ALARM_DETAIL_ROUTE, params);
    }
}
