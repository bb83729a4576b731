/*
 * Carries the user's pending post: text, location, board choices and either pictures or one video,
 * plus per-file upload state. The static helpers build upload file names: getFileType takes a
 * path's extension and getSerialName hashes a key with the signed-in user ID and appends it.
 * PictureObject.setMediaItem and VideoObject.setTrimResult call these to name each file when it is
 * chosen or trimmed, and the upload tokens and uploaded flags are then filled in file by file as
 * uploads finish.
 */
package com.mibetro.midrive.app.model;

import android.content.Intent;
import android.text.TextUtils;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.utils.CryptoUtils;

import java.util.ArrayList;
import java.util.List;

public class PublishObject {
    private String text;
    private String poi;
    private String poiName;
    private String coordinatesLng;
    private String coordinatesLat;
    private int type;
    private boolean save;
    private List<PictureObject> pictures;
    private VideoObject video;
    private ArrayList<FeedBoard> boards;
    /**
     * Separate from the top-level poi and coordinate fields; nothing in this class copies one into
     * the other.
     */
    private GpsLocation gpsLocation;
    private Feed feed;

    /**
     * Returns the text from the last dot to the end, dot included: "dir/clip.mp4" gives ".mp4",
     * "dir.v1/clip" gives ".v1/clip", and a name with no dot gives "". The name must not be null.
     */
    public static String getFileType(String name) {
        int i = name.lastIndexOf(".");
        if (i >= 0) {
            return name.substring(i, name.length());
        }
        return "";
    }

    /**
     * Uses -1 as the user ID when no token or user ID is present, hashes "uid unionName" with
     * CryptoUtils.md5Hex, appends extra and upper-cases the whole result, so extra ".jpg" ends in
     * ".JPG". The same user and unionName always give the same name.
     */
    public static String getSerialName(String unionName, String extra) {
        UserToken token = BaseApplication.fromContext(BaseApplication.getAppContext()).getUserToken();
        long uid = -1;
        if (token != null && token.getUserID() != null) {
            uid = token.getUserID().longValue();
        }
        return (CryptoUtils.md5Hex(uid + " " + unionName) + extra).toUpperCase();
    }

    public ArrayList<FeedBoard> getBoards() {
        return this.boards;
    }

    public String getCoordinatesLat() {
        return this.coordinatesLat;
    }

    public String getCoordinatesLng() {
        return this.coordinatesLng;
    }

    public Feed getFeed() {
        return this.feed;
    }

    public GpsLocation getGpsLocation() {
        return this.gpsLocation;
    }

    public List<PictureObject> getPictures() {
        return this.pictures;
    }

    public String getPoi() {
        return this.poi;
    }

    public String getPoiName() {
        return this.poiName;
    }

    public String getText() {
        return this.text;
    }

    public int getType() {
        return this.type;
    }

    public VideoObject getVideo() {
        return this.video;
    }

    public boolean isSave() {
        return this.save;
    }

    public void setBoards(ArrayList<FeedBoard> boards) {
        this.boards = boards;
    }

    public void setCoordinatesLat(String coordinatesLat) {
        this.coordinatesLat = coordinatesLat;
    }

    public void setCoordinatesLng(String coordinatesLng) {
        this.coordinatesLng = coordinatesLng;
    }

    public void setFeed(Feed feed) {
        this.feed = feed;
    }

    public void setGpsLocation(GpsLocation gpsLocation) {
        this.gpsLocation = gpsLocation;
    }

    public void setPictures(List<PictureObject> pictures) {
        this.pictures = pictures;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public void setSave(boolean save) {
        this.save = save;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVideo(VideoObject video) {
        this.video = video;
    }

    /**
     * One picture to upload; outputName is its target file name and uploaded records whether that
     * upload has finished.
     */
    public static class PictureObject {
        private DBLocalMediaItem mediaItem;
        private String outputName;
        private QiniuUploadToken uploadToken;
        private boolean uploaded;

        public DBLocalMediaItem getMediaItem() {
            return this.mediaItem;
        }

        public String getOutputName() {
            return this.outputName;
        }

        public QiniuUploadToken getUploadToken() {
            return this.uploadToken;
        }

        public boolean isUploaded() {
            return this.uploaded;
        }

        public void setMediaItem(DBLocalMediaItem mediaItem) {
            this.mediaItem = mediaItem;
            // Recomputes outputName from this object's hashCode and the current time, so choosing
            // a new item gives a new name. The item and its path must be non-null because
            // getFileType is called on the path.
            this.outputName = PublishObject.getSerialName(hashCode() + " " + System.currentTimeMillis(), PublishObject.getFileType(mediaItem.getPath()));
        }

        public void setOutputName(String outputName) {
            this.outputName = outputName;
        }

        public void setUploadToken(QiniuUploadToken uploadToken) {
            this.uploadToken = uploadToken;
        }

        public void setUploaded(boolean uploaded) {
            this.uploaded = uploaded;
        }
    }

    /**
     * One video to upload as up to three files (video, thumbnail and an optional rs file), each
     * with its own path, output name, token and uploaded flag; trimed shows that setTrimResult has
     * filled them.
     */
    public static class VideoObject {
        private long endTime;
        private DBLocalMediaItem mediaItem;
        private float playbackRate;
        private String rsOutputName;
        private String rsPath;
        private QiniuUploadToken rsUploadToken;
        private boolean rsUploaded;
        private long startTime;
        private String thumbOutputName;
        private String thumbPath;
        private QiniuUploadToken thumbUploadToken;
        private boolean thumbUploaded;
        private boolean trimed;
        private int videoHeight;
        private String videoOutputName;
        private String videoPath;
        private QiniuUploadToken videoUploadToken;
        private boolean videoUploaded;
        private int videoWidth;

        public long getEndTime() {
            return this.endTime;
        }

        public DBLocalMediaItem getMediaItem() {
            return this.mediaItem;
        }

        public float getPlaybackRate() {
            return this.playbackRate;
        }

        public String getRsOutputName() {
            return this.rsOutputName;
        }

        public String getRsPath() {
            return this.rsPath;
        }

        public QiniuUploadToken getRsUploadToken() {
            return this.rsUploadToken;
        }

        public long getStartTime() {
            return this.startTime;
        }

        public String getThumbOutputName() {
            return this.thumbOutputName;
        }

        public String getThumbPath() {
            return this.thumbPath;
        }

        public QiniuUploadToken getThumbUploadToken() {
            return this.thumbUploadToken;
        }

        public int getVideoHeight() {
            return this.videoHeight;
        }

        public String getVideoOutputName() {
            return this.videoOutputName;
        }

        public String getVideoPath() {
            return this.videoPath;
        }

        public QiniuUploadToken getVideoUploadToken() {
            return this.videoUploadToken;
        }

        public int getVideoWidth() {
            return this.videoWidth;
        }

        public boolean isRsUploaded() {
            return this.rsUploaded;
        }

        public boolean isThumbUploaded() {
            return this.thumbUploaded;
        }

        public boolean isTrimed() {
            return this.trimed;
        }

        public boolean isVideoUploaded() {
            return this.videoUploaded;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public void setMediaItem(DBLocalMediaItem mediaItem) {
            this.mediaItem = mediaItem;
        }

        public void setPlaybackRate(float playbackRate) {
            this.playbackRate = playbackRate;
        }

        public void setRsOutputName(String rsOutputName) {
            this.rsOutputName = rsOutputName;
        }

        public void setRsPath(String rsPath) {
            this.rsPath = rsPath;
        }

        public void setRsUploadToken(QiniuUploadToken rsUploadToken) {
            this.rsUploadToken = rsUploadToken;
        }

        public void setRsUploaded(boolean rsUploaded) {
            this.rsUploaded = rsUploaded;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setThumbOutputName(String thumbOutputName) {
            this.thumbOutputName = thumbOutputName;
        }

        public void setThumbPath(String thumbPath) {
            this.thumbPath = thumbPath;
        }

        public void setThumbUploadToken(QiniuUploadToken thumbUploadToken) {
            this.thumbUploadToken = thumbUploadToken;
        }

        public void setThumbUploaded(boolean thumbUploaded) {
            this.thumbUploaded = thumbUploaded;
        }

        /**
         * Expects mediaItem to be set already, since the HEVC flag is written into it. Missing
         * extras fall back to speed 1.0, not HEVC, and start and end times of 0.
         */
        public void setTrimResult(Intent data) {
            this.videoPath = data.getStringExtra("resultFile");
            this.thumbPath = data.getStringExtra("resultFileThumb");
            this.rsPath = data.getStringExtra("resultRsFile");
            this.playbackRate = data.getFloatExtra("video_speed", 1.0f);
            this.mediaItem.setHevc(data.getBooleanExtra("isHevc", false));
            // Both width and height must be positive to replace the 1920x1080 default; width 720
            // with no height keeps 1920x1080.
            int videoWidth = 1920;
            int videoHeight = 1080;
            if (data.getIntExtra("width", -1) > 0) {
                if (data.getIntExtra("height", -1) > 0) {
                    videoWidth = data.getIntExtra("width", -1);
                    videoHeight = data.getIntExtra("height", -1);
                }
            }
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.startTime = data.getLongExtra("startTime", 0);
            this.endTime = data.getLongExtra("endTime", 0);
            long ms = System.currentTimeMillis();
            // The video and thumbnail names are hashed from the same key and the same millisecond,
            // so they differ only by their upper-cased extensions; "resultFile" and
            // "resultFileThumb" must be present, because getFileType needs a non-null path.
            this.videoOutputName = PublishObject.getSerialName(hashCode() + " " + ms, PublishObject.getFileType(this.videoPath));
            this.thumbOutputName = PublishObject.getSerialName(hashCode() + " " + ms, PublishObject.getFileType(this.thumbPath));
            // The rs file is optional; without a path its output name is left as it was, and when
            // one exists it always gets the ".RSD" extension.
            if (!TextUtils.isEmpty(this.rsPath)) {
                this.rsOutputName = PublishObject.getSerialName(hashCode() + " " + ms, ".RSD");
            }
            this.trimed = true;
        }

        public void setTrimed(boolean trimed) {
            this.trimed = trimed;
        }

        public void setVideoHeight(int videoHeight) {
            this.videoHeight = videoHeight;
        }

        public void setVideoOutputName(String videoOutputName) {
            this.videoOutputName = videoOutputName;
        }

        public void setVideoPath(String videoPath) {
            this.videoPath = videoPath;
        }

        public void setVideoUploadToken(QiniuUploadToken videoUploadToken) {
            this.videoUploadToken = videoUploadToken;
        }

        public void setVideoUploaded(boolean videoUploaded) {
            this.videoUploaded = videoUploaded;
        }

        public void setVideoWidth(int videoWidth) {
            this.videoWidth = videoWidth;
        }
    }

    /**
     * A location picked for the post; the coordinates and POI fields are stored as strings.
     */
    public static class GpsLocation {
        private String latitude;
        private String longitude;
        private String poi;
        private String poiName;

        public String getLatitude() {
            return this.latitude;
        }

        public String getLongitude() {
            return this.longitude;
        }

        public String getPoi() {
            return this.poi;
        }

        public String getPoiName() {
            return this.poiName;
        }

        /**
         * False for both a null and an empty POI.
         */
        public boolean hasPoi() {
            return !TextUtils.isEmpty(this.poi);
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public void setPoi(String poi) {
            this.poi = poi;
        }

        public void setPoiName(String poiName) {
            this.poiName = poiName;
        }
    }
}
