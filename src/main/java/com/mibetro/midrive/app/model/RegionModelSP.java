/*
 * Pairs a stored RegionModel with a flag recording whether the user chose the region themselves.
 */
package com.mibetro.midrive.app.model;

public class RegionModelSP {
    private boolean isUserSet;
    private RegionModel regionModel;

    public RegionModel getRegionModel() {
        return regionModel;
    }

    /**
     * True only when the user-set flag is on and a region model is present; either missing gives
     * false.
     */
    public boolean isNeedSet() {
        return isUserSet && regionModel != null;
    }

    public boolean isUserSet() {
        return isUserSet;
    }

    public void setRegionModel(RegionModel regionModel) {
        this.regionModel = regionModel;
    }

    public void setUserSet(boolean isUserSet) {
        this.isUserSet = isUserSet;
    }
}
