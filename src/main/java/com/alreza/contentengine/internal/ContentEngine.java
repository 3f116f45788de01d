/*
 * A single shared engine that links the messaging layer to an app's WebView and to the decoder's
 * cache settings. processEventParams takes thrift messages: content signals with the "action" key
 * go to the WebView at once, or later through a notification and alarm when they carry a delay,
 * and download status signals go to each registered listener. It copies bundled assets into
 * internal storage on a worker thread, reports platform info, and starts asset downloads when the
 * network and download policy allow, all through configuration maps passed to the decoder. Callers
 * must use setWebViewRef, setReachability, setApplicationContext and setNotificationConfiguration
 * before signals arrive, or actions are dropped or fail.
 */
package com.alreza.contentengine.internal;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alreza.AlarmReceiver;
import com.alreza.ConfigurationParameter;
import com.alreza.DecoderPrivate;
import com.alreza.Engine;
import com.alreza.IConfigurationParameter;
import com.alreza.IEngineListener;
import com.alreza.IProcessorEventParams;
import com.alreza.ISThriftParams;
import com.alreza.contentengine.IContentEngine;
import com.alreza.contentengine.IContentEngineListener;
import com.alreza.contentengine.ISWebViewFragment;
import com.alreza.log.Logger;
import com.alreza.messaging.Messenger;
import com.alreza.net.Reachability;
import com.alreza.net.ReachabilityListener;
import com.alreza.thrift.generated.ContentSignal;
import com.alreza.thrift.generated.DownloadStatusSignal;
import com.alreza.thrift.generated.NotificationData;
import com.alreza.thrift.generated.ThriftMsgType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements ReachabilityListener so that, once setReachability attaches it, network changes
 * arrive through wifiChanged.
 */
public class ContentEngine extends Engine implements IContentEngine, ReachabilityListener {
    private static final String TAG = "ContentEngine";
    public static String name = "CONTENT";
    /**
     * Store desired download policy
     */
    private IContentEngine.DownloadPolicy mDownloadPolicy;
    /**
     * Static and incremented once for each accepted delayed action, so the first scheduled
     * notification uses 1. It is the request code of both PendingIntents and the notification id,
     * so each scheduled action keeps its own intents under FLAG_UPDATE_CURRENT.
     */
    private static int notIDCounter = 0;
    /**
     * Empty until setNotificationConfiguration runs; both intents built for a delayed action carry
     * this as their action.
     */
    public static String mIntentAction = "";
    /**
     * The what code of the worker-thread message that copies an asset folder.
     */
    private final int msgTypeCopyAsset = 1;
    /**
     * Model of the manager to set configuration to.
     */
    private final DecoderPrivate mDecoder = DecoderPrivate.getInstance();
    private Reachability mReachability = null;
    /**
     * Null until setReachability runs; it drives the download policy checks and the netStatus
     * field added to action values.
     */
    private Reachability.NetworkStatus mCurrentNetworkStatus;
    /**
     * Stays null until setWebViewRef runs, which is different from a reference whose controller
     * has been collected; methods here check for both.
     */
    private WeakReference<WebViewController> mWebView = null;
    /**
     * Starts as a reference to null, so get() returns null instead of throwing before
     * setApplicationContext runs.
     */
    private WeakReference<Context> mContext = new WeakReference<>(null);
    private Class<? extends Activity> mNotificationActivityClass = null;
    /**
     * -1 means no icon has been set; delayed actions are refused while it stays -1.
     */
    private int mNotificationIcon = -1;
    /**
     * The URL of the last emitted action; webviewEmit(Intent) compares an incoming URL with it,
     * ignoring case, to decide whether to close the open view first.
     */
    private String mLastUrl = "";
    /**
     * Unique ids of delayed actions that are scheduled but not yet emitted. A second signal with
     * the same id is ignored until emitting that action removes the id.
     */
    ArrayList<String> actionsMap = new ArrayList<String>();
    /**
     * Started in the constructor and never stopped, so asset copies run one at a time in the order
     * they were queued.
     */
    HandlerThread mWorkerThread = new HandlerThread("ContentEngineWorkerThread");
    public Handler mThreadHandler = null;

    /**
     * The default policy is Manual, so nothing downloads on its own until setUrlAndDownloadPolicy
     * picks another policy.
     */
    private ContentEngine() {
        Logger.debug(TAG, "ContentEngine constructor");
        mDownloadPolicy = IContentEngine.DownloadPolicy.DownloadPolicy_Manual;
        // The thread must be started first, because HandlerThread.getLooper returns null for a
        // thread that is not running.
        mWorkerThread.start();
        mThreadHandler = new Handler(mWorkerThread.getLooper()) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case msgTypeCopyAsset: {
                        // The payload queued by prepareAsset.
                        AssetToCopy asset = (AssetToCopy)msg.obj;
                        Log.d(TAG, "Starting copying asset "+asset.mAssetPath);
                        String newAssetPath = copyAssetDirectory(asset.mContext.getAssets(),asset.mTargetPath,asset.mAssetPath);
                        Log.d(TAG, "Done copying asset "+asset.mAssetPath);
                        // A null path means listing or folder creation failed; the decoder then
                        // keeps its old asset settings.
                        if(newAssetPath != null) {
                            Log.d(TAG, "cacheAssetsPath: " + newAssetPath);
                            // Tells the decoder that the assets may be moved and where they now
                            // live, as target plus "/" plus asset, e.g. ".../CacheAssets" and
                            // "web" give ".../CacheAssets/web". The LinkedHashMap keeps the order
                            // in which they were added.
                            IConfigurationParameter assetsPathConfMove = new ConfigurationParameter<Boolean>("alreza_CacheProcessor_assetsCanBeMoved", true) {};
                            IConfigurationParameter assetsPathConfName = new ConfigurationParameter<String>("alreza_CacheProcessor_assetsPath", asset.mTargetPath + "/" + asset.mAssetPath) {};
                            Map<String, IConfigurationParameter> configuration = new LinkedHashMap<String, IConfigurationParameter>();
                            configuration.put(assetsPathConfMove.getName(),assetsPathConfMove);
                            configuration.put(assetsPathConfName.getName(),assetsPathConfName);
                            mDecoder.configure(configuration);
                        }
                        break;
                    }
                }
            }
        };
    }

    /**
     * The holder class is initialised only on the first getInstance call, and class initialisation
     * runs once, so exactly one engine is built, lazily.
     */
    private static class SingletonWrapper {
        public static ContentEngine instance = new ContentEngine();
    }

    //Singleton Implementation
    public static ContentEngine getInstance() {
        return SingletonWrapper.instance;
    }

    /**
     * Set application context, used to schedule notifications.
     */
    @Override
    public void setApplicationContext(Context context) {
        // Held weakly so the engine does not keep the context alive; if it has been collected,
        // delayed actions are logged and dropped.
        mContext = new WeakReference<Context>(context);
    }

    /**
     * Engine parameters are not used by this engine.
     */
    @Override
    public void setEngineParameters(JSONObject engineParameters) {
    }

    /**
     * Set information about what activity and icon should be used when displaying notifications
     *
     * @param activityClass The type of activity to display in a notification.
     * @param icon          The icon resource ID to display in the notification.
     */
    @Override
    public void setNotificationConfiguration(Class<? extends Activity> activityClass, int icon) {
        // An empty application ID selects the default intent action.
        setNotificationConfiguration(activityClass, icon, "");

    }

    @Override
    public void setNotificationConfiguration(Class<? extends Activity> activityClass, int icon, String applicationID) {
        mNotificationActivityClass = activityClass;
        mNotificationIcon = icon;
        // A null applicationID throws here. Any other value gets the suffix, so each app gets its
        // own action string.
        if (!applicationID.isEmpty()) {
            mIntentAction = applicationID + ICONTENT_ENGINE_ACTION_SUFFIX;
        } else {
            mIntentAction = ICONTENT_ENGINE_ACTION;
        }
    }
    @Override
    public void webviewEmit(Intent intent) {

        // Reads the extras of an intent built by scheduleWebviewEmit, so extras and a URL must be
        // present; a null URL throws on the comparison.
        String targetURL = intent.getExtras().getString(ICONTENT_ENGINE_SIGNAL_URL);
        // A different page closes the open view before the new action loads; the same URL,
        // ignoring case, reuses it. This calls closeWebView, which needs setWebViewRef to have
        // run.
        if(!targetURL.equalsIgnoreCase(mLastUrl)){
            closeWebView();
        }
        String key = intent.getExtras().getString(ICONTENT_ENGINE_SIGNAL_KEY);
        String value = intent.getExtras().getString(ICONTENT_ENGINE_SIGNAL_VALUE);
        String uniqueId = intent.getExtras().getString(ICONTENT_ENGINE_SIGNAL_UNIQUEID);
        //Initiate the action if an action.
        webviewEmit(key, value, targetURL,uniqueId,true);
        NotificationData data = new NotificationData(uniqueId, key, targetURL, value);
        // Reports the tapped notification to the messaging layer whether or not the WebView emit
        // succeeded.
        Messenger.sendMessage(new ISThriftParams(data));
    }

    /**
     * Webview emit.
     * If it is an action trigger webView
     * else ignore it.
     */
    private void webviewEmit(final String key, String value, String url, String uniqueId, boolean fromClick) {
        //If the signals should be emitted.
        if (key.equals("action")) {

            // Only "action" keys reach this point; other keys are ignored without any report.
            if (mWebView == null) {
                Log.e(TAG, "mISWebView cannot be null, Have you called setWebViewRef?");
                mDecoder.onFailed("mISWebView cannot be null, Have you called setWebViewRef?");
            } else {

                // Each listener gets its own webviewWillLoad callback posted to the main looper
                // with no delay. These run after the current main-thread work, so when this is
                // called on the main thread, the emit below happens before the callbacks.
                synchronized (engineLock) {
                    for (WeakReference<IEngineListener> weakRef : listeners) {
                        Handler mainHandler = new Handler(Looper.getMainLooper());

                        mainHandler.postDelayed(new ListenerRunnable(weakRef) {

                            @Override
                            public void run() {
                                // Every registered listener must implement IContentEngineListener,
                                // or this cast throws on the main thread.
                                IContentEngineListener listener = (IContentEngineListener) mListenerRef.get();
                                if (listener == null) {
                                    Logger.error(TAG, "IContentEngineListener is NULL!! ");
                                    return;
                                }

                                listener.webviewWillLoad();
                            }

                        }, 0);
                    }
                }
                WebViewController webview = mWebView.get();
                if (webview == null) {
                    Log.wtf(TAG, "WebViewListener cannot be null, Have you called setWebViewRef?");
                    mDecoder.onFailed("WebViewListener cannot be null, Have you called setWebViewRef?");
                } else {
                    Log.d(TAG, "Emit the action. " + key);
                    Log.d(TAG, "Emit the URL. " + url);
                    // Recorded before emitting, so the next webviewEmit(Intent) compares against
                    // this URL.
                    mLastUrl = url;
                    webview.emit(key, value, url, fromClick);
                    // Frees the id so the same action can be scheduled again; immediate emits pass
                    // an empty id and normally remove nothing.
                    if (actionsMap.contains(uniqueId)) {
                        actionsMap.remove(uniqueId);
                    }
                }
            }
        }
    }

    /**
     * For a delayed action this method builds a notification that opens the notification activity
     * and hands it to AlarmReceiver through the AlarmManager, to fire after the given delay.
     * Anything else is emitted to the WebView right away.
     */
    private void scheduleWebviewEmit(final String key, final String value, final String url, final long secondsDelay, NotificationInfo notInfo) {
        // The WebView reference is checked before the key, so even non-action signals report a
        // failure when setWebViewRef has not run.
        if (mWebView == null) {
            Log.e(TAG, "mISWebView cannot be null, Have you called setWebViewRef?");
            mDecoder.onFailed("mISWebView cannot be null, Have you called setWebViewRef?");
        } else {
            //If the signals should be emitted.
            if (key.equals("action") && secondsDelay > 0) {
                Context context = mContext.get();
                if (context == null) {
                    Log.e(TAG, "Content engine context not set!");
                } else if (mNotificationIcon == -1) {
                    Log.e(TAG, "Icon not set.");
                } else {
                    String uniqueID = notInfo.mNotId;
                    //If actionID exist in the list ignore.
                    if(actionsMap.contains(uniqueID)){
                        Log.d(TAG, "Ignoring actionID, already in the list.");
                    } else {
                        Log.d(TAG, "Adding actionID = " + uniqueID + " to the actionMap list.");
                        actionsMap.add(uniqueID);
                        // Incremented before use, so request codes and notification ids start at
                        // 1.
                        notIDCounter++;
                        //Create an intent to launch the notification activity.
                        Intent notificationIntent = new Intent(context, mNotificationActivityClass);
                        notificationIntent.setAction(mIntentAction);
                        notificationIntent.putExtra(ICONTENT_ENGINE_SIGNAL_KEY, key);
                        notificationIntent.putExtra(ICONTENT_ENGINE_SIGNAL_VALUE, value);
                        notificationIntent.putExtra(ICONTENT_ENGINE_SIGNAL_URL, url);
                        notificationIntent.putExtra(ICONTENT_ENGINE_SIGNAL_UNIQUEID, notInfo.mNotId);

                        // A separate request code for each action keeps FLAG_UPDATE_CURRENT from
                        // overwriting the extras of an earlier pending notification.
                        final PendingIntent notificationPendingIntent = PendingIntent.getActivity(context, notIDCounter, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        final Notification notificationCompat = new NotificationCompat.Builder(context)
                                .setContentTitle(notInfo.mTitle)
                                .setContentText(notInfo.mBody)
                                .setSmallIcon(mNotificationIcon)
                                .setContentIntent(notificationPendingIntent)
                                .setPriority(Notification.PRIORITY_HIGH)
                                .setDefaults(Notification.DEFAULT_ALL)
                                .build();
                        // Auto-cancel removes the notification from the tray once it is tapped.
                        notificationCompat.flags |= Notification.FLAG_AUTO_CANCEL;

                        Log.d(TAG, "scheduled notifications with notID ==" + notIDCounter);

                        // The built notification and its id travel in this broadcast intent,
                        // together with the same signal extras.
                        Intent alarmManagerIntent = new Intent(context, AlarmReceiver.class);
                        alarmManagerIntent.putExtra(AlarmReceiver.NOTIFICATION_ID, notIDCounter);
                        alarmManagerIntent.putExtra(AlarmReceiver.NOTIFICATION, notificationCompat);

                        alarmManagerIntent.setAction(mIntentAction);
                        alarmManagerIntent.putExtra(ICONTENT_ENGINE_SIGNAL_KEY, key);
                        alarmManagerIntent.putExtra(ICONTENT_ENGINE_SIGNAL_VALUE, value);
                        alarmManagerIntent.putExtra(ICONTENT_ENGINE_SIGNAL_URL, url);
                        alarmManagerIntent.putExtra(ICONTENT_ENGINE_SIGNAL_UNIQUEID, notInfo.mNotId);

                        final PendingIntent alarmManagerPendingIntent = PendingIntent.getBroadcast(context, notIDCounter, alarmManagerIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        // 1000 is for millisecond
                        final long futureInMillis = SystemClock.elapsedRealtime() + (1000 * secondsDelay);
                        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                        // ELAPSED_REALTIME_WAKEUP measures time since boot, including sleep, and
                        // wakes the device. On newer Android versions set() may deliver the alarm
                        // a little late.
                        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, alarmManagerPendingIntent);
                    }
                }
            } else {
                // A non-action key or a delay of zero or less comes here with an empty id and
                // fromClick false, and webviewEmit drops any key other than "action".
                webviewEmit(key, value, url, "", false);
            }
        }
    }

    @Override
    public void processEventParams(String sender, IProcessorEventParams eventParams) {
        // Events that are not thrift messages are ignored.
        if (eventParams instanceof ISThriftParams) {

            //If its a content signal then plug it out
            Object contentSignalObj = ((ISThriftParams) eventParams).returnMessageOfType(ThriftMsgType.ContentSignal);
            Object downloadStatusObj = ((ISThriftParams) eventParams).returnMessageOfType(ThriftMsgType.DownloadStatusSignal);

            // If a message holds both kinds, only the content signal is handled.
            if (contentSignalObj instanceof ContentSignal) {
                //Handle signals
                ContentSignal contentSignal = (ContentSignal) contentSignalObj;
                String value = contentSignal.emitValue;
                NotificationInfo notInfo = null;
                //If the signals should be emitted.
                if (contentSignal.emitKey.equals("action")) {
                    Log.d(TAG, "Got an action.");

                    // Splices a netStatus field in before the last closing brace. It also drops
                    // the one character just before that brace, so the value must have a character
                    // such as a newline there: "{\"a\":1\n}" becomes
                    // "{\"a\":1,\n\"netStatus\":\"ReachableViaWiFi\"\n}". A value without '}'
                    // throws, and so does a null network status (before setReachability runs).
                    value = value.substring(0, value.lastIndexOf('}') - 1) + ",\n" +
                            "\"netStatus\":\"" + getNetworkStatusStringFromStatus(mCurrentNetworkStatus) + "\"\n" + "}";
                    Log.d(TAG, "Value: " + value);
                    Log.d(TAG, "URL: " + contentSignal.url);
                    // Only actions get notification info; an empty title or body falls back to the
                    // defaults.
                    notInfo = new NotificationInfo(contentSignal.notificationId, contentSignal.notificationTitle, contentSignal.notificationText);
                }
                scheduleWebviewEmit(contentSignal.emitKey, value, contentSignal.url, contentSignal.secondsDelay, notInfo);
            } else if (downloadStatusObj != null && downloadStatusObj instanceof DownloadStatusSignal) {
                DownloadStatusSignal downloadStatusSignal = (DownloadStatusSignal) downloadStatusObj;
                if (downloadStatusSignal != null) {
                    // Unlike the WebView callbacks, download status callbacks run at once on the
                    // caller's thread, while the lock is held.
                    synchronized (engineLock) {
                        for (WeakReference<IEngineListener> weakRef : listeners) {

                            IContentEngineListener listener = (IContentEngineListener) weakRef.get();
                            if (listener == null) {
                                Logger.error(TAG, "IContentEngineListener is NULL!! ");
                                continue;
                            }

                            switch (downloadStatusSignal.downloadStatusType) {

                                case pending: {
                                    listener.assetDownloadPending(downloadStatusSignal.assetId, downloadStatusSignal.filename);
                                }
                                break;

                                case complete: {
                                    listener.assetDownloadComplete(downloadStatusSignal.assetId, downloadStatusSignal.filename);
                                }
                                break;

                                case failed: {
                                    listener.assetDownloadFailed(downloadStatusSignal.assetId, downloadStatusSignal.filename);
                                }
                                break;
                                // Any status type not listed is reported as a failure.
                                default:
                                    listener.assetDownloadFailed(downloadStatusSignal.assetId, downloadStatusSignal.filename);
                                    break;
                            }

                        }
                    }
                } else {
                    Logger.error(TAG, "downloadStatusSignal is NULL!! ");
                }

            }
        }
    }

    @Override
    public void prepareAsset(Context context, String asset) {
        // mkdir creates only the last folder, so the decoder's internal path must already exist.
        String targetPath = mDecoder.getInternalFilePath() + "/CacheAssets";
        File target = new File(targetPath);
        if (!target.exists()) {
            boolean success = target.mkdir();
            if (!success) {
                Log.w(TAG, "Creating folder " + targetPath + " failed, aborting asset preparation ");
                return;
            }
        }
        // copy the asset
        mThreadHandler.sendMessage(mThreadHandler.obtainMessage(msgTypeCopyAsset,new AssetToCopy(context,asset,targetPath)));
    }
    @Override
    public void setUrlAndDownloadPolicy(String url, DownloadPolicy policy) {
        // Stored before building the JSON, so the policy changes even if the steps below fail.
        mDownloadPolicy = policy;

        try {
            Map<String, IConfigurationParameter> config = new LinkedHashMap<String, IConfigurationParameter>();
            String appVersion = DecoderPrivate.AppVersion;
            String profile = android.os.Build.MODEL;
            String platform = "android";
            String version = android.os.Build.VERSION.RELEASE;
            // A language and a country such as "en" and "GB" give "en-GB"; an empty country gives
            // "en-".
            String locale = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
            JSONObject obj = new JSONObject();
            JSONObject app = new JSONObject();
            app.put("version", appVersion);
            obj.put("app", app);
            JSONObject device = new JSONObject();
            device.put("profile", profile);
            device.put("platform", platform);
            device.put("os", version);
            device.put("locale", locale);
            obj.put("device", device);
            JSONObject location = new JSONObject();
            location.put("lat", 0);
            location.put("lon", 0);
            location.put("country", "UK");
            obj.put("location", location);
            // The resulting JSON has the shape
            // {"app":{"version"},"device":{"profile","platform","os","locale"},"location":{"lat":0,"lon":0,"country":"UK"},"url"}.
            obj.put("url", url);

            String jsonStr = obj.toString();
            IConfigurationParameter json = new ConfigurationParameter<String>("alreza_CacheProcessor_platformInfo", jsonStr) {
            };
            config.put(json.getName(), json);
            DecoderPrivate.getInstance().configure(config);
        } catch (Exception e) {
            Log.d(TAG, "Could not get device info: "+e.getLocalizedMessage());
            // On any failure the method returns, so no policy download is tried.
            return;
        }

        /**
         * Now attempt to download the assets according to the policy
         */
        downloadAssetBundlesAccordingToPolicy();
    }

    @Override
    public void setWebViewRef(ISWebViewFragment webView) {
        // Makes this engine the controller's delegate. Only a weak reference is kept, so the
        // engine does not keep the fragment's controller alive.
        WebViewController controller = webView.controller();
        controller.setDelegate(this);
        mWebView = new WeakReference<WebViewController>(controller);
    }

    @Override
    public void downloadAssetBundles() {

        // Sets the flag to true and then, in a second configure call, back to false, so each call
        // hands the decoder a set flag followed by a cleared one.
        IConfigurationParameter downloadNow = new ConfigurationParameter<Boolean>("alreza_CacheProcessor_downloadNow", true) {
        };
        Map<String, IConfigurationParameter> configuration = new LinkedHashMap<String, IConfigurationParameter>();
        configuration.put(downloadNow.getName(), downloadNow);
        mDecoder.configure(configuration);


        IConfigurationParameter downloadNowOff = new ConfigurationParameter<Boolean>("alreza_CacheProcessor_downloadNow", false) {
        };
        Map<String, IConfigurationParameter> configurationOff = new LinkedHashMap<String, IConfigurationParameter>();
        configurationOff.put(downloadNowOff.getName(), downloadNowOff);
        mDecoder.configure(configurationOff);

    }

    @Override
    public void wifiChanged(final Reachability.NetworkStatus netStatus) {
        Log.d(TAG, "WIFI Changed!");
        // Only a real change is sent to the page, as {"id":"ReachableViaWiFi"} for example.
        if (mCurrentNetworkStatus != netStatus) {
            String netStatusString = "{\"id\":\"" + getNetworkStatusStringFromStatus(netStatus) + "\"}";
            // Straight to the web view: webviewEmit passes on actions only. The fragment runs it in
            // the page that is showing.
            WebViewController webview = mWebView == null ? null : mWebView.get();
            if (webview != null)
                webview.emit("netStatus", netStatusString, "", false);
        }

        boolean justConnected = false;
        // Counts as just connected only when the old status was NotReachable; a null old status,
        // before setReachability, never counts.
        if (mCurrentNetworkStatus == Reachability.NetworkStatus.NotReachable && netStatus != Reachability.NetworkStatus.NotReachable) {
            justConnected = true;
        }

        boolean wifiReachable = netStatus == Reachability.NetworkStatus.ReachableViaWiFi;

        // Updated before the policy check, so downloadAssetBundles sees the new status.
        mCurrentNetworkStatus = netStatus;

        //If we just got  connected and the policy is DownloadPolicy_Always
        if ((justConnected && mDownloadPolicy == DownloadPolicy.DownloadPolicy_Always) ||
                (wifiReachable && mDownloadPolicy == DownloadPolicy.DownloadPolicy_WifiOnly)) {
            downloadAssetBundles();
            Log.d(TAG, "WIFI Changed: Downloading Now.");
        }

    }

    public void setReachability(Reachability reachability) {
        // Attaches first, then reads the starting status that the policy checks and action values
        // rely on.
        reachability.attachListener(this);
        mReachability = reachability;
        mCurrentNetworkStatus = reachability.getCurrentReachabilityStatus();
    }

    @Override
    public boolean isWebViewVisible() {
        // Throws if setWebViewRef has not run, because the reference is still null.
        WebViewController view = mWebView.get();
        return view != null && view.isOpen();
    }

    public void closeWebViewLogic () {
        Log.d(TAG, "closeWebViewLogic");
        // iterate over listeners that implement IContentEngineListener and call the appropriate callback
        synchronized (engineLock) {
            // Posts webviewWillClose to each listener on the main looper, in the same way as
            // webviewWillLoad.
            for (WeakReference<IEngineListener> weakRef : listeners) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.postDelayed(new ListenerRunnable(weakRef) {

                    @Override
                    public void run() {
                        IContentEngineListener listener = (IContentEngineListener) mListenerRef.get();
                        if (listener == null) {
                            Logger.error(TAG, "IContentEngineListener is NULL!! ");
                            return;
                        }

                        listener.webviewWillClose();
                    }

                }, 0);
            }
        }
    }

    /**
     * This method closes the web view popup.
     */
    @Override
    public void closeWebView() {
        Log.d(TAG, "closeWebView");
        // Like isWebViewVisible, this needs setWebViewRef to have run first.
        WebViewController view = mWebView.get();
        if (view != null)
            view.closeView();
    }

    /**
     * Copy Asset from into internal folder.
     */
    private String copyAssetDirectory(AssetManager assetManager, String path, String assetPath) {
        // Returns the absolute path of the copied top folder, or null if the listing or the folder
        // creation fails; a failed single file only logs.
        String[] files;
        try {
            files = assetManager.list(assetPath);
        } catch (IOException e) {
            Log.d(TAG, "Could not list assets, aborting copying assets");
            e.printStackTrace();
            return null;
        }

        File internalDir = new File(path + "/" + assetPath);
        boolean success = true;
        if (!internalDir.exists()) {
            // mkdirs also creates any missing parents, so nested asset folders can be mirrored.
            success = internalDir.mkdirs();
        }
        if (!success) {
            Log.d(TAG, "Failed to create " + internalDir + ", abandoning copying asssets");
            return null;
        } else {
            String newAssetPath = internalDir.getAbsolutePath();
            for (String filename : files) {
                if (filename.isEmpty())
                    continue;

                InputStream in = null;
                OutputStream out = null;

                String assetsSubpath = assetPath + "/" + filename;

                String list[];
                try {
                    //Checking if assetsSubpath is dir or file.
                    list = assetManager.list(assetsSubpath);
                } catch (IOException e) {
                    Log.d(TAG, "Could not list assets at "+assetsSubpath+", aborting copying assets");
                    e.printStackTrace();
                    return null;
                }
                // An entry whose listing is not empty is treated as a folder and copied
                // recursively under the same root. For example, "web/js/app.js" ends up at path +
                // "/web/js/app.js". The return value of the recursive call is ignored, so a
                // failure in a subfolder does not make this call return null.
                if (list != null && list.length > 0) {
                    copyAssetDirectory(assetManager, path, assetsSubpath);
                    continue;
                }

                try {
                    in = assetManager.open(assetsSubpath);
                    // available() is used as a check for an empty file, so zero-length assets are
                    // not created at all.
                    if (in.available() > 0) {
                        out = new FileOutputStream(internalDir + "/" + filename);
                        copyFile(in, out);
                    } else {
                        in.close();
                        in = null;
                    }
                } catch (IOException e) {
                    // Logs the error and goes on with the next file; the finally block still
                    // closes both streams.
                    Log.e("ERROR", "Failed to copy asset file: " + filename, e);
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                        if (out != null) {
                            out.flush();
                            out.close();
                        }


                    } catch (IOException e) {
                        e.printStackTrace();

                    }
                }
            }
            return newAssetPath;
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; the caller owns and closes both streams.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }

    }

    /**
     * Now attempt to download assets according to the policy
     */
    private void downloadAssetBundlesAccordingToPolicy() {
        // Manual never downloads here. Under Always, a null status counts as reachable because it
        // is not equal to NotReachable. Under WifiOnly, the status must be exactly
        // ReachableViaWiFi.
        if ((mDownloadPolicy == DownloadPolicy.DownloadPolicy_Always
                && mCurrentNetworkStatus != Reachability.NetworkStatus.NotReachable)
                || (mDownloadPolicy == DownloadPolicy.DownloadPolicy_WifiOnly
                && mCurrentNetworkStatus == Reachability.NetworkStatus.ReachableViaWiFi)) {
            downloadAssetBundles();
        }
    }

    private String getNetworkStatusStringFromStatus(Reachability.NetworkStatus netStatus) {

        String netStatusString = "";
        // A null status throws on this switch, and any constant not listed maps to an empty
        // string.
        switch (netStatus) {
            case NotReachable:
                netStatusString = "NotReachable";
                break;
            case ReachableViaWiFi:
                netStatusString = "ReachableViaWiFi";
                break;
            case ReachableViaWWAN:
                netStatusString = "ReachableViaWWAN";
                break;
        }
        return netStatusString;
    }

    /**
     * Its fields fill the notification built for a delayed action; mNotId also serves as the id
     * that keeps a delayed action from being scheduled twice. A null title or body throws in the
     * constructor.
     */
    private static class NotificationInfo {
        public String mTitle = "Alreza";
        public String mBody = "We heard something you may be interested in!";
        public String mNotId = "";

        public NotificationInfo(String notId, String title, String body) {
            mNotId = notId;
            if (!title.isEmpty())
                mTitle = title;
            if (!body.isEmpty())
                mBody = body;

        }
    }

    /**
     * Bundles what a copy needs so it can travel in Message.obj to the worker thread.
     */
    private static class AssetToCopy {
        Context mContext = null;
        String mAssetPath = null;
        String mTargetPath = null;
        public AssetToCopy(Context context,String asset, String target) {
            mContext = context;
            mAssetPath = asset;
            mTargetPath = target;
        }
    }
    /**
     * Holds a listener's weak reference so that the anonymous subclasses posted to the main looper
     * read the listener only when they run; if it has been collected by then, they log and skip
     * it.
     */
    private class ListenerRunnable implements Runnable {
        public final WeakReference<IEngineListener> mListenerRef;

        ListenerRunnable(WeakReference<IEngineListener> listenerRef) {
            mListenerRef = listenerRef;
        }

        @Override
        public void run() {

        }
    }
}
