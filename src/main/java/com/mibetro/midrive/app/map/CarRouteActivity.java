/*
 * Shows a driving route from the current position to a target coordinate passed in as
 * router-injected extras, with the target's address, distance and travel time. The user can also
 * open the target in an installed third-party map app. onCreate injects the extras. initViews then
 * fills in the address, attaches the route map fragment and, when a coordinate is present, plans
 * the route. The route callback records the start point, fills in distance and time and enables
 * the action button. That button opens a chooser listing only the map apps found on the device,
 * and each launcher builds a deep link from the target and the recorded start.
 */
package com.mibetro.midrive.app.map;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.BaseWheelFragment;
import com.mibetro.midrive.base.map.model.DeviceInfo;
import com.mibetro.midrive.base.map.model.LatLng;
import com.mibetro.midrive.base.ui.view.GridSelectDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.midrive.base.utils.SystemUtils;

import com.mibetro.midrive.base.map.listener.GeocodeCallback;
import com.mibetro.midrive.base.map.listener.RouteCallback;

import java.io.File;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * @Desc 汽车路线规划activity
 */
@Route(path = "/app/carroute")
public class CarRouteActivity extends BaseActivity {

    /**
     * Filled by RouterUtils.inject from the extras with the annotation's key; if the key is
     * absent, the field keeps its default.
     */
    @Autowired(name = "carAddress")
    String address;
    @Autowired(name = "carAddressDetail")
    String addressDetail;
    @Autowired(name = "latitude")
    double latitude = 0;
    @Autowired(name = "longitude")
    double longitude = 0;

    /**
     * Set only by onStartPoint. These stay 0 until the route reports a start and are sent
     * unconverted as the Amap source point.
     */
    private double startLatitude;
    private double startLongitude;

    private TextView addressNameText;
    private TextView addressDetailText;
    private TextView distanceText;
    private TextView timeText;
    private ImageView locationButton;
    private ImageView zoomUpButton;
    private ImageView zoomDownButton;
    private View actionButton;
    private TextView actionButtonText;
    private BaseWheelFragment routeMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before initViews, which reads the injected address and coordinates.
        RouterUtils.inject(this);

        setContentView(R.layout.activity_car_route);
        initViews(savedInstanceState);
    }

    private void initViews(Bundle savedInstanceState) {
        setTitle(getString(R.string.route_title));
        addressNameText = findViewById(R.id.address_name);
        addressDetailText = findViewById(R.id.address_detail);
        distanceText = findViewById(R.id.route_distance);
        timeText = findViewById(R.id.route_time);
        locationButton = findViewById(R.id.location);
        zoomUpButton = findViewById(R.id.zoom_up);
        zoomDownButton = findViewById(R.id.zoom_down);
        actionButton = findViewById(R.id.action_buttom);
        actionButtonText = findViewById(R.id.action_buttom_text);

        // Reverse geocoding runs only when both strings are empty. If just one is present, it is
        // shown as it is and the other view is hidden.
        if (TextUtils.isEmpty(address) && TextUtils.isEmpty(addressDetail)) {
            try {
                // The callback overwrites both strings and refreshes the views. If the call
                // throws, both strings are built from an empty DeviceInfo instead.
                BaseApplication.fromContext(this).getMapManager().getGeocodeManager(this).reverseGeocodeDefault(latitude, longitude, new GeocodeCallback() {
                    @Override
                    public void onResult(DeviceInfo result) {
                        address = SystemUtils.getLocationDescription(CarRouteActivity.this, result);
                        addressDetail = SystemUtils.getLocationAddress(CarRouteActivity.this, result);
                        refreshAddressViews();
                    }
                });
            } catch (Exception e) {
                AppLogger.error("CarRouteActivity queryByGsp fail", e);
                address = SystemUtils.getLocationDescription(CarRouteActivity.this, new DeviceInfo());
                addressDetail = SystemUtils.getLocationAddress(CarRouteActivity.this, new DeviceInfo());
                refreshAddressViews();
            }
        } else {
            refreshAddressViews();
        }

        routeMapView = BaseApplication.fromContext(this).getMapManager().getRouteMapView(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, routeMapView).commit();
        routeMapView.setZoomButtons(zoomUpButton, zoomDownButton);

        // The button stays disabled until onRouteResult reports a distance. onError and a failed
        // start disable it again.
        actionButton.setEnabled(false); //  默认为灰色按钮不可点击

        // Only positive values count. With latitude 0 and longitude 0, or both negative (e.g. -33,
        // -70), neither listener is set and no route is planned.
        if (latitude > 0 || longitude > 0) {
            locationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the location button plans the whole route again from the current
                    // start.
                    planRoute();
                }
            });

            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShareDialog();
                }
            });

            planRoute();
        }
    }

    /**
     * Checks whether the app's data directory path exists rather than asking PackageManager. When
     * it returns false, getInstalledAppInfo returns null without any lookup.
     */
    private boolean isAppInstalled(String packageName) {
        return new File("/data/data/" + packageName).exists();
    }

    /**
     * Returns info only when the directory check passes and PackageManager finds the package with
     * its metadata. Otherwise it returns null.
     */
    private ApplicationInfo getInstalledAppInfo(String packagename){
        if (isAppInstalled(packagename)){
            try {
                return getPackageManager().getApplicationInfo(packagename, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * List positions follow insertion order. With both apps, Amap is 0 and Baidu is 1. With only
     * Baidu, bmapPosition is 0 and amapPosition stays -1, which never matches a selection.
     */
    private void showShareDialog() {
        int amapPosition = -1;
        int bmapPosition = -1;
        int index = 0;
        List<GridSelectDialog.GridItem> items = new ArrayList<>();

        ApplicationInfo applicationInfo = getInstalledAppInfo("com.autonavi.minimap");
        if (applicationInfo!=null){
            GridSelectDialog.GridItem appItem = new GridSelectDialog.GridItem();
            appItem.setIcon(applicationInfo.loadIcon(getPackageManager()));
            appItem.setTitle(applicationInfo.loadLabel(getPackageManager()).toString());
            items.add(appItem);
            amapPosition = index++;
        }

        applicationInfo = getInstalledAppInfo("com.baidu.BaiduMap");
        if(applicationInfo!=null){
            GridSelectDialog.GridItem appItem = new GridSelectDialog.GridItem();
            appItem.setIcon(applicationInfo.loadIcon(getPackageManager()));
            appItem.setTitle(applicationInfo.loadLabel(getPackageManager()).toString());
            items.add(appItem);
            bmapPosition = index++;
        }
        // With no supported app found, a snackbar is shown and no dialog opens.
        if (items.size()<=0){
            showSnack(getString(R.string.route_no_sharer));
            return;
        }
        GridSelectDialog myDialog = new GridSelectDialog(this);
        myDialog.setDialogTitle(getString(R.string.route_share_title));
        myDialog.setItems(items.toArray(new GridSelectDialog.GridItem[items.size()]));

        final int amapPos = amapPosition;
        final int bmapPos = bmapPosition;
        myDialog.setOnItemSelectListener(new GridSelectDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                if (position == amapPos) {
                    launchAmapRoute();
                } else if (position == bmapPos) {
                    launchBaiduMarker();
                }
            }
        });
        myDialog.show();
    }

    /**
     * Takes metres. Above 10000 the value is truncated to whole km (12345 gives 12公里). Above 1000
     * it shows one decimal (2345 gives 2.3公里). Otherwise it shows metres: /50*50 and /10*10 are
     * float arithmetic, so 123.7 gives 123米, and a result of 0 is raised to 10米. The boundaries
     * fall to the lower branch: exactly 10000 gives 10.0公里, and exactly 1000 gives 1000米.
     */
    public static String formatDistance(float distance){
        String result;
        if (distance>10000){
            result = ((int)(distance/1000))+"公里";
        }else if (distance>1000){
            // 展示一位小数
            DecimalFormat decimalFormat = new DecimalFormat("##0.0");
            result=decimalFormat.format(distance/1000.0f)+"公里";
        }else if (distance>100) {
            result=((int)(distance/50*50))+"米";
        } else {
            // 展示最小10米
            int d = (int)(distance / 10 * 10);
            result=(d==0?10:d)+"米";
        }
        return result;
    }

    /**
     * Takes seconds. 3661 gives 1 hour 1 minute, but exactly 3600 is not above 3600, so it gives
     * 60 minutes. 59 gives 59 seconds, and so does any negative value, in the seconds branch.
     */
    public String formatDuration(int duration) {
        String str;
        if (duration > 60 * 60) {
            int hour = duration / 3600;
            int minute = (duration % 3600) / 60;
            str = hour + getString(com.mibetro.midrive.base.R.string.hour) + minute
                    + getString(com.mibetro.midrive.base.R.string.minute);
        } else if (duration >= 60) {
            int min = duration / 60;
            str = min + getString(com.mibetro.midrive.base.R.string.minute);
        } else {
            int s = duration;
            str = s + getString(com.mibetro.midrive.base.R.string.second);
        }
        return str;
    }

    /**
     * Failure to start routing and the callback's onError leave the same UI state: error text,
     * hidden time and a disabled button.
     */
    private void planRoute() {
        try {
            routeMapView.startRoute(latitude, longitude, new RouteCallback() {
                @Override
                public void onStartPoint(double slatitude, double slongitude, String string) {
                    startLatitude = slatitude;
                    startLongitude = slongitude;
                }

                @Override
                public void onRouteResult(float distance, long duration) {
                    distanceText.setText(
                            getString(R.string.route_distance,formatDistance(distance)));
                    timeText.setVisibility(View.VISIBLE);
                    // The long duration is cast to int before formatting.
                    timeText.setText(getString(R.string.route_time, formatDuration((int) duration)));
                    actionButton.setEnabled(true);  //  有距离，点亮按钮
                }

                @Override
                public void onError() {
                    distanceText.setText(R.string.route_error);
                    timeText.setVisibility(View.GONE);
                    actionButton.setEnabled(false);
                }
            });
        } catch (Exception e) {
            AppLogger.error("CarRouteActivity startRoute fail", e);
            distanceText.setText(R.string.route_error);
            timeText.setVisibility(View.GONE);
            actionButton.setEnabled(false);
        }
    }

    /**
     * 拉起高德地图导航
     */
    private void launchAmapRoute() {

        // The destination is converted to Amap coordinates, but the start point is not. The result
        // is used inside the try, so any failure while building the URI, including a null result
        // here, ends without launching anything.
        LatLng gaodeLatLng = BaseApplication.fromContext(this).getMapManager().fromGpsToAmap(this, latitude, longitude);

        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            StringBuilder s = new StringBuilder();
            s.append("androidamap://route?sourceApplication=midrive");
            s.append("&slat=").append(startLatitude);
            s.append("&slon=").append(startLongitude);
            s.append("&sname=").append(URLEncoder.encode("我的位置"));
            s.append("&dlat=").append(gaodeLatLng.getLatitude());
            s.append("&dlon=").append(gaodeLatLng.getLongitude());
            s.append("&dname=").append(URLEncoder.encode(address));
            s.append("&dev=0&t=4");
            intent.setData(Uri.parse(s.toString()));
            // Limiting the intent to the Amap package stops other apps that handle the scheme from
            // being offered.
            intent.setPackage("com.autonavi.minimap");
            startActivity(intent);
        } catch (Exception ignored) {

        }
    }

    private void launchBaiduMarker() {
        try {
            // Baidu gets the raw coordinates marked coord_type=wgs84 instead of converted ones.
            // The title and content are appended without URL encoding.
            Intent intent = Intent.getIntent("intent://map/marker?location="+ latitude + "," + longitude + "&title=" + address + "&content=" + addressDetail + "&coord_type=wgs84&src=MiDrive|MiDrive#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
            startActivity(intent);
        } catch (Exception ignored) {

        }
    }

    /**
     * Each text view is hidden when its string is null or empty, and shown with the text
     * otherwise.
     */
    private void refreshAddressViews(){
        if (TextUtils.isEmpty(address)) {
            addressNameText.setVisibility(View.GONE);
        } else {
            addressNameText.setVisibility(View.VISIBLE);
            addressNameText.setText(address);
        }
        if (TextUtils.isEmpty(addressDetail)) {
            addressDetailText.setVisibility(View.GONE);
        } else {
            addressDetailText.setVisibility(View.VISIBLE);
            addressDetailText.setText(addressDetail);
        }
    }
}
