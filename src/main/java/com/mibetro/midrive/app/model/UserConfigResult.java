/*
 * Gson result listing beta device modules, each given as a module number and a type number.
 */
package com.mibetro.midrive.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserConfigResult {

    @SerializedName("betaDeviceModuleList")
    public List<BetaDeviceModule> betaDeviceModuleList;

    /**
     * Both fields are boxed Integers, so a missing JSON key leaves null rather than 0.
     */
    public static class BetaDeviceModule {

        @SerializedName("deviceModule")
        public Integer deviceModule;

        @SerializedName("deviceType")
        public Integer deviceType;

    }
}
