/*
 * Downloads GPS log files from the dash cam and turns them into trip records. startSync must run
 * first: it loads the device fields, creates the per-user, per-device directories and picks a
 * strategy, which returns the file list through onNodesLoaded. The files are downloaded one at a
 * time from the last list index down to 0. A background thread then reads them from index 0
 * upward, sending each line to the current parser. The parsers share this object's accumulator
 * fields and writer: they split the lines into segment files, and each segment that qualifies
 * becomes a JSON record passed to the application.
 */
package com.mibetro.dashcam.manager.synchronizedPath.deprecated;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.manager.MessageCallback;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.hisi.HisiGpsFileNode;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.model.WheelPathPoint;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.DateUtils;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadTask;
import com.mibetro.midrive.download.file.FileNameGenerator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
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
 * Downloads GPS files from the dash cam and splits them into trip records.
 */
@Deprecated
public class GpsSyncManager {
	private static final String TAG = "o";
	/**
	 * JSON keys of the trip record that saveRecord builds.
	 */
	private static final String START_TIME_KEY = "startTime";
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
	/**
	 * Volatile so the double-checked locking in getInstance sees a fully built object.
	 */
	private volatile static GpsSyncManager instance;
	/**
	 * Held weakly so the long-lived singleton does not keep the listener alive; each use checks
	 * get() for null.
	 */
	private WeakReference<SyncProgressListener> listenerRef;
	private DownloadTask downloader;
	/**
	 * Index of the file being downloaded, kept so retry can restart the countdown from it.
	 */
	private int currentIndex;
	private boolean running;
	private File downloadDir;
	private File segmentDir;
	private long userId;
	private String currentUrl;
	private String sourceKey;
	private List<HisiGpsFileNode> fileNodes = new ArrayList<>();
	private PathSynchronizer strategy;

	private String deviceId = null;
	private Integer module;
	private Long channel;
	private Integer deviceType;

	private GpsSyncManager() {
	}

	/**
	 * Parser for lines of files with no "$V" header. It is the parser that startSync installs. A
	 * line has eight comma-separated fields; field 6 equal to "1" closes the previous segment and
	 * starts a new one.
	 */
	class LegacyLineParser implements MessageCallback {
		String lastStatus = null;
		long segmentStartMillis = 0;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

		@Override
		public void onResult(String message) {
			// Lines without exactly eight fields are skipped and do not count as points.
			String[] info = message.split(separator);
			if (info.length != 8) {
				return;
			}

			pointCount++;
			String limitStatus = info[6];

			String datetime = info[0];
			// A "yyyy-MM-dd HH:mm:ss" value becomes "yyyyMMdd" plus "HHmmss", which names the
			// segment file.
			String date = datetime.substring(0, 10).replace("-", "");
			String time = datetime.substring(11).replace(":", "");
			String fileName = date + time;

			// Speed is the text before the first "k" in field 3.
			// A value that is not a number gives speed 0 and keeps the previous position.
			double speedKmph = 0;
			try {
				speedKmph = Double.parseDouble(info[3].split("k")[0]);
				lat = Double.parseDouble(info[4]);
				lon = Double.parseDouble(info[5]);
			} catch (NumberFormatException e) {
				speedKmph = 0;
			}
			String status = info[2];
			// Only every 100th point with status "A" is sampled; the samples are used only by
			// isPathClustered.
			if (pointCount % 100 == 0 && "A".equals(status)) {
				pathPoints.add(new WheelPathPoint.WheelPathBuilder(lat, lon).withSpeed((float) speedKmph).build());
			}

			if ("1".equals(limitStatus)) {
				// Finishes the segment being closed before the counters below are cleared.
				onCancel();
				segmentStartMillis = 0;
				if (segmentStartMillis == 0) {
					try {
						Date segmentStart = df.parse(datetime);
						if (segmentStart != null) {
							segmentStartMillis = segmentStart.getTime();
						}
					} catch (ParseException e) {
						e.printStackTrace();
						try {
							// The fallback parses only the last 19 characters, the length of
							// "yyyy-MM-dd HH:mm:ss", so text before the timestamp is ignored.
							Date segmentStart = df.parse(datetime.substring(datetime.length() - 19));
							if (segmentStart != null) {
								segmentStartMillis = segmentStart.getTime();
							}
						} catch (ParseException parseException) {
							parseException.printStackTrace();
						}
					}
				}
				gpsFileName = "/GpsInfo" + fileName + ".txt";
				distance = 0;
				prevLon = 0;
				prevLat = 0;
				lastTimeText = "";
				pointCount = 0;
				maxSpeed = 0;
				pathPoints.clear();
				lastStatus = null;

				// The file goes in segmentDir, and the same name is later stored in the record's
				// path.
				File file = new File(segmentDir, gpsFileName);
				try {
					writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}

			// The writer stays null until the first segment start, so lines before it are dropped.
			if (writer != null) {
				try {
					writer.write(message);
					writer.newLine();
					writer.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Lines with status "V" are kept in the file but add nothing to speed or distance.
				if ("V".equals(status)) {
					return;
				}

				//记录分段起点
				if ("1".equals(limitStatus)) {
					pointCount = 0;
					segmentStartLat = lat;
					segmentStartLon = lon;
				}
				//获取最大速度
				if (speedKmph > 0) {
					maxSpeed = Math.max(maxSpeed, speedKmph);
				}
				// lastStatus is null after a segment start, so the first fixed point of a segment
				// adds no distance; each later point adds its metres from the previous one.
				if ("A".equals(lastStatus)) {
					distance += calcDistance(prevLon, prevLat, lon, lat);
				}
				prevLat = lat;
				prevLon = lon;
				lastStatus = status;
				lastTimeText = datetime;
			}
		}

		@Override
		public void onCancel() {
			// A segment is saved only if it covers at least 1000 m, reaches a top speed of 10 or
			// more, and isPathClustered returns true. The end time must also differ from
			// segmentStartMillis.
			if (isPathClustered(pathPoints, segmentStartLat, segmentStartLon)
					&& !TextUtils.isEmpty(lastTimeText)
					&& segmentStartMillis != startTime
					&& distance >= 1000
					&& maxSpeed >= 10) {
				try {
					// startTime is reused as the segment end, parsed from the last fixed point's
					// timestamp.
					startTime = df.parse(lastTimeText).getTime();

					duration = DateUtils.formatDuration(segmentStartMillis, startTime);
					avgSpeed = distance / DateUtils.hoursBetween(segmentStartMillis, startTime);

					// The record is saved only when the application's platform-state query for
					// this start time returns a false first value.
					if (!BaseApplication.fromContext(BaseApplication.getAppContext()).queryPlatformState(userId, deviceId, segmentStartMillis).first) {
						saveRecord(segmentStartMillis, avgSpeed, distance, maxSpeed, gpsFileName, startTime, duration, module, channel, deviceType, Boolean.FALSE, pathLevel);
					}
					// Setting the start equal to the end makes a second onCancel for the same span
					// fail the inequality check.
					segmentStartMillis = startTime;
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			segmentStartLat = 0;
			segmentStartLon = 0;
		}
	}

	// Parser for version 02 GPS files, whose lines start with a timestamp in seconds
	class NewLineParser implements MessageCallback {
		/**
		 * 8 × 3600 × 1000 = 28,800,000 ms, added to each timestamp for model category 1.
		 */
		int timeZoneOffsetMs = 8 * 3600 * 1000;
		String lastStatus = null;
		long segmentStartMillis = 0;

		@Override
		public void onResult(String message) {
			// A header line closes the previous segment and opens a new file. The header is
			// written only after the first fixed point arrives.
			if(message.contains("$V")){
				headerPending = true;
				pathLevel = message;
				onCancel();
				openWriter();
				return;
			}
			String[] info;
			try {
				info = message.split(",");
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			if (info.length != 13) {
				return;
			}
			String status = info[1];
			// While the header is pending, lines without a fix are dropped. A header with no fixed
			// point after it leaves its opened file empty.
			if(!"A".equals(status)&&headerPending){//if status=v then check header pending
				return;
			}
			if (!"A".equals(status)) {
				try {
					writer.write(message);
					writer.newLine();
					writer.flush();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}

			lat = Double.parseDouble(info[2]);
			lon = Double.parseDouble(info[3]);
			// Field 5 is divided by 100 and multiplied by 3.6, so a value of 1000 gives a speed of
			// 36.0.
			double speedKmph = Double.parseDouble(info[5]) / 100 * 3.6;

			// Field 0 holds seconds; each point's time in milliseconds is collected so that
			// onCancel can take the segment's first and last times.
			segmentStartMillis = Long.parseLong(info[0]) * 1000;
			if (DashCamUtils.getModelCategory(sourceKey) == 1) {//hisi & utc-0 time
				segmentStartMillis = segmentStartMillis + timeZoneOffsetMs;
			}
			timestamps.add(segmentStartMillis);

			pointCount++;
			// pointCount is reset to 0 just below on the first fixed point, so samples are taken
			// at the 100th, 200th and later points after it.
			if (pointCount % 100 == 0) {
				pathPoints.add(new WheelPathPoint.WheelPathBuilder(lat, lon).withSpeed((float) speedKmph).build());
			}
			if(headerPending){//if find first gps point then write preview $V
				headerPending = false;
				pointCount = 0;
				segmentStartLat = lat;
				segmentStartLon = lon;
				try {
					writer.write(pathLevel);
					writer.newLine();
					writer.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (writer != null) {
				try {
					writer.write(message);
					writer.newLine();
					writer.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			//获取最大速度
			if (speedKmph > 0) {
				maxSpeed = Math.max(maxSpeed, speedKmph);
			}
			if ("A".equals(lastStatus)) {
				distance += calcDistance(prevLon, prevLat, lon, lat);
			}
			prevLat = lat;
			prevLon = lon;
			lastStatus = status;
		}

		private void openWriter() {
			// Named from segmentStartMillis in seconds. This holds the last point's time or the
			// start set by onCancel; before any point it is 0, giving "/GpsInfo0.txt".
			gpsFileName = "/GpsInfo" + segmentStartMillis / 1000 + ".txt";
			File file = new File(segmentDir, gpsFileName);
			try {
				writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onCancel() {
			// A zero start position means no fixed point followed the header, so there is nothing
			// to save.
			if (segmentStartLat != 0 && segmentStartLon != 0) {
				if (isPathClustered(pathPoints, segmentStartLat, segmentStartLon)
						&& distance >= 1000
						&& maxSpeed >= 10) {
					if (timestamps.size() <= 0) {
						return;
					} else if (timestamps.size() == 1) {
						endTime = timestamps.get(0);
						segmentStartMillis = endTime;
					} else {
						segmentStartMillis = timestamps.get(0);
						endTime = timestamps.get(timestamps.size() - 1);
					}
					duration = DateUtils.formatDuration(segmentStartMillis, endTime);
					avgSpeed = distance / DateUtils.hoursBetween(segmentStartMillis, endTime);

					if (!BaseApplication.fromContext(BaseApplication.getAppContext()).queryPlatformState(userId, deviceId, segmentStartMillis).first) {
						saveRecord(segmentStartMillis, avgSpeed, distance, maxSpeed, gpsFileName, endTime, duration, module, channel, deviceType, Boolean.FALSE, pathLevel);
					}
				}
			}

			// Every accumulator is cleared here, whether or not a record was saved.
			pathPoints.clear();
			timestamps.clear();
			distance = 0;
			maxSpeed = 0;
			prevLon = 0;
			prevLat = 0;
			pointCount = 0;
			lastTimeText = "";
			segmentStartLat = 0;
			segmentStartLon = 0;
			lastStatus = null;
		}
	}

	public static GpsSyncManager getInstance() {
		if (instance == null) {
			synchronized (GpsSyncManager.class) {
				if (instance == null) {
					instance = new GpsSyncManager();
				}
			}
		}
		return instance;
	}

	public void stopDownload() {
		strategy.stopSync();
		reset();
	}

	/**
	 * Returns null once the listener has been collected; callers check for this.
	 */
	private SyncProgressListener getListener() {
		return listenerRef.get();
	}

	private void createDownloader() {
		downloader = new DownloadTask.DownloadManagerBuilder(BaseApplication.getAppContext())
			.setDir(downloadDir)
			.setFileNameGenerator(new FileNameGenerator())
			.build();
	}

	/**
	 * Sets running before anything else, and starts each sync with a fresh legacy parser.
	 */
	public void startSync(SyncProgressListener listener, String sourceKey, String deviceId, long userId) {
		running = true;
		this.listenerRef = new WeakReference<>(listener);
		this.sourceKey = sourceKey;
		parser = new LegacyLineParser();
		this.userId = userId;
		this.deviceId = deviceId;
		DBDevice dbDevice = DeviceDatabase.getInstance(BaseApplication.getAppContext()).getDeviceById(this.deviceId);
		module = dbDevice.getModule();
		channel = dbDevice.getChannel();
		deviceType = dbDevice.getType();
		// Builds files/allGpsDatas/<userId>/<deviceId>/gpsDownloadFiles; the segment directory is
		// a sibling of it.
		downloadDir = getOrCreateDir("allGpsDatas", String.valueOf(userId), this.deviceId, "gpsDownloadFiles");
		segmentDir = getOrCreateDir("allGpsDatas", String.valueOf(userId), this.deviceId, "segmentationGpsFiles");
		if (downloadDir == null || segmentDir == null) {
			AppLogger.infoTag(TAG, "create file failed");
			return;
		}
		createDownloader();
		// Model category 1 selects the Hisi strategy; every other category uses the Cardv one.
		if (DashCamUtils.getModelCategory(sourceKey) == 1) {
			strategy = new HisiPathSynchronizer();
		} else {
			strategy = new CardvPathSynchronizer();
		}
		// Uses the listener passed in directly, not the weak reference.
		strategy.startSync(this::onNodesLoaded,()->notifyError(listener));
	}

	private void notifyError(SyncProgressListener listener) throws Exception {
		running=false;
		listener.onError();
	}

	/**
	 * Callback from the strategy with the file list. An empty or null list completes at once.
	 */
	public void onNodesLoaded(List<HisiGpsFileNode> nodes) {
		this.fileNodes = nodes;
		onFilesReady();
	}

	private void onFilesReady() {
		// With no files, the done callback is posted to the main thread, so the listener still
		// gets onComplete.
		if (fileNodes == null || fileNodes.size() <= 0) {
			new Handler(Looper.getMainLooper()).post(this::onAllFilesDone);
			return;
		}
		//第一步：删除之前的分段文件
		if (!deleteRecursively(segmentDir)) {
			return;
		}
		//第二步：删除之前下载的文件
		if (!deleteRecursively(downloadDir)) {
			return;
		}

		BaseApplication.fromContext(BaseApplication.getAppContext()).onSyncProgress(userId, deviceId);
		// Starts at the last index; each completed download moves to the index below.
		startDownloadAt(fileNodes.size() - 1);
	}

	private long toLocalTime(long time) {
		return time + TimeZone.getDefault().getRawOffset();
	}

	/**
	 * Returns false for a null or missing directory. It stops at the first file it can't delete,
	 * which can leave the directory partly cleared.
	 */
	private boolean deleteRecursively(File dir) {
		if (dir == null || !dir.exists()) {
			return false;
		}
		File files[] = dir.listFiles();
		if (files == null || files.length <= 0) {
			return true;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				if (!deleteRecursively(file)) {
					return false;
				}
			} else {
				if (!file.delete()) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Creates one level at a time under the app's files directory; returns null if any level can't
	 * be created.
	 */
	private File getOrCreateDir(String... dirs) {
		File root = BaseApplication.getAppContext().getFilesDir();
		for (String dir : dirs) {
			root = new File(root, dir);
			if (!root.exists() && !root.mkdir()) {
				return null;
			}
		}
		return root;
	}

	private void startDownloadAt(int index) {
		downloadFileAt(index);
	}

	/**
	 * Shared by both parsers; each new segment replaces it, and parseFileAt closes it after each
	 * file.
	 */
	BufferedWriter writer = null;
	protected void downloadFileAt(final int index) {
		// Resets the speed sampling for each file.
		lastBytes = -1l;
		lastProgressTime = System.currentTimeMillis();
		// An index below 0 means every file is downloaded; parsing then runs on a new thread from
		// index 0 upward.
		if (index < 0) {
			strategy.stopSync();
			new Thread(new Runnable() {
				@Override
				public void run() {
					parseFileAt(0);
				}
			}).start();
			return;
		}
		currentIndex = index;
		String url = currentUrl = buildDownloadUrl(fileNodes.get(index));
		downloader.download(
			url,
			null,
			new DownloadListener() {
				@Override
				public void onStart() {

				}

				@Override
				public void onPause() {

				}

				@Override
				public void onCancel() {
					running = false;
					if (getListener() != null) {
						getListener().onError();
					}
				}

				@Override
				public void onWait() {

				}

				@Override
				public void onProgress(long total, long cur) {
					// Percentage of the file done, e.g. 512 of 2048 bytes gives 25.
					int progress = (int) (cur * 100 / total);
					long speed = 0;
					if (lastBytes < 0) {
						lastBytes = cur;
						lastProgressTime = System.currentTimeMillis();
					} else if (System.currentTimeMillis() - lastProgressTime > 300) {
						long timeDiff = System.currentTimeMillis() - lastProgressTime;
						long sizeDiff = cur - lastBytes;
						speed = 1000 * (sizeDiff < 0 ? 0 : sizeDiff) / timeDiff;
						lastBytes = cur;
						lastProgressTime = System.currentTimeMillis();
					}
					if (speed > 0) {
						if (getListener() != null) {
							getListener().onProgress(progress, speed);
						}
					} else {
						if (getListener() != null) {
							getListener().onProgress(progress, 0);
						}
					}
				}

				@Override
				public void onError() {
					running = false;
					if (getListener() != null) {
						getListener().onError();
					}
				}

				@Override
				public void onComplete(File file) {
					// Chains to the next lower index, so downloads run one after another.
					startDownloadAt(index - 1);
				}
			},
			true);
	}

	public void retry() {
		// Restarts from the file being downloaded when it stopped and continues down to index 0.
		downloadFileAt(currentIndex);
	}

	private String lastTimeText = null;
	/**
	 * In the legacy parser this holds the end time of the last saved segment.
	 */
	private long startTime = 0;

	/**
	 * Takes longitude before latitude but passes them to Location.distanceBetween as latitude
	 * first; the result is in metres.
	 */
	private double calcDistance(double startLon, double startLat, double endLon, double endLat) {
		float[] distance = new float[1];
		Location.distanceBetween(startLat, startLon, endLat, endLon, distance);
		return Math.abs(distance[0]);
	}
	private double avgSpeed = 0, maxSpeed = 0, distance = 0, prevLat = 0, prevLon = 0, lat = 0, lon = 0;
	private int pointCount = 0;
	private double segmentStartLat = 0, segmentStartLon = 0;
	private List<WheelPathPoint> pathPoints = new ArrayList<>();
	private List<Long> timestamps = new ArrayList<>();
	private String gpsFileName = null;
	private boolean headerPending;
	private String pathLevel = "";
	private Long endTime = null;
	private String duration = null;
	/**
	 * Replaced by parseFileAt when "$V" headers appear, and set to null for unknown versions.
	 */
	private MessageCallback parser = new LegacyLineParser();

	/**
	 * @param dataList       gps points
	 * @param centerLat      segment startLat
	 * @param centerLon      segment startLon
	 * @return true if there are no points or at least 20% of them lie 500 m or more from the segment start
	 */
	private boolean isPathClustered(List<WheelPathPoint> dataList, Double centerLat, Double centerLon) {
		// With 10 samples of which 2 lie 500 m or more away, the ratio is 0.2 and the result is
		// true.
		if (dataList.size() <= 0) {
			return true;
		}
		double breachNum = 0;
		for (int i = 0; i < dataList.size(); i++) {
			WheelPathPoint data = dataList.get(i);
			double longitude = data.getWgLon();
			double latitude = data.getWgLat();
			if (calcDistance(centerLon, centerLat, longitude, latitude) >= 500) {
				breachNum++;
			}
		}
		double outsideProportion = breachNum / dataList.size();

		if (outsideProportion >= 0.2) {
			return true;
		}
		return false;
	}

	/**
	 * Runs on the main thread through a posted Handler.
	 */
	private void onAllFilesDone() {
		reset();
		if (getListener() != null) {
			getListener().onComplete();
		}
	}

	private void parseFileAt(final int index) {
		// Past the last file, the downloaded files are deleted and completion is posted. Each file
		// adds one level of recursion.
		if (index >= fileNodes.size()) {
			FileUtil.deleteFileOrDir(downloadDir.getPath());
			new Handler(Looper.getMainLooper()).post(this::onAllFilesDone);
			return;
		}

		String line;
		HisiGpsFileNode file = fileNodes.get(index);
		File f = new File(downloadDir, file.getName());
		BufferedReader buff = null;

		try {
			buff = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
		} catch (Exception e) {
			e.printStackTrace();
		}

		while (buff != null && null != (line = read(buff))) {
			if (line.startsWith("$V")) {
				String versionInfo = line.substring(2);
				// "$V02" switches to NewLineParser after finishing the legacy parser. Any other
				// version finishes the current parser and sets it to null, so lines are ignored
				// until the next "$V02". The header line itself then reaches the new parser and
				// starts a segment.
				switch (versionInfo) {
				case "02":
					if (parser == null) {
						parser = new NewLineParser();
					} else if (!(parser instanceof NewLineParser)) {
						parser.onCancel();
						parser = new NewLineParser();
					}
					break;
				default:
					if (parser != null) {
						parser.onCancel();
						parser = null;
					}
				}
			}

			if (parser != null) {
				try {
					parser.onResult(line);
				} catch (Exception e) {
					AppLogger.debugTag(TAG, "parseGpsFile fail", e);
				}
			}
		}
		// Closes the last segment of the file before the writer is closed.
		if (parser != null) {
			parser.onCancel();
		}
		try {
			if (buff != null) {
				buff.close();
			}
			if (writer != null) {
				writer.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		parseFileAt(index + 1);
	}

	/**
	 * A read error returns null, which ends the loop like end of file.
	 */
	private String read(BufferedReader reader) {
		String line = null;
		try {
			line = reader.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return line;
	}

	private long lastBytes = -1;
	private long lastProgressTime = System.currentTimeMillis();

	private String buildDownloadUrl(HisiGpsFileNode item) {
		return "http://" + AppConstants.getDeviceHost() + item.getPath() + item.getName();
	}

	/**
	 * userId and deviceId come from the fields, not the parameters. The path joins segmentDir with
	 * the file name.
	 */
	private void saveRecord(long startTime, double avgSpeed, double distance, double maxSpeed, String fileName, Long endTime, String duration,
		Integer module, Long channel, Integer deviceType, Boolean upload, String pathLevel) {
		Map<String, Object> record = new HashMap<>();
		record.put(START_TIME_KEY, startTime);
		record.put(AVG_SPEED_KEY, avgSpeed);
		record.put(MAX_SPEED_KEY, maxSpeed);
		record.put(END_TIME_KEY, endTime);
		record.put(USER_ID_KEY, userId);
		record.put(DURATION_KEY, duration);
		record.put(DISTANCE_KEY, distance);
		record.put(PATH_KEY, new File(segmentDir, fileName).getPath());
		record.put(DEVICE_ID_KEY, deviceId);
		record.put(CHANNEL_KEY, channel);
		record.put(MODULE_KEY, module);
		record.put(DEVICE_TYPE_KEY, deviceType);
		record.put(UPLOAD_KEY, upload);
		record.put(PATH_LEVEL_KEY, pathLevel);
		String json = JSON.toJSONString(record);
		BaseApplication.fromContext(BaseApplication.getAppContext()).onSessionToken(json);
	}

	public void cancelCurrent() {
		downloader.cancel(currentUrl);
	}

	public boolean isRunning() {
		return running;
	}

	public void cancel() {
		cancelCurrent();
	}

	public void reset() {
		running = false;
		// Cancels only a download still in progress before the downloader is released.
		if (downloader.isDownloading(currentUrl)) {
			cancelCurrent();
		}
		if (downloader != null) {
			downloader.release();
		}
	}

	/**
	 * Field separator for the legacy parser's lines.
	 */
	private final String separator = ",";
}
