/*
 * Singleton analytics engine that sits between the shared DecoderPrivate and the registered
 * listeners. Settings calls (device id, GSM/GPS info, NTP, neglected data) are forwarded to the
 * decoder. Decoder callbacks for audio levels, audio signals, processor events, status changes and
 * audio support are passed to every live listener under engineLock. Processor events are reshaped
 * first: prepared-file events go to a per-engine PluginFileManager for upload, token events are
 * enriched with the decoder's current token, and thrift messages become partial-codeword params or
 * are dropped.
 */
package com.alreza.analyticsengine.internal;

import com.alreza.CheckedFilePreparedEventParams;
import com.alreza.DecoderPrivate;
import com.alreza.Engine;
import com.alreza.GPSInfo;
import com.alreza.GSMInfo;
import com.alreza.IEngineListener;
import com.alreza.IProcessorEventParams;
import com.alreza.IProcessorStatusParams;
import com.alreza.ISPartialCodewordParams;
import com.alreza.ISThriftParams;
import com.alreza.TokenEventParams;
import com.alreza.analyticsengine.IAnalyticsEngine;
import com.alreza.analyticsengine.IAnalyticsEngineListener;
import com.alreza.analyticsengine.IAnalyticsEngineListenerWithOptionals;
import com.alreza.analyticsengine.ISAudioSignal;
import com.alreza.net.PluginFileManager;
import com.alreza.net.PluginFileManagerListener;
import com.alreza.net.networkmanager.NetworkManager;
import com.alreza.thrift.generated.AudioSignal;
import com.alreza.thrift.generated.PartialCodewordSignal;
import com.alreza.thrift.generated.ThriftMsgType;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * AnalyticsEngine class extends Engine and implements the IAnalyticsEngine
 * interface
 * 
 *
 */
public class AnalyticsEngine extends Engine implements IAnalyticsEngine,
		PluginFileManagerListener {
	/**
	 * AnalyticsEngine's name
	 */
	public static String name = "ANALYTICS";
	/**
	 * Created lazily by getInstance; the constructor is private, so all callers share this one
	 * object and its decoder.
	 */
	private static AnalyticsEngine instance = null;
	private String tag = "AnalyticsEngine";
	/**
	 * Taken once from DecoderPrivate.getInstance in the constructor; every forwarding method and
	 * the token lookups go through it.
	 */
	private DecoderPrivate mDecoder = null;
	/**
	 * Holds one PluginFileManager per engine name, created on that engine's first prepared-file
	 * event and reused afterwards; the map starts sized for a single engine.
	 */
	private HashMap<String, PluginFileManager> pluginFileManagers = new HashMap<String, PluginFileManager>(
			1);
	/**
	 * Stays -1 until setDeviceId is called; deviceId() reports this cached copy rather than asking
	 * the decoder.
	 */
	private int deviceId = -1;

	private AnalyticsEngine() {
		mDecoder = DecoderPrivate.getInstance();
	}

	public static AnalyticsEngine getInstance() {
		if (instance == null)
			instance = new AnalyticsEngine();
		return instance;
	}

	@Override
	public void setEngineParameters(JSONObject engineParameters) {
		
	}

	@Override
	public void setDeviceId(int deviceId) {
		// Kept here and also pushed to the decoder, so both report the same id.
		this.deviceId = deviceId;
		this.mDecoder.setDeviceId(deviceId);
	}

	public int deviceId() {
		return this.deviceId;
	}

	public void setCommunicationSettings(String url, long generatedAfterTime,
			int maxRetries, boolean deleteFileAfterMaxRetries,
			int timeBetweenAttempts) {
		// Nothing is stored in this engine; the values go straight to NetworkManager.Instance.
		NetworkManager.Instance.setCommunicationSettings(url,
				generatedAfterTime, maxRetries, deleteFileAfterMaxRetries,
				timeBetweenAttempts);
	}

	public void prepareData() {
		this.mDecoder.prepareData();
	}

	public void startUpdateNTPInfo() {
		mDecoder.handleNTPRequired();
	}

	public void updateGSMInfo(GSMInfo gsmInfo) {
		mDecoder.updateGSMInfo(gsmInfo);
	}

	public void updateGPSInfo(GPSInfo gpsInfo) {
		mDecoder.updateGPSInfo(gpsInfo);
	}

	public void neglectData(String parameters, IProcessorEventParams eventParams) {
		mDecoder.neglectData(parameters, eventParams);
	}

	public void handleLevelMeasured(short audioLevel) {
		IAnalyticsEngineListener l;
		// Listeners are held weakly, so entries whose target was collected return null and are
		// skipped, and the lock keeps the list from changing during the walk. Each entry is cast
		// to IAnalyticsEngineListener, so only such listeners may be registered.
		synchronized (engineLock) {
			Iterator<WeakReference<IEngineListener>> it = listeners.iterator();
			while (it.hasNext()) {
				l = (IAnalyticsEngineListener) it.next().get();
				if (l != null)
					l.onLevelMeasured(audioLevel);
			}
		}
	}

	public void audioDecoderAudioSignal(AudioSignal audioSignal) {
		IAnalyticsEngineListener l;
		synchronized (engineLock) {
			Iterator<WeakReference<IEngineListener>> it = listeners.iterator();
			while (it.hasNext()) {
				WeakReference<IEngineListener> reference = it.next();
				l = (IAnalyticsEngineListener) reference.get();
				// Every live listener still gets the plain level, so listeners without the
				// optional interface see the same data as from handleLevelMeasured.
				if (l != null)
					l.onLevelMeasured(audioSignal.audioLevel);
				// only listeners implementing the optional interface get the full signal
				IEngineListener candidate = reference.get();
				IAnalyticsEngineListenerWithOptionals optionalsListener = candidate instanceof IAnalyticsEngineListenerWithOptionals
						? (IAnalyticsEngineListenerWithOptionals) candidate
						: null;
				// The thrift AudioSignal is copied field by field into an ISAudioSignal, so
				// listeners receive the engine's own type.
				if (optionalsListener != null)
					optionalsListener.audioSignalReceived(new ISAudioSignal(
							audioSignal.audioLevel,
							audioSignal.firstInvalidSample,
							audioSignal.lastInvalidSample,
							audioSignal.numberInvalidSamples,
							audioSignal.repeatedBuffer,
							audioSignal.systemTimeStamp));
			}
		}
	}

	public void start() {
	}

	public void pause() {
	}

	public void stop() {
	}

	public boolean isRunning() {
		return true;
	}

	public boolean isPaused() {
		return false;
	}

	public void processEventParams(String engine,
			IProcessorEventParams eventParams) {
		// Prepared-file events end here: they are handed to that engine's uploader and never reach
		// the listeners.
		if (eventParams instanceof CheckedFilePreparedEventParams) {
			if (!pluginFileManagers.containsKey(engine))
				pluginFileManagers.put(engine, new PluginFileManager(engine,
						this));
			PluginFileManager fileMgr = pluginFileManagers.get(engine);
			fileMgr.uploadFiles((CheckedFilePreparedEventParams) eventParams);
		} else {
			if (eventParams instanceof TokenEventParams) {
				// The incoming token event is wrapped with the decoder's current token id and its
				// state as an int, so listeners see the token as it stands now.
				String tokenId = mDecoder.currentToken().tokenId;
				int tokenState = mDecoder.currentToken().tokenState.asInt();
				eventParams = new TokenEventParams(tokenId, tokenState,
						(TokenEventParams) eventParams);
			}
			if (eventParams instanceof ISThriftParams) // converts thrift
														// messages to partial codeword params
			{
				ISThriftParams tp = (ISThriftParams) eventParams;
				Object o = tp
						.returnMessageOfType(ThriftMsgType.PartialCodewordSignal);
				// Only a PartialCodewordSignal payload is converted; any other or missing payload
				// ends the call and no listener is told.
				if ((o != null) && (o instanceof PartialCodewordSignal)) {
					PartialCodewordSignal codewordSignal = (PartialCodewordSignal) o;
					eventParams = new ISPartialCodewordParams(
							codewordSignal.pluginName, codewordSignal.encoderID,
							codewordSignal.timeShift, codewordSignal.startTime,
							codewordSignal.stopTime, codewordSignal.startTimeFinal,
							codewordSignal.stopTimeFinal, codewordSignal.encodingScheme,
							codewordSignal.metricInit, codewordSignal.metricSum,
							codewordSignal.metricNMerge, codewordSignal.nCodewords,
							codewordSignal.firstCodeword, codewordSignal.timeSeqStart);
				} else {
					return; // no representation yet - return
				}

			}

			// Whatever eventParams now holds (the original, the enriched token or the converted
			// codeword) is what listeners receive.
			synchronized (engineLock) {
				for (WeakReference<IEngineListener> reference : listeners) {
					IAnalyticsEngineListener l = (IAnalyticsEngineListener) reference
							.get();
					if (l != null)
						l.onProcessorEvent(engine, eventParams);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void handleProcessorStatusChanged(String engine,
			IProcessorStatusParams statusParams) {
		IAnalyticsEngineListener l;
		synchronized (engineLock) {
			Iterator<WeakReference<IEngineListener>> it = listeners.iterator();
			while (it.hasNext()) {
				l = (IAnalyticsEngineListener) it.next().get();
				if (l != null)
					l.onProcessorStatusChanged(engine, statusParams);
			}
		}
	}

	public void handleAudioSupport(int maxSampleRate) {
		synchronized (engineLock) {
			for (WeakReference<IEngineListener> reference : listeners) {
				if (reference != null) {
					IAnalyticsEngineListener l = (IAnalyticsEngineListener) reference
							.get();
					if (l != null) {
						l.onAudioSupport(maxSampleRate);
					}
				}
			}
		}
	}

	public boolean allowsComplianceEngine() {
		// True only when the decoder's current token lists the COMPLIANCE engine as allowed.
		if (this.mDecoder.currentToken().allowsEngine("COMPLIANCE"))
			return true;
		else
			return false;
	}
}
