// Stand-in for NetEase NIM UIKit: cache log helper.
package com.netease.nim.uikit.impl.cache;

import android.util.Log;

import java.util.List;

public class DataCacheManager {
    public static void Log(List<String> accounts, String event, String logTag) {
        Log.i(logTag, event + " : " + (accounts == null ? "[]" : accounts.toString()));
    }
}
