/*
 * Maps screen identifiers sent as strings to enum entries.
 */
package com.mibetro.dashcam.model

enum class DashcamPageType(val value: String) {
    RTSP_PREVIEW("rtspPreview"),
    DEVICE_ALBUM("deviceAlbum"),
    DEVICE_SETTING("deviceSetting"),
    DEVICE_MANAGEMENT("deviceManagement"),
    DEVICE_UPDATE_OTA("deviceUpdateOta"),
    DEVICE_PUSH_OTA("devicePushOta"),
    REMOTE_LIVE("remoteLive"),
    ALARM_CENTER("alarmCenter"),
    VEHICLE_LOCATION("vehicleLocation"),
    FENCE("fence"),
    BATTERY_MONITOR("batteryMonitor"),
    TRAFFIC("traffic"),
    FOURG_ALBUM("fourGAlbum"),
    FOURG_MANAGER("fourGManager");

    companion object {
        /**
         * The match is exact and case-sensitive; the method returns null for a null input or an
         * unknown string, such as "RtspPreview".
         */
        fun fromValue(value: String?): DashcamPageType? {
            return DashcamPageType.entries.find { it.value == value }
        }
    }
}
