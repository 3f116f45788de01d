package com.alreza.log;

import android.util.Log;

import com.alreza.LogParams;

/**
 * The default logger listener: each entry goes to Android's log at its own level.
 */
public class LogCatLogger implements LoggerListener {
    private static final LogCatLogger sInstance = new LogCatLogger();

    public static LogCatLogger getInstance() {
        return sInstance;
    }

    @Override
    public void onLog(String sender, LogParams params) {
        Log.println(params.level, sender, params.message);
    }
}
