/*
 * Exercises the content engine under Robolectric by feeding decoder events and checking what
 * reaches a hosted WebView, the alarm manager, the registered listener and the logger. setUp makes
 * Wi-Fi the active network, hosts an ISWebViewFragment in a fresh activity through hostWebView,
 * and collects the tail of each "Configured alreza_CacheProcessor_" log message into configured.
 * tearDown unregisters the listener and unsets the logger listener. Events go in through
 * NativeDecoder.event and results are polled with NativeDecoder.await, while connectivity() pushes
 * network changes as broadcasts. The engine is the getInstance singleton, the same object
 * hostWebView configures and the tests drive.
 */
package com.alreza.contentengine.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import com.alreza.AlarmReceiver;
import com.alreza.DecoderPrivate;
import com.alreza.NativeDecoder;
import com.alreza.contentengine.IContentEngine.DownloadPolicy;
import com.alreza.contentengine.IContentEngineListener;
import com.alreza.contentengine.ISWebViewFragment;
import com.alreza.log.Logger;
import com.alreza.messaging.IThriftMessageReceiver;
import com.alreza.messaging.Messenger;
import com.alreza.net.Reachability;
import com.alreza.thrift.generated.ContentSignal;
import com.alreza.thrift.generated.DownloadStatusSignal;
import com.alreza.thrift.generated.DownloadStatusType;
import com.alreza.thrift.generated.NotificationData;
import com.alreza.thrift.generated.ThriftMsgType;
import com.valdano.gumballvipus.R;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ContentEngineTest {
    /**
     * Records each callback as one string in call order, e.g. assetDownloadComplete("bundle",
     * "a.zip") adds "complete bundle a.zip". The copy-on-write list lets a polling read run while
     * a callback appends, without a ConcurrentModificationException.
     */
    public static class Heard implements IContentEngineListener {
        public final List<String> heard = new CopyOnWriteArrayList<>();
        public void webviewWillLoad() { heard.add("willLoad"); }
        public void webviewWillClose() { heard.add("willClose"); }
        public void assetDownloadComplete(String id, String file) { heard.add("complete " + id + " " + file); }
        public void assetDownloadPending(String id, String path) { heard.add("pending " + id + " " + path); }
        public void assetDownloadFailed(String id, String path) { heard.add("failed " + id + " " + path); }
    }

    /** Sets the active network: a ConnectivityManager type, or -1 for none. */
    public static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type leaves no active network at all (null info). Any other type becomes a
        // connected, available NetworkInfo of that type with subtype 0.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The engine behind the licence, told of the app, showing a fragment hosted in the activity. */
    public static ISWebViewFragment hostWebView(Activity activity, Heard listener) {
        Application app = RuntimeEnvironment.getApplication();
        // The decoder gets the application before the engine is set up. The engine is authorised
        // before it is given the context, notification target, reachability and listener.
        DecoderPrivate.getInstance().setApplicationContext(app);
        ContentEngine engine = ContentEngine.getInstance();
        engine.authorise(true);
        engine.setApplicationContext(app);
        engine.setNotificationConfiguration(Activity.class, R.mipmap.icon);
        engine.setReachability(new Reachability(app));
        engine.registerListener(listener);
        ISWebViewFragment fragment = new ISWebViewFragment();
        // commitNow runs the transaction synchronously, so the fragment is already attached to the
        // activity's content view when the engine is handed it on the next line.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        engine.setWebViewRef(fragment);
        // Runs whatever the calls above posted to the main looper, so that work has finished
        // before the fragment is returned.
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    private final ContentEngine engine = ContentEngine.getInstance();
    private final Heard listener = new Heard();
    /**
     * Holds what follows the logger prefix in each matching message, such as "downloadNow = true".
     * Tests clear it between steps so each assertion sees only the messages of its own step.
     */
    private final List<String> configured = new CopyOnWriteArrayList<>();
    private ISWebViewFragment fragment;
    private WebView webView;

    @Before
    public void setUp() {
        network(ConnectivityManager.TYPE_WIFI);
        fragment = hostWebView(Robolectric.buildActivity(Activity.class).setup().get(), listener);
        webView = (WebView) fragment.getView();
        Logger.getInstance().setLoggerListener((sender, params) -> {
            // The prefix is 33 characters (11 for "Configured ", 7 for "alreza_", 15 for
            // "CacheProcessor_"), so substring(33) keeps just the setting, e.g. "platformInfo =
            // {...}".
            if (params.message.startsWith("Configured alreza_CacheProcessor_"))
                configured.add(params.message.substring(33));
        });
    }

    @After
    public void tearDown() {
        engine.unregisterListener(listener);
        Logger.getInstance().unSetLoggerListener(null);
    }

    /**
     * Builds an "action" signal whose value is the JSON {"offer":7} with a newline before the
     * brace, and whose path is /content/offer.html. A delay of 0 is loaded at once in the first
     * test, while 60 is scheduled as an alarm in the others.
     */
    private static ContentSignal action(String id, String title, String body, long delay) {
        return new ContentSignal("action", "{\"offer\":7\n}", "/content/offer.html", id, title, body, delay);
    }

    /**
     * Read afresh on each call, so a polling lambda sees alarms added in the meantime.
     */
    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Test
    public void anActionSignalIsEmittedToTheWebView() {
        NativeDecoder.event("ContentProcessor", action("now", "", "", 0));
        // Waits until the page is loaded and exactly one callback, willLoad, has been heard.
        NativeDecoder.await(() -> "file:///content/offer.html".equals(shadowOf(webView).getLastLoadedUrl()) && listener.heard.size() == 1);
        // Nothing is evaluated before the page reports that it has finished loading.
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
        // Robolectric's WebView loads no page, so the test calls the client's onPageFinished
        // itself. Only then is the action emitted, with the netStatus of the Wi-Fi network from
        // setUp added to its JSON and the newline gone.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///content/offer.html");
        assertEquals("alreza.emit(\"action\",{\"offer\":7,\"netStatus\":\"ReachableViaWiFi\"});", shadowOf(webView).getLastEvaluatedJavascript());
        assertEquals(List.of("willLoad"), listener.heard);
    }

    @Test
    public void aDelayedActionIsScheduledOncePerIdAsANotificationWithDefaultTexts() {
        // d-1 is sent twice and d-2 once; the two entries expected below show that the repeated id
        // is scheduled only once.
        NativeDecoder.event("ContentProcessor", action("d-1", "", "Body", 60));
        NativeDecoder.event("ContentProcessor", action("d-1", "", "Body", 60));
        NativeDecoder.event("ContentProcessor", action("d-2", "Title", "", 60));
        NativeDecoder.await(() -> alarms().size() >= 2);
        List<String> seen = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms()) {
            // Each alarm's PendingIntent carries the intent to be fired: the engine's intent
            // action, the id, URL and value extras, and the Notification itself.
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            Notification n = intent.getParcelableExtra(AlarmReceiver.NOTIFICATION);
            assertEquals(ContentEngine.mIntentAction, intent.getAction());
            seen.add(intent.getStringExtra("NOTIFICATIONID") + " " + intent.getStringExtra("URL") + " " + intent.getStringExtra("VALUE")
                    + " " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + "/" + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        // Alarms come back in no asserted order, so the lines are sorted naturally and "d-1" comes
        // before "d-2".
        seen.sort(null);
        // Here the value keeps newlines around the added netStatus, unlike the emitted form in the
        // first test. An empty title becomes "Alreza" and an empty body becomes the stock
        // sentence.
        assertEquals(List.of("d-1 /content/offer.html {\"offer\":7,\n\"netStatus\":\"ReachableViaWiFi\"\n} Alreza/Body",
                "d-2 /content/offer.html {\"offer\":7,\n\"netStatus\":\"ReachableViaWiFi\"\n} Title/We heard something you may be interested in!"), seen);
        // A delayed action loads nothing, so the listener never hears willLoad.
        assertEquals(0, listener.heard.size());
    }

    @Test
    public void aNotificationClickEmitsTheActionReportsItAndFreesItsId() {
        List<NotificationData> reported = new CopyOnWriteArrayList<>();
        // Collects each NotificationData message the messenger sends while the test runs.
        IThriftMessageReceiver receiver = params -> reported.add((NotificationData) params.returnMessageOfType(ThriftMsgType.NotificationData));
        Messenger.registerListener(ThriftMsgType.NotificationData, receiver);
        try {
            NativeDecoder.event("ContentProcessor", action("c-1", "", "", 60));
            NativeDecoder.await(() -> alarms().size() == 1);
            Intent click = shadowOf(alarms().get(0).operation).getSavedIntent();
            // Hands the engine the alarm's own intent, as if the notification had been clicked,
            // then idles the main looper before the WebView is checked.
            engine.webviewEmit(click);
            ShadowLooper.idleMainLooper();
            assertEquals("file:///content/offer.html", shadowOf(webView).getLastLoadedUrl());
            // The click reports the id, key and path, plus the exact value carried by the intent.
            assertEquals(new NotificationData("c-1", "action", "/content/offer.html", click.getStringExtra("VALUE")), reported.get(0));
            // Once clicked, the same id c-1 schedules a second alarm, whereas the previous test
            // shows a pending id is scheduled only once.
            NativeDecoder.event("ContentProcessor", action("c-1", "", "", 60));
            NativeDecoder.await(() -> alarms().size() == 2);
        } finally {
            // Messenger registrations are made on the class, so the receiver is removed here even
            // when an assertion above fails.
            Messenger.unregisterListener(ThriftMsgType.NotificationData, receiver);
        }
    }

    @Test
    public void downloadStatusSignalsReachTheListener() {
        NativeDecoder.event("CacheProcessor", new DownloadStatusSignal(DownloadStatusType.pending, "bundle", "a.zip"));
        NativeDecoder.event("CacheProcessor", new DownloadStatusSignal(DownloadStatusType.complete, "bundle", "a.zip"));
        NativeDecoder.event("CacheProcessor", new DownloadStatusSignal(DownloadStatusType.failed, "bundle", "b.zip"));
        // The three statuses arrive in the order sent, each mapped to its own callback.
        NativeDecoder.await(() -> listener.heard.size() == 3);
        assertEquals(List.of("pending bundle a.zip", "complete bundle a.zip", "failed bundle b.zip"), listener.heard);

        // A listener that is gone does not keep the status from the listeners after it.
        engine.unregisterListener(listener);
        // Because listener was unregistered first and is registered again after this one, this
        // short-lived listener comes ahead of it in registration order.
        Heard goneListener = new Heard();
        WeakReference<Heard> gone = new WeakReference<>(goneListener);
        engine.registerListener(goneListener);
        // Dropping the only strong reference leaves the engine's registration as the sole thing
        // that could keep it alive.
        goneListener = null;
        engine.registerListener(listener);
        // Repeats garbage collection until the weak reference clears, which can only happen if the
        // engine does not hold the listener strongly.
        NativeDecoder.await(() -> { System.gc(); return gone.get() == null; });
        NativeDecoder.event("CacheProcessor", new DownloadStatusSignal(DownloadStatusType.complete, "bundle", "c.zip"));
        // The status still reaches listener, which was registered after the collected one.
        NativeDecoder.await(() -> listener.heard.size() == 4);
        assertEquals("complete bundle c.zip", listener.heard.get(3));
    }

    @Test
    public void theDecoderGetsThePlatformInfoAndDownloadsAsThePolicyAndReachabilityAllow() throws Exception {
        // Finishes the page first; the first test shows nothing is evaluated before that, and the
        // netStatus emit checked below needs the WebView to take script.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///content/offer.html");
        // Under the manual policy only the platform info is configured, with no downloadNow step.
        engine.setUrlAndDownloadPolicy("http://cdn.test/bundles", DownloadPolicy.DownloadPolicy_Manual);
        // The first entry reads "platformInfo = {...}", so the prefix is cut off before the JSON
        // is parsed.
        JSONObject info = new JSONObject(configured.get(0).substring("platformInfo = ".length()));
        assertEquals("http://cdn.test/bundles", info.getString("url"));
        assertEquals("1.0.0 android", info.getJSONObject("app").getString("version") + " " + info.getJSONObject("device").getString("platform"));
        assertEquals(1, configured.size());
        configured.clear();

        // On Wi-Fi, the WifiOnly policy configures platform info and then a download, seen as
        // downloadNow set to true and back to false.
        engine.setUrlAndDownloadPolicy("http://cdn.test/bundles", DownloadPolicy.DownloadPolicy_WifiOnly);
        // "platformInfo" is 12 characters, so this checks only the setting name.
        assertEquals("platformInfo", configured.get(0).substring(0, 12));
        assertEquals(List.of("downloadNow = true", "downloadNow = false"), configured.subList(1, configured.size()));
        configured.clear();

        // Moving to mobile data emits the new status to the page but starts no download under
        // WifiOnly.
        connectivity(ConnectivityManager.TYPE_MOBILE);
        assertEquals("alreza.emit(\"netStatus\",{\"id\":\"ReachableViaWWAN\"});", shadowOf(webView).getLastEvaluatedJavascript());
        assertEquals(List.of(), configured);

        // With no network, switching to Always configures only the platform info.
        connectivity(-1);
        engine.setUrlAndDownloadPolicy("http://cdn.test/bundles", DownloadPolicy.DownloadPolicy_Always);
        assertEquals(1, configured.size());
        configured.clear();

        // Regaining a network under Always starts a download.
        connectivity(ConnectivityManager.TYPE_MOBILE);
        assertEquals(List.of("downloadNow = true", "downloadNow = false"), configured);
        configured.clear();
        // Emits a marker so the next check can tell whether another netStatus script was evaluated
        // after it.
        fragment.controller().emit("marker", "1", "", false);
        // Reporting the same mobile network again emits no status and starts no download.
        connectivity(ConnectivityManager.TYPE_MOBILE);
        assertEquals("alreza.emit(\"marker\",1);", shadowOf(webView).getLastEvaluatedJavascript());
        assertEquals(List.of(), configured);
    }

    /**
     * Sets the active network, then broadcasts CONNECTIVITY_ACTION so registered receivers learn
     * of it. It then idles the main looper so they have run before the caller asserts.
     */
    private void connectivity(int type) {
        network(type);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void prepareAssetCopiesTheFolderAndPointsTheDecoderAtIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Copies the app's "www" asset folder and reports two settings to the cache processor; the
        // test waits for both.
        engine.prepareAsset(app, "www");
        NativeDecoder.await(() -> configured.size() == 2);
        File copied = new File(app.getFilesDir(), "CacheAssets/www");
        // The folder lands under filesDir/CacheAssets/www, and the decoder is told that assets may
        // be moved and where they now are.
        assertEquals(List.of("assetsCanBeMoved = true", "assetsPath = " + copied.getPath()), configured);
        try (InputStream asset = app.getAssets().open("www/index.html")) {
            // index.html is compared byte for byte with the packaged asset.
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(copied, "index.html").toPath()));
        }
    }
}
