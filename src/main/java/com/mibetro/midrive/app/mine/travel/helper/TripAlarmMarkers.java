/*
 * Manages the alarm markers on a trip map fragment, each keyed by MARKER_ID_PREFIX plus its index
 * in the alarm list. renderMarkers draws the whole list at once. bindMarkers and resetMarkers only
 * store the list, so revealMarker, revealAll or revealUpTo can add markers one by one later, for
 * example as a time position advances. Two BitSets record which indices were added to the map and
 * which are shown. markersById maps ids back to AlarmPoints so onMarkerClick can open the detail
 * page through AlarmDetailNavigator when clicks are enabled.
 */
package com.mibetro.midrive.app.mine.travel.helper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.WheelPathReDesignBean;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.BaseWheelFragment;
import com.mibetro.midrive.base.map.model.LatLng;
import com.mibetro.midrive.base.map.model.Coordinate;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.DensityUtils;

import com.mibetro.midrive.app.mine.travel.alarm.AlarmPoint;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TripAlarmMarkers {
    private static final String TAG = "TripAlarm";
    public static final String MARKER_ID_PREFIX = "trip_alarm_";
    private static final float ICON_SIZE_DP = 40f;
    private static final float MIN_SCALE = 5f;
    private static final float ANCHOR_X = 0.5f;
    private static final float ANCHOR_Y = 0.625f;

    private final BaseWheelFragment map;
    private final Context context;
    /**
     * Keys are prefix plus list index, so "trip_alarm_2" maps to alarms.get(2); indices are only
     * meaningful against the current alarms list.
     */
    private final Map<String, AlarmPoint> markersById = new HashMap<>();
    private boolean clickable;
    private WheelPathReDesignBean.ListBean trip;
    private List<AlarmPoint> alarms = Collections.emptyList();
    // Indices of markers currently shown on the map.
    private final BitSet revealed = new BitSet();
    // Indices of markers already added to the map.
    private final BitSet created = new BitSet();

    public TripAlarmMarkers(BaseWheelFragment map, Context context) {
        this.map = map;
        this.context = context;
    }

    /**
     * The icon is given layout params, measured and laid out at a fixed square size (40 dp
     * converted to pixels), so it already has its final size when handed to the map, since it is
     * never placed in a view hierarchy.
     */
    private ImageView createPotIcon() {
        ImageView icon = new ImageView(context);
        icon.setImageResource(R.drawable.ic_travel_ev_pot);
        int sizePx = DensityUtils.dpToPx((int) ICON_SIZE_DP);
        icon.setLayoutParams(new ViewGroup.LayoutParams(sizePx, sizePx));
        int spec = View.MeasureSpec.makeMeasureSpec(sizePx, View.MeasureSpec.EXACTLY);
        icon.measure(spec, spec);
        icon.layout(0, 0, sizePx, sizePx);
        return icon;
    }

    /**
     * A zero latitude or longitude counts as missing and returns null, so callers skip that
     * marker. If the GPS-to-map conversion returns null, the raw WGS coordinates are used
     * unchanged.
     */
    private Coordinate convertPoint(double wgsLat, double wgsLng) {
        if (wgsLat == 0 || wgsLng == 0) {
            return null;
        }
        LatLng latLng = BaseApplication.fromContext(context).getMapManager().fromGpsToAmap(context, wgsLat, wgsLng);
        if (latLng != null) {
            return new Coordinate(latLng.getLatitude(), latLng.getLongitude());
        }
        return new Coordinate(wgsLat, wgsLng);
    }

    /**
     * Stores the list and fills the id map without drawing anything. Both bit sets are cleared, so
     * every index can later be revealed and added again.
     */
    public void bindMarkers(List<AlarmPoint> markers, WheelPathReDesignBean.ListBean tripInfo, boolean canClick) {
        clickable = canClick;
        trip = tripInfo;
        alarms = markers == null ? Collections.emptyList() : markers;
        markersById.clear();
        revealed.clear();
        created.clear();
        for (int i = 0; i < alarms.size(); i++) {
            markersById.put(MARKER_ID_PREFIX + i, alarms.get(i));
        }
        AppLogger.debugTag(TAG, "bindMarkers count=" + alarms.size() + " clickable=" + canClick);
    }

    public void clearAll() {
        removeMarkers();
        markersById.clear();
        alarms = Collections.emptyList();
        created.clear();
    }

    /**
     * Clears the shown set and drops prefixed ids from the lookup, iterating over a copy of the
     * keys so removal does not break the iteration. The created set is left as is, so a later
     * revealMarker marks those indices shown again without another addMarker call.
     */
    public void removeMarkers() {
        revealed.clear();
        for (String id : new ArrayList<>(markersById.keySet())) {
            if (id.startsWith(MARKER_ID_PREFIX)) {
                markersById.remove(id);
            }
        }
    }

    /**
     * Returns true only when the click is handled: clicks are on, a trip is set and the id is
     * known. Otherwise it returns false and the click is left to the caller.
     */
    public boolean onMarkerClick(String markerId) {
        if (!clickable || trip == null) {
            return false;
        }
        AlarmPoint marker = markersById.get(markerId);
        if (marker == null) {
            return false;
        }
        AlarmDetailNavigator.openAlarmDetail(context, marker.getRecord(), trip);
        return true;
    }

    /**
     * Resets all state and then draws every point at once, marking each drawn index as created and
     * shown. A point with zero coordinates still gets an id in the map but no bits set, so a later
     * revealMarker tries it again and returns at the same check.
     */
    public void renderMarkers(List<AlarmPoint> markers, boolean canClick, WheelPathReDesignBean.ListBean tripInfo) {
        clickable = canClick;
        trip = tripInfo;
        alarms = markers == null ? Collections.emptyList() : markers;
        revealed.clear();
        created.clear();
        markersById.clear();
        if (markers == null || markers.isEmpty()) {
            AppLogger.debugTag(TAG, "render SKIP: no matched markers to draw");
            return;
        }
        AppLogger.debugTag(TAG, "render DRAW markers=" + markers.size() + " clickable=" + canClick);
        for (int i = 0; i < markers.size(); i++) {
            AlarmPoint marker = markers.get(i);
            String id = MARKER_ID_PREFIX + i;
            markersById.put(id, marker);
            Coordinate point = convertPoint(marker.getLatitude(), marker.getLongitude());
            if (point == null) {
                continue;
            }
            ImageView icon = createPotIcon();
            map.addMarker(id, canClick, point, icon, 10, 0f, ANCHOR_X, ANCHOR_Y);
            created.set(i);
            revealed.set(i);
        }
    }

    public void resetMarkers() {
        revealed.clear();
        created.clear();
        markersById.clear();
        for (int i = 0; i < alarms.size(); i++) {
            markersById.put(MARKER_ID_PREFIX + i, alarms.get(i));
        }
    }

    /**
     * Out-of-range or already-shown indices are ignored, so repeated calls are harmless. The map
     * marker is created only the first time; a failed coordinate conversion leaves the index
     * unshown.
     */
    public void revealMarker(int index) {
        if (index < 0 || index >= alarms.size() || revealed.get(index)) {
            return;
        }
        AlarmPoint marker = alarms.get(index);
        String id = MARKER_ID_PREFIX + index;
        // An index that was created but hidden, as after removeMarkers, is only marked shown again
        // here.
        if (!created.get(index)) {
            Coordinate point = convertPoint(marker.getLatitude(), marker.getLongitude());
            if (point == null) {
                return;
            }
            ImageView icon = createPotIcon();
            map.addMarker(id, clickable, point, icon, 10, 0f, ANCHOR_X, ANCHOR_Y);
            created.set(index);
        }
        revealed.set(index);
        markersById.put(id, marker);
        AppLogger.debugTag(TAG, "revealMarker index=" + index + " ts=" + marker.getTimestamp());
    }

    public void revealAll() {
        for (int i = 0; i < alarms.size(); i++) {
            revealMarker(i);
        }
    }

    /**
     * The whole list is scanned without assuming it is sorted. With timestamps 100, 50 and 200 and
     * a limit of 120, indices 0 and 1 are revealed.
     */
    public void revealUpTo(long timestampSeconds) {
        for (int i = 0; i < alarms.size(); i++) {
            if (!revealed.get(i) && alarms.get(i).getTimestamp() <= timestampSeconds) {
                revealMarker(i);
            }
        }
    }

    /**
     * This only affects onMarkerClick and markers added afterwards; markers already on the map
     * keep the flag they were created with.
     */
    public void setClickable(boolean canClick) {
        clickable = canClick;
    }
}
