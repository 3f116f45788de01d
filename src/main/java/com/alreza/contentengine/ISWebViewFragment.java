package com.alreza.contentengine;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alreza.contentengine.internal.ContentEngine;
import com.alreza.contentengine.internal.WebViewController;
import com.alreza.intrasonicsdecoder.R;
import com.alreza.log.Logger;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Fragment based WebView implementation.
 * <p>
 * This implementation is reference only and thus you need to implement your own class, based on this one, if you would like to have a different navigation, etc.
 * <p>
 * Please note: ISWebViewFragment connects via a weak reference to the ContentEngine. If no ContentEngine is present, this
 * Fragment will not work!
 * 
 */
public class ISWebViewFragment extends Fragment
{
	private WebView mWebView;
	/**
	 * An empty value means no page is loaded. It is set in onPageFinished and cleared again when
	 * the view closes.
	 */
	private String mCurrentURL = "";
	/**
	 * Script waiting for the page being loaded. onPageFinished runs it once and then clears it.
	 */
	private String mDelayedJS = null;

	/**
	 * False between onPause and the next onResume or onCreateView. Emit messages arriving then are
	 * dropped, not queued.
	 */
	private boolean mActive = false;

	private final WebViewController mController;

	private static final String TAG = "ISWebViewFragment";

	private boolean mComingFromNotification = false;

	public WebViewController controller() { return mController; }

	/**
	 * Static, so it is shared by all fragment instances and outlives recreation. onResume replays
	 * it when a notification set it.
	 */
	private static WebAction mLastWebAction = null;

	public final static int msgTypeEmit = 1;
	public final static int msgTypeCloseView = 2;
	public final static int msgTypeDelegate = 3;

	/**
	 * Both arguments must already be JavaScript literals. For example, key "action" with value
	 * {"a":1} gives alreza.emit("action",{"a":1});
	 */
	private final static String JAVASCRIPT_FORMAT_STRING = "alreza.emit(%1$s,%2$s);";

	public static class WebAction {
		public WebAction(String key, String value, String url) {
			mKey = key;
			mValue = value;
			mUrl = url;
		}
		public String mKey = "";
		public String mValue = "";
		public String mUrl = "";
	}

	/**
	 * Holds the fragment weakly, so queued messages do not keep it alive, and drops messages once
	 * it is gone.
	 */
	private static class UiUpdateHandler extends Handler
	{
		WeakReference<ISWebViewFragment> mParent;
		WeakReference<ContentEngine> mDelegate = null;
		public UiUpdateHandler(ISWebViewFragment fragment)
		{
			mParent = new WeakReference<ISWebViewFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg)
		{
			ISWebViewFragment fragment = mParent.get();

			if (fragment == null)
			{
				Log.w(TAG, "fragment == null");
				return;
			}

			switch (msg.what)
			{
				case msgTypeEmit:
				{
					Log.d(TAG, "got msgTypeEmit signal");
					if (!fragment.mActive)
					{
						Log.w(TAG, "fragment not active");
						break;
					}

					WebAction action = (WebAction) msg.obj;
					synchronized (fragment.mCurrentURL) {
						//load URL, but only if the webview is not already linked to another URL
						if (action.mUrl != null && fragment.mWebView.getVisibility() != View.VISIBLE && !fragment.compareURL(fragment.mCurrentURL, action.mUrl) && action.mKey.equals("action")) {
							fragment.mWebView.clearView();
							Log.d(TAG, "loading url: " + action.mUrl);
							fragment.mWebView.loadUrl("file://"+action.mUrl);
							//no JS loaded because URL changed, so wait after loading is finished to emit the action
							fragment.mDelayedJS = emitScript(action.mKey, action.mValue);
							// The notification's action reaches the page here or through the script below,
							// so later resumes leave it. An ignored action is replayed on the next resume.
							if (action == mLastWebAction)
								fragment.mComingFromNotification = false;
						}
						else if (fragment.mCurrentURL.length() > 0 && (action.mUrl == null || action.mUrl.length() == 0 || fragment.compareURL(fragment.mCurrentURL, "file://" + action.mUrl))) 
						{
							//load JS if current URL matches action-URL
							String script = emitScript(action.mKey, action.mValue);
							if (action.mUrl != null && action.mUrl.length() > 0)
								Log.d(TAG, "Loading javascript: " + script);
							fragment.evaluateJavascript(script);
							if (action == mLastWebAction)
								fragment.mComingFromNotification = false;
						} else if (action.mUrl != null && action.mUrl.length() > 0)
							Log.d(TAG, "Ignoring javascript call since current URL = "+ fragment.mCurrentURL + " while action URL = "+action.mUrl);
					} //sync

					break;
				}
				case msgTypeCloseView:
				{
					Log.d(TAG, "Closing webView (Setting visibility to invisible and resetting URL.)");
					//hide the webview after a short delay
					Handler handler = new Handler();
					// Hidden after 50 ms, not at once.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							fragment.mWebView.setVisibility(View.INVISIBLE);
						}
					}, 50);

					if (mDelegate != null)
					{
						ContentEngine delegate = mDelegate.get();
						if (delegate != null)
							delegate.closeWebViewLogic();
					}
					// Clearing the URL means the next action with a URL loads its page again
					// instead of emitting into a stale one.
					synchronized (fragment.mCurrentURL){
						fragment.mCurrentURL = "";
					}
					break;
				}

				case msgTypeDelegate:
					try {
						// A msg.obj that is not a ContentEngine is logged and leaves the previous
						// delegate in place.
						ContentEngine delegate = (ContentEngine) msg.obj;
						Log.d(TAG, "setDelegate(webview)");
						mDelegate =  new WeakReference<ContentEngine>(delegate);
					} catch (ClassCastException ce) {
						Log.w(TAG, "Invalid object passed as WebView Delegate");
					}

					break;

				default:
					break;
			}
		}
	}

	/**
	 * Field initializers run before the constructor body, so mController receives this handler and
	 * never null. The handler uses the Looper of the thread that creates the fragment.
	 */
	private UiUpdateHandler uiUpdateHandler = new UiUpdateHandler(this);

	public ISWebViewFragment()
	{
		mController = new WebViewController(this, uiUpdateHandler);
		Logger.debug(TAG, "constructor");
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logger.debug(TAG, "onCreate");
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Logger.debug(TAG, "onCreateView");

		// setWebContentsDebuggingEnabled exists only from API 19. Remote debugging is for debuggable
		// builds of the app only.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			WebView.setWebContentsDebuggingEnabled((inflater.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		}

		mActive = true;
		View fragmentView = inflater.inflate(R.layout.is_web_view, container, false);
		mWebView = fragmentView.findViewById(R.id.is_webView);
		// Stays invisible until onPageFinished shows it, so a half-loaded page is never visible.
		mWebView.setVisibility(View.INVISIBLE);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Page scripts reach the bridge as AndroidWebView. From API 17 only the
		// @JavascriptInterface methods are callable.
		mWebView.addJavascriptInterface(new CEJavaScriptInterface(uiUpdateHandler), "AndroidWebView");

		mWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				synchronized (mCurrentURL) {
					Logger.debug(TAG, "onPageFinished with URL "+url);
					mCurrentURL = url;
	
					//check if there was a pending JS event and fire it off
					if (mDelayedJS != null) {
						// Runs only after mCurrentURL is updated, so the delayed action targets
						// the page that just finished.
						evaluateJavascript(mDelayedJS);
						mDelayedJS = null;
					}
				}

				view.setVisibility(View.VISIBLE);

				super.onPageFinished(view, url);
			}
			
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url)
		    {
		        Logger.debug(TAG, "shouldOverrideUrlLoading link to " + url);
		        // Every link is opened in an external activity. Returning true keeps the webview
		        // on its current page.
		        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		        startActivity(browserIntent);
		        return true;
		    }
		});
		
		// setRenderPriority is deprecated from API 18, so it is applied only up to API 17.
		if (Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
			mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		else
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebView.getSettings().setDomStorageEnabled(true);

		return fragmentView;
	}

	@Override
	public void onPause()
	{
		Log.d(TAG, "onPause App went to background, suspending triggers");
		mActive = false;
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.d(TAG, "onResume App came back to foreground, reactivating triggers");

		mActive = true;

		// A notification's action that has not reached the page yet is emitted again.
		if (mComingFromNotification && mLastWebAction != null)
			uiUpdateHandler.obtainMessage(msgTypeEmit, mLastWebAction).sendToTarget();
	}

	public boolean isOpen() {
		return mWebView.getVisibility() == View.VISIBLE;
	}
	
	public void notificationTriggersAction(WebAction action) {
		mLastWebAction = action;
		mComingFromNotification = true;
	}
	
	private boolean compareURL(String oneURL, String otherURL) {
		//compare both URLs up to their last dot, so the same file name matches
		//regardless of the extension
		int indexDotOne = oneURL.lastIndexOf('.');
		int indexDotOther = otherURL.lastIndexOf('.');
		
		if (indexDotOne >= 0 && indexDotOther >= 0 && indexDotOne == indexDotOther)
			return oneURL.regionMatches(0, otherURL, 0, indexDotOne);
		else
			return false; //no dot found or dots at different positions
	}

	private static String emitScript(String key, String value) {
		return String.format(JAVASCRIPT_FORMAT_STRING, JSONObject.quote(key), toJavascriptValue(value));
	}

	/**
	 * JSON objects, arrays, numbers, booleans and null are passed as literals, and anything else
	 * is quoted as a string. For example, "42" gives 42, hello gives "hello", and a Java null
	 * gives null.
	 */
	private static String toJavascriptValue(String value) {
		if (value == null)
			return "null";
		try {
			Object parsed = new JSONTokener(value).nextValue();
			if (parsed instanceof JSONObject || parsed instanceof JSONArray
					|| parsed instanceof Number || parsed instanceof Boolean
					|| parsed == JSONObject.NULL)
				return parsed.toString();
			if (parsed instanceof String)
				return JSONObject.quote((String) parsed);
		} catch (JSONException e) {
			// not a JSON value, passed on as a string below
		}
		return JSONObject.quote(value);
	}

	private void evaluateJavascript(String script) {
	   // WebView.evaluateJavascript exists only from API 19. Older versions run the script through
	   // a javascript: URL.
	   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		   mWebView.evaluateJavascript(script, null);
	   else
	       mWebView.loadUrl("javascript:" + script);
	}

	// Received messages(!) from the web content, not from the engine
	private static class CEJavaScriptInterface
	{
		final Handler mHandler;
		public CEJavaScriptInterface(Handler handler)
		{
			mHandler = handler;
		}

		@JavascriptInterface
		public void sendMessage(String msg)
		{
			Logger.debug(TAG, "js msg: " + msg);
		}
		
		@JavascriptInterface
		public void closeView()
		{
			Logger.debug(TAG, "JavaScriptInterface ->closeView");
			// Called on the bridge thread, so closing is passed to the UI handler as a message.
			mHandler.sendEmptyMessage(msgTypeCloseView);
		}
	}
}
