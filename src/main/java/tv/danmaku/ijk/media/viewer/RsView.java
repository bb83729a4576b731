/*
 * Draws a heads-up overlay on recorded video from one sensor record (RsData) per video frame. The
 * overlay holds a speed gauge with animated frames, a minimap of the GPS track with a heading
 * arrow, an altitude trend inside a round dial, roll and pitch readouts, a g-force dial, ADAS lane
 * and object markers with animated chevrons, and a clock. setRsData indexes the records and builds
 * the track path; drawRs, or the inherited draw hook, picks the record for the current frame and
 * runs ADAS, GPS, gyroscope and time drawing in that order. Sizes come from adapterSize, which
 * runs on the first drawRs call or when the measured size changes, so it must run before any
 * drawing. Several fields carry state from one frame to the next (altitude baseline and history,
 * the left icon list, the chevron animation counter, the smoothed lane rects), so frames are
 * expected in playback order, and resetPlaybackState clears that state.
 */
package tv.danmaku.ijk.media.viewer;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.SparseArray;
import android.view.Gravity;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;

import com.mibetro.midrive.base.map.model.Coordinate;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.viewer.R;
import com.linecorp.apng.decoder.ApngException;

import com.linecorp.apng.ApngDrawable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import tv.danmaku.ijk.media.viewer.geo.CRSutil;
import tv.danmaku.ijk.media.viewer.geo.Point;

/**
 * Relies on inherited state from VideoHudView: mWidth and mHeight, videoFrames, which is read as
 * frames per second of video, and mCurrentPosition, which is the current frame index. Its helpers
 * getRealWidth, getRealHeight and drawDrawable are inherited too.
 */
public class RsView extends VideoHudView {

    private static final String TAG = "RsView";

    int angleNumberTextSize;
    int angleTextSize;

    private static final int SUMMARY_BG_COLOR = 0x69000000;
    private Drawable mDriveDirectionBgDrawable;
    private ApngDrawable mSpeedHighDrawable;
    private ApngDrawable mSpeedLowDrawable;
    private ApngDrawable mSpeedNormalDrawable;
    private ApngDrawable mGforceDrawable;
    private int mSpeedLoopCount;
    private Rect mNumberBounds;

    private Rect mCarRect = new Rect();

    private Drawable mAltitudeBgDrawable;
    private final Rect mRoadLeftRect = new Rect();
    private final Rect mRoadRightRect = new Rect();
    private final Rect mPersonRect = new Rect();
    private final Rect mNonVehicleRect = new Rect();
    private final RectF mTrackBoundRect = new RectF();


    /**
     * ADAS coordinates are in the pixel space of this base frame size; setRsData replaces both
     * values with those of the records, and processADASWidth and processADASHeight scale from them
     * to the view size.
     */
    private float mVideBaseWidth = 2592;
    private float mVideBaseHeight = 1944;

    private TextPaint mNumberPaint;
    private Paint mPaint;
    private TextPaint mTextPaint;
    private Drawable mRsSummaryDrawable;

    private boolean mDrawDefault;

    /**
     * The same records are held twice: the list drives drawRs, the track and the size checks, and
     * the SparseArray maps a frame index to its record for draw() and drawCarStatus.
     */
    private List<RsData> mRsDatas;
    private SparseArray<RsData> rsDatas;
    private Rect mStatusRect;
    private int mPrimaryColor;
    private int mAltitudeBaseLine;


    private Drawable mRSTimeDrawable;

    private final Path mPath = new Path();
    private final Path mPathShadow = new Path();
    private Drawable mDirectionArrowDrawable;
    private Drawable mTurnLeftDrawable;
    private Drawable mTurnRightDrawable;


    /**
     * Each pair holds the frame index at which a left-side icon started and its kind;
     * drawDynamicIcon adds and removes entries and drawCarStatus reads the start frame to animate.
     */
    List<Pair<Integer, Integer>> mLeftIconOrder = new ArrayList<>();
    // 1:加速 2:减速 3.左转 4.右转
    private int mCurrentDriveStatus;
    private int mCurrentSpeed;

    private Rect mTextBounds = new Rect();

    private Drawable mSpeedLimitBgDrawable;
    private Drawable mSpeedUpDrawable;
    private Drawable mSlowDownDrawable;

    // 更多汽车图标
    private Drawable mCarSafeDrawable;
    private Drawable mCarNormalDrawable;
    private Drawable mCarDangerDrawable;


    private Drawable mSpeedDrawable;
    private Drawable mSpeedHighBgDrawable;


    private Drawable mBicycleWarningDrawable;
    private Drawable mPersonWarningDrawable;

    private Drawable mRoadLineDrawable;
    private Drawable mRoadLineYellowDrawable;
    private Drawable mSpeedBgDrawable;
    private Drawable mRoadBgDrawable;
    private Drawable mAltitudeDotDrawable;

    private Drawable mCarBottomIndicatorDrawable;
    private Drawable mCarBottomIndicatorDangerDrawable;
    public static final String DISTANCE_UNIT = "M";
    private static final String SPEED_UNIT = "KM/H";
    private static final String GFORCE = "GFORCE";
    private static final String GFORCE_UNIT = "G";

    private final Camera mCamera = new Camera();
    private final Matrix mPathMatrix = new Matrix();

    /**
     * Y coordinate of the bottom of the drawing area; set from the height in drawRs and
     * onMeasureSizeChanged, and used to anchor the track minimap and the road lines.
     */
    private float viewBottom;

    private Drawable mRsBottomDrawable;
    float mDefaultCarSize;
    float mDefaultCarHeight;
    private Drawable mRollAngleDrawable;
    private Drawable mPitchAngleDrawable;
    private Drawable mRsTopBarDrawable;
    /**
     * The last g-force magnitude and direction above 0.05; smaller readings leave them in place,
     * so the dial keeps its last real reading.
     */
    private float lastGfocreValue;
    private float lastGfocreAngel;

    private Paint mTrianglePaint;

    /**
     * 显示角度
     */
    private int startAngle;

    private static final int MAX_SHOW_CAR_SIZE = 2;
    private static final int MAX_SHOW_PERSON_SIZE = 1;
    /**
     * 视频信息view模式
     */
    public static final int MODE_VIDEO = 1;
    public static final int MODE_PANEL = 2;

    /**
     * Recent altitude steps as relative (dx, dy) offsets, bounded in adapterSize so that the trend
     * line spans half the dial's width.
     */
    private CircularQueue<RsData.Point> altitudeQueue;
    private final Path mDrawAltitudeStokePath = new Path();
    private final Paint mDrawAltitudePaint = new Paint();

    /**
     * 所有车辆信息
     */
    private final List<RsData.ObjectInfo> carInfos = new ArrayList<>();
    /**
     * Placeholder text shown when GPS data is not calibrated.
     */
    public static final String DEFAULT_VALUE = "--";
    public static final char A = 'A';
    private Path trianglePath;

    /**
     * Upper limit for the minimap scale, so a very short track is enlarged at most two times.
     */
    public static final int TRACK_MAX_SCALE = 2;
    /**
     * Raw GPS integers carry the whole degrees above this divisor; tranGPSOriginData splits each
     * value at it.
     */
    public static final int GPS_UNIT = 10000000;
    private static final String TIME_FORMAT = "HH:mm:ss";
    private int triangleNum;//三角形的个数

    public RsView(Context context) {
        this(context, null);
    }

    public RsView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
        init();
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RsView);

        Resources resources = context.getResources();
        // Instance field initializers run before the constructor body, so this resource value
        // replaces the default of 120 declared on the field.
        maxLimitSpeed = resources.getInteger(R.integer.rs_speed_limit_value);
        a.recycle();
    }

    private void init() {
        long start = System.currentTimeMillis();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mNumberPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.WHITE);
        mNumberPaint.setColor(Color.WHITE);
        mNumberBounds = new Rect();
        mStatusRect = new Rect();
        mNumberPaint.setTextSize(sp2px(12));
        mSpeedDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_speed_normal, null);
        mSpeedHighBgDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_speed_high, null);
        mRsBottomDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.midrive_media_rs_bottom_cover, null);
        mRollAngleDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.midrive_media_rs_roll_angle, null);
        mPitchAngleDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.midrive_media_rs_pitch_angle, null);
        mDriveDirectionBgDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_bg_car_direction, null);
        mAltitudeBgDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.midrive_media_rs_bg_altitude, null);
        mDirectionArrowDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_direction_arrow, null);
        mPrimaryColor = ResourcesCompat.getColor(getResources(), R.color.rs_primary, null);
        mSpeedLimitBgDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_bg_speed_limit, null);
        mSpeedUpDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_ic_speed_acceleration, null);
        mSlowDownDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_ic_speed_slowdown, null);
        mTurnLeftDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_ic_turn_left, null);
        mTurnRightDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_ic_turn_right, null);
        mRsTopBarDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_top_bar, null);

        mCarSafeDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_car_safe, null);
        mCarNormalDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_car_normal, null);
        mCarDangerDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_car_danger, null);

        mRoadLineDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_road_line, null);
        mRoadLineYellowDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_road_line_yellow, null);
        mSpeedBgDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_speed_bg, null);
        mRoadBgDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_bg_road, null);
        mBicycleWarningDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_bicycle_warning, null);
        mPersonWarningDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_person_warning, null);


        mRoadLineYellowDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_road_line_yellow, null);
        mAltitudeDotDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_altitude_dot, null);
        mCarBottomIndicatorDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_car_bottom_indicator, null);
        mCarBottomIndicatorDangerDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_car_bottom_danger_indicator, null);

        mRSTimeDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_bg_time, null);
        mRsSummaryDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_summary, null);

        // A decode failure is only logged and leaves these drawables null; the decodes run in
        // order, so a failure skips the decodes after it.
        try {
            ApngDrawable.Companion loader = ApngDrawable.Companion;
            mSpeedNormalDrawable = loader.decode(getResources(), R.raw.rs_speed_normal, null, null);
            mSpeedHighDrawable = loader.decode(getResources(), R.raw.rs_speed_high, null, null);
            mGforceDrawable = loader.decode(getResources(), R.raw.rs_gforce, null, null);
        } catch (ApngException | IOException e) {
            AppLogger.errorTag(TAG, "decode apng error" + e.getMessage());
        }
        Typeface typeface = ResourcesCompat.getFont(getContext(), R.font.rs_font);
        mNumberPaint.setTypeface(typeface);
        mTextPaint.setTypeface(typeface);

        mTrianglePaint = new Paint();
        mTrianglePaint.setColor(Color.parseColor("#00f6ff"));
        mTrianglePaint.setStyle(Paint.Style.FILL);
        mTrianglePaint.setAntiAlias(true);
        AppLogger.infoTag(TAG, String.format(Locale.US, "init view take time:%d", System.currentTimeMillis() - start));
    }

    /*
     *底部等腰本三角形*/

    private void drawTriangle(Canvas canvas){
        // The path is created once and reused; drawRoad sets the six vertex fields before each
        // call, and the path joins them into a chevron with a thickness of travelDistance.
        if(trianglePath == null){
            trianglePath = new Path();
        }
        // reset() drops the previous chevron, so each call draws only the vertices that are
        // currently set.
        trianglePath.reset();
        trianglePath.moveTo(middleTopX,middleTopY);
        trianglePath.lineTo(leftTopX,leftTopY);

        trianglePath.lineTo(leftBottomX,leftBottomY);
        trianglePath.lineTo(middleBottomX,middleBottomY);

        trianglePath.lineTo(rightBottomX,rightBottomY);
        trianglePath.lineTo(rightTopX,rightTopY);
        trianglePath.close();
        canvas.drawPath(trianglePath,mTrianglePaint);
    }
    /**
     * 设置透明度
     */
    private int getAlpha(int color, int transparent) {
        // Clamps the alpha to 0..255 before setting it, so 300 becomes 255 and -4 becomes 0.
        int transparentFix = transparent > 255 ? 255 : transparent;
        transparentFix = transparentFix <= 0 ? 0 : transparentFix;
        return ColorUtils.setAlphaComponent(color, transparentFix);
    }
    /**
     * translateMax is the length of the chevron animation cycle in frames; drawRoad sets it to 15.
     * translateTriangleNum counts from 1 to translateMax and then wraps.
     */
    private int translateMax = 30;
    private int translateTriangleNum = 0; //偏差移动量
    /**
     * Maps a chevron index to its color with a step alpha; setTriangleNum fills it and
     * setTriangleTransparent reads it for the middle chevrons.
     */
    private final HashMap<Integer, Integer> mapsColor = new HashMap<>();

    // 圆内横坐标 x 处对应的纵向半高
    private double getPathHeight(int x) {
        // The circle's radius is half the width of mStatusRect, so this is sqrt(r^2 - x^2); for r
        // = 66, x = -30 gives about 58.8, and x = -66 gives 0. For |x| above r the root is NaN.
        return Math.sqrt(Math.pow(mStatusRect.width() / 2F, 2) - Math.abs(x * x));
    }

    /**
     * Written by getTrackPath on each call: the first track point and the last point visited.
     */
    Point startPoint, maxPoint;

    /**
     * 绘制轨迹路径
     *
     * @param path     轨迹路径
     * @param position 当前播放位置
     * @return 箭头绘制位置坐标
     */
    private Point getTrackPath(Path path, int position) {
        // Both the full track and the highlighted part are rebuilt into the given path; position
        // is a frame index and is turned into a count of sampled track points.
        path.reset();
        path.rewind();

        // initTrackPath keeps one point for every videoFrames records, so frame 95 at 30 fps gives
        // 95 / 30 + 1 = 4, and the loop visits indexes 0 to 4.
        int count = position / (int) this.videoFrames + 1;


        Point minY = null, middlePoint = null;
        for (int i = 0; i <= count; i++) {
            if (i < mTrackGps.size()) {

                Point currentPoint = mTrackGps.get(i);
                if (i == 0) {
                    startPoint = currentPoint;
                    maxPoint = currentPoint;
                    path.moveTo((float) currentPoint.x, (float) currentPoint.y);
                    middlePoint = currentPoint;

                } else {
                    // Each new vertex keeps the x of the previous point and moves down by the
                    // absolute y change; for points (0,0), (5,3) and (8,1), step 1 gives (0,3) and
                    // step 2 gives (5,5).
                    minY = new Point(maxPoint.x, maxPoint.y + Math.abs( currentPoint.clone().subtract(maxPoint).y));
                    maxPoint = currentPoint.clone();


                }
                // A line is added only on even steps that have a next point, so with three or
                // fewer points only the moveTo is made and the start point is returned.
                if (i + 1 < mTrackGps.size() && minY != null && i % 2 == 0) {
                    path.lineTo((float) minY.x, (float) minY.y);
                    middlePoint = minY;
                }
            }
        }
        // The last vertex added, or the first point, or null when the track is empty;
        // drawDrivingDirection puts the heading arrow there.
        return middlePoint;
    }

    /**
     * 路径画笔
     */
    private final Path mTrackPath = new Path();
    private final Path mTrackHighLightPath = new Path();
    /**
     * 画布缩放
     */
    float minScale = 0;

    /**
     * When updateDesignBaseSizeByAspect returns true, the chevron spacing drops from 20 to 15
     * before the triangle count is computed.
     */
    void adapterSize() {
        if (updateDesignBaseSizeByAspect()) {
            mRoadArrowGap = 15;
        }
        angleNumberTextSize = getRealWidth(sp2px(16));
        angleTextSize = getRealWidth(sp2px(9));

        mDefaultCarSize = getRealWidth(dp2px(62));
        mDefaultCarHeight = getRealWidth(dp2px(50));
        // The history holds width / 4 steps of 2 px each, so a full queue spans half the dial's
        // width: for a 132 px dial that is 33 steps and 66 px, which is the radius.
        int historyQueueSize = getRealWidth(dp2px(66)) / 4;
        // A new queue is made on each size change, so the altitude history starts over.
        altitudeQueue = new CircularQueue<>(historyQueueSize);
        // The track depends on view sizes, so it is rebuilt here when records are already set.
        if (mRsDatas != null && !mRsDatas.isEmpty()) {

            initTrackPath();
        }

    }

    private List<Point> mTrackGps = new ArrayList<>();
    private CRSutil crsUtil = null;
    private Matrix mTrackMatrix = new Matrix();
    int directionAngle = 0;
    float trackHeight;


    /**
     * 初始化轨迹路径
     */
    private void initTrackPath() {
        // Clearing first leaves an empty path and point list when there are no records.
        trackHeight = getRealHeight(dp2px(40));
        mTrackPath.reset();
        mTrackPath.rewind();
        mTrackGps.clear();
        if (mRsDatas == null || mRsDatas.isEmpty()) {
            return;
        }

        // The projection is centered on the middle record and made only once, so later calls,
        // including those for a new data set, keep this first center.
        if (crsUtil == null) { //避免多次创建性能
            RsData middleData = mRsDatas.get(getDataSize() / 2);

            Coordinate coordinate = RsData.tranGPSOriginData(middleData);
            if (coordinate != null) {

                double[] coords = {coordinate.getLongitude(), coordinate.getLatitude()};
                crsUtil = new CRSutil(coords, 0, 0, 15);

            }
        }


        {
            for (int i = 0; i < getDataSize(); i++) {
                // Keeps one record per second of video, and only records whose GPS flag is 'A';
                // with 30 fps, records 0, 30, 60 and so on are tested.
                if (i % (int) videoFrames == 0 && mRsDatas.get(i).gpsData.calibFlag == A) {
                    RsData data = mRsDatas.get(i);

                    Coordinate coordinate = RsData.tranGPSOriginData(data);
                    if (crsUtil != null) {
                        Point point = crsUtil.lngLatToPixelPoint(CRSutil.toLngLat(coordinate.getLongitude(), coordinate.getLatitude()));
                        // The starting heading is taken only when record 0 itself qualifies;
                        // otherwise directionAngle keeps its earlier value.
                        if (i == 0) {

                            directionAngle = mRsDatas.get(i).gpsData.directionAngle;
                        }
                        mTrackGps.add(point);
                    }
                }
            }

            // Passing the record count builds the path over every sampled point.
            getTrackPath(mTrackPath, getDataSize());

            mTrackPath.computeBounds(mTrackBoundRect, true); //边界矩形与轨迹外切
            //缩放值
            mTrackMatrix.reset();
            // Fits the track's longer side into a trackHeight square; for bounds of 200 x 100 px
            // and trackHeight 80, the scale is min(0.8, 0.4) = 0.4. Empty bounds give infinity
            // here, which the cap then turns into TRACK_MAX_SCALE.
            float minScale = trackHeight / mTrackBoundRect.height();
            this.minScale = Math.min(trackHeight / mTrackBoundRect.width(), minScale);
            //当需要放大时，阈值设置为TRACK_MAX_SCALE
            if (this.minScale > TRACK_MAX_SCALE) {
                this.minScale = TRACK_MAX_SCALE;
            }
            getVideoFrame();
            // Scale and then rotation are applied about the track's center, so that center stays
            // fixed until the translation.
            mTrackMatrix.setScale(this.minScale, this.minScale, mTrackBoundRect.centerX(), mTrackBoundRect.centerY());

            // The track is rotated by 360 minus the first heading, which takes the starting
            // heading off the map.
            startAngle = 360 - directionAngle;
            //旋转角度
            mTrackMatrix.postRotate(startAngle, mTrackBoundRect.centerX(), mTrackBoundRect.centerY());


            int left = getRealWidth(dp2px(71));
            int bottom = getRealHeight(dp2px(72));

            // Moves the track's center to 71 dp from the left and 72 dp above the bottom of the
            // view, scaled to the real size.
            mTrackMatrix.postTranslate(left - mTrackBoundRect.centerX(), viewBottom - bottom - mTrackBoundRect.centerY());
        }
    }

    private int mRoadArrowGap = 20;//dp

    private void setTriangleNum(int height){
        // The chevron spacing in real pixels; a road height of 300 px with a 60 px gap gives 5
        // chevrons, and one shorter than the gap gives none.
        int trackMaxLength = getRealHeight(dp2px(mRoadArrowGap));
        //三角形默认个数
        this.triangleNum = height/trackMaxLength;
        //最多5个三角形
        triangleNum = Math.min(triangleNum,5);

        // Alphas rise in even steps up to 255 for the last index; with 5 chevrons they are 51,
        // 102, 153, 204 and 255. Keys are only overwritten and never removed.
        for (int i = 0; i < this.triangleNum; i++){
            mapsColor.put(i,getAlpha(0xF6FF,(int) ((i + 1) / (float) this.triangleNum * 255)));
        }
    }

    // 按移动进度设置三角形透明度，首尾两个渐显渐隐
    private void setTriangleTransparent(int index) {
        // The last chevron fades out in the second half of the cycle: with translateMax 15, a
        // count of 10 gives 255 - (2.5 / 7.5) * 255 = 170, and 15 gives 0.
        if (index == mapsColor.size() - 1) {
            if (translateTriangleNum > translateMax / 2) {
                mTrianglePaint.setColor(getAlpha(0xF6FF,
                        255 - (int) ((translateTriangleNum - translateMax / 2f) / (translateMax - translateMax / 2f) * 255)));
            } else {
                mTrianglePaint.setColor(ColorUtils.setAlphaComponent(0xF6FF, 255));
            }
        } else if (index == 0) {
            // The first chevron fades in over the second half, up to 2 / triangleNum of full
            // alpha; with 5 chevrons and a count of 15, that is 1.0 * 102 = 102.
            if (translateTriangleNum > translateMax / 2) {
                int alpha = (int) ((translateTriangleNum - translateMax / 2f) / (translateMax - translateMax / 2f)
                        * (int) (2f / triangleNum * 255));
                mTrianglePaint.setColor(getAlpha(0xF6FF, alpha));
            } else {
                mTrianglePaint.setColor(0xF6FF);
            }
        } else {
            // Middle chevrons use the fixed step alpha from setTriangleNum.
            mTrianglePaint.setColor(mapsColor.get(index));
        }
    }

    /**
     * Reads the record through the SparseArray, so a missing index draws nothing. ADAS is drawn
     * only when its flag is 'A', and the GPS flag sets mDrawDefault before drawGps reads it.
     */
    @Override
    protected void draw(Canvas canvas, int position) {
        RsData data = rsDatas.get(position);
        if (data != null) {
            if (data.adasData.calibFlag == A) {
                drawAdas(canvas, data);
            }
            mDrawDefault = data.gpsData.calibFlag != A;
            drawGps(canvas, data);
            drawGyroscope(canvas, data);
            drawTime(canvas, data);

        }
    }


    void drawAcceleration(Canvas canvas, float degress, float acceleration) {
        // Readings at or below 0.05 keep the previous angle and magnitude, so a small reading does
        // not reset the dial.
        if (acceleration > 0.05) {
            lastGfocreAngel = degress;
            lastGfocreValue = acceleration;
        }
        int frameStart = 0;
        // Picks a block of 5 frames by direction: (135,225] gives 0, (45,135] gives 5, (225,315]
        // gives 10, and any other angle gives 15.
        if (lastGfocreAngel <= 225 && lastGfocreAngel > 135) {
            frameStart = 0;
        } else if (lastGfocreAngel <= 135 && lastGfocreAngel > 45) {
            frameStart = 5;
        } else if (lastGfocreAngel <= 315 && lastGfocreAngel > 225) {
            frameStart = 10;
        } else {
            frameStart = 15;
        }

        // Adds 1 to 4 frames by magnitude; an angle of 100 with a magnitude of 0.6 gives 5 + 2 =
        // 7, so frames 0 to 7 are played.
        if (lastGfocreValue >= 0.2 && lastGfocreValue < 0.5) {
            frameStart = frameStart + 1;
        }
        if (lastGfocreValue >= 0.5 && lastGfocreValue < 0.8) {
            frameStart = frameStart + 2;
        }
        if (lastGfocreValue >= 0.8 && lastGfocreValue < 1.2) {
            frameStart = frameStart + 3;
        }
        if (acceleration >= 1.2) {
            frameStart = frameStart + 4;
        }
        // The frame range stops the animation at the chosen frame, and the large loop count keeps
        // it running.
        if (mGforceDrawable != null) {
            mGforceDrawable.setLoopCount(Integer.MAX_VALUE);
            mGforceDrawable.setFrameRange(0, frameStart);
            drawDrawable(canvas, mGforceDrawable, 60, 34, 138, 30, Gravity.END, Gravity.BOTTOM);
            mNumberPaint.setTextSize(getRealWidth(sp2px(10)));
            drawTextHorizontalCenter(canvas, mGforceDrawable.getBounds(), String.valueOf(lastGfocreValue), 10, mNumberPaint);
            mTextPaint.setTextSize(getRealWidth(sp2px(7)));
            drawTextHorizontalCenter(canvas, mGforceDrawable.getBounds(), GFORCE, -9, mTextPaint);

            mTextPaint.setTextSize(getRealWidth(sp2px(5)));
            // Both getTextRect overloads return a shared Rect field, so a measurement must be read
            // before the next call that uses the same field.
            Rect driveRect = getTextRect(String.valueOf(lastGfocreValue), mNumberPaint);
            Rect unitRect = getTextRect(GFORCE_UNIT, mPaint);
            int driveHeight = getRealHeight(dp2px(13));
            int driveWidth = driveRect.width() + getRealWidth(dp2px(10));
            int gforceWidth = unitRect.left + unitRect.width();
            canvas.drawText(GFORCE_UNIT, mGforceDrawable.getBounds().left + (mGforceDrawable.getBounds().width() - gforceWidth) / 2f + driveWidth, mGforceDrawable.getBounds().top + driveHeight + unitRect.height() / 2f, mTextPaint);
        }
    }

    void drawAdas(Canvas canvas, RsData data) {

        // Each lane entry carries two points; index 0 fills the left rect and every later index
        // fills the right rect, so the last entry wins.
        for (int i = 0; i < data.adasData.info.ldwInfo.ldw.size(); i++) {
            RsData.LaneInfo laneInfo = data.adasData.info.ldwInfo.ldw.get(i);
            int x1 = processADASWidth(laneInfo.points.get(0).x);
            int x2 = processADASWidth(laneInfo.points.get(1).x);
            int y1 = processADASHeight(laneInfo.points.get(1).y);
            int y2 = processADASHeight(laneInfo.points.get(0).y);
            // The rect's left comes from point 1 and its top from point 0, so its width or height
            // can be negative; drawRoad uses absolute values for both.
            if (i == 0) {
                mRoadLeftRect.set(x2, y1, x1, y2);
            } else {
                mRoadRightRect.set(x2, y1, x1, y2);
            }
        }
        drawRoad(canvas, data.adasData.state);

        int personSize = 0;
        // Only the first person box with a positive width is drawn, per MAX_SHOW_PERSON_SIZE.
        for (RsData.ObjectInfo carInfo : data.adasData.info.fwInfo.fpwInfo.objectInfos) {
            if (carInfo.rect.w > 0) {
                if (personSize < MAX_SHOW_PERSON_SIZE) {
                    personSize++;
                    int left = processADASWidth(carInfo.rect.x);
                    int right = left + processADASWidth(carInfo.rect.w);
                    int top = processADASHeight(carInfo.rect.y);
                    int bottom = top + processADASHeight(carInfo.rect.h);
                    mPersonRect.set(left, top, right, bottom);
                    drawIndicator(canvas, mPersonRect, mPersonWarningDrawable);
                }
            }
        }

        int nonVehicleSize = 0;
        for (RsData.ObjectInfo zhurenInfo : data.adasData.info.fwInfo.fmwInfo.objectInfos) {
            if (zhurenInfo.rect.w > 0) {
                if (nonVehicleSize < MAX_SHOW_PERSON_SIZE) {
                    nonVehicleSize++;
                    int left = processADASWidth(zhurenInfo.rect.x);
                    int right = left + processADASWidth(zhurenInfo.rect.w);
                    int top = processADASHeight(zhurenInfo.rect.y);
                    int bottom = top + processADASHeight(zhurenInfo.rect.h);
                    mNonVehicleRect.set(left, top, right, bottom);
                    drawIndicator(canvas, mNonVehicleRect, mBicycleWarningDrawable);
                }
            }

        }
        //清空数据
        carInfos.clear();
        int carSize = 0;
        // The first two cars with a positive box width are kept, in data order, before sorting.
        for (RsData.ObjectInfo carInfo : data.getAdasData().info.fwInfo.fcwInfo.objectInfos) {
            if (carInfo.rect.w > 0) {
                if (carSize < MAX_SHOW_CAR_SIZE) {
                    carSize++;
                    carInfos.add(carInfo);
                }
            }

        }
        //按距离由远到近排序
        Collections.sort(carInfos, new Comparator<RsData.ObjectInfo>() {
            @Override
            public int compare(RsData.ObjectInfo t1, RsData.ObjectInfo t2) {
                // Sorts by distance, farthest first, so nearer cars draw later and on top. The
                // cast cuts a difference below 1 to 0, and the stable sort keeps those cars in
                // their input order.
                return (int) (t2.dis - t1.dis);
            }
        });

        // Each box is scaled from base video pixels to view pixels in the same way as the other
        // ADAS boxes.
        for (RsData.ObjectInfo carInfo : carInfos) {
            int left = processADASWidth(carInfo.rect.x);
            int right = left + processADASWidth(carInfo.rect.w);
            int top = processADASHeight(carInfo.rect.y);
            int bottom = top + processADASHeight(carInfo.rect.h);
            mCarRect.set(left, top, right, bottom);
            // The bottom marker is drawn only for a car flagged as in front when the record's
            // version is 2 or higher.
            drawCarIndicator(canvas, mCarRect, carInfo.dis, carInfo.isFront && data.version >= 2);

        }


        if (data.adasData.state != 0) {
            AppLogger.debugTag(TAG, "event:" + data.adasData.state);
        }


    }


    int processADASWidth(int width) {
        // Scales a base-frame x or width to view pixels; with a base of 2592 and a view width of
        // 1296, 1000 becomes 500.
        return (int) (mWidth / mVideBaseWidth * width);
    }

    int processADASHeight(int height) {
        return (int) (mHeight / mVideBaseHeight * height);
    }


    /**
     * A LinkedList bounded through add(): once full, each add first drops the oldest item, so a
     * queue of 33 always holds the latest 33. Capacity must be at least 1, because with 0
     * removeFirst runs on an empty list and throws.
     */
    public static class CircularQueue<E> extends LinkedList<E> {
        private int capacity;

        public CircularQueue(int capacity) {
            this.capacity = capacity;
        }

        @Override
        public boolean add(E e) {
            if (size() >= capacity) {
                removeFirst();
            }
            return super.add(e);
        }
    }

    void drawAltitude(Canvas canvas, int value) {
        // The dial is a 66 dp square placed 10 dp from the right edge; it sits lower when roll and
        // pitch are shown, to clear the top bar.
        int bgWidth = getRealWidth(dp2px(66));
        int right = mWidth - bgWidth - getRealWidth(dp2px(10));
        // The first record's panel info decides the layout for the whole clip; an empty or null
        // list uses the 10 dp top.
        int top = getRealWidth(mRsDatas == null || mRsDatas.isEmpty() || mRsDatas.get(0).getmVideoPanelInfo().angleNotEnable() ? dp2px(10) : dp2px(40));
        mAltitudeBgDrawable.setBounds(right, top, right + bgWidth, top + bgWidth);
        mAltitudeBgDrawable.draw(canvas);
        mNumberPaint.setTextSize(getRealWidth(sp2px(14)));
        // A baseline of 0 means unset, so the first frame, or the first after a reset, gives a
        // delta of 0.
        if (mAltitudeBaseLine == 0) {
            mAltitudeBaseLine = value;
        }
        // The delta since the last frame is the only value stored; for altitudes of 100 and then
        // 103 the delta is 3.
        int delta = value - mAltitudeBaseLine;
        mAltitudeBaseLine = value;
        // Uses DEFAULT_VALUE when GPS is not calibrated, and gives it a fixed text height because
        // the dashes measure very short.
        String content = mDrawDefault ? DEFAULT_VALUE : String.valueOf(value);
        Rect rect = getTextRect(content);
        int textHeight = mDrawDefault ? getRealHeight(dp2px(10)) : rect.height();
        int textWidth = rect.left + rect.width();
        mTextPaint.setTextSize(getRealWidth(sp2px(7.5f)));
        Rect unitRect = getTextRect(DISTANCE_UNIT, mPaint);
        int unitWidth = unitRect.left + unitRect.width();
        mStatusRect = mAltitudeBgDrawable.getBounds();
        int x = mStatusRect.left + mStatusRect.width() / 2 - (unitWidth + textWidth) / 2;
        // Centers the text vertically in the dial's upper half.
        int y = mStatusRect.top + (mStatusRect.height() / 2 - textHeight) / 2 + textHeight;
        canvas.drawText(content, x, y, mNumberPaint);
        mPaint.setColor(Color.WHITE);
        canvas.drawText(DISTANCE_UNIT, x + textWidth + getRealWidth(dp2px(1)), y, mTextPaint);
        mStatusRect = mAltitudeBgDrawable.getBounds();
        mStatusRect.set(mStatusRect.left, mStatusRect.top, mStatusRect.right, mStatusRect.bottom);

        mPath.rewind();
        resetPaint();
        mPaint.setColor(mPrimaryColor);
        // A 3 px vertical bar from the dial's center down to its bottom edge.
        mPath.addRect(mStatusRect.left + mStatusRect.width() / 2f - 1.5f, mStatusRect.top + mStatusRect.height() / 2f, mStatusRect.left + mStatusRect.width() / 2f + 1.5f, mStatusRect.top + mStatusRect.height(), Path.Direction.CW);
        canvas.drawPath(mPath, mPaint);
        resetPaint();
        //阴影
        mPathShadow.reset();
        mDrawAltitudeStokePath.reset();

        mPaint.setColor(ColorUtils.setAlphaComponent(mPrimaryColor, 50));
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mDrawAltitudePaint.setStyle(Paint.Style.STROKE);
        mDrawAltitudePaint.setColor(mPrimaryColor);
        mDrawAltitudePaint.setStrokeWidth(getRealWidth(dp2px(1)));
        // The shadow starts at the bottom center and rises to the center, where the trend line
        // also starts.
        mPathShadow.moveTo(mStatusRect.left + mStatusRect.width() / 2f, mStatusRect.top + mStatusRect.height());
        mPathShadow.rLineTo(0, -mStatusRect.height() / 2f);
        mDrawAltitudeStokePath.moveTo(mStatusRect.left + mStatusRect.width() / 2f, mStatusRect.top + mStatusRect.height() / 2f);
        int x1, y1;
        x1 = y1 = 0;
        //补一个高度
        // 坐标系修正，在xy坐标系，海拔越大，绘制的point，y越小
        altitudeQueue.add(new RsData.Point(-2, -1 * delta));
        // Each step moves 2 px left and up by the altitude rise; the offsets add up from the
        // center outward, newest first.
        for (int i = 0; i < altitudeQueue.size(); i++) {
            RsData.Point point = altitudeQueue.get(i);
            x1 = x1 + point.x;
            y1 = y1 + point.y;
            double height = getPathHeight(x1);
            // A step whose running height reaches the circle's edge at that x has its y set to 0,
            // and the change is stored in the queued point, so it stays flat in later frames.
            if (Math.abs(y1) >= height) {
                point.y = 0;
            }
            mPathShadow.rLineTo(point.x, point.y);
            mDrawAltitudeStokePath.rLineTo(point.x, point.y);

        }
        // Closes the shadow down to the circle's edge below the last x, then runs along the arc
        // from the bottom (90 degrees) by the angle asin(|x| / r); for x = -33 and r = 66, that is
        // 30 degrees.
        double height = getPathHeight(x1);
        mPathShadow.lineTo(mStatusRect.left + mStatusRect.width() / 2f + x1, mStatusRect.top + mStatusRect.height() / 2f + (float) height);
        double angle = Math.toDegrees(Math.asin(Math.abs(x1) / (mStatusRect.width() / 2.0)));
        mPathShadow.addArc(mStatusRect.left, mStatusRect.top, mStatusRect.right, mStatusRect.bottom, 90, (float) angle);
        mPathShadow.close();
        canvas.drawPath(mDrawAltitudeStokePath, mDrawAltitudePaint);
        canvas.drawPath(mPathShadow, mPaint);


        // x, y and x1 are reused here as the dot's size, left and top, so the dot is centered on
        // the dial.
        x = getRealWidth(dp2px(15));
        y = mStatusRect.left + mStatusRect.width() / 2 - x / 2;
        x1 = mStatusRect.top + mStatusRect.height() / 2 - x / 2;
        mAltitudeDotDrawable.setBounds(y, x1, y + x, x1 + x);
        mAltitudeDotDrawable.draw(canvas);
    }

    void drawCarIndicator(Canvas canvas, Rect rect, float distanceNum, boolean isTurn) {
        // Only boxes with a positive width and a distance of 60 or less are marked.
        if (rect.width() > 0 && !(distanceNum > 60)) {
            String distance;
            Drawable showPicDrawable = mCarBottomIndicatorDrawable;
            Drawable showCarDrawable = mCarSafeDrawable;
            mNumberPaint.setShadowLayer(dp2px(3), 0, 0, mNumberShadowColor);

            // Between 5 and 10 uses the normal icon and orange glow; below 5 uses the danger icon,
            // red glow and danger marker; exactly 5, and 10 to 60, stay at the safe default.
            if (distanceNum > 5 && distanceNum < 10) {
                showCarDrawable = mCarNormalDrawable;
                mNumberPaint.setShadowLayer(dp2px(3), 0, 0, mNumberShadowColorOrange);
            } else if (distanceNum < 5) {
                mNumberPaint.setShadowLayer(dp2px(3), 0, 0, mNumberShadowColorRed);
                showCarDrawable = mCarDangerDrawable;
                showPicDrawable = mCarBottomIndicatorDangerDrawable;
            }
            distance = String.format(Locale.US, "%.1f", distanceNum);
            // The car icon is drawn at 70% of the default size, centered on the box and placed
            // just above its top edge.
            int width = (int) (mDefaultCarSize * 0.7f);
            int height = (int) (mDefaultCarHeight * 0.7f);
            int centerX = rect.left + rect.width() / 2;
            int left = centerX - width / 2;
            int top = rect.top - height;
            showCarDrawable.setBounds(left, top, left + width, top + height);
            showCarDrawable.draw(canvas);
            //转头时画底部指示
            if (isTurn) {
                // The bottom marker spans the box's width, with its height scaled by the box width
                // against 70 dp; a 140 px box with 70 dp at 70 px doubles the 12 dp height.
                int tagBottom = rect.bottom - getRealHeight(dp2px(2));
                int tagWidth = rect.width();
                float scale = (float) tagWidth / getRealWidth(dp2px(70));
                int tHeight = (int) (getRealHeight(dp2px(12)) * scale);
                int tagLeft = centerX - rect.width() / 2;
                showPicDrawable.setBounds(tagLeft, tagBottom, tagLeft + tagWidth, tagBottom + tHeight);
                showPicDrawable.draw(canvas);
            }

            // The distance text is drawn at 70% of the 18 sp size to match the smaller icon.
            int textSize = (int) (getRealWidth(sp2px(18)) * 0.7f);
            mNumberPaint.setTextSize(textSize);
            Rect rectText = getTextRect(distance);

            // The baseline sits 42% of the icon's width below its top, plus half the text height.
            float y = top + width * 0.42f + rectText.height() / 2f;
            float x = left + (width - (rectText.left + rectText.width())) / 2f;
            canvas.drawText(distance, x - getRealWidth(dp2px(1)), y, mNumberPaint);

        }
    }


    void drawCarStatus(Canvas canvas, int type, int position, int alpha) {
        // position is 1-based, so slot 1 reads the first entry of mLeftIconOrder.
        Pair<Integer, Integer> infoPair = mLeftIconOrder.get(position - 1);
        Drawable showDrawable = mSpeedUpDrawable;
        if (type == 2) {
            showDrawable = mSlowDownDrawable;
        }
        if (type == 3) {
            showDrawable = mTurnLeftDrawable;
        }
        if (type == 4) {
            showDrawable = mTurnRightDrawable;
        }
        int width = getRealWidth(dp2px(80));
        int height = getRealHeight(dp2px(25));
        // Frames since the icon started; dividing by frames per second gives seconds.
        int compute = mCurrentPosition - infoPair.first;
        float ratio = compute / videoFrames;
        // Slides in from -width to 0 over the first second; at 30 fps, 15 frames in gives a ratio
        // of 0.5 and a left of -width / 2.
        int left = (int) (width * (Math.min(ratio, 1) - 1));

        // After three seconds the icon slides back out over 15 frames; 90 + 5 frames at 30 fps
        // gives 5 / 15, so it moves a third of its width left.
        if ((int) (mCurrentPosition - infoPair.first - videoFrames * 3) > 0) {
            float rn = (int) (mCurrentPosition - infoPair.first - videoFrames * 3) / 15f;
            //最后十五帧渐渐消失
            left = (int) (width * -1 * (rn > 1 ? 1 : rn));
        }

        // Slots are stacked by position, starting 86 dp from the top, one icon height apart.
        int top = getRealWidth(dp2px(86)) + (position - 1) * (height);
        showDrawable.setBounds(left, top, left + width, top + height);
        showDrawable.draw(canvas);
        mTextPaint.setTextSize(getRealWidth(sp2px(11)));
        // The label shows the time of the record at which the icon started, in HH:mm:ss in the
        // fixed GMT+8 zone.
        long time = rsDatas.get(infoPair.first).videoCreateTimestamps;
        String timeContent = Utils.millis2String(time, TIME_FORMAT, "GMT+8:00");
        drawTextHorizontalCenter(canvas, showDrawable.getBounds(), timeContent, 12, 14, mTextPaint);

    }

    public static final int ROAD_LEFT = 1;
    public static final int ROAD_RIGHT = 2;
    private Rect roadLeftLastRect = new Rect();
    private Rect roadRightLastRect = new Rect();

    void drawRoad(Canvas canvas, int roadType) {
        // Lane rects under 10 px in either dimension are treated as missing, and nothing is drawn.
        if (Math.abs(mRoadLeftRect.width()) < 10
                || Math.abs(mRoadLeftRect.height()) < 10
                || Math.abs(mRoadRightRect.width()) < 10
                || Math.abs(mRoadRightRect.height()) < 10) {
            return;
        }

        // Lanes that move 6 px or less keep the previous rect once one is stored, which damps
        // jitter between frames.
        if (roadLeftLastRect.height() == 0 || Math.abs(roadLeftLastRect.left - mRoadLeftRect.left) > 6) {
            roadLeftLastRect.set(mRoadLeftRect);
        }

        if (roadRightLastRect.height() == 0 || Math.abs(roadRightLastRect.left - mRoadRightRect.left) > 6) {
            roadRightLastRect.set(mRoadRightRect);
        }


        float travelDistance = getRealHeight(dp2px(5));

        Drawable left = mRoadLineDrawable;
        if (roadType == ROAD_LEFT) {
            left = mRoadLineYellowDrawable;
        }
        Drawable right = mRoadLineDrawable;
        if (roadType == ROAD_RIGHT) {
            right = mRoadLineYellowDrawable;
        }

        canvas.save();
        mCamera.save();
        mPathMatrix.reset();

        int hLeft = roadLeftLastRect.height();
        int thickness = getRealWidth(dp2px(4));
        int nLeft = Math.abs(roadLeftLastRect.left - roadLeftLastRect.right);
        // Lines and the filled area reach down to 35 dp above the bottom of the view.
        int bottom = (int) viewBottom - getRealHeight(dp2px(35));
        double leftRotation = Math.toDegrees(Math.atan(nLeft / (float) hLeft));
        double rightRotation = Math.toDegrees(Math.atan((Math.abs(roadRightLastRect.left - roadRightLastRect.right) / (float) roadRightLastRect.height())));

        int minTop = Math.min(roadLeftLastRect.top, roadRightLastRect.top);

        int leftWidth = Math.abs(roadLeftLastRect.width());
        int heightDiff = bottom - minTop;
        // Extends the lane's slope down to the bottom; for a lane 40 px wide and 100 px tall with
        // 250 px to cover, the offset is 40 * 250 / 100 = 100 px to the left.
        int leftOffset = leftWidth * heightDiff / roadLeftLastRect.height();
        //四周留点空白
        int top = minTop - getRealHeight(dp2px(10));
        left.setBounds(roadLeftLastRect.left - leftOffset,
                top,
                roadLeftLastRect.left - leftOffset + thickness,
                bottom);
        //使用绝对值，不然右面乘数为负数的话，就会将车道线(两个绘制关系)颠倒
        int rightOffset = Math.abs(roadRightLastRect.width()) * heightDiff / roadRightLastRect.height();
        right.setBounds(roadRightLastRect.left + rightOffset - thickness, top, roadRightLastRect.left + rightOffset, bottom);

        //填充区域
        mPath.reset();
        // A trapezoid from both extended lane bottoms up to both lane tops at the higher of the
        // two tops; it clips the road background.
        mPath.moveTo(roadLeftLastRect.left - leftOffset, bottom);
        mPath.lineTo(roadLeftLastRect.left, minTop);
        mPath.lineTo(roadRightLastRect.left, minTop);
        mPath.lineTo(roadRightLastRect.left + rightOffset, bottom);
        mRoadBgDrawable.setBounds(roadLeftLastRect.left - leftOffset, minTop, roadRightLastRect.left + rightOffset, bottom);

        canvas.save();
        // The clip is undone by the matching restore, so only the road background is clipped.
        canvas.clipPath(mPath);
        mRoadBgDrawable.draw(canvas);
        canvas.restore();

        // Advances the chevron cycle by one on each frame drawn, from 1 to 15 and then back to 1.
        translateMax = 15;
        translateTriangleNum = translateTriangleNum + 1;
        if(translateTriangleNum > translateMax){
            translateTriangleNum = 1;
        }
        setTriangleNum(heightDiff);

        // Shifts every chevron down by a share of its slot as the cycle advances; count 1 gives 0
        // and count 15 gives 14/15 of the slot.
        float k = (0.8f * heightDiff / (float)(triangleNum)) * ((translateTriangleNum - 1)/(float)translateMax);

        // Chevron size is the road width / 12, held between view width / 32 and view width / 24;
        // for a 1920 px view that is 60 to 80 px.
        float N = (mRoadBgDrawable.getBounds().width())/12.0f;
        float minN = mWidth/32f;
        float maxN = mWidth/24f;
        //兼容处理
        if(N <= minN ){
            N = minN;
        }

        if(N >= maxN ){
            N = maxN;
        }


        float midX,midY;

        canvas.save();
        // The road's bottom center is the pivot for the camera tilt.
        int roadLeft = roadLeftLastRect.left - leftOffset;
        int roadRight = roadRightLastRect.left + rightOffset;
        midX = roadLeft + (roadRight - roadLeft)/2f;
        midY = bottom;

        // 绕底部中点沿X轴旋转30度
        canvas.translate(midX, midY);
        // The camera's own save and restore keep the 30 degree tilt to this one canvas transform;
        // the translate pair around it makes the bottom center the pivot.
        mCamera.save();
        mCamera.rotateX(30);
        mCamera.applyToCanvas(canvas);
        mCamera.restore();
        canvas.translate(-midX, -midY);
        // Each chevron gets its alpha first, then its vertices; a larger i is drawn lower and
        // wider.
        for(int i = 0; i < triangleNum; i++){
            setTriangleTransparent(i);

            // Each later chevron's arms are N / count longer, and the whole set grows slightly as
            // the cycle advances.
            float v = N / (float) triangleNum;
            float buttonLength = N / 2f + (float) translateTriangleNum / translateMax * v;

            // Arms slope at 18 degrees: h is how far the arm ends drop and h2 is how far they
            // reach sideways from the center.
            double sin = Math.sin(Math.toRadians(18));
            double cos = Math.cos(Math.toRadians(18));
            float h = (float) (sin * (buttonLength + v * i));

            float h2 = (float) (cos * (buttonLength + v * i));

            middleTopX = roadLeftLastRect.left + (roadRightLastRect.left - roadLeftLastRect.left)/2f;
            // Chevrons share 80% of the road height in equal slots, moved by the animation shift k
            // and a 20 dp margin.
            middleTopY = top + k + i * (heightDiff * 0.8f) / triangleNum + getRealHeight(dp2px(20));
            middleBottomX = middleTopX;
            middleBottomY = middleTopY + travelDistance;

            // The six vertex fields are shared with drawTriangle, which reads them right after
            // they are set.
            leftTopX = middleTopX - h2;
            leftTopY = middleTopY + h;

            leftBottomX = middleTopX - h2 - travelDistance/2;
            leftBottomY = middleBottomY + h;

            rightTopX = middleTopX + h2;
            rightTopY = middleTopY + h;

            rightBottomX = middleTopX + h2 + travelDistance/2;
            rightBottomY = middleBottomY + h;

            drawTriangle(canvas);
        }
        canvas.restore();
        mCamera.restore();
        canvas.restore();
    }


    //底部等腰本三角形

    private float leftTopX;
    /**
     * Vertices of the current chevron, written by drawRoad and read by drawTriangle.
     */
    private float leftTopY;

    private float leftBottomX;
    private float leftBottomY;

    private float rightTopX;
    private float rightTopY;

    private float rightBottomX;
    private float rightBottomY;

    private float middleTopX;
    private float middleTopY;

    private float middleBottomX;
    private float middleBottomY;

    void drawDynamicIcon(Canvas canvas, RsData info) {
        // Records without a creation time draw no icons.
        if (info.videoCreateTimestamps == 0) {
            return;
        }
        int driveStatus = info.gyroscope.accelerationFlag;
        // 需要当前未处于绘制状态且非正常状态时
        if (driveStatus != 0 && mCurrentDriveStatus == 0) {
            // A new icon starts only when none is showing, so one event at a time is tracked; its
            // entry holds the start frame and kind 2.
            mCurrentDriveStatus = driveStatus;
            mLeftIconOrder.add(new Pair<>(mCurrentPosition, 2));
        }

        // Icons last five seconds of frames, such as 150 at 30 fps.
        long maxDrawICONFrame = (long) (videoFrames * 5);

        Iterator<Pair<Integer, Integer>> iterator = mLeftIconOrder.iterator();
        int order = 0;
        while (iterator.hasNext()) {
            Pair<Integer, Integer> pair = iterator.next();
            // The first entry gets the highest slot number; entries whose slot falls outside 1 to
            // 3 are passed over.
            int index = mLeftIconOrder.size() - order;
            if (index < 1 || index > 3) {
                continue;
            }
            switch (pair.second) {
                case 1:
                    if (mCurrentSpeed == 0 || mCurrentPosition - pair.first > maxDrawICONFrame) {
                        iterator.remove();
                        mCurrentSpeed = 0;
                    }
                    break;
                // A kind-2 entry is drawn while an event is active and within its time; otherwise
                // it is removed and the state is cleared, which lets the next event start.
                case 2:
                    if (mCurrentDriveStatus != 0 && mCurrentPosition - pair.first < maxDrawICONFrame) {
                        drawCarStatus(canvas, mCurrentDriveStatus, index, 255);
                    } else {
                        iterator.remove();
                        mCurrentDriveStatus = 0;
                    }
                    break;
                default:
                    break;
            }
            order++;
        }
    }

    void drawDrivingDirection(Canvas canvas, RsData.GpsData data) {
        drawDrawable(canvas, mDriveDirectionBgDrawable, 135, 86, 5, 20, Gravity.START, Gravity.BOTTOM);
        if (mDrawDefault) {
            // The placeholder is shown only when GPS is not calibrated and there is no track at
            // all.
            if (mTrackGps.isEmpty()) {
                drawTextCenter(canvas, mDriveDirectionBgDrawable.getBounds(), DEFAULT_VALUE, mNumberPaint);
            }
        }

        mPaint.setStyle(Paint.Style.STROKE);
        // The stroke is divided by the track scale because the canvas is scaled by mTrackMatrix,
        // so lines keep a 2 dp width on screen.
        mPaint.setStrokeWidth(getRealWidth(dp2px(2)) / minScale);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setAntiAlias(true);
        canvas.save();

        // The full track is drawn in grey first, then the part up to the current frame is drawn
        // over it in the highlight color.
        canvas.concat(mTrackMatrix);
        //绘制轨迹
        mPaint.setColor(Color.parseColor("#777777"));
        canvas.drawPath(mTrackPath, mPaint);
        mPaint.setColor(Color.parseColor("#70e9e6"));
        //绘制高亮路径

        Point point = getTrackPath(mTrackHighLightPath, mCurrentPosition);
        // The path was just rebuilt up to the current frame by getTrackPath.
        canvas.drawPath(mTrackHighLightPath, mPaint);

        if (point != null) {
            // Rotates about the arrow's point by the live heading, inside the rotated track frame.
            canvas.rotate(data.directionAngle, (float) point.x, (float) point.y);
            int size = (int) (getRealWidth(dp2px(8)) / minScale);//抵消轨迹矩阵的缩放

            mDirectionArrowDrawable.setBounds((int) point.x - size, (int) point.y - size, (int) point.x + size, (int) point.y + size);
            mDirectionArrowDrawable.draw(canvas);

        }

        canvas.restore();


    }

    void drawGps(Canvas canvas, RsData data) {
        int speed = data.gpsData.speed;
        drawSpeed(canvas, speed, data.getSpeedUnitText());
        drawDrivingDirection(canvas, data.gpsData);
        drawAltitude(canvas, data.gpsData.altitude);
    }

    void drawGyroscope(Canvas canvas, RsData data) {
        // The first record's panel setting decides whether roll and pitch are shown.
        if (!mRsDatas.get(0).getmVideoPanelInfo().angleNotEnable()) {
            drawRollAngleAndPitchAngel(canvas, data.gyroscope.rollAngle, data.gyroscope.pitchingAngle);
        }
        // G-force and the left icons are drawn even when the angle panel is hidden.
        drawAcceleration(canvas, data.gyroscope.accelerationAngle, data.gyroscope.accelerationValue);
        drawDynamicIcon(canvas, data);
    }

    void drawRollAngleAndPitchAngel(Canvas canvas, int rollAngle, int pitchingAngle) {
        drawDrawable(canvas, mRsTopBarDrawable, 520, 52, 0, 0, Gravity.START, Gravity.TOP);
        // The roll icon is 112 dp in from the left and the pitch icon is mirrored 112 dp in from
        // the right, both turned by their angle about their center.
        int size = getRealWidth(dp2px(19));
        int offset = getRealWidth(dp2px(112));
        int top = getRealHeight(dp2px(15));
        int bottom = top + size;
        mRollAngleDrawable.setBounds(offset, top, offset + size, bottom);
        drawPivotCenterRotateDrawable(canvas, mRollAngleDrawable, rollAngle);
        Rect rollRect = getTextRect(rollAngle + "\u00b0");
        int rollTextX = offset - getRealWidth(dp2px(8)) - rollRect.width();
        mNumberPaint.setTextSize(getRealHeight(sp2px(16)));
        canvas.drawText(rollAngle + "\u00b0", rollTextX, getRealHeight(dp2px(30)), mNumberPaint);
        mPitchAngleDrawable.setBounds(mWidth - offset - size, top, mWidth - offset, bottom);
        drawPivotCenterRotateDrawable(canvas, mPitchAngleDrawable, pitchingAngle);
        int pitchTextX = mWidth - offset + getRealWidth(dp2px(4));
        canvas.drawText(pitchingAngle + "\u00b0", pitchTextX, getRealHeight(dp2px(30)), mNumberPaint);
    }

    public void drawRs(int currentPosition, Canvas canvas, int width, int height) {
        // The first call with no size yet takes it from the arguments and runs adapterSize before
        // drawing.
        if (mWidth <= 0) {
            mWidth = width;
            mHeight = height;
            viewBottom = height;
            adapterSize();
        }
        // Positions past the end draw nothing.
        if (currentPosition >= mRsDatas.size()) {
            return;
        }
        // Stored before drawing, because the track highlight, icons, clock and chevrons read the
        // current frame.
        mCurrentPosition = currentPosition;

        RsData data = mRsDatas.get(currentPosition);
        if (data != null) {
            if (data.adasData.calibFlag == A) {
                drawAdas(canvas, data);
            }
            mDrawDefault = data.gpsData.calibFlag != A;
            drawGps(canvas, data);
            drawGyroscope(canvas, data);
            drawTime(canvas, data);

        }

    }

    @Override
    protected int getDataSize() {
        // A null list counts as empty, so loops and size checks see 0.
        if (mRsDatas == null) {
            return 0;
        }
        return mRsDatas.size();
    }


    /**
     * The default is replaced by a resource in initAttrs.
     */
    private int maxLimitSpeed = 120;
    private int mNumberShadowColor = 0xFF00E1FF;
    private int mNumberShadowColorOrange = 0xFFFA6400;
    private int mNumberShadowColorRed = 0xFFE02020;
    private int mNumberShadowSpeedRed = 0xffff0000;


    void drawSpeed(Canvas canvas, int value, String unit) {

        // Starts each frame with the normal glow; values over the limit switch to red.
        mNumberPaint.setShadowLayer(dp2px(3), 0, 0, mNumberShadowColor);
        Drawable triggerDrawable = mSpeedDrawable;
        ApngDrawable frameDrawable = mSpeedNormalDrawable;
        String speed = mDrawDefault ? DEFAULT_VALUE : String.valueOf(value);
        // Passed as drawTextHorizontalCenter's fourth argument: 40 for the placeholder and 20 for
        // a number.
        int textSize = mDrawDefault ? 40 : 20;
        // A value strictly above the limit switches both the animation and the background to the
        // high versions.
        if (value > maxLimitSpeed) {
            frameDrawable = mSpeedHighDrawable;
            triggerDrawable = mSpeedHighBgDrawable;
            mNumberPaint.setShadowLayer(dp2px(3), 0, 0, mNumberShadowSpeedRed);
        }
        // Plays frames up to the speed, capped at the last frame; with 100 frames, 130 plays 0 to
        // 99 and 42 plays 0 to 42. A negative value is held at 0 below.
        int frameRanges = value >= frameDrawable.getFrameCount() ? frameDrawable.getFrameCount() - 1 : value;
        frameDrawable.setLoopCount(Integer.MAX_VALUE);
        frameDrawable.setFrameRange(0, Math.max(0, frameRanges));

        //绘制速度背景
        drawDrawable(canvas, mSpeedBgDrawable, 83, 51, 26, 42, Gravity.END, Gravity.BOTTOM);
        drawDrawable(canvas, mRsBottomDrawable, 520, 76, 0, 0, Gravity.START, Gravity.BOTTOM);

        //限速拉伸图层
        drawDrawable(canvas, triggerDrawable, 126, 80, 5, 20, Gravity.END, Gravity.BOTTOM);

        //速度动画
        if (!mDrawDefault) {
            // The animation is skipped when GPS is not calibrated, leaving only the backgrounds
            // and placeholder.
            drawDrawable(canvas, frameDrawable, 83, 51, 26, 42, Gravity.END, Gravity.BOTTOM);
        }

        mNumberPaint.setTextSize(getRealWidth(sp2px(34)));
        drawTextHorizontalCenter(canvas, triggerDrawable.getBounds(), speed, textSize, mNumberPaint);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(getRealWidth(sp2px(7.5f)));
        drawTextHorizontalCenter(canvas, triggerDrawable.getBounds(), unit, 40, mTextPaint);
    }

    /**
     * @param content  限速
     * @param position 速度提醒位置
     * @param total    总提醒数量
     */
    void drawSpeedLimit(Canvas canvas, String content, int position, int total) {
        int size = getRealWidth(dp2px(50));
        int right = mWidth - size - getRealWidth(dp2px(10));
        int top = getRealWidth(dp2px(10)) + (position - 1) * (size + getRealHeight(dp2px(6)));
        mSpeedLimitBgDrawable.setBounds(right, top, right + size, top + size);
        mSpeedLimitBgDrawable.draw(canvas);
        mNumberPaint.setTextSize(getRealWidth(sp2px(25)));
        drawTextCenter(canvas, mSpeedLimitBgDrawable.getBounds(), content, mNumberPaint);
    }

    void drawTime(Canvas canvas, RsData info) {
        // A zero creation time means there is no clock data, and nothing is drawn.
        long mSpeedLimitTimestamps = info.videoCreateTimestamps;
        if (mSpeedLimitTimestamps != 0) {
            Drawable triggerDrawable = mRSTimeDrawable;
            drawDrawable(canvas, triggerDrawable, 95, 39, 0, mRsDatas == null || mRsDatas.isEmpty() || mRsDatas.get(0).getmVideoPanelInfo().angleNotEnable() ? 15 : 36, Gravity.START, Gravity.TOP);
            mTextPaint.setTextSize(getRealWidth(sp2px(11)));
            long time = 0;
            if (videoFrames > 0) {
                // Each frame adds a whole number of milliseconds: 30 fps gives 33 ms, so frame 300
                // shows 9900 ms after the start.
                float durationMills = 1000 / videoFrames;
                time = (long) durationMills;
            }
            //保障数据用0代替
            long realTime = info.videoCreateTimestamps == 0 ? 0 : info.videoCreateTimestamps + time * mCurrentPosition;
            // Formatted with the record's own pattern in the fixed GMT+8 zone.
            String timeString = Utils.millis2String(realTime, info.getTimePatten(), "GMT+8:00");
            drawTextHorizontalCenter(canvas, triggerDrawable.getBounds(), timeString, 20, 12, mTextPaint);

        }

    }

    Rect getTextRect(String value) {
        // Measures with the number paint into one shared Rect, which the next call overwrites.
        mNumberPaint.getTextBounds(value, 0, value.length(), mNumberBounds);
        return mNumberBounds;
    }

    Rect getTextRect(String value, Paint paint) {
        // Shares one Rect across all paints, so two results taken in a row are the same object.
        paint.getTextBounds(value, 0, value.length(), mTextBounds);
        return mTextBounds;
    }


    public List<RsData> getRsData() {
        return mRsDatas;
    }

    @Override
    protected void resetPlaybackState() {
        // Clears all state that carries across frames, so the next playback starts a new altitude
        // baseline, history and icon list.
        mAltitudeBaseLine = 0;
        mCurrentDriveStatus = 0;
        mCurrentSpeed = 0;
        if (altitudeQueue != null) {
            altitudeQueue.clear();
        }
        mLeftIconOrder.clear();
    }

    public void setRsData(List<RsData> rsData) {
        // The same list instance is ignored, so the index and track are not rebuilt.
        if (rsData == mRsDatas) {
            return;
        }
        // Maps each frame index to its record for draw() and drawCarStatus.
        rsDatas = new SparseArray<>();
        for (int i = 0; i < rsData.size(); i++) {
            // Every record overwrites the base size, so the last record's values are used.
            mVideBaseWidth = rsData.get(i).baseWidth;
            mVideBaseHeight = rsData.get(i).baseHeight;
            rsDatas.put(i, rsData.get(i));
        }
        this.mRsDatas = rsData;
        // Rebuilds the track for the new records, using the projection center set on the first
        // build.
        initTrackPath();
    }

    public void setSpeed(float speed) {
        // While drawing, stop then play restarts the loop.
        if (isDrawing) {
            stop();
            play();
        }
    }

    int getSummaryTextColor(int value) {
        if (value > 0) {
            return mPrimaryColor;
        }
        return Color.WHITE;
    }


    @Override
    protected void onMeasureSizeChanged() {
        // Keeps the road and minimap anchors at the new bottom, then recomputes sizes and the
        // track.
        viewBottom = mHeight;
        adapterSize();
    }

    @Override
    protected void onDestroyInternal() {
        // Both record references are dropped before the animated drawables are recycled.
        mRsDatas = null;
        rsDatas = null;
        mSpeedHighDrawable.recycle();
        mSpeedNormalDrawable.recycle();
        mGforceDrawable.recycle();
    }

    void resetPaint() {
        // reset() clears all flags, so antialiasing is set again.
        mPaint.reset();
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * 将原始GPS数据转换为纬度、经度坐标
     */
    @Deprecated
    public static Coordinate tranGPSOriginData(RsData.GpsData gpsData) {
        int tempGpsData;
        // Drops the sign, so the result is always non-negative.
        if (gpsData.getNsLatitude() >= 0){
            tempGpsData = gpsData.getNsLatitude();
        }
        else {
            tempGpsData = gpsData.getNsLatitude() * -1;
        }
        // Whole degrees are the value divided by GPS_UNIT; the remainder holds the fraction.
        int latitudeInt = tempGpsData / GPS_UNIT;
        // For a raw value of 223000000, degrees are 22 and the remainder 3000000 becomes 3000000 *
        // 100 / 60 / 1000 = 5000, giving 22.5000. The largest remainder times 100 still fits in an
        // int.
        int latitudeFra = (tempGpsData - latitudeInt * GPS_UNIT) * 100 / 60 / 1000;

        tempGpsData = gpsData.getEwLongitude();
        if (tempGpsData < 0){
            tempGpsData = tempGpsData * -1;
        }

        int longitudeInt = tempGpsData / GPS_UNIT;
        int longitudeFra = (tempGpsData - longitudeInt * GPS_UNIT) * 100 / 60 / 1000;
        // Builds each number as text, "%d.%04d", then parses it; latitude is passed first, then
        // longitude.
        return new Coordinate(Double.parseDouble(String.format(Locale.US, "%d.%04d", latitudeInt, latitudeFra)), Double.parseDouble(String.format(Locale.US, "%d.%04d", longitudeInt, longitudeFra)));
    }




}
