/*
 * Holds static helpers about the app's state; AppState tells whether this app runs in the
 * foreground by scanning the running processes.
 */
package com.alreza;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class Utilities {
    public static class AppState {
        /**
         * True when one of this app's processes is in the foreground.
         */
        public static boolean isAppForground(Context context) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            // A null list, like an empty one, yields false.
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    // A process counts only if its name equals the package name exactly, so a
                    // process of the app under a different name never matches.
                    if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            && process.processName.equals(context.getPackageName())) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
