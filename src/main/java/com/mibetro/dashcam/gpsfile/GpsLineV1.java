/*
 * Parses one comma-separated GPS line of the newer layout, which must have exactly 13 fields.
 * Fields 0, 1, 2, 3 and 5 are read. The time field is in seconds and becomes milliseconds. A line
 * with the wrong field count or an unparsable number gives null.
 */
package com.mibetro.dashcam.gpsfile;

public class GpsLineV1 extends GpsPoint {

    static final int IDX_TIME = 0;
    static final int IDX_STATUS = 1;
    static final int IDX_LATITUDE = 2;
    static final int IDX_LONGITUDE = 3;
    static final int IDX_SPEED = 5;

    static GpsLineV1 parseLine(String rawLine) {
        long time;
        String status;
        double latitude;
        double longitude;
        double speed;

        try {
            String[] comps = rawLine.split(SEPARATOR);
            if (comps.length != 13) {
                throw new Exception("length not match");
            }
            // Times seconds by 1000 so that time matches GpsPoint's millisecond scale, e.g.
            // 1600000000 becomes 1600000000000.
            time = Long.parseLong(comps[IDX_TIME]) * 1000;
            status = comps[IDX_STATUS];
            latitude = Double.parseDouble(comps[IDX_LATITUDE]);
            longitude = Double.parseDouble(comps[IDX_LONGITUDE]);
            speed = Double.parseDouble(comps[IDX_SPEED]);
        } catch (Exception e) {
            return null;
        }

        GpsLineV1 gpsLine = new GpsLineV1();
        gpsLine.rawLine = rawLine;
        gpsLine.time = time;
        gpsLine.status = status;
        // 原始速度单位换算为 km/h
        gpsLine.speed = speed / 100 * 3.6;
        gpsLine.latitude = latitude;
        gpsLine.longitude = longitude;

        return gpsLine;
    }
}
