/*
 * Pairs two int offsets, which Gson reads under the keys dstOffset and timezoneOffset and the
 * constructor sets together.
 */
package com.mibetro.midrive.app.model;

import com.google.gson.annotations.SerializedName;

public class DataTimeOffset {
    @SerializedName("dstOffset")
    public int dstOffset;

    @SerializedName("timezoneOffset")
    public int timezoneOffset;

    public DataTimeOffset(int dstOffset, int timezoneOffset) {
        this.dstOffset = dstOffset;
        this.timezoneOffset = timezoneOffset;
    }
}
