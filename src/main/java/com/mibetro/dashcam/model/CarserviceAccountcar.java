package com.mibetro.dashcam.model;

/**
 * The account car a dash camera is bound to, as the server returns it (also stored as JSON by the
 * host app and read back by the snapshot card).
 */
public class CarserviceAccountcar {
    private Long id;
    private String carName;
    private String carLicenseCode;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public String getCarLicenseCode() {
        return carLicenseCode;
    }

    public void setCarLicenseCode(String carLicenseCode) {
        this.carLicenseCode = carLicenseCode;
    }
}
