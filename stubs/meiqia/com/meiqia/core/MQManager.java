// Stand-in for Meiqia's MQManager: there is no customer-service connection to close.
package com.meiqia.core;

import android.content.Context;

public class MQManager {
    private static MQManager instance;

    public static synchronized MQManager getInstance(Context context) {
        if (instance == null) instance = new MQManager();
        return instance;
    }

    public void closeMeiqiaService() {
    }
}
