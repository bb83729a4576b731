/*
 * Defines protobuf-nano option extensions, the FieldOptions message they carry, and groups of int
 * constants. FieldOptions keeps twenty scalar and string settings on field numbers 1 to 20.
 * clear() sets their defaults; writeTo and computeSerializedSize emit only the settings that
 * differ from those defaults; mergeFrom reads them back by tag and filters four enumerated
 * settings to fixed value sets. The four Extension objects attach FieldOptions to message types
 * named Metadata, Event, Status and Device, so encoding or decoding any of them runs through
 * FieldOptions' own writeTo and mergeFrom. writeTo and computeSerializedSize must apply identical
 * conditions, because the library sizes the output from one and fills it with the other.
 */
package com.mibetro.powerstation.protobuf.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.Extension;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public interface NanoPbOptions {
    public static final int WIRE_VARINT = 0;
    public static final int WIRE_FIXED64 = 1;
    public static final int WIRE_LENGTH = 4;
    public static final int WIRE_GROUP_START = 2;
    public static final int WIRE_GROUP_END = 3;
    public static final int WIRE_FIXED32 = 5;
    /**
     * The FLAG_ values above FLAG_NONE are distinct single bits (8, 16, 32, 64). Together with 0
     * they are exactly the five values mergeFrom accepts for datatype, so a combined value such as
     * 24 read from the wire is dropped.
     */
    public static final int FLAG_NONE = 0;
    public static final int FLAG_STATIC = 8;
    public static final int FLAG_POINTER = 16;
    public static final int FLAG_OPTIONAL = 32;
    public static final int FLAG_REPEATED = 64;
    /**
     * These three values are the ones mergeFrom accepts for descriptorType; any other value read
     * on tag 17 leaves the field unchanged.
     */
    public static final int ARRAY_NONE = 0;
    public static final int ARRAY_FIXED = 1;
    public static final int ARRAY_CALLBACK = 2;
    /**
     * With ANY_NONE, these are the five values mergeFrom accepts for fieldFlags. A mix such as 3
     * (ANY_FLAG1 | ANY_FLAG2) is not among them and is dropped on read.
     */
    public static final int ANY_NONE = 0;
    public static final int ANY_FLAG1 = 1;
    public static final int ANY_FLAG2 = 2;
    public static final int ANY_FLAG3 = 4;
    public static final int ANY_FLAG4 = 8;
    // Message-typed extensions (type 11) carrying FieldOptions, all on tag 8082.
    public static final Extension<com.google.protobuf.powerstation.nano.PowerStationMessages.Metadata, FieldOptions> kindOption =
            Extension.createMessageTyped(11, FieldOptions.class, 8082L);
    public static final Extension<com.google.protobuf.powerstation.nano.PowerStationMessages.Event, FieldOptions> modeOption =
            Extension.createMessageTyped(11, FieldOptions.class, 8082L);
    public static final Extension<com.google.protobuf.powerstation.nano.PowerStationMessages.Status, FieldOptions> typeOption =
            Extension.createMessageTyped(11, FieldOptions.class, 8082L);
    public static final Extension<com.google.protobuf.powerstation.nano.PowerStationMessages.Device, FieldOptions> sizeOption =
            Extension.createMessageTyped(11, FieldOptions.class, 8082L);

    /**
     * Holds one set of field settings, each sent on the field number used in writeTo. For
     * dynamicAlloc and the two callback names, a field absent from the wire means the clear()
     * default, which is not zero or empty.
     */
    public static final class FieldOptions extends ExtendableMessageNano<FieldOptions> {
        public int maxSize;
        public int intSize;
        public int labelType;
        public boolean dynamicAlloc;
        public boolean packedStruct;
        public boolean sortByTag;
        public int datatype;
        public boolean noUnion;
        public int fieldSize;
        public boolean packedEnum;
        public boolean submessageCallback;
        public boolean fixedLength;
        public boolean fixedCount;
        public int maxCount;
        public boolean deprecated;
        public boolean noSubmessage;
        public int descriptorType;
        public String callbackName;
        public String defaultCallbackName;
        public int fieldFlags;
        /**
         * Shared zero-length array built once on demand. It is volatile so that a thread seeing it
         * non-null also sees the finished array.
         */
        private static volatile FieldOptions[] _emptyArray;
        public static FieldOptions[] emptyArray() {
            // Double-checked locking: the unlocked test avoids the library-wide lock once the
            // array exists, and the second test inside the lock stops two threads from each
            // building one.
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new FieldOptions[0];
                    }
                }
            }
            return _emptyArray;
        }

        public FieldOptions() {
            super();
            // clear() is what sets the non-zero defaults. Without it, dynamicAlloc would start
            // false and both callback names null, and writeTo would throw on its first equals
            // call.
            this.clear();
        }

        public FieldOptions clear() {
            this.maxSize = 0;
            this.maxCount = 0;
            this.intSize = 0;
            this.datatype = 0;
            this.labelType = 0;
            // dynamicAlloc starts as true, unlike every other boolean here, which start as false.
            this.dynamicAlloc = true;
            this.packedStruct = false;
            this.packedEnum = false;
            this.sortByTag = false;
            this.noUnion = false;
            this.fieldSize = 0;
            this.submessageCallback = false;
            this.fixedLength = false;
            this.fixedCount = false;
            this.deprecated = false;
            this.noSubmessage = false;
            this.descriptorType = 0;
            // The callback names default to fixed strings rather than empty ones. writeTo and
            // computeSerializedSize compare against these same literals, so changing a default
            // means changing it in all three methods.
            this.callbackName = "pb_callback_t";
            this.defaultCallbackName = "pb_default_field_callback";
            this.fieldFlags = 0;
            this.unknownFieldData = null;
            // -1 marks the cached size as stale, so the next size request recomputes it through
            // computeSerializedSize instead of reusing an old value.
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Each field is skipped while it holds its default, so a freshly cleared FieldOptions
            // contributes no bytes of its own, only what super.writeTo adds.
            if (this.maxSize != 0) {
                output.writeInt32(1, this.maxSize);
            }

            if (this.intSize != 0) {
                output.writeInt32(2, this.intSize);
            }

            if (this.labelType != 0) {
                output.writeInt32(3, this.labelType);
            }

            // The test is inverted, so tag 4 is only ever written as false. A reader starting from
            // clear() gets true whenever the tag is absent.
            if (!this.dynamicAlloc) {
                output.writeBool(4, this.dynamicAlloc);
            }

            if (this.packedStruct) {
                output.writeBool(5, this.packedStruct);
            }

            if (this.sortByTag) {
                output.writeBool(6, this.sortByTag);
            }

            if (this.datatype != 0) {
                output.writeInt32(7, this.datatype);
            }

            if (this.noUnion) {
                output.writeBool(8, this.noUnion);
            }

            if (this.fieldSize != 0) {
                // Only fieldSize uses the unsigned encoding. A value of -1 takes 5 varint bytes
                // plus 1 tag byte here, while the int32 form used by the other ints sign-extends
                // it to 10 bytes plus the tag.
                output.writeUInt32(9, this.fieldSize);
            }

            if (this.packedEnum) {
                output.writeBool(10, this.packedEnum);
            }

            if (this.submessageCallback) {
                output.writeBool(11, this.submessageCallback);
            }

            if (this.fixedLength) {
                output.writeBool(12, this.fixedLength);
            }

            if (this.fixedCount) {
                output.writeBool(13, this.fixedCount);
            }

            if (this.maxCount != 0) {
                output.writeInt32(14, this.maxCount);
            }

            if (this.deprecated) {
                output.writeBool(15, this.deprecated);
            }

            if (this.noSubmessage) {
                output.writeBool(16, this.noSubmessage);
            }

            if (this.descriptorType != 0) {
                output.writeInt32(17, this.descriptorType);
            }

            // Strings are compared by content with equals, not by identity, so an equal string
            // built elsewhere still counts as the default and is left out.
            if (!this.callbackName.equals("pb_callback_t")) {
                output.writeString(18, this.callbackName);
            }

            if (!this.defaultCallbackName.equals("pb_default_field_callback")) {
                output.writeString(19, this.defaultCallbackName);
            }

            if (this.fieldFlags != 0) {
                output.writeInt32(20, this.fieldFlags);
            }

            // Unknown fields kept by mergeFrom, and any extensions set on this message, are
            // written after the known fields 1 to 20.
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Every condition below must match its twin in writeTo. If they differ, the length
            // reserved from this sum will not match the bytes writeTo produces.
            int size = super.computeSerializedSize();
            if (this.maxSize != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.maxSize);
            }

            if (this.intSize != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, this.intSize);
            }

            if (this.labelType != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, this.labelType);
            }

            if (!this.dynamicAlloc) {
                size += CodedOutputByteBufferNano.computeBoolSize(4, this.dynamicAlloc);
            }

            if (this.packedStruct) {
                size += CodedOutputByteBufferNano.computeBoolSize(5, this.packedStruct);
            }

            if (this.sortByTag) {
                size += CodedOutputByteBufferNano.computeBoolSize(6, this.sortByTag);
            }

            if (this.datatype != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(7, this.datatype);
            }

            if (this.noUnion) {
                size += CodedOutputByteBufferNano.computeBoolSize(8, this.noUnion);
            }

            if (this.fieldSize != 0) {
                size += CodedOutputByteBufferNano.computeUInt32Size(9, this.fieldSize);
            }

            if (this.packedEnum) {
                size += CodedOutputByteBufferNano.computeBoolSize(10, this.packedEnum);
            }

            if (this.submessageCallback) {
                size += CodedOutputByteBufferNano.computeBoolSize(11, this.submessageCallback);
            }

            if (this.fixedLength) {
                size += CodedOutputByteBufferNano.computeBoolSize(12, this.fixedLength);
            }

            if (this.fixedCount) {
                size += CodedOutputByteBufferNano.computeBoolSize(13, this.fixedCount);
            }

            if (this.maxCount != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(14, this.maxCount);
            }

            if (this.deprecated) {
                size += CodedOutputByteBufferNano.computeBoolSize(15, this.deprecated);
            }

            if (this.noSubmessage) {
                size += CodedOutputByteBufferNano.computeBoolSize(16, this.noSubmessage);
            }

            if (this.descriptorType != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(17, this.descriptorType);
            }

            if (!this.callbackName.equals("pb_callback_t")) {
                size += CodedOutputByteBufferNano.computeStringSize(18, this.callbackName);
            }

            if (!this.defaultCallbackName.equals("pb_default_field_callback")) {
                size += CodedOutputByteBufferNano.computeStringSize(19, this.defaultCallbackName);
            }

            if (this.fieldFlags != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(20, this.fieldFlags);
            }

            return size;
        }

        @Override
        public FieldOptions mergeFrom(CodedInputByteBufferNano input) throws IOException {

            while(true) {
                // A tag packs field number and wire type as (number << 3) | type. So case 8 is
                // field 1 as a varint (1 << 3 | 0), and case 146 is field 18 length-delimited (18
                // << 3 | 2).
                int tag = input.readTag();
                switch (tag) {
                    // readTag returns 0 at the end of the input, which ends the merge normally.
                    case 0:
                        return this;
                    case 8:
                        this.maxSize = input.readInt32();
                        break;
                    case 16:
                        this.intSize = input.readInt32();
                        break;
                    case 24: {
                        // Values outside the known set are ignored.
                        int value = input.readInt32();
                        // Accepted values are assigned and fall through to the shared break.
                        // Reading 7, for example, leaves labelType at whatever it held before,
                        // which is 0 on a fresh instance.
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                                this.labelType = value;
                            default:
                                break;
                        }
                        break;
                    }
                    case 32:
                        // Reading overwrites whatever the field held. mergeFrom never resets
                        // fields, so merging into a used instance keeps earlier values for every
                        // tag the input lacks.
                        this.dynamicAlloc = input.readBool();
                        break;
                    case 40:
                        this.packedStruct = input.readBool();
                        break;
                    case 48:
                        this.sortByTag = input.readBool();
                        break;
                    case 56: {
                        int value = input.readInt32();
                        // Only 0 and the single bits 8 to 64 are kept: reading 24 leaves datatype
                        // unchanged, while reading 16 sets it to 16.
                        switch (value) {
                            case 0:
                            case 8:
                            case 16:
                            case 32:
                            case 64:
                                this.datatype = value;
                            default:
                                break;
                        }
                        break;
                    }
                    case 64:
                        this.noUnion = input.readBool();
                        break;
                    case 72:
                        this.fieldSize = input.readUInt32();
                        break;
                    case 80:
                        this.packedEnum = input.readBool();
                        break;
                    case 88:
                        this.submessageCallback = input.readBool();
                        break;
                    case 96:
                        this.fixedLength = input.readBool();
                        break;
                    case 104:
                        this.fixedCount = input.readBool();
                        break;
                    case 112:
                        this.maxCount = input.readInt32();
                        break;
                    case 120:
                        this.deprecated = input.readBool();
                        break;
                    // Field 16 is the first whose tag needs two varint bytes, since 16 << 3 = 128
                    // no longer fits in seven bits.
                    case 128:
                        this.noSubmessage = input.readBool();
                        break;
                    case 136: {
                        int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                                this.descriptorType = value;
                            default:
                                break;
                        }
                        break;
                    }
                    case 146:
                        this.callbackName = input.readString();
                        break;
                    case 154:
                        this.defaultCallbackName = input.readString();
                        break;
                    case 160: {
                        int value = input.readInt32();
                        // The same filter as above, with 0, 1, 2, 4 and 8: a read of 12 is dropped
                        // and fieldFlags keeps its prior value.
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 4:
                            case 8:
                                this.fieldFlags = value;
                            default:
                                break;
                        }
                        break;
                    }
                    default:
                        // Unrecognized tags are skipped and kept in unknownFieldData so they can
                        // be written again. storeUnknownField returns false on an end-group tag,
                        // which ends this message's parse.
                        if (!super.storeUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        public static FieldOptions parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            // Starts from a fresh instance, so fields absent from data keep their clear()
            // defaults. Malformed bytes surface as InvalidProtocolBufferNanoException.
            return MessageNano.mergeFrom(new FieldOptions(), data);
        }

        public static FieldOptions parseFrom(CodedInputByteBufferNano input) throws IOException {
            // Reads until readTag returns 0, so when this message is embedded, the stream's limit
            // must already bound it to this message's bytes.
            return new FieldOptions().mergeFrom(input);
        }
    }
}
