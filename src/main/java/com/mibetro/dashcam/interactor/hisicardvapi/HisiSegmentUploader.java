/*
 * Uploads a file to AppConstants.getUploadUrl in 1 MiB pieces, each sent as its own multipart
 * POST. startUpload builds a fresh UploadTask, which reads each piece from a RandomAccessFile on
 * the background thread and sends it through postSegment, retrying failed posts. Progress and the
 * final outcome reach the UploadListener on the main thread. The shared cancelled flag is set by
 * cancelUpload and cleared by startUpload; it is checked between pieces and between retries, and
 * it also silences the progress and finish callbacks. A startSegment above zero resumes from a
 * later piece.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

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
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.BasicHttpContext;

import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.midrive.base.utils.AppLogger;

public class HisiSegmentUploader {
    private static final String TAG = "p0";
    /**
     * Static, so postSegment lets only one post run at a time across every HisiSegmentUploader
     * instance, not just within one.
     */
    private static final Object LOCK = new Object();
    /**
     * Piece size in bytes (1048576); it fixes both each piece's file offset and the segment count.
     */
    private static final int SEGMENT_SIZE = 1024 * 1024;

    private UploadTask uploadTask;

    private Context context;
    /**
     * Set by cancelUpload and cleared by startUpload; doInBackground polls it between pieces and
     * retries, and the progress and finish callbacks stay silent while it is set.
     */
    private boolean cancelled;

    public HisiSegmentUploader(Context context, UploadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private UploadListener listener;

    public interface UploadListener {
        void onProgress(long totalLength, long transfferedLength);

        void onCancelled3();

        void onFinished(boolean finished);
    }

    /**
     * Ceiling division: a 2621440-byte file is 2 full pieces plus a 524288-byte remainder, so 3. A
     * zero length gives 0, and the upload loop then posts nothing.
     */
    public static int segmentCount(long length) {
        int segs = (int) (length / SEGMENT_SIZE);
        if (length % SEGMENT_SIZE != 0) {
            segs++;
        }
        return segs;
    }

    /**
     * Posts one piece as a multipart part named "file" with fileName as its file name. It returns
     * true only when the status line text contains "200", as in "HTTP/1.1 200 OK"; any exception
     * yields false, which the caller counts as a failed attempt.
     */
    private boolean postSegment(HttpClient httpClient, String url, byte[] body, String fileName, String type) {
        synchronized (LOCK) {
            HttpPost httpPost = new HttpPost(url);
            try {
                // This write listener is empty, so SegmentEntity's byte counting only feeds its
                // debug log.
                MultipartEntity entity = new SegmentEntity(HttpMultipartMode.BROWSER_COMPATIBLE, new WriteListener() {
                    @Override
                    public void onStart(long len) {
                    }

                    @Override
                    public void onBytesWritten(long len) {
                    }
                });
                entity.addPart("file", new ByteArrayBody(body, fileName));
                httpPost.setEntity(entity);

                HttpResponse response = httpClient.execute(httpPost, new BasicHttpContext());
                String tag = response.getStatusLine().toString();

                AppLogger.debugTag(TAG, "pushDataSegment " + fileName + ":" + tag);
                if (tag != null) {
                    if (tag.toLowerCase().contains("200")) {
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            } catch (ClientProtocolException e) {
            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                // Aborting in finally releases the request after every attempt, successful ones
                // included.
                try {
                    httpPost.abort();
                } catch (Exception e2) {
                }
            }
            return false;
        }
    }

    /**
     * Does nothing before the first startUpload. cancel(true) may interrupt the background thread,
     * and the flag makes doInBackground stop at its next check.
     */
    public void cancelUpload() {
        if (uploadTask != null) {
            uploadTask.cancelTask();
            cancelled = true;
        }
    }

    /**
     * A new UploadTask is built per call, because an AsyncTask instance can be executed only once.
     */
    public void startUpload(File file, String fileName, String type, int startSegment) {
        cancelled = false;
        uploadTask = new UploadTask(AppConstants.getUploadUrl(), file, fileName, type, startSegment);
        uploadTask.execute();
    }

    public class UploadTask extends AsyncTask<String, Long, Boolean> {
        private int startSegment = 0;
        private HttpClient httpClient;

        @Override
        protected void onPreExecute() {
        }

        private String url;
        private File file;
        private String fileName;
        private String extraArg;
        private long totalLength;

        /**
         * type is stored as extraArg for postSegment. A startSegment of zero or less keeps the
         * default 0, so the upload begins at the first piece.
         */
        public UploadTask(String fileUrl, File file, String fileName, String type, int startSegment) {
            super();
            this.url = fileUrl;
            this.file = file;
            this.extraArg = type;
            this.fileName = fileName;
            if (startSegment > 0) {
                this.startSegment = startSegment;
            }
        }

        public void cancelTask() {
            cancel(true);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Each failed precondition returns false before any file or network work starts.
            if (cancelled) {
                return false;
            }
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            if (file == null || !file.exists()) {
                return false;
            }
            totalLength = file.length();

            final RandomAccessFile randomFile;
            try {
                randomFile = new RandomAccessFile(file, "r");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            DefaultHttpClient client = new DefaultHttpClient();
            httpClient = client;
            // Automatic retries are turned off, so the loop below does all the retrying;
            // SO_TIMEOUT limits each socket read to 20000 ms.
            client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
            client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);

            int segmentCount = segmentCount(totalLength);
            // Byte offset of the first piece to send: resuming at startSegment 2 starts at
            // 2097152.
            long seek = startSegment * SEGMENT_SIZE;

            AppLogger.debugTag(TAG, "PushTask segmentCount :" + segmentCount);

            int count;
            for (int i = startSegment; i < segmentCount; i++) {
                // Reports the bytes already sent before each piece, so a three-piece file reports
                // 0, 1048576 and 2097152, then the total after the loop.
                publishProgress(totalLength, seek);

                count = SEGMENT_SIZE;
                byte[] body;
                // Only the last piece can be shorter: for a 2621440-byte file, piece 2 starts at
                // 2097152 and gets a 524288-byte buffer.
                if (totalLength - seek < SEGMENT_SIZE) {
                    count = (int) (totalLength - seek);
                    body = new byte[count];
                } else {
                    body = new byte[SEGMENT_SIZE];
                }
                // segment name: base name + two-digit index, the last segment gets an "end" suffix
                String tempFileName;
                if (TextUtils.isEmpty(fileName)) {
                    tempFileName = file.getName();
                } else {
                    tempFileName = fileName;
                }
                // With base "clip" and 3 pieces the names are "clip00", "clip01" and "clip02end";
                // index 12 gives "clip12".
                if (i < 10) {
                    tempFileName += "0" + i;
                } else {
                    tempFileName += i;
                }
                if (i >= segmentCount - 1) {
                    tempFileName += "end";
                }
                try {
                    randomFile.seek(seek);
                    randomFile.read(body, 0, count);
                    int retryCount = 0;
                    // A piece gets at most three posts: the first plus two retries. A cancel or
                    // the third failure shuts the client down and closes the file before returning
                    // false.
                    while (!postSegment(client, url, body, tempFileName, extraArg)) {
                        if (cancelled || retryCount >= 2) {
                            client.getConnectionManager().shutdown();
                            randomFile.close();
                            return false;
                        }
                        retryCount++;
                    }
                    // The offset advances only after a successful post, so it points at the next
                    // unsent piece.
                    seek = seek + count;
                } catch (IOException e) {
                    e.printStackTrace();
                    client.getConnectionManager().shutdown();
                    try {
                        randomFile.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                    return false;
                }
                // Checked after each sent piece, so a cancel stops the upload before the next
                // piece starts.
                if (cancelled) {
                    client.getConnectionManager().shutdown();
                    try {
                        randomFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            }
            // This final report equals the total, because the per-piece reports stop one piece
            // short of it.
            publishProgress(totalLength, totalLength);
            client.getConnectionManager().shutdown();
            try {
                randomFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The result goes only to a live context and not after cancelUpload. When cancel(true)
            // takes effect, AsyncTask calls onCancelled instead of this method.
            if (!isContextDestroyed() && listener != null && !cancelled) {
                listener.onFinished(result);
            }
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            // values are (totalLength, bytes sent so far), as published by doInBackground.
            if (!isContextDestroyed() && listener != null && !cancelled) {
                listener.onProgress(values[0], values[1]);
            }
        }


        @Override
        protected void onCancelled() {
            // Shutting the client down here can cut off a post still running on the background
            // thread.
            if (httpClient != null) {
                try {
                    httpClient.getConnectionManager().shutdown();
                    httpClient = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Unlike the other callbacks, this is not gated on the cancelled flag.
            if (!isContextDestroyed() && listener != null) {
                listener.onCancelled3();
            }
        }

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean isContextDestroyed() {
        if (context == null) {
            return true;
        } else if (context instanceof Activity) {
            return ((Activity) context).isDestroyed();
        }
        return false;
    }

    /**
     * Multipart entity whose writeTo sends its output through ProgressOutputStream, so the bytes
     * written are counted and passed to a WriteListener.
     */
    public class SegmentEntity extends MultipartEntity {

        private final WriteListener progressListener;

        public SegmentEntity(WriteListener progressListener) {
            super();
            this.progressListener = progressListener;
        }

        @Override
        public void writeTo(OutputStream outstream) throws IOException {
            super.writeTo(new ProgressOutputStream(outstream, progressListener));
        }

        public SegmentEntity(final HttpMultipartMode mode, WriteListener progressListener) {
            super(mode);
            this.progressListener = progressListener;
        }

        public SegmentEntity(final HttpMultipartMode mode, String boundary, Charset charset, WriteListener progressListener) {
            super(mode,boundary,charset);
            this.progressListener = progressListener;
        }

        public class ProgressOutputStream extends FilterOutputStream {
            private final WriteListener listener;
            private long bytesWritten;

            public ProgressOutputStream(OutputStream out, WriteListener progressListener) {
                super(out);
                this.listener = progressListener;
                this.bytesWritten = 0;
            }

            @Override
            public void write(byte[] buf, int offset, int len) throws IOException {
                out.write(buf, offset, len);
                bytesWritten += len;
                AppLogger.debugTag(TAG, "transferred [" + bytesWritten + "] len [" + len + "]");
                if (listener != null) {
                    listener.onBytesWritten(bytesWritten);
                }
            }

            @Override
            public void write(int oneByte) throws IOException {
                out.write(oneByte);
                bytesWritten += 1;
                AppLogger.debugTag(TAG, "transferred [" + bytesWritten + "]");
                if (listener != null) {
                    listener.onBytesWritten(bytesWritten);
                }
            }
        }

    }

    /**
     * ProgressOutputStream calls onBytesWritten with a cumulative byte count after each write.
     */
    public interface WriteListener {
        void onStart(long totalBytes);

        /**
         * @param bytesWritten bytes written so far
         */
        void onBytesWritten(long bytesWritten);
    }
}
