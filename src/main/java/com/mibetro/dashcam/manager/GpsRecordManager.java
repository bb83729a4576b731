/*
 * Synchronizes GPS track logs from a dashcam and turns them into stored trip records. start sends
 * device option 1, fetches the file list, and downloads files from the last index down to 0;
 * parseFileAt then reads them from index 0 upward, and sendStopAndCancelSync sends option 0 and
 * tears down the dialogs and downloader. Two line handlers share the manager's segment fields:
 * coordinates, distance, maximum speed, timestamps, path samples and the open writer. A "$V02"
 * line switches to the extended handler, and any other "$V" version drops the handler. When a
 * segment ends, its file is kept, and it is recorded through onSessionToken only if the deviation,
 * distance, speed and duplicate checks pass.
 */
package com.mibetro.dashcam.manager;

import android.content.DialogInterface;
import android.location.Location;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.interactor.hisicardvapi.GpsFileListRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiOptionSetterI;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.hisi.HisiGpsFileNode;
import com.mibetro.dashcam.model.hisi.HisiGpsFileNodeList;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.model.WheelPathPoint;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.DateUtils;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadTask;
import com.mibetro.midrive.download.file.FileNameGenerator;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * GPS轨迹记录管理类（单例）
 * 功能：
 *   从设备下载 GPS 文件，解析轨迹点，实时统计速度/距离等信息，
 *   按段落标志切分轨迹（并以偏离起始点判定段落是否有效），保存到本地文件并记录到数据库。
 *
 * 工作流程：
 *   1. start() 启动同步：发送命令 1 → 获取文件列表 → 下载GPS文件 → 逐行解析
 *   2. 解析过程中实时计算速度、距离、持续时间等
 *   3. 检测到新段落时，调用 onCancel() 将上一轨迹段落记录到数据库
 *   4. 所有文件下载解析完成后，发送命令 0 并取消同步
 */
public class GpsRecordManager {
    /**
     * Tag used only by the extended handler's debug logging.
     */
    private static final String TAG = "x0";
    /** 偏离路径判定的最小轨迹偏差百分比（20%） */
    private static final double DEVIATION_RATIO_THRESHOLD = 0.2;
    /** 记录单个 GPS 点偏离路径的距离阈值（米） */
    private static final double POINT_DEVIATION_THRESHOLD_METERS = 500.0;

    // ========== 单例 ==========
    private static volatile GpsRecordManager instance;

    /**
     * 轨迹同步状态监听接口
     */
    public interface SyncStatusListener {
        /** 同步完成 */
        void onComplete();
        /** 下载文件列表为空（无 GPS 数据） */
        void onEmpty();
        /** 同步出错 */
        void onError();
    }

    // ========== 成员变量 ==========
    /** 设备的 GPS 文件下载列表 */
    private List<HisiGpsFileNode> fileNodes = new ArrayList<>();
    /** 设备 ID */
    private String deviceId = null;
    /** 目标设备 Activity 引用 */
    private BaseDeviceActivity activity;
    /** 同步状态回调 */
    private SyncStatusListener callback;
    /** 当前用户 ID */
    private long userId;
    /** 同步进度对话框 */
    HorizontalProgressDialog syncDialog;
    /** 同步取消确认弹窗 */
    MessageDialog cancelDialog;
    /** 文件下载管理器 */
    private DownloadTask downloader;
    /** GPS 文件下载目录（{files}/allGpsDatas/{userId}/{deviceId}/gpsDownloadFiles/） */
    private File downloadDir;
    /** 解析后轨迹文件输出目录（{files}/allGpsDatas/{userId}/{deviceId}/segmentationGpsFiles/） */
    private File segmentDir;
    /** 当前正在下载的文件 URL */
    private String currentUrl;
    /** 当前正在下载的文件索引 */
    private int currentIndex;
    /** 上次统计下载速度时已下载的字节数（-1 表示尚未开始统计） */
    private long lastBytes;
    /** 上次统计下载速度的时间 */
    private long lastSampleTime;

    /** 当前解析行处理器（标准/扩展格式） */
    private MessageCallback lineHandler = new StandardGpsLineHandler();

    // ========== 轨迹段落状态变量 ==========
    /** 当前轨迹段落的起始时间戳 */
    private long startTime;
    /** 当前轨迹段落的结束时间戳 */
    private long endTime;
    /** 当前轨迹段落的结束时间文本（来自 GPS 数据原始时间字符串） */
    private String endTimeText;
    /** 当前轨迹段落的平均速度 */
    private double avgSpeed;
    /** 当前轨迹段落的最大速度 */
    private double maxSpeed;
    /** 当前轨迹段落的累计里程（米） */
    private double totalDistance;
    /** 当前 GPS 状态（A=有效定位, V=无效定位） */
    private String currentStatus;
    /** 前一个 GPS 定位点的状态 */
    private String previousStatus;
    /** 前一个 GPS 定位点的经纬度 */
    private double previousLatitude;
    private double previousLongitude;
    /** 当前 GPS 定位点的经纬度 */
    private double latitude;
    private double longitude;
    /** 当前段落的起始位置 */
    private double segmentStartLat;
    private double segmentStartLon;
    /** 当前段落已处理的 GPS 点数（用于判断是否取样） */
    private int pointCount;
    /** 轨迹点列表（每隔100个有效点采样一个，用于路径偏离判定） */
    private List<WheelPathPoint> pathPoints = new ArrayList<>();
    /** 轨迹时间戳列表（扩展格式：记录段落内有效 GPS 点的时间） */
    private List<Long> segmentTimestamps = new ArrayList<>();
    /** 当前轨迹段落的输出文件名（如 "/GpsInfo20231201120000.txt"） */
    private String recordFileName;
    /** 扩展格式：遇到 $V 后标记为 true，下一有效行开始新段落 */
    private boolean newSegment;
    /** 扩展格式：轨迹段落的结束时间戳 */
    private Long endTimestamp;
    /** 扩展格式：轨迹文件头行内容（包含 $V 版本标识） */
    private String headerLine = "";
    /** 格式化后的时长文本 */
    private String segmentLevel;
    /** 当前轨迹段落文件写入器 */
    BufferedWriter writer;
    /** 字段分隔符 */
    private final String separator = ",";

    /**
     * Private so that getInstance is the only way to obtain the shared manager and its segment
     * state.
     */
    private GpsRecordManager() {
    }

    /**
     * 创建文件下载管理器
     */
    private void createDownloader() {
        // Downloads land in downloadDir. The downloader is rebuilt each time the device accepts
        // option 1, because cancelSync releases the previous one.
        this.downloader = new DownloadTask.DownloadManagerBuilder(this.activity)
                .setDownloadDir(this.downloadDir)
                .setFileNameGenerator(new FileNameGenerator())
                .build();
    }

    /**
     * 判断当前轨迹段落是否偏离路径
     * 算法：计算轨迹点中距离段落起始点超过 500m 的比例，
     *       若达到 20% 则认定为偏离（即有足够数据判定为真实行驶，而非原地停留）
     * @param points           轨迹点列表
     * @param segmentStartLat  段落起始纬度
     * @param segmentStartLon  段落起始经度
     * @return true 表示偏离路径（行驶段落有效），false 表示原地停留
     */
    private boolean isPathDeviated(List<WheelPathPoint> points, Double segmentStartLat, Double segmentStartLon) {
        // 如果轨迹点为空，认为是偏离路径
        if (points.size() <= 0) {
            // A segment with no sampled points counts as deviated, so it is not rejected here and
            // falls through to the distance and speed checks.
            return true;
        }

        //遍历所有轨迹点，计算偏离数量
        double deviationCount = 0;
        for (int i = 0; i < points.size(); i++) {
            WheelPathPoint point = points.get(i);
            double lat = point.getWgLat();
            double lon = point.getWgLon();
            // Arguments are passed longitude first, matching calculateDistance's signature, not
            // Location's.
            double distance = calculateDistance(segmentStartLon, segmentStartLat, lon, lat);
            if (distance >= POINT_DEVIATION_THRESHOLD_METERS) {
                deviationCount += 1.0;
            }
        }

        //计算偏离率
        double ratio = deviationCount / (double) points.size();
        // With 10 samples where 2 lie 500 m or more from the start, the ratio 0.2 is not below
        // 0.2, so the result is true; with 1 of 10 the ratio 0.1 gives false.
        return !(ratio < DEVIATION_RATIO_THRESHOLD);
    }

    /**
     * 将整数时间戳转换为本地时间（加上时区偏移）
     */
    private long toLocalTimeMillis(long raw) {
        // getRawOffset ignores daylight saving; in a UTC+8 zone it adds 28,800,000 ms.
        return raw + TimeZone.getDefault().getRawOffset();
    }

    /**
     * 构建 GPS 文件的完整下载 URL
     * 格式：http://{host}{node.path}{node.name}
     */
    private String buildFileUrl(HisiGpsFileNode node) {
        // No separator is inserted, so the node path and name are joined exactly as the device
        // list gives them.
        StringBuilder url = new StringBuilder();
        url.append("http://")
                .append(AppConstants.getHost())
                .append(node.getPath())
                .append(node.getName());
        return url.toString();
    }

    /**
     * 递归删除目录下所有文件和子目录
     */
    private void deleteFilesRecursively(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        // listFiles returns null for a non-directory or on an I/O error. Only files are deleted;
        // subdirectories are emptied but left in place.
        File[] children = dir.listFiles();
        if (children != null && children.length > 0) {
            for (File child : children) {
                String dirName = dir.getName();
                // Prints the parent directory's name once per child; this does not affect
                // deletion.
                System.out.println(dirName);
                if (child.isDirectory()) {
                    deleteFilesRecursively(child);
                } else {
                    child.delete();
                }
            }
        }
    }

    /**
     * 进度对话框取消回调（点击取消时触发）
     */
    private void onProgressDialogCancelled(DialogInterface dialog) {
        // Cancelling the progress dialog tells the device to leave sync mode; SyncResetListener
        // then calls cancelSync whether or not the device answers successfully.
        sendSyncCommand(0, new SyncResetListener(this));
    }

    /**
     * 取消确认弹窗点击“取消”：继续下载
     */
    private void onCancelConfirmed(int index, View v) {
        // The partial download was cancelled when the confirmation opened, so "continue" restarts
        // the same index from scratch.
        downloadFileAt(index);
    }

    /**
     * 取消确认弹窗点击“确认”：取消进度弹窗
     */
    private void onConfirmDismiss(View v) {
        if (syncDialog != null) {
            // Uses cancel rather than dismiss so that the cancel listener set in showSyncProgress,
            // which sends option 0, gets the chance to run.
            syncDialog.cancel();
        }
    }

    /**
     * 取消确认弹窗被取消：继续下载
     */
    private void onCancelDialogDismissed(int index, DialogInterface dialog) {
        // Dismissing the confirmation without choosing a button is treated like "continue" and
        // restarts the same file.
        downloadFileAt(index);
    }

    /**
     * 显示取消下载确认弹窗
     * @param index 当前正在下载的文件索引
     */
    private void showCancelConfirmDialog(int index) {
        // The transfer stops before the user answers. The download listener's onCancelled hides
        // the progress dialog, and downloadFileAt shows it again if the user resumes.
        downloader.cancel(currentUrl);
        this.cancelDialog = new MessageDialog(this.activity);
        this.cancelDialog.setMessage(this.activity.getString(R.string.wheel_path_sure_cancel_synchronize));
        this.cancelDialog.setLeftButton(this.activity.getString(com.mibetro.midrive.base.R.string.cancel), v -> onCancelConfirmed(index, v));
        this.cancelDialog.setRightButton(this.activity.getString(com.mibetro.midrive.base.R.string.confirm), v -> onConfirmDismiss(v));
        this.cancelDialog.setOnCancelListener(dialog -> onCancelDialogDismissed(index, dialog));
        this.cancelDialog.show();
    }

    /**
     * 发送同步命令至设备
     * @param command 命令参数（启动同步时为 1，结束时为 0）
     * @param callback 命令发送结果回调
     */
    private void sendSyncCommand(int command, SyncStepCallback callback) {
        // Any response, including Boolean false, counts as success; only the error path reports
        // failure.
        new HisiOptionSetterI(this.activity, new callback.ResponseCallback2<Boolean>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onFailed();
            }

            @Override
            public void onResponse(Boolean response) {
                callback.onSuccess();
            }
        }).applyOptionJ(String.valueOf(command));
    }

    /**
     * 发送命令 0 后取消同步，无论设备是否应答成功
     */
    private void sendStopAndCancelSync() {
        // Both outcomes run cancelSync, so the local teardown never waits on the device accepting
        // the stop command.
        sendSyncCommand(0, new SyncStepCallback() {
            @Override
            public void onFailed() {
                cancelSync();
            }

            @Override
            public void onSuccess() {
                cancelSync();
            }
        });
    }

    /**
     * 将当前轨迹段落信息保存到本地数据库（轨迹文件路径写入 path 字段）
     * 数据库字段通过 BaseApplication.onSessionToken() 以 Map JSON 形式传递
     */
    private void saveRecordToDatabase(long startTime, double avgSpeed, double totalDistance, double maxSpeed, String fileName, Long endTime, String durationText, Integer module, Long channel, Integer deviceType, Boolean uploaded, String fileListName) {
        // Key names come from the constants below; each key becomes a JSON field name.
        Map<String, Object> params = new HashMap<>();
        params.put(START_TIME_KEY, startTime);
        params.put(AVG_SPEED_KEY, avgSpeed);
        params.put(MAX_SPEED_KEY, maxSpeed);
        params.put(END_TIME_KEY, endTime);
        params.put(USER_ID_KEY, this.userId);
        params.put(DURATION_KEY, durationText);
        params.put(DISTANCE_KEY, totalDistance);
        // The file name starts with "/", but File(parent, child) still resolves it beneath
        // segmentDir, for example segmentDir + "/GpsInfo20231201120000.txt".
        params.put(PATH_KEY, new File(this.segmentDir, fileName).getPath());
        params.put(DEVICE_ID_KEY, this.deviceId);
        params.put(CHANNEL_KEY, channel);
        params.put(MODULE_KEY, module);
        params.put(DEVICE_TYPE_KEY, deviceType);
        params.put(UPLOAD_KEY, uploaded);
        params.put(PATH_LEVEL_KEY, fileListName);
        // Gson's default settings omit null map values, so a device with no channel, module or
        // type produces JSON without those fields.
        BaseApplication.fromContext(this.activity).onSessionToken(new Gson().toJson(params));
    }

    /**
     * 显示同步进度弹窗并开始下载指定索引的 GPS 文件
     * @param fileIndex 要下载的文件索引（按索引递减依次下载）
     */
    private void showSyncProgress(int fileIndex) {
        // The dialog is built once per sync and reused for each following file. A fileIndex of -1
        // skips creation, and downloadFileAt then begins parsing.
        if (fileIndex >= 0 && this.syncDialog == null) {
            this.syncDialog = new HorizontalProgressDialog(this.activity);
            this.syncDialog.setMessage(this.activity.getString(R.string.wheel_path_synchronizing));
            this.syncDialog.setPercent("0 MB/s", 0);
            this.syncDialog.setOnCancelListener(dialog -> onProgressDialogCancelled(dialog));
            // currentIndex is read when the close button is pressed, so the confirmation targets
            // whichever file is downloading at that moment.
            this.syncDialog.setCloseListener(() -> showCancelConfirmDialog(currentIndex));
            this.syncDialog.show();
        }
        downloadFileAt(fileIndex);
    }

    /**
     * 解析第 index 个 GPS 文件（从 0 开始顺序解析）
     * 解析逻辑：
     *   - $V02 标志：切换到扩展格式解析模式
     *   - 逐行读取：交给当前的 lineHandler 处理
     *   - 处理完毕后：调用 onCancel() 结束轨迹段落，关闭文件句柄
     *   - 递归调用 parseFileAt(index+1) 解析下一个文件
     *   - 全部文件解析完毕后：关闭进度弹窗、删除下载目录，并通过回调通知完成
     * @param index 当前解析的文件索引，超出范围时表示全部完成
     */
    private void parseFileAt(int index) {
        // Recursion ends one past the last node; this is the only place onComplete is reported.
        if (index >= this.fileNodes.size()) {
            // 全部文件解析完毕，清理资源
            if (syncDialog != null) {
                syncDialog.dismiss();
                this.syncDialog = null;
                // The raw downloads are removed only inside this branch, that is, when a progress
                // dialog is still held.
                FileUtil.deleteFileOrDir(downloadDir.getPath());
            }
            if (this.callback != null) {
                this.callback.onComplete();
            }
            return;
        }
        HisiGpsFileNode fileNode = this.fileNodes.get(index);
        // The name comes straight from the device list, so it is checked below before any read.
        File file = new File(this.downloadDir, fileNode.getName());
        BufferedReader reader = null;

        // 打开文件读取
        try {
            // If the canonical path falls outside downloadDir, reader stays null. The file is then
            // skipped, but the handler still gets onCancel and parsing moves on to the next index.
            if (isInsideDir(this.downloadDir, file)) {
                FileInputStream fis = new FileInputStream(file);
                reader = new BufferedReader(new InputStreamReader(fis));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 逐行读取解析
        while (reader != null) {
            String line;
            try {
                line = reader.readLine();
                if (line == null) {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
            // 检查版本标志 $V 来确定解析模式
            if (line.startsWith("$V")) {
                // "$V02" yields "02"; every other suffix takes the default branch.
                String version = line.substring(2);
                switch (version) {
                    case "02":
                        // V02 版本：使用扩展格式解析器
                        if (this.lineHandler == null) {
                            this.lineHandler = new ExtendedGpsLineHandler();
                        } else if (!(this.lineHandler instanceof ExtendedGpsLineHandler)) {
                            // The standard handler's open segment is closed first so that its
                            // statistics are evaluated before the extended handler takes over the
                            // shared fields.
                            this.lineHandler.onCancel();
                            this.lineHandler = new ExtendedGpsLineHandler();
                        }
                        break;
                    default:
                        // 其他版本：结束并清空处理器
                        if (this.lineHandler != null) {
                            this.lineHandler.onCancel();
                            // With no handler, every later line in this and following files is
                            // ignored until another "$V02" line appears.
                            this.lineHandler = null;
                        }
                        break;
                }
            }
            // 交给当前处理器处理
            if (this.lineHandler != null) {
                // The "$V" line itself is passed on too; the extended handler treats it as the
                // start of a segment.
                this.lineHandler.onResult(line);
            }
        }

        // 文件解析完成，结束当前轨迹段落
        if (this.lineHandler != null) {
            // The last segment of each file is evaluated here, so a file boundary always ends a
            // segment.
            this.lineHandler.onCancel();
        }

        // 关闭文件读取器和写入器
        try {
            if (reader != null) {
                reader.close();
            }
            if (this.writer != null) {
                // Closes the most recent segment file opened by either handler.
                this.writer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 继续解析下一个文件
        parseFileAt(index + 1);
    }

    /**
     * 判断文件是否位于指定目录之内
     */
    private boolean isInsideDir(File dir, File file) throws IOException {
        // The trailing separator stops a sibling such as "/files/dirX" from matching the base
        // "/files/dir".
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * 递归下载指定索引的 GPS 文件
     * 逻辑：index<0 时解析已下载的文件并发送命令 0；否则使用 downloader 下载对应文件
     * @param index 要下载的文件索引，下载完成后继续下载 index-1
     */
    private void downloadFileAt(int index) {
        // Resets speed sampling so the first progress event of each file only seeds the baseline.
        lastBytes = -1;
        lastSampleTime = System.currentTimeMillis();
        // index < 0 表示所有文件已下载完毕，开始解析
        if (index < 0) {
            // 解析所有下载的文件
            parseFileAt(0);
            sendStopAndCancelSync();
            return;
        }

        // Files are fetched in descending index order, the reverse of the parse order.
        HisiGpsFileNode fileNode = this.fileNodes.get(index);
        String url = buildFileUrl(fileNode);
        currentUrl = url;
        currentIndex = index;
        if (syncDialog != null && !syncDialog.isShowing()) {
            // Shows the dialog again after onCancelled hid it, when a cancelled file is resumed.
            syncDialog.show();
        }
        // 开始下载文件
        downloader.download(url, null, new DownloadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onCancelled() {
                if (syncDialog != null) {
                    syncDialog.dismiss();
                }
            }

            @Override
            public void onResume() {
            }

            @Override
            public void onComplete(File outputFile) {
                // Continue to the next file
                showSyncProgress(index - 1);
            }

            @Override
            public void onError() {
                // A download failure ends the chain here: the dialog is dropped and only the
                // listener is told.
                syncDialog.dismiss();
                syncDialog = null;
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onProgress(long total, long current) {
                // For example, total 2,000,000 and current 500,000 give 25.
                int progress = (int) (current * 100 / total);
                long speed=0;
                if(lastBytes<0){
                    lastBytes=current;
                    lastSampleTime = System.currentTimeMillis();
                }else{
                    if (System.currentTimeMillis() - lastSampleTime > 300) {
                        // The rate is sampled at most every 300 ms. For example, 600,000 new bytes
                        // over 400 ms give 600000 * 1000 / 400 = 1,500,000 B/s. Between samples
                        // the speed stays 0, and only the bar updates.
                        speed=(System.currentTimeMillis() - lastSampleTime > 0) ? (current - lastBytes) * 1000 / (System.currentTimeMillis() - lastSampleTime) : 0;
                        lastBytes = current;
                        lastSampleTime = System.currentTimeMillis();
                        if (speed < 0) {
                            speed = 0;
                        }
                    }
                }
                if(speed>0){
                    if (syncDialog != null) {
                        // Text is the byte rate with a "B" suffix at one decimal, followed by
                        // "/s".
                        syncDialog.setPercent(FileUtil.formatSizeWithSuffix(speed, "B", 1)+"/s", progress);
                    }
                }else{
                    if (syncDialog != null) {
                        syncDialog.setProgress(progress);
                    }
                }
            }
        }, true);
    }

    /**
     * 获取或创建目录（支持多层嵌套路径）
     * @param dirNames 目录名称数组（按嵌套顺序排列）
     * @return 最终的 File 对象，创建失败返回 null
     */
    private File getOrCreateDir(String... dirNames) {
        // Directories are created one level at a time under the app files directory. An existing
        // entry is reused, and the first failed mkdir returns null.
        File file = activity.getFilesDir();
        for (String name : dirNames) {
            file = new File(file, name);
            if (!file.exists() && !file.mkdir()) {
                return null;
            }
        }
        return file;
    }

    /**
     * 计算两点之间的直线距离（米）
     * @param lon1 起点经度
     * @param lat1 起点纬度
     * @param lon2 终点经度
     * @param lat2 终点纬度
     * @return 距离（米）
     */
    private double calculateDistance(double lon1, double lat1, double lon2, double lat2) {
        float[] result = new float[1];
        // Location.distanceBetween writes the ellipsoidal distance in meters to result[0].
        Location.distanceBetween(lat1, lon1, lat2, lon2, result);
        return (double) Math.abs(result[0]);
    }

    /**
     * 获取 GpsRecordManager 单例实例（双重检查锁）
     */
    public static GpsRecordManager getInstance() {
        // Double-checked locking; the volatile field makes the constructed instance visible to
        // other threads.
        if (instance == null) {
            synchronized (GpsRecordManager.class) {
                if (instance == null) {
                    instance = new GpsRecordManager();
                }
            }
        }
        return instance;
    }

    /**
     * 取消当前同步操作
     * 清理：停止文件下载器、关闭进度/取消确认弹窗、释放 downloader
     */
    public void cancelSync() {
        // Every caller in this document reaches here only after createDownloader has run in start.
        if (downloader.isDownloading(currentUrl)) {
            downloader.cancel(currentUrl);
        }
        if (syncDialog != null && syncDialog.isShowing()) {
            syncDialog.dismiss();
        }
        syncDialog = null;
        if (cancelDialog != null && cancelDialog.isShowing()) {
            this.cancelDialog.dismiss();
        }
        this.cancelDialog = null;
        if (downloader != null) {
            // After release, a later start builds a new downloader once option 1 succeeds.
            downloader.release();
        }
    }

    /**
     * 分离 Activity 引用（Activity 销毁时调用，防止内存泄漏）
     */
    public void detach() {
        // Clears the Activity and listener references. Later callbacks then see a null listener
        // and skip notification.
        this.activity = null;
        this.callback = null;
    }

    /**
     * 启动 GPS 轨迹同步流程
     * 流程：
     *   1. 设置 userId、deviceId 等基本信息
     *   2. 发送命令 1 给设备
     *   3. 创建下载目录，通过 GpsFileListRequest 获取设备文件列表
     *   4. 删除旧文件，显示进度对话框，开始递归下载
     * @param activity 目标设备 Activity
     * @param callback 同步状态回调
     */
    public void start(final BaseDeviceActivity activity, final SyncStatusListener callback) {
        this.callback = callback;
        this.activity = activity;
        // Each sync begins in standard mode; the extended handler is chosen only when a "$V02"
        // line is read.
        lineHandler = new StandardGpsLineHandler();

        // The user ID forms part of both directory paths and goes into every saved record.
        this.userId = BaseApplication.fromContext(this.activity).getUserToken().userID;

        // 创建下载目录结构：files/allGpsDatas/{userId}/{deviceId}/gpsDownloadFiles/
        // 和解析输出目录：files/allGpsDatas/{userId}/{deviceId}/segmentationGpsFiles/
        String[] downloadDirNames = new String[4];
        downloadDirNames[0] = "allGpsDatas";
        downloadDirNames[1] = String.valueOf(BaseApplication.fromContext(this.activity).getUserToken().userID);
        this.deviceId = this.activity.getCurrentDeviceId();

        // Module, channel and type are captured once per sync and copied into every record saved
        // by either handler.
        DBDevice dbDevice = DeviceDatabase.getInstance(this.activity).getDeviceById(deviceId);
        this.deviceModule = dbDevice.getModule();
        this.deviceChannel = dbDevice.getChannel();
        this.deviceType = dbDevice.getType();
        downloadDirNames[2] = this.deviceId;
        downloadDirNames[3] = "gpsDownloadFiles";

        String[] segmentDirNames = new String[4];
        segmentDirNames[0] = "allGpsDatas";
        segmentDirNames[1] = downloadDirNames[1];
        segmentDirNames[2] = this.deviceId;
        segmentDirNames[3] = "segmentationGpsFiles";
        this.downloadDir = getOrCreateDir(downloadDirNames);
        this.segmentDir = getOrCreateDir(segmentDirNames);
        if (this.downloadDir == null || this.segmentDir == null) {
            // Returns before any device command is sent, so the device never enters sync mode.
            Toast.makeText(this.activity, "create file failed", Toast.LENGTH_SHORT).show();
            return;
        }

        // 第一步：发送命令 1
        sendSyncCommand(1, new SyncStepCallback() {
            @Override
            public void onFailed() {
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onSuccess() {
                // The downloader exists only from this point, after the device has accepted option
                // 1.
                createDownloader();
                // 第二步：查询设备上的 GPS 文件列表
                new GpsFileListRequest(GpsRecordManager.this.activity, new callback.ResponseCallback2<HisiGpsFileNodeList>() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (callback != null) {
                            callback.onError();
                        }
                        sendStopAndCancelSync();
                    }

                    @Override
                    public void onResponse(HisiGpsFileNodeList response) {
                        // The list order fixes the indexes used for both downloading and parsing.
                        fileNodes = response.getList();
                        if (fileNodes == null || fileNodes.size() <= 0) {
                            // 文件列表为空，说明设备上没有 GPS 数据
                            if (callback != null) {
                                callback.onEmpty();
                            }
                            sendStopAndCancelSync();
                            return;
                        }
                        // 第三步：清理旧文件，显示进度对话框，开始递归下载（从最后一个文件开始）
                        deleteFilesRecursively(segmentDir);
                        deleteFilesRecursively(downloadDir);
                        // Starts at the highest index because downloads count down toward 0.
                        showSyncProgress(fileNodes.size() - 1);
                    }
                }).sendQuery();
            }
        });
    }

    // ========== 静态常量：数据库字段名（HashMap 序列化时使用） ==========
    private static final String START_TIME_KEY = "startTime";
    /**
     * These strings are the JSON field names sent to onSessionToken; renaming one changes the
     * stored field.
     */
    private static final String END_TIME_KEY = "endTime";
    private static final String AVG_SPEED_KEY = "avgSpeed";
    private static final String MAX_SPEED_KEY = "maxSpeed";
    private static final String USER_ID_KEY = "userId";
    private static final String DURATION_KEY = "duration";
    private static final String DISTANCE_KEY = "distance";
    private static final String PATH_KEY = "path";
    private static final String DEVICE_ID_KEY = "deviceId";
    private static final String CHANNEL_KEY = "channel";
    private static final String MODULE_KEY = "module";
    private static final String DEVICE_TYPE_KEY = "deviceType";
    private static final String UPLOAD_KEY = "upload";
    private static final String PATH_LEVEL_KEY = "pathLevel";

    /** 设备模块标识 */
    private Integer deviceModule;
    /** 设备通道号 */
    private Long deviceChannel;
    /** 设备类型 */
    private Integer deviceType;

    /** 简短的同步完成步骤回调 */
    interface SyncStepCallback {
        /**
         * Package-private so that SyncResetListener can implement it.
         */
        void onSuccess();
        void onFailed();
    }

    /** 最小轨迹距离阈值（米），低于此距离不保存 */
    private static final double MIN_DISTANCE_METERS = 1000;
    /** 最小最大速度阈值（km/h），低于此速度不保存 */
    private static final double MIN_MAX_SPEED_KMH = 10;

    /**
     * 标准 GPS 格式解析器（默认解析器，无 $V02 标识时使用）
     * 字段：[0]时间, [2]定位状态, [3]速度(km/h), [4][5]坐标, [6]段落标志；共 8 个字段
     */
    class StandardGpsLineHandler implements MessageCallback {
        /**
         * Parses the standard format's time field in the device's default time zone.
         */
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

        public StandardGpsLineHandler() {
        }

        @Override
        public void onResult(String line) {
            // 按逗号分隔各字段
            String[] fields = line.split(",");
            // 字段数不正确的行跳过（不是 8 个字段）
            if (fields.length != 8) {
                // Lines with a field count other than 8, including "$V" lines, are neither counted
                // nor written.
                return;
            }
            // Counts every well-formed line, valid or not, toward the sampling interval.
            pointCount++;
            String gpsStatus = fields[6]; // 段落标志（1=新段落开始）
            // 解析时间：格式 2023-12-01 12:00:00 → 20231201120000
            String gpsTime = fields[0];
            // For example, "2023-12-01 12:00:00" gives "20231201" and "120000", combined as
            // "20231201120000".
            String datePart = gpsTime.substring(0, 10).replace("-", "");   // 提取日期
            String timePart = gpsTime.substring(11).replace(":", "");      // 提取时间
            String timeKey = datePart + timePart;                           // 组合为 yyyyMMddHHmmss

            // 解析速度字段（取 "k" 之前的数值）
            String speedStr = fields[3];
            // The text before the first "k" is taken as the number.
            String speedValue = speedStr.split("k")[0];
            // Example: "42km/h" gives 42; a value that is not a number gives speed 0 and keeps
            // the previous coordinates.
            double speedKmh;
            try {
                speedKmh = Double.parseDouble(speedValue);

                // 解析纬度和经度
                latitude = Double.parseDouble(fields[4]);
                longitude = Double.parseDouble(fields[5]);
            } catch (NumberFormatException e) {
                speedKmh = 0.0;
            }
            // 获取 GPS 状态（A=有效定位，V=无效定位）
            currentStatus = fields[2];

            // 每隔 100 个点采样一个有效定位点（降采样，用于路径偏离判定）
            if (pointCount % 100 == 0 && "A".equals(currentStatus)) {
                // Samples land at counts 100, 200 and so on, counted from the most recent segment
                // flag.
                pathPoints.add(new WheelPathPoint.WheelPathBuilder(latitude, longitude).withSpeed((float) speedKmh).build());
            }

            // 段落标志为 "1" 时，表示新的轨迹段落开始
            if ("1".equals(gpsStatus)) {
                // 先保存当前轨迹段落（结束上一段）
                onCancel();
                // Cleared so the flag line's own time becomes the new segment's start.
                startTime = 0;
                // 起始时间尚未设置时，解析该点时间作为起始时间
                if (startTime == 0) {
                    try {
                        Date date = dateFormat.parse(gpsTime);
                        if (date != null) {
                            startTime = date.getTime();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                        try {
                            int len = gpsTime.length();
                            // The fallback retries with only the last 19 characters, in case the
                            // field is longer than the date pattern.
                            Date date = dateFormat.parse(gpsTime.substring(len - 19));
                            if (date != null) {
                                startTime = date.getTime();
                            }
                        } catch (ParseException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
                // 生成新段落的输出文件名
                recordFileName = "/GpsInfo" + timeKey + ".txt";
                // 重置累积统计数据
                totalDistance = 0.0;
                previousLongitude = 0.0;
                previousLatitude = 0.0;
                endTimeText = "";
                pointCount = 0;
                maxSpeed = 0.0;
                pathPoints.clear();
                previousStatus = null;
                // 打开新的输出文件写入器
                File file = new File(segmentDir, recordFileName);
                try {
                    // FileOutputStream truncates any existing file with the same name, so a
                    // repeated start time overwrites that segment file.
                    writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            // 将原始行写入输出文件
            if (writer != null) {
                try {
                    writer.write(line);
                    writer.newLine();
                    writer.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // 若状态为 V（无效定位），跳过后续统计
                if ("V".equals(currentStatus)) {
                    return;
                }

                // The start point is taken only when the flag line itself has a valid fix.
                if ("1".equals(gpsStatus)) {
                    pointCount = 0;
                    segmentStartLat = latitude;
                    segmentStartLon = longitude;
                }
                if (speedKmh > 0.0) {
                    maxSpeed = Math.max(maxSpeed, speedKmh);
                }
                // 累计计算里程：两个有效点之间的距离
                if ("A".equals(previousStatus)) {
                    double delta = calculateDistance(previousLongitude, previousLatitude, longitude, latitude);
                    totalDistance += delta;
                }
                // 更新上一个定位点
                previousLatitude = latitude;
                previousLongitude = longitude;
                previousStatus = currentStatus;
                // The last valid line's time text becomes the segment's end time in onCancel.
                endTimeText = gpsTime;
            }
        }

        /**
         * 一个轨迹段落处理完毕，记录到数据库
         * 流程：
         *   1. 检查轨迹是否偏离段落起始点——未偏离（原地停留）则跳过保存
         *   2. 解析结束时间，计算段落时长和平均速度
         *   3. 查询数据库，若已有相同段落的记录则跳过（避免重复保存）
         *   4. 将段落信息写入数据库
         */
        @Override
        public void onCancel() {

            // 检查轨迹点是否偏离段落起始点 500m 以上
            boolean exceedTimeLimit = isPathDeviated(pathPoints, segmentStartLat, segmentStartLon);
            // The checks run in order: deviation, then empty or equal times, then distance and
            // maximum speed. Any segment that fails one is left unrecorded, but its file stays in
            // segmentDir.
            if (!exceedTimeLimit) {
                // 轨迹未偏离起始点，认为原地停留，不保存
            } else if (TextUtils.isEmpty(endTimeText) || startTime == endTime) {
                // 结束时间为空 或 起始=结束，说明无有效数据，不保存
            } else if (totalDistance < MIN_DISTANCE_METERS || maxSpeed < MIN_MAX_SPEED_KMH) {
                // 行驶距离 < 1000m 或最大速度 < 10km/h，不保存
            } else {
                try {
                    // 解析结束时间
                    endTime = dateFormat.parse(endTimeText).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // 查询数据库：按用户、设备和起始时间检查是否已存在结束时间相同的段落
                BaseApplication baseApplication = BaseApplication.fromContext(activity);
                Pair<Boolean, Long> pair = baseApplication.queryPlatformState(userId,
                        deviceId, startTime);

                // pair.second unboxes for a numeric comparison, so a record is skipped only when
                // the stored value equals this segment's parsed end time.
                if (pair.first != null && pair.second != null && pair.first && pair.second == endTime) {
                    // 数据库中已有一样的记录，无需重复保存

                } else {
                    try {
                        // 解析结束时间
                        endTime = dateFormat.parse(endTimeText).getTime();
                        segmentLevel = DateUtils.formatDuration(startTime, endTime);
                        // 计算平均速度 = 总距离 / 总时间（小时）
                        avgSpeed = totalDistance / DateUtils.hoursBetween(startTime, endTime);

                        //将当前数据写入数据库
                        saveRecordToDatabase(startTime, avgSpeed, totalDistance, maxSpeed, recordFileName, endTime, segmentLevel, deviceModule, deviceChannel, deviceType, false, headerLine);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            //重置段落起始点
            segmentStartLat = 0.0;
            segmentStartLon = 0.0;
        }
    }

    /**
     * 扩展 GPS 格式解析器（$V02 版本）
     * 字段：[0]秒级时间戳, [1]定位状态, [2][3]坐标, [5]速度
     * 区别于标准格式：以 $V 头部行分隔轨迹段落，头部行会写入每个段落文件
     */
    class ExtendedGpsLineHandler implements MessageCallback {
        /** 东八区偏移量（8 小时 = 28800000 毫秒）*/
        int offset = 28800000; // 东八区

        public ExtendedGpsLineHandler() {
        }

        @Override
        public void onResult(String line) {
            // Any line that contains "$V" anywhere starts a new segment, not only lines that begin
            // with it.
            if (line.contains("$V")) {
                // 检测到 $V 标志行：开始新的轨迹段落
                newSegment = true;
                headerLine = line; // 记录头部行
                // 关闭当前段落
                onCancel();
                return;
            }
            // 解析 GPS 数据行
            String[] fields = line.split(",");
            // Status is the second comma-separated field.
            currentStatus = fields[1]; // 状态：A=有效, V=无效

            if (!"A".equals(currentStatus)) {
                // 无效定位：只写入不统计
                if (writer != null) {
                    try {
                        writer.write(line);
                        writer.newLine();
                        writer.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Lines without a valid fix are written to the current segment file only; they
                // affect no statistics and take no timestamp.
                return;
            }

            // 解析经纬度
            latitude = Double.parseDouble(fields[2]);
            longitude = Double.parseDouble(fields[3]);
            // 解析速度并换算为 km/h
            double speed = Double.parseDouble(fields[5]) / 100.0 * 3.6;

            if ("A".equals(currentStatus)) {
                // 解析时间戳（字段[0]为秒级，乘以1000转毫秒）+ 东八区偏移
                startTime = Long.parseLong(fields[0]) * 1000;
                startTime += offset;
                segmentTimestamps.add(startTime);
                pointCount++;
            }

            // 每隔 100 个有效点采样（用于路径偏离判定）
            if (pointCount % 100 == 0 && "A".equals(currentStatus)) {
                // Samples are taken at every hundredth valid point, using the count that is reset
                // when a segment opens.
                pathPoints.add(new WheelPathPoint.WheelPathBuilder(latitude, longitude).withSpeed((float) speed).build());
            }

            if (newSegment) {
                newSegment = false;
                pointCount = 0;
                if (currentStatus.equals("A")) {
                    segmentStartLat = latitude;
                    segmentStartLon = longitude;
                }
                // 生成新段落的输出文件名（使用秒级时间戳作为文件名后缀）
                recordFileName = "/GpsInfo" + (startTime / 1000) + ".txt";
                File file = new File(segmentDir, recordFileName);
                try {
                    // 新建写入器，并将 $V 头部行写入文件
                    writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
                    // The header is written first, so each segment file starts with its "$V" line.
                    writer.write(headerLine);
                    writer.newLine();
                    writer.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // 将当前行写入输出文件
            if (writer != null) {
                try {
                    writer.write(line);
                    writer.newLine();
                    writer.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // 若无效定位，跳过后续统计
            if (!"A".equals(currentStatus)) {
                return;
            }
            // 更新最大速度
            if (speed > 0.0) {
                maxSpeed = Math.max(maxSpeed, speed);
            }
            // 累计计算里程
            if ("A".equals(previousStatus)) {
                double delta = calculateDistance(previousLongitude, previousLatitude, longitude, latitude);
                totalDistance += delta;
            }
            // 更新上一个定位点
            previousLatitude = latitude;
            previousLongitude = longitude;
            previousStatus = currentStatus;
        }

        /**
         * 扩展格式的轨迹段落结束回调
         * 流程：
         *   1. 检查段落起始点坐标和偏离程度（必须有效且偏离）
         *   2. 取时间戳列表的首/尾作为起始/结束时间
         *   3. 格式化时长，计算平均速度
         *   4. 查询数据库：已有记录则保留本地轨迹文件（它即是该记录的路径），不重复保存
         *   5. 否则保存到数据库
         */
        @Override
        public void onCancel() {

            // 若起始点坐标无效（任一为 0），跳过
            if (segmentStartLat == 0.0 || segmentStartLon == 0.0) {
                // segment start point invalid
            } else {
                // 检查轨迹段落是否偏离起始点（偏离率 >= 20%）
                boolean exceedTimeLimit = isPathDeviated(pathPoints, segmentStartLat, segmentStartLon);
                if (!exceedTimeLimit) {
                    // 未偏离起始点，忽略
                } else if (totalDistance < MIN_DISTANCE_METERS || maxSpeed < MIN_MAX_SPEED_KMH) {
                    // 里程不足 1000m 或最大速度 < 10km/h，不保存
                } else {

                    // 取时间戳：首个为起始时间，最后一个为结束时间
                    if (segmentTimestamps.size() == 1) {
                        // 单个时间戳：起始与结束相同
                        endTimestamp = startTime = segmentTimestamps.get(0);
                        AppLogger.debugTag(TAG, "wirteToGpsRecordFile1" + ": " + startTime + "    " + endTimestamp);
                    } else if (segmentTimestamps.size() > 1) {
                        startTime = segmentTimestamps.get(0);
                        endTimestamp = segmentTimestamps.get(segmentTimestamps.size() - 1);
                        AppLogger.debugTag(TAG, "wirteToGpsRecordFile2" + ": " + startTime + "    " + endTimestamp);
                    } else {
                        AppLogger.debugTag(TAG, "wirteToGpsRecordFile" + ":   continue");
                        // Returning here skips the statistics reset at the end of this method.
                        return;
                    }

                    AppLogger.debugTag(TAG, "wirteToGpsRecordFile" + ": " + startTime + "    " + endTimestamp);
                    // 格式化时长文本
                    segmentLevel = DateUtils.formatDuration(startTime, endTimestamp);
                    // 平均速度 = 总里程 / 时长（小时）
                    avgSpeed = totalDistance / DateUtils.hoursBetween(startTime, endTimestamp);

                    // 查询数据库是否已有相同轨迹
                    BaseApplication baseApplication = BaseApplication.fromContext(activity);
                    Pair<Boolean, Long> pair = baseApplication.queryPlatformState(userId,
                            deviceId, startTime);
                    // Unlike the standard handler, the end time is not compared; any stored record
                    // with this start time skips the save. The file written here has that record's
                    // path, so it is kept.
                    if (pair.first != null && pair.first) {
                        // 本地数据库已存在相同记录，无需重复保存
                        AppLogger.debugTag("sss", "===> : 本地数据库有 " + new File(segmentDir, recordFileName).getPath() + "  记录,故不保存");
                    } else {

                        // Unlike the standard handler, the save here does not depend on the start
                        // and end times being different.
                        saveRecordToDatabase(startTime, avgSpeed, totalDistance, maxSpeed, recordFileName, endTimestamp, segmentLevel, deviceModule, deviceChannel, deviceType, false, headerLine);

                    }

                }
            }

            // 重置所有统计变量
            segmentTimestamps.clear();
            totalDistance = 0.0;
            maxSpeed = 0.0;
            previousLongitude = 0.0;
            previousLatitude = 0.0;
            pointCount = 0;
            endTimeText = "";
            segmentStartLat = 0.0;
            segmentStartLon = 0.0;
            pathPoints.clear();
            previousStatus = null;
        }
    }
}
