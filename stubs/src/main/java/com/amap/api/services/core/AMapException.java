// Stand-in for the AMap search SDK (not served here): the result codes the listeners receive (1000 = success; the failure codes are this stand-in's own).
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
    /** The query lacks what the stand-in needs (e.g. a start or end point), or the weather service has no data for its city. */
    public static final int CODE_AMAP_CLIENT_INVALID_PARAMETER = 1901;
    /** AMap's web service could not be reached (or the answer is not served: weather forecasts). */
    public static final int CODE_AMAP_CLIENT_NETWORK_EXCEPTION = 1802;
}
