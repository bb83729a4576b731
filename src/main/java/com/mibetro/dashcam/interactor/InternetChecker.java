/*
 * Checks internet reachability by sending a HEAD request on an AsyncTask to one probe host chosen
 * at random. It then tells a listener on the main thread whether the check succeeded, passing the
 * elapsed time on failure. Any HTTP response code counts as reachable; only a malformed URL or an
 * I/O error counts as failure. Timeouts grow with a static counter shared by all instances.
 */
package com.mibetro.dashcam.interactor;

import android.os.AsyncTask;

import com.mibetro.midrive.base.utils.AppLogger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

public class InternetChecker {
    public static String[] probeHosts = new String[]{"http://wwww.baidu.com", "http://www.sina.com.cn", "http://www.qq.com/"};
    private ConnectivityCheckTask checkTask;
    private ConnectivityListener listener;
    private long latency;

    /**
     * Cycles through 1 to 4 across calls, giving connect and read timeouts of 300, 600, 900 and
     * 1200 ms, then wraps back to 300.
     */
    private static int retryCount = 0;

    public InternetChecker() {
    }

    public void cancel() {
        // cancel(true) interrupts the background request, and a cancelled AsyncTask skips
        // onPostExecute, so the listener hears nothing.
        this.checkTask.cancel(true);
    }

    public void check(ConnectivityListener listener) {
        this.checkTask = new InternetChecker.ConnectivityCheckTask();
        this.checkTask.execute();
        this.listener = listener;
    }

    public class ConnectivityCheckTask extends AsyncTask<String, Long, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            long from = System.currentTimeMillis();
            Random r = new Random();
            // nextInt(length) picks index 0, 1 or 2 with equal chance on each run.
            String workerHost = InternetChecker.probeHosts[r.nextInt(InternetChecker.probeHosts.length)];
            AppLogger.debug("ApiInternetCheck:" + workerHost);
            try {
                URL url = new URL(workerHost);
                HttpURLConnection urlc = (HttpURLConnection)url.openConnection();
                if(retryCount > 3){
                    retryCount = 0;
                }
                retryCount++;
                urlc.setConnectTimeout(300*retryCount);
                urlc.setReadTimeout(300*retryCount);

                urlc.setRequestMethod("HEAD");
                urlc.setUseCaches(false);
                urlc.connect();
                AppLogger.debug("ApiInternetCheck:" + urlc.getResponseCode());
                // Latency is measured on success too, but it is passed to the listener only on
                // failure.
                latency = System.currentTimeMillis() - from;
                return true;
            } catch (MalformedURLException e) {
                AppLogger.warn("ApiInternetCheck error:", e);
            } catch (IOException e) {
                AppLogger.warn("ApiInternetCheck error:", e);
            }
            AppLogger.debug("ApiInternetCheck fail");
            latency = System.currentTimeMillis() - from;
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread after doInBackground; if no listener is set, the result is
            // dropped.
            if (result) {
                if (listener != null) {
                    listener.onSuccess();
                }
            } else {
                if (listener != null) {
                    listener.onFailure(latency);
                }
            }
        }
    }

    public interface ConnectivityListener {
        void onSuccess();

        void onFailure(long latency);
    }
}
