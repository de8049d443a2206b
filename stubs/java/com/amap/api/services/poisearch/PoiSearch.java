// Stand-in for AMap's PoiSearch: filters the place list stub_amap_places (stubs/res, "title|address|lat|lng") by keyword and bound.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiSearch {
    private final String[] places;
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String queryString;
        private int pageSize = 20, pageNum;

        public Query(String query, String category, String city) {
            // Category and city are ignored, so only the keyword filters; a null keyword becomes
            // "", which every place contains.
            queryString = query == null ? "" : query;
        }

        public void setPageSize(int size) {
            pageSize = size;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radiusInMeters;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
        }
    }

    public PoiSearch(Context context, Query query) throws AMapException {
        int id = context.getResources().getIdentifier("stub_amap_places", "array", context.getPackageName());
        if (id == 0) throw new AMapException("place list stub_amap_places is missing");
        places = context.getResources().getStringArray(id);
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /** With a bound, places are kept within its radius, given their distance and sorted by it; answers on the main looper. */
    public void searchPOIAsyn() {
        ArrayList<PoiItem> found = new ArrayList<>();
        for (int i = 0; i < places.length; i++) {
            String[] f = places[i].split("\\|");
            // A plain, case-sensitive substring match on the title or the address, not AMap's
            // server-side search.
            if (!f[0].contains(query.queryString) && !f[1].contains(query.queryString)) continue;
            PoiItem item = new PoiItem("stub" + i, new LatLonPoint(Double.parseDouble(f[2]), Double.parseDouble(f[3])), f[0], f[1]);
            if (bound != null) {
                float[] metres = new float[1];
                Location.distanceBetween(bound.center.getLatitude(), bound.center.getLongitude(),
                        item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude(), metres);
                if (metres[0] > bound.radiusInMeters) continue;
                item.setDistance((int) metres[0]);
            }
            found.add(item);
        }
        if (bound != null) found.sort((a, b) -> a.getDistance() - b.getDistance());
        // Pages count from 1; page 0 is read as the first page.
        int from = Math.min(Math.max(query.pageNum - 1, 0) * query.pageSize, found.size());
        final PoiResult result = new PoiResult(new ArrayList<>(found.subList(from, Math.min(from + query.pageSize, found.size()))));
        new Handler(Looper.getMainLooper()).post(() -> {
            // 1000 is AMap's success code; this stub never reports a failure code, and it filters
            // on the calling thread before it posts the answer.
            if (listener != null) listener.onPoiSearched(result, 1000);
        });
    }
}
