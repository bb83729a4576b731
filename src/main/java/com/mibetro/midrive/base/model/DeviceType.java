package com.mibetro.midrive.base.model;

/**
 * A device kind: type (product group) and module (model within it). Plug-ins list the kinds they
 * support and are looked up with equals, so two instances with the same pair are equal.
 */
public class DeviceType {

    private int type;
    private int module;

    public DeviceType() {
    }

    public DeviceType(int type, int module) {
        this.type = type;
        this.module = module;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getModule() {
        return module;
    }

    public void setModule(int module) {
        this.module = module;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DeviceType)) return false;
        DeviceType that = (DeviceType) o;
        return type == that.type && module == that.module;
    }

    @Override
    public int hashCode() {
        return 31 * type + module;
    }

    @Override
    public String toString() {
        return "DeviceType{type=" + type + ", module=" + module + "}";
    }
}
