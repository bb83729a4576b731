/*
 * FieldMessage turns each subclass into a protobuf message by reflection: it looks up the class's
 * own public mutable fields once, caches them sorted, and uses that one table for
 * computeSerializedSize, writeTo and mergeFrom alike. Writing recurses into nested messages, and
 * sizing and writing apply the same default test, so length prefixes match the bytes written.
 * Parsing maps each tag's number back to a slot in the table and accepts repeated scalars in
 * packed or unpacked form. SettingMenu sits at the top with menuGet, menuSet and result, and Menu
 * carries one optional sub-message per setting. Because a field's position gives its number,
 * adding, removing or renaming a field renumbers every field that sorts after it.
 */
package com.mibetro.dashcam.protobuf.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Setting-menu messages of the dash cam BLE protocol (DashcamPacket field settingMenu), with the
 * fields their callers use. Each message's fields are numbered 1, 2, ... in the alphabetical order
 * of their names, and are encoded as protobuf: int as int32, long as int64, boolean, float, String,
 * byte[], messages, and arrays of these as repeated fields. Values equal to the default are not
 * written.
 */
public interface SettingMenuProtos {

    /**
     * Base for every message in this interface: the subclasses here only declare fields, and this
     * class sizes, writes and parses them. Instances are mutable and not synchronised, so one
     * instance should not be encoded while another thread changes its fields.
     */
    abstract class FieldMessage extends MessageNano {

        /**
         * Per-class cache of the sorted field table, shared by all threads. ConcurrentHashMap lets
         * concurrent first calls race without corrupting the map; two racing calls just build
         * equal arrays, and the later put replaces the earlier one.
         */
        private static final Map<Class<?>, Field[]> FIELDS = new ConcurrentHashMap<>();

        /**
         * Returns the field-number table for a class: slot i holds field number i + 1. Only fields
         * declared on the class itself count, because getDeclaredFields skips inherited ones.
         * Example: SoundSpeakerVolumeLevel yields {level, onoff}, so level is field 1 and onoff is
         * field 2.
         */
        static Field[] fieldsOf(Class<?> type) {
            Field[] fields = FIELDS.get(type);
            // A cache miss builds the table once per class; later calls return the same shared
            // array, which callers must not modify because every instance of that class reads it.
            if (fields == null) {
                List<Field> list = new ArrayList<>();
                for (Field f : type.getDeclaredFields()) {
                    int m = f.getModifiers();
                    // Static constants, final fields and non-public helpers stay off the wire. A
                    // new public mutable field, however, becomes a numbered field and shifts the
                    // numbers of every name sorting after it.
                    if (Modifier.isPublic(m) && !Modifier.isStatic(m) && !Modifier.isFinal(m)) {
                        list.add(f);
                    }
                }
                fields = list.toArray(new Field[0]);
                // getDeclaredFields returns fields in no specified order, so this sort is what
                // fixes the numbering. String order is case-sensitive: uppercase letters sort
                // before lowercase ones, and digits sort before both.
                Arrays.sort(fields, Comparator.comparing(Field::getName));
                // The array is sorted before it is published, so no reader of the cache ever sees
                // it unsorted.
                FIELDS.put(type, fields);
            }
            return fields;
        }

        /**
         * Decides which values are left off the wire: null, zero numbers, false, empty strings and
         * empty arrays, including an empty byte[]. -0f compares equal to 0f and is dropped as
         * well, while NaN is not equal to 0f and is written. A non-null message always returns
         * false, even when all its fields are default, so a set but empty sub-message still goes
         * out as a tag with length 0.
         */
        private static boolean isDefault(Object v) {
            if (v == null) {
                return true;
            }
            if (v instanceof Integer) {
                return (Integer) v == 0;
            }
            if (v instanceof Long) {
                return (Long) v == 0L;
            }
            if (v instanceof Float) {
                return (Float) v == 0f;
            }
            if (v instanceof Boolean) {
                return !(Boolean) v;
            }
            if (v instanceof String) {
                return ((String) v).isEmpty();
            }
            // The array test covers int[], String[], message arrays and byte[] alike. An array
            // holding only zeros or nulls is not default and is walked element by element.
            if (v.getClass().isArray()) {
                return Array.getLength(v) == 0;
            }
            return false;
        }

        /**
         * Returns the byte count that write produces for one value under a field number. The two
         * methods must take the same branches in the same order, because this size becomes the
         * length prefix of any enclosing message. Example: field 1 holding int 5 costs 1 tag byte
         * plus 1 varint byte, 2 in all.
         */
        private static int sizeOf(int number, Object v) {
            if (v instanceof Integer) {
                // int32 is sign-extended to 64 bits before varint encoding, so -1 under field 1
                // costs 1 + 10 = 11 bytes, while 127 costs 2 and 128 costs 3.
                return CodedOutputByteBufferNano.computeInt32Size(number, (Integer) v);
            }
            if (v instanceof Long) {
                return CodedOutputByteBufferNano.computeInt64Size(number, (Long) v);
            }
            if (v instanceof Float) {
                return CodedOutputByteBufferNano.computeFloatSize(number, (Float) v);
            }
            if (v instanceof Boolean) {
                return CodedOutputByteBufferNano.computeBoolSize(number, (Boolean) v);
            }
            if (v instanceof String) {
                return CodedOutputByteBufferNano.computeStringSize(number, (String) v);
            }
            if (v instanceof byte[]) {
                return CodedOutputByteBufferNano.computeBytesSize(number, (byte[]) v);
            }
            // A nested message costs its tag, a length varint and its own serialized size, which
            // recurses into that message's computeSerializedSize.
            if (v instanceof MessageNano) {
                return CodedOutputByteBufferNano.computeMessageSize(number, (MessageNano) v);
            }
            // Any other value is taken to be an array, and each non-null element is sized as its
            // own tagged field, so int[] is sized unpacked. Example: {5, 10} under field 2 costs 2
            // + 2 = 4 bytes. Zeros inside the array still count; only null elements of object
            // arrays are skipped.
            int size = 0;
            for (int i = 0; i < Array.getLength(v); i++) {
                Object e = Array.get(v, i);
                if (e != null) {
                    size += sizeOf(number, e);
                }
            }
            return size;
        }

        /**
         * Writes one value with its tag, branch for branch like sizeOf. Arrays become one tagged
         * entry per non-null element and are never written as a packed block, though mergeFrom
         * reads both forms.
         */
        private static void write(CodedOutputByteBufferNano output, int number, Object v) throws IOException {
            if (v instanceof Integer) {
                output.writeInt32(number, (Integer) v);
            } else if (v instanceof Long) {
                output.writeInt64(number, (Long) v);
            } else if (v instanceof Float) {
                output.writeFloat(number, (Float) v);
            } else if (v instanceof Boolean) {
                output.writeBool(number, (Boolean) v);
            } else if (v instanceof String) {
                output.writeString(number, (String) v);
            } else if (v instanceof byte[]) {
                output.writeBytes(number, (byte[]) v);
            } else if (v instanceof MessageNano) {
                // writeMessage emits the tag, then the nested message's size, then its fields, so
                // the nested size computation must agree with what that message's writeTo emits.
                output.writeMessage(number, (MessageNano) v);
            } else {
                // Recursing per element lets String[] and message arrays reuse the scalar and
                // message branches above; an int[] element arrives boxed as Integer and takes the
                // int32 branch.
                for (int i = 0; i < Array.getLength(v); i++) {
                    Object e = Array.get(v, i);
                    if (e != null) {
                        write(output, number, e);
                    }
                }
            }
        }

        /**
         * Reads one value whose Java type comes from the field table. The tag's wire type is not
         * consulted here, so decoding follows the declared Java type. Any type other than the six
         * scalar cases is treated as a message class and built through its no-argument
         * constructor, which each nested class here has implicitly.
         */
        private static Object read(CodedInputByteBufferNano input, Class<?> type) throws IOException {
            if (type == int.class) {
                return input.readInt32();
            }
            if (type == long.class) {
                return input.readInt64();
            }
            if (type == float.class) {
                return input.readFloat();
            }
            if (type == boolean.class) {
                return input.readBool();
            }
            if (type == String.class) {
                return input.readString();
            }
            if (type == byte[].class) {
                return input.readBytes();
            }
            // A missing or inaccessible constructor surfaces as IOException, so it reaches the
            // caller through the same checked exception as malformed input.
            try {
                MessageNano message = (MessageNano) type.getDeclaredConstructor().newInstance();
                // readMessage reads the length prefix, limits input to that many bytes and calls
                // mergeFrom on the new instance, so nested parsing recurses through this class.
                input.readMessage(message);
                return message;
            } catch (ReflectiveOperationException e) {
                throw new IOException(e);
            }
        }

        @Override
        protected int computeSerializedSize() {
            // Starts from the base class's share and adds the size of each non-default field,
            // numbered by its position in the sorted table. For SoundSpeakerVolumeLevel with level
            // 3 and onoff true, field 1 costs 2 bytes and field 2 costs 2 bytes, 4 in all.
            int size = super.computeSerializedSize();
            Field[] fields = fieldsOf(getClass());
            for (int i = 0; i < fields.length; i++) {
                Object v = get(fields[i]);
                // Uses the same default test as writeTo; changing one without the other makes the
                // computed size disagree with the bytes written.
                if (!isDefault(v)) {
                    size += sizeOf(i + 1, v);
                }
            }
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Fields are written in ascending number order, followed by whatever the base class
            // writes. An all-default message therefore serialises to zero bytes.
            Field[] fields = fieldsOf(getClass());
            for (int i = 0; i < fields.length; i++) {
                Object v = get(fields[i]);
                if (!isDefault(v)) {
                    write(output, i + 1, v);
                }
            }
            super.writeTo(output);
        }

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            Field[] fields = fieldsOf(getClass());
            while (true) {
                // readTag returns 0 at the end of the input or of the current length limit, which
                // ends parsing of this message.
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                // The field number is the tag shifted right by 3. Example: tag 18 is field 2 with
                // wire type 2 (length-delimited), and tag 16 is field 2 with wire type 0 (varint).
                int number = WireFormatNano.getTagFieldNumber(tag);
                // A number with no matching slot, such as field 0 or field 5 arriving for a
                // message with only two fields, is skipped according to its wire type.
                // parseUnknownField returns false on an end-group tag, which ends this message.
                if (number < 1 || number > fields.length) {
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    continue;
                }
                Field f = fields[number - 1];
                Class<?> type = f.getType();
                // Packed branch: a primitive array field other than byte[] that arrives with wire
                // type 2 holds a length-prefixed run of values. Example: for
                // ParkingMonitorDuration (defaultvalue field 1, value field 2), the bytes 18, 3,
                // 5, 10, 15 give value = {5, 10, 15}.
                if (type.isArray() && type.getComponentType().isPrimitive() && type != byte[].class
                        && (tag & 7) == 2) {
                    // pushLimit confines reads to the block and returns the outer limit, which
                    // popLimit restores once getBytesUntilLimit reaches 0. Without popLimit, the
                    // rest of the enclosing message would stay cut off.
                    int limit = input.pushLimit(input.readRawVarint32());
                    while (input.getBytesUntilLimit() > 0) {
                        append(f, read(input, type.getComponentType()));
                    }
                    input.popLimit(limit);
                } else if (type.isArray() && type != byte[].class) {
                    Object old = get(f);
                    int n = old == null ? 0 : Array.getLength(old);
                    // Array.newInstance with the component type keeps the field's exact array
                    // type, such as int[] rather than Object[], so the following set passes
                    // Field's type check.
                    Object grown = Array.newInstance(type.getComponentType(), n + 1);
                    if (n > 0) {
                        System.arraycopy(old, 0, grown, 0, n);
                    }
                    Array.set(grown, n, read(input, type.getComponentType()));
                    set(f, grown);
                } else {
                    set(f, read(input, type));
                }
            }
        }

        /**
         * Reads this instance's value for a field; primitive fields come back boxed, which is what
         * isDefault, sizeOf and write branch on. IllegalAccessException is rethrown unchecked
         * because computeSerializedSize cannot declare a checked exception.
         */
        private Object get(Field f) {
            try {
                return f.get(this);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Stores a value, unboxing it for primitive fields. A value of the wrong type would make
         * Field.set throw IllegalArgumentException, which is not caught here.
         */
        private void set(Field f, Object v) {
            try {
                f.set(this, v);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Adds one element to the end of an array field, starting a one-element array when the
         * field is null. The packed branch of mergeFrom calls it once per value read.
         */
        private void append(Field f, Object e) {
            Object old = get(f);
            int n = old == null ? 0 : Array.getLength(old);
            Object grown = Array.newInstance(f.getType().getComponentType(), n + 1);
            if (n > 0) {
                System.arraycopy(old, 0, grown, 0, n);
            }
            Array.set(grown, n, e);
            set(f, grown);
        }
    }

    /**
     * Top-level setting-menu message: menuGet is field 1, menuSet field 2 and result field 3, each
     * a nested message written only when non-null. Nothing here limits it to one of them; every
     * non-null one is encoded.
     */
    final class SettingMenu extends FieldMessage {
        public MenuGetRequest menuGet;
        public MenuSetRequest menuSet;
        public Result result;

        public MenuGetRequest getMenuGet() {
            return menuGet;
        }

        /**
         * The setters return this so calls chain, as in new SettingMenu().setMenuGet(request).
         * Passing null clears the field and drops it from the encoding.
         */
        public SettingMenu setMenuGet(MenuGetRequest value) {
            this.menuGet = value;
            return this;
        }

        public MenuSetRequest getMenuSet() {
            return menuSet;
        }

        public SettingMenu setMenuSet(MenuSetRequest value) {
            this.menuSet = value;
            return this;
        }

        public Result getResult() {
            return result;
        }

        public SettingMenu setResult(Result value) {
            this.result = value;
            return this;
        }

        /**
         * Single-bool messages like this one hold onoff as field 1. onoff false encodes to zero
         * bytes, so an empty instance differs from an absent one only in that its parent still
         * writes a tag with length 0.
         */
        public static final class CameraLooksAround extends FieldMessage {
            public boolean onoff;
        }

        /**
         * backcam is field 1 and backmodel is field 2, by name order; either one at 0 is omitted.
         */
        public static final class DeviceState extends FieldMessage {
            public int backcam;
            public int backmodel;
        }

        /**
         * languags is field 1, a repeated string: each element is a separate tagged entry, null
         * elements are skipped, and empty strings are still written with length 0.
         */
        public static final class LanguageSupport extends FieldMessage {
            public String[] languags;
        }

        /**
         * mid is field 1. A request with mid 0 encodes to zero bytes, so a reader cannot tell it
         * from one with mid absent.
         */
        public static final class MenuGetRequest extends FieldMessage {
            public int mid;
        }

        public static final class ParkingActivityDetectReactTime extends FieldMessage {
            /**
             * minutes is field 1, a varint; 0 is omitted, and values from 128 take two varint
             * bytes.
             */
            public int minutes;
        }

        public static final class ParkingActivityDetectSensitivity extends FieldMessage {
            public int level;
        }

        public static final class ParkingActivityDetectSwitch extends FieldMessage {
            public boolean onoff;
        }

        public static final class ParkingActivityIndicator extends FieldMessage {
            public boolean onoff;
        }

        public static final class ParkingCollisionIndicator extends FieldMessage {
            public boolean onoff;
        }

        public static final class ParkingCollisionReactTime extends FieldMessage {
            public int minutes;
        }

        public static final class ParkingCollisionSensitivity extends FieldMessage {
            public int level;
        }

        public static final class ParkingCollisionSwitch extends FieldMessage {
            public boolean onoff;
        }

        public static final class ParkingDrivingReminder extends FieldMessage {
            public boolean onoff;
        }

        public static final class ParkingLedLightEffectSwitch extends FieldMessage {
            public boolean onoff;
        }

        /**
         * defaultvalue is field 1 and value is field 2. value is written unpacked with one tag 16
         * per element, but mergeFrom also accepts the packed form.
         */
        public static final class ParkingMonitorDuration extends FieldMessage {
            public int defaultvalue;
            public int[] value;
        }

        public static final class ParkingRecordMode extends FieldMessage {
            public int mode;
        }

        public static final class ParkingTimeLapseSwitch extends FieldMessage {
            public boolean onoff;
        }

        /**
         * v is field 1; a negative value costs a 10-byte varint plus the tag, because int32 is
         * sign-extended.
         */
        public static final class ParkingVolProtectionThreshold extends FieldMessage {
            public int v;
        }

        public static final class Parking_protection_threshold extends FieldMessage {
            public int level;
        }

        /**
         * s is field 1. An empty string is omitted, so an empty and a null language encode the
         * same way and both read back as null.
         */
        public static final class SmartVoiceControlLanguage extends FieldMessage {
            public String s;
        }

        public static final class SmartgoDataCollectAuthSwitch extends FieldMessage {
            public boolean onoff;
        }

        public static final class SmartgoEdogPhotoSwitch extends FieldMessage {
            public boolean onoff;
        }

        public static final class SmartgoEdogRatelimitSwitch extends FieldMessage {
            public boolean onoff;
        }

        public static final class SmartgoEdogRoadconditionsSwitch extends FieldMessage {
            public boolean onoff;
        }

        public static final class SmartgoEdogSwitch extends FieldMessage {
            public boolean onoff;
        }

        public static final class SmartgoEmergencyRecordCollisionSensitivity extends FieldMessage {
            public int sens;
        }

        public static final class SmartgoEmergencyRecordSwitch extends FieldMessage {
            public boolean onoff;
        }

        public static final class SmartgoVoiceControlSwitch extends FieldMessage {
            public boolean onoff;
        }

        public static final class SoundAudioOutVolumeLevel extends FieldMessage {
            public int level;
        }

        public static final class SoundKeyToneOnoffSwitch extends FieldMessage {
            public boolean onoff;
        }

        public static final class SoundPlaybackLanguage extends FieldMessage {
            public String s;
        }

        public static final class SoundRecordVoiceSwitch extends FieldMessage {
            public boolean onoff;
        }

        public static final class SoundSpeakerMute extends FieldMessage {
            public boolean onoff;
        }

        /**
         * level is field 1 and onoff is field 2. level 0 with onoff true still writes field 2 as
         * two bytes: tag 16, then value 1.
         */
        public static final class SoundSpeakerVolumeLevel extends FieldMessage {
            public int level;
            public boolean onoff;
        }

        public static final class SysDaylightSavingTime extends FieldMessage {
            public boolean onoff;
        }

        public static final class SysDeviceChannel extends FieldMessage {
            public String channel;
        }

        public static final class SysDeviceGpsDataVersion extends FieldMessage {
            public String version;
        }

        public static final class SysDeviceName extends FieldMessage {
            public String s;
        }

        public static final class SysDeviceSoftwareDate extends FieldMessage {
            public String date;
        }

        public static final class SysDeviceSoftwareVer extends FieldMessage {
            public String ver;
        }

        public static final class SysNoMoveAutoShutdownTimer extends FieldMessage {
            public int minutes;
        }

        /**
         * signal (field 1) sorts before status (field 2). Signal values are written unpacked and
         * every element is kept, zeros included, while an empty array is omitted.
         */
        public static final class SysSatelitePositionInfo extends FieldMessage {
            public int[] signal;
            public int status;
        }

        public static final class SysScreenOffMode extends FieldMessage {
            public int mode;
        }

        public static final class SysScreenProtectionMode extends FieldMessage {
            public int mode;
        }

        public static final class SysScreenSaverType extends FieldMessage {
            public int type;
        }

        public static final class SysScreenSleepTime extends FieldMessage {
            public int time;
        }

        public static final class SysSpeedUnit extends FieldMessage {
            public int v;
        }

        /**
         * v here is a string, unlike the int v of SysSpeedUnit and SysTimeZone; each class numbers
         * its own fields, so the same name can carry a different type in each message.
         */
        public static final class SysTime extends FieldMessage {
            public String v;
        }

        public static final class SysTimeDateFormat extends FieldMessage {
            public int v;
        }

        public static final class SysTimeSyncWithGpsSwitch extends FieldMessage {
            public boolean onoff;
        }

        public static final class SysTimeSyncWithNetworkSwitch extends FieldMessage {
            public boolean onoff;
        }

        public static final class SysTimeZone extends FieldMessage {
            public int v;
        }

        public static final class SysWfiBandSwitch extends FieldMessage {
            public int band;
        }

        public static final class SysWifiApAutoBootSwitch extends FieldMessage {
            public boolean onoff;
        }

        public static final class SysWifiApPasswd extends FieldMessage {
            public String s;
        }

        public static final class SysWifiChannel extends FieldMessage {
            public int chn;
        }

        public static final class Video70mailogoSwitch extends FieldMessage {
            public boolean onoff;
        }

        public static final class VideoAntiFlickerSwitch extends FieldMessage {
            public int type;
        }

        public static final class VideoDemistSwitch extends FieldMessage {
            public boolean onoff;
        }

        public static final class VideoEncoder extends FieldMessage {
            public String s;
        }

        public static final class VideoHdrSwitch extends FieldMessage {
            public boolean onoff;
        }

        public static final class VideoInternalRecord extends FieldMessage {
            public boolean onoff;
        }

        public static final class VideoIrledMode extends FieldMessage {
            public int mode;
        }

        public static final class VideoLatitudeMarkSwitch extends FieldMessage {
            public boolean onoff;
        }

        public static final class VideoPictureInPicture extends FieldMessage {
            public boolean onoff;
        }

        public static final class VideoRearTransparent extends FieldMessage {
            public boolean onoff;
        }

        public static final class VideoRemoteLiveSwitch extends FieldMessage {
            public boolean onoff;
        }

        public static final class VideoResolution extends FieldMessage {
            public String s;
        }

        public static final class VideoScreenMode extends FieldMessage {
            public int mode;
        }

        /**
         * Four strings numbered by name: enterfront 1, front 2, inside 3, rear 4. A new field
         * named back would become 1 and shift the other four by one.
         */
        public static final class VideoSpecifications extends FieldMessage {
            public String enterfront;
            public String front;
            public String inside;
            public String rear;
        }

        public static final class VideoSpeedMarkSwitch extends FieldMessage {
            public boolean onoff;
        }

        public static final class VideoSplitTime extends FieldMessage {
            public int seconds;
        }

        public static final class VideoTakeStyleMode extends FieldMessage {
            public int mode;
        }

        public static final class VideoWatermarkSwitch extends FieldMessage {
            public boolean onoff;
        }

        /**
         * camid is field 1 and resolutions is field 2, a nested VideoEncoderResolution.List. The
         * List classes wrap an array in a message of its own so that a single message field can
         * hold repeated values.
         */
        public static final class CameraVideoInfo extends FieldMessage {
            public int camid;
            public VideoEncoderResolution.List resolutions;

            /**
             * list is field 1, a repeated CameraVideoInfo. Each element is written as its own
             * length-delimited entry and parsed into a fresh instance, appended in order.
             */
            public static final class List extends FieldMessage {
                public CameraVideoInfo[] list;
            }
        }

        /**
         * onoff is field 1 and type is field 2, so an entry with both at default is an empty
         * message.
         */
        public static final class SoundPowerOnoffToneSwitch extends FieldMessage {
            public boolean onoff;
            public int type;

            public static final class List extends FieldMessage {
                public SoundPowerOnoffToneSwitch[] list;
            }
        }

        /**
         * encoder is field 1 and resolutions is field 2, a repeated string written as one tagged
         * entry per non-null element.
         */
        public static final class VideoEncoderResolution extends FieldMessage {
            public String encoder;
            public String[] resolutions;

            public static final class List extends FieldMessage {
                public VideoEncoderResolution[] list;
            }
        }

        /**
         * One setting entry with 78 fields, numbered by name from cameraLooksAround = 1 to
         * videoWatermarkSwitch = 78. Numbers from 16 up take two-byte tags: field 15 with wire
         * type 2 is tag 122, field 16 is tag 130. Only non-null sub-messages and non-zero ints are
         * written, so filling in one setting encodes just that field plus any non-zero mid or
         * supportble.
         */
        public static final class Menu extends FieldMessage {
            /**
             * mid is field 4, between deviceState and the parking fields; supportble is field 38,
             * between the sound fields and the sys fields. Both are omitted at 0.
             */
            public int mid;
            public int supportble;
            public CameraLooksAround cameraLooksAround;
            /**
             * cameraVideoInfo is field 2; its List wrapper means the value travels as a message
             * whose own field 1 repeats CameraVideoInfo.
             */
            public CameraVideoInfo.List cameraVideoInfo;
            public DeviceState deviceState;
            public ParkingActivityDetectReactTime parkingActivityDetectReactTime;
            public ParkingActivityDetectSensitivity parkingActivityDetectSensitivity;
            public ParkingActivityDetectSwitch parkingActivityDetectSiwtch;
            public ParkingActivityIndicator parkingActivityIndicator;
            public ParkingCollisionIndicator parkingCollisionIndicator;
            public ParkingCollisionReactTime parkingCollisionReactTime;
            public ParkingCollisionSensitivity parkingCollisionSensitivity;
            public ParkingCollisionSwitch parkingCollisionSwitch;
            public ParkingDrivingReminder parkingDrivingReminder;
            public ParkingLedLightEffectSwitch parkingLedLightEffectSwitch;
            /**
             * parkingMonitorDuration is field 15, the last Menu field with a one-byte tag.
             */
            public ParkingMonitorDuration parkingMonitorDuration;
            public Parking_protection_threshold parkingProtectionThreshold;
            public ParkingRecordMode parkingRecordMode;
            public ParkingTimeLapseSwitch parkingTimeLapseSwitch;
            public ParkingVolProtectionThreshold parkingVolProtectionThreshold;
            public SmartgoDataCollectAuthSwitch smartgoDataCollectAuthSwitch;
            public SmartgoEdogPhotoSwitch smartgoEdogPhotoSwitch;
            public SmartgoEdogRatelimitSwitch smartgoEdogRatelimitSwitch;
            public SmartgoEdogRoadconditionsSwitch smartgoEdogRoadconditionsSwitch;
            public SmartgoEdogSwitch smartgoEdogSwitch;
            public SmartgoEmergencyRecordCollisionSensitivity smartgoEmerRecordCollisionSensitivity;
            public SmartgoEmergencyRecordSwitch smartgoEmerRecordSwitch;
            public SmartVoiceControlLanguage smartgoVoiceControlLanguage;
            public LanguageSupport smartgoVoiceControlLanguageSupport;
            public SmartgoVoiceControlSwitch smartgoVoiceControlSwitch;
            public SoundAudioOutVolumeLevel soundAudioOutVolumeLevel;
            public SoundKeyToneOnoffSwitch soundKeyToneSwitch;
            public SoundPlaybackLanguage soundPlaybackLanguage;
            public LanguageSupport soundPlaybackLanguageSupported;
            public SoundPowerOnoffToneSwitch.List soundPowerOnoffToneSwitch;
            public SoundRecordVoiceSwitch soundRecordVoiceSwitch;
            public SoundSpeakerMute soundSpeakerMute;
            public SoundSpeakerVolumeLevel soundSpeakerVolumeLevel;
            public SysDaylightSavingTime sysDaylightSavingTime;
            public SysDeviceChannel sysDeviceChannel;
            public SysDeviceGpsDataVersion sysDeviceGpsDataVersion;
            public SysDeviceName sysDeviceName;
            public SysDeviceSoftwareDate sysDeviceSoftwareDate;
            public SysDeviceSoftwareVer sysDeviceSoftwareVer;
            public SysNoMoveAutoShutdownTimer sysNoMoveAutoShutdownTimer;
            public SysSatelitePositionInfo sysSatelitePositionStatus;
            public SysScreenSleepTime sysScreenAutoSleepTime;
            public SysScreenOffMode sysScreenOffMode;
            public SysScreenProtectionMode sysScreenProtectionMode;
            public SysScreenSaverType sysScreenSaverType;
            public SysSpeedUnit sysSpeedUnit;
            public SysTime sysTime;
            public SysTimeDateFormat sysTimeDateFormat;
            public SysTimeSyncWithGpsSwitch sysTimeSyncWithGpsSwitch;
            public SysTimeSyncWithNetworkSwitch sysTimeSyncWithNetworkSwitch;
            public SysTimeZone sysTimeZone;
            public SysWifiApAutoBootSwitch sysWifiApAutoBootSwitch;
            public SysWifiApPasswd sysWifiApPasswd;
            public SysWfiBandSwitch sysWifiBandSwitch;
            public SysWifiChannel sysWifiChannel;
            public Video70mailogoSwitch video70MaiLogo;
            public VideoAntiFlickerSwitch videoAntiFlicker;
            public VideoDemistSwitch videoDemistSwitch;
            public VideoEncoder videoEnc;
            public VideoHdrSwitch videoHdrSiwtch;
            public VideoInternalRecord videoInternalRecord;
            public VideoIrledMode videoIrledMode;
            public VideoLatitudeMarkSwitch videoLatitudeMarkSwitch;
            public VideoPictureInPicture videoPictureInPicture;
            public VideoRearTransparent videoRearTransparent;
            public VideoRemoteLiveSwitch videoRemoteLiveSwitch;
            public VideoResolution videoRes;
            public VideoScreenMode videoScreenMode;
            public VideoSpecifications videoSpecifications;
            public VideoSpeedMarkSwitch videoSpeedMarkSwitch;
            public VideoSplitTime videoSplitTime;
            public VideoTakeStyleMode videoTakeStyleMode;
            public VideoWatermarkSwitch videoWatermarkSwitch;

            /**
             * The getters return the stored sub-message itself, not a copy, so changes made
             * through it show up in the next encoding.
             */
            public CameraLooksAround getCameraLooksAround() {
                return cameraLooksAround;
            }

            /**
             * Each setter stores the reference and returns this for chaining; null removes the
             * field from the encoding.
             */
            public Menu setCameraLooksAround(CameraLooksAround value) {
                this.cameraLooksAround = value;
                return this;
            }
            public CameraVideoInfo.List getCameraVideoInfo() {
                return cameraVideoInfo;
            }

            public Menu setCameraVideoInfo(CameraVideoInfo.List value) {
                this.cameraVideoInfo = value;
                return this;
            }
            public DeviceState getDeviceState() {
                return deviceState;
            }

            public Menu setDeviceState(DeviceState value) {
                this.deviceState = value;
                return this;
            }
            public ParkingActivityDetectReactTime getParkingActivityDetectReactTime() {
                return parkingActivityDetectReactTime;
            }

            public Menu setParkingActivityDetectReactTime(ParkingActivityDetectReactTime value) {
                this.parkingActivityDetectReactTime = value;
                return this;
            }
            public ParkingActivityDetectSensitivity getParkingActivityDetectSensitivity() {
                return parkingActivityDetectSensitivity;
            }

            public Menu setParkingActivityDetectSensitivity(ParkingActivityDetectSensitivity value) {
                this.parkingActivityDetectSensitivity = value;
                return this;
            }
            /**
             * parkingActivityDetectSiwtch sorts between parkingActivityDetectSensitivity and
             * parkingActivityIndicator, which makes it field 7, tag 58 with wire type 2.
             */
            public ParkingActivityDetectSwitch getParkingActivityDetectSiwtch() {
                return parkingActivityDetectSiwtch;
            }

            public Menu setParkingActivityDetectSiwtch(ParkingActivityDetectSwitch value) {
                this.parkingActivityDetectSiwtch = value;
                return this;
            }
            public ParkingActivityIndicator getParkingActivityIndicator() {
                return parkingActivityIndicator;
            }

            public Menu setParkingActivityIndicator(ParkingActivityIndicator value) {
                this.parkingActivityIndicator = value;
                return this;
            }
            public ParkingCollisionIndicator getParkingCollisionIndicator() {
                return parkingCollisionIndicator;
            }

            public Menu setParkingCollisionIndicator(ParkingCollisionIndicator value) {
                this.parkingCollisionIndicator = value;
                return this;
            }
            public ParkingCollisionReactTime getParkingCollisionReactTime() {
                return parkingCollisionReactTime;
            }

            public Menu setParkingCollisionReactTime(ParkingCollisionReactTime value) {
                this.parkingCollisionReactTime = value;
                return this;
            }
            public ParkingCollisionSensitivity getParkingCollisionSensitivity() {
                return parkingCollisionSensitivity;
            }

            public Menu setParkingCollisionSensitivity(ParkingCollisionSensitivity value) {
                this.parkingCollisionSensitivity = value;
                return this;
            }
            public ParkingCollisionSwitch getParkingCollisionSwitch() {
                return parkingCollisionSwitch;
            }

            public Menu setParkingCollisionSwitch(ParkingCollisionSwitch value) {
                this.parkingCollisionSwitch = value;
                return this;
            }
            public ParkingDrivingReminder getParkingDrivingReminder() {
                return parkingDrivingReminder;
            }

            public Menu setParkingDrivingReminder(ParkingDrivingReminder value) {
                this.parkingDrivingReminder = value;
                return this;
            }
            public ParkingLedLightEffectSwitch getParkingLedLightEffectSwitch() {
                return parkingLedLightEffectSwitch;
            }

            public Menu setParkingLedLightEffectSwitch(ParkingLedLightEffectSwitch value) {
                this.parkingLedLightEffectSwitch = value;
                return this;
            }
            public ParkingMonitorDuration getParkingMonitorDuration() {
                return parkingMonitorDuration;
            }

            public Menu setParkingMonitorDuration(ParkingMonitorDuration value) {
                this.parkingMonitorDuration = value;
                return this;
            }
            /**
             * parkingProtectionThreshold is field 16, the first Menu field whose tag needs two
             * bytes: 16 << 3 | 2 = 130.
             */
            public Parking_protection_threshold getParkingProtectionThreshold() {
                return parkingProtectionThreshold;
            }

            public Menu setParkingProtectionThreshold(Parking_protection_threshold value) {
                this.parkingProtectionThreshold = value;
                return this;
            }
            public ParkingRecordMode getParkingRecordMode() {
                return parkingRecordMode;
            }

            public Menu setParkingRecordMode(ParkingRecordMode value) {
                this.parkingRecordMode = value;
                return this;
            }
            public ParkingTimeLapseSwitch getParkingTimeLapseSwitch() {
                return parkingTimeLapseSwitch;
            }

            public Menu setParkingTimeLapseSwitch(ParkingTimeLapseSwitch value) {
                this.parkingTimeLapseSwitch = value;
                return this;
            }
            public ParkingVolProtectionThreshold getParkingVolProtectionThreshold() {
                return parkingVolProtectionThreshold;
            }

            public Menu setParkingVolProtectionThreshold(ParkingVolProtectionThreshold value) {
                this.parkingVolProtectionThreshold = value;
                return this;
            }
            public SmartgoDataCollectAuthSwitch getSmartgoDataCollectAuthSwitch() {
                return smartgoDataCollectAuthSwitch;
            }

            public Menu setSmartgoDataCollectAuthSwitch(SmartgoDataCollectAuthSwitch value) {
                this.smartgoDataCollectAuthSwitch = value;
                return this;
            }
            public SmartgoEdogPhotoSwitch getSmartgoEdogPhotoSwitch() {
                return smartgoEdogPhotoSwitch;
            }

            public Menu setSmartgoEdogPhotoSwitch(SmartgoEdogPhotoSwitch value) {
                this.smartgoEdogPhotoSwitch = value;
                return this;
            }
            public SmartgoEdogRatelimitSwitch getSmartgoEdogRatelimitSwitch() {
                return smartgoEdogRatelimitSwitch;
            }

            public Menu setSmartgoEdogRatelimitSwitch(SmartgoEdogRatelimitSwitch value) {
                this.smartgoEdogRatelimitSwitch = value;
                return this;
            }
            public SmartgoEdogRoadconditionsSwitch getSmartgoEdogRoadconditionsSwitch() {
                return smartgoEdogRoadconditionsSwitch;
            }

            public Menu setSmartgoEdogRoadconditionsSwitch(SmartgoEdogRoadconditionsSwitch value) {
                this.smartgoEdogRoadconditionsSwitch = value;
                return this;
            }
            public SmartgoEdogSwitch getSmartgoEdogSwitch() {
                return smartgoEdogSwitch;
            }

            public Menu setSmartgoEdogSwitch(SmartgoEdogSwitch value) {
                this.smartgoEdogSwitch = value;
                return this;
            }
            /**
             * smartgoEmerRecordCollisionSensitivity is field 25; numbering follows the field name,
             * so the longer type name SmartgoEmergencyRecordCollisionSensitivity plays no part in
             * it.
             */
            public SmartgoEmergencyRecordCollisionSensitivity getSmartgoEmerRecordCollisionSensitivity() {
                return smartgoEmerRecordCollisionSensitivity;
            }

            public Menu setSmartgoEmerRecordCollisionSensitivity(SmartgoEmergencyRecordCollisionSensitivity value) {
                this.smartgoEmerRecordCollisionSensitivity = value;
                return this;
            }
            public SmartgoEmergencyRecordSwitch getSmartgoEmerRecordSwitch() {
                return smartgoEmerRecordSwitch;
            }

            public Menu setSmartgoEmerRecordSwitch(SmartgoEmergencyRecordSwitch value) {
                this.smartgoEmerRecordSwitch = value;
                return this;
            }
            /**
             * smartgoVoiceControlLanguage (27) and smartgoVoiceControlLanguageSupport (28) sit
             * side by side because the first name is a prefix of the second, and a prefix sorts
             * first.
             */
            public SmartVoiceControlLanguage getSmartgoVoiceControlLanguage() {
                return smartgoVoiceControlLanguage;
            }

            public Menu setSmartgoVoiceControlLanguage(SmartVoiceControlLanguage value) {
                this.smartgoVoiceControlLanguage = value;
                return this;
            }
            public LanguageSupport getSmartgoVoiceControlLanguageSupport() {
                return smartgoVoiceControlLanguageSupport;
            }

            public Menu setSmartgoVoiceControlLanguageSupport(LanguageSupport value) {
                this.smartgoVoiceControlLanguageSupport = value;
                return this;
            }
            public SmartgoVoiceControlSwitch getSmartgoVoiceControlSwitch() {
                return smartgoVoiceControlSwitch;
            }

            public Menu setSmartgoVoiceControlSwitch(SmartgoVoiceControlSwitch value) {
                this.smartgoVoiceControlSwitch = value;
                return this;
            }
            public SoundAudioOutVolumeLevel getSoundAudioOutVolumeLevel() {
                return soundAudioOutVolumeLevel;
            }

            public Menu setSoundAudioOutVolumeLevel(SoundAudioOutVolumeLevel value) {
                this.soundAudioOutVolumeLevel = value;
                return this;
            }
            public SoundKeyToneOnoffSwitch getSoundKeyToneSwitch() {
                return soundKeyToneSwitch;
            }

            public Menu setSoundKeyToneSwitch(SoundKeyToneOnoffSwitch value) {
                this.soundKeyToneSwitch = value;
                return this;
            }
            public SoundPlaybackLanguage getSoundPlaybackLanguage() {
                return soundPlaybackLanguage;
            }

            public Menu setSoundPlaybackLanguage(SoundPlaybackLanguage value) {
                this.soundPlaybackLanguage = value;
                return this;
            }
            /**
             * soundPlaybackLanguageSupported is field 33 and shares the LanguageSupport type with
             * field 28; the type never affects numbering, only the name does.
             */
            public LanguageSupport getSoundPlaybackLanguageSupported() {
                return soundPlaybackLanguageSupported;
            }

            public Menu setSoundPlaybackLanguageSupported(LanguageSupport value) {
                this.soundPlaybackLanguageSupported = value;
                return this;
            }
            /**
             * soundPowerOnoffToneSwitch is field 34 and holds a List wrapper, so on the wire it is
             * a message of repeated SoundPowerOnoffToneSwitch entries, each carrying onoff and
             * type.
             */
            public SoundPowerOnoffToneSwitch.List getSoundPowerOnoffToneSwitch() {
                return soundPowerOnoffToneSwitch;
            }

            public Menu setSoundPowerOnoffToneSwitch(SoundPowerOnoffToneSwitch.List value) {
                this.soundPowerOnoffToneSwitch = value;
                return this;
            }
            public SoundRecordVoiceSwitch getSoundRecordVoiceSwitch() {
                return soundRecordVoiceSwitch;
            }

            public Menu setSoundRecordVoiceSwitch(SoundRecordVoiceSwitch value) {
                this.soundRecordVoiceSwitch = value;
                return this;
            }
            public SoundSpeakerMute getSoundSpeakerMute() {
                return soundSpeakerMute;
            }

            public Menu setSoundSpeakerMute(SoundSpeakerMute value) {
                this.soundSpeakerMute = value;
                return this;
            }
            public SoundSpeakerVolumeLevel getSoundSpeakerVolumeLevel() {
                return soundSpeakerVolumeLevel;
            }

            public Menu setSoundSpeakerVolumeLevel(SoundSpeakerVolumeLevel value) {
                this.soundSpeakerVolumeLevel = value;
                return this;
            }
            public SysDaylightSavingTime getSysDaylightSavingTime() {
                return sysDaylightSavingTime;
            }

            public Menu setSysDaylightSavingTime(SysDaylightSavingTime value) {
                this.sysDaylightSavingTime = value;
                return this;
            }
            public SysDeviceChannel getSysDeviceChannel() {
                return sysDeviceChannel;
            }

            public Menu setSysDeviceChannel(SysDeviceChannel value) {
                this.sysDeviceChannel = value;
                return this;
            }
            public SysDeviceGpsDataVersion getSysDeviceGpsDataVersion() {
                return sysDeviceGpsDataVersion;
            }

            public Menu setSysDeviceGpsDataVersion(SysDeviceGpsDataVersion value) {
                this.sysDeviceGpsDataVersion = value;
                return this;
            }
            public SysDeviceName getSysDeviceName() {
                return sysDeviceName;
            }

            public Menu setSysDeviceName(SysDeviceName value) {
                this.sysDeviceName = value;
                return this;
            }
            public SysDeviceSoftwareDate getSysDeviceSoftwareDate() {
                return sysDeviceSoftwareDate;
            }

            public Menu setSysDeviceSoftwareDate(SysDeviceSoftwareDate value) {
                this.sysDeviceSoftwareDate = value;
                return this;
            }
            public SysDeviceSoftwareVer getSysDeviceSoftwareVer() {
                return sysDeviceSoftwareVer;
            }

            public Menu setSysDeviceSoftwareVer(SysDeviceSoftwareVer value) {
                this.sysDeviceSoftwareVer = value;
                return this;
            }
            public SysNoMoveAutoShutdownTimer getSysNoMoveAutoShutdownTimer() {
                return sysNoMoveAutoShutdownTimer;
            }

            public Menu setSysNoMoveAutoShutdownTimer(SysNoMoveAutoShutdownTimer value) {
                this.sysNoMoveAutoShutdownTimer = value;
                return this;
            }
            /**
             * sysSatelitePositionStatus is field 46; its value carries the signal array and the
             * status int described on SysSatelitePositionInfo.
             */
            public SysSatelitePositionInfo getSysSatelitePositionStatus() {
                return sysSatelitePositionStatus;
            }

            public Menu setSysSatelitePositionStatus(SysSatelitePositionInfo value) {
                this.sysSatelitePositionStatus = value;
                return this;
            }
            /**
             * sysScreenAutoSleepTime is field 47, ahead of sysScreenOffMode (48), because A sorts
             * before O.
             */
            public SysScreenSleepTime getSysScreenAutoSleepTime() {
                return sysScreenAutoSleepTime;
            }

            public Menu setSysScreenAutoSleepTime(SysScreenSleepTime value) {
                this.sysScreenAutoSleepTime = value;
                return this;
            }
            public SysScreenOffMode getSysScreenOffMode() {
                return sysScreenOffMode;
            }

            public Menu setSysScreenOffMode(SysScreenOffMode value) {
                this.sysScreenOffMode = value;
                return this;
            }
            public SysScreenProtectionMode getSysScreenProtectionMode() {
                return sysScreenProtectionMode;
            }

            public Menu setSysScreenProtectionMode(SysScreenProtectionMode value) {
                this.sysScreenProtectionMode = value;
                return this;
            }
            public SysScreenSaverType getSysScreenSaverType() {
                return sysScreenSaverType;
            }

            public Menu setSysScreenSaverType(SysScreenSaverType value) {
                this.sysScreenSaverType = value;
                return this;
            }
            public SysSpeedUnit getSysSpeedUnit() {
                return sysSpeedUnit;
            }

            public Menu setSysSpeedUnit(SysSpeedUnit value) {
                this.sysSpeedUnit = value;
                return this;
            }
            /**
             * sysTime (52) sorts before sysTimeDateFormat (53) because it is a prefix of it.
             */
            public SysTime getSysTime() {
                return sysTime;
            }

            public Menu setSysTime(SysTime value) {
                this.sysTime = value;
                return this;
            }
            public SysTimeDateFormat getSysTimeDateFormat() {
                return sysTimeDateFormat;
            }

            public Menu setSysTimeDateFormat(SysTimeDateFormat value) {
                this.sysTimeDateFormat = value;
                return this;
            }
            public SysTimeSyncWithGpsSwitch getSysTimeSyncWithGpsSwitch() {
                return sysTimeSyncWithGpsSwitch;
            }

            public Menu setSysTimeSyncWithGpsSwitch(SysTimeSyncWithGpsSwitch value) {
                this.sysTimeSyncWithGpsSwitch = value;
                return this;
            }
            public SysTimeSyncWithNetworkSwitch getSysTimeSyncWithNetworkSwitch() {
                return sysTimeSyncWithNetworkSwitch;
            }

            public Menu setSysTimeSyncWithNetworkSwitch(SysTimeSyncWithNetworkSwitch value) {
                this.sysTimeSyncWithNetworkSwitch = value;
                return this;
            }
            public SysTimeZone getSysTimeZone() {
                return sysTimeZone;
            }

            public Menu setSysTimeZone(SysTimeZone value) {
                this.sysTimeZone = value;
                return this;
            }
            public SysWifiApAutoBootSwitch getSysWifiApAutoBootSwitch() {
                return sysWifiApAutoBootSwitch;
            }

            public Menu setSysWifiApAutoBootSwitch(SysWifiApAutoBootSwitch value) {
                this.sysWifiApAutoBootSwitch = value;
                return this;
            }
            public SysWifiApPasswd getSysWifiApPasswd() {
                return sysWifiApPasswd;
            }

            public Menu setSysWifiApPasswd(SysWifiApPasswd value) {
                this.sysWifiApPasswd = value;
                return this;
            }
            /**
             * sysWifiBandSwitch is field 59; numbering follows this field name, not the type name
             * SysWfiBandSwitch.
             */
            public SysWfiBandSwitch getSysWifiBandSwitch() {
                return sysWifiBandSwitch;
            }

            public Menu setSysWifiBandSwitch(SysWfiBandSwitch value) {
                this.sysWifiBandSwitch = value;
                return this;
            }
            public SysWifiChannel getSysWifiChannel() {
                return sysWifiChannel;
            }

            public Menu setSysWifiChannel(SysWifiChannel value) {
                this.sysWifiChannel = value;
                return this;
            }
            /**
             * video70MaiLogo is field 61, ahead of videoAntiFlicker, because the digit 7 sorts
             * before any letter.
             */
            public Video70mailogoSwitch getVideo70MaiLogo() {
                return video70MaiLogo;
            }

            public Menu setVideo70MaiLogo(Video70mailogoSwitch value) {
                this.video70MaiLogo = value;
                return this;
            }
            public VideoAntiFlickerSwitch getVideoAntiFlicker() {
                return videoAntiFlicker;
            }

            public Menu setVideoAntiFlicker(VideoAntiFlickerSwitch value) {
                this.videoAntiFlicker = value;
                return this;
            }
            public VideoDemistSwitch getVideoDemistSwitch() {
                return videoDemistSwitch;
            }

            public Menu setVideoDemistSwitch(VideoDemistSwitch value) {
                this.videoDemistSwitch = value;
                return this;
            }
            public VideoEncoder getVideoEnc() {
                return videoEnc;
            }

            public Menu setVideoEnc(VideoEncoder value) {
                this.videoEnc = value;
                return this;
            }
            /**
             * videoHdrSiwtch is field 65, between videoEnc (64) and videoInternalRecord (66).
             */
            public VideoHdrSwitch getVideoHdrSiwtch() {
                return videoHdrSiwtch;
            }

            public Menu setVideoHdrSiwtch(VideoHdrSwitch value) {
                this.videoHdrSiwtch = value;
                return this;
            }
            public VideoInternalRecord getVideoInternalRecord() {
                return videoInternalRecord;
            }

            public Menu setVideoInternalRecord(VideoInternalRecord value) {
                this.videoInternalRecord = value;
                return this;
            }
            public VideoIrledMode getVideoIrledMode() {
                return videoIrledMode;
            }

            public Menu setVideoIrledMode(VideoIrledMode value) {
                this.videoIrledMode = value;
                return this;
            }
            public VideoLatitudeMarkSwitch getVideoLatitudeMarkSwitch() {
                return videoLatitudeMarkSwitch;
            }

            public Menu setVideoLatitudeMarkSwitch(VideoLatitudeMarkSwitch value) {
                this.videoLatitudeMarkSwitch = value;
                return this;
            }
            public VideoPictureInPicture getVideoPictureInPicture() {
                return videoPictureInPicture;
            }

            public Menu setVideoPictureInPicture(VideoPictureInPicture value) {
                this.videoPictureInPicture = value;
                return this;
            }
            public VideoRearTransparent getVideoRearTransparent() {
                return videoRearTransparent;
            }

            public Menu setVideoRearTransparent(VideoRearTransparent value) {
                this.videoRearTransparent = value;
                return this;
            }
            public VideoRemoteLiveSwitch getVideoRemoteLiveSwitch() {
                return videoRemoteLiveSwitch;
            }

            public Menu setVideoRemoteLiveSwitch(VideoRemoteLiveSwitch value) {
                this.videoRemoteLiveSwitch = value;
                return this;
            }
            /**
             * videoRes (72) follows videoRemoteLiveSwitch (71), since s sorts after m in the
             * fourth-from-start letter after "videoRe".
             */
            public VideoResolution getVideoRes() {
                return videoRes;
            }

            public Menu setVideoRes(VideoResolution value) {
                this.videoRes = value;
                return this;
            }
            public VideoScreenMode getVideoScreenMode() {
                return videoScreenMode;
            }

            public Menu setVideoScreenMode(VideoScreenMode value) {
                this.videoScreenMode = value;
                return this;
            }
            public VideoSpecifications getVideoSpecifications() {
                return videoSpecifications;
            }

            public Menu setVideoSpecifications(VideoSpecifications value) {
                this.videoSpecifications = value;
                return this;
            }
            public VideoSpeedMarkSwitch getVideoSpeedMarkSwitch() {
                return videoSpeedMarkSwitch;
            }

            public Menu setVideoSpeedMarkSwitch(VideoSpeedMarkSwitch value) {
                this.videoSpeedMarkSwitch = value;
                return this;
            }
            /**
             * videoSplitTime is field 76, after videoSpeedMarkSwitch (75), because e sorts before
             * l.
             */
            public VideoSplitTime getVideoSplitTime() {
                return videoSplitTime;
            }

            public Menu setVideoSplitTime(VideoSplitTime value) {
                this.videoSplitTime = value;
                return this;
            }
            public VideoTakeStyleMode getVideoTakeStyleMode() {
                return videoTakeStyleMode;
            }

            public Menu setVideoTakeStyleMode(VideoTakeStyleMode value) {
                this.videoTakeStyleMode = value;
                return this;
            }
            public VideoWatermarkSwitch getVideoWatermarkSwitch() {
                return videoWatermarkSwitch;
            }

            /**
             * videoWatermarkSwitch is field 78, the last. A new field sorting after it would
             * become 79 and leave earlier numbers intact, while one sorting earlier shifts
             * everything behind it.
             */
            public Menu setVideoWatermarkSwitch(VideoWatermarkSwitch value) {
                this.videoWatermarkSwitch = value;
                return this;
            }

            /**
             * list is field 1, a repeated Menu; Result.menus uses this wrapper so that several
             * menus travel in one result.
             */
            public static final class List extends FieldMessage {
                public Menu[] list;
            }
        }

        /**
         * menu is field 1. An attached Menu with all default values is still written, as an empty
         * nested message.
         */
        public static final class MenuSetRequest extends FieldMessage {
            public Menu menu;
        }

        /**
         * code is field 1 and menus is field 2. A code of 0 is never written, so a parsed Result
         * without a code field reads as 0.
         */
        public static final class Result extends FieldMessage {
            public int code;
            public Menu.List menus;
        }
    }
}
