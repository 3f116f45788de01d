/*
 * Robolectric tests of AlarmReceiver with the app in the background and in the foreground.
 * appImportance fakes this app's only running process at a chosen importance, the list that
 * Utilities.AppState.isAppForground scans. The first test feeds a ContentSignal through
 * NativeDecoder, waits for the one alarm it schedules, fires it and checks the posted
 * notification; the second calls onReceive directly and checks which action starts the activity.
 */
package com.alreza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.alreza.contentengine.internal.ContentEngine;
import com.alreza.contentengine.internal.ContentEngineTest;
import com.alreza.thrift.generated.ContentSignal;
import com.valdano.gumballvipus.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private void appImportance(int importance) {
        // Named after the package, since isAppForground matches only that name.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
    }

    @Test
    public void inTheBackgroundTheScheduledNotificationIsPostedWhenItsAlarmFires() {
        appImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
        ContentEngineTest.network(ConnectivityManager.TYPE_WIFI);
        ContentEngineTest.Heard listener = new ContentEngineTest.Heard();
        ContentEngineTest.hostWebView(Robolectric.buildActivity(Activity.class).setup().get(), listener);
        // The finally block unregisters the listener even when an assertion fails, so the
        // ContentEngine singleton does not carry it into later tests.
        try {
            NativeDecoder.event("ContentProcessor", new ContentSignal("action", "{\"offer\":7\n}", "/content/offer.html", "a-1", "Offer", "Come and see", 60));
            ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
            // The alarm is read only once the condition holds, so get(0) below is the single alarm
            // this signal scheduled.
            NativeDecoder.await(() -> alarms.getScheduledAlarms().size() == 1);
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
            // The notification id rides in the alarm's PendingIntent extras; a missing extra gives
            // -1, and the lookup below would then find no notification.
            int id = shadowOf(alarm.operation).getSavedIntent().getIntExtra(AlarmReceiver.NOTIFICATION_ID, -1);
            alarms.fireAlarm(alarm);
            ShadowLooper.idleMainLooper();
            Notification posted = shadowOf(notifications).getNotification(id);
            assertEquals("Offer", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals("Come and see", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // In the background, firing the alarm posts the notification and starts no activity.
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            ContentEngine.getInstance().unregisterListener(listener);
        }
    }

    @Test
    public void inTheForegroundOnlyTheContentEngineActionStartsTheActivity() {
        appImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        ContentEngine.getInstance().setNotificationConfiguration(Activity.class, R.mipmap.icon, "com.valdano.gumballvipus");
        // The action is the string passed to setNotificationConfiguration followed by
        // .IContentEngine; a different action, tried at the end, starts nothing.
        Intent alarm = new Intent(app, AlarmReceiver.class).setAction("com.valdano.gumballvipus.IContentEngine")
                .putExtra("KEY", "action").putExtra("VALUE", "{}").putExtra("URL", "/content/offer.html").putExtra("NOTIFICATIONID", "f-1")
                .putExtra(AlarmReceiver.NOTIFICATION_ID, 5).putExtra(AlarmReceiver.NOTIFICATION, new Notification());
        new AlarmReceiver().onReceive(app, alarm);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.valdano.gumballvipus.IContentEngine", started.getAction());
        // Both SINGLE_TOP and NEW_TASK are expected; NEW_TASK is what Android requires to start an
        // activity from the application context.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
        assertEquals("action {} /content/offer.html f-1", String.join(" ", started.getStringExtra("KEY"), started.getStringExtra("VALUE"),
                started.getStringExtra("URL"), started.getStringExtra("NOTIFICATIONID")));
        // In the foreground nothing is posted, even though the intent carries a Notification.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // setAction changes the same intent, so all extras stay; since the earlier start was
        // already taken from the queue, null means this call started nothing.
        new AlarmReceiver().onReceive(app, alarm.setAction("com.alreza.IContentEngine"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
