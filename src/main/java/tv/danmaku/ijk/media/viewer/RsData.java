package tv.danmaku.ijk.media.viewer;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.mibetro.midrive.base.map.model.Coordinate;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import callback.Consumer;
import io.reactivex.Observable;

/**
 * One sample of a clip's recorded sensor data (RS): GPS, gyroscope and ADAS, about one per video
 * frame. A clip's ".rsd" file is these records one after the other (the same records the camera
 * stores in the MP4 "gps " box, see Mp4DataReader.parseRS). Each record is little-endian:
 * <pre>
 *  0 u16 version            2 u32 record length (whole record)   6 i64 clip creation time (ms)
 * 14 u16 base width        16 u16 base height                    18 u8 panel flags (bit 0: no angle bar)
 * 19 u8 speed unit (0 km/h, 1 mph)                               20 u8 date order (0 y-m-d, 1 m-d-y, 2 d-m-y)
 * 21 gps:  u8 calib flag ('A' valid), i32 latitude, i32 longitude (degrees * 10^7 + minutes * 10^5,
 *          negative south/west), u16 speed, i16 altitude (m), u16 direction (degrees)
 * 36 gyro: i16 roll, i16 pitch, i16 acceleration angle, i16 acceleration (G / 100), u8 acceleration flag
 * 45 adas: u8 calib flag, u8 state, u16 speed limit, u8 lane count, each lane u8 point count + (i16 x, i16 y)...,
 *          then three object lists (collision, pedestrian, motorbike): u8 count, each i16 x, y, w, h,
 *          u16 distance (dm), u8 front
 * </pre>
 * A record longer than these fields is skipped to its length, so later versions can append fields.
 */
public class RsData {
    private static final String TAG = "RsData";
    public static final int GPS_UNIT = 10000000;
    private static final int HEADER_LENGTH = 6;

    public int version;
    public long videoCreateTimestamps;
    public int baseWidth = 2592;
    public int baseHeight = 1944;
    public int speedUnit;
    public int dateOrder;
    public GpsData gpsData = new GpsData();
    public Gyroscope gyroscope = new Gyroscope();
    public AdasData adasData = new AdasData();
    private final VideoPanelInfo mVideoPanelInfo = new VideoPanelInfo();

    public GpsData getGpsData() {
        return gpsData;
    }

    public AdasData getAdasData() {
        return adasData;
    }

    public VideoPanelInfo getmVideoPanelInfo() {
        return mVideoPanelInfo;
    }

    public String getSpeedUnitText() {
        return speedUnit == 1 ? "MPH" : "KM/H";
    }

    public String getTimePatten() {
        switch (dateOrder) {
            case 1:
                return "MM-dd-yyyy HH:mm:ss";
            case 2:
                return "dd-MM-yyyy HH:mm:ss";
            default:
                return "yyyy-MM-dd HH:mm:ss";
        }
    }

    public static class Point {
        public int x;
        public int y;

        public Point(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    public static class GpsData {
        public char calibFlag = 'V';
        public int nsLatitude;
        public int ewLongitude;
        public int speed;
        public int altitude;
        public int directionAngle;

        public char getCalibFlag() {
            return calibFlag;
        }

        public int getNsLatitude() {
            return nsLatitude;
        }

        public int getEwLongitude() {
            return ewLongitude;
        }

        public int getSpeed() {
            return speed;
        }

        public int getAltitude() {
            return altitude;
        }

        public int getDirectionAngle() {
            return directionAngle;
        }
    }

    public static class Gyroscope {
        public int rollAngle;
        public int pitchingAngle;
        public float accelerationAngle;
        public float accelerationValue;
        public int accelerationFlag;
    }

    public static class AdasData {
        public char calibFlag = 'V';
        public int state;
        public AdasInfo info = new AdasInfo();
    }

    public static class AdasInfo {
        public LdwInfo ldwInfo = new LdwInfo();
        public FwInfo fwInfo = new FwInfo();
    }

    public static class LdwInfo {
        public List<LaneInfo> ldw = new ArrayList<>();
    }

    public static class LaneInfo {
        public List<Point> points = new ArrayList<>();
    }

    public static class FwInfo {
        public ObjectList fcwInfo = new ObjectList();
        public ObjectList fpwInfo = new ObjectList();
        public ObjectList fmwInfo = new ObjectList();
        public FtwInfo ftwInfo = new FtwInfo();
    }

    public static class FtwInfo {
        public float speed;
    }

    public static class ObjectList {
        public List<ObjectInfo> objectInfos = new ArrayList<>();
    }

    public static class ObjectRect {
        public int x;
        public int y;
        public int w;
        public int h;
    }

    public static class ObjectInfo {
        public ObjectRect rect = new ObjectRect();
        public float dis;
        public boolean isFront;
    }

    public static class VideoPanelInfo {
        public int flags;

        public boolean angleNotEnable() {
            return (flags & 1) != 0;
        }
    }

    public static List<RsData> parse(byte[] data) {
        List<RsData> list = new ArrayList<>();
        if (data == null) {
            return list;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.remaining() >= HEADER_LENGTH) {
            int start = buffer.position();
            int length = buffer.getInt(start + 2);
            if (length < HEADER_LENGTH || length > buffer.remaining()) {
                AppLogger.warnTag(TAG, "bad record length " + length + " at " + start);
                break;
            }
            try {
                list.add(read(ByteBuffer.wrap(data, start, length).slice().order(ByteOrder.LITTLE_ENDIAN)));
            } catch (RuntimeException e) {
                AppLogger.warnTag(TAG, "short record at " + start);
            }
            buffer.position(start + length);
        }
        return list;
    }

    public static List<RsData> parse(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return parse(out.toByteArray());
    }

    private static RsData read(ByteBuffer b) {
        RsData d = new RsData();
        d.version = b.getShort(0) & 0xffff;
        b.position(HEADER_LENGTH);
        d.videoCreateTimestamps = b.getLong();
        d.baseWidth = b.getShort() & 0xffff;
        d.baseHeight = b.getShort() & 0xffff;
        d.mVideoPanelInfo.flags = b.get() & 0xff;
        d.speedUnit = b.get() & 0xff;
        d.dateOrder = b.get() & 0xff;
        GpsData g = d.gpsData;
        g.calibFlag = (char) (b.get() & 0xff);
        g.nsLatitude = b.getInt();
        g.ewLongitude = b.getInt();
        g.speed = b.getShort() & 0xffff;
        g.altitude = b.getShort();
        g.directionAngle = b.getShort() & 0xffff;
        Gyroscope y = d.gyroscope;
        y.rollAngle = b.getShort();
        y.pitchingAngle = b.getShort();
        y.accelerationAngle = b.getShort();
        y.accelerationValue = b.getShort() / 100f;
        y.accelerationFlag = b.get() & 0xff;
        if (!b.hasRemaining()) {
            return d;
        }
        AdasData a = d.adasData;
        a.calibFlag = (char) (b.get() & 0xff);
        a.state = b.get() & 0xff;
        a.info.fwInfo.ftwInfo.speed = b.getShort() & 0xffff;
        int lanes = b.get() & 0xff;
        for (int i = 0; i < lanes; i++) {
            LaneInfo lane = new LaneInfo();
            int points = b.get() & 0xff;
            for (int j = 0; j < points; j++) {
                lane.points.add(new Point(b.getShort(), b.getShort()));
            }
            a.info.ldwInfo.ldw.add(lane);
        }
        readObjects(b, a.info.fwInfo.fcwInfo);
        readObjects(b, a.info.fwInfo.fpwInfo);
        readObjects(b, a.info.fwInfo.fmwInfo);
        return d;
    }

    private static void readObjects(ByteBuffer b, ObjectList list) {
        int count = b.get() & 0xff;
        for (int i = 0; i < count; i++) {
            ObjectInfo o = new ObjectInfo();
            o.rect.x = b.getShort();
            o.rect.y = b.getShort();
            o.rect.w = b.getShort();
            o.rect.h = b.getShort();
            o.dis = (b.getShort() & 0xffff) / 10f;
            o.isFront = b.get() != 0;
            list.objectInfos.add(o);
        }
    }

    /**
     * Latitude and longitude in degrees of a sample (see the record layout), null without GPS data.
     */
    public static Coordinate tranGPSOriginData(RsData data) {
        if (data == null || data.gpsData == null) {
            return null;
        }
        return new Coordinate(toDegrees(data.gpsData.nsLatitude), toDegrees(data.gpsData.ewLongitude));
    }

    private static double toDegrees(int value) {
        int abs = Math.abs(value);
        int degrees = abs / GPS_UNIT;
        double minutes = (abs - degrees * (double) GPS_UNIT) / 100000d;
        double result = degrees + minutes / 60d;
        return value < 0 ? -result : result;
    }

    /**
     * Parses the RS data of a clip. path is either an RS file or the clip itself; for a clip the
     * RS file beside it (FileUtil.getRsdFile) is read, first taken out of the clip's own "gps "
     * box when it is not there yet. The callback gets an empty list when there is no data.
     * With async the work runs on a background thread and the callback on the main thread.
     */
    public static void parseRsData(String path, boolean async, Consumer<List<RsData>> callback) {
        if (!async) {
            deliver(callback, readRsData(path));
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            List<RsData> list = readRsData(path);
            main.post(() -> deliver(callback, list));
        }, "RsData-parse").start();
    }

    public static void parseRsData(String path, Consumer<List<RsData>> callback) {
        parseRsData(path, true, callback);
    }

    private static void deliver(Consumer<List<RsData>> callback, List<RsData> list) {
        try {
            callback.accept(list);
        } catch (Exception e) {
            AppLogger.errorTag(TAG, "rs data callback failed", e);
        }
    }

    private static List<RsData> readRsData(String path) {
        if (path == null || path.isEmpty()) {
            return new ArrayList<>();
        }
        File file = new File(path);
        if (path.toLowerCase(Locale.ROOT).endsWith(".mp4")) {
            File rsFile = FileUtil.getRsdFile(path);
            if ((!rsFile.exists() || rsFile.length() == 0) && file.exists()) {
                try {
                    new Mp4DataReader().parseRS(path, rsFile);
                } catch (Exception e) {
                    AppLogger.errorTag(TAG, "no rs data in " + path, e);
                }
            }
            file = rsFile;
        }
        if (!file.exists()) {
            return new ArrayList<>();
        }
        return parse(FileUtil.readFileBytes(file));
    }

    /**
     * Joins the RS files of consecutive clips (each paired with its duration in ms), keeps the
     * records from startMs to endMs of the joined time line and writes them to dest.
     */
    public static Observable<Boolean> combineRsData(List<Pair<File, Long>> files, long startMs, long endMs, File dest) {
        return Observable.fromCallable(() -> {
            List<Pair<byte[], Long>> parts = new ArrayList<>();
            for (Pair<File, Long> p : files) {
                parts.add(new Pair<>(p.first != null && p.first.exists() ? FileUtil.readFileBytes(p.first) : new byte[0], p.second));
            }
            combineRs(parts, startMs, endMs, dest);
            return true;
        });
    }

    /**
     * combineRsData for RS data already in memory.
     */
    public static Observable<Boolean> combineRsData2(List<Pair<byte[], Long>> parts, long startMs, long endMs, File dest) {
        return Observable.fromCallable(() -> {
            combineRs(parts, startMs, endMs, dest);
            return true;
        });
    }

    public static void combineRs(List<Pair<byte[], Long>> parts, long startMs, long endMs, File dest) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        long offset = 0;
        for (Pair<byte[], Long> part : parts) {
            long duration = part.second == null ? 0 : part.second;
            List<int[]> records = records(part.first);
            int count = records.size();
            for (int i = 0; i < count; i++) {
                // the records of a clip are spread evenly over its duration
                long time = offset + (duration * i) / count;
                if (time >= startMs && time < endMs) {
                    int[] r = records.get(i);
                    out.write(part.first, r[0], r[1]);
                }
            }
            offset += duration;
        }
        File dir = dest.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (OutputStream os = new FileOutputStream(dest)) {
            out.writeTo(os);
        }
    }

    /**
     * Offset and length of each whole record in data.
     */
    private static List<int[]> records(byte[] data) {
        List<int[]> list = new ArrayList<>();
        if (data == null) {
            return list;
        }
        int pos = 0;
        while (data.length - pos >= HEADER_LENGTH) {
            int length = ByteBuffer.wrap(data, pos + 2, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
            if (length < HEADER_LENGTH || length > data.length - pos) {
                break;
            }
            list.add(new int[]{pos, length});
            pos += length;
        }
        return list;
    }
}
