/*
 * Describes one outgoing request in the shape Gson serializes: a numeric type, a device id, a body
 * holding an operate id, and a timestamp, each bound to its JSON key by @SerializedName. Instances
 * come either from the full constructor or from the nested builder, which collects fields through
 * chained calls and passes them to that constructor.
 */
package com.meldenix.socket;

import com.google.gson.annotations.SerializedName;

public class WsRequest {

    @SerializedName("type")
    private int type;
    @SerializedName("deviceId")
    private String deviceId;
    @SerializedName("obj")
    private WsRequestBody obj;
    /**
     * ts is a boxed Long, so an unset timestamp stays null and Gson leaves it out by default,
     * whereas the primitive type is always written, as 0 when unset.
     */
    @SerializedName("ts")
    private Long ts;

    /**
     * No-arg constructor lets Gson create instances when reading JSON.
     */
    public WsRequest() {
    }

    public WsRequest(int type, String deviceId, WsRequestBody obj, Long ts) {
        this.type = type;
        this.deviceId = deviceId;
        this.obj = obj;
        this.ts = ts;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public WsRequestBody getObj() {
        return obj;
    }

    public Long getTs() {
        return ts;
    }

    public int getType() {
        return type;
    }


    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setObj(WsRequestBody obj) {
        this.obj = obj;
    }

    public void setTs(Long ts) {
        this.ts = ts;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "WsRequest{" +
                "type=" + type +
                ", deviceId='" + deviceId + '\'' +
                ", ts=" + ts +
                ", obj=" + obj +
                '}';
    }

    /**
     * Each with-method sets one field and returns the same builder; unset fields keep their
     * defaults, 0 for type and null otherwise, and each build() call creates a new request from
     * the current values.
     */
    public  static class WsRequestBuilder {
        private int type;
        private String deviceId;
        private Long ts;
        private WsRequestBody obj;

        public WsRequest build() {
            return new WsRequest(type, deviceId, obj, ts);
        }

        public WsRequestBuilder withObj(WsRequestBody obj) {
            this.obj = obj;
            return this;
        }

        public WsRequestBuilder withType(int type) {
            this.type = type;
            return this;
        }

        public WsRequestBuilder withDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public WsRequestBuilder withTs(Long ts) {
            this.ts = ts;
            return this;
        }

    }

    public static class WsRequestBody{

        public String operateId;

        public void setOperateId(String operateId) {
            this.operateId = operateId;
        }
    }
}
