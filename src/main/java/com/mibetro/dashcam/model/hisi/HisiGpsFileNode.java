/*
 * Carries the name, path, size and time of one GPS track file as plain strings; setters store
 * values unchanged and getters return them, so callers parse any sizes or times themselves.
 */
package com.mibetro.dashcam.model.hisi;

/**
 * One GPS track file on the device.
 */
public class HisiGpsFileNode {
    private String name;
    private String path;
    private String size;
    private String time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
