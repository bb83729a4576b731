/*
 * Defines a set of protocol buffer nano messages. Each nested class holds public fields and resets
 * them in clear(). It writes them in writeTo(), measures them in computeSerializedSize() and reads
 * them back in mergeFrom(), which loops over tags until readTag returns 0 or an unknown field
 * cannot be stored. PayloadMessage is the outer wrapper: it carries at most one of fifteen message
 * kinds, chosen by payloadCase. StationMessage, RequestMessage and CommandListMessage nest further
 * messages from this same interface. Each class also hands out one shared zero-length array
 * through emptyArray(), built lazily under the library's common lock. writeTo and
 * computeSerializedSize must include exactly the same fields, because a nested message's length
 * prefix comes from its computed size.
 */
package com.mibetro.powerstation.protobuf.nano;

/**
 * Acts only as a namespace: it declares no methods, and every message is a public static final
 * nested class, so callers name them as NanoMessages.StationMessage,
 * NanoMessages.CommandMessage.CommandListMessage and so on.
 */
public interface NanoMessages {
  /**
   * Groups three optional submessages and one boolean under field numbers 1 to 4. A null
   * submessage means that field is absent; the boolean is always present on the wire.
   */
  public static final class ContainerMessage extends
      com.google.protobuf.nano.ExtendableMessageNano<ContainerMessage> {

    /**
     * Volatile, so that a thread which sees a non-null reference in emptyArray() also sees a fully
     * built array; the unlocked first test in that method depends on this.
     */
    private static volatile ContainerMessage[] emptyArrayCache;
    /**
     * After the first call, every call returns the same instance. The second null test inside the
     * lock stops two threads that both passed the first test from each storing a different array.
     * Callers must therefore treat the result as shared and never rely on getting a fresh array.
     */
    public static ContainerMessage[] emptyArray() {
      // Lazily initializes the empty array
      if (emptyArrayCache == null) {
        synchronized (
            com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (emptyArrayCache == null) {
            emptyArrayCache = new ContainerMessage[0];
          }
        }
      }
      return emptyArrayCache;
    }

    /**
     * Null means absent: writeTo and computeSerializedSize skip it, and mergeFrom creates a
     * Triplet the first time tag 10 appears.
     */
    public PowerStationMessages.Triplet config;

    public PowerStationMessages.Counters sensor;

    public PowerStationMessages.LabeledValue channel;

    /**
     * Written even when false, so every serialized ContainerMessage holds at least the two bytes
     * of field 4: tag 32, then the value 0 or 1.
     */
    public boolean active;

    /**
     * Goes through clear(), so a new instance and one reset for reuse start from the same state.
     */
    public ContainerMessage() {
      clear();
    }

    /**
     * Returns this so calls can be chained. A cachedSize of -1 marks the size as unknown, which
     * makes the next size query recompute it rather than report the size from before the reset.
     */
    public ContainerMessage clear() {
      config = null;
      sensor = null;
      channel = null;
      active = false;
      unknownFieldData = null;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      // Fields go out in field-number order, 1 to 4. The super.writeTo call afterwards appends any
      // unknown fields kept from an earlier parse, so they survive a read-then-write round trip.
      if (config != null) {
        output.writeMessage(1, config);
      }
      if (sensor != null) {
        output.writeMessage(2, sensor);
      }
      if (channel != null) {
        output.writeMessage(3, channel);
      }
      output.writeBool(4, active);
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      // Starts from the size of the unknown fields the base class holds, then adds each field
      // under the same null checks writeTo uses. If the two methods ever disagree, the length
      // prefix written for this message as a nested field will not match the bytes that follow it.
      int size = super.computeSerializedSize();
      if (config != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, config);
      }
      if (sensor != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(2, sensor);
      }
      if (channel != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(3, channel);
      }
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeBoolSize(4, active);
      return size;
    }

    @Override
    public ContainerMessage mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
      // Loops until readTag returns 0, which it does at the end of the buffer or at the end of a
      // limit pushed by an enclosing readMessage, so a nested parse stops at its own boundary.
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          // A Java switch chooses default only when no case matches, so placing it above the
          // numbered cases changes nothing. An unrecognized tag is skipped and kept by
          // storeUnknownField, and a false return from it, such as for an end-group tag, ends this
          // message.
          default: {
            if (!storeUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1 with wire type 2 (1 << 3 | 2). An existing config is reused, so a
          // second occurrence of field 1 merges its fields into the first rather than replacing
          // it.
          case 10: {
            if (config == null) {
              config = new PowerStationMessages.Triplet();
            }
            input.readMessage(config);
            break;
          }
          // Tag 18 is field 2, length-delimited (2 << 3 | 2). Repeated occurrences merge into the
          // same Counters object.
          case 18: {
            if (sensor == null) {
              sensor = new PowerStationMessages.Counters();
            }
            input.readMessage(sensor);
            break;
          }
          // Tag 26 is field 3, length-delimited (3 << 3 | 2). Like the two cases above, it reuses
          // an existing channel.
          case 26: {
            if (channel == null) {
              channel = new PowerStationMessages.LabeledValue();
            }
            input.readMessage(channel);
            break;
          }
          // Tag 32 is field 4 as a varint (4 << 3 | 0). A later occurrence overwrites an earlier
          // one, since a boolean has nothing to merge.
          case 32: {
            active = input.readBool();
            break;
          }
        }
      }
    }

    /**
     * Parses a complete byte array into a new instance. Malformed input surfaces from the library
     * as InvalidProtocolBufferNanoException.
     */
    public static ContainerMessage parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new ContainerMessage(), data);
    }

    /**
     * Reads from the current position until readTag returns 0. Without a pushed limit, parsing
     * runs to the end of the buffer and takes any bytes that follow as this message's fields.
     */
    public static ContainerMessage parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new ContainerMessage().mergeFrom(input);
    }
  }

  /**
   * Pairs a command code with an unsigned argument. It also encloses CommandListMessage, which
   * carries a repeated list of these.
   */
  public static final class CommandMessage extends
      com.google.protobuf.nano.ExtendableMessageNano<CommandMessage> {

    private static volatile CommandMessage[] emptyArrayCache;
    public static CommandMessage[] emptyArray() {
      // Lazily initializes the empty array
      if (emptyArrayCache == null) {
        synchronized (
            com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (emptyArrayCache == null) {
            emptyArrayCache = new CommandMessage[0];
          }
        }
      }
      return emptyArrayCache;
    }

    /**
     * On parse, only 0 to 13 (the COMMAND_ constants) are accepted. Any other wire value is
     * consumed but dropped, and command keeps its previous value.
     */
    public int command;
    public static final int COMMAND_0 = 0;
    public static final int COMMAND_1 = 1;
    public static final int COMMAND_2 = 2;
    public static final int COMMAND_3 = 3;
    public static final int COMMAND_4 = 4;
    public static final int COMMAND_5 = 5;
    public static final int COMMAND_6 = 6;
    public static final int COMMAND_7 = 7;
    public static final int COMMAND_8 = 8;
    public static final int COMMAND_9 = 9;
    public static final int COMMAND_10 = 10;
    public static final int COMMAND_11 = 11;
    public static final int COMMAND_12 = 12;
    public static final int COMMAND_13 = 13;

    /**
     * Kept in a Java int but encoded as uint32, so wire values above 2147483647 appear negative in
     * Java while keeping the same 32-bit pattern, and write back unchanged.
     */
    public int argument;

    /**
     * Goes through clear(), so command and argument start at 0.
     */
    public CommandMessage() {
      clear();
    }

    public CommandMessage clear() {
      command = 0;
      argument = 0;
      unknownFieldData = null;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      // Both fields are written even at zero, so an all-default CommandMessage still takes four
      // bytes: tag 8, 0, tag 16, 0.
      output.writeInt32(1, command);
      output.writeUInt32(2, argument);
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      // computeInt32Size returns ten bytes for any negative command, because negative int32
      // varints are sign-extended to 64 bits. argument, as uint32, needs at most five.
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeInt32Size(1, command);
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeUInt32Size(2, argument);
      return size;
    }

    @Override
    public CommandMessage mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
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
          // Example: a wire value of 5 matches COMMAND_5 and is stored. A wire value of 14 matches
          // no case, so its bytes are consumed but command is left as it was.
          case 8: {
            int value = input.readInt32();
            switch (value) {
              case COMMAND_0:
              case COMMAND_1:
              case COMMAND_2:
              case COMMAND_3:
              case COMMAND_4:
              case COMMAND_5:
              case COMMAND_6:
              case COMMAND_7:
              case COMMAND_8:
              case COMMAND_9:
              case COMMAND_10:
              case COMMAND_11:
              case COMMAND_12:
              case COMMAND_13: {
                command = value;
                break;
              }
            }
            break;
          }
          // Tag 16 is field 2 as a varint. readUInt32 keeps the low 32 bits, and no range check
          // applies.
          case 16: {
            argument = input.readUInt32();
            break;
          }
        }
      }
    }

    public static CommandMessage parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CommandMessage(), data);
    }

    public static CommandMessage parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new CommandMessage().mergeFrom(input);
    }

    /**
     * Carries a repeated list of CommandMessage under field 1. Messages have no packed form, so
     * each entry is written with its own tag 10 and length prefix.
     */
    public static final class CommandListMessage extends
        com.google.protobuf.nano.ExtendableMessageNano<CommandListMessage> {

      private static volatile CommandListMessage[] emptyArrayCache;
      public static CommandListMessage[] emptyArray() {
        // Lazily initializes the empty array
        if (emptyArrayCache == null) {
          synchronized (
              com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
            if (emptyArrayCache == null) {
              emptyArrayCache = new CommandListMessage[0];
            }
          }
        }
        return emptyArrayCache;
      }

      /**
       * Starts as the shared array from CommandMessage.emptyArray(). mergeFrom never writes into
       * that array; it replaces the field with a longer copy, so the shared instance stays empty.
       */
      public CommandMessage[] commands;

      public CommandListMessage() {
        clear();
      }

      /**
       * Puts back the shared empty array rather than null, so writeTo and the merge code find a
       * zero-length list after a reset.
       */
      public CommandListMessage clear() {
        commands = CommandMessage.emptyArray();
        unknownFieldData = null;
        cachedSize = -1;
        return this;
      }

      @Override
      public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
          throws java.io.IOException {
        // Null slots are skipped here and in computeSerializedSize alike. An array {a, null, b}
        // therefore writes two entries and reads back with length 2.
        if (commands != null && commands.length > 0) {
          for (int i = 0; i < commands.length; i++) {
            CommandMessage element = commands[i];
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
        // Each entry's computeMessageSize includes its tag byte and length varint. Together with
        // the loop in writeTo, this is what keeps the two totals equal.
        if (commands != null && commands.length > 0) {
          for (int i = 0; i < commands.length; i++) {
            CommandMessage element = commands[i];
            if (element != null) {
              size += com.google.protobuf.nano.CodedOutputByteBufferNano
                .computeMessageSize(1, element);
            }
          }
        }
        return size;
      }

      @Override
      public CommandListMessage mergeFrom(
              com.google.protobuf.nano.CodedInputByteBufferNano input)
              throws java.io.IOException {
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
            // getRepeatedFieldArrayLength counts how many tag-10 entries follow in an unbroken
            // run, starting with this one, then rewinds to where it began. Example: with two
            // commands already held and a run of three, arrayLength is 3 and newArray has length
            // 5. The two old entries are copied, slots 2 and 3 are filled in the loop, and slot 4
            // by the final read.
            case 10: {
              int arrayLength = com.google.protobuf.nano.WireFormatNano
                  .getRepeatedFieldArrayLength(input, 10);
              // A null commands field is treated as empty, so new entries still land in a fresh
              // array rather than failing on arraycopy.
              int i = commands == null ? 0 : commands.length;
              CommandMessage[] newArray = new CommandMessage[i + arrayLength];
              if (i != 0) {
                java.lang.System.arraycopy(commands, 0, newArray, 0, i);
              }
              // Every entry but the last is followed by the extra input.readTag() call, the same call
              // the outer loop makes at its top. The last entry leaves that call to the outer loop
              // so no tag is passed over.
              for (; i < newArray.length - 1; i++) {
                newArray[i] = new CommandMessage();
                input.readMessage(newArray[i]);
                input.readTag();
              }
              // Last one without readTag.
              newArray[i] = new CommandMessage();
              input.readMessage(newArray[i]);
              // The field is replaced only after every entry of the run is read, so an exception
              // partway through leaves commands holding its old array.
              commands = newArray;
              break;
            }
          }
        }
      }

      public static CommandListMessage parseFrom(byte[] data)
          throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
        return com.google.protobuf.nano.MessageNano.mergeFrom(new CommandListMessage(), data);
      }

      public static CommandListMessage parseFrom(
              com.google.protobuf.nano.CodedInputByteBufferNano input)
              throws java.io.IOException {
        return new CommandListMessage().mergeFrom(input);
      }
    }
  }

  /**
   * Holds a three-valued state and two unsigned counters. All three fields are written
   * unconditionally.
   */
  public static final class StatusMessage extends
      com.google.protobuf.nano.ExtendableMessageNano<StatusMessage> {

    private static volatile StatusMessage[] emptyArrayCache;
    public static StatusMessage[] emptyArray() {
      // Lazily initializes the empty array
      if (emptyArrayCache == null) {
        synchronized (
            com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (emptyArrayCache == null) {
            emptyArrayCache = new StatusMessage[0];
          }
        }
      }
      return emptyArrayCache;
    }

    /**
     * On parse, only 0, 1 or 2 are accepted. Other wire values leave state unchanged.
     */
    public int state;
    public static final int STATE_ZERO = 0;
    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;

    /**
     * Like secondValue, this is encoded as uint32 and read back without any range check.
     */
    public int firstValue;

    public int secondValue;

    public StatusMessage() {
      clear();
    }

    /**
     * Resets all three fields to 0, which for state is STATE_ZERO.
     */
    public StatusMessage clear() {
      state = 0;
      firstValue = 0;
      secondValue = 0;
      unknownFieldData = null;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      // Written even when zero, so a default StatusMessage takes six bytes: three one-byte tags,
      // each followed by a one-byte 0.
      output.writeInt32(1, state);
      output.writeUInt32(2, firstValue);
      output.writeUInt32(3, secondValue);
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      // Example: state 2, firstValue 300, secondValue 0 gives 2 + 3 + 2 = 7 bytes. Each tag takes
      // one byte, and 300 needs two varint bytes.
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeInt32Size(1, state);
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeUInt32Size(2, firstValue);
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeUInt32Size(3, secondValue);
      return size;
    }

    @Override
    public StatusMessage mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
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
          // Example: wire value 2 sets STATE_TWO. A wire value of 3 is read and discarded.
          case 8: {
            int value = input.readInt32();
            switch (value) {
              case STATE_ZERO:
              case STATE_ONE:
              case STATE_TWO: {
                state = value;
                break;
              }
            }
            break;
          }
          case 16: {
            firstValue = input.readUInt32();
            break;
          }
          case 24: {
            secondValue = input.readUInt32();
            break;
          }
        }
      }
    }

    public static StatusMessage parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new StatusMessage(), data);
    }

    public static StatusMessage parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new StatusMessage().mergeFrom(input);
    }
  }

  /**
   * Carries one enum-like int whose cleared value is 1, not 0.
   */
  public static final class ModeMessage extends
      com.google.protobuf.nano.ExtendableMessageNano<ModeMessage> {

    private static volatile ModeMessage[] emptyArrayCache;
    public static ModeMessage[] emptyArray() {
      // Lazily initializes the empty array
      if (emptyArrayCache == null) {
        synchronized (
            com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (emptyArrayCache == null) {
            emptyArrayCache = new ModeMessage[0];
          }
        }
      }
      return emptyArrayCache;
    }

    /**
     * On parse, only 1, 2 or 3 are accepted. A wire value of 0 is ignored, which leaves the
     * cleared default of 1 in place.
     */
    public int mode;
    public static final int VALUE_ONE = 1;
    public static final int VALUE_TWO = 2;
    public static final int VALUE_THREE = 3;

    public ModeMessage() {
      clear();
    }

    /**
     * Sets mode to VALUE_ONE, so a new instance never holds 0 unless a caller assigns it directly.
     */
    public ModeMessage clear() {
      mode = 1;
      unknownFieldData = null;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      // Written unconditionally, so a default instance serializes to two bytes: tag 8, then 1.
      output.writeInt32(1, mode);
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeInt32Size(1, mode);
      return size;
    }

    @Override
    public ModeMessage mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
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
          // Unlike the default, wire value 3 replaces mode, and several occurrences leave the last
          // accepted one.
          case 8: {
            int value = input.readInt32();
            switch (value) {
              case VALUE_ONE:
              case VALUE_TWO:
              case VALUE_THREE: {
                mode = value;
                break;
              }
            }
            break;
          }
        }
      }
    }

    public static ModeMessage parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new ModeMessage(), data);
    }

    public static ModeMessage parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new ModeMessage().mergeFrom(input);
    }
  }

  /**
   * Carries one enum-like int whose cleared value is 1, with accepted values 1 to 4.
   */
  public static final class TypeMessage extends
      com.google.protobuf.nano.ExtendableMessageNano<TypeMessage> {

    private static volatile TypeMessage[] emptyArrayCache;
    public static TypeMessage[] emptyArray() {
      // Lazily initializes the empty array
      if (emptyArrayCache == null) {
        synchronized (
            com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (emptyArrayCache == null) {
            emptyArrayCache = new TypeMessage[0];
          }
        }
      }
      return emptyArrayCache;
    }

    /**
     * On parse, only the TYPE_ constants 1 to 4 are taken. Zero, negatives and larger values leave
     * type unchanged.
     */
    public int type;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;

    public TypeMessage() {
      clear();
    }

    public TypeMessage clear() {
      // The cleared value is TYPE_ONE, so a parse that carries no accepted field 1 still reports
      // type 1.
      type = 1;
      unknownFieldData = null;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      // Always written, so TypeMessage is never empty on the wire: the default writes tag 8, then
      // 1.
      output.writeInt32(1, type);
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeInt32Size(1, type);
      return size;
    }

    @Override
    public TypeMessage mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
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
          // Example: wire value 4 sets TYPE_FOUR, while 5 is read and discarded.
          case 8: {
            int value = input.readInt32();
            switch (value) {
              case TYPE_ONE:
              case TYPE_TWO:
              case TYPE_THREE:
              case TYPE_FOUR: {
                type = value;
                break;
              }
            }
            break;
          }
        }
      }
    }

    public static TypeMessage parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new TypeMessage(), data);
    }

    public static TypeMessage parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new TypeMessage().mergeFrom(input);
    }
  }

  /**
   * Has no fields of its own. It does not override writeTo or computeSerializedSize, so it writes
   * only the unknown fields the base class holds, and its mergeFrom keeps every tag as unknown. It
   * also encloses RangeMessage and InfoMessage and supplies the KIND_ constants that InfoMessage
   * checks against.
   */
  public static final class EmptyMessage extends
      com.google.protobuf.nano.ExtendableMessageNano<EmptyMessage> {

    /**
     * Read by InfoMessage.mergeFrom when it validates its type field. EmptyMessage itself has no
     * field that uses them.
     */
    public static final int KIND_ZERO = 0;
    public static final int KIND_ONE = 1;
    public static final int KIND_TWO = 2;

    private static volatile EmptyMessage[] emptyArrayCache;
    public static EmptyMessage[] emptyArray() {
      // Lazily initializes the empty array
      if (emptyArrayCache == null) {
        synchronized (
            com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (emptyArrayCache == null) {
            emptyArrayCache = new EmptyMessage[0];
          }
        }
      }
      return emptyArrayCache;
    }

    public EmptyMessage() {
      clear();
    }

    /**
     * Only the base-class state needs resetting, since the class declares no fields.
     */
    public EmptyMessage clear() {
      unknownFieldData = null;
      cachedSize = -1;
      return this;
    }

    /**
     * Every nonzero tag goes to storeUnknownField, so parsing well-formed bytes keeps them all,
     * and writing the result reproduces them through the inherited writeTo.
     */
    @Override
    public EmptyMessage mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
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
        }
      }
    }

    public static EmptyMessage parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new EmptyMessage(), data);
    }

    public static EmptyMessage parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new EmptyMessage().mergeFrom(input);
    }

    /**
     * Carries a single small integer under field 1, limited on parse to 0 to 5.
     */
    public static final class RangeMessage extends
        com.google.protobuf.nano.ExtendableMessageNano<RangeMessage> {

      private static volatile RangeMessage[] emptyArrayCache;
      public static RangeMessage[] emptyArray() {
        // Lazily initializes the empty array
        if (emptyArrayCache == null) {
          synchronized (
              com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
            if (emptyArrayCache == null) {
              emptyArrayCache = new RangeMessage[0];
            }
          }
        }
        return emptyArrayCache;
      }

      /**
       * On parse, only 0 to 5 are accepted. A wire value of 6 or a negative number leaves value
       * unchanged.
       */
      public int value;

      public RangeMessage() {
        clear();
      }

      public RangeMessage clear() {
        value = 0;
        unknownFieldData = null;
        cachedSize = -1;
        return this;
      }

      @Override
      public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
          throws java.io.IOException {
        // Written even at 0, so the default instance still takes two bytes.
        output.writeInt32(1, value);
        super.writeTo(output);
      }

      @Override
      protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
          size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(1, value);
        return size;
      }

      @Override
      public RangeMessage mergeFrom(
              com.google.protobuf.nano.CodedInputByteBufferNano input)
              throws java.io.IOException {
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
              // This local variable shadows the field of the same name, which is why the
              // assignment below has to use this.value. A plain value = value would leave the
              // field untouched.
              int value = input.readInt32();
              switch (value) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5: {
                  this.value = value;
                  break;
                }
              }
              break;
            }
          }
        }
      }

      public static RangeMessage parseFrom(byte[] data)
          throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
        return com.google.protobuf.nano.MessageNano.mergeFrom(new RangeMessage(), data);
      }

      public static RangeMessage parseFrom(
              com.google.protobuf.nano.CodedInputByteBufferNano input)
              throws java.io.IOException {
        return new RangeMessage().mergeFrom(input);
      }
    }

    /**
     * Holds a flag, a three-valued kind and two strings. name is always written; label is written
     * only when it has text.
     */
    public static final class InfoMessage extends
        com.google.protobuf.nano.ExtendableMessageNano<InfoMessage> {

      private static volatile InfoMessage[] emptyArrayCache;
      public static InfoMessage[] emptyArray() {
        // Lazily initializes the empty array
        if (emptyArrayCache == null) {
          synchronized (
              com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
            if (emptyArrayCache == null) {
              emptyArrayCache = new InfoMessage[0];
            }
          }
        }
        return emptyArrayCache;
      }

      /**
       * Always written, so false still costs two bytes on the wire.
       */
      public boolean enabled;

      /**
       * Validated against the enclosing EmptyMessage's KIND_ constants, so only 0, 1 or 2 are
       * taken from the wire.
       */
      public int type;

      /**
       * Written even when it has no characters, as tag 26 followed by a zero length.
       */
      public String name;

      /**
       * Written only when it holds at least one character, in both writeTo and
       * computeSerializedSize, so a label without text costs no bytes.
       */
      public String label;

      public InfoMessage() {
        clear();
      }

      /**
       * Sets both strings to a zero-length value rather than null, because writeTo calls
       * label.equals and writes name directly.
       */
      public InfoMessage clear() {
        enabled = false;
        type = 0;
        name = "";
        label = "";
        unknownFieldData = null;
        cachedSize = -1;
        return this;
      }

      @Override
      public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
          throws java.io.IOException {
        // Fields go out in order 1 to 4, and the label test here must match the one in
        // computeSerializedSize.
        output.writeBool(1, enabled);
        output.writeInt32(2, type);
        output.writeString(3, name);
        if (!label.equals("")) {
          output.writeString(4, label);
        }
        super.writeTo(output);
      }

      @Override
      protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
          size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeBoolSize(1, enabled);
          size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(2, type);
        // computeStringSize counts the tag, a varint length and the UTF-8 bytes. Example: name
        // "abc" adds 1 + 1 + 3 = 5.
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(3, name);
        if (!label.equals("")) {
          size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(4, label);
        }
        return size;
      }

      @Override
      public InfoMessage mergeFrom(
              com.google.protobuf.nano.CodedInputByteBufferNano input)
              throws java.io.IOException {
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
              enabled = input.readBool();
              break;
            }
            // Tag 16 is field 2 as a varint. Example: wire value 2 sets type, while 3 is read and
            // discarded.
            case 16: {
              int value = input.readInt32();
              switch (value) {
                case KIND_ZERO:
                case KIND_ONE:
                case KIND_TWO: {
                  type = value;
                  break;
                }
              }
              break;
            }
            // Tag 26 is field 3, length-delimited. A later occurrence replaces the earlier string
            // rather than appending to it.
            case 26: {
              name = input.readString();
              break;
            }
            case 34: {
              label = input.readString();
              break;
            }
          }
        }
      }

      public static InfoMessage parseFrom(byte[] data)
          throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
        return com.google.protobuf.nano.MessageNano.mergeFrom(new InfoMessage(), data);
      }

      public static InfoMessage parseFrom(
              com.google.protobuf.nano.CodedInputByteBufferNano input)
              throws java.io.IOException {
        return new InfoMessage().mergeFrom(input);
      }
    }
  }

  /**
   * Carries one three-valued int under field 1, written unconditionally.
   */
  public static final class LevelMessage extends
      com.google.protobuf.nano.ExtendableMessageNano<LevelMessage> {

    private static volatile LevelMessage[] emptyArrayCache;
    public static LevelMessage[] emptyArray() {
      // Lazily initializes the empty array
      if (emptyArrayCache == null) {
        synchronized (
            com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (emptyArrayCache == null) {
            emptyArrayCache = new LevelMessage[0];
          }
        }
      }
      return emptyArrayCache;
    }

    /**
     * On parse, only 0, 1 or 2 are accepted, checked against the MODE_ constants below. Other
     * values leave level unchanged.
     */
    public int level;
    public static final int MODE_ZERO = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;

    public LevelMessage() {
      clear();
    }

    public LevelMessage clear() {
      level = 0;
      unknownFieldData = null;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      // Always written, so a default LevelMessage is the two bytes tag 8, 0.
      output.writeInt32(1, level);
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeInt32Size(1, level);
      return size;
    }

    @Override
    public LevelMessage mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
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
          // Example: wire value 1 sets MODE_ONE, while 7 is read and ignored.
          case 8: {
            int value = input.readInt32();
            switch (value) {
              case MODE_ZERO:
              case MODE_ONE:
              case MODE_TWO: {
                level = value;
                break;
              }
            }
            break;
          }
        }
      }
    }

    public static LevelMessage parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new LevelMessage(), data);
    }

    public static LevelMessage parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new LevelMessage().mergeFrom(input);
    }
  }

  /**
   * Wraps a single boolean, which lets StationMessage and PayloadMessage carry a flag as an
   * optional submessage.
   */
  public static final class FlagMessage extends
      com.google.protobuf.nano.ExtendableMessageNano<FlagMessage> {

    private static volatile FlagMessage[] emptyArrayCache;
    public static FlagMessage[] emptyArray() {
      // Lazily initializes the empty array
      if (emptyArrayCache == null) {
        synchronized (
            com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (emptyArrayCache == null) {
            emptyArrayCache = new FlagMessage[0];
          }
        }
      }
      return emptyArrayCache;
    }

    /**
     * Only this field is held; a false value is still serialized.
     */
    public boolean enabled;

    public FlagMessage() {
      clear();
    }

    public FlagMessage clear() {
      enabled = false;
      unknownFieldData = null;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      // Written unconditionally, so false still takes two bytes: tag 8, then 0.
      output.writeBool(1, enabled);
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeBoolSize(1, enabled);
      return size;
    }

    @Override
    public FlagMessage mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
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
          // Tag 8 is field 1 as a varint. readBool treats any nonzero varint as true.
          case 8: {
            enabled = input.readBool();
            break;
          }
        }
      }
    }

    public static FlagMessage parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new FlagMessage(), data);
    }

    public static FlagMessage parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new FlagMessage().mergeFrom(input);
    }
  }

  /**
   * Combines two range-checked ints with an optional nested list of string lists. Unlike most
   * messages here, it leaves zero values off the wire.
   */
  public static final class RequestMessage extends
      com.google.protobuf.nano.ExtendableMessageNano<RequestMessage> {

    private static volatile RequestMessage[] emptyArrayCache;
    public static RequestMessage[] emptyArray() {
      // Lazily initializes the empty array
      if (emptyArrayCache == null) {
        synchronized (
            com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (emptyArrayCache == null) {
            emptyArrayCache = new RequestMessage[0];
          }
        }
      }
      return emptyArrayCache;
    }

    /**
     * On parse, only 0, 1 or 2 are accepted. Because 0 is also the cleared value and is never
     * written, a missing field reads back as 0.
     */
    public int kind;
    public static final int KIND_ZERO = 0;
    public static final int KIND_ONE = 1;
    public static final int KIND_TWO = 2;

    /**
     * On parse, only 0 to 3 are accepted. Like kind, it is omitted on write when 0.
     */
    public int level;
    public static final int LEVEL_ZERO = 0;
    public static final int LEVEL_ONE = 1;
    public static final int LEVEL_TWO = 2;
    public static final int LEVEL_THREE = 3;

    /**
     * Null means absent. When present, it is written as field 3 and holds a list of
     * StringListMessage entries.
     */
    public StringListMessage.ItemListMessage payload;

    public RequestMessage() {
      clear();
    }

    public RequestMessage clear() {
      kind = 0;
      level = 0;
      payload = null;
      unknownFieldData = null;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      // Zero values are omitted. A reader's cleared value of 0 restores them, so kind 0 and level
      // 0 survive a round trip without costing any bytes.
      if (kind != 0) {
        output.writeInt32(1, kind);
      }
      if (level != 0) {
        output.writeInt32(2, level);
      }
      if (payload != null) {
        output.writeMessage(3, payload);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      // Uses the same zero and null tests as writeTo. Example: kind 2, level 0, no payload gives 2
      // bytes.
      if (kind != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeInt32Size(1, kind);
      }
      if (level != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeInt32Size(2, level);
      }
      if (payload != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(3, payload);
      }
      return size;
    }

    @Override
    public RequestMessage mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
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
          // Tag 8 is field 1 as a varint. Example: wire value 1 sets KIND_ONE, while 3 is ignored.
          case 8: {
            int value = input.readInt32();
            switch (value) {
              case KIND_ZERO:
              case KIND_ONE:
              case KIND_TWO: {
                kind = value;
                break;
              }
            }
            break;
          }
          // Tag 16 is field 2 as a varint. Values from 0 to 3 are accepted, and others leave level
          // unchanged.
          case 16: {
            int value = input.readInt32();
            switch (value) {
              case LEVEL_ZERO:
              case LEVEL_ONE:
              case LEVEL_TWO:
              case LEVEL_THREE: {
                level = value;
                break;
              }
            }
            break;
          }
          // Merges into an existing payload, so two occurrences of field 3 append their entries
          // lists one after the other.
          case 26: {
            if (payload == null) {
              payload = new StringListMessage.ItemListMessage();
            }
            input.readMessage(payload);
            break;
          }
        }
      }
    }

    public static RequestMessage parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new RequestMessage(), data);
    }

    public static RequestMessage parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new RequestMessage().mergeFrom(input);
    }

    /**
     * Holds a repeated string field under field 1, each string written with its own tag.
     */
    public static final class StringListMessage extends
        com.google.protobuf.nano.ExtendableMessageNano<StringListMessage> {

      private static volatile StringListMessage[] emptyArrayCache;
      public static StringListMessage[] emptyArray() {
        // Lazily initializes the empty array
        if (emptyArrayCache == null) {
          synchronized (
              com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
            if (emptyArrayCache == null) {
              emptyArrayCache = new StringListMessage[0];
            }
          }
        }
        return emptyArrayCache;
      }

      /**
       * Starts as the library's shared empty string array. mergeFrom replaces the field rather
       * than writing into it.
       */
      public String[] items;

      public StringListMessage() {
        clear();
      }

      public StringListMessage clear() {
        items = com.google.protobuf.nano.WireFormatNano.EMPTY_STRING_ARRAY;
        unknownFieldData = null;
        cachedSize = -1;
        return this;
      }

      @Override
      public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
          throws java.io.IOException {
        // Each non-null string becomes one field-1 entry, and null slots are dropped, so {"a",
        // null} writes one entry.
        if (items != null && items.length > 0) {
          for (int i = 0; i < items.length; i++) {
            String element = items[i];
            if (element != null) {
              output.writeString(1, element);
            }
          }
        }
        super.writeTo(output);
      }

      @Override
      protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (items != null && items.length > 0) {
          // Adds the string bodies plus one tag byte per non-null item. Example: items {"ab",
          // null, "c"} give dataSize (1 + 2) + (1 + 1) = 5 and dataCount 2, for 7 bytes.
          int dataCount = 0;
          int dataSize = 0;
          for (int i = 0; i < items.length; i++) {
            String element = items[i];
            if (element != null) {
              dataCount++;
              dataSize += com.google.protobuf.nano.CodedOutputByteBufferNano
                .computeStringSizeNoTag(element);
            }
          }
          size += dataSize;
          // The factor 1 is the size of tag 10, which fits in one byte. A field number of 16 or
          // above would need two tag bytes here.
          size += 1 * dataCount;
        }
        return size;
      }

      @Override
      public StringListMessage mergeFrom(
              com.google.protobuf.nano.CodedInputByteBufferNano input)
              throws java.io.IOException {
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
            // Counts the unbroken run of tag-10 strings, copies any existing items, then fills the
            // new slots. Example: no prior items and a run of 2 gives newArray of length 2, with
            // slot 0 read in the loop and slot 1 after it.
            case 10: {
              int arrayLength = com.google.protobuf.nano.WireFormatNano
                  .getRepeatedFieldArrayLength(input, 10);
              int i = items == null ? 0 : items.length;
              String[] newArray = new String[i + arrayLength];
              if (i != 0) {
                java.lang.System.arraycopy(items, 0, newArray, 0, i);
              }
              // Every string but the last is followed by the extra input.readTag() call, the same call
              // the outer loop makes at its top. The last one leaves that call to the outer loop.
              for (; i < newArray.length - 1; i++) {
                newArray[i] = input.readString();
                input.readTag();
              }
              // Last one without readTag.
              newArray[i] = input.readString();
              // Replaced only once the whole run has been read, so items never holds a partly
              // filled array.
              items = newArray;
              break;
            }
          }
        }
      }

      public static StringListMessage parseFrom(byte[] data)
          throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
        return com.google.protobuf.nano.MessageNano.mergeFrom(new StringListMessage(), data);
      }

      public static StringListMessage parseFrom(
              com.google.protobuf.nano.CodedInputByteBufferNano input)
              throws java.io.IOException {
        return new StringListMessage().mergeFrom(input);
      }

      /**
       * Holds a repeated list of StringListMessage under field 1, forming a list of string lists
       * for RequestMessage's payload.
       */
      public static final class ItemListMessage extends
          com.google.protobuf.nano.ExtendableMessageNano<ItemListMessage> {

        private static volatile ItemListMessage[] emptyArrayCache;
        public static ItemListMessage[] emptyArray() {
          // Lazily initializes the empty array
          if (emptyArrayCache == null) {
            synchronized (
                com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
              if (emptyArrayCache == null) {
                emptyArrayCache = new ItemListMessage[0];
              }
            }
          }
          return emptyArrayCache;
        }

        /**
         * Starts as StringListMessage.emptyArray(), which is shared, and mergeFrom always replaces
         * it with a new array.
         */
        public StringListMessage[] entries;

        public ItemListMessage() {
          clear();
        }

        public ItemListMessage clear() {
          entries = StringListMessage.emptyArray();
          unknownFieldData = null;
          cachedSize = -1;
          return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
            throws java.io.IOException {
          // Null entries are skipped here and in computeSerializedSize, so both count the same set
          // of entries.
          if (entries != null && entries.length > 0) {
            for (int i = 0; i < entries.length; i++) {
              StringListMessage element = entries[i];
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
          if (entries != null && entries.length > 0) {
            for (int i = 0; i < entries.length; i++) {
              StringListMessage element = entries[i];
              if (element != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                  .computeMessageSize(1, element);
              }
            }
          }
          return size;
        }

        @Override
        public ItemListMessage mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws java.io.IOException {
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
              // Each entry is a length-delimited message. Example: one stored entry and a run of 3
              // gives newArray of length 4: the old entry is copied, slots 1 and 2 are filled in
              // the loop and slot 3 by the final read.
              case 10: {
                int arrayLength = com.google.protobuf.nano.WireFormatNano
                    .getRepeatedFieldArrayLength(input, 10);
                int i = entries == null ? 0 : entries.length;
                StringListMessage[] newArray = new StringListMessage[i + arrayLength];
                if (i != 0) {
                  java.lang.System.arraycopy(entries, 0, newArray, 0, i);
                }
                // Every entry but the last is followed by the extra input.readTag() call; the last
                // leaves that call to the outer loop.
                for (; i < newArray.length - 1; i++) {
                  newArray[i] = new StringListMessage();
                  input.readMessage(newArray[i]);
                  input.readTag();
                }
                // Last one without readTag.
                newArray[i] = new StringListMessage();
                input.readMessage(newArray[i]);
                // Assigned only after all nested reads succeed, so a failure partway through
                // leaves entries unchanged.
                entries = newArray;
                break;
              }
            }
          }
        }

        public static ItemListMessage parseFrom(byte[] data)
            throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
          return com.google.protobuf.nano.MessageNano.mergeFrom(new ItemListMessage(), data);
        }

        public static ItemListMessage parseFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws java.io.IOException {
          return new ItemListMessage().mergeFrom(input);
        }
      }
    }
  }

  /**
   * Holds a result code from 1 to 5 with a default of 1, plus an optional unsigned detail.
   */
  public static final class ResultMessage extends
      com.google.protobuf.nano.ExtendableMessageNano<ResultMessage> {

    private static volatile ResultMessage[] emptyArrayCache;
    public static ResultMessage[] emptyArray() {
      // Lazily initializes the empty array
      if (emptyArrayCache == null) {
        synchronized (
            com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (emptyArrayCache == null) {
            emptyArrayCache = new ResultMessage[0];
          }
        }
      }
      return emptyArrayCache;
    }

    /**
     * On parse, only RESULT_ONE to RESULT_FIVE are accepted. A wire value of 0 is ignored, so the
     * cleared default of 1 stays.
     */
    public int code;
    public static final int RESULT_ONE = 1;
    public static final int RESULT_TWO = 2;
    public static final int RESULT_THREE = 3;
    public static final int RESULT_FOUR = 4;
    public static final int RESULT_FIVE = 5;

    /**
     * Encoded as uint32 and written only when nonzero.
     */
    public int detail;

    public ResultMessage() {
      clear();
    }

    public ResultMessage clear() {
      // code starts at 1, so a freshly cleared message reports RESULT_ONE even before any parse.
      code = 1;
      detail = 0;
      unknownFieldData = null;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      // code always goes out, and detail only when nonzero. Example: code 3, detail 0 gives two
      // bytes, tag 8 then 3.
      output.writeInt32(1, code);
      if (detail != 0) {
        output.writeUInt32(2, detail);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeInt32Size(1, code);
      if (detail != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeUInt32Size(2, detail);
      }
      return size;
    }

    @Override
    public ResultMessage mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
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
          // Example: wire value 5 sets RESULT_FIVE, while 6 is read and discarded.
          case 8: {
            int value = input.readInt32();
            switch (value) {
              case RESULT_ONE:
              case RESULT_TWO:
              case RESULT_THREE:
              case RESULT_FOUR:
              case RESULT_FIVE: {
                code = value;
                break;
              }
            }
            break;
          }
          // Tag 16 is field 2 as a varint, stored without any range check.
          case 16: {
            detail = input.readUInt32();
            break;
          }
        }
      }
    }

    public static ResultMessage parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new ResultMessage(), data);
    }

    public static ResultMessage parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new ResultMessage().mergeFrom(input);
    }
  }

  /**
   * Wraps a single unsigned counter, written unconditionally.
   */
  public static final class CounterMessage extends
      com.google.protobuf.nano.ExtendableMessageNano<CounterMessage> {

    private static volatile CounterMessage[] emptyArrayCache;
    public static CounterMessage[] emptyArray() {
      // Lazily initializes the empty array
      if (emptyArrayCache == null) {
        synchronized (
            com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (emptyArrayCache == null) {
            emptyArrayCache = new CounterMessage[0];
          }
        }
      }
      return emptyArrayCache;
    }

    /**
     * Encoded as uint32, so values above 2147483647 read back negative in Java with the same bits.
     */
    public int count;

    public CounterMessage() {
      clear();
    }

    public CounterMessage clear() {
      count = 0;
      unknownFieldData = null;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      output.writeUInt32(1, count);
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      // Example: count 128 needs a two-byte varint, so the total is 1 tag byte + 2 = 3 bytes.
      // Count 0 takes 2.
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeUInt32Size(1, count);
      return size;
    }

    @Override
    public CounterMessage mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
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
            count = input.readUInt32();
            break;
          }
        }
      }
    }

    public static CounterMessage parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CounterMessage(), data);
    }

    public static CounterMessage parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new CounterMessage().mergeFrom(input);
    }
  }

  /**
   * Collects eleven optional parts: a header, two flags, a level, two results, a counter, two
   * plain ints, a status and a mode. Submessages are absent when null, and the ints are absent
   * when 0.
   */
  public static final class StationMessage extends
      com.google.protobuf.nano.ExtendableMessageNano<StationMessage> {

    private static volatile StationMessage[] emptyArrayCache;
    public static StationMessage[] emptyArray() {
      // Lazily initializes the empty array
      if (emptyArrayCache == null) {
        synchronized (
            com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (emptyArrayCache == null) {
            emptyArrayCache = new StationMessage[0];
          }
        }
      }
      return emptyArrayCache;
    }

    /**
     * Written as field 1 when set. mergeFrom reuses it, so repeated field-1 entries merge into one
     * header.
     */
    public StationHeader header;

    /**
     * Field 2. The same FlagMessage type is used again for active under field 7, and the two are
     * kept apart only by field number.
     */
    public FlagMessage enabled;

    public LevelMessage level;

    /**
     * Field 4, while secondaryResult below is field 5 with the same type. Each merges its own
     * repeated occurrences.
     */
    public ResultMessage primaryResult;

    public ResultMessage secondaryResult;

    public CounterMessage counter;

    public FlagMessage active;

    /**
     * Encoded as uint32 under field 8 and omitted when 0, which is also its cleared value.
     */
    public int interval;

    /**
     * Encoded as int32 under field 9 and omitted when 0. A negative priority costs eleven bytes:
     * one tag and a ten-byte varint.
     */
    public int priority;

    public StatusMessage status;

    public ModeMessage mode;

    public StationMessage() {
      clear();
    }

    /**
     * Every submessage becomes null and both ints become 0, which is exactly the state in which
     * writeTo emits nothing but base-class data.
     */
    public StationMessage clear() {
      header = null;
      enabled = null;
      level = null;
      primaryResult = null;
      secondaryResult = null;
      counter = null;
      active = null;
      interval = 0;
      priority = 0;
      status = null;
      mode = null;
      unknownFieldData = null;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      // Parts go out in field-number order 1 to 11. Absent submessages and zero ints are skipped,
      // matching the tests in computeSerializedSize.
      if (header != null) {
        output.writeMessage(1, header);
      }
      if (enabled != null) {
        output.writeMessage(2, enabled);
      }
      if (level != null) {
        output.writeMessage(3, level);
      }
      if (primaryResult != null) {
        output.writeMessage(4, primaryResult);
      }
      if (secondaryResult != null) {
        output.writeMessage(5, secondaryResult);
      }
      if (counter != null) {
        output.writeMessage(6, counter);
      }
      if (active != null) {
        output.writeMessage(7, active);
      }
      if (interval != 0) {
        output.writeUInt32(8, interval);
      }
      if (priority != 0) {
        output.writeInt32(9, priority);
      }
      if (status != null) {
        output.writeMessage(10, status);
      }
      if (mode != null) {
        output.writeMessage(11, mode);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, header);
      }
      if (enabled != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(2, enabled);
      }
      if (level != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(3, level);
      }
      if (primaryResult != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(4, primaryResult);
      }
      if (secondaryResult != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(5, secondaryResult);
      }
      if (counter != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(6, counter);
      }
      if (active != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(7, active);
      }
      if (interval != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeUInt32Size(8, interval);
      }
      // Example: priority -1 adds computeInt32Size(9, -1) = 1 + 10 = 11 bytes, while priority 5
      // adds 2.
      if (priority != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeInt32Size(9, priority);
      }
      if (status != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(10, status);
      }
      if (mode != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(11, mode);
      }
      return size;
    }

    @Override
    public StationMessage mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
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
          // Tags here follow field << 3 | 2 for submessages: 10, 18, 26 and so on up to 90 for
          // field 11, except the two ints below.
          case 10: {
            if (header == null) {
              header = new StationHeader();
            }
            input.readMessage(header);
            break;
          }
          case 18: {
            if (enabled == null) {
              enabled = new FlagMessage();
            }
            input.readMessage(enabled);
            break;
          }
          case 26: {
            if (level == null) {
              level = new LevelMessage();
            }
            input.readMessage(level);
            break;
          }
          case 34: {
            if (primaryResult == null) {
              primaryResult = new ResultMessage();
            }
            input.readMessage(primaryResult);
            break;
          }
          case 42: {
            if (secondaryResult == null) {
              secondaryResult = new ResultMessage();
            }
            input.readMessage(secondaryResult);
            break;
          }
          case 50: {
            if (counter == null) {
              counter = new CounterMessage();
            }
            input.readMessage(counter);
            break;
          }
          case 58: {
            if (active == null) {
              active = new FlagMessage();
            }
            input.readMessage(active);
            break;
          }
          // Tag 64 is field 8 as a varint (8 << 3 | 0), and tag 72 below is field 9. Both are
          // stored as read, with no range check.
          case 64: {
            interval = input.readUInt32();
            break;
          }
          case 72: {
            priority = input.readInt32();
            break;
          }
          // Tag 82 is field 10, length-delimited. It merges into an existing status, like the
          // other submessage cases.
          case 82: {
            if (status == null) {
              status = new StatusMessage();
            }
            input.readMessage(status);
            break;
          }
          case 90: {
            if (mode == null) {
              mode = new ModeMessage();
            }
            input.readMessage(mode);
            break;
          }
        }
      }
    }

    public static StationMessage parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new StationMessage(), data);
    }

    public static StationMessage parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new StationMessage().mergeFrom(input);
    }

    /**
     * Holds an id, four small range-checked ints and two optional RangeValues blocks.
     */
    public static final class StationHeader extends
        com.google.protobuf.nano.ExtendableMessageNano<StationHeader> {

      private static volatile StationHeader[] emptyArrayCache;
      public static StationHeader[] emptyArray() {
        // Lazily initializes the empty array
        if (emptyArrayCache == null) {
          synchronized (
              com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
            if (emptyArrayCache == null) {
              emptyArrayCache = new StationHeader[0];
            }
          }
        }
        return emptyArrayCache;
      }

      /**
       * Encoded as uint32 and always written, even at 0.
       */
      public int id;

      /**
       * On parse, only 0 to 3 are accepted. Other values leave type unchanged.
       */
      public int type;
      public static final int TYPE_ZERO = 0;
      public static final int TYPE_ONE = 1;
      public static final int TYPE_TWO = 2;
      public static final int TYPE_THREE = 3;

      /**
       * On parse, mergeFrom checks this against the TYPE_ constants, so only 0 to 3 are taken from
       * the wire.
       */
      public int flags;

      /**
       * On parse, mergeFrom accepts only ROLE_ZERO or ROLE_ONE here, so any other wire value
       * leaves rate unchanged.
       */
      public int rate;
      public static final int ROLE_ZERO = 0;
      public static final int ROLE_ONE = 1;

      /**
       * Also checked against the ROLE_ constants on parse, so only 0 or 1 are stored.
       */
      public int channel;

      /**
       * Field 6, with highRange as field 7. Both are RangeValues, written only when non-null.
       */
      public RangeValues lowRange;

      public RangeValues highRange;

      public StationHeader() {
        clear();
      }

      public StationHeader clear() {
        id = 0;
        type = 0;
        flags = 0;
        rate = 0;
        channel = 0;
        lowRange = null;
        highRange = null;
        unknownFieldData = null;
        cachedSize = -1;
        return this;
      }

      @Override
      public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
          throws java.io.IOException {
        // The five int fields are written unconditionally, so a default header takes ten bytes
        // before any range blocks.
        output.writeUInt32(1, id);
        output.writeInt32(2, type);
        output.writeInt32(3, flags);
        output.writeInt32(4, rate);
        output.writeInt32(5, channel);
        if (lowRange != null) {
          output.writeMessage(6, lowRange);
        }
        if (highRange != null) {
          output.writeMessage(7, highRange);
        }
        super.writeTo(output);
      }

      @Override
      protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
          size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeUInt32Size(1, id);
          size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(2, type);
          size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(3, flags);
          size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(4, rate);
          size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(5, channel);
        if (lowRange != null) {
          size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeMessageSize(6, lowRange);
        }
        if (highRange != null) {
          size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeMessageSize(7, highRange);
        }
        return size;
      }

      @Override
      public StationHeader mergeFrom(
              com.google.protobuf.nano.CodedInputByteBufferNano input)
              throws java.io.IOException {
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
              id = input.readUInt32();
              break;
            }
            case 16: {
              int value = input.readInt32();
              switch (value) {
                case TYPE_ZERO:
                case TYPE_ONE:
                case TYPE_TWO:
                case TYPE_THREE: {
                  type = value;
                  break;
                }
              }
              break;
            }
            // Tag 24 is field 3 as a varint. Example: wire value 2 sets flags, while 4 is read and
            // discarded.
            case 24: {
              int value = input.readInt32();
              switch (value) {
                case TYPE_ZERO:
                case TYPE_ONE:
                case TYPE_TWO:
                case TYPE_THREE: {
                  flags = value;
                  break;
                }
              }
              break;
            }
            // Tag 32 is field 4. Wire value 1 is stored in rate, while 2 is ignored.
            case 32: {
              int value = input.readInt32();
              switch (value) {
                case ROLE_ZERO:
                case ROLE_ONE: {
                  rate = value;
                  break;
                }
              }
              break;
            }
            case 40: {
              int value = input.readInt32();
              switch (value) {
                case ROLE_ZERO:
                case ROLE_ONE: {
                  channel = value;
                  break;
                }
              }
              break;
            }
            // Tag 50 is field 6, length-delimited. Repeated occurrences merge into one lowRange,
            // and tag 58 does the same for highRange.
            case 50: {
              if (lowRange == null) {
                lowRange = new RangeValues();
              }
              input.readMessage(lowRange);
              break;
            }
            case 58: {
              if (highRange == null) {
                highRange = new RangeValues();
              }
              input.readMessage(highRange);
              break;
            }
          }
        }
      }

      public static StationHeader parseFrom(byte[] data)
          throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
        return com.google.protobuf.nano.MessageNano.mergeFrom(new StationHeader(), data);
      }

      public static StationHeader parseFrom(
              com.google.protobuf.nano.CodedInputByteBufferNano input)
              throws java.io.IOException {
        return new StationHeader().mergeFrom(input);
      }

      /**
       * Holds six unsigned limits. min, max and step are always written; the other three only when
       * nonzero.
       */
      public static final class RangeValues extends
          com.google.protobuf.nano.ExtendableMessageNano<RangeValues> {

        private static volatile RangeValues[] emptyArrayCache;
        public static RangeValues[] emptyArray() {
          // Lazily initializes the empty array
          if (emptyArrayCache == null) {
            synchronized (
                com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
              if (emptyArrayCache == null) {
                emptyArrayCache = new RangeValues[0];
              }
            }
          }
          return emptyArrayCache;
        }

        /**
         * Encoded as uint32, like every field of this message, so Java sees values above
         * 2147483647 as negative.
         */
        public int minValue;

        public int maxValue;

        public int stepValue;

        public int defaultValue;

        public int warningValue;

        public int alarmValue;

        public RangeValues() {
          clear();
        }

        /**
         * Resets all six values to 0, which is also the value that writeTo omits for the last
         * three.
         */
        public RangeValues clear() {
          minValue = 0;
          maxValue = 0;
          stepValue = 0;
          defaultValue = 0;
          warningValue = 0;
          alarmValue = 0;
          unknownFieldData = null;
          cachedSize = -1;
          return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
            throws java.io.IOException {
          // The first three fields go out even at 0. Example: a default RangeValues serializes to
          // six bytes, three tags each followed by 0.
          output.writeUInt32(1, minValue);
          output.writeUInt32(2, maxValue);
          output.writeUInt32(3, stepValue);
          if (defaultValue != 0) {
            output.writeUInt32(4, defaultValue);
          }
          if (warningValue != 0) {
            output.writeUInt32(5, warningValue);
          }
          if (alarmValue != 0) {
            output.writeUInt32(6, alarmValue);
          }
          super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
          int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
              .computeUInt32Size(1, minValue);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
              .computeUInt32Size(2, maxValue);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
              .computeUInt32Size(3, stepValue);
          // Uses the same nonzero tests as writeTo for fields 4 to 6. Example: defaultValue 200
          // adds 1 + 2 = 3 bytes.
          if (defaultValue != 0) {
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
              .computeUInt32Size(4, defaultValue);
          }
          if (warningValue != 0) {
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
              .computeUInt32Size(5, warningValue);
          }
          if (alarmValue != 0) {
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
              .computeUInt32Size(6, alarmValue);
          }
          return size;
        }

        @Override
        public RangeValues mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws java.io.IOException {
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
              // Tags 8 to 48 are fields 1 to 6 as varints (field << 3). Each is stored as read,
              // and a later occurrence wins.
              case 8: {
                minValue = input.readUInt32();
                break;
              }
              case 16: {
                maxValue = input.readUInt32();
                break;
              }
              case 24: {
                stepValue = input.readUInt32();
                break;
              }
              case 32: {
                defaultValue = input.readUInt32();
                break;
              }
              case 40: {
                warningValue = input.readUInt32();
                break;
              }
              case 48: {
                alarmValue = input.readUInt32();
                break;
              }
            }
          }
        }

        public static RangeValues parseFrom(byte[] data)
            throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
          return com.google.protobuf.nano.MessageNano.mergeFrom(new RangeValues(), data);
        }

        public static RangeValues parseFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws java.io.IOException {
          return new RangeValues().mergeFrom(input);
        }
      }
    }
  }

  /**
   * Holds a repeated uint32 list under field 1. It reads both the packed form and
   * one-value-per-tag form, and always writes the latter.
   */
  public static final class IntArrayMessage extends
      com.google.protobuf.nano.ExtendableMessageNano<IntArrayMessage> {

    private static volatile IntArrayMessage[] emptyArrayCache;
    public static IntArrayMessage[] emptyArray() {
      // Lazily initializes the empty array
      if (emptyArrayCache == null) {
        synchronized (
            com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (emptyArrayCache == null) {
            emptyArrayCache = new IntArrayMessage[0];
          }
        }
      }
      return emptyArrayCache;
    }

    /**
     * Starts as the library's shared empty int array. Both merge paths build a new array rather
     * than writing into it.
     */
    public int[] values;

    public IntArrayMessage() {
      clear();
    }

    public IntArrayMessage clear() {
      values = com.google.protobuf.nano.WireFormatNano.EMPTY_INT_ARRAY;
      unknownFieldData = null;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      // Writes one tag-8 entry per value, never the packed form, even though mergeFrom accepts
      // packed input.
      if (values != null && values.length > 0) {
        for (int i = 0; i < values.length; i++) {
          output.writeUInt32(1, values[i]);
        }
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (values != null && values.length > 0) {
        // Sums the varint bodies, then adds one byte for each tag. Example: values {1, 300} give 1
        // + 2 = 3 data bytes and 2 tag bytes, for 5.
        int dataSize = 0;
        for (int i = 0; i < values.length; i++) {
          dataSize += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeUInt32SizeNoTag(values[i]);
        }
        size += dataSize;
        size += 1 * values.length;
      }
      return size;
    }

    @Override
    public IntArrayMessage mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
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
            // Packed form: count the values first, then rewind and read them.
            int length = input.readRawVarint32();
            // The pushed limit makes getBytesUntilLimit and readUInt32 stop at the end of the
            // packed block. Example: a block of length 3 holding a one-byte 1 and a two-byte 300
            // counts arrayLength 2.
            int limit = input.pushLimit(length);
            int arrayLength = 0;
            int startPos = input.getPosition();
            while (input.getBytesUntilLimit() > 0) {
              input.readUInt32();
              arrayLength++;
            }
            // Returns to the first packed value so the second pass reads the same bytes it
            // counted. Without this rewind, the reads below would start past the block.
            input.rewindToPosition(startPos);
            int i = values == null ? 0 : values.length;
            int[] newArray = new int[i + arrayLength];
            if (i != 0) {
              java.lang.System.arraycopy(values, 0, newArray, 0, i);
            }
            for (; i < newArray.length; i++) {
              newArray[i] = input.readUInt32();
            }
            values = newArray;
            // This takes the value returned by input.pushLimit(length) above. It comes last so that the
            // counting pass, the rewind and the reading pass all run between the two calls.
            input.popLimit(limit);
            break;
          }
          // Tag 8 is field 1 as a plain varint. getRepeatedFieldArrayLength counts the unbroken
          // run of tag-8 values, this one included, and rewinds before the reads below.
          case 8: {
            int arrayLength = com.google.protobuf.nano.WireFormatNano
                .getRepeatedFieldArrayLength(input, 8);
            int i = values == null ? 0 : values.length;
            int[] newArray = new int[i + arrayLength];
            if (i != 0) {
              java.lang.System.arraycopy(values, 0, newArray, 0, i);
            }
            // Every value but the last is followed by an extra input.readTag() call, the same call the
            // outer loop makes at its top. The last value skips it so that the outer loop's own
            // call comes next and no entry is passed over. Example: a run of 3 makes two calls
            // here, and the third value is read below.
            for (; i < newArray.length - 1; i++) {
              newArray[i] = input.readUInt32();
              input.readTag();
            }
            // Last one without readTag.
            newArray[i] = input.readUInt32();
            // Replaced after the run is read. Packed and unpacked blocks may alternate in the
            // input, and each one appends to the values already held.
            values = newArray;
            break;
          }
        }
      }
    }

    public static IntArrayMessage parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new IntArrayMessage(), data);
    }

    public static IntArrayMessage parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new IntArrayMessage().mergeFrom(input);
    }
  }

  /**
   * Holds six strings. name and model are always written; the other four only when they have text.
   */
  public static final class TextMessage extends
      com.google.protobuf.nano.ExtendableMessageNano<TextMessage> {

    private static volatile TextMessage[] emptyArrayCache;
    public static TextMessage[] emptyArray() {
      // Lazily initializes the empty array
      if (emptyArrayCache == null) {
        synchronized (
            com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (emptyArrayCache == null) {
            emptyArrayCache = new TextMessage[0];
          }
        }
      }
      return emptyArrayCache;
    }

    /**
     * Written even without characters, as is model, so a default TextMessage takes four bytes: two
     * tags, each with a zero length.
     */
    public String name;

    public String model;

    /**
     * serial, firmware, version and description are each written only when they hold at least one
     * character.
     */
    public String serial;

    public String firmware;

    public String version;

    public String description;

    public TextMessage() {
      clear();
    }

    /**
     * All six strings are set to a zero-length value rather than null, which the equals calls in
     * writeTo and computeSerializedSize depend on.
     */
    public TextMessage clear() {
      name = "";
      model = "";
      serial = "";
      firmware = "";
      version = "";
      description = "";
      unknownFieldData = null;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      output.writeString(1, name);
      output.writeString(2, model);
      if (!serial.equals("")) {
        output.writeString(3, serial);
      }
      if (!firmware.equals("")) {
        output.writeString(4, firmware);
      }
      if (!version.equals("")) {
        output.writeString(5, version);
      }
      if (!description.equals("")) {
        output.writeString(6, description);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      // Follows the same conditions as writeTo. Example: name "A", model "B" and empty others give
      // (1 + 1 + 1) × 2 = 6 bytes.
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeStringSize(1, name);
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeStringSize(2, model);
      if (!serial.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeStringSize(3, serial);
      }
      if (!firmware.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeStringSize(4, firmware);
      }
      if (!version.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeStringSize(5, version);
      }
      if (!description.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeStringSize(6, description);
      }
      return size;
    }

    @Override
    public TextMessage mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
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
          // Tags 10 to 50 are fields 1 to 6, each length-delimited (field << 3 | 2). A later
          // occurrence replaces the earlier string.
          case 10: {
            name = input.readString();
            break;
          }
          case 18: {
            model = input.readString();
            break;
          }
          case 26: {
            serial = input.readString();
            break;
          }
          case 34: {
            firmware = input.readString();
            break;
          }
          case 42: {
            version = input.readString();
            break;
          }
          case 50: {
            description = input.readString();
            break;
          }
        }
      }
    }

    public static TextMessage parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new TextMessage(), data);
    }

    public static TextMessage parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new TextMessage().mergeFrom(input);
    }
  }

  /**
   * Carries at most one message from a set of fifteen kinds, selected by payloadCase. The field
   * number on the wire equals the case number, from 1 to 15.
   */
  public static final class PayloadMessage extends
      com.google.protobuf.nano.ExtendableMessageNano<PayloadMessage> {

    private static volatile PayloadMessage[] emptyArrayCache;
    public static PayloadMessage[] emptyArray() {
      // Lazily initializes the empty array
      if (emptyArrayCache == null) {
        synchronized (
            com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (emptyArrayCache == null) {
            emptyArrayCache = new PayloadMessage[0];
          }
        }
      }
      return emptyArrayCache;
    }

    // oneof payload
    private int payloadCase = 0;
    /**
     * Holds the single active message, or null when payloadCase is 0. Its runtime class must match
     * payloadCase, because the getters, writeTo and computeSerializedSize all cast it to the class
     * chosen by that number.
     */
    private Object payload;
    public static final int PAYLOAD_FIELD_0 = 0;
    public static final int PAYLOAD_FIELD_1 = 1;
    public static final int PAYLOAD_FIELD_2 = 2;
    public static final int PAYLOAD_FIELD_3 = 3;
    public static final int PAYLOAD_FIELD_4 = 4;
    public static final int PAYLOAD_FIELD_16 = 16;
    public static final int PAYLOAD_FIELD_17 = 17;
    public static final int PAYLOAD_FIELD_18 = 18;
    public static final int PAYLOAD_FIELD_19 = 19;
    public static final int PAYLOAD_FIELD_20 = 20;
    public static final int PAYLOAD_FIELD_21 = 21;
    public static final int PAYLOAD_FIELD_22 = 22;
    public static final int PAYLOAD_FIELD_23 = 23;
    public static final int PAYLOAD_FIELD_24 = 24;
    public static final int PAYLOAD_FIELD_25 = 25;
    public static final int PAYLOAD_FIELD_26 = 26;
    public static final int PAYLOAD_FIELD_27 = 27;
    public static final int PAYLOAD_FIELD_28 = 28;
    public static final int PAYLOAD_FIELD_29 = 29;
    public static final int PAYLOAD_FIELD_30 = 30;
    public static final int PAYLOAD_FIELD_31 = 31;
    public static final int PAYLOAD_FIELD_32 = 32;
    public static final int PAYLOAD_CASE_1 = 1;
    public static final int PAYLOAD_CASE_2 = 2;
    public static final int PAYLOAD_CASE_3 = 3;
    public static final int PAYLOAD_CASE_4 = 4;
    public static final int PAYLOAD_CASE_5 = 5;
    public static final int PAYLOAD_CASE_6 = 6;
    public static final int PAYLOAD_CASE_7 = 7;
    public static final int PAYLOAD_CASE_8 = 8;
    public static final int PAYLOAD_CASE_9 = 9;
    public static final int PAYLOAD_CASE_10 = 10;
    public static final int PAYLOAD_CASE_11 = 11;
    public static final int PAYLOAD_CASE_12 = 12;
    public static final int PAYLOAD_CASE_13 = 13;
    public static final int PAYLOAD_CASE_14 = 14;
    public static final int PAYLOAD_CASE_15 = 15;
    public static final int PAYLOAD_CASE_33 = 33;
    public static final int PAYLOAD_CASE_34 = 34;
    public static final int PAYLOAD_CASE_35 = 35;
    public static final int PAYLOAD_CASE_36 = 36;
    public static final int PAYLOAD_CASE_37 = 37;
    public static final int PAYLOAD_CASE_38 = 38;
    public static final int PAYLOAD_CASE_39 = 39;

    public PayloadMessage() {
      clear();
    }

    /**
     * Goes through clearPayload, so after a reset payloadCase is 0, payload is null and only
     * base-class data would be written.
     */
    public PayloadMessage clear() {
      clearPayload();
      unknownFieldData = null;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      // At most one branch runs, since payloadCase holds a single number. Example: case 11 writes
      // a CommandListMessage as field 11 under tag 90, and case 0 writes only the base-class data.
      if (payloadCase == 1) {
        output.writeMessage(
          1, (StationMessage) this.payload);
      }
      if (payloadCase == 2) {
        output.writeMessage(
          2, (TextMessage) this.payload);
      }
      if (payloadCase == 3) {
        output.writeMessage(
          3, (ContainerMessage) this.payload);
      }
      if (payloadCase == 4) {
        output.writeMessage(
          4, (EmptyMessage.InfoMessage) this.payload);
      }
      if (payloadCase == 5) {
        output.writeMessage(
          5, (EmptyMessage.RangeMessage) this.payload);
      }
      if (payloadCase == 6) {
        output.writeMessage(
          6, (FlagMessage) this.payload);
      }
      if (payloadCase == 7) {
        output.writeMessage(
          7, (LevelMessage) this.payload);
      }
      if (payloadCase == 8) {
        output.writeMessage(
          8, (ResultMessage) this.payload);
      }
      if (payloadCase == 9) {
        output.writeMessage(
          9, (CounterMessage) this.payload);
      }
      if (payloadCase == 10) {
        output.writeMessage(
          10, (RequestMessage) this.payload);
      }
      if (payloadCase == 11) {
        output.writeMessage(
          11, (CommandMessage.CommandListMessage) this.payload);
      }
      if (payloadCase == 12) {
        output.writeMessage(
          12, (TypeMessage) this.payload);
      }
      if (payloadCase == 13) {
        output.writeMessage(
          13, (StatusMessage) this.payload);
      }
      if (payloadCase == 14) {
        output.writeMessage(
          14, (ModeMessage) this.payload);
      }
      if (payloadCase == 15) {
        output.writeMessage(
          15, (IntArrayMessage) this.payload);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      // Adds the size of the one active kind, under the same case tests as writeTo, to the
      // base-class size.
      int size = super.computeSerializedSize();
      if (payloadCase == 1) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(
            1, (StationMessage) this.payload);
      }
      if (payloadCase == 2) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(
            2, (TextMessage) this.payload);
      }
      if (payloadCase == 3) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(
            3, (ContainerMessage) this.payload);
      }
      if (payloadCase == 4) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(
            4, (EmptyMessage.InfoMessage) this.payload);
      }
      if (payloadCase == 5) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(
            5, (EmptyMessage.RangeMessage) this.payload);
      }
      if (payloadCase == 6) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(
            6, (FlagMessage) this.payload);
      }
      if (payloadCase == 7) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(
            7, (LevelMessage) this.payload);
      }
      if (payloadCase == 8) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(
            8, (ResultMessage) this.payload);
      }
      if (payloadCase == 9) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(
            9, (CounterMessage) this.payload);
      }
      if (payloadCase == 10) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(
            10, (RequestMessage) this.payload);
      }
      if (payloadCase == 11) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(
            11, (CommandMessage.CommandListMessage) this.payload);
      }
      if (payloadCase == 12) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(
            12, (TypeMessage) this.payload);
      }
      if (payloadCase == 13) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(
            13, (StatusMessage) this.payload);
      }
      if (payloadCase == 14) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(
            14, (ModeMessage) this.payload);
      }
      if (payloadCase == 15) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(
            15, (IntArrayMessage) this.payload);
      }
      return size;
    }

    @Override
    public PayloadMessage mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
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
          // Each case here uses tag = case number × 8 + 2, from 10 for case 1 to 122 for case 15.
          // When the current case is already 1, the existing StationMessage is merged into; any
          // other case, including 0, drops the old payload and starts a fresh one.
          case 10: {
            if (payloadCase != 1) {
              payload = new StationMessage();
            }
            input.readMessage(
                (StationMessage) payload);
            payloadCase = 1;
            break;
          }
          case 18: {
            if (payloadCase != 2) {
              payload = new TextMessage();
            }
            input.readMessage(
                (TextMessage) payload);
            payloadCase = 2;
            break;
          }
          case 26: {
            if (payloadCase != 3) {
              payload = new ContainerMessage();
            }
            input.readMessage(
                (ContainerMessage) payload);
            payloadCase = 3;
            break;
          }
          case 34: {
            if (payloadCase != 4) {
              payload = new EmptyMessage.InfoMessage();
            }
            input.readMessage(
                (EmptyMessage.InfoMessage) payload);
            payloadCase = 4;
            break;
          }
          case 42: {
            if (payloadCase != 5) {
              payload = new EmptyMessage.RangeMessage();
            }
            input.readMessage(
                (EmptyMessage.RangeMessage) payload);
            payloadCase = 5;
            break;
          }
          case 50: {
            if (payloadCase != 6) {
              payload = new FlagMessage();
            }
            input.readMessage(
                (FlagMessage) payload);
            payloadCase = 6;
            break;
          }
          case 58: {
            if (payloadCase != 7) {
              payload = new LevelMessage();
            }
            input.readMessage(
                (LevelMessage) payload);
            payloadCase = 7;
            break;
          }
          case 66: {
            if (payloadCase != 8) {
              payload = new ResultMessage();
            }
            input.readMessage(
                (ResultMessage) payload);
            payloadCase = 8;
            break;
          }
          case 74: {
            if (payloadCase != 9) {
              payload = new CounterMessage();
            }
            input.readMessage(
                (CounterMessage) payload);
            payloadCase = 9;
            break;
          }
          case 82: {
            if (payloadCase != 10) {
              payload = new RequestMessage();
            }
            input.readMessage(
                (RequestMessage) payload);
            payloadCase = 10;
            break;
          }
          // A second field-11 entry merges into the same CommandListMessage, so its commands are
          // appended to the ones already held.
          case 90: {
            if (payloadCase != 11) {
              payload = new CommandMessage.CommandListMessage();
            }
            input.readMessage(
                (CommandMessage.CommandListMessage) payload);
            payloadCase = 11;
            break;
          }
          case 98: {
            if (payloadCase != 12) {
              payload = new TypeMessage();
            }
            input.readMessage(
                (TypeMessage) payload);
            payloadCase = 12;
            break;
          }
          case 106: {
            if (payloadCase != 13) {
              payload = new StatusMessage();
            }
            input.readMessage(
                (StatusMessage) payload);
            payloadCase = 13;
            break;
          }
          case 114: {
            if (payloadCase != 14) {
              payload = new ModeMessage();
            }
            input.readMessage(
                (ModeMessage) payload);
            payloadCase = 14;
            break;
          }
          // Tag 122 is field 15, the highest kind. Like the other cases, it sets payloadCase only
          // after the nested read returns.
          case 122: {
            if (payloadCase != 15) {
              payload = new IntArrayMessage();
            }
            input.readMessage(
                (IntArrayMessage) payload);
            payloadCase = 15;
            break;
          }
        }
      }
    }

    public static PayloadMessage parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new PayloadMessage(), data);
    }

    public static PayloadMessage parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new PayloadMessage().mergeFrom(input);
    }

    /**
     * Returns 0 when no kind is held, otherwise the field number from 1 to 15 of the held kind.
     */
    public int getPayloadCase() {
      return this.payloadCase;
    }

    /**
     * Drops the reference along with the case, so getters return null and writeTo emits no payload
     * field.
     */
    public PayloadMessage clearPayload() {
      payloadCase = 0;
      payload = null;
      return this;
    }

    /**
     * Returns null rather than throwing when another kind, or none, is held. Callers can test
     * hasStation() first.
     */
    public StationMessage getStation() {
      if (payloadCase == 1) {
        return (StationMessage) payload;
      }
      return null;
    }

    /**
     * Rejects null with NullPointerException, so a nonzero payloadCase always comes with a
     * non-null payload. Setting replaces whatever kind was held before.
     */
    public PayloadMessage setStation(StationMessage value) {
      if (value == null) {
        throw new NullPointerException();
      }
      payloadCase = 1;
      payload = value;
      return this;
    }

    public boolean hasStation() {
      return payloadCase == 1;
    }

    /**
     * Returns the case-2 TextMessage, or null when any other case is active.
     */
    public TextMessage getDeviceInfo() {
      if (payloadCase == 2) {
        return (TextMessage) payload;
      }
      return null;
    }

    /**
     * Switches the payload to case 2 and discards any earlier kind. A null argument throws before
     * anything changes.
     */
    public PayloadMessage setDeviceInfo(TextMessage value) {
      if (value == null) {
        throw new NullPointerException();
      }
      payloadCase = 2;
      payload = value;
      return this;
    }

    public boolean hasDeviceInfo() {
      return payloadCase == 2;
    }

    public ContainerMessage getContainer() {
      if (payloadCase == 3) {
        return (ContainerMessage) payload;
      }
      return null;
    }

    public PayloadMessage setContainer(ContainerMessage value) {
      if (value == null) {
        throw new NullPointerException();
      }
      payloadCase = 3;
      payload = value;
      return this;
    }

    public boolean hasContainer() {
      return payloadCase == 3;
    }

    public EmptyMessage.InfoMessage getInfo() {
      if (payloadCase == 4) {
        return (EmptyMessage.InfoMessage) payload;
      }
      return null;
    }

    public PayloadMessage setInfo(EmptyMessage.InfoMessage value) {
      if (value == null) {
        throw new NullPointerException();
      }
      payloadCase = 4;
      payload = value;
      return this;
    }

    public boolean hasInfo() {
      return payloadCase == 4;
    }

    /**
     * Returns the case-5 RangeMessage from EmptyMessage, or null when a different kind is held.
     */
    public EmptyMessage.RangeMessage getRange() {
      if (payloadCase == 5) {
        return (EmptyMessage.RangeMessage) payload;
      }
      return null;
    }

    public PayloadMessage setRange(EmptyMessage.RangeMessage value) {
      if (value == null) {
        throw new NullPointerException();
      }
      payloadCase = 5;
      payload = value;
      return this;
    }

    public boolean hasRange() {
      return payloadCase == 5;
    }

    public FlagMessage getFlag() {
      if (payloadCase == 6) {
        return (FlagMessage) payload;
      }
      return null;
    }

    public PayloadMessage setFlag(FlagMessage value) {
      if (value == null) {
        throw new NullPointerException();
      }
      payloadCase = 6;
      payload = value;
      return this;
    }

    public boolean hasFlag() {
      return payloadCase == 6;
    }

    public LevelMessage getLevel() {
      if (payloadCase == 7) {
        return (LevelMessage) payload;
      }
      return null;
    }

    public PayloadMessage setLevel(LevelMessage value) {
      if (value == null) {
        throw new NullPointerException();
      }
      payloadCase = 7;
      payload = value;
      return this;
    }

    public boolean hasLevel() {
      return payloadCase == 7;
    }

    /**
     * Returns the case-8 ResultMessage, or null otherwise. Its code defaults to 1 when the message
     * was built by clear().
     */
    public ResultMessage getResult() {
      if (payloadCase == 8) {
        return (ResultMessage) payload;
      }
      return null;
    }

    public PayloadMessage setResult(ResultMessage value) {
      if (value == null) {
        throw new NullPointerException();
      }
      payloadCase = 8;
      payload = value;
      return this;
    }

    public boolean hasResult() {
      return payloadCase == 8;
    }

    public CounterMessage getCounter() {
      if (payloadCase == 9) {
        return (CounterMessage) payload;
      }
      return null;
    }

    public PayloadMessage setCounter(CounterMessage value) {
      if (value == null) {
        throw new NullPointerException();
      }
      payloadCase = 9;
      payload = value;
      return this;
    }

    public boolean hasCounter() {
      return payloadCase == 9;
    }

    /**
     * Returns the case-10 RequestMessage, or null when the payload holds another kind.
     */
    public RequestMessage getRequest() {
      if (payloadCase == 10) {
        return (RequestMessage) payload;
      }
      return null;
    }

    public PayloadMessage setRequest(RequestMessage value) {
      if (value == null) {
        throw new NullPointerException();
      }
      payloadCase = 10;
      payload = value;
      return this;
    }

    public boolean hasRequest() {
      return payloadCase == 10;
    }

    /**
     * Returns the case-11 CommandListMessage, or null. mergeFrom may have appended several wire
     * entries into this one list.
     */
    public CommandMessage.CommandListMessage getCommands() {
      if (payloadCase == 11) {
        return (CommandMessage.CommandListMessage) payload;
      }
      return null;
    }

    /**
     * Stores the list as case 11. Like every setter here, it keeps the caller's object rather than
     * a copy, so later changes to that object show up in the payload.
     */
    public PayloadMessage setCommands(CommandMessage.CommandListMessage value) {
      if (value == null) {
        throw new NullPointerException();
      }
      payloadCase = 11;
      payload = value;
      return this;
    }

    public boolean hasCommands() {
      return payloadCase == 11;
    }

    public TypeMessage getType() {
      if (payloadCase == 12) {
        return (TypeMessage) payload;
      }
      return null;
    }

    public PayloadMessage setType(TypeMessage value) {
      if (value == null) {
        throw new NullPointerException();
      }
      payloadCase = 12;
      payload = value;
      return this;
    }

    public boolean hasType() {
      return payloadCase == 12;
    }

    public StatusMessage getStatus() {
      if (payloadCase == 13) {
        return (StatusMessage) payload;
      }
      return null;
    }

    public PayloadMessage setStatus(StatusMessage value) {
      if (value == null) {
        throw new NullPointerException();
      }
      payloadCase = 13;
      payload = value;
      return this;
    }

    public boolean hasStatus() {
      return payloadCase == 13;
    }

    public ModeMessage getMode() {
      if (payloadCase == 14) {
        return (ModeMessage) payload;
      }
      return null;
    }

    public PayloadMessage setMode(ModeMessage value) {
      if (value == null) {
        throw new NullPointerException();
      }
      payloadCase = 14;
      payload = value;
      return this;
    }

    public boolean hasMode() {
      return payloadCase == 14;
    }

    /**
     * Returns the case-15 IntArrayMessage, or null when another kind is active.
     */
    public IntArrayMessage getData() {
      if (payloadCase == 15) {
        return (IntArrayMessage) payload;
      }
      return null;
    }

    /**
     * Makes the int array the active kind (case 15), replacing any earlier payload. A null
     * argument throws NullPointerException.
     */
    public PayloadMessage setData(IntArrayMessage value) {
      if (value == null) {
        throw new NullPointerException();
      }
      payloadCase = 15;
      payload = value;
      return this;
    }

    /**
     * True only while case 15 is active. It turns false after clear(), clearPayload() or a setter
     * for another kind.
     */
    public boolean hasData() {
      return payloadCase == 15;
    }
  }
}
