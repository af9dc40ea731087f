// Stands in for AMap search SDK's com.amap.api.services.weather.WeatherSearchQuery: the city (and kind) of a weather search.
package com.amap.api.services.weather;

public class WeatherSearchQuery {
    public static final int WEATHER_TYPE_LIVE = 1;

    final String mCity;
    final int mType;

    public WeatherSearchQuery(String city, int type) {
        mCity = city;
        mType = type;
    }
}
