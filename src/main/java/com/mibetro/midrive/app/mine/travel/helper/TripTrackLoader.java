/*
 * Loads a trip's track points from one of two sources and reports them through a TrackListener.
 * load() splits the trip into windows of at most five hours and pages each window from the server
 * into routePoints one request at a time. It then computes cumulative distances and reports that
 * single list with no segments. readFile() parses a local track file on the calling thread into
 * allPoints, plus segments split at long runs of invalid fixes. cancel() disposes the container
 * for good, so subscriptions a later load() adds are disposed as soon as they are added.
 */
package com.mibetro.midrive.app.mine.travel.helper;

import android.text.TextUtils;

import com.mibetro.midrive.app.model.TripDetailsBean;
import com.mibetro.midrive.app.model.WheelPathReDesignBean;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.base.map.model.WheelPathPoint;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.RxSchedulers;

import com.mibetro.midrive.base.map.utils.DistanceUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.CompositeDisposable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class TripTrackLoader {
    private static final String logTag = "f";
    public static final String MARK_VALID = "A";
    public static final String MARK_INVALID = "V";
    private TrackListener listener;
    /**
     * load() overwrites this with each page's server value, so the last page wins; readFile() only
     * raises it from whatever an earlier call left.
     */
    private float maxSpeed = 0.0F;
    /**
     * Collects every window's points in request order; it is cleared when load() starts and handed
     * to the listener itself, not as a copy.
     */
    private final List<WheelPathPoint> routePoints = new ArrayList<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private int segmentCount;
    /**
     * Size of routePoints when the current window's first page was requested, so the window's own
     * count is routePoints.size() minus this.
     */
    private int segmentStartSize;
    /**
     * 5 × 60 × 60 × 1000 = 18,000,000 ms per server window.
     */
    private static final long SEGMENT_MILLIS = 5 * 60 * 60 * 1000L;
    /**
     * Filled only by readFile(), which clears this list and segments before parsing.
     */
    private final List<WheelPathPoint> allPoints = new ArrayList<>();
    private final List<List<WheelPathPoint>> segments = new ArrayList<>();

    private static DateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    public interface TrackListener {
        void onLoaded(List<WheelPathPoint> allPoints, List<List<WheelPathPoint>> pointsWithSegment, String storageConfigType, Float maxSpeed);

        void onError(String errorMsg);
    }

    public void cancel() {
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    public void load(WheelPathReDesignBean.ListBean pathBean, TrackListener listener) {
        this.listener = listener;
        routePoints.clear();
        // Window count is the ceiling of trip length over five hours: 11 h is 2 full windows plus
        // 1 h left over, so 3; exactly 10 h gives 2; 5 h or less, zero included, gives 1.
        long diff = pathBean.getEndTs() - pathBean.getStartTs();
        if (diff <= SEGMENT_MILLIS) {
            segmentCount = 1;
        } else {
            long remainder = diff % SEGMENT_MILLIS;
            int quotient = (int) (diff / SEGMENT_MILLIS);
            this.segmentCount = remainder > 0 ? quotient + 1 : quotient;
        }
        // The first window runs from the trip start to five hours later, or to the trip end when
        // there is only one window.
        loadSegment(pathBean, 1, routePoints, false, 1, pathBean.getStartTs(), segmentCount == 1 ? pathBean.getEndTs() : pathBean.getStartTs() + SEGMENT_MILLIS);
    }

    /**
     * On any exception the listener gets onError and then, from finally, onLoaded with whatever
     * was parsed so far.
     */
    public void readFile(final String filePath, final TrackListener listener) {
        segments.clear();
        allPoints.clear();

        Integer fileVersion = null;
        double distance = 0.0;
        FileInputStream fis = null;
        List<WheelPathPoint> segment = null;
        try {
            fis = new FileInputStream(new File(filePath));
            segment = new ArrayList<>();
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String line = null;
            WheelPathPoint lastPoint = null;
            boolean isPreSegment = true;
            int invalidCount = 0;
            while ((line = br.readLine()) != null) {
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                String[] split = line.split(",");
                // A header whose first field contains "$V" sets the version from the text after
                // its first two characters, so "$V2" gives 2; until one appears, lines are read in
                // the old layout.
                if (split[0].contains("$V")) {
                    fileVersion = Integer.parseInt(split[0].substring(2));
                    continue;
                }
                WheelPathPoint point = parseFileLine(line, fileVersion);
                if (point == null) {
                    continue;
                }
                if (MARK_VALID.equals(point.getMark())) {
                    // Distance grows from the previous valid point with non-zero coordinates. The
                    // first valid point gets none set, and lastPoint carries over segment breaks,
                    // so the jump across a gap is counted too.
                    if (lastPoint != null && lastPoint.getWgLat() != 0 && lastPoint.getWgLon() != 0) {
                        distance += DistanceUtils.calculateDistance(lastPoint.getWgLon(), lastPoint.getWgLat(), point.getWgLon(), point.getWgLat());
                        point.setDistance(distance);
                    }
                    lastPoint = point;
                    maxSpeed = Math.max(maxSpeed, point.getSpeed());
                    allPoints.add(point);
                    segment.add(point);
                    isPreSegment = false;
                    invalidCount = 0;
                } else {
                    // Invalid lines before the first valid point are ignored.
                    if (isPreSegment) {
                        continue;
                    }
                    // Up to nine invalid lines in a row stay inside the segment: counter values 0
                    // to 8 pass and 9 fails, so the tenth closes it. Later ones in the same run
                    // find the segment empty and change nothing.
                    if (invalidCount++ < 9) {
                        continue;
                    }
                    if (segment.size() != 0) {
                        segments.add(segment);
                        segment = new ArrayList<>();
                    }
                }
            }
            // The last segment is flushed and set to null so finally does not add it a second
            // time.
            if (segment.size() != 0) {
                segments.add(segment);
                segment = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.debugTag("sss", "readFile: 解析文件失败");
            if (listener != null) {
                listener.onError(e.getMessage());
            }
        } finally {
            // A non-empty segment is left here only when an exception cut the loop short, so that
            // partial segment is kept.
            if (segment != null && segment.size() != 0) {
                segments.add(segment);
            }
            if (listener != null) {
                AppLogger.debugTag("TripAlarm", "readFile done path=" + filePath + " fileVersion=" + fileVersion + " points=" + allPoints.size());
                // File data is always reported with storage type "gps".
                listener.onLoaded(allPoints, segments, "gps", maxSpeed);
            }
        }
    }

    /**
     * With isEnd false the call requests one page of the current window; with isEnd true it moves
     * on to the next window. Because each step is started from the previous response, requests run
     * strictly one after another.
     */
    private void loadSegment(final WheelPathReDesignBean.ListBean pathBean, final int segmentPosition, final List<WheelPathPoint> old, boolean isEnd, final int page, final long startTs, final long endTs) {
        if (isEnd) {
            if (old == null) {
                listener.onError("数据加载失败");
                return;
            }
            int next = segmentPosition + 1;
            // All windows are done, so distances are computed and then reported through saveTrack.
            if (next > segmentCount) {
                disposables.add(computeDistances(pathBean).flatMap(b -> saveTrack(pathBean, b)).subscribe());
            } else {
                long start;
                long end;
                if (next == segmentCount) {
                    // Window n covers [start + (n−1)·5 h, start + n·5 h], except the last one,
                    // which ends at the trip end; with 3 windows the second is [start+5h,
                    // start+10h] and the third [start+10h, end].
                    start = pathBean.getStartTs() + (segmentPosition * SEGMENT_MILLIS);
                    end = pathBean.getEndTs();
                } else {
                    start = pathBean.getStartTs() + (segmentPosition * SEGMENT_MILLIS);
                    end = pathBean.getStartTs() + (next * SEGMENT_MILLIS);
                }
                loadSegment(pathBean, next, old, false, 1, start, end);
            }
        } else {
            if (page == 1) {
                segmentStartSize = old.size();
            }
            disposables.add(MiDriveApi.getTripPage(pathBean.getDeviceId(), pathBean.getId(), startTs, endTs, page)
                            .map(it -> {
                                // A failed response or an empty body becomes an empty bean, not an
                                // error.
                                if (it.isSuccess() && !TextUtils.isEmpty((CharSequence) it.resultBodyObject)) {
                                    return parseTripDetails(it.resultBodyObject);
                                }
                                return new TripDetailsBean();
                            })
                            .subscribe(detailsBean -> {
                        List<TripDetailsBean.TrackPoint> points = detailsBean.getPoints();
                        maxSpeed = Float.parseFloat(detailsBean.getMaxSpeed());
                        if (points != null && points.size() > 0) {
                            for (TripDetailsBean.TrackPoint item : points) {
                                WheelPathPoint wheelPathPoint = new WheelPathPoint.WheelPathBuilder(item.getLat().doubleValue(), item.getLon().doubleValue())
                                        .withSpeed(item.getSpeed().floatValue()).withTimestamp(item.getTs().longValue()).build();
                                old.add(wheelPathPoint);
                            }
                        }
                        // The server's total is compared with the points collected for this window
                        // only.
                        if (detailsBean.getTotal() <= old.size() - segmentStartSize) {
                            AppLogger.debugTag(logTag, "getTotalList: =====> this split data load success");
                            loadSegment(pathBean, segmentPosition, old, true, 1, startTs, endTs);
                        } else {
                            AppLogger.debugTag(logTag, "getTotalList: =====> this page data load success");
                            loadSegment(pathBean, segmentPosition, old, false, page + 1, startTs, endTs);
                        }
                    }, throwable -> {
                        if (listener != null) {
                            listener.onError(throwable.getMessage());
                        }
                    }));
        }
    }

    /**
     * Each entry of "points" must be a four-element array [lon, lat, ts, speed]; entries of other
     * lengths are skipped. The bean exists before parsing starts, so a missing total, size or
     * points array is caught and a partly filled bean is returned, not null.
     */
    private TripDetailsBean parseTripDetails(String data) {
        TripDetailsBean tripDetailsBean = null;
        try {
            tripDetailsBean = new TripDetailsBean();
            JSONObject jsonObject = new JSONObject(data);
            tripDetailsBean.setTotal(jsonObject.getInt("total"));
            tripDetailsBean.setSize(jsonObject.getInt("size"));
            if (jsonObject.has("storageConfigType")) {
                tripDetailsBean.setStorageConfigType(jsonObject.getString("storageConfigType"));
            }
            if (jsonObject.has("maxSpeed")) {
                tripDetailsBean.setMaxSpeed(jsonObject.getString("maxSpeed"));
            }
            JSONArray jsonArray = jsonObject.optJSONArray("points");
            List<TripDetailsBean.TrackPoint> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONArray pointArray = jsonArray.getJSONArray(i);
                if (pointArray.length() == 4) {
                    TripDetailsBean.TrackPoint trackPoint = new TripDetailsBean.TrackPoint();
                    trackPoint.setLon(pointArray.getDouble(0));
                    trackPoint.setLat(pointArray.getDouble(1));
                    trackPoint.setTs(pointArray.getLong(2));
                    trackPoint.setSpeed((float) pointArray.getDouble(3));
                    list.add(trackPoint);
                }
            }
            tripDetailsBean.setPoints(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tripDetailsBean;
    }

    /**
     * The old layout, with no version header, takes the mark from field 2, and version 2 takes it
     * from field 1; any other version gives no mark, and the line is skipped. Any mark other than
     * "A" gives a bare point marked invalid, and a parse error returns null.
     */
    private WheelPathPoint parseFileLine(String line, Integer version) {
        WheelPathPoint point = null;
        try {
            String[] split = line.split(",");
            String mark = null;
            if (version == null) {//old
                mark = split[2];
            } else if (version == 2) {//new
                mark = split[1];
            }

            if (TextUtils.isEmpty(mark)) {
                return null;
            }

            if (MARK_VALID.equals(mark)) {
                double lat = 0;
                double lon = 0;
                float speed = 0;
                long ts = 0;
                if (version == null) {//old
                    lat = Double.parseDouble(split[4]);
                    lon = Double.parseDouble(split[5]);
                    String speedStr = split[3];
                    // The old speed field carries a "km/h" suffix, so "12.5km/h" gives 12.5; the
                    // time string is parsed in the default time zone and stored as seconds.
                    speed = Float.parseFloat(speedStr.substring(0, speedStr.lastIndexOf("km/h")));
                    Date date = timeFormat.parse(split[0]);
                    ts = date.getTime() / 1000;
                } else {//new
                    lat = Double.parseDouble(split[2]);
                    lon = Double.parseDouble(split[3]);
                    // Version 2 speed is divided by 100 and multiplied by 3.6, so a raw 1000
                    // becomes 36.0; its timestamp is used as stored.
                    speed = Float.parseFloat(split[5]) / 100f * 3.6f;
                    ts = Long.parseLong(split[0]);
                }
                point = new WheelPathPoint.WheelPathBuilder(lat, lon)
                        .withSpeed(speed)
                        .withTimestamp(ts)
                        .withMark(mark)
                        .build();
            } else {
                point = new WheelPathPoint();
                point.setMark(MARK_INVALID);
            }
        } catch (Exception e) {
            AppLogger.debugTag("sss", "parseFileLine: " + e.getMessage());
        }
        return point;
    }

    private Observable<Boolean> computeDistances(final WheelPathReDesignBean.ListBean pathBean) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // routePoints is reversed in place unless the storage type is "GAODE_LEIYIN"; each
                // point then gets the cumulative distance from the first point, which gets 0.
                if (!"GAODE_LEIYIN".equals(pathBean.getStorageConfigType())) {
                    Collections.reverse(routePoints);
                }
                List<WheelPathPoint> points = routePoints;
                double distance = 0;
                WheelPathPoint lastPoint = null;
                for (WheelPathPoint point : points) {
                    if (lastPoint != null) {
                        distance += DistanceUtils.calculateDistance(lastPoint.getWgLon(), lastPoint.getWgLat(), point.getWgLon(), point.getWgLat());
                    }
                    point.setDistance(distance);
                    lastPoint = point;
                }
                // A single item is emitted, so the flatMap in loadSegment calls saveTrack once.
                emitter.onNext(true);
                emitter.onComplete();
            }
        }).compose(RxSchedulers.ioMainTransformer());
    }


    /**
     * The listener gets the loader's own routePoints and a null segment list; the empty source
     * just completes the chain.
     */
    private ObservableSource saveTrack(WheelPathReDesignBean.ListBean pathBean, Boolean b) throws Exception {
        if (listener != null) {
            listener.onLoaded(routePoints, null, pathBean.getStorageConfigType(), maxSpeed);
        }
        return Observable.empty();
    }
}
