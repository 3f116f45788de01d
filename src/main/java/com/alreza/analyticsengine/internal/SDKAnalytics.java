/*
 * Requests a background upload of SDK analytics when the app leaves the foreground, by sending a
 * BackgroundData message with status Start through Messenger. On Android 4.0 and later this is
 * triggered by onTrimMemory at TRIM_MEMORY_UI_HIDDEN; on older releases stop() sends it directly.
 * Messages of the same type come back through onReceive, which logs completion.
 */
package com.alreza.analyticsengine.internal;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;

import com.alreza.ISThriftParams;
import com.alreza.log.Logger;
import com.alreza.messaging.IThriftMessageReceiver;
import com.alreza.messaging.Messenger;
import com.alreza.thrift.generated.BackgroundData;
import com.alreza.thrift.generated.BackgroundDataStatus;
import com.alreza.thrift.generated.BackgroundDataType;
import com.alreza.thrift.generated.ThriftMsgType;

public class SDKAnalytics implements IThriftMessageReceiver, ComponentCallbacks2 {
	private final String TAG = "SDKAnalytics";
	/**
	 * Created without a Looper argument, so it posts to the constructing thread's Looper, and that
	 * thread must have one.
	 */
	private final Handler analyticsHandler = new Handler();

	public SDKAnalytics() {
		// Registration happens in the constructor, so onReceive can fire as soon as the object
		// exists.
		Messenger.registerListener(ThriftMsgType.BackgroundData, this);
	}

	@Override
	public void onReceive(ISThriftParams params) {
		if (params.getType() == ThriftMsgType.BackgroundData) {
			BackgroundData data = (BackgroundData) params.returnMessageOfType(ThriftMsgType.BackgroundData);
			if (data.getStatus() == BackgroundDataStatus.Complete) {
				Logger.debug(TAG, "Background upload complete");
			}
		}
	}

	public void stop() {
		// Before Android 4.0 onTrimMemory is not delivered, so stop is the only background signal
		// there.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
		{
			//older than Android 4.0 - assume the app is going to background on "stop"
			Logger.debug(TAG, "Older API - assume the app is going to background on stop");
			notifyBackground();
		}
	}

	public void start() {

	}

	private void notifyBackground() {
		BackgroundData data = new BackgroundData(BackgroundDataType.SDKAnalytics, BackgroundDataStatus.Start);
		Messenger.sendMessage(new ISThriftParams(data));
	}
	
	@Override
	public void onTrimMemory(int level) {
		if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
			Logger.debug(TAG, "Detected that application went to background, scheduling upload in 3 secs");
			// The request is posted on analyticsHandler after 3000 ms; each UI_HIDDEN callback
			// schedules its own request.
			analyticsHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Logger.debug(TAG, "Requesting upload now..");
					notifyBackground();
				}
			}, 3000);
		}
	}

	@Override
	public void onLowMemory() {
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
	}
}
