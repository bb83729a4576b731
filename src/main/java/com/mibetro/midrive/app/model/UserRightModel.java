/*
 * Groups two Gson-mapped holders: CloseStatus, a pending-deletion flag with its delete date, and
 * DownloadData, a download's URL, timestamps, status and user id.
 */
package com.mibetro.midrive.app.model;

import com.google.gson.annotations.SerializedName;

public class UserRightModel {

    public static class CloseStatus {

        // 关闭状态 0：未关闭
        @SerializedName("waitForDelete")
        public Short waitForDelete;

        // 删除时间
        @SerializedName("deleteDate")
        public Long deleteDate;

    }

    /**
     * All fields are boxed, so keys missing from the JSON stay null instead of 0.
     */
    public static class DownloadData {

        @SerializedName("createTime")
        public Long createTime;

        @SerializedName("downloadUrl")
        public String downloadUrl;

        @SerializedName("expireTime")
        public Long expireTime;

        @SerializedName("finishTime")
        public Long finishTime;

        @SerializedName("status")
        public Integer status;

        @SerializedName("userId")
        public Long userId;

    }

}
