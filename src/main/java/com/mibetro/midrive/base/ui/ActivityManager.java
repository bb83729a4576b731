/*
 * Tracks the app's CustomActivity instances through an androidx lifecycle observer, which must be
 * added to each activity's lifecycle for any state here to be filled. Activities are held weakly
 * in a creation-ordered list and in a map by hash code, plus the last resumed and the foreground
 * activity and a count of started activities. Visibility and resume listeners are also held
 * weakly. Their registration, removal and callbacks are posted to a main-thread handler, so
 * listener sets are normally touched on the UI thread. Visibility listeners fire when the started
 * count crosses zero, and resume listeners fire on each resume of an activity whose auto check is
 * off.
 */
package com.mibetro.midrive.base.ui;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import callback.ResultCallback;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActivityManager {

    /**
     * Created lazily by getInstance; this single instance holds all tracking state.
     */
    private static ActivityManager instance;

    /**
     * Entries are appended in onCreate order, so later entries are newer activities;
     * removeActivity also prunes cleared references from this list.
     */
    private final List<WeakReference<CustomActivity>> activities = new ArrayList<>();
    /**
     * Keyed by the activity's hashCode; hasActivities reports this map's size, and onDestroy
     * removes the same key.
     */
    private Map<Integer, WeakReference<CustomActivity>> activityMap = new HashMap<>();
    /**
     * Set on resume and cleared on pause of the same activity, so it is null between a pause and
     * the next resume.
     */
    private WeakReference<CustomActivity> resumedActivity;
    /**
     * Unlike resumedActivity, this survives onPause and is cleared only when that activity is
     * destroyed, so getCurrentActivity can still return a paused activity. It is volatile so reads
     * from other threads see the latest reference.
     */
    private volatile WeakReference<CustomActivity> foregroundActivity;
    /**
     * Number of activities currently between onStart and onStop; the visibility notifications fire
     * when it crosses zero.
     */
    private int startedCount = 0;

    /**
     * Listeners are held only weakly, so one with no other strong reference disappears and its
     * entry is pruned on the next pass over the set.
     */
    private Set<WeakReference<ResultCallback<CustomActivity, Lifecycle.State>>> lifecycleListeners = new HashSet<>();
    private Set<WeakReference<ResultCallback<CustomActivity, Boolean>>> visibilityListeners = new HashSet<>();

    private Handler mainHandler;

    private ActivityManager() {
        // Bound to the main looper so posted registrations and callbacks run on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * A null activity counts as not alive, which lets callers pass the result of a cleared
     * reference's get() directly.
     */
    private static boolean isAlive(CustomActivity activity) {
        return null != activity && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    /**
     * In one pass, drops every entry pointing to the given activity and every entry whose referent
     * has been collected.
     */
    private void removeActivity(CustomActivity activity) {
        Iterator<WeakReference<CustomActivity>> iterator = activities.iterator();
        CustomActivity act;
        while (iterator.hasNext()) {
            Reference<CustomActivity> next = iterator.next();
            act = next != null ? next.get() : null;
            if (act == null || act == activity) {
                iterator.remove();
            }
        }
    }

    /**
     * The change is posted rather than applied at once. A live listener that equals the new one
     * makes the task return without adding, and dead entries found before it are removed along the
     * way.
     */
    public synchronized void addVisibilityListener(final ResultCallback<CustomActivity, Boolean> listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator<WeakReference<ResultCallback<CustomActivity, Boolean>>> iterator = visibilityListeners.iterator();

                while (iterator.hasNext()) {
                    WeakReference<ResultCallback<CustomActivity, Boolean>> next = iterator.next();
                    if (next == null || null == next.get()) {
                        iterator.remove();
                    } else {
                        if (next.get().equals(listener)) {
                            return;
                        }
                    }
                }
                visibilityListeners.add(new WeakReference<>(listener));
            }
        });
    }

    /**
     * Posted like the add, so a remove called after an add on the same thread runs after it on the
     * main thread; all entries equal to the listener are removed.
     */
    public synchronized void removeVisibilityListener(final ResultCallback<CustomActivity, Boolean> listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator<WeakReference<ResultCallback<CustomActivity, Boolean>>> iterator = visibilityListeners.iterator();

                while (iterator.hasNext()) {
                    WeakReference<ResultCallback<CustomActivity, Boolean>> next = iterator.next();
                    if (next == null || null == next.get()) {
                        iterator.remove();
                    } else {
                        if (next.get().equals(listener)) {
                            iterator.remove();
                        }
                    }
                }
            }
        });
    }

    /**
     * Only RESUMED registers anything; any other target state makes the posted task do nothing. If
     * an activity is currently resumed and its auto check is off, the new listener is called once
     * with it straight away and then kept for later resumes.
     */
    public synchronized void addLifecycleListener(final Lifecycle.State targetState, final ResultCallback<CustomActivity, Lifecycle.State> listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (targetState == Lifecycle.State.RESUMED) {
                    if (resumedActivity != null) {
                        CustomActivity activity = resumedActivity.get();
                        if (activity != null && !activity.isAutoCheckEnabled()) {
                            try {
                                listener.onResult(activity, Lifecycle.State.RESUMED);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    lifecycleListeners.add(new WeakReference<>(listener));
                }
            }
        });
    }

    /**
     * Mirrors addLifecycleListener: only RESUMED has an effect, and every entry equal to the
     * listener is removed together with any dead entries.
     */
    public synchronized void removeLifecycleListener(final Lifecycle.State targetState, final ResultCallback<CustomActivity, Lifecycle.State> listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (targetState == Lifecycle.State.RESUMED) {
                    Iterator<WeakReference<ResultCallback<CustomActivity, Lifecycle.State>>> iterator = lifecycleListeners.iterator();

                    while (iterator.hasNext()) {
                        WeakReference<ResultCallback<CustomActivity, Lifecycle.State>> next = iterator.next();
                        if (next == null || null == next.get()) {
                            iterator.remove();
                        } else {
                            if (next.get().equals(listener)) {
                                iterator.remove();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Walks the set on the calling thread and posts one task per live listener. Each task reports
     * the given activity as RESUMED unless that activity has auto check enabled.
     */
    public synchronized void notifyLifecycleListeners(final CustomActivity activity) {
        Iterator<WeakReference<ResultCallback<CustomActivity, Lifecycle.State>>> iterator = lifecycleListeners.iterator();
        while (iterator.hasNext()) {
            final WeakReference<ResultCallback<CustomActivity, Lifecycle.State>> listener = iterator.next();
            if (listener != null && null != listener.get()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity != null && !activity.isAutoCheckEnabled()) {
                            try {
                                listener.get().onResult(activity, Lifecycle.State.RESUMED);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });
            } else {
                iterator.remove();
            }
        }
    }

    // The flag is true when the last started activity has stopped, false when the first one starts.
    private void notifyVisibilityChanged(final CustomActivity activity, final boolean visible) {
        // The whole dispatch runs in one posted task, so all listeners are called on the main
        // thread in set order, and an exception from one listener is printed without stopping the
        // rest.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator<WeakReference<ResultCallback<CustomActivity, Boolean>>> iterator = visibilityListeners.iterator();
                while (iterator.hasNext()) {
                    WeakReference<ResultCallback<CustomActivity, Boolean>> listener = iterator.next();
                    if (listener != null && null != listener.get()) {
                        try {
                            listener.get().onResult(activity, visible);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        iterator.remove();
                    }
                }
            }
        });
    }

    /**
     * Scans from the newest entry backwards and returns the most recently created activity that is
     * neither finishing nor destroyed, or null if none is.
     */
    @Nullable
    private CustomActivity findTopActivity() {
        CustomActivity act;
        for (int i = activities.size() - 1; i >= 0; i--) {
            Reference<CustomActivity> next = activities.get(i);
            act = next != null ? next.get() : null;
            if (isAlive(act)) {
                return act;
            }
        }
        return null;
    }

    public void finishAll() {
        // Iterates a copy of the map values, so changes to activityMap do not disturb the loop.
        for (WeakReference<CustomActivity> reference : new ArrayList<>(activityMap.values())) {
            if (reference != null && reference.get() != null) {
                reference.get().finish();
            }
        }
    }

    public boolean hasActivities() {
        return activityMap.size() > 0;
    }

    /**
     * True before any activity has started, and again whenever every started activity has stopped.
     */
    public boolean isInBackground() {
        return startedCount <= 0;
    }

    @Nullable
    public CustomActivity getCurrentActivity() {
        CustomActivity ref = null;
        // Prefers the foreground reference while its activity is alive, and otherwise falls back
        // to findTopActivity.
        if (foregroundActivity != null) {
            ref = foregroundActivity.get();
        }
        if (isAlive(ref)) {
            return ref;
        }
        return findTopActivity();
    }

    public WeakReference<CustomActivity> getResumedActivityRef() {
        // Returns the field itself, which is null while no activity is resumed; its referent can
        // also be cleared.
        return resumedActivity;
    }

    /**
     * Each method carries its lifecycle event annotation, so an instance added to an owner's
     * lifecycle receives those six events.
     */
    interface ActivityLifecycleObserver extends LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        void onCreate(@NonNull LifecycleOwner owner);

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        void onDestroy(@NonNull LifecycleOwner owner);

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        void onResume(@NonNull LifecycleOwner owner);

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        void onPause(@NonNull LifecycleOwner owner);

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        void onStart(@NonNull LifecycleOwner owner);

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        void onStop(@NonNull LifecycleOwner owner);
    }
    /**
     * Each call returns a new observer, but every observer writes into this manager's shared
     * fields; owners that are not CustomActivity are ignored in every callback.
     */
    protected LifecycleObserver createLifecycleObserver() {
        return new ActivityLifecycleObserver() {
            @Override
            public void onCreate(@NonNull LifecycleOwner owner) {
                if (owner instanceof CustomActivity) {
                    CustomActivity activity = (CustomActivity) owner;
                    // The same activity is recorded twice: once by hash code for lookup and
                    // counting, and once in order for findTopActivity.
                    activityMap.put(activity.hashCode(), new WeakReference<>(activity));
                    activities.add(new WeakReference<>(activity));
                }
            }

            @Override
            public void onDestroy(@NonNull LifecycleOwner owner) {
                if (owner instanceof CustomActivity) {
                    CustomActivity activity = (CustomActivity) owner;
                    activityMap.remove(activity.hashCode());
                    // Cleared only when the destroyed activity is the foreground one, so
                    // destroying an older activity keeps the current reference.
                    if (foregroundActivity != null && activity.equals(foregroundActivity.get())) {
                        foregroundActivity.clear();
                        foregroundActivity = null;
                    }
                    removeActivity(activity);
                }
            }

            @Override
            public void onResume(@NonNull LifecycleOwner owner) {
                if (owner instanceof CustomActivity) {
                    CustomActivity activity = (CustomActivity) owner;
                    // The old reference is cleared before it is replaced, so anyone still holding
                    // it from getResumedActivityRef sees null.
                    if (resumedActivity != null) {
                        resumedActivity.clear();
                    }
                    resumedActivity = new WeakReference<>(activity);
                    foregroundActivity = new WeakReference<>(activity);
                    // Same dispatch as notifyLifecycleListeners: dead entries are removed now, and
                    // each live listener gets a posted callback unless auto check is enabled.
                    Iterator<WeakReference<ResultCallback<CustomActivity, Lifecycle.State>>> iterator = lifecycleListeners.iterator();
                    while (iterator.hasNext()) {
                        final WeakReference<ResultCallback<CustomActivity, Lifecycle.State>> listener = iterator.next();
                        if (listener != null && null != listener.get()) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (activity != null && !activity.isAutoCheckEnabled()) {
                                        try {
                                            listener.get().onResult(activity, Lifecycle.State.RESUMED);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                            });
                        } else {
                            iterator.remove();
                        }
                    }
                }
            }

            @Override
            public void onPause(@NonNull LifecycleOwner owner) {
                if (owner instanceof CustomActivity) {
                    CustomActivity activity = (CustomActivity) owner;
                    // Only the recorded activity clears the field, so a late pause of an older
                    // activity after a newer one has resumed leaves the newer reference in place.
                    if (resumedActivity != null && activity.equals(resumedActivity.get())) {
                        resumedActivity.clear();
                        resumedActivity = null;
                    }
                }
            }

            @Override
            public void onStart(@NonNull LifecycleOwner owner) {
                if (owner instanceof CustomActivity) {
                    CustomActivity activity = (CustomActivity) owner;
                    // Example: A starts at count 0, so listeners get (A, false) and the count
                    // becomes 1. B starts (2), A stops (1), and B stops (0), so listeners get (B,
                    // true).
                    if (startedCount <= 0) {
                        notifyVisibilityChanged(activity, false);
                    }
                    startedCount++;
                }
            }

            @Override
            public void onStop(@NonNull LifecycleOwner owner) {
                if (owner instanceof CustomActivity) {
                    CustomActivity activity = (CustomActivity) owner;
                    // Decremented before the check, so the notification fires on the stop that
                    // brings the count down to zero.
                    startedCount--;
                    if (startedCount <= 0) {
                        notifyVisibilityChanged(activity, true);
                    }
                }
            }
        };
    }
}
