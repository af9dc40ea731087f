// Stands in for AMap search SDK's com.amap.api.services.poisearch.PoiSearch: finds places of stubs/data/places.json
// whose name or address contains the keyword (and whose type contains the type, when given), in the query's city
// (any city when none), in file order, one page (page numbers from 0); answers 1000 on the main looper.
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.StubPlaces;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String mKeyword, mType, mCity;
        private int mPageSize = 20, mPageNum;

        public Query(String keyword, String type, String city) {
            mKeyword = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
            mType = type == null ? "" : type.trim();
            mCity = city == null ? "" : city.trim();
        }

        public void setPageSize(int pageSize) {
            mPageSize = Math.max(1, pageSize);
        }

        public void setPageNum(int pageNum) {
            mPageNum = Math.max(0, pageNum);
        }
    }

    private final Query mQuery;
    private OnPoiSearchListener mListener;

    public PoiSearch(Context context, Query query) {
        mQuery = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        mListener = listener;
    }

    public void searchPOIAsyn() {
        StubPlaces.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                Query q = mQuery;
                ArrayList<PoiItem> found = new ArrayList<>();
                for (JSONObject p : StubPlaces.places()) {
                    String name = p.optString("name"), address = p.optString("address");
                    if ((q.mCity.isEmpty() || StubPlaces.sameCity(q.mCity, p.optString("city")))
                            && p.optString("type").contains(q.mType)
                            && (name.toLowerCase(Locale.ROOT).contains(q.mKeyword) || address.toLowerCase(Locale.ROOT).contains(q.mKeyword))) {
                        PoiItem item = new PoiItem(new LatLonPoint(p.optDouble("lat"), p.optDouble("lng")), name, address);
                        item.setAdName(p.optString("district"));
                        found.add(item);
                    }
                }
                int from = Math.min(found.size(), q.mPageNum * q.mPageSize);
                int to = Math.min(found.size(), from + q.mPageSize);
                // 1000 is AMap's success code. This stub reports nothing else, whereas AMap's
                // search can answer with error codes, for example on network or key failures.
                mListener.onPoiSearched(new PoiResult(q, new ArrayList<>(found.subList(from, to))), 1000);
            }
        });
    }
}
