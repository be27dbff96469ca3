// Stand-in for the AMap search SDK (not served here): a forecast answer, named by OnWeatherSearchListener; the stand-in gives none.
package com.amap.api.services.weather;

public class LocalWeatherForecastResult {
}
