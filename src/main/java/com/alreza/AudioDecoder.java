/*
 * Wraps a native decoder object in a Java class. swigCPtr holds the native address, and each
 * method passes that address plus the wrapper itself to the matching NativeAudioDecoderJNI
 * function. getInstance() never marks its wrappers as owning, so the native side keeps the
 * object's lifetime. Wrapper arguments travel as their native address together with the Java
 * object, and configure() first converts its Java map into a native ConfigurationMap. Once
 * delete() clears the address, later calls hand 0 to the native functions.
 */
package com.alreza;

import java.util.Map;

public class AudioDecoder {
  /**
   * This is the native object address; 0 means the wrapper refers to nothing.
   */
  private transient long swigCPtr;
  /**
   * This is true only while this wrapper is responsible for destroying the native object.
   */
  protected transient boolean swigCMemOwn;

  protected AudioDecoder(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Lets other wrappers pass this one to native code, and a null wrapper becomes address 0.
   */
  protected static long getCPtr(AudioDecoder obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * For a non-owning wrapper, such as one from getInstance(), this only zeroes swigCPtr. When
   * owning, it clears the flag and throws before zeroing, so the address stays set. A second call
   * then finds the flag false and reaches the zeroing step.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        throw new UnsupportedOperationException("C++ destructor does not have public access");
      }
      swigCPtr = 0;
    }
  }

  /**
   * Returns null when the native side reports address 0. Otherwise each call builds a new
   * non-owning wrapper around the returned address.
   */
  public static AudioDecoder getInstance() {
    long cPtr = NativeAudioDecoderJNI.AudioDecoder_getInstance();
    return (cPtr == 0) ? null : new AudioDecoder(cPtr, false);
  }

  public String GetName() {
    return NativeAudioDecoderJNI.AudioDecoder_GetName(swigCPtr, this);
  }

  /**
   * A null listener is sent as address 0 alongside the null reference.
   */
  public void registerDecoderListener(IAudioDecoderListener listener) {
    NativeAudioDecoderJNI.AudioDecoder_registerDecoderListener(swigCPtr, this, IAudioDecoderListener.getCPtr(listener), listener);
  }

  public void unRegisterDecoderListener(IAudioDecoderListener listener) {
    NativeAudioDecoderJNI.AudioDecoder_unRegisterDecoderListener(swigCPtr, this, IAudioDecoderListener.getCPtr(listener), listener);
  }

  public void setAvailableSampleRates(int sampleRates) {
    NativeAudioDecoderJNI.AudioDecoder_setAvailableSampleRates(swigCPtr, this, sampleRates);
  }

  public void setLibraryPath(String libraryPath) {
    NativeAudioDecoderJNI.AudioDecoder_setLibraryPath(swigCPtr, this, libraryPath);
  }

  public String getAudioProcessorFilePath(String audioProcessorName) {
    return NativeAudioDecoderJNI.AudioDecoder_getAudioProcessorFilePath(swigCPtr, this, audioProcessorName);
  }

  public void setDeviceId(int deviceId) {
    NativeAudioDecoderJNI.AudioDecoder_setDeviceId(swigCPtr, this, deviceId);
  }

  public void setFilePath(String path) {
    NativeAudioDecoderJNI.AudioDecoder_setFilePath(swigCPtr, this, path);
  }

  public void setExternalFilePath(String externalPath) {
    NativeAudioDecoderJNI.AudioDecoder_setExternalFilePath(swigCPtr, this, externalPath);
  }

  public void setFilePathAvailable(boolean isAvailable) {
    NativeAudioDecoderJNI.AudioDecoder_setFilePathAvailable(swigCPtr, this, isAvailable);
  }

  public void setIdentity(String appPackageName, String udid) {
    NativeAudioDecoderJNI.AudioDecoder_setIdentity(swigCPtr, this, appPackageName, udid);
  }

  public void setToken(String token) {
    NativeAudioDecoderJNI.AudioDecoder_setToken(swigCPtr, this, token);
  }

  public void onTokenEvent(TokenEventParamsNative params) {
    NativeAudioDecoderJNI.AudioDecoder_onTokenEvent(swigCPtr, this, TokenEventParamsNative.getCPtr(params), params);
  }

  public void setOuterToken(String token) {
    NativeAudioDecoderJNI.AudioDecoder_setOuterToken(swigCPtr, this, token);
  }

  /**
   * The converted ConfigurationMap is also passed as an argument, so the Java object stays
   * reachable while the native call uses its address.
   */
  public void configure(Map<String ,IConfigurationParameter> configuration) {
    ConfigurationMap tempconfiguration = NativeAudioDecoder.convertMap(configuration);
    NativeAudioDecoderJNI.AudioDecoder_configure(swigCPtr, this, ConfigurationMap.getCPtr(tempconfiguration), tempconfiguration);
  }

  /**
   * The two overloads map to separate native entry points, and this one passes no recording flag.
   */
  public void startDecoding() {
    NativeAudioDecoderJNI.AudioDecoder_startDecoding__SWIG_0(swigCPtr, this);
  }

  public void startDecoding(boolean shouldRecordToFile) {
    NativeAudioDecoderJNI.AudioDecoder_startDecoding__SWIG_1(swigCPtr, this, shouldRecordToFile);
  }

  public void stopDecoding() {
    NativeAudioDecoderJNI.AudioDecoder_stopDecoding(swigCPtr, this);
  }

  public void reset() {
    NativeAudioDecoderJNI.AudioDecoder_reset(swigCPtr, this);
  }

  public void prepareData() {
    NativeAudioDecoderJNI.AudioDecoder_prepareData(swigCPtr, this);
  }

  public void updateNTPInfo(NTPInfo ntpInfo, String rawNTPInfo, long upTimeAtReception) {
    NativeAudioDecoderJNI.AudioDecoder_updateNTPInfo(swigCPtr, this, NTPInfo.getCPtr(ntpInfo), ntpInfo, rawNTPInfo, upTimeAtReception);
  }

  public void updateGSMInfo(GSMInfo gsmInfo) {
    NativeAudioDecoderJNI.AudioDecoder_updateGSMInfo(swigCPtr, this, GSMInfo.getCPtr(gsmInfo), gsmInfo);
  }

  public void updateGPSInfo(GPSInfo gpsInfo) {
    NativeAudioDecoderJNI.AudioDecoder_updateGPSInfo(swigCPtr, this, GPSInfo.getCPtr(gpsInfo), gpsInfo);
  }

  public void updateInfo(ThriftParamsNative thriftParams) {
    NativeAudioDecoderJNI.AudioDecoder_updateInfo(swigCPtr, this, ThriftParamsNative.getCPtr(thriftParams), thriftParams);
  }

  public void onFailed(FailureParamsNative params) {
    NativeAudioDecoderJNI.AudioDecoder_onFailed(swigCPtr, this, FailureParamsNative.getCPtr(params), params);
  }

  public void onNTPRequired() {
    NativeAudioDecoderJNI.AudioDecoder_onNTPRequired(swigCPtr, this);
  }

  public boolean isIdle() {
    return NativeAudioDecoderJNI.AudioDecoder_isIdle(swigCPtr, this);
  }

  public boolean isListening() {
    return NativeAudioDecoderJNI.AudioDecoder_isListening(swigCPtr, this);
  }

  public boolean hasFailed() {
    return NativeAudioDecoderJNI.AudioDecoder_hasFailed(swigCPtr, this);
  }

  /**
   * Passes recorder timing to native code unchanged: a buffer index plus a steady and a system
   * timestamp.
   */
  public void recorderCallback(short bufferIndex, long steadyTimeStamp, long systemTimeStamp) {
    NativeAudioDecoderJNI.AudioDecoder_recorderCallback(swigCPtr, this, bufferIndex, steadyTimeStamp, systemTimeStamp);
  }

  public void audioSessionCallback(short handleInterruption) {
    NativeAudioDecoderJNI.AudioDecoder_audioSessionCallback(swigCPtr, this, handleInterruption);
  }

  public void onReceive(ThriftParamsNative params) {
    NativeAudioDecoderJNI.AudioDecoder_onReceive(swigCPtr, this, ThriftParamsNative.getCPtr(params), params);
  }

}
