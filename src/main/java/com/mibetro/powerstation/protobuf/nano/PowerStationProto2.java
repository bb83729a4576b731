/*
 * Holds one station message with a type, a status and at most one payload: an authentication
 * reply, an info message or an error code, all sharing one slot. writeTo and computeSerializedSize
 * must emit and count the same fields in the same order. mergeFrom parses tags back into those
 * fields, and both parseFrom helpers call it on a fresh instance. Which payload is present is
 * tracked by payloadCase_. The getters, has-methods and setters of every payload kind therefore
 * read or replace the same two fields.
 */
package com.mibetro.powerstation.protobuf.nano;

import com.mibetro.powerstation.protobuf.nano.PowerStationProto.Response2;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public interface PowerStationProto2 {

    final class StationMessage extends com.google.protobuf.nano.ExtendableMessageNano<StationMessage> {
        /**
         * Shared zero-length array, created at most once; volatile lets the double-checked locking
         * in emptyArray publish a fully built array to other threads.
         */
        private static volatile StationMessage[] _emptyArray;
        public static StationMessage[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    // The second null check inside the lock stops two threads that both saw null
                    // outside it from each creating an array.
                    if (_emptyArray == null) {
                        _emptyArray = new StationMessage[0];
                    }
                }
            }
            return _emptyArray;
        }

        // enum Type
        public static final int TYPE_REQUEST = 1;
        public static final int TYPE_RESPONSE = 2;

        // Payload field numbers
        public static final int AUTHENTICATION_FIELD_NUMBER = 3;
        public static final int INFO_FIELD_NUMBER = 4;
        public static final int ERROR_CODE_FIELD_NUMBER = 100;

        /**
         * Which payload is set: 0 for none, otherwise 3, 4 or 100 matching the field numbers;
         * payload_ then holds a Response2, a PayloadMessage or a boxed Integer respectively.
         */
        private int payloadCase_ = 0;
        private Object payload_;
        public int type;
        public int status;

        public StationMessage() {
            clear();
        }

        public StationMessage clear() {
            // A fresh or cleared message is a TYPE_REQUEST with status 0 and no payload.
            type = 1;
            status = 0;
            clearPayload();
            // Drops unknown fields kept from earlier parses, and -1 marks the serialized size as
            // not yet computed so it is recalculated.
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        public StationMessage clearPayload() {
            // With the case back at 0, every has-method returns false and every getter returns
            // null or 0.
            payloadCase_ = 0;
            payload_ = null;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws IOException {
            // Fields 1 and 2 are written on every call, even at their defaults, so a cleared
            // message still encodes type 1 and status 0.
            output.writeInt32(1, this.type);
            output.writeUInt32(2, this.status);
            // Only the branch matching payloadCase_ runs, so at most one payload field reaches the
            // output.
            if (this.payloadCase_ == 3) {
                output.writeMessage(
                        3, (MessageNano) this.payload_);
            }
            if (this.payloadCase_ == 4) {
                output.writeMessage(
                        4, (MessageNano) this.payload_);
            }
            if (this.payloadCase_ == 100) {
                output.writeEnum(
                        100, (int) this.payload_);
            }
            // Unknown and extension fields kept by the superclass are written after the known
            // fields.
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Each term mirrors one write in writeTo; if they differed, the cached size would
            // disagree with the bytes actually written.
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt32Size(1, this.type);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeUInt32Size(2, this.status);
            if (this.payloadCase_ == 3) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(
                        3, (MessageNano) this.payload_);
            }
            if (this.payloadCase_ == 4) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(
                        4, (MessageNano) this.payload_);
            }
            if (this.payloadCase_ == 100) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeEnumSize(100, (int) this.payload_);
            }
            return size;
        }

        @Override
        public StationMessage mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            // Reads tags until tag 0 marks the end of input. Each tag is the field number times 8
            // plus the wire type; for example, field 3 length-delimited is 3*8+2 = 26, and field 1
            // varint is 8.
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        // Tags not handled below are kept as unknown fields; a false result ends
                        // parsing and returns what has been read so far.
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 8: {
                        int value = input.readInt32();
                        // Values other than 1 and 2 are dropped and type keeps its previous value;
                        // continue resumes the outer read loop, not the switch.
                        switch (value) {
                            case TYPE_REQUEST:
                            case TYPE_RESPONSE:
                                this.type = value;
                                break;
                            default:
                                continue;
                        }
                        break;
                    }
                    case 16: {
                        this.status = input.readUInt32();
                        break;
                    }
                    case 26: {
                        // An existing authentication payload is reused, so repeated occurrences
                        // merge into one message; a payload of another kind is replaced.
                        if (payloadCase_ != 3) {
                            payload_ = new Response2();
                        }
                        input.readMessage(
                                (MessageNano) payload_);
                        payloadCase_ = 3;
                        break;
                    }
                    case 34: {
                        if (payloadCase_ != 4) {
                            payload_ = new NanoMessages.PayloadMessage();
                        }
                        input.readMessage(
                                (MessageNano) payload_);
                        payloadCase_ = 4;
                        break;
                    }
                    // Field 100 as a varint gives tag 100*8 = 800; any int is accepted as the
                    // error code and replaces whatever payload was set.
                    case 800: {
                        payload_ = input.readEnum();
                        payloadCase_ = 100;
                        break;
                    }
                }
            }
        }

        public static StationMessage parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            // Parses a whole byte array into a new message; malformed bytes surface as
            // InvalidProtocolBufferNanoException.
            return MessageNano.mergeFrom(new StationMessage(), data);
        }

        public static StationMessage parseFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            return new StationMessage().mergeFrom(input);
        }

        public int getPayloadCase() {
            return this.payloadCase_;
        }

        /**
         * Returns 0 when no error code is set, which looks the same as a stored code of 0, so
         * hasErrorCode is needed to tell them apart.
         */
        public int getErrorCode() {
            if (payloadCase_ == 100) {
                return (int) payload_;
            }
            return 0;
        }

        public boolean hasErrorCode() {
            return payloadCase_ == 100;
        }

        public StationMessage setErrorCode(int errorCode) {
            // Setting any payload kind discards the other kinds, since all of them share payload_
            // and payloadCase_.
            this.payloadCase_ = 100;
            this.payload_ = errorCode;
            return this;
        }

        public Response2 getAuthentication() {
            if (payloadCase_ == 3) {
                return (Response2) payload_;
            }
            return null;
        }

        public boolean hasAuthentication() {
            return payloadCase_ == 3;
        }

        public StationMessage setAuthentication(Response2 authentication) {
            // Null is rejected so this setter never leaves case 3 pointing at nothing, which
            // writeTo would otherwise cast and write.
            if (authentication == null) {
                throw new NullPointerException();
            }
            this.payloadCase_ = 3;
            this.payload_ = authentication;
            return this;
        }

        public NanoMessages.PayloadMessage getInfo() {
            if (payloadCase_ == 4) {
                return (NanoMessages.PayloadMessage) payload_;
            }
            return null;
        }

        public boolean hasInfo() {
            return payloadCase_ == 4;
        }

        public StationMessage setInfo(NanoMessages.PayloadMessage info) {
            if (info == null) {
                throw new NullPointerException();
            }
            this.payloadCase_ = 4;
            this.payload_ = info;
            return this;
        }
    }
}
