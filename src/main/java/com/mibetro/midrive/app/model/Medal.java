/*
 * Holds one medal and moves it by Parcel; MedalGroup rebuilds lists of these through CREATOR.
 * writeToParcel and the protected constructor move the six fields in the same order, and the boxed
 * ones go through writeValue so null survives. receiveFlag is the one primitive and is packed as a
 * single byte.
 */
package com.mibetro.midrive.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A medal; receiveFlag tells whether the user has it.
 */
public class Medal implements Parcelable {
    private Long id;
    private String title;
    private String desc;
    private String iconUrl;
    private Long createTimestamp;
    /**
     * Primitive, so it defaults to false and is never null, unlike the boxed fields.
     */
    private boolean receiveFlag;

    public Medal() {
    }

    /**
     * The read order must match writeToParcel; receiveFlag is the last byte, and any non-zero
     * value reads back as true.
     */
    protected Medal(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        title = in.readString();
        desc = in.readString();
        iconUrl = in.readString();
        createTimestamp = (Long) in.readValue(Long.class.getClassLoader());
        receiveFlag = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(iconUrl);
        dest.writeValue(createTimestamp);
        dest.writeByte((byte) (receiveFlag ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * MedalGroup's parcel constructor passes this to createTypedArrayList to rebuild each medal.
     */
    public static final Creator<Medal> CREATOR = new Creator<Medal>() {
        @Override
        public Medal createFromParcel(Parcel in) {
            return new Medal(in);
        }

        @Override
        public Medal[] newArray(int size) {
            return new Medal[size];
        }
    };

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public Long getCreateTimestamp() {
        return createTimestamp;
    }

    public void setCreateTimestamp(Long createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    public boolean isReceiveFlag() {
        return receiveFlag;
    }

    public void setReceiveFlag(boolean receiveFlag) {
        this.receiveFlag = receiveFlag;
    }
}
