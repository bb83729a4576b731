/*
 * Lets the user pick a position on a map and sends it back to the calling activity. onViewCreated
 * installs the map fragment from the map manager, wires the buttons and calls locate. locate asks
 * the location manager for a fix and moves the map there, with poiCallback as the map listener.
 * When the map reports a selected point, getPoiName and describeLocation turn its DeviceInfo into
 * the two labels and also fill poiName and poiAddress. The touching and locating flags together
 * keep the send button disabled while the map is held or a lookup is pending, and onClick packs
 * the coordinates and both strings into the result intent.
 */
package com.mibetro.midrive.app.gallery.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.MiDriveBaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.BaseWheelFragment;
import com.mibetro.midrive.base.map.LocationManager2;
import com.mibetro.midrive.base.map.model.CarModel;
import com.mibetro.midrive.base.map.model.DeviceInfo;
import com.mibetro.midrive.base.map.model.PoiEntity;
import com.mibetro.midrive.base.utils.AppLogger;

import com.mibetro.midrive.base.map.listener.LocationCallback;
import com.mibetro.midrive.base.map.listener.MapListener;

@Route(path = "/app_third/publish/poiselector")
public class PublishLocationFragment2 extends MiDriveBaseActivity implements View.OnClickListener {
    /**
     * Written only in locate's callback, so both coordinates hold 0.0 until the first callback
     * arrives.
     */
    private double latitude;
    private double longitude;
    private LocationManager2 locationManager;

    private ImageView locateButton;
    private ImageView zoomUpButton;
    private ImageView zoomDownButton;
    private TextView nameView;
    private TextView addressView;
    private TextView sendButton;
    /**
     * True between ACTION_DOWN and ACTION_UP or ACTION_CANCEL on the map; while it is set,
     * onPoiSelected leaves the send button disabled.
     */
    private boolean touching;
    /**
     * True from onMapLoading until onPoiSelected; while it is set, lifting the finger does not
     * re-enable the send button.
     */
    private boolean locating;
    private BaseWheelFragment mapView;
    /**
     * Written only by getPoiName when the device type is non-empty, so it may still be null or
     * hold an earlier value when sent.
     */
    private String poiName;
    /**
     * Written only by describeLocation when online with a non-empty alias; otherwise it keeps its
     * previous value, which is null at first.
     */
    private String poiAddress;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.inflate(R.layout.fragment_publish_select_location, container);
    }

    @Override
    public String getTitle() {
        return getString(R.string.publish_add_position);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.send_location) {
            Intent intent = new Intent();
            // Coordinates go into the intent as strings, so the receiver reads them with
            // getStringExtra and parses them; clicks on other views do nothing.
            intent.putExtra("latitude", String.valueOf(latitude));
            intent.putExtra("longitude", String.valueOf(longitude));
            intent.putExtra("poiname", poiName);
            intent.putExtra("poi", poiAddress);
            // The result is set before finish so that the caller receives these extras.
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else if (v.getId() == R.id.location) {
            locate();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locating = false;
        touching = false;
        // Fetched here, before the view exists, because locate is first called from onViewCreated;
        // onDestroy stops it.
        locationManager = BaseApplication.fromContext(getContext()).getMapManager().getLocationManager(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Forwards the lifecycle to the map fragment assigned in onViewCreated, so these forwards
        // expect that method to have run.
        mapView.onDestroy();
        if (locationManager != null)
            locationManager.stop();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The map fragment comes from the map manager with 3 as its second argument and replaces
        // whatever is in R.id.map; commit only schedules the transaction.
        mapView = BaseApplication.fromContext(getContext()).getMapManager().getMapView(getContext(),3);
        getChildFragmentManager().beginTransaction().replace(R.id.map, mapView).commit();

        nameView = (TextView) view.findViewById(R.id.name);
        addressView = (TextView) view.findViewById(R.id.address);
        locateButton = view.findViewById(R.id.location);
        zoomUpButton = view.findViewById(R.id.zoom_up);
        zoomDownButton = view.findViewById(R.id.zoom_down);
        sendButton = view.findViewById(R.id.send_location);

        // The zoom buttons are handed to the map fragment, so this class handles clicks only for
        // locate and send.
        mapView.bindZoomButtons(zoomUpButton, zoomDownButton);
        locateButton.setEnabled(true);
        locateButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        // Requests a fix at once so that the map opens at the current position.
        locate();
    }

    private void locate() {
        // The progress indicator is hidden either in the callback or in the catch block when
        // requestLocation throws synchronously.
        showCircleProgress();
        try {
            // The second argument is true; the CarModel passed back has its getFuelLevel and
            // getMileage values read as latitude and longitude.
            locationManager.requestLocation(new LocationCallback() {
                @Override
                public void onLocation(CarModel carModel) {
                    hideCircleProgress();
                    // Fall back to a default position when no fix is available
                    if ((carModel.getFuelLevel() == 0.0 && carModel.getMileage() == 0.0)) {
                        // Only when both values are exactly 0.0; a pair with only one zero is used
                        // as is, e.g. 0.0 and 121.0 moves the map to exactly those numbers.
                        latitude = 31.2295802518;
                        longitude = 121.4742287994;
                    }else {
                        latitude = carModel.getFuelLevel();
                        longitude = carModel.getMileage();
                    }
                    // Passing poiCallback makes the map report loading, touches and the selected
                    // point back to this class.
                    mapView.moveTo(latitude, longitude, poiCallback);
                }
            }, true);
        } catch (Exception e) {
            AppLogger.error("PublishLocationSelectFragment location fail", e);
            hideCircleProgress();
        }
    }

    /**
     * An empty name shows the unknown-location text; an empty description hides the address line,
     * and a later non-empty one shows it again.
     */
    private void showLocation(String locationName, String desc) {
        if (TextUtils.isEmpty(locationName)) {
            nameView.setText(R.string.publish_location_unknow);
        } else {
            nameView.setText(locationName);
        }
        if (TextUtils.isEmpty(desc)) {
            addressView.setVisibility(View.GONE);
        } else {
            addressView.setVisibility(View.VISIBLE);
            addressView.setText(desc);
        }
    }

    private final MapListener poiCallback = new MapListener() {

        @Override
        public void onMapLoading() {
            // Marks a lookup as pending so that a finger lift in onTouchEvent does not re-enable
            // send.
            locating = true;
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // Other actions, such as ACTION_MOVE, leave both the flags and the button unchanged.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touching = true;
                    // Send stays disabled from the first touch until the finger is lifted and no
                    // lookup is pending.
                    sendButton.setEnabled(false);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touching = false;
                    if (!locating) {
                        sendButton.setEnabled(true);
                    }
                    break;
            }

        }

        @Override
        public void onPoiSelected(PoiEntity poi, DeviceInfo deviceInfo) {
            locating = false;
            // If the finger is still down, send stays disabled and the later ACTION_UP re-enables
            // it, provided locating is still false.
            if (!touching) {
                sendButton.setEnabled(true);
            }
            // getPoiName runs before describeLocation because Java evaluates arguments left to
            // right; both also update the fields that onClick sends.
            showLocation(getPoiName(getContext(), deviceInfo), describeLocation(getContext(), deviceInfo));
        }
    };

    /**
     * Online with an alias, an enabled device gives the alias plus the nearby suffix and any other
     * gives the alias alone, and both set poiAddress; online without an alias gives the unknown
     * text, offline gives the network-error text, and neither of these touches poiAddress.
     */
    public String describeLocation(Context ctx, DeviceInfo deviceInfo) {
        String position;
        if (deviceInfo.isOnline()) {
            if (!TextUtils.isEmpty(deviceInfo.getAlias())) {
                if (deviceInfo.isEnabled()) {
                    // Pieces are joined with no separator: the serial number, or the IP address
                    // when the serial is empty, then the firmware version, IMEI and bind time when
                    // non-empty; e.g. serial S1 and IMEI 86 with the rest empty give S186.
                    StringBuilder goodWord = new StringBuilder();
                    if (!TextUtils.isEmpty(deviceInfo.getSerialNumber())) {
                        goodWord.append(deviceInfo.getSerialNumber());
                    } else {
                        goodWord.append(deviceInfo.getIpAddress());
                    }
                    if (!TextUtils.isEmpty(deviceInfo.getFirmwareVersion())) {
                        goodWord.append(deviceInfo.getFirmwareVersion());
                    }
                    if (!TextUtils.isEmpty(deviceInfo.getImei())) {
                        goodWord.append(deviceInfo.getImei());
                    }
                    if (!TextUtils.isEmpty(deviceInfo.getBindTime())) {
                        goodWord.append(deviceInfo.getBindTime());
                    }
                    poiAddress = goodWord.toString();
                    position = deviceInfo.getAlias() + ctx.getString(R.string.publish_loocation_nearby);
                } else {
                    // Same concatenation as the enabled branch; only the returned text differs.
                    StringBuilder goodWord = new StringBuilder();
                    if (!TextUtils.isEmpty(deviceInfo.getSerialNumber())) {
                        goodWord.append(deviceInfo.getSerialNumber());
                    } else {
                        goodWord.append(deviceInfo.getIpAddress());
                    }
                    if (!TextUtils.isEmpty(deviceInfo.getFirmwareVersion())) {
                        goodWord.append(deviceInfo.getFirmwareVersion());
                    }
                    if (!TextUtils.isEmpty(deviceInfo.getImei())) {
                        goodWord.append(deviceInfo.getImei());
                    }
                    if (!TextUtils.isEmpty(deviceInfo.getBindTime())) {
                        goodWord.append(deviceInfo.getBindTime());
                    }
                    poiAddress = goodWord.toString();
                    position = deviceInfo.getAlias();
                }
            } else {
                position = ctx.getString(R.string.publish_location_unknow);
            }
        } else {
            position = ctx.getString(R.string.publish_location_net_error);
        }
        return position;
    }

    /**
     * Returns the device type when online and non-empty and stores it in poiName; an empty type
     * gives the unknown text, offline gives the network-error text, and neither touches poiName.
     */
    public String getPoiName(Context ctx, DeviceInfo deviceInfo) {
        String position;
        if (deviceInfo.isOnline()) {
            if (!TextUtils.isEmpty(deviceInfo.getDeviceType())) {
                position = deviceInfo.getDeviceType();
                poiName = deviceInfo.getDeviceType();
            } else {
                position = ctx.getString(R.string.publish_location_unknow);
            }

        } else {
            position = ctx.getString(R.string.publish_location_net_error);
        }
        return position;
    }
}
