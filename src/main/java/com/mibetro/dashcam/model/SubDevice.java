/*
 * Parcelable record of a sub-device (numeric id, offline device ID, type) and its list of
 * ContentBean entries. Writing uses writeList, which serialises each ContentBean through its own
 * writeToParcel; reading rebuilds the list using ContentBean's class loader to reach its CREATOR.
 * Both classes also offer a public readFromParcel that repeats their Parcel constructor on an
 * existing instance, so the writer and both readers must keep the same field order.
 */
package com.mibetro.dashcam.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SubDevice implements Parcelable {
    private long id;
    private String offlineDeviceId;
    private int type;
    private List<ContentBean> content;
    public List<ContentBean> getContent() {
        return content;
    }

    public long getId() {
        return id;
    }

    public String getOfflineDeviceId() {
        return offlineDeviceId;
    }

    public int getType() {
        return type;
    }

    /**
     * Overwrites every field and replaces content with a fresh list instead of adding to the
     * current one.
     */
    public void readFromParcel(Parcel source) {
        id = source.readLong();
        offlineDeviceId = source.readString();
        type = source.readInt();
        // A new list is needed because readList appends to the list it is given; starting empty
        // also means a null content list written by writeList comes back as an empty list.
        content = new ArrayList<>();
        source.readList(content, ContentBean.class.getClassLoader());
    }
    public void setContent(List<ContentBean> content) {
        this.content = content;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOfflineDeviceId(String offlineDeviceId) {
        this.offlineDeviceId = offlineDeviceId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public static class ContentBean implements Parcelable {
        /**
         * Boxed types so that null survives a parcel round trip through writeValue/readValue.
         */
        private Integer id;
        private String subdeviceId;
        private String code;
        private Integer position;
        public String getCode() {
            return code;
        }

        public Integer getId() {
            return id;
        }

        public Integer getPosition() {
            return position;
        }

        public String getSubdeviceId() {
            return subdeviceId;
        }

        public void readFromParcel(Parcel source) {
            // readValue returns Object, so the result is cast back; a null written by writeValue
            // reads back as null.
            id = (Integer) source.readValue(Integer.class.getClassLoader());
            subdeviceId = source.readString();
            code = source.readString();
            position = (Integer) source.readValue(Integer.class.getClassLoader());
        }
        public void setCode(String code) {
            this.code = code;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public void setPosition(Integer position) {
            this.position = position;
        }

        public void setSubdeviceId(String subdeviceId) {
            this.subdeviceId = subdeviceId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeValue rather than writeInt, because writeInt would unbox and fail on a null id
            // or position.
            dest.writeValue(this.id);
            dest.writeString(this.subdeviceId);
            dest.writeString(this.code);
            dest.writeValue(this.position);
        }

        /**
         * Leaves id and subdeviceId null.
         */
        public ContentBean(String code, Integer position) {
            this.code = code;
            this.position = position;
        }
        public ContentBean() {
        }

        protected ContentBean(Parcel in) {
            this.id = (Integer) in.readValue(Integer.class.getClassLoader());
            this.subdeviceId = in.readString();
            this.code = in.readString();
            this.position = (Integer) in.readValue(Integer.class.getClassLoader());
        }

        public static final Parcelable.Creator<ContentBean> CREATOR = new Parcelable.Creator<ContentBean>() {
            @Override
            public ContentBean createFromParcel(Parcel source) {
                return new ContentBean(source);
            }

            @Override
            public ContentBean[] newArray(int size) {
                return new ContentBean[size];
            }
        };
    }

    public SubDevice() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.offlineDeviceId);
        dest.writeInt(this.type);
        // Each element is written with its class name before its fields, which is why the readers
        // need ContentBean's class loader.
        dest.writeList(this.content);
    }

    protected SubDevice(Parcel in) {
        this.id = in.readLong();
        this.offlineDeviceId = in.readString();
        this.type = in.readInt();
        this.content = new ArrayList<>();
        in.readList(this.content, ContentBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<SubDevice> CREATOR = new Parcelable.Creator<SubDevice>() {
        @Override
        public SubDevice createFromParcel(Parcel source) {
            return new SubDevice(source);
        }

        @Override
        public SubDevice[] newArray(int size) {
            return new SubDevice[size];
        }
    };
}
