/*
 * Gson model for an upload grant: the CDN config code, the file name to use on the CDN, the upload
 * token and the upload URL.
 */
package com.mibetro.midrive.app.model;

import com.google.gson.annotations.SerializedName;

public class UploadFileToken {
    @SerializedName("cdnConfigCode")
    private String cdnConfigCode;

    @SerializedName("cdnFileName")
    private String cdnFileName;

    @SerializedName("uploadToken")
    private String uploadToken;

    /**
     * The only public field, so it can be read or written directly as well as through getUploadUrl
     * and setUploadUrl.
     */
    @SerializedName("uploadUrl")
    public String uploadUrl;

    public String getCdnConfigCode() {
        return cdnConfigCode;
    }

    public String getCdnFileName() {
        return cdnFileName;
    }

    public String getUploadToken() {
        return uploadToken;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setCdnConfigCode(String cdnConfigCode) {
        this.cdnConfigCode = cdnConfigCode;
    }

    public void setCdnFileName(String cdnFileName) {
        this.cdnFileName = cdnFileName;
    }

    public void setUploadToken(String uploadToken) {
        this.uploadToken = uploadToken;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }
}
