/*
 * Holds the outcome of a snapshot request: a success flag plus image paths for the front, back and
 * cabin cameras, any of which may be null. A result is filled either field by field through the
 * setters after the no-argument constructor, or all at once by the four-argument constructor,
 * which the three-argument one delegates to.
 */
package com.mibetro.dashcam.model.mstar;

public class SnapshotResult {
    private String frontCamPath;
    private String backCamPath;
    private String cabinCamPath;
    private boolean SnapShotSuccess;

    public SnapshotResult() {
    }


    public String getBackCamPath() {
        return backCamPath;
    }

    public String getCabinCamPath() {
        return cabinCamPath;
    }


    public String getFrontCamPath() {
        return frontCamPath;
    }

    public boolean isSnapShotSuccess() {
        return SnapShotSuccess;
    }

    public void setBackCamPath(String backCamPath) {
        this.backCamPath = backCamPath;
    }

    public void setCabinCamPath(String cabinCamPath) {
        this.cabinCamPath = cabinCamPath;
    }

    public void setFrontCamPath(String frontCamPath) {
        this.frontCamPath = frontCamPath;
    }

    public void setSnapShotSuccess(boolean snapShotSuccess) {
        SnapShotSuccess = snapShotSuccess;
    }

    /**
     * Passes null for the front camera path, so a result built here always reports no front image.
     */
    public SnapshotResult(boolean snapShotSuccess, String backCamPath,String cabinCamPath) {
        this(snapShotSuccess,null,backCamPath,cabinCamPath);
    }

    public SnapshotResult(boolean snapShotSuccess, String frontCamPath, String backCamPath, String cabinCamPath) {
        SnapShotSuccess = snapShotSuccess;
        this.frontCamPath = frontCamPath;
        this.backCamPath = backCamPath;
        this.cabinCamPath = cabinCamPath;
    }
}
