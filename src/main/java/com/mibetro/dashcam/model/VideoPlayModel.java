/*
 * Parcelable screen model that holds a type code, either a video URL or a GIF resource id, a title
 * and body text, an optional tip and an optional button label. The constructors form a chain: each
 * longer overload calls a shorter one and then sets one more field, so any field left unset stays
 * null or 0. writeToParcel and the Parcel constructor share one fixed field order.
 */
package com.mibetro.dashcam.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoPlayModel implements Parcelable {
    private int type;
    private String videoUrl;
    private String scrollViewTitle;
    private String scrollViewContent;
    private String buttonText;
    private String tip;
    private int gifResId;

    /**
     * Returns the same static CREATOR instance as the field below.
     */
    public static Parcelable.Creator<VideoPlayModel> getCREATOR() {
        return CREATOR;
    }

    public String getButtonText() {
        return buttonText;
    }

    public int getGifResId() {
        return gifResId;
    }

    public String getScrollViewContent() {
        return scrollViewContent;
    }

    public String getScrollViewTitle() {
        return scrollViewTitle;
    }

    public String getTip() {
        return tip;
    }

    public int getType() {
        return type;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setGifResId(int gifResId) {
        this.gifResId = gifResId;
    }

    public void setScrollViewContent(String scrollViewContent) {
        this.scrollViewContent = scrollViewContent;
    }

    public void setScrollViewTitle(String scrollViewTitle) {
        this.scrollViewTitle = scrollViewTitle;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Base of every public constructor; it sets only the type and the two text fields.
     */
    public VideoPlayModel(int type, String scrollViewTitle, String scrollViewContent) {
        this.type = type;
        this.scrollViewTitle = scrollViewTitle;
        this.scrollViewContent = scrollViewContent;
    }

    /**
     * URL form; gifResId stays 0. A String second argument selects this overload, while an int
     * selects the GIF one.
     */
    public VideoPlayModel(int type, String videoUrl, String scrollViewTitle, String scrollViewContent) {
        this(type, scrollViewTitle, scrollViewContent);
        this.videoUrl = videoUrl;
    }

    public VideoPlayModel(int type, String videoUrl, String scrollViewTitle, String scrollViewContent, String tip) {
        this(type, videoUrl, scrollViewTitle, scrollViewContent);
        this.tip = tip;
    }

    /**
     * Full URL form, built up through the tip and URL overloads.
     */
    public VideoPlayModel(int type, String videoUrl, String scrollViewTitle, String scrollViewContent, String tip, String buttonText) {
        this(type, videoUrl, scrollViewTitle, scrollViewContent, tip);
        this.buttonText = buttonText;
    }

    /**
     * GIF form; videoUrl stays null.
     */
    public VideoPlayModel(int type, int gifResId, String scrollViewTitle, String scrollViewContent) {
        this(type, scrollViewTitle, scrollViewContent);
        this.gifResId = gifResId;
    }

    public VideoPlayModel(int type, int gifResId, String scrollViewTitle, String scrollViewContent, String tip) {
        this(type, gifResId, scrollViewTitle, scrollViewContent);
        this.tip = tip;
    }

    /**
     * Full GIF form, built up through the tip and GIF overloads.
     */
    public VideoPlayModel(int type, int gifResId, String scrollViewTitle, String scrollViewContent, String tip, String buttonText) {
        this(type, gifResId, scrollViewTitle, scrollViewContent, tip);
        this.buttonText = buttonText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (type, url, title, content, tip, button, gif) must match the Parcel
        // constructor field for field.
        dest.writeInt(this.type);
        dest.writeString(this.videoUrl);
        dest.writeString(this.scrollViewTitle);
        dest.writeString(this.scrollViewContent);
        dest.writeString(this.tip);
        dest.writeString(this.buttonText);
        dest.writeInt(this.gifResId);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; any mismatch shifts every later
     * value.
     */
    protected VideoPlayModel(Parcel in) {
        this.type = in.readInt();
        this.videoUrl = in.readString();
        this.scrollViewTitle = in.readString();
        this.scrollViewContent = in.readString();
        this.tip = in.readString();
        this.buttonText = in.readString();
        this.gifResId = in.readInt();
    }

    /**
     * Android uses this creator to rebuild the model from a Parcel.
     */
    public static final Parcelable.Creator<VideoPlayModel> CREATOR = new Parcelable.Creator<VideoPlayModel>() {
        @Override
        public VideoPlayModel createFromParcel(Parcel source) {
            return new VideoPlayModel(source);
        }

        @Override
        public VideoPlayModel[] newArray(int size) {
            return new VideoPlayModel[size];
        }
    };
}
