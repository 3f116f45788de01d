/*
 * Receives each log entry together with its sender's name.
 */
package com.alreza.log;

import com.alreza.LogParams;

public interface LoggerListener {
    void onLog(String sender, LogParams params);
}
