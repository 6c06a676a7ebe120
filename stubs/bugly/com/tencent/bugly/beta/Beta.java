// Stand-in for Bugly Beta (upgrade): there is no upgrade service here, so a check finds no new version.
package com.tencent.bugly.beta;

import android.util.Log;

public class Beta {
    public static void checkUpgrade(boolean isManual, boolean isSilence) {
        Log.i("Beta", "upgrade check: no upgrade service, no new version");
    }
}
