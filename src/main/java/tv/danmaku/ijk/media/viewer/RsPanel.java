/*
 * Shows per-frame vehicle telemetry from a list of RsData records on top of an inflated dashboard
 * layout, kept in step with a playing video. setRsData indexes the records by position, play
 * starts a 500 ms main-thread tick that maps the video position from VideoProgressListener to a
 * record index and invalidates, and dispatchDraw then draws that record over the children. Drawing
 * runs through drawGyroscope (roll, pitch, acceleration), drawGps (direction, speed arc, altitude
 * trail) and, for calibrated ADAS data, short-lived warning icons. The draw helpers share mCanvas,
 * mPaint, mPath and mStatusRect, so they only work inside dispatchDraw. stop cancels the tick and
 * restores the default "--" values.
 */
package tv.danmaku.ijk.media.viewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;

import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.viewer.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import callback.ActionCallback;
import callback.Consumer2;

// rs仪表盘的功能
public class RsPanel extends FrameLayout {
    //临界值
    public static final int MIN_HEIGHT = Utils.dp2px(400f);
    private static final String TAG = "RsPanel";
    private LinearLayoutCompat lyDynamic;
    //速度圆弧的线宽
    private final float mSpeedWidth = Utils.dp2px(8f);
    //弧线圆弧半径
    private final float mSpeedArcRadius = Utils.dp2px(91f);
    /**
     * Records keyed by their list index, so a lookup past the end returns null instead of
     * throwing.
     */
    private SparseArray<RsData> rsDatas;
    private boolean isDrawing;
    private Paint mPaint;
    private Path mPath;
    private RectF mRectF;
    private SweepGradient mSpeedColor;
    private VideoProgressListener mVideoProgressListener;
    //当前渲染的帧索引
    private int mCurrentPosition;
    private Disposable mIntervalDisposable;
    private CompositeDisposable mCompositeDisposable;
    /**
     * Canvas of the dispatchDraw pass in progress; every draw helper paints onto it, so they must
     * not be called outside that pass.
     */
    private Canvas mCanvas;
    //上半圆的裁剪区域
    private RectF mHalfRectF;
    //速度的圆弧圆心
    private int mSpeedArcCenter;
    //圆弧上部的间距
    private int mSpeedArcTopPaddingTop = Utils.dp2px(44f);
    //上部的间距
    private int mSpeedArcTop;

    private ImageView mImgAcceleration;
    private TextView mAccelerationCenterValue;
    private TextPaint mNumberPaint;
    private TextView mAltitudeValue;
    private Path mAccelerationPath;
    private Paint mAccelerationPaint;
    /**
     * Calibration flag value that marks ADAS or GPS data as usable.
     */
    public static final char A = 'A';
    private TextView mDirectionCenterValue;
    private final Rect mNumberBounds = new Rect();
    private TextView mTitle;
    private List<RsData> mRsDatas;
    private Path mPathShadow = new Path();
    private Rect mStatusRect = new Rect();
    public static final String DEFAULT_VALUE = "--";
    private TextView mPitchAngleValue;
    private int mPrimaryColor;
    private static final int DYNAMIC_CAR_WARNING = 1, DYNAMIC_SPEED_LIMIT = 2, DYNAMIC_CAR_STATUS = 3, DYNAMIC_PERSON = 4;
    /**
     * One reusable view per dynamic icon type, built once in initDynamicIcon and re-added to
     * lyDynamic as needed.
     */
    private final ArrayMap<Integer, View> mDynamicIcons = new ArrayMap<>();

    public RsPanel(Context context) {
        this(context, null);
    }

    public RsPanel(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RsPanel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Returns true when the child is absent from the group, so callers add the view only if it is
     * not already there.
     */
    private boolean containsChild(View child, ViewGroup viewGroup) {
        return viewGroup.indexOfChild(child) == -1;
    }

    /**
     * Adds at most one icon of each type per frame: a speed-limit badge, a motion-state icon, a
     * car warning for the first car closer than 5, and a pedestrian warning for the first
     * pedestrian with a positive distance.
     */
    private void drawDynamicIcon(RsData data) {
        float speedLimit = data.getAdasData().info.fwInfo.ftwInfo.speed;
        if (speedLimit != 0)
            addDynamicIcon(DYNAMIC_SPEED_LIMIT, R.mipmap.midrive_media_rs_bg_speed_limit, String.valueOf(speedLimit));
        // Flag 2 selects the slow-down icon and any value above 3 the turn icon; 1 and 3 keep the
        // speed-up icon, and 0 shows nothing.
        int acceleration = data.gyroscope.accelerationFlag;
        if (acceleration != 0) {
            int img = R.mipmap.midrive_media_rs_ic_speed_up;
            if (acceleration == 2)
                img = R.mipmap.midrive_media_rs_ic_slow_down;
            if (acceleration > 3)
                img = R.mipmap.midrive_media_rs_ic_turn;
            addDynamicIcon(DYNAMIC_CAR_STATUS, img, "");
        }
        List<RsData.ObjectInfo> otherCars = data.getAdasData().info.fwInfo.fcwInfo.objectInfos;
        // Only the first car inside the (0, 5) range is shown, e.g. distances 7, 3.2, 1.5 show 3.2
        // and stop.
        for (RsData.ObjectInfo otherCar : otherCars) {
            float dis = otherCar.dis;
            if (dis < 5f && dis > 0) {

                String str = String.format(Locale.getDefault(), getContext().getString(R.string.midrive_media_panel_car_dis), otherCar.dis);
                addDynamicIcon(DYNAMIC_CAR_WARNING, R.drawable.midrive_media_rs_car_danger, str);
                break;
            }
        }
        List<RsData.ObjectInfo> objectInfos = data.getAdasData().info.fwInfo.fpwInfo.objectInfos;
        for (RsData.ObjectInfo objectInfo : objectInfos) {
            float dis = objectInfo.dis;
            if (dis > 0) {
                addDynamicIcon(DYNAMIC_PERSON, R.mipmap.midrive_media_rs_person_warning, "");
                break;
            }
        }
    }

    /**
     * 绘制速度值
     *
     * @param speed 最终速度
     */
    private void drawSpeed(int speed) {
        //绘制圆弧部分
        if (mImageSpeedContainer.getVisibility() == View.VISIBLE) {
            //复位画笔，否则影响渲染
            mPaint.reset();
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setAntiAlias(true);
            mPaint.setStrokeWidth(mSpeedWidth);
            mPaint.setStyle(Paint.Style.STROKE);
            //绘制弧线
            int value = mImageSpeedContainer.getTop();
            mSpeedArcTop = value + mSpeedArcTopPaddingTop;
            mRectF.set(mSpeedArcCenter - mSpeedArcRadius, mSpeedArcTop,
                    mSpeedArcCenter + mSpeedArcRadius, mSpeedArcTop + mSpeedArcRadius * 2);
            //上半圆的裁剪区域
            mHalfRectF.set(mSpeedArcCenter - mSpeedArcRadius - mSpeedWidth, mSpeedArcTop - mSpeedWidth, mSpeedArcCenter + mSpeedArcRadius + mSpeedWidth, mSpeedArcTop + mSpeedArcRadius);
            // Each speed unit is 1.125 degrees of sweep, so 80 gives 90 degrees and 160 gives the
            // full 180-degree upper half.
            float drawSpeed = speed * PRE_ANGLE_SPEED;
            //计算占比
            float d = drawSpeed / 360f;
            // Gradient stops span only the swept share of a full turn, e.g. 90 / 360 = 0.25, so
            // the full colour change fits the drawn arc.
            float[] positions = {0f, d};
            mSpeedColor = new SweepGradient(mHalfRectF.width() / 2, mHalfRectF.height() / 2, new int[]{0xff57e571, 0xff26e5d4}, positions);
            mPaint.setShader(mSpeedColor);
            // Sweep starts at 180 degrees, the left end of the circle, and runs clockwise over the
            // top.
            mPath.addArc(mRectF, 180f, drawSpeed);
            // Clipping to the upper half rectangle, which extends one stroke width past the
            // circle, keeps only the top half of the arc, round caps included.
            mCanvas.save();
            //使用裁剪方式绘制圆弧
            mCanvas.clipRect(mHalfRectF);
            mCanvas.drawPath(mPath, mPaint);
            mCanvas.restore();
        }

        //绘制文字部分
        mSpeedValue.setText(String.valueOf(speed));

    }

    /**
     * 生成ImageView
     */
    private ImageView generateImageView(int padding) {
        ImageView iconImageView = new ImageView(getContext());
        iconImageView.setPadding(padding, padding, padding, padding);
        ViewGroup.MarginLayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(mDynamicIconSize, mDynamicIconSize);
        layoutParams.setMarginEnd(Utils.dp2px(10f));
        iconImageView.setLayoutParams(layoutParams);
        return iconImageView;
    }

    private TextView generateTextView() {
        TextView textView = new TextView(getContext());
        ViewGroup.MarginLayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(mDynamicIconSize, mDynamicIconSize);
        layoutParams.setMarginEnd(Utils.dp2px(10f));
        textView.setLayoutParams(layoutParams);
        textView.setBackgroundResource(R.drawable.midrive_media_rs_car_danger);
        textView.setLineSpacing(-10f, 1f);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2px(10f));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(ResourcesCompat.getColor(getContext().getResources(), R.color.white, null));
        return textView;
    }

    /**
     * 获取视频当前播放进度
     */
    private long getCurrentDuration() {
        // Without a listener the position is 0, so seeking picks the first record.
        if (mVideoProgressListener == null) {
            return 0;
        }
        return mVideoProgressListener.getVideoCurrentPosition();
    }

    /**
     * Half-chord height of the inset altitude circle at a horizontal offset from its centre:
     * sqrt(r² − x²), e.g. r 50 and x 30 give 40.
     */
    private double getPathHeight(int current) {
        return Math.sqrt(Math.pow(mStatusRect.width() / 2f, 2f) - Math.abs(current * current));
    }

    private void hideAnglePanel() {
        findViewById(R.id.cl_roll_angle).setVisibility(View.GONE);
        findViewById(R.id.cl_pitch_angle).setVisibility(View.GONE);
        // With the angle panels gone, the acceleration block is re-anchored below the speed value
        // with a 40dp margin.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mClAcceleration.getLayoutParams();
        layoutParams.topToBottom = R.id.tv_speed_value;
        layoutParams.topMargin = Utils.dp2px(40f);
        mClAcceleration.setLayoutParams(layoutParams);
    }

    private void init() {
        mPaint = new Paint();
        mPath = new Path();
        mRectF = new RectF();
        mHalfRectF = new RectF();
        // Arc centre assumes the panel spans the screen width.
        mSpeedArcCenter = Utils.getScreenWidth(getContext()) / 2;
        View view = View.inflate(getContext(), R.layout.midrive_media_layout_rs_panel, this);
        lyDynamic = view.findViewById(R.id.ln_dynamic_icon);
        mImgAcceleration = view.findViewById(R.id.img_acceleration);
        mClAcceleration = view.findViewById(R.id.cl_acceleration);
        mClAltitude = view.findViewById(R.id.cl_altitude);
        mAltitude = view.findViewById(R.id.img_altitude);
        mDirectionCenterValue = view.findViewById(R.id.tv_direction_center_value);
        mAltitudeValue = view.findViewById(R.id.tv_altitude_center_value);
        mImageSpeedContainer = view.findViewById(R.id.image_speed_contanier);
        mRollAngleValue = view.findViewById(R.id.tv_roll_angle_value);
        mPitchAngleValue = view.findViewById(R.id.tv_pitch_angle_value);
        mSpeedUnit = view.findViewById(R.id.tv_speed_value_unit);
        mSpeedValue = view.findViewById(R.id.tv_speed_value);
        View imgAction = view.findViewById(R.id.img_action);
        mVideoType = view.findViewById(R.id.tv_video_type);
        mDirection = view.findViewById(R.id.img_direction);
        mRollAngel = view.findViewById(R.id.img_roll_angle);
        mDownHeader = view.findViewById(R.id.cl_down);
        mUpHeader = view.findViewById(R.id.cl_up);
        mTitle = view.findViewById(R.id.tv_title);
        mAccelerationCenterValue = view.findViewById(R.id.tv_acceleration_center_value);
        mPitchAngle = view.findViewById(R.id.img_pitch_angle);
        mCompositeDisposable = new CompositeDisposable();
        mNumberPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        Typeface rsFont = ResourcesCompat.getFont(getContext(), R.font.rs_font);
        mNumberPaint.setTypeface(rsFont);
        mNumberPaint.setTextSize(Utils.sp2px(40f));
        mNumberPaint.setColor(Color.WHITE);
        mPrimaryColor = ResourcesCompat.getColor(getResources(), R.color.rs_panel_inside, null);
        mAccelerationPath = new Path();
        mAccelerationPaint = new Paint();
        mAccelerationPaint.setAntiAlias(true);
        initDynamicIcon();
        // Children are inflated before this, so the "--" defaults can be written to them.
        setDefault();
        imgAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClosePanelListener != null) {
                    try {
                        mClosePanelListener.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void initDynamicIcon() {
        mDynamicIcons.put(DYNAMIC_CAR_WARNING, generateTextView());
        mDynamicIcons.put(DYNAMIC_CAR_STATUS, generateImageView(Utils.dp2px(1f)));
        mDynamicIcons.put(DYNAMIC_SPEED_LIMIT, generateTextView());
        mDynamicIcons.put(DYNAMIC_PERSON, generateImageView(Utils.dp2px(1f)));
    }

    private void setAnimation(final View view) {
        //设置一个gone的动画执行后，自动移出lyDynamic
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        // Icon stays fully visible for 2 s, fades for 200 ms, then the end listener removes it
        // from the row.
        animation.setStartOffset(2000);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {


            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                lyDynamic.removeView(view);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.setAnimation(animation);
    }

    private void setDefault() {
        mAccelerationCenterValue.setText(DEFAULT_VALUE);
        mDirectionCenterValue.setText(DEFAULT_VALUE);
        mSpeedValue.setText(DEFAULT_VALUE);
        mRollAngleValue.setText(DEFAULT_VALUE);
        mPitchAngleValue.setText(DEFAULT_VALUE);
        mAltitudeValue.setText(DEFAULT_VALUE);
    }

    void addDynamicIcon(int type, @DrawableRes int id, String desc) {
        // When four icons are showing, the oldest (index 0) is dropped first, so the row holds no
        // more than four.
        if (lyDynamic.getChildCount() > 3)
            lyDynamic.removeViewAt(0);
        // Text types get only their text updated; their background was fixed in generateTextView
        // and the resource id is not used.
        if (type == DYNAMIC_CAR_WARNING || type == DYNAMIC_SPEED_LIMIT) {
            TextView iconView = (TextView) mDynamicIcons.get(type);
            iconView.setText(desc);
            setAnimation(iconView);
            //先判断是否有父view，有的话，不重复添加到lyDynamic中。
            if (containsChild(iconView, lyDynamic))
                lyDynamic.addView(iconView);
        } else {
            ImageView imageView = (ImageView) mDynamicIcons.get(type);
            imageView.setImageResource(id);
            setAnimation(imageView);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (containsChild(imageView, lyDynamic))
                lyDynamic.addView(imageView);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first so the telemetry graphics land on top of them.
        super.dispatchDraw(canvas);
        if (!isDrawing) {
            return;
        }
        if (rsDatas == null) {
            return;
        }
        if (getWidth() <= 0) {
            return;
        }

        // Nothing is drawn while the content header is hidden, e.g. after stop sets it to GONE.
        if (getContentView().getVisibility() == View.VISIBLE) {
            // An index past the data yields null from the SparseArray and the frame is skipped.
            RsData rsData = rsDatas.get(mCurrentPosition);
            mCanvas = canvas;
            if (rsData != null) {
                //判断ADAS数据是否已校准
                if (rsData.adasData.calibFlag == A) {
                    drawDynamicIcon(rsData);
                }
                drawGyroscope(rsData);
                // Uncalibrated GPS makes drawGps show "--" and skip the speed arc and altitude
                // trail.
                mDrawDefault = rsData.gpsData.calibFlag != A;
                drawGps(rsData);
            }
        }
    }

    void drawAcceleration(float degree, float value) {
        int width = mImgAcceleration.getWidth();
        //外圆半径
        int r = width / 2;
        //图标半径
        int rICON = Utils.dp2px(28f) / 2;
        //内圆半径
        int innerRadius = r - rICON;
        // Magnitude is clamped to 1 so the crescent never grows past the outer circle.
        float v = Math.abs(value);
        int left = mClAcceleration.getLeft() + mImgAcceleration.getLeft();
        if (v > 1) v = 1f;
        //内圆半径
        float radiusInner = innerRadius * v;
        int top = mClAcceleration.getTop() + mImgAcceleration.getTop();
        float cx = width / 2f + left;
        float cy = width / 2f + top;
        //默认值
        float offsetX = 0, offsetY = 0;
        float extraRadius = 0;
        // Below 0.1 the shape is a centred 3px ring around the icon with no direction.
        if (v <= 0.1) {
            extraRadius = 3;
        }
        if (v > 0.1) {
            //小圆的圆心偏移量:extraRadius的大小决定了偏移量
            extraRadius = radiusInner / 2;
            // The ring circle is shifted by extraRadius away from the degree direction: at 0
            // degrees its centre moves down, at 90 it moves left, giving the same side a thickness
            // of 2 × extraRadius.
            offsetX = (float) (extraRadius * Math.sin(Math.toRadians(degree)));
            offsetY = (float) (extraRadius * Math.cos(Math.toRadians(degree)))*-1;
        }
        mPath.reset();
        mAccelerationPath.reset();
        mAccelerationPaint.setColor(mPrimaryColor);
        //图标圆
        mPath.addCircle(cx, cy, rICON, Path.Direction.CW);
        //小圆
        mAccelerationPath.addCircle(cx - offsetX, cy - offsetY, rICON + extraRadius, Path.Direction.CW);
        // Subtracting the icon circle leaves a crescent that touches the icon on one side and
        // reaches rICON + radiusInner on the other, e.g. v = 1 reaches r exactly.
        mAccelerationPath.op(mAccelerationPath, mPath, Path.Op.DIFFERENCE);
        mCanvas.drawPath(mAccelerationPath, mAccelerationPaint);

        // The printed value is the clamped magnitude, so readings above 1 show as 1.
        String sValue = String.format(Locale.getDefault(), getContext().getString(R.string.midrive_media_rs_panel_acceleration_value), v);
        mAccelerationCenterValue.setText(sValue);

    }

    private View mAltitude;
    private int mAltitudeBaseLine;
    private Path mDrawAltitudeStokePath = new Path();
    private Paint mDrawAltitudePaint = new Paint();
    private View mClAltitude;
    private RsView.CircularQueue<RsData.Point> altitudeQueue;

    void drawAltitude(int altitude) {
        int width = mAltitude.getWidth();
        int left = mClAltitude.getLeft() + mAltitude.getLeft();
        int top = mClAltitude.getTop() + mAltitude.getTop();
        // A zero baseline is taken as "no previous reading", so the first call records an offset
        // of 0.
        if (mAltitudeBaseLine == 0) {
            this.mAltitudeBaseLine = altitude;
        }
        // Offset is the change since the previous call, e.g. 120 after 118 gives 2; the baseline
        // then becomes 120.
        int offset = altitude - mAltitudeBaseLine;
        this.mAltitudeBaseLine = altitude;
        mStatusRect.set(left, top, left + width, width + top);
        //padding
        int padding = Utils.dp2px(3f);
        mStatusRect.set(mStatusRect.left + padding, mStatusRect.top + padding, mStatusRect.right - padding, mStatusRect.bottom - padding);
        if (altitudeQueue == null) {
            // The queue is sized once from the first inset width: each entry steps 2px left, so
            // width / 4 entries span half the width, e.g. 100px gives 25 steps reaching −50, the
            // radius.
            int size = mStatusRect.width() / 4;
            altitudeQueue = new RsView.CircularQueue<>(size);
        }
        mPath.rewind();
        mPaint.reset();
        mPaint.setColor(mPrimaryColor);
        mPaint.setAntiAlias(true);
        // Marker: an 8px dot at the circle centre plus a 5px-wide bar down to the bottom edge.
        mPath.addCircle(mStatusRect.left + mStatusRect.width() / 2f, mStatusRect.top + mStatusRect.height() / 2f, 8f, Path.Direction.CW);
        mPath.addRect(mStatusRect.left + mStatusRect.width() / 2f - 2.5f, mStatusRect.top + mStatusRect.height() / 2f, mStatusRect.left + mStatusRect.width() / 2f + 2.5f, mStatusRect.top + mStatusRect.height(), Path.Direction.CW);
        mCanvas.drawPath(mPath, mPaint);
        mPathShadow = new Path();
        mDrawAltitudeStokePath = new Path();
        //圆内部的阴影
        mPaint.setColor(ColorUtils.setAlphaComponent(mPrimaryColor, 50));
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mDrawAltitudePaint.setStyle(Paint.Style.STROKE);
        mDrawAltitudePaint.setColor(mPrimaryColor);
        mDrawAltitudePaint.setStrokeWidth(3f);
        //垂直正下方的坐标
        mPathShadow.moveTo(mStatusRect.left + mStatusRect.width() / 2f, mStatusRect.top + mStatusRect.height());
        mPathShadow.rLineTo(0, -mStatusRect.height() / 2f);
        mDrawAltitudeStokePath.moveTo(mStatusRect.left + mStatusRect.width() / 2f, mStatusRect.top + mStatusRect.height() / 2f);
        // A rise in altitude becomes a negative y step, so the trail moves up on screen.
        altitudeQueue.add(new RsData.Point(-2, offset * -1));
        int totalX = 0;
        int totalY = 0;
        for (int i = 0; i < altitudeQueue.size(); i++) {
            RsData.Point point = altitudeQueue.get(i);
            totalX += point.x;
            totalY += point.y;
            double pathHeight = getPathHeight(totalX);
            // A step that would leave the circle at this x is flattened, and the stored point
            // stays flattened in later frames.
            if (Math.abs(totalY) >= pathHeight) {
                point.y = 0;
            }
            mPathShadow.rLineTo(point.x, point.y);
            mDrawAltitudeStokePath.rLineTo(point.x, point.y);
        }
        double pathHeight = getPathHeight(totalX);
        // Shadow closes along the chord down to the lower circle edge under the trail's end.
        mPathShadow.lineTo(mStatusRect.left + mStatusRect.width() / 2f + totalX, mStatusRect.top + mStatusRect.height() / 2f + (float) pathHeight);
        // asin(|x| / r) gives the angle from the bottom point to that edge point; the arc from 90
        // degrees sweeps toward the left, matching the leftward trail.
        double angle = Math.toDegrees(Math.asin(Math.abs(totalX) / (mStatusRect.width() / 2d)));
        mPathShadow.addArc(mStatusRect.left, mStatusRect.top, mStatusRect.right, mStatusRect.bottom, 90, (float) angle);
        mPathShadow.close();
        mCanvas.drawPath(mDrawAltitudeStokePath, mDrawAltitudePaint);
        mCanvas.drawPath(mPathShadow, mPaint);
    }

    void drawGps(RsData data) {
        // In default mode the speed arc and altitude trail are not drawn at all; only texts and
        // rotation are reset.
        if (mDrawDefault) {
            mDirectionCenterValue.setText(DEFAULT_VALUE);
            mSpeedValue.setText(DEFAULT_VALUE);
            mDirection.setRotation(0);
            mAltitudeValue.setText(DEFAULT_VALUE);
        } else {
            //角度
            mDirection.setRotation(360 - data.getGpsData().directionAngle);
            mDirectionCenterValue.setText(String.valueOf(data.getGpsData().directionAngle));
            // Rotation is 360 minus the heading, e.g. 90 becomes 270.
            drawSpeed(data.getGpsData().speed);
            //绘制海拔
            drawAltitude(data.gpsData.altitude);
            mAltitudeValue.setText(String.valueOf(data.gpsData.altitude));
        }
    }


    void drawGyroscope(RsData data) {
        // Roll and pitch icons turn by the raw angles in degrees, and their texts show the same
        // values.
        mRollAngel.setRotation(data.gyroscope.rollAngle);
        mRollAngleValue.setText(String.valueOf(data.gyroscope.rollAngle));
        mPitchAngle.setRotation(data.gyroscope.pitchingAngle);
        mPitchAngleValue.setText(String.valueOf(data.gyroscope.pitchingAngle));
        drawAcceleration(data.gyroscope.accelerationAngle, data.gyroscope.accelerationValue);
    }

    public View getContentView() {
        return mUpHeader;
    }

    public View getHeader() {
        return mDownHeader;
    }

    Rect getTextRect(String text) {
        // Returns the shared mNumberBounds, which each call overwrites.
        mNumberPaint.getTextBounds(text, 0, text.length(), mNumberBounds);
        return mNumberBounds;
    }

    /**
     * 获取视频帧率
     */
    void getVideoFrame() {
        if (mRsDatas == null || mRsDatas.isEmpty())
            return;

        if (mVideoProgressListener != null) {
            //先将视频时长转为秒
            float dTime = Math.round(mVideoProgressListener.getVideoDuration() / 1000f);
            if (dTime > 0) {
                //总帧数/视频时长 === 帧率
                long frame = Math.round(mRsDatas.size() / dTime);
                if (frame > 0) {
                    videoFrames = frame;
                }
            }
            AppLogger.debugTag(TAG, "video frame rate:" + videoFrames + " rs data:" + mRsDatas.size() + " video duration:" + dTime);
        }


    }

    public void play() {
        if (isDrawing || mRsDatas == null)
            return;
        // Only alpha is changed here; the content must already be VISIBLE for the tick to draw,
        // and stop leaves it GONE.
        isDrawing = true;
        getContentView().setAlpha(1);
        getHeader().setAlpha(0);
        getVideoFrame();
        // Ticks are emitted on an io thread but delivered on the main thread, where seeking and
        // invalidating are done.
        mIntervalDisposable = Flowable.interval(500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer2<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        if (isDrawing && getContentView().getVisibility() == View.VISIBLE) {
                            //根据当前播放进度更新帧位置
                            seekTo(getCurrentDuration());
                            postInvalidate();
                        }
                    }
                });
        mCompositeDisposable.remove(mIntervalDisposable);
    }

    /**
     * Maps milliseconds to a record index with the frame rate, e.g. 12500 ms at 30 gives 375.
     */
    public void seekTo(long duration) {
        //修改当前位置
        mCurrentPosition = (int) (duration * videoFrames / 1000);
        AppLogger.debugTag(TAG, "seekTo：" + mCurrentPosition);
    }

    private ActionCallback mClosePanelListener;


    public void setClosePanelListener(ActionCallback closePanelListener) {
        this.mClosePanelListener = closePanelListener;
    }

    /**
     * 初始化RSDAS数据
     */
    public void setRsData(List<RsData> rsData) {
        // The index map is rebuilt only when a different list object is passed, so the same list
        // with changed contents keeps the old map.
        if (rsData != mRsDatas) {
            rsDatas = new SparseArray<>();
            for (int i = 0; i < rsData.size(); i++) {
                rsDatas.put(i, rsData.get(i));
            }
            mRsDatas = rsData;
        }
        // The angle panels are hidden at most once per view, decided by the first record's panel
        // info.
        if (rsData != null && rsData.size() > 0 && firstInvoke
                && rsData.get(0).getmVideoPanelInfo().angleNotEnable()) {
            hideAnglePanel();
            firstInvoke = false;
        }
    }

    private boolean firstInvoke = true;

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * GPS数据未校准时绘制默认值
     */
    private boolean mDrawDefault;
    private View mDirection;
    private View mSpeedUnit;
    private TextView mSpeedValue;
    private View mUpHeader;
    private View mDownHeader;
    private View mClAcceleration;
    private TextView mVideoType;
    private View mRollAngel;
    private View mPitchAngle;
    private View mImageSpeedContainer;
    private TextView mRollAngleValue;

    public void setVideoProgressListener(VideoProgressListener progressListener) {
        this.mVideoProgressListener = progressListener;
    }


    public void setVideoType(String type, @ColorInt int color) {
        //小圆点
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        gradientDrawable.setColor(color);
        if (mVideoType != null) {
            // setCompoundDrawables draws with the drawable's own bounds, so the 8dp dot size must
            // be set first.
            gradientDrawable.setBounds(0, 0, Utils.dp2px(8f), Utils.dp2px(8f));
            mVideoType.setCompoundDrawables(gradientDrawable, null, null, null);
            mVideoType.setText(type);
        }
    }

    public void stop() {
        // Does nothing before play has created the tick; afterwards it disposes the tick and
        // resets state.
        if (mCompositeDisposable == null || mCompositeDisposable.isDisposed() || mIntervalDisposable == null)
            return;
        mIntervalDisposable.dispose();
        isDrawing = false;
        getContentView().setVisibility(View.GONE);
        lyDynamic.removeAllViews();
        getHeader().setAlpha(1);
        setDefault();
        mCurrentPosition = 0;
        AppLogger.debugTag(TAG, "stop");
    }

    public void updateMode(int height) {
        // Below 400dp the arc container is hidden and the unit label shown, which also makes
        // drawSpeed skip the arc.
        if (height < MIN_HEIGHT) {
            mImageSpeedContainer.setVisibility(View.GONE);
            mSpeedUnit.setVisibility(View.VISIBLE);
        } else {
            mImageSpeedContainer.setVisibility(View.VISIBLE);
            //正常显示
            mSpeedUnit.setVisibility(View.GONE);
        }
    }

    /**
     * Records per second used by seekTo; replaced by getVideoFrame when a positive rate can be
     * derived.
     */
    private float videoFrames = 30f;
    //每单位速度转1.125度角
    private static final float PRE_ANGLE_SPEED = 1.125f;
    private final int mDynamicIconSize = Utils.dp2px(30f);

    /**
     * Both values are read as milliseconds: the duration is divided by 1000 to get seconds and the
     * position is scaled by the rate over 1000.
     */
    public interface VideoProgressListener {
        long getVideoDuration();

        long getVideoCurrentPosition();
    }

}
