// Stand-in for the AMap location SDK (not served here): receives each location (or error) from AMapLocationClient.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
