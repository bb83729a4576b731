/*
 * Abstract RelativeLayout base that registers itself as an Observer on an ObservableTask. It
 * observes while attached to a window and deregisters when detached. Subclasses supply update().
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.mibetro.midrive.base.ui.helper.ObservableTask;

import java.util.Observer;

public abstract class DeviceSnapshotView<T extends ObservableTask> extends RelativeLayout implements Observer {

    private ObservableTask observable;

    public DeviceSnapshotView(Context context) {
        super(context);
    }

    public DeviceSnapshotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceSnapshotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setObservable(T observable) {
        // Switching to a different task deregisters from the old one first; passing the same task
        // skips this and registers again.
        if (this.observable != null && !this.observable.equals(observable)) {
            this.observable.deleteObserver(this);
        }
        // Null only clears the reference, because the step above already deregistered from the old
        // task.
        if (observable == null) {
            this.observable = null;
            return;
        }
        this.observable = observable;
        this.observable.addObserver(this);

    }

    /**
     * Returns false unless a subclass overrides it.
     */
    public boolean hasOverlay() {
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again after onDetachedFromWindow removed the view, so a reattached view
        // resumes receiving updates.
        if (this.observable != null)
            this.observable.addObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.observable != null)
            this.observable.deleteObserver(this);
    }
}
