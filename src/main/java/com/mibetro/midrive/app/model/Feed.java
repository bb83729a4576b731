/*
 * Carries a feed post, its media items and its author profile between Android components by
 * Parcel, with getters and setters for every field. Feed, FeedMedia and FeedUserInfo each write
 * their fields in a fixed order in writeToParcel and read them back in the same order in a
 * protected constructor that their CREATOR calls. The FeedBoard entries in tagsWithName go through
 * FeedBoard's own CREATOR in the same way. Boxed fields use writeValue and readValue, so null
 * survives the round trip. The static isHevcInFeedVideo picks the codec of whichever media copy a
 * url points at and tests whether it names H.265.
 */
package com.mibetro.midrive.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A community feed (post) with its media, boards and author.
 */
public class Feed implements Parcelable {
    private String id;
    /**
     * Boxed like the other numbers here, so a value missing from the data stays null rather than
     * zero; callers must check before unboxing.
     */
    private Long userId;
    private String text;
    private Long createTime;
    private Long likeCount;
    /**
     * Three states, null, true or false; an unchecked if (getLiked()) throws NullPointerException
     * when it is null.
     */
    private Boolean liked;
    private Long replyCount;
    private Long shareCount;
    private Long viewCount;
    private Integer status;
    private String streamId;
    private String poi;
    private Float playbackRate;
    /**
     * createTypedArrayList returns an ArrayList, which fits this declared type; writeTypedList
     * writes a null list as a marker, and it is read back as null rather than as an empty list.
     */
    private ArrayList<FeedMedia> mediaList;
    /**
     * Parceled with FeedBoard.CREATOR, so each board's id, name, position and select flag all
     * travel with the feed.
     */
    private List<FeedBoard> tagsWithName;
    /**
     * Written with writeParcelable, which stores the class name ahead of the fields so that
     * readParcelable can rebuild the object with the given class loader.
     */
    private FeedUserInfo feedUserInfo;

    /**
     * Leaves every field null, to be filled through the setters.
     */
    public Feed() {
    }

    /**
     * Must read the fields in exactly the order writeToParcel writes them, because a Parcel holds
     * no field names; swapping two reads, or adding a field to one method and not the other,
     * shifts every later value and can make the casts throw ClassCastException.
     */
    protected Feed(Parcel in) {
        id = in.readString();
        // readValue rebuilds the object from the type tag that writeValue stored, so the cast
        // matches what was written, and a written null comes back as null.
        userId = (Long) in.readValue(Long.class.getClassLoader());
        text = in.readString();
        createTime = (Long) in.readValue(Long.class.getClassLoader());
        likeCount = (Long) in.readValue(Long.class.getClassLoader());
        liked = (Boolean) in.readValue(Boolean.class.getClassLoader());
        replyCount = (Long) in.readValue(Long.class.getClassLoader());
        shareCount = (Long) in.readValue(Long.class.getClassLoader());
        viewCount = (Long) in.readValue(Long.class.getClassLoader());
        status = (Integer) in.readValue(Integer.class.getClassLoader());
        streamId = in.readString();
        poi = in.readString();
        playbackRate = (Float) in.readValue(Float.class.getClassLoader());
        // The three nested reads come last, matching the tail of writeToParcel: media, then
        // boards, then the author.
        mediaList = in.createTypedArrayList(FeedMedia.CREATOR);
        tagsWithName = in.createTypedArrayList(FeedBoard.CREATOR);
        feedUserInfo = in.readParcelable(FeedUserInfo.class.getClassLoader());
    }

    /**
     * Nullable Strings go through writeString and boxed numbers or Booleans through writeValue,
     * which tags the type and allows null; flags is passed on to the nested author parcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeValue(userId);
        dest.writeString(text);
        dest.writeValue(createTime);
        dest.writeValue(likeCount);
        dest.writeValue(liked);
        dest.writeValue(replyCount);
        dest.writeValue(shareCount);
        dest.writeValue(viewCount);
        dest.writeValue(status);
        dest.writeString(streamId);
        dest.writeString(poi);
        dest.writeValue(playbackRate);
        dest.writeTypedList(mediaList);
        dest.writeTypedList(tagsWithName);
        dest.writeParcelable(feedUserInfo, flags);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Required by the Parcelable contract: the framework reads this static field to rebuild a
     * Feed, and newArray sizes typed arrays for array reads.
     */
    public static final Creator<Feed> CREATOR = new Creator<Feed>() {
        @Override
        public Feed createFromParcel(Parcel in) {
            return new Feed(in);
        }

        @Override
        public Feed[] newArray(int size) {
            return new Feed[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(Long likeCount) {
        this.likeCount = likeCount;
    }

    public Boolean getLiked() {
        return liked;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
    }

    public Long getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(Long replyCount) {
        this.replyCount = replyCount;
    }

    public Long getShareCount() {
        return shareCount;
    }

    public void setShareCount(Long shareCount) {
        this.shareCount = shareCount;
    }

    public Long getViewCount() {
        return viewCount;
    }

    public void setViewCount(Long viewCount) {
        this.viewCount = viewCount;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public String getPoi() {
        return poi;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }

    public Float getPlaybackRate() {
        return playbackRate;
    }

    public void setPlaybackRate(Float playbackRate) {
        this.playbackRate = playbackRate;
    }

    /**
     * Returns the held list itself, not a copy, so changes made through it change this feed.
     */
    public ArrayList<FeedMedia> getMediaList() {
        return mediaList;
    }

    public void setMediaList(ArrayList<FeedMedia> mediaList) {
        this.mediaList = mediaList;
    }

    public List<FeedBoard> getTagsWithName() {
        return tagsWithName;
    }

    public void setTagsWithName(List<FeedBoard> tagsWithName) {
        this.tagsWithName = tagsWithName;
    }

    public FeedUserInfo getFeedUserInfo() {
        return feedUserInfo;
    }

    public void setFeedUserInfo(FeedUserInfo feedUserInfo) {
        this.feedUserInfo = feedUserInfo;
    }

    /**
     * Whether the given url of the feed's video is H.265, as the media's codec for that url says.
     */
    public static boolean isHevcInFeedVideo(FeedMedia media, String videoUrl) {
        // With a null media or url the codec cannot be looked up, so the answer is false rather
        // than an exception.
        if (media == null || videoUrl == null) {
            return false;
        }
        // A url equal to compressedUrl selects compressedCodec; any other url, even one that
        // matches neither copy, falls back to mainCodec. Example: compressedUrl "c.mp4" with
        // compressedCodec "hevc" and videoUrl "c.mp4" gives "hevc", while videoUrl "m.mp4" gives
        // mainCodec. A null compressedUrl never equals the non-null url.
        String codec = videoUrl.equals(media.getCompressedUrl()) ? media.getCompressedCodec() : media.getMainCodec();
        // Both names are accepted, ignoring case, so "hevc", "H265" and "h265" all return true; a
        // null codec makes equalsIgnoreCase return false.
        return "H265".equalsIgnoreCase(codec) || "HEVC".equalsIgnoreCase(codec);
    }

    /**
     * A video (fileType 1) or picture (fileType 2) of a feed: the original and the compressed copy, and for a
     * video its driving-data (rs) file and time span.
     */
    public static class FeedMedia implements Serializable, Parcelable {
        /**
         * Both Serializable and Parcelable; every field is a String, Integer or Long, so Java
         * serialization covers the whole object, while the Parcel path below depends on field
         * order.
         */
        private String id;
        private Integer fileType;
        private String mainUrl;
        private Integer mainWidth;
        private Integer mainHeight;
        /**
         * Read by isHevcInFeedVideo when the url asked about is not compressedUrl.
         */
        private String mainCodec;
        private String compressedUrl;
        private Integer compressedWidth;
        private Integer compressedHeight;
        /**
         * Read by isHevcInFeedVideo only when the url asked about equals compressedUrl.
         */
        private String compressedCodec;
        private String videoCoverUrl;
        private String rsUrl;
        /**
         * startTime and endTime are boxed and parceled with writeValue, so a missing time stays
         * null.
         */
        private Long startTime;
        private Long endTime;

        public FeedMedia() {
        }

        /**
         * Same order rule as Feed's parcel constructor: this read sequence must mirror
         * writeToParcel below, field for field.
         */
        protected FeedMedia(Parcel in) {
            id = in.readString();
            fileType = (Integer) in.readValue(Integer.class.getClassLoader());
            mainUrl = in.readString();
            mainWidth = (Integer) in.readValue(Integer.class.getClassLoader());
            mainHeight = (Integer) in.readValue(Integer.class.getClassLoader());
            mainCodec = in.readString();
            compressedUrl = in.readString();
            compressedWidth = (Integer) in.readValue(Integer.class.getClassLoader());
            compressedHeight = (Integer) in.readValue(Integer.class.getClassLoader());
            compressedCodec = in.readString();
            videoCoverUrl = in.readString();
            rsUrl = in.readString();
            startTime = (Long) in.readValue(Long.class.getClassLoader());
            endTime = (Long) in.readValue(Long.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeValue(fileType);
            dest.writeString(mainUrl);
            dest.writeValue(mainWidth);
            dest.writeValue(mainHeight);
            dest.writeString(mainCodec);
            dest.writeString(compressedUrl);
            dest.writeValue(compressedWidth);
            dest.writeValue(compressedHeight);
            dest.writeString(compressedCodec);
            dest.writeString(videoCoverUrl);
            dest.writeString(rsUrl);
            dest.writeValue(startTime);
            dest.writeValue(endTime);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Feed's constructor passes this to createTypedArrayList to rebuild each item of
         * mediaList.
         */
        public static final Creator<FeedMedia> CREATOR = new Creator<FeedMedia>() {
            @Override
            public FeedMedia createFromParcel(Parcel in) {
                return new FeedMedia(in);
            }

            @Override
            public FeedMedia[] newArray(int size) {
                return new FeedMedia[size];
            }
        };

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public Integer getFileType() {
            return fileType;
        }

        public void setFileType(Integer fileType) {
            this.fileType = fileType;
        }

        public String getMainUrl() {
            return mainUrl;
        }

        public void setMainUrl(String mainUrl) {
            this.mainUrl = mainUrl;
        }

        public Integer getMainWidth() {
            return mainWidth;
        }

        public void setMainWidth(Integer mainWidth) {
            this.mainWidth = mainWidth;
        }

        public Integer getMainHeight() {
            return mainHeight;
        }

        public void setMainHeight(Integer mainHeight) {
            this.mainHeight = mainHeight;
        }

        public String getMainCodec() {
            return mainCodec;
        }

        public void setMainCodec(String mainCodec) {
            this.mainCodec = mainCodec;
        }

        public String getCompressedUrl() {
            return compressedUrl;
        }

        public void setCompressedUrl(String compressedUrl) {
            this.compressedUrl = compressedUrl;
        }

        public Integer getCompressedWidth() {
            return compressedWidth;
        }

        public void setCompressedWidth(Integer compressedWidth) {
            this.compressedWidth = compressedWidth;
        }

        public Integer getCompressedHeight() {
            return compressedHeight;
        }

        public void setCompressedHeight(Integer compressedHeight) {
            this.compressedHeight = compressedHeight;
        }

        public String getCompressedCodec() {
            return compressedCodec;
        }

        public void setCompressedCodec(String compressedCodec) {
            this.compressedCodec = compressedCodec;
        }

        public String getVideoCoverUrl() {
            return videoCoverUrl;
        }

        public void setVideoCoverUrl(String videoCoverUrl) {
            this.videoCoverUrl = videoCoverUrl;
        }

        public String getRsUrl() {
            return rsUrl;
        }

        public void setRsUrl(String rsUrl) {
            this.rsUrl = rsUrl;
        }

        public Long getStartTime() {
            return startTime;
        }

        public void setStartTime(Long startTime) {
            this.startTime = startTime;
        }

        public Long getEndTime() {
            return endTime;
        }

        public void setEndTime(Long endTime) {
            this.endTime = endTime;
        }
    }

    /**
     * Public profile of a feed author.
     */
    public static class FeedUserInfo implements Serializable, Parcelable {
        /**
         * Also Serializable; Feed parcels the author with writeParcelable, which uses this class's
         * CREATOR when it is read back.
         */
        private Long userId;
        private String nickName;
        private String faceImageUrl;

        public FeedUserInfo() {
        }

        /**
         * Reads userId, nickName and faceImageUrl in the same order writeToParcel writes them.
         */
        protected FeedUserInfo(Parcel in) {
            userId = (Long) in.readValue(Long.class.getClassLoader());
            nickName = in.readString();
            faceImageUrl = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(userId);
            dest.writeString(nickName);
            dest.writeString(faceImageUrl);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Found by readParcelable in Feed's constructor, which loads this class through
         * FeedUserInfo's class loader.
         */
        public static final Creator<FeedUserInfo> CREATOR = new Creator<FeedUserInfo>() {
            @Override
            public FeedUserInfo createFromParcel(Parcel in) {
                return new FeedUserInfo(in);
            }

            @Override
            public FeedUserInfo[] newArray(int size) {
                return new FeedUserInfo[size];
            }
        };

        public Long getUserId() {
            return userId;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getFaceImageUrl() {
            return faceImageUrl;
        }

        public void setFaceImageUrl(String faceImageUrl) {
            this.faceImageUrl = faceImageUrl;
        }
    }
}
