/*
 * Toast helper with two modes. Static makers build centered toasts from one of two layouts, with
 * an optional icon that spins when it is the progress icon. The singleton's showToast throttles
 * toasts. While the last one is still within its time window, a new text is posted to a
 * main-thread handler to run after the remaining time, replacing any pending text. The handler
 * then re-enters showToast.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.R;

public class ToastManager {

    /**
     * Window lengths in milliseconds, used to judge whether the last toast is still on screen.
     */
    private static final int TOAST_DURATION_LONG = 3 * 1000;
    private static final int TOAST_DURATION_SHORT = 1 * 1000;

    private static ToastManager instance;

    public static synchronized ToastManager getInstance() {
        if (instance == null) {
            instance = new ToastManager();
        }
        return instance;
    }

    /**
     * Never assigned, so it keeps the default 0; every throttled message uses this what value.
     */
    private static int messageWhat;

    /**
     * Guards the check-and-replace of currentToast in showToast.
     */
    private Object lock = new Object();

    private ToastEntry currentToast;

    private Handler handler;


    private ToastManager() {
        // Bound to the main looper, so delayed toasts are shown on the UI thread whatever thread
        // called showToast.
        handler = new ToastHandler(Looper.getMainLooper());
    }

    private Context getAppContext() {
        return BaseApplication.getAppContext();
    }

    private static View createToastView(Context context, @DrawableRes int id, CharSequence text) {
        View layout;
        TextView msg;
        // A nonzero id selects the dark layout with an icon; 0 selects the text-only layout.
        if (id != 0){
            layout = LayoutInflater.from(context).inflate(R.layout.base_dark_toast, null);
            msg = layout.findViewById(R.id.tv_message);
            ImageView image = layout.findViewById(R.id.image_icon);
            image.setImageResource(id);

            // The progress icon keeps spinning
            if (id == R.mipmap.base_ic_progress_circle) {
                // Rotates about the image centre once every 2000 ms, repeating without end.
                Animation animation=new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,  0.5f);
                animation.setDuration(2000);
                animation.setRepeatCount(Animation.INFINITE);
                image.startAnimation(animation);
            }
        }else{
            layout = LayoutInflater.from(context).inflate(R.layout.toast_xml, null);
            msg = layout.findViewById(R.id.tv_message);
        }
        msg.setText(text);
        return layout;
    }

    /**
     * Builds a centered toast with an optional icon; the application context is used.
     */
    public static Toast makeToast(Context context, CharSequence msg, @DrawableRes int id) {
        Toast toast = new Toast(BaseApplication.getAppContext());
        toast.setView(createToastView(BaseApplication.getAppContext(), id, msg));
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);

        return toast;
    }

    public static Toast makeErrorToast(Context context, CharSequence msg) {
        return makeToast(context, msg, R.drawable.base_ic_error);
    }

    public static Toast makeLoadingToast(Context context, CharSequence msg){
        return makeToast(context, msg, R.mipmap.base_ic_progress_circle);
    }

    public static Toast makeSuccessToast(Context context, CharSequence msg) {
        return makeToast(context, msg, R.drawable.base_ic_success);
    }

    public static Toast makePlainToast(Context context, CharSequence msg) {
        return makeToast(context, msg, 0);
    }

    public static Toast makeToastWithIcon(Context context, CharSequence msg, @DrawableRes int id) {
        return makeToast(context, msg, id);
    }

    public static Toast makeLongToast(Context context, CharSequence msg, @DrawableRes int id) {
        Toast toast = makeToast(context, msg, id);
        toast.setDuration(Toast.LENGTH_LONG);
        return toast;
    }

    public static Toast makeWarningToast(Context context, CharSequence msg){
        return makeToast(context, msg, R.drawable.base_ic_waring);
    }

    /**
     * Builds a plain text toast with the entry's duration; the passed context is only used to
     * reach the window manager.
     */
    private void displayToast(Context context, ToastEntry entry) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point p = new Point();
        wm.getDefaultDisplay().getSize(p);
        View v = createToastView(getAppContext(), 0, entry.text);
        Toast toast = new Toast(getAppContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(entry.duration);
        toast.setView(v);
        toast.show();
    }

    public void showToast(Context context, final String text) {
        ToastEntry toastEntry;
        synchronized (lock) {
            // Shows the toast at once when nothing has been shown or the last window has passed;
            // the new entry becomes the reference for later calls.
            if (currentToast == null || ToastEntry.isExpired(currentToast)) {
                currentToast = toastEntry = new ToastEntry(text);
            } else {
                // Example: after a toast at t=0, a second text at t=1000 is posted to run at
                // t=3000. A third text at t=1500 removes it and is posted for the same time, so
                // only the latest survives.
                handler.removeMessages(messageWhat);
                handler.sendMessageDelayed(handler.obtainMessage(messageWhat, text),
                        ToastEntry.getRemainingTime(currentToast));
                return;
            }
        }
        // Displayed outside the lock, so inflating and showing the view does not hold it.
        displayToast(context, toastEntry);

    }

    public void resetCurrentToast() {
        // Clearing the entry lets the next showToast display immediately.
        currentToast = null;
    }

    public class ToastEntry {

        String text;

        int duration;

        long startTime;

        public ToastEntry(String text) {
            this.text = text;
            // Always LENGTH_LONG here, so the checks below use the 3000 ms window.
            this.duration = Toast.LENGTH_LONG;
            startTime = System.currentTimeMillis();
        }

        /**
         * Expired strictly after the window: 3000 ms for the long duration, 1000 ms otherwise.
         */
        private boolean checkExpired() {
            if (duration == Toast.LENGTH_LONG) {
                return System.currentTimeMillis() - startTime > TOAST_DURATION_LONG;
            } else {
                return System.currentTimeMillis() - startTime > TOAST_DURATION_SHORT;
            }
        }

        private long computeRemainingTime() {
            long diff = System.currentTimeMillis() - startTime;
            // A clock set back before startTime counts as 0 elapsed.
            if (diff < 0) {
                diff = 0;
            }
            if (duration == Toast.LENGTH_LONG) {
                // Example: 1200 ms after start with the long window gives 1800; at or past 3000 it
                // gives 0.
                return diff < TOAST_DURATION_LONG ? TOAST_DURATION_LONG - diff : 0;
            } else {
                return diff < TOAST_DURATION_SHORT ? TOAST_DURATION_SHORT - diff : 0;
            }
        }

        static boolean isExpired(ToastEntry entry) {
            return entry.checkExpired();
        }

        static long getRemainingTime(ToastEntry entry) {
            return entry.computeRemainingTime();
        }
    }

    private class ToastHandler extends Handler {
        public ToastHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == messageWhat) {
                // Re-enters showToast, which shows the text if the window has passed or
                // reschedules it for the time left.
                showToast(getAppContext(), (String) msg.obj);
            }
        }
    }
}
