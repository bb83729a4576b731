/*
 * Builds map marker bitmaps and provides distance and bounds helpers for a track. Each marker
 * builder inflates a marker layout, sizes and fills its views, then passes the view to
 * viewToBitmap. viewToBitmap needs no parent or window because it measures and lays out the view
 * itself. The geometry helpers measure straight-line distances in meters with
 * Location.distanceBetween and compute the bounding box of Mapbox points. updateDistance builds on
 * wheelDistance and stores the result on the second point.
 */
package com.mibetro.midrive.app.map.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mibetro.midrive.app.map.R;
import com.mibetro.midrive.base.map.model.WheelPathPoint;
import com.mibetro.midrive.base.utils.UnitManager;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CoordinateBounds;

import java.util.List;

public class MapMarkerUtils {
    /**
     * 计算两点之间的距离，并写入结束点
     *
     * @param p1 WheelPathPoint 起始点
     * @param p2 WheelPathPoint 结束点
     * @return 两点间距离
     */
    public static float updateDistance(WheelPathPoint p1, WheelPathPoint p2) {
        // A null on either side returns 0 and writes nothing to either point.
        if (p1 == null || p2 == null) {
            return 0;
        }
        float distance = wheelDistance(p1, p2);
        // The distance is stored on the end point, so the pair must be passed in travel order for
        // p2 to hold the length of the segment that reaches it.
        p2.setDistance(distance);
        return distance;
    }

    /**
     * 构造轨迹的起点，终点标记的bitmap
     *
     * @param context
     * @return
     */
    public static Bitmap createStartEndMarker(Context context, boolean isStart, int markerWidth, int markerHeight) {
        View startMarker = View.inflate(context, R.layout.custom_marker_view, null);
        ImageView img = startMarker.findViewById(R.id.img);
        ViewGroup.LayoutParams imgLayoutParams = img.getLayoutParams();
        // Sizes arrive in dp and are converted here, so 40 dp on a screen of density 2.0 sets the
        // image to 80 px.
        imgLayoutParams.width = dpToPx(markerWidth);
        imgLayoutParams.height = dpToPx(markerHeight);
        img.setLayoutParams(imgLayoutParams);
        if (isStart) {
            img.setImageResource(R.drawable.start_marker);
        } else {
            img.setImageResource(R.drawable.end_marker);
        }
        return viewToBitmap(startMarker);
    }

    /**
     * 构造指定宽度、高度，带文字的标记的bitmap
     *
     * @param context
     * @return
     */
    public static Bitmap createTextMarker(Context context, String text, int markerWidth, int markerHeight) {
        int imgWidth = dpToPx(markerWidth);
        int imgHeight = dpToPx(markerHeight);
        View timerMarker = View.inflate(context, R.layout.custom_marker_view, null);
        ImageView img = timerMarker.findViewById(R.id.img);
        ViewGroup.LayoutParams imgLayoutParams = img.getLayoutParams();
        imgLayoutParams.width = imgWidth;
        imgLayoutParams.height = imgHeight;
        img.setLayoutParams(imgLayoutParams);
        img.setImageResource(R.drawable.marker_bg);
        View textContainer = timerMarker.findViewById(R.id.text_container);
        TextView textView = timerMarker.findViewById(R.id.text);
        if (!TextUtils.isEmpty(text)) {
            ViewGroup.LayoutParams layoutParams = textContainer.getLayoutParams();
            // The text area's height is the shorter image side, e.g. a 40 x 60 dp marker gives it
            // the pixel height of 40 dp; with empty text the container's visibility and text are
            // left as the layout defines them.
            if (imgWidth < imgHeight) {
                layoutParams.height = imgWidth;
            } else {
                layoutParams.height = imgHeight;
            }
            textContainer.setLayoutParams(layoutParams);
            textView.setText(text);
            textContainer.setVisibility(View.VISIBLE);
        }
        return viewToBitmap(timerMarker);
    }

    public static Bitmap createKmMarker(Context context, String distance, int markerWidth, int markerHeight) {
        View kmMarker = View.inflate(context, R.layout.custom_marker_view_3, null);
        TextView tvKM = kmMarker.findViewById(R.id.text);
        TextView tvUnit = kmMarker.findViewById(R.id.tvKm);
        // The unit label follows UnitManager's current unit, while the distance text is set
        // exactly as passed and is not converted here; empty text keeps the layout's default.
        tvUnit.setText(UnitManager.INSTANCE.getCurrentUnitLabel(false));
        if (!TextUtils.isEmpty(distance)) {
            tvKM.setText(distance);
        }
        return viewToBitmap(kmMarker);
    }

    public static Bitmap createStartOrEndMarker(Context context, boolean isStart) {
        // The layout's root view must itself be an ImageView or this cast throws
        // ClassCastException; the images here come from mipmap resources, unlike the drawables in
        // createStartEndMarker.
        ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.custom_marker_start_or_end, null);
        imageView.setImageResource(isStart ? R.mipmap.start_marker : R.mipmap.end_marker);
        return MapMarkerUtils.viewToBitmap(imageView);
    }

    private static int dpToPx(float dpValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        // Uses the system display density rather than the passed context's, and adding 0.5 before
        // truncating rounds to nearest: 15 dp at density 1.5 is 22.5 + 0.5 = 23 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 计算两点间的直线距离，单位：米
     *
     * @param p1
     * @param p2
     * @return
     */
    public static float wheelDistance(WheelPathPoint p1, WheelPathPoint p2) {
        if (p1 == null || p2 == null) {
            return 0.0f;
        }
        float distance;
        float[] results = new float[1];
        // The distance is written into results[0] in meters, using the points' getWgLat and
        // getWgLon coordinates.
        Location.distanceBetween(p1.getWgLat(), p1.getWgLon(), p2.getWgLat(), p2.getWgLon(), results);
        distance = results[0];
        return Math.abs(distance);
    }

    public static float pointDistance(Point p1, Point p2) {
        if (p1 == null || p2 == null) {
            return 0.0f;
        }
        float distance;
        float[] results = new float[1];
        // Mapbox Points are built longitude-first, so latitude and longitude are read through
        // their named accessors to keep the argument order distanceBetween expects.
        Location.distanceBetween(p1.latitude(), p1.longitude(), p2.latitude(), p2.longitude(), results);
        distance = results[0];
        return Math.abs(distance);
    }

    public static CoordinateBounds boundsOf(List<Point> returnPoints) {
        // Null or empty input throws rather than returning empty bounds; a single point gives
        // bounds whose two corners coincide.
        if (returnPoints == null || returnPoints.isEmpty()) {
            throw new IllegalArgumentException("Point list cannot be null or empty");
        }

        double minLat = Double.MAX_VALUE;
        // The maxima start at -Double.MAX_VALUE because Double.MIN_VALUE is the smallest positive
        // double and would hold the maximum above any negative (southern or western) coordinate.
        double maxLat = -Double.MAX_VALUE;
        double minLng = Double.MAX_VALUE;
        double maxLng = -Double.MAX_VALUE;

        for (Point point : returnPoints) {
            minLat = Math.min(minLat, point.latitude());
            minLng = Math.min(minLng, point.longitude());
            maxLat = Math.max(maxLat, point.latitude());
            maxLng = Math.max(maxLng, point.longitude());
        }
        // fromLngLat takes longitude first, so points (lng 1, lat 2) and (lng 3, lat 0) give
        // southwest (1, 0) and northeast (3, 2).
        Point southwest = Point.fromLngLat(minLng, minLat);
        Point northeast = Point.fromLngLat(maxLng, maxLat);
        return new CoordinateBounds(southwest, northeast);
    }

    // 将View转换为Bitmap
    public static Bitmap viewToBitmap(@NonNull View view) {
        // 测量 View
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // UNSPECIFIED lets the view take whatever size its content and layout params ask for,
        // which is why the builders set explicit pixel sizes on the image before calling this.
        view.measure(widthMeasureSpec, heightMeasureSpec);

        // A measured width or height of 0 makes Bitmap.createBitmap throw
        // IllegalArgumentException.
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();

        // 布局 View
        view.layout(0, 0, width, height);

        // 创建 Bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT); // 设置透明背景
        Canvas canvas = new Canvas(bitmap);

        // 绘制 View 到 Canvas
        view.draw(canvas);

        // Each call allocates a new ARGB_8888 bitmap of width x height x 4 bytes, owned by the
        // caller.
        return bitmap;
    }
}
