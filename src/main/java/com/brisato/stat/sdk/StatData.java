/*
 * Defines two protocol buffer message types: LogInfo, which holds device and app strings and
 * integers plus a repeated list of OperationRecord entries, and OperationRecord, which holds an
 * integer type, a long value and a text field. Each message type has an immutable message class, a
 * mutable Builder and a shared read-only interface. A parse constructor reads wire tags into
 * fields, and writeTo and getSerializedSize turn them back into bytes. The outer class's static
 * block builds the descriptors and accessor tables that the reflective methods of both classes
 * look up. Presence of each optional field is kept as one bit in an int.
 */
package com.brisato.stat.sdk;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilder;
import com.google.protobuf.UnknownFieldSet;

import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Outer holder class that owns the file-level descriptor and the per-message descriptors and
 * accessor tables, all filled in by the static block at the end of the class.
 */
public final class StatData {
  /**
   * Has an empty body: no extensions are declared here, so a registry passed in is left unchanged.
   */
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
  }
  /**
   * Read API shared by LogInfo and LogInfo.Builder, so code that only reads fields can take either
   * a built message or a builder still being filled.
   */
  public interface LogInfoOrBuilder extends
      com.google.protobuf.MessageOrBuilder {

    /**
     * The has methods report whether a field was set or parsed, which the get methods cannot show:
     * an unset string reads as "" and an unset int as 0, the same as an explicit empty or zero
     * value.
     */
    boolean hasDeviceid();
    String getDeviceid();
    ByteString
        getDeviceidBytes();

    boolean hasDevicetype();
    int getDevicetype();

    boolean hasPackagename();
    String getPackagename();
    ByteString
        getPackagenameBytes();

    boolean hasChannel();
    String getChannel();
    ByteString
        getChannelBytes();

    boolean hasVersionname();
    String getVersionname();
    ByteString
        getVersionnameBytes();

    boolean hasVersioncode();
    int getVersioncode();

    /**
     * The repeated record field has list, indexed, count and OrBuilder forms; the indexed forms
     * throw IndexOutOfBoundsException for an index outside 0 to count minus 1.
     */
    List<LogInfo.OperationRecord>
        getOprecordList();
    LogInfo.OperationRecord getOprecord(int index);
    int getOprecordCount();
    List<? extends LogInfo.OperationRecordOrBuilder>
        getOprecordOrBuilderList();
    LogInfo.OperationRecordOrBuilder getOprecordOrBuilder(
        int index);
  }
  /**
   * Immutable message built by LogInfo.Builder or by the parsing constructor; after construction
   * its fields are only rewritten by the string getters, which swap a field between its String and
   * ByteString forms.
   */
  public static final class LogInfo extends
      GeneratedMessage implements
      LogInfoOrBuilder {

    /**
     * Used by buildPartial, which sets every field itself right after this call; only the unknown
     * fields are taken here from the builder.
     */
    private LogInfo(GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used once, for the default instance; the flag value is ignored and fields are filled
     * afterwards by initFields in the static block.
     */
    private LogInfo(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }

    /**
     * Shared empty instance returned by getDefaultInstance; mergeFrom compares against it by
     * identity to skip work.
     */
    private static final LogInfo defaultInstance;
    public static LogInfo getDefaultInstance() {
      return defaultInstance;
    }

    public LogInfo getDefaultInstanceForType() {
      return defaultInstance;
    }

    /**
     * Fields read from the wire with tags this class does not handle; they are kept so writeTo can
     * emit them again unchanged.
     */
    private final UnknownFieldSet unknownFields;
    @Override
    public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Parses one LogInfo by reading tags until the input ends; the field number and wire type are
     * packed in each tag as fieldNumber shifted left by 3, OR the wire type.
     */
    private LogInfo(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Sets all fields to their defaults first, so a field absent from the input reads as "" or 0
      // and the record list is an empty list.
      initFields();
      // Local bit 0x40 records whether oprecord_ has been swapped for a fresh ArrayList during
      // this parse; it stays separate from bitField0_, which only tracks presence of the singular
      // fields.
      int mutable_bitField0_ = 0;
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          // readTag returns 0 at the end of the input, which is handled by case 0 below.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            default: {
              // Stores an unhandled tag and its value in the unknown field set; a false result
              // ends the loop, as for a tag that closes a group.
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // Tag 10 is field 1 with wire type 2 (1 shifted left by 3 is 8, plus 2), a
            // length-prefixed value; it is kept as raw bytes and decoded to a String only when
            // getDeviceid is called.
            case 10: {
              // If the same field appears twice in the input, the later value overwrites the
              // earlier one and the presence bit simply stays set.
              bitField0_ |= 0x00000001;
              deviceid_ = input.readBytes();
              break;
            }
            // Tag 16 is field 2 with wire type 0 (2 times 8 plus 0), a varint read as a 32-bit
            // int.
            case 16: {
              bitField0_ |= 0x00000002;
              devicetype_ = input.readInt32();
              break;
            }
            case 26: {
              bitField0_ |= 0x00000004;
              packagename_ = input.readBytes();
              break;
            }
            case 34: {
              bitField0_ |= 0x00000008;
              channel_ = input.readBytes();
              break;
            }
            case 42: {
              bitField0_ |= 0x00000010;
              versionname_ = input.readBytes();
              break;
            }
            case 48: {
              bitField0_ |= 0x00000020;
              versioncode_ = input.readInt32();
              break;
            }
            // Tag 58 is field 7 with wire type 2 (7 times 8 is 56, plus 2); each occurrence adds
            // one nested record, so repeated occurrences build up the list in input order.
            case 58: {
              // The list starts as the immutable empty list from initFields, so it is replaced by
              // an ArrayList the first time a record arrives; later records go into that same
              // ArrayList.
              if (!((mutable_bitField0_ & 0x00000040) == 0x00000040)) {
                oprecord_ = new ArrayList<LogInfo.OperationRecord>();
                mutable_bitField0_ |= 0x00000040;
              }
              // Each nested record is read with OperationRecord's own parser; an error inside it
              // ends this parse through the catch blocks below.
              oprecord_.add(input.readMessage(LogInfo.OperationRecord.PARSER, extensionRegistry));
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // Attaches the partly filled message to the exception so a caller such as
        // Builder.mergeFrom can still recover the fields read before the error.
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        // Other I/O errors are rewrapped as InvalidProtocolBufferException with the same message,
        // so every parse failure reaches the caller as that type.
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs on success and on failure, so the record list handed out is never the raw ArrayList
        // that the parse appended to.
        if (((mutable_bitField0_ & 0x00000040) == 0x00000040)) {
          oprecord_ = Collections.unmodifiableList(oprecord_);
        }
        // The unknown fields are built here too, so a message attached to a parse exception still
        // has a non-null unknown field set.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    /**
     * Returns the descriptor that the outer class's static block assigned for this message type.
     */
    public static final Descriptors.Descriptor
        getDescriptor() {
      return com.brisato.stat.sdk.StatData.internal_static_LogInfo_descriptor;
    }

    /**
     * Binds the accessor table to this class and its Builder on first use; reflective field access
     * such as getField depends on it.
     */
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return com.brisato.stat.sdk.StatData.internal_static_LogInfo_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              LogInfo.class, LogInfo.Builder.class);
    }

    /**
     * Parser used by every static parseFrom overload and by Builder.mergeFrom; parsePartialFrom
     * only runs the parsing constructor and does not check the required device id field.
     */
    public static Parser<LogInfo> PARSER =
        new AbstractParser<LogInfo>() {
      public LogInfo parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new LogInfo(input, extensionRegistry);
      }
    };

    @Override
    public Parser<LogInfo> getParserForType() {
      return PARSER;
    }

    /**
     * Presence bits for the six singular fields, 0x01 through 0x20 in field order; the record list
     * has no presence bit in the message.
     */
    private int bitField0_;
    public static final int DEVICEID_FIELD_NUMBER = 1;
    /**
     * Holds either a String or a ByteString; each getter converts on demand and caches the form it
     * produced.
     */
    private Object deviceid_;
    public boolean hasDeviceid() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * Decodes the stored bytes as UTF-8 when needed; for invalid UTF-8 the decoded String is
     * returned but the bytes stay cached, so re-serializing writes the original bytes unchanged.
     */
    public String getDeviceid() {
      Object ref = deviceid_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          deviceid_ = s;
        }
        return s;
      }
    }
    /**
     * Encodes a stored String as UTF-8 once and caches the bytes, so writeTo and
     * getSerializedSize, which both call this, do not encode twice.
     */
    public ByteString
        getDeviceidBytes() {
      Object ref = deviceid_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        deviceid_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int DEVICETYPE_FIELD_NUMBER = 2;
    private int devicetype_;
    public boolean hasDevicetype() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * Returns 0 when the field is absent; use hasDevicetype to tell absent from an explicit 0.
     */
    public int getDevicetype() {
      return devicetype_;
    }

    /**
     * Fields 3 to 5 use the same String-or-ByteString storage and caching as the device id field,
     * each with its own presence bit.
     */
    public static final int PACKAGENAME_FIELD_NUMBER = 3;
    private Object packagename_;
    public boolean hasPackagename() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public String getPackagename() {
      Object ref = packagename_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          packagename_ = s;
        }
        return s;
      }
    }
    public ByteString
        getPackagenameBytes() {
      Object ref = packagename_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        packagename_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int CHANNEL_FIELD_NUMBER = 4;
    private Object channel_;
    public boolean hasChannel() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    public String getChannel() {
      Object ref = channel_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          channel_ = s;
        }
        return s;
      }
    }
    public ByteString
        getChannelBytes() {
      Object ref = channel_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        channel_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int VERSIONNAME_FIELD_NUMBER = 5;
    private Object versionname_;
    public boolean hasVersionname() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    public String getVersionname() {
      Object ref = versionname_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          versionname_ = s;
        }
        return s;
      }
    }
    public ByteString
        getVersionnameBytes() {
      Object ref = versionname_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        versionname_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int VERSIONCODE_FIELD_NUMBER = 6;
    private int versioncode_;
    public boolean hasVersioncode() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    public int getVersioncode() {
      return versioncode_;
    }

    /**
     * Holds an unmodifiable list or the empty list set by initFields; the list getters return this
     * list itself, not a copy.
     */
    public static final int OPRECORD_FIELD_NUMBER = 7;
    private List<LogInfo.OperationRecord> oprecord_;
    public List<LogInfo.OperationRecord> getOprecordList() {
      return oprecord_;
    }
    public List<? extends LogInfo.OperationRecordOrBuilder>
        getOprecordOrBuilderList() {
      return oprecord_;
    }
    public int getOprecordCount() {
      // Bounds for getOprecord and getOprecordOrBuilder are 0 to this count minus 1.
      return oprecord_.size();
    }
    public LogInfo.OperationRecord getOprecord(int index) {
      return oprecord_.get(index);
    }
    public LogInfo.OperationRecordOrBuilder getOprecordOrBuilder(
        int index) {
      return oprecord_.get(index);
    }

    /**
     * Default values used by the parsing constructor and the default instance; strings start as
     * String "" so no decoding is needed for them.
     */
    private void initFields() {
      deviceid_ = "";
      devicetype_ = 0;
      packagename_ = "";
      channel_ = "";
      versionname_ = "";
      versioncode_ = 0;
      oprecord_ = Collections.emptyList();
    }
    /**
     * Cache for isInitialized: -1 means not yet computed, 0 means false, 1 means true; it is safe
     * to cache because the message cannot change.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * A LogInfo is complete only when the device id field is present and every contained record is
     * complete in turn.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;

      if (!hasDeviceid()) {
        memoizedIsInitialized = 0;
        return false;
      }
      // Checks records in list order and stops at the first one without its required type field.
      for (int i = 0; i < getOprecordCount(); i++) {
        if (!getOprecord(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Writes the present singular fields in field-number order, then every record, then the
     * unknown fields kept from parsing.
     */
    public void writeTo(CodedOutputStream output)
                        throws java.io.IOException {
      // Fills the size caches of this message and of its records first; each writeMessage call
      // writes a record's length before its bytes and reads that length from the record's cache.
      getSerializedSize();
      // Only fields whose presence bit is set are written, so an explicit "" that was set is
      // written while a never-set field is skipped.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeBytes(1, getDeviceidBytes());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeInt32(2, devicetype_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeBytes(3, getPackagenameBytes());
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeBytes(4, getChannelBytes());
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeBytes(5, getVersionnameBytes());
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        output.writeInt32(6, versioncode_);
      }
      // Every record is written as its own field 7 entry, one per element, so a reader's parse
      // loop appends them back in the same order.
      for (int i = 0; i < oprecord_.size(); i++) {
        output.writeMessage(7, oprecord_.get(i));
      }
      getUnknownFields().writeTo(output);
    }

    /**
     * Cache for getSerializedSize; -1 means not yet computed.
     */
    private int memoizedSerializedSize = -1;
    /**
     * Adds up the encoded size of each present field. Example: a device id of "abc" costs 1 tag
     * byte, 1 length byte and 3 data bytes, 5 in all.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream
          .computeBytesSize(1, getDeviceidBytes());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        // A varint int32 costs 1 tag byte plus 1 to 5 bytes, for example 3 bytes in all for the
        // value 300; a negative value is sign-extended and costs 10 bytes plus the tag.
        size += CodedOutputStream
          .computeInt32Size(2, devicetype_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += CodedOutputStream
          .computeBytesSize(3, getPackagenameBytes());
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += CodedOutputStream
          .computeBytesSize(4, getChannelBytes());
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += CodedOutputStream
          .computeBytesSize(5, getVersionnameBytes());
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += CodedOutputStream
          .computeInt32Size(6, versioncode_);
      }
      // Each record adds its tag, its length prefix and its own serialized size; a record holding
      // only a type of 1 is 2 bytes, so it adds 1 + 1 + 2 = 4.
      for (int i = 0; i < oprecord_.size(); i++) {
        size += CodedOutputStream
          .computeMessageSize(7, oprecord_.get(i));
      }
      // Unknown fields are counted as well, matching what writeTo emits after the known fields.
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;
    /**
     * Delegates to the superclass so Java serialization goes through the replacement object
     * GeneratedMessage supplies.
     */
    @Override
    protected Object writeReplace()
        throws ObjectStreamException {
      return super.writeReplace();
    }

    /**
     * The parseFrom overloads all delegate to PARSER; unlike parsePartialFrom they throw if the
     * result lacks the device id field or any record lacks its type field.
     */
    public static LogInfo parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static LogInfo parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static LogInfo parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static LogInfo parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static LogInfo parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static LogInfo parseFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix and then exactly that many bytes as one message, so several
     * messages can follow one another on a stream; it returns null when the stream is already at
     * its end.
     */
    public static LogInfo parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static LogInfo parseDelimitedFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static LogInfo parseFrom(
        CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static LogInfo parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    /**
     * A new builder starts with no fields present and an empty record list.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies every present field of the prototype into a new builder through mergeFrom.
     */
    public static Builder newBuilder(LogInfo prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    /**
     * Builder whose changes are reported to the given parent, used when this message is edited as
     * a nested field of another builder.
     */
    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Mutable builder for LogInfo; setters mark presence bits and call onChanged, and build or
     * buildPartial produce the immutable message.
     */
    public static final class Builder extends
        GeneratedMessage.Builder<Builder>
       implements LogInfoOrBuilder {
      public static final Descriptors.Descriptor
          getDescriptor() {
        return com.brisato.stat.sdk.StatData.internal_static_LogInfo_descriptor;
      }

      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return com.brisato.stat.sdk.StatData.internal_static_LogInfo_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                LogInfo.class, LogInfo.Builder.class);
      }

      // Construct using com.brisato.stat.sdk.StatData.LogInfo.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * When the library-wide flag is on, the record field builder is created up front, moving
       * every record list method onto its branch from the start.
       */
      private void maybeForceBuilderInitialization() {
        if (GeneratedMessage.alwaysUseFieldBuilders) {
          getOprecordFieldBuilder();
        }
      }
      /**
       * Creates a builder with no parent.
       */
      private static Builder create() {
        return new Builder();
      }

      /**
       * Clears all fields and presence bits back to the state of a new builder.
       */
      public Builder clear() {
        super.clear();
        deviceid_ = "";
        bitField0_ = (bitField0_ & ~0x00000001);
        devicetype_ = 0;
        bitField0_ = (bitField0_ & ~0x00000002);
        packagename_ = "";
        bitField0_ = (bitField0_ & ~0x00000004);
        channel_ = "";
        bitField0_ = (bitField0_ & ~0x00000008);
        versionname_ = "";
        bitField0_ = (bitField0_ & ~0x00000010);
        versioncode_ = 0;
        bitField0_ = (bitField0_ & ~0x00000020);
        // With no field builder the list is replaced and its mutable bit dropped; with one, the
        // field builder is emptied instead so child builders stay tied to it.
        if (oprecordBuilder_ == null) {
          oprecord_ = Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000040);
        } else {
          oprecordBuilder_.clear();
        }
        return this;
      }

      /**
       * Builds a partial message and merges it into a fresh builder, so clone never fails on a
       * missing required field.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public Descriptors.Descriptor
          getDescriptorForType() {
        return com.brisato.stat.sdk.StatData.internal_static_LogInfo_descriptor;
      }

      public LogInfo getDefaultInstanceForType() {
        return LogInfo.getDefaultInstance();
      }

      /**
       * Same as buildPartial but throws UninitializedMessageException when isInitialized finds the
       * device id or a record's type missing.
       */
      public LogInfo build() {
        LogInfo result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Creates the message and copies every field value into it whether or not it is present, so
       * an absent field carries the builder's default.
       */
      public LogInfo buildPartial() {
        LogInfo result = new LogInfo(this);
        // Presence bits are copied one by one into a fresh int, which leaves the builder-only 0x40
        // list bit out of the message.
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.deviceid_ = deviceid_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.devicetype_ = devicetype_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.packagename_ = packagename_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.channel_ = channel_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        result.versionname_ = versionname_;
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000020;
        }
        result.versioncode_ = versioncode_;
        // Without a field builder, the message takes the builder's own list after wrapping it.
        if (oprecordBuilder_ == null) {
          // The wrap and clearing bit 0x40 mean the next change to the builder's list goes through
          // ensureOprecordIsMutable, which copies it, so the built message's list is never
          // modified later.
          if (((bitField0_ & 0x00000040) == 0x00000040)) {
            oprecord_ = Collections.unmodifiableList(oprecord_);
            bitField0_ = (bitField0_ & ~0x00000040);
          }
          result.oprecord_ = oprecord_;
        } else {
          // With a field builder, the records come from building each child.
          result.oprecord_ = oprecordBuilder_.build();
        }
        result.bitField0_ = to_bitField0_;
        // Tells the builder base class a message was built, so later changes notify any parent
        // again.
        onBuilt();
        return result;
      }

      /**
       * A LogInfo is merged field by field; any other message type falls back to the reflective
       * merge of the superclass.
       */
      public Builder mergeFrom(Message other) {
        if (other instanceof LogInfo) {
          return mergeFrom((LogInfo)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Copies every present field of other over this builder's value and appends other's records
       * after this builder's records.
       */
      public Builder mergeFrom(LogInfo other) {
        // Merging the default instance would change nothing, so it returns at once.
        if (other == LogInfo.getDefaultInstance()) return this;
        if (other.hasDeviceid()) {
          bitField0_ |= 0x00000001;
          // Copies the stored object directly, String or ByteString, so no UTF-8 conversion
          // happens during a merge.
          deviceid_ = other.deviceid_;
          onChanged();
        }
        if (other.hasDevicetype()) {
          setDevicetype(other.getDevicetype());
        }
        if (other.hasPackagename()) {
          bitField0_ |= 0x00000004;
          packagename_ = other.packagename_;
          onChanged();
        }
        if (other.hasChannel()) {
          bitField0_ |= 0x00000008;
          channel_ = other.channel_;
          onChanged();
        }
        if (other.hasVersionname()) {
          bitField0_ |= 0x00000010;
          versionname_ = other.versionname_;
          onChanged();
        }
        if (other.hasVersioncode()) {
          setVersioncode(other.getVersioncode());
        }
        // Record merging takes one of two paths depending on whether a field builder exists.
        if (oprecordBuilder_ == null) {
          if (!other.oprecord_.isEmpty()) {
            // If this builder has no records yet, it shares other's unmodifiable list instead of
            // copying it and clears bit 0x40, so a later edit copies it first.
            if (oprecord_.isEmpty()) {
              oprecord_ = other.oprecord_;
              bitField0_ = (bitField0_ & ~0x00000040);
            } else {
              // Otherwise the list is made a private ArrayList before other's records are
              // appended.
              ensureOprecordIsMutable();
              oprecord_.addAll(other.oprecord_);
            }
            onChanged();
          }
        } else {
          // Same merge rules on the field builder path: an empty field builder is replaced, a
          // non-empty one gets the records appended.
          if (!other.oprecord_.isEmpty()) {
            if (oprecordBuilder_.isEmpty()) {
              // The empty field builder is dropped so other's list can be shared without copying;
              // a new one is made afterwards only when the library-wide flag asks for it.
              oprecordBuilder_.dispose();
              oprecordBuilder_ = null;
              oprecord_ = other.oprecord_;
              bitField0_ = (bitField0_ & ~0x00000040);
              oprecordBuilder_ = 
                GeneratedMessage.alwaysUseFieldBuilders ?
                   getOprecordFieldBuilder() : null;
            } else {
              oprecordBuilder_.addAllMessages(other.oprecord_);
            }
          }
        }
        // Unknown fields of other are merged into this builder's unknown field set as well.
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * Same rule as the message's isInitialized but recomputed on each call, since a builder's
       * fields can change between calls.
       */
      public final boolean isInitialized() {
        if (!hasDeviceid()) {
          
          return false;
        }
        for (int i = 0; i < getOprecordCount(); i++) {
          if (!getOprecord(i).isInitialized()) {
            
            return false;
          }
        }
        return true;
      }

      /**
       * Parses a message from the stream and merges it into this builder; this is how the
       * inherited mergeFrom overloads for bytes and streams end up here.
       */
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        LogInfo parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          // On a parse error the partly read message is taken from the exception so the finally
          // block can still merge it; the exception is then rethrown.
          parsedMessage = (LogInfo) e.getUnfinishedMessage();
          throw e;
        } finally {
          // Fields read before an error are merged into the builder even though the call ends by
          // throwing.
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Presence bits 0x01 to 0x20 for the singular fields, and bit 0x40 meaning oprecord_ is a
       * private ArrayList this builder may change in place.
       */
      private int bitField0_;

      private Object deviceid_ = "";
      public boolean hasDeviceid() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * Unlike the message getter, this caches the decoded String even when the bytes are not
       * valid UTF-8, so the original bytes are replaced by the decoded text.
       */
      public String getDeviceid() {
        Object ref = deviceid_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref)
              .toStringUtf8();
          deviceid_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getDeviceidBytes() {
        Object ref = deviceid_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          deviceid_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Null is rejected with NullPointerException; any other String, including "", sets the
       * presence bit.
       */
      public Builder setDeviceid(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
        deviceid_ = value;
        onChanged();
        return this;
      }
      /**
       * Drops the presence bit and restores the default value, which is "" because initFields of
       * the default instance sets it.
       */
      public Builder clearDeviceid() {
        bitField0_ = (bitField0_ & ~0x00000001);
        deviceid_ = getDefaultInstance().getDeviceid();
        onChanged();
        return this;
      }
      /**
       * Stores the bytes without checking them as UTF-8; decoding happens later in getDeviceid.
       */
      public Builder setDeviceidBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
        deviceid_ = value;
        onChanged();
        return this;
      }
      private int devicetype_ ;
      public boolean hasDevicetype() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      public int getDevicetype() {
        return devicetype_;
      }
      /**
       * Setting 0 still marks the field present, so it will be written by writeTo.
       */
      public Builder setDevicetype(int value) {
        bitField0_ |= 0x00000002;
        devicetype_ = value;
        onChanged();
        return this;
      }
      /**
       * Drops the presence bit and resets the value to 0.
       */
      public Builder clearDevicetype() {
        bitField0_ = (bitField0_ & ~0x00000002);
        devicetype_ = 0;
        onChanged();
        return this;
      }

      /**
       * The next three string fields follow the same set, clear and bytes rules as the device id
       * field, each with its own presence bit.
       */
      private Object packagename_ = "";
      public boolean hasPackagename() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      public String getPackagename() {
        Object ref = packagename_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref)
              .toStringUtf8();
          packagename_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getPackagenameBytes() {
        Object ref = packagename_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          packagename_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      public Builder setPackagename(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000004;
        packagename_ = value;
        onChanged();
        return this;
      }
      public Builder clearPackagename() {
        bitField0_ = (bitField0_ & ~0x00000004);
        packagename_ = getDefaultInstance().getPackagename();
        onChanged();
        return this;
      }
      public Builder setPackagenameBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000004;
        packagename_ = value;
        onChanged();
        return this;
      }

      private Object channel_ = "";
      public boolean hasChannel() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      public String getChannel() {
        Object ref = channel_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref)
              .toStringUtf8();
          channel_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getChannelBytes() {
        Object ref = channel_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          channel_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      public Builder setChannel(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000008;
        channel_ = value;
        onChanged();
        return this;
      }
      public Builder clearChannel() {
        bitField0_ = (bitField0_ & ~0x00000008);
        channel_ = getDefaultInstance().getChannel();
        onChanged();
        return this;
      }
      public Builder setChannelBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000008;
        channel_ = value;
        onChanged();
        return this;
      }

      private Object versionname_ = "";
      public boolean hasVersionname() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      public String getVersionname() {
        Object ref = versionname_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref)
              .toStringUtf8();
          versionname_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getVersionnameBytes() {
        Object ref = versionname_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          versionname_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      public Builder setVersionname(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000010;
        versionname_ = value;
        onChanged();
        return this;
      }
      public Builder clearVersionname() {
        bitField0_ = (bitField0_ & ~0x00000010);
        versionname_ = getDefaultInstance().getVersionname();
        onChanged();
        return this;
      }
      public Builder setVersionnameBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000010;
        versionname_ = value;
        onChanged();
        return this;
      }

      private int versioncode_ ;
      public boolean hasVersioncode() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      public int getVersioncode() {
        return versioncode_;
      }
      public Builder setVersioncode(int value) {
        bitField0_ |= 0x00000020;
        versioncode_ = value;
        onChanged();
        return this;
      }
      public Builder clearVersioncode() {
        bitField0_ = (bitField0_ & ~0x00000020);
        versioncode_ = 0;
        onChanged();
        return this;
      }

      /**
       * Used only while oprecordBuilder_ is null; it starts as the shared immutable empty list and
       * becomes a private ArrayList on the first change.
       */
      private List<LogInfo.OperationRecord> oprecord_ =
        Collections.emptyList();
      /**
       * Copies the current list into a new ArrayList unless bit 0x40 shows this builder already
       * owns a mutable list; this protects lists shared with built messages.
       */
      private void ensureOprecordIsMutable() {
        if (!((bitField0_ & 0x00000040) == 0x00000040)) {
          oprecord_ = new ArrayList<LogInfo.OperationRecord>(oprecord_);
          bitField0_ |= 0x00000040;
         }
      }

      /**
       * Once created, this takes over the records and oprecord_ is set to null, so every record
       * method checks this field first.
       */
      private RepeatedFieldBuilder<
          LogInfo.OperationRecord, LogInfo.OperationRecord.Builder, LogInfo.OperationRecordOrBuilder> oprecordBuilder_;

      /**
       * Returns a read-only view of the current list; callers change records through the builder
       * methods instead.
       */
      public List<LogInfo.OperationRecord> getOprecordList() {
        if (oprecordBuilder_ == null) {
          return Collections.unmodifiableList(oprecord_);
        } else {
          return oprecordBuilder_.getMessageList();
        }
      }
      public int getOprecordCount() {
        if (oprecordBuilder_ == null) {
          return oprecord_.size();
        } else {
          return oprecordBuilder_.getCount();
        }
      }
      public LogInfo.OperationRecord getOprecord(int index) {
        if (oprecordBuilder_ == null) {
          return oprecord_.get(index);
        } else {
          return oprecordBuilder_.getMessage(index);
        }
      }
      /**
       * Replaces the record at index, which must be between 0 and the count minus 1.
       */
      public Builder setOprecord(
          int index, LogInfo.OperationRecord value) {
        if (oprecordBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureOprecordIsMutable();
          oprecord_.set(index, value);
          onChanged();
        } else {
          oprecordBuilder_.setMessage(index, value);
        }
        return this;
      }
      /**
       * Builds the given record builder first, so this throws when that record has no type value
       * set.
       */
      public Builder setOprecord(
          int index, LogInfo.OperationRecord.Builder builderForValue) {
        if (oprecordBuilder_ == null) {
          ensureOprecordIsMutable();
          oprecord_.set(index, builderForValue.build());
          onChanged();
        } else {
          oprecordBuilder_.setMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * Appends to the end of the list; null is rejected on the list path.
       */
      public Builder addOprecord(LogInfo.OperationRecord value) {
        if (oprecordBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureOprecordIsMutable();
          oprecord_.add(value);
          onChanged();
        } else {
          oprecordBuilder_.addMessage(value);
        }
        return this;
      }
      /**
       * Inserts at index, shifting later records; index may equal the count to append.
       */
      public Builder addOprecord(
          int index, LogInfo.OperationRecord value) {
        if (oprecordBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureOprecordIsMutable();
          oprecord_.add(index, value);
          onChanged();
        } else {
          oprecordBuilder_.addMessage(index, value);
        }
        return this;
      }
      public Builder addOprecord(
          LogInfo.OperationRecord.Builder builderForValue) {
        if (oprecordBuilder_ == null) {
          ensureOprecordIsMutable();
          oprecord_.add(builderForValue.build());
          onChanged();
        } else {
          oprecordBuilder_.addMessage(builderForValue.build());
        }
        return this;
      }
      public Builder addOprecord(
          int index, LogInfo.OperationRecord.Builder builderForValue) {
        if (oprecordBuilder_ == null) {
          ensureOprecordIsMutable();
          oprecord_.add(index, builderForValue.build());
          onChanged();
        } else {
          oprecordBuilder_.addMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * Appends every value in iteration order through the inherited addAll helper, then marks the
       * builder changed once.
       */
      public Builder addAllOprecord(
          Iterable<? extends LogInfo.OperationRecord> values) {
        if (oprecordBuilder_ == null) {
          ensureOprecordIsMutable();
          addAll(values, oprecord_);
          onChanged();
        } else {
          oprecordBuilder_.addAllMessages(values);
        }
        return this;
      }
      /**
       * Resets to the shared empty list and drops bit 0x40, so the next add copies into a fresh
       * ArrayList.
       */
      public Builder clearOprecord() {
        if (oprecordBuilder_ == null) {
          oprecord_ = Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000040);
          onChanged();
        } else {
          oprecordBuilder_.clear();
        }
        return this;
      }
      /**
       * Removes the record at index, shifting later records down.
       */
      public Builder removeOprecord(int index) {
        if (oprecordBuilder_ == null) {
          ensureOprecordIsMutable();
          oprecord_.remove(index);
          onChanged();
        } else {
          oprecordBuilder_.remove(index);
        }
        return this;
      }
      /**
       * Forces creation of the field builder, so after this call all record methods use the field
       * builder path.
       */
      public LogInfo.OperationRecord.Builder getOprecordBuilder(
          int index) {
        return getOprecordFieldBuilder().getBuilder(index);
      }
      public LogInfo.OperationRecordOrBuilder getOprecordOrBuilder(
          int index) {
        if (oprecordBuilder_ == null) {
          return oprecord_.get(index);  } else {
          return oprecordBuilder_.getMessageOrBuilder(index);
        }
      }
      public List<? extends LogInfo.OperationRecordOrBuilder>
           getOprecordOrBuilderList() {
        if (oprecordBuilder_ != null) {
          return oprecordBuilder_.getMessageOrBuilderList();
        } else {
          return Collections.unmodifiableList(oprecord_);
        }
      }
      /**
       * Appends an empty record and returns its builder; its type must be set before this LogInfo
       * builder can pass build.
       */
      public LogInfo.OperationRecord.Builder addOprecordBuilder() {
        return getOprecordFieldBuilder().addBuilder(
            LogInfo.OperationRecord.getDefaultInstance());
      }
      public LogInfo.OperationRecord.Builder addOprecordBuilder(
          int index) {
        return getOprecordFieldBuilder().addBuilder(
            index, LogInfo.OperationRecord.getDefaultInstance());
      }
      public List<LogInfo.OperationRecord.Builder>
           getOprecordBuilderList() {
        return getOprecordFieldBuilder().getBuilderList();
      }
      /**
       * Creates the field builder on first call from the current list, passing bit 0x40 so it
       * knows whether it may change that list in place.
       */
      private RepeatedFieldBuilder<
          LogInfo.OperationRecord, LogInfo.OperationRecord.Builder, LogInfo.OperationRecordOrBuilder>
          getOprecordFieldBuilder() {
        if (oprecordBuilder_ == null) {
          oprecordBuilder_ = new RepeatedFieldBuilder<
              LogInfo.OperationRecord, LogInfo.OperationRecord.Builder, LogInfo.OperationRecordOrBuilder>(
                  oprecord_,
                  ((bitField0_ & 0x00000040) == 0x00000040),
                  getParentForChildren(),
                  isClean());
          // The list now belongs to the field builder; a leftover reference here would let the two
          // copies drift apart.
          oprecord_ = null;
        }
        return oprecordBuilder_;
      }
    }

    static {
      // Creates the shared default instance with the no-init constructor, then fills its fields
      // with default values.
      defaultInstance = new LogInfo(true);
      defaultInstance.initFields();
    }

    /**
     * Read API shared by OperationRecord and its Builder.
     */
    public interface OperationRecordOrBuilder extends
        com.google.protobuf.MessageOrBuilder {

      boolean hasOptype();
      int getOptype();

      boolean hasOptime();
      long getOptime();

      boolean hasOpdesc();
      String getOpdesc();
      ByteString
          getOpdescBytes();
    }
    /**
     * Immutable nested message for one record; its layout and lifecycle match LogInfo's, with
     * three singular fields and no list.
     */
    public static final class OperationRecord extends
        GeneratedMessage implements
        OperationRecordOrBuilder {

      private OperationRecord(GeneratedMessage.Builder<?> builder) {
        super(builder);
        this.unknownFields = builder.getUnknownFields();
      }
      private OperationRecord(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }

      private static final OperationRecord defaultInstance;
      public static OperationRecord getDefaultInstance() {
        return defaultInstance;
      }

      public OperationRecord getDefaultInstanceForType() {
        return defaultInstance;
      }

      private final UnknownFieldSet unknownFields;
      @Override
      public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
      }
      /**
       * Parses one record by the same tag loop as LogInfo's parsing constructor, reading until the
       * end of the record's bytes.
       */
      private OperationRecord(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        initFields();
        UnknownFieldSet.Builder unknownFields =
            UnknownFieldSet.newBuilder();
        try {
          boolean done = false;
          while (!done) {
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              default: {
                if (!parseUnknownField(input, unknownFields,
                                       extensionRegistry, tag)) {
                  done = true;
                }
                break;
              }
              // Tag 8 is field 1 with wire type 0 (1 times 8 plus 0), read as a 32-bit varint.
              case 8: {
                bitField0_ |= 0x00000001;
                optype_ = input.readInt32();
                break;
              }
              // Tag 16 is field 2 with wire type 0, read as a 64-bit varint into optime_.
              case 16: {
                bitField0_ |= 0x00000002;
                optime_ = input.readInt64();
                break;
              }
              // Tag 26 is field 3 with wire type 2 (3 times 8 plus 2), kept as raw bytes until
              // getOpdesc decodes them.
              case 26: {
                bitField0_ |= 0x00000004;
                opdesc_ = input.readBytes();
                break;
              }
            }
          }
        } catch (InvalidProtocolBufferException e) {
          throw e.setUnfinishedMessage(this);
        } catch (java.io.IOException e) {
          throw new InvalidProtocolBufferException(
              e.getMessage()).setUnfinishedMessage(this);
        } finally {
          // Built on success and on failure, so a record attached to a parse exception still has
          // its unknown field set.
          this.unknownFields = unknownFields.build();
          makeExtensionsImmutable();
        }
      }
      public static final Descriptors.Descriptor
          getDescriptor() {
        return com.brisato.stat.sdk.StatData.internal_static_LogInfo_OperationRecord_descriptor;
      }

      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return com.brisato.stat.sdk.StatData.internal_static_LogInfo_OperationRecord_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                OperationRecord.class, OperationRecord.Builder.class);
      }

      public static Parser<OperationRecord> PARSER =
          new AbstractParser<OperationRecord>() {
        public OperationRecord parsePartialFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
          return new OperationRecord(input, extensionRegistry);
        }
      };

      @Override
      public Parser<OperationRecord> getParserForType() {
        return PARSER;
      }

      private int bitField0_;
      public static final int OPTYPE_FIELD_NUMBER = 1;
      private int optype_;
      public boolean hasOptype() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public int getOptype() {
        return optype_;
      }

      public static final int OPTIME_FIELD_NUMBER = 2;
      /**
       * A 64-bit value; it reads as 0L when absent, so hasOptime tells absent from an explicit 0.
       */
      private long optime_;
      public boolean hasOptime() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      public long getOptime() {
        return optime_;
      }

      public static final int OPDESC_FIELD_NUMBER = 3;
      private Object opdesc_;
      public boolean hasOpdesc() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      /**
       * Decodes and caches the text only when the bytes are valid UTF-8; invalid bytes stay stored
       * so writeTo emits them unchanged.
       */
      public String getOpdesc() {
        Object ref = opdesc_;
        if (ref instanceof String) {
          return (String) ref;
        } else {
          ByteString bs = 
              (ByteString) ref;
          String s = bs.toStringUtf8();
          if (bs.isValidUtf8()) {
            opdesc_ = s;
          }
          return s;
        }
      }
      public ByteString
          getOpdescBytes() {
        Object ref = opdesc_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          opdesc_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }

      /**
       * Default values for parsing and for the default instance.
       */
      private void initFields() {
        optype_ = 0;
        optime_ = 0L;
        opdesc_ = "";
      }
      private byte memoizedIsInitialized = -1;
      /**
       * A record is complete only when its type field is present; the result is cached as in
       * LogInfo.
       */
      public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized != -1) return isInitialized == 1;

        if (!hasOptype()) {
          memoizedIsInitialized = 0;
          return false;
        }
        memoizedIsInitialized = 1;
        return true;
      }

      /**
       * Caches the size first, then writes each present field in field-number order, followed by
       * the unknown fields.
       */
      public void writeTo(CodedOutputStream output)
                          throws java.io.IOException {
        getSerializedSize();
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
          output.writeInt32(1, optype_);
        }
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
          output.writeInt64(2, optime_);
        }
        if (((bitField0_ & 0x00000004) == 0x00000004)) {
          output.writeBytes(3, getOpdescBytes());
        }
        getUnknownFields().writeTo(output);
      }

      private int memoizedSerializedSize = -1;
      /**
       * Example: a record with only type 1 has a size of 1 tag byte plus 1 value byte, 2 in all;
       * LogInfo adds its own tag and length prefix around it.
       */
      public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
          size += CodedOutputStream
            .computeInt32Size(1, optype_);
        }
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
          // An int64 varint takes 1 to 10 bytes; a value of 1000 takes 2, so the field costs 3
          // bytes with its tag.
          size += CodedOutputStream
            .computeInt64Size(2, optime_);
        }
        if (((bitField0_ & 0x00000004) == 0x00000004)) {
          size += CodedOutputStream
            .computeBytesSize(3, getOpdescBytes());
        }
        size += getUnknownFields().getSerializedSize();
        memoizedSerializedSize = size;
        return size;
      }

      private static final long serialVersionUID = 0L;
      @Override
      protected Object writeReplace()
          throws ObjectStreamException {
        return super.writeReplace();
      }

      /**
       * These overloads delegate to PARSER and throw when the parsed record has no type field.
       */
      public static OperationRecord parseFrom(
          ByteString data)
          throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
      }
      public static OperationRecord parseFrom(
          ByteString data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
      }
      public static OperationRecord parseFrom(byte[] data)
          throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
      }
      public static OperationRecord parseFrom(
          byte[] data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
      }
      public static OperationRecord parseFrom(java.io.InputStream input)
          throws java.io.IOException {
        return PARSER.parseFrom(input);
      }
      public static OperationRecord parseFrom(
          java.io.InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        return PARSER.parseFrom(input, extensionRegistry);
      }
      public static OperationRecord parseDelimitedFrom(java.io.InputStream input)
          throws java.io.IOException {
        return PARSER.parseDelimitedFrom(input);
      }
      public static OperationRecord parseDelimitedFrom(
          java.io.InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        return PARSER.parseDelimitedFrom(input, extensionRegistry);
      }
      public static OperationRecord parseFrom(
          CodedInputStream input)
          throws java.io.IOException {
        return PARSER.parseFrom(input);
      }
      public static OperationRecord parseFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        return PARSER.parseFrom(input, extensionRegistry);
      }

      /**
       * A new builder starts with no fields present.
       */
      public static Builder newBuilder() { return Builder.create(); }
      public Builder newBuilderForType() { return newBuilder(); }
      public static Builder newBuilder(OperationRecord prototype) {
        return newBuilder().mergeFrom(prototype);
      }
      public Builder toBuilder() { return newBuilder(this); }

      @Override
      protected Builder newBuilderForType(
          BuilderParent parent) {
        Builder builder = new Builder(parent);
        return builder;
      }
      /**
       * Mutable builder for OperationRecord, used alone or as a child of LogInfo's record field
       * builder.
       */
      public static final class Builder extends
          GeneratedMessage.Builder<Builder>
         implements OperationRecordOrBuilder {
        public static final Descriptors.Descriptor
            getDescriptor() {
          return com.brisato.stat.sdk.StatData.internal_static_LogInfo_OperationRecord_descriptor;
        }

        protected FieldAccessorTable
            internalGetFieldAccessorTable() {
          return com.brisato.stat.sdk.StatData.internal_static_LogInfo_OperationRecord_fieldAccessorTable
              .ensureFieldAccessorsInitialized(
                  OperationRecord.class, OperationRecord.Builder.class);
        }

        // Construct using com.brisato.stat.sdk.StatData.LogInfo.OperationRecord.newBuilder()
        private Builder() {
          maybeForceBuilderInitialization();
        }

        private Builder(
            BuilderParent parent) {
          super(parent);
          maybeForceBuilderInitialization();
        }
        /**
         * The check has an empty body, so this method does nothing; this type holds no nested
         * message field.
         */
        private void maybeForceBuilderInitialization() {
          if (GeneratedMessage.alwaysUseFieldBuilders) {
          }
        }
        private static Builder create() {
          return new Builder();
        }

        /**
         * Resets all three fields and their presence bits.
         */
        public Builder clear() {
          super.clear();
          optype_ = 0;
          bitField0_ = (bitField0_ & ~0x00000001);
          optime_ = 0L;
          bitField0_ = (bitField0_ & ~0x00000002);
          opdesc_ = "";
          bitField0_ = (bitField0_ & ~0x00000004);
          return this;
        }

        public Builder clone() {
          return create().mergeFrom(buildPartial());
        }

        public Descriptors.Descriptor
            getDescriptorForType() {
          return com.brisato.stat.sdk.StatData.internal_static_LogInfo_OperationRecord_descriptor;
        }

        public OperationRecord getDefaultInstanceForType() {
          return OperationRecord.getDefaultInstance();
        }

        /**
         * Throws UninitializedMessageException when the type field is missing.
         */
        public OperationRecord build() {
          OperationRecord result = buildPartial();
          if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
          }
          return result;
        }

        /**
         * Copies values and presence bits into a new record; absent fields carry their defaults.
         */
        public OperationRecord buildPartial() {
          OperationRecord result = new OperationRecord(this);
          int from_bitField0_ = bitField0_;
          int to_bitField0_ = 0;
          if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
            to_bitField0_ |= 0x00000001;
          }
          result.optype_ = optype_;
          if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
            to_bitField0_ |= 0x00000002;
          }
          result.optime_ = optime_;
          if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
            to_bitField0_ |= 0x00000004;
          }
          result.opdesc_ = opdesc_;
          result.bitField0_ = to_bitField0_;
          onBuilt();
          return result;
        }

        public Builder mergeFrom(Message other) {
          if (other instanceof OperationRecord) {
            return mergeFrom((OperationRecord)other);
          } else {
            super.mergeFrom(other);
            return this;
          }
        }

        /**
         * Copies each field present in other over this builder's value; fields absent in other are
         * left as they are.
         */
        public Builder mergeFrom(OperationRecord other) {
          if (other == OperationRecord.getDefaultInstance()) return this;
          if (other.hasOptype()) {
            setOptype(other.getOptype());
          }
          if (other.hasOptime()) {
            setOptime(other.getOptime());
          }
          // Copies the stored String or ByteString directly, with no conversion.
          if (other.hasOpdesc()) {
            bitField0_ |= 0x00000004;
            opdesc_ = other.opdesc_;
            onChanged();
          }
          this.mergeUnknownFields(other.getUnknownFields());
          return this;
        }

        /**
         * Recomputed on each call, since builder fields can change.
         */
        public final boolean isInitialized() {
          if (!hasOptype()) {
            
            return false;
          }
          return true;
        }

        /**
         * Parses and merges as in LogInfo.Builder; fields read before a parse error are still
         * merged before the exception is rethrown.
         */
        public Builder mergeFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
          OperationRecord parsedMessage = null;
          try {
            parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
          } catch (InvalidProtocolBufferException e) {
            parsedMessage = (OperationRecord) e.getUnfinishedMessage();
            throw e;
          } finally {
            if (parsedMessage != null) {
              mergeFrom(parsedMessage);
            }
          }
          return this;
        }
        private int bitField0_;

        private int optype_ ;
        public boolean hasOptype() {
          return ((bitField0_ & 0x00000001) == 0x00000001);
        }
        public int getOptype() {
          return optype_;
        }
        /**
         * Any int, including 0, marks the type present, which is all isInitialized needs.
         */
        public Builder setOptype(int value) {
          bitField0_ |= 0x00000001;
          optype_ = value;
          onChanged();
          return this;
        }
        public Builder clearOptype() {
          bitField0_ = (bitField0_ & ~0x00000001);
          optype_ = 0;
          onChanged();
          return this;
        }

        private long optime_ ;
        public boolean hasOptime() {
          return ((bitField0_ & 0x00000002) == 0x00000002);
        }
        public long getOptime() {
          return optime_;
        }
        /**
         * Any long, including 0, marks the field present.
         */
        public Builder setOptime(long value) {
          bitField0_ |= 0x00000002;
          optime_ = value;
          onChanged();
          return this;
        }
        public Builder clearOptime() {
          bitField0_ = (bitField0_ & ~0x00000002);
          optime_ = 0L;
          onChanged();
          return this;
        }

        private Object opdesc_ = "";
        public boolean hasOpdesc() {
          return ((bitField0_ & 0x00000004) == 0x00000004);
        }
        /**
         * Caches the decoded String even for invalid UTF-8 bytes, unlike the message getter.
         */
        public String getOpdesc() {
          Object ref = opdesc_;
          if (!(ref instanceof String)) {
            String s = ((ByteString) ref)
                .toStringUtf8();
            opdesc_ = s;
            return s;
          } else {
            return (String) ref;
          }
        }
        public ByteString
            getOpdescBytes() {
          Object ref = opdesc_;
          if (ref instanceof String) {
            ByteString b = 
                ByteString.copyFromUtf8(
                    (String) ref);
            opdesc_ = b;
            return b;
          } else {
            return (ByteString) ref;
          }
        }
        /**
         * Rejects null; "" is accepted and marks the field present.
         */
        public Builder setOpdesc(
            String value) {
          if (value == null) {
      throw new NullPointerException();
    }
    bitField0_ |= 0x00000004;
          opdesc_ = value;
          onChanged();
          return this;
        }
        public Builder clearOpdesc() {
          bitField0_ = (bitField0_ & ~0x00000004);
          opdesc_ = getDefaultInstance().getOpdesc();
          onChanged();
          return this;
        }
        /**
         * Stores the bytes as given; they are decoded only when getOpdesc is called.
         */
        public Builder setOpdescBytes(
            ByteString value) {
          if (value == null) {
      throw new NullPointerException();
    }
    bitField0_ |= 0x00000004;
          opdesc_ = value;
          onChanged();
          return this;
        }
      }

      static {
        // Creates the shared default record and fills its default values.
        defaultInstance = new OperationRecord(true);
        defaultInstance.initFields();
      }
    }
  }

  /**
   * Descriptors and accessor tables for both message types, set by the assigner below while this
   * class is being initialized.
   */
  private static Descriptors.Descriptor
    internal_static_LogInfo_descriptor;
  private static
    GeneratedMessage.FieldAccessorTable
      internal_static_LogInfo_fieldAccessorTable;
  private static Descriptors.Descriptor
    internal_static_LogInfo_OperationRecord_descriptor;
  private static
    GeneratedMessage.FieldAccessorTable
      internal_static_LogInfo_OperationRecord_fieldAccessorTable;

  /**
   * Returns the file descriptor built in the static block below.
   */
  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized file descriptor of msg.proto
    String[] descriptorData = {
      "\n\tmsg.proto\"\356\001\n\007LogInfo\022\020\n\010deviceid\030\001 \002(" +
      "\t\022\022\n\ndevicetype\030\002 \001(\005\022\023\n\013packagename\030\003 " +
      "\001(\t\022\017\n\007channel\030\004 \001(\t\022\023\n\013versionname\030\005 \001(" +
      "\t\022\023\n\013versioncode\030\006 \001(\005\022*\n\boprecord\030\007 \003(" +
      "\0132\030.LogInfo.OperationRecord\032A\n\017Operation" +
      "Record\022\016\n\006optype\030\001 \002(\005\022\016\n\006optime\030\002 \001(\003\022" +
      "\016\n\006opdesc\030\003 \001(\tB*\n\032com.brisato.statisticsd" +
      "ataB\014LogInfoProto"
    };
    // Called back once the file descriptor is built; it stores the descriptor and derives the
    // per-message descriptors and tables from it.
    Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
        new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
          public ExtensionRegistry assignDescriptors(
              Descriptors.FileDescriptor root) {
            // Must be stored first, since the next line reads it back through getDescriptor.
            descriptor = root;
            // LogInfo is the first top-level message type in the file descriptor.
            internal_static_LogInfo_descriptor =
              getDescriptor().getMessageTypes().get(0);
            // The names list the fields in field-number order; the table uses each one to find the
            // matching get, has and set accessors by reflection.
            internal_static_LogInfo_fieldAccessorTable = new
              GeneratedMessage.FieldAccessorTable(
                internal_static_LogInfo_descriptor,
                new String[] { "Deviceid", "Devicetype", "Packagename", "Channel", "Versionname", "Versioncode", "Oprecord", });
            // OperationRecord is the first type nested inside LogInfo.
            internal_static_LogInfo_OperationRecord_descriptor =
              internal_static_LogInfo_descriptor.getNestedTypes().get(0);
            internal_static_LogInfo_OperationRecord_fieldAccessorTable = new
              GeneratedMessage.FieldAccessorTable(
                internal_static_LogInfo_OperationRecord_descriptor,
                new String[] { "Optype", "Optime", "Opdesc", });
            // Returning null means there are no extensions to register.
            return null;
          }
        };
    // Builds the file descriptor from the serialized data with no dependency files, then calls the
    // assigner above.
    Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
        }, assigner);
  }
}
