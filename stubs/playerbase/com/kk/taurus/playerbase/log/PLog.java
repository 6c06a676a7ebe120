// Stand-in for PlayerBase's PLog: android.util.Log.
package com.kk.taurus.playerbase.log;

import android.util.Log;

public class PLog {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
