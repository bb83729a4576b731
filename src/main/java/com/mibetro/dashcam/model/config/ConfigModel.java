/*
 * Public string fields that fastjson fills from the keys named in each @JSONField; h5WifiHelp is
 * marked deprecated but is still mapped.
 */
package com.mibetro.dashcam.model.config;

import com.alibaba.fastjson.annotation.JSONField;

public class ConfigModel {
    @JSONField(name = "h5WifiHelp")
    @Deprecated
    public String h5WifiHelp;

    @JSONField(name = "h5Faq")
    public String h5Faq;

    @JSONField(name = "h5IndicatorLight4GHelp")
    public String h5IndicatorLight4GHelp;

    @JSONField(name = "openTripVideoDownloadAddr")
    public String openTripVideoDownloadAddr;
}
