/*
 * Shows CustomToasts one at a time, using a FIFO queue and Handler messages. enqueue adds a toast
 * and posts MSG_SHOW for the head unless the head is already shown. MSG_SHOW displays the toast
 * and schedules MSG_DISMISS after its duration. When the hide animation ends, the view is removed,
 * the head is polled off and MSG_NEXT shows the following toast. The head stays queued while it is
 * on screen, so later toasts wait behind it.
 */
package com.mibetro.midrive.base.ui.toast;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.os.Handler;
import android.os.Message;

import java.util.LinkedList;
import java.util.Queue;

public class ToastManager extends Handler {

    /**
     * The head is the toast on screen or about to be shown; it leaves the queue only when its hide
     * animation ends.
     */
    private final Queue<CustomToast> queue = new LinkedList<CustomToast>();

    private static ToastManager instance;

    private static final int MSG_SHOW = 0x123;
    private static final int MSG_DISMISS = 0x456;
    private static final int MSG_NEXT = 0x789;

    private ToastManager() {
    }

    /**
     * The no-argument Handler constructor binds the singleton to the Looper of the thread that
     * first calls this, so that thread must have a Looper, and every message is handled on it.
     */
    public static synchronized ToastManager getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new ToastManager();
        return instance;
    }

    private void dismiss(final CustomToast toast) {
        AnimatorSet animator = toast.getHideAnimator();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                toast.getContainer().removeView(toast.getView());
                CustomToast.ToastCallback callback = toast.getCallback();
                if (callback != null) {
                    callback.onDismiss(toast);
                }
                // Removing the head here, and not at show time, makes the next toast wait until
                // this one has fully animated out.
                queue.poll();
                sendEmptyMessage(MSG_NEXT);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    private void displayToast(CustomToast toast) {
        // Guards against a second MSG_SHOW for the same head. Two quick enqueues can both post one
        // before the first is handled.
        if (toast.isShown()) {
            return;
        }
        // Empties the container so it holds only this view.
        toast.getContainer().removeAllViews();
        toast.getContainer().addView(toast.getView());
        toast.getShowAnimator().start();
        CustomToast.ToastCallback callback = toast.getCallback();
        if (callback != null) {
            callback.onShow(toast);
        }
        Message msg = Message.obtain();
        msg.what = MSG_DISMISS;
        msg.obj = toast;
        // The dismiss delay starts when the entrance starts, so the 300 ms default show animation
        // counts toward the duration.
        this.sendMessageDelayed(msg, toast.getDuration());
    }

    public void enqueue(CustomToast toast) {
        queue.offer(toast);
        showNext();
    }

    /**
     * Only the head is considered; later toasts wait until the head's dismissal polls it off and
     * posts MSG_NEXT.
     */
    public void showNext() {
        if (queue.isEmpty()) {
            return;
        }
        CustomToast toast = queue.peek();
        if (toast != null && !toast.isShown()) {
            Message msg = Message.obtain();
            msg.what = MSG_SHOW;
            msg.obj = toast;
            this.sendMessage(msg);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // MSG_NEXT comes from sendEmptyMessage, so its obj is null; that branch never uses the
        // toast.
        CustomToast toast = (CustomToast) msg.obj;
        switch (msg.what) {
            case MSG_SHOW:
                displayToast(toast);
                break;
            case MSG_DISMISS:
                dismiss(toast);
                break;
            case MSG_NEXT:
                showNext();
                break;
        }
    }
}
