package com.mibetro.dashcam.model;

import java.util.Locale;

/**
 * One entry of the camera's directory listing (cmd=dir, XML &lt;file&gt; element). mName is the
 * full device path, mTime "yyyy-MM-dd HH:mm:ss", mDduration in tenths of a second (as the camera
 * sends it); the other text fields are as the camera sends them and may be null.
 */
public class FileNode {

    public enum Format {
        all, avi, mov, mp4, jpeg, ts, unknown;

        public static Format from(String value) {
            if (value == null) {
                return unknown;
            }
            String v = value.trim().toLowerCase(Locale.ENGLISH);
            if (v.equals("jpg")) {
                return jpeg;
            }
            for (Format f : values()) {
                if (f.name().equals(v)) {
                    return f;
                }
            }
            return unknown;
        }
    }

    public String mName;
    public Format mFormat = Format.unknown;
    public Long mSize;
    public String mAttr;
    public String mTime;
    public String mType;
    public String mThumb;
    public String mWidth;
    public String mHeight;
    public String mFps;
    public String mDduration;
    public String mVideoencode;
    public String mLapsecale;
    public String mHasRear;

    public FileNode() {
    }

    public FileNode(String name, Format format, Long size, String attr, String time) {
        this.mName = name;
        this.mFormat = format;
        this.mSize = size;
        this.mAttr = attr;
        this.mTime = time;
    }

    public String getName() {
        return mName;
    }
}
