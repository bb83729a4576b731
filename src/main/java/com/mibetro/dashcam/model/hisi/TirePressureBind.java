/*
 * Holds one sensor ID string per tire position, bound to the tpms_id_* keys for both fastjson and
 * Gson. The fields are public and are also exposed through getters and setters whose names drop
 * the m prefix.
 */
package com.mibetro.dashcam.model.hisi;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.annotations.SerializedName;

public class TirePressureBind {
    @JSONField(name = "tpms_id_lf")
    @SerializedName("tpms_id_lf")
    public String mLeftFront;
    @JSONField(name = "tpms_id_lr")
    @SerializedName("tpms_id_lr")
    public String mLeftRear;
    @JSONField(name = "tpms_id_rf")
    @SerializedName("tpms_id_rf")
    public String mRightFront;
    @JSONField(name = "tpms_id_rr")
    @SerializedName("tpms_id_rr")
    public String mRightRear;

    public String getLeftFront() {
        return mLeftFront;
    }

    public String getLeftRear() {
        return mLeftRear;
    }

    public String getRightFront() {
        return mRightFront;
    }

    public String getRightRear() {
        return mRightRear;
    }

    /**
     * Setters store the value as given, with no check for empty text or for the same ID used at
     * two positions.
     */
    public void setLeftFront(String mLeftFront) {
        this.mLeftFront = mLeftFront;
    }

    public void setLeftRear(String mLeftRear) {
        this.mLeftRear = mLeftRear;
    }

    public void setRightFront(String mRightFront) {
        this.mRightFront = mRightFront;
    }

    public void setRightRear(String mRightRear) {
        this.mRightRear = mRightRear;
    }
}
