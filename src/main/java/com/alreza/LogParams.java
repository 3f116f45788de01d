package com.alreza;

/**
 * One log entry: its level (android.util.Log's priorities) and its text.
 */
public class LogParams {
    public final int level;
    public final String message;

    public LogParams(int level, String message) {
        this.level = level;
        this.message = message;
    }
}
