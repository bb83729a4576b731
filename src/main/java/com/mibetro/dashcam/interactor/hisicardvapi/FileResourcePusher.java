/*
 * Uploads a local file to a device over HTTP, either by handing the whole file to FileUploader or
 * by cutting it into blocks that are posted one at a time as multipart requests. startPush creates
 * a PushPageTask, an AsyncTask whose doInBackground picks the path from useHelper. The task
 * reports progress as (total length, position) pairs through publishProgress and hands the outcome
 * to PushCallback on the UI thread. The cancelled flag is shared by this object and the task:
 * cancel4 sets it, and the block loop, uploadSegment and the UI callbacks check it. An upload can
 * resume from a byte offset.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.utils.FileUploader;
import com.mibetro.midrive.base.utils.AppLogger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.concurrent.CountDownLatch;

import kotlin.Unit;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.AbstractContentBody;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.BasicHttpContext;

public class FileResourcePusher {

    private static final String LOG_TAG = "ApiResourcePush2";

    private final Context context;

    private final PushCallback callback;

    private PushPageTask pushTask;

    /**
     * Static, so uploadSegment calls from every FileResourcePusher instance in the process run one
     * at a time.
     */
    private final static Object LOCK = new Object();

    /**
     * Cleared by startPush and set by cancel4. It is read on the background thread by the block
     * loop and uploadSegment, and on the UI thread by the callbacks, which stop reporting while it
     * is true.
     */
    private boolean cancelled;

    /**
     * Picks the upload path in doInBackground: true hands the whole file to FileUploader, and
     * false sends the blocks from this class.
     */
    private final Boolean useHelper;

    private FileUploader helper;

    public FileResourcePusher(Context context, PushCallback callback) {
        this(context, callback, false);
    }

    /**
     * With useHelper true the FileUploader is created here; doInBackground also creates one if it
     * is missing when the helper path runs.
     */
    public FileResourcePusher(Context context, PushCallback callback, Boolean useHelper) {
        this.context = context;
        this.callback = callback;
        this.useHelper = useHelper;
        if (useHelper) {
            helper = new FileUploader();
        }
    }

    /**
     * Ceiling division. A size of 10 with a block of 4 gives 2 whole blocks plus a remainder, so
     * the result is 3. A zero block throws ArithmeticException.
     */
    private int countBlocks(long size, long block) {
        int totalCount = (int) (size / block);
        if (size % block != 0) {
            totalCount++;
        }
        return totalCount;
    }

    /**
     * Sets cancelled only when there is a task or helper to stop; with neither, the flag keeps its
     * value. cancelPush makes AsyncTask call onCancelled instead of onPostExecute.
     */
    public void cancel4() {
        AppLogger.debug("===> cancel cancel");
        if (pushTask != null) {
            pushTask.cancelPush();
            cancelled = true;
        }
        if (helper != null) {
            helper.cancelUpload();
            cancelled = true;
        }
    }

    /**
     * Each call clears cancelled and starts a new task. The target URL is built from deviceId, and
     * pushUrl is passed on as the task's fileKey. offset is the byte where sending starts and
     * mBlockMaxSize is the block length; neither is checked here.
     */
    public void startPush(BaseDeviceActivity activity, File file, String fileName, String pushUrl, Long offset, Long mBlockMaxSize, String deviceId) {
        cancelled = false;
        pushTask = new PushPageTask(AppConstants.buildPushUrl(activity, deviceId), file, fileName, pushUrl, offset, mBlockMaxSize);
        pushTask.execute();
    }

    /**
     * A null context counts as gone, and an Activity counts as gone once it is destroyed. Any
     * other Context never counts as gone. The task checks this before every callback.
     */
    public boolean isActivityGone() {
        if (context == null) return true;
        if (context instanceof Activity) {
            return ((Activity) context).isDestroyed();
        }
        return false;
    }

    /**
     * Posts one block as a multipart part named filename. It returns true only when the status
     * line contains 200, for example "HTTP/1.1 200 OK". It returns false for any other status, for
     * an I/O or protocol error, or when the push was cancelled while the request ran;
     * doInBackground retries the block on false.
     */
    private boolean uploadSegment(final HttpClient httpClient, String uploadURL, byte[] data, String fileName, String fileKey, ProgressListener mListener) {
        synchronized (LOCK) {
            HttpPost httpPost = new HttpPost(uploadURL);
            // Sends "Expect: 100-continue" and waits at most 10 ms for the interim reply before
            // sending the body anyway.
            httpPost.addHeader("Expect", "100-continue");
            httpPost.getParams().setIntParameter("http.protocol.wait-for-continue", 10);
            try {
                ProgressMultipartEntity requestEntity = new ProgressMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

                // Only segments above 5 MB report their write progress
                if (data.length > 5 * 1024 * 1024) {
                    requestEntity.addPart("filename", new ProgressContentBody(data, fileName, mListener));
                } else
                    requestEntity.addPart("filename", new ByteArrayBody(data, fileName));
                httpPost.setEntity(requestEntity);

                HttpResponse response = httpClient.execute(httpPost, new BasicHttpContext());
                // If cancel4 ran while the request was in flight, the response is ignored and the
                // block counts as failed.
                if(cancelled) {
                    return false;
                }

                String status = response.getStatusLine().toString();
                AppLogger.debugTag(LOG_TAG, "pushDataSegment " + fileName + ":" + status);
                return status != null && status.toLowerCase().contains("200");
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
                AppLogger.debug("===> push error " + e.getMessage());
                e.printStackTrace();
            } finally {
                try {
                    // Aborting in finally releases the connection whatever the outcome; any error
                    // from the abort is ignored.
                    httpPost.abort();
                } catch (Exception ignored) {
                }

            }
            return false;
        }
    }

    /**
     * Called on the UI thread. onProgress gets the total length first and the current position
     * second. onFinished gets the result of a push that was not cancelled, and onCancelled4 is
     * called for a cancelled task.
     */
    public interface PushCallback {
        void onFinished(boolean success);

        void onProgress(long length, long pos);

        void onCancelled4();
    }

    /**
     * Multipart entity whose writeTo sends the body through a byte counter. The counter only logs
     * running totals and calls no listener.
     */
    public static class ProgressMultipartEntity extends MultipartEntity {

        public ProgressMultipartEntity() {
        }

        public ProgressMultipartEntity(HttpMultipartMode mode) {
            super(mode);
        }

        public ProgressMultipartEntity(HttpMultipartMode mode, String dashes, Charset charset) {
            super(mode, dashes, charset);
        }

        @Override
        public void writeTo(OutputStream outstream) throws IOException {
            super.writeTo(new CountingOutputStream(outstream));
        }

        public class CountingOutputStream extends FilterOutputStream {

            private long count = 0;

            public CountingOutputStream(final OutputStream out) {
                super(out);
            }

            /**
             * Forwards the whole slice in one call. FilterOutputStream's default would instead
             * write it byte by byte through write(int).
             */
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
                count += len;
                AppLogger.debugTag(LOG_TAG, "transferred [" + count + "] len [" + len + "]");

            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                count += 1;
                AppLogger.debugTag(LOG_TAG, "transferred [" + count + "]");

            }
        }
    }

    /**
     * Binary octet-stream body over an in-memory byte array that reports bytes written to its
     * listener. data must not be null, and listener must be non-null because writeTo calls it for
     * every chunk.
     */
    public static class ProgressContentBody extends AbstractContentBody {

        private final String fileName;
        private final byte[] data;
        private ProgressListener listener;

        public ProgressContentBody(final byte[] data, final String mimeType, String fileName, ProgressListener listener) {
            super(mimeType);
            if (data == null) {
                throw new IllegalArgumentException("byte[] may not be null");
            }
            this.data = data;
            this.fileName = fileName;
            this.listener = listener;
        }

        @Override
        public long getContentLength() {
            return data.length;
        }


        @Override
        public String getFilename() {
            return fileName;
        }

        public ProgressContentBody(final byte[] data, String fileName, ProgressListener listener) {
            this(data, "application/octet-stream", fileName, listener);
        }

        @Override
        public String getCharset() {
            return null;
        }

        @Override
        public String getTransferEncoding() {
            return "binary";
        }

        @Override
        public void writeTo(OutputStream outstream) throws IOException {
            // Writes in 512 KB chunks and passes the running total each time. A 6 MB block gives
            // 12 calls, the last one with 6291456.
            int bufLen = 512 * 1024;
            InputStream is = new ByteArrayInputStream(data);

            try {
                byte[] buf = new byte[bufLen];
                int len;
                int transferred = 0;
                while ((len = is.read(buf)) != -1) {
                    outstream.write(buf, 0, len);
                    transferred += len;
                    listener.onBytesWritten(transferred);
                }
                outstream.flush();
            } finally {
                is.close();
            }
        }
    }

    /**
     * onBytesWritten receives the bytes written so far within the current block, not within the
     * whole file.
     */
    public interface ProgressListener {

        void onStart(long mBlockCount);

        void onBytesWritten(long amount);
    }

    /**
     * Runs one push on a background thread. offset advances as blocks succeed, and sentBytes holds
     * the whole file length once doInBackground starts.
     */
    public class PushPageTask extends AsyncTask<String, Long, Boolean> {

        private final String url;
        private final File file;
        private final String fileName;
        private final String fileKey;
        private Long offset;
        private final Long blockSize;
        private long sentBytes;
        private HttpClient httpClient;

        /**
         * On the helper path, doInBackground blocks on this latch until onPushResult counts it
         * down once.
         */
        private CountDownLatch latch;
        /**
         * Set in onPostExecute, so progress updates that arrive after the result are dropped.
         */
        private boolean finished = false;

        private boolean uploadResult = false;

        /**
         * Completion callback for FileUploader. It stores the success flag and releases the
         * waiting background thread; the string argument is ignored. It returns null as its Unit
         * result.
         */
        private Unit onPushResult(Boolean aBoolean, String s) {
            uploadResult = aBoolean;
            latch.countDown();
            return null;
        }

        public PushPageTask(String url, File file, String fileName, String fileKey, Long offset, Long blockSize) {
            this.url = url;
            this.file = file;
            this.fileKey = fileKey;
            this.fileName = fileName;
            this.offset = offset;
            this.blockSize = blockSize;
        }

        /**
         * cancel(true) also interrupts the background thread. On the helper path this ends
         * latch.await with InterruptedException, and the task returns false.
         */
        public void cancelPush() {
            AppLogger.debug("===> PushPageTask cancelPush()");
            cancel(true);
        }

        @Override
        protected void onPreExecute() {

        }

        /**
         * Progress callback for FileUploader. It publishes its second argument as the length and
         * its first as the position, which is the order onProgress(length, pos) expects.
         */
        private Unit publishTransfer(Long size, Long total) {
            publishProgress(total, size);
            return null;
        }


        /**
         * Returns false at once if the push is already cancelled, the URL is empty or the file is
         * missing. The helper path waits for FileUploader's result. Otherwise blocks are read from
         * offset onward and each is posted up to three times. An offset at or past the file length
         * skips straight to full progress and returns true.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            AppLogger.debug("doInBackground ===> url:" + url);
            if (cancelled) {
                return false;
            }
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            if (file == null || !file.exists()) {
                return false;
            }
            sentBytes = file.length();
            if (useHelper) {
                latch = new CountDownLatch(1);
                if (helper == null) {
                    helper = new FileUploader();
                }
                helper.uploadFile(url, file, fileName, (v1, v2) -> onPushResult(v1, v2), (v1, v2) -> publishTransfer(v1, v2));
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return false;
                }
                return uploadResult;
            }
            RandomAccessFile raf = null;
            DefaultHttpClient dhc = null;
            if (offset < sentBytes) {
                try {
                    raf = new RandomAccessFile(file, "r");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return false;
                }
                dhc = new DefaultHttpClient();
                httpClient = dhc;
                // Turns off the client's own retries, because the loop below does the retrying.
                // Reads time out after 20 seconds.
                dhc.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));

                dhc.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20 * 1000);
                // Example: a length of 10, blockSize 4 and offset 6 give totalCount 3 and
                // startIndex 1. The blocks are bytes 6 to 7 and then 8 to 9, so i takes the values
                // 1 and 2.
                int totalCount = countBlocks(sentBytes, blockSize);
                final int startIndex = (int) (offset / blockSize);
                for (int i = startIndex; i <= (totalCount - 1) && i >= startIndex; i++) {
                    publishProgress(sentBytes, offset);
                    long block;
                    if (i == startIndex) {
                        // The first block runs from the resume offset to the next block boundary
                        if ((startIndex + 1) * blockSize > sentBytes) {
                            block = sentBytes - offset;
                        } else {
                            block = blockSize * (startIndex + 1) - offset;
                        }
                    } else {
                        // Later blocks start on a block boundary, and the last one takes whatever
                        // is left, for example 10 - 8 = 2.
                        if (sentBytes - offset >= blockSize) {
                            block = blockSize;
                        } else {
                            block = sentBytes - offset;
                        }
                    }
                    // The whole block is held in memory, so blockSize sets the memory used and
                    // must fit in an int.
                    byte[] data = new byte[(int) block];
                    String sendName = TextUtils.isEmpty(fileName) ? file.getName() : fileName;
                    try {
                        raf.seek(offset);
                        raf.read(data, 0, data.length);
                        int retry = 0;
                        // Every attempt resends the same data. onBytesWritten reports offset plus
                        // the bytes written so far, and it fires only for blocks over 5 MB.
                        while (!uploadSegment(dhc, url, data, sendName, fileKey, new ProgressListener() {

                            @Override
                            public void onStart(long mBlockCount) {

                            }

                            @Override
                            public void onBytesWritten(long amount) {
                                publishProgress(sentBytes, offset + amount);
                            }
                        })) {
                            // retry is compared before it is incremented. Failures at 0 and 1 lead
                            // to a retry and the third failure gives up, so each block gets three
                            // attempts. Cancellation stops at once.
                            if (cancelled || retry++ >= 2) {
                                    dhc.getConnectionManager().shutdown();
                                    try {
                                        raf.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    return false;
                                }
                        }
                        AppLogger.debugTag(LOG_TAG, sendName + "  ---" + "offset :" + offset + " ---- block : " + block + "  totalCount ： " + totalCount +
                                "  start count " + i + " --- " + "file length " + sentBytes);
                        // offset moves only after the block succeeds, so it always marks the next
                        // unsent byte.
                        offset += block;
                    } catch (IOException e) {
                        e.printStackTrace();
                        dhc.getConnectionManager().shutdown();
                        try {
                            raf.close();
                        } catch (IOException closeError) {
                            closeError.printStackTrace();
                        }
                        return false;
                    }
                    // Checked after each block, so a cancel stops the push before the next block
                    // is read.
                    if (cancelled) {
                        dhc.getConnectionManager().shutdown();
                        try {
                            raf.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                }
            }
            // Reached after the last block, or directly when offset is already at or past the file
            // length.
            publishProgress(sentBytes, sentBytes);
            if (dhc != null) {
                dhc.getConnectionManager().shutdown();
            }
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            finished = true;
            // A cancelled push reports nothing here; onCancelled covers that case.
            if (!isActivityGone() && callback != null && !cancelled) {
                callback.onFinished(result);
            }
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            if (!finished && !isActivityGone() && callback != null && !cancelled) {
                callback.onProgress(values[0], values[1]);
            }
        }


        @Override
        protected void onCancelled() {
            // httpClient is only set on the block path; on the helper path only the callback below
            // runs.
            if (httpClient != null) {
                try {
                    httpClient.getConnectionManager().shutdown();
                    httpClient = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!isActivityGone() && callback != null) {
                callback.onCancelled4();
            }
        }
    }

}
