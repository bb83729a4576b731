/*
 * Draws GPS coordinates and speed over a video for the player's current second. setDataSource
 * starts a background GpsParseTask that fetches raw bytes with VideoUtils.getGps, cuts them into
 * 36-byte records and stores parsed records in a SparseArray keyed by time position. If any record
 * was parsed, a self-rescheduling handler message invalidates the view once a second, and onDraw
 * looks up the record for the current playback second and draws right-aligned outlined text. The
 * task checks the URL against dataSource both after fetching and on delivery, so results for a
 * source that has since changed are dropped. Static byte helpers support the parsing.
 */
package com.mibetro.midrive.viewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.LogUtils;

import java.lang.ref.WeakReference;

import tv.danmaku.ijk.media.viewer.VideoUtils;

public class GPSInfoView extends View {

    private static final String TAG = "GPSInfoView";
    private static final int MSG_REFRESH = 1;

    /**
     * Every record must be exactly this long; a shorter trailing block is skipped by parseRecord.
     */
    private static final int BYTES_PER_RECORD = 36;

    private String dataSource;
    private SparseArray<VideoGpsInfo> recordsByTime;
    private Paint textPaint;
    private Paint strokePaint;

    /**
     * Created on the constructing thread; it drives the once-a-second refresh loop.
     */
    private final Handler handler = new LocalHandler(this);

    private AbstractVideoPlayer mediaPlayer;

    private static class LocalHandler extends Handler {

        /**
         * Holds the view weakly so queued messages do not keep a detached view reachable.
         */
        WeakReference<GPSInfoView> owner;

        @Override
        public void handleMessage(Message msg) {
            if (owner != null) {
                GPSInfoView gpsInfoView = owner.get();
                if (gpsInfoView != null) {
                    gpsInfoView.onRefreshTick(msg);
                }
            }
        }

        private LocalHandler(GPSInfoView gpsInfoView) {
            owner = new WeakReference<>(gpsInfoView);
        }
    }

    public GPSInfoView(Context context) {
        super(context);
        initPaints();
    }

    public GPSInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public GPSInfoView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    public static String bytesToHex(byte[] hashBytes) {
        StringBuilder sb = new StringBuilder();
        if (isEmptyBytes(hashBytes)) {
            return sb.toString();
        }
        for (int i = 0; i < hashBytes.length; i++) {
            // Formats each byte as two uppercase hex digits, so a byte of -1 becomes "FF".
            sb.append(String.format("%02X", hashBytes[i]));
        }
        return sb.toString();
    }

    public static boolean isEmptyBytes(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }

    /**
     * Needs at least four bytes. With needFromLow true bytes {0x01,0,0,0} give 1; with false the
     * same bytes give 16777216.
     */
    public static int bytesToInt(byte[] bytes, boolean needFromLow) {
        return needFromLow ? ((bytes[0] & 0xff) | ((bytes[1] & 0xff) << 8) | ((bytes[2] & 0xff) << 16) | ((bytes[3] & 0xff) << 24))
                : ((bytes[3] & 0xff) | ((bytes[2] & 0xff) << 8) | ((bytes[1] & 0xff) << 16) | ((bytes[0] & 0xff) << 24));
    }

    public static byte[] copyFromOffset(byte[] buff, int offset) {
        // The third argument is a length, so this copies everything from offset to the end.
        return copyOfRange(buff, offset, buff.length - offset);
    }

    public static byte[] copyOfRange(byte[] orig, int offset, int newLength) {
        byte[] copy = new byte[newLength];
        System.arraycopy(orig, offset, copy, 0, newLength);
        return copy;
    }

    public static byte[] subBytesChecked(byte[] buffer, int startInclude, int endInclude) {
        if (buffer == null) {
            return null;
        }
        // Any index outside the buffer returns null instead of throwing; callers must handle null.
        if (startInclude < 0
                || startInclude >= buffer.length
                || endInclude < 0
                || endInclude >= buffer.length) {
            return null;
        }
        if (startInclude > endInclude) {
            return null;
        }
        // Both ends are inclusive, so 0..3 yields four bytes.
        byte[] ret = new byte[endInclude - startInclude + 1];
        for (int i = startInclude; i <= endInclude; i++) {
            ret[i - startInclude] = buffer[i];
        }
        return ret;
    }

    private void initPaints() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(DensityUtils.dpToPx(getResources(), 14));
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.white_60_transparent));
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setTextAlign(Paint.Align.RIGHT);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(ContextCompat.getColor(getContext(), R.color.gps_bord));
        strokePaint.setTextSize(DensityUtils.dpToPx(getResources(), 14));
        strokePaint.setStrokeWidth(1f);
        recordsByTime = new SparseArray<>();
    }

    public void onRefreshTick(Message msg) {
        switch (msg.what) {
            case MSG_REFRESH:
                // Reschedules itself before invalidating, keeping a redraw every second until
                // removeMessages cancels it in setDataSource.
                handler.sendEmptyMessageDelayed(MSG_REFRESH, 1000);
                invalidate();
                break;
        }
    }

    public void setDataSource(String url, AbstractVideoPlayer player) {
        // The player is always replaced, even when the URL is empty or unchanged and no parsing is
        // started.
        mediaPlayer = player;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url.equals(dataSource)) {
            return;
        }
        dataSource = url;
        // Old records and the pending refresh are cleared before the new parse, so nothing from
        // the previous source is drawn meanwhile.
        recordsByTime.clear();
        handler.removeMessages(MSG_REFRESH);
        new GpsParseTask().execute(url);
    }

    private class GpsParseTask extends AsyncTask<String, Void, SparseArray<VideoGpsInfo>> {

        private String sourceUrl;

        @Override
        protected SparseArray<VideoGpsInfo> doInBackground(String... strings) {
            sourceUrl = strings[0];
            SparseArray<VideoGpsInfo> parsed = new SparseArray<>();
            byte[] buffer = VideoUtils.getGps(strings[0]);
            // 检查ijkplayer加载的资源是否已经发生变化
            if (!strings[0].equals(dataSource)) {
                return null;
            }
            if (buffer == null || buffer.length <= 0) {
                return null;
            }
            // Rounds up: an 80-byte buffer gives 3 blocks, the last being bytes 72..79.
            int recordCount = blockCount(buffer.length);
            for (int i = 0; i < recordCount; i++) {
                VideoGpsInfo record;
                // True only for the last block, which is cut at the buffer end; with 80 bytes
                // block 2 has 8 bytes and parseRecord returns null for it.
                if (((i + 1) * BYTES_PER_RECORD) > buffer.length - 1) {
                    record = parseRecord(subBytesChecked(buffer, i * BYTES_PER_RECORD, buffer.length - 1));
                } else {
                    record = parseRecord(subBytesChecked(buffer, i * BYTES_PER_RECORD, (i + 1) * BYTES_PER_RECORD - 1));
                }
                if (record != null) {
                    // Records with the same time position overwrite earlier ones.
                    parsed.put(record.getTimePos(), record);
                }
            }
            return parsed;
        }

        private int blockCount(int length) {
            int d = length / BYTES_PER_RECORD;
            if (length % BYTES_PER_RECORD != 0) {
                d++;
            }
            return d;
        }

        private VideoGpsInfo parseRecord(byte[] recordBuffer) {
            if (recordBuffer == null || recordBuffer.length != BYTES_PER_RECORD) return null;

            VideoGpsInfo videoGpsInfo = new VideoGpsInfo();
            int gpsExist = bytesToInt(subBytesChecked(recordBuffer, 0, 3), true);
            // Fields are read only when the first little-endian int is 1; otherwise the object is
            // returned with no setters called.
            if (gpsExist == 1) {
                videoGpsInfo.setGpsExist(gpsExist);
                videoGpsInfo.setValid(bytesToInt(subBytesChecked(recordBuffer, 4, 7), true));
                videoGpsInfo.setTimePos(bytesToInt(subBytesChecked(recordBuffer, 8, 11), true));
                // Raw value is divided by 1000 and rounded, so 45600 becomes 46.
                videoGpsInfo.setSpeed(Math.round(bytesToInt(subBytesChecked(recordBuffer, 12, 15), true) / 1000f));
                // Bytes 16 and 21 are single-character hemisphere markers placed before latitude
                // and longitude in onDraw.
                videoGpsInfo.setNs((char) recordBuffer[16]);
                videoGpsInfo.setLatitude(formatCoordinate(bytesToInt(subBytesChecked(recordBuffer, 17, 20), true)));
                videoGpsInfo.setEw((char) recordBuffer[21]);
                videoGpsInfo.setLongitude(formatCoordinate(bytesToInt(subBytesChecked(recordBuffer, 22, 25), true)));
            }
            LogUtils.debugTag(TAG, "xxxx gps data = " + bytesToHex(recordBuffer) + "  - " + videoGpsInfo.toString());
            return videoGpsInfo;
        }

        private String formatCoordinate(int coordinate) {
            // For 3130500: value 31.305, whole part 31, fraction .305 read as 30.5 and divided by
            // 60 gives 0.50833, rounded to four places, giving "31.5083".
            final double value = (double) coordinate / 100000;
            final int temp1 = (int) value;
            final double minute = (value - temp1) * 100 / 60;
            final int temp2 = Math.round((float) minute * 10000);
            return String.format("%.4f", temp1 + (double) temp2 / 10000);
        }

        @Override
        protected void onPostExecute(SparseArray<VideoGpsInfo> videoGpsInfoSparseArray) {
            super.onPostExecute(videoGpsInfoSparseArray);
            // Rechecks the URL on the main thread, since dataSource may have changed after
            // doInBackground finished.
            if (videoGpsInfoSparseArray == null || !sourceUrl.equals(dataSource)) {
                return;
            }
            recordsByTime = videoGpsInfoSparseArray;
            // The refresh loop starts only when at least one record was parsed.
            if (videoGpsInfoSparseArray.size() > 0) {
                handler.sendEmptyMessage(MSG_REFRESH);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mediaPlayer != null) {
            long currentPosition = mediaPlayer.getCurrentPosition();
            // Positions are in milliseconds and truncated to whole seconds, so 12750 looks up key
            // 12.
            int seconds = (int) Math.floor(currentPosition / 1000d);
            VideoGpsInfo videoGpsInfo = recordsByTime.get(seconds);
            // Nothing is drawn when no record matches this second or its first field was not 1.
            if (videoGpsInfo != null && videoGpsInfo.getIsGpsExist() > 0) {
                String xyText, speedText;
                if (videoGpsInfo.getIsValid() > 0) {
                    xyText = videoGpsInfo.getNs() + videoGpsInfo.getLatitude() + "," + videoGpsInfo.getEw() + videoGpsInfo.getLongitude();
                    speedText = videoGpsInfo.getSpeed() + "km/h";
                } else {
                    // Present but invalid records show dashes instead of values.
                    xyText = "-,-";
                    speedText = "- km/h";
                }
                // Stroke text is drawn first and fill text on top, giving outlined text
                // right-aligned at the view's width with baselines at 14dp and 32dp.
                canvas.drawText(xyText, getWidth(), DensityUtils.dpToPx(getResources(), 14), strokePaint);
                canvas.drawText(speedText, getWidth(), DensityUtils.dpToPx(getResources(), 32), strokePaint);
                canvas.drawText(xyText, getWidth(), DensityUtils.dpToPx(getResources(), 14), textPaint);
                canvas.drawText(speedText, getWidth(), DensityUtils.dpToPx(getResources(), 32), textPaint);
            }
        }
    }
}
