package com.mibetro.midrive.app.gallery.shortvideo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.StatFs;
import android.util.LruCache;
import android.widget.ImageView;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.base.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Trims a clip for publishing (action com.mibetro.midrive.action.video.trim, started by
 * PublishActivity for a result). Extras: "file" (the clip), "videoStart" (its start time, ms),
 * "hevc", "rs_path" (its recorded-data file). It shows ShortVideoTrimFragment; once the range is
 * cut, ShortVideoResultFragment picks the cover, and the result goes back with the cut file, the
 * cover, the matching RS file, speed, codec, size and time range.
 */
public class VideoTrimActivity extends BaseActivity {

    public String trimDir;
    private final List<TrimResult> trimResults = new ArrayList<>();
    private TrimParams trimParams;
    private final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /**
     * The cut clip the result screen works on.
     */
    public static class TrimParams {
        public String resultFile;
        public String rsFile;
        public float speed;
        public boolean hevc;
        public int width;
        public int height;
        public long startTime;
        public long endTime;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String input = intent.getStringExtra("file");
        long videoStart = intent.getLongExtra("videoStart", System.currentTimeMillis());
        boolean hevc = intent.getBooleanExtra("hevc", false);
        String rsPath = intent.getStringExtra("rs_path");
        trimDir = FileUtil.getCacheSubPath("trim");
        new File(trimDir).mkdirs();
        String output = new File(trimDir, "trim_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        trimResults.add(new TrimResult(input, output, videoStart, hevc, 1f, rsPath));
        if (findFragment(ShortVideoTrimFragment.class) == null) {
            loadRootFragment(android.R.id.content, ShortVideoTrimFragment.newInstance());
        }
    }

    public List<TrimResult> getTrimResults() {
        return trimResults;
    }

    /**
     * Called when the cut is done: keeps what the result screen and the caller need, then opens
     * the result screen.
     */
    public void initTrimParams() {
        TrimResult result = trimResults.get(trimResults.size() - 1);
        TrimParams params = new TrimParams();
        params.resultFile = result.outputPath;
        File rs = FileUtil.getRsdFile(result.outputPath);
        params.rsFile = rs.exists() ? rs.getAbsolutePath() : null;
        params.speed = result.getSpeed();
        params.hevc = result.hevc;
        params.width = result.width;
        params.height = result.height;
        params.startTime = result.videoStart;
        params.endTime = result.videoStart + result.length;
        trimParams = params;
        start(ShortVideoResultFragment.newInstance());
    }

    public TrimParams getTrimParams() {
        return trimParams;
    }

    /**
     * Whether the trim folder has room for another copy of the clip.
     */
    public boolean hasEnoughStorage() {
        TrimResult result = trimResults.isEmpty() ? null : trimResults.get(trimResults.size() - 1);
        long needed = result != null && result.inputPath != null ? new File(result.inputPath).length() : 0;
        StatFs stat = new StatFs(trimDir);
        return stat.getAvailableBytes() > needed;
    }

    public Bitmap loadCachedBitmap(String key) {
        return key == null ? null : bitmapCache.get(key);
    }

    public void cacheBitmap(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            bitmapCache.put(key, bitmap);
        }
    }

    /**
     * Shows the cached frame for key, if it was extracted already.
     */
    public void loadThumbnail(ImageView view, String key) {
        Bitmap bitmap = loadCachedBitmap(key);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }

    public void finishWithResult(String coverPath) {
        Intent data = new Intent();
        data.putExtra("resultFile", trimParams.resultFile);
        data.putExtra("resultFileThumb", coverPath);
        data.putExtra("resultRsFile", trimParams.rsFile);
        data.putExtra("video_speed", trimParams.speed);
        data.putExtra("isHevc", trimParams.hevc);
        data.putExtra("width", trimParams.width);
        data.putExtra("height", trimParams.height);
        data.putExtra("startTime", trimParams.startTime);
        data.putExtra("endTime", trimParams.endTime);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bitmapCache.evictAll();
    }
}
