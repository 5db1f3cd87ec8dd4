// Stand-in for AMap's search SDK: the result type of a search the app never starts (only its listener names it).
package com.amap.api.services.route;

public class RideRouteResult {
}
