/*
 * Checks that messages logged by the decoder, by LogSignal messages on the messenger bus and by
 * Logger's static methods reach the listener installed on the Logger singleton. Their numeric
 * levels match Android's Log priorities, from 3 for debug up to 7 for assert. Each test builds a
 * Heard, whose constructor installs it as that listener, and restoreLogCat unsets the listener
 * after each test.
 */
package com.alreza.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alreza.DecoderPrivate;
import com.alreza.ISThriftParams;
import com.alreza.LogParams;
import com.alreza.messaging.Messenger;
import com.alreza.thrift.generated.LogSignal;
import com.alreza.thrift.generated.LogType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    /** Keeps what it hears from one sender (other threads may log meanwhile). */
    static class Heard implements LoggerListener {
        final String sender;
        final List<String> heard = new CopyOnWriteArrayList<>();
        /**
         * Installing from the constructor means creating a Heard is all a test needs; onLog drops
         * messages from other senders.
         */
        Heard(String sender) { this.sender = sender; Logger.getInstance().setLoggerListener(this); }
        public void onLog(String sender, LogParams params) {
            if (sender.equals(this.sender)) heard.add(params.level + " " + params.message);
        }
    }

    @After
    public void restoreLogCat() {
        Logger.getInstance().unSetLoggerListener(null);
    }

    @Test
    public void whatTheDecoderLogsReachesTheLoggersListener() {
        DecoderPrivate decoder = DecoderPrivate.getInstance();
        Heard listener = new Heard("AudioDecoder");
        // prepareData logs "Preparing data" at level 3 under the sender AudioDecoder.
        decoder.prepareData();
        assertEquals(List.of("3 Preparing data"), listener.heard);
    }

    @Test
    public void aLogSignalIsLoggedAtItsLevelWithItsSender() {
        DecoderPrivate.getInstance(); // starts the bus
        Heard listener = new Heard("Relay");
        for (LogType type : LogType.values())
            Messenger.sendMessage(new ISThriftParams(new LogSignal(type, "m " + type, "Relay")));
        // The expected lines map Debug, Info, Error and Assert to levels 3, 4, 6 and 7.
        assertEquals(List.of("3 m Debug", "4 m Info", "6 m Error", "7 m Assert"), listener.heard);
    }

    @Test
    public void theStaticMethodsLogAtTheirLevelsUntilLogCatIsRestored() {
        Heard listener = new Heard("LoggerTest");
        Logger.debug("LoggerTest", "d");
        Logger.info("LoggerTest", "i");
        Logger.warn("LoggerTest", "w");
        Logger.error("LoggerTest", "e");
        Logger.wtf("LoggerTest", "a");
        // An exception is logged at level 6 as its class name, a newline, and a stack trace that
        // names this test method.
        Logger.exception("LoggerTest", new IllegalStateException());
        // Unsetting this listener sends later messages to LogCat, so "to LogCat" is not heard and
        // is the only line ShadowLog holds for the tag.
        Logger.getInstance().unSetLoggerListener(listener);
        Logger.info("LoggerTest", "to LogCat");

        assertEquals(List.of("3 d", "4 i", "5 w", "6 e", "7 a"), listener.heard.subList(0, 5));
        assertEquals(6, listener.heard.size());
        String exception = listener.heard.get(5);
        assertTrue(exception, exception.startsWith("6 java.lang.IllegalStateException\n") && exception.contains("LoggerTest.theStaticMethods"));
        List<String> logCat = ShadowLog.getLogsForTag("LoggerTest").stream().map(l -> l.type + " " + l.msg).collect(Collectors.toList());
        assertEquals(List.of("4 to LogCat"), logCat);
    }
}
