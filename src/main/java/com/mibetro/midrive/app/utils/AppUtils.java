/*
 * Collects static helpers used across the app: relative date and time labels for feeds and
 * comments, screen metrics, account and locale checks, sharing, Flutter page launches over local
 * broadcasts, and resetting user data. Plugin metadata is parsed once from the plugins.xml asset
 * into a static cache, which getSupportedPlugins, getFilteredPluginList and applyPluginOverrides
 * match against the platform plugins registered on the application. Media items are enriched
 * through Rx chains: loadMediaExtInfo fills size, GPS, timing and watermark data from EXIF or the
 * video container, and resolveLocation builds on it to reverse-geocode and save the item. Video
 * files with data tracks are rewritten by FileFilterSubscriber and its ffmpeg callbacks, which
 * call back into deriveFile and restoreFileName here.
 */
package com.mibetro.midrive.app.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.FileUriExposedException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.Xml;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.StringRes;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.BleInfoN2F;
import com.mibetro.midrive.app.model.CountryCode;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.model.PluginList;
import com.mibetro.midrive.app.model.RegionModel;
import com.mibetro.midrive.app.model.RegionModelSP;
import com.mibetro.midrive.app.model.UserConfigResult;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.DataManager;
import com.mibetro.midrive.app.service.DbService;
import com.mibetro.midrive.app.service.LocalMediaManager;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.GeocodeManager;
import com.mibetro.midrive.base.map.model.Coordinate;
import com.mibetro.midrive.base.map.model.DeviceInfo;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.model.MasterWaterMarkData;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.BitmapUtil;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.JsonUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.mibetro.midrive.base.map.listener.GeocodeCallback;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import app.account.request.SendRecoverMailRequest;
import tv.danmaku.ijk.media.viewer.Mp4DataReader;
import tv.danmaku.ijk.media.viewer.RsData;

public class AppUtils {
    /**
     * Cache for the parsed plugins.xml asset; loadPluginList fills it on first use, and once it is
     * set every later call, including getFilteredPluginList in test mode, returns this same
     * instance.
     */
    private static PluginList pluginList;

    /**
     * Labels publishDate relative to the current day, using the string resources for today,
     * yesterday and the day before, and falls back to a full formatted date; a null currentDate
     * means now.
     */
    public static String formatRelativeDay(Date publishDate, Date currentDate, Context context) {
        if (currentDate == null) {
            currentDate = new Date();
        }
        DateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.my_zone_compare_format));
        DateFormat dateUTCFormat = new SimpleDateFormat(context.getString(R.string.my_zone_time_format));
        String curDateStr = dateFormat.format(currentDate);
        try {
            // Formatting and then re-parsing with the compare pattern drops every field that
            // pattern leaves out, so curDate is currentDate cut to that pattern's precision, and
            // the differences below are measured from that point.
            Date curDate = dateFormat.parse(curDateStr);
            // Differences are in milliseconds: 0 or less means the publish time is at or after
            // curDate, up to 86,400,000 (one day) gives yesterday, and up to 172,800,000 (two
            // days) the day before; e.g. a gap of 90,000,000 picks the third branch.
            if (curDate.getTime() - publishDate.getTime() <= 0) {
                return context.getString(com.mibetro.midrive.base.R.string.today);
            } else if (curDate.getTime() - publishDate.getTime() > 0 && curDate.getTime() - publishDate.getTime() <= 86400000) {
                return context.getString(com.mibetro.midrive.base.R.string.yesterday);
            } else if (curDate.getTime() - publishDate.getTime() >= 86400000 && curDate.getTime() - publishDate.getTime() <= 172800000) {
                return context.getString(R.string.my_zone_day_befor_yesterday);
            } else {
                // Anything more than two days old is printed with the my_zone_time_format pattern
                // in the default time zone.
                return dateUTCFormat.format(publishDate);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only when the re-parse fails, in which case the caller gets an empty string.
        return "";
    }

    /**
     * Builds a short label for a timestamp compared with the device clock: today, yesterday or a
     * weekday name with HH:mm for recent days in the current month, month-day for older dates this
     * year, and a full date with time for other years.
     */
    public static String formatRelativeTime(Context context, long timestamp) {
        String[] weeks = {
                context.getResources().getString(com.mibetro.midrive.base.R.string.sunday),
                context.getResources().getString(com.mibetro.midrive.base.R.string.monday),
                context.getResources().getString(com.mibetro.midrive.base.R.string.tuesday),
                context.getResources().getString(com.mibetro.midrive.base.R.string.wednesday),
                context.getResources().getString(com.mibetro.midrive.base.R.string.thursday),
                context.getResources().getString(com.mibetro.midrive.base.R.string.friday),
                context.getResources().getString(com.mibetro.midrive.base.R.string.saturday)
        };
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timestamp);
        int year = now.get(Calendar.YEAR);
        int timeYear = time.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1;
        int timeMonth = time.get(Calendar.MONTH) + 1;
        int day = now.get(Calendar.DAY_OF_MONTH);
        int timeDay = time.get(Calendar.DAY_OF_MONTH);
        int hour = time.get(Calendar.HOUR_OF_DAY);
        int minute = time.get(Calendar.MINUTE);
        // Locale.ENGLISH keeps the digits ASCII in the time forms; the month-day and full-date
        // branches below use the default locale instead.
        Locale systemLocale = Locale.ENGLISH;
        if (timeYear == year) {
            if (timeMonth == month) {
                if (timeDay == day) {
                    return String.format(systemLocale, "%s %02d:%02d", context.getString(com.mibetro.midrive.base.R.string.today), hour, minute);
                } else {
                    // The gap counts days of the month within the same month; e.g. today the 20th
                    // and a timestamp on the 15th give 5, which selects the weekday branch.
                    int diff = day - timeDay;
                    if (diff == 1) {
                        return String.format(systemLocale, "%s %02d:%02d", context.getString(com.mibetro.midrive.base.R.string.yesterday), hour, minute);
                    } else if (diff > 1 && diff <= 7) {
                        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one indexes the
                        // weeks array, which starts with Sunday.
                        int weekIndex = time.get(Calendar.DAY_OF_WEEK) - 1;
                        if (weekIndex < 0) {
                            weekIndex = 0;
                        }
                        return String.format(systemLocale, "%s %02d:%02d", weeks[weekIndex], hour, minute);
                    } else {
                        return String.format(systemLocale, "%02d-%02d", timeMonth, timeDay);
                    }
                }
            } else {
                return String.format(Locale.getDefault(), "%02d-%02d", timeMonth, timeDay);
            }
        } else {
            // Other years print year, month, day, hour and minute, with two spaces between the
            // date and the time.
            return String.format(Locale.getDefault(), "%04d-%02d-%02d  %02d:%02d", timeYear, timeMonth, timeDay, hour, minute);
        }
    }
    /**
     * Returns the first registered platform plugin, in the map's value order, whose supportList
     * contains deviceType, or null when none does.
     */
    public static IPlatformPlugin findPluginForDevice(Context context,DeviceType deviceType){
        for (IPlatformPlugin plugin : MiDrive.getInstanceFrom(context).getPlatformPlugins().values()) {
            if (plugin.supportList().contains(deviceType)) {
                return plugin;
            }
        }
        return null;
    }
    /**
     * Returns -1 when no WindowManager is available; otherwise the real display height in pixels.
     */
    public static int getRealScreenHeight(Context context) {
        // 获取屏幕高度，包括虚拟导航条的高度
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return -1;
        }
        Point point = new Point();
        wm.getDefaultDisplay().getRealSize(point);
        return point.y;
    }

    /**
     * Unlike the real-size helpers, getMetrics reports the size available to the app window, which
     * can exclude system decorations such as the navigation bar; the pair is (width, height) in
     * pixels.
     */
    public static Pair<Integer, Integer> getScreenSize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        return Pair.create(screenWidth, screenHeight);
    }

    /**
     * Mirrors getRealScreenHeight but returns the x size, with the same -1 result when no
     * WindowManager is available.
     */
    public static int getRealScreenWidth(Context context) {
        // 获取屏幕宽度，包括虚拟导航条
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return -1;
        }
        Point point = new Point();
        wm.getDefaultDisplay().getRealSize(point);
        return point.x;
    }

    /**
     * Finds a URI for sharing f: for video MIME types it looks up the MediaStore video row whose
     * path ends with f's name, or whose display name equals it, and builds a URI from that row's
     * _ID; otherwise, or when the lookup throws or finds nothing, it falls back to a FileProvider
     * URI.
     */
    private static Uri getMediaUri(Context context, String mimeType, File f) {
        try {
            if (mimeType.startsWith("video") || mimeType.startsWith("VIDEO")) {
                Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.getContentUri("external"), null, MediaStore.Images.Media.DATA + " like ? OR " + MediaStore.Images.Media.DISPLAY_NAME + "=?",
                        new String[]{"%" + f.getName(), f.getName()}, null);
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                    if (columnIndex > 0) {
                        int id = cursor.getInt(columnIndex);
                        if (id > 0) {
                            return ContentUris.withAppendedId(MediaStore.Video.Media.getContentUri("external"), id);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The authority must match the FileProvider declared as packageName + ".fileprovider";
        // getUriForFile throws IllegalArgumentException when f lies outside that provider's
        // configured paths, and that exception is not caught here.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", f);
    }

    /**
     * Walks the plugins.xml entries in file order and, for each one, adds the first registered
     * platform plugin that supports the entry's device type, so the result follows the asset's
     * order. A platform that supports several entries appears once per entry. The result is empty
     * when no platforms are registered.
     */
    public static List<IPlatformPlugin> getSupportedPlugins(Context context) {
        List<IPlatformPlugin> result = new ArrayList<>();
        Map<String, IPlatformPlugin> plugins = MiDrive.getInstanceFrom(context).getPlatformPlugins();
        if (plugins != null && plugins.size() > 0) {
            PluginList pluginList = loadPluginList(context);
            List<PluginList.Plugin> list = pluginList.getPluginList();

            for (PluginList.Plugin plugin : list) {
                Collection<IPlatformPlugin> iota = plugins.values();

                for (IPlatformPlugin platform : iota) {
                    if (platform.supportList().contains(plugin.getDeviceType())) {
                        result.add(platform);
                        // break stops at the first supporting platform, so one entry never adds
                        // two platforms.
                        break;
                    }
                }
            }

        }
        return result;
    }

    /**
     * Emits the region stored as JSON under "saved.app.region", or a fresh RegionModelSP when
     * nothing is stored or the JSON cannot be parsed, then completes; the work runs on the
     * subscribing thread.
     */
    public static Observable<RegionModelSP> loadSavedRegion(Context context) {
        return Observable.create(new io.reactivex.ObservableOnSubscribe<RegionModelSP>() {
            @Override
            public void subscribe(ObservableEmitter<RegionModelSP> e) throws Exception {
                String savedRegion = (String) SharedPrefsUtil.getDefault(context, "saved.app.region", "");
                RegionModelSP regionModelSP = new RegionModelSP();
                if (!TextUtils.isEmpty(savedRegion)) {
                    try {
                        regionModelSP = JsonUtils.fromJson(savedRegion, RegionModelSP.class);
                    } catch (Exception ignore) {

                    }
                }
                e.onNext(regionModelSP);
                e.onComplete();
            }
        });
    }

    /**
     * Parses the plugins.xml asset with a pull parser into the static cache. A category element
     * opens a new list named by its first attribute. Plugin elements collect leaf values and are
     * appended to that list when they close, and overwrite_support blocks build a (DeviceType,
     * channel list) pair that is attached to the current plugin.
     */
    @Deprecated
    private static PluginList loadPluginList(Context context) {
        // Parsing happens only while the cache is null. If the asset cannot be opened, the field
        // stays null and the next call tries again. Once START_DOCUMENT has been seen, the field
        // is set, so a later parse error leaves a partial list cached.
        if (pluginList == null) {
            try {
                InputStream is = context.getAssets().open("plugins.xml");
                XmlPullParser xmlPullParser = Xml.newPullParser();
                xmlPullParser.setInput(is, "UTF-8");
                int eventType = xmlPullParser.getEventType();
                String curCategory = null;
                List<PluginList.Plugin> curCategoryList = null;
                PluginList.Plugin curPlugin = null;
                Pair<DeviceType, List<Long>> curOverWriteSupport = null;

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            pluginList = new PluginList();
                            break;
                        case XmlPullParser.START_TAG:
                            if (xmlPullParser.getName().equals("category")) {
                                curCategory = xmlPullParser.getAttributeValue(0);
                                curCategoryList = new ArrayList<>();
                            } else if (xmlPullParser.getName().equals("plugin")) {
                                curPlugin = new PluginList.Plugin();
                            } else if (xmlPullParser.getName().equals("description") && curPlugin != null) {
                                // For leaf elements the parser is moved forward by hand to the
                                // TEXT event, so getText returns the element's value; the loop's
                                // own next() then moves on to the closing tag.
                                eventType = xmlPullParser.next();
                                curPlugin.setDescription(xmlPullParser.getText());
                            } else if (xmlPullParser.getName().equals("type") && curPlugin != null) {
                                eventType = xmlPullParser.next();
                                // type, model and status must hold integers and channel must hold
                                // a long; parseInt and parseLong throw NumberFormatException
                                // otherwise, and that exception escapes this method.
                                curPlugin.setType(Integer.parseInt(xmlPullParser.getText()));
                            } else if (xmlPullParser.getName().equals("model") && curPlugin != null) {
                                eventType = xmlPullParser.next();
                                curPlugin.setModule(Integer.parseInt(xmlPullParser.getText()));
                            } else if (xmlPullParser.getName().equals("channel") && curPlugin != null) {
                                eventType = xmlPullParser.next();
                                curPlugin.setChannel(Long.parseLong(xmlPullParser.getText()));
                            } else if (xmlPullParser.getName().equals("overwrite_support") && curPlugin != null) {
                                // Each overwrite_support block starts a fresh pair: overwrite_type
                                // and overwrite_model set the pair's DeviceType, and every
                                // overwrite_channel appends to its channel list.
                                curOverWriteSupport = new Pair<>(new DeviceType(), new ArrayList<>());
                            } else if (xmlPullParser.getName().equals("overwrite_type") && curOverWriteSupport != null) {
                                eventType = xmlPullParser.next();
                                curOverWriteSupport.first.setType(Integer.parseInt(xmlPullParser.getText()));
                            } else if (xmlPullParser.getName().equals("overwrite_model") && curOverWriteSupport != null) {
                                eventType = xmlPullParser.next();
                                curOverWriteSupport.first.setModule(Integer.parseInt(xmlPullParser.getText()));
                            } else if (xmlPullParser.getName().equals("overwrite_channel") && curOverWriteSupport != null) {
                                eventType = xmlPullParser.next();
                                curOverWriteSupport.second.add(Long.parseLong(xmlPullParser.getText()));
                            } else if (xmlPullParser.getName().equals("status") && curPlugin != null) {
                                eventType = xmlPullParser.next();
                                curPlugin.setStatus(Integer.parseInt(xmlPullParser.getText()));
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if (xmlPullParser.getName().equals("category")) {
                                if (pluginList != null) {
                                    // A category's list is registered only at its closing tag,
                                    // after all its plugins have been appended.
                                    pluginList.addPlugin(curCategory, curCategoryList);
                                }
                            } else if (xmlPullParser.getName().equals("plugin")) {
                                if (curCategoryList != null) {
                                    curCategoryList.add(curPlugin);
                                }
                            } else if (xmlPullParser.getName().equals("overwrite_support") && curPlugin != null) {
                                // The finished override pair is attached to the current plugin
                                // when its block closes.
                                curPlugin.addOverWriteSupport(curOverWriteSupport);
                            }
                            break;
                    }
                    eventType = xmlPullParser.next();
                }
            } catch (IOException | XmlPullParserException e) {
                e.printStackTrace();
            }
        }
        return pluginList;
    }

    /**
     * Outside test mode, returns a new PluginList holding every category of the cached list but
     * without plugins that are neither released nor listed as beta modules in the current user
     * config. In test mode it returns the cached list itself, unfiltered.
     */
    @Deprecated
    public static PluginList getFilteredPluginList(Context context) {
        PluginList pluginList = loadPluginList(context);

        if (!MiDrive.getInstanceFrom(context).isTestMode()) {
            PluginList newPluginList = new PluginList();
            List<String> categories = pluginList.getCategoryList();
            for (String category : categories) {
                List<PluginList.Plugin> plugins = pluginList.getPluginListByCategory(category);
                newPluginList.addPlugin(category, plugins);
            }
            UserConfigResult userConfig = AppConfigManager.getInstance().getUserConfig();
            for (PluginList.Plugin plugin : newPluginList.getPluginList()) {
                // A plugin stays if isRelease() is true or if isBetaPlugin matches its type and
                // module against userConfig; with a null user config, only released plugins
                // remain.
                if (!plugin.isRelease() && !isBetaPlugin(plugin, userConfig)) {
                    AppLogger.debugTag("Util", "updateWhitePluginList need remove " + JsonUtils.toJson(plugin));
                    newPluginList.remove(plugin);
                }
            }
            return newPluginList;
        } else {
            return pluginList;
        }
    }

    /**
     * Builds an anchor element from positional placeholders; e.g. url "terms" and title "Terms"
     * give <a href="terms">Terms</a>.
     */
    public static String buildHtmlLink(String url, String title) {
        return String.format("<a href=\"%1$s\">%2$s</a>", url, title);
    }

    /**
     * Turns each (url, title) pair into an anchor and passes the anchors, in order, as the format
     * arguments of formatStringRes, then wraps the result in the html_document_tag resource. The
     * format string must not use more placeholders than the number of pairs given.
     */
    @SafeVarargs
    public static String formatHtmlLinks(Context context, @StringRes Integer formatStringRes, Pair<String, String>... links) {
        List<String> linkList = new ArrayList<>();
        for (Pair<String, String> link : links) {
            linkList.add(buildHtmlLink(link.first, link.second));
        }
        return context.getString(R.string.html_document_tag, context.getString(formatStringRes, linkList.toArray()));
    }

    /**
     * For each plugins.xml entry that declares a channel or overwrite_support blocks, pushes the
     * default channel and the override list into every registered platform that supports the
     * entry's device type; unlike getSupportedPlugins, it does not stop at the first match.
     */
    @Deprecated
    public static void applyPluginOverrides(Context context) {
        Map<String, IPlatformPlugin> plugins = MiDrive.getInstanceFrom(context).getPlatformPlugins();
        if (plugins != null && plugins.size() > 0) {
            PluginList pluginList = AppUtils.loadPluginList(context);
            List<PluginList.Plugin> list = pluginList.getPluginList();

            for (PluginList.Plugin plugin : list) {
                if (plugin.getChannel() != null || plugin.getOverWriteSupportList() != null) {
                    Collection<IPlatformPlugin> iota = plugins.values();
                    for (IPlatformPlugin platform : iota) {
                        if (platform.supportList().contains(plugin.getDeviceType())) {
                            if (plugin.getChannel() != null) {
                                platform.setDefaultChannel(plugin.getChannel());
                            }
                            if (plugin.getOverWriteSupportList() != null) {
                                platform.overWriteSupportList(plugin.getOverWriteSupportList());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True when the stored height times width exceeds 8,000,000 pixels: 3840x2160 (8,294,400)
     * qualifies, 1920x1080 (2,073,600) does not. Both sizes are strings and must be numeric,
     * because parseInt throws otherwise; a null item or a null size gives false.
     */
    public static boolean isHighResolution(DBLocalMediaItem mediaItem) {
        return mediaItem != null && mediaItem.getWidth() != null && mediaItem.getHeight() != null
                && Integer.parseInt(mediaItem.getHeight()) * Integer.parseInt(mediaItem.getWidth()) > 8_000_000;
    }

    /**
     * Reads the app channel id and returns false only for the two channel ids listed here.
     */
    public static boolean isNotExcludedDevice() {
        long channel = MiDrive.getInstanceFrom(BaseApplication.getAppContext()).getChannelId();
        return channel != 2001001L && channel != 2001002L;
    }

    /**
     * Resolves activityClass to a component and returns true when it is the base activity of one
     * of the up to 10 running tasks that ActivityManager returns; a class that does not resolve
     * gives false.
     */
    public static boolean isActivityRunning(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        ComponentName intentComponent = intent.resolveActivity(context.getPackageManager());

        boolean isRunning = false;
        if (intentComponent != null) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo taskInfo : runningTasks) {
                if (taskInfo.baseActivity.equals(intentComponent)) {
                    isRunning = true;
                    break;
                }
            }
        }

        return isRunning;
    }

    /**
     * Uses the default locale's layout direction, so the result follows the device language and
     * not the direction of any view.
     */
    public static boolean isRtlLocale() {
        final Locale locale = Locale.getDefault();
        final int directionality = TextUtils.getLayoutDirectionFromLocale(locale);
        return directionality == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Null gives false; otherwise the result is true only for channels strictly above 32001001, so
     * 32001001 itself returns false.
     */
    public static boolean isAboveThreshold(Long channel) {
        boolean result = false;
        if (channel == null) {
            return result;
        }
        if (channel > 32001001) {
            result = true;
        }
        return result;
    }

    /**
     * Scans the running app processes for one whose name equals the app's package name exactly; a
     * process whose name adds a suffix to the package name does not count.
     */
    public static boolean isAppProcessRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isRun = false;
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.processName.equals(MiDrive.getInstanceFrom(context).getPackageName())) {
                isRun = true;
            }
        }
        return isRun;
    }

    /**
     * True for channel 2001013 in any locale, or for channel 2001005 when the default locale's
     * country is RU, compared without regard to case.
     */
    public static boolean isRestrictedRegion(Context context) {
        long channel = MiDrive.getInstanceFrom(context).getChannelId();
        boolean isPro = (channel == 2001005);
        boolean isN1 = (channel == 2001013);
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        boolean isRU = country.equalsIgnoreCase("RU");
        return (isPro && isRU) || isN1;
    }

    /**
     * Matches the plugin's type and module against the user's beta device module list using
     * Objects.equals, so boxed values are compared by value. A null config or a null list gives
     * false, and the scan ends with false at the first entry whose module or type is null.
     */
    private static boolean isBetaPlugin(PluginList.Plugin plugin, UserConfigResult userConfig) {
        if (userConfig == null) {
            return false;
        }
        if (userConfig.betaDeviceModuleList == null) {
            return false;
        } else {
            for (UserConfigResult.BetaDeviceModule betaDeviceModule : userConfig.betaDeviceModuleList) {
                if (betaDeviceModule.deviceModule == null) {
                    return false;
                }
                if (betaDeviceModule.deviceType == null) {
                    return false;
                }
                if (Objects.equals(betaDeviceModule.deviceType, plugin.getType()) && Objects.equals(betaDeviceModule.deviceModule, plugin.getModule())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the exact pair of language zh and country CN counts; zh with any other country returns
     * false.
     */
    public static boolean isChineseLocale() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        if (language.equals("zh") && "CN".equals(country)) {
            return true;
        }
        return false;
    }

    /**
     * Shows the activity's loading state before sending; UnsubscribeCallback hides it again on
     * either outcome, unless the activity is finishing or destroyed.
     */
    private static void sendUnsubscribeEmail(final BaseActivity baseActivity, String email, int mailType, int mailScene, View view) {
        baseActivity.showLoading();
        SendRecoverMailRequest request = new SendRecoverMailRequest(baseActivity, new UnsubscribeCallback(baseActivity));
        request.sendRecoverMail(email, mailType, mailScene);

    }

    /**
     * Wraps the geocode callback in an Observable: a null or offline result becomes the error
     * "geocode fail", otherwise a single pair (getDeviceType(), getAlias()) is emitted and the
     * stream completes. The GeocodeManager is looked up when this method is called, while geocode
     * runs on each subscription.
     */
    private static Observable<Pair<String, String>> requestGeocode(double lat, double lng) {
        GeocodeManager geocodeManager = BaseApplication.fromContext(BaseApplication.getAppContext()).getMapManager().getGeocodeManager(BaseApplication.getAppContext());
        return Observable.create(new io.reactivex.ObservableOnSubscribe<Pair<String, String>>() {
            @Override
            public void subscribe(ObservableEmitter<Pair<String, String>> emitter) throws Exception {
                geocodeManager.geocode(lat, lng, new GeocodeCallback() {
                    @Override
                    public void onResult(DeviceInfo deviceInfo) {
                        if (deviceInfo == null || !deviceInfo.isOnline()) {
                            emitter.onError(new Exception("geocode fail"));
                        } else {
                            Pair<String, String> pair = new Pair<>(deviceInfo.getDeviceType(), deviceInfo.getAlias());
                            emitter.onNext(pair);
                            emitter.onComplete();
                        }
                    }
                });
            }
        });
    }

    /**
     * Fills masterLogoData from the EXIF UserComment of a high-resolution photo. Items that are
     * already resolved, flagged as master-logo pictures, or not above the resolution limit are
     * left unchanged.
     */
    private static void parseMasterLogoFromExif(DBLocalMediaItem mediaItem, ExifInterface EXIFObj) {
        if (mediaItem.getMasterLogoDataResolved() != null && mediaItem.getMasterLogoDataResolved()) {
            return;
        }
        if (mediaItem.getIsMasterLogoPic() != null && mediaItem.getIsMasterLogoPic()) {
            return;
        }
        if (!isHighResolution(mediaItem)) {
            return;
        }

        String userComment = EXIFObj.getAttribute("UserComment");
        // The item is marked resolved before parsing, so an empty, unparsable or unsupported
        // comment is not read again on a later pass.
        mediaItem.setMasterLogoDataResolved(true);
        MasterWaterMarkData data = null;
        if (!TextUtils.isEmpty(userComment)) {
            try {
                data = JsonUtils.fromJson(userComment, MasterWaterMarkData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (data != null && data.supportMark()) {
                // The raw comment string is stored, not the parsed object, and only when it parses
                // and supportMark() holds.
                mediaItem.setMasterLogoData(userComment);
            }
        }
    }

    // Intentionally does nothing.
    private static void noopLog(String log) {
    }

    /**
     * Inserts "_d" before the last extension, in the same directory: /a/clip.mp4 gives
     * /a/clip_d.mp4. The file name must contain a dot, because lastIndexOf returns -1 otherwise
     * and substring throws.
     */
    private static String buildDerivedFileName(String filePath) {
        File file = new File(filePath);
        return file.getParent() + "/" + file.getName().substring(0, file.getName().lastIndexOf(".")) + "_d." + file.getName().substring(file.getName().lastIndexOf(".") + 1);
    }

    /**
     * Uses the same gating as the EXIF variant, but first reuses any masterLogoData already on the
     * item, and reads the MP4 file through Mp4DataReader.parseMWMV2 only when that string is
     * empty.
     */
    private static void parseMasterLogoFromVideo(DBLocalMediaItem mediaItem) {
        if (mediaItem.getMasterLogoDataResolved() != null && mediaItem.getMasterLogoDataResolved()) {
            return;
        }
        if (mediaItem.getIsMasterLogoPic() != null && mediaItem.getIsMasterLogoPic()) {
            return;
        }
        if (!isHighResolution(mediaItem)) {
            return;
        }

        MasterWaterMarkData data = null;
        String masterLogo = mediaItem.getMasterLogoData();
        // The item is marked resolved up front, so a read or parse failure is not retried for this
        // item.
        mediaItem.setMasterLogoDataResolved(true);
        if (TextUtils.isEmpty(masterLogo)) {
            Mp4DataReader mp4DataReader = new Mp4DataReader();
            try {
                masterLogo = mp4DataReader.parseMWMV2(new File(mediaItem.getPath()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(masterLogo)) {
            try {
                data = JsonUtils.fromJson(masterLogo, MasterWaterMarkData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The string is stored only when the JSON parses and supportMark() is true; otherwise
            // any string already on the item stays as it is.
            if (data != null && data.supportMark()) {
                mediaItem.setMasterLogoData(masterLogo);
            }
        }
    }

    /**
     * Looks up the GPS record that matches a sensor sample index. The ext file is parsed into
     * RsData records, which are taken as spread evenly over the clip, and the record at the
     * proportional position supplies latitude and longitude. The item is returned either changed
     * or unchanged, and every error is swallowed.
     */
    public static DBLocalMediaItem applyVideoGps(DBLocalMediaItem mediaItem, int tGsensorOriginDataIndex) {
        try {
            File f = new File(mediaItem.getExtFile());
            if (f.exists() && f.length() > 0) {
                byte[] data = FileUtil.readFileBytes(f);
                List<RsData> rsDataList = RsData.parse(data);
                if (mediaItem.getDuration() != null) {
                    // A negative index is caught below and leaves the item unchanged.
                    int index = (int) ((rsDataList.size() / (mediaItem.getDuration() / 1000d)) * tGsensorOriginDataIndex);
                    // An index past the end is logged and leaves the item unchanged.
                    if (index < rsDataList.size()) {
                        RsData rsData = rsDataList.get(index);
                        Coordinate coordinate = RsData.tranGPSOriginData(rsData);
                        if (coordinate != null) {
                            mediaItem.setLatitude(String.valueOf(coordinate.getLatitude()));
                            mediaItem.setLongitude(String.valueOf(coordinate.getLongitude()));
                        }
                    } else {
                        AppLogger.errorTag("loadLocalVideoGpsInfo", "index to big " + tGsensorOriginDataIndex + " index " + index);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaItem;
    }

    /**
     * Switches between masked and plain text and then puts the caret back, because replacing the
     * transformation method can move the selection.
     */
    public static void togglePasswordVisibility(EditText editText) {
        int cursorEnd = editText.getSelectionEnd();
        if (editText.getTransformationMethod() instanceof PasswordTransformationMethod) {
            editText.setTransformationMethod(null);
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        editText.setSelection(cursorEnd);
    }

    /**
     * Renames the file in place, deleting each "_d" from its name with String.replace, so
     * clip_d.mp4 becomes clip.mp4 again after buildDerivedFileName. Outcomes are only printed to
     * stdout; nothing is thrown or returned.
     */
    private static void renameFileRemovingSuffix(String sourceFilePath) {
        File sourceFile = new File(sourceFilePath);
        if (sourceFile.exists()) {
            String parentDirectory = sourceFile.getParent();
            String newFileName = sourceFile.getName().replace("_d", "");
            File targetFile = new File(parentDirectory, newFileName);
            if (sourceFile.renameTo(targetFile)) {
                System.out.println("File renamed successfully to: " + targetFile.getAbsolutePath());
            } else {
                System.out.println("File rename failed");
            }
        } else {
            System.out.println("Source file does not exist.");
        }
    }

    public static int getEmailAccountType(String account) {
        String emailRegex = "^.+@.+\\..+$";

        String lowerCaseAccount = account.toLowerCase();

        if (lowerCaseAccount.matches(emailRegex)) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * Returns 1 for the email shape, 2 for exactly eleven digits and -1 for anything else; the two
     * patterns cannot both match, because the phone form has no @. E.g. 12345678901 gives 2 and
     * 1234567890 (ten digits) gives -1.
     */
    public static int getAccountType(String account) {
        String emailRegex = "^.+@.+\\..+$";
        String phoneRegex = "\\d{11}";

        String lowerCaseAccount = account.toLowerCase();
        boolean matchEmail = lowerCaseAccount.matches(emailRegex);
        boolean matchPhone = lowerCaseAccount.matches(phoneRegex);

        if (!matchEmail && !matchPhone) {
            return -1;
        }
        if (matchEmail) {
            return 1;
        }
        if (matchPhone) {
            return 2;
        }
        return -1;
    }

    /**
     * Wipes the default preferences and the account tables while carrying a few preference keys
     * across the wipe, optionally clears each plugin's cache, then deletes the cache directories
     * on a new thread and runs callback there afterwards. With removeData false the user token is
     * written back, so the session survives; with true it stays cleared and DataManager.clearAll()
     * runs.
     */
    public static void clearUserData(Context context, boolean removeData, boolean clearPlugin, final Callable callback) {
        UserToken userToken = LoginManager2.getInstance().clearUserToken();
        // These keys must be read before clearDefault below wipes them; they are written back
        // after the wipe.
        Integer isUserDebug = (Integer) SharedPrefsUtil.getDefault(context, "saved.isUserDebug", -1);
        isUserDebug.intValue();
        String savedVersion = (String) SharedPrefsUtil.getDefault(context, "saved.last.app.version", "");
        Boolean welcomeFinished = (Boolean) SharedPrefsUtil.getDefault(context, "saved.welcome.finsh", false);
        welcomeFinished.booleanValue();
        Boolean myzoneguide = (Boolean) SharedPrefsUtil.getDefault(context, "saved.myzone.guide", false);
        myzoneguide.booleanValue();
        Boolean mainzoneguide = (Boolean) SharedPrefsUtil.getDefault(context, "saved.main.zone.guide", false);
        mainzoneguide.booleanValue();
        Boolean localAgreement = (Boolean) SharedPrefsUtil.getDefault(context, "saved.local.agreement", false);
        localAgreement.booleanValue();
        Boolean enterPermissionPage = (Boolean) SharedPrefsUtil.getDefault(context,
                "saved.app.enter.permission.page", false);
        enterPermissionPage.booleanValue();
        SharedPrefsUtil.clearDefault(context);
        DbService.getInstance(context).clearCarserviceAccountcars();
        DbService.getInstance(context).clearAccountHomeStreamTips();
        if (clearPlugin) {
            Map<String, IPlatformPlugin> pluginMap = BaseApplication.fromContext(context).getPlatformPlugins();
            Collection<IPlatformPlugin> pluginCollection = pluginMap.values();
            for (IPlatformPlugin plugin : pluginCollection)
                if (plugin != null)
                    plugin.clearCache(context);
        }
        if (!removeData) {
            LoginManager2.getInstance().saveUserToken(userToken);
        } else {
            DataManager.getInstance(context).clearAll();
        }
        SharedPrefsUtil.putDefault(context, "saved.isUserDebug", isUserDebug);
        SharedPrefsUtil.putDefault(context, "saved.last.app.version", savedVersion);
        SharedPrefsUtil.putDefault(context, "saved.welcome.finsh", welcomeFinished);
        SharedPrefsUtil.putDefault(context, "saved.myzone.guide", myzoneguide);
        SharedPrefsUtil.putDefault(context, "saved.main.zone.guide", mainzoneguide);
        SharedPrefsUtil.putDefault(context, "saved.local.agreement", localAgreement);
        SharedPrefsUtil.putDefault(context, "saved.app.enter.permission.page", enterPermissionPage);
        // Cache deletion runs off the calling thread and its failures are ignored; callback runs
        // on this worker thread, not the caller's, after both deletions have been attempted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FileUtil.deleteRecursively(context.getCacheDir());
                    FileUtil.deleteFileOrDir(FileUtil.getCacheRootPath());
                } catch (Exception e) {

                }

                try {
                    if (callback != null) {
                        callback.call();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Package-level alias that the per-plugin callback in reportOfflineDevicesFrom uses to
     * continue with the next index.
     */
    static void reportOfflineDevices(final int index, final List<IPlatformPlugin> platforms, final callback.ResultCallback<Boolean, String> resultCallback) {
        reportOfflineDevicesFrom(index, platforms, resultCallback);
    }

    static void logMessage(String log) {
        noopLog(log);

    }

    /**
     * Entry point that FilterResultCallback uses to rename the ffmpeg output back to the original
     * name.
     */
    static void restoreFileName(String filePath) {
        renameFileRemovingSuffix(filePath);
    }

    /**
     * Signs the user out fully: clears the token, the default preferences, the account tables,
     * every plugin cache and the DataManager data, keeping only the debug flag and last app
     * version keys. Unlike clearUserData, it runs synchronously, deletes no cache files and takes
     * no callback.
     */
    public static void resetUserState(Context context) {
        LoginManager2.getInstance().clearUserToken();
        Integer isUserDebug = (Integer) SharedPrefsUtil.getDefault(context, "saved.isUserDebug", -1);
        isUserDebug.intValue();
        String savedVersion = (String) SharedPrefsUtil.getDefault(context, "saved.last.app.version", "");

        SharedPrefsUtil.clearDefault(context);
        DbService.getInstance(context).clearCarserviceAccountcars();
        DbService.getInstance(context).clearAccountHomeStreamTips();

        Map<String, IPlatformPlugin> pluginMap = BaseApplication.fromContext(context).getPlatformPlugins();
        Collection<IPlatformPlugin> pluginCollection = pluginMap.values();
        for (IPlatformPlugin plugin : pluginCollection) {
            if (plugin != null) {
                plugin.clearCache(context);
            }
        }

        DataManager.getInstance(context).clearAll();
        SharedPrefsUtil.putDefault(context, "saved.isUserDebug", isUserDebug);
        SharedPrefsUtil.putDefault(context, "saved.last.app.version", savedVersion);

    }

    /**
     * Copies the registered plugins into a list so reportOfflineDevicesFrom can walk them by
     * index, starting at 0.
     */
    public static void reportAllOfflinePlugins(Context context, final callback.ResultCallback<Boolean, String> resultCallback) {
        Map<String, IPlatformPlugin> pluginMap = BaseApplication.fromContext(context).getPlatformPlugins();
        Collection<IPlatformPlugin> pluginCollection = pluginMap.values();
        List<IPlatformPlugin> temp = new ArrayList<>();
        for (IPlatformPlugin plugin : pluginCollection) {
            temp.add(plugin);
        }
        reportOfflineDevicesFrom(0, temp, resultCallback);
    }

    /**
     * Reads metadata from the media file: type 1 items are read with ExifInterface, type 0 items
     * with MediaMetadataRetriever and MediaExtractor, and the master-logo data is resolved
     * afterwards. Every failure is caught, so the item is emitted even when nothing could be read.
     * The stream is composed with RxSchedulers.ioMainTransformer().
     */
    public static Observable<DBLocalMediaItem> loadMediaExtInfo(DBLocalMediaItem data) {
        return Observable.create(new ObservableOnSubscribe<DBLocalMediaItem>() {
            @Override
            public void subscribe(ObservableEmitter<DBLocalMediaItem> e) throws Exception {
                try {
                    // The item is flagged before any read, so resolveLocation will not load ext
                    // info again for it, even if the reads below fail.
                    data.setHasExtInfo(true);
                    if (data.getType() == 1) {
                        ExifInterface exifInfo = new ExifInterface(data.getPath());
                        // Location and capture time are taken only for device types 42 and above;
                        // size and watermark data are read for every photo.
                        if (data.getDeviceType() != null && data.getDeviceType() >= 42) {
                            double[] coords = exifInfo.getLatLong();
                            if (coords != null) {
                                double lat = coords[0];
                                double lng = coords[1];
                                // Coordinates count as empty only when both lie strictly within
                                // ±1.017; e.g. (0.5, 0.3) is skipped, but (0.5, 30.0) is stored.
                                boolean isLatZero = lat > -1.017 && lat < 1.017;
                                boolean isLngZero = lng > -1.017 && lng < 1.017;
                                if (!isLatZero || !isLngZero) {
                                    data.setLatitude(String.valueOf(lat));
                                    data.setLongitude(String.valueOf(coords[1]));
                                }
                            }
                            String datetime = exifInfo.getAttribute(ExifInterface.TAG_DATETIME);
                            if (!TextUtils.isEmpty(datetime))
                                data.setPhotoDateTime(datetime);
                        }
                        String width = exifInfo.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
                        String height = exifInfo.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
                        // Empty or "0" dimensions are ignored, so a size stored earlier is not
                        // overwritten.
                        if (!TextUtils.isEmpty(width) && !"0".equals(width) && !TextUtils.isEmpty(height) && !"0".equals(height)) {
                            data.setWidth(width);
                            data.setHeight(height);
                        }

                        applyMasterLogoFromExif(data, exifInfo);
                    } else if (data.getType() == 0) {
                        if (data.getDeviceType() != null && data.getDeviceType() >= 42) {
                            MediaMetadataRetriever firmwareRetriever = null;
                            try {
                                firmwareRetriever = new MediaMetadataRetriever();
                                firmwareRetriever.setDataSource(data.getPath());
                                // For these device types, the container's date metadata becomes
                                // the item's photo date time; extractMetadata returns null when
                                // the key is absent, and that null is stored as is.
                                data.setPhotoDateTime(firmwareRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            } finally {
                                try {
                                    if (firmwareRetriever != null) {
                                        firmwareRetriever.release();
                                    }
                                } catch (Exception ignore) {

                                }
                            }
                        }
                        MediaExtractor extractor = null;
                        try {
                            extractor = new MediaExtractor();
                            extractor.setDataSource(data.getPath());
                            int maxWidth = 0;
                            int maxHeight = 0;
                            int fps = 0;
                            long duration = 0;
                            int trackCount = extractor.getTrackCount();
                            // Among video/ tracks, the one with the largest width times height
                            // wins; a track without size keys is not skipped and can still set the
                            // frame rate and duration.
                            for (int i = 0; i < trackCount; i++) {
                                MediaFormat format = extractor.getTrackFormat(i);
                                String mime = format.getString(MediaFormat.KEY_MIME);
                                if (mime.startsWith("video/")) {
                                    if (format.containsKey(MediaFormat.KEY_WIDTH) && format.containsKey(MediaFormat.KEY_HEIGHT)) {
                                        int width = format.getInteger(MediaFormat.KEY_WIDTH);
                                        int height = format.getInteger(MediaFormat.KEY_HEIGHT);
                                        // Only the largest video track supplies size, frame rate and duration
                                        if (width * height <= maxWidth * maxHeight) {
                                            continue;
                                        }
                                        maxWidth = width;
                                        maxHeight = height;
                                    }
                                    if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                                        // A positive fps already on the item is kept; only a
                                        // missing or non-positive value is replaced.
                                        if (data.getFps() == null || data.getFps() <= 0)
                                            fps = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                                    }
                                    if (format.containsKey(MediaFormat.KEY_DURATION)) {
                                        // KEY_DURATION is in microseconds, so dividing by 1000
                                        // stores milliseconds; e.g. 60,000,000 becomes 60,000.
                                        duration = format.getLong(MediaFormat.KEY_DURATION) / 1000;
                                    }
                                }
                            }
                            if (maxWidth > 0 && maxHeight > 0) {
                                data.setWidth(String.valueOf(maxWidth));
                                data.setHeight(String.valueOf(maxHeight));
                            }
                            if (fps > 0 && (data.getFps() == null || data.getFps() <= 0))
                                data.setFps((float) fps);
                            if (duration > 0)
                                data.setDuration(duration);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            try {
                                if (extractor != null) {
                                    extractor.release();
                                }
                            } catch (Exception ignore) {

                            }
                        }

                        if (!TextUtils.isEmpty(data.getExtFile())) {
                            logMessage(data.getExtFile());
                        }

                        applyMasterLogoFromVideo(data);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // A disposed subscriber receives nothing; otherwise the item, possibly only partly
                // filled, is emitted once.
                if (e.isDisposed())
                    return;
                e.onNext(data);
                e.onComplete();
            }
        }).compose(RxSchedulers.ioMainTransformer());
    }

    static void applyMasterLogoFromExif(DBLocalMediaItem mediaItem, ExifInterface EXIFObj) {
        parseMasterLogoFromExif(mediaItem, EXIFObj);
    }

    static void applyMasterLogoFromVideo(DBLocalMediaItem mediaItem) {
        parseMasterLogoFromVideo(mediaItem);
    }

    /**
     * Wraps FileFilterSubscriber: the observable emits the given File once filtering has finished
     * or turned out to be unnecessary, and signals an error if ffmpeg fails.
     */
    public static Observable<File> filterVideoFile(Context context, File file) {
        return Observable.create(new FileFilterSubscriber(file, context));
    }

    static Observable geocodeLocation(double lat, double lng) {
        return requestGeocode(lat, lng);
    }

    /**
     * Fills the item's POI name and address by reverse geocoding its GPS position. An item that
     * already has a POI address is returned at once. Otherwise ext info is loaded first if that
     * has not been done, missing or unparsable coordinates default to 0, and (0, 0) ends the chain
     * with the error "no gps".
     */
    public static Observable<DBLocalMediaItem> resolveLocation(final DBLocalMediaItem data) {
        if (!TextUtils.isEmpty(data.getPoiAddress())) {
            return Observable.just(data);
        }
        Observable<DBLocalMediaItem> dataObservable;
        if (data.getHasExtInfo() != null && data.getHasExtInfo()) {
            dataObservable = Observable.just(data);
        } else {
            dataObservable = loadMediaExtInfo(data);
        }
        return dataObservable.flatMap(new io.reactivex.functions.Function<DBLocalMediaItem, ObservableSource<Pair<Double, Double>>>() {
                    @Override
                    public ObservableSource<Pair<Double, Double>> apply(DBLocalMediaItem localMediaItem) throws Exception {
                        double lat = 0;
                        try {
                            lat = Double.parseDouble(localMediaItem.getLatitude());
                        } catch (Exception ignore) {
                        }
                        double lng = 0;
                        try {
                            lng = Double.parseDouble(localMediaItem.getLongitude());
                        } catch (Exception ignore) {
                        }
                        if (lat == 0 && lng == 0) {
                            return Observable.error(new Exception("no gps"));
                        }
                        return Observable.just(new Pair<>(lat, lng));
                    }
                }).flatMap(new io.reactivex.functions.Function<Pair<Double, Double>, ObservableSource<Pair<String, String>>>() {
                    @Override
                    public ObservableSource<Pair<String, String>> apply(Pair<Double, Double> gps) throws Exception {
                        return geocodeLocation(gps.first, gps.second);
                    }
                }).flatMap(new io.reactivex.functions.Function<Pair<String, String>, ObservableSource<DBLocalMediaItem>>() {
                    @Override
                    public ObservableSource<DBLocalMediaItem> apply(Pair<String, String> addrPair) throws Exception {
                        // The first value of the geocode pair becomes the POI name and the second
                        // the POI address; the item is saved through LocalMediaManager before it
                        // is emitted, so later calls take the early return.
                        data.setPoiName(addrPair.first);
                        data.setPoiAddress(addrPair.second);
                        LocalMediaManager.getInstance(BaseApplication.getAppContext()).saveItem(data);
                        return Observable.just(data);
                    }
                });
    }

    /**
     * Returns the trimmed text before the first "%%"; e.g. "Front cam %% 1080p" gives "Front cam".
     * Input without the separator comes back unchanged and untrimmed.
     */
    public static String getPrefixBeforeSeparator(String logCatContent) {
        String str = logCatContent;
        if (logCatContent.contains("%%")) {
            String[] parts = logCatContent.split("%%");
            str = parts[0].trim();
        }
        return str;
    }

    /**
     * Drops only the first "%%" and trims both ends; e.g. "a%%b%%c" gives "ab%%c". replaceFirst
     * takes a regular expression, but "%%" has no special meaning there.
     */
    public static String removeSeparator(String logCatContent) {
        String str = logCatContent;
        if (logCatContent.contains("%%")) {
            str = logCatContent.replaceFirst("%%", "").trim();
        }
        return str;
    }

    /**
     * Joins with a single slash and no normalisation: ("/data", "x.mp4") gives /data/x.mp4, while
     * a trailing slash on path1 gives a double slash.
     */
    public static String joinPath(String path1, String path2) {
        return String.format(Locale.ENGLISH, "%1$s/%2$s", path1, path2);
    }

    /**
     * SimpleDateFormat.format(Object) accepts the Long as epoch milliseconds, and a null date
     * throws IllegalArgumentException; Locale.ENGLISH fixes month and day names whatever the
     * device language is.
     */
    public static String formatDate(Context context, Long date, String format) {
        return new SimpleDateFormat(format, Locale.ENGLISH).format(date);
    }

    /**
     * Returns the label from the manifest's application entry, or null for a null context or when
     * the lookup throws.
     */
    public static String getAppName(Context context) {
        if (context == null) {
            return null;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            return String.valueOf(packageManager.getApplicationLabel(applicationInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 读取app区域列表
     */
    public static List<RegionModel> loadRegionList(Context context) {
        // The whole regions.json asset is read into memory and parsed as a JSON array of
        // RegionModel; any failure gives null, which fetchRegionModel treats like an empty list.
        List<RegionModel> regionList = null;
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        try {
            is = context.getAssets().open("regions.json");

            bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = is.read(buffer)) != -1) {
                bos.write(buffer, 0, bytesRead);
            }
            String jsonContent = bos.toString();

            regionList = JsonUtils.fromJson(jsonContent, new TypeToken<List<RegionModel>>() {
            }.getType());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {

            }
        }

        return regionList;
    }


    /**
     * 截屏
     *
     * @param view 根布局视图
     */
    public static Bitmap captureView(Context context, View view) {
        Bitmap bitmap = null;
        // The drawing cache is enabled and built first. If the view has never been laid out, it is
        // measured at the display width with unbounded height and laid out, and the cache is then
        // rebuilt at that size.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        int w = view.getWidth();
        int h = view.getHeight();

        if (w <= 0 || h <= 0) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();

            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.buildDrawingCache();
        }

        bitmap = view.getDrawingCache();
        if (bitmap != null) {
            bitmap = Bitmap.createBitmap(bitmap);
            view.setDrawingCacheEnabled(false);
        }
        return bitmap;
    }

    /**
     * Resolves the app region: a saved model whose isNeedSet() is true is emitted as is; otherwise
     * the bundled region list is loaded and the server's country code is requested. A match by
     * country code is saved under "saved.app.region", the key that loadSavedRegion reads, and
     * triggers RegionHelper.updateWorldView(). With no match or a failed response, an empty
     * RegionModelSP is emitted and nothing is saved.
     */
    public static Observable<RegionModelSP> fetchRegionModel(final Context context) {

        return loadSavedRegion(context).flatMap(new io.reactivex.functions.Function<RegionModelSP, ObservableSource<RegionModelSP>>() {
            @Override
            public ObservableSource<RegionModelSP> apply(final RegionModelSP regionModelSP) throws Exception {
                boolean saved = regionModelSP.isNeedSet();
                if (!saved) {
                    final List<RegionModel> regions = loadRegionList(context);
                    // A missing or empty regions.json ends the stream with an error before any
                    // request is made.
                    if (regions == null || regions.size() == 0) {
                        return Observable.error(new Exception("no found region json"));
                    }
                    Observable<RegionModelSP> requestObservable = MiDriveApi.getCountryCode()
                            .map(new io.reactivex.functions.Function<MaiCommonResult<CountryCode>, RegionModelSP>() {
                                @Override
                                public RegionModelSP apply(MaiCommonResult<CountryCode> countryCodeResult) throws Exception {
                                    RegionModelSP modelSP = new RegionModelSP();
                                    if (countryCodeResult.isSuccess()) {
                                        if (countryCodeResult.resultBodyObject != null && countryCodeResult.resultBodyObject.getResponseType() != null && countryCodeResult.resultBodyObject.getCountryCode() != null) {
                                            for (RegionModel region : regions) {
                                                if (region.getCountry_code().equals(countryCodeResult.resultBodyObject.getCountryCode())) {
                                                    Integer responseType = countryCodeResult.resultBodyObject.getResponseType();
                                                    // The user-set flag is true only when the server's
                                                    // response type is 2.
                                                    modelSP.setUserSet(responseType != null && responseType == 2);
                                                    modelSP.setRegionModel(region);
                                                    SharedPrefsUtil.putDefault(context, "saved.app.region", JsonUtils.toJson(modelSP));
                                                    RegionHelper.updateWorldView();
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    return modelSP;
                                }
                            });
                    return requestObservable;
                }
                return Observable.just(regionModelSP);
            }
        });
    }

    /**
     * Formats a comment time relative to currentDate, which is now when null. Within the same
     * calendar year and up to one day earlier, it gives whole hours or minutes ago or a just-now
     * text; other dates in the same year use the month format, and other years use the year
     * format.
     */
    public static String formatCommentTime(Date publishDate, Date currentDate, Context context) {
        if (currentDate == null) {
            currentDate = new Date();
        }
        DateFormat yearFormat = new SimpleDateFormat(context.getString(R.string.my_zone_comment_year_format));
        DateFormat monthFormat = new SimpleDateFormat(context.getString(R.string.my_zone_comment_month_format));

        Calendar calendarNow = Calendar.getInstance();
        calendarNow.setTime(currentDate);

        Calendar calendarPublished = Calendar.getInstance();
        calendarPublished.setTime(publishDate);

        if (calendarNow.get(Calendar.YEAR) == calendarPublished.get(Calendar.YEAR)) {
            if (calendarNow.getTimeInMillis() - calendarPublished.getTimeInMillis() > 0 && calendarNow.getTimeInMillis() - calendarPublished.getTimeInMillis() <= 86400000) {
                long hourMs = 3600000;
                long minuteMs = 60000;
                long diffMs = calendarNow.getTimeInMillis() - calendarPublished.getTimeInMillis();
                // Whole units are rounded down: 5,400,000 ms gives 1 hour and 150,000 ms gives 2
                // minutes; exactly 60,000 ms is not above a minute and falls through to the
                // just-now text.
                if (diffMs >= hourMs) {
                    long hour = diffMs / hourMs;
                    return context.getString(R.string.my_zone_comment_time_hour, hour);
                } else if (diffMs > minuteMs) {
                    long min = diffMs / minuteMs;
                    return context.getString(R.string.my_zone_comment_time_min, min);
                } else {
                    return context.getString(R.string.my_zone_comment_time_now);
                }
            } else {
                // Also reached for times at or after currentDate, because the one-day window needs
                // a positive difference.
                return monthFormat.format(publishDate);
            }

        } else {
            return yearFormat.format(publishDate);
        }
    }

    /**
     * Reads the limited_device_channel_list integer array from the given resources.
     */
    public static int[] getLimitedChannelList(Resources resources) {
        int deviceChannelListId = R.array.limited_device_channel_list;
        return resources.getIntArray(deviceChannelListId);
    }

    /**
     * Start of the month that contains date, at 00:00:00.000 in the default time zone; date must
     * be non-null, because it is unboxed.
     */
    public static Long getMonthStart(Long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(date));
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static Long getMonthEnd(Long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(date));
        // getActualMaximum gives the real length of that month, so the end falls on day 28, 29, 30
        // or 31 at 23:59:59.999.
        int end = calendar.getActualMaximum(Calendar.DATE);
        calendar.set(Calendar.DAY_OF_MONTH, end);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    /**
     * Package-level entry that FilterInfoCallback uses to name the ffmpeg output.
     */
    static String deriveFile(String path) {
        return buildDerivedFileName(path);
    }

    /**
     * Reports offline devices plugin by plugin, in list order. A plugin that supports reporting
     * continues the chain from its callback, moving on when it reports true and ending with
     * (false, message) otherwise; an unsupported plugin is skipped at once. Passing the end of the
     * list, or a null list, ends with (true, null).
     */
    private static void reportOfflineDevicesFrom(final int index, final List<IPlatformPlugin> platforms
            , final callback.ResultCallback<Boolean, String> resultCallback) {
        if (platforms == null || index >= platforms.size()) {
            try {
                resultCallback.onResult(true, null);
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
            return;
        }
        // reportOfflineLocalDevice returns whether the plugin handles reporting at all; when it
        // does, only its callback decides the next step.
        boolean support = platforms.get(index).reportOfflineLocalDevice(new callback.ResultCallback<Boolean, String>() {
            @Override
            public void onResult(Boolean result, String s) throws Exception {
                if (result) {
                    reportOfflineDevices(index + 1, platforms, resultCallback);
                } else {
                    try {
                        resultCallback.onResult(false, s);
                    } catch (Exception ignore) {
                        ignore.printStackTrace();
                    }
                }
            }
        });
        if (!support) {
            reportOfflineDevicesFrom(index + 1, platforms, resultCallback);
        }
    }

    public static void shareFile(Activity activity, File file, String type) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType(type);
        if (Build.VERSION.SDK_INT < 26) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

            try {
                activity.startActivity(Intent.createChooser(shareIntent, ""));
            } catch (FileUriExposedException e) {
                e.printStackTrace();
                Uri videoUri = getMediaUri(activity, type, file);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                try {
                    activity.startActivity(Intent.createChooser(shareIntent, ""));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Uri fileUri = getMediaUri(activity, type, file);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            shareIntent.setClipData(ClipData.newRawUri(file.getName(), fileUri));
            try {
                activity.startActivity(Intent.createChooser(shareIntent, ""));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Shows a confirm dialog whose message includes eto formatted with the date_format_yyyyMMdd
     * pattern. Cancel only closes the dialog; confirm sends the email with type as the mail type
     * and language as the mail scene.
     */
    public static void showUnsubscribeDialog(final BaseActivity baseActivity, long eto, final String emailAddr, final int type, final int language) {
        Object[] objArray = new Object[]{
                new SimpleDateFormat(baseActivity.getString(com.mibetro.midrive.base.R.string.date_format_yyyyMMdd)).format(eto)
        };
        MessageDialog dialog = new MessageDialog(baseActivity);
        dialog.setDialogTitle(baseActivity.getString(R.string.email_unsubscribe_title));
        dialog.setMessage(baseActivity.getString(R.string.email_unsubscribe_message,objArray));
        dialog.setLeftButton(baseActivity.getString(com.mibetro.midrive.base.R.string.cancel), null);
        dialog.setRightButton(baseActivity.getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendUnsubscribeEmail(baseActivity, emailAddr, type, language, view);
            }
        });
        dialog.show();
    }

    /**
     * Bitmaps under 32 KB of pixel memory are encoded with BitmapUtil.toPngBytes; larger ones are
     * compressed as PNG with quality 32 / size × 100, rounded, so 128 KB gives 25.
     */
    public static byte[] compressBitmap(Bitmap avatar) {
        float size = avatar.getByteCount();
        size /= 1024;
        byte[] avatarData;
        if (size >= 32) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            avatar.compress(Bitmap.CompressFormat.PNG, Math.round(32 / size * 100), baos);
            avatarData = baos.toByteArray();
        } else {
            avatarData = BitmapUtil.toPngBytes(avatar);
        }
        return avatarData;
    }

    /**
     * Asks the Flutter side to open pageId through an in-process LocalBroadcastManager broadcast,
     * which reaches only receivers registered for this action in the same process. A null context
     * or an empty pageId does nothing, and data is attached as a Serializable HashMap extra only
     * when it has entries.
     */
    public static void openFlutterPage(Context context, String pageId, HashMap<String, Object> data) {
        if (context == null || TextUtils.isEmpty(pageId)) {
            return;
        }
        Intent intent = new Intent("com.mibetro.dashcam.flutter.open");
        intent.putExtra("page", pageId);
        if (data != null && !data.isEmpty()) {

            intent.putExtra("data", data);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Builds the bind-page parameters, including the user id from the current token and the BLE
     * info as JSON, and sends them through openFlutterPage; a user token with a user id must be
     * present.
     */
    public static void openFlutterBindPage(Context context, String bleMac, int type, int module, int pid) {
        Intent intent = new Intent("com.mibetro.dashcam.flutter.open");
        intent.putExtra("page", "device.bind.flutterBindAuthorizePage");
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("userId", LoginManager2.getInstance().getUserToken().userID.intValue());
        parameters.put("bleDeviceInfo", JsonUtils.toJson(new BleInfoN2F(bleMac, type, module, pid)));
        parameters.put("deviceType", type);
        parameters.put("deviceModule", module);
        openFlutterPage(context, "device.bind.flutterBindAuthorizePage", parameters);

    }

    /**
     * A feature counts as supported unless it appears in the unsupport_features string array;
     * feature must be non-null when the array has entries.
     */
    public static boolean isFeatureSupported(Context context, String feature) {
        String[] unsupportedFeatures = context.getResources().getStringArray(R.array.unsupport_features);
        if (unsupportedFeatures != null && unsupportedFeatures.length > 0) {
            for (String f : unsupportedFeatures) {
                if (feature.equals(f)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Unlike openFlutterPage, this always attaches the data map, which holds only the user id, and
     * it needs a logged-in user token.
     */
    public static void openFlutterAddDevicePage(Context context) {
        Intent intent = new Intent("com.mibetro.dashcam.flutter.open");
        intent.putExtra("page", "device.add.flutterAddListPage");
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("userId", LoginManager2.getInstance().getUserToken().userID.intValue());
        intent.putExtra("data", parameters);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * True only when the item is high resolution and its stored masterLogoData parses to data
     * whose supportMark() holds; null or unparsable data gives false.
     */
    public static boolean hasSupportedMasterLogo(DBLocalMediaItem data) {
        String ghost = data.getMasterLogoData();
        MasterWaterMarkData masterData = null;
        boolean isMasterWaterMarkData = false;

        if (ghost != null) {
            try {
                masterData = JsonUtils.fromJson(ghost, MasterWaterMarkData.class);
                isMasterWaterMarkData = masterData.supportMark();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return (isHighResolution(data) && isMasterWaterMarkData);
    }
}
