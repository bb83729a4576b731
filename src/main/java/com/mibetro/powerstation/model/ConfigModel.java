/*
 * Two public strings that fastjson fills from JSON keys of the same names.
 */
package com.mibetro.powerstation.model;

import com.alibaba.fastjson.annotation.JSONField;

public class ConfigModel {

    @JSONField(name = "h5FaultHelpPage")
    public String h5FaultHelpPage;

    @JSONField(name = "h5ShareQrCode")
    public String h5ShareQrCode;
}
