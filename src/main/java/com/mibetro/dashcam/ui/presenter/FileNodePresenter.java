/*
 * Presenter for browsing device file nodes: it turns a HisiFileNode into name, title, path and
 * time strings, reloads the listing, opens a chosen media file and reacts to path changes. This
 * interface does not extend LifecycleObserver, so the lifecycle annotations take effect only when
 * an implementing class is also a LifecycleObserver added to a Lifecycle.
 */
package com.mibetro.dashcam.ui.presenter;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.mibetro.dashcam.model.MediaFileItem;
import com.mibetro.dashcam.model.hisi.HisiFileNode;

public interface FileNodePresenter {
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void onCreate(LifecycleOwner owner);
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onResume(LifecycleOwner owner);
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onPause(LifecycleOwner owner);
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onStop(LifecycleOwner owner);
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy(LifecycleOwner owner);
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onStart(LifecycleOwner owner);
    String getNodeName(HisiFileNode node);
    String getNodeTitle(HisiFileNode node);
    String getNodePath(HisiFileNode node);
    String getNodeTime(HisiFileNode node);
    void refreshFiles();
    void openMediaFile(MediaFileItem file);
    void onPathChanged(String s);
}
