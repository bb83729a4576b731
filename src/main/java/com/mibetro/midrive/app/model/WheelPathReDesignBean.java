/*
 * Models a list of trips together with summary statistics. DeviceTripStatisticsDTOBean carries a
 * count, farthest distance, total distance and total time. ListBean carries one trip: device
 * identifiers, start and end points and timestamps, distance, speeds and a file path. fastjson's
 * JSONField maps the JSON keys tripDistance, endTimestamp and startTimestamp onto distance, endTs
 * and startTs. Several getters turn null into 0, and setGpsData fills a ListBean from a DBGpsInfo
 * record instead of from JSON.
 */
package com.mibetro.midrive.app.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class WheelPathReDesignBean implements Serializable {

    /**
     * getList returns null when no list was set.
     */
    private DeviceTripStatisticsDTOBean deviceTripStatisticsDTO;
    private List<ListBean> list;

    public DeviceTripStatisticsDTOBean getDeviceTripStatisticsDTO() {
        return deviceTripStatisticsDTO;
    }

    public void setDeviceTripStatisticsDTO(DeviceTripStatisticsDTOBean deviceTripStatisticsDTO) {
        this.deviceTripStatisticsDTO = deviceTripStatisticsDTO;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }


    /**
     * Each statistics getter returns 0 when its field is null; type is a primitive and defaults to
     * 0.
     */
    public static class DeviceTripStatisticsDTOBean {

        /**
         * maxDistance : 单次最远行程
         * totalDistance : 行程总距离
         * totalTime : 行程总时长
         */

        private Integer count;
        private Float maxDistance;
        private Float totalDistance;
        private Long totalTime;
        private int type;

        public Integer getCount() {
            return count==null?0:count;
        }

        /**
         * The int 0 is promoted to the field's type, so a missing maxDistance reads as 0.0f and a
         * missing totalTime as 0L. The field is unboxed only when it is non-null.
         */
        public Float getMaxDistance() {
            return maxDistance==null?0:maxDistance;
        }

        public Float getTotalDistance() {
            return totalDistance==null?0:totalDistance;
        }

        public Long getTotalTime() {
            return totalTime==null?0:totalTime;
        }

        public int getType() {
            return type;
        }

        public void setCount(Integer count) {
            this.count = count;
        }

        public void setMaxDistance(Float maxDistance) {
            this.maxDistance = maxDistance;
        }

        public void setTotalDistance(Float totalDistance) {
            this.totalDistance = totalDistance;
        }

        public void setTotalTime(Long totalTime) {
            this.totalTime = totalTime;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * One trip. Primitive fields such as endTs and deviceType read 0 when unset, while boxed ones
     * such as maxSpeed and storeType can be null.
     */
    public static class ListBean implements Serializable  {

        /**
         * avgSpeed : 平均速度
         * distance : 行程千米
         * endAddress : 终点地址
         * endPoi : 终点
         * maxSpeed : 最大速度
         * startTs : 行程开始时间
         */

        private String avgSpeed;
        private int deviceCategory;
        private int deviceChannel;
        private String deviceId;
        private int deviceModule;
        private int deviceType;
        /**
         * fastjson reads and writes this field under the key tripDistance.
         */
        @JSONField(name = "tripDistance")
        private Double distance;
        private String endAddress;
        private String endPoi;
        /**
         * Mapped to the JSON key endTimestamp; as a primitive long it stays 0 when that key is
         * missing.
         */
        @JSONField(name = "endTimestamp")
        private long endTs;
        private String filePath;
        private String id;
        private boolean isFirstTrip;
        private Double maxSpeed;
        private String startAddress;
        private String startPoi;
        /**
         * Mapped to startTimestamp; it is boxed, so getStartTs turns a missing value into 0L.
         */
        @JSONField(name = "startTimestamp")
        private Long startTs;
        private String storageConfigType;
        private Integer storeType;

        public String getAvgSpeed() {
            return avgSpeed;
        }

        public int getDeviceCategory() {
            return deviceCategory;
        }

        public int getDeviceChannel() {
            return deviceChannel;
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

        public Double getDistance() {
            // Null or negative distances read as 0.0: -1.5 gives 0.0 and 3.2 stays 3.2. The null
            // test runs first, so a null is never unboxed. NaN is not below 0 and passes through
            // unchanged.
            return distance!=null&&!(distance<0)?distance:0;
        }

        public String getEndAddress() {
            return endAddress;
        }

        public String getEndPoi() {
            return endPoi;
        }

        public long getEndTs() {
            return endTs;
        }

        public String getFilePath() {
            return filePath;
        }

        public String getId() {
            return id;
        }

        public boolean isFirstTrip() {
            return isFirstTrip;
        }

        public Double getMaxSpeed() {
            return maxSpeed;
        }

        public String getStartAddress() {
            return startAddress;
        }

        public String getStartPoi() {
            return startPoi;
        }

        public Long getStartTs() {
            return startTs==null?0:startTs;
        }

        public String getStorageConfigType() {
            return storageConfigType;
        }

        public Integer getStoreType() {
            return storeType;
        }

        public void setAvgSpeed(String avgSpeed) {
            this.avgSpeed = avgSpeed;
        }

        public void setDeviceCategory(int deviceCategory) {
            this.deviceCategory = deviceCategory;
        }

        public void setDeviceChannel(int deviceChannel) {
            this.deviceChannel = deviceChannel;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setDeviceModule(int deviceModule) {
            this.deviceModule = deviceModule;
        }

        public void setDeviceType(int deviceType) {
            this.deviceType = deviceType;
        }

        public void setDistance(Double distance) {
            this.distance = distance;
        }

        public void setEndAddress(String endAddress) {
            this.endAddress = endAddress;
        }

        public void setEndPoi(String endPoi) {
            this.endPoi = endPoi;
        }

        public void setEndTs(long endTs) {
            this.endTs = endTs;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setFirstTrip(boolean firstTrip) {
            isFirstTrip = firstTrip;
        }

        public void setMaxSpeed(Double maxSpeed) {
            this.maxSpeed = maxSpeed;
        }

        public void setStartAddress(String startAddress) {
            this.startAddress = startAddress;
        }

        public void setStartPoi(String startPoi) {
            this.startPoi = startPoi;
        }

        public void setStartTs(Long startTs) {
            this.startTs = startTs;
        }

        public void setStorageConfigType(String storageConfigType) {
            this.storageConfigType = storageConfigType;
        }

        /**
         * This int overload boxes its argument into the same Integer field; the Integer overload
         * below also accepts null.
         */
        public void setStoreType(int storeType) {
            this.storeType = storeType;
        }

        public void setStoreType(Integer storeType) {
            this.storeType = storeType;
        }


        /**
         * Copies timing, device, speed, distance and path data from a GPS record. Fields not set
         * here, such as the addresses, POIs and id, keep their current values. instance must not
         * be null.
         */
        public void setGpsData(DBGpsInfo instance) {
            this.startTs = instance.getStartTime();
           this.endTs =  instance.getEndTime();
           this.deviceId = instance.getDeviceId();
           // The channel goes through its string form, so whatever getDeviceChannel returns must
           // print as a plain integer: 2 becomes "2" and then 2. Any other text makes parseInt
           // throw NumberFormatException.
           this.deviceChannel  = Integer.parseInt(String.valueOf(instance.getDeviceChannel()));
           this.deviceModule = instance.getDeviceModule();
           this.deviceType  = instance.getDeviceType();
            this.maxSpeed = instance.getMaxSpeed();
           this.distance = instance.getDistance();
           this.filePath = instance.getPath();
        }
    }
}
