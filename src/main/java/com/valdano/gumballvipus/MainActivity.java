/*
 * Hosts the Cordova web app. onCreate publishes the instance in the static activity field,
 * optionally sends the task to the background, and loads the launch URL. getAppView exposes the
 * web view so AlrezaPlugin can push JavaScript into the page.
 */
package com.valdano.gumballvipus;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.alreza.Decoder;
import com.alreza.eventengine2.IEventEngine2;

import java.text.SimpleDateFormat;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;

public class MainActivity extends CordovaActivity
{
    /**
     * Set in onCreate and read by AlrezaPlugin for the application context, files directory,
     * assets and web view. It stays null until the first onCreate runs.
     */
    public static MainActivity activity;
    private String TAG = "AlexMainActivity";
    private Context mContext;
    private final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 1000;

    private String mTokenFileName = "Token.json";

    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss"), dateSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm z");

    private Decoder mDecoder = null;
    private IEventEngine2 eventEngine = null;

    private final int msgTypeMessage = 0, msgTypeEvent = 2,
    					msgTypeConfidence = 3, msgTypeFailed = 4, msgTokenUpdated = 5;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        activity = this;

        Log.d(TAG, "onCreate");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // When the cdvStartInBackground extra is true, the task moves behind other apps while
            // the page still loads below.
            if (extras.getBoolean("cdvStartInBackground", false)) { moveTaskToBack(true); }
        }

        loadUrl(launchUrl);
    }
    /**
     * Makes the protected appView reachable so AlrezaPlugin's handler can call sendJavascript on
     * it.
     */
    public CordovaWebView getAppView(){return super.appView;}

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
