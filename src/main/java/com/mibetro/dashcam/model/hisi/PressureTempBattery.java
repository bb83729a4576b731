/*
 * Groups one SensorData reading per tire position. Each field is bound to the same JSON key for
 * both fastjson (@JSONField) and Gson (@SerializedName), so either library maps the payload the
 * same way. A position missing from the payload leaves its field null. Readings and status flags
 * stay strings, and nothing here parses them.
 */
package com.mibetro.dashcam.model.hisi;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.annotations.SerializedName;

public class PressureTempBattery {
    @JSONField(name = "tpms_lf")
    @SerializedName("tpms_lf")
    public SensorData mLeftFront;
    @JSONField(name = "tpms_lr")
    @SerializedName("tpms_lr")
    public SensorData mLeftRear;
    @JSONField(name = "tpms_rf")
    @SerializedName("tpms_rf")
    public SensorData mRightFront;
    @JSONField(name = "tpms_rr")
    @SerializedName("tpms_rr")
    public SensorData mRightRear;

    public static class SensorData {
        /**
         * id : 645451
         * press : 264(kpa)
         * temperature : 23(℃)
         * low_battery : 0(低电量状态, 0:正常；1:电量低)
         * high_pressure : 0(气压高，0:正常；1:气压高)
         * low_pressure : 0(气压低，0:正常；1:气压低)
         * high_temperature : 0(温度高，0:正常；1:温度高)
         * low_temperature : 0(温度低，0:正常；1:温度低)
         */
        @JSONField(name = "id")
        @SerializedName("id")
        public String sensorId;
        @JSONField(name = "press")
        @SerializedName("press")
        public String pressure;
        /**
         * This field has no annotation, so both libraries use the field name temperature as its
         * key.
         */
        public String temperature;
        @JSONField(name = "low_battery")
        @SerializedName("low_battery")
        public String lowBattery;
        @JSONField(name = "high_pressure")
        @SerializedName("high_pressure")
        public String highPressure;
        @JSONField(name = "low_pressure")
        @SerializedName("low_pressure")
        public String lowPressure;
        @JSONField(name = "high_temperature")
        @SerializedName("high_temperature")
        public String highTemperature;
        @JSONField(name = "low_temperature")
        @SerializedName("low_temperature")
        public String lowTemperature;

    }
}
