// Stand-in for PlayerBase's TimeUtil: the time format for a duration in ms (with hours from one hour up).
package com.kk.taurus.playerbase.utils;

public class TimeUtil {
    public static final String TIME_FORMAT_01 = "%02d:%02d";
    public static final String TIME_FORMAT_02 = "%02d:%02d:%02d";

    public static String getFormat(int duration) {
        return duration >= 3600_000 ? TIME_FORMAT_02 : TIME_FORMAT_01;
    }
}
