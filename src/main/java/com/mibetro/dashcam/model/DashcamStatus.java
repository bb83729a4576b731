/*
 * Carries a status code, a pull-alive setting and a network level, and can pass between Android
 * components as a Parcelable. The status code drives the helpers: 1 and 2 count as alive, 3 and 4
 * need a call, and 4 alone is standby. writeToParcel and the Parcel constructor must handle the
 * three fields in the same order.
 */
package com.mibetro.dashcam.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DashcamStatus implements Parcelable {
    private Integer status;
    private Integer allowPullAlive;
    /**
     * Starts at -1 rather than null, so a new instance reports an undetected level until it is
     * set.
     */
    private Integer deviceNetworkLevel = -1;

    /**
     * 4g模块当前信号等级，不存在/为负则表明当前未检测
     */
    public Integer getDeviceNetworkLevel() {
        return deviceNetworkLevel;
    }

    public void setDeviceNetworkLevel(Integer deviceNetworkLevel) {
        this.deviceNetworkLevel = deviceNetworkLevel;
    }

    /**
     * 状态
     * 1-充电中, 2-通电, 3_低功耗通话状态,4-低功耗待机状态
     */
    public Integer getStatus() {
        return status;
    }

    /**
     * 状态
     * 1-充电中, 2-通电, 3_低功耗通话状态,4-低功耗待机状态
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * 是否允许拉活
     */
    public Integer getAllowPullAlive() {
        return allowPullAlive;
    }

    /**
     * 是否允许拉活
     */
    public void setAllowPullAlive(Integer allowPullAlive) {
        this.allowPullAlive = allowPullAlive;
    }

    /**
     * 是否需要呼叫设备（处于低功耗通话或低功耗待机状态）
     */
    public boolean needCallDevice() {
        // A null status returns false instead of throwing. No code value is both alive and in need
        // of a call, because status 3 gives true here but false from isAliveStatus.
        return status != null && (status == 3 || status == 4);
    }

    /**
     * 当前是否处于待机状态
     */
    public boolean isLowPowerStandby() {
        return status != null && status == 4;
    }

    /**
     * 是否处于待机状态
     */
    public static boolean isLowPowerStandbyStatus(Integer status) {
        return status != null && status == 4;
    }

    /**
     * 是否处于存活状态
     */
    public static boolean isAliveStatus(Integer status) {
        if (status == null) {
            return false;
        }

        return status == 2 || status == 1;
    }

    public DashcamStatus() {
    }

    /**
     * Android rebuilds instances through this static CREATOR field.
     */
    public static final Creator<DashcamStatus> CREATOR = new Creator<DashcamStatus>() {
        @Override
        public DashcamStatus createFromParcel(Parcel source) {
            return new DashcamStatus(source);
        }

        @Override
        public DashcamStatus[] newArray(int size) {
            return new DashcamStatus[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each field is written as a presence byte: 0 for null, or 1 followed by the int. For
        // example, status 4, a null allowPullAlive and level -1 write 1,4 then 0 then 1,-1.
        if (status == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.status);
        }
        if (allowPullAlive == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.allowPullAlive);
        }
        if(deviceNetworkLevel == null){
            dest.writeByte((byte) 0);
        }else{
            dest.writeByte((byte) 1);
            dest.writeInt(this.deviceNetworkLevel);
        }
    }

    /**
     * A 0 marker sets the field to null and overrides the -1 default, so a null level survives the
     * round trip.
     */
    protected DashcamStatus(Parcel in) {
        if (in.readByte() == 0) {
            this.status = null;
        } else {
            this.status = in.readInt();
        }
        if (in.readByte() == 0) {
            this.allowPullAlive = null;
        } else {
            this.allowPullAlive = in.readInt();
        }
        if (in.readByte() == 0) {
            this.deviceNetworkLevel = null;
        } else {
            this.deviceNetworkLevel = in.readInt();
        }
    }
}
