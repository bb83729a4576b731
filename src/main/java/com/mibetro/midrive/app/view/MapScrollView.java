/*
 * Non-interactive map preview of a single location, shown under a title and an address label. The
 * layout is inflated in every constructor. showLocation creates the map fragment from the
 * application's map manager on its first call, then stores the coordinates and a fresh marker
 * image. The marker, camera and widget position are applied in onMapReady, either when the map
 * reports ready or at once if it already has. All touches are intercepted and then declined, so
 * the map never receives them.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.BaseWheelFragment;
import com.mibetro.midrive.base.map.GeocodeManager;
import com.mibetro.midrive.base.map.IMapManager;
import com.mibetro.midrive.base.map.MapGestureEvent;
import com.mibetro.midrive.base.map.model.Coordinate;

import com.mibetro.midrive.base.map.listener.MapReadyListener;

public class MapScrollView extends RelativeLayout implements MapReadyListener {
    private Context context;
    private IMapManager mapManager;
    private BaseWheelFragment mapView;
    private GeocodeManager geocodeManager;

    private TextView titleView;
    private TextView addressView;

    ImageView markerImage;
    double latitude, longitude;
    private View mapFrame;
    /**
     * Set by the first onMapReady; later showLocation calls use it to apply the position without
     * waiting.
     */
    private boolean mapReady;

    public MapScrollView(Context context) {
        super(context);
        initialize(context);
    }

    public MapScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public MapScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * The layout is inflated into this view; its child views are bound here and again in onFinishInflate.
     */
    private void initialize(Context context) {
        this.context = context;
        // Both managers come from the application object, so the context must resolve to it
        // through BaseApplication.fromContext.
        mapManager = BaseApplication.fromContext(context).getMapManager();
        geocodeManager = mapManager.getGeocodeManager(context);
        LayoutInflater.from(context).inflate(R.layout.media_location, this);
        titleView = (TextView) findViewById(R.id.title);
        addressView = (TextView) findViewById(R.id.address);
        mapFrame = findViewById(R.id.map_frame);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Rebinds after XML inflation, when the children are known to be in place.
        titleView = (TextView) findViewById(R.id.title);
        addressView = (TextView) findViewById(R.id.address);
        mapFrame = findViewById(R.id.map_frame);
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * The first call creates the map fragment and places it in map_frame; later calls reuse it and
     * only move the marker and camera.
     */
    public void showLocation(FragmentManager fragmentManager, double latitude, double longitude) {
        titleView.setText(this.context.getString(R.string.wheel_path));
        this.latitude = latitude;
        this.longitude = longitude;
        if (mapView == null) {
            mapView = mapManager.getMapView(context, 3);
            // FragmentTransaction.commit is asynchronous, so the map becomes ready later; the
            // listener registered next handles that.
            fragmentManager.beginTransaction().replace(R.id.map_frame, mapView).commit();
            mapView.setOnMapReadyListener(this);
        }
        // A new marker view is made on each call and is used by the next onMapReady.
        markerImage = new ImageView(context);
        markerImage.setImageResource(R.mipmap.ic_map_location);
        if (mapReady) {
            onMapReady();
        }
    }

    @Override
    public void onMapReady() {
        mapReady = true;
        // Uses the coordinates and marker image stored by showLocation, so that call must come
        // first.
        mapView.addMarker("img_pis", true, new Coordinate(latitude, longitude), markerImage, 3, 0f, 0.5f, 0.5f);
        mapView.moveCamera(latitude, longitude, 0f);
        mapView.setWidgetPosition(MapGestureEvent.bottomLeading, 8, 0, 8, 8);
    }

    // Consume all touches so the embedded map stays static
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Declining the intercepted events means no child and not this view handles them, so the
        // gesture goes back to the parent.
        return false;
    }
}
