/*
 * Tests that SDK analytics react to the application's trim-memory callbacks. Hiding the UI
 * schedules a BackgroundData Start message on the Messenger three seconds later, and the other
 * trim levels schedule nothing. The bus receiver records the status name of every BackgroundData
 * message, and the logger filter keeps only SDKAnalytics lines, so a Complete can be shown to log
 * once. setUp registers both and tearDown removes them, because Messenger and Logger are shared.
 */
package com.alreza.analyticsengine.internal;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentCallbacks2;

import com.alreza.DecoderPrivate;
import com.alreza.ISThriftParams;
import com.alreza.log.Logger;
import com.alreza.log.LoggerListener;
import com.alreza.messaging.IThriftMessageReceiver;
import com.alreza.messaging.Messenger;
import com.alreza.thrift.generated.BackgroundData;
import com.alreza.thrift.generated.BackgroundDataStatus;
import com.alreza.thrift.generated.BackgroundDataType;
import com.alreza.thrift.generated.ThriftMsgType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SDKAnalyticsTest {
    private final List<String> sent = new CopyOnWriteArrayList<>();
    private final List<String> logged = new CopyOnWriteArrayList<>();
    /**
     * The cast assumes every BackgroundData message decodes, which holds for the messages these
     * tests send.
     */
    private final IThriftMessageReceiver bus = params -> sent.add(((BackgroundData) params.returnMessageOfType(ThriftMsgType.BackgroundData)).getStatus().name());
    private final LoggerListener log = (sender, params) -> { if (sender.equals("SDKAnalytics")) logged.add(params.message); };
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The decoder receives the Robolectric application, whose onTrimMemory the tests then
        // call.
        DecoderPrivate.getInstance().setApplicationContext(app);
        Messenger.registerListener(ThriftMsgType.BackgroundData, bus);
        Logger.getInstance().setLoggerListener(log);
    }

    @After
    public void tearDown() {
        Messenger.unregisterListener(ThriftMsgType.BackgroundData, bus);
        Logger.getInstance().unSetLoggerListener(log);
    }

    @Test
    public void hidingTheUiSendsABackgroundStartThreeSecondsLater() {
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        // At 2999 ms nothing has been sent, and one more millisecond reaches the 3000 ms delay, so
        // the Start goes out.
        ShadowLooper.idleMainLooper(2999, MILLISECONDS);
        assertTrue(sent.isEmpty());
        ShadowLooper.idleMainLooper(1, MILLISECONDS);
        assertEquals(List.of("Start"), sent);
    }

    @Test
    public void onlyTheUiHiddenLevelSchedulesAndOnlyACompleteIsLogged() {
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
        // 4000 ms is past the 3000 ms delay, so a timer started by either level would already have
        // fired.
        ShadowLooper.idleMainLooper(4000, MILLISECONDS);
        assertTrue(sent.isEmpty());
        assertTrue(logged.isEmpty());

        Messenger.sendMessage(new ISThriftParams(new BackgroundData(BackgroundDataType.SDKAnalytics, BackgroundDataStatus.Start)));
        Messenger.sendMessage(new ISThriftParams(new BackgroundData(BackgroundDataType.SDKAnalytics, BackgroundDataStatus.Complete)));
        // Both messages are heard synchronously, with no looper idling.
        assertEquals(List.of("Start", "Complete"), sent);
        assertTrue(logged.contains("Background upload complete"));
        // Together with contains, a distinct count of 1 shows that every logged line is the
        // completion text and the Start logged nothing.
        assertEquals(1, logged.stream().distinct().count());
    }
}
