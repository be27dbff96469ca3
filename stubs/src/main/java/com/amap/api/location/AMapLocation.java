// Stand-in for the AMap location SDK (not served here): a location with AMap's error code and address fields.
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

import java.util.Locale;

/**
 * Made from a platform Location: error code 0, extras set (the app reads non-null extras as a fix), address "lat,lon"
 * (6 decimals, no geocoder), city, city code and district "" (nothing on the device knows AMap's city codes).
 * Or an error: code 12 and its info, no position.
 */
public class AMapLocation extends Location {
    public static final int LOCATION_SUCCESS = 0;
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    private final int mErrorCode;
    private final String mErrorInfo;
    private final String mAddress;

    public AMapLocation(Location location) {
        super(location);
        mErrorCode = LOCATION_SUCCESS;
        mErrorInfo = "success";
        mAddress = String.format(Locale.US, "%.6f,%.6f", location.getLatitude(), location.getLongitude());
        setExtras(new Bundle());
        getExtras().putString("desc", mAddress);
    }

    public AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        mErrorCode = errorCode;
        mErrorInfo = errorInfo;
        mAddress = "";
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorInfo() {
        return mErrorInfo;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getCity() {
        return "";
    }

    public String getCityCode() {
        return "";
    }

    public String getDistrict() {
        return "";
    }
}
