/*
 * Defines protobuf-nano message classes for small records: integer pairs and triples, counters, a
 * named count, a coded label, and a mode with a float ratio, plus two sets of int constants. Each
 * class follows the same cycle. The constructor calls clear() to set defaults and mark the size
 * stale. writeTo and computeSerializedSize emit fields under matching conditions. mergeFrom reads
 * tags until the input ends and keeps tags it does not know, so super.writeTo can emit them again.
 * Some fields are written even at zero or empty while others are skipped at their default, so the
 * encoded length of a default message differs by class.
 */
package com.mibetro.powerstation.protobuf.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public interface PowerStationMessages {
    int LEVEL_LOW = 0;
    int LEVEL_MID = 1;
    int LEVEL_HIGH = 2;
    int LEVEL_MAX = 3;
    int LEVEL_LIMIT = 4;
    int LEVEL_CUSTOM = 5;
    int LEVEL_MASK = 255;
    int STATE_IDLE = 0;
    int STATE_ACTIVE = 1;
    int STATE_PAUSED = 2;
    int STATE_ERROR = 3;
    int STATE_DONE = 4;
    int STATE_RESET = 5;
    /**
     * Two signed ints, both written on every call even when zero. An all-zero pair therefore
     * encodes to 4 bytes: tag 0x08, value 0, tag 0x10, value 0.
     */
    public static final class IntPair extends ExtendableMessageNano<IntPair> {
        public int first;
        public int second;
        /**
         * Lazily built shared zero-length array, created under the library's shared lock so that
         * concurrent first calls return the same instance.
         */
        private static volatile IntPair[] _emptyArray;
        public static IntPair[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new IntPair[0];
                    }
                }
            }
            return _emptyArray;
        }

        public IntPair() {
            super();
            // clear() sets the defaults and the -1 stale-size marker; the constructor relies on it
            // rather than on field initializers.
            this.clear();
        }

        public IntPair clear() {
            this.first = 0;
            this.second = 0;
            this.unknownFieldData = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // SInt32 uses zigzag encoding, so small negatives stay short. -1 encodes as 1 and 1 as
            // 2, each in a single byte, where plain int32 would spend 10 bytes on -1.
            output.writeSInt32(1, this.first);
            output.writeSInt32(2, this.second);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Mirrors writeTo with no conditions. For first = -1 and second = 300, field 1 takes 2
            // bytes, and field 2 takes 1 tag byte plus 2 bytes for zigzag 600, giving 5 in all.
            size += CodedOutputByteBufferNano.computeSInt32Size(1, this.first);
            size += CodedOutputByteBufferNano.computeSInt32Size(2, this.second);
            return size;
        }

        @Override
        public IntPair mergeFrom(CodedInputByteBufferNano input) throws IOException {

            while(true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        // readSInt32 undoes the zigzag mapping, so the value written by
                        // writeSInt32 comes back unchanged.
                        this.first = input.readSInt32();
                        break;
                    case 16:
                        this.second = input.readSInt32();
                        break;
                    default:
                        // Unknown tags are skipped but kept. A false result, given for an
                        // end-group tag, ends this message's parse.
                        if (!super.storeUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        /**
         * Uses a fresh instance per call, so fields missing from data keep their clear() defaults.
         */
        public static IntPair parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new IntPair(), data);
        }

        public static IntPair parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new IntPair().mergeFrom(input);
        }
    }

    /**
     * A string name and a signed count, both always written. An empty name still costs 2 bytes
     * (tag 0x0A and length 0), and a zero count costs 2 more.
     */
    public static final class NamedValue extends ExtendableMessageNano<NamedValue> {
        public String name;
        public int count;
        private static volatile NamedValue[] _emptyArray;
        public static NamedValue[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new NamedValue[0];
                    }
                }
            }
            return _emptyArray;
        }

        public NamedValue() {
            super();
            this.clear();
        }

        public NamedValue clear() {
            this.name = "";
            this.count = 0;
            this.unknownFieldData = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // The name goes first as a length-delimited field. For "abc" that is tag 0x0A, length
            // 3, then the three UTF-8 bytes.
            output.writeString(1, this.name);
            output.writeSInt32(2, this.count);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeStringSize(1, this.name);
            size += CodedOutputByteBufferNano.computeSInt32Size(2, this.count);
            return size;
        }

        @Override
        public NamedValue mergeFrom(CodedInputByteBufferNano input) throws IOException {

            while(true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        // Tag 10 is field 1 with wire type 2 (1 << 3 | 2), the length-delimited
                        // form that strings use.
                        this.name = input.readString();
                        break;
                    case 16:
                        this.count = input.readSInt32();
                        break;
                    default:
                        if (!super.storeUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        public static NamedValue parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new NamedValue(), data);
        }

        public static NamedValue parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new NamedValue().mergeFrom(input);
        }
    }

    /**
     * Four unsigned counters. The first two are always written and the last two only when
     * non-zero, so a reader cannot tell an explicit 0 in third or fourth from an absent field.
     */
    public static final class Counters extends ExtendableMessageNano<Counters> {
        public int first;
        public int second;
        public int third;
        public int fourth;
        private static volatile Counters[] _emptyArray;

        public static Counters[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Counters[0];
                    }
                }
            }
            return _emptyArray;
        }

        public Counters() {
            super();
            this.clear();
        }

        public Counters clear() {
            this.first = 0;
            this.second = 0;
            this.third = 0;
            this.fourth = 0;
            this.unknownFieldData = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // writeUInt32 treats the int as unsigned, so a counter holding -1 is written as
            // 4294967295 in 5 varint bytes.
            output.writeUInt32(1, this.first);
            output.writeUInt32(2, this.second);
            if (this.third != 0) {
                output.writeUInt32(3, this.third);
            }

            if (this.fourth != 0) {
                output.writeUInt32(4, this.fourth);
            }

            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeUInt32Size(1, this.first);
            size += CodedOutputByteBufferNano.computeUInt32Size(2, this.second);
            // Uses the same skip-on-zero rule as writeTo. With all four counters at 0, the size is
            // 4 bytes, from fields 1 and 2 only.
            if (this.third != 0) {
                size += CodedOutputByteBufferNano.computeUInt32Size(3, this.third);
            }

            if (this.fourth != 0) {
                size += CodedOutputByteBufferNano.computeUInt32Size(4, this.fourth);
            }

            return size;
        }

        @Override
        public Counters mergeFrom(CodedInputByteBufferNano input) throws IOException {

            while(true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        this.first = input.readUInt32();
                        break;
                    case 16:
                        this.second = input.readUInt32();
                        break;
                    case 24:
                        // A missing tag 24 leaves third as it was. On a fresh instance that is 0,
                        // the same value writeTo skips.
                        this.third = input.readUInt32();
                        break;
                    case 32:
                        this.fourth = input.readUInt32();
                        break;
                    default:
                        if (!super.storeUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        public static Counters parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Counters(), data);
        }

        public static Counters parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new Counters().mergeFrom(input);
        }
    }

    /**
     * Three unsigned ints with no zero check. Every call writes all three, so even the default
     * triplet encodes to 6 bytes.
     */
    public static final class Triplet extends ExtendableMessageNano<Triplet> {
        public int first;
        public int second;
        public int third;
        private static volatile Triplet[] _emptyArray;
        public static Triplet[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Triplet[0];
                    }
                }
            }
            return _emptyArray;
        }

        public Triplet() {
            super();
            this.clear();
        }

        public Triplet clear() {
            this.first = 0;
            this.second = 0;
            this.third = 0;
            this.unknownFieldData = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeUInt32(1, this.first);
            output.writeUInt32(2, this.second);
            output.writeUInt32(3, this.third);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Each term is 1 tag byte plus the varint length of the value read as unsigned. first
            // = 200 adds 3 bytes, since 200 needs two varint bytes.
            size += CodedOutputByteBufferNano.computeUInt32Size(1, this.first);
            size += CodedOutputByteBufferNano.computeUInt32Size(2, this.second);
            size += CodedOutputByteBufferNano.computeUInt32Size(3, this.third);
            return size;
        }

        @Override
        public Triplet mergeFrom(CodedInputByteBufferNano input) throws IOException {

            while(true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        this.first = input.readUInt32();
                        break;
                    case 16:
                        this.second = input.readUInt32();
                        break;
                    case 24:
                        this.third = input.readUInt32();
                        break;
                    default:
                        if (!super.storeUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        public static Triplet parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Triplet(), data);
        }

        public static Triplet parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new Triplet().mergeFrom(input);
        }
    }

    /**
     * A signed code that is always written, plus a level written only when non-zero and a label
     * written only when non-empty.
     */
    public static final class LabeledValue extends ExtendableMessageNano<LabeledValue> {
        public int code;
        public int level;
        public String label;
        private static volatile LabeledValue[] _emptyArray;
        public static LabeledValue[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new LabeledValue[0];
                    }
                }
            }
            return _emptyArray;
        }

        public LabeledValue() {
            super();
            this.clear();
        }

        public LabeledValue clear() {
            this.code = 0;
            this.level = 0;
            this.label = "";
            this.unknownFieldData = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeSInt32(1, this.code);
            // level is held in a plain int but sent unsigned, so a negative level takes 5 varint
            // bytes rather than 1 or 2.
            if (this.level != 0) {
                output.writeUInt32(2, this.level);
            }

            // The label check compares content, so only a truly empty string is left out; a label
            // of a single space is written.
            if (!this.label.equals("")) {
                output.writeString(3, this.label);
            }

            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeSInt32Size(1, this.code);
            if (this.level != 0) {
                size += CodedOutputByteBufferNano.computeUInt32Size(2, this.level);
            }

            // Uses the same two guards as writeTo. A default LabeledValue sizes to 2 bytes: the
            // always-present code field alone.
            if (!this.label.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.label);
            }

            return size;
        }

        @Override
        public LabeledValue mergeFrom(CodedInputByteBufferNano input) throws IOException {

            while(true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        this.code = input.readSInt32();
                        break;
                    case 16:
                        this.level = input.readUInt32();
                        break;
                    // Tag 26 is field 3 length-delimited (3 << 3 | 2); the label is read as a
                    // UTF-8 string.
                    case 26:
                        this.label = input.readString();
                        break;
                    default:
                        if (!super.storeUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        public static LabeledValue parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new LabeledValue(), data);
        }

        public static LabeledValue parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new LabeledValue().mergeFrom(input);
        }
    }

    /**
     * An int mode, limited on read to MODE_NONE and MODE_SET, and a float ratio sent as a fixed
     * 4-byte value when its bits differ from +0.0.
     */
    public static final class FloatValue extends ExtendableMessageNano<FloatValue> {
        public static final int MODE_NONE = 0;
        public static final int MODE_SET = 1;

        public int mode;
        public float ratio;
        private static volatile FloatValue[] _emptyArray;
        public static FloatValue[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new FloatValue[0];
                    }
                }
            }
            return _emptyArray;
        }

        public FloatValue() {
            super();
            this.clear();
        }

        public FloatValue clear() {
            this.mode = 0;
            this.ratio = 0.0F;
            this.unknownFieldData = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // mode is written on every call, whatever it holds; the restriction to 0 and 1 applies
            // only on read, in mergeFrom.
            output.writeInt32(1, this.mode);
            // Bits decide here, not ==. -0.0F compares == to 0.0F but has different bits, so it is
            // written and keeps its sign; only +0.0F is left out.
            if (Float.floatToIntBits(this.ratio) != Float.floatToIntBits(0.0F)) {
                output.writeFloat(2, this.ratio);
            }

            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.mode);
            if (Float.floatToIntBits(this.ratio) != Float.floatToIntBits(0.0F)) {
                // A written ratio adds 5 bytes: 1 tag byte plus 4 fixed bytes. A FloatValue with
                // mode 1 and ratio 0.5 therefore sizes to 7.
                size += CodedOutputByteBufferNano.computeFloatSize(2, this.ratio);
            }

            return size;
        }

        @Override
        public FloatValue mergeFrom(CodedInputByteBufferNano input) throws IOException {

            while(true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        // Values outside the known modes are ignored.
                        int value = input.readInt32();
                        // Matching cases assign and leave the switch. A read of 2 leaves mode
                        // unchanged, which is 0 on a fresh instance.
                        switch (value) {
                            case 0:
                            case 1:
                                this.mode = value;
                        }
                        break;
                    // Tag 21 is field 2 with wire type 5 (2 << 3 | 5), the fixed 32-bit width that
                    // floats use.
                    case 21:
                        this.ratio = input.readFloat();
                        break;
                    default:
                        if (!super.storeUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        /**
         * Builds a new FloatValue, so a missing tag 8 leaves mode at MODE_NONE and a missing tag
         * 21 leaves ratio at 0.0.
         */
        public static FloatValue parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new FloatValue(), data);
        }

        public static FloatValue parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new FloatValue().mergeFrom(input);
        }
    }
}
