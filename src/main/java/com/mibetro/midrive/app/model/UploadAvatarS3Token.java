package com.mibetro.midrive.app.model;

/**
 * A presigned upload URL for the avatar, and its object key.
 */
public class UploadAvatarS3Token {
    private String objectKey;
    private String presignedUrl;

    public String getObjectKey() {
        return objectKey;
    }

    public void setObjectKey(String objectKey) {
        this.objectKey = objectKey;
    }

    public String getPresignedUrl() {
        return presignedUrl;
    }

    public void setPresignedUrl(String presignedUrl) {
        this.presignedUrl = presignedUrl;
    }
}
