// Messages passed between the decoder and the SDK's Java layer. ThriftMsgType is committed as Java
// and is not declared here.
namespace java com.alreza.thrift.generated

struct EventData {
}

enum EventSignalType {
  Sync = 0,
  Timed = 1,
  Desync = 2
}

struct EventSignal {
  1: EventSignalType type,
  2: i32 trackId,
  3: i32 eventId
}

struct PartialCodewordSignal {
  1: string pluginName,
  2: i32 encoderID,
  3: i32 timeShift,
  4: i64 startTime,
  5: i64 stopTime,
  6: i64 startTimeFinal,
  7: i64 stopTimeFinal,
  8: i32 encodingScheme,
  9: double metricInit,
  10: double metricSum,
  11: i32 metricNMerge,
  12: i32 nCodewords,
  13: i32 firstCodeword,
  14: i64 timeSeqStart
}

enum DownloadStatusType {
  pending = 0,
  complete = 1,
  failed = 2
}

struct DownloadStatusSignal {
  1: DownloadStatusType downloadStatusType,
  2: string assetId,
  3: string filename
}

struct ContentSignal {
  1: string emitKey,
  2: string emitValue,
  3: string url,
  4: string notificationId,
  5: string notificationTitle,
  6: string notificationText,
  7: i64 secondsDelay
}

struct PowerDetectorMsg {
}

enum LogType {
  Debug = 0,
  Info = 1,
  Error = 2,
  Assert = 3
}

struct LogSignal {
  1: LogType logType,
  2: string message,
  3: string sender
}

struct CodewordSignal {
}

struct AudioSignal {
  1: i16 audioLevel,
  2: i32 firstInvalidSample,
  3: i32 lastInvalidSample,
  4: i32 numberInvalidSamples,
  5: bool repeatedBuffer,
  6: i64 systemTimeStamp
}

struct NotificationData {
  1: string uniqueId,
  2: string key,
  3: string targetURL,
  4: string value
}

enum BackgroundDataType {
  SDKAnalytics = 0
}

enum BackgroundDataStatus {
  Start = 0,
  Complete = 1
}

struct BackgroundData {
  1: BackgroundDataType type,
  2: BackgroundDataStatus status
}
