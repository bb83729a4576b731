/*
 * Keeps a synchronized map from string key to one EventLiveData, created on first request and
 * never removed. EventLiveData counts each setValue, and every observer is wrapped in a FromNow
 * that records the count when it subscribes. LiveData's usual replay of the current value to a new
 * observer is then filtered out, because the count has not moved since subscription.
 */
package com.mibetro.midrive.base.bus;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide event channels: one LiveData per key, shared by whoever posts and observes it. An
 * observer gets the events posted after it subscribed, not one posted before (the callers that
 * need a state read it before they subscribe, e.g. MiDrive.isAppInitialized()).
 */
public class LiveDataBus {

    private static final LiveDataBus INSTANCE = new LiveDataBus();

    private final Map<String, MutableLiveData<Object>> bus = new HashMap<>();

    public static LiveDataBus getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> MutableLiveData<T> with(String key, Class<T> type) {
        // The same key always yields the same instance, whatever class is passed; the class only
        // sets the static type of the result.
        MutableLiveData<Object> data = bus.get(key);
        if (data == null) {
            data = new EventLiveData<>();
            bus.put(key, data);
        }
        return (MutableLiveData<T>) (MutableLiveData<?>) data;
    }

    /** A LiveData that hands each observer only the values set after it subscribed. */
    private static final class EventLiveData<T> extends MutableLiveData<T> {
        private int version;
        private final Map<Observer<? super T>, FromNow<T>> forever = new HashMap<>();

        @Override
        public void setValue(T value) {
            // Counted before super.setValue, which dispatches at once, so the wrappers already see
            // the new version during this dispatch. postValue ends in setValue on the main thread,
            // so posted values are counted too.
            version++;
            super.setValue(value);
        }

        @Override
        public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
            // LiveData stores and calls the wrapper, and the replay it triggers when the owner
            // becomes active is dropped by FromNow.
            super.observe(owner, new FromNow<>(this, observer));
        }

        @Override
        public void observeForever(@NonNull Observer<? super T> observer) {
            // Registering the same observer again is ignored, which keeps one wrapper per
            // observer.
            if (forever.containsKey(observer)) {
                return;
            }
            FromNow<T> wrapper = new FromNow<>(this, observer);
            forever.put(observer, wrapper);
            super.observeForever(wrapper);
        }

        @Override
        public void removeObserver(@NonNull Observer<? super T> observer) {
            // Maps the caller's observer to its stored wrapper; observers not registered forever
            // are passed on as they are.
            FromNow<T> wrapper = forever.remove(observer);
            if (wrapper != null) {
                super.removeObserver(wrapper);
            } else {
                super.removeObserver(observer);
            }
        }
    }

    private static final class FromNow<T> implements Observer<T> {
        private final EventLiveData<T> data;
        private final Observer<? super T> observer;
        private final int since;

        FromNow(EventLiveData<T> data, Observer<? super T> observer) {
            this.data = data;
            this.observer = observer;
            // Example: after two values have been set, since = 2. The replay at version 2 is
            // dropped, and the next setValue raises the version to 3 and is delivered.
            this.since = data.version;
        }

        @Override
        public void onChanged(T value) {
            if (data.version > since) {
                observer.onChanged(value);
            }
        }
    }
}
