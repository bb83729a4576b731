/*
 * Provides device location through Android's LocationManager from a single shared instance,
 * reporting each fix to a LocationCallback as a CarModel. startUpdates first delivers the newest
 * valid cached fix from the GPS, network and passive providers. It then registers one shared
 * listener for live updates, unless single mode is already satisfied by that cached fix. In single
 * mode, the first valid live fix calls stop. Every fix is filtered by isValidLocation before it
 * reaches the callback. Failures go to the same callback as a CarModel with seat count -1 and the
 * error message as its VIN.
 */
package com.mibetro.midrive.app.map.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.LocationManager2;
import com.mibetro.midrive.base.map.model.CarModel;
import com.mibetro.midrive.base.utils.AppLogger;

import com.mibetro.midrive.base.map.listener.LocationCallback;

public class SystemLocationProvider implements LocationManager2 {
    private static final String TAG = "LocationManager";
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile SystemLocationProvider instance;

    /**
     * Receives fixes and errors. It is replaced on each startUpdates call and cleared by stop,
     * after which notifyLocation drops incoming fixes.
     */
    private LocationCallback callback;
    private LocationManager locationManager;

    /**
     * Read only by requestUpdates, so a change made through setInterval applies at the next start.
     */
    private long minTime = 10000L; // 最小时间间隔（毫秒）
    /**
     * Zero means updates are throttled by time only, not by distance.
     */
    private float minDistance = 0.0f; // 最小距离（米）
    /**
     * Set on each startUpdates call. It decides whether a cached fix lets registration be skipped
     * and whether the listener stops after its first valid fix.
     */
    private boolean singleUpdate;

    // 最近一次设置的优先级
    private int priority = PRIORITY_HIGH_ACCURACY;

    // 优先级常量
    private static final int PRIORITY_HIGH_ACCURACY = 100;
    private static final int PRIORITY_BALANCED_POWER_CONSUMPTION = 102;
    private static final int PRIORITY_LOW_POWER = 104;
    private static final int PRIORITY_PASSIVE = 105;

    private Context context;
    private LocationListener locationListener;

    /**
     * Takes the application context from BaseApplication and builds the manager and listener once.
     */
    private SystemLocationProvider() {
        context = BaseApplication.getAppContext();
        initLocationManager();
    }

    /**
     * Each provider is read in its own try, so one failing provider does not hide the others; a
     * failed read counts as no location.
     */
    @SuppressLint("MissingPermission")
    private Location getBestLastKnownLocation() {
        if (locationManager == null) {
            return null;
        }

        Location gpsLoc = null;
        Location netLoc = null;
        Location passiveLoc = null;

        try {
            gpsLoc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (Exception ignore) {
        }
        try {
            netLoc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ignore) {
        }
        try {
            passiveLoc = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        } catch (Exception ignore) {
        }

        // Valid candidates are compared by timestamp, and a tie keeps the earlier candidate. So
        // GPS beats network and network beats passive at equal times: GPS and network both at
        // t=1000 returns GPS, while network at t=2000 would win.
        Location best = null;
        try {
            if (isValidLocation(gpsLoc)) {
                best = gpsLoc;
            }
            if (isValidLocation(netLoc)) {
                best = newerLocation(best, netLoc);
            }
            if (isValidLocation(passiveLoc)) {
                best = newerLocation(best, passiveLoc);
            }
        } catch (Exception ignore) {
        }
        return best;
    }

    /**
     * The unsynchronized check avoids locking once the instance exists; the second check inside
     * the lock stops two threads from both constructing it.
     */
    public static SystemLocationProvider getInstance() {
        if (instance == null) {
            synchronized (SystemLocationProvider.class) {
                if (instance == null) {
                    instance = new SystemLocationProvider();
                }
            }
        }
        return instance;
    }

    /**
     * Label for logging only; an unknown value shows its number, for example 101 gives
     * UNKNOWN(101).
     */
    private String priorityName(int p) {
        switch (p) {
            case PRIORITY_HIGH_ACCURACY:
                return "HIGH_ACCURACY";
            case PRIORITY_BALANCED_POWER_CONSUMPTION:
                return "BALANCED_POWER";
            case PRIORITY_LOW_POWER:
                return "LOW_POWER";
            case PRIORITY_PASSIVE:
                return "PASSIVE";
            default:
                return "UNKNOWN(" + p + ")";
        }
    }

    /**
     * Drops fixes while no callback is set or when the fix fails isValidLocation. Latitude,
     * longitude and accuracy go into the CarModel through setFuelLevel, setMileage and setWeight,
     * year is set to 1, and the provider name goes into brand when present.
     */
    private void notifyLocation(Location location) {
        if (callback == null) {
            return;
        }
        if (!isValidLocation(location)) {
            AppLogger.debugTag(TAG, "Ignore invalid location (0,0 or stale/low-accuracy)");
            return;
        }
        CarModel model = new CarModel();
        model.setFuelLevel(location.getLatitude());
        model.setMileage(location.getLongitude());
        model.setWeight(location.getAccuracy());
        model.setYear(1);
        String provider = location.getProvider();
        if (provider != null) {
            model.setBrand(provider);
        }
        callback.onLocation(model);
    }

    /**
     * Only obtains the system service and builds the listener; nothing is registered until
     * requestUpdates. If this throws, the fields may stay null, and startUpdates and
     * requestUpdates check for that.
     */
    private void initLocationManager() {
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Null fixes are ignored without logging.
                    if (location != null) {
                        AppLogger.debugTag(TAG,
                                "Location received: lat=" + location.getLatitude() + ", lng=" + location.getLongitude() + ", accuracy=" + location.getAccuracy() + ", provider=" + location.getProvider());
                        notifyLocation(location);
                        // In single mode the first valid fix ends updates, and stop also clears
                        // the callback.
                        if (singleUpdate && isValidLocation(location)) {
                            stop();
                        }
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            AppLogger.debugTag(TAG, "LocationManager initialized successfully with Android LocationManager");
        } catch (Exception e) {
            AppLogger.errorTag(TAG, "Failed to initialize LocationManager: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * A timestamp of 0 skips the freshness test. For example, a fix taken 6 minutes ago is
     * rejected because 360000 ms exceeds the 300000 ms limit. An accuracy of exactly 2000 m still
     * passes, and a fix with no accuracy is accepted.
     */
    private boolean isValidLocation(Location location) {
        if (location == null) {
            return false;
        }
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        if (lat == 0.0 && lng == 0.0) {
            return false; // 常见无效值 0,0
        }
        // 新鲜度：5分钟以内
        long now = System.currentTimeMillis();
        long fiveMin = 5 * 60 * 1000L;
        if (location.getTime() > 0L && (now - location.getTime()) > fiveMin) {
            return false;
        }
        // 精度：不超过2000米视为可用
        return !location.hasAccuracy() || !(location.getAccuracy() > 2000.0f);
    }

    /**
     * Returns whichever argument is non-null, or the one with the later timestamp when both exist;
     * equal times return a.
     */
    private Location newerLocation(Location a, Location b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        return a.getTime() < b.getTime() ? b : a;
    }

    /**
     * Registers the shared listener with both GPS and network when each is enabled, so fixes can
     * arrive from two providers. chooseProvider, and with it priority, is used only when neither
     * provider is enabled. An exception from registration is sent to the callback as an error
     * CarModel.
     */
    @SuppressLint("MissingPermission")
    private void requestUpdates() {
        if (locationManager == null || locationListener == null) {
            AppLogger.errorTag(TAG, "Cannot request location updates: components not initialized");
            return;
        }
        try {
            boolean usedProvider = false;
            boolean gpsEnabled = false;
            boolean netEnabled = false;
            // Each enabled check is guarded on its own, and a check that throws counts as
            // disabled.
            try {
                gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ignore) {
            }
            try {
                netEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ignore) {
            }

            if (gpsEnabled) {
                AppLogger.debugTag(TAG,
                        "Requesting GPS updates (interval=" + minTime + "ms, minDistance=" + minDistance + "m)");
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance,
                        locationListener);
                usedProvider = true;
            }
            if (netEnabled) {
                AppLogger.debugTag(TAG,
                        "Requesting NETWORK updates (interval=" + minTime + "ms, minDistance=" + minDistance + "m)");
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance,
                        locationListener);
                usedProvider = true;
            }
            if (!usedProvider) {
                String provider = chooseProvider();
                AppLogger.debugTag(TAG,
                        "Falling back to provider=" + provider + " (interval=" + minTime + "ms, minDistance=" + minDistance + "m)");
                locationManager.requestLocationUpdates(provider, minTime, minDistance, locationListener);
            }
        } catch (Exception e) {
            AppLogger.errorTag(TAG, "Failed to request location updates: " + e.getMessage());
            e.printStackTrace();
            if (callback != null) {
                CarModel model = new CarModel();
                model.setSeatCount(-1);
                model.setVin(e.getMessage());
                callback.onLocation(model);
            }
        }
    }

    /**
     * Maps priority to Criteria accuracy and power. PASSIVE returns the passive provider directly
     * when it is enabled; otherwise it falls through with empty criteria, as an unknown priority
     * also does.
     */
    @SuppressLint("MissingPermission")
    private String chooseProvider() {
        if (locationManager == null) {
            return LocationManager.GPS_PROVIDER;
        }
        try {
            Criteria criteria = new Criteria();
            if (priority == PRIORITY_HIGH_ACCURACY) {
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                criteria.setPowerRequirement(Criteria.POWER_HIGH);
            } else if (priority == PRIORITY_BALANCED_POWER_CONSUMPTION) {
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
            } else if (priority == PRIORITY_LOW_POWER) {
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                criteria.setPowerRequirement(Criteria.POWER_LOW);
            } else if (priority == PRIORITY_PASSIVE) {
                // 无主动定位，尝试被动
                if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                    return LocationManager.PASSIVE_PROVIDER;
                }
            }
            // Passing true restricts the answer to enabled providers. A null result or an
            // exception falls to the fixed GPS, network, passive order below.
            String provider = locationManager.getBestProvider(criteria, true);
            if (provider != null) {
                return provider;
            }
        } catch (Exception ignore) {
        }
        // 回退策略
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        return LocationManager.PASSIVE_PROVIDER;
    }

    @Override
    public void start(LocationCallback callback, boolean isSingle) {
        startUpdates(callback, isSingle);
    }

    /**
     * Only chooseProvider reads it, so it affects just the fallback path of the next
     * requestUpdates.
     */
    public void setPriority(int priority) {
        this.priority = priority;
        AppLogger.debugTag(TAG, "Location priority updated: " + priorityName(priority));
    }

    public void setInterval(long minTime) {
        // Negative values are clamped, so -500 becomes 0.
        this.minTime = Math.max(0L, minTime);
        AppLogger.debugTag(TAG, "Location update interval set to: " + this.minTime + "ms");
    }

    /**
     * Stores the callback and mode first so that errors and the cached fix go to the new callback.
     * A valid cached fix is delivered at once, and updates are then requested unless single mode
     * already has that fix. For example, single mode with a GPS fix one minute old gives one
     * callback and no registration.
     */
    @SuppressLint("MissingPermission")
    public void startUpdates(LocationCallback callback, boolean isSingle) {
        this.callback = callback;
        this.singleUpdate = isSingle;
        try {
            if (locationManager == null) {
                AppLogger.errorTag(TAG, "System LocationManager not available");
                if (callback != null) {
                    CarModel model = new CarModel();
                    model.setSeatCount(-1);
                    model.setVin("System LocationManager not available.");
                    callback.onLocation(model);
                }
                return;
            }
            AppLogger.debugTag(TAG, "Requesting last known location (native)...");

            Location last = getBestLastKnownLocation();
            if (isValidLocation(last)) {
                AppLogger.debugTag(TAG,
                        "Last known location found: lat=" + last.getLatitude() + ", lng=" + last.getLongitude() + ", accuracy=" + last.getAccuracy() + "m");
                notifyLocation(last);
            } else {
                AppLogger.debugTag(TAG, "No valid last known location, will request fresh location");
            }

            if (!singleUpdate || !isValidLocation(last)) {
                requestUpdates();
            }
        } catch (Exception e) {
            AppLogger.errorTag(TAG, "Error starting location: " + e.getMessage());
            e.printStackTrace();
            if (callback != null) {
                CarModel model = new CarModel();
                model.setSeatCount(-1);
                model.setVin(e.getMessage());
                callback.onLocation(model);
            }
        }
    }

    /**
     * removeUpdates drops every registration of the shared listener, and clearing callback makes
     * notifyLocation discard any fix still in flight.
     */
    @Override
    @SuppressLint("MissingPermission")
    public void stop() {
        if (locationManager != null && locationListener != null) {
            try {
                AppLogger.debugTag(TAG, "Stopping location updates");
                locationManager.removeUpdates(locationListener);
            } catch (Exception e) {
                AppLogger.errorTag(TAG, "Error stopping location updates: " + e.getMessage());
                e.printStackTrace();
            }
        }
        callback = null;
    }

}
