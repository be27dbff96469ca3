// Stand-in for the AMap search SDK (not served here): weather needs AMap's servers, so every search answers "no data".
package com.amap.api.services.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;

/** searchWeatherAsyn calls the listener for the query's type, on the main looper, with a null result and code 1802. */
public class WeatherSearch {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private WeatherSearchQuery mQuery;
    private OnWeatherSearchListener mListener;

    public WeatherSearch(Context context) {
    }

    public void setQuery(WeatherSearchQuery query) {
        mQuery = query;
    }

    public void setOnWeatherSearchListener(OnWeatherSearchListener listener) {
        mListener = listener;
    }

    public void searchWeatherAsyn() {
        final boolean forecast = mQuery != null && mQuery.getType() == WeatherSearchQuery.WEATHER_TYPE_FORECAST;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) return;
                if (forecast) {
                    mListener.onWeatherForecastSearched(null, AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION);
                } else {
                    mListener.onWeatherLiveSearched(null, AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION);
                }
            }
        });
    }

    public interface OnWeatherSearchListener {
        void onWeatherLiveSearched(LocalWeatherLiveResult result, int rCode);

        void onWeatherForecastSearched(LocalWeatherForecastResult result, int rCode);
    }
}
