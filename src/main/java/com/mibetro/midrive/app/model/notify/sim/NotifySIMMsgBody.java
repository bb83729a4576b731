/*
 * Base class for SIM notification handlers that holds the SIM identity (deviceId, imsi, msisdn),
 * its device and type codes, which the subclasses fill in through setters and read when building
 * their text. Subclasses use getSimCardEnd4 for the digits in their messages and gotoSimTraffic
 * for their click action. A nested DTO carries offline-device fields alongside.
 */
package com.mibetro.midrive.app.model.notify.sim;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.CustomActivity;

public abstract class NotifySIMMsgBody implements NotifyMsgHandler {

    /**
     * Numeric codes for SIM message kinds; this class never compares type against them.
     */
    public static final int SIM_DEVICE_FIRST_TIME_INTO_NETWORK = 4;
    public static final int SIM_NETWORK_RESTORE = 8;
    public static final int SIM_GOT_PAY = 9;
    public static final int SIM_TRAFFIC_OVER = 10;
    public static final int SIM_TRAFFIC_PACKAGE_EXPIRING = 11;

    public String deviceId;
    public String imsi;
    public String msisdn;
    /**
     * Integer fields start at 0 rather than null, so the getters return 0 when nothing was set.
     */
    public Integer type = 0;
    /**
     * Stored through the NotifyMsgHandler interface; not read in this class.
     */
    public NotifyMsg notifyMsg;
    public Integer simType = 0;
    public PlatformDevice device;
    public OfflineDeviceDTO offlineDeviceDTO;

    public void call(CustomActivity context) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call, so no call permission is needed.
        Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
        try {
            context.startActivity(dialIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public PlatformDevice getDevice() {
        return device;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getImsi() {
        return imsi;
    }

    public String getMsisdn() {
        return msisdn;
    }

    /**
     * msisdn is preferred over imsi, and an empty string comes back when both are empty. For
     * example, an msisdn of "12345678" gives "5678". A non-empty value shorter than four
     * characters makes substring throw StringIndexOutOfBoundsException.
     */
    public String getSimCardEnd4() {
        String simCardEnd4 = "";
        if (!TextUtils.isEmpty(msisdn)) {
            simCardEnd4 = msisdn.substring(msisdn.length() - 4);
        } else if (!TextUtils.isEmpty(imsi)) {
            simCardEnd4 = imsi.substring(imsi.length() - 4);
        }
        return simCardEnd4;
    }

    public Integer getSimType() {
        return simType;
    }

    public Integer getType() {
        return type;
    }

    public void gotoSimTraffic(Context context) {
        // Both deviceId and imsi are required. Otherwise the call does nothing and gives no
        // feedback; device is passed on even if it is null.
        if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(imsi)) {
            MiDrive.getInstanceFrom(context).onDeviceMessage(device, deviceId, imsi);
        }
    }

    public void setDevice(PlatformDevice device) {
        this.device = device;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    @Override
    public void setNotifyMsg(NotifyMsg notifyMsg) {
        this.notifyMsg = notifyMsg;
    }

    public void setSimType(Integer simType) {
        this.simType = simType;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Leaves out device, notifyMsg and offlineDeviceDTO.
        return "NotifySIMMsgBody{" +
                "deviceId=" + deviceId +
                ", imsi=" + imsi +
                ", msisdn=" + msisdn +
                ", type=" + type +
                ", simType=" + simType +
                '}';
    }

    /**
     * Plain holder with boxed fields that stay null until set.
     */
    public static class OfflineDeviceDTO {
        public Integer type;
        public String deviceId;
        public Integer module;
        public Long channel;

        public Long getChannel() {
            return channel;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public Integer getModule() {
            return module;
        }

        public Integer getType() {
            return type;
        }

        public void setChannel(Long channel) {
            this.channel = channel;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setModule(Integer module) {
            this.module = module;
        }

        public void setType(Integer type) {
            this.type = type;
        }
    }
}
