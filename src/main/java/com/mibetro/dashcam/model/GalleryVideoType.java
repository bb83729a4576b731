/*
 * Lists the gallery video categories and builds ordered lists of them; each call returns a new
 * ArrayList that the caller may change.
 */
package com.mibetro.dashcam.model;

import com.mibetro.dashcam.DashCam;

import java.util.ArrayList;
import java.util.List;

//app video type

public enum GalleryVideoType {
    POS_NORMAL,
    POS_EVENT,
    POS_PARK,
    POS_TIME_LAPSE,
    POS_VLOG,
    POS_PHOTO,
    POS_FRONT_ALL_VIDEO;

    /**
     * Starts with POS_FRONT_ALL_VIDEO instead of POS_NORMAL and adds POS_PHOTO last only when
     * dc.supportRTSPTakePhoto() is true, giving five or six entries; dc must not be null.
     */
    public static List<GalleryVideoType> getAllVideoType(DashCam dc) {
        List<GalleryVideoType> arrayList = new ArrayList<>();
        arrayList.add(POS_FRONT_ALL_VIDEO);
        arrayList.add(POS_EVENT);
        arrayList.add(POS_PARK);
        arrayList.add(POS_TIME_LAPSE);
        arrayList.add(POS_VLOG);
        if (dc.supportRTSPTakePhoto()) {
            arrayList.add(POS_PHOTO);
        }
        return arrayList;
    }

    public static List<GalleryVideoType> getNormalVideo() {
        List<GalleryVideoType> arrayList = new ArrayList<>();
        arrayList.add(POS_NORMAL);

        arrayList.add(POS_EVENT);
        arrayList.add(POS_PARK);

        arrayList.add(POS_TIME_LAPSE);
        arrayList.add(POS_PHOTO);
        return arrayList;
    }
}
