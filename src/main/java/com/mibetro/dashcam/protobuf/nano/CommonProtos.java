/*
 * Defines small shared protobuf-nano messages (ranges, key/value pairs, clock times, calendar
 * dates, time zones, companion device info) plus plain int error codes. Each message class can
 * measure, write and parse itself in the protobuf wire format. clear() resets every field to zero
 * or empty and sets cachedSize to -1, and the constructor relies on it. computeSerializedSize()
 * and writeTo() must emit the same fields in the same order, because a nested message's length
 * prefix comes from the computed size. parseFrom starts from a fresh instance and calls mergeFrom,
 * which reads tag after tag until the input ends.
 */
package com.mibetro.dashcam.protobuf.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;

import java.io.IOException;

/**
 * The error codes are bare ints, not an enum type, so nothing checks that a value is one of them;
 * UNKNOWN sits apart at 255 from the 0 to 5 run.
 */
public interface CommonProtos {
    /**
     * ErrorCode
     *
     */
    int UNKNOWN = 255;

    /**
     * <li>
     * 未返回错误码
     */
    int NO_ERROR = 0   ;

    /**
     * <li>
     * 不支持的操作
     */
    int NOT_SUPPORT = 1;

    /**
     * <li>
     * 依赖项未准备好
     */
    int DEPENDENCY_NOT_READY = 2;

    /**
     * <li>
     * 设置失败
     */
    int SET_FAILED = 3;

    /**
     * <li>
     * 参数错误
     */
    int PARAM_ERROR = 4;

    /**
     * <li>
     * 删除失败
     */
    int DELETE_FAILED = 5;

    /**
     * Two signed ints as fields 1 and 2, both written every time even when zero; nothing checks
     * that from is not above to.
     */
    final class RangeValue extends
            ExtendableMessageNano<RangeValue> {
        /**
         * Double-checked locking: the volatile read lets callers skip the lock once the array
         * exists, and the re-check inside the lock stops two racing threads from each building
         * one; every class here shares the library's lock object.
         */
        private static volatile RangeValue[] _emptyArray;
        public static RangeValue[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new RangeValue[0];
                    }
                }
            }
            return _emptyArray;
        }

        public int from;
        public int to;

        public RangeValue() {
            clear();
        }

        /**
         * Returns this so it can be chained, and lets an instance be reused before merging new
         * data; cachedSize -1 forces the next size request to recompute.
         */
        public RangeValue clear() {
            from = 0;
            to = 0;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // SInt32 uses zigzag encoding so small negatives stay short: from = -1 encodes as 1,
            // one value byte after the one-byte tag, where a plain int32 would take ten.
            size += CodedOutputByteBufferNano.computeSInt32Size(1, from);
            size += CodedOutputByteBufferNano.computeSInt32Size(2, to);
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeSInt32(1, from);
            output.writeSInt32(2, to);
            // Unknown fields kept during parsing are appended after the known ones, so bytes this
            // class does not understand survive a parse and re-write.
            super.writeTo(output);
        }

        @Override
        public RangeValue
        mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // A tag is the field number shifted left three bits ORed with the wire type;
                // readTag gives 0 at the end of input, which ends the loop.
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                switch (tag) {
                    default: {
                        // Unrecognised tags are skipped and saved into unknownFieldData;
                        // storeUnknownField returns false only on a group end tag, where this
                        // message stops reading.
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }

                        break;
                    }

                    // 8 is field 1 as a varint (1 << 3 | 0); if the field appears twice the later
                    // value overwrites the earlier one.
                    case 8: {
                        from = input.readSInt32();
                        break;
                    }

                    case 16: {
                        to = input.readSInt32();
                        break;
                    }

                }
            }
        }
        /**
         * Parses the whole array into a new instance; malformed bytes raise
         * InvalidProtocolBufferNanoException.
         */
        public static RangeValue parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return mergeFrom(new RangeValue(), data);
        }

        /**
         * Reads from a stream that is already positioned and leaves it just past the last tag this
         * message consumed.
         */
        public static
        RangeValue parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new
                    RangeValue()
                    .mergeFrom(input);
        }

    }

    /**
     * A string key in field 1 and a zigzag-encoded int value in field 2; both are written every
     * time, so an empty key still costs its tag and a zero length byte.
     */
    final class KeyValue extends
            ExtendableMessageNano<KeyValue> {
        private static volatile KeyValue[] _emptyArray;
        public static KeyValue[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new KeyValue[0];
                    }
                }
            }
            return _emptyArray;
        }

        public String key;
        public int value;

        public KeyValue() {
            clear();
        }

        public KeyValue clear() {
            // The key starts as the empty string rather than null, which is also what it stays at
            // when field 1 is missing from parsed input.
            key = "";
            value = 0;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeStringSize(1, key);
            size += CodedOutputByteBufferNano.computeSInt32Size(2, value);
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeString(1, key);
            output.writeSInt32(2, value);
            super.writeTo(output);
        }

        @Override
        public KeyValue
        mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                switch (tag) {
                    default: {
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }

                        break;
                    }

                    // 10 is field 1 with wire type 2 (1 << 3 | 2), the length-prefixed form used
                    // for strings.
                    case 10: {
                        key = input.readString();
                        break;
                    }

                    case 16: {
                        value = input.readSInt32();
                        break;
                    }

                }
            }
        }
        public static KeyValue parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return mergeFrom(new KeyValue(), data);
        }

        public static
        KeyValue parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new
                    KeyValue()
                    .mergeFrom(input);
        }

    }

    /**
     * A clock time in four unsigned varint fields; no range checks are made, so an hour of 25
     * encodes like any other number.
     */
    final class Time extends
            ExtendableMessageNano<Time> {
        private static volatile Time[] _emptyArray;
        public static Time[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Time[0];
                    }
                }
            }
            return _emptyArray;
        }

        public int hour;
        public int minuter;
        public int second;
        public int millisecond;

        public Time() {
            clear();
        }

        public Time clear() {
            hour = 0;
            minuter = 0;
            second = 0;
            millisecond = 0;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Unsigned varints take one byte for 0 to 127 and two for 128 to 16383, so a
            // millisecond of 999 costs two value bytes plus its tag; a negative int takes five.
            size += CodedOutputByteBufferNano.computeUInt32Size(1, hour);
            size += CodedOutputByteBufferNano.computeUInt32Size(2, minuter);
            // Zero seconds and milliseconds are left off the wire, and a reader finding them
            // absent keeps the zero set by clear(), so the round trip gives the same values. This
            // test must match the one in writeTo or the reported size would not match the written
            // bytes.
            if (second != 0) {
                size += CodedOutputByteBufferNano.computeUInt32Size(3, second);
            }
            if (millisecond != 0) {
                size += CodedOutputByteBufferNano.computeUInt32Size(4, millisecond);
            }
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Hour and minuter are written even when zero, unlike the two fields after them.
            output.writeUInt32(1, hour);
            output.writeUInt32(2, minuter);
            if (second != 0) {
                output.writeUInt32(3, second);
            }
            if (millisecond != 0) {
                output.writeUInt32(4, millisecond);
            }
            super.writeTo(output);
        }

        @Override
        public Time
        mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                switch (tag) {
                    default: {
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }

                        break;
                    }

                    case 8: {
                        hour = input.readUInt32();
                        break;
                    }

                    case 16: {
                        minuter = input.readUInt32();
                        break;
                    }

                    // 24 and 32 are fields 3 and 4 as varints.
                    case 24: {
                        second = input.readUInt32();
                        break;
                    }

                    case 32: {
                        millisecond = input.readUInt32();
                        break;
                    }

                }
            }
        }
        public static Time parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return mergeFrom(new Time(), data);
        }

        public static
        Time parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new
                    Time()
                    .mergeFrom(input);
        }

    }

    /**
     * Year, month and day as unsigned varints, all three written even when zero; a year above 127
     * needs two value bytes.
     */
    final class Date extends
            ExtendableMessageNano<Date> {
        private static volatile Date[] _emptyArray;
        public static Date[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Date[0];
                    }
                }
            }
            return _emptyArray;
        }

        public int year;
        public int month;
        public int day;

        public Date() {
            clear();
        }

        public Date clear() {
            year = 0;
            month = 0;
            day = 0;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeUInt32Size(1, year);
            size += CodedOutputByteBufferNano.computeUInt32Size(2, month);
            size += CodedOutputByteBufferNano.computeUInt32Size(3, day);
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeUInt32(1, year);
            output.writeUInt32(2, month);
            output.writeUInt32(3, day);
            super.writeTo(output);
        }

        @Override
        public Date
        mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                switch (tag) {
                    default: {
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }

                        break;
                    }

                    case 8: {
                        year = input.readUInt32();
                        break;
                    }

                    case 16: {
                        month = input.readUInt32();
                        break;
                    }

                    case 24: {
                        day = input.readUInt32();
                        break;
                    }

                }
            }
        }
        public static Date parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return mergeFrom(new Date(), data);
        }

        public static
        Date parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new
                    Date()
                    .mergeFrom(input);
        }

    }

    /**
     * Offset is zigzag-encoded so negative offsets stay short and is always written; dstSaving and
     * id go on the wire only when non-zero or non-empty. This code fixes no unit for offset or
     * dstSaving.
     */
    final class Timezone extends
            ExtendableMessageNano<Timezone> {
        private static volatile Timezone[] _emptyArray;
        public static Timezone[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Timezone[0];
                    }
                }
            }
            return _emptyArray;
        }

        public int offset;
        public int dstSaving;
        public String id;

        public Timezone() {
            clear();
        }

        public Timezone clear() {
            offset = 0;
            dstSaving = 0;
            id = "";
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeSInt32Size(1, offset);
            if (dstSaving != 0) {
                size += CodedOutputByteBufferNano.computeUInt32Size(2, dstSaving);
            }
            // id must not be null at this point; clear() and parsing both leave it as a string.
            if (!id.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, id);
            }
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Same order and same conditions as computeSerializedSize, so the size matches the
            // bytes.
            output.writeSInt32(1, offset);
            if (dstSaving != 0) {
                output.writeUInt32(2, dstSaving);
            }
            if (!id.equals("")) {
                output.writeString(3, id);
            }
            super.writeTo(output);
        }

        @Override
        public Timezone
        mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                switch (tag) {
                    default: {
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }

                        break;
                    }

                    case 8: {
                        offset = input.readSInt32();
                        break;
                    }

                    case 16: {
                        dstSaving = input.readUInt32();
                        break;
                    }

                    // 26 is field 3, length-delimited (3 << 3 | 2).
                    case 26: {
                        id = input.readString();
                        break;
                    }

                }
            }
        }
        public static Timezone parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return mergeFrom(new Timezone(), data);
        }

        public static
        Timezone parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new
                    Timezone()
                    .mergeFrom(input);
        }

    }

    /**
     * A device kind as a plain int32 in field 1 and a float version in field 2, the float written
     * only when its bits differ from +0.0.
     */
    final class CompanionDevice extends
            ExtendableMessageNano<CompanionDevice> {
        private static volatile CompanionDevice[] _emptyArray;
        public static CompanionDevice[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new CompanionDevice[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * The only values mergeFrom accepts for deviceType; a setter can still store any int, and
         * writeTo sends it unchanged.
         */
        public static final int ANDROID = 0;

        public static final int IOS = 1;

        public int deviceType;
        public float systemVersion;

        public CompanionDevice() {
            clear();
        }

        public CompanionDevice clear() {
            deviceType = 0;
            systemVersion = 0F;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Int32 varint: 0 and 1 take one byte each, while a negative value is sign-extended to
            // ten bytes.
            size += CodedOutputByteBufferNano.computeInt32Size(1, deviceType);
            // Comparing raw bits rather than with != means -0.0 (bits 0x80000000) and NaN are
            // written, and only exact +0.0 is left off.
            if (Float.floatToIntBits(systemVersion)
                    != Float.floatToIntBits(0F)) {
                size += CodedOutputByteBufferNano.computeFloatSize(2, systemVersion);
            }
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // deviceType is always written, so ANDROID (0) still appears on the wire.
            output.writeInt32(1, deviceType);
            if (Float.floatToIntBits(systemVersion)
                    != Float.floatToIntBits(0F)) {
                output.writeFloat(2, systemVersion);
            }
            super.writeTo(output);
        }

        @Override
        public CompanionDevice
        mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                switch (tag) {
                    default: {
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }

                        break;
                    }

                    case 8: {
                        int value = input.readInt32();
                        // Numbers other than ANDROID or IOS are dropped without error and
                        // deviceType keeps what it held, so a 2 on the wire leaves a fresh
                        // instance at ANDROID.
                        switch (value) {
                            case ANDROID:
                            case IOS: {
                                deviceType = value;
                                break;
                            }
                        }
                        break;
                    }

                    // 21 is field 2 with wire type 5 (2 << 3 | 5), the fixed four-byte form used
                    // for float.
                    case 21: {
                        systemVersion = input.readFloat();
                        break;
                    }

                }
            }
        }
        public static CompanionDevice parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return mergeFrom(new CompanionDevice(), data);
        }

        public static
        CompanionDevice parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new
                    CompanionDevice()
                    .mergeFrom(input);
        }

    }
}
