/*
 * Describes one media source: a name, whether it is video, a directory string and a numeric camera
 * id. The node can travel between Android components as a Parcelable or be copied with clone.
 * CREATOR and the Parcel constructor rebuild a node from what writeToParcel wrote, so the two must
 * agree on field order. The public constants supply the camera ids 0, 1 and 2.
 */
package com.mibetro.dashcam.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

public class MediaSourcesNode implements Parcelable,Cloneable {

    public static final int FRONT_CAM_ID = 0;
    public static final int BACK_CAM_ID = 1;
    public static final int INSIDE_CAM_ID = 2;

    public String name;
    public boolean isVideo;
    public String mDirectory;
    public int mCameraId ;

    public MediaSourcesNode() {
    }
    @Nullable
    @Override
    public Object clone() {
        MediaSourcesNode o = null;
        try{
            // Object.clone makes a shallow field-by-field copy, so the new node shares the same
            // name and directory String objects, which is harmless because Strings are immutable.
            // Since the class implements Cloneable the catch is not reached in practice; if it
            // were, the method would return null.
            o = (MediaSourcesNode)super.clone();
        }catch(CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * Returns this so the call can be chained, for example after the three-argument constructor,
     * which leaves mCameraId at 0.
     */
    public MediaSourcesNode setmCameraId(int cameraId) {
        this.mCameraId = cameraId;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        // The boolean goes into the Parcel as the int 1 or 0, and the Parcel constructor turns any
        // non-zero int back into true.
        dest.writeInt(isVideo ? 1 : 0);
        dest.writeString(mDirectory);
        dest.writeInt(mCameraId);
    }

    public static final Creator<MediaSourcesNode> CREATOR = new Creator<MediaSourcesNode>() {
        @Override
        public MediaSourcesNode createFromParcel(Parcel in) {
            return new MediaSourcesNode(in);
        }

        @Override
        public MediaSourcesNode[] newArray(int size) {
            return new MediaSourcesNode[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; reordering either side alone
     * would shift every later value into the wrong field.
     */
    public MediaSourcesNode(Parcel in) {
        this.name = in.readString();
        this.isVideo = in.readInt() != 0;
        this.mDirectory = in.readString();
        this.mCameraId = in.readInt();
    }

    /**
     * Leaves mCameraId at its default of 0, the same value as FRONT_CAM_ID.
     */
    public MediaSourcesNode(String name, boolean isVideo, String mDirectory) {
        this.name = name;
        this.isVideo = isVideo;
        this.mDirectory = mDirectory;
    }
    public MediaSourcesNode(String name, boolean isVideo, String mDirectory,int mCameraId) {
        this(name, isVideo, mDirectory);
        this.mCameraId = mCameraId;
    }


}
