package com.mibetro.midrive.base.bus;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide event channels: one LiveData per key, shared by whoever posts and observes it. A
 * channel keeps its last value, so an observer that comes later still gets it.
 */
public class LiveDataBus {

    private static final LiveDataBus INSTANCE = new LiveDataBus();

    private final Map<String, MutableLiveData<Object>> bus = new HashMap<>();

    public static LiveDataBus getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> MutableLiveData<T> with(String key, Class<T> type) {
        MutableLiveData<Object> data = bus.get(key);
        if (data == null) {
            data = new MutableLiveData<>();
            bus.put(key, data);
        }
        return (MutableLiveData<T>) (MutableLiveData<?>) data;
    }
}
