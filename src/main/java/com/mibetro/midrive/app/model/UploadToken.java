/*
 * Pairs a file name with its upload token; Gson fills both fields from JSON keys of the same
 * names, and the setters let code build one directly.
 */
package com.mibetro.midrive.app.model;

import com.google.gson.annotations.SerializedName;

public class UploadToken {

    @SerializedName("fileName")
    private String fileName;
    @SerializedName("uploadToken")
    private String uploadToken;

    public String getFileName() {
        return fileName;
    }

    public String getUploadToken() {
        return uploadToken;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setUploadToken(String uploadToken) {
        this.uploadToken = uploadToken;
    }

}
