// Stand-in for the AMap search SDK (not served here): the result codes the listeners receive (1000 = success; the failure codes are this stand-in's own).
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
    /** The query lacks what the stand-in needs (e.g. a start or end point). */
    public static final int CODE_AMAP_CLIENT_INVALID_PARAMETER = 1901;
    /** The answer needs AMap's servers, which the stand-in does not have (weather). */
    public static final int CODE_AMAP_CLIENT_NETWORK_EXCEPTION = 1802;
}
