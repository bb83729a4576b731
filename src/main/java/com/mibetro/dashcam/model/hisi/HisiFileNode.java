/*
 * Holds one recorded file's metadata as strings and turns them into numbers and category checks on
 * demand. Each numeric getter parses its string on every call: getDuration and getFileSize return
 * 0 when parsing fails, and getTimeLapseScale uses 30 when no scale is set. The type string falls
 * into at most one of four disjoint code sets. getDurationWithTimelapse uses the time-lapse set to
 * decide whether to multiply by the scale.
 */
package com.mibetro.dashcam.model.hisi;

import com.alibaba.fastjson.annotation.JSONField;
import com.mibetro.dashcam.utils.DashCamUtils;

public class HisiFileNode {
    private String name; // 文件名
    private String path; // 文件路径
    private String size; // 文件大小
    private String type; // 视频类型

    private String time; // 录制开始时间
    private String duration; // 视频时长(单位：0.1s)
    private String width; // 宽度(单位：像素)
    private String height; // 高度(单位：像素)
    private String videoencode; // 视频编码

    private String cabin; // 是否存在内录
    private String master; // 主镜头
    private String rear; // 后录
    private String rs;  // 车道线
    private String fps;  // 帧率
    @JSONField(name = "lapsecale")
    private String timeLapseScale; //延时拍摄倍速

    /**
     * Leaves every field null, so each "1" flag check and each category test returns false until
     * the setters run.
     */
    public HisiFileNode() {
    }

    public HisiFileNode(String name) {
        this.name = name;
    }

    public String getCabin() {
        return cabin;
    }

    /**
     * 获取第三方设备录制的视频时长，此时间为实际录制时间
     */
    public int getDuration() {
        // Divides the raw value by 100, rounds up to a whole number, then multiplies by 1000. For
        // example, "250" gives 2.5, rounds up to 3 and returns 3000, while "200" returns exactly
        // 2000.
        try {
            //第一个getDuration返回值为10倍，把10倍的单位换算成毫秒所以乘以1000
            return (int) Math.ceil(Integer.parseInt(this.duration) / 100f) * 1000;
        } catch (NumberFormatException e) {
            // A null or non-numeric duration lands here, because Integer.parseInt throws
            // NumberFormatException for both.
            return 0;
        }
    }

    /**
     * 获取第三方设备录制的视频时长，此时间为延时拍摄时间，用来显示视频播放时长，比如视频实际录取10秒，并且延时的倍速为30倍，那么实际播放时长则为300秒
     */
    public int getDurationWithTimelapse() {
        // Time-lapse files multiply the scale by the duration with no rounding up: duration "150"
        // with scale "30" gives 30 * 1500 = 45000. Other types return getDuration's rounded value.
        if (isTimeLapse())
            return getTimeLapseScale() * ((int) ((DashCamUtils.parseIntOrZero(this.duration) / 100f) * 1000));
        else
            return getDuration();
    }

    public int getFileSize() {
        int size = 0;
        // Any failure, including a null size or a value beyond int range, keeps the starting 0.
        try {
            size = Integer.parseInt(this.size);
        } catch (Exception e) {

        }
        return size;
    }

    public String getFps() {
        return fps;
    }

    public String getHeight() {
        return height;
    }

    public String getMaster() {
        return master;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored duration times 10 with no rounding, so "250" gives 2500.
     */
    public int getOriginDuration() {
        int d = DashCamUtils.parseIntOrZero(this.duration);
        return d * 10;
    }

    public String getPath() {
        return path;
    }

    public String getRear() {
        return rear;
    }

    public String getRs() {
        return rs;
    }

    public String getSize() {
        return size;
    }

    public String getTime() {
        return time;
    }

    /**
     * An unset scale falls back to 30; a set scale is parsed with 30 passed as the default.
     */
    public int getTimeLapseScale() {
        if (timeLapseScale != null)
            return DashCamUtils.parseIntOrDefault(timeLapseScale, 30);
        else
            return 30;
    }

    public String getType() {
        return type;
    }

    public String getVideoencode() {
        return videoencode;
    }

    public String getWidth() {
        return width;
    }

    /**
     * Each of these flag checks is true only for the exact string "1"; null, "0" or "true" all
     * give false.
     */
    public boolean hasRs() {
        return "1".equals(rs);
    }

    public boolean haveCabin() {
        return "1".equals(cabin);
    }

    public boolean haveRear() {
        return "1".equals(rear);
    }

    // 判断是否是手动、事件、碰撞、开关机录像
    public boolean isEvent() {
        // The four category methods test disjoint code sets (1/6/16, 2/7/17, 4/8/18, 5/9/19), so a
        // file matches at most one of them. Any other code, or a null type, matches none.
        return "1".equals(getType()) || "6".equals(getType()) || "16".equals(getType());
    }

    public boolean isHevc() {
        // The match is case-sensitive, so only lowercase "hevc" counts.
        return "hevc".equals(videoencode);
    }

    // 判断是否是普通录像
    public boolean isNormal() {
        return "4".equals(getType()) || "8".equals(getType()) || "18".equals(getType());
    }

    // 判断是否是停车监控、事件
    public boolean isPark() {
        return "2".equals(getType()) || "7".equals(getType()) || "17".equals(getType());
    }

    // 判断是否是延时拍摄
    public boolean isTimeLapse() {
        // getDurationWithTimelapse relies on this test to decide whether to apply the scale.
        return "5".equals(getType()) || "9".equals(getType()) || "19".equals(getType());
    }

    public void setCabin(String cabin) {
        this.cabin = cabin;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setFps(String fps) {
        this.fps = fps;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setMaster(String master) {
        this.master = master;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setRear(String rear) {
        this.rear = rear;
    }

    public void setRs(String rs) {
        this.rs = rs;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTimeLapseScale(String timeLapseScale) {
        this.timeLapseScale = timeLapseScale;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVideoencode(String videoencode) {
        this.videoencode = videoencode;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    @Override
    public String toString() {
        // Prints the stored strings as they are, not the parsed values, so an unparsable duration
        // appears exactly as it was received.
        return "HisiFileNode{" +
                "name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", size='" + size + '\'' +
                ", type='" + type + '\'' +
                ", time='" + time + '\'' +
                ", duration='" + duration + '\'' +
                ", width='" + width + '\'' +
                ", height='" + height + '\'' +
                ", videoencode='" + videoencode + '\'' +
                ", rs='" + rs + '\'' +
                ", fps='" + fps + '\'' +
                ", timeLapseScale='" + timeLapseScale + '\'' +
                ", rear='" + rear + '\'' +
                '}';
    }
}
