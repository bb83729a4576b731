/*
 * Polls a recorder's status for one plugin while at least one client is registered, and fans each
 * result out to listeners and a LiveDataBus channel. registerClient triggers an immediate poll.
 * pollStatus asks the presenter for state, and onStatusFetched stores it and schedules the next
 * poll after 3 s, or after 1.5 s on failure. Unregistering the last client clears the state and
 * stops the loop. A separate RxJava path, requestSensor, sends a parameter command and records it
 * as the sensor value merged into later states.
 */
package com.mibetro.dashcam.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.mibetro.dashcam.interactor.hisicardvapi.HisiCardParamRequest;
import com.mibetro.dashcam.model.DvrState;
import com.mibetro.dashcam.present.impl.BackcamStatePresenter;
import com.mibetro.dashcam.present.impl.DvrStatePresenter;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.ActivityManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.dvr.callback.DvrStateCallbacks;

import callback.ResponseCallback2;

import callback.Consumer2;

public class DvrStatusManager {

    private static final int MSG_POLL = 1;
    private Context context;
    private Handler handler;

    private DvrStateCallbacks presenter;

    private DvrState state;
    private String plugin;
    private List<Consumer2<DvrState>> listeners = new ArrayList<>();
    private SensorHolder sensor;

    private final CompositeDisposable disposables = new CompositeDisposable();

    private List<String> activeClients = new ArrayList<>();

    /**
     * Maps plugin string to manager; getInstance creates at most one entry per plugin through its
     * check, lock, recheck sequence.
     */
    private static final Map<String, DvrStatusManager> instances = new ConcurrentHashMap<>();

    /**
     * Rejects a null or empty plugin with IllegalArgumentException.
     */
    public static DvrStatusManager getInstance(Context context, String plugin) {
        if (plugin == null || plugin.isEmpty()) {
            throw new IllegalArgumentException("Plugin 不能为 null");
        }
        DvrStatusManager manager = instances.get(plugin);
        if (manager == null) {
            synchronized (instances) {
                manager = instances.get(plugin);
                if (manager == null) {
                    manager = new DvrStatusManager(context, plugin);
                    instances.put(plugin, manager);
                }
            }
        }

        return manager;
    }

    private DvrStatusManager(Context context, String plugin) {
        this.context = context.getApplicationContext();
        this.plugin = plugin;
        this.handler = new PollHandler(Looper.getMainLooper());

        // Category 1 uses the recorder presenter; any other category uses the rear-camera
        // presenter.
        if (1 == DashCamUtils.getModelCategory(plugin)) {
            presenter = new DvrStatePresenter(this.context);
        } else {
            presenter = new BackcamStatePresenter(this.context);
        }
    }

    /**
     * Only drops the map entry; the next getInstance for this plugin builds a new manager.
     */
    public static void releaseInstance(String plugin) {
        if (plugin != null && !plugin.isEmpty()) {
            instances.remove(plugin);
        }
    }

    public static void clearCache() {
        instances.clear();
    }

    /**
     * Only category 1 can send parameter commands; for any other category the Single fails at once
     * with an Unsupported platform error.
     */
    private void fetchStatus(String command, SingleEmitter emitter) throws Exception {
        if (1 == DashCamUtils.getModelCategory(plugin)) {
            new HisiCardParamRequest(context, new StatusCallback(this, emitter, command)).sendCommand(command);
        } else {
            emitter.onError(new Exception("Unsupported platform"));
        }
    }

    private Single<String> createStatusObservable(String command) {
        return Single.create(emitter -> {
            fetchStatus(command, emitter);
        });
    }

    /**
     * Adding an already registered listener keeps a single entry; disposing the returned handle
     * removes it.
     */
    public Disposable addListener(final Consumer2<DvrState> listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }

        return new Disposable() {
            boolean disposed = false;

            @Override
            public void dispose() {
                disposed = true;
                listeners.remove(listener);
            }

            @Override
            public boolean isDisposed() {
                return disposed;
            }
        };
    }

    public void initSensor() {
        sensor = new SensorHolder();
    }

    public void clearSensor() {
        sensor = null;
    }

    public DvrState getState() {
        return state;
    }

    public boolean isActive() {
        return !activeClients.isEmpty();
    }

    /**
     * On success, the new state replaces the stored one and goes to every listener, even when it
     * is null. The LiveDataBus post happens only for a non-null state with a non-empty backcam
     * field.
     */
    private void onStatusFetched(Boolean success, DvrState state) throws Exception {
        if (success) {
            this.state = state;

            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).accept(state);
            }

            if (state != null) {
                if (!TextUtils.isEmpty(state.getBackcam())) {
                    if (sensor != null) {
                        // A sensor value of 1 is reset to 0 when this state reports no rear camera
                        // support, before the value is copied into the state.
                        if (!state.supportBack() && "1".equals(sensor.value)) {
                            sensor.setValue("0");
                        }
                        state.setSensor(sensor.getValue());
                    }
                    LiveDataBus.getInstance().with("dvr_status", DvrState.class).postValue(state);
                }
            }

            schedulePoll();
        } else {
            scheduleDelayed(1500);
        }
    }

    /**
     * Clearing the composite disposes any earlier sensor request, so only the latest command's
     * result is applied. The request runs on the io scheduler and its result is handled on the
     * main thread. On success, the sent command string itself, emitted by StatusCallback, becomes
     * the sensor value.
     */
    public void requestSensor(String command, ResponseCallback2<Boolean> callback) {
        disposables.clear();
        disposables.add(createStatusObservable(command)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        value -> applySensor(callback, value),
                        error -> notifyError(callback, error)
                ));
    }

    private void applySensor(ResponseCallback2<Boolean> callback, String value) throws Exception {
        if (sensor != null) {
            sensor.setValue(value);
        }

        if (state != null) {
            state.setSensor(value);
        }
        if (callback != null) {
            callback.onResponse(Boolean.TRUE);
        }
    }

    private static void notifyError(ResponseCallback2<Boolean> callback, Throwable error) throws Exception {
        if (callback != null) {
            callback.onError(-1, error.getMessage());
        }
    }

    public void setState(DvrState state) {
        this.state = state;
    }

    public void registerClient(String tag) {
        if (!activeClients.contains(tag)) {
            activeClients.add(tag);
        }
        // Removing before sending keeps a single poll queued, so repeated registrations restart
        // the loop rather than multiply it.
        handler.removeMessages(MSG_POLL);
        handler.sendEmptyMessage(MSG_POLL);
    }

    public void unregisterClient(String tag) {
        activeClients.remove(tag);
        if (activeClients.isEmpty()) {
            // Clearing the state with the last client means getState returns null until polling
            // resumes.
            state = null;
            handler.removeMessages(MSG_POLL);
        }
    }

    private void schedulePoll() {
        scheduleDelayed(3000);
    }

    private void scheduleDelayed(long delayMs) {
        // Does nothing once no client is left, so a reply that arrives after the last unregister
        // does not restart polling.
        if (activeClients.isEmpty()) return;
        handler.removeMessages(MSG_POLL);
        handler.sendEmptyMessageDelayed(MSG_POLL, delayMs);
    }

    private void pollStatus() {
        // While the app is in the background, no request is made; the loop just checks again in 3
        // s.
        if (ActivityManager.getInstance().isInBackground()) {
            schedulePoll();
            return;
        }

        presenter.registerStateListener((success, state) -> onStatusFetched(success, state));
    }

    public class SensorHolder {
        /**
         * Starts at 0. The holder exists only between initSensor and clearSensor; without it,
         * polled states keep whatever sensor value they arrived with.
         */
        private String value = "0";

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    public class PollHandler extends Handler {

        public PollHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_POLL) {
                pollStatus();
            }
        }
    }
}
