// Stands in for AMap search SDK's com.amap.api.services.weather.WeatherSearch: live weather of the query's city from
// stubs/data/places.json, on the main looper: 1000 when the city is there, else 1901 (invalid parameter) and no result.
// Only live weather is kept, so a forecast query answers onWeatherForecastSearched with 1901.
package com.amap.api.services.weather;

import android.content.Context;

import com.amap.api.services.core.StubPlaces;

import org.json.JSONObject;

public class WeatherSearch {
    public interface OnWeatherSearchListener {
        void onWeatherLiveSearched(LocalWeatherLiveResult result, int rCode);

        void onWeatherForecastSearched(LocalWeatherForecastResult result, int rCode);
    }

    private static final int SUCCESS = 1000, INVALID_PARAMETER = 1901;
    private OnWeatherSearchListener mListener;
    private WeatherSearchQuery mQuery;

    public WeatherSearch(Context context) {
    }

    public void setOnWeatherSearchListener(OnWeatherSearchListener listener) {
        mListener = listener;
    }

    public void setQuery(WeatherSearchQuery query) {
        mQuery = query;
    }

    public void searchWeatherAsyn() {
        final WeatherSearchQuery query = mQuery;
        StubPlaces.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (query != null && query.mType != WeatherSearchQuery.WEATHER_TYPE_LIVE) {
                    mListener.onWeatherForecastSearched(null, INVALID_PARAMETER);
                    return;
                }
                JSONObject w = query == null ? null : StubPlaces.weather(query.mCity);
                if (w == null) {
                    mListener.onWeatherLiveSearched(null, INVALID_PARAMETER);
                } else {
                    mListener.onWeatherLiveSearched(new LocalWeatherLiveResult(
                            new LocalWeatherLive(w.optString("weather"), w.optString("temperature"))), SUCCESS);
                }
            }
        });
    }
}
