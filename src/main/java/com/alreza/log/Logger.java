/*
 * Routes log lines to one replaceable listener through a lazily created singleton; the listener
 * defaults to the LogCat logger. The static helpers and onLog log lines made in Java. onReceive
 * takes LogSignal messages from the message bus, maps their log type to an android.util.Log level
 * and hands them to the same listener. Creating the instance registers it with Messenger for
 * LogSignal, so the first static call both builds the logger and subscribes it.
 */
package com.alreza.log;

import android.util.Log;

import com.alreza.ISThriftParams;
import com.alreza.LogParams;
import com.alreza.messaging.IThriftMessageReceiver;
import com.alreza.messaging.Messenger;
import com.alreza.thrift.generated.LogSignal;
import com.alreza.thrift.generated.ThriftMsgType;

public class Logger implements IThriftMessageReceiver {
    private static Logger sInstance;
    /**
     * The setters swap this under the instance lock, while onLog and onReceive read it without
     * taking that lock.
     */
    private LoggerListener loggerListener = LogCatLogger.getInstance();

    public static synchronized Logger getInstance() {
        if (sInstance == null) {
            sInstance = new Logger();
        }
        return sInstance;
    }

    private Logger() {
        Messenger.registerListener(ThriftMsgType.LogSignal, this);
    }

    @Override
    protected void finalize() {
        Messenger.unregisterListener(ThriftMsgType.LogSignal, this);
    }

    public void setLoggerListener(LoggerListener loggerListener) {
        synchronized (this) {
            this.loggerListener = loggerListener;
        }
    }

    /**
     * Restores the LogCat logger whatever listener is passed in.
     */
    public void unSetLoggerListener(LoggerListener loggerListener) {
        synchronized (this) {
            this.loggerListener = LogCatLogger.getInstance();
        }
    }

    /**
     * Levels passed to LogParams are android.util.Log's: wtf logs at ASSERT.
     */
    public static void debug(String sender, String message) {
        getInstance().onLog(sender, new LogParams(Log.DEBUG, message));
    }

    public static void info(String sender, String message) {
        getInstance().onLog(sender, new LogParams(Log.INFO, message));
    }

    public static void warn(String sender, String message) {
        getInstance().onLog(sender, new LogParams(Log.WARN, message));
    }

    public static void error(String sender, String message) {
        getInstance().onLog(sender, new LogParams(Log.ERROR, message));
    }

    public static void wtf(String sender, String message) {
        getInstance().onLog(sender, new LogParams(Log.ASSERT, message));
    }

    /**
     * Uses the first non-null of the localized message, the plain message and toString(). It then
     * appends one stack frame per line and logs the whole text at ERROR.
     */
    public static void exception(String sender, Exception e) {
        String message = e.getLocalizedMessage();
        if (message == null) {
            message = e.getMessage();
        }
        if (message == null) {
            message = e.toString();
        }
        if (message == null) {
            message = "Unknown exception";
        }
        String str = message + "\n";
        for (StackTraceElement element : e.getStackTrace()) {
            str = str + element.toString() + "\n";
        }
        getInstance().onLog(sender, new LogParams(Log.ERROR, str));
    }

    public void onLog(String sender, LogParams params) {
        this.loggerListener.onLog(sender, params);
    }

    @Override
    public void onReceive(ISThriftParams params) {
        // Yields null when the params carry no LogSignal, and then nothing is logged.
        LogSignal sig = (LogSignal) params.returnMessageOfType(ThriftMsgType.LogSignal);
        if (sig != null) {
            LogParams newParams = null;
            // Only Debug, Info, Error and Assert are mapped; any other log type leaves newParams
            // null, so the signal is dropped.
            switch (sig.getLogType()) {
                case Debug:
                    newParams = new LogParams(Log.DEBUG, sig.getMessage());
                    break;
                case Info:
                    newParams = new LogParams(Log.INFO, sig.getMessage());
                    break;
                case Error:
                    newParams = new LogParams(Log.ERROR, sig.getMessage());
                    break;
                case Assert:
                    newParams = new LogParams(Log.ASSERT, sig.getMessage());
                    break;
            }
            if (newParams != null) {
                this.loggerListener.onLog(sig.getSender(), newParams);
            }
        }
    }
}
