/*
 * Parcelable carrier for an angle type, a button label, three description strings and two boolean
 * flags, so that it can be passed between Android components.
 */
package com.mibetro.dashcam.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AdjustPositionModel implements Parcelable {
    private int angleType;

    private String middleDesc;
    private String buttonText;
    private String middleDesc2;
    private String middleDesc3;

    private boolean mIsShowAdasDialog;

    /**
     * No constructor takes this flag, so it stays false until setGuideAdjustPosition is called.
     */
    private boolean isGuideAdjustPosition;

    /**
     * Delegates with its third argument in the buttonText slot, empty strings for middleDesc2 and
     * middleDesc3, and the ADAS flag false.
     */
    public AdjustPositionModel(int type, String desc, String desc2) {
        this(type, desc, desc2, "", "", false);
    }

    public AdjustPositionModel(int type, String desc, String buttonText, String desc2, String desc3, boolean isShowAdasDialog) {
        this.angleType = type;
        this.middleDesc = desc;
        this.buttonText = buttonText;
        this.middleDesc2 = desc2;
        this.middleDesc3 = desc3;
        this.mIsShowAdasDialog = isShowAdasDialog;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any change to one side must be
     * mirrored on the other, or later fields are read from the wrong positions.
     */
    protected AdjustPositionModel(Parcel in) {
        angleType = in.readInt();
        middleDesc = in.readString();
        buttonText = in.readString();
        middleDesc2 = in.readString();
        middleDesc3 = in.readString();
        // A non-zero byte means true, matching the 1 or 0 written in writeToParcel.
        mIsShowAdasDialog = in.readByte() != 0;
    }

    /**
     * Returns the same static CREATOR instance that the Parcelable machinery looks up by name.
     */
    public static Creator<AdjustPositionModel> getCREATOR() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        // Zero: none of the written values is a file descriptor.
        return 0;
    }

    public int getAngleType() {
        return angleType;
    }

    public void setAngleType(int angleType) {
        this.angleType = angleType;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getMiddleDesc() {
        return middleDesc;
    }

    public void setMiddleDesc(String middleDesc) {
        this.middleDesc = middleDesc;
    }

    public String getMiddleDesc2() {
        return middleDesc2;
    }

    public void setMiddleDesc2(String middleDesc2) {
        this.middleDesc2 = middleDesc2;
    }

    public String getMiddleDesc3() {
        return middleDesc3;
    }

    public void setMiddleDesc3(String middleDesc3) {
        this.middleDesc3 = middleDesc3;
    }

    public boolean isShowAdasDialog() {
        return mIsShowAdasDialog;
    }

    public void setShowAdasDialog(boolean showAdasDialog) {
        mIsShowAdasDialog = showAdasDialog;
    }

    public boolean isGuideAdjustPosition() {
        return isGuideAdjustPosition;
    }

    public void setGuideAdjustPosition(boolean guideAdjustPosition) {
        isGuideAdjustPosition = guideAdjustPosition;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(angleType);
        dest.writeString(middleDesc);
        dest.writeString(buttonText);
        dest.writeString(middleDesc2);
        dest.writeString(middleDesc3);
        // The flag is written as byte 1 or 0 and read back with a non-zero check.
        dest.writeByte((byte) (mIsShowAdasDialog ? 1 : 0));
    }

    /**
     * The field must be public, static and named CREATOR for Android to rebuild instances from a
     * Parcel; newArray only allocates an array of nulls of the given size.
     */
    public static final Creator<AdjustPositionModel> CREATOR = new Creator<AdjustPositionModel>() {
        @Override
        public AdjustPositionModel createFromParcel(Parcel in) {
            return new AdjustPositionModel(in);
        }

        @Override
        public AdjustPositionModel[] newArray(int size) {
            return new AdjustPositionModel[size];
        }
    };
}
