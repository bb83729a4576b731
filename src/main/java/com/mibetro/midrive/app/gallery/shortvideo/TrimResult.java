/*
 * Holds one video trim job and its result: source and output paths, start offset, speed, codec
 * flag, dimensions, length, a thumbnail key and a note. Three temporary file paths are derived
 * from the output location, both when the object is built and when it is unparceled.
 * deleteTempFiles removes those files together with the output in the background. Being Parcelable
 * lets the job pass between components, with the Parcel constructor mirroring writeToParcel.
 */
package com.mibetro.midrive.app.gallery.shortvideo;

import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class TrimResult implements Parcelable {

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * Set from videoSpeed and written last in the parcel, after length.
     */
    float speed;

    String inputPath;

    String outputPath;

    /**
     * Temporary paths are never assigned directly; createTempPaths derives them from outputPath.
     */
    String tempVideoPath;

    String tempSpeedVideoPath;
    String tempSpeedAudioPath;

    boolean hevc;

    long videoStart;

    String thumbFrameKey;

    int width;

    int height;

    long length;

    String note;

    /**
     * output must be non-null, since createTempPaths builds a File from it.
     */
    public TrimResult(String input, String output, long videoStart, boolean hevc, float videoSpeed, String note) {
        this.inputPath = input;
        this.outputPath = output;
        this.videoStart = videoStart;
        this.hevc = hevc;
        this.speed = videoSpeed;
        this.note = note;
        createTempPaths();
    }

    /**
     * Places a tmp folder beside the output file, with fixed names inside it. For output
     * /a/b/clip.mp4 the paths are /a/b/tmp/temp.mp4, /a/b/tmp/temp_speed_video.mp4 and
     * /a/b/tmp/temp_speed_audio.aac. Because the names are fixed, jobs whose outputs share a
     * folder share these temp files.
     */
    private void createTempPaths() {
        File file = new File(outputPath);
        // When outputPath has no parent folder, getParent returns null and the folder resolves to
        // a relative "tmp".
        File tmpFolder = new File(file.getParent(), "tmp");
        // The mkdirs result is not checked, so the paths are set even if the folder could not be
        // made.
        if (!tmpFolder.exists()) {
            tmpFolder.mkdirs();
        }

        this.tempVideoPath = new File(tmpFolder, "temp.mp4").getAbsolutePath();
        this.tempSpeedVideoPath = new File(tmpFolder, "temp_speed_video.mp4").getAbsolutePath();
        this.tempSpeedAudioPath = new File(tmpFolder, "temp_speed_audio.aac").getAbsolutePath();
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Deletes the three temp files and also the output file on an AsyncTask and returns at once,
     * so the files may still exist just after this call. Each file is checked and deleted on its
     * own, so one failure does not stop the rest.
     */
    public void deleteTempFiles() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                File tempVideo = new File(tempVideoPath);
                if (tempVideo.exists()) {
                    try {
                        tempVideo.delete();
                    } catch (Exception ignored) {
                    }
                }
                File tempSpeedVideo = new File(tempSpeedVideoPath);
                if (tempSpeedVideo.exists()) {
                    try {
                        tempSpeedVideo.delete();
                    } catch (Exception ignored) {
                    }
                }
                File tempSpeedAudio = new File(tempSpeedAudioPath);
                if (tempSpeedAudio.exists()) {
                    try {
                        tempSpeedAudio.delete();
                    } catch (Exception ignored) {
                    }
                }
                File output = new File(outputPath);
                if (output.exists()) {
                    try {
                        output.delete();
                    } catch (Exception ignored) {
                    }
                }
                return null;
            }
        }.execute();

    }

    public void setHevc(boolean hevc) {
        this.hevc = hevc;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setInputPath(String inputPath) {
        this.inputPath = inputPath;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setThumbFrameKey(String thumbFrameKey) {
        this.thumbFrameKey = thumbFrameKey;
    }

    /**
     * Must read fields in the same order writeToParcel writes them. Temp paths are not parceled and
     * are rebuilt from the output path; note is not parceled and is null in a copy made here.
     */
    public TrimResult(Parcel in) {
        this.inputPath = in.readString();
        this.outputPath = in.readString();
        this.videoStart = in.readLong();
        this.hevc = in.readInt() == 1;
        this.thumbFrameKey = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.length = in.readLong();
        this.speed = in.readFloat();
        createTempPaths();
    }

    @Override
    public int describeContents() {
        // Nothing special such as a file descriptor is written, so no content flags are reported.
        return 0;
    }

    @Override
    public String toString() {
        // Leaves out speed and note.
        String str = "TrimResult::{";
        str += "input=" + inputPath + ",";
        str += "output=" + outputPath + ",";
        str += "videoStart=" + videoStart + ",";
        str += "isHevc=" + hevc + ",";
        str += "thumbFramekey=" + thumbFrameKey + ",";
        str += "width=" + width + ",";
        str += "height=" + height + ",";
        str += "length=" + length;
        str += "}";
        return str;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.inputPath);
        dest.writeString(this.outputPath);
        dest.writeLong(this.videoStart);
        // The boolean travels as 1 or 0, and the Parcel constructor treats only 1 as true.
        dest.writeInt(this.hevc ? 1 : 0);
        dest.writeString(this.thumbFrameKey);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeLong(this.length);
        dest.writeFloat(this.speed);
    }

    /**
     * Builds instances through the Parcel constructor, which also recreates the temp paths from
     * the unparceled output path.
     */
    public static final Parcelable.Creator<TrimResult> CREATOR = new Parcelable.Creator<TrimResult>() {
        @Override
        public TrimResult createFromParcel(Parcel source) {
            return new TrimResult(source);
        }

        @Override
        public TrimResult[] newArray(int size) {
            return new TrimResult[size];
        }
    };
}
