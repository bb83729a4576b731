/*
 * Holds four string flags about a device's streaming state and capabilities, with each boolean
 * helper reporting true only when its flag is exactly "1".
 */
package com.mibetro.dashcam.model;

import android.text.TextUtils;

public class StreamLicensed {
    private String device_state;
    private String getstream;
    private String remote_live_enable;
    private String remote_switch_enable;

    public String getDevice_state() {
        return device_state;
    }

    public String getGetstream() {
        return getstream;
    }

    public String getRemote_live_enable() {
        return remote_live_enable;
    }

    public String getRemote_switch_enable() {
        return remote_switch_enable;
    }

    public void setDevice_state(String device_state) {
        this.device_state = device_state;
    }

    public void setGetstream(String getstream) {
        this.getstream = getstream;
    }

    public void setRemote_live_enable(String remote_live_enable) {
        this.remote_live_enable = remote_live_enable;
    }

    public void setRemote_switch_enable(String remote_switch_enable) {
        this.remote_switch_enable = remote_switch_enable;
    }

    // 是否支持直播
    public boolean canLive() {
        // Null, empty, "0" or any other text such as "true" all give false; the isEmpty check also
        // keeps equals from being called on null.
        return !TextUtils.isEmpty(remote_live_enable) && remote_live_enable.equals("1");
    }

    // 是否在直播中
    public boolean isLive() {
        return !TextUtils.isEmpty(device_state) && device_state.equals("1");
    }

    // 是否支持获取流
    public boolean hasStream() {
        return !TextUtils.isEmpty(getstream) && getstream.equals("1");
    }

    // 是否支持单路后录
    public boolean supportAVStreamSwitch() {
        return !TextUtils.isEmpty(remote_switch_enable) && remote_switch_enable.equals("1");
    }
}
