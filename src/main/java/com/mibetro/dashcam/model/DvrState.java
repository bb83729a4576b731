/*
 * Holds the device state as raw strings, one per flag, and turns them into booleans through helper
 * methods. Each helper compares its field exactly against a fixed string such as "1", so null,
 * empty or any unexpected value reads as false. The one exception is isFrontCamera, which treats
 * null and empty as the front sensor. Setters store values unchanged and do no validation.
 */
package com.mibetro.dashcam.model;

import android.text.TextUtils;

public class DvrState {
    private String acc;//车机电源状态 0 关闭 1 开启
    private String adas_calib;
    private String audio_rec;//mic是否开启
    /**
     * "backcam":"0",//是否支持后置摄像头 0 没有， 1 有
     */
    private String backcam;
    private String backcammodel;
    private String edog;
    private String external_gps;//GPS是否插入 0 没插入 1 插入
    private String gps;
    private String parking;//0 非停车模式 1 停车模式
    private String rec;
    private String sdstate;
    private String sensor;//0 或空为前置
    private String timelapse;
    private String internal_record_enable;

    /**
     * accOff and accOn are not opposites: when acc is null, empty or any value other than "0" or
     * "1", both return false.
     */
    public boolean accOff() {
        return "0".equals(acc);
    }

    public boolean accOn() {
        return "1".equals(acc);
    }

    public String getAcc() {
        return acc;
    }

    public String getAdas_calib() {
        return adas_calib;
    }

    public String getAudio_rec() {
        return audio_rec;
    }

    public String getBackcam() {
        return backcam;
    }

    public String getBackcammodel() {
        return backcammodel;
    }

    public String getEdog() {
        return edog;
    }

    public String getExternal_gps() {
        return external_gps;
    }

    public String getGps() {
        return gps;
    }

    public String getParking() {
        return parking;
    }

    public String getRec() {
        return rec;
    }

    public String getSdstate() {
        return sdstate;
    }

    public String getSensor() {
        return sensor;
    }

    public String getTimelapse() {
        return timelapse;
    }

    public boolean hasExternalGps() {
        return "1".equals(external_gps);
    }

    public boolean innerCamIsOpen() {
        return "1".equals(internal_record_enable);
    }

    public boolean isAudioRecOn() {
        return "1".equals(audio_rec);
    }

    /**
     * Delegates to the static isFrontCamera, so the instance check and the raw-string check share
     * one rule.
     */
    public boolean isFrontCamera() {
        return isFrontCamera(sensor);
    }

    public boolean isParking() {
        return "1".equals(parking);
    }

    /**
     * Only the exact strings "2" and "3" match; null or any other model value, including "1",
     * returns false.
     */
    public boolean isRc21OrRc41() {
        return "2".equals(backcammodel) || "3".equals(backcammodel);
    }

    public boolean isRec() {
        return "1".equals(rec);
    }

    // sdstate=1 表示SD卡异常
    public boolean isSdAbnormal() {
        return "1".equals(sdstate);
    }

    public void setAcc(String acc) {
        this.acc = acc;
    }

    public void setAdas_calib(String adas_calib) {
        this.adas_calib = adas_calib;
    }

    public void setAudio_rec(String audio_rec) {
        this.audio_rec = audio_rec;
    }

    public void setBackcam(String backcam) {
        this.backcam = backcam;
    }

    public void setBackcammodel(String backcammodel) {
        this.backcammodel = backcammodel;
    }

    public void setEdog(String edog) {
        this.edog = edog;
    }

    public void setExternal_gps(String external_gps) {
        this.external_gps = external_gps;
    }

    public void setGps(String gps) {
        this.gps = gps;
    }

    public void setParking(String parking) {
        this.parking = parking;
    }

    public void setRec(String rec) {
        this.rec = rec;
    }

    public void setSdstate(String sdstate) {
        this.sdstate = sdstate;
    }

    public void setSensor(String sensor) {
        this.sensor = sensor;
    }

    public void setTimelapse(String timelapse) {
        this.timelapse = timelapse;
    }

    /**
     * Reads backcam, not backcammodel, so a device can report a backcammodel value while
     * supportBack is false.
     */
    public boolean supportBack() {
        return "1".equals(backcam);
    }

    /**
     * Treats "0", null and the empty string as front, since TextUtils.isEmpty covers both null and
     * zero length; for example "1" or " " returns false.
     */
    public static boolean isFrontCamera(String cmd) {
        return "0".equals(cmd) || TextUtils.isEmpty(cmd);
    }
}
