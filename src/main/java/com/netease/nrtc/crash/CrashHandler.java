/*
 * Installs itself as the process-wide default uncaught exception handler, chaining to the one it
 * replaced. Calls to init are reference counted: only the first creates the instance, picks a log
 * directory and reports crash log files left from earlier runs. dispose must be called once per
 * init; when the count reaches zero it restores the earlier handler and drops the instance. On a
 * crash it reports the throwable to CrashReporter and then passes it on to the earlier handler.
 */
package com.netease.nrtc.crash;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.netease.nrtc.CrashReporter;
import com.netease.yunxin.base.trace.Trace;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Context context;
    private String appKey;
    private String logDir;
    private String filter = "";
    /**
     * The handler that was default before this one; used both for chaining and for restoring on
     * dispose.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Count of init calls not yet matched by dispose, shared across all callers.
     */
    private static int refCount = 0;
    private static CrashHandler instance;

    /**
     * Constructing has a global side effect, which is why only init creates instances.
     */
    private CrashHandler() {
        Trace.i("CrashHandler", "CrashHandler create");
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    // 初始化
    public static synchronized void init(Context context, String appKey) {
        // The count rises even when already initialized, and the context and key of later calls
        // are ignored.
        ++refCount;
        if (instance != null)
            return;
        instance = new CrashHandler();
        instance.setup(context, appKey);
    }

    /**
     * With two inits, the first dispose leaves the count at 1 and returns; the second reaches 0
     * and restores the earlier handler.
     */
    public static synchronized void dispose() {
        --refCount;
        if (refCount > 0)
            return;
        // Clamps the count to zero if dispose has been called more often than init.
        refCount = 0;

        if (instance == null)
            return;
        if (instance.defaultHandler != null) {
            Thread.setDefaultUncaughtExceptionHandler(instance.defaultHandler);
        }
        instance = null;

        Trace.i("CrashHandler", "CrashHandler dispose");
    }

    private void setup(Context context, String appKey) {
        this.context = context;
        this.appKey = appKey;
        // The directory must be set before uploading, since uploadCrashLogs reads it.
        this.logDir = ensureLogDir();
        uploadCrashLogs();
    }

    private String ensureLogDir() {
        File file = context.getExternalFilesDir("");
        // Uses the app's external files directory unless it is unavailable or write permission is
        // denied, then falls back to a private internal directory.
        if (file == null || PackageManager.PERMISSION_DENIED == context.getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName())) {
            file = context.getDir("", Context.MODE_PRIVATE);
        }
        file.mkdirs();
        return file.getAbsolutePath();
    }

    private void uploadCrashLogs() {
        String appKey = this.appKey;
        String logDir = this.logDir;

        // Nothing is reported without a key and a directory; only plain files whose names contain
        // the crash log suffix are collected.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(logDir))
            return;
        File[] files = new File(logDir).listFiles();
        if (files == null || files.length == 0) {
            return;
        }

        List<String> allLogFiles = new ArrayList<String>();
        for (File file : files) {
            if (!file.isDirectory()) {
                String fileName = file.getName();
                if (fileName.contains("_v3203_crash.log")) {
                    allLogFiles.add(file.getAbsolutePath());
                }
            }
        }
        if (allLogFiles.isEmpty())
            return;

        List<String> filePrefixes = new ArrayList<String>(allLogFiles.size());
        List<String> filePaths = new ArrayList<String>(allLogFiles.size());
        // Builds two lists in step, each path paired with the name part before the last suffix, so
        // "abc_v3203_crash.log" yields prefix "abc".
        for(String logFile : allLogFiles) {
            File file = new File(logFile);
            String fileName = file.getName();
            if (TextUtils.isEmpty(fileName)) {
                continue;
            }
            int idx = fileName.lastIndexOf("_v3203_crash.log");
            if (idx < 0) {
                continue;
            }
            filePaths.add(file.getAbsolutePath());
            filePrefixes.add(fileName.substring(0, idx));
        }
        CrashReporter.report(CrashReport2.fromLogFiles(appKey, logDir, filePrefixes, filePaths));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Report building sits in a try so a failure while reporting is only logged and never
        // stops the hand-off below.
        try {
            String stacktrace = Log.getStackTraceString(throwable);
            if (stacktrace.contains(filter))
                CrashReporter.report(CrashReport2.fromException(appKey, logDir, throwable));
        } catch (Throwable e) {
            e.printStackTrace();
            Trace.e("CrashHandler", "exception : " + Log.getStackTraceString(throwable));
        }
        // The earlier handler still receives every crash; the trace after it runs only if that
        // handler returns.
        if (defaultHandler != null)
            defaultHandler.uncaughtException(thread, throwable);

        Trace.e("CrashHandler", "uncaught exception : " + Log.getStackTraceString(throwable));
    }
}
