// Stand-in for NetEase NIM UIKit: UIKit user settings kept in SharedPreferences.
package com.netease.nim.uikit.business.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.nim.uikit.impl.NimUIKitImpl;

public class UserPreferences {
    private static final String KEY_EAR_PHONE_MODE = "KEY_EAR_PHONE_MODE";
    private static boolean earPhoneMode;

    private static SharedPreferences prefs() {
        Context c = NimUIKitImpl.getContext();
        return c == null ? null : c.getSharedPreferences("UIKit." + NimUIKitImpl.getAccount(), Context.MODE_PRIVATE);
    }

    public static boolean isEarPhoneModeEnable() {
        SharedPreferences p = prefs();
        return p == null ? earPhoneMode : p.getBoolean(KEY_EAR_PHONE_MODE, false);
    }

    public static void setEarPhoneModeEnable(boolean on) {
        earPhoneMode = on;
        SharedPreferences p = prefs();
        if (p != null) p.edit().putBoolean(KEY_EAR_PHONE_MODE, on).apply();
    }
}
