/*
 * Uploads a local file to the URL from ApiUrls.uploadUrl in pieces of at most 100 KiB, each sent
 * as its own multipart POST from a background AsyncTask. upload or uploadNamed clears the shared
 * cancelled flag and starts a new UploadTask, whose doInBackground reads each piece from a
 * RandomAccessFile, names it after the file plus an index, and hands it to pushDataSegment for up
 * to six attempts. Progress, the final result and cancellation go to the UploadListener on the
 * main thread, and only while the context is not a destroyed Activity. cancel2 cancels the current
 * task and sets the flag that the segment loop, the retry loop and the callbacks check.
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.protocol.BasicHttpContext;

import com.mibetro.dashcam.constants.ApiUrls;
import com.mibetro.midrive.base.utils.AppLogger;

public class FileUploader {

    /**
     * 102400 bytes per piece; a 250000-byte file is therefore sent as three pieces.
     */
    private static final int SEGMENT_SIZE = 1024 * 100;
    /**
     * Shared between the caller's thread and the background loop; it is cleared by each upload
     * call and set only by cancel2.
     */
    private boolean cancelled;

    /**
     * Multipart entity that counts the bytes written for the request body and reports each new
     * running total to its callback.
     */
    public class ProgressMultipartEntity extends MultipartEntity {

        private final ProgressCallback listener;

        public ProgressMultipartEntity(final ProgressCallback listener) {
            super();
            this.listener = listener;
        }

        public ProgressMultipartEntity(final HttpMultipartMode mode, final ProgressCallback listener) {
            super(mode);
            this.listener = listener;
        }

        public ProgressMultipartEntity(HttpMultipartMode mode, final String boundary, final Charset charset, final ProgressCallback listener) {
            super(mode, boundary, charset);
            this.listener = listener;
        }

        @Override
        public void writeTo(final OutputStream outstream) throws IOException {
            // Wrapping the stream means every byte the parent entity writes passes through the
            // counting stream below.
            super.writeTo(new ProgressOutputStream(outstream, this.listener));
        }

        public class ProgressOutputStream extends FilterOutputStream {

            private final ProgressCallback listener;
            /**
             * Running total for one body write, starting at 0 for each new stream.
             */
            private long bytesWritten;

            public ProgressOutputStream(final OutputStream out, final ProgressCallback listener) {
                super(out);
                this.listener = listener;
                bytesWritten = 0;
            }

            @Override
            public void write(byte[] buffer, int offset, int length) throws IOException {
                // The delegate is written first, so the callback only sees bytes already handed to
                // the underlying stream.
                out.write(buffer, offset, length);
                bytesWritten += length;
                AppLogger.debugTag(LOG_TAG, "transferred [" + bytesWritten + "] len [" + length + "]");
                if (this.listener != null) {
                    this.listener.onBytesWritten(bytesWritten);
                }
            }

            @Override
            public void write(int oneByte) throws IOException {
                // Single-byte writes advance the total by one and report it the same way as block
                // writes.
                out.write(oneByte);
                bytesWritten += 1;
                AppLogger.debugTag(LOG_TAG, "transferred [" + bytesWritten + "]");
                if (this.listener != null) {
                    this.listener.onBytesWritten(bytesWritten);
                }
            }
        }
    }

    private final byte[] BINARY_HEADER =
            "Content-Transfer-Encoding: binary\r\n\r\n".getBytes();

    private final byte[] EIGHT_BIT_HEADER =
            "Content-Transfer-Encoding: 8bit\r\n\r\n".getBytes();
    private final static String LOG_TAG = "f1";

    private UploadListener listener;

    private Context context;

    public FileUploader(Context context, UploadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Posts one piece as a multipart "file" part named fileName and returns true only when the
     * response status line contains "200". Protocol and I/O errors give false and are not
     * rethrown.
     */
    private boolean pushDataSegment(HttpClient httpClient, String url,
                                    byte[] segment, String fileName) {
        HttpPost request = new HttpPost(url);
        boolean success = true;
        try {
            MultipartEntity multipartEntity = new ProgressMultipartEntity(
                        HttpMultipartMode.BROWSER_COMPATIBLE,
                        new ProgressCallback() {

                            @Override
                            public void onStart(long totalLength) {

                            }

                            @Override
                            public void onBytesWritten(long transferred) {

                            }
                        });
            multipartEntity.addPart("file", new ByteArrayBody(segment, fileName));
            request.setEntity(multipartEntity);
            // A fresh BasicHttpContext per attempt keeps no state from one attempt to the next.
            HttpResponse response = httpClient.execute(request, new BasicHttpContext());
            String status = response.getStatusLine().toString();
            AppLogger.debugTag(LOG_TAG, "pushDataSegment " + fileName + ":" + status);
            // The whole status line is searched, so for example "HTTP/1.1 200 OK" counts as
            // success and a null line counts as failure.
            success = status == null || !status.toLowerCase().contains("200") ? false : true;
        } catch (ClientProtocolException e) {
            success = false;
        } catch (IOException e) {
            success = false;
            e.printStackTrace();
        } finally {
            try {
                // Aborting in finally releases the connection whether the post succeeded or threw.
                request.abort();
            } catch (Exception ignore) {
            }
        }
        return success;
    }

    /**
     * Does nothing before the first upload; otherwise it interrupts the task and sets the flag
     * that stops the loops and suppresses onFinished and onProgress.
     */
    public void cancel2() {
        if (uploadTask != null) {
            uploadTask.cancelTask();
            cancelled = true;
        }
    }

    /**
     * Pieces are named after file.getName(); a null upload URL becomes an empty string, which
     * doInBackground rejects with false.
     */
    public void upload(File file) {
        cancelled = false;
        URL url = ApiUrls.uploadUrl(context);
        uploadTask = new UploadTask(url != null ? url.toString() : "", file);
        uploadTask.execute();
    }
    /**
     * Same as upload, but fileName replaces the file's own name when the pieces are named, unless
     * fileName is empty.
     */
    public void uploadNamed(File file,String fileName) {
        cancelled = false;
        URL url = ApiUrls.uploadUrl(context);
        uploadTask = new UploadTask(url != null ? url.toString() : "", file, fileName);
        uploadTask.execute();
    }

    public interface UploadListener {
        void onFinished(boolean result);

        void onProgress(long alreadyRead, long max);

        void onCancelled2();
    }

    /**
     * Holds only the most recent task, so cancel2 reaches only the upload started last.
     */
    private UploadTask uploadTask;

    public class UploadTask extends AsyncTask<String, Long, Boolean> {

        private String url;
        private File file;
        private long fileLength;
        /**
         * Kept as a field so onCancelled can shut down the connection manager that the background
         * loop is using.
         */
        private HttpClient httpClient;
        private String fileName;

        public UploadTask(String url, File file) {
            super();
            this.url = url;
            this.file = file;
        }
        public UploadTask(String url, File file,String fileName) {
            super();
            this.url = url;
            this.file = file;
            this.fileName=fileName;
        }

        public void cancelTask() {
            this.cancel(true);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Returns false before any network work when cancelled, when the URL is empty, or when
            // the file is null or missing.
            if (cancelled) {
                return false;
            }
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            if (file == null || !file.exists()) {
                return false;
            }
            fileLength = file.length();
            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(file, "r");
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                return false;
            }
            // Retries at the HTTP-client level are turned off with a count of 0, so the only
            // retries are the explicit loop below; the socket timeout is 20 seconds.
            httpClient = new DefaultHttpClient();
            ((DefaultHttpClient) httpClient).setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
            int TIMEOUT_MILLISEC = 20000;
            httpClient.getParams().setParameter("http.socket.timeout", TIMEOUT_MILLISEC);
            // Rounds up: 250000 / 102400 = 2 with a remainder, giving 3 pieces; an empty file
            // gives 0 pieces, so the loop is skipped and the task reports (0, 0) and true.
            int segmentCount = (int) (fileLength / SEGMENT_SIZE);
            if ((fileLength % SEGMENT_SIZE) != 0) {
                segmentCount += 1;
            }
            AppLogger.debugTag(LOG_TAG, "PushTask segmentCount :" + segmentCount);
            long readLength = 0;
            int readNum = 0;
            for (int i = 0; i < segmentCount; ++i) {
                // Reported before each piece as (file length, bytes already sent), so the first
                // report carries 0 as its second value.
                publishProgress(fileLength, readLength);
                byte[] segment = null;
                // Only the final piece is shorter; in the 250000-byte example it holds 250000 -
                // 204800 = 45200 bytes.
                if (fileLength - readLength < SEGMENT_SIZE) {
                    segment = new byte[(int) (fileLength - readLength)];
                    readNum = (int) (fileLength - readLength);
                } else {
                    segment = new byte[SEGMENT_SIZE];
                    readNum = SEGMENT_SIZE;
                }
                // segment name: base name plus a two-digit index, the last one marked with "end"
                String fileSuffix = TextUtils.isEmpty(fileName) ? file.getName() : fileName;
                // Indexes below 10 get a leading zero: piece 3 of "a.mp4" becomes "a.mp403", piece
                // 12 becomes "a.mp412".
                if (i < 10) {
                    fileSuffix = fileSuffix + "0" + i;
                } else {
                    fileSuffix = fileSuffix + i;
                }
                // The last piece gets a 50000 ms socket timeout (20000 * 2 + 10000) and the "end"
                // suffix, so a single-piece "a.mp4" is sent as "a.mp400end".
                if (i >= segmentCount - 1) {
                    httpClient.getParams().setParameter("http.socket.timeout", TIMEOUT_MILLISEC * 2 + 10000);
                    fileSuffix = fileSuffix + "end";
                }
                try {
                    // Seeking to readLength matches the file position to the count of bytes
                    // already accepted, since readLength grows only after a successful push.
                    raf.seek(readLength);
                    raf.read(segment, 0, readNum);
                    boolean pushOk = false;
                    // one attempt plus up to five retries, stopping early when cancelled
                    for (int j = 0; j <= 5; ++j) {
                        pushOk = pushDataSegment(httpClient, url, segment, fileSuffix);
                        if (pushOk) {
                            break;
                        } else {
                            if (cancelled) {
                                break;
                            }
                        }
                    }
                    // After the retries run out, or a failed attempt sees the cancelled flag, the
                    // client and file are closed and the whole upload fails; pieces already sent
                    // are not resent.
                    if (!pushOk) {
                        httpClient.getConnectionManager().shutdown();
                        raf.close();
                        return false;
                    } else {
                        readLength = readLength + readNum;
                    }
                } catch (IOException e) {
                    // A segment that cannot be read is not sent, so the upload fails like a
                    // segment the camera refused.
                    e.printStackTrace();
                    httpClient.getConnectionManager().shutdown();
                    try {
                        raf.close();
                    } catch (IOException ignore) {
                    }
                    return false;
                }
                // Cancellation is also checked between pieces, so a cancel that comes during a
                // successful push stops the upload before the next piece.
                if (cancelled) {
                    httpClient.getConnectionManager().shutdown();
                    try {
                        raf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            }
            // Final report with both values equal to the file length, sent before the resources
            // are released.
            publishProgress(fileLength, fileLength);
            httpClient.getConnectionManager().shutdown();
            try {
                raf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A cancelled upload never calls onFinished, even when doInBackground had already
            // returned a result.
            if (!isActivityDestroyed() && listener != null && !cancelled) {
                listener.onFinished(result);
            }
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            // values[0] is the file length and values[1] the bytes sent so far, in the order given
            // to publishProgress.
            if (!isActivityDestroyed() && listener != null && !cancelled) {
                listener.onProgress(values[0], values[1]);
            }
        }

        /**
         * AsyncTask runs this on the main thread instead of onPostExecute once cancel has been
         * called; shutting down the connection manager stops a post still in flight.
         */
        @Override
        protected void onCancelled() {
            if (httpClient != null) {
                try {
                    httpClient.getConnectionManager().shutdown();
                    httpClient = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!isActivityDestroyed() && listener != null) {
                listener.onCancelled2();
            }
        }
    }

    public interface ProgressCallback {
        public void onStart(long totalLength);

        public void onBytesWritten(long bytesWritten);
    }


    /**
     * A null context counts as destroyed; a context that is not an Activity is never treated as
     * destroyed. Activity.isDestroyed needs API 17, which the annotation marks.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean isActivityDestroyed() {
        if (context == null) {
            return true;
        } else if (context instanceof Activity
                && ((Activity) context).isDestroyed()) {
            return true;
        }
        return false;
    }

}
