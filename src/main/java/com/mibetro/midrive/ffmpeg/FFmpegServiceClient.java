/*
 * Runs ffmpeg requests in FFmpegCMDService for callers and delivers the results on the main
 * thread. Each runCommand or fetchVideoInfo call builds a new task that binds to the service,
 * sends its request through the IFFmpeg binder once connected, and reposts every remote listener
 * call to the main looper. ServiceTask holds what each binding needs: the application context, the
 * main-thread Handler, a connected flag and the ServiceConnection. Subclasses supply only
 * onServiceBound. After a command's final success or failure, or after the video-info answer, the
 * task unbinds itself.
 */
package com.mibetro.midrive.ffmpeg;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.mibetro.midrive.remote.FFmpegCMDParam;
import com.mibetro.midrive.remote.FFmpegCMDService;
import com.mibetro.midrive.remote.FFmpegVideoInfo;
import com.mibetro.midrive.remote.ICMDListener;
import com.mibetro.midrive.remote.IFFmpeg;
import com.mibetro.midrive.remote.IVideoInfoCallback;

public class FFmpegServiceClient {

    /**
     * Every method is invoked on the main thread; onProgress gets a percentage that
     * FFmpegCommandRunnable clamps to 0..100.
     */
    public interface CommandCallback {

        public void onFailure();

        public void onProgress(int progress);

        public void onSuccess();
    }

    /**
     * onResult receives null when the probe found no parseable Duration line or the remote call
     * threw.
     */
    public interface VideoInfoCallback {

        public void onResult(FFmpegVideoInfo result);
    }

    /**
     * Returns at once because binding is asynchronous; callback may be null, since every delivery
     * checks for null first.
     */
    public static void runCommand(Context context, String[] cmd, CommandCallback callback) {
        new CommandTask(context, cmd, callback).bindService();
    }

    public static void fetchVideoInfo(Context context, String videoPath, VideoInfoCallback callback) {
        new VideoInfoTask(context, videoPath, callback).bindService();
    }

    /**
     * Sends one argument array to the service and relays progress and the final outcome for a
     * single binding.
     */
    private static class CommandTask extends ServiceTask {

        private CommandCallback callback;
        private String[] commands;

        public CommandTask(Context context, String[] commands, CommandCallback callback) {
            super(context);
            this.commands = commands;
            this.callback = callback;

        }

        @Override
        void onServiceBound(IBinder binder) {
            try {
                // The arguments are wrapped in a Parcelable so they can be passed through the
                // binder call.
                FFmpegCMDParam param = new FFmpegCMDParam(commands);
                // The stub's methods are called off the main thread, so each one reposts to the
                // main looper before touching the caller's callback.
                IFFmpeg.IFFmpegStub.asInterface(binder).execute(param, new ICMDListener.ICMDListenerStub() {

                    @Override
                    public void onFailure() throws RemoteException {
                        postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFailure();
                                }
                            }
                        });
                        // Failure is a final event, so the binding is released here; onProgress
                        // does not unbind because more calls follow it.
                        unbindService();
                    }

                    @Override
                    public void onProgress(final int progress) throws RemoteException {
                        postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onProgress(progress);
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess() throws RemoteException {
                        postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSuccess();
                                }
                            }
                        });
                        unbindService();
                    }
                });
            } catch (Exception e) {
                // An exception from asInterface or execute is reported to the caller as an
                // ordinary failure.
                e.printStackTrace();
                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                });
            }
        }
    }

    private static class VideoInfoTask extends ServiceTask {

        private VideoInfoCallback callback;
        private String videoPath;

        public VideoInfoTask(Context context, String videoPath, VideoInfoCallback callback) {
            super(context);
            this.videoPath = videoPath;
            this.callback = callback;
        }

        @Override
        void onServiceBound(IBinder binder) {
            try {
                // The callback stub gets exactly one onVideoInfo call per request, so the binding
                // is released right after it.
                IFFmpeg.IFFmpegStub.asInterface(binder).getVideoInfo(videoPath, new IVideoInfoCallback.VideoInfoCallbackStub() {

                    @Override
                    public void onVideoInfo(final FFmpegVideoInfo info) throws RemoteException {
                        postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onResult(info);
                                }
                            }
                        });
                        unbindService();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // A null result here matches the null the service sends when it could
                            // not parse a duration.
                            callback.onResult(null);
                        }
                    }
                });
            }
        }
    }

    /**
     * Holds one binding's lifecycle: call bindService once, let onServiceBound send the work, and
     * call unbindService when the final answer arrives.
     */
    private abstract static class ServiceTask {

        private Context appContext;
        /**
         * Stays true until the first onServiceConnected, so the request is sent at most once per
         * task.
         */
        private boolean notConnected = true;
        /**
         * Posting through a main-looper Handler makes callbacks run on the UI thread, whatever
         * thread the stub was called on.
         */
        private Handler mainHandler = new Handler(Looper.getMainLooper());

        public ServiceTask(Context context) {
            // Uses the application context so the binding is not tied to the lifetime of a
            // short-lived context such as an Activity.
            appContext = context.getApplicationContext();
        }

        void postToMainThread(Runnable r) {
            mainHandler.post(r);
        }

        ServiceConnection connection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName component, IBinder binder) {
                // A second connection on the same task means the request was already sent, so the
                // task releases the binding instead of repeating the work.
                if (!notConnected) {
                    unbindService();
                    return;
                }
                notConnected = false;
                onServiceBound(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName component) {}
        };

        public void bindService() {
            // BIND_AUTO_CREATE creates the service if it is not running, so the caller needs no
            // startService first.
            appContext.bindService(new Intent(appContext, FFmpegCMDService.class), connection, Context.BIND_AUTO_CREATE);
        }

        void unbindService() {
            // Passes the same connection object given to bindService, which is how the platform
            // finds the binding to release.
            appContext.unbindService(connection);
        }

        abstract void onServiceBound(IBinder binder);
    }
}
