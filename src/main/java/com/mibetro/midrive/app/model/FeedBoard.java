/*
 * Holds a board's id and name plus a position and a select flag as public fields, and parcels all
 * four in a fixed order.
 */
package com.mibetro.midrive.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A community board (topic tab).
 */
public class FeedBoard implements Parcelable {
    public Integer id;
    public String name;
    /**
     * Primitive fields default to 0 and false, and the two-argument constructor leaves them at
     * those defaults.
     */
    public int position;
    public boolean select;

    public FeedBoard() {
    }

    /**
     * Takes name first, then id, the reverse of the field order.
     */
    public FeedBoard(String name, Integer id) {
        this.name = name;
        this.id = id;
    }

    /**
     * select is packed as one byte, 1 or 0, and any non-zero byte reads back as true; the read
     * order must match writeToParcel.
     */
    protected FeedBoard(Parcel in) {
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        name = in.readString();
        position = in.readInt();
        select = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(name);
        dest.writeInt(position);
        dest.writeByte((byte) (select ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FeedBoard> CREATOR = new Creator<FeedBoard>() {
        @Override
        public FeedBoard createFromParcel(Parcel in) {
            return new FeedBoard(in);
        }

        @Override
        public FeedBoard[] newArray(int size) {
            return new FeedBoard[size];
        }
    };

    public Integer getId() {
        return id;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
