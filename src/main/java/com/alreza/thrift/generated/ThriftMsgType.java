package com.alreza.thrift.generated;

import org.apache.thrift.TEnum;

public enum ThriftMsgType implements TEnum {
  Invalid(0),
  EventData(1),
  EventSignal(2),
  /**
   * Value 3 has no constant, so findByValue(3) returns null like any other unlisted number.
   */
  ContentSignal(4),
  DownloadStatusSignal(5),
  PartialCodewordSignal(6),
  PowerDetectorMsg(7),
  LogSignal(8),
  CodewordSignal(9),
  AudioSignal(10),
  AMSignal(11),
  NotificationData(12),
  BackgroundData(13);

  private final int value;

  private ThriftMsgType(int value) {
    this.value = value;
  }

  /**
   * Get the integer value of this enum value, as defined in the Thrift IDL.
   */
  public int getValue() {
    return value;
  }

  /**
   * Find a the enum type by its integer value, as defined in the Thrift IDL.
   * @return null if the value is not found.
   */
  public static ThriftMsgType findByValue(int value) { 
    // Maps a wire integer back to its constant; any unlisted value, including 3 and negatives,
    // yields null rather than throwing, so callers must null-check.
    switch (value) {
      case 0:
        return Invalid;
      case 1:
        return EventData;
      case 2:
        return EventSignal;
      case 4:
        return ContentSignal;
      case 5:
        return DownloadStatusSignal;
      case 6:
        return PartialCodewordSignal;
      case 7:
        return PowerDetectorMsg;
      case 8:
        return LogSignal;
      case 9:
        return CodewordSignal;
      case 10:
        return AudioSignal;
      case 11:
        return AMSignal;
      case 12:
        return NotificationData;
      case 13:
        return BackgroundData;
      default:
        return null;
    }
  }
}
