/*
 * Three public string fields with no annotations, logic or default values.
 */
package com.mibetro.dashcam.model.config;

public class DashCamConfigModel {
    public String h5IndicatorLight4GHelp;
    public String h5ConnectDeviceHelp;
    public String h5FlowRecharge;
}
