// Stand-in for NetEase AVChatKit TimeUtil: date formatting.
package com.netease.nim.avchatkit.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    public static String getNowDateTime(String pattern) {
        return getDateTimeString(System.currentTimeMillis(), pattern);
    }

    public static String getDateTimeString(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
