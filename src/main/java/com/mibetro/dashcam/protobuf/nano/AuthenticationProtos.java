/*
 * Defines the nano-protobuf messages of an authentication exchange. Authentication carries at most
 * one payload: a bool status, a UserInfo, an AuthInfo, a SyncInfo or an ErrorInfo. AuthInfo and
 * SyncInfo also nest a CommonProtos.CompanionDevice. Every message follows the same cycle: clear
 * sets the defaults, writeTo and computeSerializedSize emit and count the same fields in the same
 * order, mergeFrom reads tagged fields until the input ends, and parseFrom merges into a fresh
 * instance. Unknown fields are kept by the base class and written back after the known ones.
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
 * Member classes of an interface are implicitly static, so each message can be created without an
 * outer instance.
 */
public interface AuthenticationProtos {

    /**
     * Holds at most one payload at a time. payloadCase_ records which of field numbers 1 to 5
     * payload_ holds, with 0 meaning none, and every setter replaces whatever case was set before.
     */
    public  final class Authentication extends
            ExtendableMessageNano<Authentication> {
        /**
         * A shared zero-length array created at most once. Being volatile lets the double-checked
         * lazy initialisation in emptyArray publish it safely across threads.
         */
        private static volatile Authentication[] _emptyArray;

        public static Authentication[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    // The second null check, made under the library-wide lock, stops two racing
                    // threads from each creating an array.
                    if (_emptyArray == null) {
                        _emptyArray = new Authentication[0];
                    }
                }
            }
            return _emptyArray;
        }

        public static final int AUTH_STATUS = 0;
        public static final int AUTH_START = 1;
        public static final int AUTH_RESULT = 2;
        public static final int AUTH_SYNC = 3;
        public static final int AUTH_ABORT = 255;

        // oneof payload
        public static final int AUTH_STATUS_FIELD_NUMBER = 1;
        /**
         * These equal the payloadCase_ values used below, so a case number and its field number
         * are the same.
         */
        public static final int USER_INFO_FIELD_NUMBER = 2;
        public static final int AUTH_INFO_FIELD_NUMBER = 3;
        public static final int SYNC_INFO_FIELD_NUMBER = 4;
        public static final int ERROR_INFO_FIELD_NUMBER = 5;
        /**
         * Decides how payload_ is cast when writing, sizing and reading. Any value other than 1 to
         * 5 writes no payload.
         */
        private int payloadCase_ = 0;
        /**
         * Holds a boxed Boolean for case 1; otherwise it holds the message object of the current
         * case.
         */
        private Object payload_;
        public int getPayloadCase() {
            return this.payloadCase_;
        }

        /**
         * Drops only the payload. Unknown fields and the cached size are left as they are.
         */
        public Authentication clearPayload() {
            this.payloadCase_ = 0;
            this.payload_ = null;
            return this;
        }


        public Authentication() {
            clear();
        }

        /**
         * The constructor calls this too. A cachedSize of -1 marks the size as not yet computed,
         * so the next size query recomputes it.
         */
        public Authentication clear() {
            clearPayload();
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            // Presence comes from the case, not from the value: after setAuthStatus(false) the
            // field is still written, as tag 8 followed by a 0 byte.
            if (this.payloadCase_ == 1) {
                output.writeBool(
                        1, (Boolean) this.payload_);
            }
            // Cases 2 to 5 all cast to MessageNano. Setters and mergeFrom keep payload_ consistent
            // with the case, so these casts hold.
            if (this.payloadCase_ == 2) {
                output.writeMessage(
                        2, (MessageNano) this.payload_);
            }
            if (this.payloadCase_ == 3) {
                output.writeMessage(
                        3, (MessageNano) this.payload_);
            }
            if (this.payloadCase_ == 4) {
                output.writeMessage(
                        4, (MessageNano) this.payload_);
            }
            if (this.payloadCase_ == 5) {
                output.writeMessage(
                        5, (MessageNano) this.payload_);
            }
            // Unknown fields stored during mergeFrom are appended after the payload.
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Must add exactly what writeTo writes, field for field. Otherwise the length prefix
            // of this message inside a parent would not match its bytes.
            int size = super.computeSerializedSize();
            if (this.payloadCase_ == 1) {
                size += CodedOutputByteBufferNano
                        .computeBoolSize(
                                1, (Boolean) this.payload_);
            }
            if (this.payloadCase_ == 2) {
                size += CodedOutputByteBufferNano
                        .computeMessageSize(
                                2, (MessageNano) this.payload_);
            }
            if (this.payloadCase_ == 3) {
                size += CodedOutputByteBufferNano
                        .computeMessageSize(
                                3, (MessageNano) this.payload_);
            }
            if (this.payloadCase_ == 4) {
                size += CodedOutputByteBufferNano
                        .computeMessageSize(
                                4, (MessageNano) this.payload_);
            }
            if (this.payloadCase_ == 5) {
                size += CodedOutputByteBufferNano
                        .computeMessageSize(
                                5, (MessageNano) this.payload_);
            }

            return size;
        }

        @Override
        public Authentication mergeFrom(
                CodedInputByteBufferNano input)
                throws IOException {
            // Each tag is the field number shifted left three bits, plus the wire type. For
            // example, 8 is field 1 as a varint (1<<3|0), 18 is field 2 length-delimited (2<<3|2),
            // and 42 is field 5 (5<<3|2).
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    // readTag yields 0 at the end of the input, which ends parsing and returns
                    // this message.
                    case 0:
                        return this;
                    default: {
                        // Unrecognised tags are stored for later re-serialisation. A false result
                        // stops parsing and returns what was read so far.
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 8: {
                        // A bool payload replaces any earlier payload, whatever case was set.
                        this.payload_ = input.readBool();
                        this.payloadCase_ = 1;
                        break;
                    }
                    case 18: {
                        // If the same case is already set, the new bytes merge into the existing
                        // message, so a field repeated in the input combines rather than replaces.
                        // Any other case is discarded for a fresh message.
                        if (this.payloadCase_ != 2) {
                            this.payload_ = new UserInfo();
                        }
                        input.readMessage(
                                (MessageNano) this.payload_);
                        this.payloadCase_ = 2;
                        break;
                    }
                    case 26: {
                        if (this.payloadCase_ != 3) {
                            this.payload_ = new AuthInfo();
                        }
                        input.readMessage(
                                (MessageNano) this.payload_);
                        this.payloadCase_ = 3;
                        break;
                    }
                    case 34: {
                        if (this.payloadCase_ != 4) {
                            this.payload_ = new SyncInfo();
                        }
                        input.readMessage(
                                (MessageNano) this.payload_);
                        this.payloadCase_ = 4;
                        break;
                    }
                    case 42: {
                        if (this.payloadCase_ != 5) {
                            this.payload_ = new ErrorInfo();
                        }
                        input.readMessage(
                                (MessageNano) this.payload_);
                        this.payloadCase_ = 5;
                        break;
                    }
                }
            }
        }

        /**
         * MessageNano.mergeFrom reads the whole array and rejects malformed input with
         * InvalidProtocolBufferNanoException.
         */
        public static Authentication parseFrom(
                byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano
                    .mergeFrom(new Authentication(), data);
        }

        /**
         * Reads from the current position until readTag returns 0 or an unknown field cannot be
         * stored.
         */
        public static Authentication parseFrom(
                CodedInputByteBufferNano input)
                throws IOException {
            return new Authentication()
                    .mergeFrom(input);
        }

        /**
         * <code>bool authStatus = 1;</code>
         */
        public boolean getAuthStatus() {
            // Returns false both when the status is false and when another payload case is set.
            // hasAuthStatus tells these two apart.
            if (this.payloadCase_ == 1) {
                return (Boolean) this.payload_;
            }
            return false;
        }
        /**
         * <code>bool authStatus = 1;</code>
         */
        public Authentication setAuthStatus(boolean value) {
            // Replaces any message payload; the value is autoboxed into payload_.
            this.payloadCase_ = 1;
            this.payload_ = value;
            return this;
        }
        public boolean hasAuthStatus() {
            return this.payloadCase_ == 1;
        }


        /**
         * Returns null unless the case is 2, including when a different payload is set.
         */
        public UserInfo getUserInfo() {
            if (this.payloadCase_ == 2) {
                return (UserInfo) this.payload_;
            }
            return null;
        }
        public Authentication setUserInfo(UserInfo value) {
            // Null is rejected so that case 2 always has a message for writeTo to write. The same
            // holds for the other message setters.
            if (value == null) {
                throw new NullPointerException();
            }
            this.payloadCase_ = 2;
            // The given instance is stored itself, not copied, so later changes to it show up in
            // this message.
            this.payload_ = value;
            return this;
        }
        public boolean hasUserInfo() {
            return this.payloadCase_ == 2;
        }


        public AuthInfo getAuthInfo() {
            if (this.payloadCase_ == 3) {
                return (AuthInfo) this.payload_;
            }
            return null;
        }
        public Authentication setAuthInfo(AuthInfo value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.payloadCase_ = 3;
            this.payload_ = value;
            return this;
        }
        public boolean hasAuthInfo() {
            return this.payloadCase_ == 3;
        }


        public SyncInfo getSyncInfo() {
            if (this.payloadCase_ == 4) {
                return (SyncInfo) this.payload_;
            }
            return null;
        }
        public Authentication setSyncInfo(SyncInfo value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.payloadCase_ = 4;
            this.payload_ = value;
            return this;
        }
        public boolean hasSyncInfo() {
            return this.payloadCase_ == 4;
        }


        public ErrorInfo getErrorInfo() {
            if (this.payloadCase_ == 5) {
                return (ErrorInfo) this.payload_;
            }
            return null;
        }
        public Authentication setErrorInfo(ErrorInfo value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.payloadCase_ = 5;
            this.payload_ = value;
            return this;
        }
        public boolean hasErrorInfo() {
            return this.payloadCase_ == 5;
        }

    }

    /**
     * Plain message with three public fields that callers read and assign directly.
     */
    public  final class UserInfo extends
            ExtendableMessageNano<UserInfo> {
        private static volatile UserInfo[] _emptyArray;

        public static UserInfo[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new UserInfo[0];
                    }
                }
            }
            return _emptyArray;
        }

        public long userId;
        public int passkey;
        /**
         * Must stay non-null, because writeTo and computeSerializedSize call equals on it.
         */
        public String nickName;

        public UserInfo() {
            clear();
        }

        public UserInfo clear() {
            userId = 0L;
            passkey = 0;
            nickName = "";
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            // userId is written even when it is 0, while passkey and nickName are skipped at their
            // defaults. A cleared UserInfo therefore serialises to two bytes: tag 8 and a zero
            // varint.
            output.writeUInt64(1, this.userId);
            if (this.passkey != 0) {
                output.writeUInt32(2, this.passkey);
            }
            if (!this.nickName.equals("")) {
                output.writeString(3, this.nickName);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Counts userId unconditionally to match writeTo; that is 2 bytes when the value is 0.
            size += CodedOutputByteBufferNano
                    .computeUInt64Size(1, this.userId);
            if (this.passkey != 0) {
                size += CodedOutputByteBufferNano
                        .computeUInt32Size(2, this.passkey);
            }
            if (!this.nickName.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(3, this.nickName);
            }
            return size;
        }

        @Override
        public UserInfo mergeFrom(
                CodedInputByteBufferNano input)
                throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 8: {
                        // A later occurrence of the same field overwrites the earlier value.
                        this.userId = input.readUInt64();
                        break;
                    }
                    case 16: {
                        // Read into an int, so values above Integer.MAX_VALUE come out negative.
                        this.passkey = input.readUInt32();
                        break;
                    }
                    case 26: {
                        this.nickName = input.readString();
                        break;
                    }
                }
            }
        }

        public static UserInfo parseFrom(
                byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano
                    .mergeFrom(new UserInfo(), data);
        }

        public static UserInfo parseFrom(
                CodedInputByteBufferNano input)
                throws IOException {
            return new UserInfo()
                    .mergeFrom(input);
        }
    }

    /**
     * Carries eleven fields, one of them a nested CompanionDevice. Only encryptData is always
     * written; the other fields are written only when they differ from their cleared defaults.
     */
    public  final class AuthInfo extends
            ExtendableMessageNano<AuthInfo> {
        private static volatile AuthInfo[] _emptyArray;

        public static AuthInfo[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new AuthInfo[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * The String fields must stay non-null, because writeTo and computeSerializedSize call
         * equals on each of them.
         */
        public byte[] encryptData;
        public String did;
        public String wifiMac;
        public String wifiSsid;
        public boolean firstRun;
        public CommonProtos.CompanionDevice companionDevice;
        public String authTime;
        public String hostInfo;
        public String devVersion;
        public boolean wifiChannelFlag;
        public String edogDataVersion;

        public AuthInfo() {
            clear();
        }

        public AuthInfo clear() {
            // Cleared to the library's shared empty byte array rather than null, so field 1 can
            // always be written.
            encryptData = WireFormatNano.
                    EMPTY_BYTES;
            did = "";
            wifiMac = "";
            wifiSsid = "";
            firstRun = false;
            companionDevice = null;
            authTime = "";
            hostInfo = "";
            devVersion = "";
            wifiChannelFlag = false;
            edogDataVersion = "";
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            // Written even when empty. A zero-length array still costs two bytes: tag 10 and a
            // length of 0.
            output.writeBytes(1, this.encryptData);
            if (!this.did.equals("")) {
                output.writeString(2, this.did);
            }
            if (!this.wifiMac.equals("")) {
                output.writeString(3, this.wifiMac);
            }
            if (!this.wifiSsid.equals("")) {
                output.writeString(4, this.wifiSsid);
            }
            if (this.firstRun != false) {
                output.writeBool(5, this.firstRun);
            }
            // A null companionDevice means the field is absent. Any non-null instance is written,
            // even an empty one.
            if (this.companionDevice != null) {
                output.writeMessage(6, this.companionDevice);
            }
            if (!this.authTime.equals("")) {
                output.writeString(7, this.authTime);
            }
            if (!this.hostInfo.equals("")) {
                output.writeString(8, this.hostInfo);
            }
            if (!this.devVersion.equals("")) {
                output.writeString(9, this.devVersion);
            }
            if (this.wifiChannelFlag != false) {
                output.writeBool(10, this.wifiChannelFlag);
            }
            if (!this.edogDataVersion.equals("")) {
                output.writeString(11, this.edogDataVersion);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Mirrors writeTo line for line, including the unconditional encryptData entry.
            size += CodedOutputByteBufferNano
                    .computeBytesSize(1, this.encryptData);
            if (!this.did.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(2, this.did);
            }
            if (!this.wifiMac.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(3, this.wifiMac);
            }
            if (!this.wifiSsid.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(4, this.wifiSsid);
            }
            if (this.firstRun != false) {
                size += CodedOutputByteBufferNano
                        .computeBoolSize(5, this.firstRun);
            }
            if (this.companionDevice != null) {
                size += CodedOutputByteBufferNano
                        .computeMessageSize(6, this.companionDevice);
            }
            if (!this.authTime.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(7, this.authTime);
            }
            if (!this.hostInfo.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(8, this.hostInfo);
            }
            if (!this.devVersion.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(9, this.devVersion);
            }
            if (this.wifiChannelFlag != false) {
                size += CodedOutputByteBufferNano
                        .computeBoolSize(10, this.wifiChannelFlag);
            }
            if (!this.edogDataVersion.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(11, this.edogDataVersion);
            }
            return size;
        }

        @Override
        public AuthInfo mergeFrom(
                CodedInputByteBufferNano input)
                throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // Tags are the field number times eight, plus 2 for bytes, strings and
                    // messages or plus 0 for bools. So field 5 gives 40, field 6 gives 50 and
                    // field 10 gives 80.
                    case 10: {
                        this.encryptData = input.readBytes();
                        break;
                    }
                    case 18: {
                        this.did = input.readString();
                        break;
                    }
                    case 26: {
                        this.wifiMac = input.readString();
                        break;
                    }
                    case 34: {
                        this.wifiSsid = input.readString();
                        break;
                    }
                    case 40: {
                        this.firstRun = input.readBool();
                        break;
                    }
                    case 50: {
                        // An existing CompanionDevice is merged into, so several field-6 entries
                        // combine into one instance.
                        if (this.companionDevice == null) {
                            this.companionDevice = new CommonProtos.CompanionDevice();
                        }
                        input.readMessage(
                                this.companionDevice);
                        break;
                    }
                    case 58: {
                        this.authTime = input.readString();
                        break;
                    }
                    case 66: {
                        this.hostInfo = input.readString();
                        break;
                    }
                    case 74: {
                        this.devVersion = input.readString();
                        break;
                    }
                    case 80: {
                        this.wifiChannelFlag = input.readBool();
                        break;
                    }
                    case 90: {
                        this.edogDataVersion = input.readString();
                        break;
                    }
                }
            }
        }

        public static AuthInfo parseFrom(
                byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano
                    .mergeFrom(new AuthInfo(), data);
        }

        public static AuthInfo parseFrom(
                CodedInputByteBufferNano input)
                throws IOException {
            return new AuthInfo()
                    .mergeFrom(input);
        }
    }

    /**
     * Three fields. encryptData and userId are always written; companionDevice is written only
     * when it is non-null.
     */
    public  final class SyncInfo extends
            ExtendableMessageNano<SyncInfo> {
        private static volatile SyncInfo[] _emptyArray;

        public static SyncInfo[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new SyncInfo[0];
                    }
                }
            }
            return _emptyArray;
        }

        public byte[] encryptData;
        public long userId;
        public CommonProtos.CompanionDevice companionDevice;

        public SyncInfo() {
            clear();
        }

        public SyncInfo clear() {
            encryptData = WireFormatNano.
                    EMPTY_BYTES;
            userId = 0L;
            companionDevice = null;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            // A cleared SyncInfo serialises to four bytes: tag 10 with length 0, then tag 16 with
            // value 0.
            output.writeBytes(1, this.encryptData);
            output.writeUInt64(2, this.userId);
            if (this.companionDevice != null) {
                output.writeMessage(3, this.companionDevice);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano
                    .computeBytesSize(1, this.encryptData);
            // Counted unconditionally to match writeTo; 2 bytes when userId is 0.
            size += CodedOutputByteBufferNano
                    .computeUInt64Size(2, this.userId);
            if (this.companionDevice != null) {
                size += CodedOutputByteBufferNano
                        .computeMessageSize(3, this.companionDevice);
            }
            return size;
        }

        @Override
        public SyncInfo mergeFrom(
                CodedInputByteBufferNano input)
                throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        this.encryptData = input.readBytes();
                        break;
                    }
                    case 16: {
                        this.userId = input.readUInt64();
                        break;
                    }
                    case 26: {
                        // Merges into an existing CompanionDevice, so repeated field-3 entries
                        // combine rather than replace.
                        if (this.companionDevice == null) {
                            this.companionDevice = new CommonProtos.CompanionDevice();
                        }
                        input.readMessage(
                                this.companionDevice);
                        break;
                    }
                }
            }
        }

        public static SyncInfo parseFrom(
                byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano
                    .mergeFrom(new SyncInfo(), data);
        }

        public static SyncInfo parseFrom(
                CodedInputByteBufferNano input)
                throws IOException {
            return new SyncInfo()
                    .mergeFrom(input);
        }
    }

    /**
     * Error report made of an int code and an optional text message.
     */
    public  final class ErrorInfo extends
            ExtendableMessageNano<ErrorInfo> {
        private static volatile ErrorInfo[] _emptyArray;

        public static ErrorInfo[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new ErrorInfo[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * Accepted errorCode values. mergeFrom keeps only codes from 0 to 10.
         */
        public static final int USER_REJECT = 0;
        public static final int HAVE_BONDED = 1;
        public static final int INFO_MISSING = 2;
        public static final int USER_ID_EMPTY = 3;
        public static final int USER_ID_NOT_MATCH = 4;
        public static final int DECRYPT_FAIL = 5;
        public static final int DECRYPT_USER_ID_NOT_MATCH = 6;
        public static final int DECRYPT_AES_KEY_NOT_MATCH = 7;
        public static final int DECRYPT_PAYLOAD_ERROR = 8;
        public static final int INTERNAL_ERROR = 9;
        public static final int PAIR_CANCELED = 10;

        /**
         * 0 is both the cleared default and USER_REJECT.
         */
        public int errorCode;
        public String message;

        public ErrorInfo() {
            clear();
        }

        public ErrorInfo clear() {
            errorCode = 0;
            message = "";
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            // Always written as a signed varint, so 0 still takes two bytes with its tag, and a
            // negative value set directly takes ten bytes of varint.
            output.writeInt32(1, this.errorCode);
            if (!this.message.equals("")) {
                output.writeString(2, this.message);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano
                    .computeInt32Size(1, this.errorCode);
            if (!this.message.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(2, this.message);
            }
            return size;
        }

        @Override
        public ErrorInfo mergeFrom(
                CodedInputByteBufferNano input)
                throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 8: {
                        // Values outside 0 to 10 are read and dropped, keeping the previous code.
                        // For example, 11 leaves a fresh ErrorInfo at 0.
                        int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                                this.errorCode = value;
                                break;
                        }
                        break;
                    }
                    case 18: {
                        // A later message field overwrites any earlier one.
                        this.message = input.readString();
                        break;
                    }
                }
            }
        }

        public static ErrorInfo parseFrom(
                byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano
                    .mergeFrom(new ErrorInfo(), data);
        }

        public static ErrorInfo parseFrom(
                CodedInputByteBufferNano input)
                throws IOException {
            return new ErrorInfo()
                    .mergeFrom(input);
        }
    }

}
