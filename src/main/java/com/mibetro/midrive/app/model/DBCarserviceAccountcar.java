/*
 * Mutable car record keyed by a Long id, with a separate String carId, the name, brand, model and
 * type, a logo link, capacity, year, licence code, mileage and a shopping time.
 */
package com.mibetro.midrive.app.model;

/**
 * A car of the account, keyed by its account car id.
 */
public class DBCarserviceAccountcar {
    /**
     * id is the numeric key that the one-argument constructor sets; carId is a separate String and
     * is not derived from it.
     */
    private Long id;
    private String carId;
    private String carName;
    private String carBrand;
    private String carModel;
    private String carType;
    private String logoUrl;
    /**
     * capacity and year are kept as strings, so any arithmetic or numeric sorting on them needs
     * parsing first. A value such as 2.0 is stored as the text given.
     */
    private String capacity;
    private String year;
    private String carLicenseCode;
    /**
     * mile and shoppingTime are boxed Longs, and this class fixes no unit for either; unset values
     * are null.
     */
    private Long mile;
    private Long shoppingTime;

    public DBCarserviceAccountcar() {
    }

    /**
     * Only id is set; all eleven other fields stay null.
     */
    public DBCarserviceAccountcar(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public String getCarBrand() {
        return carBrand;
    }

    public void setCarBrand(String carBrand) {
        this.carBrand = carBrand;
    }

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getCapacity() {
        return capacity;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getCarLicenseCode() {
        return carLicenseCode;
    }

    public void setCarLicenseCode(String carLicenseCode) {
        this.carLicenseCode = carLicenseCode;
    }

    public Long getMile() {
        return mile;
    }

    public void setMile(Long mile) {
        this.mile = mile;
    }

    public Long getShoppingTime() {
        return shoppingTime;
    }

    public void setShoppingTime(Long shoppingTime) {
        this.shoppingTime = shoppingTime;
    }
}
