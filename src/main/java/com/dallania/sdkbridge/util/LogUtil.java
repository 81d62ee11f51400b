/*
 * Debug messages print only while isShowLog is true, which ReadLogConfig sets from the debuggable
 * flag; errors always print.
 */
package com.dallania.sdkbridge.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class LogUtil {
    /**
     * Set by ReadLogConfig from the app's debuggable flag.
     */
    public static boolean isShowLog = false;

    public static void Log(String tag, String msg) {
        if (isShowLog) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void LogError(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void ReadLogConfig(Context context) {
        // Tests a single bit: only a build marked debuggable sets FLAG_DEBUGGABLE, so every other
        // build silences Log.
        isShowLog = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
