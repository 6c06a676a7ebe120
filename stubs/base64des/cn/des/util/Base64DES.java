// Stand-in for cn.des.util.Base64DES: plain Base64 of the bytes (the DES step and its key are not available here).
package cn.des.util;

import android.util.Base64;

public class Base64DES {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP | Base64.URL_SAFE);
    }
}
