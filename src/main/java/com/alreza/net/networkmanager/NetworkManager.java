/*
 * Runs outgoing HTTP requests strictly one at a time, taking them from the fixed per-type queues,
 * from upload queues kept per sender, and from a separate debug upload queue. processQueues starts
 * the head of the first non-empty queue in that order. Each AsyncRequest gets this singleton as
 * its listener and reports back through requestComplete, which removes it from its queue and
 * either hands the result to the caller's listener or re-queues a fresh copy at the head behind a
 * backoff alarm. setApplicationContext must run before any request call because those calls read
 * the context and system services; setCommunicationSettings must supply a server URL or requests
 * are rejected. Progress, retries and the comms-alert state are posted as Messages to
 * uploadStatusHandler.
 */
package com.alreza.net.networkmanager;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.SystemClock;

import com.alreza.log.Logger;
import com.alreza.net.AsyncRequest;
import com.alreza.net.AsyncRequestListener;
import com.alreza.net.UploadFile;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public enum NetworkManager implements AsyncRequestListener {
	/**
	 * The single instance; all queues, backoff counters and alarms are shared through it.
	 */
	Instance;

	/**
	 * Sender name that routes requestUpload to debugUploadQueue instead of a per-sender queue.
	 */
	public static final String DEBUG_UPLOAD = "alreza_DEBUG";
	
	// Values for the upload status message handler.
	public static final int LOG_UPLOAD_STATE = 1;
	/**
	 * Posted with a null obj when an upload request finishes and no upload requests remain in any
	 * upload queue.
	 */
	public static final int LOG_UPLOAD_COMPLETE = 2;

	/** The HTTP request failed and a retry has been scheduled; the message
	 *  carries the backoff in milliseconds.
	 */
	public static final int HTTP_REQUEST_FAILED = 3;
	/**
	 *  The server is not responding to the calls that the App is making within
	 *  the configured time limit.  Assume that something is stopping us from
	 *  reaching the server - and notify the UI as such.
	 */
	public static final int SERVER_COMMS_ALERT = 4;

	
	public static final int UPLOAD_COMPLETE = 1;

	/**
	 * Broadcast actions for the two alarms; the receiver registered in setApplicationContext
	 * dispatches on these exact strings.
	 */
	private static final String networkCommsRetryAlarmAction = "com.alreza.networkCommsRetryAlarmIntent";
	private static final String serverCommsAlertAlarmAction = "com.alreza.serverCommsAlertAlarmIntent";
	
	/**
	 * Inclusive range 400..599: response codes in it take the server backoff path in
	 * requestComplete, and all other failures take the network path.
	 */
	private static final int MAX_SERVER_HTTP_ERROR_RESPONSE_CODE = 599;
	private static final int MIN_SERVER_HTTP_ERROR_RESPONSE_CODE = 400;
	
	/**
	 * Server backoff starts at 10 minutes (600,000 ms) and doubles up to MAX_SERVER_FAIL_RETRY_MS,
	 * which is 7,200,000 ms, or 2 hours.
	 */
	private static final int MIN_SERVER_FAIL_RETRY_MS       =    10 * 60 * 1000;
	private static final int MAX_SERVER_FAIL_RETRY_MS		= 60 * 60 * 2000;
	/**
	 * Network backoff starts at 30 s and doubles up to 10 minutes on Wi-Fi or 30 minutes on any
	 * other connection.
	 */
	private static final int MIN_FAIL_RETRY_MS              =         30 * 1000;
	private static final int MAX_WIFI_FAIL_RETRY_MS         =     10 * 60 * 1000;
	private static final int MAX_MOBILE_FAIL_RETRY_MS	    = 30 * 60 * 1000;

	private static final String TAG = "NetworkManager";
	/**
	 * new Handler() binds to the Looper of whichever thread first touches Instance, and throws if
	 * that thread has none; setUploadStatusHandler replaces it.
	 */
	private Handler uploadStatusHandler = new Handler();
	private String secureServerUrl = null;
	/**
	 * Passed into each AsyncRequest and overwritten by setCommunicationSettings; requestComplete
	 * abandons a request once its responseAttempt exceeds it.
	 */
	private int maxUploadAttempts = 1;
	private boolean deleteAfterMaxUploadAttempts = true;
	/**
	 * 300,000 ms is 5 minutes, the retry delay used when the response shows another attempt was
	 * requested.
	 */
	private int backoffBetweenAttemptsMs = 300000;
	/**
	 * Hours until the comms alert fires after the last success; a value of 0 or less, like this
	 * default, schedules no alarm.
	 */
	private long serverCommsAlertTimeout = -1;
	private PendingIntent serverCommsAlertAlarmIntent;
	private PendingIntent networkCommsRetryAlarmIntent;
	private boolean serverCommsTimedOut = false;

	/**
	 * Current backoff in ms for network failures and for server errors; 0 means no backoff of that
	 * kind is active.
	 */
	private int failureBackoff = 0;
	private int serverFailureBackoff = 0;
	/**
	 * Wall-clock time at which the retry alarm is due, exposed through serverCommsResumeTimestamp.
	 */
	private long networkResumeTimestamp = 0;
	/**
	 * The request whose thread has been started and not yet reported back; while it is non-null
	 * processQueues starts nothing.
	 */
	private AsyncRequest currentRequest = null;
	/**
	 * Non-null only while a completion listener runs, so that listener can read the server time
	 * through serverTimeAtMostRecentRequestComplete.
	 */
	private String mServerTimeAtMostRecentRequestComplete = null;

	public static enum UploadState {
		unknown,
		requestScheduled,
		requested
	}
	
	/**
	 * Each constant owns one queue for the life of the process, and declaration order sets
	 * priority in processQueues; queueSize is only the list's initial capacity.
	 */
	public static enum RequestType {
		UidRequest("uid", 1, false),
		PubkeyRequest("pubkey", 1, false),
		ConfigRequest("config", 1, false),
		TokenRequest("token", 1, false),
		CustomRequest("custom", 1, false);

		public String url;
		public ArrayList<AsyncRequest> queue;
		public boolean isUploadQueue;
		
		private RequestType(String url, int queueSize, boolean isUploadQueue) {
			this.url = url;
			this.queue = new ArrayList<AsyncRequest>(queueSize);
			this.isUploadQueue = isUploadQueue;
		}
	}
	
	/**
	 * Set by setApplicationContext; every request method dereferences it, so it has to be set
	 * first.
	 */
	public static Context applicationContext = null;
	private static AlarmManager alarmManager = null;
	private static ConnectivityManager connectivityManager = null;

	/**
	 * Upload queues keyed by sender, created on the first upload for that sender; cancelling
	 * clears a queue but keeps its key.
	 */
	private HashMap<String, ArrayList<AsyncRequest>> uploadQueues = new HashMap<String, ArrayList<AsyncRequest>>();
	private ArrayList<AsyncRequest> debugUploadQueue = new ArrayList<AsyncRequest>();
	
	// Current upload state, reported by getUploadState().
	private UploadState mUploadState = UploadState.unknown;	
	
	/** Mark the Handler as synchronized, so that they all block when
	 * a callback is in hand.
	 */
	public synchronized void setUploadStatusHandler(Handler msgHandler){
		uploadStatusHandler = msgHandler;
	}

	public synchronized void setApplicationContext(Context appContext) {
		applicationContext = appContext;
		// getCurrentNetworkType and the alarm helpers rely on these two managers.
		connectivityManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		alarmManager = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);

		// Both PendingIntents use request code 0 but differ by action, so they are distinct and
		// each can be cancelled alone.
		serverCommsAlertAlarmIntent = PendingIntent.getBroadcast(applicationContext, 0, new Intent(serverCommsAlertAlarmAction), 0);
		networkCommsRetryAlarmIntent = PendingIntent.getBroadcast(applicationContext, 0, new Intent(networkCommsRetryAlarmAction), 0);

		// The retry alarm resumes queue processing, and the alert alarm marks server comms as
		// timed out.
		BroadcastReceiver alarmReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(networkCommsRetryAlarmAction)) {
					processQueues();
				} else if (intent.getAction().equals(serverCommsAlertAlarmAction)) {
					serverCommsTimeout(true);
				}
			}
		};

		IntentFilter receiverIntentFilter = new IntentFilter(serverCommsAlertAlarmAction);
		receiverIntentFilter.addAction(networkCommsRetryAlarmAction);

		applicationContext.registerReceiver(alarmReceiver, receiverIntentFilter);
	}

	/**
	 * timeout is in hours (see requestComplete); url must be non-null for any request to be
	 * accepted.
	 */
	public synchronized void setCommunicationSettings(String url, long timeout, int maxAttempts, boolean deleteAfterMaxAttempts, int backoffBetweenUploadAttempts) {
		secureServerUrl = url;
		serverCommsAlertTimeout = timeout;
		maxUploadAttempts = maxAttempts;
		deleteAfterMaxUploadAttempts = deleteAfterMaxAttempts;
		backoffBetweenAttemptsMs = backoffBetweenUploadAttempts;
	}

	/**
	 * Builds the URL as server URL, then "/", then the type's path; with server S, a ConfigRequest
	 * goes to S/config.
	 */
	public synchronized void request(RequestType type, HashMap<String, Object> params, RequestCompleteListener listener) {
		request(type, params, listener, secureServerUrl + "/" + type.url);
	}

	public synchronized void request(RequestType type, HashMap<String, Object> params, RequestCompleteListener listener, String url) {
		if (applicationContext.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
			Logger.error(TAG, "Failed to queue request to " + type.url + ", INTERNET permission not granted");
		} else if (secureServerUrl == null) {
			Logger.error(TAG, "Failed to queue request to " + type.url + ", no secure server URL");
		} else {
			// The request keeps a reference to its own queue so requestComplete knows where to
			// remove or re-queue it.
			type.queue.add(new AsyncRequest(url, "POST", params, null, listener, this, type.queue, maxUploadAttempts));
			Logger.debug(TAG, "Queued request to " + url);

			// A total of exactly 1 means nothing else is queued or running, so nothing else will
			// call processQueues; with more queued, the completion of the current request or the
			// retry alarm reaches this one.
			if (totalRequests() == 1) {
				processQueues();
			}
		}
	}

	/**
	 * Unlike request(), the URL is used exactly as given, though secureServerUrl must still be
	 * non-null.
	 */
	public synchronized void requestForURL(String url, HashMap<String, Object> params, RequestCompleteListener listener, RequestType type) {
		// A request without a type goes to the custom queue and is not marked as an Alreza request.
		boolean custom = false;
		if (type == null) {
			custom = true;
			type = RequestType.CustomRequest;
		}

		if (url == null || url.isEmpty()) {
			Logger.error(TAG, "requestForURL Failed to queue request to " + type.url + ", URL null or empty");
		} else if (applicationContext.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
			Logger.error(TAG, "requestForURL Failed to queue request to " + type.url + ", INTERNET permission not granted");
		} else if (secureServerUrl == null) {
			Logger.error(TAG, "requestForURL Failed to queue request to " + type.url + ", no secure server URL");
		} else {
			type.queue.add(new AsyncRequest(url, "POST", params, null, listener, this, type.queue, maxUploadAttempts)
					.setAlrezaRequest(!custom));
			Logger.debug(TAG, "requestForURL Queued request to " + url);

			if (totalRequests() == 1) {
				processQueues();
			}
		}
	}
	
	
	// Callers pass a plugin name as the sender. DEBUG_UPLOAD selects the debug
	// queue; any other sender gets its own upload queue.
	public synchronized void requestUpload(String sender, HashMap<String, Object> params, UploadFile
			uploadFile, RequestCompleteListener listener) {
		if (applicationContext.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
			Logger.error(TAG, "Failed to queue upload request for " + sender + ", INTERNET permission not granted");
		} else if (secureServerUrl == null) {
			Logger.error(TAG, "Failed to queue upload request for " + sender + ", no secure server URL");
		} else {
			ArrayList<AsyncRequest> requestQueue;
			
			// The sender must be non-null because equals is called on it.
			if (sender.equals(DEBUG_UPLOAD))
				requestQueue = debugUploadQueue;
			else
			{
				requestQueue = uploadQueues.get(sender);

				if (requestQueue == null) {
					requestQueue = new ArrayList<AsyncRequest>();
					uploadQueues.put(sender, requestQueue);
				}
			}

			// Upload URL is the server URL, then "/", then the file's uploadPathTerminator,
			// independent of the sender.
			String fullURL = secureServerUrl + "/" + uploadFile.uploadPathTerminator;

			AsyncRequest aReq = new AsyncRequest(fullURL, "POST", params, uploadFile, listener, this, requestQueue, maxUploadAttempts);

			requestQueue.add(aReq);
			Logger.debug(TAG, "Queued request to " + uploadFile.uploadPathTerminator + " for file " + uploadFile.file.getName());

			// Reports the new total across all upload queues, which includes the request just
			// added.
			uploadStatusHandler.sendMessage(
					uploadStatusHandler.obtainMessage(
							LOG_UPLOAD_STATE,
							uploadRequests()));

			if (totalRequests() == 1) {
				processQueues();
			}

		}
	}
	
	/**
	 * Queues a token request for this app, built from the server, the md5 value
	 * and the device uuid.
	 */
	public synchronized void requestToken(String server, String md5, String uuid, RequestCompleteListener listener) {
		// All three early exits, and the duplicate case, drop the request without calling the
		// listener; only the duplicate case is logged.
		if (applicationContext.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED ) {
			return;
		} else if (md5 == null){
			return;
		} else if (RequestType.TokenRequest.queue.isEmpty()) {
			HashMap<String, Object> params = new HashMap<String, Object>();

			String fullUrl = server
					+ "/app/" + applicationContext.getPackageName()
					+ "/token";

			// uuid must be non-null here, since it is upper-cased before use.
			params.put(AsyncRequest.TOKEN_DEVICE_ID_KEY, uuid.toUpperCase());
			params.put(AsyncRequest.TOKEN_TIMESTAMP_KEY, null);
			params.put(AsyncRequest.TOKEN_LOCALE_KEY, Locale.getDefault().toString());
			params.put(AsyncRequest.TOKEN_MD5_KEY, md5);

			// Unlike other requests this uses GET and the constructor without maxUploadAttempts.
			RequestType.TokenRequest.queue.add(new AsyncRequest(fullUrl, "GET", params, null, listener, this, RequestType.TokenRequest.queue));

			Logger.debug(TAG, "Queued request to " + fullUrl);

			if (totalRequests() == 1) {
				processQueues();
			}
		} else {
			Logger.debug(TAG, "Token request already queued, ignoring the new request");
		}
	}

	/**
	 * Cancels both alarms and the running request but leaves every queue intact, so a later
	 * processQueues or retryNow starts from the current heads.
	 */
	public synchronized void stop() {
		alarmManager.cancel(networkCommsRetryAlarmIntent);

		if (currentRequest != null) {
			currentRequest.cancelRequest();
			currentRequest = null;
		}

		alarmManager.cancel(serverCommsAlertAlarmIntent);
	}

	/**
	 * Clears every queue after stopping, then reports an upload count of 0.
	 */
	public synchronized void cancelAll() {
		stop();

		for (RequestType rt : RequestType.values()) {
			synchronized(rt.queue) {
				rt.queue.clear();
			}
		}
		
		for (ArrayList<AsyncRequest> val : uploadQueues.values()) {
			synchronized(val) {
				val.clear();
				
			}
		}
		synchronized(debugUploadQueue) {
			debugUploadQueue.clear();
		}
		
		uploadStatusHandler.sendMessage(uploadStatusHandler.obtainMessage(
				LOG_UPLOAD_STATE,
				uploadRequests()));
	}
	
	public synchronized void cancelQueue(RequestType type) {
		synchronized(type.queue) 
		{
			type.queue.clear();
		}
	}

	/**
	 * An unknown sender changes nothing but still posts the current upload count.
	 */
	public synchronized void cancelUploadQueue(String sender) {

			ArrayList<AsyncRequest> val;
			
		if ((val = uploadQueues.get(sender)) != null) {
			synchronized(val) {	
				val.clear();
			}
		}
		
		uploadStatusHandler.sendMessage(uploadStatusHandler.obtainMessage(
				LOG_UPLOAD_STATE,
				uploadRequests()));
	}
	
	public synchronized void cancelDebugUploadQueue() {
		synchronized(debugUploadQueue) {
			debugUploadQueue.clear();
		}
		
		uploadStatusHandler.sendMessage(uploadStatusHandler.obtainMessage(
				LOG_UPLOAD_STATE,
				uploadRequests()));
	}

	/**
	 * Requests stay in their queue while running and are removed only in requestComplete, so this
	 * count includes the one in flight.
	 */
	public synchronized int totalRequests() {
		int result = 0;

		for (RequestType rt : RequestType.values()) {
			synchronized(rt.queue) {
				result += rt.queue.size();
			}
		}
		
		for (ArrayList<AsyncRequest> val : uploadQueues.values()) {
			synchronized(val) {
				result += val.size();
				
			}
		}
		synchronized(debugUploadQueue) {
			result += debugUploadQueue.size();
		}

		return result;
	}

	/**
	 * @return the sum total of upload requests
	 */
	public synchronized int uploadRequests() {
		int result = 0;

		for (ArrayList<AsyncRequest> val : uploadQueues.values()) {
			synchronized(val) {
				result += val.size();
				
			}
		}
		synchronized(debugUploadQueue) {
			result += debugUploadQueue.size();
		}

		return result;
	}
	
	public synchronized UploadState getUploadState() {
		return mUploadState;
	}
	
	public synchronized void cancelRetry() {
		alarmManager.cancel(networkCommsRetryAlarmIntent);
	}
	
	public synchronized int requests(RequestType type) {
		synchronized(type.queue) {
			return type.queue.size();
		}
	}

	/**
	 * @return the count of queued requests, including the one currently being processed.
	 */
	public synchronized int uploadRequestsForPlugin(String sender) {

		int result = 0;

		ArrayList<AsyncRequest> val;
		
		if ((val = uploadQueues.get(sender)) != null) {
			synchronized(val) {	
				result = val.size();
			}
		}

		return result;
	}
	
	public synchronized int debugUploadRequests() {
		synchronized(debugUploadQueue) {
			return debugUploadQueue.size();
		}
	}

	private synchronized void processQueues() {
		// Any pending retry alarm is dropped, because this call is the retry.
		alarmManager.cancel(networkCommsRetryAlarmIntent);

		if (currentRequest == null) {

			for (RequestType rt : RequestType.values()) {
				synchronized(rt.queue) {
					// Only the head of each queue is considered, which keeps each queue in FIFO
					// order.
					if (rt.queue.size() > 0) {
						AsyncRequest ar = rt.queue.get(0);
						synchronized(ar) {
							// AsyncRequest is a Thread, so NEW means not yet started; a head that
							// has already started is skipped with break and the search moves on to
							// the upload queues.
							if (ar.getState() == Thread.State.NEW) {
								currentRequest = ar;
								Logger.debug(TAG, "Starting request to " + ar.requestUrl);
								ar.start();
							}
						}
						break;
					}
				}
			}
		}

		if (currentRequest == null) {
			// Upload queues are checked in HashMap order, so no sender has a fixed priority over
			// another.
			for (ArrayList<AsyncRequest> val : uploadQueues.values()) {
				synchronized(val) {
					if (val.size() > 0) {
						AsyncRequest ar = val.get(0);
						synchronized(ar) {
							if (ar.getState() == Thread.State.NEW) {
								currentRequest = ar;
								Logger.debug(TAG, "Starting request to " + ar.requestUrl);
									ar.start();
							}
						}
						break;
					}
				}
			}
		}
		
		if (currentRequest == null) {
			synchronized(debugUploadQueue) {
				if (debugUploadQueue.size() > 0) {
					AsyncRequest ar = debugUploadQueue.get(0);
					synchronized(ar) {
						if (ar.getState() == Thread.State.NEW) {
							currentRequest = ar;
							Logger.debug(TAG, "Starting request to " + ar.requestUrl);
								ar.start();	
						}
					}
				}
			}
		}

		// Reached when every queue is empty or only already-started heads were found; listeners
		// run while this instance's lock is held.
		if (currentRequest == null) {
			
			synchronized(mQueuesCompleteListener) {
				for (QueuesCompleteListener listener : mQueuesCompleteListener) {
					listener.onProcessQueuesComplete();
				}
			}	
		}
	}
	
	@Override
	public synchronized void requestComplete(AsyncRequest asyncRequest) {

		Logger.debug(TAG, "Request to " + asyncRequest.requestUrl + " completed");

		// Cleared first so the processQueues call on the success path can start the next request.
		currentRequest = null;

		// Only 200 and 204 count as success; any other code, including other 2xx codes, takes the
		// failure path.
		boolean requestSuccessful = (asyncRequest.responseCode == HttpURLConnection.HTTP_OK ||
				asyncRequest.responseCode == HttpURLConnection.HTTP_NO_CONTENT);
		// Failed requests that are given up below go on as successful; this keeps the real outcome.
		boolean serverSucceeded = requestSuccessful;
		
		if (!requestSuccessful) {

			// Failure listeners hear about every failed attempt, including ones that are later
			// retried or abandoned.
			synchronized(mUploadFailedListener) {
				for (UploadFailedListener listener : mUploadFailedListener) {
					listener.onUploadFailed(asyncRequest.requestUrl, asyncRequest.responseCode, asyncRequest.responseMessage);
				}
			}
		}

		ArrayList<AsyncRequest> retryQueue = asyncRequest.requestQueue;

		// Decided before the request is removed; only requests from the upload queues trigger the
		// upload-count messages at the end.
		boolean isUploadRequest = uploadQueues.containsValue(retryQueue) || (retryQueue == debugUploadQueue);
		
		if (retryQueue != null) {
			synchronized (retryQueue) {			
				retryQueue.remove(asyncRequest);

				Logger.warn(TAG, "Request to " + asyncRequest.requestUrl + (requestSuccessful ? " successful" : " failed") + ", response " + asyncRequest.responseCode + " '" +
						asyncRequest.responseMessage+ "', removed from queue (" + retryQueue.size() + " left)");
				// Unless the request has failed too many times, give it another chance to succeed.

				if (!requestSuccessful) {					
					// Failed token requests are never retried: the listener gets them as a success
					// with 204 and null data.
					if (retryQueue == RequestType.TokenRequest.queue) {
						requestSuccessful = true;
						asyncRequest.responseCode = HttpURLConnection.HTTP_NO_CONTENT;
						asyncRequest.responseData = null;
					} else {
						// Too many attempts: abandon the request.
					if (asyncRequest.responseAttempt > asyncRequest.maxUploadAttempts) {
						// Abandoned requests reach the listener as 400 with null data, and the
						// deleteAfterMaxUploadAttempts setting is added to their params for the
						// listener to act on.
						requestSuccessful = true;
						asyncRequest.responseCode = HttpURLConnection.HTTP_BAD_REQUEST;
						asyncRequest.responseData = null;
						asyncRequest.requestParams.put("deleteAfterMaxUploadAttempts", deleteAfterMaxUploadAttempts);
						Logger.debug(TAG, "Request to " + asyncRequest.requestUrl + " is abandoned: too may requests");
					} else if (retryQueue == RequestType.CustomRequest.queue) {
						// Failures from the custom queue are not retried and reach the listener
						// with their real response code.
						requestSuccessful = true; 
					} else {
						// A started Thread cannot be restarted, so a fresh copy carries the
						// attempt count forward and goes to the head, staying ahead of later
						// requests.
						AsyncRequest newRequest = new AsyncRequest(asyncRequest.requestUrl, asyncRequest.requestType, asyncRequest.requestParams, asyncRequest.uploadFile, asyncRequest.requestCompleteListener, this, retryQueue, maxUploadAttempts);
						newRequest.uploadAttempt = asyncRequest.responseAttempt;
						retryQueue.add(0, newRequest);

						Logger.debug(TAG, "Re-queued request to " + asyncRequest.requestUrl + " at queue head");
						long backoff = 0;
						// Three backoff cases: a retry the server asked for waits
						// backoffBetweenAttemptsMs, a 4xx/5xx doubles the server backoff, and
						// anything else doubles the network backoff; each case resets the other
						// counter or sets its own.
						if (asyncRequest.responseAttempt > asyncRequest.uploadAttempt){
							// The server asked for another attempt: retry after the configured backoff.
							serverFailureBackoff = backoffBetweenAttemptsMs;
							backoff = serverFailureBackoff;
						}else if (asyncRequest.responseCode >= MIN_SERVER_HTTP_ERROR_RESPONSE_CODE &&
								asyncRequest.responseCode <= MAX_SERVER_HTTP_ERROR_RESPONSE_CODE) {
								failureBackoff = 0;
								// Server errors give 10, 20, 40, 80 and then 120 minutes, after
								// which it stays capped at 120.
								serverFailureBackoff = (serverFailureBackoff == 0) ? MIN_SERVER_FAIL_RETRY_MS : Math.min(serverFailureBackoff * 2, MAX_SERVER_FAIL_RETRY_MS);
								backoff = serverFailureBackoff; 
						} else {
							serverFailureBackoff = 0;
							if (failureBackoff == 0) { 
								// The first network failure always waits 30 s, with no check of
								// the connection type.
								failureBackoff = MIN_FAIL_RETRY_MS; 
							} else { 
								boolean onWiFi = false; 
								if (applicationContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) { 
									onWiFi = getCurrentNetworkType() == ConnectivityManager.TYPE_WIFI;
								} 
								// Without ACCESS_NETWORK_STATE the connection counts as non-Wi-Fi.
								// On Wi-Fi the waits run 30 s, 60 s, 120 s, 240 s, 480 s, then 600
								// s as the cap.
								failureBackoff = Math.min(failureBackoff * 2, onWiFi ? MAX_WIFI_FAIL_RETRY_MS : MAX_MOBILE_FAIL_RETRY_MS);
							}
							
							backoff = failureBackoff;								
						}
					
						mUploadState = UploadState.requestScheduled;
						// The failure path does not call processQueues; queue processing resumes
						// only when this alarm fires or retryNow is called.
						scheduleAlarm(backoff, networkCommsRetryAlarmIntent);
						Logger.debug(TAG, "Queue processing will resume in " + backoff + "ms");
						networkResumeTimestamp = System.currentTimeMillis() + backoff;
						// obj is the backoff boxed as a Long, in milliseconds.
						uploadStatusHandler.sendMessage(uploadStatusHandler.obtainMessage(
								HTTP_REQUEST_FAILED,  backoff));
						}
					}
				}
			}
		}

		// Also reached for token, abandoned and custom failures that were converted to success
		// above.
		if (requestSuccessful) {
			if (asyncRequest.requestCompleteListener != null) {
				mServerTimeAtMostRecentRequestComplete = asyncRequest.serverTime();
				asyncRequest.requestCompleteListener.requestComplete(asyncRequest.requestUrl, asyncRequest.requestParams, asyncRequest.uploadFile, asyncRequest.responseCode, asyncRequest.responseMessage, asyncRequest.responseData);
				mServerTimeAtMostRecentRequestComplete = null;
			}

			// Each real success restarts the comms alert alarm. serverCommsAlertTimeout is in
			// hours, and a value of 0 or less disables it. If no request succeeds within that
			// window, the alarm sets the timed-out state.
			if (serverSucceeded) {
				cancelAlarm(serverCommsAlertAlarmIntent);

				if (serverCommsAlertTimeout > 0) {
					scheduleAlarm(TimeUnit.HOURS.toMillis(serverCommsAlertTimeout),
							serverCommsAlertAlarmIntent);
				}

				// Clears the timed-out state; serverCommsTimeout posts a message only when the
				// state actually changes.
				serverCommsTimeout(false);
			}
			mUploadState = UploadState.requested;
			// Any success, converted failures included, resets both backoffs so the next failure
			// starts again from the minimum.
			failureBackoff = 0;
			serverFailureBackoff = 0;
			processQueues();
		}
		
		if (isUploadRequest) {
			// Refresh the upload queue size, and report when all uploads are done.
			if (uploadRequests() == 0) {
				uploadStatusHandler.sendMessage(uploadStatusHandler.obtainMessage(
						LOG_UPLOAD_COMPLETE, null));
			}

			uploadStatusHandler.sendMessage(uploadStatusHandler.obtainMessage(
					LOG_UPLOAD_STATE, uploadRequests()));
		}
	}

	public synchronized String serverTimeAtMostRecentRequestComplete() {
		return mServerTimeAtMostRecentRequestComplete;
	}
	
	public synchronized boolean serverCommsTimedOut() {
		return serverCommsTimedOut;
	}
	
	public synchronized long serverCommsResumeTimestamp() {
		// Returns 0 when no backoff is active, otherwise the wall-clock time when the retry alarm
		// is due.
		if (failureBackoff>0 || serverFailureBackoff >0)
			return networkResumeTimestamp;
		else
			return 0;
	}
	
	public synchronized void retryNow() {
		// Only the network backoff is reset; a later server error keeps doubling from the previous
		// server backoff.
		failureBackoff = 0;
		processQueues();
	}

	
	private synchronized void serverCommsTimeout(boolean timedOut) {
		if (timedOut != serverCommsTimedOut) {
			serverCommsTimedOut = timedOut;
			uploadStatusHandler.sendMessage(uploadStatusHandler.obtainMessage(SERVER_COMMS_ALERT, timedOut));
		}
	}

	private void cancelAlarm(PendingIntent alarmIntent) {
		if (alarmManager != null) {
			alarmManager.cancel(alarmIntent);
		}
	}
	
	/**
	 * Uses elapsed realtime, so device clock changes do not shift retries; the WAKEUP type lets
	 * the alarm fire while the device sleeps.
	 */
	private void scheduleAlarm(long triggerAfter, PendingIntent alarmIntent) {
		if (alarmManager != null) {
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + triggerAfter, alarmIntent);
		} else {
			Logger.error(TAG, "Failed to set alarm, alarm manager is null");
		}
	}
	
	/**
	 * Returns a ConnectivityManager TYPE_ constant, or -1 when no active network is connected;
	 * connectivityManager must already be set.
	 */
	public static int getCurrentNetworkType() {
		int nettype = -1;
		
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
			
		if (activeNetwork != null) {
			if (activeNetwork.isConnected()) {
				nettype = activeNetwork.getType();
			}
		}
		
		return nettype; 
	}
	
	/**
	 * Listener lists are guarded by their own locks, so registration does not wait on the instance
	 * lock.
	 */
	private final ArrayList<UploadFailedListener> mUploadFailedListener =
			new ArrayList<UploadFailedListener>();

	public void registerUploadFailedListener(UploadFailedListener listener) {
		synchronized(mUploadFailedListener) {
			mUploadFailedListener.add(listener);
		}
	}

	public void unregisterUploadFailedListener(UploadFailedListener listener) {
		synchronized(mUploadFailedListener) {
			mUploadFailedListener.remove(listener);
		}
	}
	

	private final ArrayList<QueuesCompleteListener> mQueuesCompleteListener =
			new ArrayList<QueuesCompleteListener>();

	public void registerQueuesCompleteListener(QueuesCompleteListener listener) {
		synchronized(mQueuesCompleteListener) {
			mQueuesCompleteListener.add(listener);
		}
	}

	public void unregisterQueuesCompleteListener(QueuesCompleteListener listener) {
		synchronized(mQueuesCompleteListener) {
			mQueuesCompleteListener.remove(listener);
		}
	}
}
