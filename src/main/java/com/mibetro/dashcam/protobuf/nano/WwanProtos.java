/*
 * Defines the Wwan message and the message types nested in it for the protocol buffers nano
 * runtime. Each type can clear itself, write itself to a CodedOutputByteBufferNano, report its
 * encoded size and rebuild itself from a CodedInputByteBufferNano. Wwan works as a one-of
 * container: payloadCase_ records which single nested message, if any, payload_ holds, and the
 * setters, getters, writer, size counter and parser all branch on that number. The nested types
 * hold strings, ints, booleans, other messages, or arrays wrapped in an inner List class. Encoding
 * relies on writeTo and computeSerializedSize walking the same fields under the same conditions,
 * because the runtime prefixes every embedded message with the size the latter reports.
 */
package com.mibetro.dashcam.protobuf.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Declares no methods of its own; it only gives the message classes an outer scope, so callers
 * name them as WwanProtos.Wwan, WwanProtos.Wwan.DeviceInfo and so on.
 */
public interface WwanProtos {
    /**
     * Envelope message that carries at most one nested message at a time, chosen by field number;
     * payloadCase_ is 0 and payload_ is null after clear, and every accessor, writer and parser
     * branch below keys off payloadCase_.
     */
    public static final class Wwan extends
            ExtendableMessageNano<Wwan> {
        /**
         * Shared zero-length Wwan array, built on the first call to emptyArray and reused
         * afterwards; it is volatile so a thread that reads it as non-null also sees the finished
         * array.
         */
        private static volatile Wwan[] _emptyArray;
        /**
         * Field number of the message now held in payload_, one of 1 to 12, or 0 for none; every
         * getter checks it before casting, so payload_ is only read as the type that matches this
         * number.
         */
        private int payloadCase_ = 0;
        /**
         * The held one-of message, typed as Object; its run-time class must match payloadCase_,
         * because the getters, writeTo, computeSerializedSize and mergeFrom all cast it on that
         * basis.
         */
        private Object payload_;
        /**
         * These field numbers double as payloadCase_ values and, shifted left by three and ORed
         * with wire type 2, give the tags matched in mergeFrom; for DEVICE_INFO that is 1 << 3 | 2
         * = 10.
         */
        public static final int DEVICE_INFO_FIELD_NUMBER = 1;
        public static final int NETWORK_AVAIL_INFO_FIELD_NUMBER = 2;
        public static final int APN_SETTINGS_FIELD_NUMBER = 3;
        /**
         * DNS settings use field 5 and device network config field 4, so the declaration order
         * here differs from the numeric order followed by writeTo, computeSerializedSize and
         * mergeFrom.
         */
        public static final int DNS_SETTINGS_FIELD_NUMBER = 5;
        public static final int DEVICE_NETWORK_CONFIG_FIELD_NUMBER = 4;
        public static final int SEVER_NETWORK_CONFIG_FIELD_NUMBER = 7;
        public static final int USER_APN_INFO_FIELD_NUMBER = 6;
        public static final int GET_DEVICE_STATUS_FIELD_NUMBER = 8;
        public static final int WIFI_4G_SWITCH_ENABLE_FIELD_NUMBER = 9;
        public static final int WIFI_4G_AUTO_CLOSE_TIME_FIELD_NUMBER = 10;
        public static final int WIFI_4G_PASSWD_FIELD_NUMBER = 11;
        /**
         * Twelve is the highest one-of field number handled; a payload with a new number needs
         * matching branches in writeTo, computeSerializedSize and mergeFrom as well as its own
         * has, get and set methods.
         */
        public static final int WIFI_4G_ALL_INFO_FIELD_NUMBER = 12;

        /**
         * Returns one shared zero-length array that can serve as a non-null default where a Wwan
         * array is expected; since it has no slots, handing the same instance to every caller
         * cannot share any element state.
         */
        public static Wwan[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                // Double-checked locking: the unsynchronized test above skips the lock once the
                // array exists, and the second test inside the lock keeps two racing threads from
                // each assigning their own array.
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Wwan[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * Returns the field number of the selected payload, or 0 when none is set; callers can
         * switch on it against the *_FIELD_NUMBER constants instead of probing each has method in
         * turn.
         */
        public int getPayloadCase() {
            return this.payloadCase_;
        }

        /**
         * Resets both halves of the one-of together, so payload_ never keeps an object that
         * payloadCase_ no longer describes; returns this for chaining.
         */
        public Wwan clearPayload() {
            this.payloadCase_ = 0;
            this.payload_ = null;
            return this;
        }

        /**
         * Each has method is a single comparison of payloadCase_ with one field number, so for any
         * instance at most one of them returns true.
         */
        public boolean hasDeviceInfo() {
            return payloadCase_ == 1;
        }

        /**
         * Returns null rather than throwing when a different payload or none is selected, so a
         * caller that needs a DeviceInfo must test for null or call hasDeviceInfo first.
         */
        public DeviceInfo getDeviceInfo() {
            if (payloadCase_ == 1) {
                return (DeviceInfo) payload_;
            }
            return null;
        }

        /**
         * Replaces whatever payload was held before, of any type; the throw null statement raises
         * a NullPointerException, so a null argument leaves the current payload and case
         * untouched.
         */
        public Wwan setDeviceInfo(DeviceInfo value) {
            if (value == null) {
                throw null;
            }
            payloadCase_ = 1;
            payload_ = value;
            return this;
        }

        /**
         * True only for case 2; a NetworkAvailableInfo payload always encodes its boolean, so even
         * a false value shows up on the wire once this case is chosen.
         */
        public boolean hasNetworkAvailInfo() {
            return payloadCase_ == 2;
        }

        /**
         * Casts only after confirming case 2, so a payload of another type is never returned under
         * the wrong class.
         */
        public NetworkAvailableInfo getNetworkAvailInfo() {
            if (payloadCase_ == 2) {
                return (NetworkAvailableInfo) payload_;
            }
            return null;
        }

        /**
         * Choosing case 2 drops any previous payload object; for example, a DeviceInfo set earlier
         * can no longer be reached, and getDeviceInfo now returns null.
         */
        public Wwan setNetworkAvailInfo(NetworkAvailableInfo value) {
            if (value == null) {
                throw null;
            }
            payloadCase_ = 2;
            payload_ = value;
            return this;
        }

        /**
         * Case 3 holds the ApnInfo.List wrapper rather than a single ApnInfo, so the individual
         * entries live in its list array.
         */
        public boolean hasApnSettings() {
            return payloadCase_ == 3;
        }

        /**
         * Returns the wrapper itself; the APN entries are reached through its list field, which
         * after clear is an empty array rather than null.
         */
        public ApnInfo.List getApnSettings() {
            if (payloadCase_ == 3) {
                return (ApnInfo.List) payload_;
            }
            return null;
        }

        /**
         * Stores the caller's list object as is, so later changes the caller makes to that object
         * are what writeTo will serialize.
         */
        public Wwan setApnSettings(ApnInfo.List value) {
            if (value == null) {
                throw null;
            }
            payloadCase_ = 3;
            payload_ = value;
            return this;
        }

        /**
         * Tests case 5, not 4; DNS settings and device network config are numbered in the reverse
         * of their declaration order.
         */
        public boolean hasDnsSettings() {
            return payloadCase_ == 5;
        }

        /**
         * Returns the DnsHost.List whose list array holds host and ip pairs, or null when case 5
         * is not selected.
         */
        public DnsHost.List getDnsSettings() {
            if (payloadCase_ == 5) {
                return (DnsHost.List) payload_;
            }
            return null;
        }

        /**
         * Selecting case 5 replaces any payload; DNS entries nested inside a SeverNetWorkConfig
         * under case 7 are a separate object and are discarded along with it.
         */
        public Wwan setDnsSettings(DnsHost.List value) {
            if (value == null) {
                throw null;
            }
            payloadCase_ = 5;
            payload_ = value;
            return this;
        }

        /**
         * Case 4 holds a DeviceNetWorkConfig, whose three string fields are always written, even
         * when empty.
         */
        public boolean hasDeviceNetworkConfig() {
            return payloadCase_ == 4;
        }

        /**
         * Returns null unless case 4 is selected; the cast cannot fail because only
         * setDeviceNetworkConfig and mergeFrom store case 4.
         */
        public DeviceNetWorkConfig getDeviceNetworkConfig() {
            if (payloadCase_ == 4) {
                return (DeviceNetWorkConfig) payload_;
            }
            return null;
        }

        /**
         * Same contract as the other setters: non-null argument required, previous payload
         * discarded, this returned.
         */
        public Wwan setDeviceNetworkConfig(DeviceNetWorkConfig value) {
            if (value == null) {
                throw null;
            }
            payloadCase_ = 4;
            payload_ = value;
            return this;
        }

        /**
         * Case 7 holds a SeverNetWorkConfig, which can carry its own DnsHost.List, so DNS entries
         * may arrive under this case as well as under case 5.
         */
        public boolean hasSeverNetworkConfig() {
            return payloadCase_ == 7;
        }

        /**
         * Returns the held SeverNetWorkConfig or null; its dnsSettings field may itself still be
         * null when no DNS list was set or parsed.
         */
        public SeverNetWorkConfig getSeverNetworkConfig() {
            if (payloadCase_ == 7) {
                return (SeverNetWorkConfig) payload_;
            }
            return null;
        }

        public Wwan setSeverNetworkConfig(SeverNetWorkConfig value) {
            if (value == null) {
                throw null;
            }
            payloadCase_ = 7;
            payload_ = value;
            return this;
        }

        /**
         * Case 6 holds a UserApnInfo with a single string that is written even when empty.
         */
        public boolean hasUserApnInfo() {
            return payloadCase_ == 6;
        }

        public UserApnInfo getUserApnInfo() {
            if (payloadCase_ == 6) {
                return (UserApnInfo) payload_;
            }
            return null;
        }

        /**
         * Makes case 6 the only payload; any list or config held before is released.
         */
        public Wwan setUserApnInfo(UserApnInfo value) {
            if (value == null) {
                throw null;
            }
            payloadCase_ = 6;
            payload_ = value;
            return this;
        }

        /**
         * Tests case 8; the GET_DEVICE_STATUS constant near the end of this class is 7, so that
         * constant cannot be compared with payloadCase_ or getPayloadCase.
         */
        public boolean hasGetDeviceStatus() {
            return payloadCase_ == 8;
        }

        /**
         * Returns the GetDeviceStatus payload; a freshly built one reports status 1, not 0,
         * because its clear sets that default.
         */
        public GetDeviceStatus getGetDeviceStatus() {
            if (payloadCase_ == 8) {
                return (GetDeviceStatus) payload_;
            }
            return null;
        }

        /**
         * Stores the status message as case 8; a null argument throws before any state changes.
         */
        public Wwan setGetDeviceStatus(GetDeviceStatus value) {
            if (value == null) {
                throw null;
            }
            payloadCase_ = 8;
            payload_ = value;
            return this;
        }

        /**
         * Tests case 9; the WIFI_4G_SWITCH_ENABLE constant is 8, one less than this field number.
         */
        public boolean hasWifi4GSwitchEnable() {
            return payloadCase_ == 9;
        }

        /**
         * Returns the switch message or null; its onoff flag is always encoded, so a false value
         * is transmitted explicitly.
         */
        public Wifi4GSwitchEnable getWifi4GSwitchEnable() {
            if (payloadCase_ == 9) {
                return (Wifi4GSwitchEnable) payload_;
            }
            return null;
        }

        public Wwan setWifi4GSwitchEnable(Wifi4GSwitchEnable value) {
            if (value == null) {
                throw null;
            }
            payloadCase_ = 9;
            payload_ = value;
            return this;
        }

        /**
         * Tests case 10; the WIFI_4G_AUTO_CLOSE_TIME constant is 9, one less than this field
         * number.
         */
        public boolean hasWifi4GAutoCloseTime() {
            return payloadCase_ == 10;
        }

        public Wifi4GAutoCloseTime getWifi4GAutoCloseTime() {
            if (payloadCase_ == 10) {
                return (Wifi4GAutoCloseTime) payload_;
            }
            return null;
        }

        /**
         * Selects case 10 and replaces any earlier payload.
         */
        public Wwan setWifi4GAutoCloseTime(Wifi4GAutoCloseTime value) {
            if (value == null) {
                throw null;
            }
            payloadCase_ = 10;
            payload_ = value;
            return this;
        }

        /**
         * Tests case 11; the WIFI_4G_PASSWD constant is 10, one less than this field number.
         */
        public boolean hasWifi4GPasswd() {
            return payloadCase_ == 11;
        }

        /**
         * Returns the Wifi4GPasswd payload or null; its passwd string is written even when empty.
         */
        public Wifi4GPasswd getWifi4GPasswd() {
            if (payloadCase_ == 11) {
                return (Wifi4GPasswd) payload_;
            }
            return null;
        }

        public Wwan setWifi4GPasswd(Wifi4GPasswd value) {
            if (value == null) {
                throw null;
            }
            payloadCase_ = 11;
            payload_ = value;
            return this;
        }

        /**
         * Tests case 12, the highest payload number; the WIFI_4G_ALL_INFO constant is 11.
         */
        public boolean hasWifi4GAllInfo() {
            return payloadCase_ == 12;
        }

        public Wifi4GAllInfo getWifi4GAllInfo() {
            if (payloadCase_ == 12) {
                return (Wifi4GAllInfo) payload_;
            }
            return null;
        }

        /**
         * Selects case 12; the Wifi4GAllInfo passed in may carry a null clientList, which writeTo
         * then leaves out.
         */
        public Wwan setWifi4GAllInfo(Wifi4GAllInfo value) {
            if (value == null) {
                throw null;
            }
            payloadCase_ = 12;
            payload_ = value;
            return this;
        }

        /**
         * Starts from the cleared state, so a new Wwan has payloadCase_ 0, payload_ null, no
         * unknown fields and no cached size.
         */
        public Wwan() {
            clear();
        }

        /**
         * Unlike clearPayload, also drops any stored unknown-field bytes and marks the encoded
         * size as not yet computed, so the next size query measures the message again.
         */
        public Wwan clear() {
            clearPayload();
            unknownFieldData = null;
            // The value -1 tells the runtime to recompute the size; a stale cached size would give
            // an enclosing message a wrong length prefix when this one is embedded.
            cachedSize = -1;
            return this;
        }

        /**
         * Emits only the field whose number equals payloadCase_; the twelve tests are mutually
         * exclusive, so at most one message is written, followed by any preserved unknown fields.
         * With payloadCase_ 0 only the unknown fields, if any, are written.
         */
        @Override
        public void writeTo(
                CodedOutputByteBufferNano output)
                throws IOException {
            if (payloadCase_ == 1) {
                // writeMessage emits the tag, then the nested message's length as a varint, then
                // its bytes; the length comes from the nested message's cached size, computed on
                // demand when still -1.
                output.writeMessage(1, (MessageNano) payload_);
            }
            if (payloadCase_ == 2) {
                output.writeMessage(2, (MessageNano) payload_);
            }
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
            if (payloadCase_ == 9) {
                output.writeMessage(9, (MessageNano) payload_);
            }
            if (payloadCase_ == 10) {
                output.writeMessage(10, (MessageNano) payload_);
            }
            if (payloadCase_ == 11) {
                output.writeMessage(11, (MessageNano) payload_);
            }
            if (payloadCase_ == 12) {
                output.writeMessage(12, (MessageNano) payload_);
            }
            // Unknown fields kept from parsing are appended after the known payload, so a message
            // that is parsed and written again keeps fields this class does not recognise.
            super.writeTo(output);
        }

        /**
         * Must mirror writeTo branch for branch: the runtime caches this result and uses it as the
         * length prefix when a Wwan is embedded elsewhere, so a field that is written but not
         * counted here would corrupt the enclosing message.
         */
        @Override
        protected int computeSerializedSize() {
            // Starts from the byte count of preserved unknown fields, which super.writeTo appends
            // after the payload.
            int size = super.computeSerializedSize();
            if (payloadCase_ == 1) {
                // computeMessageSize adds the tag, the varint length and the body; a DeviceInfo
                // whose body is 20 bytes costs 1 + 1 + 20 = 22 bytes here.
                size += CodedOutputByteBufferNano
                        .computeMessageSize(1, (MessageNano) payload_);
            }
            if (payloadCase_ == 2) {
                size += CodedOutputByteBufferNano
                        .computeMessageSize(2, (MessageNano) payload_);
            }
            if (payloadCase_ == 3) {
                size += CodedOutputByteBufferNano
                        .computeMessageSize(3, (MessageNano) payload_);
            }
            if (payloadCase_ == 4) {
                size += CodedOutputByteBufferNano
                        .computeMessageSize(4, (MessageNano) payload_);
            }
            if (payloadCase_ == 5) {
                size += CodedOutputByteBufferNano
                        .computeMessageSize(5, (MessageNano) payload_);
            }
            if (payloadCase_ == 6) {
                size += CodedOutputByteBufferNano
                        .computeMessageSize(6, (MessageNano) payload_);
            }
            if (payloadCase_ == 7) {
                size += CodedOutputByteBufferNano
                        .computeMessageSize(7, (MessageNano) payload_);
            }
            if (payloadCase_ == 8) {
                size += CodedOutputByteBufferNano
                        .computeMessageSize(8, (MessageNano) payload_);
            }
            if (payloadCase_ == 9) {
                size += CodedOutputByteBufferNano
                        .computeMessageSize(9, (MessageNano) payload_);
            }
            if (payloadCase_ == 10) {
                size += CodedOutputByteBufferNano
                        .computeMessageSize(10, (MessageNano) payload_);
            }
            if (payloadCase_ == 11) {
                size += CodedOutputByteBufferNano
                        .computeMessageSize(11, (MessageNano) payload_);
            }
            if (payloadCase_ == 12) {
                size += CodedOutputByteBufferNano
                        .computeMessageSize(12, (MessageNano) payload_);
            }
            return size;
        }

        /**
         * Reads tag after tag until the input or the current length limit ends, signalled by tag
         * 0. When several payload fields appear, the last one read selects the case; a repeat of
         * the already selected field is merged into the existing object instead of replacing it.
         */
        @Override
        public Wwan mergeFrom(
                CodedInputByteBufferNano input)
                throws IOException {
            while (true) {
                // Each tag is the field number shifted left by three with the wire type in the low
                // three bits; every known case below uses wire type 2, length-delimited, so field
                // 3 gives 3 << 3 | 2 = 26.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Unrecognised tags go to storeUnknownField, which keeps their bytes in
                    // unknownFieldData for writeTo to emit again; a false result ends this
                    // message's parse and returns what has been read so far.
                    default: {
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        // A new DeviceInfo is created only when another case, or none, is
                        // selected; if case 1 is already set, the incoming bytes merge into the
                        // existing object, so fields absent from them keep their earlier values.
                        if (payloadCase_ != 1) {
                            payload_ = new DeviceInfo();
                        }
                        // readMessage reads the length prefix and limits the nested parse to that
                        // many bytes, so the nested mergeFrom sees tag 0 at the limit instead of
                        // running into the Wwan fields that follow.
                        input.readMessage(
                                (MessageNano) payload_);
                        // The case number is assigned after the read, so the test above still sees
                        // the case that was selected before this tag arrived.
                        payloadCase_ = 1;
                        break;
                    }
                    // Tag 18 is field 2; if a different payload was selected, it is discarded and
                    // a fresh NetworkAvailableInfo receives the bytes.
                    case 18: {
                        if (payloadCase_ != 2) {
                            payload_ = new NetworkAvailableInfo();
                        }
                        input.readMessage(
                                (MessageNano) payload_);
                        payloadCase_ = 2;
                        break;
                    }
                    // Tag 26 is field 3; when case 3 is already selected the bytes merge into the
                    // existing ApnInfo.List, whose own mergeFrom appends further entries rather
                    // than replacing them.
                    case 26: {
                        if (payloadCase_ != 3) {
                            payload_ = new ApnInfo.List();
                        }
                        input.readMessage(
                                (MessageNano) payload_);
                        payloadCase_ = 3;
                        break;
                    }
                    // Tag 34 is field 4, device network config, even though its accessors are
                    // declared after the DNS ones.
                    case 34: {
                        if (payloadCase_ != 4) {
                            payload_ = new DeviceNetWorkConfig();
                        }
                        input.readMessage(
                                (MessageNano) payload_);
                        payloadCase_ = 4;
                        break;
                    }
                    // Tag 42 is field 5, DNS settings; as with case 3, a repeat appends hosts to
                    // the existing DnsHost.List.
                    case 42: {
                        if (payloadCase_ != 5) {
                            payload_ = new DnsHost.List();
                        }
                        input.readMessage(
                                (MessageNano) payload_);
                        payloadCase_ = 5;
                        break;
                    }
                    // Tag 50 is field 6, the user APN message; a repeat merges, so its single
                    // string ends up holding the last value read.
                    case 50: {
                        if (payloadCase_ != 6) {
                            payload_ = new UserApnInfo();
                        }
                        input.readMessage(
                                (MessageNano) payload_);
                        payloadCase_ = 6;
                        break;
                    }
                    // Tag 58 is field 7; a repeat merges into the current SeverNetWorkConfig,
                    // including its nested DNS list.
                    case 58: {
                        if (payloadCase_ != 7) {
                            payload_ = new SeverNetWorkConfig();
                        }
                        input.readMessage(
                                (MessageNano) payload_);
                        payloadCase_ = 7;
                        break;
                    }
                    // Tag 66 is field 8, the device status message.
                    case 66: {
                        if (payloadCase_ != 8) {
                            payload_ = new GetDeviceStatus();
                        }
                        input.readMessage(
                                (MessageNano) payload_);
                        payloadCase_ = 8;
                        break;
                    }
                    // Tag 74 is field 9, the switch message.
                    case 74: {
                        if (payloadCase_ != 9) {
                            payload_ = new Wifi4GSwitchEnable();
                        }
                        input.readMessage(
                                (MessageNano) payload_);
                        payloadCase_ = 9;
                        break;
                    }
                    // Tag 82 is field 10, the auto close time message.
                    case 82: {
                        if (payloadCase_ != 10) {
                            payload_ = new Wifi4GAutoCloseTime();
                        }
                        input.readMessage(
                                (MessageNano) payload_);
                        payloadCase_ = 10;
                        break;
                    }
                    // Tag 90 is field 11, the password message.
                    case 90: {
                        if (payloadCase_ != 11) {
                            payload_ = new Wifi4GPasswd();
                        }
                        input.readMessage(
                                (MessageNano) payload_);
                        payloadCase_ = 11;
                        break;
                    }
                    // Tag 98 is field 12 (12 << 3 | 2), the last known case; any higher field
                    // number falls to the default branch and is kept as unknown bytes.
                    case 98: {
                        if (payloadCase_ != 12) {
                            payload_ = new Wifi4GAllInfo();
                        }
                        input.readMessage(
                                (MessageNano) payload_);
                        payloadCase_ = 12;
                        break;
                    }
                }
            }
        }

        /**
         * Builds a fresh Wwan and fills it from the whole array through MessageNano.mergeFrom,
         * which reports malformed or truncated input as InvalidProtocolBufferNanoException.
         */
        public static Wwan parseFrom(
                byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Wwan(), data);
        }

        /**
         * Parses from a stream the caller has already positioned and stops at its end or current
         * limit; IOException covers read failures as well as malformed data.
         */
        public static Wwan parseFrom(
                CodedInputByteBufferNano input)
                throws IOException {
            return new Wwan().mergeFrom(input);
        }

        /**
         * A device record of string identifiers, version strings and two small integer flags. Only
         * dashcamDid is written in every case; every other field is left out of the encoding while
         * it holds its default of empty string or 0.
         */
        public static final class DeviceInfo extends
                ExtendableMessageNano<DeviceInfo> {
            private static volatile DeviceInfo[] _emptyArray;
            public String dashcamDid;
            public String wwanDid;
            public String imei;
            public String iccid;
            public String imsi;
            public String channel4G;
            public String version4G;
            /**
             * On parse only 0, 1 and 2 are stored; 1 and 2 coincide numerically with the SUPPORT
             * and UNSUPPORT constants at the end of Wwan, and 0 with UNKOWN and the cleared
             * default.
             */
            public int support4G;
            /**
             * Filtered on parse to the same three values as support4G.
             */
            public int support4GOta;
            public String devVersion;
            public String subVersion4G;

            /**
             * Same lazily built shared zero-length array as Wwan.emptyArray, here for DeviceInfo.
             */
            public static DeviceInfo[] emptyArray() {
                // Lazily initializes the empty array
                if (_emptyArray == null) {
                    synchronized (
                            InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) {
                            _emptyArray = new DeviceInfo[0];
                        }
                    }
                }
                return _emptyArray;
            }

            public DeviceInfo() {
                clear();
            }

            /**
             * Every String field is reset to the empty string, not null, which the equals tests in
             * writeTo and computeSerializedSize depend on.
             */
            public DeviceInfo clear() {
                dashcamDid = "";
                wwanDid = "";
                imei = "";
                iccid = "";
                imsi = "";
                channel4G = "";
                version4G = "";
                support4G = 0;
                support4GOta = 0;
                devVersion = "";
                subVersion4G = "";
                unknownFieldData = null;
                cachedSize = -1;
                return this;
            }

            @Override
            public void writeTo(
                    CodedOutputByteBufferNano output)
                    throws IOException {
                // dashcamDid is written even when empty, so a DeviceInfo never encodes to zero
                // bytes; an empty dashcamDid costs 2 bytes, tag 10 plus length 0.
                output.writeString(1, dashcamDid);
                // The remaining strings are skipped when empty, with the same tests repeated in
                // computeSerializedSize; because equals is called on the field, a null value here
                // throws NullPointerException.
                if (!wwanDid.equals("")) {
                    output.writeString(2, wwanDid);
                }
                if (!imei.equals("")) {
                    output.writeString(3, imei);
                }
                if (!iccid.equals("")) {
                    output.writeString(4, iccid);
                }
                if (!imsi.equals("")) {
                    output.writeString(5, imsi);
                }
                if (!channel4G.equals("")) {
                    output.writeString(6, channel4G);
                }
                if (!version4G.equals("")) {
                    output.writeString(7, version4G);
                }
                // Zero is the default for both integer flags and is left out, so a reader that
                // finds no field 8 keeps the 0 set by clear.
                if (support4G != 0) {
                    output.writeInt32(8, support4G);
                }
                if (support4GOta != 0) {
                    output.writeInt32(9, support4GOta);
                }
                if (!devVersion.equals("")) {
                    output.writeString(10, devVersion);
                }
                if (!subVersion4G.equals("")) {
                    output.writeString(11, subVersion4G);
                }
                // Preserved unknown fields come last, after field 11.
                super.writeTo(output);
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                // Unconditional, like the write of field 1; changing one side without the other
                // makes the reported size disagree with the bytes written.
                size += CodedOutputByteBufferNano
                        .computeStringSize(1, dashcamDid);
                if (!wwanDid.equals("")) {
                    size += CodedOutputByteBufferNano
                            .computeStringSize(2, wwanDid);
                }
                if (!imei.equals("")) {
                    size += CodedOutputByteBufferNano
                            .computeStringSize(3, imei);
                }
                if (!iccid.equals("")) {
                    size += CodedOutputByteBufferNano
                            .computeStringSize(4, iccid);
                }
                if (!imsi.equals("")) {
                    size += CodedOutputByteBufferNano
                            .computeStringSize(5, imsi);
                }
                if (!channel4G.equals("")) {
                    size += CodedOutputByteBufferNano
                            .computeStringSize(6, channel4G);
                }
                if (!version4G.equals("")) {
                    size += CodedOutputByteBufferNano
                            .computeStringSize(7, version4G);
                }
                // computeInt32Size counts one tag byte plus the varint, so support4G = 2 adds 2
                // bytes.
                if (support4G != 0) {
                    size += CodedOutputByteBufferNano
                            .computeInt32Size(8, support4G);
                }
                if (support4GOta != 0) {
                    size += CodedOutputByteBufferNano
                            .computeInt32Size(9, support4GOta);
                }
                if (!devVersion.equals("")) {
                    size += CodedOutputByteBufferNano
                            .computeStringSize(10, devVersion);
                }
                if (!subVersion4G.equals("")) {
                    size += CodedOutputByteBufferNano
                            .computeStringSize(11, subVersion4G);
                }
                return size;
            }

            /**
             * Each string tag overwrites its field, so when a tag repeats the last occurrence
             * wins; the two integer tags also filter their values.
             */
            @Override
            public DeviceInfo mergeFrom(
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
                        // Tags 10 to 58 in steps of 8 are fields 1 to 7, all length-delimited
                        // strings.
                        case 10: {
                            dashcamDid = input.readString();
                            break;
                        }
                        case 18: {
                            wwanDid = input.readString();
                            break;
                        }
                        case 26: {
                            imei = input.readString();
                            break;
                        }
                        case 34: {
                            iccid = input.readString();
                            break;
                        }
                        case 42: {
                            imsi = input.readString();
                            break;
                        }
                        case 50: {
                            channel4G = input.readString();
                            break;
                        }
                        case 58: {
                            version4G = input.readString();
                            break;
                        }
                        // Tag 64 is field 8 as a varint (8 << 3 | 0). Values other than 0, 1 or 2
                        // are read and dropped, so support4G keeps what it held before: a 7 on the
                        // wire leaves an earlier 1 in place.
                        case 64: {
                            int value = input.readInt32();
                            switch (value) {
                                case 0:
                                case 1:
                                case 2:
                                    support4G = value;
                                    break;
                            }
                            break;
                        }
                        // Tag 72 is field 9 as a varint, filtered exactly like support4G.
                        case 72: {
                            int value = input.readInt32();
                            switch (value) {
                                case 0:
                                case 1:
                                case 2:
                                    support4GOta = value;
                                    break;
                            }
                            break;
                        }
                        // Tags 82 and 90 are fields 10 and 11, both strings.
                        case 82: {
                            devVersion = input.readString();
                            break;
                        }
                        case 90: {
                            subVersion4G = input.readString();
                            break;
                        }
                    }
                }
            }

            /**
             * Parses a complete byte array into a new DeviceInfo; malformed input raises
             * InvalidProtocolBufferNanoException.
             */
            public static DeviceInfo parseFrom(
                    byte[] data)
                    throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new DeviceInfo(), data);
            }

            public static DeviceInfo parseFrom(
                    CodedInputByteBufferNano input)
                    throws IOException {
                return new DeviceInfo().mergeFrom(input);
            }
        }

        /**
         * Wraps one boolean that is written on every writeTo, even when false, so its encoding is
         * always exactly 2 bytes plus any unknown fields.
         */
        public static final class NetworkAvailableInfo extends
                ExtendableMessageNano<NetworkAvailableInfo> {
            private static volatile NetworkAvailableInfo[] _emptyArray;
            public boolean available;

            public static NetworkAvailableInfo[] emptyArray() {
                // Lazily initializes the empty array
                if (_emptyArray == null) {
                    synchronized (
                            InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) {
                            _emptyArray = new NetworkAvailableInfo[0];
                        }
                    }
                }
                return _emptyArray;
            }

            public NetworkAvailableInfo() {
                clear();
            }

            public NetworkAvailableInfo clear() {
                available = false;
                unknownFieldData = null;
                cachedSize = -1;
                return this;
            }

            @Override
            public void writeTo(
                    CodedOutputByteBufferNano output)
                    throws IOException {
                // writeBool with false still emits tag 8 and a 0 byte; computeSerializedSize
                // counts the same 2 bytes via computeBoolSize.
                output.writeBool(1, available);
                super.writeTo(output);
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                size += CodedOutputByteBufferNano
                        .computeBoolSize(1, available);
                return size;
            }

            @Override
            public NetworkAvailableInfo mergeFrom(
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
                        // Tag 8 is field 1 as a varint; readBool treats any nonzero varint as
                        // true.
                        case 8: {
                            available = input.readBool();
                            break;
                        }
                    }
                }
            }

            public static NetworkAvailableInfo parseFrom(
                    byte[] data)
                    throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new NetworkAvailableInfo(), data);
            }

            public static NetworkAvailableInfo parseFrom(
                    CodedInputByteBufferNano input)
                    throws IOException {
                return new NetworkAvailableInfo().mergeFrom(input);
            }
        }

        /**
         * One APN entry made of a userSet flag and an apn string, both written at every call;
         * ApnInfo.List collects several of these.
         */
        public static final class ApnInfo extends
                ExtendableMessageNano<ApnInfo> {
            private static volatile ApnInfo[] _emptyArray;
            public boolean userSet;
            public String apn;

            public static ApnInfo[] emptyArray() {
                // Lazily initializes the empty array
                if (_emptyArray == null) {
                    synchronized (
                            InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) {
                            _emptyArray = new ApnInfo[0];
                        }
                    }
                }
                return _emptyArray;
            }

            public ApnInfo() {
                clear();
            }

            public ApnInfo clear() {
                userSet = false;
                apn = "";
                unknownFieldData = null;
                cachedSize = -1;
                return this;
            }

            @Override
            public void writeTo(
                    CodedOutputByteBufferNano output)
                    throws IOException {
                // Both fields are written even at their defaults, so an empty entry still costs 4
                // bytes: 2 for the boolean and 2 for the empty string.
                output.writeBool(1, userSet);
                output.writeString(2, apn);
                super.writeTo(output);
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                size += CodedOutputByteBufferNano
                        .computeBoolSize(1, userSet);
                size += CodedOutputByteBufferNano
                        .computeStringSize(2, apn);
                return size;
            }

            @Override
            public ApnInfo mergeFrom(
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
                        // Tag 8 is field 1 as a varint and tag 18 is field 2 as a string; repeats
                        // overwrite.
                        case 8: {
                            userSet = input.readBool();
                            break;
                        }
                        case 18: {
                            apn = input.readString();
                            break;
                        }
                    }
                }
            }

            public static ApnInfo parseFrom(
                    byte[] data)
                    throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new ApnInfo(), data);
            }

            public static ApnInfo parseFrom(
                    CodedInputByteBufferNano input)
                    throws IOException {
                return new ApnInfo().mergeFrom(input);
            }

            /**
             * Wraps a repeated ApnInfo field, number 1, in a plain array; parsing never grows the
             * array in place but builds a larger one and swaps it in.
             */
            public static final class List extends
                    ExtendableMessageNano<List> {
                private static volatile List[] _emptyArray;
                /**
                 * May be null or contain null slots; writeTo and computeSerializedSize skip both,
                 * so nulls drop out of the encoding without error.
                 */
                public ApnInfo[] list;

                public static List[] emptyArray() {
                    // Lazily initializes the empty array
                    if (_emptyArray == null) {
                        synchronized (
                                InternalNano.LAZY_INIT_LOCK) {
                            if (_emptyArray == null) {
                                _emptyArray = new List[0];
                            }
                        }
                    }
                    return _emptyArray;
                }

                public List() {
                    clear();
                }

                public List clear() {
                    // Uses the shared zero-length ApnInfo array rather than null, so list.length
                    // is valid right after clear; with no slots, nothing can be stored into that
                    // shared instance.
                    list = ApnInfo.emptyArray();
                    unknownFieldData = null;
                    cachedSize = -1;
                    return this;
                }

                @Override
                public void writeTo(
                        CodedOutputByteBufferNano output)
                        throws IOException {
                    // The length test also skips the loop for the empty default; each non-null
                    // element becomes its own record with tag 10.
                    if (list != null && list.length > 0) {
                        for (int i = 0; i < list.length; i++) {
                            ApnInfo element = list[i];
                            if (element != null) {
                                output.writeMessage(1, element);
                            }
                        }
                    }
                    super.writeTo(output);
                }

                @Override
                protected int computeSerializedSize() {
                    int size = super.computeSerializedSize();
                    // Counts the same non-null elements writeTo emits; each adds its tag, length
                    // varint and body.
                    if (list != null && list.length > 0) {
                        for (int i = 0; i < list.length; i++) {
                            ApnInfo element = list[i];
                            if (element != null) {
                                size += CodedOutputByteBufferNano
                                        .computeMessageSize(1, element);
                            }
                        }
                    }
                    return size;
                }

                /**
                 * Appends parsed entries after any already in list, so merging two encodings into
                 * one List concatenates their entries.
                 */
                @Override
                public List mergeFrom(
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
                                // Counts this occurrence of tag 10 together with the run of
                                // identical tags directly after it, then returns the input to
                                // where it was, so the array can be sized once for the whole run.
                                int arrayLength = WireFormatNano
                                        .getRepeatedFieldArrayLength(input, 10);
                                // i starts at the current length so existing entries stay at the
                                // front; a null list is treated as empty.
                                int i = list == null ? 0 : list.length;
                                // With 2 entries already stored and a run of 3 incoming ones,
                                // newArray has 5 slots: 0 and 1 are copied, 2 to 4 are filled
                                // below.
                                ApnInfo[] newArray = new ApnInfo[i + arrayLength];
                                if (i != 0) {
                                    java.lang.System.arraycopy(list, 0, newArray, 0, i);
                                }
                                // Every element but the last is followed by readTag, which
                                // consumes the tag of the next element in the run; in the example
                                // this reads slots 2 and 3.
                                for (; i < newArray.length - 1; i++) {
                                    newArray[i] = new ApnInfo();
                                    input.readMessage(newArray[i])
                                    ;
                                    input.readTag();
                                }
                                // The final element is read without a readTag after it, because
                                // the outer loop reads the next tag itself; this fills slot 4 in
                                // the example.
                                newArray[i] = new ApnInfo();
                                input.readMessage(newArray[i])
                                ;
                                // list is replaced only after all reads succeed, so an exception
                                // part way leaves the previous array in place.
                                list = newArray;
                                break;
                            }
                        }
                    }
                }

                /**
                 * Parses a complete byte array into a new List, appending to its initially empty
                 * array.
                 */
                public static List parseFrom(
                        byte[] data)
                        throws InvalidProtocolBufferNanoException {
                    return MessageNano.mergeFrom(new List(), data);
                }

                public static List parseFrom(
                        CodedInputByteBufferNano input)
                        throws IOException {
                    return new List().mergeFrom(input);
                }
            }
        }

        /**
         * One host and ip string pair, both written even when empty; DnsHost.List groups several,
         * and that list is used both by Wwan case 5 and inside SeverNetWorkConfig.
         */
        public static final class DnsHost extends
                ExtendableMessageNano<DnsHost> {
            private static volatile DnsHost[] _emptyArray;
            public String host;
            public String ip;

            public static DnsHost[] emptyArray() {
                // Lazily initializes the empty array
                if (_emptyArray == null) {
                    synchronized (
                            InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) {
                            _emptyArray = new DnsHost[0];
                        }
                    }
                }
                return _emptyArray;
            }

            public DnsHost() {
                clear();
            }

            public DnsHost clear() {
                host = "";
                ip = "";
                unknownFieldData = null;
                cachedSize = -1;
                return this;
            }

            @Override
            public void writeTo(
                    CodedOutputByteBufferNano output)
                    throws IOException {
                // Always written, so an empty DnsHost encodes as 4 bytes: tag and zero length for
                // each string.
                output.writeString(1, host);
                output.writeString(2, ip);
                super.writeTo(output);
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                size += CodedOutputByteBufferNano
                        .computeStringSize(1, host);
                size += CodedOutputByteBufferNano
                        .computeStringSize(2, ip);
                return size;
            }

            @Override
            public DnsHost mergeFrom(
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
                        // Tags 10 and 18 are fields 1 and 2; a repeat overwrites the string.
                        case 10: {
                            host = input.readString();
                            break;
                        }
                        case 18: {
                            ip = input.readString();
                            break;
                        }
                    }
                }
            }

            public static DnsHost parseFrom(
                    byte[] data)
                    throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new DnsHost(), data);
            }

            public static DnsHost parseFrom(
                    CodedInputByteBufferNano input)
                    throws IOException {
                return new DnsHost().mergeFrom(input);
            }

            /**
             * Array wrapper for DnsHost records under field 1, following the same rules as
             * ApnInfo.List: null slots skipped on write, parsed entries appended.
             */
            public static final class List extends
                    ExtendableMessageNano<List> {
                private static volatile List[] _emptyArray;
                public DnsHost[] list;

                public static List[] emptyArray() {
                    // Lazily initializes the empty array
                    if (_emptyArray == null) {
                        synchronized (
                                InternalNano.LAZY_INIT_LOCK) {
                            if (_emptyArray == null) {
                                _emptyArray = new List[0];
                            }
                        }
                    }
                    return _emptyArray;
                }

                public List() {
                    clear();
                }

                public List clear() {
                    // Shares DnsHost's zero-length array as the empty default, so the list is
                    // never null after clear.
                    list = DnsHost.emptyArray();
                    unknownFieldData = null;
                    cachedSize = -1;
                    return this;
                }

                @Override
                public void writeTo(
                        CodedOutputByteBufferNano output)
                        throws IOException {
                    // Each non-null host becomes a separate tag-10 record; a null list or an empty
                    // array writes nothing before the unknown fields.
                    if (list != null && list.length > 0) {
                        for (int i = 0; i < list.length; i++) {
                            DnsHost element = list[i];
                            if (element != null) {
                                output.writeMessage(1, element);
                            }
                        }
                    }
                    super.writeTo(output);
                }

                @Override
                protected int computeSerializedSize() {
                    // Counted with the same null and length tests as writeTo so the cached size
                    // matches the bytes.
                    int size = super.computeSerializedSize();
                    if (list != null && list.length > 0) {
                        for (int i = 0; i < list.length; i++) {
                            DnsHost element = list[i];
                            if (element != null) {
                                size += CodedOutputByteBufferNano
                                        .computeMessageSize(1, element);
                            }
                        }
                    }
                    return size;
                }

                @Override
                public List mergeFrom(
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
                            // Same run-sizing scheme as ApnInfo.List: a run of 4 tag-10 records on
                            // an empty list gives arrayLength 4; slots 0 to 2 are read inside the
                            // loop and slot 3 after it.
                            case 10: {
                                int arrayLength = WireFormatNano
                                        .getRepeatedFieldArrayLength(input, 10);
                                int i = list == null ? 0 : list.length;
                                DnsHost[] newArray = new DnsHost[i + arrayLength];
                                if (i != 0) {
                                    java.lang.System.arraycopy(list, 0, newArray, 0, i);
                                }
                                for (; i < newArray.length - 1; i++) {
                                    newArray[i] = new DnsHost();
                                    input.readMessage(newArray[i])
                                    ;
                                    input.readTag();
                                }
                                newArray[i] = new DnsHost();
                                input.readMessage(newArray[i])
                                ;
                                // The grown array is assigned only after the whole run is read.
                                list = newArray;
                                break;
                            }
                        }
                    }
                }

                public static List parseFrom(
                        byte[] data)
                        throws InvalidProtocolBufferNanoException {
                    return MessageNano.mergeFrom(new List(), data);
                }

                public static List parseFrom(
                        CodedInputByteBufferNano input)
                        throws IOException {
                    return new List().mergeFrom(input);
                }
            }
        }

        /**
         * Three strings, carrier, mcc and mnc, written unconditionally as fields 1 to 3; all three
         * empty still encode to 6 bytes.
         */
        public static final class DeviceNetWorkConfig extends
                ExtendableMessageNano<DeviceNetWorkConfig> {
            private static volatile DeviceNetWorkConfig[] _emptyArray;
            public String carrier;
            public String mcc;
            public String mnc;

            public static DeviceNetWorkConfig[] emptyArray() {
                // Lazily initializes the empty array
                if (_emptyArray == null) {
                    synchronized (
                            InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) {
                            _emptyArray = new DeviceNetWorkConfig[0];
                        }
                    }
                }
                return _emptyArray;
            }

            public DeviceNetWorkConfig() {
                clear();
            }

            public DeviceNetWorkConfig clear() {
                carrier = "";
                mcc = "";
                mnc = "";
                unknownFieldData = null;
                cachedSize = -1;
                return this;
            }

            @Override
            public void writeTo(
                    CodedOutputByteBufferNano output)
                    throws IOException {
                // No emptiness tests here, unlike DeviceInfo; computeSerializedSize counts all
                // three fields likewise.
                output.writeString(1, carrier);
                output.writeString(2, mcc);
                output.writeString(3, mnc);
                super.writeTo(output);
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                size += CodedOutputByteBufferNano
                        .computeStringSize(1, carrier);
                size += CodedOutputByteBufferNano
                        .computeStringSize(2, mcc);
                size += CodedOutputByteBufferNano
                        .computeStringSize(3, mnc);
                return size;
            }

            @Override
            public DeviceNetWorkConfig mergeFrom(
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
                        // Tags 10, 18 and 26 map to fields 1, 2 and 3; the last occurrence of each
                        // wins.
                        case 10: {
                            carrier = input.readString();
                            break;
                        }
                        case 18: {
                            mcc = input.readString();
                            break;
                        }
                        case 26: {
                            mnc = input.readString();
                            break;
                        }
                    }
                }
            }

            public static DeviceNetWorkConfig parseFrom(
                    byte[] data)
                    throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new DeviceNetWorkConfig(), data);
            }

            public static DeviceNetWorkConfig parseFrom(
                    CodedInputByteBufferNano input)
                    throws IOException {
                return new DeviceNetWorkConfig().mergeFrom(input);
            }
        }

        /**
         * A single string field, userApn, written even when empty, so the message encodes to at
         * least 2 bytes.
         */
        public static final class UserApnInfo extends
                ExtendableMessageNano<UserApnInfo> {
            private static volatile UserApnInfo[] _emptyArray;
            public String userApn;

            public static UserApnInfo[] emptyArray() {
                // Lazily initializes the empty array
                if (_emptyArray == null) {
                    synchronized (
                            InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) {
                            _emptyArray = new UserApnInfo[0];
                        }
                    }
                }
                return _emptyArray;
            }

            public UserApnInfo() {
                clear();
            }

            public UserApnInfo clear() {
                userApn = "";
                unknownFieldData = null;
                cachedSize = -1;
                return this;
            }

            @Override
            public void writeTo(
                    CodedOutputByteBufferNano output)
                    throws IOException {
                // Written unconditionally; its size is counted the same way in
                // computeSerializedSize.
                output.writeString(1, userApn);
                super.writeTo(output);
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                size += CodedOutputByteBufferNano
                        .computeStringSize(1, userApn);
                return size;
            }

            @Override
            public UserApnInfo mergeFrom(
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
                        // Tag 10 is field 1; a repeated tag overwrites userApn.
                        case 10: {
                            userApn = input.readString();
                            break;
                        }
                    }
                }
            }

            public static UserApnInfo parseFrom(
                    byte[] data)
                    throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new UserApnInfo(), data);
            }

            public static UserApnInfo parseFrom(
                    CodedInputByteBufferNano input)
                    throws IOException {
                return new UserApnInfo().mergeFrom(input);
            }
        }

        /**
         * Combines an optional DnsHost.List with a hostInfo string; unlike the List wrappers,
         * dnsSettings defaults to null and stays out of the encoding until set.
         */
        public static final class SeverNetWorkConfig extends
                ExtendableMessageNano<SeverNetWorkConfig> {
            private static volatile SeverNetWorkConfig[] _emptyArray;
            /**
             * Null means absent; assigning a DnsHost.List makes writeTo emit field 1.
             */
            public DnsHost.List dnsSettings;
            public String hostInfo;

            public static SeverNetWorkConfig[] emptyArray() {
                // Lazily initializes the empty array
                if (_emptyArray == null) {
                    synchronized (
                            InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) {
                            _emptyArray = new SeverNetWorkConfig[0];
                        }
                    }
                }
                return _emptyArray;
            }

            public SeverNetWorkConfig() {
                clear();
            }

            public SeverNetWorkConfig clear() {
                // Reset to null rather than to an empty list, so hosts parsed earlier do not
                // survive clear.
                dnsSettings = null;
                hostInfo = "";
                unknownFieldData = null;
                cachedSize = -1;
                return this;
            }

            @Override
            public void writeTo(
                    CodedOutputByteBufferNano output)
                    throws IOException {
                // Written only when present, with the same null test repeated in
                // computeSerializedSize.
                if (dnsSettings != null) {
                    output.writeMessage(1, dnsSettings);
                }
                // hostInfo is written whether empty or not.
                output.writeString(2, hostInfo);
                super.writeTo(output);
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (dnsSettings != null) {
                    size += CodedOutputByteBufferNano
                            .computeMessageSize(1, dnsSettings);
                }
                size += CodedOutputByteBufferNano
                        .computeStringSize(2, hostInfo);
                return size;
            }

            @Override
            public SeverNetWorkConfig mergeFrom(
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
                        // The nested list is created on the first tag 10 and reused for later
                        // ones, so two field-1 records in the input combine their hosts into one
                        // list.
                        case 10: {
                            if (dnsSettings == null) {
                                dnsSettings = new DnsHost.List();
                            }
                            input.readMessage(dnsSettings)
                            ;
                            break;
                        }
                        // Tag 18 is field 2; a repeat overwrites hostInfo.
                        case 18: {
                            hostInfo = input.readString();
                            break;
                        }
                    }
                }
            }

            public static SeverNetWorkConfig parseFrom(
                    byte[] data)
                    throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new SeverNetWorkConfig(), data);
            }

            public static SeverNetWorkConfig parseFrom(
                    CodedInputByteBufferNano input)
                    throws IOException {
                return new SeverNetWorkConfig().mergeFrom(input);
            }
        }

        /**
         * Carries a status code and an optional channel string; the status defaults to 1 rather
         * than 0 and is written on every call.
         */
        public static final class GetDeviceStatus extends
                ExtendableMessageNano<GetDeviceStatus> {
            private static volatile GetDeviceStatus[] _emptyArray;
            /**
             * Parsing stores only 1 to 5, the same values as the DEVICE_STATUS_* constants at the
             * end of Wwan; mergeFrom never stores 0 here.
             */
            public int status;
            public String channel;

            public static GetDeviceStatus[] emptyArray() {
                // Lazily initializes the empty array
                if (_emptyArray == null) {
                    synchronized (
                            InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) {
                            _emptyArray = new GetDeviceStatus[0];
                        }
                    }
                }
                return _emptyArray;
            }

            public GetDeviceStatus() {
                clear();
            }

            public GetDeviceStatus clear() {
                // The default 1 equals DEVICE_STATUS_OK; since field 1 is always written, a
                // cleared message still sends status 1 explicitly.
                status = 1;
                channel = "";
                unknownFieldData = null;
                cachedSize = -1;
                return this;
            }

            @Override
            public void writeTo(
                    CodedOutputByteBufferNano output)
                    throws IOException {
                output.writeInt32(1, status);
                // channel is left out when empty, and the same test guards its size; a null
                // channel would throw NullPointerException at the equals call.
                if (!channel.equals("")) {
                    output.writeString(2, channel);
                }
                super.writeTo(output);
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                size += CodedOutputByteBufferNano
                        .computeInt32Size(1, status);
                if (!channel.equals("")) {
                    size += CodedOutputByteBufferNano
                            .computeStringSize(2, channel);
                }
                return size;
            }

            @Override
            public GetDeviceStatus mergeFrom(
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
                        // Tag 8 is field 1 as a varint. Out-of-range codes are read and dropped,
                        // so status keeps its prior value: parsing a 9 into a fresh instance
                        // leaves 1.
                        case 8: {
                            int value = input.readInt32();
                            switch (value) {
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                    status = value;
                                    break;
                            }
                            break;
                        }
                        // Tag 18 is field 2, the channel string.
                        case 18: {
                            channel = input.readString();
                            break;
                        }
                    }
                }
            }

            public static GetDeviceStatus parseFrom(
                    byte[] data)
                    throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new GetDeviceStatus(), data);
            }

            public static GetDeviceStatus parseFrom(
                    CodedInputByteBufferNano input)
                    throws IOException {
                return new GetDeviceStatus().mergeFrom(input);
            }
        }

        /**
         * Wraps a single onoff boolean that is always written, so false is sent explicitly as tag
         * 8 and a 0 byte.
         */
        public final static class Wifi4GSwitchEnable extends
                ExtendableMessageNano<Wifi4GSwitchEnable> {
            private static volatile Wifi4GSwitchEnable[] _emptyArray;
            public boolean onoff;

            public final static Wifi4GSwitchEnable[] emptyArray() {
                // Lazily initializes the empty array
                if (_emptyArray == null) {
                    synchronized (
                            InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) {
                            _emptyArray = new Wifi4GSwitchEnable[0];
                        }
                    }
                }
                return _emptyArray;
            }

            public Wifi4GSwitchEnable() {
                clear();
            }

            public Wifi4GSwitchEnable clear() {
                onoff = false;
                unknownFieldData = null;
                cachedSize = -1;
                return this;
            }

            @Override
            public void writeTo(
                    CodedOutputByteBufferNano output)
                    throws IOException {
                // Written unconditionally; the size side counts the same 2 bytes.
                output.writeBool(1, onoff);
                super.writeTo(output);
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                size += CodedOutputByteBufferNano
                        .computeBoolSize(1, onoff);
                return size;
            }

            @Override
            public Wifi4GSwitchEnable mergeFrom(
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
                        // Tag 8 is field 1; any nonzero varint reads as true.
                        case 8: {
                            onoff = input.readBool();
                            break;
                        }
                    }
                }
            }

            public final static Wifi4GSwitchEnable parseFrom(
                    byte[] data)
                    throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new Wifi4GSwitchEnable(), data);
            }

            public final static Wifi4GSwitchEnable parseFrom(
                    CodedInputByteBufferNano input)
                    throws IOException {
                return new Wifi4GSwitchEnable().mergeFrom(input);
            }
        }

        /**
         * Wraps a single int32 closeTime that is always written, so 0 is sent explicitly.
         */
        public final static class Wifi4GAutoCloseTime extends
                ExtendableMessageNano<Wifi4GAutoCloseTime> {
            private static volatile Wifi4GAutoCloseTime[] _emptyArray;
            /**
             * Unlike support4G or status, mergeFrom stores any int32 here, negatives included.
             */
            public int closeTime;

            public final static Wifi4GAutoCloseTime[] emptyArray() {
                // Lazily initializes the empty array
                if (_emptyArray == null) {
                    synchronized (
                            InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) {
                            _emptyArray = new Wifi4GAutoCloseTime[0];
                        }
                    }
                }
                return _emptyArray;
            }

            public Wifi4GAutoCloseTime() {
                clear();
            }

            public Wifi4GAutoCloseTime clear() {
                closeTime = 0;
                unknownFieldData = null;
                cachedSize = -1;
                return this;
            }

            @Override
            public void writeTo(
                    CodedOutputByteBufferNano output)
                    throws IOException {
                // A negative closeTime is sign-extended to a ten-byte varint under the standard
                // int32 encoding, so -1 costs 11 bytes with its tag; computeInt32Size counts the
                // same.
                output.writeInt32(1, closeTime);
                super.writeTo(output);
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                size += CodedOutputByteBufferNano
                        .computeInt32Size(1, closeTime);
                return size;
            }

            @Override
            public Wifi4GAutoCloseTime mergeFrom(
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
                        // Tag 8 is field 1 as a varint; no range check is applied.
                        case 8: {
                            closeTime = input.readInt32();
                            break;
                        }
                    }
                }
            }

            public final static Wifi4GAutoCloseTime parseFrom(
                    byte[] data)
                    throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new Wifi4GAutoCloseTime(), data);
            }

            public final static Wifi4GAutoCloseTime parseFrom(
                    CodedInputByteBufferNano input)
                    throws IOException {
                return new Wifi4GAutoCloseTime().mergeFrom(input);
            }
        }

        /**
         * Bundles the switch state, ssid, passwd, apmac, close time, client count and an optional
         * client list. Every scalar field is written unconditionally, while clientList is written
         * only when non-null.
         */
        public final static class Wifi4GAllInfo extends
                ExtendableMessageNano<Wifi4GAllInfo> {
            private static volatile Wifi4GAllInfo[] _emptyArray;
            public boolean onoff;
            public String ssid;
            public String passwd;
            public String apmac;
            public int closeTime;
            /**
             * clientCount is kept as received; nothing here checks it against the number of
             * entries in clientList.
             */
            public int clientCount;
            /**
             * Null until set or parsed; clear resets it to null rather than to an empty list.
             */
            public Wifi4GClientInfo.List clientList;

            public final static Wifi4GAllInfo[] emptyArray() {
                // Lazily initializes the empty array
                if (_emptyArray == null) {
                    synchronized (
                            InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) {
                            _emptyArray = new Wifi4GAllInfo[0];
                        }
                    }
                }
                return _emptyArray;
            }

            public Wifi4GAllInfo() {
                clear();
            }

            public Wifi4GAllInfo clear() {
                onoff = false;
                ssid = "";
                passwd = "";
                apmac = "";
                closeTime = 0;
                clientCount = 0;
                clientList = null;
                unknownFieldData = null;
                cachedSize = -1;
                return this;
            }

            @Override
            public void writeTo(
                    CodedOutputByteBufferNano output)
                    throws IOException {
                // Fields go out in number order 1 to 7; even with all defaults, fields 1 to 6 take
                // 2 + 2 + 2 + 2 + 2 + 2 = 12 bytes before clientList.
                output.writeBool(1, onoff);
                output.writeString(2, ssid);
                output.writeString(3, passwd);
                output.writeString(4, apmac);
                output.writeInt32(5, closeTime);
                output.writeInt32(6, clientCount);
                if (clientList != null) {
                    output.writeMessage(7, clientList);
                }
                super.writeTo(output);
            }

            @Override
            protected int computeSerializedSize() {
                // Mirrors writeTo field for field, so the all-default case also totals 12 bytes
                // plus unknown fields.
                int size = super.computeSerializedSize();
                size += CodedOutputByteBufferNano
                        .computeBoolSize(1, onoff);
                size += CodedOutputByteBufferNano
                        .computeStringSize(2, ssid);
                size += CodedOutputByteBufferNano
                        .computeStringSize(3, passwd);
                size += CodedOutputByteBufferNano
                        .computeStringSize(4, apmac);
                size += CodedOutputByteBufferNano
                        .computeInt32Size(5, closeTime);
                size += CodedOutputByteBufferNano
                        .computeInt32Size(6, clientCount);
                // Same null test as writeTo, so a missing client list adds nothing to the size.
                if (clientList != null) {
                    size += CodedOutputByteBufferNano
                            .computeMessageSize(7, clientList);
                }
                return size;
            }

            @Override
            public Wifi4GAllInfo mergeFrom(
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
                        // Tag 8 is field 1, the boolean; tags 18, 26 and 34 are the string fields
                        // 2 to 4.
                        case 8: {
                            onoff = input.readBool();
                            break;
                        }
                        case 18: {
                            ssid = input.readString();
                            break;
                        }
                        case 26: {
                            passwd = input.readString();
                            break;
                        }
                        case 34: {
                            apmac = input.readString();
                            break;
                        }
                        // Tags 40 and 48 are fields 5 and 6 with wire type 0, that is 5 << 3 and 6
                        // << 3.
                        case 40: {
                            closeTime = input.readInt32();
                            break;
                        }
                        case 48: {
                            clientCount = input.readInt32();
                            break;
                        }
                        // Tag 58 is field 7; the client list is created once and later field-7
                        // records merge into it, appending clients.
                        case 58: {
                            if (clientList == null) {
                                clientList = new Wifi4GClientInfo.List();
                            }
                            input.readMessage(clientList)
                            ;
                            break;
                        }
                    }
                }
            }

            public final static Wifi4GAllInfo parseFrom(
                    byte[] data)
                    throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new Wifi4GAllInfo(), data);
            }

            public final static Wifi4GAllInfo parseFrom(
                    CodedInputByteBufferNano input)
                    throws IOException {
                return new Wifi4GAllInfo().mergeFrom(input);
            }
        }

        /**
         * Wraps a single passwd string that is always written, even when empty.
         */
        public static final class Wifi4GPasswd extends
                ExtendableMessageNano<Wifi4GPasswd> {
            private static volatile Wifi4GPasswd[] _emptyArray;
            public String passwd;

            public static Wifi4GPasswd[] emptyArray() {
                // Lazily initializes the empty array
                if (_emptyArray == null) {
                    synchronized (
                            InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) {
                            _emptyArray = new Wifi4GPasswd[0];
                        }
                    }
                }
                return _emptyArray;
            }

            public Wifi4GPasswd() {
                clear();
            }

            public Wifi4GPasswd clear() {
                passwd = "";
                unknownFieldData = null;
                cachedSize = -1;
                return this;
            }

            @Override
            public void writeTo(
                    CodedOutputByteBufferNano output)
                    throws IOException {
                // Unconditional write; an empty passwd still costs 2 bytes, tag plus zero length.
                output.writeString(1, passwd);
                super.writeTo(output);
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                size += CodedOutputByteBufferNano
                        .computeStringSize(1, passwd);
                return size;
            }

            @Override
            public Wifi4GPasswd mergeFrom(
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
                        // Tag 10 is field 1; a repeat overwrites passwd.
                        case 10: {
                            passwd = input.readString();
                            break;
                        }
                    }
                }
            }

            public static Wifi4GPasswd parseFrom(
                    byte[] data)
                    throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new Wifi4GPasswd(), data);
            }

            public static Wifi4GPasswd parseFrom(
                    CodedInputByteBufferNano input)
                    throws IOException {
                return new Wifi4GPasswd().mergeFrom(input);
            }
        }

        /**
         * One client entry of ip, hostname and mac strings, each written unconditionally as fields
         * 1 to 3.
         */
        public final static class Wifi4GClientInfo extends
                ExtendableMessageNano<Wifi4GClientInfo> {
            private static volatile Wifi4GClientInfo[] _emptyArray;
            public String ip;
            public String hostname;
            public String mac;

            public final static Wifi4GClientInfo[] emptyArray() {
                // Lazily initializes the empty array
                if (_emptyArray == null) {
                    synchronized (
                            InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) {
                            _emptyArray = new Wifi4GClientInfo[0];
                        }
                    }
                }
                return _emptyArray;
            }

            public Wifi4GClientInfo() {
                clear();
            }

            public Wifi4GClientInfo clear() {
                ip = "";
                hostname = "";
                mac = "";
                unknownFieldData = null;
                cachedSize = -1;
                return this;
            }

            @Override
            public void writeTo(
                    CodedOutputByteBufferNano output)
                    throws IOException {
                // No emptiness tests, so three empty strings still encode as 6 bytes.
                output.writeString(1, ip);
                output.writeString(2, hostname);
                output.writeString(3, mac);
                super.writeTo(output);
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                size += CodedOutputByteBufferNano
                        .computeStringSize(1, ip);
                size += CodedOutputByteBufferNano
                        .computeStringSize(2, hostname);
                size += CodedOutputByteBufferNano
                        .computeStringSize(3, mac);
                return size;
            }

            @Override
            public Wifi4GClientInfo mergeFrom(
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
                        // Tags 10, 18 and 26 map to fields 1, 2 and 3; the last occurrence of each
                        // wins.
                        case 10: {
                            ip = input.readString();
                            break;
                        }
                        case 18: {
                            hostname = input.readString();
                            break;
                        }
                        case 26: {
                            mac = input.readString();
                            break;
                        }
                    }
                }
            }

            public final static Wifi4GClientInfo parseFrom(
                    byte[] data)
                    throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new Wifi4GClientInfo(), data);
            }

            public final static Wifi4GClientInfo parseFrom(
                    CodedInputByteBufferNano input)
                    throws IOException {
                return new Wifi4GClientInfo().mergeFrom(input);
            }

            /**
             * Array wrapper for Wifi4GClientInfo records under field 1, used as
             * Wifi4GAllInfo.clientList; same append-on-parse and skip-null-on-write rules as the
             * other List classes.
             */
            public final static class List extends
                    ExtendableMessageNano<List> {
                private static volatile List[] _emptyArray;
                public Wifi4GClientInfo[] list;

                public final static List[] emptyArray() {
                    // Lazily initializes the empty array
                    if (_emptyArray == null) {
                        synchronized (
                                InternalNano.LAZY_INIT_LOCK) {
                            if (_emptyArray == null) {
                                _emptyArray = new List[0];
                            }
                        }
                    }
                    return _emptyArray;
                }

                public List() {
                    clear();
                }

                public List clear() {
                    // The shared zero-length client array keeps list non-null after clear.
                    list = Wifi4GClientInfo.emptyArray();
                    unknownFieldData = null;
                    cachedSize = -1;
                    return this;
                }

                @Override
                public void writeTo(
                        CodedOutputByteBufferNano output)
                        throws IOException {
                    // Each non-null client becomes its own tag-10 record; a null or empty list
                    // writes nothing.
                    if (list != null && list.length > 0) {
                        for (int i = 0; i < list.length; i++) {
                            Wifi4GClientInfo element = list[i];
                            if (element != null) {
                                output.writeMessage(1, element);
                            }
                        }
                    }
                    super.writeTo(output);
                }

                @Override
                protected int computeSerializedSize() {
                    int size = super.computeSerializedSize();
                    // Counts exactly the elements writeTo emits, so the cached size matches.
                    if (list != null && list.length > 0) {
                        for (int i = 0; i < list.length; i++) {
                            Wifi4GClientInfo element = list[i];
                            if (element != null) {
                                size += CodedOutputByteBufferNano
                                        .computeMessageSize(1, element);
                            }
                        }
                    }
                    return size;
                }

                @Override
                public List mergeFrom(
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
                            // Reads a run of tag-10 client records in one pass with the same
                            // sizing scheme as the other List classes, placing them after any
                            // existing entries.
                            case 10: {
                                int arrayLength = WireFormatNano
                                        .getRepeatedFieldArrayLength(input, 10);
                                int i = list == null ? 0 : list.length;
                                Wifi4GClientInfo[] newArray = new Wifi4GClientInfo[i + arrayLength];
                                if (i != 0) {
                                    java.lang.System.arraycopy(list, 0, newArray, 0, i);
                                }
                                // Every element but the last consumes the following tag; the last
                                // leaves that to the outer loop.
                                for (; i < newArray.length - 1; i++) {
                                    newArray[i] = new Wifi4GClientInfo();
                                    input.readMessage(newArray[i])
                                    ;
                                    input.readTag();
                                }
                                newArray[i] = new Wifi4GClientInfo();
                                input.readMessage(newArray[i])
                                ;
                                // The grown array replaces list only after the whole run is read.
                                list = newArray;
                                break;
                            }
                        }
                    }
                }

                public final static List parseFrom(
                        byte[] data)
                        throws InvalidProtocolBufferNanoException {
                    return MessageNano.mergeFrom(new List(), data);
                }

                public final static List parseFrom(
                        CodedInputByteBufferNano input)
                        throws IOException {
                    return new List().mergeFrom(input);
                }
            }
        }

        /**
         * The constants below are plain ints, and several share a value: 1 is SUPPORT,
         * NETWORK_AVAILABLE and DEVICE_STATUS_OK, so only the name shows which group a value
         * belongs to. Each constant whose name echoes a payload is one less than that payload's
         * field number, for example SET_DNS_SETTINGS 4 against DNS_SETTINGS_FIELD_NUMBER 5, so
         * none of them can stand in for a payloadCase_ value.
         */
        public static final int GET_DEVICE_INFO = 0;
        /**
         * SUPPORT and UNSUPPORT equal 1 and 2, two of the three values DeviceInfo.mergeFrom
         * accepts for support4G and support4GOta; the third, 0, matches UNKOWN and the cleared
         * default.
         */
        public static final int SUPPORT = 1;
        public static final int UNSUPPORT = 2;
        public static final int SET_APN_SETTINGS = 2;
        public static final int UNKOWN = 0;
        public static final int NETWORK_AVAILABLE = 1;
        public static final int GET_USER_APN_SETTINGS = 5;
        /**
         * WIFI_4G_AUTO_CLOSE_TIME is 9 while the auto close time payload uses field 10; the other
         * WIFI_4G_ constants show the same offset of one.
         */
        public static final int WIFI_4G_AUTO_CLOSE_TIME = 9;
        public static final int GET_DEVICE_NETWORK_CONFIG = 3;
        public static final int WIFI_4G_PASSWD = 10;
        public static final int SET_DNS_SETTINGS = 4;
        public static final int WIFI_4G_ALL_INFO = 11;
        public static final int SET_SEVER_NETWORK_CONFIG = 6;
        public static final int WIFI_4G_SWITCH_ENABLE = 8;
        /**
         * DEVICE_STATUS_OK through DEVICE_STATUS_NOT_EXIST run 1 to 5, exactly the range
         * GetDeviceStatus.mergeFrom accepts, and the first of them equals that class's default
         * status.
         */
        public static final int DEVICE_STATUS_OK = 1;
        public static final int GET_DEVICE_STATUS = 7;
        public static final int DEVICE_STATUS_NEED_UPGRADE = 2;
        public static final int DEVICE_STATUS_UPGRADING = 3;
        public static final int DEVICE_STATUS_CHANNEL_ERR = 4;
        public static final int DEVICE_STATUS_NOT_EXIST = 5;
    }
}
