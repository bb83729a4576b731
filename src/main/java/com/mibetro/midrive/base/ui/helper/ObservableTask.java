/*
 * Observable task that runs itself each time a new observer is registered and calls the
 * onNoObservers hook once none are left. The constructor's TaskQueue and the deprecated methods
 * keep nothing and do nothing beyond returning ready.
 */
package com.mibetro.midrive.base.ui.helper;

import com.mibetro.midrive.base.service.TaskQueue;

import java.util.Observable;
import java.util.Observer;

import callback.ActionCallback;

public abstract class ObservableTask extends Observable implements ActionCallback {


    public ObservableTask() {
    }

    public ObservableTask(TaskQueue taskQueue) {
    }

    /**
     * 延迟时间
     */
    @Deprecated
    public void setDelay(long delayMillis) {
    }

    /**
     * 各种各样的初始化
     */
    @Deprecated
    public void onInit() {
    }

    /**
     * 确定是否可以run
     *
     * @return 默认返回true
     */
    @Deprecated
    public boolean isReady() {
        return true;
    }

    @Override
    public void addObserver(Observer o) {
        int preSize = countObservers();
        super.addObserver(o);
        // Observable ignores an observer that is already present, so run only fires for a real
        // addition.
        if (preSize != countObservers()) {
            runSafely();
        }
    }

    public void runSafely() {
        try {
            run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    synchronized public void deleteObserver(Observer o) {
        super.deleteObserver(o);
        // Fires even if the removed observer was not registered, as long as none remain.
        if (countObservers() <= 0) {
            onNoObservers();
        }
    }

    @Override
    synchronized public void deleteObservers() {
        super.deleteObservers();
        onNoObservers();
    }

    public void onNoObservers() {
    }

}
