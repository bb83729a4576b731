/*
 * Downloads a run of dash-cam recordings covering a requested time window, trims them to that
 * window with FFmpeg, joins them into one MP4 and registers it as a local media item. start()
 * builds a reactive chain that, for each node, fetches the file into a temp directory, gathers RS
 * data and watermark data, and on non-legacy devices strips data tracks. onStepComplete counts
 * finished nodes and, after the last one, calls buildCommands and runCommands. runCommands runs
 * the trim commands one at a time through callbacks, then concatSegments joins the files and
 * combineAndSave merges RS data and writes the database entry. The steps share state in fields, so
 * start() must run first because it creates the lists that later steps fill.
 */
package com.mibetro.dashcam.task;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.constants.ApiUrls;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.hisi.HisiFileNode;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.DateUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.LocalMediaItem;
import com.mibetro.midrive.base.model.MasterWaterMarkData;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.JsonUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.ffmpeg.FFmpegServiceClient;
import com.mibetro.midrive.remote.FFmpegVideoInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import tv.danmaku.ijk.media.viewer.Mp4DataReader;
import tv.danmaku.ijk.media.viewer.RsData;

import callback.Function;

public class VideoDownloadTask {
    private static final String logTag = "VideoDownLoadTask";
    public static final String RSD_EXTENSION = ".RSD";
    public static final String MP4_EXTENSION = ".MP4";
    public static final String MP4_LOWER_EXTENSION = ".mp4";
    /**
     * Supplies the device identity (getType2, getPluginName, deviceId, channel, module), the
     * content resolver, and the context for the FFmpeg and database calls.
     */
    private final BaseDeviceActivity activity;
    private final DownloadListener listener;
    /**
     * Downloaded segments, their trimmed copies and the concat list file live here; the directory
     * is deleted at the start of each run and again after success.
     */
    private String tempDirName = FileUtil.getFilesSubPath("temp_video");
    private final String videoDirName = FileUtil.getFilesSubPath("Video");
    /**
     * Only read in downloadNode for model category 1, where "0", "1" and "2" choose the URL and
     * any other value falls back to the low-resolution one.
     */
    private final String resolution;

    private boolean rsEnabled;

    /**
     * Byte count over all segments of a run, including reused temp files; it is the numerator of
     * the download progress.
     */
    private long downloadedBytes = 0L;
    /**
     * Starts at 1 so the first report is nonzero; downloads raise it to at most 91, and each
     * successful trim command adds progressStep.
     */
    private int progress = 1;
    protected CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Sum of all node file sizes, set in prepareDownload; it is the denominator of the download
     * progress.
     */
    long totalFileSize = 0;
    /**
     * One (node, duration) pair per node, in node order; its size is the count that onStepComplete
     * waits for.
     */
    private List<Pair<HisiFileNode, Long>> nodeDurations;
    /**
     * Each entry pairs the downloadedFiles index that the command's output replaces with the
     * FFmpeg argv; runCommands consumes it from the front.
     */
    private List<Pair<Integer, String[]>> ffmpegCommands;
    /**
     * Filled in download order by downloadNode; the trim steps replace the first and last entries
     * with their trimmed files before concatSegments reads the list.
     */
    List<File> downloadedFiles;
    private File outputFile;
    private File rsOutputFile;
    private int completedCount;
    /**
     * Legacy path: RSD files extracted from each MP4, each paired with that node's
     * time-lapse-adjusted duration.
     */
    List<Pair<File, Long>> rsFiles;
    /**
     * Non-legacy path: raw RS bytes fetched over HTTP, each paired with the node's
     * time-lapse-adjusted duration.
     */
    List<Pair<byte[], Long>> rsDataList;
    /**
     * Milliseconds cut from the front of the first file (divided by the time-lapse scale when
     * needed); also passed to the RS merge.
     */
    private long cutOffset;
    /**
     * Milliseconds cut from the end of the last file; the RS merge stops at the last node's
     * duration minus this value.
     */
    private long cutEndOffset;
    /**
     * Holds only the download chain from start(); cancel() disposes it, and downloadFile stops
     * reading once it is disposed.
     */
    private Disposable disposable;
    int progressStep;
    /**
     * Requested window; buildCommands compares it with the first and last node times to work out
     * the cut offsets.
     */
    Date startTime;
    Date endTime;
    List<HisiFileNode> nodes;
    /**
     * MWMV2 watermark JSON from the first segment that carries supported data; it stays empty if
     * none does.
     */
    String logoData;

    public VideoDownloadTask(BaseDeviceActivity activity, Date startTime, Date
            endTime, List<HisiFileNode> nodes, String resolution, boolean rsEnable
            , DownloadListener listener) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.nodes = nodes;
        this.activity = activity;
        this.listener = listener;
        this.resolution = resolution;
        this.rsEnabled = rsEnable;
    }

    /**
     * Devices whose getType2() is below 86 take the legacy path: RS data is parsed out of each MP4
     * locally and no data-track stripping runs.
     */
    private boolean isLegacyDevice() {
        return activity.getType2()<86;
    }



    /**
     * Wraps downloadRsData so it fits the flatMap chain; the pair is passed through unchanged.
     */
    private ObservableSource<Pair<File, HisiFileNode>> downloadRsStream(HisiFileNode node,
                                                                        Pair<File, HisiFileNode> pair) {
        return Observable.just(node)
                .flatMap(n -> downloadRsData(pair, n));
    }

    /**
     * Returns the text after the last "/", or the whole string when there is none; used both as
     * the temp file name and as the download marker key.
     */
    String fileName(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * Example: nodes "A-1.MP4" and "B-2.MP4" give "A-1-2.MP4", because the part after the last "-"
     * of the last name is appended to the first name without ".MP4". The RSD name adds the current
     * millis, e.g. "A-1-2-<millis>.RSD", so repeated exports do not share an RS file.
     */
    void prepareOutputNames() {
        String videoNameBuilder = nodes.get(0).getName();
        if (nodes.size() > 1) {
            String lastFileName = nodes.get(nodes.size() - 1).getName();
            String timeWithoutMillis = lastFileName.substring(lastFileName.lastIndexOf("-") + 1);
            videoNameBuilder = videoNameBuilder.replace(MP4_EXTENSION, "") + "-" + timeWithoutMillis;
        }
        outputFile = new File(videoDirName, videoNameBuilder);

        String rsFileName = videoNameBuilder.replace(MP4_EXTENSION, "") + "-" + System.currentTimeMillis() + RSD_EXTENSION;
        rsOutputFile = new File(FileUtil.getRsdDirPath(), rsFileName);
    }

    // Copies the file into the shared Movies collection of the media store.
    void saveToGallery(File file) {
        if (null != listener) listener.onProgress(98);
        ContentResolver contentResolver = activity.getContentResolver();
        String displayName = "video_" + System.currentTimeMillis() + MP4_EXTENSION;
        ContentValues values = new ContentValues();
        Uri uri;
        // From API 29 the row is inserted with a relative path and is_pending=1, so the entry
        // stays hidden until the copy finishes and the flag is cleared below.
        if (Build.VERSION.SDK_INT >= 29) {
            values.put("relative_path", "Movies/ExampleCam");
            values.put("title", displayName);
            values.put("_display_name", displayName);
            values.put("mime_type", "video/mp4");
            values.put("date_added", System.currentTimeMillis() / 1000L);
            values.put("datetaken", System.currentTimeMillis());
            values.put("is_pending", 1);
            uri = contentResolver.insert(MediaStore.Video.Media.getContentUri("external_primary"), values);
        } else {
            // Before API 29 the row is given an absolute _data path under the app's external cache
            // Movies folder instead of a relative path.
            String moviesDirPath = activity.getExternalCacheDir().getAbsolutePath() + File.separator
                    + Environment.DIRECTORY_MOVIES + "/ExampleCam";
            File targetFile = new File(moviesDirPath, displayName);
            values.put("title", displayName);
            values.put("_display_name", displayName);
            values.put("mime_type", "video/mp4");
            values.put("date_added", System.currentTimeMillis() / 1000L);
            values.put("_data", targetFile.getAbsolutePath());
            uri = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
        // Streams the source into the media-store file descriptor in 8 KB chunks; a failure is
        // reported to the listener, but the pending flag is still cleared and success is still
        // signalled afterwards.
        try (ParcelFileDescriptor descriptor = activity.getContentResolver().openFileDescriptor(uri, "w");
             FileOutputStream outputStream = new FileOutputStream(descriptor.getFileDescriptor())) {
            try (FileInputStream inputStream = new FileInputStream(file)) {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (null != listener) listener.onError(e);
        }
        if (Build.VERSION.SDK_INT >= 29) {
            values.clear();
            values.put("is_pending", 0);
            activity.getContentResolver().update(uri, values, null, null);
        }
        if (null != listener) {
            listener.onProgress(100);
            listener.onSuccess();
            FileUtil.deleteFileOrDir(tempDirName);
        }
    }

    /**
     * Strips every "_d" from the file name. With the "_d.MP4" path built in start(), "x_d.MP4"
     * becomes "x.MP4", so the remuxed file takes back the original name that downloadedFiles
     * already points to.
     */
    public void renameDownloadedFile(String outputPath) {
        File sourceFile = new File(outputPath);
        if (sourceFile.exists()) {
            String newName = sourceFile.getName().replace( "_d", "");
            File targetFile = new File(sourceFile.getParent(),newName);

            if (sourceFile.renameTo(targetFile)) {
                System.out.println("File renamed successfully to: " + targetFile.getAbsolutePath());
            } else {
                System.out.println("File rename failed");
            }
        } else {
            System.out.println("Source file does not exist.");
        }
    }







    /**
     * Uses ".mp4" only when the path has the lower-case form and not the upper-case one; every
     * occurrence is replaced. Example: "/t/x.MP4" with "_cut.MP4" becomes "/t/x_cut.MP4", and
     * "/t/x_cut.MP4" becomes "/t/x_cut_cut.MP4".
     */
    String replaceExtension(String originalPath, String newExtension) {

        String  extensionToReplace = !originalPath.contains(MP4_EXTENSION)&&originalPath.contains(MP4_LOWER_EXTENSION)
                ? MP4_LOWER_EXTENSION
                : MP4_EXTENSION;
        return originalPath.replace(extensionToReplace, newExtension);
    }

    /**
     * Runs RS merging and then the database insert in sequence. This chain goes only into
     * disposables, not the disposable field, so cancel() does not stop it.
     */
    void combineAndSave() {
        HisiFileNode lastNode = nodes.get(nodes.size() - 1);
        if (null != listener) listener.onProgress(98);
        Disposable disposable;
        disposables.add(disposable = Observable.just(outputFile)
                .flatMap(file -> combineRs(lastNode, file))
                .flatMap(file -> saveToDatabase(lastNode, file))
                .doOnError(this::onCombineError)
                .subscribe(VideoDownloadTask.this::onFinished, VideoDownloadTask::logSaveError));
    }

    /**
     * Only the download chain is disposed; FFmpeg commands already handed to FFmpegServiceClient
     * are not stopped here.
     */
    public void cancel() {
        if (null != disposable && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Picks the URL, downloads synchronously inside flatMap, appends the file to downloadedFiles
     * in node order, and records a download marker keyed by device id, type and file name.
     */
    private ObservableSource<Pair<File, HisiFileNode>> downloadNode(Pair<HisiFileNode, Long> pair)
            throws Exception {
        String url;
        if (1 == DashCamUtils.getModelCategory(this.activity.getPluginName())) {
            switch (resolution) {
                case "0":
                    url = AppConstants.getLowResVideoUrl(pair.first);
                    break;
                case "1":
                    url = AppConstants.getMediumResVideoUrl(pair.first, rsEnabled);
                    break;
                case "2":
                    url = AppConstants.getHighResVideoUrl(pair.first);
                    break;
                default:
                    url = AppConstants.getLowResVideoUrl(pair.first);
                    break;
            }
        } else {
            // Model categories other than 1 ignore resolution and rsEnabled and use the generic
            // file URL.
            url = ApiUrls.getFileUrl(activity, pair.first);
        }
        File downloadedFile = downloadFile(url);
        downloadedFiles.add(downloadedFile);
        // 标记file
        DeviceDatabase.getInstance(activity).saveDownloadMarker(activity.deviceId,activity.getType2(), fileName(url));
        AppLogger.debug("===> 时间轴下载文件成功 " + fileName(url));
        return Observable.just(new Pair<>(downloadedFile, pair.first));
    }

    /**
     * Watermark data is searched only until one segment yields supported data; parse errors are
     * swallowed, so a missing watermark never stops the download.
     */
    private ObservableSource<Pair<File, HisiFileNode>> processNode(Pair<File, HisiFileNode> pair) throws Exception {
        if (TextUtils.isEmpty(logoData)) {
            try {
                String mwmv2FeatureData = new Mp4DataReader().parseMWMV2(pair.first);
                if (!TextUtils.isEmpty(mwmv2FeatureData)) {
                    MasterWaterMarkData wmdata = JsonUtils.fromJson(mwmv2FeatureData, MasterWaterMarkData.class);
                    //判断是否支持
                    if (null != wmdata && wmdata.supportMark()) {
                        logoData = mwmv2FeatureData;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (isLegacyDevice()) {
            // mp4 中required RSD metadata,采用合成方式
            File requiredRsFile = FileUtil.getRsdFile(pair.first.getAbsolutePath());
            if (pair.second.hasRs()) {
                try {
                    // On failure the partly written RSD file is deleted and the error is reported,
                    // but the pair still moves on, so that segment has no entry in rsFiles.
                    new Mp4DataReader().parseRS(pair.first.getAbsolutePath(), requiredRsFile);
                    rsFiles.add(new Pair<>(requiredRsFile, (long) pair.second.getDurationWithTimelapse()));
                } catch (Exception e) {
                    if (requiredRsFile.exists()) requiredRsFile.delete();
                    if (null != listener) listener.onError(e);
                    AppLogger.errorTag(logTag, "save RS file failure!");
                }
            }
            return Observable.just(pair);
        } else {
            // The counter is raised in onStepComplete, after the RS data and stream stripping.
            return downloadRsStream(pair.second, pair);
        }
    }

    /**
     * Nodes without RS data pass straight through. Any failure is only logged, including an empty
     * list when the request did not succeed, so the pair always continues and rsDataList may hold
     * fewer entries than there are nodes.
     */
    private ObservableSource<Pair<File, HisiFileNode>> downloadRsData(Pair<File, HisiFileNode> pair,
                                                                      HisiFileNode node) throws Exception {
        if (!node.hasRs()) return Observable.just(pair);
        try {
            Pair<Request, OkHttpClient> requestOkHttpClientPair = DashCamUtils.createRsClient(node);
            Response response = requestOkHttpClientPair.second.newCall(requestOkHttpClientPair.first).execute();
            if (response.isSuccessful() && response.body() != null) {
                rsDataList.add(new Pair<>(response.body().bytes(),
                        (long) pair.second.getDurationWithTimelapse()));
            }
            AppLogger.debugTag(logTag, "===> getRSData success " + rsDataList.get(rsDataList.size() -
                    1).first.length);
            return Observable.just(pair);
        } catch (Exception e) {
            AppLogger.errorTag(logTag,"===> getRSData error " +e.getMessage());
        }
        return Observable.just(pair);
    }

    /**
     * Runs once per start(): it names the outputs, stores the total size used for progress, and
     * then emits every node pair in order for downloadNode.
     */
    private Observable<Pair<HisiFileNode, Long>> prepareDownload(Long totalSize) throws Exception {
        prepareOutputNames();
        totalFileSize = totalSize;
        return Observable.fromIterable(nodeDurations);
    }

    /**
     * Both branches turn a merge error into a true value, so a failed RS merge still lets the
     * video be saved, just without a usable RSD file.
     */
    private ObservableSource<?> combineRs(HisiFileNode lastNode, File file) throws Exception {
        if (lastNode.hasRs()) {
            if (isLegacyDevice()) {
                return RsData.combineRsData(rsFiles, cutOffset, lastNode.getDurationWithTimelapse() - cutEndOffset, rsOutputFile)
                        .onErrorResumeNext(e -> {
                            AppLogger.errorTag("saveFileToDatabase", "Error combining RsData: ", e);
                            return Observable.just(true);
                        });
            } else
                return RsData.combineRsData2(rsDataList, cutOffset, lastNode.getDurationWithTimelapse() - cutEndOffset, rsOutputFile)
                        .onErrorResumeNext(e -> {
                            AppLogger.errorTag("saveFileToDatabase", "Error combining RsData: ", e);
                            return Observable.just(true);
                        });
        }
        return Observable.just(file);
    }

    /**
     * Builds the media record from outputFile after concatenation. extFile is set only when the
     * merge produced the RSD file, and fps is set only when the node's fps string parses as a
     * float.
     */
    private ObservableSource<? extends Object> saveToDatabase(HisiFileNode lastNode, Object o) throws Exception {
        AppLogger.debugTag(logTag, "saveFileToDatabase file " + outputFile.getPath() + "  logoData " + logoData + "\n ");
        LocalMediaItem temp = new LocalMediaItem();
        temp.setName(outputFile.getName());
        temp.setPath(outputFile.getPath());
        temp.setType((short) 0);
        temp.setSize(outputFile.length());
        temp.setCreateTimeStamp(startTime.getTime());

        temp.setChannel(activity.getChannel());
        temp.setDeviceModule(activity.getModule());
        temp.setDeviceType(activity.getType2());
        temp.setDeviceId(activity.getCurrentDeviceId());
        temp.setHevc(lastNode.isHevc());
        temp.setFrom((short) 0);
        temp.setExtFile(rsOutputFile.exists() ? rsOutputFile.getAbsolutePath() : null);
        temp.setLogoData(logoData);
        Float resFps = DashCamUtils.parseFloatOrNull(lastNode.getFps());
        if (null != resFps) {
            temp.setFps(resFps);
        }
        return BaseApplication.fromContext(activity)
                .loadMediaObservable(temp, false);
    }

    /**
     * Channel-to-channel copy used when only one segment exists; errors go to the listener, and
     * combineAndSave still runs afterwards.
     */
    private void copyFile(File source, File dest) {
        try (FileChannel srcChannel = new FileInputStream(source).getChannel();
             FileChannel dstChannel = new FileOutputStream(dest).getChannel()) {
            dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
        } catch (Exception e) {
            if (null != listener) listener.onError(e);
        }
    }

    /**
     * A file that already exists in the temp directory is reused and its length is counted as
     * downloaded. A non-2xx response closes the body and throws, which reaches onDownloadError
     * through the chain.
     */
    private File downloadFile(String url) throws IOException {
        File downloadedFile = new File(tempDirName, fileName(url));
        if (downloadedFile.exists()) {
            downloadedBytes += downloadedFile.length();
            return downloadedFile;
        }

        AppLogger.debugTag(logTag, "startDownload:" + url);
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .get()
                .url(url)
                .build();
        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("HTTP " + response.code() + " " + url);
        }

        if (response.body() != null) {
            InputStream inputStream = response.body().byteStream();
            FileOutputStream outputStream = new FileOutputStream(downloadedFile);
            byte[] buffer = new byte[2048];
            int length;
            // Progress is reported at most once per second. Example: 45 MB of 90 MB gives
            // 90*45/90+1 = 46, and a full download gives 91.
            long lastEmitTime = System.currentTimeMillis(); // 记录上次发射进度的时间
            // 进度回调间隔时间（单位：毫秒）
            while (-1 != (length = inputStream.read(buffer)) && !disposable.isDisposed()) {
                outputStream.write(buffer, 0, length);
                downloadedBytes += length;

                if (System.currentTimeMillis() - lastEmitTime > 1000) {
                    if (null != listener) {
                        progress = (int) (90 * downloadedBytes / totalFileSize) + 1;
                        listener.onProgress(progress);
                        lastEmitTime = System.currentTimeMillis();
                    }
                }
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
        }
        AppLogger.debugTag(logTag, "download onComplete:" + url + " file:" + downloadedFile);
        return downloadedFile;
    }

    /**
     * End of the save chain; onCombineError has already told the listener, so the error is only
     * logged here.
     */
    private static void logSaveError(Throwable throwable) throws Exception {
        AppLogger.debug("save file error ===> " + throwable.getMessage());
    }

    private void onDownloadError(Throwable throwable) throws Exception {
        if (null != listener) listener.onError(throwable);
    }

    private void onFinished(Object o) throws Exception {
        if (null != listener) {
            listener.onProgress(100);
            listener.onSuccess();
        }
        // Temp files, including trimmed copies and the concat list, are no longer needed once the
        // record is saved.
        FileUtil.deleteFileOrDir(tempDirName);
    }

    private void onCombineError(Throwable throwable) throws Exception {
        if (null != listener) listener.onError(throwable);
    }

    /**
     * Runs once for each node that leaves the chain; only the last one triggers trimming, since
     * the cuts need every file and the final progress value.
     */
    private void onStepComplete(Pair<File, HisiFileNode> fileData) throws Exception {
        completedCount += 1;
        if (completedCount == nodeDurations.size()) {
            // split the remaining progress across the ffmpeg steps
            progressStep = (100 - progress) / 3;
            buildCommands(downloadedFiles);
            runCommands();
        }
    }

    /**
     * Resets the per-run lists and counters, sums node sizes, clears the temp directory, and then
     * starts the chain. Errors are reported once by doOnError, which is why the subscriber's error
     * consumer ignores them.
     */
    public void start() {
        rsFiles = new ArrayList<>();
        rsDataList = new ArrayList<>();
        downloadedFiles = new ArrayList<>();
        if (null != listener) listener.onProgress(progress);
        long totalSize = 0;
        completedCount = 0;
        nodeDurations = new ArrayList<>();
        for (int i = 0; i < nodes.size(); i++) {
            HisiFileNode node = nodes.get(i);
            nodeDurations.add(new Pair<>(node, (long) node.getDuration()));
            totalSize += nodes.get(i).getFileSize();
        }
        FileUtil.deleteFileOrDir(tempDirName);
        // The path is looked up again after the directory was deleted.
        tempDirName = FileUtil.getFilesSubPath("temp_video");
        disposables.add(disposable = Observable.just(totalSize)
                .flatMap(this::prepareDownload)
                .flatMap(this::downloadNode)
                .flatMap(this::processNode)
                .flatMap(new Function<Pair<File, HisiFileNode>, ObservableSource<Pair<File, HisiFileNode>>>() {
                    @Override
                    public ObservableSource<Pair<File, HisiFileNode>> apply(Pair<File, HisiFileNode> pair) throws Exception {
                        if (isLegacyDevice()) {
                            return Observable.just(pair);
                        } else
                            return Observable.create(new ObservableOnSubscribe<Pair<File, HisiFileNode>>() {
                                @Override
                                public void subscribe(ObservableEmitter<Pair<File,
                                        HisiFileNode>> emitter) throws Exception {
                                    String absolutePath = pair.first.getAbsolutePath();
                                    FFmpegServiceClient.fetchVideoInfo(activity, pair.first.getAbsolutePath(), new FFmpegServiceClient.VideoInfoCallback() {
                                        @Override
                                        public void onResult(FFmpegVideoInfo videoInfo) {
                                            if (null!=videoInfo&&videoInfo.hasDataTracks()){
                                                int garminStreamIndex = videoInfo.dataTracks[0].index;
                                                String outputPath = replaceExtension(absolutePath, "_d" + MP4_EXTENSION);
                                                String[] command;
                                                if (videoInfo.hasAudioTracks())
                                                    command = new String[]{"ffmpeg", "-i", absolutePath, "-c", "copy", "-map", "v", "-map", "a", outputPath};
                                                else
                                                    command = new String[]{"ffmpeg", "-i", absolutePath, "-c", "copy", "-map", "v", outputPath};

                                                FFmpegServiceClient.runCommand(activity, command, new FFmpegServiceClient.CommandCallback() {
                                                    @Override
                                                    public void onProgress(int progress) {
                                                    }

                                                    @Override
                                                    public void onSuccess() {
                                                        try {
                                                            // The original is deleted before renaming so the
                                                            // "_d" output can take its name; any exception fails
                                                            // the chain through onDownloadError.
                                                            FileUtil.deleteFileOrDir(absolutePath);
                                                            renameDownloadedFile(outputPath);
                                                            emitter.onNext(pair);
                                                            emitter.onComplete();
                                                        } catch (Exception e) {
                                                            emitter.onError(new Exception("delete or rename error"));
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure() {
                                                        emitter.onError(new Exception("filterStream error"));
                                                    }
                                                });
                                            }else{
                                                // Without stream info or data tracks the downloaded
                                                // file is passed on untouched.
                                                emitter.onNext(pair);
                                                emitter.onComplete();
                                            }
                                        }
                                    });
                                }
                            });
                    }
                })
                .compose(RxSchedulers.ioMainTransformer())
                .doOnError(this::onDownloadError)
                .compose(RxSchedulers.ioMainTransformer())

                .subscribe(this::onStepComplete, RxSchedulers.ignoreErrorConsumer));
    }

    /**
     * Runs the head command, and on success records its output file and recurses, so commands run
     * strictly one after another and concatSegments starts only when the list is empty. A failure
     * reports an error and ends the sequence.
     */
    void runCommands() {
        if (ffmpegCommands.isEmpty()) {
            // one step done ,do next :CONCAT
            concatSegments();
        } else {
            AppLogger.errorTag("----", "*******FFMPEG Command:" + JSON.toJSONString(ffmpegCommands.get(0).second));
            FFmpegServiceClient.runCommand(activity, ffmpegCommands.get(0).second, new FFmpegServiceClient
                    .CommandCallback() {
                @Override
                public void onFailure() {
                    if (null != listener) listener.onError(new Exception());
                }

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onSuccess() {
                    if (ffmpegCommands.isEmpty()) {
                        AppLogger.debugTag(logTag, "===> commands.isEmpty() ");
                        return;
                    }
                    Pair<Integer, String[]> ffmpegCommand = ffmpegCommands.get(0);
                    Integer index = ffmpegCommand.first;
                    String[] argv = ffmpegCommand.second;
                    String newPath = "";
                    if (argv != null && argv.length >= 2) {
                        // The output path sits second to last because every trim argv ends with
                        // "-y".
                        newPath = argv[argv.length - 2];
                    } else {
                        AppLogger.debugTag(logTag, "===> ffmpegCommand 数组为空或长度不足 " + JSON.toJSONString(argv));
                    }
                    if (index != null && !newPath.isEmpty()) {
                        downloadedFiles.set(index, new File(newPath));
                    }
                    if (null != listener) {
                        progress += progressStep;
                        listener.onProgress(progress);
                    }
                    ffmpegCommands.remove(0);
                    runCommands();
                }
            });
        }
    }



    /**
     * Example: requested start 5 s after the first node's timestamp gives cutOffset 5000, so ss is
     * 5.0. With a 60000 duration in the same units, -t is 55.0, and the first file is cut to
     * "<name>_cut.MP4" at index 0.
     */
    void buildCommands(List<File> files) {
        HisiFileNode firstNode = nodes.get(0);
        HisiFileNode lastNode = nodes.get(nodes.size() - 1);
        String lastFilePath = files.get(files.size() - 1).getAbsolutePath();
        String firstFilePath = files.get(0).getAbsolutePath();
        Date startTime = DateUtils.parseDateWithPattern(firstNode.getTime(),
                "yyyyMMdd-HHmmss");
        Date endTime = DateUtils.parseDateWithPattern(lastNode.getTime(),
                "yyyyMMdd-HHmmss");
        cutOffset = this.startTime.getTime() - startTime.getTime();
        if (firstNode.isTimeLapse()) cutOffset = cutOffset / lastNode.getTimeLapseScale();
        double ss = cutOffset * 1d / 1000;
        double duration = (firstNode.getDuration() - cutOffset) * 1d / 1000;
        if (files.size() == 1) {
            // With one file the end cut reads the file the start cut wrote, so lastFilePath is
            // pointed at that "_cut" name.
            lastFilePath = replaceExtension(files.get(0).getAbsolutePath(), "_cut" + MP4_EXTENSION);
        }
        ffmpegCommands = new ArrayList<>();
        String[] command0 = {"ffmpeg",
                "-ss", String.valueOf(ss),
                "-t", String.valueOf(duration),
                "-i", firstFilePath,
                "-vcodec", "copy", "-acodec", "copy",
                replaceExtension(firstFilePath, "_cut" + MP4_EXTENSION), "-y"};
        if (cutOffset > 0) ffmpegCommands.add(new Pair<>(0, command0));

        // The end offset is the last node's time plus its duration, minus the requested end.
        // Example: a segment ending 8000 ms after the requested end gives cutEndOffset 8000.
        cutEndOffset = endTime.getTime() + lastNode.getDurationWithTimelapse() - this.endTime.getTime();
        if (lastNode.isTimeLapse()) cutEndOffset = cutEndOffset / lastNode.getTimeLapseScale();
        int ss2 = 0;
        double duration2;
        // A single file that was already start-cut is shorter by cutOffset, so that amount is also
        // taken off its kept length.
        if (files.size() == 1 && cutOffset > 0) {
            duration2 = (lastNode.getDuration() - cutEndOffset - cutOffset) * 1d / 1000;
        } else {
            duration2 = (lastNode.getDuration() - cutEndOffset) * 1d / 1000;
        }
        String src = lastFilePath;
        // Without a start cut a single file's "_cut" copy does not exist, so the end cut reads the
        // original download.
        if (ffmpegCommands.isEmpty() && files.size() == 1) {
            src = firstFilePath;
        }

        String[] command2 = {"ffmpeg",
                "-ss", String.valueOf(ss2),
                "-t", String.valueOf(duration2),
                "-i", src,
                "-vcodec", "copy", "-acodec", "copy",
                replaceExtension(lastFilePath, "_cut" + MP4_EXTENSION), "-y"};
        // Each command is queued only when its offset is positive, so a window that lines up with
        // the segment edges needs no FFmpeg trim.
        if (cutEndOffset > 0) ffmpegCommands.add(new Pair<>(files.size() - 1, command2));
    }

    /**
     * Several files are joined with FFmpeg's concat demuxer using stream copy; -safe 0 lets the
     * list hold absolute paths. A single file is copied straight to outputFile.
     */
    void concatSegments() {
        int step = (100 - progress);
        File videoList = new File(tempDirName, "video.txt");
        // delete first
        FileUtil.deleteRecursively(videoList);
        if (downloadedFiles.size() > 1) {
            try (RandomAccessFile randomAccessFile = new RandomAccessFile(videoList, "rw")) {
                for (File file : downloadedFiles) {
                    // Each line has the concat list form "file '<path>'", in downloadedFiles
                    // order, which matches node order.
                    randomAccessFile.writeBytes("file '" + file.getAbsolutePath() + "'" + "\r\n");
                }
            } catch (Exception e) {
                if (null != listener) listener.onError(e);
            }
            String[] command = {"ffmpeg",
                    "-f", "concat", "-safe", "0",
                    "-i", videoList.getAbsolutePath(),
                    "-c", "copy", outputFile.getAbsolutePath()};
            AppLogger.errorTag("----", "*******FFMPEG Command:" + JSON.toJSONString(command));
            FFmpegServiceClient.runCommand(activity, command, new FFmpegServiceClient.CommandCallback() {
                @Override
                public void onFailure() {
                    if (null != listener) listener.onError(new Exception());
                }

                @Override
                public void onProgress(int progress) {
                    if (null != listener)
                        listener.onProgress(VideoDownloadTask.this.progress + (progress / (step * 10)));
                }

                @Override
                public void onSuccess() {
                    combineAndSave();
                }
            });
        } else {
            copyFile(downloadedFiles.get(0), outputFile);
            combineAndSave();
        }
    }

    /**
     * Progress values are percentages from 1 to 100; onSuccess follows the 100 report once the
     * media record is saved.
     */
    public interface DownloadListener {
        void onProgress(int progress);

        void onSuccess();

        void onError(Throwable throwable);
    }
}
