/*
 * Models detection output as a tree: an AiplateData holds SDK and model version info plus a list
 * of frames, each frame holds a resample type and a list of cars, and each car holds a plate
 * number string, a four-corner plate box and a four-corner car box. read loads a file into bytes
 * through FileUtil, decodes them as UTF-8 and hands the text to fastjson, which builds the tree
 * through the no-argument constructors and setters. write runs the reverse path with
 * pretty-printed JSON. Getters marked serialize=false are computed from the corners and kept out
 * of the JSON, so only stored fields round-trip.
 */
package com.mibetro.midrive.base.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.mibetro.midrive.base.utils.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Root of the JSON document; its getters and setters define the top-level keys sdkVersion,
 * modelVersion and frames.
 */
public class AiplateData {
    public static class AiPlateFrame {
        /**
         * A single corner; the CarBox edge getters clamp these coordinates to the range 0 to 1.
         */
        public static class Point {
            private float x;
            private float y;

            public Point() {
            }

            public Point(float x, float y) {
                this.x = x;
                this.y = y;
            }

            /**
             * Static package-private readers used by CarBox; as static methods they are not bean
             * getters, so fastjson does not turn them into JSON keys.
             */
            static float getPointX(Point point) {
                return point.x;
            }

            static float getPointY(Point point) {
                return point.y;
            }

            public float getX() {
                return x;
            }

            public float getY() {
                return y;
            }

            public void setX(float x) {
                this.x = x;
            }

            public void setY(float y) {
                this.y = y;
            }
        }

        /**
         * Same four-corner shape as CarBox but with no validity check or derived edges, so any
         * corner may be null after parsing.
         */
        public static class PlateBox {
            private Point lt;
            private Point rt;
            private Point rb;
            private Point lb;

            public PlateBox() {
            }

            public PlateBox(Point lt, Point rt, Point rb, Point lb) {
                this.lt = lt;
                this.rt = rt;
                this.rb = rb;
                this.lb = lb;
            }

            public Point getLb() {
                return lb;
            }

            public Point getLt() {
                return lt;
            }

            public Point getRb() {
                return rb;
            }

            public Point getRt() {
                return rt;
            }

            public void setLb(Point lb) {
                this.lb = lb;
            }

            public void setLt(Point lt) {
                this.lt = lt;
            }

            public void setRb(Point rb) {
                this.rb = rb;
            }

            public void setRt(Point rt) {
                this.rt = rt;
            }
        }

        /**
         * Each derived edge combines the two corners on that side, and every edge getter falls
         * back to 0 when any corner is missing.
         */
        public static class CarBox {
            private Point lt;
            private Point rt;
            private Point rb;
            private Point lb;

            public CarBox() {
            }

            public CarBox(Point lt, Point rt, Point rb, Point lb) {
                this.lt = lt;
                this.rt = rt;
                this.rb = rb;
                this.lb = lb;
            }

            /**
             * Lower edge is the larger y of rb and lb, capped at 1; e.g. rb.y 0.8 and lb.y 1.05
             * give 1.05, then 1. An invalid box reads as 0 on every edge, including this one.
             */
            @JSONField(serialize = false)
            public float getBottom() {
                if (isValid()) {
                    return Math.min(Math.max(Point.getPointY(rb), Point.getPointY(lb)), 1f);
                }
                return 0;
            }

            public Point getLb() {
                return lb;
            }

            /**
             * Left edge is the smaller x of lt and lb, floored at 0; e.g. lt.x -0.02 and lb.x 0.1
             * give -0.02, then 0, so the edge covers both left corners.
             */
            @JSONField(serialize = false)
            public float getLeft() {
                if (isValid()) {
                    return Math.max(Math.min(Point.getPointX(lt), Point.getPointX(lb)), 0);
                }
                return 0;
            }

            public Point getLt() {
                return lt;
            }

            public Point getRb() {
                return rb;
            }

            /**
             * Right edge is the larger x of rt and rb, capped at 1, mirroring getLeft; e.g. rt.x
             * 0.9 and rb.x 0.95 give 0.95.
             */
            @JSONField(serialize = false)
            public float getRight() {
                if (isValid()) {
                    return Math.min(Math.max(Point.getPointX(rt), Point.getPointX(rb)), 1f);
                }
                return 0;
            }

            public Point getRt() {
                return rt;
            }

            /**
             * Upper edge is the smaller y of lt and rt, floored at 0; e.g. lt.y 0.3 and rt.y 0.25
             * give 0.25.
             */
            @JSONField(serialize = false)
            public float getTop() {
                if (isValid()) {
                    return Math.max(Math.min(Point.getPointY(lt), Point.getPointY(rt)), 0);
                }
                return 0;
            }

            /**
             * True only when all four corners are present; the edge getters and Car.isValid depend
             * on it, and serialize=false stops fastjson from emitting it as a "valid" key.
             */
            @JSONField(serialize = false)
            public boolean isValid() {
                return lt != null && rt != null && rb != null && lb != null;
            }

            public void setLb(Point lb) {
                this.lb = lb;
            }

            public void setLt(Point lt) {
                this.lt = lt;
            }

            public void setRb(Point rb) {
                this.rb = rb;
            }

            public void setRt(Point rt) {
                this.rt = rt;
            }
        }

        /**
         * The getter and setter names keep their underscores, so the JSON keys stay plate_number,
         * plate_box and car_box.
         */
        public static class Car {
            private String plate_number;
            private PlateBox plate_box;
            private CarBox car_box;

            public Car() {
            }

            public Car(String plate_number, PlateBox plate_box, CarBox car_box) {
                this.plate_number = plate_number;
                this.plate_box = plate_box;
                this.car_box = car_box;
            }

            public CarBox getCar_box() {
                return car_box;
            }

            public PlateBox getPlate_box() {
                return plate_box;
            }

            public String getPlate_number() {
                return plate_number;
            }

            /**
             * Requires a non-empty plate number and a car box with all four corners; the plate box
             * is not checked, so a car that passes may still have a null plate_box.
             */
            @JSONField(serialize = false)
            public boolean isValid() {
                if (plate_number == null || plate_number.isEmpty()) {
                    return false;
                }
                if (car_box == null || !car_box.isValid()) {
                    return false;
                }
                return true;
            }

            public void setCar_box(CarBox car_box) {
                this.car_box = car_box;
            }

            public void setPlate_box(PlateBox plate_box) {
                this.plate_box = plate_box;
            }

            public void setPlate_number(String plate_number) {
                this.plate_number = plate_number;
            }
        }

        private int resampleType;
        private List<Car> cars;

        public AiPlateFrame() {
        }

        public AiPlateFrame(int resampleType, List<Car> cars) {
            this.resampleType = resampleType;
            this.cars = cars;
        }

        public List<Car> getCars() {
            return cars;
        }

        public int getResampleType() {
            return resampleType;
        }

        public void setCars(List<Car> cars) {
            this.cars = cars;
        }

        public void setResampleType(int resampleType) {
            this.resampleType = resampleType;
        }
    }

    private int sdkVersion;
    private String modelVersion;
    private List<AiPlateFrame> frames;

    /**
     * fastjson builds instances through this constructor, so a document with no sdkVersion key
     * parses to -1 rather than 0.
     */
    public AiplateData() {
        this.sdkVersion = -1;
    }

    /**
     * Keeps a reference to the given list rather than copying it, and sets no -1 default.
     */
    public AiplateData(int sdkVersion, String modelVersion, List<AiPlateFrame> frames) {
        this.sdkVersion = sdkVersion;
        this.modelVersion = modelVersion;
        this.frames = frames;
    }

    /**
     * Thin wrapper over fastjson; parse errors are not caught here and reach the caller.
     */
    public static AiplateData fromJSONString(String jsonString) {
        return JSON.parseObject(jsonString, AiplateData.class);
    }

    /**
     * Returns null when FileUtil yields null or zero bytes, so callers must check for null before
     * using the result.
     */
    public static AiplateData read(File file) {
        byte[] bytes = FileUtil.readFileBytes(file);
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        // Decoding is fixed to UTF-8 to match the bytes that write produces.
        return AiplateData.fromJSONString(new String(bytes, StandardCharsets.UTF_8));
    }

    public List<AiPlateFrame> getFrames() {
        return frames;
    }

    public String getModelVersion() {
        return modelVersion;
    }

    public int getSdkVersion() {
        return sdkVersion;
    }

    public void setFrames(List<AiPlateFrame> frames) {
        this.frames = frames;
    }

    public void setModelVersion(String modelVersion) {
        this.modelVersion = modelVersion;
    }

    public void setSdkVersion(int sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    /**
     * Pretty-printed output of the whole tree; the serialize=false getters on CarBox and Car are
     * left out, so parsing this text back restores only the stored corners, numbers and strings.
     */
    @JSONField(serialize = false)
    public String toJSONString() {
        return JSON.toJSONString(this, SerializerFeature.PrettyFormat);
    }

    /**
     * Encodes the same text as UTF-8, the charset read expects, and hands it to FileUtil as an
     * in-memory stream.
     */
    @JSONField(serialize = false)
    public void write(File file) {
        FileUtil.writeStreamToFile(file, new ByteArrayInputStream(toJSONString().getBytes(StandardCharsets.UTF_8)));
    }
}
