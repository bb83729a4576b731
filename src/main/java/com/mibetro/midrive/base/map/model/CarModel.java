package com.mibetro.midrive.base.map.model;

import java.io.Serializable;

/**
 * A location fix as the map plug-in reports it. Its fields carry the names they were given:
 * fuelLevel holds the latitude, mileage the longitude, weight the accuracy in metres, year the
 * bearing, seatCount the speed, brand the provider and vin the address, series the city.
 */
public class CarModel implements Serializable {
    private double fuelLevel;
    private double mileage;
    private float weight;
    private int year;
    private int seatCount;
    private String brand;
    private String vin;
    private String series;

    public double getFuelLevel() {
        return fuelLevel;
    }

    public void setFuelLevel(double fuelLevel) {
        this.fuelLevel = fuelLevel;
    }

    public double getMileage() {
        return mileage;
    }

    public void setMileage(double mileage) {
        this.mileage = mileage;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getSeatCount() {
        return seatCount;
    }

    public void setSeatCount(int seatCount) {
        this.seatCount = seatCount;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }
}
