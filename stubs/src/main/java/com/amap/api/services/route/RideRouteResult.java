// Stand-in for the AMap search SDK (not served here): a ride route result, named by OnRouteSearchListener; the stand-in never searches these.
package com.amap.api.services.route;

public class RideRouteResult {
}
