// Stand-in for Bugly crash report: no report service here; keeps the user id and writes to the log.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static String userId;

    public static void initCrashReport(Context context) {
        Log.i("CrashReport", "crash reports stay local (no report service)");
    }

    public static void setUserId(String id) {
        userId = id;
    }
}
