/*
 * Stand-in for the AMap location SDK's client. There is no positioning service here: the position comes from the
 * system property "siyu.location" = "latitude,longitude[,province,city,cityCode,poiName]". Without it, each start
 * reports a fix with error code 12 (no location). Fixes are delivered on the main thread.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private boolean started;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        started = true;
        final AMapLocation fix = readSetting();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (started && listener != null) listener.onLocationChanged(fix);
            }
        });
    }

    public void stopLocation() {
        started = false;
    }

    static AMapLocation readSetting() {
        String value = System.getProperty("siyu.location", "");
        String[] parts = value.split(",", -1);
        if (parts.length < 2) return new AMapLocation(12);
        try {
            AMapLocation fix = new AMapLocation(0);
            fix.setLatitude(Double.parseDouble(parts[0].trim()));
            fix.setLongitude(Double.parseDouble(parts[1].trim()));
            fix.setPlace(part(parts, 2), part(parts, 3), part(parts, 4), part(parts, 5));
            return fix;
        } catch (NumberFormatException e) {
            return new AMapLocation(12);
        }
    }

    private static String part(String[] parts, int i) {
        return parts.length > i ? parts[i].trim() : "";
    }
}
