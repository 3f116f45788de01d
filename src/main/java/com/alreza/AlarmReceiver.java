/*
 * Routes alarm broadcasts by app state. AppState.isAppForground picks the branch on each
 * broadcast, and no state is kept between broadcasts. In the foreground, a content-engine intent
 * becomes an activity launch that carries the same signal extras. In the background, the
 * Notification stored in the intent is posted.
 */
package com.alreza;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alreza.Utilities.AppState;
import com.alreza.contentengine.IContentEngine;
import com.alreza.contentengine.internal.ContentEngine;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * These extra keys are read only by the background branch: one holds the notification id and
     * the other the Parcelable Notification to post.
     */
    public static String NOTIFICATION_ID = "notification-id";
    public static String NOTIFICATION = "notification";
    private static final String TAG = "AlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive");

        if(AppState.isAppForground(context)) {
            Log.d(TAG, "onReceive app in Foreground");

            // While the app is in the foreground, a missing intent, a missing action or any other
            // action is dropped without effect.
            if ((intent != null) && (intent.getAction() != null)&& (intent.getAction().equals(ContentEngine.mIntentAction))) {
                Log.d(TAG, intent.toString());
                Intent contentEngineIntent = new Intent();
                // Starting an activity from a receiver's Context requires FLAG_ACTIVITY_NEW_TASK.
                // SINGLE_TOP reuses the activity if it is already on top instead of stacking
                // another.
                contentEngineIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                contentEngineIntent.setAction(ContentEngine.mIntentAction);
                contentEngineIntent.putExtra(IContentEngine.ICONTENT_ENGINE_SIGNAL_KEY, intent.getStringExtra(IContentEngine.ICONTENT_ENGINE_SIGNAL_KEY));
                contentEngineIntent.putExtra(IContentEngine.ICONTENT_ENGINE_SIGNAL_VALUE, intent.getStringExtra(IContentEngine.ICONTENT_ENGINE_SIGNAL_VALUE));
                contentEngineIntent.putExtra(IContentEngine.ICONTENT_ENGINE_SIGNAL_URL, intent.getStringExtra(IContentEngine.ICONTENT_ENGINE_SIGNAL_URL));
                contentEngineIntent.putExtra(IContentEngine.ICONTENT_ENGINE_SIGNAL_UNIQUEID, intent.getStringExtra(IContentEngine.ICONTENT_ENGINE_SIGNAL_UNIQUEID));
                contentEngineIntent.addCategory(Intent.CATEGORY_DEFAULT);
                context.startActivity(contentEngineIntent);
            }
        }
        else {
            Log.d(TAG, "onReceive app in Background");
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = intent.getParcelableExtra(NOTIFICATION);
            // A missing id extra gives 0, and posting again with the same id replaces the earlier
            // notification rather than adding one.
            int id = intent.getIntExtra(NOTIFICATION_ID, 0);
            notificationManager.notify(id, notification);
        }
    }
}
