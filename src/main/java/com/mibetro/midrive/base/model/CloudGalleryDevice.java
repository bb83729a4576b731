/*
 * Carries a gallery device record of ids, counts, sizes and timestamps, and can travel between
 * Android components as a Parcelable. writeToParcel writes deviceId as a string and then, for each
 * boxed field, a presence byte followed by the value when present. The Parcel constructor reads
 * back in the same order, and CREATOR calls that constructor when the framework unpacks the
 * object. The write and read sequences share no list of fields, so they must be changed together
 * or each later field is read from the wrong position.
 */
package com.mibetro.midrive.base.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * All fields are boxed, so null stands for an absent value and survives the parcel round trip as
 * null instead of becoming 0.
 */
public class CloudGalleryDevice implements Parcelable {

    /**
     * 设备硬件编号
     */
    private String deviceId;

    /**
     * 设备类型
     */
    private Integer deviceType;

    /**
     * 设备模块
     */
    private Integer deviceModule;


    /**
     * 设备通道
     */
    private Long deviceChannel;


    /**
     * 视频数量
     */
    private Integer videoCount;


    /**
     * 图片数量
     */
    private Integer picCount;

    /**
     * 视频大小
     */
    private Long videoSize;

    /**
     * 图片大小
     */
    private Long picSize;


    /**
     * 创建时间
     */
    private Long createTimestamp;


    /**
     * 更新时间
     */
    private Long updateTimestamp;

    /**
     * Leaves every field null; fields are then filled through the setters.
     */
    public CloudGalleryDevice() {

    }

    public Long getCreateTimestamp() {
        return createTimestamp;
    }

    public Long getDeviceChannel() {
        return deviceChannel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Integer getDeviceModule() {
        return deviceModule;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public Integer getPicCount() {
        return picCount;
    }

    public Long getPicSize() {
        return picSize;
    }

    public Long getUpdateTimestamp() {
        return updateTimestamp;
    }

    public Integer getVideoCount() {
        return videoCount;
    }

    public Long getVideoSize() {
        return videoSize;
    }

    public void setCreateTimestamp(Long createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    public void setDeviceChannel(Long deviceChannel) {
        this.deviceChannel = deviceChannel;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceModule(Integer deviceModule) {
        this.deviceModule = deviceModule;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public void setPicCount(Integer picCount) {
        this.picCount = picCount;
    }

    public void setPicSize(Long picSize) {
        this.picSize = picSize;
    }

    public void setUpdateTimestamp(Long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public void setVideoCount(Integer videoCount) {
        this.videoCount = videoCount;
    }

    public void setVideoSize(Long videoSize) {
        this.videoSize = videoSize;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Layout per boxed field is one flag byte, 0 for null or 1 for present, followed by the int or
     * long only when present; e.g. deviceType null and deviceModule 3 give byte 0, then byte 1 and
     * int 3.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null itself, so deviceId needs no flag byte.
        dest.writeString(this.deviceId);
        if (this.deviceType == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.deviceType);
        }
        if (this.deviceModule == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.deviceModule);
        }
        if (this.deviceChannel == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.deviceChannel);
        }
        if (this.videoCount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.videoCount);
        }
        if (this.picCount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.picCount);
        }
        if (this.videoSize == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.videoSize);
        }
        if (this.picSize == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.picSize);
        }
        if (this.createTimestamp == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.createTimestamp);
        }
        if (this.updateTimestamp == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.updateTimestamp);
        }
    }

    /**
     * Must read fields in exactly the order writeToParcel wrote them; each readByte consumes the
     * flag before any value is read.
     */
    public CloudGalleryDevice(Parcel in) {
        this.deviceId = in.readString();
        // Only 0 maps to null; any other flag byte is taken as present and the following value is
        // read.
        if (in.readByte() == 0) {
            this.deviceType = null;
        } else {
            this.deviceType = in.readInt();
        }
        if (in.readByte() == 0) {
            this.deviceModule = null;
        } else {
            this.deviceModule = in.readInt();
        }
        if (in.readByte() == 0) {
            this.deviceChannel = null;
        } else {
            this.deviceChannel = in.readLong();
        }
        if (in.readByte() == 0) {
            this.videoCount = null;
        } else {
            this.videoCount = in.readInt();
        }
        if (in.readByte() == 0) {
            this.picCount = null;
        } else {
            this.picCount = in.readInt();
        }
        if (in.readByte() == 0) {
            this.videoSize = null;
        } else {
            this.videoSize = in.readLong();
        }
        if (in.readByte() == 0) {
            this.picSize = null;
        } else {
            this.picSize = in.readLong();
        }
        if (in.readByte() == 0) {
            this.createTimestamp = null;
        } else {
            this.createTimestamp = in.readLong();
        }
        if (in.readByte() == 0) {
            this.updateTimestamp = null;
        } else {
            this.updateTimestamp = in.readLong();
        }
    }

    /**
     * Required by Parcelable; the framework uses it to rebuild single instances and typed arrays.
     */
    public static final Creator<CloudGalleryDevice> CREATOR = new Creator<CloudGalleryDevice>() {
        @Override
        public CloudGalleryDevice createFromParcel(Parcel source) {
            return new CloudGalleryDevice(source);
        }

        @Override
        public CloudGalleryDevice[] newArray(int size) {
            return new CloudGalleryDevice[size];
        }
    };
}
