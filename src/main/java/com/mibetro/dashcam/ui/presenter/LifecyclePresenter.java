/*
 * Presenter tied to a component lifecycle. Each callback carries the matching Lifecycle.Event
 * annotation, so once the presenter is registered as an observer, the lifecycle invokes them from
 * create through destroy. start and observeState are outside that event flow.
 */
package com.mibetro.dashcam.ui.presenter;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import callback.Consumer2;

public interface LifecyclePresenter extends LifecycleObserver {

    public void start();

    public void observeState(Consumer2<Boolean> liveData);

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate(LifecycleOwner owner);

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart(LifecycleOwner owner);

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume(LifecycleOwner owner);

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause(LifecycleOwner owner);

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop(LifecycleOwner owner);

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy(LifecycleOwner owner);
}
