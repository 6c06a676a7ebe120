// Stand-in for NetEase NRTC crash reporting: no crash service here, so a report is written to logcat.
package com.netease.nrtc;

import android.util.Log;

import com.netease.nrtc.crash.CrashReport2;

public class CrashReporter {
    public static void report(CrashReport2 report) {
        if (report != null) Log.e("CrashReporter", report.toString());
    }
}
