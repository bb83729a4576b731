/*
 * Carries a download's url, md5 and fileSize in public fields. The no-argument constructor leaves
 * url and md5 null and fileSize 0.
 */
package com.mibetro.midrive.base.model;

public class DownloadInfo {
    public String url;
    public String md5;
    public long fileSize;

    public DownloadInfo() {
        super();
    }

    public DownloadInfo(String url, String md5, long fileSize) {
        super();
        this.url = url;
        this.md5 = md5;
        this.fileSize = fileSize;
    }
}
