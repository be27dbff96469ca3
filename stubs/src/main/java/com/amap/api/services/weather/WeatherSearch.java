// Stand-in for the AMap search SDK (not served here): the live weather comes from AMap's web service, which the replacement server answers.
package com.amap.api.services.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.com.syrabex.common.api.SSLSocketClient;

import com.amap.api.services.core.AMapException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * searchWeatherAsyn asks https://restapi.amap.com/v3/weather/weatherInfo for the query's city off the main thread and calls
 * the listener for the query's type on the main looper: 1000 with the city's live weather, 1901 when the service has none
 * for the city, 1802 when it can't be reached. Forecasts are not asked for (1802). The client trusts the service's
 * certificate as the app's own clients trust theirs.
 */
public class WeatherSearch {
    private static final String LIVE_URL = "https://restapi.amap.com/v3/weather/weatherInfo";
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .sslSocketFactory(SSLSocketClient.getSSLSocketFactory(), SSLSocketClient.getTrustManager())
            .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
            .build();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private WeatherSearchQuery mQuery;
    private OnWeatherSearchListener mListener;

    /**
     * The context is ignored in this stub, while the AMap SDK keeps it for the requests it sends.
     */
    public WeatherSearch(Context context) {
    }

    public void setQuery(WeatherSearchQuery query) {
        mQuery = query;
    }

    public void setOnWeatherSearchListener(OnWeatherSearchListener listener) {
        mListener = listener;
    }

    public void searchWeatherAsyn() {
        final WeatherSearchQuery query = mQuery;
        // A forecast query gets CODE_AMAP_CLIENT_NETWORK_EXCEPTION at once here, while the AMap
        // SDK fetches the forecast.
        if (query == null || query.getType() == WeatherSearchQuery.WEATHER_TYPE_FORECAST) {
            answer(query != null, null, AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpUrl url = HttpUrl.parse(LIVE_URL).newBuilder()
                        .addQueryParameter("city", query.getCity()).addQueryParameter("extensions", "base").build();
                try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                    JSONArray lives = new JSONObject(response.body().string()).optJSONArray("lives");
                    if (lives == null || lives.length() == 0) {
                        answer(false, null, AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
                        return;
                    }
                    JSONObject o = lives.getJSONObject(0);
                    answer(false, new LocalWeatherLiveResult(new LocalWeatherLive(o.getString("weather"), o.getString("temperature"))),
                            AMapException.CODE_AMAP_SUCCESS);
                } catch (Exception e) {
                    answer(false, null, AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION);
                }
            }
        }).start();
    }

    private void answer(final boolean forecast, final LocalWeatherLiveResult result, final int code) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) return;
                if (forecast) {
                    mListener.onWeatherForecastSearched(null, code);
                } else {
                    mListener.onWeatherLiveSearched(result, code);
                }
            }
        });
    }

    public interface OnWeatherSearchListener {
        void onWeatherLiveSearched(LocalWeatherLiveResult result, int rCode);

        void onWeatherForecastSearched(LocalWeatherForecastResult result, int rCode);
    }
}
