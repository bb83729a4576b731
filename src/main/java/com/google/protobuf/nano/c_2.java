/*
 * Defines a family of protocol-buffer nano message types nested in one interface. Every type
 * extends ExtendableMessageNano and follows one shape: public fields, a reset method a() that the
 * constructor calls, writeTo and computeSerializedSize for output, mergeFrom for input, static
 * factories d and e, and a static b() that lazily builds one shared zero-length array of the type.
 * The types nest into a tree: j_2 holds i_2 entries, which reach a_2, b_2, r_2, g_2, k_2 and t_2,
 * and nine of the types carry repeated u_2 under field 999. writeTo and computeSerializedSize must
 * test the same conditions field by field, since the counted size and the written bytes have to
 * agree. Several nested classes are named a_2 or b_2, so the same simple name means a different
 * type inside different enclosing classes.
 */
package com.google.protobuf.nano;

import java.util.Arrays;

public interface c_2 {

  /**
   * Message whose only known field is a list of l_2.a_2 entries at field number 1. Inside l_2 the
   * bare name a_2 means l_2.a_2.
   */
  final class l_2 extends ExtendableMessageNano<l_2> {

    /**
     * Shared zero-length array returned by b(). It is volatile so that a thread which sees a
     * non-null value also sees the finished array.
     */
    private static volatile l_2[] b = null;

    /**
     * Creates the zero-length array on the first call while holding the InternalNano.u lock, then
     * returns that same instance on every later call. The second null check inside the lock stops
     * two threads that both passed the first check from each creating an array. Calls made after
     * creation return without taking the lock.
     */
    public static l_2[] b() {
      if (b == null) {
        synchronized (InternalNano.u) {
          if (b == null) {
            b = new l_2[0];
          }
        }
      }
      return b;
    }

    /**
     * List of entries at field 1. It starts as the shared empty array from l_2.a_2.b(). mergeFrom
     * always replaces it with a newly allocated array and never writes into it, so instances never
     * share slots.
     */
    public a_2[] a;

    /**
     * The constructor runs a(), so a new instance and a reset one start from identical defaults.
     */
    public l_2() {
      a();
    }

    /**
     * Restores every field to its default and returns this, so calls can be chained. Clearing
     * unknownFieldData drops any fields that storeUnknownField kept. Setting cachedSize to -1
     * discards any size recorded before the reset.
     */
    public l_2 a() {
      a = a_2.b();
      this.unknownFieldData = null;
      this.cachedSize = -1;
      return this;
    }

    /**
     * Writes each non-null entry under field 1, then calls super.writeTo, so stored unknown and
     * extension fields follow the known ones. Null slots are skipped: an array {x, null, y} goes
     * out as two entries.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
      if (this.a != null && this.a.length > 0) {
        for (int i = 0; i < this.a.length; i++) {
          a_2 element = this.a[i];
          if (element != null) {
            output.w0(1, element);
          }
        }
      }
      super.writeTo(output);
    }

    /**
     * Starts from the superclass count and adds the w amount for each non-null entry. It skips
     * null slots the same way writeTo does. If either method changes its tests without the other,
     * the counted size no longer matches the written bytes.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.a != null && this.a.length > 0) {
        for (int i = 0; i < this.a.length; i++) {
          a_2 element = this.a[i];
          if (element != null) {
            size += CodedOutputByteBufferNano.w(1, element);
          }
        }
      }
      return size;
    }

    /**
     * Reads until input.I() yields 0 or storeUnknownField returns false. It merges rather than
     * replaces: entries are appended after those already held. Parsing two inputs of one entry
     * each into the same object leaves two entries.
     */
    @Override
    public l_2 mergeFrom(CodedInputByteBufferNano input)
            throws java.io.IOException {
      while (true) {
        int tag = input.I();
        switch (tag) {
          // A value of 0 from input.I() ends parsing and returns this with whatever was read so
          // far.
          case 0:
            return this;
          default: {
            // Values that match no case go to storeUnknownField, which keeps them for
            // super.writeTo to write back later. A false result stops the loop at once.
            if (!storeUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // 10 is field 1 with wire type 2 under the protobuf tag rule field << 3 | type (1 << 3 |
          // 2 = 10), matching the field number writeTo uses.
          case 10: {
            int arrayLength = WireFormatNano.a(input, 10);
            int i = this.a == null ? 0 : this.a.length;
            // The new array is the old length plus arrayLength. With two entries held and
            // arrayLength 3, it gets length 5: slots 0 and 1 are copied and slots 2 to 4 are read.
            a_2[] newArray = new a_2[i + arrayLength];
            if (i != 0) {
              System.arraycopy(this.a, 0, newArray, 0, i);
            }
            // input.I() is called between entries but not after the last one. The next input.I()
            // therefore comes from the outer loop, right after the final entry.
            for (; i < newArray.length - 1; i++) {
              input.readMessage(newArray[i] = new a_2());
              input.I();
            }
            input.readMessage(newArray[i] = new a_2());
            // The field is reassigned only after every entry has been read. If a read throws
            // partway through, the previous array stays in place.
            this.a = newArray;
            break;
          }
        }
      }
    }

    /**
     * Parses a new l_2 from a stream by merging into a fresh instance, so fields absent from the
     * input keep their defaults.
     */
    public static l_2 d(CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new l_2().mergeFrom(input);
    }

    /**
     * Parses a new l_2 from a whole byte array through MessageNano.mergeFrom, which reports
     * malformed data as InvalidProtocolBufferNanoException.
     */
    public static l_2 e(byte[] data)
            throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new l_2(), data);
    }

    /**
     * Entry type for l_2. It holds a repeated int list a, written packed at field 1, a string at
     * field 2 and two ints at fields 3 and 4.
     */
    public static final class a_2 extends ExtendableMessageNano<a_2> {

      /**
       * Backing field for b(), filled once under the shared lock like the other types' arrays.
       */
      private static volatile a_2[] e = null;

      public static a_2[] b() {
        if (e == null) {
          synchronized (InternalNano.u) {
            if (e == null) {
              e = new a_2[0];
            }
          }
        }
        return e;
      }

      /**
       * Values at field 1. It starts as WireFormatNano.i and is replaced, never written into, when
       * mergeFrom adds values.
       */
      public int[] a = WireFormatNano.i;
      public String b = "";
      public int c = 0;
      public int d = 0;

      public a_2() {
        a();
      }

      /**
       * Resets all four fields and the cached state, returning this. The constructor depends on
       * this method to set the starting values.
       */
      public a_2 a() {
        a = WireFormatNano.i;
        b = "";
        c = 0;
        d = 0;
        this.unknownFieldData = null;
        this.cachedSize = -1;
        return this;
      }

      /**
       * Writes a in packed form. It first sums the t amounts of all values, then passes 10 and
       * that sum to E0, then writes each value through t0. The scalar fields follow in field order
       * and are skipped at their defaults, so c = 0 writes nothing for field 3.
       */
      @Override
      public void writeTo(CodedOutputByteBufferNano output)
              throws java.io.IOException {
        if (this.a != null && this.a.length > 0) {
          // dataSize must be totalled before any value goes out, because writeTo emits it ahead of
          // the values.
          int dataSize = 0;
          for (int i = 0; i < this.a.length; i++) {
            dataSize += CodedOutputByteBufferNano.t(this.a[i]);
          }
          output.E0(10);
          output.E0(dataSize);
          for (int i = 0; i < this.a.length; i++) {
            output.t0(this.a[i]);
          }
        }
        // An empty b is not written, so reading back a message whose b was empty gives the same
        // result as one that never had b.
        if (!this.b.equals("")) {
          output.writeString(2, this.b);
        }
        if (this.c != 0) {
          output.s0(3, this.c);
        }
        if (this.d != 0) {
          output.s0(4, this.d);
        }
        super.writeTo(output);
      }

      /**
       * Mirrors writeTo term by term. For a it adds the summed values, plus 1 for the tag 10,
       * since a protobuf varint below 128 takes one byte. It also adds the y amount for dataSize,
       * which pairs with the second E0 call in writeTo.
       */
      @Override
      protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.a != null && this.a.length > 0) {
          int dataSize = 0;
          for (int i = 0; i < this.a.length; i++) {
            dataSize += CodedOutputByteBufferNano.t(this.a[i]);
          }
          size += dataSize;
          size += 1;
          size += CodedOutputByteBufferNano.y(dataSize);
        }
        if (!this.b.equals("")) {
          size += CodedOutputByteBufferNano.computeStringSize(2, this.b);
        }
        if (this.c != 0) {
          size += CodedOutputByteBufferNano.s(3, this.c);
        }
        if (this.d != 0) {
          size += CodedOutputByteBufferNano.s(4, this.d);
        }
        return size;
      }

      /**
       * Accepts field 1 in two encodings: tag 8 (1 << 3 | 0) for values sent one at a time, and
       * tag 10 for the packed block that writeTo produces. Both encodings append to the values
       * already held.
       */
      @Override
      public a_2 mergeFrom(CodedInputByteBufferNano input)
              throws java.io.IOException {
        while (true) {
          int tag = input.I();
          switch (tag) {
            case 0:
              return this;
            default: {
              if (!storeUnknownField(input, tag)) {
                return this;
              }
              break;
            }
            // Unpacked form, using the same append pattern as the message lists, with input.t()
            // supplying each value.
            case 8: {
              int arrayLength = WireFormatNano.a(input, 8);
              int i = this.a == null ? 0 : this.a.length;
              int[] newArray = new int[i + arrayLength];
              if (i != 0) {
                System.arraycopy(this.a, 0, newArray, 0, i);
              }
              for (; i < newArray.length - 1; i++) {
                newArray[i] = input.t();
                input.I();
              }
              newArray[i] = input.t();
              this.a = newArray;
              break;
            }
            case 10: {
              // packed: count the values, rewind, then read them
              int length = input.k(input.B());
              // pos marks where the values start, so input.N can return there after the counting
              // pass. The value from input.k is kept in length and handed to input.j once all
              // values are read.
              int pos = input.f();
              int count = 0;
              // Counts values by calling input.t() while input.d() stays above 0. With three
              // values found and two already held, newArray gets length 5.
              while (input.d() > 0) {
                input.t();
                count++;
              }
              input.N(pos);
              int i = this.a == null ? 0 : this.a.length;
              int[] newArray = new int[i + count];
              if (i != 0) {
                System.arraycopy(this.a, 0, newArray, 0, i);
              }
              // The second pass reads exactly count values, filling from the first slot after the
              // copied ones up to the end of the array.
              for (; i < newArray.length; i++) {
                newArray[i] = input.t();
              }
              this.a = newArray;
              input.j(length);
              break;
            }
            // 18 is field 2 with wire type 2 (2 << 3 | 2). A later occurrence of the field
            // replaces b.
            case 18: {
              this.b = input.H();
              break;
            }
            // 24 and 32 are fields 3 and 4 as varints. Each occurrence overwrites the previous
            // value rather than adding to it.
            case 24: {
              this.c = input.t();
              break;
            }
            case 32: {
              this.d = input.t();
              break;
            }
          }
        }
      }

      /**
       * Stream factory for l_2.a_2: a new instance merged from input.
       */
      public static a_2 d(CodedInputByteBufferNano input)
              throws java.io.IOException {
        return new a_2().mergeFrom(input);
      }

      /**
       * Byte-array factory for l_2.a_2, delegating to MessageNano.mergeFrom.
       */
      public static a_2 e(byte[] data)
              throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new a_2(), data);
      }

    }

  }

  /**
   * Message whose only known field is a list of t_2.a_2 entries at field 1. Inside t_2 the name
   * a_2 means t_2.a_2, not the top-level a_2 or l_2.a_2. i_2 holds an optional t_2 at field 9.
   */
  final class t_2 extends ExtendableMessageNano<t_2> {

    private static volatile t_2[] b = null;

    /**
     * Lazily builds and returns the shared empty t_2 array, using the same double check under
     * InternalNano.u as the other types.
     */
    public static t_2[] b() {
      if (b == null) {
        synchronized (InternalNano.u) {
          if (b == null) {
            b = new t_2[0];
          }
        }
      }
      return b;
    }

    /**
     * Entries at field 1. Initially the shared empty array from t_2.a_2.b(); mergeFrom replaces it
     * with a longer copy.
     */
    public a_2[] a;

    public t_2() {
      a();
    }

    /**
     * Resets a to the shared empty array and clears unknown data and the cached size.
     */
    public t_2 a() {
      a = a_2.b();
      this.unknownFieldData = null;
      this.cachedSize = -1;
      return this;
    }

    /**
     * Writes each non-null t_2.a_2 under field 1, then the superclass data, in the same layout as
     * l_2.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
      if (this.a != null && this.a.length > 0) {
        for (int i = 0; i < this.a.length; i++) {
          a_2 element = this.a[i];
          if (element != null) {
            output.w0(1, element);
          }
        }
      }
      super.writeTo(output);
    }

    /**
     * Adds the w amount for each non-null entry, using the same null test as writeTo.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.a != null && this.a.length > 0) {
        for (int i = 0; i < this.a.length; i++) {
          a_2 element = this.a[i];
          if (element != null) {
            size += CodedOutputByteBufferNano.w(1, element);
          }
        }
      }
      return size;
    }

    /**
     * Loops until a 0 tag or a false from storeUnknownField, appending field 1 entries as it goes.
     */
    @Override
    public t_2 mergeFrom(CodedInputByteBufferNano input)
            throws java.io.IOException {
      while (true) {
        int tag = input.I();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!storeUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 appends t_2.a_2 entries, each parsed by readMessage into a fresh object.
          // Existing entries are copied to the front of the longer array.
          case 10: {
            int arrayLength = WireFormatNano.a(input, 10);
            int i = this.a == null ? 0 : this.a.length;
            a_2[] newArray = new a_2[i + arrayLength];
            if (i != 0) {
              System.arraycopy(this.a, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              input.readMessage(newArray[i] = new a_2());
              input.I();
            }
            // The final entry is read without a trailing input.I(), leaving the next value for the
            // outer loop.
            input.readMessage(newArray[i] = new a_2());
            this.a = newArray;
            break;
          }
        }
      }
    }

    /**
     * Stream factory returning a fresh t_2 merged from input.
     */
    public static t_2 d(CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new t_2().mergeFrom(input);
    }

    /**
     * Byte-array factory for t_2.
     */
    public static t_2 e(byte[] data)
            throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new t_2(), data);
    }

    /**
     * Entry type with two repeated int lists (a at field 1, b at field 2), both written packed and
     * read in either encoding. It also has strings at fields 3 and 4 and repeated strings at field
     * 6.
     */
    public static final class a_2 extends ExtendableMessageNano<a_2> {

      /**
       * Holds the shared zero-length array for b().
       */
      private static volatile a_2[] f = null;

      public static a_2[] b() {
        if (f == null) {
          synchronized (InternalNano.u) {
            if (f == null) {
              f = new a_2[0];
            }
          }
        }
        return f;
      }

      /**
       * Member order differs from field numbers: b, declared last, is field 2 and goes out right
       * after a.
       */
      public int[] a = WireFormatNano.i;
      public String c = "";
      public String d = "";
      public String[] e = WireFormatNano.n;
      public int[] b = WireFormatNano.i;

      public a_2() {
        a();
      }

      /**
       * Resets both int lists, both strings and the string list, and returns this.
       */
      public a_2 a() {
        a = WireFormatNano.i;
        b = WireFormatNano.i;
        c = "";
        d = "";
        e = WireFormatNano.n;
        this.unknownFieldData = null;
        this.cachedSize = -1;
        return this;
      }

      /**
       * Writes a and b as packed blocks with tags 10 and 18, each only when non-empty. Then it
       * writes c and d when non-empty, and finally each non-null element of e as its own field 6
       * entry.
       */
      @Override
      public void writeTo(CodedOutputByteBufferNano output)
              throws java.io.IOException {
        if (this.a != null && this.a.length > 0) {
          int dataSize = 0;
          for (int i = 0; i < this.a.length; i++) {
            dataSize += CodedOutputByteBufferNano.t(this.a[i]);
          }
          output.E0(10);
          output.E0(dataSize);
          for (int i = 0; i < this.a.length; i++) {
            output.t0(this.a[i]);
          }
        }
        // Same packed sequence as for a, with 18 (2 << 3 | 2) before the byte total.
        if (this.b != null && this.b.length > 0) {
          int dataSize = 0;
          for (int i = 0; i < this.b.length; i++) {
            dataSize += CodedOutputByteBufferNano.t(this.b[i]);
          }
          output.E0(18);
          output.E0(dataSize);
          for (int i = 0; i < this.b.length; i++) {
            output.t0(this.b[i]);
          }
        }
        if (!this.c.equals("")) {
          output.writeString(3, this.c);
        }
        if (!this.d.equals("")) {
          output.writeString(4, this.d);
        }
        // Repeated strings are not packed: each non-null element gets its own tag, and null
        // elements are dropped.
        if (this.e != null && this.e.length > 0) {
          for (int i = 0; i < this.e.length; i++) {
            String element = this.e[i];
            if (element != null) {
              output.writeString(6, element);
            }
          }
        }
        super.writeTo(output);
      }

      /**
       * The int lists each add their data, one tag byte and the y amount for the total. For e it
       * counts only non-null strings and adds one byte each for tag 50 (6 << 3 | 2), alongside the
       * computeStringSizeNoTag totals.
       */
      @Override
      protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.a != null && this.a.length > 0) {
          int dataSize = 0;
          for (int i = 0; i < this.a.length; i++) {
            dataSize += CodedOutputByteBufferNano.t(this.a[i]);
          }
          size += dataSize;
          size += 1;
          size += CodedOutputByteBufferNano.y(dataSize);
        }
        if (this.b != null && this.b.length > 0) {
          int dataSize = 0;
          for (int i = 0; i < this.b.length; i++) {
            dataSize += CodedOutputByteBufferNano.t(this.b[i]);
          }
          size += dataSize;
          size += 1;
          size += CodedOutputByteBufferNano.y(dataSize);
        }
        if (!this.c.equals("")) {
          size += CodedOutputByteBufferNano.computeStringSize(3, this.c);
        }
        if (!this.d.equals("")) {
          size += CodedOutputByteBufferNano.computeStringSize(4, this.d);
        }
        // With e = {"x", null, "yz"}, dataCount is 2, so 2 tag bytes are added on top of the two
        // computeStringSizeNoTag results.
        if (this.e != null && this.e.length > 0) {
          int dataCount = 0;
          int dataSize = 0;
          for (int i = 0; i < this.e.length; i++) {
            String element = this.e[i];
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
       * Tags 8 and 10 feed a, and 16 and 18 feed b, each pair covering the unpacked and packed
       * encodings. Tag 50 appends to e. Field 5 has no case and falls to storeUnknownField.
       */
      @Override
      public a_2 mergeFrom(CodedInputByteBufferNano input)
              throws java.io.IOException {
        while (true) {
          int tag = input.I();
          switch (tag) {
            case 0:
              return this;
            default: {
              if (!storeUnknownField(input, tag)) {
                return this;
              }
              break;
            }
            // Unpacked field 1: appends arrayLength values read by input.t(), with input.I()
            // called between them.
            case 8: {
              int arrayLength = WireFormatNano.a(input, 8);
              int i = this.a == null ? 0 : this.a.length;
              int[] newArray = new int[i + arrayLength];
              if (i != 0) {
                System.arraycopy(this.a, 0, newArray, 0, i);
              }
              for (; i < newArray.length - 1; i++) {
                newArray[i] = input.t();
                input.I();
              }
              newArray[i] = input.t();
              this.a = newArray;
              break;
            }
            // Packed field 1 uses the count, rewind and read passes shown below, growing a by
            // count.
            case 10: {
              // packed: count the values, rewind, then read them
              int length = input.k(input.B());
              int pos = input.f();
              int count = 0;
              while (input.d() > 0) {
                input.t();
                count++;
              }
              input.N(pos);
              int i = this.a == null ? 0 : this.a.length;
              int[] newArray = new int[i + count];
              if (i != 0) {
                System.arraycopy(this.a, 0, newArray, 0, i);
              }
              for (; i < newArray.length; i++) {
                newArray[i] = input.t();
              }
              this.a = newArray;
              input.j(length);
              break;
            }
            // 16 is field 2 unpacked (2 << 3 | 0), appending to b exactly as tag 8 appends to a.
            case 16: {
              int arrayLength = WireFormatNano.a(input, 16);
              int i = this.b == null ? 0 : this.b.length;
              int[] newArray = new int[i + arrayLength];
              if (i != 0) {
                System.arraycopy(this.b, 0, newArray, 0, i);
              }
              for (; i < newArray.length - 1; i++) {
                newArray[i] = input.t();
                input.I();
              }
              newArray[i] = input.t();
              this.b = newArray;
              break;
            }
            // Packed field 2: the same passes as for a, writing into b instead.
            case 18: {
              // packed: count the values, rewind, then read them
              int length = input.k(input.B());
              // pos is taken after input.k, so input.N rewinds to the first packed value.
              int pos = input.f();
              int count = 0;
              while (input.d() > 0) {
                input.t();
                count++;
              }
              input.N(pos);
              int i = this.b == null ? 0 : this.b.length;
              int[] newArray = new int[i + count];
              if (i != 0) {
                System.arraycopy(this.b, 0, newArray, 0, i);
              }
              for (; i < newArray.length; i++) {
                newArray[i] = input.t();
              }
              this.b = newArray;
              input.j(length);
              break;
            }
            // 26 and 34 are fields 3 and 4 as strings. The last occurrence wins.
            case 26: {
              this.c = input.H();
              break;
            }
            case 34: {
              this.d = input.H();
              break;
            }
            // 50 (6 << 3 | 2) appends strings. With e holding one string and arrayLength 2,
            // newArray has length 3, and slots 1 and 2 are read.
            case 50: {
              int arrayLength = WireFormatNano.a(input, 50);
              int i = this.e == null ? 0 : this.e.length;
              String[] newArray = new String[i + arrayLength];
              if (i != 0) {
                System.arraycopy(this.e, 0, newArray, 0, i);
              }
              for (; i < newArray.length - 1; i++) {
                newArray[i] = input.H();
                input.I();
              }
              newArray[i] = input.H();
              this.e = newArray;
              break;
            }
          }
        }
      }

      /**
       * Stream factory for t_2.a_2.
       */
      public static a_2 d(CodedInputByteBufferNano input)
              throws java.io.IOException {
        return new a_2().mergeFrom(input);
      }

      /**
       * Byte-array factory for t_2.a_2.
       */
      public static a_2 e(byte[] data)
              throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new a_2(), data);
      }

    }

  }

  /**
   * Message with repeated u_2.a_2 entries at field 2 and scalars of several kinds at fields 3 to
   * 8. It is the element type that s_2, o_2, e_2, c_3, q_2, h_2, m_2, k_2 and f_2 hold under field
   * 999.
   */
  final class u_2 extends ExtendableMessageNano<u_2> {

    private static volatile u_2[] h = null;

    public static u_2[] b() {
      if (h == null) {
        synchronized (InternalNano.u) {
          if (h == null) {
            h = new u_2[0];
          }
        }
      }
      return h;
    }

    /**
     * Entries at field 2; in this class a_2 names u_2.a_2.
     */
    public a_2[] a;
    public String b = "";
    public long c = 0L;
    public long d = 0L;
    public double e = 0D;
    /**
     * Member order differs from field numbers: g is field 8 and f is field 7.
     */
    public String g = "";
    public byte[] f = WireFormatNano.p;

    public u_2() {
      a();
    }

    /**
     * Resets every field. It must be kept in step with the field initialisers so a reset instance
     * equals a new one.
     */
    public u_2 a() {
      a = a_2.b();
      b = "";
      c = 0L;
      d = 0L;
      e = 0D;
      f = WireFormatNano.p;
      g = "";
      this.unknownFieldData = null;
      this.cachedSize = -1;
      return this;
    }

    /**
     * Writes fields in number order from 2 to 8. c at field 4 goes through T0 and d at field 5
     * through u0, matching the readers K and u in mergeFrom.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
      if (this.a != null && this.a.length > 0) {
        for (int i = 0; i < this.a.length; i++) {
          a_2 element = this.a[i];
          if (element != null) {
            output.w0(2, element);
          }
        }
      }
      if (!this.b.equals("")) {
        output.writeString(3, this.b);
      }
      if (this.c != 0L) {
        output.T0(4, this.c);
      }
      if (this.d != 0L) {
        output.u0(5, this.d);
      }
      // Comparing raw bits rather than values means -0.0 is written, because its bits differ from
      // those of 0.0. A NaN is written as well.
      if (Double.doubleToLongBits(this.e) != Double.doubleToLongBits(0D)) {
        output.writeDouble(6, this.e);
      }
      // Arrays.equals compares contents, so any array equal element for element to
      // WireFormatNano.p is skipped, not only that same instance.
      if (!Arrays.equals(this.f, WireFormatNano.p)) {
        output.writeBytes(7, this.f);
      }
      if (!this.g.equals("")) {
        output.writeString(8, this.g);
      }
      super.writeTo(output);
    }

    /**
     * Applies the same tests as writeTo, including the bit comparison for e and Arrays.equals for
     * f, so the count and the bytes agree for -0.0 and for byte arrays.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.a != null && this.a.length > 0) {
        for (int i = 0; i < this.a.length; i++) {
          a_2 element = this.a[i];
          if (element != null) {
            size += CodedOutputByteBufferNano.w(2, element);
          }
        }
      }
      if (!this.b.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(3, this.b);
      }
      if (this.c != 0L) {
        size += CodedOutputByteBufferNano.N(4, this.c);
      }
      if (this.d != 0L) {
        size += CodedOutputByteBufferNano.u(5, this.d);
      }
      if (Double.doubleToLongBits(this.e) != Double.doubleToLongBits(0D)) {
        size += CodedOutputByteBufferNano.computeDoubleSize(6, this.e);
      }
      if (!Arrays.equals(this.f, WireFormatNano.p)) {
        size += CodedOutputByteBufferNano.computeBytesSize(7, this.f);
      }
      if (!this.g.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(8, this.g);
      }
      return size;
    }

    /**
     * Tag 18 appends u_2.a_2 entries. Tags 26 to 66 each set one scalar, and a later occurrence
     * overwrites an earlier one.
     */
    @Override
    public u_2 mergeFrom(CodedInputByteBufferNano input)
            throws java.io.IOException {
      while (true) {
        int tag = input.I();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!storeUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // 18 is 2 << 3 | 2: field 2, one length-delimited entry per occurrence.
          case 18: {
            int arrayLength = WireFormatNano.a(input, 18);
            int i = this.a == null ? 0 : this.a.length;
            a_2[] newArray = new a_2[i + arrayLength];
            if (i != 0) {
              System.arraycopy(this.a, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              input.readMessage(newArray[i] = new a_2());
              input.I();
            }
            input.readMessage(newArray[i] = new a_2());
            this.a = newArray;
            break;
          }
          case 26: {
            this.b = input.H();
            break;
          }
          // 32 and 40 are fields 4 and 5 as varints. c and d are read through different methods, K
          // and u, in step with T0 and u0 in writeTo.
          case 32: {
            this.c = input.K();
            break;
          }
          case 40: {
            this.d = input.u();
            break;
          }
          // 49 is 6 << 3 | 1: field 6 with the fixed 64-bit wire type that protobuf uses for
          // doubles.
          case 49: {
            this.e = input.n();
            break;
          }
          // 58 is 7 << 3 | 2. f is replaced outright by what input.m() returns, not appended to.
          case 58: {
            this.f = input.m();
            break;
          }
          case 66: {
            this.g = input.H();
            break;
          }
        }
      }
    }

    /**
     * Stream factory returning a fresh u_2 merged from input.
     */
    public static u_2 d(CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new u_2().mergeFrom(input);
    }

    /**
     * Byte-array factory for u_2.
     */
    public static u_2 e(byte[] data)
            throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new u_2(), data);
    }

    /**
     * Entry with a string at field 1 and a boolean at field 2. Unlike the other types here, it
     * writes both fields even when they hold their defaults.
     */
    public static final class a_2 extends ExtendableMessageNano<a_2> {

      private static volatile a_2[] c = null;

      public static a_2[] b() {
        if (c == null) {
          synchronized (InternalNano.u) {
            if (c == null) {
              c = new a_2[0];
            }
          }
        }
        return c;
      }

      public String a = "";
      public boolean b = false;

      public a_2() {
        a();
      }

      /**
       * Resets a, b and the cached state. The constructor calls this method.
       */
      public a_2 a() {
        a = "";
        b = false;
        this.unknownFieldData = null;
        this.cachedSize = -1;
        return this;
      }

      /**
       * Writes a and b unconditionally, so an entry with an empty a and a false b still produces
       * both fields. computeSerializedSize counts both in the same way.
       */
      @Override
      public void writeTo(CodedOutputByteBufferNano output)
              throws java.io.IOException {
        output.writeString(1, this.a);
        output.writeBool(2, this.b);
        super.writeTo(output);
      }

      /**
       * Adds both field sizes without conditions, matching writeTo.
       */
      @Override
      protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        size += CodedOutputByteBufferNano.computeStringSize(1, this.a);
        size += CodedOutputByteBufferNano.computeBoolSize(2, this.b);
        return size;
      }

      /**
       * Tag 10 sets a, and tag 16 (2 << 3 | 0) sets b from input.l().
       */
      @Override
      public a_2 mergeFrom(CodedInputByteBufferNano input)
              throws java.io.IOException {
        while (true) {
          int tag = input.I();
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
              this.a = input.H();
              break;
            }
            case 16: {
              this.b = input.l();
              break;
            }
          }
        }
      }

      /**
       * Stream factory for u_2.a_2.
       */
      public static a_2 d(CodedInputByteBufferNano input)
              throws java.io.IOException {
        return new a_2().mergeFrom(input);
      }

      /**
       * Byte-array factory for u_2.a_2.
       */
      public static a_2 e(byte[] data)
              throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new a_2(), data);
      }

    }

  }

  /**
   * Message with a boolean at field 33 and repeated u_2 at field 999. r_2 holds an optional s_2 at
   * field 3.
   */
  final class s_2 extends ExtendableMessageNano<s_2> {

    private static volatile s_2[] c = null;

    public static s_2[] b() {
      if (c == null) {
        synchronized (InternalNano.u) {
          if (c == null) {
            c = new s_2[0];
          }
        }
      }
      return c;
    }

    /**
     * u_2 entries at field 999, starting as the shared empty u_2 array.
     */
    public u_2[] b;
    public boolean a = false;

    public s_2() {
      a();
    }

    /**
     * Clears a and b and the cached state, returning this.
     */
    public s_2 a() {
      a = false;
      b = u_2.b();
      this.unknownFieldData = null;
      this.cachedSize = -1;
      return this;
    }

    /**
     * Writes a only when true, then every non-null u_2 under field 999, then the superclass data.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
      if (this.a) {
        output.writeBool(33, this.a);
      }
      if (this.b != null && this.b.length > 0) {
        for (int i = 0; i < this.b.length; i++) {
          u_2 element = this.b[i];
          if (element != null) {
            output.w0(999, element);
          }
        }
      }
      super.writeTo(output);
    }

    /**
     * Adds computeBoolSize for a only when true, and a w amount for each non-null u_2, matching
     * writeTo's tests.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.a) {
        size += CodedOutputByteBufferNano.computeBoolSize(33, this.a);
      }
      if (this.b != null && this.b.length > 0) {
        for (int i = 0; i < this.b.length; i++) {
          u_2 element = this.b[i];
          if (element != null) {
            size += CodedOutputByteBufferNano.w(999, element);
          }
        }
      }
      return size;
    }

    /**
     * Loops over tags until 0 or a false from storeUnknownField, handling fields 33 and 999.
     */
    @Override
    public s_2 mergeFrom(CodedInputByteBufferNano input)
            throws java.io.IOException {
      while (true) {
        int tag = input.I();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!storeUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // 264 is 33 << 3 | 0: field 33 as a varint, read through input.l().
          case 264: {
            this.a = input.l();
            break;
          }
          // 7994 is 999 << 3 | 2 (7992 + 2). Each occurrence appends u_2 entries after those
          // already held.
          case 7994: {
            int arrayLength = WireFormatNano.a(input, 7994);
            int i = this.b == null ? 0 : this.b.length;
            u_2[] newArray = new u_2[i + arrayLength];
            if (i != 0) {
              System.arraycopy(this.b, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              input.readMessage(newArray[i] = new u_2());
              input.I();
            }
            input.readMessage(newArray[i] = new u_2());
            this.b = newArray;
            break;
          }
        }
      }
    }

    /**
     * Stream factory for s_2.
     */
    public static s_2 d(CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new s_2().mergeFrom(input);
    }

    /**
     * Byte-array factory for s_2.
     */
    public static s_2 e(byte[] data)
            throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new s_2(), data);
    }

  }

  /**
   * Same layout as s_2, plus an int at field 34 whose accepted values are the constants d, e and f
   * (0, 1 and 2).
   */
  final class o_2 extends ExtendableMessageNano<o_2> {

    /**
     * Accepted values for field b. mergeFrom ignores any other value.
     */
    public static final int d = 0;
    public static final int e = 1;
    public static final int f = 2;
    private static volatile o_2[] g = null;

    public static o_2[] b() {
      if (g == null) {
        synchronized (InternalNano.u) {
          if (g == null) {
            g = new o_2[0];
          }
        }
      }
      return g;
    }

    /**
     * u_2 entries at field 999. Here the list is c, while a and b are the scalars.
     */
    public u_2[] c;
    public boolean a = false;
    public int b = 0;

    public o_2() {
      a();
    }

    /**
     * Resets a to false, b to 0 and c to the shared empty array.
     */
    public o_2 a() {
      a = false;
      b = 0;
      c = u_2.b();
      this.unknownFieldData = null;
      this.cachedSize = -1;
      return this;
    }

    /**
     * Writes a at field 33 when true, b at field 34 when non-zero, then each non-null u_2 at field
     * 999.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
      if (this.a) {
        output.writeBool(33, this.a);
      }
      if (this.b != 0) {
        output.s0(34, this.b);
      }
      if (this.c != null && this.c.length > 0) {
        for (int i = 0; i < this.c.length; i++) {
          u_2 element = this.c[i];
          if (element != null) {
            output.w0(999, element);
          }
        }
      }
      super.writeTo(output);
    }

    /**
     * Counts the same three groups under the same conditions as writeTo.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.a) {
        size += CodedOutputByteBufferNano.computeBoolSize(33, this.a);
      }
      if (this.b != 0) {
        size += CodedOutputByteBufferNano.s(34, this.b);
      }
      if (this.c != null && this.c.length > 0) {
        for (int i = 0; i < this.c.length; i++) {
          u_2 element = this.c[i];
          if (element != null) {
            size += CodedOutputByteBufferNano.w(999, element);
          }
        }
      }
      return size;
    }

    /**
     * Handles tags 264, 272 and 7994. Anything else goes to storeUnknownField.
     */
    @Override
    public o_2 mergeFrom(CodedInputByteBufferNano input)
            throws java.io.IOException {
      while (true) {
        int tag = input.I();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!storeUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 264: {
            this.a = input.l();
            break;
          }
          // 272 is 34 << 3 | 0. A value outside d, e and f is read and thrown away, leaving b
          // unchanged: with b = 1, an input of 7 keeps b at 1. The value is not passed to
          // storeUnknownField either, so it is not written back.
          case 272: {
            int value = input.t();
            switch (value) {
              case d:
              case e:
              case f:
                this.b = value;
                break;
            }
            break;
          }
          // Appends u_2 entries to c using the same copy-and-grow pattern.
          case 7994: {
            int arrayLength = WireFormatNano.a(input, 7994);
            int i = this.c == null ? 0 : this.c.length;
            u_2[] newArray = new u_2[i + arrayLength];
            if (i != 0) {
              System.arraycopy(this.c, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              input.readMessage(newArray[i] = new u_2());
              input.I();
            }
            input.readMessage(newArray[i] = new u_2());
            this.c = newArray;
            break;
          }
        }
      }
    }

    /**
     * Stream factory for o_2.
     */
    public static o_2 d(CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new o_2().mergeFrom(input);
    }

    /**
     * Byte-array factory for o_2.
     */
    public static o_2 e(byte[] data)
            throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new o_2(), data);
    }

  }

  /**
   * Message with a boolean at field 1 and repeated u_2 at field 999. d_2 holds an optional e_2 at
   * field 3.
   */
  final class e_2 extends ExtendableMessageNano<e_2> {

    private static volatile e_2[] c = null;

    public static e_2[] b() {
      if (c == null) {
        synchronized (InternalNano.u) {
          if (c == null) {
            c = new e_2[0];
          }
        }
      }
      return c;
    }

    public u_2[] b;
    public boolean a = false;

    public e_2() {
      a();
    }

    /**
     * Resets a and b and clears unknown data and the cached size.
     */
    public e_2 a() {
      a = false;
      b = u_2.b();
      this.unknownFieldData = null;
      this.cachedSize = -1;
      return this;
    }

    /**
     * Writes a when true, then each non-null u_2 at field 999, then the superclass data.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
      if (this.a) {
        output.writeBool(1, this.a);
      }
      if (this.b != null && this.b.length > 0) {
        for (int i = 0; i < this.b.length; i++) {
          u_2 element = this.b[i];
          if (element != null) {
            output.w0(999, element);
          }
        }
      }
      super.writeTo(output);
    }

    /**
     * Adds the bool size when a is true and one w amount per non-null entry.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.a) {
        size += CodedOutputByteBufferNano.computeBoolSize(1, this.a);
      }
      if (this.b != null && this.b.length > 0) {
        for (int i = 0; i < this.b.length; i++) {
          u_2 element = this.b[i];
          if (element != null) {
            size += CodedOutputByteBufferNano.w(999, element);
          }
        }
      }
      return size;
    }

    /**
     * Handles tag 8 for a and 7994 for the u_2 list.
     */
    @Override
    public e_2 mergeFrom(CodedInputByteBufferNano input)
            throws java.io.IOException {
      while (true) {
        int tag = input.I();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!storeUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // 8 is field 1 as a varint. A false value leaves a false, and writeTo then omits it.
          case 8: {
            this.a = input.l();
            break;
          }
          // Appends u_2 entries to b.
          case 7994: {
            int arrayLength = WireFormatNano.a(input, 7994);
            int i = this.b == null ? 0 : this.b.length;
            u_2[] newArray = new u_2[i + arrayLength];
            if (i != 0) {
              System.arraycopy(this.b, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              input.readMessage(newArray[i] = new u_2());
              input.I();
            }
            input.readMessage(newArray[i] = new u_2());
            this.b = newArray;
            break;
          }
        }
      }
    }

    /**
     * Stream factory for e_2.
     */
    public static e_2 d(CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new e_2().mergeFrom(input);
    }

    /**
     * Byte-array factory for e_2.
     */
    public static e_2 e(byte[] data)
            throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new e_2(), data);
    }

  }

  /**
   * Message with two booleans at fields 2 and 3 and repeated u_2 at field 999. b_2 holds an
   * optional c_3 at field 3.
   */
  final class c_3 extends ExtendableMessageNano<c_3> {

    private static volatile c_3[] d = null;

    public static c_3[] b() {
      if (d == null) {
        synchronized (InternalNano.u) {
          if (d == null) {
            d = new c_3[0];
          }
        }
      }
      return d;
    }

    public u_2[] c;
    public boolean a = false;
    public boolean b = false;

    public c_3() {
      a();
    }

    /**
     * Resets both booleans and the list and returns this.
     */
    public c_3 a() {
      a = false;
      b = false;
      c = u_2.b();
      this.unknownFieldData = null;
      this.cachedSize = -1;
      return this;
    }

    /**
     * Writes a as field 2 and b as field 3, each only when true, then the u_2 list at field 999.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
      if (this.a) {
        output.writeBool(2, this.a);
      }
      if (this.b) {
        output.writeBool(3, this.b);
      }
      if (this.c != null && this.c.length > 0) {
        for (int i = 0; i < this.c.length; i++) {
          u_2 element = this.c[i];
          if (element != null) {
            output.w0(999, element);
          }
        }
      }
      super.writeTo(output);
    }

    /**
     * Sums the same fields under the same conditions as writeTo.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.a) {
        size += CodedOutputByteBufferNano.computeBoolSize(2, this.a);
      }
      if (this.b) {
        size += CodedOutputByteBufferNano.computeBoolSize(3, this.b);
      }
      if (this.c != null && this.c.length > 0) {
        for (int i = 0; i < this.c.length; i++) {
          u_2 element = this.c[i];
          if (element != null) {
            size += CodedOutputByteBufferNano.w(999, element);
          }
        }
      }
      return size;
    }

    /**
     * Handles tags 16, 24 and 7994. Other tags are stored as unknown.
     */
    @Override
    public c_3 mergeFrom(CodedInputByteBufferNano input)
            throws java.io.IOException {
      while (true) {
        int tag = input.I();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!storeUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // 16 and 24 are fields 2 and 3 as varints. Field 1 has no case here, so it is kept as
          // unknown data.
          case 16: {
            this.a = input.l();
            break;
          }
          case 24: {
            this.b = input.l();
            break;
          }
          // Appends u_2 entries to c.
          case 7994: {
            int arrayLength = WireFormatNano.a(input, 7994);
            int i = this.c == null ? 0 : this.c.length;
            u_2[] newArray = new u_2[i + arrayLength];
            if (i != 0) {
              System.arraycopy(this.c, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              input.readMessage(newArray[i] = new u_2());
              input.I();
            }
            input.readMessage(newArray[i] = new u_2());
            this.c = newArray;
            break;
          }
        }
      }
    }

    /**
     * Stream factory for c_3.
     */
    public static c_3 d(CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new c_3().mergeFrom(input);
    }

    /**
     * Byte-array factory for c_3.
     */
    public static c_3 e(byte[] data)
            throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new c_3(), data);
    }

  }

  /**
   * Message whose only known field is repeated u_2 at field 999. p_2 holds an optional q_2 at
   * field 2.
   */
  final class q_2 extends ExtendableMessageNano<q_2> {

    private static volatile q_2[] b = null;

    public static q_2[] b() {
      if (b == null) {
        synchronized (InternalNano.u) {
          if (b == null) {
            b = new q_2[0];
          }
        }
      }
      return b;
    }

    public u_2[] a;

    public q_2() {
      a();
    }

    /**
     * Resets the list to the shared empty u_2 array.
     */
    public q_2 a() {
      a = u_2.b();
      this.unknownFieldData = null;
      this.cachedSize = -1;
      return this;
    }

    /**
     * Writes each non-null u_2 under field 999, then the superclass data.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
      if (this.a != null && this.a.length > 0) {
        for (int i = 0; i < this.a.length; i++) {
          u_2 element = this.a[i];
          if (element != null) {
            output.w0(999, element);
          }
        }
      }
      super.writeTo(output);
    }

    /**
     * Adds a w amount for each non-null entry.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.a != null && this.a.length > 0) {
        for (int i = 0; i < this.a.length; i++) {
          u_2 element = this.a[i];
          if (element != null) {
            size += CodedOutputByteBufferNano.w(999, element);
          }
        }
      }
      return size;
    }

    /**
     * Only tag 7994 is recognised. Every other tag goes to storeUnknownField.
     */
    @Override
    public q_2 mergeFrom(CodedInputByteBufferNano input)
            throws java.io.IOException {
      while (true) {
        int tag = input.I();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!storeUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Appends u_2 entries after those already in a.
          case 7994: {
            int arrayLength = WireFormatNano.a(input, 7994);
            int i = this.a == null ? 0 : this.a.length;
            u_2[] newArray = new u_2[i + arrayLength];
            if (i != 0) {
              System.arraycopy(this.a, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              input.readMessage(newArray[i] = new u_2());
              input.I();
            }
            input.readMessage(newArray[i] = new u_2());
            this.a = newArray;
            break;
          }
        }
      }
    }

    /**
     * Stream factory for q_2.
     */
    public static q_2 d(CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new q_2().mergeFrom(input);
    }

    /**
     * Byte-array factory for q_2.
     */
    public static q_2 e(byte[] data)
            throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new q_2(), data);
    }

  }

  /**
   * Message with two constrained ints, four booleans and repeated u_2 at field 999. The int a at
   * field 1 accepts h, i or j, and the int c at field 6 accepts k, l or m. The booleans sit at
   * fields 2, 3, 5 and 10. g_2 holds an optional h_2 at field 8.
   */
  final class h_2 extends ExtendableMessageNano<h_2> {

    /**
     * h, i and j are the accepted values for a, and k, l and m those for c. Both sets are 0, 1 and
     * 2, so each field's default of 0 is among them.
     */
    public static final int h = 0;
    public static final int i = 1;
    public static final int j = 2;
    public static final int k = 0;
    public static final int l = 1;
    public static final int m = 2;
    private static volatile h_2[] n = null;

    public static h_2[] b() {
      if (n == null) {
        synchronized (InternalNano.u) {
          if (n == null) {
            n = new h_2[0];
          }
        }
      }
      return n;
    }

    /**
     * Member names do not follow field numbers: e is field 3, d is field 5 and c is field 6.
     */
    public int a = 0;
    public boolean b = false;
    public int c = 0;
    public boolean d = false;
    public boolean e = false;
    public boolean f = false;
    public u_2[] g;

    public h_2() {
      a();
    }

    /**
     * Resets every field to its default and the list to the shared empty u_2 array.
     */
    public h_2 a() {
      a = 0;
      b = false;
      c = 0;
      d = false;
      e = false;
      f = false;
      g = u_2.b();
      this.unknownFieldData = null;
      this.cachedSize = -1;
      return this;
    }

    /**
     * Writes in field order, which is not member order: a (1), b (2), e (3), d (5), c (6), f (10),
     * then the u_2 list at field 999.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
      if (this.a != 0) {
        output.s0(1, this.a);
      }
      if (this.b) {
        output.writeBool(2, this.b);
      }
      if (this.e) {
        output.writeBool(3, this.e);
      }
      if (this.d) {
        output.writeBool(5, this.d);
      }
      if (this.c != 0) {
        output.s0(6, this.c);
      }
      if (this.f) {
        output.writeBool(10, this.f);
      }
      if (this.g != null && this.g.length > 0) {
        for (int i = 0; i < this.g.length; i++) {
          u_2 element = this.g[i];
          if (element != null) {
            output.w0(999, element);
          }
        }
      }
      super.writeTo(output);
    }

    /**
     * Counts the same fields in the same order under the same conditions as writeTo.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.a != 0) {
        size += CodedOutputByteBufferNano.s(1, this.a);
      }
      if (this.b) {
        size += CodedOutputByteBufferNano.computeBoolSize(2, this.b);
      }
      if (this.e) {
        size += CodedOutputByteBufferNano.computeBoolSize(3, this.e);
      }
      if (this.d) {
        size += CodedOutputByteBufferNano.computeBoolSize(5, this.d);
      }
      if (this.c != 0) {
        size += CodedOutputByteBufferNano.s(6, this.c);
      }
      if (this.f) {
        size += CodedOutputByteBufferNano.computeBoolSize(10, this.f);
      }
      if (this.g != null && this.g.length > 0) {
        for (int i = 0; i < this.g.length; i++) {
          u_2 element = this.g[i];
          if (element != null) {
            size += CodedOutputByteBufferNano.w(999, element);
          }
        }
      }
      return size;
    }

    /**
     * Handles tags 8, 16, 24, 40, 48, 80 and 7994; the two int fields are range-checked.
     */
    @Override
    public h_2 mergeFrom(CodedInputByteBufferNano input)
            throws java.io.IOException {
      while (true) {
        int tag = input.I();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!storeUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 8 stores a only for 0, 1 or 2. Other values are read and ignored, and are not kept
          // as unknown data.
          case 8: {
            int value = input.t();
            switch (value) {
              case h:
              case i:
              case j:
                this.a = value;
                break;
            }
            break;
          }
          case 16: {
            this.b = input.l();
            break;
          }
          // Tag 24 (field 3) goes to e, and tag 40 (field 5) goes to d, following writeTo's field
          // numbers rather than the member names.
          case 24: {
            this.e = input.l();
            break;
          }
          case 40: {
            this.d = input.l();
            break;
          }
          // 48 is 6 << 3 | 0: field 6. The check against k, l and m mirrors the one for a.
          case 48: {
            int value = input.t();
            switch (value) {
              case k:
              case l:
              case m:
                this.c = value;
                break;
            }
            break;
          }
          // 80 is 10 << 3 | 0: field 10, stored in f.
          case 80: {
            this.f = input.l();
            break;
          }
          // Appends u_2 entries to g.
          case 7994: {
            int arrayLength = WireFormatNano.a(input, 7994);
            int i = this.g == null ? 0 : this.g.length;
            u_2[] newArray = new u_2[i + arrayLength];
            if (i != 0) {
              System.arraycopy(this.g, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              input.readMessage(newArray[i] = new u_2());
              input.I();
            }
            input.readMessage(newArray[i] = new u_2());
            this.g = newArray;
            break;
          }
        }
      }
    }

    /**
     * Stream factory for h_2.
     */
    public static h_2 d(CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new h_2().mergeFrom(input);
    }

    /**
     * Byte-array factory for h_2.
     */
    public static h_2 e(byte[] data)
            throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new h_2(), data);
    }

  }

  /**
   * Message with four booleans at fields 1, 2, 3 and 7 and repeated u_2 at field 999. The
   * top-level a_2 holds an optional m_2 at field 7.
   */
  final class m_2 extends ExtendableMessageNano<m_2> {

    private static volatile m_2[] f = null;

    public static m_2[] b() {
      if (f == null) {
        synchronized (InternalNano.u) {
          if (f == null) {
            f = new m_2[0];
          }
        }
      }
      return f;
    }

    public boolean a = false;
    public boolean b = false;
    public boolean c = false;
    public boolean d = false;
    public u_2[] e;

    public m_2() {
      a();
    }

    /**
     * Resets the four booleans and the list.
     */
    public m_2 a() {
      a = false;
      b = false;
      c = false;
      d = false;
      e = u_2.b();
      this.unknownFieldData = null;
      this.cachedSize = -1;
      return this;
    }

    /**
     * Writes each boolean only when true, in field order, then the u_2 list.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
      if (this.a) {
        output.writeBool(1, this.a);
      }
      if (this.b) {
        output.writeBool(2, this.b);
      }
      if (this.c) {
        output.writeBool(3, this.c);
      }
      if (this.d) {
        output.writeBool(7, this.d);
      }
      if (this.e != null && this.e.length > 0) {
        for (int i = 0; i < this.e.length; i++) {
          u_2 element = this.e[i];
          if (element != null) {
            output.w0(999, element);
          }
        }
      }
      super.writeTo(output);
    }

    /**
     * Counts the same booleans and list entries that writeTo writes.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.a) {
        size += CodedOutputByteBufferNano.computeBoolSize(1, this.a);
      }
      if (this.b) {
        size += CodedOutputByteBufferNano.computeBoolSize(2, this.b);
      }
      if (this.c) {
        size += CodedOutputByteBufferNano.computeBoolSize(3, this.c);
      }
      if (this.d) {
        size += CodedOutputByteBufferNano.computeBoolSize(7, this.d);
      }
      if (this.e != null && this.e.length > 0) {
        for (int i = 0; i < this.e.length; i++) {
          u_2 element = this.e[i];
          if (element != null) {
            size += CodedOutputByteBufferNano.w(999, element);
          }
        }
      }
      return size;
    }

    /**
     * Handles tags 8, 16, 24, 56 and 7994.
     */
    @Override
    public m_2 mergeFrom(CodedInputByteBufferNano input)
            throws java.io.IOException {
      while (true) {
        int tag = input.I();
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
            this.a = input.l();
            break;
          }
          case 16: {
            this.b = input.l();
            break;
          }
          case 24: {
            this.c = input.l();
            break;
          }
          // 56 is 7 << 3 | 0: field 7, stored in d.
          case 56: {
            this.d = input.l();
            break;
          }
          // Appends u_2 entries to e.
          case 7994: {
            int arrayLength = WireFormatNano.a(input, 7994);
            int i = this.e == null ? 0 : this.e.length;
            u_2[] newArray = new u_2[i + arrayLength];
            if (i != 0) {
              System.arraycopy(this.e, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              input.readMessage(newArray[i] = new u_2());
              input.I();
            }
            input.readMessage(newArray[i] = new u_2());
            this.e = newArray;
            break;
          }
        }
      }
    }

    /**
     * Stream factory for m_2.
     */
    public static m_2 d(CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new m_2().mergeFrom(input);
    }

    /**
     * Byte-array factory for m_2.
     */
    public static m_2 e(byte[] data)
            throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new m_2(), data);
    }

  }

  /**
   * Message with eight strings, nine booleans, one constrained int and repeated u_2 at field 999,
   * spread over field numbers from 1 to 42. i_2 holds an optional k_2 at field 8.
   */
  final class k_2 extends ExtendableMessageNano<k_2> {

    /**
     * Accepted values for f: 1, 2 and 3.
     */
    public static final int u = 1;
    public static final int w = 2;
    public static final int x = 3;
    private static volatile k_2[] y = null;

    public static k_2[] b() {
      if (y == null) {
        synchronized (InternalNano.u) {
          if (y == null) {
            y = new k_2[0];
          }
        }
      }
      return y;
    }

    public u_2[] t;
    public String a = "";
    public String b = "";
    public String g = "";
    public String n = "";
    public String o = "";
    public String p = "";
    public String q = "";
    public String r = "";
    public boolean e = false;
    public boolean d = false;
    public boolean l = false;
    public boolean h = false;
    public boolean m = false;
    public boolean k = false;
    /**
     * f starts at 1, not 0. Since 0 is not an accepted value, mergeFrom never sets it to 0.
     */
    public int f = 1;
    public boolean c = false;
    public boolean i = false;
    public boolean j = false;

    public k_2() {
      a();
    }

    /**
     * Resets all seventeen scalars, sets f back to 1, and resets the u_2 list and the cached
     * state.
     */
    public k_2 a() {
      a = "";
      b = "";
      c = false;
      d = false;
      e = false;
      f = 1;
      g = "";
      h = false;
      i = false;
      j = false;
      k = false;
      l = false;
      m = false;
      n = "";
      o = "";
      p = "";
      q = "";
      r = "";
      t = u_2.b();
      this.unknownFieldData = null;
      this.cachedSize = -1;
      return this;
    }

    /**
     * Writes each string only when non-empty and each boolean only when true, in field-number
     * order. f is written only when it differs from 1, so its default never reaches the output.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
      if (!this.a.equals("")) {
        output.writeString(1, this.a);
      }
      if (!this.b.equals("")) {
        output.writeString(8, this.b);
      }
      // The skip test compares against 1 rather than 0 because 1 is f's starting value.
      if (this.f != 1) {
        output.s0(9, this.f);
      }
      if (this.c) {
        output.writeBool(10, this.c);
      }
      if (!this.g.equals("")) {
        output.writeString(11, this.g);
      }
      if (this.h) {
        output.writeBool(16, this.h);
      }
      if (this.i) {
        output.writeBool(17, this.i);
      }
      if (this.j) {
        output.writeBool(18, this.j);
      }
      if (this.d) {
        output.writeBool(20, this.d);
      }
      if (this.l) {
        output.writeBool(23, this.l);
      }
      if (this.e) {
        output.writeBool(27, this.e);
      }
      if (this.m) {
        output.writeBool(31, this.m);
      }
      if (!this.n.equals("")) {
        output.writeString(36, this.n);
      }
      if (!this.o.equals("")) {
        output.writeString(37, this.o);
      }
      if (!this.p.equals("")) {
        output.writeString(39, this.p);
      }
      if (!this.q.equals("")) {
        output.writeString(40, this.q);
      }
      if (!this.r.equals("")) {
        output.writeString(41, this.r);
      }
      if (this.k) {
        output.writeBool(42, this.k);
      }
      if (this.t != null && this.t.length > 0) {
        for (int idx = 0; idx < this.t.length; idx++) {
          u_2 element = this.t[idx];
          if (element != null) {
            output.w0(999, element);
          }
        }
      }
      super.writeTo(output);
    }

    /**
     * Uses the same tests as writeTo, including f != 1, so both methods agree on which fields are
     * present.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!this.a.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, this.a);
      }
      if (!this.b.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(8, this.b);
      }
      if (this.f != 1) {
        size += CodedOutputByteBufferNano.s(9, this.f);
      }
      if (this.c) {
        size += CodedOutputByteBufferNano.computeBoolSize(10, this.c);
      }
      if (!this.g.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(11, this.g);
      }
      if (this.h) {
        size += CodedOutputByteBufferNano.computeBoolSize(16, this.h);
      }
      if (this.i) {
        size += CodedOutputByteBufferNano.computeBoolSize(17, this.i);
      }
      if (this.j) {
        size += CodedOutputByteBufferNano.computeBoolSize(18, this.j);
      }
      if (this.d) {
        size += CodedOutputByteBufferNano.computeBoolSize(20, this.d);
      }
      if (this.l) {
        size += CodedOutputByteBufferNano.computeBoolSize(23, this.l);
      }
      if (this.e) {
        size += CodedOutputByteBufferNano.computeBoolSize(27, this.e);
      }
      if (this.m) {
        size += CodedOutputByteBufferNano.computeBoolSize(31, this.m);
      }
      if (!this.n.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(36, this.n);
      }
      if (!this.o.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(37, this.o);
      }
      if (!this.p.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(39, this.p);
      }
      if (!this.q.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(40, this.q);
      }
      if (!this.r.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(41, this.r);
      }
      if (this.k) {
        size += CodedOutputByteBufferNano.computeBoolSize(42, this.k);
      }
      if (this.t != null && this.t.length > 0) {
        for (int idx = 0; idx < this.t.length; idx++) {
          u_2 element = this.t[idx];
          if (element != null) {
            size += CodedOutputByteBufferNano.w(999, element);
          }
        }
      }
      return size;
    }

    /**
     * Maps each recognised tag to one member and range-checks f. The u_2 list grows with each
     * field 999 occurrence.
     */
    @Override
    public k_2 mergeFrom(CodedInputByteBufferNano input)
            throws java.io.IOException {
      while (true) {
        int tag = input.I();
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
            this.a = input.H();
            break;
          }
          case 66: {
            this.b = input.H();
            break;
          }
          // 72 is 9 << 3 | 0. Only 1, 2 or 3 are stored, so an input of 0 is consumed and f keeps
          // its current value.
          case 72: {
            int value = input.t();
            switch (value) {
              case u:
              case w:
              case x:
                this.f = value;
                break;
            }
            break;
          }
          case 80: {
            this.c = input.l();
            break;
          }
          case 90: {
            this.g = input.H();
            break;
          }
          // Tags 128 to 248 are fields 16, 17, 18, 20, 23, 27 and 31 as varints, mapped in that
          // order to h, i, j, d, l, e and m.
          case 128: {
            this.h = input.l();
            break;
          }
          case 136: {
            this.i = input.l();
            break;
          }
          case 144: {
            this.j = input.l();
            break;
          }
          case 160: {
            this.d = input.l();
            break;
          }
          case 184: {
            this.l = input.l();
            break;
          }
          case 216: {
            this.e = input.l();
            break;
          }
          case 248: {
            this.m = input.l();
            break;
          }
          // Tags 290 to 330 are fields 36, 37, 39, 40 and 41 as strings (36 << 3 | 2 = 290),
          // mapped to n, o, p, q and r.
          case 290: {
            this.n = input.H();
            break;
          }
          case 298: {
            this.o = input.H();
            break;
          }
          case 314: {
            this.p = input.H();
            break;
          }
          case 322: {
            this.q = input.H();
            break;
          }
          case 330: {
            this.r = input.H();
            break;
          }
          // 336 is 42 << 3 | 0: field 42, stored in k.
          case 336: {
            this.k = input.l();
            break;
          }
          // Appends u_2 entries to t, using idx as the index.
          case 7994: {
            int arrayLength = WireFormatNano.a(input, 7994);
            int idx = this.t == null ? 0 : this.t.length;
            u_2[] newArray = new u_2[idx + arrayLength];
            if (idx != 0) {
              System.arraycopy(this.t, 0, newArray, 0, idx);
            }
            for (; idx < newArray.length - 1; idx++) {
              input.readMessage(newArray[idx] = new u_2());
              input.I();
            }
            input.readMessage(newArray[idx] = new u_2());
            this.t = newArray;
            break;
          }
        }
      }
    }

    /**
     * Stream factory for k_2.
     */
    public static k_2 d(CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new k_2().mergeFrom(input);
    }

    /**
     * Byte-array factory for k_2.
     */
    public static k_2 e(byte[] data)
            throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new k_2(), data);
    }

  }

  /**
   * Message with five strings, four ints (two of them range-checked) and an optional nested h_2 at
   * field 8. The top-level a_2 holds g_2 lists at fields 2 and 6, and i_2 holds one at field 7.
   */
  final class g_2 extends ExtendableMessageNano<g_2> {

    /**
     * E, F and G (1 to 3) are the accepted values for c. k through z plus A through D (1 to 18)
     * are the accepted values for d.
     */
    public static final int A = 15;
    public static final int B = 16;
    public static final int C = 17;
    public static final int D = 18;
    public static final int E = 1;
    public static final int F = 2;
    public static final int G = 3;
    /**
     * Shared empty array for b(), declared among the constants but otherwise the same as in the
     * other types.
     */
    private static volatile g_2[] H = null;
    public static final int k = 1;
    public static final int l = 2;
    public static final int m = 3;
    public static final int n = 4;
    public static final int o = 5;
    public static final int p = 6;
    public static final int q = 7;
    public static final int r = 8;
    public static final int t = 9;
    public static final int u = 10;
    public static final int w = 11;
    public static final int x = 12;
    public static final int y = 13;
    public static final int z = 14;

    public static g_2[] b() {
      if (H == null) {
        synchronized (InternalNano.u) {
          if (H == null) {
            H = new g_2[0];
          }
        }
      }
      return H;
    }

    public h_2 j = null;
    public String a = "";
    public String e = "";
    public String g = "";
    public String i = "";
    public String f = "";
    public int b = 0;
    /**
     * c and d start at 1, which is also the value writeTo skips for them. 0 is not accepted for
     * either.
     */
    public int c = 1;
    public int d = 1;
    public int h = 0;

    public g_2() {
      a();
    }

    /**
     * Resets strings, ints, c and d to 1, and j to null.
     */
    public g_2 a() {
      a = "";
      b = 0;
      c = 1;
      d = 1;
      e = "";
      f = "";
      g = "";
      h = 0;
      i = "";
      j = null;
      this.unknownFieldData = null;
      this.cachedSize = -1;
      return this;
    }

    /**
     * Writes in field order: a (1), f (2), b (3), c (4), d (5), e (6), g (7), j (8), h (9), i
     * (10). A null j produces nothing for field 8.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
      if (!this.a.equals("")) {
        output.writeString(1, this.a);
      }
      if (!this.f.equals("")) {
        output.writeString(2, this.f);
      }
      if (this.b != 0) {
        output.s0(3, this.b);
      }
      // c and d are written only when they differ from 1; b and h are written when non-zero.
      if (this.c != 1) {
        output.s0(4, this.c);
      }
      if (this.d != 1) {
        output.s0(5, this.d);
      }
      if (!this.e.equals("")) {
        output.writeString(6, this.e);
      }
      if (!this.g.equals("")) {
        output.writeString(7, this.g);
      }
      if (this.j != null) {
        output.w0(8, this.j);
      }
      if (this.h != 0) {
        output.s0(9, this.h);
      }
      if (!this.i.equals("")) {
        output.writeString(10, this.i);
      }
      super.writeTo(output);
    }

    /**
     * Counts the same ten fields under the same conditions. The nested j contributes its w amount
     * only when present.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!this.a.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, this.a);
      }
      if (!this.f.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(2, this.f);
      }
      if (this.b != 0) {
        size += CodedOutputByteBufferNano.s(3, this.b);
      }
      if (this.c != 1) {
        size += CodedOutputByteBufferNano.s(4, this.c);
      }
      if (this.d != 1) {
        size += CodedOutputByteBufferNano.s(5, this.d);
      }
      if (!this.e.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(6, this.e);
      }
      if (!this.g.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(7, this.g);
      }
      if (this.j != null) {
        size += CodedOutputByteBufferNano.w(8, this.j);
      }
      if (this.h != 0) {
        size += CodedOutputByteBufferNano.s(9, this.h);
      }
      if (!this.i.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(10, this.i);
      }
      return size;
    }

    /**
     * Reads each recognised tag into one member. c and d are range-checked, while b and h are
     * stored as read.
     */
    @Override
    public g_2 mergeFrom(CodedInputByteBufferNano input)
            throws java.io.IOException {
      while (true) {
        int tag = input.I();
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
            this.a = input.H();
            break;
          }
          case 18: {
            this.f = input.H();
            break;
          }
          // Tag 24 (field 3) is stored with no range check, unlike c and d.
          case 24: {
            this.b = input.t();
            break;
          }
          // Tag 32 (field 4) keeps only 1, 2 or 3. An input of 0 is dropped and c keeps its value.
          case 32: {
            int value = input.t();
            switch (value) {
              case E:
              case F:
              case G:
                this.c = value;
                break;
            }
            break;
          }
          // Tag 40 (field 5) keeps values from 1 to 18. An input of 19 is consumed and discarded.
          case 40: {
            int value = input.t();
            switch (value) {
              case k:
              case l:
              case m:
              case n:
              case o:
              case p:
              case q:
              case r:
              case t:
              case u:
              case w:
              case x:
              case y:
              case z:
              case A:
              case B:
              case C:
              case D:
                this.d = value;
                break;
            }
            break;
          }
          case 50: {
            this.e = input.H();
            break;
          }
          case 58: {
            this.g = input.H();
            break;
          }
          // Tag 66 merges into an existing j rather than replacing it, so two field 8 occurrences
          // combine their contents. A new h_2 is created only when j is null.
          case 66: {
            if (this.j == null) {
              this.j = new h_2();
            }
            input.readMessage(this.j);
            break;
          }
          // 72 is field 9 as a varint, stored in h with no range check.
          case 72: {
            this.h = input.t();
            break;
          }
          // 82 is 10 << 3 | 2: field 10, stored in i.
          case 82: {
            this.i = input.H();
            break;
          }
        }
      }
    }

    /**
     * Stream factory for g_2.
     */
    public static g_2 d(CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new g_2().mergeFrom(input);
    }

    /**
     * Byte-array factory for g_2.
     */
    public static g_2 e(byte[] data)
            throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new g_2(), data);
    }

  }

  /**
   * Message whose only known field is repeated u_2 at field 999. a_2.a_3 holds an optional f_2 at
   * field 3.
   */
  final class f_2 extends ExtendableMessageNano<f_2> {

    private static volatile f_2[] b = null;

    public static f_2[] b() {
      if (b == null) {
        synchronized (InternalNano.u) {
          if (b == null) {
            b = new f_2[0];
          }
        }
      }
      return b;
    }

    public u_2[] a;

    public f_2() {
      a();
    }

    /**
     * Resets the list to the shared empty u_2 array.
     */
    public f_2 a() {
      a = u_2.b();
      this.unknownFieldData = null;
      this.cachedSize = -1;
      return this;
    }

    /**
     * Writes each non-null u_2 at field 999, then the superclass data.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
      if (this.a != null && this.a.length > 0) {
        for (int i = 0; i < this.a.length; i++) {
          u_2 element = this.a[i];
          if (element != null) {
            output.w0(999, element);
          }
        }
      }
      super.writeTo(output);
    }

    /**
     * Adds a w amount for each non-null entry.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.a != null && this.a.length > 0) {
        for (int i = 0; i < this.a.length; i++) {
          u_2 element = this.a[i];
          if (element != null) {
            size += CodedOutputByteBufferNano.w(999, element);
          }
        }
      }
      return size;
    }

    /**
     * Only tag 7994 is handled; all other tags go to storeUnknownField.
     */
    @Override
    public f_2 mergeFrom(CodedInputByteBufferNano input)
            throws java.io.IOException {
      while (true) {
        int tag = input.I();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!storeUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Appends u_2 entries to a.
          case 7994: {
            int arrayLength = WireFormatNano.a(input, 7994);
            int i = this.a == null ? 0 : this.a.length;
            u_2[] newArray = new u_2[i + arrayLength];
            if (i != 0) {
              System.arraycopy(this.a, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              input.readMessage(newArray[i] = new u_2());
              input.I();
            }
            input.readMessage(newArray[i] = new u_2());
            this.a = newArray;
            break;
          }
        }
      }
    }

    /**
     * Stream factory for f_2.
     */
    public static f_2 d(CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new f_2().mergeFrom(input);
    }

    /**
     * Byte-array factory for f_2.
     */
    public static f_2 e(byte[] data)
            throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new f_2(), data);
    }

  }

  /**
   * Top-level a_2. It holds a string at field 1, g_2 lists at fields 2 and 6, a list of itself at
   * field 3, top-level b_2 at field 4, a_2.a_3 at field 5, an optional m_2 at field 7, p_2 at
   * field 8, a_2.b_2 at field 9 and repeated strings at field 10. Through field 3 it is recursive,
   * so the input decides how deep the nesting goes.
   */
  final class a_2 extends ExtendableMessageNano<a_2> {

    private static volatile a_2[] k = null;

    public static a_2[] b() {
      if (k == null) {
        synchronized (InternalNano.u) {
          if (k == null) {
            k = new a_2[0];
          }
        }
      }
      return k;
    }

    public a_3[] f;
    /**
     * Written as c_2.b_2 because inside a_2 the bare name b_2 means the nested a_2.b_2, which is
     * what field i uses.
     */
    public c_2.b_2[] e;
    public p_2[] g;
    /**
     * Same type as the enclosing class, which gives the recursion at field 3.
     */
    public a_2[] d;
    public m_2 h = null;
    public b_2[] i;
    public String a = "";
    public g_2[] b;
    public g_2[] c;
    public String[] j = WireFormatNano.n;

    public a_2() {
      a();
    }

    /**
     * Here b() is this class's static method returning the shared empty a_2 array. It is distinct
     * from the instance field b set on the line before.
     */
    public a_2 a() {
      a = "";
      b = g_2.b();
      c = g_2.b();
      d = b();
      e = c_2.b_2.b();
      f = a_3.b();
      g = p_2.b();
      h = null;
      i = b_2.b();
      j = WireFormatNano.n;
      this.unknownFieldData = null;
      this.cachedSize = -1;
      return this;
    }

    /**
     * Field order differs from member order: d goes out as field 3 before e (4) and f (5), and c
     * goes out as field 6 after them. Each list skips null elements, and h is written only when
     * present.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
      if (!this.a.equals("")) {
        output.writeString(1, this.a);
      }
      if (this.b != null && this.b.length > 0) {
        for (int idx = 0; idx < this.b.length; idx++) {
          g_2 element = this.b[idx];
          if (element != null) {
            output.w0(2, element);
          }
        }
      }
      if (this.d != null && this.d.length > 0) {
        for (int idx = 0; idx < this.d.length; idx++) {
          a_2 element = this.d[idx];
          if (element != null) {
            output.w0(3, element);
          }
        }
      }
      if (this.e != null && this.e.length > 0) {
        for (int idx = 0; idx < this.e.length; idx++) {
          c_2.b_2 element = this.e[idx];
          if (element != null) {
            output.w0(4, element);
          }
        }
      }
      if (this.f != null && this.f.length > 0) {
        for (int idx = 0; idx < this.f.length; idx++) {
          a_3 element = this.f[idx];
          if (element != null) {
            output.w0(5, element);
          }
        }
      }
      if (this.c != null && this.c.length > 0) {
        for (int idx = 0; idx < this.c.length; idx++) {
          g_2 element = this.c[idx];
          if (element != null) {
            output.w0(6, element);
          }
        }
      }
      // Field 7 is written only when h has been set or read.
      if (this.h != null) {
        output.w0(7, this.h);
      }
      if (this.g != null && this.g.length > 0) {
        for (int idx = 0; idx < this.g.length; idx++) {
          p_2 element = this.g[idx];
          if (element != null) {
            output.w0(8, element);
          }
        }
      }
      if (this.i != null && this.i.length > 0) {
        for (int idx = 0; idx < this.i.length; idx++) {
          b_2 element = this.i[idx];
          if (element != null) {
            output.w0(9, element);
          }
        }
      }
      // Each non-null string becomes its own field 10 entry; nothing is packed.
      if (this.j != null && this.j.length > 0) {
        for (int idx = 0; idx < this.j.length; idx++) {
          String element = this.j[idx];
          if (element != null) {
            output.writeString(10, element);
          }
        }
      }
      super.writeTo(output);
    }

    /**
     * For j it adds one byte per non-null string for tag 82 (10 << 3 | 2), matching writeTo's
     * single writeString per element. Every other list adds one w amount per non-null entry.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!this.a.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, this.a);
      }
      if (this.b != null && this.b.length > 0) {
        for (int idx = 0; idx < this.b.length; idx++) {
          g_2 element = this.b[idx];
          if (element != null) {
            size += CodedOutputByteBufferNano.w(2, element);
          }
        }
      }
      if (this.d != null && this.d.length > 0) {
        for (int idx = 0; idx < this.d.length; idx++) {
          a_2 element = this.d[idx];
          if (element != null) {
            size += CodedOutputByteBufferNano.w(3, element);
          }
        }
      }
      if (this.e != null && this.e.length > 0) {
        for (int idx = 0; idx < this.e.length; idx++) {
          c_2.b_2 element = this.e[idx];
          if (element != null) {
            size += CodedOutputByteBufferNano.w(4, element);
          }
        }
      }
      if (this.f != null && this.f.length > 0) {
        for (int idx = 0; idx < this.f.length; idx++) {
          a_3 element = this.f[idx];
          if (element != null) {
            size += CodedOutputByteBufferNano.w(5, element);
          }
        }
      }
      if (this.c != null && this.c.length > 0) {
        for (int idx = 0; idx < this.c.length; idx++) {
          g_2 element = this.c[idx];
          if (element != null) {
            size += CodedOutputByteBufferNano.w(6, element);
          }
        }
      }
      if (this.h != null) {
        size += CodedOutputByteBufferNano.w(7, this.h);
      }
      if (this.g != null && this.g.length > 0) {
        for (int idx = 0; idx < this.g.length; idx++) {
          p_2 element = this.g[idx];
          if (element != null) {
            size += CodedOutputByteBufferNano.w(8, element);
          }
        }
      }
      if (this.i != null && this.i.length > 0) {
        for (int idx = 0; idx < this.i.length; idx++) {
          b_2 element = this.i[idx];
          if (element != null) {
            size += CodedOutputByteBufferNano.w(9, element);
          }
        }
      }
      if (this.j != null && this.j.length > 0) {
        int dataCount = 0;
        int dataSize = 0;
        for (int idx = 0; idx < this.j.length; idx++) {
          String element = this.j[idx];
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
     * Appends to each list and merges into h. A given field number may appear several times, and
     * its entries accumulate in order.
     */
    @Override
    public a_2 mergeFrom(CodedInputByteBufferNano input)
            throws java.io.IOException {
      while (true) {
        int tag = input.I();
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
            this.a = input.H();
            break;
          }
          // 18 is field 2 into b, and 50 below is field 6 into c. Both hold g_2, but the two lists
          // stay separate.
          case 18: {
            int arrayLength = WireFormatNano.a(input, 18);
            int idx = this.b == null ? 0 : this.b.length;
            g_2[] newArray = new g_2[idx + arrayLength];
            if (idx != 0) {
              System.arraycopy(this.b, 0, newArray, 0, idx);
            }
            for (; idx < newArray.length - 1; idx++) {
              input.readMessage(newArray[idx] = new g_2());
              input.I();
            }
            input.readMessage(newArray[idx] = new g_2());
            this.b = newArray;
            break;
          }
          // Tag 26 reads nested a_2 entries, each through its own mergeFrom, so a deeply nested
          // input recurses once per level.
          case 26: {
            int arrayLength = WireFormatNano.a(input, 26);
            int idx = this.d == null ? 0 : this.d.length;
            a_2[] newArray = new a_2[idx + arrayLength];
            if (idx != 0) {
              System.arraycopy(this.d, 0, newArray, 0, idx);
            }
            for (; idx < newArray.length - 1; idx++) {
              input.readMessage(newArray[idx] = new a_2());
              input.I();
            }
            input.readMessage(newArray[idx] = new a_2());
            this.d = newArray;
            break;
          }
          // Tag 34 creates c_2.b_2 entries (the top-level b_2), while tag 74 below creates a_2.b_2
          // entries.
          case 34: {
            int arrayLength = WireFormatNano.a(input, 34);
            int idx = this.e == null ? 0 : this.e.length;
            c_2.b_2[] newArray = new c_2.b_2[idx + arrayLength];
            if (idx != 0) {
              System.arraycopy(this.e, 0, newArray, 0, idx);
            }
            for (; idx < newArray.length - 1; idx++) {
              input.readMessage(newArray[idx] = new c_2.b_2());
              input.I();
            }
            input.readMessage(newArray[idx] = new c_2.b_2());
            this.e = newArray;
            break;
          }
          // 42 is 5 << 3 | 2: field 5, appending a_2.a_3 entries to f.
          case 42: {
            int arrayLength = WireFormatNano.a(input, 42);
            int idx = this.f == null ? 0 : this.f.length;
            a_3[] newArray = new a_3[idx + arrayLength];
            if (idx != 0) {
              System.arraycopy(this.f, 0, newArray, 0, idx);
            }
            for (; idx < newArray.length - 1; idx++) {
              input.readMessage(newArray[idx] = new a_3());
              input.I();
            }
            input.readMessage(newArray[idx] = new a_3());
            this.f = newArray;
            break;
          }
          case 50: {
            int arrayLength = WireFormatNano.a(input, 50);
            int idx = this.c == null ? 0 : this.c.length;
            g_2[] newArray = new g_2[idx + arrayLength];
            if (idx != 0) {
              System.arraycopy(this.c, 0, newArray, 0, idx);
            }
            for (; idx < newArray.length - 1; idx++) {
              input.readMessage(newArray[idx] = new g_2());
              input.I();
            }
            input.readMessage(newArray[idx] = new g_2());
            this.c = newArray;
            break;
          }
          // Tag 58 merges into an existing m_2 in h rather than replacing it, creating one only
          // when h is null.
          case 58: {
            if (this.h == null) {
              this.h = new m_2();
            }
            input.readMessage(this.h);
            break;
          }
          // 66 is 8 << 3 | 2: field 8, appending p_2 entries to g.
          case 66: {
            int arrayLength = WireFormatNano.a(input, 66);
            int idx = this.g == null ? 0 : this.g.length;
            p_2[] newArray = new p_2[idx + arrayLength];
            if (idx != 0) {
              System.arraycopy(this.g, 0, newArray, 0, idx);
            }
            for (; idx < newArray.length - 1; idx++) {
              input.readMessage(newArray[idx] = new p_2());
              input.I();
            }
            input.readMessage(newArray[idx] = new p_2());
            this.g = newArray;
            break;
          }
          // 74 is 9 << 3 | 2: field 9, appending nested a_2.b_2 entries to i.
          case 74: {
            int arrayLength = WireFormatNano.a(input, 74);
            int idx = this.i == null ? 0 : this.i.length;
            b_2[] newArray = new b_2[idx + arrayLength];
            if (idx != 0) {
              System.arraycopy(this.i, 0, newArray, 0, idx);
            }
            for (; idx < newArray.length - 1; idx++) {
              input.readMessage(newArray[idx] = new b_2());
              input.I();
            }
            input.readMessage(newArray[idx] = new b_2());
            this.i = newArray;
            break;
          }
          // Tag 82 appends strings to j. With j empty and arrayLength 3, slots 0 to 2 are filled.
          case 82: {
            int arrayLength = WireFormatNano.a(input, 82);
            int idx = this.j == null ? 0 : this.j.length;
            String[] newArray = new String[idx + arrayLength];
            if (idx != 0) {
              System.arraycopy(this.j, 0, newArray, 0, idx);
            }
            for (; idx < newArray.length - 1; idx++) {
              newArray[idx] = input.H();
              input.I();
            }
            newArray[idx] = input.H();
            this.j = newArray;
            break;
          }
        }
      }
    }

    /**
     * Stream factory for the top-level a_2.
     */
    public static a_2 d(CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new a_2().mergeFrom(input);
    }

    /**
     * Byte-array factory for the top-level a_2.
     */
    public static a_2 e(byte[] data)
            throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new a_2(), data);
    }

    /**
     * Entry at field 5 of a_2, holding ints at fields 1 and 2 and an optional f_2 at field 3.
     */
    public static final class a_3 extends ExtendableMessageNano<a_3> {

      private static volatile a_3[] d = null;

      public static a_3[] b() {
        if (d == null) {
          synchronized (InternalNano.u) {
            if (d == null) {
              d = new a_3[0];
            }
          }
        }
        return d;
      }

      public f_2 c = null;
      public int a = 0;
      public int b = 0;

      public a_3() {
        a();
      }

      /**
       * Resets both ints to 0 and c to null.
       */
      public a_3 a() {
        a = 0;
        b = 0;
        c = null;
        this.unknownFieldData = null;
        this.cachedSize = -1;
        return this;
      }

      /**
       * Writes a and b when non-zero and c when present, in field order.
       */
      @Override
      public void writeTo(CodedOutputByteBufferNano output)
              throws java.io.IOException {
        if (this.a != 0) {
          output.s0(1, this.a);
        }
        if (this.b != 0) {
          output.s0(2, this.b);
        }
        if (this.c != null) {
          output.w0(3, this.c);
        }
        super.writeTo(output);
      }

      /**
       * Counts the same three fields under the same conditions as writeTo.
       */
      @Override
      protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.a != 0) {
          size += CodedOutputByteBufferNano.s(1, this.a);
        }
        if (this.b != 0) {
          size += CodedOutputByteBufferNano.s(2, this.b);
        }
        if (this.c != null) {
          size += CodedOutputByteBufferNano.w(3, this.c);
        }
        return size;
      }

      /**
       * Tags 8 and 16 are fields 1 and 2 as varints, stored as read.
       */
      @Override
      public a_3 mergeFrom(CodedInputByteBufferNano input)
              throws java.io.IOException {
        while (true) {
          int tag = input.I();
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
              this.a = input.t();
              break;
            }
            case 16: {
              this.b = input.t();
              break;
            }
            // Tag 26 merges into an existing f_2 in c, creating one only when c is null.
            case 26: {
              if (this.c == null) {
                this.c = new f_2();
              }
              input.readMessage(this.c);
              break;
            }
          }
        }
      }

      /**
       * Stream factory for a_2.a_3.
       */
      public static a_3 d(CodedInputByteBufferNano input)
              throws java.io.IOException {
        return new a_3().mergeFrom(input);
      }

      /**
       * Byte-array factory for a_2.a_3.
       */
      public static a_3 e(byte[] data)
              throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new a_3(), data);
      }

    }

    /**
     * Entry at field 9 of a_2, with two ints at fields 1 and 2, each written only when non-zero.
     * b_2.a_2 has the same shape but is a separate type.
     */
    public static final class b_2 extends ExtendableMessageNano<b_2> {

      private static volatile b_2[] c = null;

      public static b_2[] b() {
        if (c == null) {
          synchronized (InternalNano.u) {
            if (c == null) {
              c = new b_2[0];
            }
          }
        }
        return c;
      }

      public int a = 0;
      public int b = 0;

      public b_2() {
        a();
      }

      /**
       * Resets both ints and the cached state.
       */
      public b_2 a() {
        a = 0;
        b = 0;
        this.unknownFieldData = null;
        this.cachedSize = -1;
        return this;
      }

      /**
       * Writes field 1 then field 2, skipping zeros, then the superclass data.
       */
      @Override
      public void writeTo(CodedOutputByteBufferNano output)
              throws java.io.IOException {
        if (this.a != 0) {
          output.s0(1, this.a);
        }
        if (this.b != 0) {
          output.s0(2, this.b);
        }
        super.writeTo(output);
      }

      /**
       * Adds the s amount for each non-zero int.
       */
      @Override
      protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.a != 0) {
          size += CodedOutputByteBufferNano.s(1, this.a);
        }
        if (this.b != 0) {
          size += CodedOutputByteBufferNano.s(2, this.b);
        }
        return size;
      }

      /**
       * Handles tags 8 and 16; anything else is stored as unknown.
       */
      @Override
      public b_2 mergeFrom(CodedInputByteBufferNano input)
              throws java.io.IOException {
        while (true) {
          int tag = input.I();
          switch (tag) {
            case 0:
              return this;
            default: {
              if (!storeUnknownField(input, tag)) {
                return this;
              }
              break;
            }
            // Values are stored without range checks, so any int read here is kept.
            case 8: {
              this.a = input.t();
              break;
            }
            case 16: {
              this.b = input.t();
              break;
            }
          }
        }
      }

      /**
       * Stream factory for a_2.b_2.
       */
      public static b_2 d(CodedInputByteBufferNano input)
              throws java.io.IOException {
        return new b_2().mergeFrom(input);
      }

      /**
       * Byte-array factory for a_2.b_2.
       */
      public static b_2 e(byte[] data)
              throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new b_2(), data);
      }

    }

  }

  /**
   * Message with two strings, repeated strings, lists of top-level a_2, b_2, r_2 and g_2, optional
   * k_2 and t_2, two repeated int lists, and a last string at field 12. j_2 holds i_2 entries at
   * field 1.
   */
  final class i_2 extends ExtendableMessageNano<i_2> {

    private static volatile i_2[] m = null;

    public static i_2[] b() {
      if (m == null) {
        synchronized (InternalNano.u) {
          if (m == null) {
            m = new i_2[0];
          }
        }
      }
      return m;
    }

    public String a = "";
    public String b = "";
    public b_2[] g;
    public r_2[] h;
    public String[] c = WireFormatNano.n;
    public g_2[] i;
    public t_2 k = null;
    public a_2[] f;
    public k_2 j = null;
    public String l = "";
    /**
     * d and e are the int lists at fields 10 and 11.
     */
    public int[] d = WireFormatNano.i;
    public int[] e = WireFormatNano.i;

    public i_2() {
      a();
    }

    public i_2 a() {
      a = "";
      b = "";
      c = WireFormatNano.n;
      // d and e receive the same WireFormatNano.i reference. mergeFrom only ever replaces them
      // with new arrays, so a merge into one never changes the other.
      d = e = WireFormatNano.i;
      f = a_2.b();
      g = b_2.b();
      h = r_2.b();
      i = g_2.b();
      j = null;
      k = null;
      l = "";
      this.unknownFieldData = null;
      this.cachedSize = -1;
      return this;
    }

    /**
     * Writes fields 1 to 12 in order. Unlike the packed lists elsewhere, d and e go out one value
     * per tag under fields 10 and 11 through s0.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
      if (!this.a.equals("")) {
        output.writeString(1, this.a);
      }
      if (!this.b.equals("")) {
        output.writeString(2, this.b);
      }
      if (this.c != null && this.c.length > 0) {
        for (int idx = 0; idx < this.c.length; idx++) {
          String element = this.c[idx];
          if (element != null) {
            output.writeString(3, element);
          }
        }
      }
      if (this.f != null && this.f.length > 0) {
        for (int idx = 0; idx < this.f.length; idx++) {
          a_2 element = this.f[idx];
          if (element != null) {
            output.w0(4, element);
          }
        }
      }
      if (this.g != null && this.g.length > 0) {
        for (int idx = 0; idx < this.g.length; idx++) {
          b_2 element = this.g[idx];
          if (element != null) {
            output.w0(5, element);
          }
        }
      }
      if (this.h != null && this.h.length > 0) {
        for (int idx = 0; idx < this.h.length; idx++) {
          r_2 element = this.h[idx];
          if (element != null) {
            output.w0(6, element);
          }
        }
      }
      if (this.i != null && this.i.length > 0) {
        for (int idx = 0; idx < this.i.length; idx++) {
          g_2 element = this.i[idx];
          if (element != null) {
            output.w0(7, element);
          }
        }
      }
      // k_2 at field 8 and t_2 at field 9 are written only when present.
      if (this.j != null) {
        output.w0(8, this.j);
      }
      if (this.k != null) {
        output.w0(9, this.k);
      }
      if (this.d != null && this.d.length > 0) {
        for (int idx = 0; idx < this.d.length; idx++) {
          output.s0(10, this.d[idx]);
        }
      }
      if (this.e != null && this.e.length > 0) {
        for (int idx = 0; idx < this.e.length; idx++) {
          output.s0(11, this.e[idx]);
        }
      }
      if (!this.l.equals("")) {
        output.writeString(12, this.l);
      }
      super.writeTo(output);
    }

    /**
     * Counts every field under writeTo's conditions. String lists add one tag byte per non-null
     * element.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!this.a.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, this.a);
      }
      if (!this.b.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(2, this.b);
      }
      if (this.c != null && this.c.length > 0) {
        int dataCount = 0;
        int dataSize = 0;
        for (int idx = 0; idx < this.c.length; idx++) {
          String element = this.c[idx];
          if (element != null) {
            dataCount++;
            dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
          }
        }
        size += dataSize;
        size += dataCount;
      }
      if (this.f != null && this.f.length > 0) {
        for (int idx = 0; idx < this.f.length; idx++) {
          a_2 element = this.f[idx];
          if (element != null) {
            size += CodedOutputByteBufferNano.w(4, element);
          }
        }
      }
      if (this.g != null && this.g.length > 0) {
        for (int idx = 0; idx < this.g.length; idx++) {
          b_2 element = this.g[idx];
          if (element != null) {
            size += CodedOutputByteBufferNano.w(5, element);
          }
        }
      }
      if (this.h != null && this.h.length > 0) {
        for (int idx = 0; idx < this.h.length; idx++) {
          r_2 element = this.h[idx];
          if (element != null) {
            size += CodedOutputByteBufferNano.w(6, element);
          }
        }
      }
      if (this.i != null && this.i.length > 0) {
        for (int idx = 0; idx < this.i.length; idx++) {
          g_2 element = this.i[idx];
          if (element != null) {
            size += CodedOutputByteBufferNano.w(7, element);
          }
        }
      }
      if (this.j != null) {
        size += CodedOutputByteBufferNano.w(8, this.j);
      }
      if (this.k != null) {
        size += CodedOutputByteBufferNano.w(9, this.k);
      }
      if (this.d != null && this.d.length > 0) {
        int dataSize = 0;
        for (int idx = 0; idx < this.d.length; idx++) {
          dataSize += CodedOutputByteBufferNano.t(this.d[idx]);
        }
        size += dataSize;
        // length * 1 is one tag byte per value for tag 80 or 88: three values in d add 3 on top of
        // their data.
        size += this.d.length * 1;
      }
      if (this.e != null && this.e.length > 0) {
        int dataSize = 0;
        for (int idx = 0; idx < this.e.length; idx++) {
          dataSize += CodedOutputByteBufferNano.t(this.e[idx]);
        }
        size += dataSize;
        size += this.e.length * 1;
      }
      if (!this.l.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(12, this.l);
      }
      return size;
    }

    /**
     * d and e accept both encodings even though writeTo emits only the unpacked one: tags 80 and
     * 88 take one value at a time, and tags 82 and 90 take packed blocks.
     */
    @Override
    public i_2 mergeFrom(CodedInputByteBufferNano input)
            throws java.io.IOException {
      while (true) {
        int tag = input.I();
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
            this.a = input.H();
            break;
          }
          case 18: {
            this.b = input.H();
            break;
          }
          // 26 is field 3: strings appended to c, with input.I() between them.
          case 26: {
            int arrayLength = WireFormatNano.a(input, 26);
            int idx = this.c == null ? 0 : this.c.length;
            String[] newArray = new String[idx + arrayLength];
            if (idx != 0) {
              System.arraycopy(this.c, 0, newArray, 0, idx);
            }
            for (; idx < newArray.length - 1; idx++) {
              newArray[idx] = input.H();
              input.I();
            }
            newArray[idx] = input.H();
            this.c = newArray;
            break;
          }
          // Tags 34, 42, 50 and 58 append top-level a_2, top-level b_2, r_2 and g_2 entries to f,
          // g, h and i.
          case 34: {
            int arrayLength = WireFormatNano.a(input, 34);
            int idx = this.f == null ? 0 : this.f.length;
            a_2[] newArray = new a_2[idx + arrayLength];
            if (idx != 0) {
              System.arraycopy(this.f, 0, newArray, 0, idx);
            }
            for (; idx < newArray.length - 1; idx++) {
              input.readMessage(newArray[idx] = new a_2());
              input.I();
            }
            input.readMessage(newArray[idx] = new a_2());
            this.f = newArray;
            break;
          }
          case 42: {
            int arrayLength = WireFormatNano.a(input, 42);
            int idx = this.g == null ? 0 : this.g.length;
            b_2[] newArray = new b_2[idx + arrayLength];
            if (idx != 0) {
              System.arraycopy(this.g, 0, newArray, 0, idx);
            }
            for (; idx < newArray.length - 1; idx++) {
              input.readMessage(newArray[idx] = new b_2());
              input.I();
            }
            input.readMessage(newArray[idx] = new b_2());
            this.g = newArray;
            break;
          }
          case 50: {
            int arrayLength = WireFormatNano.a(input, 50);
            int idx = this.h == null ? 0 : this.h.length;
            r_2[] newArray = new r_2[idx + arrayLength];
            if (idx != 0) {
              System.arraycopy(this.h, 0, newArray, 0, idx);
            }
            for (; idx < newArray.length - 1; idx++) {
              input.readMessage(newArray[idx] = new r_2());
              input.I();
            }
            input.readMessage(newArray[idx] = new r_2());
            this.h = newArray;
            break;
          }
          case 58: {
            int arrayLength = WireFormatNano.a(input, 58);
            int idx = this.i == null ? 0 : this.i.length;
            g_2[] newArray = new g_2[idx + arrayLength];
            if (idx != 0) {
              System.arraycopy(this.i, 0, newArray, 0, idx);
            }
            for (; idx < newArray.length - 1; idx++) {
              input.readMessage(newArray[idx] = new g_2());
              input.I();
            }
            input.readMessage(newArray[idx] = new g_2());
            this.i = newArray;
            break;
          }
          // Tags 66 and 74 merge into existing k_2 and t_2 objects, creating them only when
          // absent.
          case 66: {
            if (this.j == null) {
              this.j = new k_2();
            }
            input.readMessage(this.j);
            break;
          }
          case 74: {
            if (this.k == null) {
              this.k = new t_2();
            }
            input.readMessage(this.k);
            break;
          }
          // 80 is 10 << 3 | 0: unpacked field 10 values appended to d.
          case 80: {
            int arrayLength = WireFormatNano.a(input, 80);
            int idx = this.d == null ? 0 : this.d.length;
            int[] newArray = new int[idx + arrayLength];
            if (idx != 0) {
              System.arraycopy(this.d, 0, newArray, 0, idx);
            }
            for (; idx < newArray.length - 1; idx++) {
              newArray[idx] = input.t();
              input.I();
            }
            newArray[idx] = input.t();
            this.d = newArray;
            break;
          }
          case 82: {
            // packed: count the values, rewind, then read them
            int length = input.k(input.B());
            // As in the other packed readers, pos lets input.N rewind after counting, and length
            // is handed to input.j after the reads.
            int pos = input.f();
            int count = 0;
            while (input.d() > 0) {
              input.t();
              count++;
            }
            input.N(pos);
            int idx = this.d == null ? 0 : this.d.length;
            int[] newArray = new int[idx + count];
            if (idx != 0) {
              System.arraycopy(this.d, 0, newArray, 0, idx);
            }
            for (; idx < newArray.length; idx++) {
              newArray[idx] = input.t();
            }
            this.d = newArray;
            input.j(length);
            break;
          }
          // 88 is 11 << 3 | 0: unpacked field 11 values appended to e.
          case 88: {
            int arrayLength = WireFormatNano.a(input, 88);
            int idx = this.e == null ? 0 : this.e.length;
            int[] newArray = new int[idx + arrayLength];
            if (idx != 0) {
              System.arraycopy(this.e, 0, newArray, 0, idx);
            }
            for (; idx < newArray.length - 1; idx++) {
              newArray[idx] = input.t();
              input.I();
            }
            newArray[idx] = input.t();
            this.e = newArray;
            break;
          }
          case 90: {
            // packed: count the values, rewind, then read them
            int length = input.k(input.B());
            // Same two passes as for d, filling e from its old length up to its old length plus
            // count.
            int pos = input.f();
            int count = 0;
            while (input.d() > 0) {
              input.t();
              count++;
            }
            input.N(pos);
            int idx = this.e == null ? 0 : this.e.length;
            int[] newArray = new int[idx + count];
            if (idx != 0) {
              System.arraycopy(this.e, 0, newArray, 0, idx);
            }
            for (; idx < newArray.length; idx++) {
              newArray[idx] = input.t();
            }
            this.e = newArray;
            input.j(length);
            break;
          }
          // 98 is 12 << 3 | 2: field 12, stored in l.
          case 98: {
            this.l = input.H();
            break;
          }
        }
      }
    }

    /**
     * Stream factory for i_2.
     */
    public static i_2 d(CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new i_2().mergeFrom(input);
    }

    /**
     * Byte-array factory for i_2.
     */
    public static i_2 e(byte[] data)
            throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new i_2(), data);
    }

  }

  /**
   * Outermost list of i_2 entries at field 1, with no other known fields.
   */
  final class j_2 extends ExtendableMessageNano<j_2> {

    private static volatile j_2[] b = null;

    public static j_2[] b() {
      if (b == null) {
        synchronized (InternalNano.u) {
          if (b == null) {
            b = new j_2[0];
          }
        }
      }
      return b;
    }

    public i_2[] a;

    public j_2() {
      a();
    }

    /**
     * Resets a to the shared empty i_2 array.
     */
    public j_2 a() {
      a = i_2.b();
      this.unknownFieldData = null;
      this.cachedSize = -1;
      return this;
    }

    /**
     * Writes each non-null i_2 under field 1, then the superclass data.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
      if (this.a != null && this.a.length > 0) {
        for (int i = 0; i < this.a.length; i++) {
          i_2 element = this.a[i];
          if (element != null) {
            output.w0(1, element);
          }
        }
      }
      super.writeTo(output);
    }

    /**
     * Adds a w amount for each non-null entry.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.a != null && this.a.length > 0) {
        for (int i = 0; i < this.a.length; i++) {
          i_2 element = this.a[i];
          if (element != null) {
            size += CodedOutputByteBufferNano.w(1, element);
          }
        }
      }
      return size;
    }

    /**
     * Only tag 10 is handled, appending i_2 entries.
     */
    @Override
    public j_2 mergeFrom(CodedInputByteBufferNano input)
            throws java.io.IOException {
      while (true) {
        int tag = input.I();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!storeUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Each i_2 is parsed by readMessage into a fresh object and placed after the entries
          // already held.
          case 10: {
            int arrayLength = WireFormatNano.a(input, 10);
            int i = this.a == null ? 0 : this.a.length;
            i_2[] newArray = new i_2[i + arrayLength];
            if (i != 0) {
              System.arraycopy(this.a, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              input.readMessage(newArray[i] = new i_2());
              input.I();
            }
            input.readMessage(newArray[i] = new i_2());
            this.a = newArray;
            break;
          }
        }
      }
    }

    /**
     * Stream factory for j_2.
     */
    public static j_2 d(CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new j_2().mergeFrom(input);
    }

    /**
     * Byte-array factory for j_2.
     */
    public static j_2 e(byte[] data)
            throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new j_2(), data);
    }

  }

  /**
   * Message with a string at field 1, repeated n_2 at field 2 and an optional s_2 at field 3. i_2
   * holds r_2 lists at field 6.
   */
  final class r_2 extends ExtendableMessageNano<r_2> {

    private static volatile r_2[] d = null;

    public static r_2[] b() {
      if (d == null) {
        synchronized (InternalNano.u) {
          if (d == null) {
            d = new r_2[0];
          }
        }
      }
      return d;
    }

    public n_2[] b;
    public s_2 c = null;
    public String a = "";

    public r_2() {
      a();
    }

    /**
     * Resets a, the n_2 list and c.
     */
    public r_2 a() {
      a = "";
      b = n_2.b();
      c = null;
      this.unknownFieldData = null;
      this.cachedSize = -1;
      return this;
    }

    /**
     * Writes the string, then the non-null n_2 entries, then c when present, in field order.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
      if (!this.a.equals("")) {
        output.writeString(1, this.a);
      }
      if (this.b != null && this.b.length > 0) {
        for (int i = 0; i < this.b.length; i++) {
          n_2 element = this.b[i];
          if (element != null) {
            output.w0(2, element);
          }
        }
      }
      if (this.c != null) {
        output.w0(3, this.c);
      }
      super.writeTo(output);
    }

    /**
     * Counts the same three fields under the same conditions as writeTo.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!this.a.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, this.a);
      }
      if (this.b != null && this.b.length > 0) {
        for (int i = 0; i < this.b.length; i++) {
          n_2 element = this.b[i];
          if (element != null) {
            size += CodedOutputByteBufferNano.w(2, element);
          }
        }
      }
      if (this.c != null) {
        size += CodedOutputByteBufferNano.w(3, this.c);
      }
      return size;
    }

    /**
     * Handles tags 10, 18 and 26.
     */
    @Override
    public r_2 mergeFrom(CodedInputByteBufferNano input)
            throws java.io.IOException {
      while (true) {
        int tag = input.I();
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
            this.a = input.H();
            break;
          }
          // 18 is field 2: appends n_2 entries to b.
          case 18: {
            int arrayLength = WireFormatNano.a(input, 18);
            int i = this.b == null ? 0 : this.b.length;
            n_2[] newArray = new n_2[i + arrayLength];
            if (i != 0) {
              System.arraycopy(this.b, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              input.readMessage(newArray[i] = new n_2());
              input.I();
            }
            input.readMessage(newArray[i] = new n_2());
            this.b = newArray;
            break;
          }
          // Tag 26 merges into an existing s_2, creating one only when c is null.
          case 26: {
            if (this.c == null) {
              this.c = new s_2();
            }
            input.readMessage(this.c);
            break;
          }
        }
      }
    }

    /**
     * Stream factory for r_2.
     */
    public static r_2 d(CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new r_2().mergeFrom(input);
    }

    /**
     * Byte-array factory for r_2.
     */
    public static r_2 e(byte[] data)
            throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new r_2(), data);
    }

  }

  /**
   * Message with three strings at fields 1 to 3, an optional o_2 at field 4 and booleans at fields
   * 5 and 6. It is the entry type of r_2's field 2.
   */
  final class n_2 extends ExtendableMessageNano<n_2> {

    private static volatile n_2[] g = null;

    public static n_2[] b() {
      if (g == null) {
        synchronized (InternalNano.u) {
          if (g == null) {
            g = new n_2[0];
          }
        }
      }
      return g;
    }

    public o_2 d = null;
    public String a = "";
    public String b = "";
    public String c = "";
    public boolean e = false;
    public boolean f = false;

    public n_2() {
      a();
    }

    /**
     * Resets the strings, d to null and both booleans.
     */
    public n_2 a() {
      a = "";
      b = "";
      c = "";
      d = null;
      e = false;
      f = false;
      this.unknownFieldData = null;
      this.cachedSize = -1;
      return this;
    }

    /**
     * Writes fields 1 to 6 in order, skipping empty strings, a null d and false booleans.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
      if (!this.a.equals("")) {
        output.writeString(1, this.a);
      }
      if (!this.b.equals("")) {
        output.writeString(2, this.b);
      }
      if (!this.c.equals("")) {
        output.writeString(3, this.c);
      }
      if (this.d != null) {
        output.w0(4, this.d);
      }
      if (this.e) {
        output.writeBool(5, this.e);
      }
      if (this.f) {
        output.writeBool(6, this.f);
      }
      super.writeTo(output);
    }

    /**
     * Counts the same fields under the same conditions as writeTo.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!this.a.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, this.a);
      }
      if (!this.b.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(2, this.b);
      }
      if (!this.c.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(3, this.c);
      }
      if (this.d != null) {
        size += CodedOutputByteBufferNano.w(4, this.d);
      }
      if (this.e) {
        size += CodedOutputByteBufferNano.computeBoolSize(5, this.e);
      }
      if (this.f) {
        size += CodedOutputByteBufferNano.computeBoolSize(6, this.f);
      }
      return size;
    }

    /**
     * Reads fields 1 to 6. Repeated scalar occurrences overwrite earlier ones.
     */
    @Override
    public n_2 mergeFrom(CodedInputByteBufferNano input)
            throws java.io.IOException {
      while (true) {
        int tag = input.I();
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
            this.a = input.H();
            break;
          }
          case 18: {
            this.b = input.H();
            break;
          }
          case 26: {
            this.c = input.H();
            break;
          }
          // Tag 34 merges into an existing o_2 in d rather than replacing it.
          case 34: {
            if (this.d == null) {
              this.d = new o_2();
            }
            input.readMessage(this.d);
            break;
          }
          // 40 and 48 are fields 5 and 6 as varints.
          case 40: {
            this.e = input.l();
            break;
          }
          case 48: {
            this.f = input.l();
            break;
          }
        }
      }
    }

    /**
     * Stream factory for n_2.
     */
    public static n_2 d(CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new n_2().mergeFrom(input);
    }

    /**
     * Byte-array factory for n_2.
     */
    public static n_2 e(byte[] data)
            throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new n_2(), data);
    }

  }

  /**
   * Message with a string at field 1, an int at field 2 with no range check and an optional e_2 at
   * field 3. It is the entry type of b_2's field 2.
   */
  final class d_2 extends ExtendableMessageNano<d_2> {

    private static volatile d_2[] d = null;

    public static d_2[] b() {
      if (d == null) {
        synchronized (InternalNano.u) {
          if (d == null) {
            d = new d_2[0];
          }
        }
      }
      return d;
    }

    public String a = "";
    public int b = 0;
    public e_2 c = null;

    public d_2() {
      a();
    }

    /**
     * Resets a, b and c.
     */
    public d_2 a() {
      a = "";
      b = 0;
      c = null;
      this.unknownFieldData = null;
      this.cachedSize = -1;
      return this;
    }

    /**
     * Writes a when non-empty, b when non-zero and c when present.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
      if (!this.a.equals("")) {
        output.writeString(1, this.a);
      }
      if (this.b != 0) {
        output.s0(2, this.b);
      }
      if (this.c != null) {
        output.w0(3, this.c);
      }
      super.writeTo(output);
    }

    /**
     * Counts the same fields under the same conditions as writeTo.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!this.a.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, this.a);
      }
      if (this.b != 0) {
        size += CodedOutputByteBufferNano.s(2, this.b);
      }
      if (this.c != null) {
        size += CodedOutputByteBufferNano.w(3, this.c);
      }
      return size;
    }

    /**
     * Handles tags 10, 16 and 26.
     */
    @Override
    public d_2 mergeFrom(CodedInputByteBufferNano input)
            throws java.io.IOException {
      while (true) {
        int tag = input.I();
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
            this.a = input.H();
            break;
          }
          // 16 is field 2 as a varint, stored as read.
          case 16: {
            this.b = input.t();
            break;
          }
          // Tag 26 merges into an existing e_2, creating one only when c is null.
          case 26: {
            if (this.c == null) {
              this.c = new e_2();
            }
            input.readMessage(this.c);
            break;
          }
        }
      }
    }

    /**
     * Stream factory for d_2.
     */
    public static d_2 d(CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new d_2().mergeFrom(input);
    }

    /**
     * Byte-array factory for d_2.
     */
    public static d_2 e(byte[] data)
            throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new d_2(), data);
    }

  }

  /**
   * Top-level b_2, with a string at field 1, d_2 entries at field 2, an optional c_3 at field 3,
   * b_2.a_2 entries at field 4 and repeated strings at field 5. i_2 uses it at field 5 and a_2 at
   * field 4.
   */
  final class b_2 extends ExtendableMessageNano<b_2> {

    private static volatile b_2[] f = null;

    public static b_2[] b() {
      if (f == null) {
        synchronized (InternalNano.u) {
          if (f == null) {
            f = new b_2[0];
          }
        }
      }
      return f;
    }

    public String a = "";
    public d_2[] b;
    public c_3 c = null;
    /**
     * Inside b_2 the bare name a_2 refers to b_2.a_2, not the top-level a_2.
     */
    public a_2[] d;
    public String[] e = WireFormatNano.n;

    public b_2() {
      a();
    }

    /**
     * Resets every field; d gets the shared empty b_2.a_2 array.
     */
    public b_2 a() {
      a = "";
      b = d_2.b();
      c = null;
      d = a_2.b();
      e = WireFormatNano.n;
      this.unknownFieldData = null;
      this.cachedSize = -1;
      return this;
    }

    /**
     * Writes fields 1 to 5 in order. Each string in e gets its own field 5 tag.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
      if (!this.a.equals("")) {
        output.writeString(1, this.a);
      }
      if (this.b != null && this.b.length > 0) {
        for (int i = 0; i < this.b.length; i++) {
          d_2 element = this.b[i];
          if (element != null) {
            output.w0(2, element);
          }
        }
      }
      if (this.c != null) {
        output.w0(3, this.c);
      }
      if (this.d != null && this.d.length > 0) {
        for (int i = 0; i < this.d.length; i++) {
          a_2 element = this.d[i];
          if (element != null) {
            output.w0(4, element);
          }
        }
      }
      if (this.e != null && this.e.length > 0) {
        for (int i = 0; i < this.e.length; i++) {
          String element = this.e[i];
          if (element != null) {
            output.writeString(5, element);
          }
        }
      }
      super.writeTo(output);
    }

    /**
     * Counts each list entry with its own amount. For e it adds one tag byte per non-null string.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!this.a.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, this.a);
      }
      if (this.b != null && this.b.length > 0) {
        for (int i = 0; i < this.b.length; i++) {
          d_2 element = this.b[i];
          if (element != null) {
            size += CodedOutputByteBufferNano.w(2, element);
          }
        }
      }
      if (this.c != null) {
        size += CodedOutputByteBufferNano.w(3, this.c);
      }
      if (this.d != null && this.d.length > 0) {
        for (int i = 0; i < this.d.length; i++) {
          a_2 element = this.d[i];
          if (element != null) {
            size += CodedOutputByteBufferNano.w(4, element);
          }
        }
      }
      if (this.e != null && this.e.length > 0) {
        int dataCount = 0;
        int dataSize = 0;
        for (int i = 0; i < this.e.length; i++) {
          String element = this.e[i];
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
     * Appends to the three lists and merges into c.
     */
    @Override
    public b_2 mergeFrom(CodedInputByteBufferNano input)
            throws java.io.IOException {
      while (true) {
        int tag = input.I();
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
            this.a = input.H();
            break;
          }
          // 18 is field 2: appends d_2 entries to b.
          case 18: {
            int arrayLength = WireFormatNano.a(input, 18);
            int i = this.b == null ? 0 : this.b.length;
            d_2[] newArray = new d_2[i + arrayLength];
            if (i != 0) {
              System.arraycopy(this.b, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              input.readMessage(newArray[i] = new d_2());
              input.I();
            }
            input.readMessage(newArray[i] = new d_2());
            this.b = newArray;
            break;
          }
          // Tag 26 merges into an existing c_3 rather than replacing it.
          case 26: {
            if (this.c == null) {
              this.c = new c_3();
            }
            input.readMessage(this.c);
            break;
          }
          // 34 is field 4: appends b_2.a_2 entries to d.
          case 34: {
            int arrayLength = WireFormatNano.a(input, 34);
            int i = this.d == null ? 0 : this.d.length;
            a_2[] newArray = new a_2[i + arrayLength];
            if (i != 0) {
              System.arraycopy(this.d, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              input.readMessage(newArray[i] = new a_2());
              input.I();
            }
            input.readMessage(newArray[i] = new a_2());
            this.d = newArray;
            break;
          }
          // 42 is 5 << 3 | 2: strings appended to e.
          case 42: {
            int arrayLength = WireFormatNano.a(input, 42);
            int i = this.e == null ? 0 : this.e.length;
            String[] newArray = new String[i + arrayLength];
            if (i != 0) {
              System.arraycopy(this.e, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              newArray[i] = input.H();
              input.I();
            }
            newArray[i] = input.H();
            this.e = newArray;
            break;
          }
        }
      }
    }

    /**
     * Stream factory for b_2.
     */
    public static b_2 d(CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new b_2().mergeFrom(input);
    }

    /**
     * Byte-array factory for b_2.
     */
    public static b_2 e(byte[] data)
            throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new b_2(), data);
    }

    /**
     * Entry of b_2's field 4, with two ints at fields 1 and 2 written only when non-zero. It has
     * the same shape as a_2.b_2 but is a separate type.
     */
    public static final class a_2 extends ExtendableMessageNano<a_2> {

      private static volatile a_2[] c = null;

      public static a_2[] b() {
        if (c == null) {
          synchronized (InternalNano.u) {
            if (c == null) {
              c = new a_2[0];
            }
          }
        }
        return c;
      }

      public int a = 0;
      public int b = 0;

      public a_2() {
        a();
      }

      /**
       * Resets both ints and the cached state.
       */
      public a_2 a() {
        a = 0;
        b = 0;
        this.unknownFieldData = null;
        this.cachedSize = -1;
        return this;
      }

      /**
       * Writes field 1 then field 2, skipping zeros.
       */
      @Override
      public void writeTo(CodedOutputByteBufferNano output)
              throws java.io.IOException {
        if (this.a != 0) {
          output.s0(1, this.a);
        }
        if (this.b != 0) {
          output.s0(2, this.b);
        }
        super.writeTo(output);
      }

      /**
       * Adds the s amount for each non-zero int, matching writeTo.
       */
      @Override
      protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.a != 0) {
          size += CodedOutputByteBufferNano.s(1, this.a);
        }
        if (this.b != 0) {
          size += CodedOutputByteBufferNano.s(2, this.b);
        }
        return size;
      }

      /**
       * Handles tags 8 and 16; other tags go to storeUnknownField.
       */
      @Override
      public a_2 mergeFrom(CodedInputByteBufferNano input)
              throws java.io.IOException {
        while (true) {
          int tag = input.I();
          switch (tag) {
            case 0:
              return this;
            default: {
              if (!storeUnknownField(input, tag)) {
                return this;
              }
              break;
            }
            // Values are stored as read, with no range check.
            case 8: {
              this.a = input.t();
              break;
            }
            case 16: {
              this.b = input.t();
              break;
            }
          }
        }
      }

      /**
       * Stream factory for b_2.a_2.
       */
      public static a_2 d(CodedInputByteBufferNano input)
              throws java.io.IOException {
        return new a_2().mergeFrom(input);
      }

      /**
       * Byte-array factory for b_2.a_2.
       */
      public static a_2 e(byte[] data)
              throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new a_2(), data);
      }

    }

  }

  /**
   * Message with a string at field 1 and an optional q_2 at field 2. It is the entry type of a_2's
   * field 8.
   */
  final class p_2 extends ExtendableMessageNano<p_2> {

    private static volatile p_2[] c = null;

    public static p_2[] b() {
      if (c == null) {
        synchronized (InternalNano.u) {
          if (c == null) {
            c = new p_2[0];
          }
        }
      }
      return c;
    }

    public String a = "";
    public q_2 b = null;

    public p_2() {
      a();
    }

    /**
     * Resets a and sets b back to null.
     */
    public p_2 a() {
      a = "";
      b = null;
      this.unknownFieldData = null;
      this.cachedSize = -1;
      return this;
    }

    /**
     * Writes a when non-empty and b when present, then the superclass data.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
      if (!this.a.equals("")) {
        output.writeString(1, this.a);
      }
      if (this.b != null) {
        output.w0(2, this.b);
      }
      super.writeTo(output);
    }

    /**
     * Counts the same two fields under the same conditions as writeTo.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!this.a.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, this.a);
      }
      if (this.b != null) {
        size += CodedOutputByteBufferNano.w(2, this.b);
      }
      return size;
    }

    /**
     * Handles tags 10 and 18.
     */
    @Override
    public p_2 mergeFrom(CodedInputByteBufferNano input)
            throws java.io.IOException {
      while (true) {
        int tag = input.I();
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
            this.a = input.H();
            break;
          }
          // Tag 18 merges into an existing q_2, creating one only when b is null, so repeated
          // occurrences combine their u_2 lists.
          case 18: {
            if (this.b == null) {
              this.b = new q_2();
            }
            input.readMessage(this.b);
            break;
          }
        }
      }
    }

    /**
     * Stream factory for p_2.
     */
    public static p_2 d(CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new p_2().mergeFrom(input);
    }

    /**
     * Byte-array factory for p_2.
     */
    public static p_2 e(byte[] data)
            throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new p_2(), data);
    }

  }

}
