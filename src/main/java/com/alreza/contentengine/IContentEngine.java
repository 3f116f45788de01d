package com.alreza.contentengine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alreza.IEngine;

/**
 * Engine that controls webview displaying and most other UI related tasks. Extends {@link IEngine} interface.
 * 
 */
public interface IContentEngine extends IEngine {

	/**
	 * List of download policies as they are used for downloading ActionBundles
	 */
	enum DownloadPolicy {
		/**
		 * no automatic downloads, application needs to check if there is an update available and needs to expose itself a download button or similar.
		 */
		DownloadPolicy_Manual,
		/**
		 * automatically downloads ActionBundle Updates if device is connected to a wifi network (only when updates are available). 
		 */
		DownloadPolicy_WifiOnly,

		/**
		 * ActionBundle downloads are always done when updates are available. Be careful with this one since it could lead to very high bandwidth usage in some countries and for some users. 
		 */
		DownloadPolicy_Always
	};

	/**
	 * Default constant for content engine to register
	 */
	public static final String ICONTENT_ENGINE_ACTION = "com.alreza.IContentEngine";
	/**
	 * Default constant for content engine to register
	 */
	public static final String ICONTENT_ENGINE_ACTION_SUFFIX = ".IContentEngine";
	/**
	 * Default intent key, used in webviewEmit(Intent)
	 */
	static final String ICONTENT_ENGINE_SIGNAL_KEY = "KEY";
	/**
	 * Default intent key, used in webviewEmit(Intent)
	 */
	static final String ICONTENT_ENGINE_SIGNAL_VALUE = "VALUE";
	/**
	 * Default intent key, used in webviewEmit(Intent)
	 */
	static final String ICONTENT_ENGINE_SIGNAL_URL = "URL";
	/**
	 * Default intent key, used in webviewEmit(Intent)
	 */
	static final String ICONTENT_ENGINE_SIGNAL_UNIQUEID = "NOTIFICATIONID";

	/**
	 * Sets the ApplicationContext which is used by the WebViewController to check the current application visibility.
	 * @param context Application context
	 */
	public void setApplicationContext(Context context);

	/**
	 * Delegate method to be called by the UI component actually displaying the webview. Done like this to decouple the UI part from the code.
	 * Called by the webview UI layer when the view is actually reporting. The engine cannot query the UI on its own since it needs to run on a (raw) thread
	 * since it is continuously running and thus cannot be run on the UI thread
	 * @param delegate Delegate of the webview
	 */
	public void setWebViewRef(ISWebViewFragment delegate);

	/**
	 * Emits JS method 'emit' to the webview. The JS method is only called when the webview URL equals the Intent 'url' parameter, thus one can control to trigger JSs only for the actual page displayed
	 * @param intent
	 */
	public void webviewEmit(Intent intent);

	/**
	 * Sets the notification piece which is displayed while downloading assetBundles as a small progress bar. The notification contains a small message, the icon and the logo of the running app when downloading in the foreground
	 * @param resourceId The icon to display in the notification
	 */
	@Deprecated
	public void setNotificationConfiguration(Class<? extends Activity> mainActivityClass, int resourceId);
	
	/**
	 * Sets the notification piece which is displayed while downloading assetBundles as a small progress bar. The notification contains a small message, the icon and the logo of the running app when downloading in the foreground. If the logo is invalid then it is not used
	 * @param message A short message showed in the notification like <I>asset update</I> or something along those lines.
	 * @param resourceID The icon to display in the notification
	 * @param mainActivityClass The activity to start from the notification (usually <I>startActivity(identifier)</I>
	 */
	public void setNotificationConfiguration(Class<? extends Activity> mainActivityClass, int resourceID, String message);


	/**
	 * Sets the URL and download policy for this Asset Manager. The download policy controls the behaviour of the downloader.
	 * @param baseURL Base URL where to get new Asset Updates from
	 * @param policy Download policy, see DownloadPolicy docs for more information
	 */
	public void setUrlAndDownloadPolicy(String baseURL, DownloadPolicy policy);

	/**
	 * Asset Bundle download can be manually triggered through this method. If there is a running download it is re-started
	 */
	public void downloadAssetBundles();

	/**
	 * Prepares an asset for use.
	 * @param trackID
	 */
	public void prepareAsset(Context context, String trackID);


	/**
	 * Closes the webview UI. This is an atomic method to be used by the webview implementation to signal that it has closed, while not re-sending the close signal through {@link ISWebViewFragment} and back again (infinite loop)
	 */
	public void closeWebView();

	/**
	 * Tries to detect if webview is open, implemented by sending signals and asking the uiHandlerThread for response, so better use this method carefully
	 * @return true if the webview is currently visible false if disappeared
	 */
	public boolean isWebViewVisible(); // check if there is a webview and return true, false otherwise

	/**
	 * Redeclared from IEngine so the lifecycle contract of the content engine is listed in this
	 * interface. Every implementation must provide all five methods below.
	 */
	@Override
	public void start();

	@Override
	public void pause();

	@Override
	public void stop();

	/**
	 * Reports whether start() has taken effect, as defined by the implementation.
	 */
	@Override
	public boolean isRunning();

	/**
	 * Reports whether pause() has taken effect, as defined by the implementation.
	 */
	@Override
	public boolean isPaused();

}
