package com.mapbox.bindgen;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): a value passed to the map engine (string, number, boolean...). */
public class Value {
    private final Object contents;

    public Value(String value) {
        this.contents = value;
    }

    public Value(double value) {
        this.contents = value;
    }

    public Value(long value) {
        this.contents = value;
    }

    public Value(boolean value) {
        this.contents = value;
    }

    public static Value valueOf(String value) {
        return new Value(value);
    }

    public static Value valueOf(double value) {
        return new Value(value);
    }

    public static Value valueOf(long value) {
        return new Value(value);
    }

    public static Value valueOf(boolean value) {
        return new Value(value);
    }

    public Object getContents() {
        return contents;
    }

    @Override
    public String toString() {
        return String.valueOf(contents);
    }
}
