// Stand-in for the AMap search SDK (not served here): the live weather of a city (description and temperature in °C).
package com.amap.api.services.weather;

public class LocalWeatherLive {
    private final String mWeather;
    private final String mTemperature;

    public LocalWeatherLive(String weather, String temperature) {
        mWeather = weather;
        mTemperature = temperature;
    }

    public String getWeather() {
        return mWeather;
    }

    public String getTemperature() {
        return mTemperature;
    }
}
