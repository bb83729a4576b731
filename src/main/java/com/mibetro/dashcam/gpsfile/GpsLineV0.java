/*
 * Parses one comma-separated GPS line of the older layout into a GpsPoint that also carries a flag
 * field. The line must split into exactly 8 fields; fields 0, 2, 3, 4, 5 and 6 are read. Any parse
 * failure, including a bad time, makes parseLine return null rather than throw.
 */
package com.mibetro.dashcam.gpsfile;

import com.mibetro.midrive.base.utils.AppLogger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GpsLineV0 extends GpsPoint {

    static final int IDX_TIME = 0;
    static final int IDX_STATUS = 2;
    static final int IDX_SPEED = 3;
    static final int IDX_LATITUDE = 4;
    static final int IDX_LONGITUDE = 5;
    static final int IDX_FLAG = 6;

    String flag;

    static GpsLineV0 parseLine(String rawLine, SimpleDateFormat sf) {
        long time;
        String status;
        double speed;
        double latitude;
        double longitude;
        String flag;

        try {
            String[] comps = rawLine.split(SEPARATOR);
            if (comps.length != 8) {
                throw new Exception("length not match");
            }

            time = parseTime(comps[IDX_TIME], sf);
            status = comps[IDX_STATUS];
            // Only the text before the first "k" is parsed as speed, so "45.5kmh" gives 45.5 and a
            // plain "45.5" also works.
            speed = Double.parseDouble(comps[IDX_SPEED].split("k")[0]);
            latitude = Double.parseDouble(comps[IDX_LATITUDE]);
            longitude = Double.parseDouble(comps[IDX_LONGITUDE]);
            flag = comps[IDX_FLAG];
        } catch (Exception e) {
            return null;
        }

        GpsLineV0 gpsLine = new GpsLineV0();
        gpsLine.rawLine = rawLine;
        gpsLine.time = time;
        gpsLine.status = status;
        gpsLine.speed = speed;
        gpsLine.latitude = latitude;
        gpsLine.longitude = longitude;
        gpsLine.flag = flag;

        return gpsLine;
    }

    /**
     * Parses the whole field with the given format first. If that fails, it retries on the field's
     * last 19 characters, which tolerates extra leading text. A field shorter than 19 characters
     * makes substring throw, which ends up as IllegalArgumentException.
     */
    private static long parseTime(String timeStr, SimpleDateFormat sf) {
        try {
            Date date = sf.parse(timeStr);
            return date.getTime();
        } catch (Exception e) {
            AppLogger.debugTag("GpsParseHelper", "GpsLineV0 parseTime1 fail");
            try {
                String lastComp = timeStr.substring(timeStr.length() - 19);
                Date date = sf.parse(lastComp);
                return date.getTime();
            } catch (Exception e2) {
                AppLogger.debugTag("GpsParseHelper", "GpsLineV0 parseTime2 fail");
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * True only when the flag field is exactly "1".
     */
    boolean isFlagged() {
        return "1".equals(flag);
    }
}
