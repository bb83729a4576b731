/*
 * Carries a cloud position reply between screens: DevicePosition wraps a status and a nested
 * Position, and both implement Parcelable so Android can flatten them into an Intent or Bundle and
 * rebuild them through their CREATOR fields. Each writeToParcel writes fields in a fixed order
 * that the matching protected constructor reads back in the same order, so the two must change
 * together. Nullable boxed fields go through writeValue and readValue, which keep null distinct
 * from zero.
 */
package com.mibetro.dashcam.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device position from the cloud: track status (1 while tracking) and the last position, carried
 * to the track page as a Parcelable.
 */
public class DevicePosition implements Parcelable {
    private Integer status;
    private Position position;

    public DevicePosition() {
    }

    /**
     * Reads in the order writeToParcel writes: status first, then the nested Position; the
     * Position class loader lets the framework find and rebuild that nested class.
     */
    protected DevicePosition(Parcel in) {
        status = (Integer) in.readValue(Integer.class.getClassLoader());
        position = in.readParcelable(Position.class.getClassLoader());
    }

    /**
     * Android looks this field up by the exact name CREATOR, and it must be public static, or
     * unparcelling fails.
     */
    public static final Creator<DevicePosition> CREATOR = new Creator<DevicePosition>() {
        @Override
        public DevicePosition createFromParcel(Parcel in) {
            return new DevicePosition(in);
        }

        @Override
        public DevicePosition[] newArray(int size) {
            return new DevicePosition[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue stores a type tag ahead of the value, so a null status comes back as null
        // rather than 0.
        dest.writeValue(status);
        // writeParcelable writes the class name before the content, so a null position round-trips
        // as null.
        dest.writeParcelable(position, flags);
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    /**
     * Last reported position: coordinates as text, update time and the parking picture.
     */
    public static class Position implements Parcelable {
        private String coordinatesLat;
        private String coordinatesLng;
        private Long lastUpdateTime;
        private String parkPicUrl;

        public Position() {
        }

        /**
         * The order here is lat, lng, time, picture, matching writeToParcel below; readString
         * gives null for a string written as null.
         */
        protected Position(Parcel in) {
            coordinatesLat = in.readString();
            coordinatesLng = in.readString();
            lastUpdateTime = (Long) in.readValue(Long.class.getClassLoader());
            parkPicUrl = in.readString();
        }

        public static final Creator<Position> CREATOR = new Creator<Position>() {
            @Override
            public Position createFromParcel(Parcel in) {
                return new Position(in);
            }

            @Override
            public Position[] newArray(int size) {
                return new Position[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(coordinatesLat);
            dest.writeString(coordinatesLng);
            // lastUpdateTime is a boxed Long, so writeValue is used rather than writeLong to keep
            // a null time null.
            dest.writeValue(lastUpdateTime);
            dest.writeString(parkPicUrl);
        }

        public String getCoordinatesLat() {
            return coordinatesLat;
        }

        public void setCoordinatesLat(String coordinatesLat) {
            this.coordinatesLat = coordinatesLat;
        }

        public String getCoordinatesLng() {
            return coordinatesLng;
        }

        public void setCoordinatesLng(String coordinatesLng) {
            this.coordinatesLng = coordinatesLng;
        }

        public Long getLastUpdateTime() {
            return lastUpdateTime;
        }

        public void setLastUpdateTime(Long lastUpdateTime) {
            this.lastUpdateTime = lastUpdateTime;
        }

        public String getParkPicUrl() {
            return parkPicUrl;
        }

        public void setParkPicUrl(String parkPicUrl) {
            this.parkPicUrl = parkPicUrl;
        }
    }
}
