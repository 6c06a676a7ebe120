// Stand-in for AMap POI search: there is no map service here. It searches the places given in the system
// property "siyu.pois" ("title|snippet|lat,lng;..."), by keyword and distance from the bound, one page at a time;
// with no places set, the result is empty.
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiSearch {
    private final Query query;
    private SearchBound bound;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public SearchBound getBound() {
        return bound;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public PoiResult searchPOI() throws AMapException {
        ArrayList<PoiItem> all = new ArrayList<>();
        String places = System.getProperty("siyu.pois", "");
        String keyword = query.keyword == null ? "" : query.keyword.trim();
        for (String entry : places.split(";")) {
            String[] f = entry.split("\\|");
            if (f.length < 3) continue;
            String[] ll = f[2].split(",");
            if (ll.length < 2) continue;
            LatLonPoint p;
            try {
                p = new LatLonPoint(Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim()));
            } catch (NumberFormatException e) {
                throw new AMapException("bad place: " + entry);
            }
            if (!keyword.isEmpty() && !f[0].contains(keyword) && !f[1].contains(keyword)) continue;
            if (bound != null && distance(bound.center, p) > bound.radius) continue;
            all.add(new PoiItem(String.valueOf(all.size()), p, f[0].trim(), f[1].trim()));
        }
        int size = Math.max(1, query.pageSize);
        int from = Math.max(0, query.pageNum - 1) * size;
        ArrayList<PoiItem> page = new ArrayList<>();
        for (int i = from; i < all.size() && i < from + size; i++) page.add(all.get(i));
        return new PoiResult(page);
    }

    /** Great-circle distance in metres. */
    private static double distance(LatLonPoint a, LatLonPoint b) {
        double r = 6371000, dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.getLatitude()))
                * Math.cos(Math.toRadians(b.getLatitude())) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(h));
    }

    public static class Query {
        final String keyword;
        int pageSize = 20;
        int pageNum = 1;

        /**
         * The type and city code are ignored in this stub, unlike AMap's Query, which keeps them
         * to narrow the search by category and city.
         */
        public Query(String keyword, String type, String cityCode) {
            this.keyword = keyword;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int size) {
            pageSize = size;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int num) {
            pageNum = num;
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;

        public SearchBound(LatLonPoint center, int radiusMeters) {
            this.center = center;
            this.radius = radiusMeters;
        }
    }
}
