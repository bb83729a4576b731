/*
 * Defines a set of protocol buffer nano messages as public static nested classes, each with public
 * fields, a clear() that restores defaults, and hand-written writeTo, computeSerializedSize and
 * mergeFrom methods. writeTo and computeSerializedSize must check the same fields under the same
 * conditions, because an enclosing message writes a nested message's size as its length prefix
 * before writing its bytes. mergeFrom switches on raw wire tags (field number shifted left three
 * bits, plus the wire type). On a populated instance it overwrites scalars, appends to repeated
 * arrays and merges singular sub-messages in place. Any tag without a case goes to
 * storeUnknownField and is written back by super.writeTo after the known fields. The types nest
 * into a tree: ReportList holds Report, which reaches Node, Catalog, Group2, Entry, Metadata and
 * RecordIndex, and many types carry a repeated Property2 under field 999.
 */
package com.google.protobuf.powerstation.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

/**
 * The interface declares no methods or constants of its own; it only groups the message classes,
 * so callers refer to them as PowerStationMessages.Device, PowerStationMessages.Node.Block and so
 * on.
 */
public interface PowerStationMessages {

    /**
     * Message with a repeated nested Attribute at field 2, strings at fields 3 and 8, a varint
     * unsigned 64-bit value at field 4, a signed 64-bit value at field 5, a fixed 64-bit double at
     * field 6 and bytes at field 7. Device, Event, Metadata, Batch, Status, Envelope, Payload,
     * Config and PropertyList all embed it under field 999, so any change to how it encodes
     * changes the bytes of all of them.
     */
    public static final class Property2 extends
            ExtendableMessageNano<Property2> {

        /**
         * One zero-length array is shared by every caller. The field is volatile so that a thread
         * that reads a non-null reference in emptyArray also sees the finished array, which the
         * double-checked lock needs.
         */
        private static volatile Property2[] _emptyArray;

        /**
         * Returns the single shared Property2[0] and creates it on the first call. The unlocked
         * null check keeps later calls off the lock. Repeated Property2 fields throughout these
         * messages use this array as their default, and because it has no slots, no instance can
         * change what another one sees through it.
         */
        public static Property2[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    // Second check under the lock: another thread may have created the array after
                    // this one passed the first check, and without this test the two threads could
                    // return different instances.
                    if (_emptyArray == null) {
                        _emptyArray = new Property2[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * Field 3 (tag 26). The empty string is the default and is never written, so an explicit
         * empty name and a missing one parse to the same state.
         */
        public java.lang.String name;
        /**
         * Field 4, written with writeUInt64, so the long is sent as an unsigned varint of its raw
         * bits. A negative value therefore takes ten bytes plus the tag byte, and it comes back
         * unchanged through readUInt64.
         */
        public long size;
        /**
         * Field 5, a signed varint. Zero is skipped, small positives take one or two bytes, and
         * any negative takes ten bytes plus the tag.
         */
        public long count;
        /**
         * Field 6, sent as eight fixed bytes after tag 49. Whether it counts as set is decided by
         * its bit pattern; see writeTo.
         */
        public double ratio;
        /**
         * Field 8 (tag 66). It is declared before attributes and data, but writeTo emits it last
         * among the known fields because writes follow field-number order.
         */
        public java.lang.String label;
        /**
         * Field 2, a repeated Attribute. It starts as the shared empty array. Null slots are
         * skipped by both writeTo and computeSerializedSize.
         */
        public Attribute[] attributes;
        /**
         * Field 7, raw bytes. It defaults to WireFormatNano.EMPTY_BYTES, and because writeTo
         * compares contents, any zero-length array counts as unset, not only that shared instance.
         */
        public byte[] data;

        /**
         * The constructor only calls clear(), so a new instance and a cleared one hold identical
         * state.
         */
        public Property2() {
            clear();
        }

        /**
         * Resets every field to the value writeTo treats as unset, drops unknown fields kept from
         * earlier parsing, and sets cachedSize to -1. It returns this, so a caller can reuse an
         * instance as msg.clear().mergeFrom(input) without old repeated elements being appended
         * to.
         */
        public Property2 clear() {
            name = "";
            size = 0L;
            count = 0L;
            ratio = 0.0;
            label = "";
            // Repeated fields default to a zero-length array rather than null, so the null checks
            // in writeTo and computeSerializedSize only matter when a caller assigns null
            // directly.
            attributes = Attribute.emptyArray();
            data = WireFormatNano.EMPTY_BYTES;
            unknownFieldData = null;
            // -1 marks the size as not yet computed, so the library recomputes it rather than
            // reusing a value from before the reset.
            cachedSize = -1;
            return this;
        }

        /**
         * Emits attributes, name, size, count, ratio, data and label in field-number order, then
         * unknown data through super.writeTo. Each scalar is written only when it differs from its
         * clear() default. An enclosing message writes this message's computed size as its length
         * prefix, so every condition here must match computeSerializedSize, or the prefix and the
         * bytes written will disagree.
         */
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {
            // The null check only matters for a caller-assigned null; the shared default array has
            // length zero and skips the loop anyway.
            if (this.attributes != null && this.attributes.length > 0) {
                for (int i = 0; i < this.attributes.length; i++) {
                    Attribute element = this.attributes[i];
                    // Null slots are skipped instead of being written as empty messages, so an
                    // array {a, null, b} encodes as two field-2 entries and parses back with
                    // length 2.
                    if (element != null) {
                        output.writeMessage(2, element);
                    }
                }
            }
            // equals is called on the field itself, so name must not be null when writing. clear()
            // and mergeFrom only ever store non-null strings here.
            if (!this.name.equals("")) {
                output.writeString(3, this.name);
            }
            // Any nonzero value, including negatives, is written. Only exactly 0L is treated as
            // unset.
            if (this.size != 0L) {
                output.writeUInt64(4, this.size);
            }
            if (this.count != 0L) {
                output.writeInt64(5, this.count);
            }
            // The test compares bit patterns instead of using !=. So -0.0, whose bits differ from
            // those of 0.0, is written, and so is NaN. Only a positive zero is skipped, and a -0.0
            // round-trips with its sign kept.
            if (Double.doubleToLongBits(this.ratio)
                    != Double.doubleToLongBits(0.0)) {
                output.writeDouble(6, this.ratio);
            }
            // Arrays.equals compares lengths and contents, so any empty array is skipped. A
            // one-element array holding a zero byte is different from the empty default and is
            // written.
            if (!java.util.Arrays.equals(this.data, WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(7, this.data);
            }
            if (!this.label.equals("")) {
                output.writeString(8, this.label);
            }
            // Unknown fields kept by mergeFrom, and any extensions, are appended after the known
            // fields, so bytes this class does not decode still survive a parse-and-write round
            // trip.
            super.writeTo(output);
        }

        /**
         * Totals what writeTo will emit. It starts from the superclass's count for unknown and
         * extension data, then adds the tag and payload of each field under the same conditions
         * writeTo uses. Example: name "ab" and ratio 1.5 with the rest at defaults and no unknown
         * data gives 1 tag + 1 length + 2 characters = 4 for the string, plus 1 tag + 8 = 9 for
         * the double, 13 in all.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Each non-null attribute adds a tag byte, a length varint and its own size, computed
            // recursively through Attribute.computeSerializedSize.
            if (this.attributes != null && this.attributes.length > 0) {
                for (int i = 0; i < this.attributes.length; i++) {
                    Attribute element = this.attributes[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano
                                .computeMessageSize(2, element);
                    }
                }
            }
            if (!this.name.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(3, this.name);
            }
            // Example: a size of 300 needs a two-byte varint, so with the single tag byte the
            // field costs three bytes. A size of 5 costs two.
            if (this.size != 0L) {
                size += CodedOutputByteBufferNano
                        .computeUInt64Size(4, this.size);
            }
            if (this.count != 0L) {
                size += CodedOutputByteBufferNano
                        .computeInt64Size(5, this.count);
            }
            // This must use the same bit-pattern test as writeTo. With a plain != comparison, -0.0
            // would be left out of the size while writeTo still wrote nine bytes for it.
            if (Double.doubleToLongBits(this.ratio)
                    != Double.doubleToLongBits(0.0)) {
                size += CodedOutputByteBufferNano
                        .computeDoubleSize(6, this.ratio);
            }
            // Example: a three-byte array adds 1 tag byte, 1 length byte and 3 data bytes, 5 in
            // total.
            if (!java.util.Arrays.equals(this.data, WireFormatNano.EMPTY_BYTES)) {
                size += CodedOutputByteBufferNano
                        .computeBytesSize(7, this.data);
            }
            if (!this.label.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(8, this.label);
            }
            return size;
        }

        /**
         * Reads tags until readTag returns 0 or storeUnknownField refuses a tag. Calling it on a
         * populated instance merges: scalars are overwritten, so the last occurrence wins, and
         * attributes grows by appending. The case labels are complete wire tags; for example 26 is
         * field 3 with wire type 2 (length-delimited) and 49 is field 6 with wire type 1 (fixed
         * 64-bit).
         */
        public Property2 mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            // The loop only ends through a return, at the end of input or a refused tag.
            // Exceptions from the reader, such as truncated data, propagate to the caller, and
            // fields assigned before the failure keep their new values.
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        // 已经到达输入末尾
                        return this;
                    // Any tag without a case goes here, including a known field number sent with
                    // an unexpected wire type (for example field 3 as a varint, tag 24).
                    // storeUnknownField consumes that field's value so the next readTag starts at
                    // the following field.
                    default: {
                        // storeUnknownField returns false when the tag cannot be skipped as a
                        // field, such as an end-group tag. Parsing then stops and returns what has
                        // been read so far.
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // Repeated attributes, tag 18. getRepeatedFieldArrayLength looks ahead, counts
                    // how many consecutive tag-18 fields start here, and rewinds, so each run of
                    // entries allocates the array once instead of once per element.
                    case 18: {
                        int arrayLength = WireFormatNano
                                .getRepeatedFieldArrayLength(input, 18);
                        // Existing attributes are kept, and new ones are appended after them. This
                        // is why repeated data accumulates across mergeFrom calls until clear() is
                        // called.
                        int i = this.attributes == null ? 0 : this.attributes.length;
                        Attribute[] newArray = new Attribute[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.attributes, 0, newArray, 0, i);
                        }
                        // Every element except the last is followed by a readTag that consumes the
                        // next tag 18, which the look-ahead already counted. The last element's
                        // trailing tag is left for the outer loop. Example: with 2 existing and 3
                        // incoming, the array has length 5, this loop fills slots 2 and 3 and
                        // reads two tags, and slot 4 is filled just below.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Attribute();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new Attribute();
                        input.readMessage(newArray[i]);
                        // The field points to the new array only after every element has parsed,
                        // so an exception partway through leaves the previous attributes array as
                        // it was.
                        this.attributes = newArray;
                        break;
                    }
                    // A repeated name overwrites the earlier value; the last occurrence in the
                    // input wins.
                    case 26: {
                        this.name = input.readString();
                        break;
                    }
                    case 32: {
                        this.size = input.readUInt64();
                        break;
                    }
                    case 40: {
                        this.count = input.readInt64();
                        break;
                    }
                    // Tag 49 is field 6 with wire type 1. readDouble consumes exactly eight bytes.
                    case 49: {
                        this.ratio = input.readDouble();
                        break;
                    }
                    // Each occurrence of field 7 replaces data; bytes are not appended across
                    // occurrences.
                    case 58: {
                        this.data = input.readBytes();
                        break;
                    }
                    case 66: {
                        this.label = input.readString();
                        break;
                    }
                }
            }
        }

        /**
         * Wraps the whole array in a reader and merges it into a new instance. Malformed input is
         * reported as InvalidProtocolBufferNanoException instead of returning a partly filled
         * message.
         */
        public static Property2 parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Property2(), data);
        }

        /**
         * Reads until readTag returns 0, which happens at the end of the buffer or at a limit the
         * caller has pushed. This lets the caller parse a bounded region of a larger stream.
         */
        public static Property2 parseFrom(CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new Property2().mergeFrom(input);
        }

        /**
         * Two-field message nested in Property2: a string key at field 1 and a bool at field 2.
         * Unlike the other messages here, it writes both fields unconditionally, so even a cleared
         * Attribute takes four bytes on the wire and is never zero-length.
         */
        public static final class Attribute extends
                ExtendableMessageNano<Attribute> {

            private static volatile Attribute[] _emptyArray;

            /**
             * Same lazily created shared zero-length array as in the enclosing type, used as the
             * default for Property2.attributes.
             */
            public static Attribute[] emptyArray() {
                // Lazily initializes the empty array
                if (_emptyArray == null) {
                    synchronized (
                            InternalNano.LAZY_INIT_LOCK) {
                        // Re-checked under the shared lock so that two threads that both saw null
                        // still end with one instance.
                        if (_emptyArray == null) {
                            _emptyArray = new Attribute[0];
                        }
                    }
                }
                return _emptyArray;
            }

            /**
             * Field 1 (tag 10). It is written even when empty, as a tag byte followed by a zero
             * length.
             */
            public java.lang.String key;
            /**
             * Field 2 (tag 16). It is written even when false, as the tag followed by a single
             * zero byte.
             */
            public boolean enabled;

            public Attribute() {
                clear();
            }

            /**
             * Besides resetting key and enabled, this drops unknown data and the cached size. A
             * reset Attribute still serializes to four bytes because writeTo has no default
             * checks.
             */
            public Attribute clear() {
                key = "";
                enabled = false;
                unknownFieldData = null;
                cachedSize = -1;
                return this;
            }

            /**
             * No default checks: a cleared Attribute writes tag 10, length 0, tag 16 and value 0,
             * four bytes. The unconditional writes here must stay in step with the unconditional
             * additions in computeSerializedSize.
             */
            public void writeTo(CodedOutputByteBufferNano output)
                    throws java.io.IOException {
                output.writeString(1, this.key);
                output.writeBool(2, this.enabled);
                super.writeTo(output);
            }

            /**
             * Mirrors writeTo without conditions. Example: key "id" adds 1 tag + 1 length + 2
             * characters = 4, and the bool always adds 1 tag + 1 value = 2, so the total is 6 plus
             * any unknown data.
             */
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                size += CodedOutputByteBufferNano
                        .computeStringSize(1, this.key);
                size += CodedOutputByteBufferNano
                        .computeBoolSize(2, this.enabled);
                return size;
            }

            /**
             * Only tags 10 and 16 are decoded. Everything else goes through storeUnknownField and
             * is written back after key and enabled.
             */
            public Attribute mergeFrom(
                    CodedInputByteBufferNano input)
                    throws java.io.IOException {
                while (true) {
                    int tag = input.readTag();
                    // Cases are checked by exact tag value, so a key sent as a varint (tag 8) is
                    // not read as key; it falls to default and is kept as unknown data.
                    switch (tag) {
                        case 0:
                            // 已经到达输入末尾
                            return this;
                        default: {
                            if (!storeUnknownField(input, tag)) {
                                return this;
                            }
                            break;
                        }
                        case 10: {
                            this.key = input.readString();
                            break;
                        }
                        case 16: {
                            // A later occurrence of tag 16 overwrites the earlier one; readBool
                            // treats any nonzero varint as true.
                            this.enabled = input.readBool();
                            break;
                        }
                    }
                }
            }

            /**
             * Parses a complete byte array into a new Attribute. Malformed input becomes
             * InvalidProtocolBufferNanoException.
             */
            public static Attribute parseFrom(byte[] data)
                    throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new Attribute(), data);
            }

            /**
             * Parses from a caller-supplied reader, stopping where readTag returns 0.
             */
            public static Attribute parseFrom(CodedInputByteBufferNano input)
                    throws java.io.IOException {
                return new Attribute().mergeFrom(input);
            }
        }
    }

    /**
     * Message with two enum-like ints (kind and state), four bools and a repeated Property2 at
     * field 999. The ints are only checked when parsing: writeTo sends whatever int is stored, but
     * mergeFrom drops any value that is not one of the declared constants. Entry embeds a Device
     * as field 8.
     */
    public static final class Device extends
            ExtendableMessageNano<Device> {

        private static volatile Device[] _emptyArray;

        /**
         * Lazily creates and returns the shared Device[0] under InternalNano.LAZY_INIT_LOCK. No
         * field in this class uses it; it is available to any code that needs an empty Device
         * array.
         */
        public static Device[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Device[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * Values accepted for kind. TYPE_UNKNOWN is also the default that writeTo skips, so a
         * device explicitly marked unknown is indistinguishable on the wire from one with no kind.
         */
        public static final int TYPE_UNKNOWN = 0;
        public static final int TYPE_PRIMARY = 1;
        public static final int TYPE_SECONDARY = 2;

        /**
         * Values accepted for state. STATE_IDLE is the default and is never written.
         */
        public static final int STATE_IDLE = 0;
        public static final int STATE_ACTIVE = 1;
        public static final int STATE_FAILED = 2;

        /**
         * Field 1 (tag 8). After parsing it holds a TYPE_ constant, but a hand-assigned int
         * outside that set is still written as is and would be dropped by the reader on the other
         * side.
         */
        public int kind;
        /**
         * Field 2 (tag 16). Like every bool in this class, it is written only when true.
         */
        public boolean enabled;

        /**
         * Field 3 (tag 24).
         */
        public boolean visible;
        /**
         * Field 5 (tag 40). Field numbers 4, 7, 8 and 9 have no case in mergeFrom, so their tags
         * go to unknown storage and are rewritten after the known fields.
         */
        public boolean locked;
        //字段: state
        public int state;
        //字段：muted
        public boolean muted;
        /**
         * Field 999. Its tag, 7994, needs two varint bytes, so each element costs two tag bytes
         * plus a length varint plus its own size.
         */
        public Property2[] properties;

        public Device() {
            clear();
        }

        /**
         * Restores kind and state to their zero-valued defaults and points properties back at the
         * shared empty array, dropping any parsed elements.
         */
        public Device clear() {
            kind = TYPE_UNKNOWN;
            enabled = false;
            visible = false;
            locked = false;
            state = STATE_IDLE;
            muted = false;
            properties = Property2.emptyArray();
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        /**
         * Writes fields in ascending field-number order, then unknown data. Bools are written only
         * when true and ints only when different from their default constant, so a reader cannot
         * tell an explicit false or default from an absent field.
         */
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {
            // Example: kind TYPE_SECONDARY writes tag 8 and then the varint 2, two bytes. A
            // hand-set kind of -1 would take one tag byte plus ten value bytes, eleven in all.
            if (this.kind != TYPE_UNKNOWN) {
                output.writeInt32(1, this.kind);
            }
            if (this.enabled) {
                output.writeBool(2, this.enabled);
            }
            if (this.visible) {
                output.writeBool(3, this.visible);
            }
            if (this.locked) {
                output.writeBool(5, this.locked);
            }
            // STATE_ACTIVE and STATE_FAILED are written. STATE_IDLE, being zero and the default,
            // is skipped.
            if (this.state != STATE_IDLE) {
                output.writeInt32(6, this.state);
            }
            if (this.muted) {
                // Field 10, tag 80, still a one-byte tag because field numbers up to 15 fit in one
                // varint byte.
                output.writeBool(10, this.muted);
            }
            // Each non-null Property2 is written as its own field-999 entry. Nulls are skipped,
            // matching the size loop.
            if (this.properties != null && this.properties.length > 0) {
                for (int i = 0; i < this.properties.length; i++) {
                    Property2 element = this.properties[i];
                    if (element != null) {
                        output.writeMessage(999, element);
                    }
                }
            }
            super.writeTo(output);
        }

        /**
         * Mirrors writeTo condition by condition. Example: enabled true and one default Property2
         * give 2 bytes for the bool plus 2 tag bytes + 1 length byte + 0 body = 3 for the nested
         * message, 5 in total.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.kind != TYPE_UNKNOWN) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.kind);
            }
            if (this.enabled) {
                size += CodedOutputByteBufferNano
                        .computeBoolSize(2, this.enabled);
            }
            if (this.visible) {
                size += CodedOutputByteBufferNano
                        .computeBoolSize(3, this.visible);
            }
            if (this.locked) {
                size += CodedOutputByteBufferNano
                        .computeBoolSize(5, this.locked);
            }
            if (this.state != STATE_IDLE) {
                size += CodedOutputByteBufferNano.computeInt32Size(6, this.state);
            }
            if (this.muted) {
                            // muted adds two bytes when true: one tag byte for field 10 and one
                            // value byte.
                            size += CodedOutputByteBufferNano.computeBoolSize(10, this.muted);
            }

            if (this.properties != null && this.properties.length > 0) {
                for (int i = 0; i < this.properties.length; i++) {
                    Property2 element = this.properties[i];
                    if (element != null) {
                        // computeMessageSize recurses into Property2.computeSerializedSize, so the
                        // cost of this loop depends on each element's attributes and strings.
                        size += CodedOutputByteBufferNano.computeMessageSize(999, element);
                    }
                }
            }
            return size;
        }

        /**
         * Reads until end of input, dispatching on the full tag. Scalars are overwritten,
         * properties is appended to, and enum ints are filtered against their constant sets.
         */
        public Device mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                // The switch compares whole tags, so field 1 sent with a length-delimited wire
                // type (tag 10) does not reach the kind case and is kept as unknown data.
                switch (tag) {
                    case 0:
                        // 已经到达输入末尾
                        return this;
                    default: {
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // Tag 8 is kind. The decoded int is stored only if it matches a TYPE_
                    // constant. Any other number, say 7, is read and discarded, and kind keeps
                    // whatever it held before rather than resetting to TYPE_UNKNOWN.
                    case 8: {
                        int value = input.readInt32();
                        switch (value) {
                            case TYPE_UNKNOWN:
                            case TYPE_PRIMARY:
                            case TYPE_SECONDARY:
                                this.kind = value;
                                break;
                        }
                        break;
                    }
                    case 16: {
                        this.enabled = input.readBool();
                        break;
                    }
                    case 24: {
                        this.visible = input.readBool();
                        break;
                    }
                    case 40: {
                        this.locked = input.readBool();
                        break;
                    }
                    // Tag 48 is state, with the same rule: 0, 1 and 2 are stored, and anything
                    // else is consumed and ignored, leaving state unchanged.
                    case 48: {
                        int value = input.readInt32();
                        switch (value) {
                            case STATE_IDLE:
                            case STATE_ACTIVE:
                            case STATE_FAILED:
                                this.state = value;
                                break;
                        }
                        break;
                    }
                    // Tag 80 is field 10. A repeated occurrence overwrites the earlier value.
                    case 80: {
                        this.muted = input.readBool();
                        break;
                    }

                    // Tag 7994 is (999 << 3) | 2, the repeated Property2 field. A run of
                    // consecutive entries is counted first, then appended after any existing
                    // properties.
                    case 7994: {
                        int arrayLength = WireFormatNano
                                .getRepeatedFieldArrayLength(input, 7994);
                        int i = this.properties == null ? 0 : this.properties.length;
                        Property2[] newArray = new Property2[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.properties, 0, newArray, 0, i);
                        }
                        // Every element but the last reads the following tag, already counted as
                        // 7994. The last one leaves its trailing tag for the outer readTag.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Property2();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new Property2();
                        input.readMessage(newArray[i]);
                        // properties is replaced only after the whole run parses, so a failure
                        // partway keeps the old array.
                        this.properties = newArray;
                        break;
                    }
                }
            }
        }

        /**
         * Parses a complete byte array into a new Device. Out-of-range enum values in the data are
         * silently ignored, not reported as errors.
         */
        public static Device parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Device(), data);
        }

        /**
         * Parses from an existing reader until readTag returns 0.
         */
        public static Device parseFrom(CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new Device().mergeFrom(input);
        }
    }


    /**
     * Four bools at fields 1, 2, 3 and 7 plus the repeated Property2 at field 999. Every field
     * defaults to false or empty, so a cleared Event serializes to no bytes at all unless unknown
     * data was kept. Node embeds one Event as field 7.
     */
    public static final class Event extends
            ExtendableMessageNano<Event> {

        private static volatile Event[] _emptyArray;

        /**
         * Shared zero-length Event array, created once under the library's lazy-init lock.
         */
        public static Event[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    // Re-checked inside the lock so that concurrent first calls create only one
                    // array.
                    if (_emptyArray == null) {
                        _emptyArray = new Event[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * Field 1 (tag 8).
         */
        public boolean active;
        public boolean visible;
        public boolean pending;
        /**
         * Field 7 (tag 56). Field numbers 4 to 6 have no case in mergeFrom and are treated as
         * unknown.
         */
        public boolean archived;
        /**
         * Field 999, each element written as a separate length-delimited entry with a two-byte
         * tag.
         */
        public Property2[] properties;

        public Event() {
            clear();
        }

        /**
         * Resets all four bools and properties, drops unknown data and marks the size as not
         * computed.
         */
        public Event clear() {
            active = false;
            visible = false;
            pending = false;
            archived = false;
            properties = Property2.emptyArray();
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        /**
         * Writes only the true bools and the non-null properties, in field-number order, then
         * unknown data.
         */
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {
            if (this.active) {
                output.writeBool(1, this.active);
            }
            if (this.visible) {
                output.writeBool(2, this.visible);
            }
            if (this.pending) {
                output.writeBool(3, this.pending);
            }
            if (this.archived) {
                // Field 7 uses tag 56, still one byte, so archived costs two bytes when true.
                output.writeBool(7, this.archived);
            }
            // Null slots are skipped here and in computeSerializedSize alike, so the two stay
            // consistent.
            if (this.properties != null && this.properties.length > 0) {
                for (int i = 0; i < this.properties.length; i++) {
                    Property2 element = this.properties[i];
                    if (element != null) {
                        output.writeMessage(999, element);
                    }
                }
            }
            super.writeTo(output);
        }

        /**
         * Example: active and archived true, with nothing else set, adds 2 + 2 = 4 bytes. Adding
         * one empty Property2 would add 3 more (two tag bytes and a zero length).
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.active) {
                size += CodedOutputByteBufferNano
                        .computeBoolSize(1, this.active);
            }
            if (this.visible) {
                size += CodedOutputByteBufferNano
                        .computeBoolSize(2, this.visible);
            }
            if (this.pending) {
                size += CodedOutputByteBufferNano
                        .computeBoolSize(3, this.pending);
            }
            if (this.archived) {
                size += CodedOutputByteBufferNano
                        .computeBoolSize(7, this.archived);
            }
            if (this.properties != null && this.properties.length > 0) {
                for (int i = 0; i < this.properties.length; i++) {
                    Property2 element = this.properties[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano
                                .computeMessageSize(999, element);
                    }
                }
            }
            return size;
        }

        /**
         * Overwrites bools on each occurrence and appends properties. A false bool on the wire
         * still overwrites a true value already in the instance.
         */
        public Event mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        // 已经到达输入末尾
                        return this;
                    default: {
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // Tag 8, active. readBool maps any nonzero varint to true.
                    case 8: {
                        this.active = input.readBool();
                        break;
                    }
                    case 16: {
                        this.visible = input.readBool();
                        break;
                    }
                    case 24: {
                        this.pending = input.readBool();
                        break;
                    }
                    // Tag 56 is field 7 as a varint.
                    case 56: {
                        this.archived = input.readBool();
                        break;
                    }
                    // Same append-by-run logic as in Device: count consecutive tag-7994 entries,
                    // copy existing elements, then parse the new ones.
                    case 7994: {
                        int arrayLength = WireFormatNano
                                .getRepeatedFieldArrayLength(input, 7994);
                        int i = this.properties == null ? 0 : this.properties.length;
                        Property2[] newArray = new Property2[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.properties, 0, newArray, 0, i);
                        }
                        // The readTag after each element except the last consumes the
                        // already-counted next tag, keeping the reader aligned.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Property2();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new Property2();
                        input.readMessage(newArray[i]);
                        this.properties = newArray;
                        break;
                    }
                }
            }
        }

        /**
         * Parses a complete byte array into a new Event.
         */
        public static Event parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Event(), data);
        }

        /**
         * Parses from a reader, stopping where readTag returns 0.
         */
        public static Event parseFrom(CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new Event().mergeFrom(input);
        }
    }

    /**
     * Metadata holds eighteen scalar fields (strings, bools and one enum-like int) and a repeated
     * Property2, with field numbers running from 1 to 42 plus 999. Fields numbered 16 and above
     * have tags of 128 or more, which take two varint bytes, so each of them costs one byte more
     * than a low-numbered field of the same type. Report embeds one Metadata as field 8.
     */
    public static final class Metadata extends
            ExtendableMessageNano<Metadata> {

        private static volatile Metadata[] _emptyArray;

        /**
         * Lazily created shared Metadata[0], guarded by the same double-checked locking as the
         * other messages.
         */
        public static Metadata[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    // Second null check under the lock, so racing first callers agree on one
                    // array.
                    if (_emptyArray == null) {
                        _emptyArray = new Metadata[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * Accepted format values. The default is FORMAT_BASIC, not zero, so zero is not a valid
         * format: mergeFrom ignores it, while writeTo would still send a hand-set zero because it
         * only skips FORMAT_BASIC.
         */
        public static final int FORMAT_BASIC = 1;
        public static final int FORMAT_STANDARD = 2;
        public static final int FORMAT_EXTENDED = 3;
        public java.lang.String name;
        public java.lang.String description;
        /**
         * Field 9 (tag 72). It reads back as FORMAT_BASIC unless a 2 or 3 was on the wire.
         */
        public int format;
        /**
         * Field 11 (tag 90), written after published even though declared before it.
         */
        public java.lang.String owner;
        /**
         * Field 16 (tag 128), the lowest field number here whose tag needs two bytes.
         */
        public boolean favorite;
        public boolean pinned;
        public boolean shared;
        public boolean hidden;
        public boolean deleted;
        /**
         * Field 10 (tag 80). Although declared late, it is written right after format.
         */
        public boolean published;
        public boolean verified;
        /**
         * Field 23 (tag 184), written between hidden (20) and deleted (27).
         */
        public boolean locked;
        /**
         * Fields 36 to 41 are strings; each is written only when non-empty, with a two-byte tag.
         */
        public java.lang.String author;
        public java.lang.String source;
        public java.lang.String url;
        public java.lang.String language;
        public java.lang.String license;
        /**
         * Field 42 (tag 336), the highest-numbered scalar here.
         */
        public boolean archived;
        /**
         * Field 999, the shared repeated Property2.
         */
        public Property2[] properties;

        public Metadata() {
            clear();
        }

        /**
         * Resets every field. format goes back to FORMAT_BASIC (1), not 0, which is what writeTo's
         * default check expects; otherwise a cleared Metadata would write a format field.
         */
        public Metadata clear() {
            name = "";
            description = "";
            format = FORMAT_BASIC;
            owner = "";
            favorite = false;
            pinned = false;
            shared = false;
            hidden = false;
            deleted = false;
            published = false;
            verified = false;
            locked = false;
            author = "";
            source = "";
            url = "";
            language = "";
            license = "";
            archived = false;
            properties = Property2.emptyArray();
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        /**
         * Emits fields in field-number order, which differs from declaration order: format (9),
         * published (10), owner (11), then the bools 16 to 31, then the strings 36 to 41 and
         * archived (42). Strings are written only when non-empty and bools only when true.
         */
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {
            if (!this.name.equals("")) {
                output.writeString(1, this.name);
            }
            if (!this.description.equals("")) {
                output.writeString(8, this.description);
            }
            // Skipped only when equal to FORMAT_BASIC. FORMAT_STANDARD writes tag 72 and the
            // varint 2, two bytes.
            if (this.format != FORMAT_BASIC) {
                output.writeInt32(9, this.format);
            }
            if (this.published) {
                output.writeBool(10, this.published);
            }
            if (!this.owner.equals("")) {
                output.writeString(11, this.owner);
            }
            if (this.favorite) {
                // Field 16 is the first whose tag does not fit in one byte: favorite costs two tag
                // bytes plus one value byte.
                output.writeBool(16, this.favorite);
            }
            if (this.pinned) {
                output.writeBool(17, this.pinned);
            }
            if (this.shared) {
                output.writeBool(18, this.shared);
            }
            if (this.hidden) {
                output.writeBool(20, this.hidden);
            }
            if (this.locked) {
                output.writeBool(23, this.locked);
            }
            if (this.deleted) {
                output.writeBool(27, this.deleted);
            }
            if (this.verified) {
                output.writeBool(31, this.verified);
            }
            // author is field 36, tag 290, two bytes; a three-character author costs 2 + 1 + 3 = 6
            // bytes.
            if (!this.author.equals("")) {
                output.writeString(36, this.author);
            }
            if (!this.source.equals("")) {
                output.writeString(37, this.source);
            }
            if (!this.url.equals("")) {
                output.writeString(39, this.url);
            }
            if (!this.language.equals("")) {
                output.writeString(40, this.language);
            }
            if (!this.license.equals("")) {
                output.writeString(41, this.license);
            }
            if (this.archived) {
                output.writeBool(42, this.archived);
            }
            // Each non-null Property2 becomes its own field-999 entry after all the scalars.
            if (this.properties != null && this.properties.length > 0) {
                for (int i = 0; i < this.properties.length; i++) {
                    Property2 element = this.properties[i];
                    if (element != null) {
                        output.writeMessage(999, element);
                    }
                }
            }
            super.writeTo(output);
        }

        /**
         * Mirrors writeTo condition by condition. Example: with only favorite and published true,
         * favorite adds 2 tag bytes + 1 = 3 and published adds 1 + 1 = 2, 5 in total.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.name.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(1, this.name);
            }
            if (!this.description.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(8, this.description);
            }
            // Must test against FORMAT_BASIC exactly as writeTo does; testing against zero would
            // count FORMAT_BASIC bytes that are never written.
            if (this.format != FORMAT_BASIC) {
                size += CodedOutputByteBufferNano
                        .computeInt32Size(9, this.format);
            }
            if (this.published) {
                size += CodedOutputByteBufferNano
                        .computeBoolSize(10, this.published);
            }
            if (!this.owner.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(11, this.owner);
            }
            if (this.favorite) {
                size += CodedOutputByteBufferNano
                        .computeBoolSize(16, this.favorite);
            }
            if (this.pinned) {
                size += CodedOutputByteBufferNano
                        .computeBoolSize(17, this.pinned);
            }
            if (this.shared) {
                size += CodedOutputByteBufferNano
                        .computeBoolSize(18, this.shared);
            }
            if (this.hidden) {
                size += CodedOutputByteBufferNano
                        .computeBoolSize(20, this.hidden);
            }
            if (this.locked) {
                size += CodedOutputByteBufferNano
                        .computeBoolSize(23, this.locked);
            }
            if (this.deleted) {
                size += CodedOutputByteBufferNano
                        .computeBoolSize(27, this.deleted);
            }
            if (this.verified) {
                size += CodedOutputByteBufferNano
                        .computeBoolSize(31, this.verified);
            }
            // Strings from field 36 on add two tag bytes, a length varint and their UTF-8 length.
            if (!this.author.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(36, this.author);
            }
            if (!this.source.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(37, this.source);
            }
            if (!this.url.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(39, this.url);
            }
            if (!this.language.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(40, this.language);
            }
            if (!this.license.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(41, this.license);
            }
            if (this.archived) {
                size += CodedOutputByteBufferNano
                        .computeBoolSize(42, this.archived);
            }
            if (this.properties != null && this.properties.length > 0) {
                for (int i = 0; i < this.properties.length; i++) {
                    Property2 element = this.properties[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano
                                .computeMessageSize(999, element);
                    }
                }
            }
            return size;
        }

        /**
         * Reads until end of input. Strings and bools are overwritten on each occurrence, format
         * is filtered to its three constants, and properties is appended to.
         */
        public Metadata mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        // 已经到达输入末尾
                        return this;
                    default: {
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        this.name = input.readString();
                        break;
                    }
                    case 66: {
                        this.description = input.readString();
                        break;
                    }
                    // Tag 72 is format. Only 1, 2 and 3 are kept. A zero on the wire is consumed
                    // and ignored, so a fresh parse leaves format at FORMAT_BASIC, and a merge
                    // keeps the previous value.
                    case 72: {
                        int value = input.readInt32();
                        switch (value) {
                            case FORMAT_BASIC:
                            case FORMAT_STANDARD:
                            case FORMAT_EXTENDED:
                                this.format = value;
                                break;
                        }
                        break;
                    }
                    case 80: {
                        this.published = input.readBool();
                        break;
                    }
                    case 90: {
                        this.owner = input.readString();
                        break;
                    }
                    // From here on the tags are 128 or larger. readTag returns the fully decoded
                    // varint, so they compare directly against these case values despite taking
                    // two bytes on the wire.
                    case 128: {
                        this.favorite = input.readBool();
                        break;
                    }
                    case 136: {
                        this.pinned = input.readBool();
                        break;
                    }
                    case 144: {
                        this.shared = input.readBool();
                        break;
                    }
                    case 160: {
                        this.hidden = input.readBool();
                        break;
                    }
                    case 184: {
                        this.locked = input.readBool();
                        break;
                    }
                    case 216: {
                        this.deleted = input.readBool();
                        break;
                    }
                    case 248: {
                        this.verified = input.readBool();
                        break;
                    }
                    // Tag 290 is field 36 with wire type 2: 36 × 8 + 2.
                    case 290: {
                        this.author = input.readString();
                        break;
                    }
                    case 298: {
                        this.source = input.readString();
                        break;
                    }
                    case 314: {
                        this.url = input.readString();
                        break;
                    }
                    case 322: {
                        this.language = input.readString();
                        break;
                    }
                    case 330: {
                        this.license = input.readString();
                        break;
                    }
                    // Tag 336 is field 42 as a varint: 42 × 8.
                    case 336: {
                        this.archived = input.readBool();
                        break;
                    }

                    // Repeated Property2 run at tag 7994, appended after existing properties
                    // exactly as in the other messages.
                    case 7994: {
                        int arrayLength = WireFormatNano
                                .getRepeatedFieldArrayLength(input, 7994);
                        int i = this.properties == null ? 0 : this.properties.length;
                        Property2[] newArray = new Property2[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.properties, 0, newArray, 0, i);
                        }
                        // Each element except the last is followed by a readTag that consumes the
                        // next, already counted tag.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Property2();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new Property2();
                        input.readMessage(newArray[i]);
                        this.properties = newArray;
                        break;
                    }
                }
            }
        }

        /**
         * Parses a complete byte array into a new Metadata.
         */
        public static Metadata parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Metadata(), data);
        }

        /**
         * Parses from a reader until readTag returns 0.
         */
        public static Metadata parseFrom(CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new Metadata().mergeFrom(input);
        }
    }

    /**
     * Three strings, two bools and an optional nested Config. config uses null for absence, so
     * whether it is written depends on the reference, not on the Config's contents. Group2 holds
     * Readings as its repeated field 2.
     */
    public static final class Reading extends
            ExtendableMessageNano<Reading> {

        private static volatile Reading[] _emptyArray;

        /**
         * Shared zero-length Reading array, used as the default for Group2.readings.
         */
        public static Reading[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    // Re-checked under InternalNano.LAZY_INIT_LOCK so that only one array is ever
                    // published.
                    if (_emptyArray == null) {
                        _emptyArray = new Reading[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * Field 1 (tag 10), written only when non-empty.
         */
        public java.lang.String key;
        public java.lang.String unit;
        public boolean valid;
        public boolean stale;
        /**
         * Field 3 (tag 26), written before config and the bools.
         */
        public java.lang.String note;
        /**
         * Field 4. null means absent. A non-null Config with all defaults still writes tag 34 and
         * a zero length, two bytes, so setting config to new Config() is visible on the wire.
         */
        public Config config;

        public Reading() {
            clear();
        }

        /**
         * Sets config back to null instead of clearing an existing Config, so a Config object held
         * elsewhere is left untouched.
         */
        public Reading clear() {
            key = "";
            unit = "";
            valid = false;
            stale = false;
            note = "";
            config = null;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        /**
         * Writes key, unit, note, config, valid and stale in field-number order, not in
         * declaration order, then unknown data.
         */
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {
            if (!this.key.equals("")) {
                output.writeString(1, this.key);
            }
            if (!this.unit.equals("")) {
                output.writeString(2, this.unit);
            }
            if (!this.note.equals("")) {
                output.writeString(3, this.note);
            }
            // Only the reference is checked, so an all-default Config is still written as an empty
            // embedded message.
            if (this.config != null) {
                output.writeMessage(4, this.config);
            }
            if (this.valid) {
                output.writeBool(5, this.valid);
            }
            if (this.stale) {
                output.writeBool(6, this.stale);
            }
            super.writeTo(output);
        }

        /**
         * Mirrors writeTo. Example: key "k" and valid true cost 1 + 1 + 1 = 3 for the string and 1
         * + 1 = 2 for the bool, 5 in all; an empty Config would add 2 more.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.key.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(1, this.key);
            }
            if (!this.unit.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(2, this.unit);
            }
            if (!this.note.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(3, this.note);
            }
            if (this.config != null) {
                // computeMessageSize recurses into Config, including its own properties, so deep
                // nesting makes this call walk the whole subtree.
                size += CodedOutputByteBufferNano
                        .computeMessageSize(4, this.config);
            }
            if (this.valid) {
                size += CodedOutputByteBufferNano
                        .computeBoolSize(5, this.valid);
            }
            if (this.stale) {
                size += CodedOutputByteBufferNano
                        .computeBoolSize(6, this.stale);
            }
            return size;
        }

        /**
         * Reads until end of input. Strings and bools are overwritten, and config is created on
         * first sight and then merged into on later occurrences.
         */
        public Reading mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        // 已经到达输入末尾
                        return this;
                    default: {
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        this.key = input.readString();
                        break;
                    }
                    case 18: {
                        this.unit = input.readString();
                        break;
                    }
                    case 26: {
                        this.note = input.readString();
                        break;
                    }
                    // Tag 34 is config. A second occurrence merges into the existing Config
                    // instead of replacing it: its scalars overwrite and its properties array is
                    // appended to. The same happens if the caller set config before parsing.
                    case 34: {
                        if (this.config == null) {
                            this.config = new Config();
                        }
                        input.readMessage(this.config);
                        break;
                    }
                    // Tag 40 is valid (field 5) and tag 48 below is stale (field 6), both varints.
                    case 40: {
                        this.valid = input.readBool();
                        break;
                    }
                    case 48: {
                        this.stale = input.readBool();
                        break;
                    }
                }
            }
        }

        /**
         * Parses a complete byte array into a new Reading.
         */
        public static Reading parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Reading(), data);
        }

        /**
         * Parses from a reader until readTag returns 0.
         */
        public static Reading parseFrom(CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new Reading().mergeFrom(input);
        }
    }

    /**
     * A name, a repeated Reading list and an optional Payload. The chain Group2 → Reading → Config
     * → Property2 → Attribute can be reached from here, so sizing a Group2 walks all of it. Report
     * holds Group2 values as its repeated field 6.
     */
    public static final class Group2 extends
            ExtendableMessageNano<Group2> {

        private static volatile Group2[] _emptyArray;

        /**
         * Lazily created shared Group2[0], the default for Report.groups.
         */
        public static Group2[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    // Second check inside the lock, as in every emptyArray here.
                    if (_emptyArray == null) {
                        _emptyArray = new Group2[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * Field 1 (tag 10).
         */
        public java.lang.String name;
        /**
         * Field 2, each Reading written as a separate length-delimited entry with tag 18.
         */
        public Reading[] readings;
        /**
         * Field 3, null when absent. A non-null Payload is written even if all its fields are
         * defaults.
         */
        public Payload payload;

        public Group2() {
            clear();
        }

        /**
         * Resets the repeated readings to the shared empty array and drops the Payload reference.
         */
        public Group2 clear() {
            name = "";
            readings = Reading.emptyArray();
            payload = null;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        /**
         * Writes name, each non-null reading and then payload, then unknown data. Nulls in
         * readings are skipped, so indexes after a null shift by one when the message is parsed
         * back.
         */
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {
            if (!this.name.equals("")) {
                output.writeString(1, this.name);
            }
            if (this.readings != null && this.readings.length > 0) {
                for (int i = 0; i < this.readings.length; i++) {
                    Reading element = this.readings[i];
                    if (element != null) {
                        output.writeMessage(2, element);
                    }
                }
            }
            if (this.payload != null) {
                output.writeMessage(3, this.payload);
            }
            super.writeTo(output);
        }

        /**
         * Example: name "g" costs 3 bytes, one default Reading costs 1 tag + 1 length + 0 = 2, and
         * a default Payload costs another 2, 7 in total.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.name.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(1, this.name);
            }
            if (this.readings != null && this.readings.length > 0) {
                for (int i = 0; i < this.readings.length; i++) {
                    Reading element = this.readings[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano
                                .computeMessageSize(2, element);
                    }
                }
            }
            if (this.payload != null) {
                size += CodedOutputByteBufferNano
                        .computeMessageSize(3, this.payload);
            }
            return size;
        }

        /**
         * Reads until end of input. name is overwritten, readings is appended to in runs of tag
         * 18, and payload is merged into if it already exists.
         */
        public Group2 mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        // 已经到达输入末尾
                        return this;
                    default: {
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        this.name = input.readString();
                        break;
                    }
                    // Tag 18 is the Reading run. Existing readings are copied first, so a second
                    // mergeFrom call appends rather than replaces.
                    case 18: {
                        int arrayLength = WireFormatNano
                                .getRepeatedFieldArrayLength(input, 18);
                        int i = this.readings == null ? 0 : this.readings.length;
                        Reading[] newArray = new Reading[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.readings, 0, newArray, 0, i);
                        }
                        // The readTag after each non-final element consumes the next tag 18.
                        // Without it, the next readMessage would begin at a tag byte and misparse.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Reading();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new Reading();
                        input.readMessage(newArray[i]);
                        this.readings = newArray;
                        break;
                    }
                    // Tag 26 is payload. The object is created only once, so several occurrences
                    // combine their fields into one Payload.
                    case 26: {
                        if (this.payload == null) {
                            this.payload = new Payload();
                        }
                        input.readMessage(this.payload);
                        break;
                    }
                }
            }
        }

        /**
         * Parses a complete byte array into a new Group2.
         */
        public static Group2 parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Group2(), data);
        }

        /**
         * Parses from a reader until readTag returns 0.
         */
        public static Group2 parseFrom(CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new Group2().mergeFrom(input);
        }
    }

    /**
     * Wraps one repeated Property2 field, items, stored at field 999 like the properties fields
     * elsewhere. Channel embeds a Batch as field 2.
     */
    public static final class Batch extends
            ExtendableMessageNano<Batch> {

        private static volatile Batch[] _emptyArray;

        /**
         * Shared zero-length Batch array, created lazily under the library lock.
         */
        public static Batch[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    // Re-checked under the lock to avoid publishing two arrays.
                    if (_emptyArray == null) {
                        _emptyArray = new Batch[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * Field 999. The Java name differs from the properties used elsewhere, but the wire form
         * is the same.
         */
        public Property2[] items;

        public Batch() {
            clear();
        }

        /**
         * With only one field, clearing amounts to resetting items, unknown data and the cached
         * size.
         */
        public Batch clear() {
            items = Property2.emptyArray();
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        /**
         * A Batch whose items are all null or empty writes nothing except unknown data, so as a
         * sub-message it appears as a zero length.
         */
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {
            if (this.items != null && this.items.length > 0) {
                for (int i = 0; i < this.items.length; i++) {
                    Property2 element = this.items[i];
                    if (element != null) {
                        output.writeMessage(999, element);
                    }
                }
            }
            super.writeTo(output);
        }

        /**
         * Each non-null item costs two tag bytes, a length varint and its body; three empty items
         * cost 9 bytes.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.items != null && this.items.length > 0) {
                for (int i = 0; i < this.items.length; i++) {
                    Property2 element = this.items[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano
                                .computeMessageSize(999, element);
                    }
                }
            }
            return size;
        }

        /**
         * Only tag 7994 is decoded. Anything else goes to unknown storage and comes back after
         * items on write.
         */
        public Batch mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        // 已经到达输入末尾
                        return this;
                    default: {
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // Run of consecutive items, counted ahead and then appended after the existing
                    // ones.
                    case 7994: {
                        int arrayLength = WireFormatNano
                                .getRepeatedFieldArrayLength(input, 7994);
                        int i = this.items == null ? 0 : this.items.length;
                        Property2[] newArray = new Property2[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.items, 0, newArray, 0, i);
                        }
                        // Interleaved readTag calls consume the tags between items; the last
                        // item's trailing tag is left for the outer loop.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Property2();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new Property2();
                        input.readMessage(newArray[i]);
                        this.items = newArray;
                        break;
                    }
                }
            }
        }

        /**
         * Parses a complete byte array into a new Batch.
         */
        public static Batch parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Batch(), data);
        }

        /**
         * Parses from a reader until readTag returns 0.
         */
        public static Batch parseFrom(CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new Batch().mergeFrom(input);
        }
    }

    /**
     * Two bools at fields 2 and 3 and a repeated Property2 at field 999. Field 1 has no case, so a
     * tag 8 arriving here is kept as unknown data. Catalog embeds one Status as field 3.
     */
    public static final class Status extends
            ExtendableMessageNano<Status> {

        private static volatile Status[] _emptyArray;

        /**
         * Shared zero-length Status array, created on first use.
         */
        public static Status[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    // Inner check so that racing first callers publish a single instance.
                    if (_emptyArray == null) {
                        _emptyArray = new Status[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * Field 2 (tag 16), written only when true.
         */
        public boolean online;
        /**
         * Field 3 (tag 24), written only when true.
         */
        public boolean healthy;
        public Property2[] properties;

        public Status() {
            clear();
        }

        /**
         * Resets both flags and the properties list, and drops unknown data.
         */
        public Status clear() {
            online = false;
            healthy = false;
            properties = Property2.emptyArray();
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        /**
         * Writes online, healthy and then properties, then unknown data. A Status with both flags
         * false and no properties writes nothing.
         */
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {
            if (this.online) {
                output.writeBool(2, this.online);
            }
            if (this.healthy) {
                output.writeBool(3, this.healthy);
            }
            if (this.properties != null && this.properties.length > 0) {
                for (int i = 0; i < this.properties.length; i++) {
                    Property2 element = this.properties[i];
                    if (element != null) {
                        output.writeMessage(999, element);
                    }
                }
            }
            super.writeTo(output);
        }

        /**
         * Example: online and healthy both true add 2 + 2 = 4 bytes.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.online) {
                size += CodedOutputByteBufferNano
                        .computeBoolSize(2, this.online);
            }
            if (this.healthy) {
                size += CodedOutputByteBufferNano
                        .computeBoolSize(3, this.healthy);
            }
            if (this.properties != null && this.properties.length > 0) {
                for (int i = 0; i < this.properties.length; i++) {
                    Property2 element = this.properties[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano
                                .computeMessageSize(999, element);
                    }
                }
            }
            return size;
        }

        /**
         * Overwrites the two flags on each occurrence and appends Property2 runs to properties.
         */
        public Status mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        // 已经到达输入末尾
                        return this;
                    default: {
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // Tag 16 is online (field 2 as a varint).
                    case 16: {
                        this.online = input.readBool();
                        break;
                    }
                    case 24: {
                        this.healthy = input.readBool();
                        break;
                    }
                    // Run of tag-7994 entries appended after existing properties.
                    case 7994: {
                        int arrayLength = WireFormatNano
                                .getRepeatedFieldArrayLength(input, 7994);
                        int i = this.properties == null ? 0 : this.properties.length;
                        Property2[] newArray = new Property2[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.properties, 0, newArray, 0, i);
                        }
                        // Per-element readTag keeps the reader aligned inside a run.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Property2();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new Property2();
                        input.readMessage(newArray[i]);
                        this.properties = newArray;
                        break;
                    }
                }
            }
        }

        /**
         * Parses a complete byte array into a new Status.
         */
        public static Status parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Status(), data);
        }

        /**
         * Parses from a reader until readTag returns 0.
         */
        public static Status parseFrom(CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new Status().mergeFrom(input);
        }
    }

    /**
     * One bool at field 1 and a repeated Property2 at field 999. Target2 embeds an Envelope as
     * field 3.
     */
    public static final class Envelope extends
            ExtendableMessageNano<Envelope> {

        private static volatile Envelope[] _emptyArray;

        /**
         * Lazily created shared Envelope[0], returned to every caller.
         */
        public static Envelope[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    // Checked again under the lock so that only one array is created.
                    if (_emptyArray == null) {
                        _emptyArray = new Envelope[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * Field 1 (tag 8), written only when true.
         */
        public boolean enabled;
        /**
         * Field 999, appended to on every parsed run.
         */
        public Property2[] properties;

        public Envelope() {
            clear();
        }

        /**
         * Resets enabled and properties and drops unknown data.
         */
        public Envelope clear() {
            enabled = false;
            properties = Property2.emptyArray();
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        /**
         * Writes enabled if true, then each non-null Property2, then unknown data.
         */
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {
            if (this.enabled) {
                output.writeBool(1, this.enabled);
            }
            if (this.properties != null && this.properties.length > 0) {
                for (int i = 0; i < this.properties.length; i++) {
                    Property2 element = this.properties[i];
                    if (element != null) {
                        output.writeMessage(999, element);
                    }
                }
            }
            super.writeTo(output);
        }

        /**
         * Example: enabled true and two empty properties give 2 + 3 + 3 = 8 bytes.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.enabled) {
                size += CodedOutputByteBufferNano
                        .computeBoolSize(1, this.enabled);
            }
            if (this.properties != null && this.properties.length > 0) {
                for (int i = 0; i < this.properties.length; i++) {
                    Property2 element = this.properties[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano
                                .computeMessageSize(999, element);
                    }
                }
            }
            return size;
        }

        /**
         * Reads until end of input. enabled is overwritten and properties is appended to.
         */
        public Envelope mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        // 已经到达输入末尾
                        return this;
                    default: {
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // Tag 8 is enabled. Later occurrences overwrite earlier ones.
                    case 8: {
                        this.enabled = input.readBool();
                        break;
                    }

                    // Property2 run: count consecutive tag-7994 entries, grow the array once, then
                    // parse them.
                    case 7994: {
                        int arrayLength = WireFormatNano
                                .getRepeatedFieldArrayLength(input, 7994);
                        int i = this.properties == null ? 0 : this.properties.length;
                        Property2[] newArray = new Property2[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.properties, 0, newArray, 0, i);
                        }
                        // Every element but the last reads the next tag, which the look-ahead has
                        // already counted.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Property2();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new Property2();
                        input.readMessage(newArray[i]);
                        this.properties = newArray;
                        break;
                    }
                }
            }
        }

        /**
         * Parses a complete byte array into a new Envelope.
         */
        public static Envelope parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Envelope(), data);
        }

        /**
         * Parses from a reader until readTag returns 0.
         */
        public static Envelope parseFrom(CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new Envelope().mergeFrom(input);
        }
    }

    /**
     * One bool at field 33 and a repeated Property2 at field 999. Because field 33's tag, 264,
     * needs two varint bytes, a true active costs three bytes instead of two. Group2 embeds a
     * Payload as field 3.
     */
    public static final class Payload extends
            ExtendableMessageNano<Payload> {

        private static volatile Payload[] _emptyArray;

        /**
         * Shared zero-length Payload array, lazily created.
         */
        public static Payload[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    // Second check under the lock, as in the other emptyArray methods.
                    if (_emptyArray == null) {
                        _emptyArray = new Payload[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * Field 33 (tag 264).
         */
        public boolean active;
        /**
         * Field 999, the repeated Property2.
         */
        public Property2[] properties;

        public Payload() {
            clear();
        }

        /**
         * Resets active and properties and drops unknown data.
         */
        public Payload clear() {
            active = false;
            properties = Property2.emptyArray();
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        /**
         * Writes active if true, then the non-null properties, then unknown data. An all-default
         * Payload writes no bytes.
         */
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {
            if (this.active) {
                output.writeBool(33, this.active);
            }
            if (this.properties != null && this.properties.length > 0) {
                for (int i = 0; i < this.properties.length; i++) {
                    Property2 element = this.properties[i];
                    if (element != null) {
                        output.writeMessage(999, element);
                    }
                }
            }
            super.writeTo(output);
        }

        /**
         * Example: active true adds 2 tag bytes + 1 value byte = 3. Adding one Property2 with name
         * "x" adds 2 + 1 + (1 + 1 + 1) = 6 more.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.active) {
                size += CodedOutputByteBufferNano
                        .computeBoolSize(33, this.active);
            }
            if (this.properties != null && this.properties.length > 0) {
                for (int i = 0; i < this.properties.length; i++) {
                    Property2 element = this.properties[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano
                                .computeMessageSize(999, element);
                    }
                }
            }
            return size;
        }

        /**
         * Reads until end of input. active is overwritten and properties is appended to.
         */
        public Payload mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        // 已经到达输入末尾
                        return this;
                    default: {
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // Tag 264 is field 33 as a varint; readTag returns the full decoded value, so
                    // the two-byte tag matches here directly.
                    case 264: {
                        this.active = input.readBool();
                        break;
                    }

                    // Run of tag-7994 entries, appended after existing properties.
                    case 7994: {
                        int arrayLength = WireFormatNano
                                .getRepeatedFieldArrayLength(input, 7994);
                        int i = this.properties == null ? 0 : this.properties.length;
                        Property2[] newArray = new Property2[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.properties, 0, newArray, 0, i);
                        }
                        // The readTag inside the loop consumes each following tag within the run.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Property2();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new Property2();
                        input.readMessage(newArray[i]);
                        this.properties = newArray;
                        break;
                    }
                }
            }
        }

        /**
         * Parses a complete byte array into a new Payload.
         */
        public static Payload parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Payload(), data);
        }

        /**
         * Parses from a reader until readTag returns 0.
         */
        public static Payload parseFrom(CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new Payload().mergeFrom(input);
        }
    }

    /**
     * A bool at field 33, an enum-like mode at field 34 and a repeated Property2 at field 999.
     * mode is filtered against its constants when parsing but not when writing. Reading embeds a
     * Config as field 4.
     */
    public static final class Config extends
            ExtendableMessageNano<Config> {

        private static volatile Config[] _emptyArray;

        /**
         * Shared Config[0], created on the first call under InternalNano.LAZY_INIT_LOCK.
         */
        public static Config[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    // Re-checked inside the lock so that concurrent callers see one array.
                    if (_emptyArray == null) {
                        _emptyArray = new Config[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * Accepted mode values. MODE_NONE is the default, so it is never written.
         */
        public static final int MODE_NONE = 0;
        public static final int MODE_SINGLE = 1;
        public static final int MODE_DOUBLE = 2;
        /**
         * Field 33 (tag 264), two tag bytes when written.
         */
        public boolean enabled;
        /**
         * Field 999. Declared between enabled and mode, but written after mode.
         */
        public Property2[] properties;
        /**
         * Field 34 (tag 272). After parsing it holds a MODE_ constant. A hand-set value outside
         * them is written as is.
         */
        public int mode;

        public Config() {
            clear();
        }

        /**
         * Resets mode to MODE_NONE (0), which writeTo's default check skips, so a cleared Config
         * writes no bytes.
         */
        public Config clear() {
            enabled = false;
            mode = MODE_NONE;
            properties = Property2.emptyArray();
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        /**
         * Writes enabled (33), mode (34), then each non-null Property2 (999), then unknown data.
         */
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {
            if (this.enabled) {
                output.writeBool(33, this.enabled);
            }
            // Example: MODE_DOUBLE writes two tag bytes and the varint 2, three bytes.
            if (this.mode != MODE_NONE) {
                output.writeInt32(34, this.mode);
            }
            if (this.properties != null && this.properties.length > 0) {
                for (int i = 0; i < this.properties.length; i++) {
                    Property2 element = this.properties[i];
                    if (element != null) {
                        output.writeMessage(999, element);
                    }
                }
            }
            super.writeTo(output);
        }

        /**
         * Example: enabled true and mode MODE_SINGLE give 3 + 3 = 6 bytes, since both fields have
         * two-byte tags.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.enabled) {
                size += CodedOutputByteBufferNano
                        .computeBoolSize(33, this.enabled);
            }
            if (this.mode != MODE_NONE) {
                size += CodedOutputByteBufferNano
                        .computeInt32Size(34, this.mode);
            }
            if (this.properties != null && this.properties.length > 0) {
                for (int i = 0; i < this.properties.length; i++) {
                    Property2 element = this.properties[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano
                                .computeMessageSize(999, element);
                    }
                }
            }
            return size;
        }

        /**
         * Reads until end of input. enabled is overwritten, mode is filtered, and properties is
         * appended to.
         */
        public Config mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        // 已经到达输入末尾
                        return this;
                    default: {
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 264: {
                        this.enabled = input.readBool();
                        break;
                    }
                    // Tag 272 is mode. Only 0, 1 and 2 are stored. Any other number is consumed
                    // and ignored, so mode keeps its previous value.
                    case 272: {
                        int value = input.readInt32();
                        switch (value) {
                            case MODE_NONE:
                            case MODE_SINGLE:
                            case MODE_DOUBLE:
                                this.mode = value;
                                break;
                        }
                        break;
                    }
                    // Property2 run appended after existing properties, counted ahead by
                    // getRepeatedFieldArrayLength.
                    case 7994: {
                        int arrayLength = WireFormatNano
                                .getRepeatedFieldArrayLength(input, 7994);
                        int i = this.properties == null ? 0 : this.properties.length;
                        Property2[] newArray = new Property2[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.properties, 0, newArray, 0, i);
                        }
                        // Reads the next tag between elements so that each readMessage starts at a
                        // length prefix.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Property2();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new Property2();
                        input.readMessage(newArray[i]);
                        this.properties = newArray;
                        break;
                    }
                }
            }
        }

        /**
         * Parses a complete byte array into a new Config.
         */
        public static Config parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Config(), data);
        }

        /**
         * Parses from a reader until readTag returns 0.
         */
        public static Config parseFrom(CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new Config().mergeFrom(input);
        }
    }

    /**
     * A string address at field 1, an int port at field 2 and an optional Envelope at field 3.
     * port is not range-checked: any int, including negatives, is written and read back as is.
     * Catalog holds Target2 values as its repeated field 2.
     */
    public static final class Target2 extends
            ExtendableMessageNano<Target2> {

        private static volatile Target2[] _emptyArray;

        /**
         * Shared zero-length Target2 array, the default for Catalog.targets.
         */
        public static Target2[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    // Inner null check under the lock, so that only one array is published.
                    if (_emptyArray == null) {
                        _emptyArray = new Target2[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * Field 1 (tag 10), written only when non-empty.
         */
        public java.lang.String address;
        /**
         * Field 2 (tag 16). Zero is skipped. A negative port would take one tag byte plus ten
         * value bytes.
         */
        public int port;
        /**
         * Field 3, null when absent. A non-null Envelope is written even if empty.
         */
        public Envelope envelope;

        public Target2() {
            clear();
        }

        /**
         * Resets address and port and drops the Envelope reference without clearing the Envelope
         * object itself.
         */
        public Target2 clear() {
            address = "";
            port = 0;
            envelope = null;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        /**
         * Writes address, port and envelope in field order, then unknown data.
         */
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {
            if (!this.address.equals("")) {
                output.writeString(1, this.address);
            }
            if (this.port != 0) {
                output.writeInt32(2, this.port);
            }
            if (this.envelope != null) {
                output.writeMessage(3, this.envelope);
            }
            super.writeTo(output);
        }

        /**
         * Example: address "h", port 8080 and no envelope give 1 + 1 + 1 = 3 for the string and 1
         * + 2 = 3 for the port, since 8080 needs a two-byte varint, 6 in total.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.address.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(1, this.address);
            }
            if (this.port != 0) {
                size += CodedOutputByteBufferNano
                        .computeInt32Size(2, this.port);
            }
            if (this.envelope != null) {
                size += CodedOutputByteBufferNano
                        .computeMessageSize(3, this.envelope);
            }
            return size;
        }

        /**
         * Reads until end of input. address and port are overwritten, and envelope is created once
         * and then merged into.
         */
        public Target2 mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        // 已经到达输入末尾
                        return this;
                    default: {
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        this.address = input.readString();
                        break;
                    }
                    // Tag 16 is port, read as a signed 32-bit varint.
                    case 16: {
                        this.port = input.readInt32();
                        break;
                    }
                    // Tag 26 is envelope. Repeated occurrences merge into one Envelope, so their
                    // properties accumulate.
                    case 26: {
                        if (this.envelope == null) {
                            this.envelope = new Envelope();
                        }
                        input.readMessage(this.envelope);
                        break;
                    }
                }
            }
        }

        /**
         * Parses a complete byte array into a new Target2.
         */
        public static Target2 parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Target2(), data);
        }

        /**
         * Parses from a reader until readTag returns 0.
         */
        public static Target2 parseFrom(CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new Target2().mergeFrom(input);
        }
    }

    /**
     * A title, repeated Target2 entries, an optional Status, repeated nested Slot entries and
     * repeated tag strings. Node and Report each hold Catalogs as a repeated field. The tag
     * strings are sized with a shortcut that assumes their tag fits in one byte; see
     * computeSerializedSize.
     */
    public static final class Catalog extends
            ExtendableMessageNano<Catalog> {

        private static volatile Catalog[] _emptyArray;

        /**
         * Shared zero-length Catalog array, used by Node.catalogs and Report.catalogs as their
         * default.
         */
        public static Catalog[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    // Checked again under the lock so that a race cannot create two arrays.
                    if (_emptyArray == null) {
                        _emptyArray = new Catalog[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * Field 1 (tag 10).
         */
        public java.lang.String title;
        /**
         * Field 2, each non-null target written as its own entry with tag 18.
         */
        public Target2[] targets;
        /**
         * Field 5, repeated strings with tag 42. Null elements are skipped on write and in the
         * size.
         */
        public java.lang.String[] tags;
        //字段：status  (状态)
        public Status status;
        /**
         * Field 4, repeated Slot entries with tag 34.
         */
        public Slot[] slots;

        public Catalog() {
            clear();
        }

        /**
         * Sets every field back to its default: shared empty arrays for the repeated fields, null
         * for status and "" for title.
         */
        public Catalog clear() {
            title = "";
            targets = Target2.emptyArray();
            status = null;
            slots = Slot.emptyArray();
            tags = WireFormatNano.EMPTY_STRING_ARRAY;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        /**
         * Writes title, targets, status, slots and tags in field order, then unknown data. Null
         * elements of any repeated field are skipped.
         */
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {
            if (!this.title.equals("")) {
                output.writeString(1, this.title);
            }
            if (this.targets != null && this.targets.length > 0) {
                for (int i = 0; i < this.targets.length; i++) {
                    Target2 element = this.targets[i];
                    if (element != null) {
                        output.writeMessage(2, element);
                    }
                }
            }
            if (this.status != null) {
                output.writeMessage(3, this.status);
            }
            if (this.slots != null && this.slots.length > 0) {
                for (int i = 0; i < this.slots.length; i++) {
                    Slot element = this.slots[i];
                    if (element != null) {
                        output.writeMessage(4, element);
                    }
                }
            }
            // Each tag string is written as its own field-5 entry, so {"a", "b"} produces two
            // tag-42 fields and parses back in the same order.
            if (this.tags != null && this.tags.length > 0) {
                for (int i = 0; i < this.tags.length; i++) {
                    String element = this.tags[i];
                    if (element != null) {
                        output.writeString(5, element);
                    }
                }
            }

            super.writeTo(output);
        }

        /**
         * Sums tag and payload bytes under the same conditions as writeTo. The repeated strings
         * are handled with a shortcut: their bodies are summed and then one tag byte per non-null
         * element is added.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.title.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(1, this.title);
            }
            if (this.targets != null && this.targets.length > 0) {
                for (int i = 0; i < this.targets.length; i++) {
                    Target2 element = this.targets[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano
                                .computeMessageSize(2, element);
                    }
                }
            }
            if (this.status != null) {
                size += CodedOutputByteBufferNano
                        .computeMessageSize(3, this.status);
            }
            if (this.slots != null && this.slots.length > 0) {
                for (int i = 0; i < this.slots.length; i++) {
                    Slot element = this.slots[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano
                                .computeMessageSize(4, element);
                    }
                }
            }

            // The tag bytes are counted as dataCount because tag 42 fits in one byte. Example:
            // tags {"ab", null, "c"} gives dataCount 2 and dataSize (1 + 2) + (1 + 1) = 5, adding
            // 7 bytes.
            if (this.tags != null && this.tags.length > 0) {
                int dataCount = 0;
                int dataSize = 0;
                for (int i = 0; i < this.tags.length; i++) {
                    String element = this.tags[i];
                    if (element != null) {
                        dataCount++;
                        dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                    }
                }
                size += dataSize;
                size += dataCount;
            }

            return size;
        }

        /**
         * Reads until end of input. title is overwritten, targets, slots and tags are appended to
         * in runs, and status is merged into if present.
         */
        public Catalog mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        // 已经到达输入末尾
                        return this;
                    default: {
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        this.title = input.readString();
                        break;
                    }
                    // Tag 18 is a Target2 run, appended after existing targets.
                    case 18: {
                        int arrayLength = WireFormatNano
                                .getRepeatedFieldArrayLength(input, 18);
                        int i = this.targets == null ? 0 : this.targets.length;
                        Target2[] newArray = new Target2[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.targets, 0, newArray, 0, i);
                        }
                        // The readTag after each non-final element consumes the next tag 18, which
                        // the look-ahead counted.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Target2();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new Target2();
                        input.readMessage(newArray[i]);
                        this.targets = newArray;
                        break;
                    }
                    // Tag 26 is status. It is created on first sight, and later occurrences merge
                    // into the same object.
                    case 26: {
                        if (this.status == null) {
                            this.status = new Status();
                        }
                        input.readMessage(this.status);
                        break;
                    }
                    // Tag 34 is a Slot run. Slot is the nested class declared below.
                    case 34: {
                        int arrayLength = WireFormatNano
                                .getRepeatedFieldArrayLength(input, 34);
                        int i = this.slots == null ? 0 : this.slots.length;
                        Slot[] newArray = new Slot[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.slots, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Slot();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new Slot();
                        input.readMessage(newArray[i]);
                        this.slots = newArray;
                        break;
                    }
                    // Tag 42 is a run of strings. They are read directly with readString, and no
                    // message objects are created.
                    case 42: {
                        int arrayLength = WireFormatNano
                                .getRepeatedFieldArrayLength(input, 42);
                        int i = this.tags == null ? 0 : this.tags.length;
                        String[] newArray = new String[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.tags, 0, newArray, 0, i);
                        }
                        // As with message runs, readTag between strings consumes the already
                        // counted next tag 42, and the last string's trailing tag is left to the
                        // outer loop.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.readString();
                            input.readTag();
                        }
                        newArray[i] = input.readString();
                        this.tags = newArray;
                        break;
                    }
                }
            }
        }

        /**
         * Parses a complete byte array into a new Catalog.
         */
        public static Catalog parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Catalog(), data);
        }

        /**
         * Parses from a reader until readTag returns 0.
         */
        public static Catalog parseFrom(CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new Catalog().mergeFrom(input);
        }

        /**
         * Two int32 fields, index (field 1) and count (field 2), both skipped when zero. Catalog
         * keeps Slots as its repeated field 4.
         */
        public static final class Slot extends
                ExtendableMessageNano<Slot> {

            private static volatile Slot[] _emptyArray;

            /**
             * Shared zero-length Slot array, the default for Catalog.slots.
             */
            public static Slot[] emptyArray() {
                // Lazily initializes the empty array
                if (_emptyArray == null) {
                    synchronized (
                            InternalNano.LAZY_INIT_LOCK) {
                        // Re-checked inside the lock so that only one Slot[0] is published.
                        if (_emptyArray == null) {
                            _emptyArray = new Slot[0];
                        }
                    }
                }
                return _emptyArray;
            }

            /**
             * Field 1 (tag 8). Zero is the default and is not written.
             */
            public int index;
            /**
             * Field 2 (tag 16). Zero is not written.
             */
            public int count;

            public Slot() {
                clear();
            }

            /**
             * Resets both ints to zero, which makes a cleared Slot serialize to no bytes.
             */
            public Slot clear() {
                index = 0;
                count = 0;
                unknownFieldData = null;
                cachedSize = -1;
                return this;
            }

            /**
             * Writes index and count only when nonzero, then unknown data.
             */
            public void writeTo(CodedOutputByteBufferNano output)
                    throws java.io.IOException {
                if (this.index != 0) {
                    output.writeInt32(1, this.index);
                }
                if (this.count != 0) {
                    output.writeInt32(2, this.count);
                }
                super.writeTo(output);
            }

            /**
             * Example: index 3 and count 200 give 1 + 1 = 2 and 1 + 2 = 3, 5 bytes in total.
             */
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (this.index != 0) {
                    size += CodedOutputByteBufferNano
                            .computeInt32Size(1, this.index);
                }
                if (this.count != 0) {
                    size += CodedOutputByteBufferNano
                            .computeInt32Size(2, this.count);
                }
                return size;
            }

            /**
             * Reads until end of input. Each occurrence of tag 8 or 16 overwrites the earlier
             * value.
             */
            public Slot mergeFrom(
                    CodedInputByteBufferNano input)
                    throws java.io.IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            // 已经到达输入末尾
                            return this;
                        default: {
                            if (!storeUnknownField(input, tag)) {
                                return this;
                            }
                            break;
                        }
                        // Tag 8 is index, read as a signed 32-bit varint.
                        case 8: {
                            this.index = input.readInt32();
                            break;
                        }
                        case 16: {
                            this.count = input.readInt32();
                            break;
                        }
                    }
                }
            }

            /**
             * Parses a complete byte array into a new Slot.
             */
            public static Slot parseFrom(byte[] data)
                    throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new Slot(), data);
            }

            /**
             * Parses from a reader until readTag returns 0.
             */
            public static Slot parseFrom(CodedInputByteBufferNano input)
                    throws java.io.IOException {
                return new Slot().mergeFrom(input);
            }
        }
    }

    /**
     * A name at field 1 and an optional Batch at field 2. Node holds Channels as its repeated
     * field 8.
     */
    public static final class Channel extends
            ExtendableMessageNano<Channel> {

        private static volatile Channel[] _emptyArray;

        /**
         * Shared zero-length Channel array, the default for Node.channels.
         */
        public static Channel[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    // Second null check under the lock.
                    if (_emptyArray == null) {
                        _emptyArray = new Channel[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * Field 1 (tag 10), written only when non-empty.
         */
        public java.lang.String name;
        /**
         * Field 2, null when absent. A non-null Batch is written even with no items.
         */
        public Batch batch;

        public Channel() {
            clear();
        }

        /**
         * Resets name and drops the Batch reference and unknown data.
         */
        public Channel clear() {
            name = "";
            batch = null;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        /**
         * Writes name, then batch if non-null, then unknown data.
         */
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {
            if (!this.name.equals("")) {
                output.writeString(1, this.name);
            }
            if (this.batch != null) {
                output.writeMessage(2, this.batch);
            }
            super.writeTo(output);
        }

        /**
         * Example: name "c" and an empty Batch give 3 + 2 = 5 bytes.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.name.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(1, this.name);
            }
            if (this.batch != null) {
                size += CodedOutputByteBufferNano
                        .computeMessageSize(2, this.batch);
            }
            return size;
        }

        /**
         * Reads until end of input. name is overwritten, and batch is merged into if it already
         * exists.
         */
        public Channel mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        // 已经到达输入末尾
                        return this;
                    default: {
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        this.name = input.readString();
                        break;
                    }
                    // Tag 18 is batch. Several occurrences merge into one Batch, so their items
                    // accumulate in order.
                    case 18: {
                        if (this.batch == null) {
                            this.batch = new Batch();
                        }
                        input.readMessage(this.batch);
                        break;
                    }
                }
            }
        }

        /**
         * Parses a complete byte array into a new Channel.
         */
        public static Channel parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Channel(), data);
        }

        /**
         * Parses from a reader until readTag returns 0.
         */
        public static Channel parseFrom(CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new Channel().mergeFrom(input);
        }
    }

    /**
     * Five strings, three plain ints, two enum-like ints (level and category) and an optional
     * Device. level and category default to 1, not 0, so both the write-side default checks and
     * the parse-side filters use those constants. Node and Report hold Entries as repeated fields.
     */
    public static final class Entry extends
            ExtendableMessageNano<Entry> {

        private static volatile Entry[] _emptyArray;

        /**
         * Shared zero-length Entry array, used as the default by Node.entries,
         * Node.secondaryEntries and Report.entries.
         */
        public static Entry[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    // Checked again under the lock so that all three defaults share one array.
                    if (_emptyArray == null) {
                        _emptyArray = new Entry[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * The eighteen accepted category values, 1 through 18. Zero is not among them.
         */
        public static final int CATEGORY_1 = 1;
        public static final int CATEGORY_2 = 2;
        public static final int CATEGORY_3 = 3;
        public static final int CATEGORY_4 = 4;
        public static final int CATEGORY_5 = 5;
        public static final int CATEGORY_6 = 6;
        public static final int CATEGORY_7 = 7;
        public static final int CATEGORY_8 = 8;
        public static final int CATEGORY_9 = 9;
        public static final int CATEGORY_10 = 10;
        public static final int CATEGORY_11 = 11;
        public static final int CATEGORY_12 = 12;
        public static final int CATEGORY_13 = 13;
        public static final int CATEGORY_14 = 14;
        public static final int CATEGORY_15 = 15;
        public static final int CATEGORY_16 = 16;
        public static final int CATEGORY_17 = 17;
        public static final int CATEGORY_18 = 18;

        /**
         * Accepted level values. LEVEL_LOW is the default and is never written.
         */
        public static final int LEVEL_LOW = 1;
        public static final int LEVEL_MEDIUM = 2;
        public static final int LEVEL_HIGH = 3;

        /**
         * Field 1 (tag 10).
         */
        public java.lang.String name;
        /**
         * Field 3 (tag 24), a plain int with no value filter; zero is skipped.
         */
        public int value;
        /**
         * Field 4 (tag 32). After parsing it holds 1, 2 or 3.
         */
        public int level;
        /**
         * Field 5 (tag 40). After parsing it holds a value from 1 to 18.
         */
        public int category;
        public java.lang.String description;
        /**
         * Field 2 (tag 18), written right after name.
         */
        public java.lang.String label;
        public java.lang.String detail;
        /**
         * Field 9 (tag 72), a plain int with no filter.
         */
        public int code;
        public java.lang.String note;
        /**
         * Field 8, null when absent. A non-null Device is written even when it holds only
         * defaults.
         */
        public Device device;

        public Entry() {
            clear();
        }

        /**
         * level and category reset to 1 (LEVEL_LOW and CATEGORY_1), not 0, to match the default
         * checks in writeTo. value and code reset to 0.
         */
        public Entry clear() {
            name = "";
            value = 0;
            level = LEVEL_LOW;
            category = CATEGORY_1;
            description = "";
            label = "";
            detail = "";
            code = 0;
            note = "";
            device = null;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        /**
         * Writes in field-number order: name, label, value, level, category, description, detail,
         * device, code, note, then unknown data.
         */
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {
            if (!this.name.equals("")) {
                output.writeString(1, this.name);
            }
            if (!this.label.equals("")) {
                output.writeString(2, this.label);
            }
            if (this.value != 0) {
                output.writeInt32(3, this.value);
            }
            // Example: LEVEL_HIGH writes tag 32 and varint 3, two bytes. LEVEL_LOW writes nothing.
            // A hand-set 0 would be written because only 1 is skipped.
            if (this.level != LEVEL_LOW) {
                output.writeInt32(4, this.level);
            }
            // Same rule for category: only CATEGORY_1 is skipped, so CATEGORY_18 costs two bytes.
            if (this.category != CATEGORY_1) {
                output.writeInt32(5, this.category);
            }
            if (!this.description.equals("")) {
                output.writeString(6, this.description);
            }
            if (!this.detail.equals("")) {
                output.writeString(7, this.detail);
            }
            if (this.device != null) {
                output.writeMessage(8, this.device);
            }
            if (this.code != 0) {
                output.writeInt32(9, this.code);
            }
            if (!this.note.equals("")) {
                output.writeString(10, this.note);
            }
            super.writeTo(output);
        }

        /**
         * Example: name "e", value 5 and level LEVEL_MEDIUM give 3 + 2 + 2 = 7 bytes.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.name.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(1, this.name);
            }
            if (!this.label.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(2, this.label);
            }
            if (this.value != 0) {
                size += CodedOutputByteBufferNano
                        .computeInt32Size(3, this.value);
            }
            if (this.level != LEVEL_LOW) {
                size += CodedOutputByteBufferNano
                        .computeInt32Size(4, this.level);
            }
            if (this.category != CATEGORY_1) {
                size += CodedOutputByteBufferNano
                        .computeInt32Size(5, this.category);
            }
            if (!this.description.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(6, this.description);
            }
            if (!this.detail.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(7, this.detail);
            }
            // The device size recurses into Device and its properties, so a large Device makes
            // every enclosing size computation walk it.
            if (this.device != null) {
                size += CodedOutputByteBufferNano
                        .computeMessageSize(8, this.device);
            }
            if (this.code != 0) {
                size += CodedOutputByteBufferNano
                        .computeInt32Size(9, this.code);
            }
            if (!this.note.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(10, this.note);
            }
            return size;
        }

        /**
         * Reads until end of input. Strings and plain ints are overwritten, level and category are
         * filtered, and device is merged into if it already exists.
         */
        public Entry mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        // 已经到达输入末尾
                        return this;
                    default: {
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        this.name = input.readString();
                        break;
                    }
                    case 18: {
                        this.label = input.readString();
                        break;
                    }
                    // Tag 24 writes the field value directly. In the two cases below, a local
                    // variable also named value shadows the field, so those cases assign the
                    // decoded number to level or category and leave the value field untouched.
                    case 24: {
                        this.value = input.readInt32();
                        break;
                    }
                    // Tag 32 is level. Only 1, 2 and 3 are stored. Zero or 4 on the wire is
                    // consumed and ignored, keeping the previous level.
                    case 32: {
                        int value = input.readInt32();
                        switch (value) {
                            case LEVEL_LOW:
                            case LEVEL_MEDIUM:
                            case LEVEL_HIGH:
                                this.level = value;
                                break;
                        }
                        break;
                    }
                    // Tag 40 is category. 1 through 18 are stored and anything else is dropped, so
                    // a 0 leaves a fresh Entry at CATEGORY_1.
                    case 40: {
                        int value = input.readInt32();
                        switch (value) {
                            case CATEGORY_1: case CATEGORY_2: case CATEGORY_3:
                            case CATEGORY_4: case CATEGORY_5: case CATEGORY_6:
                            case CATEGORY_7: case CATEGORY_8: case CATEGORY_9:
                            case CATEGORY_10: case CATEGORY_11: case CATEGORY_12:
                            case CATEGORY_13: case CATEGORY_14: case CATEGORY_15:
                            case CATEGORY_16: case CATEGORY_17: case CATEGORY_18:
                                this.category = value;
                                break;
                        }
                        break;
                    }
                    case 50: {
                        this.description = input.readString();
                        break;
                    }
                    case 58: {
                        this.detail = input.readString();
                        break;
                    }
                    // Tag 66 is device. It is created once, and repeated occurrences merge into
                    // it, including appending to its properties.
                    case 66: {
                        if (this.device == null) {
                            this.device = new Device();
                        }
                        input.readMessage(this.device);
                        break;
                    }
                    // Tag 72 is code, read as a signed varint with no filtering.
                    case 72: {
                        this.code = input.readInt32();
                        break;
                    }
                    case 82: {
                        this.note = input.readString();
                        break;
                    }
                }
            }
        }

        /**
         * Parses a complete byte array into a new Entry.
         */
        public static Entry parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Entry(), data);
        }

        /**
         * Parses from a reader until readTag returns 0.
         */
        public static Entry parseFrom(CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new Entry().mergeFrom(input);
        }
    }

    /**
     * Wraps a single repeated Property2 field at 999, the same layout as Batch under a different
     * Java name. Node.Block embeds one as its field 3.
     */
    public static final class PropertyList extends
            ExtendableMessageNano<PropertyList> {

        private static volatile PropertyList[] _emptyArray;

        /**
         * Shared zero-length PropertyList array, created lazily under the library lock.
         */
        public static PropertyList[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    // Inner check so that only one PropertyList[0] is published.
                    if (_emptyArray == null) {
                        _emptyArray = new PropertyList[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * Field 999, each non-null element written as a separate entry.
         */
        public Property2[] properties;

        public PropertyList() {
            clear();
        }

        /**
         * Resets properties to the shared empty array and drops unknown data.
         */
        public PropertyList clear() {
            properties = Property2.emptyArray();
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        /**
         * Writes each non-null Property2, then unknown data. An empty list writes nothing.
         */
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {
            if (this.properties != null && this.properties.length > 0) {
                for (int i = 0; i < this.properties.length; i++) {
                    Property2 element = this.properties[i];
                    if (element != null) {
                        output.writeMessage(999, element);
                    }
                }
            }
            super.writeTo(output);
        }

        /**
         * Each non-null element adds two tag bytes, a length varint and its body.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.properties != null && this.properties.length > 0) {
                for (int i = 0; i < this.properties.length; i++) {
                    Property2 element = this.properties[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano
                                .computeMessageSize(999, element);
                    }
                }
            }
            return size;
        }

        /**
         * Only tag 7994 is decoded. Runs are appended after the existing properties.
         */
        public PropertyList mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        // 已经到达输入末尾
                        return this;
                    default: {
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // Look-ahead counts the run length, the existing elements are copied, then the
                    // new elements are parsed in place.
                    case 7994: {
                        int arrayLength = WireFormatNano
                                .getRepeatedFieldArrayLength(input, 7994);
                        int i = this.properties == null ? 0 : this.properties.length;
                        Property2[] newArray = new Property2[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.properties, 0, newArray, 0, i);
                        }
                        // The readTag between elements consumes the already counted next tag.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Property2();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new Property2();
                        input.readMessage(newArray[i]);
                        this.properties = newArray;
                        break;
                    }
                }
            }
        }

        /**
         * Parses a complete byte array into a new PropertyList.
         */
        public static PropertyList parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new PropertyList(), data);
        }

        /**
         * Parses from a reader until readTag returns 0.
         */
        public static PropertyList parseFrom(CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new PropertyList().mergeFrom(input);
        }
    }

    /**
     * A tree node: a name, two Entry lists, child Nodes, Catalogs, nested Blocks, Channels, an
     * optional Event, nested Ranges and tag strings. children makes the type recursive, so
     * writeTo, computeSerializedSize and mergeFrom all recurse once per level of nesting. Report
     * holds Nodes as its repeated field 4.
     */
    public static final class Node extends
            ExtendableMessageNano<Node> {

        private static volatile Node[] _emptyArray;

        /**
         * Shared zero-length Node array, used both for Node.children and for Report.nodes.
         */
        public static Node[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    // Re-checked inside the lock so that children and Report.nodes share the same
                    // instance.
                    if (_emptyArray == null) {
                        _emptyArray = new Node[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * Field 1 (tag 10).
         */
        public java.lang.String name;
        /**
         * Field 2 (tag 18). Kept separate from secondaryEntries, which uses field 6 (tag 50), so
         * the two lists never mix when parsed.
         */
        public Entry[] entries;
        public Entry[] secondaryEntries;
        /**
         * Field 3 (tag 26), child Nodes with the same layout as this one.
         */
        public Node[] children;
        public Catalog[] catalogs;
        /**
         * Field 5 (tag 42), elements of the nested Block class declared below.
         */
        public Block[] blocks;
        public Channel[] channels;
        /**
         * Field 7, null when absent.
         */
        public Event event;
        /**
         * Field 9 (tag 74), elements of the nested Range class declared below.
         */
        public Range[] ranges;
        /**
         * Field 10, repeated strings with the one-byte tag 82.
         */
        public java.lang.String[] tags;

        public Node() {
            clear();
        }

        /**
         * Resets every repeated field to its shared empty array and event to null.
         */
        public Node clear() {
            name = "";
            entries = Entry.emptyArray();
            secondaryEntries = Entry.emptyArray();
            // The unqualified emptyArray() here is Node's own, so children defaults to the shared
            // Node[0].
            children = emptyArray();
            catalogs = Catalog.emptyArray();
            blocks = Block.emptyArray();
            channels = Channel.emptyArray();
            event = null;
            ranges = Range.emptyArray();
            tags = WireFormatNano.EMPTY_STRING_ARRAY;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        /**
         * Writes in field-number order: name, entries, children, catalogs, blocks,
         * secondaryEntries, event, channels, ranges, tags, then unknown data. Null elements in any
         * list are skipped.
         */
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {
            if (!this.name.equals("")) {
                output.writeString(1, this.name);
            }
            if (this.entries != null && this.entries.length > 0) {
                for (int i = 0; i < this.entries.length; i++) {
                    Entry element = this.entries[i];
                    if (element != null) {
                        output.writeMessage(2, element);
                    }
                }
            }
            // Each child is written through writeMessage, which writes the child's length and then
            // calls its writeTo, so a tree of depth d recurses d times.
            if (this.children != null && this.children.length > 0) {
                for (int i = 0; i < this.children.length; i++) {
                    Node element = this.children[i];
                    if (element != null) {
                        output.writeMessage(3, element);
                    }
                }
            }
            if (this.catalogs != null && this.catalogs.length > 0) {
                for (int i = 0; i < this.catalogs.length; i++) {
                    Catalog element = this.catalogs[i];
                    if (element != null) {
                        output.writeMessage(4, element);
                    }
                }
            }
            if (this.blocks != null && this.blocks.length > 0) {
                for (int i = 0; i < this.blocks.length; i++) {
                    Block element = this.blocks[i];
                    if (element != null) {
                        output.writeMessage(5, element);
                    }
                }
            }
            // secondaryEntries is written after blocks, matching its field number 6 rather than
            // its place in the declarations.
            if (this.secondaryEntries != null && this.secondaryEntries.length > 0) {
                for (int i = 0; i < this.secondaryEntries.length; i++) {
                    Entry element = this.secondaryEntries[i];
                    if (element != null) {
                        output.writeMessage(6, element);
                    }
                }
            }
            if (this.event != null) {
                output.writeMessage(7, this.event);
            }
            if (this.channels != null && this.channels.length > 0) {
                for (int i = 0; i < this.channels.length; i++) {
                    Channel element = this.channels[i];
                    if (element != null) {
                        output.writeMessage(8, element);
                    }
                }
            }
            if (this.ranges != null && this.ranges.length > 0) {
                for (int i = 0; i < this.ranges.length; i++) {
                    Range element = this.ranges[i];
                    if (element != null) {
                        output.writeMessage(9, element);
                    }
                }
            }
            // Each tag string becomes its own field-10 entry with tag 82.
            if (this.tags != null && this.tags.length > 0) {
                for (int i = 0; i < this.tags.length; i++) {
                    String element = this.tags[i];
                    if (element != null) {
                        output.writeString(10, element);
                    }
                }
            }
            super.writeTo(output);
        }

        /**
         * Sums every field under writeTo's conditions, recursing into each child Node, Catalog,
         * Block and Channel. For a large tree this walks every descendant.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.name.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(1, this.name);
            }
            if (this.entries != null && this.entries.length > 0) {
                for (int i = 0; i < this.entries.length; i++) {
                    Entry element = this.entries[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano
                                .computeMessageSize(2, element);
                    }
                }
            }
            // Child sizes are computed recursively. Example: one empty child Node adds 1 tag + 1
            // length + 0 = 2 bytes.
            if (this.children != null && this.children.length > 0) {
                for (int i = 0; i < this.children.length; i++) {
                    Node element = this.children[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano
                                .computeMessageSize(3, element);
                    }
                }
            }
            if (this.catalogs != null && this.catalogs.length > 0) {
                for (int i = 0; i < this.catalogs.length; i++) {
                    Catalog element = this.catalogs[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano
                                .computeMessageSize(4, element);
                    }
                }
            }
            if (this.blocks != null && this.blocks.length > 0) {
                for (int i = 0; i < this.blocks.length; i++) {
                    Block element = this.blocks[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano
                                .computeMessageSize(5, element);
                    }
                }
            }
            if (this.secondaryEntries != null && this.secondaryEntries.length > 0) {
                for (int i = 0; i < this.secondaryEntries.length; i++) {
                    Entry element = this.secondaryEntries[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano
                                .computeMessageSize(6, element);
                    }
                }
            }
            if (this.event != null) {
                size += CodedOutputByteBufferNano
                        .computeMessageSize(7, this.event);
            }
            if (this.channels != null && this.channels.length > 0) {
                for (int i = 0; i < this.channels.length; i++) {
                    Channel element = this.channels[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano
                                .computeMessageSize(8, element);
                    }
                }
            }
            if (this.ranges != null && this.ranges.length > 0) {
                for (int i = 0; i < this.ranges.length; i++) {
                    Range element = this.ranges[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano
                                .computeMessageSize(9, element);
                    }
                }
            }
            // One tag byte per non-null string because tag 82 fits in one byte. Example: {"x",
            // "yz"} adds (1 + 1) + (1 + 2) + 2 = 7.
            if (this.tags != null && this.tags.length > 0) {
                int dataCount = 0;
                int dataSize = 0;
                for (int i = 0; i < this.tags.length; i++) {
                    String element = this.tags[i];
                    if (element != null) {
                        dataCount++;
                        dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                    }
                }
                size += dataSize;
                size += dataCount;
            }
            return size;
        }

        /**
         * Reads until end of input. name is overwritten, every list is appended to in runs, and
         * event is merged into if present.
         */
        public Node mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        // 已经到达输入末尾
                        return this;
                    default: {
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        this.name = input.readString();
                        break;
                    }
                    // Tag 18 is a run of primary entries, appended to entries only.
                    case 18: {
                        int arrayLength = WireFormatNano
                                .getRepeatedFieldArrayLength(input, 18);
                        int i = this.entries == null ? 0 : this.entries.length;
                        Entry[] newArray = new Entry[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.entries, 0, newArray, 0, i);
                        }
                        // Each readTag inside the loop consumes the next already counted tag; the
                        // last element's trailing tag goes to the outer loop.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Entry();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new Entry();
                        input.readMessage(newArray[i]);
                        this.entries = newArray;
                        break;
                    }
                    // Tag 26 is a run of child Nodes. Each child's mergeFrom runs inside
                    // readMessage, which bounds it to that child's length.
                    case 26: {
                        int arrayLength = WireFormatNano
                                .getRepeatedFieldArrayLength(input, 26);
                        int i = this.children == null ? 0 : this.children.length;
                        Node[] newArray = new Node[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.children, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Node();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new Node();
                        input.readMessage(newArray[i]);
                        this.children = newArray;
                        break;
                    }
                    // Tag 34 is a run of Catalogs.
                    case 34: {
                        int arrayLength = WireFormatNano
                                .getRepeatedFieldArrayLength(input, 34);
                        int i = this.catalogs == null ? 0 : this.catalogs.length;
                        Catalog[] newArray = new Catalog[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.catalogs, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Catalog();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new Catalog();
                        input.readMessage(newArray[i]);
                        this.catalogs = newArray;
                        break;
                    }
                    // Tag 42 is a run of nested Blocks.
                    case 42: {
                        int arrayLength = WireFormatNano
                                .getRepeatedFieldArrayLength(input, 42);
                        int i = this.blocks == null ? 0 : this.blocks.length;
                        Block[] newArray = new Block[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.blocks, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Block();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new Block();
                        input.readMessage(newArray[i]);
                        this.blocks = newArray;
                        break;
                    }
                    // Tag 50 is a run of secondaryEntries, kept apart from tag 18's entries.
                    case 50: {
                        int arrayLength = WireFormatNano
                                .getRepeatedFieldArrayLength(input, 50);
                        int i = this.secondaryEntries == null ? 0 : this.secondaryEntries.length;
                        Entry[] newArray = new Entry[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.secondaryEntries, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Entry();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new Entry();
                        input.readMessage(newArray[i]);
                        this.secondaryEntries = newArray;
                        break;
                    }
                    // Tag 58 is event. Created once, later occurrences merge into it.
                    case 58: {
                        if (this.event == null) {
                            this.event = new Event();
                        }
                        input.readMessage(this.event);
                        break;
                    }
                    // Tag 66 is a run of Channels.
                    case 66: {
                        int arrayLength = WireFormatNano
                                .getRepeatedFieldArrayLength(input, 66);
                        int i = this.channels == null ? 0 : this.channels.length;
                        Channel[] newArray = new Channel[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.channels, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Channel();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new Channel();
                        input.readMessage(newArray[i]);
                        this.channels = newArray;
                        break;
                    }
                    // Tag 74 is a run of nested Ranges.
                    case 74: {
                        int arrayLength = WireFormatNano
                                .getRepeatedFieldArrayLength(input, 74);
                        int i = this.ranges == null ? 0 : this.ranges.length;
                        Range[] newArray = new Range[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.ranges, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Range();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new Range();
                        input.readMessage(newArray[i]);
                        this.ranges = newArray;
                        break;
                    }
                    // Tag 82 is a run of strings, read straight into a grown String array.
                    case 82: {
                        int arrayLength = WireFormatNano
                                .getRepeatedFieldArrayLength(input, 82);
                        int i = this.tags == null ? 0 : this.tags.length;
                        String[] newArray = new String[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.tags, 0, newArray, 0, i);
                        }
                        // readTag between strings consumes the next tag 82 already counted by the
                        // look-ahead.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.readString();
                            input.readTag();
                        }
                        newArray[i] = input.readString();
                        this.tags = newArray;
                        break;
                    }
                }
            }
        }

        /**
         * Parses a complete byte array into a new Node, including every nested child.
         */
        public static Node parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Node(), data);
        }

        /**
         * Parses from a reader until readTag returns 0.
         */
        public static Node parseFrom(CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new Node().mergeFrom(input);
        }

        /**
         * Two int32 fields and an optional PropertyList, nested in Node and used for Node.blocks.
         * index and count are skipped when zero, and properties is written whenever it is
         * non-null.
         */
        public static final class Block extends
                ExtendableMessageNano<Block> {

            private static volatile Block[] _emptyArray;

            /**
             * Shared zero-length Block array, the default for Node.blocks.
             */
            public static Block[] emptyArray() {
                // Lazily initializes the empty array
                if (_emptyArray == null) {
                    synchronized (
                            InternalNano.LAZY_INIT_LOCK) {
                        // Checked again under the lock so that only one Block[0] exists.
                        if (_emptyArray == null) {
                            _emptyArray = new Block[0];
                        }
                    }
                }
                return _emptyArray;
            }

            /**
             * Field 1 (tag 8).
             */
            public int index;
            /**
             * Field 2 (tag 16).
             */
            public int count;
            /**
             * Field 3, null when absent. This is a PropertyList message wrapping Property2
             * entries, not a bare array.
             */
            public PropertyList properties;

            public Block() {
                clear();
            }

            /**
             * Resets the ints to zero and drops the PropertyList reference.
             */
            public Block clear() {
                index = 0;
                count = 0;
                properties = null;
                unknownFieldData = null;
                cachedSize = -1;
                return this;
            }

            /**
             * Writes index, count and properties in field order, then unknown data.
             */
            public void writeTo(CodedOutputByteBufferNano output)
                    throws java.io.IOException {
                if (this.index != 0) {
                    output.writeInt32(1, this.index);
                }
                if (this.count != 0) {
                    output.writeInt32(2, this.count);
                }
                if (this.properties != null) {
                    output.writeMessage(3, this.properties);
                }
                super.writeTo(output);
            }

            /**
             * Example: index 1 and an empty PropertyList give 2 + 2 = 4 bytes.
             */
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (this.index != 0) {
                    size += CodedOutputByteBufferNano
                            .computeInt32Size(1, this.index);
                }
                if (this.count != 0) {
                    size += CodedOutputByteBufferNano
                            .computeInt32Size(2, this.count);
                }
                if (this.properties != null) {
                    size += CodedOutputByteBufferNano
                            .computeMessageSize(3, this.properties);
                }
                return size;
            }

            /**
             * Reads until end of input. Ints are overwritten, and properties is created once and
             * then merged into.
             */
            public Block mergeFrom(
                    CodedInputByteBufferNano input)
                    throws java.io.IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            // 已经到达输入末尾
                            return this;
                        default: {
                            if (!storeUnknownField(input, tag)) {
                                return this;
                            }
                            break;
                        }
                        case 8: {
                            this.index = input.readInt32();
                            break;
                        }
                        case 16: {
                            this.count = input.readInt32();
                            break;
                        }
                        // Tag 26 is properties. Repeated occurrences merge into one PropertyList,
                        // so their Property2 entries accumulate.
                        case 26: {
                            if (this.properties == null) {
                                this.properties = new PropertyList();
                            }
                            input.readMessage(this.properties);
                            break;
                        }
                    }
                }
            }

            /**
             * Parses a complete byte array into a new Block.
             */
            public static Block parseFrom(byte[] data)
                    throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new Block(), data);
            }

            /**
             * Parses from a reader until readTag returns 0.
             */
            public static Block parseFrom(CodedInputByteBufferNano input)
                    throws java.io.IOException {
                return new Block().mergeFrom(input);
            }
        }

        /**
         * Two int32 fields, start and end, nested in Node and used for Node.ranges. Nothing checks
         * that start is at most end.
         */
        public static final class Range extends
                ExtendableMessageNano<Range> {

            private static volatile Range[] _emptyArray;

            /**
             * Shared zero-length Range array, the default for Node.ranges.
             */
            public static Range[] emptyArray() {
                // Lazily initializes the empty array
                if (_emptyArray == null) {
                    synchronized (
                            InternalNano.LAZY_INIT_LOCK) {
                        // Inner check so that only one Range[0] is published.
                        if (_emptyArray == null) {
                            _emptyArray = new Range[0];
                        }
                    }
                }
                return _emptyArray;
            }

            /**
             * Field 1 (tag 8). Zero is not written.
             */
            public int start;
            /**
             * Field 2 (tag 16). Zero is not written.
             */
            public int end;

            public Range() {
                clear();
            }

            /**
             * Resets both ints to zero, so a cleared Range writes no bytes.
             */
            public Range clear() {
                start = 0;
                end = 0;
                unknownFieldData = null;
                cachedSize = -1;
                return this;
            }

            /**
             * Writes start and end only when nonzero, then unknown data.
             */
            public void writeTo(CodedOutputByteBufferNano output)
                    throws java.io.IOException {
                if (this.start != 0) {
                    output.writeInt32(1, this.start);
                }
                if (this.end != 0) {
                    output.writeInt32(2, this.end);
                }
                super.writeTo(output);
            }

            /**
             * Example: start 10 and end 20 give 2 + 2 = 4 bytes. A negative start would take 11
             * bytes on its own.
             */
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (this.start != 0) {
                    size += CodedOutputByteBufferNano
                            .computeInt32Size(1, this.start);
                }
                if (this.end != 0) {
                    size += CodedOutputByteBufferNano
                            .computeInt32Size(2, this.end);
                }
                return size;
            }

            /**
             * Reads until end of input. A later tag 8 or 16 overwrites the earlier value.
             */
            public Range mergeFrom(
                    CodedInputByteBufferNano input)
                    throws java.io.IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            // 已经到达输入末尾
                            return this;
                        default: {
                            if (!storeUnknownField(input, tag)) {
                                return this;
                            }
                            break;
                        }
                        case 8: {
                            this.start = input.readInt32();
                            break;
                        }
                        case 16: {
                            this.end = input.readInt32();
                            break;
                        }
                    }
                }
            }

            /**
             * Parses a complete byte array into a new Range.
             */
            public static Range parseFrom(byte[] data)
                    throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new Range(), data);
            }

            /**
             * Parses from a reader until readTag returns 0.
             */
            public static Range parseFrom(CodedInputByteBufferNano input)
                    throws java.io.IOException {
                return new Range().mergeFrom(input);
            }
        }
    }

    /**
     * Top-level record: two strings, repeated tags, two repeated int lists (codes and flags),
     * repeated Nodes, Catalogs, Group2s and Entries, an optional Metadata and RecordIndex, and a
     * note. codes and flags are always written unpacked, one tag per value, but mergeFrom accepts
     * both the unpacked tags (80, 88) and the packed ones (82, 90). ReportList holds Reports as
     * its repeated field 1.
     */
    public static final class Report extends
            ExtendableMessageNano<Report> {

        private static volatile Report[] _emptyArray;

        /**
         * Shared zero-length Report array, the default for ReportList.reports.
         */
        public static Report[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    // Re-checked under the lock so that only one Report[0] is published.
                    if (_emptyArray == null) {
                        _emptyArray = new Report[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * Field 1 (tag 10).
         */
        public java.lang.String name;
        public java.lang.String title;
        /**
         * Field 3, repeated strings with tag 26.
         */
        public java.lang.String[] tags;
        /**
         * Field 10. Written unpacked with tag 80, and readable from tag 80 or packed tag 82.
         */
        public int[] codes;
        /**
         * Field 11. Written unpacked with tag 88, and readable from tag 88 or packed tag 90.
         */
        public int[] flags;
        public Node[] nodes;
        public Catalog[] catalogs;
        public Group2[] groups;
        public Entry[] entries;
        /**
         * Field 8, null when absent.
         */
        public Metadata metadata;
        /**
         * Field 9, null when absent.
         */
        public RecordIndex recordIndex;
        /**
         * Field 12 (tag 98), written last among the known fields.
         */
        public java.lang.String note;

        public Report() {
            clear();
        }

        /**
         * Resets the int lists to WireFormatNano.EMPTY_INT_ARRAY and the message lists to their
         * shared empty arrays, nulls both sub-messages and drops unknown data.
         */
        public Report clear() {
            name = "";
            title = "";
            tags = WireFormatNano.EMPTY_STRING_ARRAY;
            codes = WireFormatNano.EMPTY_INT_ARRAY;
            flags = WireFormatNano.EMPTY_INT_ARRAY;
            nodes = Node.emptyArray();
            catalogs = Catalog.emptyArray();
            groups = Group2.emptyArray();
            entries = Entry.emptyArray();
            metadata = null;
            recordIndex = null;
            note = "";
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        /**
         * Writes name, title, tags, nodes, catalogs, groups, entries, metadata and recordIndex,
         * then codes, flags and note, then unknown data. Unlike the message lists, the int lists
         * have no null elements to skip.
         */
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {
            if (!this.name.equals("")) {
                output.writeString(1, this.name);
            }
            if (!this.title.equals("")) {
                output.writeString(2, this.title);
            }
            if (this.tags != null && this.tags.length > 0) {
                for (int i = 0; i < this.tags.length; i++) {
                    String element = this.tags[i];
                    if (element != null) {
                        output.writeString(3, element);
                    }
                }
            }
            if (this.nodes != null && this.nodes.length > 0) {
                for (int i = 0; i < this.nodes.length; i++) {
                    Node element = this.nodes[i];
                    if (element != null) {
                        output.writeMessage(4, element);
                    }
                }
            }
            if (this.catalogs != null && this.catalogs.length > 0) {
                for (int i = 0; i < this.catalogs.length; i++) {
                    Catalog element = this.catalogs[i];
                    if (element != null) {
                        output.writeMessage(5, element);
                    }
                }
            }
            if (this.groups != null && this.groups.length > 0) {
                for (int i = 0; i < this.groups.length; i++) {
                    Group2 element = this.groups[i];
                    if (element != null) {
                        output.writeMessage(6, element);
                    }
                }
            }
            if (this.entries != null && this.entries.length > 0) {
                for (int i = 0; i < this.entries.length; i++) {
                    Entry element = this.entries[i];
                    if (element != null) {
                        output.writeMessage(7, element);
                    }
                }
            }
            if (this.metadata != null) {
                output.writeMessage(8, this.metadata);
            }
            if (this.recordIndex != null) {
                output.writeMessage(9, this.recordIndex);
            }
            // codes and flags are written unpacked, one tag per value
            if (this.codes != null && this.codes.length > 0) {
                for (int i = 0; i < this.codes.length; i++) {
                    // Example: codes {5, 200} writes tag 80 and 5, then tag 80 and 200 as a
                    // two-byte varint, five bytes in all.
                    output.writeInt32(10, this.codes[i]);
                }
            }
            if (this.flags != null && this.flags.length > 0) {
                for (int i = 0; i < this.flags.length; i++) {
                    output.writeInt32(11, this.flags[i]);
                }
            }
            if (!this.note.equals("")) {
                output.writeString(12, this.note);
            }
            super.writeTo(output);
        }

        /**
         * Mirrors writeTo. Repeated strings and ints use the shortcut of summing bodies and then
         * adding one tag byte per element, which holds because tags 26, 80 and 88 each fit in one
         * byte.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.name.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(1, this.name);
            }
            if (!this.title.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(2, this.title);
            }
            // Example: tags {"r"} adds 1 length byte + 1 character + 1 tag byte = 3.
            if (this.tags != null && this.tags.length > 0) {
                int dataCount = 0;
                int dataSize = 0;
                for (int i = 0; i < this.tags.length; i++) {
                    String element = this.tags[i];
                    if (element != null) {
                        dataCount++;
                        dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                    }
                }
                size += dataSize;
                size += dataCount;
            }
            if (this.nodes != null && this.nodes.length > 0) {
                for (int i = 0; i < this.nodes.length; i++) {
                    Node element = this.nodes[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano
                                .computeMessageSize(4, element);
                    }
                }
            }
            if (this.catalogs != null && this.catalogs.length > 0) {
                for (int i = 0; i < this.catalogs.length; i++) {
                    Catalog element = this.catalogs[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano
                                .computeMessageSize(5, element);
                    }
                }
            }
            if (this.groups != null && this.groups.length > 0) {
                for (int i = 0; i < this.groups.length; i++) {
                    Group2 element = this.groups[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano
                                .computeMessageSize(6, element);
                    }
                }
            }
            if (this.entries != null && this.entries.length > 0) {
                for (int i = 0; i < this.entries.length; i++) {
                    Entry element = this.entries[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano
                                .computeMessageSize(7, element);
                    }
                }
            }
            if (this.metadata != null) {
                size += CodedOutputByteBufferNano
                        .computeMessageSize(8, this.metadata);
            }
            if (this.recordIndex != null) {
                size += CodedOutputByteBufferNano
                        .computeMessageSize(9, this.recordIndex);
            }
            // Example: codes {5, 200} gives dataSize 1 + 2 = 3 plus 2 tag bytes, 5, matching the
            // bytes writeTo emits. A negative code adds ten bytes for its value.
            if (this.codes != null && this.codes.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < this.codes.length; i++) {
                    dataSize += CodedOutputByteBufferNano
                            .computeInt32SizeNoTag(this.codes[i]);
                }
                size += dataSize;
                size += this.codes.length;
            }
            if (this.flags != null && this.flags.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < this.flags.length; i++) {
                    dataSize += CodedOutputByteBufferNano
                            .computeInt32SizeNoTag(this.flags[i]);
                }
                size += dataSize;
                // One tag byte per flags value (tag 88). It must stay in step with the one writeInt32 call
                // per value in writeTo.
                size += this.flags.length;
            }
            if (!this.note.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(12, this.note);
            }
            return size;
        }

        /**
         * Reads until end of input. Strings are overwritten, lists are appended to in runs, and
         * metadata and recordIndex are merged into if present. codes and flags each have an
         * unpacked case and a packed case, and both append to the same array.
         */
        public Report mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        // 已经到达输入末尾
                        return this;
                    default: {
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        this.name = input.readString();
                        break;
                    }
                    case 18: {
                        this.title = input.readString();
                        break;
                    }
                    // Tag 26 is a run of strings appended to tags.
                    case 26: {
                        int arrayLength = WireFormatNano
                                .getRepeatedFieldArrayLength(input, 26);
                        int i = this.tags == null ? 0 : this.tags.length;
                        String[] newArray = new String[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.tags, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.readString();
                            input.readTag();
                        }
                        newArray[i] = input.readString();
                        this.tags = newArray;
                        break;
                    }
                    // Tag 34 is a run of Nodes. Each Node parses its whole subtree inside
                    // readMessage.
                    case 34: {
                        int arrayLength = WireFormatNano
                                .getRepeatedFieldArrayLength(input, 34);
                        int i = this.nodes == null ? 0 : this.nodes.length;
                        Node[] newArray = new Node[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.nodes, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Node();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new Node();
                        input.readMessage(newArray[i]);
                        this.nodes = newArray;
                        break;
                    }
                    // Tag 42 is a run of Catalogs.
                    case 42: {
                        int arrayLength = WireFormatNano
                                .getRepeatedFieldArrayLength(input, 42);
                        int i = this.catalogs == null ? 0 : this.catalogs.length;
                        Catalog[] newArray = new Catalog[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.catalogs, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Catalog();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new Catalog();
                        input.readMessage(newArray[i]);
                        this.catalogs = newArray;
                        break;
                    }
                    // Tag 50 is a run of Group2 values.
                    case 50: {
                        int arrayLength = WireFormatNano
                                .getRepeatedFieldArrayLength(input, 50);
                        int i = this.groups == null ? 0 : this.groups.length;
                        Group2[] newArray = new Group2[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.groups, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Group2();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new Group2();
                        input.readMessage(newArray[i]);
                        this.groups = newArray;
                        break;
                    }
                    // Tag 58 is a run of Entries.
                    case 58: {
                        int arrayLength = WireFormatNano
                                .getRepeatedFieldArrayLength(input, 58);
                        int i = this.entries == null ? 0 : this.entries.length;
                        Entry[] newArray = new Entry[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.entries, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Entry();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new Entry();
                        input.readMessage(newArray[i]);
                        this.entries = newArray;
                        break;
                    }
                    // Tag 66 is metadata. It is created once, and later occurrences merge scalars
                    // and append properties.
                    case 66: {
                        if (this.metadata == null) {
                            this.metadata = new Metadata();
                        }
                        input.readMessage(this.metadata);
                        break;
                    }
                    // Tag 74 is recordIndex. It is merged into on repeat, so Records from several
                    // occurrences accumulate.
                    case 74: {
                        if (this.recordIndex == null) {
                            this.recordIndex = new RecordIndex();
                        }
                        input.readMessage(this.recordIndex);
                        break;
                    }
                    // Tag 80 is codes in unpacked form. getRepeatedFieldArrayLength counts
                    // consecutive tag-80 varints, and they are appended after existing codes.
                    case 80: {
                        int arrayLength = WireFormatNano
                                .getRepeatedFieldArrayLength(input, 80);
                        int i = this.codes == null ? 0 : this.codes.length;
                        int[] newArray = new int[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.codes, 0, newArray, 0, i);
                        }
                        // readTag between values consumes the next tag 80, and the last value's
                        // trailing tag goes to the outer loop.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.readInt32();
                            input.readTag();
                        }
                        newArray[i] = input.readInt32();
                        this.codes = newArray;
                        break;
                    }
                    // Tag 82 is codes in packed form: one length-prefixed block of varints. It
                    // appends to the same array as tag 80, so mixed encodings merge in wire order.
                    case 82: {
                        // length is the byte count of the packed block. pushLimit confines reads
                        // to those bytes and returns the previous limit, which popLimit restores.
                        int length = input.readRawVarint32();
                        int limit = input.pushLimit(length);
                        int arrayLength = 0;
                        int startPos = input.getPosition();
                        // The first pass only counts elements so the array can be sized exactly.
                        // Each call to readInt32() advances until the limit leaves no bytes.
                        while (input.getBytesUntilLimit() > 0) {
                            input.readInt32();
                            arrayLength++;
                        }
                        // Rewinding to startPos makes the second pass read the same bytes that
                        // were just counted. Example: a three-byte block holding 1 and 300 counts
                        // 2 values; with one code already present, the new array has length 3.
                        input.rewindToPosition(startPos);
                        int i = this.codes == null ? 0 : this.codes.length;
                        int[] newArray = new int[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.codes, 0, newArray, 0, i);
                        }
                        // No readTag here: packed values sit back to back inside the limit with no
                        // tags between them.
                        for (; i < newArray.length; i++) {
                            newArray[i] = input.readInt32();
                        }
                        this.codes = newArray;
                        // The outer limit is restored only after all values are read, so the outer
                        // loop resumes right after the packed block.
                        input.popLimit(limit);
                        break;
                    }
                    // Tag 88 is flags in unpacked form, appended after existing flags exactly like
                    // codes.
                    case 88: {
                        int arrayLength = WireFormatNano
                                .getRepeatedFieldArrayLength(input, 88);
                        int i = this.flags == null ? 0 : this.flags.length;
                        int[] newArray = new int[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.flags, 0, newArray, 0, i);
                        }
                        // readTag between values consumes the next already counted tag 88.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.readInt32();
                            input.readTag();
                        }
                        newArray[i] = input.readInt32();
                        this.flags = newArray;
                        break;
                    }
                    // Tag 90 is flags in packed form: count within the pushed limit, rewind, grow,
                    // read again, pop the limit.
                    case 90: {
                        int length = input.readRawVarint32();
                        int limit = input.pushLimit(length);
                        int arrayLength = 0;
                        int startPos = input.getPosition();
                        while (input.getBytesUntilLimit() > 0) {
                            input.readInt32();
                            arrayLength++;
                        }
                        // Rewinding lets the array be sized exactly before the values are decoded
                        // a second time.
                        input.rewindToPosition(startPos);
                        int i = this.flags == null ? 0 : this.flags.length;
                        int[] newArray = new int[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.flags, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length; i++) {
                            newArray[i] = input.readInt32();
                        }
                        this.flags = newArray;
                        // Restores the outer limit so that parsing continues after the packed
                        // flags.
                        input.popLimit(limit);
                        break;
                    }
                    // Tag 98 is note (field 12). Later occurrences overwrite earlier ones.
                    case 98: {
                        this.note = input.readString();
                        break;
                    }
                }
            }
        }

        /**
         * Parses a complete byte array into a new Report.
         */
        public static Report parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Report(), data);
        }

        /**
         * Parses from a reader until readTag returns 0.
         */
        public static Report parseFrom(CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new Report().mergeFrom(input);
        }
    }

    /**
     * Wraps a repeated Report at field 1 (tag 10), the outermost container among these types.
     */
    public static final class ReportList extends
            ExtendableMessageNano<ReportList> {

        private static volatile ReportList[] _emptyArray;

        /**
         * Shared zero-length ReportList array, lazily created under the library lock.
         */
        public static ReportList[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    // Checked again under the lock so that concurrent first calls share one array.
                    if (_emptyArray == null) {
                        _emptyArray = new ReportList[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * Field 1, each non-null Report written as its own entry.
         */
        public Report[] reports;

        public ReportList() {
            clear();
        }

        /**
         * Resets reports to the shared empty array and drops unknown data.
         */
        public ReportList clear() {
            reports = Report.emptyArray();
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        /**
         * Writes each non-null Report, then unknown data.
         */
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {
            if (this.reports != null && this.reports.length > 0) {
                for (int i = 0; i < this.reports.length; i++) {
                    Report element = this.reports[i];
                    if (element != null) {
                        output.writeMessage(1, element);
                    }
                }
            }
            super.writeTo(output);
        }

        /**
         * Each Report's size is computed recursively through its whole subtree. An empty Report
         * adds 1 tag + 1 length = 2 bytes.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.reports != null && this.reports.length > 0) {
                for (int i = 0; i < this.reports.length; i++) {
                    Report element = this.reports[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano
                                .computeMessageSize(1, element);
                    }
                }
            }
            return size;
        }

        /**
         * Only tag 10 is decoded; runs of Reports are appended after existing ones.
         */
        public ReportList mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        // 已经到达输入末尾
                        return this;
                    default: {
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // Tag 10 is a run of Reports, counted ahead and appended.
                    case 10: {
                        int arrayLength = WireFormatNano
                                .getRepeatedFieldArrayLength(input, 10);
                        int i = this.reports == null ? 0 : this.reports.length;
                        Report[] newArray = new Report[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.reports, 0, newArray, 0, i);
                        }
                        // readTag between Reports consumes the next already counted tag 10.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Report();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new Report();
                        input.readMessage(newArray[i]);
                        this.reports = newArray;
                        break;
                    }
                }
            }
        }

        /**
         * Parses a complete byte array into a new ReportList.
         */
        public static ReportList parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new ReportList(), data);
        }

        /**
         * Parses from a reader until readTag returns 0.
         */
        public static ReportList parseFrom(CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new ReportList().mergeFrom(input);
        }
    }

    /**
     * Wraps a repeated nested Record at field 1 (tag 10). Report embeds one as field 9.
     */
    public static final class RecordIndex extends
            ExtendableMessageNano<RecordIndex> {

        private static volatile RecordIndex[] _emptyArray;

        /**
         * Shared zero-length RecordIndex array, lazily created.
         */
        public static RecordIndex[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    // Second check under the lock so that one array is published.
                    if (_emptyArray == null) {
                        _emptyArray = new RecordIndex[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * Field 1, each non-null Record written as a separate entry.
         */
        public Record[] records;

        public RecordIndex() {
            clear();
        }

        /**
         * Resets records to the shared empty Record array and drops unknown data.
         */
        public RecordIndex clear() {
            records = Record.emptyArray();
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        /**
         * Writes each non-null Record, then unknown data.
         */
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {
            if (this.records != null && this.records.length > 0) {
                for (int i = 0; i < this.records.length; i++) {
                    Record element = this.records[i];
                    if (element != null) {
                        output.writeMessage(1, element);
                    }
                }
            }
            super.writeTo(output);
        }

        /**
         * Each Record adds 1 tag byte, a length varint and its body.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.records != null && this.records.length > 0) {
                for (int i = 0; i < this.records.length; i++) {
                    Record element = this.records[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano
                                .computeMessageSize(1, element);
                    }
                }
            }
            return size;
        }

        /**
         * Only tag 10 is decoded; runs of Records are appended.
         */
        public RecordIndex mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        // 已经到达输入末尾
                        return this;
                    default: {
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // Tag 10 is a run of Records, counted ahead and appended after existing ones.
                    case 10: {
                        int arrayLength = WireFormatNano
                                .getRepeatedFieldArrayLength(input, 10);
                        int i = this.records == null ? 0 : this.records.length;
                        Record[] newArray = new Record[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.records, 0, newArray, 0, i);
                        }
                        // readTag between Records consumes the next already counted tag.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Record();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new Record();
                        input.readMessage(newArray[i]);
                        this.records = newArray;
                        break;
                    }
                }
            }
        }

        /**
         * Parses a complete byte array into a new RecordIndex.
         */
        public static RecordIndex parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new RecordIndex(), data);
        }

        /**
         * Parses from a reader until readTag returns 0.
         */
        public static RecordIndex parseFrom(CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new RecordIndex().mergeFrom(input);
        }

        /**
         * Two int lists (keys at field 1, flags at field 2) always written packed, two strings at
         * fields 3 and 4, and repeated tag strings at field 6. mergeFrom accepts keys and flags in
         * both packed and unpacked form, appending either to the same array.
         */
        public static final class Record extends
                ExtendableMessageNano<Record> {

            private static volatile Record[] _emptyArray;

            /**
             * Shared zero-length Record array, the default for RecordIndex.records.
             */
            public static Record[] emptyArray() {
                // Lazily initializes the empty array
                if (_emptyArray == null) {
                    synchronized (
                            InternalNano.LAZY_INIT_LOCK) {
                        // Re-checked under the lock so that only one Record[0] is created.
                        if (_emptyArray == null) {
                            _emptyArray = new Record[0];
                        }
                    }
                }
                return _emptyArray;
            }

            /**
             * Field 1. Written packed with tag 10, and readable from packed tag 10 or unpacked tag
             * 8.
             */
            public int[] keys;
            /**
             * Field 3 (tag 26).
             */
            public java.lang.String title;
            /**
             * Field 4 (tag 34).
             */
            public java.lang.String summary;
            /**
             * Field 6 (tag 50), repeated strings written unpacked.
             */
            public java.lang.String[] tags;
            //字段：flags
            public int[] flags;

            public Record() {
                clear();
            }

            /**
             * Resets both int lists to WireFormatNano.EMPTY_INT_ARRAY and the tag strings to
             * WireFormatNano.EMPTY_STRING_ARRAY.
             */
            public Record clear() {
                keys = WireFormatNano.EMPTY_INT_ARRAY;
                title = "";
                summary = "";
                tags = WireFormatNano.EMPTY_STRING_ARRAY;
                flags = WireFormatNano.EMPTY_INT_ARRAY;
                unknownFieldData = null;
                cachedSize = -1;
                return this;
            }

            public void writeTo(CodedOutputByteBufferNano output)
                    throws java.io.IOException {
                // keys and flags are written packed
                if (this.keys != null && this.keys.length > 0) {
                    // The payload length has to be known before the first value is written, so the
                    // values are sized in a separate first pass.
                    int dataSize = 0;
                    for (int i = 0; i < this.keys.length; i++) {
                        dataSize += CodedOutputByteBufferNano
                                .computeInt32SizeNoTag(this.keys[i]);
                    }
                    // Writes the tag by hand as a raw varint: 10 is field 1 with wire type 2. Then
                    // writeRawVarint32(dataSize) writes the block length, and the values follow
                    // with no tags between them.
                    output.writeRawVarint32(10);
                    output.writeRawVarint32(dataSize);
                    for (int i = 0; i < this.keys.length; i++) {
                        output.writeInt32NoTag(this.keys[i]);
                    }
                }
                // Same packed layout for flags, under tag 18 (field 2, wire type 2). An empty list
                // writes nothing at all, not even an empty block.
                if (this.flags != null && this.flags.length > 0) {
                    int dataSize = 0;
                    for (int i = 0; i < this.flags.length; i++) {
                        dataSize += CodedOutputByteBufferNano
                                .computeInt32SizeNoTag(this.flags[i]);
                    }
                    // 18 is written as the raw tag byte for the packed flags block.
                    output.writeRawVarint32(18);
                    output.writeRawVarint32(dataSize);
                    for (int i = 0; i < this.flags.length; i++) {
                        output.writeInt32NoTag(this.flags[i]);
                    }
                }
                if (!this.title.equals("")) {
                    output.writeString(3, this.title);
                }
                if (!this.summary.equals("")) {
                    output.writeString(4, this.summary);
                }
                // Tags are written unpacked, one tag-50 field per non-null string.
                if (this.tags != null && this.tags.length > 0) {
                    for (int i = 0; i < this.tags.length; i++) {
                        String element = this.tags[i];
                        if (element != null) {
                            output.writeString(6, element);
                        }
                    }
                }
                super.writeTo(output);
            }

            /**
             * Mirrors writeTo. For each packed list it adds the bodies, one tag byte and the
             * length varint's size; for tags it adds bodies plus one tag byte per non-null string.
             */
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                // Example: keys {1, 300} gives dataSize 1 + 2 = 3, so the block costs 3 + 1 tag
                // byte + 1 length byte = 5.
                if (this.keys != null && this.keys.length > 0) {
                    int dataSize = 0;
                    for (int i = 0; i < this.keys.length; i++) {
                        dataSize += CodedOutputByteBufferNano
                                .computeInt32SizeNoTag(this.keys[i]);
                    }
                    size += dataSize;
                    // The 1 stands for the single tag byte (10) written first in writeTo, and
                    // computeRawVarint32Size(dataSize) has to match what writeRawVarint32(dataSize) emits there. Changing the tag or
                    // the length write means changing these two lines as well.
                    size += 1;
                    size += CodedOutputByteBufferNano
                            .computeRawVarint32Size(dataSize);
                }
                // Skipped entirely when flags is empty, matching writeTo, which writes no empty
                // block.
                if (this.flags != null && this.flags.length > 0) {
                    int dataSize = 0;
                    for (int i = 0; i < this.flags.length; i++) {
                        dataSize += CodedOutputByteBufferNano
                                .computeInt32SizeNoTag(this.flags[i]);
                    }
                    size += dataSize;
                    // This covers the tag byte 18 plus the length prefix for flags. It mirrors the
                    // writeRawVarint32(18) and writeRawVarint32(dataSize) calls in writeTo.
                    size += 1;
                    size += CodedOutputByteBufferNano
                            .computeRawVarint32Size(dataSize);
                }
                if (!this.title.equals("")) {
                    size += CodedOutputByteBufferNano
                            .computeStringSize(3, this.title);
                }
                if (!this.summary.equals("")) {
                    size += CodedOutputByteBufferNano
                            .computeStringSize(4, this.summary);
                }
                // Example: tags {"a", "bc"} adds (1 + 1) + (1 + 2) + 2 tag bytes = 7.
                if (this.tags != null && this.tags.length > 0) {
                    int dataCount = 0;
                    int dataSize = 0;
                    for (int i = 0; i < this.tags.length; i++) {
                        String element = this.tags[i];
                        if (element != null) {
                            dataCount++;
                            dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                        }
                    }
                    size += dataSize;
                    size += dataCount;
                }


                return size;
            }

            /**
             * Reads until end of input. keys and flags each have a packed case and an unpacked
             * case that append to the same array, strings are overwritten, and tags is appended
             * to.
             */
            public Record mergeFrom(
                    CodedInputByteBufferNano input)
                    throws java.io.IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            // 已经到达输入末尾
                            return this;
                        default: {
                            if (!storeUnknownField(input, tag)) {
                                return this;
                            }
                            break;
                        }
                        // Tag 10 is packed keys. Count the values within the pushed limit, rewind,
                        // grow the array, read them again, then pop the limit.
                        case 10: {
                            int length = input.readRawVarint32();
                            int limit = input.pushLimit(length);
                            int arrayLength = 0;
                            int startPos = input.getPosition();
                            // Each readInt32 moves forward through one varint, so the count equals
                            // the number of values in the block. An empty block gives 0 and leaves
                            // keys with its old contents.
                            while (input.getBytesUntilLimit() > 0) {
                                input.readInt32();
                                arrayLength++;
                            }
                            // Rewinds to the first value so that the second pass decodes the same
                            // bytes into the grown array.
                            input.rewindToPosition(startPos);
                            int i = this.keys == null ? 0 : this.keys.length;
                            int[] newArray = new int[i + arrayLength];
                            if (i != 0) {
                                System.arraycopy(this.keys, 0, newArray, 0, i);
                            }
                            // No readTag here because packed values have no tags between them.
                            for (; i < newArray.length; i++) {
                                newArray[i] = input.readInt32();
                            }
                            this.keys = newArray;
                            // Restores the enclosing limit after the block, so the outer loop
                            // continues right after it.
                            input.popLimit(limit);
                            break;
                        }
                        // Tag 8 is keys in unpacked form, one tag per value. This run is appended
                        // after any keys already read, including packed ones.
                        case 8: {
                            int arrayLength = WireFormatNano
                                    .getRepeatedFieldArrayLength(input, 8);
                            int i = this.keys == null ? 0 : this.keys.length;
                            int[] newArray = new int[i + arrayLength];
                            if (i != 0) {
                                System.arraycopy(this.keys, 0, newArray, 0, i);
                            }
                            // readTag after each value except the last consumes the next already
                            // counted tag 8.
                            for (; i < newArray.length - 1; i++) {
                                newArray[i] = input.readInt32();
                                input.readTag();
                            }
                            newArray[i] = input.readInt32();
                            this.keys = newArray;
                            break;
                        }
                        // Tag 18 is packed flags, decoded in the same two passes as the packed
                        // keys.
                        case 18:{
                            int length = input.readRawVarint32();
                            int limit = input.pushLimit(length);
                            int arrayLength = 0;
                            int startPos = input.getPosition();
                            while (input.getBytesUntilLimit() > 0) {
                                input.readInt32();
                                arrayLength++;
                            }
                            input.rewindToPosition(startPos);
                            int i = this.flags == null ? 0 : this.flags.length;
                            int[] newArray = new int[i + arrayLength];
                            if (i != 0) {
                                System.arraycopy(this.flags, 0, newArray, 0, i);
                            }
                            // Reads exactly the counted number of values; the limit pushed above
                            // matches the block length.
                            for (; i < newArray.length; i++) {
                                newArray[i] = input.readInt32();
                            }
                            this.flags = newArray;
                            input.popLimit(limit);
                            break;
                        }
                        // Tag 16 is flags in unpacked form, appended to the same array as the
                        // packed form.
                        case 16: {
                            int arrayLength = WireFormatNano
                                    .getRepeatedFieldArrayLength(input, 16);
                            int i = this.flags == null ? 0 : this.flags.length;
                            int[] newArray = new int[i + arrayLength];
                            if (i != 0) {
                                System.arraycopy(this.flags, 0, newArray, 0, i);
                            }
                            // readTag between values keeps the reader aligned within the run of
                            // tag 16.
                            for (; i < newArray.length - 1; i++) {
                                newArray[i] = input.readInt32();
                                input.readTag();
                            }
                            newArray[i] = input.readInt32();
                            this.flags = newArray;
                            break;
                        }
                        // Tag 26 is title. A later occurrence overwrites it.
                        case 26: {
                            this.title = input.readString();
                            break;
                        }
                        case 34: {
                            this.summary = input.readString();
                            break;
                        }
                        // Tag 50 is a run of tag strings, appended after existing tags.
                        case 50: {
                            int arrayLength = WireFormatNano
                                    .getRepeatedFieldArrayLength(input, 50);
                            int i = this.tags == null ? 0 : this.tags.length;
                            String[] newArray = new String[i + arrayLength];
                            if (i != 0) {
                                System.arraycopy(this.tags, 0, newArray, 0, i);
                            }
                            // readTag between strings consumes the already counted next tag 50.
                            for (; i < newArray.length - 1; i++) {
                                newArray[i] = input.readString();
                                input.readTag();
                            }
                            newArray[i] = input.readString();
                            this.tags = newArray;
                            break;
                        }
                    }
                }
            }

            /**
             * Parses a complete byte array into a new Record.
             */
            public static Record parseFrom(byte[] data)
                    throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new Record(), data);
            }

            /**
             * Parses from a reader until readTag returns 0.
             */
            public static Record parseFrom(CodedInputByteBufferNano input)
                    throws java.io.IOException {
                return new Record().mergeFrom(input);
            }
        }
    }

    /**
     * Wraps a repeated nested Section at field 1 (tag 10).
     */
    public static final class SectionList extends
            ExtendableMessageNano<SectionList> {

        private static volatile SectionList[] _emptyArray;

        /**
         * Shared zero-length SectionList array, lazily created under the library lock.
         */
        public static SectionList[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    // Checked again under the lock so that only one array is published.
                    if (_emptyArray == null) {
                        _emptyArray = new SectionList[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * Field 1, each non-null Section written as its own entry.
         */
        public Section[] sections;

        public SectionList() {
            clear();
        }

        /**
         * Resets sections to the shared empty Section array and drops unknown data.
         */
        public SectionList clear() {
            sections = Section.emptyArray();
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        /**
         * Writes each non-null Section, then unknown data.
         */
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {
            if (this.sections != null && this.sections.length > 0) {
                for (int i = 0; i < this.sections.length; i++) {
                    Section element = this.sections[i];
                    if (element != null) {
                        output.writeMessage(1, element);
                    }
                }
            }
            super.writeTo(output);
        }

        /**
         * Each Section adds 1 tag byte, a length varint and its body.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.sections != null && this.sections.length > 0) {
                for (int i = 0; i < this.sections.length; i++) {
                    Section element = this.sections[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano
                                .computeMessageSize(1, element);
                    }
                }
            }
            return size;
        }

        /**
         * Only tag 10 is decoded; runs of Sections are appended after existing ones.
         */
        public SectionList mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        // 已经到达输入末尾
                        return this;
                    default: {
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // Tag 10 is a run of Sections, counted ahead and appended.
                    case 10: {
                        int arrayLength = WireFormatNano
                                .getRepeatedFieldArrayLength(input, 10);
                        int i = this.sections == null ? 0 : this.sections.length;
                        Section[] newArray = new Section[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.sections, 0, newArray, 0, i);
                        }
                        // readTag between Sections consumes the next already counted tag 10.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Section();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new Section();
                        input.readMessage(newArray[i]);
                        this.sections = newArray;
                        break;
                    }
                }
            }
        }

        /**
         * Parses a complete byte array into a new SectionList.
         */
        public static SectionList parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new SectionList(), data);
        }

        /**
         * Parses from a reader until readTag returns 0.
         */
        public static SectionList parseFrom(CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new SectionList().mergeFrom(input);
        }

        /**
         * A packed int list at field 1, a label at field 2, and start and end ints at fields 3 and
         * 4. values is always written packed, and either the packed or the unpacked form is
         * accepted when parsing.
         */
        public static final class Section extends
                ExtendableMessageNano<Section> {

            private static volatile Section[] _emptyArray;

            /**
             * Shared zero-length Section array, the default for SectionList.sections.
             */
            public static Section[] emptyArray() {
                // Lazily initializes the empty array
                if (_emptyArray == null) {
                    synchronized (
                            InternalNano.LAZY_INIT_LOCK) {
                        // Second check under the lock, as in every emptyArray here.
                        if (_emptyArray == null) {
                            _emptyArray = new Section[0];
                        }
                    }
                }
                return _emptyArray;
            }

            /**
             * Field 1. Written packed with tag 10, and readable from packed tag 10 or unpacked tag
             * 8.
             */
            public int[] values;
            /**
             * Field 2 (tag 18), written only when non-empty.
             */
            public java.lang.String label;
            /**
             * Field 3 (tag 24). Zero is not written.
             */
            public int start;
            /**
             * Field 4 (tag 32). Zero is not written.
             */
            public int end;

            public Section() {
                clear();
            }

            /**
             * Resets values to WireFormatNano.EMPTY_INT_ARRAY, the strings and ints to their
             * defaults, and drops unknown data.
             */
            public Section clear() {
                values = WireFormatNano.EMPTY_INT_ARRAY;
                label = "";
                start = 0;
                end = 0;
                unknownFieldData = null;
                cachedSize = -1;
                return this;
            }

            public void writeTo(CodedOutputByteBufferNano output)
                    throws java.io.IOException {
                // values are written packed
                if (this.values != null && this.values.length > 0) {
                    // The values are sized first because their total byte length must be written
                    // before them.
                    int dataSize = 0;
                    for (int i = 0; i < this.values.length; i++) {
                        dataSize += CodedOutputByteBufferNano
                                .computeInt32SizeNoTag(this.values[i]);
                    }
                    // Writes raw tag 10 (field 1, wire type 2) and then the block length, followed
                    // by the untagged values.
                    output.writeRawVarint32(10);
                    output.writeRawVarint32(dataSize);
                    for (int i = 0; i < this.values.length; i++) {
                        output.writeInt32NoTag(this.values[i]);
                    }
                }
                // label is written after the packed values, in field-number order.
                if (!this.label.equals("")) {
                    output.writeString(2, this.label);
                }
                if (this.start != 0) {
                    output.writeInt32(3, this.start);
                }
                if (this.end != 0) {
                    output.writeInt32(4, this.end);
                }
                super.writeTo(output);
            }

            /**
             * Mirrors writeTo: the packed block costs its bodies plus one tag byte plus its length
             * varint, and the scalars cost tag plus payload.
             */
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                // Example: values {7, 8, 9} gives dataSize 3, so the block costs 3 + 1 + 1 = 5
                // bytes. Adding start 2 costs 2 more.
                if (this.values != null && this.values.length > 0) {
                    int dataSize = 0;
                    for (int i = 0; i < this.values.length; i++) {
                        dataSize += CodedOutputByteBufferNano
                                .computeInt32SizeNoTag(this.values[i]);
                    }
                    size += dataSize;
                    // The 1 is the tag byte 10 written before the values. computeRawVarint32Size(dataSize) must match
                    // the writeRawVarint32(dataSize) call in writeTo.
                    size += 1;
                    size += CodedOutputByteBufferNano
                            .computeRawVarint32Size(dataSize);
                }
                if (!this.label.equals("")) {
                    size += CodedOutputByteBufferNano
                            .computeStringSize(2, this.label);
                }
                if (this.start != 0) {
                    size += CodedOutputByteBufferNano
                            .computeInt32Size(3, this.start);
                }
                if (this.end != 0) {
                    size += CodedOutputByteBufferNano
                            .computeInt32Size(4, this.end);
                }
                return size;
            }

            /**
             * Reads until end of input. values accepts both packed and unpacked runs and appends
             * either, while label, start and end are overwritten.
             */
            public Section mergeFrom(
                    CodedInputByteBufferNano input)
                    throws java.io.IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            // 已经到达输入末尾
                            return this;
                        default: {
                            if (!storeUnknownField(input, tag)) {
                                return this;
                            }
                            break;
                        }
                        // Tag 10 is packed values: push a limit over the block, count the values,
                        // rewind, grow the array, read again, pop the limit.
                        case 10: {
                            int length = input.readRawVarint32();
                            int limit = input.pushLimit(length);
                            int arrayLength = 0;
                            int startPos = input.getPosition();
                            while (input.getBytesUntilLimit() > 0) {
                                input.readInt32();
                                arrayLength++;
                            }
                            // Rewinds to the first value so that the sized array is filled from
                            // the same bytes just counted.
                            input.rewindToPosition(startPos);
                            int i = this.values == null ? 0 : this.values.length;
                            int[] newArray = new int[i + arrayLength];
                            if (i != 0) {
                                System.arraycopy(this.values, 0, newArray, 0, i);
                            }
                            // Reads without tags between values, exactly as many as were counted.
                            for (; i < newArray.length; i++) {
                                newArray[i] = input.readInt32();
                            }
                            this.values = newArray;
                            // Restores the enclosing limit so that parsing resumes after the
                            // packed block.
                            input.popLimit(limit);
                            break;
                        }
                        // Tag 8 is values in unpacked form. The run is counted and appended after
                        // any existing values.
                        case 8: {
                            int arrayLength = WireFormatNano
                                    .getRepeatedFieldArrayLength(input, 8);
                            int i = this.values == null ? 0 : this.values.length;
                            int[] newArray = new int[i + arrayLength];
                            if (i != 0) {
                                System.arraycopy(this.values, 0, newArray, 0, i);
                            }
                            // readTag after each value except the last consumes the next already
                            // counted tag 8.
                            for (; i < newArray.length - 1; i++) {
                                newArray[i] = input.readInt32();
                                input.readTag();
                            }
                            newArray[i] = input.readInt32();
                            this.values = newArray;
                            break;
                        }
                        // Tag 18 is label. A later occurrence overwrites it.
                        case 18: {
                            this.label = input.readString();
                            break;
                        }
                        case 24: {
                            this.start = input.readInt32();
                            break;
                        }
                        case 32: {
                            this.end = input.readInt32();
                            break;
                        }
                    }
                }
            }

            /**
             * Parses a complete byte array into a new Section.
             */
            public static Section parseFrom(byte[] data)
                    throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new Section(), data);
            }

            /**
             * Parses from a reader until readTag returns 0.
             */
            public static Section parseFrom(CodedInputByteBufferNano input)
                    throws java.io.IOException {
                return new Section().mergeFrom(input);
            }
        }
    }

}
