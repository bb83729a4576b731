/*
 * Holds a type, its name and a list of Medal, parceled in that order, with the list handled item
 * by item through Medal.CREATOR.
 */
package com.mibetro.midrive.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Medals of one type.
 */
public class MedalGroup implements Parcelable {
    private Integer type;
    private String typeName;
    private List<Medal> medals;

    public MedalGroup() {
    }

    protected MedalGroup(Parcel in) {
        type = (Integer) in.readValue(Integer.class.getClassLoader());
        typeName = in.readString();
        // writeTypedList writes a null list as a marker and this reads it back as null, so an
        // empty list and a missing one stay distinct.
        medals = in.createTypedArrayList(Medal.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(type);
        dest.writeString(typeName);
        dest.writeTypedList(medals);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MedalGroup> CREATOR = new Creator<MedalGroup>() {
        @Override
        public MedalGroup createFromParcel(Parcel in) {
            return new MedalGroup(in);
        }

        @Override
        public MedalGroup[] newArray(int size) {
            return new MedalGroup[size];
        }
    };

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * Returns the held list itself, so edits made through it change this group.
     */
    public List<Medal> getMedals() {
        return medals;
    }

    public void setMedals(List<Medal> medals) {
        this.medals = medals;
    }
}
