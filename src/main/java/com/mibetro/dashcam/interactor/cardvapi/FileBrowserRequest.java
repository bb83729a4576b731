/*
 * Builds cmd=dir URLs for one page of files and parses the XML reply with regular expressions
 * rather than an XML parser. The requested field links the request methods to parse2: each request
 * method stores the page size it asked for before sending, and parse2 compares the camera's amount
 * against it to set completed. One instance therefore tracks one page at a time. Starting a second
 * page before the first reply arrives overwrites requested.
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.ApiUrls;
import com.mibetro.dashcam.model.FileBrowserResult;
import com.mibetro.dashcam.model.FileNode;
import com.mibetro.dashcam.model.MediaSourcesNode;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import callback.ResponseCallback2;

/**
 * Lists the camera's SD card a page at a time (cmd=dir). The reply is XML:
 * <pre>
 * &lt;DCIM&gt;&lt;file&gt;&lt;name&gt;/SD/Normal/F/FILE240101-120000F.MP4&lt;/name&gt;&lt;format&gt;mp4&lt;/format&gt;
 * &lt;size&gt;1234&lt;/size&gt;&lt;attr&gt;RW&lt;/attr&gt;&lt;time&gt;2024-01-01 12:00:00&lt;/time&gt;...&lt;/file&gt;
 * &lt;amount&gt;1&lt;/amount&gt;&lt;/DCIM&gt;
 * </pre>
 * Optional per-file tags: type, thumb, width, height, fps, duration, videoencode, lapsecale, rear.
 */
public class FileBrowserRequest extends CardRequestBase<FileBrowserResult> {

    /** Page size of {@link #requestFiles} and {@link #requestFilesByDate}. */
    public static final int PAGE_SIZE = 50;

    /**
     * The reluctant group with DOTALL matches each file block on its own, even when the block
     * spans several lines.
     */
    private static final Pattern FILE = Pattern.compile("<file>(.*?)</file>", Pattern.DOTALL);
    private static final Pattern AMOUNT = Pattern.compile("<amount>\\s*(\\d+)\\s*</amount>");

    /**
     * Stays 0 until a request method runs, and while it is 0 the amount < requested test can never
     * mark a result as completed.
     */
    private int requested;

    public FileBrowserRequest(Context context, ResponseCallback2<FileBrowserResult> callback) {
        super(context, callback);
    }

    public FileBrowserRequest(Context context, boolean silent, ResponseCallback2<FileBrowserResult> callback) {
        super(context, callback);
        setSilent(silent);
    }

    /**
     * Compiles a pattern on each call and returns only the first match, trimmed, or null when the
     * tag is absent. The tag names passed here are plain letters, so they need no regex quoting.
     */
    private static String tag(String block, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(block);
        return m.find() ? m.group(1).trim() : null;
    }

    @Override
    public FileBrowserResult parse2(String response) {
        // A reply without the DCIM root gives a null result, not an empty list.
        if (response == null || !response.contains("<DCIM")) {
            return null;
        }
        FileBrowserResult result = new FileBrowserResult();
        Matcher m = FILE.matcher(response);
        while (m.find()) {
            String block = m.group(1);
            FileNode node = new FileNode();
            node.mName = tag(block, "name");
            node.mFormat = FileNode.Format.from(tag(block, "format"));
            // A missing size tag makes tag return null, Long.parseLong(null) throws, and the size
            // falls back to 0. Text that is not a number is handled the same way.
            try {
                node.mSize = Long.parseLong(tag(block, "size"));
            } catch (Exception e) {
                node.mSize = 0L;
            }
            node.mAttr = tag(block, "attr");
            node.mTime = tag(block, "time");
            node.mType = tag(block, "type");
            node.mThumb = tag(block, "thumb");
            node.mWidth = tag(block, "width");
            node.mHeight = tag(block, "height");
            node.mFps = tag(block, "fps");
            node.mDduration = tag(block, "duration");
            node.mVideoencode = tag(block, "videoencode");
            node.mLapsecale = tag(block, "lapsecale");
            node.mHasRear = tag(block, "rear");
            // A block with no name is dropped, even though its other tags were already read.
            if (node.mName != null) {
                result.getFileList().add(node);
            }
        }
        Matcher a = AMOUNT.matcher(response);
        // Falls back to the number of parsed files when the reply has no amount tag.
        result.setAmount(a.find() ? Integer.parseInt(a.group(1)) : result.getFileList().size());
        // For example, with requested 50 and an amount of 12 the list is completed. An amount of
        // 50 leaves it open, so the caller can ask for the page at from + 50.
        result.setCompleted(result.getAmount() < requested);
        return result;
    }

    private void send(URL url) {
        getService().getWithOptions(url != null ? url.toString() : "", this, false, false, false);
    }

    /**
     * One page of a folder kind ("All", "Normal", "Event", "Parking", "Monitor", "TimeLaspe",
     * "Picture") of one camera (browseMode: {@link ApiUrls#BROWSE_MODE_PRIMARY} front,
     * {@link ApiUrls#BROWSE_MODE_SECONDARY} rear).
     */
    public void requestList(int browseMode, String property, FileNode.Format format, int count, int from) {
        // Set before sending so that parse2 measures this reply against the count asked for.
        requested = count;
        send(ApiUrls.dirUrl(context, property, browseMode, format.name(), count, from, null, null));
    }

    /** One page ({@link #PAGE_SIZE}) of a media source's folder. */
    public void requestFiles(MediaSourcesNode node, FileNode.Format format, int from) {
        requestFilesByDate(node, format, from, null, null);
    }

    /** As {@link #requestFiles}, limited to files recorded between start and end when both are set. */
    public void requestFilesByDate(MediaSourcesNode node, FileNode.Format format, int from, Date start, Date end) {
        requested = PAGE_SIZE;
        // Locale.ENGLISH keeps the 14-digit year-to-second stamp in ASCII digits whatever the
        // device locale.
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        // The date range is applied only when both bounds are given. With just one bound, both s
        // and e stay null and the whole folder is listed.
        String s = start != null && end != null ? f.format(start) : null;
        String e = start != null && end != null ? f.format(end) : null;
        // The node's directory and camera id fill the same property and browseMode slots that
        // requestList uses.
        send(ApiUrls.dirUrl(context, node.mDirectory, node.mCameraId, format.name(), PAGE_SIZE, from, s, e));
    }
}
