package com.mibetro.midrive.app.model;

/**
 * Engine capacities of a series; paiLiangs is a JSON array text.
 */
public class VehicleDisplacement {
    private String id;
    private String paiLiangs;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPaiLiangs() {
        return paiLiangs;
    }

    public void setPaiLiangs(String paiLiangs) {
        this.paiLiangs = paiLiangs;
    }
}
