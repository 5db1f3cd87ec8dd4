// Stand-in for AMap's search SDK: one page of places found by a POI search.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiResult {
    private final ArrayList<PoiItem> pois;

    PoiResult(ArrayList<PoiItem> pois) {
        this.pois = pois;
    }

    /** The page's places; null when the query had no keyword to search for. */
    public ArrayList<PoiItem> getPois() {
        return pois;
    }
}
