/*
 * Plain holder of an upload token, a file name and an object id, each filled through a setter and
 * read through a getter; no field is checked or derived here.
 */
package com.mibetro.midrive.app.model;

/**
 * A storage upload token and the object it is for.
 */
public class QiniuUploadToken {
    private String uploadToken;
    private String fileName;
    private String objectId;

    public String getUploadToken() {
        return uploadToken;
    }

    public void setUploadToken(String uploadToken) {
        this.uploadToken = uploadToken;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }
}
