/*
 * Describes one data package together with its download progress. It is Serializable with no
 * serialVersionUID declared, so Java computes one from the class shape, and adding or renaming
 * fields breaks reading back earlier serialized copies. The int fields default to 0 and the String
 * fields to null until they are set.
 */
package com.mibetro.dashcam.model;

import java.io.Serializable;

/**
 * One province's speed-camera data package (adcode) as the cloud lists it and as the local download
 * and push records keep it.
 */
public class EdogStatus implements Serializable {
    private int adcode;
    private String version;
    private String md5;
    /**
     * size and finishedSize are int, so they cannot hold values above Integer.MAX_VALUE (about 2
     * GB).
     */
    private int size;
    private String downloadUrl;
    private String filePath;
    private String fileName;
    private int downloadState;
    private int finishedSize;
    private String update;

    public EdogStatus() {
    }

    /**
     * Fills only the download fields and the adcode; md5, size, downloadState, finishedSize and
     * update keep their defaults of 0 or null.
     */
    public EdogStatus(String downloadUrl, String filePath, String fileName, String version, String adcode) {
        this.downloadUrl = downloadUrl;
        this.filePath = filePath;
        this.fileName = fileName;
        this.version = version;
        // The adcode arrives as text: "110000" becomes 110000, while null or any text
        // Integer.parseInt rejects, such as "abc" or "11x", falls to 0 instead of throwing.
        try {
            this.adcode = Integer.parseInt(adcode);
        } catch (NumberFormatException e) {
            this.adcode = 0;
        }
    }

    public int getAdcode() {
        return adcode;
    }

    public void setAdcode(int adcode) {
        this.adcode = adcode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public int getFinishedSize() {
        return finishedSize;
    }

    public void setFinishedSize(int finishedSize) {
        this.finishedSize = finishedSize;
    }

    public String getUpdate() {
        return update;
    }

    public void setUpdate(String update) {
        this.update = update;
    }
}
