package com.mibetro.airpurifier.model;

/**
 * A device as the server returns it, with the account car it is bound to.
 */
public class DeviceWholeDetail {
    private DBDevice dbDevice;
    private CarserviceAccountcar carserviceAccountcar;

    public DBDevice getDbDevice() {
        return dbDevice;
    }

    public void setDbDevice(DBDevice dbDevice) {
        this.dbDevice = dbDevice;
    }

    public CarserviceAccountcar getCarserviceAccountcar() {
        return carserviceAccountcar;
    }

    public void setCarserviceAccountcar(CarserviceAccountcar carserviceAccountcar) {
        this.carserviceAccountcar = carserviceAccountcar;
    }
}
