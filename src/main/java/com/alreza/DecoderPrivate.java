/*
 * Runs the single decoder. The private constructor takes the native AudioDecoder, starts a daemon
 * thread running an AudioDecoderListenerDecoupler around a NativeListener, and starts the message
 * bus. Calls such as startDecoding, configure and setDeviceId go straight to the native decoder.
 * setToken stores the parsed token, forwards a valid one and informs token listeners. Native
 * callbacks return through NativeListener, which fans state changes out to the DecoderListeners
 * and hands converted processor events to each authorised engine. setApplicationContext must run
 * before getInternalFilePath, or before connecting the content engine, because both read the
 * stored context.
 */
package com.alreza;

import android.content.Context;
import android.content.pm.PackageManager;

import com.alreza.analyticsengine.internal.AnalyticsEngine;
import com.alreza.analyticsengine.internal.SDKAnalytics;
import com.alreza.contentengine.internal.ContentEngine;
import com.alreza.eventengine2.internal.EventEngine2;
import com.alreza.log.Logger;
import com.alreza.messaging.Messenger;
import com.alreza.net.Reachability;
import com.alreza.net.networkmanager.NetworkManager;
import com.alreza.net.networkmanager.RequestCompleteListener;
import com.alreza.thrift.generated.AudioSignal;
import com.alreza.thrift.generated.ThriftMsgType;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.AbstractMap;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The decoder: owns the native AudioDecoder, hears it on a thread of its own through an
 * AudioDecoderListenerDecoupler, and passes what it hears to the decoder listeners and to each
 * engine that the token has authorised.
 */
public class DecoderPrivate extends Decoder {
    private static final String TAG = "Decoder";
    /**
     * Created lazily by the synchronized getInstance, so only one decoder and one listener thread
     * exist.
     */
    private static DecoderPrivate instance = null;
    /**
     * The app's version name, known once the context is set.
     */
    public static String AppVersion = null;

    private final AudioDecoder mAudioDecoder;
    final AudioDecoderListenerDecoupler mDecoupler;
    /**
     * Copy-on-write lets the decoupler's thread iterate the listeners while registerListener adds
     * to them from another thread, with no lock. addIfAbsent keeps one entry per listener.
     */
    private final CopyOnWriteArrayList<DecoderListener> mListeners = new CopyOnWriteArrayList<>();
    private Context mContext = null;
    /**
     * Starts as a token parsed from null. Engines are checked against this token until setToken
     * runs.
     */
    private DecoderToken mToken = new DecoderToken(null);
    /**
     * Stays -1 until setDeviceId runs, so a token request made before then sends "-1".
     */
    private int mDeviceId = -1;

    /**
     * Takes the answer to a token request as the new token.
     */
    private final RequestCompleteListener mTokenRequestListener = (url, params, uploadFile, responseCode, responseMessage, responseData) -> {
        // Any answer other than HTTP 200 with a body leaves the current token unchanged. A good
        // body is decoded with the platform charset and goes through setToken, which requests
        // again if the new token is valid and names a server.
        if (responseCode == HttpURLConnection.HTTP_OK && responseData != null)
            setToken(new String(responseData));
    };

    private DecoderPrivate() {
        mAudioDecoder = AudioDecoder.getInstance();
        mDecoupler = new AudioDecoderListenerDecoupler(mAudioDecoder, new NativeListener());
        Thread listenerThread = new Thread(mDecoupler, "DecoderListener");
        listenerThread.setDaemon(true);
        listenerThread.start();
        Messenger.startMessageBus();
    }

    public static synchronized DecoderPrivate getInstance() {
        if (instance == null)
            instance = new DecoderPrivate();
        return instance;
    }

    @Override
    public void setApplicationContext(Context context) {
        mContext = context;
        try {
            // On NameNotFoundException, AppVersion keeps its previous value (null on the first
            // call), and the rest of the setup still runs.
            AppVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.exception(TAG, e);
        }
        NetworkManager.Instance.setApplicationContext(context);
        context.registerComponentCallbacks(new SDKAnalytics());
    }

    @Override
    public void registerListener(DecoderListener listener) {
        mListeners.addIfAbsent(listener);
    }

    /**
     * Only a valid token reaches the native decoder; one that names a server also asks it for a
     * newer one.
     */
    @Override
    public void setToken(String tokenString) {
        DecoderToken token = new DecoderToken(tokenString);
        // The token is stored even when invalid. An invalid string therefore replaces the token
        // that engines are checked against, while the native decoder keeps the last valid one.
        mToken = token;
        if (token.isValid()) {
            mAudioDecoder.setToken(tokenString);
            if (token.server != null)
                NetworkManager.Instance.requestToken(token.server, token.md5, Integer.toString(mDeviceId), mTokenRequestListener);
        }
        // Listeners that also implement ITokenUpdateListener hear of every token, valid or not.
        for (DecoderListener listener : mListeners) {
            if (listener instanceof ITokenUpdateListener)
                ((ITokenUpdateListener) listener).onTokenUpdated(token.tokenId, token.startDate, token.endDate, token.ttl);
        }
    }

    public DecoderToken currentToken() {
        return mToken;
    }

    @Override
    public IEngine connectEngineListener(IEngineListener listener, Class<? extends IEngine> engineInterfaceType) {
        // An UnlicensedEngineException thrown by any step below is logged and becomes a null
        // result, just as a null engine does.
        try {
            Engine engine = Engine.getEngineOfType(engineInterfaceType, mToken);
            if (engine != null) {
                engine.registerListener(listener);
                engine.start();
                // Only the content engine gets the context and a Reachability. Both use mContext,
                // which is null if setApplicationContext has not run.
                if (engine instanceof ContentEngine) {
                    ((ContentEngine) engine).setApplicationContext(mContext);
                    ((ContentEngine) engine).setReachability(new Reachability(mContext));
                }
            }
            return engine;
        } catch (UnlicensedEngineException e) {
            Logger.error(TAG, e.getMessage());
            return null;
        }
    }

    @Override
    public void startDecoding() {
        mAudioDecoder.startDecoding();
    }

    @Override
    public void stopDecoding() {
        mAudioDecoder.stopDecoding();
    }

    public void configure(Map<String, IConfigurationParameter> configuration) {
        mAudioDecoder.configure(configuration);
    }

    public void setDeviceId(int deviceId) {
        mDeviceId = deviceId;
        mAudioDecoder.setDeviceId(deviceId);
    }

    public void prepareData() {
        mAudioDecoder.prepareData();
    }

    public void handleNTPRequired() {
        mAudioDecoder.onNTPRequired();
    }

    public void updateGSMInfo(GSMInfo gsmInfo) {
        mAudioDecoder.updateGSMInfo(gsmInfo);
    }

    public void updateGPSInfo(GPSInfo gpsInfo) {
        mAudioDecoder.updateGPSInfo(gpsInfo);
    }

    /**
     * Reported to the decoder listeners as a failure of the decoder.
     */
    public void onFailed(String message) {
        mAudioDecoder.onFailed(new FailureParamsNative(message));
    }

    /**
     * Discards the prepared files of checked-file params.
     */
    public void neglectData(String parameters, IProcessorEventParams eventParams) {
        Logger.debug(TAG, "Neglecting data of " + parameters);
        // Other kinds of params have no files and are only logged. Each path is deleted with
        // File.delete, and a false result (a missing file, for example) is ignored.
        if (eventParams instanceof CheckedFilePreparedEventParams) {
            for (AbstractMap.SimpleEntry<String, byte[]> pathAndCheck : ((CheckedFilePreparedEventParams) eventParams).mPathsToPreparedFilesAndChecks) {
                new File(pathAndCheck.getKey()).delete();
            }
        }
    }

    public String getInternalFilePath() {
        // Needs setApplicationContext first; without it mContext is null and this line throws
        // NullPointerException.
        return mContext.getFilesDir().getAbsolutePath();
    }

    /**
     * The engines that hear the decoder, each only while the token authorises it.
     */
    private static Engine[] engines() {
        // Builds a new array on each call. Engines hear each event in this order: EventEngine2,
        // then AnalyticsEngine, then ContentEngine.
        return new Engine[] { EventEngine2.getInstance(), AnalyticsEngine.getInstance(), ContentEngine.getInstance() };
    }

    /**
     * Runs on the decoupler's thread.
     */
    private class NativeListener extends IAudioDecoderListener {
        @Override
        public void onStartListening() {
            for (DecoderListener listener : mListeners)
                listener.onDecoderStartedListening();
        }

        @Override
        public void onStartIdle() {
            for (DecoderListener listener : mListeners)
                listener.onDecoderIdle();
        }

        @Override
        public void onResetComplete() {
            for (DecoderListener listener : mListeners)
                listener.onDecoderResetComplete();
        }

        @Override
        public void onFailed(FailureParamsNative params) {
            String message = params.getMMessage();
            // One timestamp, taken when this callback runs on the decoupler's thread, is shared by
            // all listeners.
            Date failureTime = new Date();
            for (DecoderListener listener : mListeners)
                listener.onDecoderFailed(message, failureTime);
        }

        @Override
        public void onProcessorEvent(String sender, IProcessorEventParamsNative nativeParams) {
            // The factory gives null for params it cannot convert, and such an event reaches no
            // engine.
            IProcessorEventParams params = ProcessorEventParamsFactory.Create(nativeParams);
            if (params == null)
                return;
            AnalyticsEngine analytics = AnalyticsEngine.getInstance();
            // An AudioSignal message goes to analytics through its own call first. Analytics then
            // receives the same params again in the loop below, through processEventParams.
            if (params instanceof ISThriftParams && ((ISThriftParams) params).getType() == ThriftMsgType.AudioSignal && analytics.isAuthorised())
                analytics.audioDecoderAudioSignal((AudioSignal) ((ISThriftParams) params).returnMessageOfType(ThriftMsgType.AudioSignal));
            for (Engine engine : engines()) {
                // Authorisation is checked for each event, so an engine that stops being
                // authorised receives no more events.
                if (engine.isAuthorised())
                    engine.processEventParams(sender, params);
            }
        }

        @Override
        public void onProcessorStatusChanged(String sender, IProcessorStatusParamsNative params) {
            // Status changes and audio support go only to analytics, and only while it is
            // authorised.
            AnalyticsEngine analytics = AnalyticsEngine.getInstance();
            if (analytics.isAuthorised())
                analytics.handleProcessorStatusChanged(sender, params);
        }

        @Override
        public void onAudioSupport(int sampleRate) {
            AnalyticsEngine analytics = AnalyticsEngine.getInstance();
            if (analytics.isAuthorised())
                analytics.handleAudioSupport(sampleRate);
        }
    }
}
