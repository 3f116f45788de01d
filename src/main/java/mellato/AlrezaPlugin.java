/*
 * Bridges JavaScript actions to an audio decoder and its event engine, and forwards decoded events
 * back to the page as JavaScript calls. When checkPermission finds microphone permission held,
 * startAlrezaDecoder sets up the Decoder singleton once, loads a token from the app assets and
 * event sequences from a config file, registers them with the engine and starts decoding. Decoder
 * and engine callbacks only post messages to uiUpdateHandler, which turns event messages into
 * app.receivedEvent calls on the MainActivity web view. pause and resume stop and restart
 * decoding, gated by the isListening and canListen flags.
 */
package mellato;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alreza.Decoder;
import com.alreza.DecoderConfidence;
import com.alreza.DecoderListener;
import com.alreza.ITokenUpdateListener;
import com.alreza.eventengine.EventEngineEvent;
import com.alreza.eventengine2.IEventEngine2;
import com.alreza.eventengine2.IEventEngine2Listener;
import com.alreza.eventengine2.IPriority;
import com.valdano.gumballvipus.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlrezaPlugin extends CordovaPlugin implements DecoderListener, IEventEngine2Listener, ITokenUpdateListener
{
	private static final String TAG = "AlrezaPlugin";
	private Context mContext;
	public static final String RECORD = android.Manifest.permission.RECORD_AUDIO;
	private final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 1000;

	private String mTokenFileName = "Token.json";

	private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss"), dateSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm z");

	private Decoder mDecoder = null;
	private IEventEngine2 eventEngine = null;

	private final int msgTypeMessage = 0, msgTypeEvent = 2,
			msgTypeConfidence = 3, msgTypeFailed = 4, msgTokenUpdated = 5;

	public static final int SEARCH_REQ_CODE = 0;
	private CallbackContext callbackContext;
	/**
	 * canListen is set only by a granted checkPermission. hasStarted limits setup to one run per
	 * plugin instance. isListening records that decoding was started, and pause stops decoding
	 * only while it is true.
	 */
	private Boolean isListening = false, canListen = false, hasStarted = false;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		// Needs MainActivity.activity to be set by onCreate first; if it is still null, this line
		// throws a NullPointerException.
		mContext = MainActivity.activity.getApplicationContext();
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		if (action.equals("echo")) {
			String phrase = args.getString(0);
			Log.d(TAG, phrase);
		}
		else if (action.equals("getDate")) {
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, new Date().toString()));
		}
		else if (action.equals("pause")) {
			pause();
		}
		else if (action.equals("resume")) {
			resume();
		}
		else if (action.equals("checkPermission")) {
			// This branch is the only path that sets canListen and starts the decoder. The true
			// result is sent only after that setup has run on this thread.
			if (cordova.hasPermission(RECORD)) {
				canListen = true;
				//start decoding
				startAlrezaDecoder();
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, true));
			}
			else {
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, false));
			}
		}
		else if (action.equals("requestPermission")) {
			// The callback is kept because the answer arrives later in onRequestPermissionResult.
			// A second request made before then replaces it.
			this.callbackContext = callbackContext;
			cordova.requestPermission(this, SEARCH_REQ_CODE, RECORD);
		}
		return true;
	}

	@Override
	public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
		// A single denied entry answers false. True is sent only when no entry is denied, which
		// includes an empty grantResults array.
		for (int r:grantResults) {
			if (r == PackageManager.PERMISSION_DENIED) {
				this.callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, false));
				return;
			}
		}
		this.callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, true));
	}

	public void resume() {
		Log.i(TAG, "PAUSERESUME: Resume...");
		// Does nothing until startAlrezaDecoder has created the decoder and connected an engine.
		if (canListen && mDecoder != null && eventEngine != null) {
			Log.i(TAG, "PAUSERESUME: Start decoding...");
			isListening = true;
			mDecoder.startDecoding();
		}
	}

	public void pause() {
		Log.i(TAG, "PAUSERESUME: Pause");
		if (isListening && mDecoder != null && eventEngine != null) {
			isListening = false;
			mDecoder.stopDecoding();
			Log.i(TAG, "PAUSERESUME: Stop decoding...");
		}

	}

	private void startAlrezaDecoder() {
		// hasStarted is set before setup, so a failed engine connection is not attempted again by
		// later checkPermission calls.
		if (canListen && !hasStarted) {
			hasStarted = true;

			mDecoder = Decoder.getInstance();
			mDecoder.setApplicationContext(mContext);
			mDecoder.registerListener(this);

			// Any exception while setting the token is swallowed, so setup goes on without it.
			try {
				// Attempt to locate and read the token from file
				mDecoder.setToken(readTokenFromFile(mTokenFileName));
			}
			catch (Exception e)
			{
			}

			// A null result means no engine. Decoding is then never started, and pause and resume
			// do nothing.
			eventEngine = (IEventEngine2)mDecoder.connectEngineListener(this, IEventEngine2.class);
			if (eventEngine == null)
			{
				Log.i(TAG, "Failed to connect");
			}
			else
			{
				IPriority priority = eventEngine.prioritySettingsFactory();
				// A missing config ("null") fails to parse like a bad one: no sequence is registered.
				String jsonString = String.valueOf(loadJSONFromAsset("config.json"));
				Log.i("JSONJSON", jsonString);
				try {
					JSONObject baseJson = new JSONObject(jsonString);
					// Expects an object with an events array whose entries each carry an int id.
					// For example, {"events":[{"id":3}]} registers sequence 3 with the entry's
					// JSON text and adds priority (3, 0, 60).
					JSONArray eventLists = baseJson.getJSONArray("events");
					for(int i= 0;i<eventLists.length();i++)
					{
						JSONObject event = eventLists.getJSONObject(i);
						int id = event.getInt("id");
						Log.i("JSONJSON-id", String.valueOf(id));
						eventEngine.registerEventSequence(id, event.toString(), 15);
						Log.i("JSONJSON-events", event.toString());
						priority.add(id, 0, 60);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				eventEngine.setPrioritySettings(priority);

				mDecoder.startDecoding();
				isListening = true;
			}
		}
	}

	/**
	 * Reads the whole file from the app's files directory under app/content/config, sizing the
	 * buffer from available(). Returns null on any IOException.
	 */
	public String loadJSONFromAsset(String fileName) {
		String json = null;
		try {

			File initialFile = new File(MainActivity.activity.getFilesDir().getAbsolutePath() + "/app/content/config/" + fileName);

			InputStream is = new FileInputStream(initialFile);

			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();

			json = new String(buffer, "UTF-8");


		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
		return json;

	}

	private void updateDecoderConfidence(DecoderConfidence confidence)
	{
		Log.i("EEE", "Update Decoder Conf");
		if (confidence == DecoderConfidence.Invalid)
		{
		}

	}

	/**
	 * Opens the named file from the APK assets. On an IOException it logs and returns the text
	 * "empty" instead of throwing.
	 */
	public String readTokenFromFile (String filename) throws IOException {
		String tokenFileContents = "empty";

		try {
			InputStream inputStream = MainActivity.activity.getResources().getAssets().open(filename);
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			outStream.write(buffer);
			tokenFileContents = outStream.toString();
			outStream.close();
			inputStream.close();

			Log.e("AlrezaPlugin", "Loaded file");
		} catch (IOException e) {
			Log.e("AlrezaPlugin", "Failed to open token file: " + e.getMessage());
		}
		return tokenFileContents;
	}

	/**
	 * Bound to the looper of the thread that constructs the plugin. Listener callbacks only post
	 * messages here, so the web view is touched from that looper's thread.
	 */
	private Handler uiUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case msgTypeMessage:
					Log.i("AlrezaPlugin", "Hello!");
					break;

				case msgTypeEvent:
					EventEngineEvent event = (EventEngineEvent) msg.obj;
					// Picks the event kind by the runtime class's simple name. For example, an
					// EventTimed with trackId 2 and id 7 runs
					// app.receivedEvent('event',{track:2,event:7}). Other class names are only
					// logged.
					if ("EventTimed".equals(event.getClass().getSimpleName())) {
						Log.i("EVENTRECEIVED","app.receivedEvent('event',{track:" + event.trackId + ",event:" + event.id + "});");
						MainActivity.activity.getAppView().sendJavascript("app.receivedEvent('event',{track:" + event.trackId + ",event:" + event.id + "});");
					} else if ("EventSync".equals(event.getClass().getSimpleName())) {
						Log.i("SYNCRECEIVED","app.receivedEvent('sync',{track:" + event.trackId + "})");
						MainActivity.activity.getAppView().sendJavascript("app.receivedEvent('sync',{track:" + event.trackId + "})");
					} else if ("EventDesync".equals(event.getClass().getSimpleName())) {
						MainActivity.activity.getAppView().sendJavascript("app.receivedEvent('desync',{track:" + event.trackId + "})");
					}
					Log.i("AlrezaPlugin", event.getClass().getSimpleName());

					break;
				case msgTypeFailed:
					Log.i("AlrezaPlugin", "Failed: " + msg.obj);
					break;
			}
		}
	};

	@Override
	public void onDecoderFailed(String message, Date failureTime) {
		// Each listener callback below only posts a message, and its what value selects the case
		// in uiUpdateHandler.
		uiUpdateHandler.sendMessage(uiUpdateHandler.obtainMessage(msgTypeFailed, message));
	}

	@Override
	public void onDecoderConfidenceChanged(DecoderConfidence newConfidence) {
		uiUpdateHandler.sendMessage(uiUpdateHandler.obtainMessage(msgTypeConfidence, newConfidence));
	}

	@Override
	public void onDecoderStartedListening() {
		uiUpdateHandler.sendMessage(uiUpdateHandler.obtainMessage(msgTypeMessage, "Decoder started listening"));
	}

	@Override
	public void onDecoderResetComplete() {
		uiUpdateHandler.sendMessage(uiUpdateHandler.obtainMessage(msgTypeMessage, "Decoder has been reset"));
	}

	@Override
	public void onDecoderIdle() {
		uiUpdateHandler.sendMessage(uiUpdateHandler.obtainMessage(msgTypeMessage, "Decoder idle"));
	}

	@Override
	public void onEventEngineEvent(EventEngineEvent event) {
		uiUpdateHandler.sendMessage(uiUpdateHandler.obtainMessage(msgTypeEvent, event));
	}

	@Override
	public void onTokenUpdated(String tokenId, Date startTime, Date endTime, long delta)
	{
		// Formats start and end as yyyy-MM-dd HH:mm z on separate indented lines with the delta,
		// then posts the text under msgTokenUpdated.
		String tokenUpdateString = "Token updated to " + tokenId + ";\r\n\tstart: " + dateSDF.format(startTime) + "\r\n\tend: " + dateSDF.format(endTime) + "\r\n\tttl:" + delta;
		uiUpdateHandler.sendMessage(uiUpdateHandler.obtainMessage(msgTokenUpdated, tokenUpdateString));
	}

}
