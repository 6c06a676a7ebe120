/* Stand-in for the AMap location SDK: one location fix with its place names. */
package com.amap.api.location;

import android.location.Location;

/**
 * Place names start empty and only the package-private setPlace fills them, where AMap's class has
 * public setters.
 */
public class AMapLocation extends Location {
    private final int errorCode;
    private String province = "";
    private String city = "";
    private String cityCode = "";
    private String poiName = "";

    public AMapLocation(int errorCode) {
        super("amap");
        this.errorCode = errorCode;
    }

    public int getErrorCode() { return errorCode; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getCityCode() { return cityCode; }
    public String getPoiName() { return poiName; }

    void setPlace(String province, String city, String cityCode, String poiName) {
        this.province = province;
        this.city = city;
        this.cityCode = cityCode;
        this.poiName = poiName;
    }
}
