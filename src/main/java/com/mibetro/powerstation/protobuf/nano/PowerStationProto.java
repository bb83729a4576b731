/*
 * Defines five message types that convert between Java objects and the protobuf binary wire
 * format, using the nano runtime. Response2 is the envelope: it carries exactly one of a boolean
 * or an AuthInfo, UserInfo, SyncInfo or ErrorInfo payload, tracked by a case number. Each type
 * follows the same cycle. clear() resets fields to defaults, mergeFrom reads tags until end of
 * input, and writeTo and computeSerializedSize emit and measure the same fields in the same order.
 * Wire tags follow the standard rule tag = (field number << 3) | wire type, so 8 is field 1 as a
 * varint and 18 is field 2 as length-delimited bytes.
 */
package com.mibetro.powerstation.protobuf.nano;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * The interface holds no methods; it only groups the nested message classes under one name so
 * callers refer to them as PowerStationProto.Response2 and so on.
 */
public interface PowerStationProto {

    /**
     * One-of envelope: payloadCase_ records which of fields 1 to 5 is present, and payload_ holds
     * its value, so setting any payload replaces the previous one.
     */
    public final static class Response2 extends
            com.google.protobuf.nano.ExtendableMessageNano<Response2> {
        public static final int UNSET_0 = 0;

        public static final int UNSET_1 = 1;

        public static final int UNSET_2 = 2;

        public static final int UNSET_3 = 3;

        private static volatile Response2[] _emptyArray;

        /**
         * Returns a shared zero-length array, built on first use, so callers needing an empty
         * Response2[] do not allocate a new one each time.
         */
        public static Response2[] emptyArray() {

            // Double-checked locking: the volatile field makes the unlocked first read see a fully
            // built array, and the second check inside the lock stops two threads from each
            // creating one.
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Response2[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * 0 means no payload is set; values 1 to 5 equal both the wire field number and the
         * matching *_CASE constant, for example 3 for AuthInfo.
         */
        private int payloadCase_ = 0;

        /**
         * Holds a Boolean when the case is 1, or the nested message object for cases 2 to 5; every
         * getter, writeTo and computeSerializedSize casts it based on payloadCase_, so the two
         * must always be changed together.
         */
        private Object payload_;

        public int getPayloadCase() {
            return payloadCase_;
        }

        public static final int AUTH_STATUS_CASE = 1;

        /**
         * Starts from the same defaults as clear(), so a new message has no payload, no unknown
         * fields and no cached size.
         */
        public Response2() {
            clear();
        }

        /**
         * Resets the whole message for reuse, including unknown fields that clearPayload alone
         * leaves in place.
         */
        public Response2 clear() {
            clearPayload();
            unknownFieldData = null;
            // -1 marks the cached serialized size as not computed, so the next size query
            // recomputes it instead of using a stale value.
            cachedSize = -1;
            return this;
        }

        /**
         * Drops only the one-of value; unknownFieldData and cachedSize are untouched.
         */
        public Response2 clearPayload() {
            payloadCase_ = 0;
            payload_ = null;
            return this;
        }

        @Override
        public Response2 mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {

            // Reads fields in any order until the input ends; a field that appears twice is
            // handled again, so the last occurrence of a scalar wins.
            while (true) {
                // readTag returns 0 when the input is exhausted, which the case 0 branch turns
                // into a normal return.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tag 8 = (1 << 3) | 0, field 1 as a varint; storing the bool replaces
                    // whatever payload of another type was there.
                    case 8: {
                        payload_ = input.readBool();
                        payloadCase_ = 1;
                        break;
                    }
                    // Tag 18 = (2 << 3) | 2, field 2 length-delimited; if a UserInfo is already
                    // the payload it is reused, so repeated occurrences merge into one object,
                    // otherwise any other payload is discarded.
                    case 18: {
                        if (payloadCase_ != 2) {
                            payload_ = new UserInfo();
                        }
                        // readMessage reads the length prefix and then runs the nested mergeFrom
                        // only over that many bytes.
                        input.readMessage(
                                (UserInfo) payload_);
                        payloadCase_ = 2;
                        break;
                    }
                    // Tag 26 = (3 << 3) | 2; same reuse-or-replace rule as field 2, for AuthInfo.
                    case 26: {
                        if (payloadCase_ != 3) {
                            payload_ = new AuthInfo();
                        }
                        input.readMessage(
                                (AuthInfo) payload_);
                        payloadCase_ = 3;
                        break;
                    }
                    // Tag 34 = (4 << 3) | 2; same reuse-or-replace rule, for SyncInfo.
                    case 34: {
                        if (payloadCase_ != 4) {
                            payload_ = new SyncInfo();
                        }
                        input.readMessage(
                                (SyncInfo) payload_);
                        payloadCase_ = 4;
                        break;
                    }
                    // Tag 42 = (5 << 3) | 2; same reuse-or-replace rule, for ErrorInfo.
                    case 42: {
                        if (payloadCase_ != 5) {
                            payload_ = new ErrorInfo();
                        }
                        input.readMessage(
                                (ErrorInfo) payload_);
                        payloadCase_ = 5;
                        break;
                    }
                    default: {
                        // Unrecognized tags are kept in unknownFieldData so super.writeTo can emit
                        // them again; a false result ends parsing and returns the message as
                        // filled so far.
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }

        /**
         * Returns false both when the stored bool is false and when another payload (or none) is
         * set; call hasAuthStatus to tell these apart.
         */
        public boolean getAuthStatus() {
            if (payloadCase_ == 1) {
                return (Boolean) payload_;
            }
            return false;
        }

        /**
         * The bool is autoboxed into payload_, and the case becomes 1 even if a message payload
         * was set before.
         */
        public Response2 setAuthStatus(boolean value) {
            payloadCase_ = 1;
            payload_ = value;
            return this;
        }

        public boolean hasAuthStatus() {
            return payloadCase_ == 1;
        }

        public static final int USER_INFO_CASE = 2;

        /**
         * Returns null, not an empty UserInfo, when the payload is absent or of another type.
         */
        public UserInfo getUserInfo() {
            if (payloadCase_ == 2) {
                return (UserInfo) payload_;
            }
            return null;
        }

        /**
         * Null is rejected here, which keeps the rule that cases 2 to 5 always hold a non-null
         * message object for writeTo to serialize.
         */
        public Response2 setUserInfo(UserInfo value) {
            if (value == null) {
                throw new NullPointerException();
            }
            payloadCase_ = 2;
            payload_ = value;
            return this;
        }

        public boolean hasUserInfo() {
            return payloadCase_ == 2;
        }

        public static final int AUTH_INFO_CASE = 3;

        /**
         * Returns null unless the current case is 3.
         */
        public AuthInfo getAuthInfo() {
            if (payloadCase_ == 3) {
                return (AuthInfo) payload_;
            }
            return null;
        }

        /**
         * Same null check and replace behaviour as setUserInfo, for case 3.
         */
        public Response2 setAuthInfo(AuthInfo value) {
            if (value == null) {
                throw new NullPointerException();
            }
            payloadCase_ = 3;
            payload_ = value;
            return this;
        }

        public boolean hasAuthInfo() {
            return payloadCase_ == 3;
        }

        public static final int SYNC_INFO_CASE = 4;

        /**
         * Returns null unless the current case is 4.
         */
        public SyncInfo getSyncInfo() {
            if (payloadCase_ == 4) {
                return (SyncInfo) payload_;
            }
            return null;
        }

        /**
         * Same null check and replace behaviour as setUserInfo, for case 4.
         */
        public Response2 setSyncInfo(SyncInfo value) {
            if (value == null) {
                throw new NullPointerException();
            }
            payloadCase_ = 4;
            payload_ = value;
            return this;
        }

        public boolean hasSyncInfo() {
            return payloadCase_ == 4;
        }

        public static final int ERROR_INFO_CASE = 5;

        /**
         * Returns null unless the current case is 5.
         */
        public ErrorInfo getErrorInfo() {
            if (payloadCase_ == 5) {
                return (ErrorInfo) payload_;
            }
            return null;
        }

        /**
         * Same null check and replace behaviour as setUserInfo, for case 5.
         */
        public Response2 setErrorInfo(ErrorInfo value) {
            if (value == null) {
                throw new NullPointerException();
            }
            payloadCase_ = 5;
            payload_ = value;
            return this;
        }

        public boolean hasErrorInfo() {
            return payloadCase_ == 5;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            // payloadCase_ holds a single value, so at most one of these five branches writes
            // anything; with case 0 only unknown fields are emitted.
            if (payloadCase_ == 1) {
                output.writeBool(
                        1, (Boolean) payload_);
            }
            if (payloadCase_ == 2) {
                output.writeMessage(
                        2, (UserInfo) payload_);
            }
            if (payloadCase_ == 3) {
                output.writeMessage(
                        3, (AuthInfo) payload_);
            }
            if (payloadCase_ == 4) {
                output.writeMessage(
                        4, (SyncInfo) payload_);
            }
            if (payloadCase_ == 5) {
                output.writeMessage(
                        5, (ErrorInfo) payload_);
            }
            // Stored unknown fields are written after the known payload.
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Starts from the size of the stored unknown fields and then adds the payload; each
            // branch must match the writeTo branch for the same case, or a length prefix in an
            // enclosing message would disagree with the bytes written.
            int size = super.computeSerializedSize();
            if (payloadCase_ == 1) {
                // For a bool in field 1 this is one tag byte plus one value byte, so a Response2
                // holding only an auth status measures 2 bytes.
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeBoolSize(
                                1, (Boolean) payload_);
            }
            if (payloadCase_ == 2) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(
                                2, (UserInfo) payload_);
            }
            if (payloadCase_ == 3) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(
                                3, (AuthInfo) payload_);
            }
            if (payloadCase_ == 4) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(
                                4, (SyncInfo) payload_);
            }
            if (payloadCase_ == 5) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(
                                5, (ErrorInfo) payload_);
            }
            return size;
        }

        /**
         * Builds a fresh message and fills it from the whole array; malformed bytes raise
         * InvalidProtocolBufferNanoException instead of returning a partial result.
         */
        public static Response2 parseFrom(
                byte[] data)
                throws InvalidProtocolBufferNanoException {
            return com.google.protobuf.nano.MessageNano.mergeFrom(
                    new Response2(), data);
        }

        /**
         * Reads from an existing stream until its end, with the same parse rules as mergeFrom.
         */
        public static Response2 parseFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            return new Response2().mergeFrom(input);
        }
    }

    /**
     * Message with a byte blob, two strings and an optional nested metadata message.
     */
    public final static class AuthInfo extends
            com.google.protobuf.nano.ExtendableMessageNano<AuthInfo> {
        private static volatile AuthInfo[] _emptyArray;

        public static AuthInfo[] emptyArray() {

            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new AuthInfo[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * Defaults to the shared empty array, not null, so writeTo and the size computation can
         * use it without a null check.
         */
        public byte[] data;

        public String token;

        /**
         * null means the metadata field is absent; writeTo and computeSerializedSize skip it in
         * that case.
         */
        public PowerStationMessages.FloatValue metadata;

        public String nonce;

        public AuthInfo() {
            clear();
        }

        public AuthInfo clear() {
            data = WireFormatNano.EMPTY_BYTES;
            token = "";
            metadata = null;
            nonce = "";
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        public AuthInfo mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tag 10 = (1 << 3) | 2, the length-delimited bytes of field 1.
                    case 10: {
                        data = input.readBytes();
                        break;
                    }
                    case 18: {
                        token = input.readString();
                        break;
                    }
                    case 26: {
                        // An existing metadata object is reused, so several occurrences of field 3
                        // merge into one instance.
                        if (metadata == null) {
                            metadata = new PowerStationMessages.FloatValue();
                        }
                        input.readMessage(
                                metadata);
                        break;
                    }
                    case 34: {
                        nonce = input.readString();
                        break;
                    }
                    default: {
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            // Unlike token and nonce, data is written even when empty, as tag 10 plus a zero
            // length, so a cleared AuthInfo still serializes to 2 bytes.
            output.writeBytes(1, data);
            // Empty strings are left off the wire; a parse of such output gives back "" through
            // clear(), so the round trip keeps the value.
            if (!this.token.equals("")) {
                output.writeString(2, this.token);
            }
            if (this.metadata != null) {
                output.writeMessage(3, this.metadata);
            }
            if (!this.nonce.equals("")) {
                output.writeString(4, this.nonce);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Mirrors writeTo exactly: data is always counted, while token, metadata and nonce are
            // counted only under the same conditions used for writing.
            size += CodedOutputByteBufferNano.computeBytesSize(1, data);
            if (!this.token.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.token);
            }
            if (this.metadata != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(3, this.metadata);
            }
            if (!this.nonce.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, this.nonce);
            }
            return size;
        }

        public static AuthInfo parseFrom(
                byte[] data)
                throws InvalidProtocolBufferNanoException {
            return com.google.protobuf.nano.MessageNano.mergeFrom(
                    new AuthInfo(), data);
        }

        public static AuthInfo parseFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            return new AuthInfo().mergeFrom(input);
        }
    }

    /**
     * Message with a numeric id, a numeric level and a name.
     */
    public final static class UserInfo extends
            com.google.protobuf.nano.ExtendableMessageNano<UserInfo> {
        private static volatile UserInfo[] _emptyArray;

        public static UserInfo[] emptyArray() {

            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new UserInfo[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * Read as an unsigned 64-bit value into a signed long, so ids of 2^63 and above appear
         * negative in Java.
         */
        public long userId;

        /**
         * Read as an unsigned 32-bit value into a signed int, so levels of 2^31 and above appear
         * negative in Java.
         */
        public int level;

        public String name;

        public UserInfo() {
            clear();
        }

        public UserInfo clear() {
            userId = 0L;
            level = 0;
            name = "";
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        public UserInfo mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tag 8 = field 1 varint, tag 16 = field 2 varint, and tag 26 below is field 3
                    // length-delimited.
                    case 8: {
                        userId = input.readUInt64();
                        break;
                    }
                    case 16: {
                        level = input.readUInt32();
                        break;
                    }
                    case 26: {
                        name = input.readString();
                        break;
                    }
                    default: {
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            // userId is written even when 0, as tag 8 and a single zero byte, while level and name
            // are skipped at their defaults.
            output.writeUInt64(1, this.userId);
            if (this.level != 0) {
                output.writeUInt32(2, this.level);
            }
            if (!this.name.equals("")) {
                output.writeString(3, this.name);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Must follow the same always/conditional split as writeTo; a zero userId adds 2 bytes
            // here, matching what is written.
            size += CodedOutputByteBufferNano.computeUInt64Size(1, this.userId);
            if (this.level != 0) {
                size += CodedOutputByteBufferNano.computeUInt32Size(2, this.level);
            }
            if (!this.name.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.name);
            }
            return size;
        }

        public static UserInfo parseFrom(
                byte[] data)
                throws InvalidProtocolBufferNanoException {
            return com.google.protobuf.nano.MessageNano.mergeFrom(
                    new UserInfo(), data);
        }

        public static UserInfo parseFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            return new UserInfo().mergeFrom(input);
        }
    }

    /**
     * Message with a byte blob, a numeric timestamp and an optional nested metadata message.
     */
    public final static class SyncInfo extends
            com.google.protobuf.nano.ExtendableMessageNano<SyncInfo> {
        private static volatile SyncInfo[] _emptyArray;

        public static SyncInfo[] emptyArray() {

            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new SyncInfo[0];
                    }
                }
            }
            return _emptyArray;
        }

        public byte[] data;

        /**
         * Read as an unsigned 64-bit value into a signed long.
         */
        public long timestamp;

        public PowerStationMessages.FloatValue metadata;

        public SyncInfo() {
            clear();
        }

        public SyncInfo clear() {
            data = WireFormatNano.EMPTY_BYTES;
            timestamp = 0L;
            metadata = null;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        public SyncInfo mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10: {
                        data = input.readBytes();
                        break;
                    }
                    case 16: {
                        timestamp = input.readUInt64();
                        break;
                    }
                    case 26: {
                        // An existing metadata object is reused, so several occurrences of field 3
                        // merge into one instance.
                        if (metadata == null) {
                            metadata = new PowerStationMessages.FloatValue();
                        }
                        input.readMessage(
                                metadata);
                        break;
                    }
                    default: {
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            // Both data and timestamp are written at their defaults, so a cleared SyncInfo
            // serializes to 4 bytes: 2 for the empty bytes field and 2 for the zero timestamp.
            output.writeBytes(1, data);
            output.writeUInt64(2, this.timestamp);
            if (this.metadata != null) {
                output.writeMessage(3, this.metadata);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Mirrors writeTo: fields 1 and 2 are always counted, and metadata only when present.
            size += CodedOutputByteBufferNano.computeBytesSize(1, data);
            size += CodedOutputByteBufferNano.computeUInt64Size(2, this.timestamp);
            if (this.metadata != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(3, this.metadata);
            }
            return size;
        }

        public static SyncInfo parseFrom(
                byte[] data)
                throws InvalidProtocolBufferNanoException {
            return com.google.protobuf.nano.MessageNano.mergeFrom(
                    new SyncInfo(), data);
        }

        public static SyncInfo parseFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            return new SyncInfo().mergeFrom(input);
        }
    }

    /**
     * Message with a numeric code limited to the ERROR_CODE_* values and a text message.
     */
    public final static class ErrorInfo extends
            com.google.protobuf.nano.ExtendableMessageNano<ErrorInfo> {

        /**
         * Eleven accepted code values, 0 to 10; mergeFrom keeps only these, and code falls back to
         * 0 through clear().
         */
        public static final int ERROR_CODE_0 = 0;

        public static final int ERROR_CODE_1 = 1;

        public static final int ERROR_CODE_2 = 2;

        public static final int ERROR_CODE_3 = 3;

        public static final int ERROR_CODE_4 = 4;

        public static final int ERROR_CODE_5 = 5;

        public static final int ERROR_CODE_6 = 6;

        public static final int ERROR_CODE_7 = 7;

        public static final int ERROR_CODE_8 = 8;

        public static final int ERROR_CODE_9 = 9;

        public static final int ERROR_CODE_10 = 10;

        private static volatile ErrorInfo[] _emptyArray;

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

        /**
         * Parsing keeps this within 0 to 10, but direct assignment is not checked, so writeTo
         * emits whatever int the field holds.
         */
        public int code;

        public String message;

        public ErrorInfo() {
            clear();
        }

        public ErrorInfo clear() {
            code = 0;
            message = "";
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        public ErrorInfo mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8: {
                        // Read as a signed 32-bit varint; for example, 12 would leave code at its
                        // earlier value, while 4 is stored.
                        int value = input.readInt32();
                        // unknown codes are ignored and leave the current value
                        switch (value) {
                            case ERROR_CODE_0:
                            case ERROR_CODE_1:
                            case ERROR_CODE_2:
                            case ERROR_CODE_3:
                            case ERROR_CODE_4:
                            case ERROR_CODE_5:
                            case ERROR_CODE_6:
                            case ERROR_CODE_7:
                            case ERROR_CODE_8:
                            case ERROR_CODE_9:
                            case ERROR_CODE_10:
                                code = value;
                                break;
                        }
                        break;
                    }
                    case 18: {
                        message = input.readString();
                        break;
                    }
                    default: {
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            // code is written even when 0, as tag 8 and a single zero byte, so an ErrorInfo with
            // no message still serializes to 2 bytes.
            output.writeInt32(1, this.code);
            if (!this.message.equals("")) {
                output.writeString(2, this.message);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Must match writeTo: code is always counted, and message only when it is not empty.
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.code);
            if (!this.message.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.message);
            }
            return size;
        }

        /**
         * Builds a fresh ErrorInfo and fills it from the whole array; malformed bytes raise
         * InvalidProtocolBufferNanoException.
         */
        public static ErrorInfo parseFrom(
                byte[] data)
                throws InvalidProtocolBufferNanoException {
            return com.google.protobuf.nano.MessageNano.mergeFrom(
                    new ErrorInfo(), data);
        }

        /**
         * Parses from a stream until its end, with the same code filtering as mergeFrom.
         */
        public static ErrorInfo parseFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            return new ErrorInfo().mergeFrom(input);
        }
    }
}
