/*
 * Wraps dashcam messages in one envelope: DashcamPacket carries a type code, a numeric id and at
 * most one payload, either one of six nested messages or an int error code. The payload is a
 * one-of held in payload_ and payloadCase_, where the case equals the wire field number (3 to 8 or
 * 100) and 0 means empty. Size, write, read and each has/get/set method all branch on that number.
 * Setting or parsing a payload of a different kind discards the previous one, and parseFrom builds
 * a packet by merging bytes into a cleared instance.
 */
package com.mibetro.dashcam.protobuf.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

/*
 * 行车记录仪通用消息
 *
 */
public interface DashcamProtos {
    final class DashcamPacket extends
            ExtendableMessageNano<DashcamPacket> {
        /**
         * <li>
         * 数据类型
         * */
        public int type;

        /**
         * Written as an unsigned varint in field 2 every time, even when zero.
         */
        public int id;

        /**
         * These are values of type (field 1), not field numbers, and the two sets differ: TPMS is
         * 3 but its payload sits in field 5. Nothing here ties type to the payload actually set.
         */
        public static final int OTHER = 0;

        public static final int AUTHENTICATION = 1;

        public static final int
                AUTHENTICATION_FIELD_NUMBER = 3;

        public static final int WWAN = 2;

        public static final int
                WWAN_FIELD_NUMBER = 4;

        public static final int TPMS = 3;

        public static final int
                TPMS_FIELD_NUMBER = 5;

        public static final int SYSTEMSETTING = 4;

        public static final int
                SYSTEM_SETTING_FIELD_NUMBER = 6;

        public static final int HEARTBEAT = 5;

        public static final int
                HEARTBEAT_FIELD_NUMBER = 7;

        public static final int SETTINGMENU = 6;

        public static final int
                SETTING_MENU_FIELD_NUMBER = 8;

        /**
         * Field 100 carries an int error code instead of a message; it is kept boxed in payload_.
         */
        public static final int
                ERROR_CODE_FIELD_NUMBER = 100;

        /**
         * Holds a MessageNano for cases 3 to 8, an Integer for case 100, and null when the case is
         * 0; every cast below depends on the two fields agreeing.
         */
        private Object payload_;

        private int payloadCase_ = 0;

        private static volatile DashcamPacket[] _emptyArray;
        public static DashcamPacket[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new DashcamPacket[0];
                    }
                }
            }
            return _emptyArray;
        }

        public DashcamPacket() {
            clear();
        }

        public DashcamPacket clear() {
            type = 0;
            id = 0;
            clearPayload();
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        /**
         * Empties the one-of and leaves type and id as they are.
         */
        public DashcamPacket clearPayload() {
            payloadCase_ = 0;
            payload_ = null;
            return this;
        }

        /**
         * Gives 0 when no payload is held, otherwise the field number of the one that is,
         * comparable with the _FIELD_NUMBER constants.
         */
        public int getPayloadCase() {
            return this.payloadCase_;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeInt32Size(1, type);
            size += CodedOutputByteBufferNano.computeUInt32Size(2, id);
            // At most one branch matches, since payloadCase_ holds a single value; a message's
            // size includes its tag and length prefix, and the inner size comes from the payload's
            // own computeSerializedSize.
            if (payloadCase_ == 3) {
                size += CodedOutputByteBufferNano.computeMessageSize(3, (MessageNano) payload_);
            }
            if (payloadCase_ == 4) {
                size += CodedOutputByteBufferNano.computeMessageSize(4, (MessageNano) payload_);
            }
            if (payloadCase_ == 5) {
                size += CodedOutputByteBufferNano.computeMessageSize(5, (MessageNano) payload_);
            }
            if (payloadCase_ == 6) {
                size += CodedOutputByteBufferNano.computeMessageSize(6, (MessageNano) payload_);
            }
            if (payloadCase_ == 7) {
                size += CodedOutputByteBufferNano.computeMessageSize(7, (MessageNano) payload_);
            }
            if (payloadCase_ == 8) {
                size += CodedOutputByteBufferNano.computeMessageSize(8, (MessageNano) payload_);
            }
            if (payloadCase_ == 100) {
                // The error code is sized as a varint of its int value: 255 costs two bytes, plus
                // two for the tag, because 800 is above 127.
                size += CodedOutputByteBufferNano.computeEnumSize(100, ((Integer) payload_).intValue());
            }
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeInt32(1, type);
            output.writeUInt32(2, id);
            // Uses the same case tests as computeSerializedSize so the bytes written match the
            // size already reported.
            if (payloadCase_ == 3) {
                output.writeMessage(3, (MessageNano) payload_);
            }
            if (payloadCase_ == 4) {
                output.writeMessage(4, (MessageNano) payload_);
            }
            if (payloadCase_ == 5) {
                output.writeMessage(5, (MessageNano) payload_);
            }
            if (payloadCase_ == 6) {
                output.writeMessage(6, (MessageNano) payload_);
            }
            if (payloadCase_ == 7) {
                output.writeMessage(7, (MessageNano) payload_);
            }
            if (payloadCase_ == 8) {
                output.writeMessage(8, (MessageNano) payload_);
            }
            if (payloadCase_ == 100) {
                output.writeEnum(100, (Integer) payload_);
            }
            super.writeTo(output);
        }

        @Override
        public DashcamPacket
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
                        // Only the seven listed type values are accepted; any other number is
                        // skipped and type stays as it was.
                        switch (value) {
                            case OTHER:
                            case AUTHENTICATION:
                            case WWAN:
                            case TPMS:
                            case SYSTEMSETTING:
                            case HEARTBEAT:
                            case SETTINGMENU: {
                                type = value;
                                break;
                            }
                        }
                        break;
                    }

                    case 16: {
                        id = input.readUInt32();
                        break;
                    }

                    case 26: {
                        // If the same kind is already held, the new bytes merge into it field by
                        // field; otherwise a fresh message replaces whatever payload was there.
                        // Two field-3 entries in one packet therefore combine, while field 3
                        // followed by field 4 leaves only the field-4 message.
                        if (payloadCase_ != 3) {
                            payload_ = new AuthenticationProtos.Authentication();
                        }
                        input.readMessage(
                                (MessageNano) payload_);
                        payloadCase_ = 3;
                        break;
                    }

                    case 34: {
                        if (payloadCase_ != 4) {
                            payload_ = new WwanProtos.Wwan();
                        }
                        input.readMessage(
                                (MessageNano) payload_);
                        payloadCase_ = 4;
                        break;
                    }

                    case 42: {
                        if (payloadCase_ != 5) {
                            payload_ = new TpmsProtos.Tpms();
                        }
                        input.readMessage(
                                (MessageNano) payload_);
                        payloadCase_ = 5;
                        break;
                    }

                    case 50: {
                        if (payloadCase_ != 6) {
                            payload_ = new SystemSettingProtos.SystemSetting();
                        }
                        input.readMessage(
                                (MessageNano) payload_);
                        payloadCase_ = 6;
                        break;
                    }

                    case 58: {
                        if (payloadCase_ != 7) {
                            payload_ = new HeartbeatProtos.Heartbeat();
                        }
                        input.readMessage(
                                (MessageNano) payload_);
                        payloadCase_ = 7;
                        break;
                    }

                    case 66: {
                        if (payloadCase_ != 8) {
                            payload_ = new SettingMenuProtos.SettingMenu();
                        }
                        input.readMessage(
                                (MessageNano) payload_);
                        payloadCase_ = 8;
                        break;
                    }

                    // 800 is field 100 as a varint (100 << 3); the code is boxed and replaces any
                    // message payload.
                    case 800: {
                        payload_ = input.readEnum();
                        payloadCase_ = 100;
                        break;
                    }

                }
            }
        }

        /**
         * Each kind has a has/get/set trio keyed on its case number; the getter returns null when
         * another kind or none is held, and the setter switches the case and drops the previous
         * payload.
         */
        public boolean hasAuthentication() {
            return payloadCase_ == 3;
        }

        public AuthenticationProtos.Authentication getAuthentication() {
            if (payloadCase_ == 3) {
                return (AuthenticationProtos.Authentication) payload_;
            }
            return null;
        }

        /**
         * Rejects null so payload_ is never null while a message case is set; the object is stored
         * as given, so later changes to it show up in this packet.
         */
        public DashcamPacket setAuthentication(AuthenticationProtos.Authentication value) {
            if (value == null) {
                throw new NullPointerException();
            }
            payloadCase_ = 3;
            payload_ = value;
            return this;
        }

        public boolean hasWwan() {
            return payloadCase_ == 4;
        }

        public WwanProtos.Wwan getWwan() {
            if (payloadCase_ == 4) {
                return (WwanProtos.Wwan) payload_;
            }
            return null;
        }

        public DashcamPacket setWwan(WwanProtos.Wwan value) {
            if (value == null) {
                throw new NullPointerException();
            }
            payloadCase_ = 4;
            payload_ = value;
            return this;
        }

        public boolean hasTpms() {
            return payloadCase_ == 5;
        }

        public TpmsProtos.Tpms getTpms() {
            if (payloadCase_ == 5) {
                return (TpmsProtos.Tpms) payload_;
            }
            return null;
        }

        public DashcamPacket setTpms(TpmsProtos.Tpms value) {
            if (value == null) {
                throw new NullPointerException();
            }
            payloadCase_ = 5;
            payload_ = value;
            return this;
        }

        public boolean hasSystemSetting() {
            return payloadCase_ == 6;
        }

        public SystemSettingProtos.SystemSetting getSystemSetting() {
            if (payloadCase_ == 6) {
                return (SystemSettingProtos.SystemSetting) payload_;
            }
            return null;
        }

        public DashcamPacket setSystemSetting(SystemSettingProtos.SystemSetting value) {
            if (value == null) {
                throw new NullPointerException();
            }
            payloadCase_ = 6;
            payload_ = value;
            return this;
        }

        public boolean hasHeartbeat() {
            return payloadCase_ == 7;
        }

        public HeartbeatProtos.Heartbeat getHeartbeat() {
            if (payloadCase_ == 7) {
                return (HeartbeatProtos.Heartbeat) payload_;
            }
            return null;
        }

        public DashcamPacket setHeartbeat(HeartbeatProtos.Heartbeat value) {
            if (value == null) {
                throw new NullPointerException();
            }
            payloadCase_ = 7;
            payload_ = value;
            return this;
        }

        public boolean hasSettingMenu() {
            return payloadCase_ == 8;
        }

        public SettingMenuProtos.SettingMenu getSettingMenu() {
            if (payloadCase_ == 8) {
                return (SettingMenuProtos.SettingMenu) payload_;
            }
            return null;
        }

        public DashcamPacket setSettingMenu(SettingMenuProtos.SettingMenu value) {
            if (value == null) {
                throw new NullPointerException();
            }
            payloadCase_ = 8;
            payload_ = value;
            return this;
        }

        public boolean hasErrorCode() {
            return payloadCase_ == 100;
        }

        /**
         * Gives 0 both when the stored code is 0 and when no code is set; hasErrorCode tells the
         * two apart.
         */
        public int getErrorCode() {
            if (payloadCase_ == 100) {
                return (Integer) payload_;
            }
            return 0;
        }

        /**
         * Any int is accepted and will be written as field 100; no range check is made.
         */
        public DashcamPacket setErrorCode(int value) {
            payloadCase_ = 100;
            payload_ = value;
            return this;
        }
        /**
         * Parses a complete byte array into a new packet; malformed input raises
         * InvalidProtocolBufferNanoException.
         */
        public static DashcamPacket parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return mergeFrom(new DashcamPacket(), data);
        }

        public static
        DashcamPacket parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new
                    DashcamPacket()
                    .mergeFrom(input);
        }

    }
}
