/*
 * Encodes and decodes a family of protocol buffer nano messages that sit under one envelope, Tpms.
 * The envelope carries at most one payload, chosen from ten nested message kinds, and payloadCase_
 * records which kind is present. Each nested class follows the same pattern. The constructor calls
 * clear() to set defaults. mergeFrom reads tags until end of data or an end-group tag. writeTo
 * emits fields in field-number order, and computeSerializedSize counts exactly the bytes writeTo
 * emits. Parsing enters through the static parseFrom methods, which create a fresh instance and
 * merge into it. Enum-like int fields keep only their listed values on parse and silently drop
 * anything else.
 */
package com.mibetro.dashcam.protobuf.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Serves only as a namespace for the Tpms message class and its nested types; it declares no
 * methods of its own.
 */
public interface TpmsProtos {
    /**
     * Envelope message whose body is a single payload taken from ten nested types. The getters,
     * has-methods, size computation, writeTo and mergeFrom all key off the one number held in
     * payloadCase_, and 0 means no payload.
     */
    public static final class Tpms extends ExtendableMessageNano<Tpms> {
        /**
         * Constants ending in FIELD_NUMBER give the wire field number of each payload slot. Each
         * equals the payloadCase_ value its setter stores. For example,
         * BINDED_TIES_LIST_FIELD_NUMBER is 4, pairs with setBindedTiesList, and appears on the
         * wire as tag 34 (4 << 3 | 2).
         */
        public static final int BINDED_TIES_LIST_FIELD_NUMBER = 4;
        public static final int BINDED_TIE_FIELD_NUMBER = 3;
        /**
         * The constants without the FIELD_NUMBER suffix form separate int series whose values
         * overlap each other and the field numbers. For example, GET_LEARNING_TPMS_ID and
         * UNBIND_WHEEL_PARAM_FIELD_NUMBER are both 7. A value from one series should therefore
         * never be compared against another series or against payloadCase_.
         */
        public static final int BIND_TPMS_ID_WITH_WHEEL_ID = 2;
        public static final int BIND_TPMS_PARAM_FIELD_NUMBER = 5;
        public static final int CONFIG_RESET = 6;
        public static final int ERROR_INFO_FIELD_NUMBER = 1;
        /**
         * FRONT_WHEELS and REAR_WHEELS are 0 and 1, the only values WheelGroupThresParam.mergeFrom
         * keeps for wheelGroup.
         */
        public static final int FRONT_WHEELS = 0;
        public static final int GET_BINDED_TIES = 1;
        public static final int GET_LEARNING_TPMS_ID = 7;
        public static final int GET_VERSION = 0;
        public static final int GET_WHEEL_GROUP_THRES = 9;
        public static final int LEARNING_INFO_FIELD_NUMBER = 9;
        /**
         * LEFT_FRONT through RIGHT_REAR run from 0 to 3, the same range every wheelId-style field
         * accepts when parsed.
         */
        public static final int LEFT_FRONT = 0;
        public static final int LEFT_REAR = 2;
        public static final int PRESSURE = 1;
        public static final int REAR_WHEELS = 1;
        public static final int RIGHT_FRONT = 1;
        public static final int RIGHT_REAR = 3;
        public static final int SET_WHEEL_GROUP_THRES = 8;
        public static final int SWAP_TPMS_ID_BY_WHEEL_ID = 5;
        public static final int SWAP_TPMS_PARAM_FIELD_NUMBER = 8;
        /**
         * TEMPERATURE and PRESSURE are 0 and 1, the only values WheelGroupThresParam.mergeFrom
         * keeps for thresType.
         */
        public static final int TEMPERATURE = 0;
        public static final int UNBIND_BY_TPMS_ID = 3;
        public static final int UNBIND_BY_WHEEL_ID = 4;
        public static final int UNBIND_TPMS_PARAM_FIELD_NUMBER = 6;
        public static final int UNBIND_WHEEL_PARAM_FIELD_NUMBER = 7;
        public static final int VERSION_INFO_FIELD_NUMBER = 2;
        public static final int WGTHRES_PARAM_FIELD_NUMBER = 10;
        /**
         * Shared zero-length array created lazily by emptyArray(). It is volatile so that the
         * double-checked lock publishes the fully built array to other threads.
         */
        private static volatile Tpms[] _emptyArray = null;
        /**
         * Holds the active nested message, or null when payloadCase_ is 0. Its runtime type must
         * match payloadCase_, because the getters and writeTo cast it based on that number alone.
         */
        private Object payload_;
        /**
         * Field number of the payload currently held (1 to 10), or 0 for none. Whichever setter
         * ran last, or whichever payload field was parsed last, decides it.
         */
        private int payloadCase_ = 0;

        /**
         * Payload for slot 5. It pairs a sensor id (field 1, unsigned 32-bit on the wire) with a
         * wheel position (field 2, accepted only as 0 to 3).
         */
        public static final class BindTpmsIDWithWheelIDParam extends ExtendableMessageNano<BindTpmsIDWithWheelIDParam> {
            private static volatile BindTpmsIDWithWheelIDParam[] _emptyArray = null;
            /**
             * Read with readUInt32 into a signed Java int, so ids of 2^31 and above appear
             * negative; for example, 0xFFFFFFFF arrives as -1. Writing sends the same 32 bits
             * back, and such values cost a 5-byte varint.
             */
            public int tpmsId;
            /**
             * Parsing keeps only 0 through 3. writeTo does not check the range, so a value set
             * directly by a caller is sent as is.
             */
            public int wheelId;

            public BindTpmsIDWithWheelIDParam() {
                clear();
            }

            /**
             * Double-checked lazy initialisation under the library-wide LAZY_INIT_LOCK. The
             * unsynchronised first test avoids locking once the array exists. The second test,
             * inside the lock, stops two racing threads from each assigning their own array.
             */
            public static BindTpmsIDWithWheelIDParam[] emptyArray() {
                if (_emptyArray == null) {
                    synchronized (InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) {
                            _emptyArray = new BindTpmsIDWithWheelIDParam[0];
                        }
                    }
                }
                return _emptyArray;
            }

            /**
             * Delegates to MessageNano.mergeFrom on a fresh instance. That call wraps the bytes in
             * an input buffer and merges the whole array. Malformed input surfaces as
             * InvalidProtocolBufferNanoException.
             */
            public static BindTpmsIDWithWheelIDParam parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new BindTpmsIDWithWheelIDParam(), data);
            }

            /**
             * Resets both fields to 0. Setting cachedSize to -1 marks any previously computed size
             * as stale. Nulling unknownFieldData drops fields kept from an earlier parse. The
             * constructor relies on this method for initialisation.
             */
            public BindTpmsIDWithWheelIDParam clear() {
                this.tpmsId = 0;
                this.wheelId = 0;
                this.unknownFieldData = null;
                this.cachedSize = -1;
                return this;
            }

            @Override
            protected int computeSerializedSize() {
                // Both fields are counted even when zero, matching writeTo, which always writes
                // them. For example, tpmsId 0 and wheelId 2 each take 1 tag byte plus 1 value
                // byte, 4 bytes in total, plus whatever unknown fields super reports.
                return (super.computeSerializedSize() + CodedOutputByteBufferNano.computeUInt32Size(1, this.tpmsId)) + CodedOutputByteBufferNano.computeInt32Size(2, this.wheelId);
            }

            @Override
            public BindTpmsIDWithWheelIDParam mergeFrom(CodedInputByteBufferNano input) throws IOException {
                // Each tag is field number << 3 | wire type: 8 is field 1 as a varint and 16 is
                // field 2 as a varint. Tag 0 means the input is exhausted. Repeated occurrences of
                // a field overwrite rather than accumulate, so the last value on the wire wins.
                while (true) {
                    int tag = input.readTag();
                    int enumValue;
                    switch (tag) {
                        case 0:
                            return this;
                        case 8:
                            this.tpmsId = input.readUInt32();
                            continue;
                        case 16:
                            enumValue = input.readInt32();
                            // An out-of-range value is consumed but neither assigned nor stored as
                            // an unknown field. wheelId therefore keeps its previous value; for
                            // example, reading 7 into a fresh instance leaves it at 0.
                            switch (enumValue) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                    this.wheelId = enumValue;
                                    continue;
                                default:
                                    continue;
                            }
                        default:
                            // Any other tag is kept in unknownFieldData so that writeTo can emit
                            // it again. storeUnknownField returns false on an end-group tag, which
                            // ends this message.
                            if (storeUnknownField(input, tag)) {
                                continue;
                            } else {
                                return this;
                            }
                    }
                }
            }

            /**
             * Reads from the buffer's current position until end of data or an end-group tag. When
             * the message is embedded in a larger stream, the caller must limit the buffer to this
             * message's bytes.
             */
            public static BindTpmsIDWithWheelIDParam parseFrom(CodedInputByteBufferNano input) throws IOException {
                return new BindTpmsIDWithWheelIDParam().mergeFrom(input);
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                // Writes fields in number order, then super appends the preserved unknown fields.
                // This is the same order computeSerializedSize counts.
                output.writeUInt32(1, this.tpmsId);
                output.writeInt32(2, this.wheelId);
                super.writeTo(output);
            }
        }

        /**
         * Snapshot of one bound sensor, fields 1 to 6: id, wheel position, low-battery flag,
         * pressure, temperature and voltage. It is used alone as payload slot 3 and repeated
         * inside List for slot 4.
         */
        public static final class BindedTieInfo extends ExtendableMessageNano<BindedTieInfo> {
            private static volatile BindedTieInfo[] _emptyArray = null;
            public boolean lowBattery;
            public int pressureKpa;
            public int temperatureCelsius;
            public int tpmsId;
            /**
             * Sent as a fixed 32-bit float (wire type 5, tag 53 = 6 << 3 | 5). It always costs 1
             * tag byte plus 4 data bytes, whatever the value.
             */
            public float voltage;
            public int wheelId;

            /**
             * Wrapper holding repeated field 1 of BindedTieInfo entries. A payload slot holds a
             * single message, so the repeated entries need this container.
             */
            public static final class List extends ExtendableMessageNano<List> {
                private static volatile List[] _emptyArray = null;
                /**
                 * After clear() this is the shared zero-length array from
                 * BindedTieInfo.emptyArray(). Parsing replaces it with a larger array. Null
                 * elements are tolerated and skipped by both writeTo and computeSerializedSize.
                 */
                public BindedTieInfo[] list;

                public List() {
                    clear();
                }

                /**
                 * Same double-checked lazy creation as the other emptyArray methods, but for
                 * arrays of List itself rather than of entries.
                 */
                public static List[] emptyArray() {
                    if (_emptyArray == null) {
                        synchronized (InternalNano.LAZY_INIT_LOCK) {
                            if (_emptyArray == null) {
                                _emptyArray = new List[0];
                            }
                        }
                    }
                    return _emptyArray;
                }

                public static List parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
                    return MessageNano.mergeFrom(new List(), data);
                }

                /**
                 * Points list at the shared empty array instead of allocating a new one; a
                 * zero-length array has no elements to change. Unknown fields and the cached size
                 * are reset as in the other clear methods.
                 */
                public List clear() {
                    this.list = BindedTieInfo.emptyArray();
                    this.unknownFieldData = null;
                    this.cachedSize = -1;
                    return this;
                }

                @Override
                protected int computeSerializedSize() {
                    int computeSerializedSize = super.computeSerializedSize();
                    // Each non-null entry costs computeMessageSize: 1 tag byte, a varint length,
                    // and the entry's own size. Skipping nulls here as writeTo does keeps the two
                    // in agreement. An enclosing message's length prefix depends on that
                    // agreement.
                    if (this.list != null && this.list.length > 0) {
                        for (int i = 0; i < this.list.length; i++) {
                            BindedTieInfo bindedTieInfo = this.list[i];
                            if (bindedTieInfo != null) {
                                computeSerializedSize += CodedOutputByteBufferNano.computeMessageSize(1, bindedTieInfo);
                            }
                        }
                    }
                    return computeSerializedSize;
                }

                @Override
                public List mergeFrom(CodedInputByteBufferNano input) throws IOException {
                    while (true) {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                return this;
                            case 10:
                                // Appends the run of consecutive entries to the existing array
                                int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                                // Existing entries are kept in front of the new ones. For example,
                                // one old entry and a run of three new ones give an array of four,
                                // with the old entry at index 0.
                                int length = this.list == null ? 0 : this.list.length;
                                BindedTieInfo[] infos = new BindedTieInfo[(arrayLength + length)];
                                if (length != 0) {
                                    System.arraycopy(this.list, 0, infos, 0, length);
                                }
                                // Each pass reads one entry and then consumes the next tag, which
                                // getRepeatedFieldArrayLength has already confirmed is 10. The
                                // loop stops one short so the final entry is read without
                                // consuming the tag after the run; the outer readTag then picks
                                // that tag up. Tracing one old entry plus three new: indexes 1 and
                                // 2 are filled inside the loop, and index 3 after it.
                                while (length < infos.length - 1) {
                                    infos[length] = new BindedTieInfo();
                                    input.readMessage(infos[length]);
                                    input.readTag();
                                    length++;
                                }
                                infos[length] = new BindedTieInfo();
                                input.readMessage(infos[length]);
                                this.list = infos;
                                // break leaves only the switch; the enclosing while loop then
                                // reads the next tag.
                                break;
                            default:
                                // Unknown tags are kept for re-emission. An end-group tag stops
                                // parsing and returns the list built so far.
                                if (!storeUnknownField(input, tag)) {
                                    return this;
                                }
                                continue;
                        }
                    }
                }

                /**
                 * Parses a List from the current buffer position until end of data or an end-group
                 * tag.
                 */
                public static List parseFrom(CodedInputByteBufferNano input) throws IOException {
                    return new List().mergeFrom(input);
                }

                @Override
                public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                    // Emits each non-null entry as its own length-delimited field 1, in array
                    // order. The parser above rebuilds entries in the same order.
                    if (this.list != null && this.list.length > 0) {
                        for (int i = 0; i < this.list.length; i++) {
                            BindedTieInfo bindedTieInfo = this.list[i];
                            if (bindedTieInfo != null) {
                                output.writeMessage(1, bindedTieInfo);
                            }
                        }
                    }
                    super.writeTo(output);
                }
            }

            public BindedTieInfo() {
                clear();
            }

            /**
             * Supplies the shared empty BindedTieInfo array that List.clear() installs.
             */
            public static BindedTieInfo[] emptyArray() {
                if (_emptyArray == null) {
                    synchronized (InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) {
                            _emptyArray = new BindedTieInfo[0];
                        }
                    }
                }
                return _emptyArray;
            }

            public static BindedTieInfo parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new BindedTieInfo(), data);
            }

            /**
             * Sets every field to its zero default, including false for lowBattery and 0.0f for
             * voltage. It also clears unknown fields and invalidates the cached size.
             */
            public BindedTieInfo clear() {
                this.tpmsId = 0;
                this.wheelId = 0;
                this.lowBattery = false;
                this.pressureKpa = 0;
                this.temperatureCelsius = 0;
                this.voltage = 0.0f;
                this.unknownFieldData = null;
                this.cachedSize = -1;
                return this;
            }

            @Override
            protected int computeSerializedSize() {
                // All six fields are counted unconditionally, so even a default instance has a
                // body. The five varint fields at 0 take 2 bytes each and the float takes 5,
                // giving 15 bytes.
                return (((((super.computeSerializedSize() + CodedOutputByteBufferNano.computeUInt32Size(1, this.tpmsId)) + CodedOutputByteBufferNano.computeInt32Size(2, this.wheelId)) + CodedOutputByteBufferNano.computeBoolSize(3, this.lowBattery)) + CodedOutputByteBufferNano.computeInt32Size(4, this.pressureKpa)) + CodedOutputByteBufferNano.computeInt32Size(5, this.temperatureCelsius)) + CodedOutputByteBufferNano.computeFloatSize(6, this.voltage);
            }

            @Override
            public BindedTieInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    int enumValue;
                    switch (tag) {
                        case 0:
                            return this;
                        // Tag 8 is field 1 varint, 16 field 2 varint, 24 field 3 varint bool, 32
                        // field 4 varint, 40 field 5 varint, and 53 field 6 fixed32.
                        case 8:
                            this.tpmsId = input.readUInt32();
                            continue;
                        case 16:
                            enumValue = input.readInt32();
                            // Only wheel positions 0 to 3 are assigned. Other values are dropped
                            // and the previous wheelId remains.
                            switch (enumValue) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                    this.wheelId = enumValue;
                                    continue;
                                default:
                                    continue;
                            }
                        case 24:
                            this.lowBattery = input.readBool();
                            continue;
                        case 32:
                            this.pressureKpa = input.readInt32();
                            continue;
                        case 40:
                            // A negative temperature such as -5 is read as an int32. When written
                            // back it is sign-extended to a 10-byte varint, so the field then
                            // costs 11 bytes.
                            this.temperatureCelsius = input.readInt32();
                            continue;
                        case 53:
                            this.voltage = input.readFloat();
                            continue;
                        default:
                            if (storeUnknownField(input, tag)) {
                                continue;
                            } else {
                                return this;
                            }
                    }
                }
            }

            /**
             * Parses from the current buffer position until end of data or an end-group tag, the
             * same stopping rule as the other parseFrom methods.
             */
            public static BindedTieInfo parseFrom(CodedInputByteBufferNano input) throws IOException {
                return new BindedTieInfo().mergeFrom(input);
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                // Writes all six fields in number order with no default-value skipping, which
                // matches the unconditional counting in computeSerializedSize.
                output.writeUInt32(1, this.tpmsId);
                output.writeInt32(2, this.wheelId);
                output.writeBool(3, this.lowBattery);
                output.writeInt32(4, this.pressureKpa);
                output.writeInt32(5, this.temperatureCelsius);
                output.writeFloat(6, this.voltage);
                super.writeTo(output);
            }
        }

        /**
         * Payload for slot 1: an error code limited to 0 through 4 on parse, plus an optional text
         * message.
         */
        public static final class ErrorInfo extends ExtendableMessageNano<ErrorInfo> {
            /**
             * The possible errorCode values. mergeFrom keeps exactly this set, 0 through 4, and
             * ignores anything else.
             */
            public static final int INTERNAL_ERROR = 4;
            public static final int NO_BINDED_TIES = 1;
            public static final int NO_ERROR = 0;
            public static final int NO_MEMORY = 3;
            public static final int PARAM_INVALID = 2;
            private static volatile ErrorInfo[] _emptyArray = null;
            public int errorCode;
            /**
             * Defaults to the empty string after clear(). An empty message is left off the wire,
             * so an empty message and an absent one parse identically.
             */
            public String message;

            public ErrorInfo() {
                clear();
            }

            public static ErrorInfo[] emptyArray() {
                if (_emptyArray == null) {
                    synchronized (InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) {
                            _emptyArray = new ErrorInfo[0];
                        }
                    }
                }
                return _emptyArray;
            }

            public static ErrorInfo parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new ErrorInfo(), data);
            }

            /**
             * Restores errorCode to 0 and message to the empty string, which the size and write
             * methods treat as absent.
             */
            public ErrorInfo clear() {
                this.errorCode = 0;
                this.message = "";
                this.unknownFieldData = null;
                this.cachedSize = -1;
                return this;
            }

            @Override
            protected int computeSerializedSize() {
                int computeSerializedSize = super.computeSerializedSize() + CodedOutputByteBufferNano.computeInt32Size(1, this.errorCode);
                // errorCode is always counted. The string field is added only when message is
                // non-empty, the same test writeTo applies, so size and output agree.
                return !this.message.equals("") ? computeSerializedSize + CodedOutputByteBufferNano.computeStringSize(2, this.message) : computeSerializedSize;
            }

            @Override
            public ErrorInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    int enumValue;
                    switch (tag) {
                        case 0:
                            return this;
                        case 8:
                            enumValue = input.readInt32();
                            // Codes outside 0 to 4 are consumed and discarded, leaving errorCode
                            // at its prior value rather than storing the unknown number.
                            switch (enumValue) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                    this.errorCode = enumValue;
                                    continue;
                                default:
                                    continue;
                            }
                        case 18:
                            // Tag 18 is field 2 with wire type 2. The length-prefixed bytes are
                            // decoded as UTF-8 text.
                            this.message = input.readString();
                            continue;
                        default:
                            if (storeUnknownField(input, tag)) {
                                continue;
                            } else {
                                return this;
                            }
                    }
                }
            }

            public static ErrorInfo parseFrom(CodedInputByteBufferNano input) throws IOException {
                return new ErrorInfo().mergeFrom(input);
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                // The code is written even when it is 0. For example, code 2 with an empty message
                // writes just 2 bytes before any unknown fields.
                output.writeInt32(1, this.errorCode);
                if (!this.message.equals("")) {
                    output.writeString(2, this.message);
                }
                super.writeTo(output);
            }
        }

        /**
         * Payload for slot 9: a single sensor id, read and written as unsigned 32-bit but held in
         * a signed Java int like the other tpmsId fields.
         */
        public static final class LearningTpmsID extends ExtendableMessageNano<LearningTpmsID> {
            private static volatile LearningTpmsID[] _emptyArray = null;
            public int tpmsId;

            public LearningTpmsID() {
                clear();
            }

            public static LearningTpmsID[] emptyArray() {
                if (_emptyArray == null) {
                    synchronized (InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) {
                            _emptyArray = new LearningTpmsID[0];
                        }
                    }
                }
                return _emptyArray;
            }

            public static LearningTpmsID parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new LearningTpmsID(), data);
            }

            public LearningTpmsID clear() {
                this.tpmsId = 0;
                this.unknownFieldData = null;
                this.cachedSize = -1;
                return this;
            }

            @Override
            protected int computeSerializedSize() {
                // tpmsId is counted even at 0. For example, 300 needs a 2-byte varint, so the
                // field takes 3 bytes with its tag.
                return super.computeSerializedSize() + CodedOutputByteBufferNano.computeUInt32Size(1, this.tpmsId);
            }

            @Override
            public LearningTpmsID mergeFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        case 8:
                            // Tag 8 is field 1 as a varint. Later occurrences overwrite earlier
                            // ones.
                            this.tpmsId = input.readUInt32();
                            continue;
                        default:
                            if (storeUnknownField(input, tag)) {
                                continue;
                            } else {
                                return this;
                            }
                    }
                }
            }

            public static LearningTpmsID parseFrom(CodedInputByteBufferNano input) throws IOException {
                return new LearningTpmsID().mergeFrom(input);
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                output.writeUInt32(1, this.tpmsId);
                super.writeTo(output);
            }
        }

        /**
         * Payload for slot 8: two wheel positions, fields 1 and 2. Each is filtered to 0 through 3
         * on parse on its own.
         */
        public static final class SwapTpmsIDByWheelIDParam extends ExtendableMessageNano<SwapTpmsIDByWheelIDParam> {
            private static volatile SwapTpmsIDByWheelIDParam[] _emptyArray = null;
            public int wheelIdA;
            public int wheelIdB;

            public SwapTpmsIDByWheelIDParam() {
                clear();
            }

            public static SwapTpmsIDByWheelIDParam[] emptyArray() {
                if (_emptyArray == null) {
                    synchronized (InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) {
                            _emptyArray = new SwapTpmsIDByWheelIDParam[0];
                        }
                    }
                }
                return _emptyArray;
            }

            public static SwapTpmsIDByWheelIDParam parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new SwapTpmsIDByWheelIDParam(), data);
            }

            /**
             * Both positions reset to 0, which is also a valid wheel position, so a default
             * instance cannot be told apart from one naming position 0 twice.
             */
            public SwapTpmsIDByWheelIDParam clear() {
                this.wheelIdA = 0;
                this.wheelIdB = 0;
                this.unknownFieldData = null;
                this.cachedSize = -1;
                return this;
            }

            @Override
            protected int computeSerializedSize() {
                return (super.computeSerializedSize() + CodedOutputByteBufferNano.computeInt32Size(1, this.wheelIdA)) + CodedOutputByteBufferNano.computeInt32Size(2, this.wheelIdB);
            }

            @Override
            public SwapTpmsIDByWheelIDParam mergeFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    int enumValue;
                    switch (tag) {
                        case 0:
                            return this;
                        case 8:
                            enumValue = input.readInt32();
                            // A rejected wheelIdA does not touch wheelIdB. Each field keeps its
                            // prior value only when its own input is out of range.
                            switch (enumValue) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                    this.wheelIdA = enumValue;
                                    continue;
                                default:
                                    continue;
                            }
                        case 16:
                            enumValue = input.readInt32();
                            switch (enumValue) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                    this.wheelIdB = enumValue;
                                    continue;
                                default:
                                    continue;
                            }
                        default:
                            if (storeUnknownField(input, tag)) {
                                continue;
                            } else {
                                return this;
                            }
                    }
                }
            }

            public static SwapTpmsIDByWheelIDParam parseFrom(CodedInputByteBufferNano input) throws IOException {
                return new SwapTpmsIDByWheelIDParam().mergeFrom(input);
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                // Both positions are always written, field 1 then field 2, followed by any unknown
                // fields.
                output.writeInt32(1, this.wheelIdA);
                output.writeInt32(2, this.wheelIdB);
                super.writeTo(output);
            }
        }

        /**
         * Payload for slot 6: one sensor id in field 1, using the same unsigned-on-wire handling
         * as the other tpmsId fields.
         */
        public static final class UnbindByTpmsIDParam extends ExtendableMessageNano<UnbindByTpmsIDParam> {
            private static volatile UnbindByTpmsIDParam[] _emptyArray = null;
            public int tpmsId;

            public UnbindByTpmsIDParam() {
                clear();
            }

            public static UnbindByTpmsIDParam[] emptyArray() {
                if (_emptyArray == null) {
                    synchronized (InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) {
                            _emptyArray = new UnbindByTpmsIDParam[0];
                        }
                    }
                }
                return _emptyArray;
            }

            public static UnbindByTpmsIDParam parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new UnbindByTpmsIDParam(), data);
            }

            public UnbindByTpmsIDParam clear() {
                this.tpmsId = 0;
                this.unknownFieldData = null;
                this.cachedSize = -1;
                return this;
            }

            @Override
            protected int computeSerializedSize() {
                // Counts field 1 unconditionally, so even id 0 contributes 2 bytes.
                return super.computeSerializedSize() + CodedOutputByteBufferNano.computeUInt32Size(1, this.tpmsId);
            }

            @Override
            public UnbindByTpmsIDParam mergeFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        case 8:
                            this.tpmsId = input.readUInt32();
                            continue;
                        default:
                            if (storeUnknownField(input, tag)) {
                                continue;
                            } else {
                                return this;
                            }
                    }
                }
            }

            public static UnbindByTpmsIDParam parseFrom(CodedInputByteBufferNano input) throws IOException {
                return new UnbindByTpmsIDParam().mergeFrom(input);
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                output.writeUInt32(1, this.tpmsId);
                super.writeTo(output);
            }
        }

        /**
         * Payload for slot 7: one wheel position in field 1. Parsing drops values outside 0 to 3.
         */
        public static final class UnbindByWheelIDParam extends ExtendableMessageNano<UnbindByWheelIDParam> {
            private static volatile UnbindByWheelIDParam[] _emptyArray = null;
            public int wheelId;

            public UnbindByWheelIDParam() {
                clear();
            }

            public static UnbindByWheelIDParam[] emptyArray() {
                if (_emptyArray == null) {
                    synchronized (InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) {
                            _emptyArray = new UnbindByWheelIDParam[0];
                        }
                    }
                }
                return _emptyArray;
            }

            public static UnbindByWheelIDParam parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new UnbindByWheelIDParam(), data);
            }

            public UnbindByWheelIDParam clear() {
                this.wheelId = 0;
                this.unknownFieldData = null;
                this.cachedSize = -1;
                return this;
            }

            @Override
            protected int computeSerializedSize() {
                return super.computeSerializedSize() + CodedOutputByteBufferNano.computeInt32Size(1, this.wheelId);
            }

            @Override
            public UnbindByWheelIDParam mergeFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    int enumValue;
                    switch (tag) {
                        case 0:
                            return this;
                        case 8:
                            enumValue = input.readInt32();
                            // Values outside 0 to 3 are consumed and dropped, keeping the previous
                            // wheelId.
                            switch (enumValue) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                    this.wheelId = enumValue;
                                    continue;
                                default:
                                    continue;
                            }
                        default:
                            if (storeUnknownField(input, tag)) {
                                continue;
                            } else {
                                return this;
                            }
                    }
                }
            }

            public static UnbindByWheelIDParam parseFrom(CodedInputByteBufferNano input) throws IOException {
                return new UnbindByWheelIDParam().mergeFrom(input);
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                output.writeInt32(1, this.wheelId);
                super.writeTo(output);
            }
        }

        /**
         * Payload for slot 2: a single plain int32 version number in field 1, with no range
         * filtering on parse.
         */
        public static final class VersionInfo extends ExtendableMessageNano<VersionInfo> {
            private static volatile VersionInfo[] _emptyArray = null;
            public int version;

            public VersionInfo() {
                clear();
            }

            public static VersionInfo[] emptyArray() {
                if (_emptyArray == null) {
                    synchronized (InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) {
                            _emptyArray = new VersionInfo[0];
                        }
                    }
                }
                return _emptyArray;
            }

            public static VersionInfo parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new VersionInfo(), data);
            }

            public VersionInfo clear() {
                this.version = 0;
                this.unknownFieldData = null;
                this.cachedSize = -1;
                return this;
            }

            @Override
            protected int computeSerializedSize() {
                // A negative version would be sign-extended to 10 varint bytes, making the field
                // 11 bytes; non-negative values need 1 to 5 bytes plus the tag.
                return super.computeSerializedSize() + CodedOutputByteBufferNano.computeInt32Size(1, this.version);
            }

            @Override
            public VersionInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        case 8:
                            this.version = input.readInt32();
                            continue;
                        default:
                            if (storeUnknownField(input, tag)) {
                                continue;
                            } else {
                                return this;
                            }
                    }
                }
            }

            public static VersionInfo parseFrom(CodedInputByteBufferNano input) throws IOException {
                return new VersionInfo().mergeFrom(input);
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                output.writeInt32(1, this.version);
                super.writeTo(output);
            }
        }

        /**
         * Payload for slot 10: a wheel group (0 or 1), a threshold type (0 or 1) and an optional
         * int value in field 3.
         */
        public static final class WheelGroupThresParam extends ExtendableMessageNano<WheelGroupThresParam> {
            private static volatile WheelGroupThresParam[] _emptyArray = null;
            public int thresType;
            /**
             * Zero and absent look the same: a value of 0 is neither counted nor written, and a
             * parse without field 3 leaves value at 0.
             */
            public int value;
            public int wheelGroup;

            public WheelGroupThresParam() {
                clear();
            }

            public static WheelGroupThresParam[] emptyArray() {
                if (_emptyArray == null) {
                    synchronized (InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) {
                            _emptyArray = new WheelGroupThresParam[0];
                        }
                    }
                }
                return _emptyArray;
            }

            public static WheelGroupThresParam parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new WheelGroupThresParam(), data);
            }

            public WheelGroupThresParam clear() {
                this.wheelGroup = 0;
                this.thresType = 0;
                this.value = 0;
                this.unknownFieldData = null;
                this.cachedSize = -1;
                return this;
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize() + (CodedOutputByteBufferNano.computeInt32Size(1, this.wheelGroup) + CodedOutputByteBufferNano.computeInt32Size(2, this.thresType));
                // For example, wheelGroup 1, thresType 0 and value 250 give 2 + 2 + (1 tag + 2
                // varint) = 7 bytes; with value 0 the result is only 4.
                return this.value != 0 ? size + CodedOutputByteBufferNano.computeInt32Size(3, this.value) : size;
            }

            @Override
            public WheelGroupThresParam mergeFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    int enumValue;
                    switch (tag) {
                        case 0:
                            return this;
                        case 8:
                            enumValue = input.readInt32();
                            // Only 0 and 1 are kept here, a narrower range than the 0 to 3
                            // accepted for wheel positions.
                            switch (enumValue) {
                                case 0:
                                case 1:
                                    this.wheelGroup = enumValue;
                                    continue;
                                default:
                                    continue;
                            }
                        case 16:
                            enumValue = input.readInt32();
                            // thresType is likewise limited to 0 and 1. Other values are discarded
                            // and the field keeps its prior value.
                            switch (enumValue) {
                                case 0:
                                case 1:
                                    this.thresType = enumValue;
                                    continue;
                                default:
                                    continue;
                            }
                        case 24:
                            this.value = input.readInt32();
                            continue;
                        default:
                            if (storeUnknownField(input, tag)) {
                                continue;
                            } else {
                                return this;
                            }
                    }
                }
            }

            public static WheelGroupThresParam parseFrom(CodedInputByteBufferNano input) throws IOException {
                return new WheelGroupThresParam().mergeFrom(input);
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                output.writeInt32(1, this.wheelGroup);
                output.writeInt32(2, this.thresType);
                // The same non-zero test as computeSerializedSize, so the two agree on whether
                // field 3 is present.
                if (this.value != 0) {
                    output.writeInt32(3, this.value);
                }
                super.writeTo(output);
            }
        }

        public Tpms() {
            clear();
        }

        /**
         * Same double-checked lazy creation of a shared zero-length Tpms array.
         */
        public static Tpms[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Tpms[0];
                    }
                }
            }
            return _emptyArray;
        }

        public static Tpms parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Tpms(), data);
        }

        /**
         * Runs clearPayload first, so a reused instance returns to payload case 0 before unknown
         * fields and the cached size are reset.
         */
        public Tpms clear() {
            clearPayload();
            this.unknownFieldData = null;
            this.cachedSize = -1;
            return this;
        }

        /**
         * Returns to the no-payload state: afterwards every has-method returns false and every
         * getter returns null. Unlike clear(), it leaves unknownFieldData and cachedSize
         * untouched.
         */
        public Tpms clearPayload() {
            this.payloadCase_ = 0;
            this.payload_ = null;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            // At most one branch matches because payloadCase_ holds a single value. Case 0 adds
            // nothing, so an empty Tpms sizes to only its unknown fields. For example, an
            // ErrorInfo with code 2 and no message is 2 bytes inside, giving 1 tag + 1 length + 2
            // = 4 bytes here.
            int computeSerializedSize = super.computeSerializedSize();
            if (this.payloadCase_ == 1) {
                computeSerializedSize += CodedOutputByteBufferNano.computeMessageSize(1, (MessageNano) this.payload_);
            }
            if (this.payloadCase_ == 2) {
                computeSerializedSize += CodedOutputByteBufferNano.computeMessageSize(2, (MessageNano) this.payload_);
            }
            if (this.payloadCase_ == 3) {
                computeSerializedSize += CodedOutputByteBufferNano.computeMessageSize(3, (MessageNano) this.payload_);
            }
            if (this.payloadCase_ == 4) {
                computeSerializedSize += CodedOutputByteBufferNano.computeMessageSize(4, (MessageNano) this.payload_);
            }
            if (this.payloadCase_ == 5) {
                computeSerializedSize += CodedOutputByteBufferNano.computeMessageSize(5, (MessageNano) this.payload_);
            }
            if (this.payloadCase_ == 6) {
                computeSerializedSize += CodedOutputByteBufferNano.computeMessageSize(6, (MessageNano) this.payload_);
            }
            if (this.payloadCase_ == 7) {
                computeSerializedSize += CodedOutputByteBufferNano.computeMessageSize(7, (MessageNano) this.payload_);
            }
            if (this.payloadCase_ == 8) {
                computeSerializedSize += CodedOutputByteBufferNano.computeMessageSize(8, (MessageNano) this.payload_);
            }
            if (this.payloadCase_ == 9) {
                computeSerializedSize += CodedOutputByteBufferNano.computeMessageSize(9, (MessageNano) this.payload_);
            }
            // Case 10 is folded into the return expression, since it is the last case checked.
            return this.payloadCase_ == 10 ? computeSerializedSize + CodedOutputByteBufferNano.computeMessageSize(10, (MessageNano) this.payload_) : computeSerializedSize;
        }

        /**
         * Returns the stored instance itself rather than a copy, so edits to it change this
         * message. Like every typed getter here, it returns null when a different payload, or
         * none, is set.
         */
        public BindTpmsIDWithWheelIDParam getBindTpmsParam() {
            if (this.payloadCase_ == 5) {
                return (BindTpmsIDWithWheelIDParam) this.payload_;
            }
            return null;
        }

        public BindedTieInfo getBindedTie() {
            if (this.payloadCase_ == 3) {
                return (BindedTieInfo) this.payload_;
            }
            return null;
        }

        public BindedTieInfo.List getBindedTiesList() {
            if (this.payloadCase_ == 4) {
                return (BindedTieInfo.List) this.payload_;
            }
            return null;
        }

        public ErrorInfo getErrorInfo() {
            if (this.payloadCase_ == 1) {
                return (ErrorInfo) this.payload_;
            }
            return null;
        }

        public LearningTpmsID getLearningInfo() {
            if (this.payloadCase_ == 9) {
                return (LearningTpmsID) this.payload_;
            }
            return null;
        }

        /**
         * Returns the active slot's field number, equal to the matching FIELD_NUMBER constant, or
         * 0. Callers can switch on it instead of testing each has-method in turn.
         */
        public int getPayloadCase() {
            return this.payloadCase_;
        }

        public SwapTpmsIDByWheelIDParam getSwapTpmsParam() {
            if (this.payloadCase_ == 8) {
                return (SwapTpmsIDByWheelIDParam) this.payload_;
            }
            return null;
        }

        public UnbindByTpmsIDParam getUnbindTpmsParam() {
            if (this.payloadCase_ == 6) {
                return (UnbindByTpmsIDParam) this.payload_;
            }
            return null;
        }

        public UnbindByWheelIDParam getUnbindWheelParam() {
            if (this.payloadCase_ == 7) {
                return (UnbindByWheelIDParam) this.payload_;
            }
            return null;
        }

        public VersionInfo getVersionInfo() {
            if (this.payloadCase_ == 2) {
                return (VersionInfo) this.payload_;
            }
            return null;
        }

        public WheelGroupThresParam getWgthresParam() {
            if (this.payloadCase_ == 10) {
                return (WheelGroupThresParam) this.payload_;
            }
            return null;
        }

        /**
         * Each has-method is true exactly when payloadCase_ equals its slot number, which is also
         * exactly when the matching getter returns non-null.
         */
        public boolean hasBindTpmsParam() {
            return this.payloadCase_ == 5;
        }

        public boolean hasBindedTie() {
            return this.payloadCase_ == 3;
        }

        public boolean hasBindedTiesList() {
            return this.payloadCase_ == 4;
        }

        public boolean hasErrorInfo() {
            return this.payloadCase_ == 1;
        }

        public boolean hasLearningInfo() {
            return this.payloadCase_ == 9;
        }

        public boolean hasSwapTpmsParam() {
            return this.payloadCase_ == 8;
        }

        public boolean hasUnbindTpmsParam() {
            return this.payloadCase_ == 6;
        }

        public boolean hasUnbindWheelParam() {
            return this.payloadCase_ == 7;
        }

        public boolean hasVersionInfo() {
            return this.payloadCase_ == 2;
        }

        public boolean hasWgthresParam() {
            return this.payloadCase_ == 10;
        }

        /**
         * Rejects null, so payload_ is never null while payloadCase_ is non-zero through a setter.
         * Setting any payload discards whichever one was held before. The argument is stored by
         * reference.
         */
        public Tpms setBindTpmsParam(BindTpmsIDWithWheelIDParam value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.payloadCase_ = 5;
            this.payload_ = value;
            return this;
        }

        public Tpms setBindedTie(BindedTieInfo value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.payloadCase_ = 3;
            this.payload_ = value;
            return this;
        }

        public Tpms setBindedTiesList(BindedTieInfo.List value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.payloadCase_ = 4;
            this.payload_ = value;
            return this;
        }

        public Tpms setErrorInfo(ErrorInfo value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.payloadCase_ = 1;
            this.payload_ = value;
            return this;
        }

        public Tpms setLearningInfo(LearningTpmsID value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.payloadCase_ = 9;
            this.payload_ = value;
            return this;
        }

        public Tpms setSwapTpmsParam(SwapTpmsIDByWheelIDParam value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.payloadCase_ = 8;
            this.payload_ = value;
            return this;
        }

        public Tpms setUnbindTpmsParam(UnbindByTpmsIDParam value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.payloadCase_ = 6;
            this.payload_ = value;
            return this;
        }

        public Tpms setUnbindWheelParam(UnbindByWheelIDParam value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.payloadCase_ = 7;
            this.payload_ = value;
            return this;
        }

        public Tpms setVersionInfo(VersionInfo value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.payloadCase_ = 2;
            this.payload_ = value;
            return this;
        }

        public Tpms setWgthresParam(WheelGroupThresParam value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.payloadCase_ = 10;
            this.payload_ = value;
            return this;
        }

        @Override
        public Tpms mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // Tags 10, 18, 26 and so on up to 82 are fields 1 to 10, each with wire type 2
                // (field << 3 | 2), one per payload kind.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        // When the same payload kind is already set, readMessage merges into the
                        // existing object, so fields from an earlier copy survive unless
                        // overwritten. A different kind is replaced by a fresh instance. Either
                        // way, the last payload field on the wire decides the final case.
                        if (this.payloadCase_ != 1) {
                            this.payload_ = new ErrorInfo();
                        }
                        // readMessage reads the length prefix and limits the buffer to that many
                        // bytes while the nested mergeFrom runs, then restores the outer limit.
                        input.readMessage((MessageNano) this.payload_);
                        this.payloadCase_ = 1;
                        continue;
                    case 18:
                        if (this.payloadCase_ != 2) {
                            this.payload_ = new VersionInfo();
                        }
                        input.readMessage((MessageNano) this.payload_);
                        this.payloadCase_ = 2;
                        continue;
                    case 26:
                        if (this.payloadCase_ != 3) {
                            this.payload_ = new BindedTieInfo();
                        }
                        input.readMessage((MessageNano) this.payload_);
                        this.payloadCase_ = 3;
                        continue;
                    case 34:
                        if (this.payloadCase_ != 4) {
                            // If a List is already present, merging reaches List.mergeFrom, which
                            // appends the new entries to the existing array instead of replacing
                            // it.
                            this.payload_ = new BindedTieInfo.List();
                        }
                        input.readMessage((MessageNano) this.payload_);
                        this.payloadCase_ = 4;
                        continue;
                    case 42:
                        if (this.payloadCase_ != 5) {
                            this.payload_ = new BindTpmsIDWithWheelIDParam();
                        }
                        input.readMessage((MessageNano) this.payload_);
                        this.payloadCase_ = 5;
                        continue;
                    case 50:
                        if (this.payloadCase_ != 6) {
                            this.payload_ = new UnbindByTpmsIDParam();
                        }
                        input.readMessage((MessageNano) this.payload_);
                        this.payloadCase_ = 6;
                        continue;
                    case 58:
                        if (this.payloadCase_ != 7) {
                            this.payload_ = new UnbindByWheelIDParam();
                        }
                        input.readMessage((MessageNano) this.payload_);
                        this.payloadCase_ = 7;
                        continue;
                    case 66:
                        if (this.payloadCase_ != 8) {
                            this.payload_ = new SwapTpmsIDByWheelIDParam();
                        }
                        input.readMessage((MessageNano) this.payload_);
                        this.payloadCase_ = 8;
                        continue;
                    case 74:
                        if (this.payloadCase_ != 9) {
                            this.payload_ = new LearningTpmsID();
                        }
                        input.readMessage((MessageNano) this.payload_);
                        this.payloadCase_ = 9;
                        continue;
                    case 82:
                        if (this.payloadCase_ != 10) {
                            this.payload_ = new WheelGroupThresParam();
                        }
                        input.readMessage((MessageNano) this.payload_);
                        this.payloadCase_ = 10;
                        continue;
                    default:
                        // Unrecognised fields are kept for writeTo to emit again. An end-group tag
                        // ends the message.
                        if (storeUnknownField(input, tag)) {
                            continue;
                        } else {
                            return this;
                        }
                }
            }
        }

        /**
         * Builds a new Tpms and merges from the buffer's current position until end of data or an
         * end-group tag.
         */
        public static Tpms parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new Tpms().mergeFrom(input);
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Only the branch for the current case writes, using the same field number as the
            // case. Case 0 writes no payload, and any unknown fields follow the payload.
            if (this.payloadCase_ == 1) {
                output.writeMessage(1, (MessageNano) this.payload_);
            }
            if (this.payloadCase_ == 2) {
                output.writeMessage(2, (MessageNano) this.payload_);
            }
            if (this.payloadCase_ == 3) {
                output.writeMessage(3, (MessageNano) this.payload_);
            }
            if (this.payloadCase_ == 4) {
                output.writeMessage(4, (MessageNano) this.payload_);
            }
            if (this.payloadCase_ == 5) {
                output.writeMessage(5, (MessageNano) this.payload_);
            }
            if (this.payloadCase_ == 6) {
                output.writeMessage(6, (MessageNano) this.payload_);
            }
            if (this.payloadCase_ == 7) {
                output.writeMessage(7, (MessageNano) this.payload_);
            }
            if (this.payloadCase_ == 8) {
                output.writeMessage(8, (MessageNano) this.payload_);
            }
            if (this.payloadCase_ == 9) {
                output.writeMessage(9, (MessageNano) this.payload_);
            }
            if (this.payloadCase_ == 10) {
                output.writeMessage(10, (MessageNano) this.payload_);
            }
            super.writeTo(output);
        }
    }
}
