/*
 * Holds a daylight-saving offset and a timezone offset as two public ints. Gson maps them to and
 * from the JSON keys dstOffset and timezoneOffset.
 */
package com.mibetro.midrive.base.model;

import com.google.gson.annotations.SerializedName;

/**
 * 获取时区信息
 */
public class DataTimeOffset {
    /**
     * 夏令时偏移量
     */
    @SerializedName("dstOffset")
    public int dstOffset;
    /**
     * 时区偏移量
     */
    @SerializedName("timezoneOffset")
    public int timezoneOffset;

    public DataTimeOffset(int dstOffset, int timezoneOffset) {
        this.dstOffset = dstOffset;
        this.timezoneOffset = timezoneOffset;
    }
}
