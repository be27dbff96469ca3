// Stand-in for the AMap search SDK (not served here): reverse geocoding that answers the coordinates themselves as the address.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.Collections;
import java.util.Locale;

/** getFromLocationAsyn answers, on the main looper with code 1000, an address formatted "lat,lon" (6 decimals) with no POIs; 1901 without a point. */
public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener mListener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        mListener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) return;
                LatLonPoint point = query.getPoint();
                if (point == null) {
                    mListener.onRegeocodeSearched(null, AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
                    return;
                }
                String address = String.format(Locale.US, "%.6f,%.6f", point.getLatitude(), point.getLongitude());
                mListener.onRegeocodeSearched(new RegeocodeResult(new RegeocodeAddress(address, Collections.<PoiItem>emptyList())), AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
