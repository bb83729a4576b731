/*
 * Turns a trip's alarm records into route markers through two entry points: bindAlarms hands them
 * to a listener, and renderAlarms draws them on the TripAlarmMarkers view. Both validate the trip
 * and read the local store first. Only when no cached record falls inside the trip window do they
 * fetch from the API, filter and persist the result on the I/O scheduler, match it to the route
 * and deliver it on the main thread. A single CompositeDisposable is shared, so each call cancels
 * whatever load either entry point still has pending, and release() also empties the view.
 */
package com.mibetro.midrive.app.mine.travel.helper;

import android.content.Context;

import androidx.annotation.Nullable;

import com.mibetro.midrive.app.mine.travel.alarm.AlarmPoint;
import com.mibetro.midrive.app.mine.travel.alarm.AlarmRecord;

import com.mibetro.midrive.app.mine.travel.api.TripAlarmApi;
import com.mibetro.midrive.app.mine.travel.api.TripAlarmApiFactory;
import com.mibetro.midrive.app.mine.travel.api.TripAlarmApiImpl;
import com.mibetro.midrive.app.mine.travel.datasource.TripAlarmLocalStore;
import com.mibetro.midrive.app.model.WheelPathReDesignBean;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.base.map.model.WheelPathPoint;
import com.mibetro.midrive.base.utils.AppLogger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * Loads alarm markers for a trip and binds them to its route points.
 */
public class TripAlarmLoader {

    private static final String logTag = "TripAlarm";

    private final TripAlarmApi api;
    private final TripAlarmMarkers view;
    private final TripAlarmLocalStore localStore;
    /**
     * Shared by both entry points and release(); only clear() is called on it, so the container
     * stays usable and later loads can still be added.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The API client and local store are built from the application context, not the one passed
     * in; the view receives every renderAlarms result.
     */
    public TripAlarmLoader(Context context, TripAlarmMarkers view) {
        Context app = context.getApplicationContext();
        this.api = TripAlarmApiFactory.create(app);
        this.view = view;
        this.localStore = new TripAlarmLocalStore(app);
    }

    /**
     * Receives the alarm markers matched against a route.
     */
    public interface AlarmListener {
        /**
         * Called on the caller's thread when the answer comes from validation or the cache, and on
         * the main thread when it comes from a network fetch.
         */
        void onAlarms(List<AlarmPoint> markers);
    }

    /**
     * Cancels pending loads and clears the rendered markers.
     */
    public void release() {
        // Because clear() is used rather than dispose(), the loader can still run new loads after
        // release.
        disposables.clear();
        view.clearAll();
    }

    /**
     * Matches the trip's alarms against {@code routePoints} and delivers the markers to {@code listener},
     * using locally cached alarms when there are any. Invalid input or an invalid time range yields an
     * empty list; a fetch failure is passed to the optional {@code errorConsumer}.
     */
    public void bindAlarms(WheelPathReDesignBean.ListBean bean, List<WheelPathPoint> routePoints, AlarmListener listener, @Nullable Consumer<Throwable> errorConsumer) {
        // Cancelling first stops a slower earlier request, from either entry point, from
        // delivering after this one.
        disposables.clear();
        // On these early exits a non-null listener still gets one callback, with an empty list.
        if (bean == null || routePoints == null || routePoints.isEmpty()) {
            AppLogger.debugTag(logTag, "loadAndBind SKIP: invalid input");
            if (listener != null) {
                listener.onAlarms(Collections.emptyList());
            }
            return;
        }
        String deviceId = bean.getDeviceId();
        long startTs = bean.getStartTs();
        long endTs = bean.getEndTs();
        if (!TripAlarmApiImpl.isValidRange(deviceId, startTs, endTs)) {
            AppLogger.debugTag(logTag, "loadAndBind SKIP: invalid time range");
            if (listener != null) {
                listener.onAlarms(Collections.emptyList());
            }
            return;
        }
        long userId = LoginManager2.getInstance().getUserToken().userID;

        List<AlarmRecord> local = localStore.queryTrips(userId, deviceId, startTs, endTs);
        // Cached records are rechecked with the same inclusive rule used for fetched data: a
        // record at 1,000 s becomes 1,000,000 ms and is kept for a window of [999,000, 1,000,000].
        local = AlarmFilter.filterByRange(local, startTs, endTs);
        // An empty filtered cache counts as a miss, so a trip with no alarms in its window is
        // fetched again on every call.
        if (!local.isEmpty()) {
            List<AlarmPoint> markers = AlarmPointMatcher.matchPoints(routePoints, local, startTs, endTs);
            AppLogger.debugTag(logTag, "loadAndBind CACHE markers=" + markers.size());
            if (listener != null) {
                listener.onAlarms(markers);
            }
            return;
        }

        // flatMap filters and stores on the I/O scheduler, matching runs on that same thread, and
        // only delivery moves to the main thread; errors from any stage, rethrown checked ones
        // included, go to reportBindError.
        disposables.add(api.fetchTripAlarms(deviceId, startTs, endTs)
                .flatMap(new AlarmLoadMapper(this, startTs, endTs, userId, deviceId))
                .map(records -> bindMarkers(routePoints, startTs, endTs, (List) records))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        markers -> deliverBound(listener, (List) markers),
                        throwable -> reportBindError(errorConsumer, (Throwable) throwable)));
    }

    /**
     * Matches the trip's alarms against {@code routePoints} and renders the markers on the view,
     * using locally cached alarms when there are any. A null bean, empty route or invalid time range
     * renders no markers; a fetch failure is passed to the optional {@code errorConsumer}.
     */
    public void renderAlarms(WheelPathReDesignBean.ListBean detailBean, List<WheelPathPoint> routePoints, boolean detailMode, @Nullable Consumer<Throwable> errorConsumer) {
        disposables.clear();
        // A null bean is passed to the view as null as well, so the view is still told to render,
        // with no markers.
        if (detailBean == null) {
            AppLogger.debugTag(logTag, "loadAndRender SKIP: pathBean is null");
            view.renderMarkers(null, detailMode, null);
            return;
        }

        // With an empty route or an invalid range the view still gets the bean, with null markers.
        if (routePoints == null || routePoints.isEmpty()) {
            AppLogger.debugTag(logTag, "loadAndRender SKIP: routePoints empty, deviceId=" + detailBean.getDeviceId());
            view.renderMarkers(null, detailMode, detailBean);
            return;
        }
        String deviceSn = detailBean.getDeviceId();
        long startTs = detailBean.getStartTs();
        long endTs = detailBean.getEndTs();
        if (!TripAlarmApiImpl.isValidRange(deviceSn, startTs, endTs)) {
            AppLogger.debugTag(logTag, "loadAndRender SKIP: invalid time range, deviceId=" + deviceSn + " startTs=" + startTs + " endTs=" + endTs);
            view.renderMarkers(null, detailMode, detailBean);
            return;
        }
        long userId = LoginManager2.getInstance().getUserToken().userID;

        List<AlarmRecord> local = localStore.queryTrips(userId, deviceSn, startTs, endTs);
        local = AlarmFilter.filterByRange(local, startTs, endTs);
        if (!local.isEmpty()) {
            List<AlarmPoint> markers = AlarmPointMatcher.matchPoints(routePoints, local, startTs, endTs);
            AppLogger.debugTag(logTag, "loadAndRender CACHE markers=" + markers.size());
            view.renderMarkers(markers, detailMode, detailBean);
            return;
        }
        AppLogger.debugTag(logTag, "loadAndRender FETCH: deviceId=" + deviceSn + " startTs=" + startTs + " endTs=" + endTs + " routePoints=" + routePoints.size());
        WheelPathReDesignBean.ListBean finalBean = detailBean;
        // Same pipeline as bindAlarms, but through RouteLoadMapper, which also logs raw and
        // filtered counts, and with the result drawn on the view.
        disposables.add(api.fetchTripAlarms(deviceSn, startTs, endTs)
                .flatMap(new RouteLoadMapper(this, startTs, endTs, userId, deviceSn))
                .map(records -> bindRoutePoints(routePoints, startTs, endTs, (List) records))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        markers -> deliverRendered(detailMode, finalBean, (List) markers),
                        throwable -> reportRenderError(errorConsumer, (Throwable) throwable)));
    }

    /**
     * Gives RouteLoadMapper a call that declares no checked exceptions; anything fetchAndStore
     * throws is rethrown unchanged, so inside flatMap it becomes an onError for the subscriber.
     */
    public static ObservableSource fetchAndStoreUnchecked(TripAlarmLoader loader, long startTs, long endTs, long userId, String deviceSn, List records) {
        try {
            return loader.fetchAndStore(startTs, endTs, userId, deviceSn, records);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public static ObservableSource storeLocallyUnchecked(TripAlarmLoader loader, long startTs, long endTs, long userId, String deviceSn, List records) {
        try {
            return loader.storeLocally(startTs, endTs, userId, deviceSn, records);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private static List bindMarkers(List routePoints, long startTs, long endTs, List records) throws Exception {
        return AlarmPointMatcher.matchPoints(routePoints, records, startTs, endTs);
    }

    /**
     * Without an errorConsumer the failure is only logged.
     */
    private static void reportBindError(Consumer errorConsumer, Throwable throwable) throws Exception {
        AppLogger.debugTag(logTag, "loadAndBind fetch failed: " + throwable.getMessage());
        if (errorConsumer != null) {
            errorConsumer.accept(throwable);
        }
    }

    /**
     * Runs on the main thread; with a null listener the markers are logged and dropped.
     */
    private static void deliverBound(AlarmListener listener, List markers) throws Exception {
        AppLogger.debugTag(logTag, "loadAndBind BOUND markers=" + markers.size());
        if (listener != null) {
            listener.onAlarms(markers);
        }
    }

    /**
     * Stores exactly the filtered list, replacing what was kept for this user, device and window,
     * which is what the next cache lookup reads back. A storage failure is only logged and the
     * filtered records are still returned, so markers appear even when caching fails.
     */
    private List filterAndSaveLocal(List raw, long startTs, long endTs, long userId, String deviceSn) throws Exception {
        List<AlarmRecord> filtered = AlarmFilter.filterByRange(raw, startTs, endTs);
        try {
            localStore.replaceTrips(userId, deviceSn, startTs, endTs, filtered);
        } catch (Exception e) {
            AppLogger.debugTag(logTag, "localStore replace failed: " + e.getMessage());
        }
        return filtered;
    }

    /**
     * fromCallable defers the filtering and storing until flatMap subscribes, and subscribeOn
     * moves that work to the I/O scheduler.
     */
    private ObservableSource storeLocally(long startTs, long endTs, long userId, String deviceSn, List raw) throws Exception {
        return Observable.fromCallable(() -> filterAndSaveLocal(raw, startTs, endTs, userId, deviceSn))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Same as filterAndSaveLocal apart from logging the raw and filtered counts.
     */
    private List filterAndSaveFetched(List records, long startTs, long endTs, long userId, String deviceSn) throws Exception {
        List filtered = AlarmFilter.filterByRange(records, startTs, endTs);
        AppLogger.debugTag(logTag, "loadAndRender API returned alarms=" + records.size() + " filtered=" + filtered.size());
        try {
            localStore.replaceTrips(userId, deviceSn, startTs, endTs, filtered);
        } catch (Exception e) {
            AppLogger.debugTag(logTag, "localStore replace failed: " + e.getMessage());
        }
        return filtered;
    }

    private ObservableSource fetchAndStore(long startTs, long endTs, long userId, String deviceSn, List records) throws Exception {
        return Observable.fromCallable(() -> filterAndSaveFetched(records, startTs, endTs, userId, deviceSn))
                .subscribeOn(Schedulers.io());
    }

    private static List bindRoutePoints(List routePoints, long startTs, long endTs, List records) throws Exception {
        AppLogger.debugTag(logTag, "loadAndRender binding against routePoints=" + routePoints.size());
        return AlarmPointMatcher.matchPoints(routePoints, records, startTs, endTs);
    }

    /**
     * Runs on the main thread; a null list is logged as zero markers and passed to the view
     * unchanged.
     */
    private void deliverRendered(boolean detailMode, WheelPathReDesignBean.ListBean bean, List markers) throws Exception {
        AppLogger.debugTag(logTag, "loadAndRender BOUND markers=" + (markers == null ? 0 : markers.size()));
        view.renderMarkers(markers, detailMode, bean);
    }

    private static void reportRenderError(Consumer errorConsumer, Throwable throwable) throws Exception {
        AppLogger.debugTag(logTag, "loadAndRender fetch failed: " + throwable.getMessage());
        if (errorConsumer != null) {
            errorConsumer.accept(throwable);
        }
    }

    /**
     * Rethrows a checked throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the erased type variable does no check, so the original throwable is thrown
        // as it is and the method never returns normally; the RuntimeException return type only
        // lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
