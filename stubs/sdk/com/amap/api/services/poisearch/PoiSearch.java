// Stand-in for AMap's search SDK: keyword search over the place list shipped beside it (places.txt), answered on the main looper.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class PoiSearch {
    private static final int CODE_SUCCESS = 1000;
    /** AMap's code for a request with an invalid parameter (here: no keyword). */
    private static final int CODE_INVALID_PARAMS = 1901;

    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public static class Query {
        private final String keyWord;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;

        public Query(String keyWord, String category, String city) {
            this.keyWord = keyWord;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /** Places whose name, address or kind holds every word of the keyword, one page of them. */
    public void searchPOIAsyn() {
        final PoiResult result;
        final int code;
        String keyWord = query.keyWord == null ? "" : query.keyWord.trim();
        if (keyWord.isEmpty()) {
            result = new PoiResult(null);
            code = CODE_INVALID_PARAMS;
        } else {
            ArrayList<PoiItem> found = new ArrayList<>();
            int skip = (query.pageNum - 1) * query.pageSize;
            // Matching is a case-insensitive substring test, where every keyword word must occur
            // somewhere in name, address and kind run together, and pages count only matching
            // places; AMap matches and ranks on its server instead.
            for (String[] place : places()) {
                // a line: name | address | kind | city | latitude | longitude
                if (!matches(place[0] + place[1] + place[2], keyWord.split("\\s+"))
                        || !place[2].contains(query.category) || !place[3].contains(query.city))
                    continue;
                if (skip-- > 0)
                    continue;
                if (found.size() == query.pageSize)
                    break;
                found.add(new PoiItem(place[0], new LatLonPoint(Double.parseDouble(place[4]), Double.parseDouble(place[5])), place[1]));
            }
            result = new PoiResult(found);
            code = CODE_SUCCESS;
        }
        // The search has already run on the caller's thread by this point and only the answer is
        // posted, whereas AMap searches on a worker thread and calls back on the main one.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null)
                    listener.onPoiSearched(result, code);
            }
        });
    }

    private static boolean matches(String text, String[] words) {
        for (String word : words)
            if (!text.toLowerCase().contains(word.toLowerCase()))
                return false;
        return true;
    }

    private static ArrayList<String[]> places() {
        ArrayList<String[]> places = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                PoiSearch.class.getResourceAsStream("places.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] fields = line.split("\\|");
                if (fields.length == 6 && !line.startsWith("#"))
                    places.add(fields);
            }
        } catch (IOException e) {
            throw new IllegalStateException("places.txt", e);
        }
        return places;
    }
}
