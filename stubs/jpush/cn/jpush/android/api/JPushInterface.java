// Stand-in for JPush: no push service here; the device never registers, so the registration id is "".
// A tapped notification would open the app with its extras (JSON) under EXTRA_EXTRA.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    public static String getRegistrationID(Context context) {
        return "";
    }
}
