/*
 * Describes one recorded trip as a Serializable value. It is built through the nested Builder,
 * which takes a Context and a raw distance, divides the distance by 1000, and can copy most fields
 * from a WheelPathReDesignBean.ListBean. While copying, the Builder derives a readable start–end
 * period text from the two timestamps. build() copies every Builder field except the Context into
 * a new instance. After that, only average speed, duration, map style, max speed and the km-marker
 * flag can still change, through chainable setters.
 */
package com.mibetro.midrive.app.model;

import android.content.Context;

import com.mibetro.midrive.app.utils.CommonUtils;

import java.io.Serializable;

public class TemporaryPathData implements Serializable {
//  轨迹开始时间
    private Long startTs ;
//  轨迹结束时间
    private Long endTs;
    /**
     * Track data; it is set only by the three-argument Builder constructor and stays null
     * otherwise.
     */
    private String path ;
    /**
     * Display text for the time span, either derived by Builder.setPathBean from the timestamps or
     * passed in through Builder.setPeriod.
     */
    private String period ;
//  km
    private Double distance;
    private String duration;
    private Double maxSpeed;
    /**
     * Primitive, so it is 0 when the Builder never set it; the same holds for deviceModule and
     * deviceType.
     */
    private int mapStyle;
    /**
     * Stays null unless a setter supplied a value.
     */
    private Boolean showKmMarker;
    private String id ;
    private String deviceId;
    private int deviceModule;
    private int deviceType;
    private String startAddress;
    private String endAddress ;
    private String avgSpeed ;
    private Integer storeType;
    private String storageConfigType;
    private Integer deviceCategory ;


    public Double getDistance() {
        return distance;
    }


    public String getDuration() {
        return duration;
    }



    /**
     * Private, so Builder.build() is the only way to create an instance; the Builder's Context is
     * deliberately not copied.
     */
    private TemporaryPathData(Builder builder) {
        this.startTs = builder.startTs;
        this.endTs = builder.endTs;
        this.path = builder.path;
        this.period = builder.period;
        this.distance = builder.distance;
        this.duration = builder.duration;
        this.maxSpeed = builder.maxSpeed;
        this.mapStyle = builder.mapStyle;
        this.showKmMarker = builder.showKmMarker;
        this.id = builder.id;
        this.deviceId = builder.deviceId;
        this.deviceModule = builder.deviceModule;
        this.deviceType = builder.deviceType;
        this.startAddress = builder.startAddress;
        this.endAddress = builder.endAddress;
        this.avgSpeed = builder.avgSpeed;
        this.storeType = builder.storeType;
        this.storageConfigType = builder.storageConfigType;
        this.deviceCategory = builder.deviceCategory;
    }

    public Long getStartTs() {
        return startTs;
    }

    public Long getEndTs() {
        return endTs;
    }

    public String getPath() {
        return path;
    }

    public String getPeriod() {
        return period;
    }

    public Double getMaxSpeed() {
        return maxSpeed;
    }

    public int getMapStyle() {
        return mapStyle;
    }

    public String getId() {
        return id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getDeviceModule() {
        return deviceModule;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public String getAvgSpeed() {
        return avgSpeed;
    }

    public Integer getStoreType() {
        return storeType;
    }

    public String getStorageConfigType() {
        return storageConfigType;
    }

    public Integer getDeviceCategory() {
        return deviceCategory;
    }

    public Boolean getShowKmMarker() {
        return showKmMarker;
    }

    /**
     * Each setter returns this so calls can be chained; these five setters are the only way to
     * change an instance after build().
     */
    public TemporaryPathData setAvgSpeed(String avgSpeed) {
        this.avgSpeed = avgSpeed;
        return this;
    }

    public TemporaryPathData setDuration(String duration) {
        this.duration = duration;
        return this;
    }

    public TemporaryPathData setMapStyle(int mapStyle) {
        this.mapStyle = mapStyle;
        return this;
    }

    /**
     * The Float is unboxed to a double, so passing null throws a NullPointerException.
     */
    public TemporaryPathData setMaxSpeed(Float maxSpeed) {
        this.maxSpeed = maxSpeed.doubleValue();
        return this;
    }

    public TemporaryPathData setShowKmMarker(Boolean showKmMarker) {
        this.showKmMarker = showKmMarker;
        return this;
    }


    /**
     * Mirrors the outer fields and adds the Context that period formatting needs; reusing one
     * Builder after build() does not affect objects already built, because build() copies field
     * values.
     */
    public static class Builder implements Serializable {
        //       轨迹开始时间
        private Long startTs;
        //  轨迹结束时间
        private Long endTs;
        private String path;
        private String period;
        //  公里
        private Double distance;
        private String duration;
        private Double maxSpeed;
        private int mapStyle;
        private Boolean showKmMarker;
        private String id;
        private String deviceId;
        private int deviceModule;
        private int deviceType;
        private String startAddress;
        private String endAddress;
        private String avgSpeed;
        private Integer storeType;
        private String storageConfigType;
        private Integer deviceCategory;

        private Context mContext;

        /**
         * Formats both timestamps to a day string and compares the two days. For the same day the
         * result is "D 08:05 - 09:40". When the days differ, a newline follows the dash and each
         * side carries its own day, for example "D1 23:50-\nD2 00:20".
         */
        private String gerneratePeriod(Long start, Long end) {
            String startDay = CommonUtils.formatTime(mContext, start, "yyyy-MM-dd");
            String endDay = CommonUtils.formatTime(mContext, end, "yyyy-MM-dd");
            String period = "";
            // Equality of the formatted day strings decides the layout, so the comparison depends
            // on the day as CommonUtils.formatTime renders it for this Context.
            if (!startDay.equals(endDay)) {
                period = startDay + " " + CommonUtils.formatTime(mContext, start, "HH:mm") + "-\n" + endDay + " " + CommonUtils.formatTime(mContext, end, "HH:mm");
            } else {
                period = startDay + " " + CommonUtils.formatTime(mContext, start, "HH:mm") + " " + "-" + " " + CommonUtils.formatTime(mContext, end, "HH:mm");
            }
            return period;
        }

        /**
         * The distance must be non-null because it is unboxed for the division; for example,
         * 2500.0 becomes 2.5.
         */
        public Builder(Context context, Double distance) {
            this.mContext = context;
            this.distance = distance / 1000.0;

        }

        /**
         * Same conversion as the two-argument constructor, and it also stores the track data.
         */
        public Builder(Context context, Double distance, String path) {
            this.mContext = context;
            this.distance = distance / 1000.0;
            this.path = path;

        }

        /**
         * Overwrites the id, timestamps, device fields, addresses, speeds and storage fields from
         * the bean. Distance, path, duration, map style and the km-marker flag are left unchanged.
         */
        public Builder setPathBean(WheelPathReDesignBean.ListBean pathBean){
            id = pathBean.getId();
            startTs = pathBean.getStartTs();
            endTs = pathBean.getEndTs();
            deviceId = pathBean.getDeviceId();
            deviceModule = pathBean.getDeviceModule();
            deviceType = pathBean.getDeviceType();
            startAddress = pathBean.getStartAddress();
            endAddress = pathBean.getEndAddress();
            avgSpeed = pathBean.getAvgSpeed();
            storeType = pathBean.getStoreType();
            maxSpeed = pathBean.getMaxSpeed();
            deviceCategory = pathBean.getDeviceCategory();
            storageConfigType = pathBean.getStorageConfigType();
            // Runs after the timestamps are copied so the period matches them; calling setStartTs
            // or setEndTs later does not recompute it.
            period = gerneratePeriod(startTs,endTs);
            return this ;
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setAvgSpeed(String avgSpeed) {
            this.avgSpeed = avgSpeed;
            return this;
        }

        public Builder setDuration(String duration) {
            this.duration = duration;
            return this;
        }

        public Builder setMapStyle(int mapStyle) {
            this.mapStyle = mapStyle;
            return this;
        }

        public Builder setMaxSpeed(Float maxSpeed) {
            this.maxSpeed = maxSpeed.doubleValue();
            return this;
        }

        public Builder setDeviceType(int deviceType) {
            this.deviceType = deviceType;
            return this;
        }


        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }


        public Builder setDeviceModule(int deviceModule) {
            this.deviceModule = deviceModule;
            return this;
        }

        /**
         * Replaces the derived period only if called after setPathBean, because a later
         * setPathBean call regenerates it.
         */
        public Builder setPeriod(String period) {
            this.period = period;
            return this;
        }

        public Builder setStartTs(Long startTs) {
            this.startTs = startTs;
            return this;
        }

        public Builder setEndTs(Long endTs) {
            this.endTs = endTs;
            return this;
        }

        public Builder setStoreType(Integer storeType) {
            this.storeType = storeType;
            return this;
        }

        public Builder setDeviceCategory(Integer deviceCategory) {
            this.deviceCategory = deviceCategory;
            return this;
        }

        public Builder setShowKmMarker(Boolean showKmMarker) {
            this.showKmMarker = showKmMarker;
            return this;
        }

        /**
         * Each call creates a separate instance holding the Builder's current values.
         */
        public TemporaryPathData build() {
           return new TemporaryPathData(this);
        }
    }
}
