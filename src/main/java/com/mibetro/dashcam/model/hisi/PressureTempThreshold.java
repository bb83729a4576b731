/*
 * Holds four threshold values mapped from temp_f, temp_r, press_f and press_r for both fastjson
 * and Gson. Integer rather than int keeps an absent key as null instead of 0.
 */
package com.mibetro.dashcam.model.hisi;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.annotations.SerializedName;

public class PressureTempThreshold {
    @JSONField(name = "temp_f")
    @SerializedName("temp_f")
    public Integer tempFront;
    @JSONField(name = "temp_r")
    @SerializedName("temp_r")
    public Integer tempRear;
    @JSONField(name = "press_f")
    @SerializedName("press_f")
    public Integer pressFront;
    @JSONField(name = "press_r")
    @SerializedName("press_r")
    public Integer pressureRear;
}
