/*
 * Defines nano-protobuf messages for a system-setting exchange. The outer message carries a one-of
 * payload: a boolean, a WifiSsidPasswdInfo (ssid, passwd, channel flag) or a CommonResult (code,
 * info). Each message encodes itself in writeTo, reports its size in computeSerializedSize and
 * decodes in mergeFrom. These three must agree field for field, or the length prefix written for a
 * nested message will not match its bytes. Unknown fields are kept by the base class and written
 * back after the known ones.
 */
package com.mibetro.dashcam.protobuf.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public interface SystemSettingProtos {

   /**
    * Wire fields 1 to 3 form a single choice: payloadCase_ is 0 when nothing is set, and otherwise
    * equals the field number of the payload that is set.
    */
   final class SystemSetting extends ExtendableMessageNano<SystemSetting> {
      public static final int GET_WIFI_ONOFF = 0;
      public static final int SET_WIFI_ONOFF = 1;
      public static final int GET_WIFI_SSID_PASSWORD = 2;
      public static final int SET_BLE_LINK_DOWN = 3;
      public static final int SDCARD_FORMAT = 4;
      public static final int FACTORY_RESET = 5;
      /**
       * These field numbers match the tags parsed in mergeFrom, since tag = field << 3 | wire
       * type: field 1 as a varint gives 8, field 2 length-delimited gives 18, and field 3 gives
       * 26.
       */
      public static final int WIFI_ONOFF_FIELD_NUMBER = 1;
      public static final int WIFI_SSID_PASSWD_INFO_FIELD_NUMBER = 2;
      public static final int RESULT_FIELD_NUMBER = 3;
      /**
       * Selects the live payload: 0 none, 1 Boolean, 2 WifiSsidPasswdInfo, 3 CommonResult.
       * payload_ must hold the matching type, because the getters and writeTo cast it without
       * checking.
       */
      private int payloadCase_ = 0;
      private Object payload_;
      /**
       * Shared zero-length array, created once under the nano library's lazy-init lock; volatile
       * lets the double-checked read in emptyArray see the finished array.
       */
      private static volatile SystemSetting[] _emptyArray;

      public static SystemSetting[] emptyArray() {
         if (_emptyArray == null) {
            synchronized(InternalNano.LAZY_INIT_LOCK) {
               if (_emptyArray == null) {
                  _emptyArray = new SystemSetting[0];
               }
            }
         }

         return _emptyArray;
      }

      public SystemSetting() {
         this.clear();
      }

      public int getPayloadCase() {
         return this.payloadCase_;
      }

      public boolean hasWifiOnoff() {
         return this.payloadCase_ == 1;
      }

      /**
       * Unboxes the stored Boolean and returns false when another payload or none is set, so a
       * false result alone does not show that field 1 was present.
       */
      public boolean getWifiOnoff() {
         return this.payloadCase_ == 1 ? (Boolean)this.payload_ : false;
      }

      public SystemSetting setWifiOnoff(boolean value) {
         this.payloadCase_ = 1;
         this.payload_ = value;
         return this;
      }

      public boolean hasWifiSsidPasswdInfo() {
         return this.payloadCase_ == 2;
      }

      public SystemSetting.WifiSsidPasswdInfo getWifiSsidPasswdInfo() {
         return this.payloadCase_ == 2 ? (SystemSetting.WifiSsidPasswdInfo)this.payload_ : null;
      }

      /**
       * Null is refused so case 2 never pairs with a null payload, which writeTo would otherwise
       * pass on to writeMessage.
       */
      public SystemSetting setWifiSsidPasswdInfo(SystemSetting.WifiSsidPasswdInfo value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            this.payloadCase_ = 2;
            this.payload_ = value;
            return this;
         }
      }

      public boolean hasResult() {
         return this.payloadCase_ == 3;
      }

      public SystemSetting.CommonResult getResult() {
         return this.payloadCase_ == 3 ? (SystemSetting.CommonResult)this.payload_ : null;
      }

      public SystemSetting setResult(SystemSetting.CommonResult value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            this.payloadCase_ = 3;
            this.payload_ = value;
            return this;
         }
      }

      /**
       * Resets to the empty state: no payload, no stored unknown fields, and cachedSize -1 so the
       * next size request recomputes instead of reusing an old value.
       */
      public SystemSetting clear() {
         this.clearPayload();
         this.unknownFieldData = null;
         this.cachedSize = -1;
         return this;
      }

      public SystemSetting clearPayload() {
         this.payloadCase_ = 0;
         this.payload_ = null;
         return this;
      }

      @Override
      public void writeTo(CodedOutputByteBufferNano output) throws IOException {
         // At most one branch runs because payloadCase_ holds a single value; the known field goes
         // out before the unknown-field data written by super.
         if (this.payloadCase_ == 1) {
            output.writeBool(1, (Boolean)this.payload_);
         }

         if (this.payloadCase_ == 2) {
            output.writeMessage(2, (MessageNano)this.payload_);
         }

         if (this.payloadCase_ == 3) {
            output.writeMessage(3, (MessageNano)this.payload_);
         }

         super.writeTo(output);
      }

      @Override
      protected int computeSerializedSize() {
         // Must mirror writeTo branch for branch, since this size becomes the length prefix when
         // the message is nested inside another.
         int size = super.computeSerializedSize();
         if (this.payloadCase_ == 1) {
            size += CodedOutputByteBufferNano.computeBoolSize(1, (Boolean)this.payload_);
         }

         if (this.payloadCase_ == 2) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, (MessageNano)this.payload_);
         }

         if (this.payloadCase_ == 3) {
            size += CodedOutputByteBufferNano.computeMessageSize(3, (MessageNano)this.payload_);
         }

         return size;
      }

      @Override
      public SystemSetting mergeFrom(CodedInputByteBufferNano input) throws IOException {
         while (true) {
            // readTag returns 0 at the end of the input, which ends the message.
            int tag = input.readTag();
            if (tag == 0) {
               return this;
            }

            switch (tag) {
               case 8:
                  // A later field 1 replaces whatever payload was parsed before, so the one-of
                  // keeps only the last value seen.
                  this.payload_ = input.readBool();
                  this.payloadCase_ = 1;
                  break;
               case 18:
                  // When a WifiSsidPasswdInfo is already the payload, the new bytes merge into it
                  // field by field; any other payload is dropped in favour of a fresh object.
                  if (this.payloadCase_ != 2) {
                     this.payload_ = new SystemSetting.WifiSsidPasswdInfo();
                  }

                  input.readMessage((MessageNano)this.payload_);
                  this.payloadCase_ = 2;
                  break;
               case 26:
                  if (this.payloadCase_ != 3) {
                     this.payload_ = new SystemSetting.CommonResult();
                  }

                  input.readMessage((MessageNano)this.payload_);
                  this.payloadCase_ = 3;
                  break;
               default:
                  // Fields with other tags are stored for re-serialization; a false return from
                  // storeUnknownField ends this message's loop.
                  if (!this.storeUnknownField(input, tag)) {
                     return this;
                  }
            }
         }
      }

      /**
       * Parses the whole array into a new message; a parse failure surfaces as
       * InvalidProtocolBufferNanoException.
       */
      public static SystemSetting parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
         return MessageNano.mergeFrom(new SystemSetting(), data);
      }

      public static SystemSetting parseFrom(CodedInputByteBufferNano input) throws IOException {
         return (new SystemSetting()).mergeFrom(input);
      }

      /**
       * Status reply holding a numeric code limited to NO_ERROR, PARAM_ERROR or INTERNAL_ERROR,
       * plus an info string.
       */
      public static final class CommonResult extends ExtendableMessageNano<SystemSetting.CommonResult> {
         public static final int NO_ERROR = 0;
         public static final int PARAM_ERROR = 1;
         public static final int INTERNAL_ERROR = 2;
         public int code;
         public String info;
         private static volatile SystemSetting.CommonResult[] _emptyArray;

         public static SystemSetting.CommonResult[] emptyArray() {
            if (_emptyArray == null) {
               synchronized(InternalNano.LAZY_INIT_LOCK) {
                  if (_emptyArray == null) {
                     _emptyArray = new SystemSetting.CommonResult[0];
                  }
               }
            }

            return _emptyArray;
         }

         public CommonResult() {
            this.clear();
         }

         /**
          * Defaults are code 0 and empty info, never null, so writeTo can call equals on info.
          */
         public SystemSetting.CommonResult clear() {
            this.code = 0;
            this.info = "";
            this.unknownFieldData = null;
            this.cachedSize = -1;
            return this;
         }

         @Override
         public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // code is written even when 0, so a NO_ERROR result still puts tag 8 on the wire; info
            // is left out when empty.
            output.writeInt32(1, this.code);
            if (!this.info.equals("")) {
               output.writeString(2, this.info);
            }

            super.writeTo(output);
         }

         @Override
         protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Follows writeTo exactly: the code is always counted, and info only when non-empty.
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.code);
            if (!this.info.equals("")) {
               size += CodedOutputByteBufferNano.computeStringSize(2, this.info);
            }

            return size;
         }

         @Override
         public SystemSetting.CommonResult mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
               int tag = input.readTag();
               if (tag == 0) {
                  return this;
               }

               switch (tag) {
                  case 8:
                     // Values outside 0 to 2 are read and discarded, leaving code at its prior
                     // value; for example, a 7 on the wire leaves code at 0 after a fresh parse.
                     int value = input.readInt32();
                     switch (value) {
                        case 0:
                        case 1:
                        case 2:
                           this.code = value;
                        default:
                           break;
                     }
                     break;
                  case 18:
                     // A repeated field 2 replaces the earlier string.
                     this.info = input.readString();
                     break;
                  default:
                     if (!this.storeUnknownField(input, tag)) {
                        return this;
                     }
               }
            }
         }

         public static SystemSetting.CommonResult parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new SystemSetting.CommonResult(), data);
         }

         public static SystemSetting.CommonResult parseFrom(CodedInputByteBufferNano input) throws IOException {
            return (new SystemSetting.CommonResult()).mergeFrom(input);
         }
      }

      /**
       * Network credentials payload: ssid and the flag are always written, passwd only when
       * non-empty.
       */
      public static final class WifiSsidPasswdInfo extends ExtendableMessageNano<SystemSetting.WifiSsidPasswdInfo> {
         public String ssid;
         public String passwd;
         public boolean wifiChannelFlag;
         private static volatile SystemSetting.WifiSsidPasswdInfo[] _emptyArray;

         public static SystemSetting.WifiSsidPasswdInfo[] emptyArray() {
            if (_emptyArray == null) {
               synchronized(InternalNano.LAZY_INIT_LOCK) {
                  if (_emptyArray == null) {
                     _emptyArray = new SystemSetting.WifiSsidPasswdInfo[0];
                  }
               }
            }

            return _emptyArray;
         }

         public WifiSsidPasswdInfo() {
            this.clear();
         }

         /**
          * Strings start empty rather than null, because writeTo and computeSerializedSize call
          * equals on passwd and writeString on ssid.
          */
         public SystemSetting.WifiSsidPasswdInfo clear() {
            this.ssid = "";
            this.passwd = "";
            this.wifiChannelFlag = false;
            this.unknownFieldData = null;
            this.cachedSize = -1;
            return this;
         }

         @Override
         public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeString(1, this.ssid);
            if (!this.passwd.equals("")) {
               output.writeString(2, this.passwd);
            }

            // The flag goes out even when false, so every encoding carries tag 24 before any
            // unknown fields.
            output.writeBool(3, this.wifiChannelFlag);
            super.writeTo(output);
         }

         @Override
         protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeStringSize(1, this.ssid);
            if (!this.passwd.equals("")) {
               size += CodedOutputByteBufferNano.computeStringSize(2, this.passwd);
            }

            size += CodedOutputByteBufferNano.computeBoolSize(3, this.wifiChannelFlag);
            return size;
         }

         @Override
         public SystemSetting.WifiSsidPasswdInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
               int tag = input.readTag();
               // Tag 10 is field 1 length-delimited, 18 is field 2, 24 is field 3 as a varint, and
               // 0 marks the end of input.
               switch (tag) {
                  case 0:
                     return this;
                  case 10:
                     this.ssid = input.readString();
                     break;
                  case 18:
                     this.passwd = input.readString();
                     break;
                  case 24:
                     this.wifiChannelFlag = input.readBool();
                     break;
                  default:
                     if (!this.storeUnknownField(input, tag)) {
                        return this;
                     }
               }
            }
         }

         public static SystemSetting.WifiSsidPasswdInfo parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new SystemSetting.WifiSsidPasswdInfo(), data);
         }

         public static SystemSetting.WifiSsidPasswdInfo parseFrom(CodedInputByteBufferNano input) throws IOException {
            return (new SystemSetting.WifiSsidPasswdInfo()).mergeFrom(input);
         }
      }
   }
}
