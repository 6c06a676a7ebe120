// Stand-in for PlayerBase's BundlePool: hands out an empty Bundle.
package com.kk.taurus.playerbase.event;

import android.os.Bundle;

public class BundlePool {
    public static Bundle obtain() {
        return new Bundle();
    }
}
