// Stand-in for NetEase NRTC crash reporting: a crash report (from log files or from an exception).
package com.netease.nrtc.crash;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CrashReport2 {
    private final String appKey;
    private final String logDir;
    private final List<String> files = new ArrayList<>();
    private final String stack;

    private CrashReport2(String appKey, String logDir, String stack) {
        this.appKey = appKey;
        this.logDir = logDir;
        this.stack = stack;
    }

    public static CrashReport2 fromLogFiles(String appKey, String logDir, List<String> filePrefixes, List<String> filePaths) {
        CrashReport2 r = new CrashReport2(appKey, logDir, null);
        if (filePaths != null) r.files.addAll(filePaths);
        return r;
    }

    public static CrashReport2 fromException(String appKey, String logDir, Throwable throwable) {
        return new CrashReport2(appKey, logDir, Log.getStackTraceString(throwable));
    }

    public String getAppKey() { return appKey; }

    public List<String> getFiles() { return files; }

    public String getStack() { return stack; }

    @Override
    public String toString() {
        return "CrashReport2{logDir=" + logDir + ", files=" + files + (stack != null ? ", stack=" + stack : "") + "}";
    }
}
