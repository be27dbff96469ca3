// Stand-in for the AMap search SDK (not served here): a reverse-geocoded address and the POIs near it.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.List;

public class RegeocodeAddress {
    private final String mFormatAddress;
    private final List<PoiItem> mPois;

    public RegeocodeAddress(String formatAddress, List<PoiItem> pois) {
        mFormatAddress = formatAddress;
        mPois = pois;
    }

    public String getFormatAddress() {
        return mFormatAddress;
    }

    public List<PoiItem> getPois() {
        return mPois;
    }
}
