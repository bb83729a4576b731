/*
 * Loads one trip track, either from a local file or from the cloud, draws it on the shared map
 * view, and can overlay alarm markers for that trip. Both load paths clear the overlays, store
 * routePoints and routeLength, draw and zoom to the track, cache the bean and points for alarms,
 * set pathLoaded, and report to loadCallback. onTripDeleted builds the downloader and sets
 * currentBean, and showDeleteResult and downloadAndSaveTrip rely on both. Alarm markers need
 * cacheAlarmContext first, then scheduleAlarmRender, which renders on the main handler after a
 * short delay. onDestroyView releases the alarm helpers, drops pending renders and cancels the
 * track loader.
 */
package com.mibetro.midrive.app.mine.travel;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.travel.datasource.TripAlarmLocalStore;
import com.mibetro.midrive.app.mine.travel.helper.TripAlarmLoader;
import com.mibetro.midrive.app.mine.travel.helper.TripAlarmMarkers;
import com.mibetro.midrive.app.mine.travel.helper.TripTrackLoader;
import com.mibetro.midrive.app.mine.travel.helper.WheelPathResult;
import com.mibetro.midrive.app.model.DBGpsInfo;
import com.mibetro.midrive.app.model.WheelPathReDesignBean;
import com.mibetro.midrive.app.service.DbService;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.map.BaseWheelFragment;
import com.mibetro.midrive.base.map.MapAlignment;
import com.mibetro.midrive.base.map.MapUtils;
import com.mibetro.midrive.base.map.model.MapSetting;
import com.mibetro.midrive.base.map.model.WheelPathPoint;
import com.mibetro.midrive.base.ui.mvp.MvpFragment;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.MapSettingStore;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadTask;
import com.mibetro.midrive.download.file.FileNameGenerator;

import com.mibetro.midrive.app.mine.travel.alarm.AlarmPoint;
import analytics.Analytics;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import com.mibetro.midrive.base.map.listener.MarkerClickListener;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseTravelFragment extends MvpFragment<TripListView, TripListPresenter> implements TripListView {
    private static final String TAG = "n";
    /**
     * Created in onAttach, so it is available to both load methods and is cancelled in
     * onDestroyView.
     */
    public TripTrackLoader pathLoader;
    public TravelActivity activity;
    public BaseWheelFragment mapView;
    public List<WheelPathPoint> routePoints;
    /**
     * Cleared at the start of each load and given exactly one list, the drawn points, when the
     * load succeeds.
     */
    public List<List<WheelPathPoint>> routeHistory = new ArrayList<>();
    public float routeLength;
    /**
     * Set to true when a load finishes, whether it succeeded or failed, so it marks that an
     * attempt has ended rather than that a track is shown.
     */
    public boolean pathLoaded = false;
    /**
     * Bean cached by cacheAlarmContext for the delayed alarm render; cleared in onDestroyView.
     */
    private WheelPathReDesignBean.ListBean pathBean;
    private View anchorView;
    private View secondAnchorView;
    private View[] extraViews;
    private MapAlignment mapMode = MapAlignment.center;
    private float mapOffset = -10f;
    /**
     * Listener returned by MapUtils.attachMapLayout, kept so clearMapViews can hand it back to
     * detachMapLayout.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Receives true after a successful load and false after a failure; while it is set, a cloud
     * load does not schedule the alarm render itself.
     */
    private Consumer<Boolean> loadCallback;
    /**
     * Trip chosen by onTripDeleted, read later by showDeleteResult when the file URL arrives.
     */
    private WheelPathReDesignBean.ListBean currentBean;
    /**
     * Built in onTripDeleted; downloadAndSaveTrip expects it to exist already.
     */
    public DownloadTask downloader;
    private static final String DOWNLOAD_DIR_NAME = "pathDownload";
    /** Delay before the cached trip alarms are rendered on the map. */
    private static final long ALARM_RENDER_DELAY_MS = 150L;

    /**
     * Kept by onVisible and onInvisible; alarm network errors are shown only while this is true.
     */
    public boolean visibleToUser;
    protected TripAlarmLoader alarmRenderer;
    protected TripAlarmMarkers alarmHelper;
    /**
     * Posts the delayed alarm render; all of its pending callbacks are removed on every new
     * schedule and in onDestroyView.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Makes sure the marker click listener is installed only once per view; reset in onDestroyView
     * so the next view installs it again.
     */
    private boolean alarmBound;
    private List<WheelPathPoint> alarmRoutePoints;

    protected abstract int getLayoutId();

    protected abstract void bindViews(View root);

    public void onViewBound() {
    }

    public void onViewCreated2() {
    }

    /**
     * Clears any earlier binding first so the old layout listener is detached; if the map or
     * either anchor is null, the fields stay at their cleared defaults and nothing is attached.
     */
    protected void bindMapViews(View anchorView, View secondAnchorView, MapAlignment mapMode, float mapOffset, View... extraViews) {
        clearMapViews();
        if (mapView == null || anchorView == null || secondAnchorView == null) {
            return;
        }
        this.anchorView = anchorView;
        this.secondAnchorView = secondAnchorView;
        this.extraViews = extraViews;
        this.mapMode = mapMode;
        this.mapOffset = mapOffset;
        layoutListener = MapUtils.attachMapLayout(mapView, anchorView, secondAnchorView, mapOffset, true, mapMode, extraViews);
    }

    /**
     * Reapplies the layout with the stored anchors, offset and mode without attaching a new
     * listener; does nothing until bindMapViews has stored anchors.
     */
    protected void restoreMapViews() {
        if (mapView == null || anchorView == null || secondAnchorView == null) {
            return;
        }
        MapUtils.updateMapLayout(mapView, anchorView, secondAnchorView, mapOffset, true, mapMode);
    }

    /**
     * Resets mode and offset to the same defaults as the field initializers, so a later
     * bindMapViews or restoreMapViews starts from a known state.
     */
    protected void clearMapViews() {
        MapUtils.detachMapLayout(anchorView, secondAnchorView, layoutListener, extraViews);
        layoutListener = null;
        anchorView = null;
        secondAnchorView = null;
        extraViews = null;
        mapMode = MapAlignment.center;
        mapOffset = -10f;
    }

    @Override
    protected TripListPresenter createPresenter() {
        return new TripListPresenter();
    }

    @Override
    protected TripListView getMvpView() {
        return this;
    }

    /**
     * Inflating with attachToRoot true returns the container itself, so bindViews receives the
     * container and looks up views inside it; subclass hooks run only after the views are bound.
     */
    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutId(), container, true);
        bindViews(root);
        onViewBound();
        onViewCreated2();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the host to be a TravelActivity; any other host throws
        // ClassCastException.
        activity = (TravelActivity)context;
        pathLoader = new TripTrackLoader();
    }


    /**
     * Turns the callback-based readFile into an Observable that emits once and completes; the
     * distance and points become a WheelPathResult, and the listener's nested route list is not
     * used.
     */
    public void loadLocalPath(WheelPathReDesignBean.ListBean bean) {
        routeHistory.clear();
        activity.showLoading();
        addDisposable(
                Observable.create(new ObservableOnSubscribe<WheelPathResult>() {
                    @Override
                    public void subscribe(final ObservableEmitter<WheelPathResult> e) throws Exception {
                        pathLoader.readFile(bean.getFilePath(), new TripTrackLoader.TrackListener() {
                            @Override
                            public void onLoaded(List<WheelPathPoint> routePoints, List<List<WheelPathPoint>> routeHistory, String successCause, Float routeLength) {
                                e.onNext(new WheelPathResult(routeLength, routePoints));
                                e.onComplete();
                            }

                            @Override
                            public void onError(String failureCause) {
                                e.onError(new Exception(failureCause));
                            }
                        });

                    }
                })
                        .compose(RxSchedulers.ioMainTransformer())
                        .subscribe(r -> onPathLoaded(bean, r),
                                t -> onPathLoadFailed(t)));
    }

    /**
     * The shown distance comes from the bean, not from the loaded routeLength: a bean distance of
     * 12500 gives showDistance(12.5). Unlike the cloud path, this never schedules the alarm
     * render, even when no callback is set.
     */
    private void onPathLoaded(WheelPathReDesignBean.ListBean bean, WheelPathResult result) throws Exception {
        activity.hideLoading();
        mapView.clearOverlays();
        routeLength = result.getDistance();
        routePoints = result.getPoints();
        routeHistory.add(result.getPoints());
        mapView.drawTrack(result.getPoints(), false, R.color.colorAccent, "gps");
        mapView.zoomToTrack(result.getPoints());
        mapView.showDistance(bean.getDistance() / 1000d);
        cacheAlarmContext(bean, result.getPoints());
        pathLoaded = true;
        if (null != loadCallback) {
            loadCallback.accept(true);
        }
    }

    /**
     * The error itself is dropped; callers only learn of the failure through loadCallback
     * receiving false.
     */
    private void onPathLoadFailed(Throwable t) throws Exception {
        activity.hideLoading();
        pathLoaded = true;
        if (null != loadCallback) {
            loadCallback.accept(false);
        }
    }

    /**
     * The circle progress is hidden in both the error and the success branch, so each outcome ends
     * the progress shown here.
     */
    public void loadCloudPath(final WheelPathReDesignBean.ListBean bean) {
        showCircleProgress();
        routeHistory.clear();
        pathLoader.load(bean, new TripTrackLoader.TrackListener() {

            @Override
            public void onError(String failureCause) {
                AppLogger.debugTag(TAG + "888", "onLoadFailure: 轨迹加载失败" + failureCause);
                pathLoaded = true;
                if (null != loadCallback) {
                    loadCallback.accept(false);
                }
                hideCircleProgress();
            }

            @Override
            public void onLoaded(List<WheelPathPoint> routePoints, List<List<WheelPathPoint>> allRoutePoints, String successCause, Float routeLength) {
                hideCircleProgress();
                AppLogger.debugTag(TAG, "===> 加载云轨迹 " + "成功" + routePoints.size());
                mapView.clearOverlays();
                BaseTravelFragment.this.routeLength = routeLength;
                BaseTravelFragment.this.routePoints = routePoints;
                routeHistory.add(routePoints);
                // The track is tagged with the loader's success text, while the local path always
                // uses "gps".
                mapView.drawTrack(routePoints, false, R.color.colorAccent, successCause);
                mapView.zoomToTrack(routePoints);
                mapView.showDistance(bean.getDistance() / 1000d);
                cacheAlarmContext(bean, routePoints);
                pathLoaded = true;
                if (null != loadCallback) {
                    loadCallback.accept(true);
                } else {
                    // With no callback, the fragment renders alarms itself after the delay; with a
                    // callback set, no render is scheduled here.
                    scheduleAlarmRender();
                }
            }

        });

    }

    /**
     * Cancel, pause and error only hide the progress that the caller showed; they do not call
     * loadCallback or change pathLoaded.
     */
    public void downloadAndSaveTrip(WheelPathReDesignBean.ListBean bean, String url) {
        downloader.download(url, null, new DownloadListener() {
            @Override
            public void onProgress(long readBytes, long totalBytes) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onCancel() {
                hideCircleProgress();
            }

            @Override
            public void onPause() {
                hideCircleProgress();
            }

            @Override
            public void onError() {
                hideCircleProgress();
            }

            @Override
            public void onWait() {

            }

            @Override
            public void onComplete(File file) {
                // The fragment may have been removed while the download ran; then no record is
                // written and nothing is shown.
                if (!isAdded() || getView() == null) {
                    return;
                }
                DBGpsInfo trip = new DBGpsInfo();
                Long userId = LoginManager2.getInstance().getUserToken().userID;
                trip.setUserId(userId);
                trip.setDistance(bean.getDistance());
                trip.setDeviceId(bean.getDeviceId());
                trip.setDeviceChannel(Long.valueOf(bean.getDeviceChannel()));
                trip.setDeviceType(bean.getDeviceType());
                trip.setDeviceModule(bean.getDeviceModule());
                trip.setStartTime(bean.getStartTs());
                trip.setEndTime(bean.getEndTs());
                trip.setUpload(true);
                trip.setPath(file.getAbsolutePath());
                // An existing record for the same user, device and start time keeps its speed and
                // duration figures; they are copied over before that record and its stored alarms
                // are deleted, so the save below replaces the entry rather than adding a second
                // one.
                DBGpsInfo start = DbService.getInstance(getContext()).getGpsInfo(userId, bean.getDeviceId(), bean.getStartTs());
                if (start != null) {
                    trip.setAvgSpeed(start.getAvgSpeed());
                    trip.setMaxSpeed(start.getMaxSpeed());
                    trip.setDuration(start.getDuration());
                    DbService.getInstance(getContext()).deleteGpsInfo(userId, bean.getDeviceId(), bean.getStartTs());
                    new TripAlarmLocalStore(getContext()).deleteTrip(userId, bean.getDeviceId(), bean.getStartTs());

                }
                DbService.getInstance(getContext()).saveGpsInfo(trip);


                hideCircleProgress();
                Analytics.trackWheelPathEvent("1");
                // Points the bean at the downloaded file so loadLocalPath or the details screen
                // reads it.
                bean.setFilePath(trip.getPath());
                // The first trip is drawn in place on this fragment's map; any other trip opens a
                // details fragment over this one.
                if (bean.isFirstTrip()) {
                    loadLocalPath(bean);
                } else {
                    extraTransaction().startDontHideSelf(TripDetailsFragment.newInstance(bean));
                }


            }
        }, true);
    }

    /**
     * Builds one bean per record, in the same order; an empty input gives an empty list.
     */
    public List<WheelPathReDesignBean.ListBean> toListBeans(List<DBGpsInfo> dbGpsInfos) {
        List<WheelPathReDesignBean.ListBean> beanList = new ArrayList<>();
        for (DBGpsInfo dbGpsInfo : dbGpsInfos) {
            WheelPathReDesignBean.ListBean bean = new WheelPathReDesignBean.ListBean();
            bean.setGpsData(dbGpsInfo);
            beanList.add(bean);
        }
        return beanList;
    }

    /**
     * Creates each missing level under the app files directory in turn, for example
     * ("pathDownload", "42", "d1") gives filesDir/pathDownload/42/d1; the result of mkdir is not
     * checked.
     */
    private File getOrCreateDir(String... names) {
        File dir = getContext().getFilesDir();
        for (int i = 0; i < names.length; i++) {
            dir = new File(dir, names[i]);
            if (!dir.exists()) {
                dir.mkdir();
            }
        }
        return dir;
    }

    @Override
    public void showError(Throwable throwable) {
    }

    @Override
    public void onTripDeleted(WheelPathReDesignBean.ListBean bean) {
        AppLogger.debugTag(TAG, "===> initDownLoadServer ");
        currentBean = bean;
        // Downloads are saved per user and per device, under the pathDownload folder.
        downloader = new DownloadTask.DownloadManagerBuilder(getContext())
                .setSaveDir(getOrCreateDir(DOWNLOAD_DIR_NAME, String.valueOf(LoginManager2.getInstance().getUserToken().userID), currentBean.getDeviceId())).setFileNameGenerator(new FileNameGenerator()).build();
    }

    /**
     * Expects onTripDeleted to have run first, since it sets currentBean and downloader. An empty
     * URL is only logged.
     */
    @Override
    public void showDeleteResult(String cloudPathUrl) {
        AppLogger.debugTag(TAG, "===> get path url " + cloudPathUrl);
        if (TextUtils.isEmpty(cloudPathUrl)) {
            AppLogger.debugTag(TAG + "888", "onGetFileUrl: with out file");
            return;
        }
        // Only a URL that splits into exactly two parts on "?" goes on; one with no query, or with
        // more than one "?", does nothing.
        String[] cloudUrl = cloudPathUrl.split("\\?");
        if (cloudUrl.length == 2) {
            String cloudTripUrl = cloudUrl[0];
            // The name keeps its leading slash: "x/y/t1.bin?k=v" gives "/t1.bin", which is then
            // matched as a substring of the stored local path.
            String fileName = cloudTripUrl.substring(cloudTripUrl.lastIndexOf("/"));
            // Reuse the stored file when it matches the cloud file name, otherwise download it again.
            DBGpsInfo dbGpsInfo=DbService.getInstance(getContext()).getGpsInfo(LoginManager2.getInstance().getUserToken().userID,currentBean.getDeviceId(),currentBean.getStartTs());
            if(dbGpsInfo!=null){
                String localPath = dbGpsInfo.getPath();
                if (TextUtils.isEmpty(localPath) || !localPath.contains(fileName)) {
                    showCircleProgress();
                    // The full URL, query included, is passed to the download.
                    downloadAndSaveTrip(currentBean, cloudPathUrl);
                } else {
                    currentBean.setFilePath(localPath);
                    if (currentBean.isFirstTrip()) {
                        loadLocalPath(currentBean);
                    } else {
                        extraTransaction().startDontHideSelf(TripDetailsFragment.newInstance(currentBean));
                    }
                }
            }else{
                showCircleProgress();
                downloadAndSaveTrip(currentBean, cloudPathUrl);
            }

        }
    }

    public void setLoadCallback(Consumer<Boolean> loadCallback) {
        this.loadCallback = loadCallback;
    }

    /**
     * A limit of -1 loads every record that has not been uploaded; any other value is passed as
     * the limit. On an excluded device nothing runs and neither callback is called.
     */
    public void loadTripData(int limit, final Consumer<WheelPathReDesignBean> onResult, final Consumer<String> onError) {
        if (AppUtils.isNotExcludedDevice()) {
            addDisposable(
                    Observable.create(new ObservableOnSubscribe<List<DBGpsInfo>>() {
                        @Override
                        public void subscribe(ObservableEmitter<List<DBGpsInfo>> emitter) throws Exception {
                            List<DBGpsInfo> dbGpsInfos;
                            if (limit != -1)
                                dbGpsInfos = DbService.getInstance(_mActivity).getUnuploadedGpsInfosLimited(LoginManager2.getInstance().getUserToken().userID, limit);
                            else
                                dbGpsInfos = DbService.getInstance(_mActivity).getUnuploadedGpsInfos(LoginManager2.getInstance().getUserToken().userID);
                            // A null result from the database becomes an error, and the error's
                            // message reaches onError.
                            if (dbGpsInfos == null) {
                                emitter.onError(new Exception("getTripData dbGpsInfos is null"));
                            } else {
                                emitter.onNext(dbGpsInfos);
                                emitter.onComplete();
                            }
                        }
                    }).flatMap(new Function<List<DBGpsInfo>, ObservableSource<List<WheelPathReDesignBean.ListBean>>>() {
                        @Override
                        public ObservableSource<List<WheelPathReDesignBean.ListBean>> apply(List<DBGpsInfo> dbGpsInfos) throws Exception {
                            return Observable.just(toListBeans(dbGpsInfos));
                        }
                    }).compose(RxSchedulers.ioMainTransformer())
                            .subscribe(listBeans -> deliverList(onResult, listBeans),
                                    error -> deliverError(onError, error)));
        }
    }

    @Override
    public void showTrips(WheelPathReDesignBean page, boolean more) {

    }

    /**
     * Map types 0, 1 and 2 are passed straight through with the traffic flag inverted; any other
     * type leaves the map style unchanged.
     */
    public void applyMapSetting() {
        MapSetting mapSetting = MapSettingStore.getInstance().getMapSetting();
        if (mapSetting.getMapType() == 1) {
            mapView.setMapStyle(1, !mapSetting.isTrafficEnabled());
        } else if (mapSetting.getMapType() == 0) {
            mapView.setMapStyle(0, !mapSetting.isTrafficEnabled());
        } else if (mapSetting.getMapType() == 2) {
            mapView.setMapStyle(2, !mapSetting.isTrafficEnabled());
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        visibleToUser = true;
    }


    @Override
    public void onInvisible() {
        super.onInvisible();
        visibleToUser = false;
    }

    @Override
    public void onDestroyView() {
        // Map layout bindings are released before the base class tears down the view.
        clearMapViews();
        super.onDestroyView();
        if (alarmRenderer != null) {
            alarmRenderer.release();
            alarmRenderer = null;
        }
        alarmHelper = null;
        alarmBound = false;
        pathBean = null;
        alarmRoutePoints = null;
        // Drops a pending delayed render so it cannot run against a destroyed view.
        mainHandler.removeCallbacksAndMessages(null);
        if (pathLoader != null) {
            pathLoader.cancel();
        }
    }

    /**
     * Can be called repeatedly: both helpers are created lazily once each, and the click listener
     * is set only on the first call after each view is created.
     */
    protected void bindAlarmHelpers() {
        if (!isUp11Enabled()) {
            AppLogger.debugTag("TripAlarm", "skip trip alarms: up11 feature disabled");
            return;
        }
        if (mapView == null || getContext() == null) {
            return;
        }
        if (alarmHelper == null) {
            alarmHelper = new TripAlarmMarkers(mapView, requireContext());
        }
        if (alarmRenderer == null) {
            alarmRenderer = new TripAlarmLoader(requireContext(), alarmHelper);
        }
        if (alarmBound) {
            return;
        }
        alarmBound = true;
        mapView.setOnMarkerClickListener(new MarkerClickListener() {
            @Override
            public boolean onMarkerClick(String markerId) {
                // Marker clicks go to the alarm helper; with no helper the click is reported as
                // not handled.
                return alarmHelper != null && alarmHelper.onMarkerClick(markerId);
            }
        });
    }

    protected boolean isUp11Enabled() {
        Context context = getContext();
        return context != null && AppUtils.isFeatureSupported(context, "up11");
    }

    /**
     * The bean and points are stored only while the up11 feature is supported; otherwise a later
     * scheduleAlarmRender finds nothing cached and skips.
     */
    protected void cacheAlarmContext(WheelPathReDesignBean.ListBean bean, List<WheelPathPoint> routePoints) {
        if (!isUp11Enabled()) {
            AppLogger.debugTag("TripAlarm", "skip trip alarms: up11 feature disabled");
            return;
        }
        pathBean = bean;
        alarmRoutePoints = routePoints;
        AppLogger.debugTag("TripAlarm", "cacheAlarmRenderContext deviceId=" + (bean == null ? null : bean.getDeviceId())
                + " routePoints=" + (routePoints == null ? 0 : routePoints.size()));
    }

    public void scheduleAlarmRender() {
        // The map style is applied before the feature check, so it changes even when alarms are
        // skipped.
        applyMapSetting();
        // Removing the pending render first means repeated calls collapse into a single render 150
        // ms after the last call.
        mainHandler.removeCallbacksAndMessages(null);
        if (!isUp11Enabled()) {
            AppLogger.debugTag("TripAlarm", "skip trip alarms: up11 feature disabled");
            return;
        }
        if (pathBean == null || alarmRoutePoints == null || alarmRoutePoints.isEmpty()) {
            AppLogger.debugTag("TripAlarm", "applyMapStyleAndAlarms SKIP: pathBean=" + (pathBean != null)
                    + " routePoints=" + (alarmRoutePoints == null ? "null" : alarmRoutePoints.size()));
            return;
        }
        AppLogger.debugTag("TripAlarm", "applyMapStyleAndAlarms SCHEDULE render in "
                + ALARM_RENDER_DELAY_MS + "ms, routePoints=" + alarmRoutePoints.size());
        mainHandler.postDelayed(this::renderPendingAlarms, ALARM_RENDER_DELAY_MS);
    }

    /**
     * Subclasses override this to change the display flag passed to renderAlarms.
     */
    protected boolean isAlarmDisplayed() {
        return true;
    }

    /**
     * When a subclass returns true, alarms are only bound and the result goes to onAlarmsFetched
     * instead of being drawn through renderAlarms.
     */
    protected boolean isDeferAlarmBind() {
        return false;
    }

    /**
     * Hook for subclasses, reached only on the deferred path and only while the fragment is added.
     */
    protected void onAlarmsFetched(List<AlarmPoint> alarms) {
    }

    private void renderPendingAlarms() {
        renderTripAlarms(pathBean, alarmRoutePoints);
    }

    private static void deliverList(Consumer<WheelPathReDesignBean> onResult, List<WheelPathReDesignBean.ListBean> listBeans) throws Exception {
        WheelPathReDesignBean page = new WheelPathReDesignBean();
        page.setList(listBeans);
        onResult.accept(page);
    }

    private static void deliverError(Consumer<String> onError, Throwable error) throws Exception {
        onError.accept(error.getMessage());
    }

    private void onAlarmsRendered(List<AlarmPoint> alarms) {
        if (!isAdded()) {
            return;
        }
        onAlarmsFetched(alarms);
    }

    private void onAlarmRenderFailed(Throwable error) {
        // Failures are reported only while the fragment is added and visible to the user; other
        // failures are dropped without any message.
        if (!isAdded() || !visibleToUser) {
            return;
        }
        if (isNetworkError(error)) {
            showSnack(getString(com.mibetro.midrive.base.R.string.net_error));
        } else {
            AppLogger.debugTag("TripAlarm", "renderTripAlarms fetch failed (non-network): "
                    + (error == null ? "null" : error.getMessage()));
        }
    }

    /**
     * bindAlarmHelpers leaves alarmRenderer null when there is no map or context, which ends the
     * render here.
     */
    protected void renderTripAlarms(WheelPathReDesignBean.ListBean bean, List<WheelPathPoint> routePoints) {
        if (!isUp11Enabled()) {
            AppLogger.debugTag("TripAlarm", "skip trip alarms: up11 feature disabled");
            return;
        }
        bindAlarmHelpers();
        if (alarmRenderer == null) {
            return;
        }
        if (isDeferAlarmBind()) {
            AppLogger.debugTag("TripAlarm", "renderTripAlarms DEFER bind-only deviceId="
                    + (bean == null ? null : bean.getDeviceId()));
            // On the deferred path the fetched alarms come back through onAlarmsRendered, and no
            // failure callback is given.
            alarmRenderer.bindAlarms(bean, routePoints, this::onAlarmsRendered, null);
            return;
        }
        alarmRenderer.renderAlarms(
                bean,
                routePoints,
                isAlarmDisplayed(),
                this::onAlarmRenderFailed);
    }

    /** Walks the cause chain looking for a connectivity failure. */
    static boolean isNetworkError(Throwable e) {
        // Checks each throwable and then its cause, so a RuntimeException wrapping an
        // UnknownHostException counts as a network error; messages are compared in lower case, and
        // a null input returns false.
        while (e != null) {
            if (e instanceof UnknownHostException
                    || e instanceof SocketTimeoutException
                    || e instanceof ConnectException) {
                return true;
            }
            String msg = e.getMessage();
            if (msg != null) {
                String lower = msg.toLowerCase();
                if (lower.contains("unable to resolve host")
                        || lower.contains("failed host lookup")
                        || lower.contains("network is unreachable")) {
                    return true;
                }
            }
            e = e.getCause();
        }
        return false;
    }
}
