// Stand-in for the AMap search SDK (not served here): a geocoding answer, named by OnGeocodeSearchListener; the stand-in never geocodes names.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
